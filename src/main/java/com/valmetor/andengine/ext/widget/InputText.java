package com.valmetor.andengine.ext.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.valmetor.game.uc.LRSGGame;
import com.valmetor.game.uc.music.MyMusicManager;

import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * use dialog on dashboard like ios does for text edit
 */
public class InputText extends ButtonSprite {
	/** 是否显示密码 */
	private boolean mIsPassword;
	/** 当前要显示的内容 */
	private String mValue;
	/** dialog title */
	private final String mTitle;
	/** dialog message */
	private final String mMessage;
	/** internal text */
	private final ChangeableText mChangeableText;
	private Font font;
	private int textOffsetX;
	private int textOffsetY;
	/** context */
	private LRSGGame mContext;
	/** show user input listener */
	private InputTextListener mListener;

	/**
	 * text edit listener
	 * 
	 */
	public static interface IInputTextListener {
		/** 显示输入框 */
		public void onShowInput();

		/** ok键点击 */
		public void onOkClicked();

		/** cancle点击 */
		public void onCancel();
	}

	/**
	 * adapter class for listener
	 * 
	 */
	public static class InputTextListener implements IInputTextListener {
		/** 显示输入框 */
		public void onShowInput() {
		}

		/** ok键点击 */
		public void onOkClicked() {
		}

		/** cancle点击 */
		public void onCancel() {
		}
	}

	/** 最近执行弹出对话框的时间 */
	private long mLastTime;

	/** 需要文字居中与否 */
	private boolean mIsTextCenter = false;
	/* add maxlength constraint in input text */
	private boolean mIsMaxLengthLimit = false;
	private int mMaxLength = 0;
	private String mMaxLengthMessage = "";

	/**
	 * @param width
	 * @param height
	 * @param title
	 * @param message
	 * @param texture
	 * @param font
	 * @param textOffsetX
	 *            the x-axis coordinate to display the user input as relative to
	 *            the button left top point
	 * @param textOffsetY
	 *            the y-axis coordinate to display the user input as relative to
	 *            the button left top point
	 * @param context
	 */
	public InputText(float pX, float pY, float width, float height,
			String title, String message, TextureRegion texture, Font font,
			int textOffsetX, int textOffsetY, LRSGGame context) {
		super(pX, pY, texture);
		// The clock starts at construction, so a tap within 500 ms of creating the widget is
		// ignored.
		mLastTime = System.currentTimeMillis();
		mValue = "";
		super.setWidth(width);
		super.setHeight(height);
		// 创建内部文字
		this.font = font;
		this.textOffsetX = textOffsetX;
		this.textOffsetY = textOffsetY;
		this.mMessage = message;
		this.mTitle = title;
		mContext = context;
		// The text object holds up to 20 characters, masked or not.
		mChangeableText = new ChangeableText(textOffsetX, textOffsetY, font,
				"", HorizontalAlign.LEFT, 20);
		this.attachChild(mChangeableText);
	}

	/** if user want to center the text,set this emnu as true */
	public void setTextCenter(boolean isCenter) {
		mIsTextCenter = isCenter;
	}

	/** 添加输入框显示隐藏的回调 */
	public void setListener(InputTextListener listener) {
		mListener = listener;
	}

	/**
	 * 获得输入的内容
	 * 
	 * @return
	 */
	public String getText() {
		return mValue;
	}

	public boolean isPassword() {
		return mIsPassword;
	}

	public void setPassword(boolean isPassword) {
		// This affects only later setText calls and dialogs. Text already shown is not re-masked.
		this.mIsPassword = isPassword;
	}

	/**
	 * 设置输入文字内容
	 * 
	 * @param text
	 */
	public void setText(String text) {
		mValue = text;
		String shownText = text;
		// text must not be null. Masking example: length 5 formats 0 as "00000", then each 0
		// becomes "*", giving "*****".
		if (isPassword() && text.length() > 0) {
			shownText = String.format("%0" + text.length() + "d", 0).replace(
					"0", "*");
		}
		mChangeableText.setText(shownText);
		// Centering uses the width of the new text and happens only here. A later setTextCenter
		// has no effect until the next setText.
		if (mIsTextCenter) {
			mChangeableText.setPosition(mWidth / 2
					- mChangeableText.getWidth() / 2, mChangeableText.getY());
		}
	}

	/** 显示输入文本的对话框 */
	public void showTextInput() {
		/** 添加过快点击拦截（防止手抖动的地方点的快的时候弹出2个对话框） */
		if (System.currentTimeMillis() - mLastTime < 500) {
			// A tap within 500 ms of the last one is dropped and also restarts the window, so
			// steady fast tapping keeps being ignored.
			mLastTime = System.currentTimeMillis();
			return;
		}
		mLastTime = System.currentTimeMillis();

		// The dialog and EditText are Android views, so they are built on the UI thread.
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

				alert.setTitle(mTitle);

				// Set an EditText view to get user input
				final EditText input = new EditText(mContext);
				input.setTextSize(20);
				// The field starts with the real value, never the masked one.
				input.setText(mValue);
				input.setGravity(Gravity.CENTER_HORIZONTAL);
				/** 添加长度监听 */
				if (mIsMaxLengthLimit) {
					// The limit applies only after setMaxLengthListener, and it is read each time
					// the dialog opens.
					input.addTextChangedListener(new MyMaxLengthTextWatcher(
							mContext, mMaxLength, mMaxLengthMessage));
				}
				/** 判断是否是密码类型 */
				if (isPassword()) {
					input.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				alert.setView(input);

				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mValue = input.getText().toString();
								setText(input.getText().toString());
								/** 播放按键音效 */
								MyMusicManager.getInstance().play(
										MyMusicManager.GLOBAL_BUTTON_UP);
								/** 更新 */
								if (mListener != null) {
									// This runs after the value is updated, so the listener can
									// read the new text through getText.
									mListener.onOkClicked();
								}
							}
						});

				alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/** 播放按键音效 */
								MyMusicManager.getInstance().play(
										MyMusicManager.GLOBAL_BUTTON_UP);
								/** 更新 */
								if (mListener != null) {
									mListener.onCancel();
								}
							}
						});

				/** 添加弹出键盘 */
				input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// mContext.mDialog is read when focus arrives. It is assigned below
							// before requestFocus, so it refers to this dialog.
							mContext.mDialog.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});

				// The dialog is stored on the shared context field, replacing any earlier dialog
				// reference.
				mContext.mDialog = alert.create();
				mContext.mDialog.show();
				input.requestFocus();
			}
		});
	}

	/**
	 * 设置最大长度及超出时的提示
	 * 
	 * @param maxlength
	 *           
	 * @param message
	 */
	public void setMaxLengthListener(int maxlength, String message) {
		mIsMaxLengthLimit = true;
		mMaxLength = maxlength;
		mMaxLengthMessage = message;
	}

	@Override
	public void actionMove() {

	}

	@Override
	public void actionUp() {
		/** 显示输入框 */
		if (mListener != null) {
			// onShowInput runs before the 500 ms check, so it fires even when no dialog opens.
			mListener.onShowInput();
		}
		/** 显示输入对话框 */
		showTextInput();
	}

	@Override
	public void actionDown() {
		
	}

}
