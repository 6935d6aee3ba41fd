/*
 * Builds and drives a 670x360 skill-training panel for one assistant: it shows the training level,
 * a damage percentage and a ten-step progress bar read from GameContext.getSkillTeachLevels, plus
 * up to four cake cards. show lays out the cards for the current level, asks the server for owned
 * and required cake counts through refreshCakeCard, and attaches the panel to the given scene on
 * the update thread. Tapping a card goes through cakeCardClicked, which either sends a training
 * request that spends the required cakes or leaves for the cake-grabbing tab of AssistantScene. A
 * successful reply bumps the cached counters, refreshes the cards and plays a one-second bar
 * animation, and mIfCanTeachNow blocks a new request until the failure or the end of that
 * animation. Extra popups offer a level-up request, a jump to recruiting, or a jump to recharging.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.SkillTeachCostTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;

public class SkillTeachDialog extends AndviewContainer {
	/**
	 * Card slots by index: 0 chief, 1 murder, 2 famous, 3 common. Each slot is created lazily the
	 * first time a level needs it and is then reused and re-attached. The same index is used for
	 * the cake counts read from the server and for getCakeCost.
	 */
	private CakeCardInSkillTeachDialog[] mCakeCards = new CakeCardInSkillTeachDialog[4];
	/**
	 * Displays skillTeachInfo[0] + 1, so a stored 0 shows as 1.
	 */
	private ColorfulNumber mSkillTeachLevelNumber;
	private ColorfulNumber mSkillHarmPercentNumber;
	/**
	 * Clipping window over the yellow bar; its width is what the progress bar shows, from 0 up to
	 * 388 pixels.
	 */
	private Viewport mSkillTeachBar;
	/**
	 * Read by every server callback and by the animation at the moment it runs, not captured at
	 * request time, so it reflects the latest show or request call.
	 */
	private int mAssistantId;
	
	/**当前显示的蛋糕数量，在显示蛋糕卡片时生成*/
	private int[] mCurrentCakeNums = new int[4];
	/**当前需要的蛋糕卡片数量，在显示蛋糕卡片时生成*/
	private int[] mNeedCakeNums = new int[4];
	
	//标记当前是否可以调教，要等到上一次调教请求返回后才能再次调教
	private boolean mIfCanTeachNow = true;
	
	/**是否是从资产界面弹出该界面的*/
	private boolean mIsInAssistantScene = false;
	
	/**
	 * Builds the fixed parts once. The cake cards depend on the level, so they are made later in
	 * show, and the panel is not on any scene until show attaches it.
	 */
	public SkillTeachDialog(){
		super(670, 360);
		
		initBg();
		initText();
		initButton();
	}
	
	/**
	 * Chooses the navigation branch of the popups and cards. When true, leaving the panel reuses
	 * the AssistantScene from GameContext and only switches its tab. When false, it first backs
	 * out of any child scene and then finds, waits for or builds an AssistantScene.
	 */
	public void setIsInAssistantScene(boolean isInAssistant){
		mIsInAssistantScene = isInAssistant;
	}
	
	/**
	 * The popup is built once, but its listener is replaced on each call so that the OK button
	 * sends the assistantID of this call rather than the one captured when the popup was first
	 * made.
	 */
	public void showSkillTeachLevelUpDialog(final int assistantID, Scene parentScene){
		mAssistantId = assistantID;
		mParentScene = parentScene;
		
		if(mSkillTeachLevelUpDialog == null){
			mSkillTeachLevelUpDialog = new LRSGDialog(International.getString(R.string.skill_teach_up),
					International.getString(R.string.you_can_skill_teach_up_now),
					International.getString(R.string.advance_up));
			mSkillTeachLevelUpDialog.setDismissByOkButton(true);
		}
		
		mSkillTeachLevelUpDialog.setListener(new LRSGDialog.DialogListener(){
			@Override
			public void onOkClicked(){
				super.onOkClicked();
				requestSkillTeachLevelUp(assistantID);
			}
		});
		
		mSkillTeachLevelUpDialog.show();
	}
	
	/**
	 * Sends the same command as a cake training request, with type 1 and cake cost 0 in fields 11
	 * and 12. On a zero response code it raises the cached counters [3] and [1] by one, stores the
	 * count and fires skill_teach_success. The panel's own widgets are not redrawn here.
	 */
	private void requestSkillTeachLevelUp(int assistantID){
		mAssistantId = assistantID;
		if(!GameContext.getClient().isConnected()){
			GameContext.showNetWorkConnectionDialog();
		} else {
			Request mRequest = RequestFactory.createRequest(CommandID.request_skill_teach);
			mRequest.addField(new Field((byte)10, assistantID));
			//type = 1
			mRequest.addField(new Field((byte)11, 1));
			mRequest.addField(new Field((byte)12, 0));
			mRequest.setStateObject(false);
			mRequest.Callback = new Request.Callback(){
				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("进阶失败！");
				}
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					if(mResponse.getField(FieldType.ResponseCode).getByte() == 0){
						// The array from getSkillTeachLevels is changed in place.
						// setSkillTeachLevelInfo is then called with only the new count, so any
						// other stored state depends on what that call derives.
						int[] skillTeachInfo = GameContext.getSkillTeachLevels(mAssistantId);
						skillTeachInfo[3] ++;//调教次数+1
						skillTeachInfo[1] ++;//进度条长度更新
						GameContext.setSkillTeachLevelInfo(mAssistantId, skillTeachInfo[3]);
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.skill_teach_success, mAssistantId);
						SkillTeachLevelUpSuccessDialog dialog = new SkillTeachLevelUpSuccessDialog();
						dialog.show();
					}else{
						GameContext.toast("进阶失败！");
					}
				}
			};
			// A NotConnectedException can still arrive here if the connection drops after the
			// isConnected check above. It only shows a toast.
			try {
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				GameContext.toast("网络连接失败");
			}
		}
	}
	
	private LRSGDialog mGoToGetAssistantDialog;
	private ChangeableText mGotoGetAssistantDialogMessage;
	/**
	 * The popup is built on the first call only. Later calls just rewrite the level message and
	 * show it again. The OK button closes this panel and opens the recruiting tab (tab 4) of
	 * AssistantScene, following the same three-way branch as the goto button in initButton.
	 */
	public void showGetAssistantDialog(int assistantLevel, Scene parentScene){
		mParentScene = parentScene;
		if(mGoToGetAssistantDialog == null){
			AndviewContainer dialogContent = new AndviewContainer(433, 289);
			// A ChangeableText can hold at most the character count given at construction, here
			// 50, so a longer localized message would be cut.
			mGotoGetAssistantDialogMessage = new ChangeableText(0, 0, ResourceFacade.font_white_22, "", 50);
			Text message01 = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.repeat_get_assistant_can_skill_up));
			Text message02 = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.go_to_get_assistant_try_lucky));
			mGotoGetAssistantDialogMessage.setPosition(0, 91);
			// The two fixed lines are centered horizontally in the 433-wide content and stacked 30
			// pixels apart below the variable message at y 91.
			message01.setPosition(dialogContent.getWidth() / 2 - message01.getWidth() / 2, mGotoGetAssistantDialogMessage.getY() + 30);
			message02.setPosition(dialogContent.getWidth() / 2 - message02.getWidth() / 2, message01.getY() + 30);
			dialogContent.attachChild(message01);
			dialogContent.attachChild(message02);
			dialogContent.attachChild(mGotoGetAssistantDialogMessage);
			
			mGoToGetAssistantDialog = new LRSGDialog(International.getString(R.string.can_not_skill_teach_up), dialogContent, International.getString(R.string.go_to_check), true);
			mGoToGetAssistantDialog.setDismissByOkButton(true);
			mGoToGetAssistantDialog.setListener(new LRSGDialog.DialogListener(){
				@Override
				public void onOkClicked() {
					super.onOkClicked();
					if(!mIsInAssistantScene){
						AssistantScene assistantScene = GameContext.getAssistantScene();
						if(GameContext.getEngine().getScene().getChildScene() != null){
							GameContext.getEngine().getScene().getChildScene().back();
						}
						// No scene yet and no load running: the scene is built on a worker thread
						// behind a loading view. If a load is already running, only the loading
						// view is shown. Otherwise the cached scene is shown with the current
						// scene as its back target.
						if(assistantScene == null && !GameContext.mLoadingAssistant){
							UiTools.showLoadingView(true);
							new Thread(new Runnable(){
								@Override
								public void run() {
									AssistantScene assistantScene = new AssistantScene(GameContext.getEngine().getScene());
									GameContext.setAssistantScene(assistantScene);
									assistantScene.setBackScene(GameContext.getEngine().getScene());
									UiTools.showLoadingView(false);
									GameContext.toast("loading");
									assistantScene.tabClicked((byte)4);// 跳转到招募tab
									GameContext.setCurrentScene(assistantScene);
								}
							}).start();
						}else if(GameContext.mLoadingAssistant){
							UiTools.showLoadingView(true, (byte)1);
						}else{
							assistantScene.setBackScene(GameContext.getEngine().getScene());
							GameContext.setCurrentScene(assistantScene);
						}
					}else{
						// Inside AssistantScene the scene already exists, so the panel is just
						// removed on the update thread and the tab is switched directly.
						GameContext.getEngine().runOnUpdateThread(
								new Runnable(){
									@Override
									public void run() {
										mParentScene.unregisterTouchArea(SkillTeachDialog.this);
										SkillTeachDialog.this.detachSelf();
									}
								});
						GameContext.getAssistantScene().tabClicked((byte)4);
					}
				}
			});			
		}
		// The same level value fills both format arguments of the localized string.
		mGotoGetAssistantDialogMessage.setText(International.getString(R.string.assistant_skill_level_not_enough, assistantLevel, assistantLevel));
		// 216 is about half of the 433-wide content, so the message is centered each time its
		// text, and so its width, changes. For example, a 200-pixel-wide message is placed at x
		// 116.
		mGotoGetAssistantDialogMessage.setPosition(216 - (mGotoGetAssistantDialogMessage.getWidth() / 2), mGotoGetAssistantDialogMessage.getY());
		
		mGoToGetAssistantDialog.show();
	}

	private LRSGDialog mGoToRechargeDialog;
	private ChangeableText mGotoRechargeDialogMessage;
	/**
	 * Built lazily like the recruiting popup. The OK button opens the money resource item of the
	 * home scene, which is cast to HomeScene, so mHomeScene must be one.
	 */
	public void showRechargeDialog(int rechargeMoney,Scene parentScene){
		mParentScene = parentScene;
		if(mGoToRechargeDialog == null){
			AndviewContainer dialogContent = new AndviewContainer(433, 289);
			mGotoRechargeDialogMessage = new ChangeableText(0,0, ResourceFacade.font_white_22, "", 100);
			dialogContent.attachChild(mGotoRechargeDialogMessage);
			mGoToRechargeDialog = new LRSGDialog(International.getString(R.string.can_not_skill_teach_up), dialogContent, International.getString(R.string.activity_center_charge), true);
			mGoToRechargeDialog.setDismissByOkButton(true);
			mGoToRechargeDialog.setListener(new LRSGDialog.DialogListener(){
				@Override
				public void onOkClicked() {
					super.onOkClicked();
					((HomeScene)GameContext.mHomeScene).gameResourceItemClicked(GameResourceItem.Type.money);
				}
			});			
		}
		mGotoRechargeDialogMessage.setText(International.getString(R.string.recharge_more_to_skill_teach_up, rechargeMoney));
		// Centers the message in the 433x289 content around (216, 144). A 300x22 text lands at
		// (66, 133).
		mGotoRechargeDialogMessage.setPosition(216 - (mGotoRechargeDialogMessage.getWidth() / 2), 144-(mGotoRechargeDialogMessage.getHeight()/2));
		
		mGoToRechargeDialog.show();
	}

	/**
	 * Layers are added in drawing order: dim mask, white panel, bar frame, clipped yellow bar and
	 * last the glow sprite, so the glow draws above the bar.
	 */
	private void initBg(){
		Rectangle mMaskRectangle = new Rectangle(0, 0, 800, 480);
		mMaskRectangle.setColor(0f, 0f, 0f, 0.5f);
		// The mask is 800x480 and is centered on the 670x360 panel at offset (-65, -60). show
		// later puts the panel at (65, 60), so the mask covers the whole 800x480 area from (0, 0).
		mMaskRectangle.setPosition(getWidth()/2-400, getHeight()/2-240);
		attachChild(mMaskRectangle);
		
		AndviewContainer bg = UiTools.getWhiteGray4RectWhitCloudmark(670, 360);
		
		attachChild(bg);
		
		AndviewContainer backgroundBar = UiTools.getThreePartsAndviewContainer(396, 23, "exp_bg.png", "exp_bg_x.png");
		backgroundBar.setPosition(215, 57);
		attachChild(backgroundBar);
		
		// The yellow bar is 8 pixels narrower and 6 pixels shorter than its frame. With the +4/+3
		// offset below it sits inside the frame with an even margin of 4 and 3 pixels.
		AndviewContainer yellowBar = UiTools.getThreePartsAndviewContainer(388, 17, "yellowbar.png", "yellowbar_x.png");
		// Wrapping the full-length bar in a Viewport lets the progress be shown by changing the
		// viewport width alone, without resizing the bar textures.
		mSkillTeachBar = new Viewport(yellowBar.getWidth(), yellowBar.getHeight(), yellowBar, false);
		mSkillTeachBar.setPosition(backgroundBar.getX() + 4, backgroundBar.getY()+3);
		attachChild(mSkillTeachBar);
		
		//初始化特效
		exProgressLight = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("xp_progress_light.png"));
		// This glow marks the moving end of the bar during playTeachSuccessAnim. It stays hidden
		// at other times.
		exProgressLight.setSize(27, 43);
		attachChild(exProgressLight);
		exProgressLight.setVisible(false);
		
	}
	
	/**
	 * Most sprites are placed by chaining to the previous one's position and size, so changing one
	 * image shifts the rest of that row with it.
	 */
	private void initText(){
		Text dialogTitleText = new Text(20, 10, ResourceFacade.font_brown_36, International.getString(R.string.please_assistant));
		attachChild(dialogTitleText);
		
		Text currentSkillTeachLevel = new Text(22, 54, ResourceFacade.font_brown_18, International.getString(R.string.current_skill_addition));
		attachChild(currentSkillTeachLevel);
		
		Sprite mLvSprite = new Sprite(11, 12, GameContext.getResourceFacade().getTextureRegion("jm_avatarlv_s.png"));
		mLvSprite.setSize(36, 22);
		mLvSprite.setPosition(145, 56);
		attachChild(mLvSprite);
		
		mSkillTeachLevelNumber = new ColorfulNumber("jm_avatarlvno");
		mSkillTeachLevelNumber.setPosition(184, 54);
		attachChild(mSkillTeachLevelNumber);
		
		Sprite skillDemageSprite = new Sprite(311, 57, GameContext.getResourceFacade().getTextureRegion("jnsh.png"));
		attachChild(skillDemageSprite);
		
		Sprite multyText = new Sprite(544, 321, GameContext.getResourceFacade().getTextureRegion("jm_equipmentlv_x.png"));
		multyText.setPosition(skillDemageSprite.getX() + skillDemageSprite.getWidth() + 2, skillDemageSprite.getY() + skillDemageSprite.getHeight() / 2 - (multyText.getHeight() / 2));
		attachChild(multyText);
		
		mSkillHarmPercentNumber = new ColorfulNumber("jm_equipmentlv_");
		// Placeholder value only; show and refreshAfterSkillTeach replace it with
		// skillTeachInfo[2] before the panel is seen.
		mSkillHarmPercentNumber.setNumber(222);
		mSkillHarmPercentNumber.setPosition(multyText.getX() + multyText.getWidth() + 2,
				skillDemageSprite.getY() + skillDemageSprite.getHeight() / 2 - (mSkillHarmPercentNumber.getHeight() / 2));
		attachChild(mSkillHarmPercentNumber);
	
		Sprite percentSprite = new Sprite(311, 57, GameContext.getResourceFacade().getTextureRegion("jm_equipmentlv_%.png"));
		percentSprite.setPosition(mSkillHarmPercentNumber.getX() + mSkillHarmPercentNumber.getWidth() + 4, skillDemageSprite.getY() + skillDemageSprite.getHeight() / 2 - (percentSprite.getHeight() / 2));
		attachChild(percentSprite);
		
		Text message01 = new Text(22, 92, ResourceFacade.font_brown_18, International.getString(R.string.teach_skill_will_make_demage_up));
		attachChild(message01);
		Sprite spriteOfNum3 = new Sprite(315,95, GameContext.getResourceFacade().getTextureRegion("jm_equipmentlv_3.png"));
		attachChild(spriteOfNum3);
		Sprite percentSprite2 = new Sprite(329, 95, GameContext.getResourceFacade().getTextureRegion("jm_equipmentlv_%.png"));
		attachChild(percentSprite2);
		
		Text message02 = new Text(19, 130, ResourceFacade.font_brown_18, International.getString(R.string.chose_cake_to_teach_skill));
		attachChild(message02);
		
		// The arrow is hidden here and shown only while the progress animation runs.
		mLevelUpArrowSprite = new SplashSprite(533, 60, GameContext.getResourceFacade().getTextureRegion("zd_jiantou.png"));
		mLevelUpArrowSprite.setPosition(percentSprite.getX() + percentSprite.getWidth() + 3, 
				percentSprite.getY() + percentSprite.getHeight() / 2 - mLevelUpArrowSprite.getHeight() / 2);
		attachChild(mLevelUpArrowSprite);
		
		EffectManager.getInstance().addEffect(mLevelUpArrowSprite);
		mLevelUpArrowSprite.setVisible(false);
		
		// Fades fully out in 0.1 s and back in 0.1 s, looping, so the arrow blinks with a 0.2 s
		// period while visible.
		IEntityModifier modifier = new LoopEntityModifier(new SequenceEntityModifier(
				new AlphaModifier(0.1f, 1.0f, 0), 
				new AlphaModifier(0.1f, 0, 1.0f)));
		mLevelUpArrowSprite.registerEntityModifier(modifier);
	}
	
	private AndButton3 mMaskButton3;
	/**
	 * Creates the close button, a full-screen click-swallowing mask button and the button that
	 * goes to the recruiting tab.
	 */
	private void initButton(){
		// Removal runs on the update thread so the scene graph is not changed during a draw or
		// touch pass.
		AnimButton mClose = new AnimButton(55, 54){
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUILDING);
				GameContext.getEngine().runOnUpdateThread(
						new Runnable(){
							@Override
							public void run() {
								mParentScene.unregisterTouchArea(SkillTeachDialog.this);
								SkillTeachDialog.this.detachSelf();
							}
						});
			}
		};
		mClose.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		mClose.setPosition(607, 6);
		attachChild(mClose);
		registerTouchArea(mClose);
		
		// This button covers 800x480 and its onClick does only the default action. It is centered
		// on the panel like the mask rectangle, so it takes touches that would otherwise reach the
		// scene behind the panel.
		mMaskButton3 = new AndButton3(800, 480){
			@Override
			protected void onClick(AndButton3 button) {
				super.onClick(button);
			}
		};
		mMaskButton3.setPosition(getWidth()/2-mMaskButton3.getWidth()/2, getHeight()/2-mMaskButton3.getHeight()/2);
		attachChild(mMaskButton3);
		
		// The first runnable always removes the panel. In the AssistantScene branch a second
		// identical removal is queued, and then the recruiting tab (tab 4) is opened.
		mGotoGetAssistantViewButton = new AnimButton(190, 50){
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUILDING);
				GameContext.getEngine().runOnUpdateThread(
						new Runnable(){
							@Override
							public void run() {			
								mParentScene.unregisterTouchArea(SkillTeachDialog.this);
								SkillTeachDialog.this.detachSelf();
							}
						});
				GameContext.toast(International.getString(R.string.goto_get_assistant_view_toast));
				
				// Same branching as the recruiting popup, except that here the worker thread also
				// clears GameContext.mLoadingAssistant before switching scenes.
				if(!mIsInAssistantScene){
					AssistantScene assistantScene = GameContext.getAssistantScene();
					if(GameContext.getEngine().getScene().getChildScene() != null){
						GameContext.getEngine().getScene().getChildScene().back();
					}
					if(assistantScene == null && !GameContext.mLoadingAssistant){
						UiTools.showLoadingView(true);
						new Thread(new Runnable(){
							@Override
							public void run() {
								AssistantScene assistantScene = new AssistantScene(GameContext.getEngine().getScene());
								GameContext.setAssistantScene(assistantScene);
								assistantScene.tabClicked((byte)4);// 跳转到招募tab
								UiTools.showLoadingView(false);
								GameContext.toast("loading");
								GameContext.mLoadingAssistant = false;
								GameContext.setCurrentScene(assistantScene);
							}
						}).start();
					}else if(GameContext.mLoadingAssistant){
						UiTools.showLoadingView(true, (byte)1);
					}else{
						assistantScene.setBackScene(GameContext.getEngine().getScene());
						GameContext.setCurrentScene(assistantScene);
						assistantScene.tabClicked((byte)4);
					}
				}else{
					GameContext.getEngine().runOnUpdateThread(
							new Runnable(){
								@Override
								public void run() {
									mParentScene.unregisterTouchArea(SkillTeachDialog.this);
									SkillTeachDialog.this.detachSelf();
								}
							});
					GameContext.getAssistantScene().tabClicked((byte)4);
				}
			}
		};
		
		Sprite buttonBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
		Sprite buttonContentSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("cwjddg01.png"));

		buttonBgSprite.setSize(190, 50);
		// Centers the label image inside the 190x50 button background.
		buttonContentSprite.setPosition(95-buttonContentSprite.getWidth()/2, 25-buttonContentSprite.getHeight()/2);
		mGotoGetAssistantViewButton.setNormalBg(buttonBgSprite);
		mGotoGetAssistantViewButton.setContent(buttonContentSprite);
		mGotoGetAssistantViewButton.setPosition(417, 109);
		attachChild(mGotoGetAssistantViewButton);
		registerTouchArea(mGotoGetAssistantViewButton);
		
	}
	
	/**
	 * Parameter order matters to callers: mParentScene must be set before the removal runnables or
	 * dismiss can run. Card count depends on skillTeachInfo[0]: 0 shows four, 1 shows three, 2
	 * shows two and 3 shows one, each time detaching higher-index cards left from an earlier
	 * level. Any other level leaves the attached cards as they were.
	 */
	public void show(int assistantId, Scene parentScene){
		//每次弹出该页面的时候，都初始化标志位
		mIfCanTeachNow = true;
		mParentScene = parentScene;
		mAssistantId = assistantId;
		// Indices as used in this class: [0] selects the level and card count, [1] is progress in
		// tenths of the bar, [2] is the damage percentage and [3] is the count sent with
		// refreshCakeCard.
		int[] skillTeachInfo = GameContext.getSkillTeachLevels(assistantId);
		mSkillTeachLevelNumber.setNumber(skillTeachInfo[0] + 1);
		mSkillHarmPercentNumber.setNumber(skillTeachInfo[2]);
		// Example: progress 3 gives 388 * 3 / 10 = 116.4 pixels. The float divisor keeps the
		// fraction.
		mSkillTeachBar.setWidth((388 * skillTeachInfo[1]) / 10f);
		if(skillTeachInfo[0] == 0){
			if(mCakeCards[0] == null){
				mCakeCards[0] = new CakeCardInSkillTeachDialog(AssistantFigure.Type.chief);
				mCakeCards[0].setListener(new CakeCardClickedListener(){
					@Override
					public void onCakeCardClicked() {
						cakeCardClicked(0);
					}
				});
			}
			if(mCakeCards[1] == null){
				mCakeCards[1] = new CakeCardInSkillTeachDialog(AssistantFigure.Type.murder);
				mCakeCards[1].setListener(new CakeCardClickedListener(){
					@Override
					public void onCakeCardClicked() {
						cakeCardClicked(1);
					}
				});
			}
			if(mCakeCards[2] == null){
				mCakeCards[2] = new CakeCardInSkillTeachDialog(AssistantFigure.Type.famous);
				mCakeCards[2].setListener(new CakeCardClickedListener(){
					@Override
					public void onCakeCardClicked() {
						cakeCardClicked(2);
					}
				});
			}
			if(mCakeCards[3] == null){
				mCakeCards[3] = new CakeCardInSkillTeachDialog(AssistantFigure.Type.common);
				mCakeCards[3].setListener(new CakeCardClickedListener(){
					@Override
					public void onCakeCardClicked() {
						cakeCardClicked(3);
					}
				});
			}
			GameContext.getEngine().runOnUpdateThread(new Runnable(){
				@Override
				public void run() {
					for(int i=0;i<4;i++){
						// x = 140 * i + 64 puts the four 132-wide cards at 64, 204, 344 and 484,
						// with 8-pixel gaps.
						mCakeCards[i].setPosition((132*i)+64+(8*i), 165);
						if(!mCakeCards[i].hasParent()){
							attachChild(mCakeCards[i]);
							registerTouchArea(mCakeCards[i]);
						}
					}
				}
			});
		}else if(skillTeachInfo[0] == 1){
			if(mCakeCards[0] == null){
				mCakeCards[0] = new CakeCardInSkillTeachDialog(AssistantFigure.Type.chief);
				mCakeCards[0].setListener(new CakeCardClickedListener(){
					@Override
					public void onCakeCardClicked() {
						cakeCardClicked(0);
					}
				});
			}
			if(mCakeCards[1] == null){
				mCakeCards[1] = new CakeCardInSkillTeachDialog(AssistantFigure.Type.murder);
				mCakeCards[1].setListener(new CakeCardClickedListener(){
					@Override
					public void onCakeCardClicked() {
						cakeCardClicked(1);
					}
				});
			}
			if(mCakeCards[2] == null){
				mCakeCards[2] = new CakeCardInSkillTeachDialog(AssistantFigure.Type.famous);
				mCakeCards[2].setListener(new CakeCardClickedListener(){
					@Override
					public void onCakeCardClicked() {
						cakeCardClicked(2);
					}
				});
			}
			GameContext.getEngine().runOnUpdateThread(new Runnable(){
				@Override
				public void run() {
					for(int i=0;i<3;i++){
						// x = 209 * i + 64 puts three cards at 64, 273 and 482, with 77-pixel
						// gaps.
						mCakeCards[i].setPosition((132*i)+64+(77*i), 165);
						if(!mCakeCards[i].hasParent()){
							attachChild(mCakeCards[i]);
							registerTouchArea(mCakeCards[i]);
						}
					}
					//将已经显示了的卡片移除
					if(mCakeCards[3] != null && mCakeCards[3].hasParent()){
						mCakeCards[3].detachSelf();
						unRegisterTouchArea(mCakeCards[3]);
					}
				}
			});
		}else if(skillTeachInfo[0] == 2){
			if(mCakeCards[0] == null){
				mCakeCards[0] = new CakeCardInSkillTeachDialog(AssistantFigure.Type.chief);
				mCakeCards[0].setListener(new CakeCardClickedListener(){
					@Override
					public void onCakeCardClicked() {
						cakeCardClicked(0);
					}
				});
			}
			if(mCakeCards[1] == null){
				mCakeCards[1] = new CakeCardInSkillTeachDialog(AssistantFigure.Type.murder);
				mCakeCards[1].setListener(new CakeCardClickedListener(){
					@Override
					public void onCakeCardClicked() {
						cakeCardClicked(1);
					}
				});
			}
			// Two cards at 154 and 392, each 84 pixels from the panel edge on its side.
			mCakeCards[0].setPosition(154, 165);
			mCakeCards[1].setPosition(392, 165);
			GameContext.getEngine().runOnUpdateThread(new Runnable(){
				@Override
				public void run() {
					for(int i=0;i<2;i++){
						if(!mCakeCards[i].hasParent()){
							attachChild(mCakeCards[i]);
							registerTouchArea(mCakeCards[i]);
						}
					}
					//将已经显示了的卡片移除
					if(mCakeCards[3] != null && mCakeCards[3].hasParent()){
						mCakeCards[3].detachSelf();
						unRegisterTouchArea(mCakeCards[3]);
					}
					if(mCakeCards[2] != null && mCakeCards[2].hasParent()){
						mCakeCards[2].detachSelf();
						unRegisterTouchArea(mCakeCards[2]);
					}
				}
			});
		}else if(skillTeachInfo[0] == 3){
			if(mCakeCards[0] == null){
				mCakeCards[0] = new CakeCardInSkillTeachDialog(AssistantFigure.Type.chief);
				mCakeCards[0].setListener(new CakeCardClickedListener(){
					@Override
					public void onCakeCardClicked() {
						cakeCardClicked(0);
					}
				});
			}
			// At 269 a single 132-wide card is centered on the 670-wide panel (269 + 66 = 335).
			mCakeCards[0].setPosition(269, 165);
			GameContext.getEngine().runOnUpdateThread(new Runnable(){
				@Override
				public void run() {
					if(!mCakeCards[0].hasParent()){
						attachChild(mCakeCards[0]);
						registerTouchArea(mCakeCards[0]);
					}
					//将已经显示了的卡片移除
					if(mCakeCards[3] != null && mCakeCards[3].hasParent()){
						mCakeCards[3].detachSelf();
						unRegisterTouchArea(mCakeCards[3]);
					}
					if(mCakeCards[2] != null && mCakeCards[2].hasParent()){
						mCakeCards[2].detachSelf();
						unRegisterTouchArea(mCakeCards[2]);
					}
					if(mCakeCards[1] != null && mCakeCards[1].hasParent()){
						mCakeCards[1].detachSelf();
						unRegisterTouchArea(mCakeCards[1]);
					}
				}
			});
		}
		// The reply comes later on a callback, so the cards first show whatever counts they last
		// held.
		refreshCakeCard();
		
		//居中显示
		this.setPosition(400-getWidth()/2, 240-getHeight()/2);
		GameContext.getEngine().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				//将屏蔽按钮显示在集合体根节点，作为该面板的最上层
				unRegisterTouchArea(mMaskButton3);
				// This runnable is queued after the card-attaching one, so unregistering and
				// re-registering the mask each time moves its registration after the cards
				// registered in this call.
				registerTouchArea(mMaskButton3);
				mParentScene.attachChild(SkillTeachDialog.this);
				mParentScene.registerTouchArea(SkillTeachDialog.this);
			}
		});		
	}

	/**
	 * Needs mParentScene from a previous show call; before any show call it is null.
	 */
	public void dismiss(){
		mParentScene.unregisterTouchArea(this);
		this.detachSelf();
	}
	
	private LRSGDialog mSkillTeachLevelUpDialog;
	/**
	 * Glow sprite that carries the progress animation modifiers as well as following the bar end.
	 */
	private Sprite exProgressLight;
	/**
	 * Blinking arrow shown only while a progress animation runs.
	 */
	private SplashSprite mLevelUpArrowSprite;
	private AnimButton mGotoGetAssistantViewButton;
	private Scene mParentScene;
	
	/**
	 * Grows the bar by distance over 50 steps of 0.02 s, which is one second in total, then waits
	 * 0.5 s before the end-of-run checks. Each step's listener adds one step of width and moves
	 * the glow to the bar end.
	 */
	private void playTeachSuccessAnim(final float distance){
		// For the usual distance of 38.8 pixels each step adds 0.776 pixels.
		final float stepExpl = distance/50;
		DelayModifier[] dm = new DelayModifier[50];
		for(int i=0; i<50; i++){
			dm[i] = new DelayModifier(0.02f);
			dm[i].addModifierListener(new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					// The glow is centered horizontally on the bar's right edge and placed 14.5
					// pixels above the bar top (7.5 plus 49/7).
					mSkillTeachBar.setWidth(mSkillTeachBar.getWidth() + stepExpl);
					exProgressLight.setPosition(
							mSkillTeachBar.getX() + mSkillTeachBar.getWidth() - exProgressLight.getWidth()/2, 
							mSkillTeachBar.getY() - 7.5f - (49/7f));
				}

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					
				}
			});
		}
		// Runs after the 50 steps. When it starts, the glow hides. When it ends, the arrow hides
		// and the cached progress decides whether training may go on.
		IEntityModifier delaym = new DelayModifier(0.5f);
		delaym.addModifierListener(new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				mLevelUpArrowSprite.setVisible(false);
				int[] skillTeachInfo = GameContext.getSkillTeachLevels(mAssistantId);
				// Progress 10 fills the bar, so the panel closes instead of re-enabling training.
				// mIfCanTeachNow then stays false until the next show call resets it.
				if(skillTeachInfo[1] >= 10){
					//进度已满，关闭调教面板
					GameContext.getEngine().runOnUpdateThread(
							new Runnable(){
								@Override
								public void run() {
									mParentScene.unregisterTouchArea(SkillTeachDialog.this);
									SkillTeachDialog.this.detachSelf();
								}
							});
				}else{
					mIfCanTeachNow = true;
				}
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				exProgressLight.setVisible(false);
			}
		});
		// The steps and the final delay run one after another. The outer listener shows the arrow
		// and places the glow at the bar end before the first step.
		IEntityModifier vportm = new SequenceEntityModifier(new SequenceEntityModifier(dm), delaym);
		vportm.addModifierListener(new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				exProgressLight.setVisible(false);
			}
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				mLevelUpArrowSprite.setVisible(true);
				exProgressLight.setPosition(
						mSkillTeachBar.getX() + mSkillTeachBar.getWidth() - exProgressLight.getWidth()/2, 
						mSkillTeachBar.getY() - 7.5f - (49/7f));
				exProgressLight.setVisible(true);
			}
		});
		// Clearing first drops a run still in progress, so a new success does not run two growth
		// sequences on the same bar at once.
		exProgressLight.clearEntityModifiers();
		exProgressLight.registerEntityModifier(vportm);
	}
	
	/**
	 * 向服务取蛋糕卡片数目
	 */
	public void refreshCakeCard(){
		Request mRequest = RequestFactory.createRequest(CommandID.request_cake_num);
		mRequest.setStateObject(false);
		// The array is read once here. The callback later uses the same array for progress [1] in
		// the cost-table fallback.
		int[] skillTeachInfo = GameContext.getSkillTeachLevels(mAssistantId);
		mRequest.addField(new Field((byte)10, skillTeachInfo[3]));
		mRequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("刷新蛋糕数目失败！");
			}
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				if(mResponse.getField(FieldType.ResponseCode).getByte() == 0){
					// Field 10 holds four ints of owned cakes, in card index order. Field 11, if
					// present, holds four ints of required cakes.
					ByteStreamReader reader = new ByteStreamReader(mResponse.getField((byte)10).getValue());
					Field consumeCakeField = mResponse.getField((byte)11);
					ByteStreamReader reader2 = null;
					//consumeCakeField为空就拿配置表中的信息
					if(consumeCakeField != null){
						reader2 = new ByteStreamReader(consumeCakeField.getValue());
					}
					
					int[] mCurrentCakeNumbers = new int[4];
					int[] needCakeNumbers = new int[4];
					SkillTeachCostTable mTable = GameContext.getConfigTableFacade().skillTeachCostTable;
					
					// With field 11 missing, cost comes from the table by progress and card index.
					// For example, progress 4 and card 2 use getCakeCost(4, 2).
					for(int i=0;i<4;i++){
						//取当前蛋糕数目
						mCurrentCakeNumbers[i] = reader.getInt();
						//取需要蛋糕数目信息
						if(reader2 != null){
							needCakeNumbers[i] = reader2.getInt();
						}else{
							needCakeNumbers[i] = mTable.getCakeCost(skillTeachInfo[1], i);
						}
						
						// Cards not yet created are skipped, but all four counts are still kept,
						// so a card made later has its values in the arrays.
						if(mCakeCards[i] != null){
							mCakeCards[i].setCakeNumber(mCurrentCakeNumbers[i], needCakeNumbers[i]);
						}
					}
					// The new arrays replace the old ones whole. cakeCardClicked reads these
					// fields, so they must keep four entries each.
					mCurrentCakeNums = mCurrentCakeNumbers;
					mNeedCakeNums = needCakeNumbers;
				}else{
					GameContext.toast("刷新蛋糕数目失败！");
				}
			}
		};
		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
		}
	}
	
	/**
	 * Clicks are ignored while mIfCanTeachNow is false. With enough cakes, the required count is
	 * sent as the cost. Otherwise, connection and player level are checked before leaving for the
	 * cake-grabbing tab (tab 5).
	 */
	private void cakeCardClicked(int type){
		GameContext.getSkillTeachLevels(mAssistantId);
		if(mIfCanTeachNow){
			// Equal counts are enough. For example, 5 owned and 5 needed sends a request with cost
			// 5.
			if(mCurrentCakeNums[type] >= mNeedCakeNums[type]){
				requestSkillTeach(type, mNeedCakeNums[type]);
			}else{
				if(!GameContext.getClient().isConnected()){
					GameContext.showNetWorkConnectionDialog();
				} else {
					//跳转到抢蛋糕的页面去
					int robCakeOpenLevel = 14;
					// Below level 14 the player only gets a toast naming the unlock level, and the
					// panel stays open.
					if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < robCakeOpenLevel){
						GameContext.toast("【吃货最萌】玩法" + robCakeOpenLevel + "级开放");
					} else {
						if(!mIsInAssistantScene){
							final AssistantScene assistantScene = GameContext.getAssistantScene();
							if(GameContext.getEngine().getScene().getChildScene() != null){
								GameContext.getEngine().getScene().getChildScene().back();
							}
							// The flags set on AssistantScene tell it to open grabbing for this
							// cake type right away and to come back to training when grabbing
							// closes. They are set before the tab switch in both branches that
							// switch tabs.
							if(assistantScene == null && !GameContext.mLoadingAssistant){
								UiTools.showLoadingView(true);
								new Thread(new Runnable(){
									@Override
									public void run() {
										AssistantScene assistantScene = new AssistantScene(GameContext.getEngine().getScene());
										assistantScene.mIfGotoRobCakeImmediately = true;
										assistantScene.mCakeTypeFromSkillTeach = type;
										//设置关闭抢蛋糕时回到技能调教
										assistantScene.mIfGotoSkillTeachWhenClose = true;
										GameContext.setAssistantScene(assistantScene);
										assistantScene.tabClicked((byte)5);
										UiTools.showLoadingView(false);
										GameContext.toast("loading");
										//跳转到抢蛋糕的ChildScene
										GameContext.setCurrentScene(assistantScene);
									}
								}).start();
							}else if(GameContext.mLoadingAssistant){
								UiTools.showLoadingView(true, (byte)1);
							}else{
								assistantScene.mIfGotoRobCakeImmediately = true;
								assistantScene.mCakeTypeFromSkillTeach = type;
								//设置关闭抢蛋糕时回到技能调教
								assistantScene.mIfGotoSkillTeachWhenClose = true;
								assistantScene.setBackScene(GameContext.getEngine().getScene());
								assistantScene.tabClicked((byte)5);
								//跳转到抢蛋糕的ChildScene
								GameContext.setCurrentScene(assistantScene);
							}
						}else{
							// Inside AssistantScene the panel is removed and the existing scene
							// gets the flags and the tab switch. mIfGotoSkillTeachWhenClose is not
							// set in this branch.
							GameContext.getEngine().runOnUpdateThread(
									new Runnable(){
										@Override
										public void run() {
											mParentScene.unregisterTouchArea(SkillTeachDialog.this);
											SkillTeachDialog.this.detachSelf();
										}
									});
							GameContext.getAssistantScene().mIfGotoRobCakeImmediately = true;
							GameContext.getAssistantScene().mCakeTypeFromSkillTeach = type;
							GameContext.getAssistantScene().tabClicked((byte)5);
						}
					}
				}
			}
		}
	}

	/**
	 * Callback that a card calls on touch release. show gives each card one that passes the card's
	 * own index to cakeCardClicked.
	 */
	public interface CakeCardClickedListener {
		void onCakeCardClicked();
	}
	/**
	 * 132x152 card with a type-colored background, a cake image, an owned/needed count row at the
	 * top and an action label over the cake. The label reads grab when cakes are short and train
	 * when they are enough.
	 */
	public class CakeCardInSkillTeachDialog extends AndviewContainer implements AndviewContainer.TouchEventListener{
		public final String TAG = "CakeCard";
		private ChangeableText mText;
		private Sprite mSlashSprite;
		private Sprite mPlusSignSprite;
		
		private int mCurrentCakeNum;
		private int mNeedCakeNum;
		private ColorfulNumber mCurrentCakeNumber;
		private ColorfulNumber mNeedCakeNumber;
		
		private CakeCardClickedListener mListener = null;
		
		
		/**
		 * 蛋糕卡片类型
		 */
		private AssistantFigure.Type mCardType;
		/**
		 * initText must run before any count setter, because refreshCakeNumberPosition uses the
		 * sprites and text it creates.
		 */
		public CakeCardInSkillTeachDialog(AssistantFigure.Type type) {
			super(132, 152);
			mCardType = type;
			
			setTouchEventListener(this);
			
			initBackground();
			
			initText();
		}
		
		/**
		 * Unknown types fall back to the common background.
		 */
		private void initBackground(){
			String backgroundName;
			switch(mCardType){
			case common:
				backgroundName = "jm_rare1.png";
				break;
			case famous:
				backgroundName = "jm_rare2.png";
				break;		
			case murder:
				backgroundName = "jm_rare3.png";
				break;			
			case chief:
				backgroundName = "jm_rare4.png";
				break;
			default:
				backgroundName = "jm_rare1.png";
				break;
			}
			Sprite backgroundSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(backgroundName));
			attachChild(backgroundSprite);
			
			// Scaling by 1.1 around its own center keeps the cake centered at (66, 76), which is
			// the middle of the card horizontally.
			Sprite cakeSprite = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("dj001007.png"));
			cakeSprite.setScaleCenter(cakeSprite.getWidth() / 2, cakeSprite.getHeight() / 2);
			cakeSprite.setScale(1.1f);
			cakeSprite.setPosition(66 - cakeSprite.getWidth() / 2, 76 - cakeSprite.getHeight() / 2);
			attachChild(cakeSprite);
		}
		
		/**
		 * 设置当前蛋糕数量
		 * @param number
		 */
		public void setCurrentCakeNumber(int number
				){
			// Each setter stores the raw value before drawing, so the over-999 check below sees
			// the true count even though at most 999 is drawn.
			mCurrentCakeNum = number;
			mCurrentCakeNumber.setNumber(mCurrentCakeNum);
			refreshCakeNumberPosition();
		}
		/**
		 * 设置当前需要的蛋糕数量
		 * @param number
		 */
		public void setNeedCakeNumber(int number){
			mNeedCakeNum = number;
			mNeedCakeNumber.setNumber(mNeedCakeNum);
			refreshCakeNumberPosition();
		}
		
		/**
		 * Sets both counts and lays them out once, instead of twice as the two single setters
		 * would.
		 */
		public void setCakeNumber(int currentCakeNum, int needCakeNum){
			mCurrentCakeNum = currentCakeNum;
			mCurrentCakeNumber.setNumber(mCurrentCakeNum);
			mNeedCakeNum = needCakeNum;
			mNeedCakeNumber.setNumber(mNeedCakeNum);
			refreshCakeNumberPosition();
		}
		
		/**
		 * Lays out owned, slash and needed counts as one row centered on x 66 at y 8, adding a
		 * plus sign when the owned count is above 999. For example, 1500 owned and 20 needed draws
		 * 999+/20. It then switches the label between grab and train.
		 */
		private void refreshCakeNumberPosition(){
			// Only the drawn number is capped. mCurrentCakeNum keeps the real count, which is what
			// the enough check below uses.
			if(mCurrentCakeNum > 999){
				mCurrentCakeNumber.setNumber(999);
				mPlusSignSprite.setVisible(true);
				mCurrentCakeNumber.setPosition(66 - mCurrentCakeNumber.getWidth() / 2 - mSlashSprite.getWidth() / 2  - mNeedCakeNumber.getWidth() / 2 - mPlusSignSprite.getWidth() / 2, 8);
				mPlusSignSprite.setPosition(mCurrentCakeNumber.getX() + mCurrentCakeNumber.getWidth(), mCurrentCakeNumber.getHeight() / 2 + 8 - mPlusSignSprite.getHeight() / 2);
				mSlashSprite.setPosition(mPlusSignSprite.getX() + mPlusSignSprite.getWidth(), 8);
				mNeedCakeNumber.setPosition(mSlashSprite.getX() + mSlashSprite.getWidth(), 8);
			}else{
				mPlusSignSprite.setVisible(false);				
				mCurrentCakeNumber.setPosition(66 - mCurrentCakeNumber.getWidth() / 2 - mSlashSprite.getWidth() / 2  - mNeedCakeNumber.getWidth() / 2, 8);
				mSlashSprite.setPosition(mCurrentCakeNumber.getX() + mCurrentCakeNumber.getWidth(), 8);
				mNeedCakeNumber.setPosition(mSlashSprite.getX() + mSlashSprite.getWidth(), 8);
			}
			
			// 根据现有蛋糕与需要蛋糕的对比，来确定按钮的文字和文字的动画，若蛋糕不够，则文字显示为点击抢夺
			boolean isCakeEnough = true;
			// Owned and needed counts that are equal count as enough.
			if(mNeedCakeNum > mCurrentCakeNum){
				isCakeEnough = false;
			}
			
			// Clearing the modifiers and resetting the scale stops the pulse at normal size, so
			// the grab label is not left enlarged mid-pulse.
			if (!isCakeEnough) {
				mText.clearEntityModifiers();
				mText.setScale(1.0f);
				mText.setText(International.getString(R.string.click_to_rob));
			} else {
				// The pulse is centered using the label size before its text changes.
				mText.registerEntityModifier(
						getClickToRobModifier(mText.getWidth(), mText.getHeight()));
				mText.setText(International.getString(R.string.click_to_teach_skill));
			}
		}
		
		/**
		 * The count sprites start at (0, 0) and are placed only when a count is first set.
		 */
		private void initText(){
			mCurrentCakeNumber = new ColorfulNumber("jm_equipmentlv_");
			mNeedCakeNumber =new ColorfulNumber("jm_equipmentlv_");
			mSlashSprite = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("jm_equipmentlv_gang.png"));
			mPlusSignSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_equipmentlv_+.png"));
			attachChild(mCurrentCakeNumber);
			attachChild(mNeedCakeNumber);
			attachChild(mSlashSprite);
			attachChild(mPlusSignSprite);
			
			//绘制文本背景
			Sprite teachTextBg = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("card_2.png"));
			// The label background is centered on the same point as the cake image, so the label
			// sits over the cake.
			teachTextBg.setSize(103, 34);
			teachTextBg.setPosition(66 - teachTextBg.getWidth() / 2, 76 - teachTextBg.getHeight() / 2);
			attachChild(teachTextBg);
			
			String cakeNameString = "吃货蛋糕";
			
			// The initial text sets the fixed capacity of this ChangeableText and the one-time
			// centering inside its background. Later texts are not recentered.
			mText = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.click_to_teach_skill));
			mText.setPosition(teachTextBg.getWidth() / 2 - mText.getWidth() / 2, teachTextBg.getHeight() / 2 - mText.getHeight() / 2);
			teachTextBg.attachChild(mText);

			// Letter suffix by type: common C, famous B, murder A, chief S. Unknown types also get
			// S.
			switch(mCardType){
			case common:
				cakeNameString += "C";
				break;
			case famous:
				cakeNameString += "B";
				break;		
			case murder:
				cakeNameString += "A";
				break;			
			case chief:
				cakeNameString += "S";
				break;
			default:
				cakeNameString += "S";
				break;
			}
			
			Text cakeNameText = new Text(0, 0, ResourceFacade.font_brown_22, cakeNameString);
			cakeNameText.setPosition(66 - cakeNameText.getWidth()/2, 121);
			attachChild(cakeNameText);
		}

		/**
		 * Acts only on ACTION_UP, so a press followed by a release gives one click.
		 */
		@Override
		public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				AndLog.d(TAG, "点击卡牌");
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				if (mListener != null) {
					mListener.onCakeCardClicked();
				}
			}
			// Returning true for every action consumes down and move events too, so they do not
			// pass to what lies under the card.
			return true;
		}

		public void setListener(CakeCardClickedListener l){
			mListener = l;
		}
		
		/**
		 * Scales from 1.0 to 1.2 and back, 0.25 s each way, around the center of the given size,
		 * looping with a 0.5 s period.
		 */
		private IEntityModifier getClickToRobModifier(float width, float height){
			IEntityModifier modifier01, modifier02;
			modifier01 = new ScaleAtModifier(0.25f, 1.0f, 1.2f, 1.0f, 1.2f, width/2, height/2);
			modifier02 = new ScaleAtModifier(0.25f, 1.2f, 1.0f, 1.2f, 1.0f, width/2, height/2);
			IEntityModifier modifier = new SequenceEntityModifier(modifier01, modifier02);
			IEntityModifier finalModifier = new LoopEntityModifier(modifier);
			return finalModifier;
		}
	}
	
	/**
	 * Field 10 is the assistant, 11 the card index used as cake type and 12 the cake cost. On
	 * success the cached counters are raised, the cards are refreshed from the reply and the bar
	 * animation plays. Any failure restores mIfCanTeachNow at once.
	 */
	private void requestSkillTeach(int cakeType,int cakeCost){
		if(!GameContext.getClient().isConnected()){
			GameContext.showNetWorkConnectionDialog();
		} else {
			// Cleared before sending so a second tap during the round trip is ignored. Every
			// failure path below sets it back to true. On success it waits for the end of the
			// animation.
			mIfCanTeachNow = false;
			Request mRequest = RequestFactory.createRequest(CommandID.request_skill_teach);
			mRequest.addField(new Field((byte)10, mAssistantId));
			mRequest.addField(new Field((byte)11, cakeType));
			mRequest.addField(new Field((byte)12, cakeCost));
			mRequest.setStateObject(false);
			mRequest.Callback = new Request.Callback(){
				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("技能调教失败！");
					mIfCanTeachNow = true;
				}
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					if(mResponse.getField(FieldType.ResponseCode).getByte() == 0){
						ByteStreamReader reader = new ByteStreamReader(mResponse.getField((byte)10).getValue());
						Field consumeCakeField = mResponse.getField((byte)11);
						ByteStreamReader reader2 = null;
						//consumeCakeField为空就拿配置表中的信息
						if(consumeCakeField != null){
							reader2 = new ByteStreamReader(consumeCakeField.getValue());
						}
						
						int[] mCurrentCakeNumbers = new int[4];
						int[] needCakeNumbers = new int[4];
						SkillTeachCostTable mTable = GameContext.getConfigTableFacade().skillTeachCostTable;
						//增加本地调教次数
						int[] skillTeachInfo = GameContext.getSkillTeachLevels(mAssistantId);
						// The counters are raised before the reply is parsed, so the cost-table
						// fallback below is looked up with the new progress value.
						skillTeachInfo[3] ++;//调教次数+1
						skillTeachInfo[1] ++;//进度条长度更新
						GameContext.setSkillTeachLevelInfo(mAssistantId, skillTeachInfo[3]);
						
						// When progress reaches 10 the reply counts are not read and the card
						// arrays stay as they were. The animation then closes the panel.
						if(skillTeachInfo[1] < 10){
							for(int i=0;i<4;i++){
								//取当前蛋糕数目
								mCurrentCakeNumbers[i] = reader.getInt();
								//取需要蛋糕数目信息
								if(reader2 != null){
									needCakeNumbers[i] = reader2.getInt();
								}else{
									needCakeNumbers[i] = mTable.getCakeCost(skillTeachInfo[1], i);
								}
								if(mCakeCards[i] != null){
									mCakeCards[i].setCakeNumber(mCurrentCakeNumbers[i], needCakeNumbers[i]);
								}
							}
							mCurrentCakeNums = mCurrentCakeNumbers;
							mNeedCakeNums = needCakeNumbers;
						}
						// The event is fired after the local refresh, so listeners see the updated
						// cached values.
						refreshAfterSkillTeach();
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.skill_teach_success, mAssistantId);
					}else{
						GameContext.toast("技能调教失败！");
						mIfCanTeachNow = true;
					}
				}
			};
			try {
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				mIfCanTeachNow = true;
				GameContext.toast("网络连接失败");
			}
		}
	}
	
	/**
	 * Runs the success path locally without the server. It raises the cached counters, takes costs
	 * only from the table, keeps the owned counts already stored, then refreshes and fires the
	 * event like a real reply.
	 */
	private void testSkillTeach(){
		//增加本地调教次数
		int[] needCakeNumbers = new int[4];
		SkillTeachCostTable mTable = GameContext.getConfigTableFacade().skillTeachCostTable;
		int[] skillTeachInfo = GameContext.getSkillTeachLevels(mAssistantId);
		skillTeachInfo[3] ++;//调教次数+1
		skillTeachInfo[1] ++;//进度条长度更新
		GameContext.setSkillTeachLevelInfo(mAssistantId, skillTeachInfo[3]);
		
		// Same limit as the network path: at progress 10 the card counts are left alone.
		if(skillTeachInfo[1] < 10){
			for(int i=0;i<4;i++){
				//取需要蛋糕数目信息
				needCakeNumbers[i] = mTable.getCakeCost(skillTeachInfo[1], i);
				if(mCakeCards[i] != null){
					mCakeCards[i].setCakeNumber(mCurrentCakeNums[i], needCakeNumbers[i]);
				}
			}
			mNeedCakeNums = needCakeNumbers;
		}
		refreshAfterSkillTeach();
		
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.skill_teach_success, mAssistantId);
	}
	
	/**
	 * Redraws the level and damage numbers from the cache and animates one tenth of the bar.
	 */
	private void refreshAfterSkillTeach(){
		//进度条长度刷新
		int[] skillTeachInfo = GameContext.getSkillTeachLevels(mAssistantId);
		mSkillTeachLevelNumber.setNumber(skillTeachInfo[0] + 1);
		mSkillHarmPercentNumber.setNumber(skillTeachInfo[2]);
		// Each success adds 388 / 10 = 38.8 pixels to the current viewport width, so the growth
		// starts from the width the bar already has.
		playTeachSuccessAnim((388 * 1f) / 10);
	}
}
