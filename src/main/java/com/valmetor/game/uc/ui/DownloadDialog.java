/*
 * Builds and runs a modal update dialog from scene-graph entities: a sized background, title,
 * fixed warning line, an optional content view or a scrolling list of '^'-separated message lines,
 * one or two action buttons, an optional close button and a progress bar. Every constructor stores
 * its options in fields and then calls initDialog, which reads them to lay out the children.
 * show() attaches the dialog to the engine's current scene, animates it in and moves it into its
 * own scene; dismiss() undoes that exactly once and notifies the listener. Progress arrives
 * through onEvent as a fraction that resizes the bar and updates a percentage label.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

public class DownloadDialog extends AndviewContainer implements IBasicDialog, GameEventListener {
	private final String TAG = "DownloadDialog";
	/**
	 * Created first in initDialog; getWidth and getHeight delegate to it, so neither can be called
	 * before it exists.
	 */
	AndviewContainer mDialogBackgroundSprite;
	private Text mOkContentText;
	private Text mOkContentText2;
	private Text mTitleText;
	private Text mWarningText;
	private AndviewContainer mDescBK;
	private AndviewContainer mProcessBk;
	private Sprite mXLine;
	private AnimButton mOk;
	private AnimButton mOk2;
	private AnimButton mClose;
	private AndviewContainer containerHair;

	private Rectangle mMaskRectangle;
	int TitleX = 192;
	int TitleY = 30;
	int textContentX = 60;
	int textContentY = 90;
	/**
	 * Read by initDialog, so constructors must assign these before calling it; constructors that
	 * don't keep the 450 by 390 defaults.
	 */
	private float mWidth = 450;
	private float mHeight = 390;
	/**
	 * An x of 0 means "not set" and centres the OK button, so an explicit x of 0 cannot be
	 * requested through the constructor.
	 */
	private float mOkButtonX = 0;
	private float mOkButtonY = 0;
	private boolean mIsShowMask = true;
	private boolean mIfCreateNewScene = true;
	private boolean mCancelDialogWhenTouchScreen = false;
	private boolean mIsShowClose = true;
	/**
	 * Assigned by show() and used by dismiss() when a new scene was created, so show() must run
	 * before dismiss() in that mode.
	 */
	private Scene mScene;
	private Scene mParentScene;

	private boolean isShowHairTip = false;
	
	private String mContentText;
	/**
	 * The adapter keeps this same list, so its count follows whatever the list holds.
	 */
	private ArrayList<MsgListViewItem> mViews = new ArrayList<MsgListViewItem>();
	private AndListView mMsgListView;
	private AndviewContainer mProcess;
	private Sprite mProcessLeft;
	private Sprite mProcessMiddle;
	private Sprite mProcessRight;
	public int mDownloadState=0;
	
	private AndView mtext;
	private boolean isDismissByOkButton =true;
	/**
	 * Guards dismiss() so the listener and the dialog queue are notified only once per show().
	 */
	private boolean mDismissed = false;
	
	private ChangeableText mProcessText;
	
	public void setCancelableWhenTouchScreen(boolean cancelable) {
		mCancelDialogWhenTouchScreen = cancelable;
	}
	
	/**
	 * Works only after construction, since mOk is created in initDialog; it overrides the position
	 * chosen there.
	 */
	public void setOKButtonPos(float pX, float pY){
		mOk.setPosition(pX, pY);
	}
	/**
	 * Only the disable case is handled: the gray background replaces the normal one and the touch
	 * area is removed so clicks stop reaching onClick.
	 */
	public void setOkButtonEnable(boolean enable){
		if(!enable){
			mOk.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
			unRegisterTouchArea(mOk);
		}
	}

	/**
	 * Feeds the message list from a list of item views, with 20 pixels between items.
	 */
	public static class MsgListViewAdapter implements AndListView.AndListAdapter{

		private ArrayList<MsgListViewItem> msgViews;
		private int mGap = 20;
		
		public MsgListViewAdapter(ArrayList<MsgListViewItem> msgViews){
			this.msgViews = msgViews;
		}
		
		@Override
		public int getCount() {
			return msgViews.size();
		}

		@Override
		public AndView getView(int position) {
			return msgViews.get(position);
		}

		@Override
		public int getGap() {
			return mGap;
		}
	}
	public static class MsgListViewItem extends AndviewContainer{
		private Text mSignText;
		/**
		 * Leaves the text null, giving an empty container.
		 */
		public MsgListViewItem(){
			super();
		}
		public MsgListViewItem(String text){
			super();
			mSignText = new Text(0, 0, ResourceFacade.font_white_18, text);
			attachChild(mSignText);
		}
	}
	/**
	 * The content is a centred ChangeableText limited to 200 characters, placed at the text
	 * content offsets.
	 */
	public DownloadDialog(String str,String text) {
		mWidth = 450;
		mHeight = 390;
		initDialog(str,new ChangeableText(textContentX, textContentY,
				ResourceFacade.font_white_22, text, HorizontalAlign.CENTER,200));

		setScaleCenter(getWidth() / 2, getHeight() / 2);
	}
	public DownloadDialog(String str,String text,String okStr) {
		mWidth = 450;
		mHeight = 390;
		mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, okStr);
		initDialog(str,new ChangeableText(textContentX, textContentY,
				ResourceFacade.font_white_22, text, HorizontalAlign.CENTER,200));

		setScaleCenter(getWidth() / 2, getHeight() / 2);
	}
	/**
	 * No content view here; the text is kept in mContentText and turned into list lines by
	 * initDialog.
	 */
	public DownloadDialog(String str,String text,String okStr,boolean visible) {
		super(450,390);
		mWidth = 450;
		mHeight = 390;
		mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, okStr);
		mIsShowClose = visible;
		mContentText = text;
		initDialog(str,null);
		setScaleCenter(getWidth() / 2, getHeight() / 2);
	}
	public DownloadDialog(String str,AndView content) {
		initDialog(str,content);
		setScaleCenter(getWidth() / 2, getHeight() / 2);
	}
	public DownloadDialog(String str,AndView content,String okStr,float w,float h) {
		
		mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, okStr);
		mWidth = w;
		mHeight = h;
		initDialog(str,content);
		setScaleCenter(getWidth() / 2, getHeight() / 2);
	}
	public DownloadDialog(String str,AndView content,String okStr,float w,float h,float x,float y) {
		
		mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, okStr);
		mWidth = w;
		mHeight = h;
		mOkButtonX=x;
		mOkButtonY=y;
		initDialog(str,content);
		setScaleCenter(getWidth() / 2, getHeight() / 2);
	}
	public DownloadDialog(String str,AndView content,String okStr,String okStr2,float w,float h) {
		
		mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, okStr);
		mOkContentText2 = new Text(0, 0, ResourceFacade.font_white_22, okStr2);
		mWidth = w;
		mHeight = h;
		initDialog(str,content);
		setScaleCenter(getWidth() / 2, getHeight() / 2);
	}
	/**
	 * Uses the default 450 by 390 size; the dismiss flag is stored but the button handlers shown
	 * do not read it.
	 */
	public DownloadDialog(String str,AndView content,String okStr,String okStr2,boolean dismiss) {
		mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, okStr);
		mOkContentText2 = new Text(0, 0, ResourceFacade.font_white_22, okStr2);
		isDismissByOkButton = dismiss;
		initDialog(str,content);
		setScaleCenter(getWidth() / 2, getHeight() / 2);
	}
	
	public DownloadDialog(String str,AndView content,String okStr, boolean dismiss) {
		mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, okStr);
		isDismissByOkButton = dismiss;
		initDialog(str,content);
		setScaleCenter(getWidth() / 2, getHeight() / 2);
	}
	
	public boolean isShowHairTip() {
		return isShowHairTip;
	}

	public void setShowHairTip(boolean isShowHairTip) {
		this.isShowHairTip = isShowHairTip;
	}

	/**
	 * Reports the background's size so centring in show() and the scale centre match the drawn
	 * dialog.
	 */
	@Override
	public float getWidth() {
		return mDialogBackgroundSprite.getWidth();
	}

	@Override
	public float getHeight() {
		return mDialogBackgroundSprite.getHeight();
	}

	private void initDialog(String str,AndView content){
		mDialogBackgroundSprite = UiTools.getWhiteGray4RectWhitCloudmark(mWidth,mHeight);
		attachChild(mDialogBackgroundSprite);
		
		// The OK button only plays a sound and calls onOkClicked; it does not dismiss the dialog,
		// so the listener decides what happens next.
		mOk = new AnimButton(127,50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				if (mListener != null) {
					mListener.onOkClicked();
				}
			}
		};
		mOk.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		if(mOkContentText == null){
			mOk.setContent(new Text(0, 0,
					ResourceFacade.font_white_22, International.getString(R.string.confirm)));
		}else{
			mOk.setContent(mOkContentText);
		}
		
		attachChild(mOk);
		registerTouchArea(mOk);
		if(mOkContentText2 == null){
			// With one button it is centred 20 pixels above the bottom; for 450 wide and a 127 by
			// 50 button that is x 161.5, y 320.
			if(mOkButtonX==0)
			{
				mOk.setPosition(mWidth/2-mOk.getWidth()/2, mHeight-mOk.getHeight()-20);
			}else{
				mOk.setPosition(mOkButtonX, mOkButtonY);
			}
		}else{
			
			// With two buttons the spare width is split into three equal gaps: (450 - 254) / 3
			// gives about 65.3 for the first button.
			mOk.setPosition((mWidth-mOkWidth*2)/3, mHeight-mOk.getHeight()-20);
		}
		if(mOkContentText2 != null){
			// The second button dismisses first, then calls onOkClicked1, then detaches
			// containerHair if one is set.
			mOk2 = new AnimButton(127,50) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					dismiss();
					if (mListener != null) {
						mListener.onOkClicked1();
					}
					if(containerHair!=null)
					{
						containerHair.detachSelf();
					}
				}
			};
			mOk2.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
			mOk2.setContent(mOkContentText2);
			
			attachChild(mOk2);
			registerTouchArea(mOk2);
			// Placed after two gaps and one button width: 65.3 * 2 + 127 gives about 257.7 for a
			// 450-wide dialog.
			mOk2.setPosition((mWidth-mOkWidth*2)/3*2+mOk.getWidth(), mHeight-mOk2.getHeight()-20);
		}
		// Closing dismisses the dialog, which already calls onDismissed, and then also calls
		// onDismissed2.
		mClose = new AnimButton(55,54){
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUILDING);
				dismiss();
				if (mListener != null) {
					mListener.onDismissed2();
				}
			}
		};
		mClose.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		mClose.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		
		// These panels and the separator use fixed coordinates tuned to the default 450 by 390
		// size and do not follow mWidth or mHeight.
		mDescBK = UiTools.getBlackGrayRect(390f, 200f);
		mDescBK.setPosition(30, 75);
		mProcessBk = UiTools.getBlackGrayRect(390f, 34f);
		mProcessBk.setPosition(30, 278);
		mXLine = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_line.png"));
		mXLine.setWidth(360);
		mXLine.setPosition(40, 235);
		
		
		
		attachChild(mDescBK);
        attachChild(mProcessBk);
        attachChild(mXLine);
        
		if(mIsShowClose){
			attachChild(mClose);
			registerTouchArea(mClose);
			mClose.setPosition(mWidth-mClose.getWidth()-10, 5);
		}

	    mTitleText = new Text(0, 0,
	    		ResourceFacade.font_brown_36, str);
	    mTitleText.setPosition((getWidth() - mTitleText.getWidth())/2,
	    		TitleY-10);
	    attachChild(mTitleText);
	    
	    mWarningText = new Text(0, 0,
	    		ResourceFacade.font_yellow_22, "建议在WIFI或网络通畅下更新");
	    mWarningText.setPosition(80, 238);
	    attachChild(mWarningText);
	    
	    // a content view is shown as given; a content text holds one list line per '^'-separated part
	    if(content != null){
	    	mtext = content;
	    	attachChild(mtext);
	    }
	    // The caret is escaped because split takes a regular expression where an unescaped ^ is an
	    // anchor; "a^b" yields two lines.
	    String[] results=mContentText == null ? new String[0] : mContentText.split("\\^");
	    for (String str2 : results) {
	    	MsgListViewItem mView = new MsgListViewItem(str2);
	    	mViews.add(mView);
		}
	    
	    // A 380 by 150 vertical list with a scroll bar, registered as a touch area so it can be
	    // dragged.
	    mMsgListView = new AndListView(380,150,true,ScrollViewport.Direction.vertical,new MsgListViewAdapter(mViews));
	    mMsgListView.setScrollBarEnable(true);  
	    
	    mMsgListView.setPosition(40,80);
	    attachChild(mMsgListView);
	    registerTouchArea(mMsgListView);

	    // The bar is a left cap, a stretchable middle and a mirrored right cap inside a 380 by 30
	    // container.
	    mProcess = new AndviewContainer(380,30);
		mProcessLeft = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("yellowbar.png"));
		mProcessRight = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("yellowbar.png"));
		addChild(this.mProcess,this.mProcessLeft,0, 0);
		mProcessRight.setFlippedHorizontal(true);
		// The right cap is flipped so its rounded end faces outward and is aligned to end at x
		// 385.
		addChild(this.mProcess,this.mProcessRight,385-mProcessRight.getWidth(), 0);
		// The middle starts at zero width and overlaps the left cap by one pixel so no gap shows
		// as it grows.
		mProcessMiddle = new Sprite(0,0,0,30,GameContext.getResourceFacade().getTextureRegion("yellowbar_x.png"));
		addChild(this.mProcess,this.mProcessMiddle,mProcessLeft.getWidth()-1, 0);
		attachChild(mProcess);
		this.mProcess.setPosition(31,280);
		// Both caps stay hidden until progress events arrive; onEvent reveals the left one first
		// and the right one at 100%.
		this.mProcessLeft.setVisible(false);
		this.mProcessRight.setVisible(false);
		// Five characters is enough for the longest label, "100%".
		mProcessText = new ChangeableText(0, 0,ResourceFacade.font_brown_22, "",5);
		mProcessText.setPosition(200,280);
		attachChild(mProcessText);
	}
	/**
	 * Positions the child relative to its parent and attaches it in one step.
	 */
	private static void addChild(Entity father,Entity child,float x,float y){
		child.setPosition(x,y);
		father.attachChild(child);
	}
	
	/**
	 * Hides the OK button once a download begins.
	 */
	public void startDownload(){
		mOk.setVisible(false);
	}
	

	public interface IDialogListener {
		void onOkClicked();
		void onDismissed();
		void onOkClicked1();
		void onDismissed2();
	}

	/**
	 * Empty implementation so callers override only the callbacks they need; setListener accepts
	 * this class.
	 */
	public static class DialogListener implements IDialogListener {
		@Override
		public void onOkClicked() {
		}
		@Override
		public void onDismissed() {
		}
		@Override
		public void onOkClicked1() {
			
		}
		@Override
		public void onDismissed2() {
			
		}
	}
	
	/**
	 * Matches the 127-pixel width the buttons are created with and is used for the two-button
	 * spacing.
	 */
	private static float mOkWidth = 127;
	
	public void setIsShowMask(boolean isShowMask) {
		this.mIsShowMask = isShowMask;
	}

	

	private DialogListener mListener = null;

	@Override
	public void show() {
		// Reset so a dismissed dialog can be shown and dismissed again.
		mDismissed = false;
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		// Scales from half to full size over 0.2 seconds around the screen centre, with a slight
		// overshoot from EaseBackOut.
		registerEntityModifier(new ScaleAtModifier(0.2f, 0.5f, 1.0f,
				LRSGApplication.SCREEN_WIDTH / 2,
				LRSGApplication.SCREEN_HEIGHT / 2, EaseBackOut.getInstance()));

        // Centres the dialog on screen using the background's size, e.g. (screen width - 450) / 2
        // horizontally.
        mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), (LRSGApplication.SCREEN_WIDTH - getWidth()) / 2,
        		 (LRSGApplication.SCREEN_HEIGHT  - getHeight()) / 2);
        
        // Returning true marks every touch on this scene as handled, so touches outside the
        // dialog's touch areas do nothing.
        mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {          
            @Override
            public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
                return true;
            }
        });
	}

	/**
	 * true means the dialog is shown in a new scene, false means the dialog
	 * is removed from the given parent scene when dismissed
	 * 
	 * @param isNewScene
	 * @param parentScene
	 */
	public void setIfCreateNewScene(boolean isNewScene, Scene parentScene) {
		this.mIfCreateNewScene = isNewScene;
		this.mParentScene = parentScene;
	}

	/**
	 * Undoes show(): hides the black mask if enabled, leaves the dialog's scene or detaches from
	 * the parent scene, calls onDismissed, then dequeues.
	 */
	public void dismiss() {
		AndLog.d(TAG, "dismiss dialog " + this);
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		if (mIsShowMask) {
			UiTools.showBlackMaskOnScene(false);
		}
		// The parent-scene branch needs setIfCreateNewScene to have supplied a parent scene.
		if (mIfCreateNewScene) {
			mScene.back();
		}
		else
		{
			mParentScene.detachChild(mMaskRectangle);
			mParentScene.detachChild(this);
			mParentScene.unregisterTouchArea(this);
		}
		if (mListener != null) {
			mListener.onDismissed();
		}
		
		// Every dismissal removes one entry from the dialog queue; a repeated call returns early.
		DialogQueue.dequeue();
	}

	public void setListener(DialogListener l) {
		this.mListener = l;
	}

	/**
	 * Detaching the dialog by any route counts as dismissal; the mDismissed guard makes this a
	 * no-op when dismiss() already ran.
	 */
	@Override
	public void onDetached() {
		dismiss();
	}

	/**
	 * react to progress bar event
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.download_process) {
			if(!mProcessLeft.isVisible())
				mProcessLeft.setVisible(true);
			// The first parameter is read through toString as a fraction from 0 to 1; 0.5 gives a
			// 185-pixel middle and the label "50%".
			float proccess = Float.parseFloat(param[0].toString());
			mProcessMiddle.setWidth(370*proccess);
			mProcessText.setText((int)(proccess*100)+"%");
			// Truncation means 0.999 still reads 99, so the right cap appears only once the
			// fraction reaches 1.
			if((int)(proccess*100) == 100)
			{
				mProcessRight.setVisible(true);
			}
		}

	}
}
