/*
 * Base web view with JavaScript and plugins enabled and a 100 percent initial scale; a missing
 * plugin-state class is logged and ignored.
 */
package com.garbevia.android;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

class SoquAdPageWebView extends WebView {
	
	@SuppressWarnings("deprecation")
	SoquAdPageWebView(Context context) {
		super(context); 
		WebSettings ws = this.getSettings();
		ws.setRenderPriority(WebSettings.RenderPriority.NORMAL);
		ws.setJavaScriptEnabled(true);
		try{
			ws.setPluginState(WebSettings.PluginState.ON);
		}catch(NoClassDefFoundError e){
			e.printStackTrace();
		}
		setInitialScale(100);
	}
}
