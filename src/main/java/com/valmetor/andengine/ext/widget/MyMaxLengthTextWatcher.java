/*
 * Text watcher that cuts edited text back when a StringUtil check reports it as too long, and
 * shows a toast built once at construction with the given message.
 */
package com.valmetor.andengine.ext.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.valmetor.game.util.StringUtil;

/**
 * 在不改变原来 TextWatcher构造的情况下添加长度限制<br>
 * 
 */
public class MyMaxLengthTextWatcher implements TextWatcher {
	private Context mContext;
	private int mMaxLength = 0;
	private String mToastText = "";
	private boolean mNoDiff = false;

	private Toast mToast;

	public MyMaxLengthTextWatcher(Context context, int maxLen, String text) {
		mContext = context;
		mMaxLength = maxLen;
		mToastText = text;
		mToast = Toast.makeText(mContext, mToastText, Toast.LENGTH_SHORT);
	}

	public MyMaxLengthTextWatcher(Context context, int maxLen, String text,
			boolean noDiffBetweenEngAndChinese) {
		mContext = context;
		mMaxLength = maxLen;
		mToastText = text;
		mNoDiff = noDiffBetweenEngAndChinese;
		mToast = Toast.makeText(mContext, mToastText, Toast.LENGTH_SHORT);
	}

	/**
	 * Changes the text of the existing toast only; the stored mToastText field keeps its old
	 * value.
	 */
	public void changeParameters(int newMax, String newText, boolean newNodiff) {
		mMaxLength = newMax;
		mToast.setText(newText);
		mNoDiff = newNodiff;
	}

	@Override
	public void afterTextChanged(Editable content) {
		// A positive result is taken as the index to cut from. If it returns 5 on 7 characters,
		// characters 5 and 6 are deleted. Zero or less leaves the text as it is.
		int end = StringUtil.isEditableTextExceedsMax(content, mMaxLength,
				mNoDiff);
		if (end > 0) {
			mToast.show();
			content.delete(end, content.length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
