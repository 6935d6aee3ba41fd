/*
 * Builds and runs a modal in-game dialog: a background panel with a centered title and content
 * view, an optional confirm button, an optional second button and a close button, with a listener
 * told of clicks and dismissal. Each constructor stores size, labels and flags into fields first,
 * then initDialog lays the children out against the background's size, and only after that is the
 * scale center set. show() pops the dialog in on a new scene, on a new scene stacked over the
 * deepest child scene while in a guide, or on a caller-supplied parent scene behind a transparent
 * rectangle. dismiss() undoes whichever path the same flags select and always dequeues
 * DialogQueue. One constructor also starts a per-second countdown on a Timer thread that relabels
 * the confirm button and exits the game when it reaches zero.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.main.GameResourcePanel;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

public class LRSGDialog extends AndviewContainer implements IBasicDialog {
  private final String TAG="LRSGDialog";
  private Scene mScene;
  private Scene mParentScene;
  private Scene mCurrentScene;

  private AndviewContainer containerHair;

  private Text mTitleText;
  private AndView mtext;

  private AnimButton mClose;
  private AnimButton mOk;
  private AnimButton mOk2;

  AndviewContainer mDialogBackgroundSprite;

  int TitleX = 192;
  int TitleY = 30;

  int textContentX = 60;
  int textContentY = 90;

  private float mWidth = 433;
  private float mHeight= 289;
  private float mOkButtonX = 0;
  private float mOkButtonY = 0;

  /**
   * show and dismiss both read this flag, so it should keep one value across a show/dismiss pair,
   * or the black mask is turned on and never turned off.
   */
  private boolean mIsShowMask = true;
  /**
   * Chooses the non-guide show/dismiss path; when false, mParentScene must already have been
   * supplied through setIfCreateNewScene before show() runs.
   */
  private boolean mIfCreateNewScene = true;
  private Rectangle mMaskRectangle;  // 如果不创建新的scene，就用这个rect遮罩住原有的scene。

  private boolean mCancelDialogWhenTouchScreen = false;
  private boolean mIsShowClose = true;
  private boolean mIsShowOK = true;
  private boolean isShowHairTip = false;

  private boolean mIfCloseDialogByButtonOk2 = true;
  private boolean isDismissByOkButton = true;
  /**
   * When true, show() and dismiss() take the guide path, which ignores mIfCreateNewScene, the mask
   * rectangle and the listener's onDismissed.
   */
  private boolean isInGuide = false;
  /**
   * These run as field initializers, before any constructor body, so initDialog and
   * setOkButtonEnable can swap between the two backgrounds.
   */
  private Sprite grayButtonSprite = new Sprite(0, 0, GameContext
      .getResourceFacade().getTextureRegion("graybutton.png"));
  private Sprite normalButtonSprite = new Sprite(0, 0, GameContext
      .getResourceFacade().getTextureRegion("jm_button.png"));

  /**
   * Set true in show() and cleared at the start of dismiss(); onDetached reads it to decide
   * whether a dismiss is still owed.
   */
  private boolean isShowing = false;
  private boolean ignoreTouch = false;  //是否忽略原有Scene上的touch。只有使用原有UI界面时该选项有效

  private DialogListener mListener=null;
  private Text mOkContentText;
  private Text mOkContentText2;
  private ChangeableText mTimeText;
  private CountDown mCountDown;

  /** 游戏内弹出的通用窗口。dialog的布局参照一个内容的宽高 */
  public LRSGDialog(String textTitle, String textContent) {
    // The 60/90 position is only provisional; initDialog recenters the content against the
    // background.
    initDialog(textTitle, new ChangeableText(textContentX, textContentY,
        ResourceFacade.font_white_22, textContent, HorizontalAlign.CENTER, 200));
    // Must run after initDialog, because getWidth and getHeight read the background sprite that
    // initDialog creates.
    setScaleCenter(getWidth() / 2, getHeight() / 2);//通过确定中心点，把动画控制的范围固定在窗口内
  }

  public LRSGDialog(String textTitle, String textContent, String string) {
    // Assigned before initDialog, which uses a non-null mOkContentText as the confirm label
    // instead of the localized default.
    mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, string);
    initDialog(textTitle, new ChangeableText(textContentX, textContentY,
        ResourceFacade.font_white_22, textContent, HorizontalAlign.CENTER, 200));
    setScaleCenter(getWidth() / 2, getHeight() / 2);
  }

  public LRSGDialog(String textTitle, String textContent, String string,
      float width, float height) {
    // The size must be stored before initDialog, since the background is built from mWidth and
    // mHeight.
    mWidth = width;
    mHeight = height;
    mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, string);
    initDialog(textTitle, new ChangeableText(textContentX, textContentY,
        ResourceFacade.font_white_22, textContent, HorizontalAlign.CENTER, 200));
    setScaleCenter(getWidth() / 2, getHeight() / 2);
  }

  public LRSGDialog(String textTitle, String textContent, String string,
      boolean showClose) {
    mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, string);
    mIsShowClose = showClose;
    initDialog(textTitle, new ChangeableText(textContentX, textContentY,
        ResourceFacade.font_white_22, textContent, HorizontalAlign.CENTER, 200));
    setScaleCenter(getWidth() / 2, getHeight() / 2);
  }

  public LRSGDialog(String textTitle, AndView content) {
    initDialog(textTitle, content);
    setScaleCenter(getWidth() / 2, getHeight() / 2);
  }

  /**
   *
   * @param textTitle
   * @param content
   * @param string
   * @param width 宽
   * @param height 高
   */
  public LRSGDialog(String textTitle, AndView content, String string,
      float width, float height) {
    mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, string);
    mWidth = width;
    mHeight = height;
    initDialog(textTitle, content);
    setScaleCenter(getWidth() / 2, getHeight() / 2);
  }

  /**
   *
   * @param textTitle
   * @param content
   * @param string
   * @param width 宽
   * @param height 高
   * @param okButtonX 确认按钮的坐标
   * @param okButtonY
   */
  public LRSGDialog(String textTitle, AndView content, String string,
      float width, float height, float okButtonX, float okButtonY) {
    mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, string);
    mWidth = width;
    mHeight = height;
    mOkButtonX = okButtonX;
    mOkButtonY = okButtonY;
    initDialog(textTitle, content);
    setScaleCenter(getWidth() / 2, getHeight() / 2);
  }

  /**
   *
   * @param textTitle
   * @param content
   * @param string1
   * @param string2
   * @param width 宽
   * @param height 高
   */
  public LRSGDialog(String textTitle, AndView content, String string1,
      String string2, float width, float height) {
    mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, string1);
    // A non-null second label makes initDialog create the second button and lay both buttons out
    // side by side.
    mOkContentText2 = new Text(0, 0, ResourceFacade.font_white_22, string2);
    mWidth = width;
    mHeight = height;
    initDialog(textTitle, content);
    setScaleCenter(getWidth() / 2, getHeight() / 2);
  }

  public LRSGDialog(String textTitle, AndView content, String string1,
      String string2, boolean isdismiss) {
    mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, string1);
    mOkContentText2 = new Text(0, 0, ResourceFacade.font_white_22, string2);

    // With false, the OK button only notifies the listener and the caller is left to dismiss the
    // dialog.
    isDismissByOkButton = isdismiss;
    initDialog(textTitle, content);
    setScaleCenter(getWidth() / 2, getHeight() / 2);
  }

  public LRSGDialog(String textTitle, AndView content, String string1,
      boolean isdismiss) {

    mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, string1);
    isDismissByOkButton = isdismiss;
    initDialog(textTitle, content);
    setScaleCenter(getWidth() / 2, getHeight() / 2);
  }

  public LRSGDialog(String textTitle, AndView content, String string1,
      boolean showClose, int time) {
    mOkContentText = new Text(0, 0, ResourceFacade.font_white_22, string1);
    mIsShowClose = showClose;
    initDialog(textTitle, content);
    setScaleCenter(getWidth() / 2, getHeight() / 2);

    // Placeholder text; the first countdown tick replaces it with the label plus the remaining
    // seconds and installs it as the OK button's content.
    mTimeText = new ChangeableText(0, 0, ResourceFacade.font_white_22, "确定",
        HorizontalAlign.CENTER, 200);
    // Trace for time 5: the first tick runs at once and shows "label(4)", later ticks show 3, 2, 1
    // and 0, and the sixth tick, about five seconds in, finds zero and calls this listener.
    mCountDown = new CountDown(time, string1, mTimeText,
        new GameResourcePanel.TimeCountDownCompletedListener() {

          @Override
          public void onCountDownCompleteListener() {
            // Zeroing and cancelling stop further ticks; with the count at zero, run() would
            // otherwise call this listener again every second.
            mCountDown.setLeftTime(0);
            mCountDown.cancel();
            GameContext.mLrsgProcedure.exitGame();
          }
        });
    // Counting starts at construction, not when show() is called.
    mCountDown.start();
  }

  public LRSGDialog(String textTitle, AndView content, boolean isShowOkButton) {
    mIsShowOK = isShowOkButton;
    initDialog(textTitle, content);
    setScaleCenter(getWidth() / 2, getHeight() / 2);
  }

  public void setDismissByOkButton(boolean dismiss){
    isDismissByOkButton = dismiss;
  }

  public void setIsInGuide(boolean isInGuide){
    this.isInGuide = isInGuide;
  }

  public AnimButton getOkButton() {
    return mOk;
  }

  public void setCancelableWhenTouchScreen(boolean cancelable) {
    mCancelDialogWhenTouchScreen = cancelable;
  }

  //调整确定按钮的位置
  public void setOKButtonPos(float _x, float _y){
    // Only valid when the OK button was built, that is when mIsShowOK was true during initDialog.
    mOk.setPosition(_x, _y);
  }

  // 设置状态确定按钮状态 enable,
  public void setOkButtonEnable(boolean _enable) {
    // Disabling swaps in the gray background and removes the touch area, so taps no longer reach
    // the button; enabling restores both.
    if (!_enable) {
      mOk.setNormalBg(grayButtonSprite);
      unRegisterTouchArea(mOk);
    } else {
      mOk.setNormalBg(normalButtonSprite);
      registerTouchArea(mOk);
    }
  }

  /** 设置一个按钮OK2，点击后是否关闭窗口？
   * 默认为true */
  public void setIfCloseDialogByButtonOK2(boolean ifCloseDialog) {
    mIfCloseDialogByButtonOk2 = ifCloseDialog;
  }

  private void initDialog(String textTitle, AndView content) {
    // getWidth and getHeight report this background's size, so every later layout step depends on
    // it.
    mDialogBackgroundSprite = UiTools.getWhiteGray4RectWhitCloudmark(mWidth, mHeight);// 弹出的窗口的背景图片
    attachChild(mDialogBackgroundSprite);
    if (mIsShowOK) {
      mOk = new AnimButton(127, 50) {
        @Override
        protected void onClick(AndButton3 button) {
          MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
          // dismiss runs before the listener, so the listener already sees isShowing as false.
          if (isDismissByOkButton) {
            dismiss();
          }
          if (null!=mListener)
          {
            mListener.onOkClicked();
          }
        }
      };

      mOk.setNormalBg(normalButtonSprite);

      // Without a caller-supplied label the button shows the localized confirm string.
      if (mOkContentText == null) {
        mOk.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.confirm)));
      } else {
        mOk.setContent(mOkContentText);
      }

      attachChild(mOk);
      registerTouchArea(mOk);
      // Two buttons split the leftover width into three equal gaps; with width 433, (433 - 254) /
      // 3 is about 59.7, so OK sits at x 59.7.
      if(null!=mOkContentText2){
        mOk.setPosition((mWidth-254)/3,mHeight - mOk.getHeight() - 20);
      }
      else if(mOkButtonX==0){
        mOk.setPosition(mWidth / 2 - mOk.getWidth() / 2, mHeight
              - mOk.getHeight() - 20);
      } else if(mOkButtonX==0){
        mOk.setPosition(mWidth / 2 - mOk.getWidth() / 2, mHeight
              - mOk.getHeight() - 20);
      }
      else{
        mOk.setPosition(mOkButtonX, mOkButtonY);
      }

    }
    if(null!= mOkContentText2){
      mOk2 = new AnimButton(127, 50) {
        @Override
        protected void onClick(AndButton3 button) {
          MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
          if (mIfCloseDialogByButtonOk2) {
            dismiss();
          }
          if (null != mListener) {
            mListener.onOkClicked1();
          }
          // containerHair is removed when the second button is clicked, whatever the close
          // setting.
          if(null != containerHair){
            containerHair.detachSelf();
          }
        }
      };
      // Uses its own Sprite instance because a sprite can have only one parent, so
      // normalButtonSprite cannot be shared with the OK button.
      mOk2.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
      mOk2.setContent(mOkContentText2);
      attachChild(mOk2);
      registerTouchArea(mOk2);
          // Continuing the example, the second button lands at 2 × 59.7 + 127 ≈ 246.3, leaving
          // equal gaps around both buttons.
          mOk2.setPosition((mWidth-254)/3*2+mOk.getWidth(), mHeight - mOk2.getHeight() - 20);
    }

    //关闭按钮
    mClose = new AnimButton(55, 54) {
      @Override
      protected void onClick(AndButton3 button) {
        MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUILDING);

        // Close always dismisses and then reports onDismissed2, which lets listeners tell it apart
        // from an OK click.
        dismiss();
        if (null!=mListener)
        {
          mListener.onDismissed2();
        }

      }
    };
    // The close button is always built but is attached and made touchable only when mIsShowClose
    // is set.
    mClose.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
    mClose.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
    if (mIsShowClose) {
      attachChild(mClose);
      registerTouchArea(mClose);
      // Top-right corner: with width 433 and a 55-wide button, x = 433 - 55 - 10 = 368.
      mClose.setPosition(mWidth - mClose.getWidth() - 10, 5);
    }

    mTitleText = new Text(0, 0, ResourceFacade.font_brown_36, textTitle);

    // The title is centered horizontally on the background, 20 below its top edge.
    mTitleText.setPosition((getWidth() - mTitleText.getWidth())/2, 20);
    attachChild(mTitleText);

    mtext = content;
    // Overwrites the provisional textContentX/Y so the content sits at the middle of the
    // background.
    textContentX = (int) (getWidth() - mtext.getWidth()) / 2;
    textContentY = (int) (getHeight() - mtext.getHeight()) / 2;
    mtext.setPosition(textContentX, textContentY);
    attachChild(mtext);

  }

  /**
   * @return the isShowHairTip
   */
  public boolean isShowHairTip() {
    return isShowHairTip;
  }

  /**
   * @param isShowHairTip the isShowHairTip to set 是否显示头发飘啊飘 默认false
   */
  public void setShowHairTip(boolean isShowHairTip) {
    this.isShowHairTip = isShowHairTip;
  }

  @Override
  public float getWidth() {
    // Reads the background sprite, so it fails if called before initDialog has run.
    return mDialogBackgroundSprite.getWidth();
  }

  @Override
  public float getHeight() {
    return mDialogBackgroundSprite.getHeight();
  }

  public void setIsShowMask(boolean isShowMask) {
    mIsShowMask = isShowMask;
  }

  public boolean isShowing() {
    return isShowing;
  }

  @Override
  public void show() {
    AndLog.d(TAG, "show dialog " + this);
    isShowing = true;
    if (mIsShowMask) {
      UiTools.showBlackMaskOnScene(true);
    }
    // Grows from 0.2 to full size over 0.2 seconds with an overshoot ease, around the center set
    // in the constructor.
    registerEntityModifier(new ScaleModifier(0.2f, 0.2f, 1, EaseBackOut
        .getInstance()));
    if(isInGuide){
      GameContext.isShowingGuideDialog = true;
      mCurrentScene = GameContext.getEngine().getScene();
      // Walks down to the deepest child scene so the guide dialog stacks above any dialogs that
      // are already open.
      while (mCurrentScene.hasChildScene()) {
        mCurrentScene = mCurrentScene.getChildScene();
      }
      mScene = SceneUtil.showInNewScene(this, this, mCurrentScene,
          (LRSGApplication.SCREEN_WIDTH - getWidth()) / 2, (LRSGApplication.SCREEN_HEIGHT - getHeight()) / 2);
      mScene.attachChild(this);
      mScene.registerTouchArea(this);
      // Returning true consumes every touch on this scene; only an ACTION_UP with the cancel flag
      // set dismisses and reports onDismissed2.
      mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
        @Override
        public boolean onSceneTouchEvent(Scene scene, TouchEvent arg1) {
          if (arg1.getAction() == TouchEvent.ACTION_UP
              && mCancelDialogWhenTouchScreen) {
            dismiss();
            if (null!=mListener)
            {
              mListener.onDismissed2();
            }
          }
          return true;
        }
      });
      // The early return skips the GuideSystem.show() call at the end of the method.
      return;
    }else {
      if (mIfCreateNewScene) {
        mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine()
            .getScene(), (LRSGApplication.SCREEN_WIDTH - getWidth()) / 2,
            (LRSGApplication.SCREEN_HEIGHT - getHeight()) / 2);

        mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
          @Override
          public boolean onSceneTouchEvent(Scene scene, TouchEvent arg1) {
            if (arg1.getAction() == TouchEvent.ACTION_UP
                && mCancelDialogWhenTouchScreen) {
              dismiss();
              if (null!=mListener)
              {
                mListener.onDismissed2();
              }
            }
            return true;
          }
        });

      } else {
        // 弹出dialog的时候，先在原有scene上创建个透明的rect，并放置dialog上去
        // 注意这个矩形是相对于场景的位置绝对，而dialog则在这个矩形中央。
        mMaskRectangle = new Rectangle(0, 0, 800, 480);
        mMaskRectangle.setColor(0, 0, 0, 0);
        mParentScene.attachChild(mMaskRectangle);
        // 如果需要忽略原有Scene的touch，此处需要注册mMaskRectangle的touchArea
        if (ignoreTouch) {
          mParentScene.registerTouchArea(mMaskRectangle);
        }
        // A button covering 800 by 480, centered on the dialog, is attached and registered as one
        // of the dialog's touch areas.
        AnimButton animButton = new AnimButton(800, 480);
        animButton.setPosition(getWidth()/2-animButton.getWidth()/2, getHeight()/2-animButton.getHeight()/2);
        attachChild(animButton);
        registerTouchArea(animButton);
        // 把dialog attach到当前场景中央
        setPosition((LRSGApplication.SCREEN_WIDTH - getWidth()) / 2, (LRSGApplication.SCREEN_HEIGHT - getHeight()) / 2);
        mParentScene.attachChild(this);
        mParentScene.registerTouchArea(this);

      }
    }
    // 引导系统
         if(this != GameContext.mContext.getExitGameDialog()) {
             GuideSystem.getInstance().show();
         }
  }

  public void setIfCreateNewScene(boolean isNewScene, Scene parentScene) {
    mIfCreateNewScene = isNewScene;
    mParentScene = parentScene;
  }

  public void setIgnoreTouchForOriginScene(boolean ignore) {
    ignoreTouch = ignore;
  }

  public void dismiss() {
    AndLog.d(TAG, "dismiss dialog " + this);
    isShowing = false;
    if (mIsShowMask) {
      UiTools.showBlackMaskOnScene(false);
    }
    if(!isInGuide){
      if (mIfCreateNewScene) {
        mScene.back();
      } else {
        // Removal is posted to the update thread so the parent scene's children and touch areas
        // are not changed while the engine is working through them.
        GameContext.getEngine().runOnUpdateThread(new Runnable() {
          @Override
          public void run() {
            mParentScene.detachChild(mMaskRectangle);
            mParentScene.detachChild(LRSGDialog.this);
            mParentScene.unregisterTouchArea(LRSGDialog.this);
            if (ignoreTouch) {
              mParentScene.unregisterTouchArea(mMaskRectangle);
            }

          }
        });
      }
      if (null != mListener) {
        mListener.onDismissed();
      }
      // 1 是当前窗口，大于1 说明后面还有窗口
                         if(DialogQueue.getDialogsInQueue() <= 1 && this != GameContext.mContext.getExitGameDialog()) {
                              // For one specific guide id the tip and shield are detached instead
                              // of the guide being shown again.
                              if(GuideSystem.getInstance().getCurrentGuideId() == 283)
                                      GuideSystem.getInstance().detachTipAndShield();
                              else
                                      GuideSystem.getInstance().show();
                 }
    }else{
      // The guide path clears the guide flag and removes the extra scene, but calls neither the
      // listener nor the guide system.
      GameContext.isShowingGuideDialog = false;
      mScene.detachChild(this);
      mScene.unregisterTouchArea(this);
      mScene.back(); // 不能忘记把背后的灰色场景dismiss掉
    }

    // Reached on both paths, so every dismiss removes one entry from DialogQueue.
    DialogQueue.dequeue();
  }

  /**
   * onOkClicked comes from the OK button, onOkClicked1 from the second button, onDismissed from
   * any non-guide dismiss, and onDismissed2 from the close button or a cancelling screen tap.
   */
  public static interface IDialogListener {
    public void onOkClicked();
    public void onOkClicked1();

    public void onDismissed();
    public void onDismissed2();


  }

  public void setListener(DialogListener listener) {
    mListener = listener;
  }

  /**
   * Empty implementations, so callers override only the callbacks they need.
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
    public void onDismissed2(){

    }
  }

  @Override
  public void onDetached() {
    // Detaching by any route while still showing runs the full dismiss path, including listener
    // callbacks and the queue dequeue.
    if (isShowing) {
      // dismiss clears isShowing first, so a detach that dismiss itself causes does not run
      // dismiss a second time.
      dismiss();
    }
  }

  /**
   * 倒计时
   */

  class CountDown extends TimerTask {
    /**
     * Remaining whole seconds, lowered once per tick.
     */
    private long mLeftTime;
    private ChangeableText mTimeText;
    private String mBtnText;
    private GameResourcePanel.TimeCountDownCompletedListener mListener;
    /**
     * Each countdown owns its own Timer, so ticks run on that timer's background thread.
     */
    private Timer mTimer = new Timer();

    public CountDown(final long leftTime, String btnText,
        final ChangeableText timeCountText,
        GameResourcePanel.TimeCountDownCompletedListener listener) {
      mLeftTime = leftTime;
      mTimeText = timeCountText;
      mBtnText = btnText;
      mListener = listener;
    }

    // 开始;
    public void start() {
      // Fires once immediately, then every 1000 ms.
      mTimer.scheduleAtFixedRate(this, new Date(), 1000);
    }

    public void setLeftTime(long _time) {
      mLeftTime = _time;
    }

    @Override
    public void run() {
      if (mLeftTime > 0) {
        mLeftTime--;
        final String text = mBtnText + "(" + mLeftTime + ")";
        // The text and button content are updated on the engine's update thread rather than on the
        // timer thread.
        GameContext.getEngine().runOnUpdateThread(new Runnable() {
          @Override
          public void run() {
            mTimeText.setText(text);
            mOk.setContent(mTimeText);
          }
        });
      } else {
        AndLog.d(TAG, "onComplete");
        // Called on every tick while the count is zero, until the listener cancels the task.
        mListener.onCountDownCompleteListener();
      }
    }
  }

}
