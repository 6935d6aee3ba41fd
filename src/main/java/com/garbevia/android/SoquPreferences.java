/*
 * Wraps one private SharedPreferences file named soquSetting, held in a static field.
 * initSoquPreferences must fill that field before any read or write; otherwise those calls throw
 * NullPointerException. Strings default to empty and the first-in flag defaults to true.
 */
package com.garbevia.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * 存储SoquSDK内部所需要的sharedPreferences
 *
 */
public class SoquPreferences {

    public static final String KEY_CHANNEL = "channelId";
    public static final String KEY_SERVERID = "gameServerId";
    public static final String KEY_IS_FIRST_IN = "FirstIn";

    public static final String KEY_APIKEY = "apiKey";
    public static final String KEY_TOKEN = "token";
    private static SharedPreferences soquSetting;

    /**
     *单例模块
     */
    private static SoquPreferences ourInstance = new SoquPreferences();

    /**
     * @return SoquPreference Module
     */
    public static SoquPreferences getInstance() {
        // ourInstance is set by the static initializer and never cleared, so this branch is not
        // reached.
        if (null == ourInstance) {
            ourInstance = new SoquPreferences();
        }
        return ourInstance;
    }

    /**
     * @param context 主线程基准context
     * @hide 初始化sharedPreferences
     */
    public void initSoquPreferences(Context context) {
        // The handle is static, so every call replaces it for all users and the last context
        // passed in wins.
        soquSetting = context.getSharedPreferences("soquSetting", Context.MODE_PRIVATE);
    }

    /**
     * @return 首开标记
     */
    public boolean isFirstIn() {
        return soquSetting.getBoolean(KEY_IS_FIRST_IN, true);
    }

    /**
     * @param isFirstIn 首开标记
     */
    public void setFirstIn(boolean isFirstIn) {
        SharedPreferences.Editor editor = soquSetting.edit();
        editor.putBoolean(KEY_IS_FIRST_IN, isFirstIn);
        // commit writes synchronously and blocks the caller until the write finishes.
        editor.commit();
    }

    public void saveStringValue(String key, String value) {
        SharedPreferences.Editor editor = soquSetting.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getStringValue(String key) {
        // A missing key reads as an empty string, never null, and callers append the result
        // straight into query strings.
        return soquSetting.getString(key, "");
    }
}
