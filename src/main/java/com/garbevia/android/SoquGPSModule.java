/*
 * A singleton made eagerly at class load, with no state and no method besides getInstance.
 */
package com.garbevia.android;

//定位模块
public class SoquGPSModule {
	private static SoquGPSModule ourInstance = new SoquGPSModule();

	public static SoquGPSModule getInstance() {
		return ourInstance;
	}

	private SoquGPSModule() {
	}
}
