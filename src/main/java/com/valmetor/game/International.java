/*
 * Eager singleton that reads localized strings and string arrays from the application's resources
 * by resource id, with every static helper going through the single instance. The application
 * instance must already exist when this class loads, since the constructor captures it once.
 */
package com.valmetor.game;

import android.content.Context;

import com.valmetor.game.uc.LRSGApplication;

/**
 * 国际化，用于读取国际化字符串。
 */
public class International {

	private static final International instance = new International();
	private Context mContext;
	
	public static final International getInstance() {
		return instance;
	}
	
	private International() {
		mContext = LRSGApplication.getInstance();
	}
	
	public static String[] getStrings(int id) {
		return getInstance().mContext.getResources().getStringArray(id);
	}
	
	public static String getString(int id) {
		return getInstance().mContext.getResources().getString(id);
	}
	
	public static String getString(int id, Object... args){
		return getInstance().mContext.getResources().getString(id, args);
	}

}
