/*
 * Builds a full-screen armory stage panel that shows an opposing legion's figures and lets the
 * player add that player as a friend or ask to challenge them. The constructor registers the panel
 * for game events and stores the map player, friend record and figure list. It then builds the
 * background, the buttons, the avatar row and the title. show() attaches the panel to the engine's
 * current scene and close() removes it again. The challenge button calls getCanbeFight, whose
 * server reply closes the panel and may start a battle. GameContext.isCanClick is shared as a
 * click lock: button handlers clear it before acting and the fight-request paths set it back.
 */
package com.valmetor.game.uc.armory;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

/**
 * 演武关卡界面元素
 */
public class ArmoryStageSprite extends AndviewContainer implements GameEventListener{

	private AndButton3 mCloseButton;
	private Scene mCurrentScene;
	private AnimButton mAddFriend;//添加好友
	private PreviewAvatarSprite[] mPreviewAvatars;
	private final String TAG = "ArmoryStageSprite";
	/**
	 * Left edge of the avatar row. initAvatarSprite replaces it for 2, 4 or 5 figures; any other
	 * count keeps 133.
	 */
	private int startX =133;
	/**
	 * Extra spacing added to the fixed 150-pixel slot width, so slot i starts at startX +
	 * i*(150+gap). It can be negative: five figures use -10.
	 */
	private int gap =57;
	/**
	 * Chooses the challenge button label: 0 gives the challenge text, 1 the revenge text, and any
	 * other value leaves the button without a label.
	 */
	private byte mIsEnemy;
	/**保存盟友 敌人的具体信息*/
	private FriendPlayer mFriendPlayer;
	/**保存地图玩家*/
	private MapPlayer mMapPlayer;
	/**
	 * Handed unchanged to BattleTools when a fight starts. This class adds no entries, so the list
	 * is passed empty, with an initial capacity of 4.
	 */
	private ArrayList<SkillOrProp> mTakenProps = new ArrayList<SkillOrProp>(4);
	/**是否具有挑战资格*/
	private boolean mCanFight = false;
	/**
	 * Replaced each time a figure is tapped, so it holds only the most recent info panel.
	 */
	private ArmoryAvaterInfoPanel mArmoryAvaterInfoPanel;
	/**保存演武对手的形象*/
	private ArrayList<AssistantFigure> mAvatarFigures;
	/**演武对手数量*/
	private int npcNum;
	private ResourceFacade mResource;
	
	public ArmoryStageSprite(ArrayList<AssistantFigure> avatarFigure, MapPlayer player, FriendPlayer fp, byte scene,boolean canFight) {
		super(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
		// Registered before any UI is built, so add_friend events reach onEvent for as long as
		// this object is registered.
		GameContext.getGameEventDispatcher().registerListener(this);
		mResource =   GameContext.getResourceFacade();
		mFriendPlayer = fp;
		mMapPlayer = player;
		mAvatarFigures = avatarFigure;
		// The figure count drives both the avatar layout and the size of mPreviewAvatars, so
		// avatarFigure must be non-null.
		npcNum = mAvatarFigures.size();
		AndLog.i(TAG,"num="+npcNum);
		mIsEnemy = scene;
		mCanFight = canFight;
		// initBg and initName both read mMapPlayer's user, so player must be non-null. initName
		// runs second, and its title is attached after the full-screen mask that initBg adds.
		initBg();
		initName();
	}

	/**关卡界面初始化*/
	private void initBg() {
		AndviewContainer bg = UiTools.getStageBattleBg();
		bg.setPosition(0.0f, 60.0f);
		attachChild(bg);

		// 关闭按钮
		mCloseButton = new AndButton3(55.0f, 54.0f) {
			@Override
			protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
					// close() also needs show() to have run first, because it detaches the panel
					// from the scene that show() recorded.
					ArmoryStageSprite.this.close();
			}
		};
		mCloseButton.setContent(new Sprite(0.0f, 0.0f, mResource.getTextureRegion("jm_close.png")));
		mCloseButton.setPosition(685.0f, 125.0f);
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);

		// This one sprite both sets the add-friend button's size and serves as its enabled
		// background.
		Sprite mBtnEnableSprite =  new Sprite(0.0f, 0.0f, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));

		mAddFriend = new AnimButton(mBtnEnableSprite.getWidth(), mBtnEnableSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				super.onClick(andButton3);
				// Clearing the shared flag before sending ensures that another tap, while the flag
				// is still false, sends no second request.
				if (GameContext.isCanClick) {
					GameContext.isCanClick = false;
					GameContext.mLrsgProcedure.sendAddFriendRequest(mFriendPlayer,false);
				
				}
			}
		};
		
		// There are three cases. On the current user's own legion the button is grey and never
		// registered, so taps do nothing. Friend type 0 or 1 gets the active background and a
		// touch area. Any other type is greyed out and left unregistered.
		if (mMapPlayer.getUser().getID() == GameConfigs.getUserId()) {	
			mAddFriend.setNormalBg(new Sprite(0.0f, 0.0f,  mResource.getTextureRegion("graybutton.png")));
		} else if (mFriendPlayer.getFriendType() == 0
				|| mFriendPlayer.getFriendType() == 1) {
			mAddFriend.setNormalBg(mBtnEnableSprite);
			registerTouchArea(mAddFriend);
		} else {
			mAddFriend.setNormalBg(new Sprite(0.0f, 0.0f,  mResource.getTextureRegion("graybutton.png")));
		}
		mAddFriend.setContent(new Text(0.0f, 0.0f, ResourceFacade.font_white_22,International.getString(R.string.add_as_friend)));
		mAddFriend.setPosition(70.0f, 348.0f);
		attachChild(mAddFriend);

		Sprite mRevengeBgSprite = new Sprite(0.0f, 0.0f, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
		
		 AnimButton mRevenge = new AnimButton(mRevengeBgSprite.getWidth()
					, mRevengeBgSprite.getHeight()) {
				
				@Override
				protected void onClick(AndButton3 andButton3) {
					super.onClick(andButton3);
					AndLog.d(TAG, "mMapPlayer NULL="+(mMapPlayer!=null));
					if (GameContext.isCanClick) {
						
						GameContext.isCanClick = false;
						
						// The loading view is shown only when a request will follow. getCanbeFight
						// hides it again on every failure path.
						if (mMapPlayer != null) {
							//从演武界面点击而来
							UiTools.showLoadingView(true);
							getCanbeFight(mMapPlayer);
						}
					}
					
					
				}
			};
		mRevenge.setNormalBg(mRevengeBgSprite);
		if (mIsEnemy == 0) {
			mRevenge.setContent(new Text(0.0f, 0.0f, ResourceFacade.font_white_22,
					International.getString(R.string.armory_challenge_btn)));

		} else if (mIsEnemy == 1) {
			mRevenge.setContent(new Text(0.0f, 0.0f, ResourceFacade.font_white_22,
					International.getString(R.string.armory_revenge)));
		}
		// 设置是否可以点击和背景图片
		if (mCanFight) {
			mRevenge.setNormalBg(mRevengeBgSprite);
			registerTouchArea(mRevenge);
		} else {
			mRevenge.setNormalBg(new Sprite(0.0f, 0.0f,  mResource.getTextureRegion("graybutton.png")));
		}
		mRevenge.setPosition(600.0f, 348.0f);
		attachChild(mRevenge);

		
		//根据数量不同显示头像
		initAvatarSprite();
		//罩住其他
		AndButton3 maskButton3 = new AnimButton(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT) ;
		// This screen-sized button is attached after all the controls and has no onClick override.
		// It covers the whole screen, so touches that miss the controls land on it rather than on
		// what lies behind the panel.
		attachChild(maskButton3);
		this.registerTouchArea(maskButton3);
	}

	/**大标题栏*/
	private void initName() {
		Sprite battleNameBgSprite = new Sprite(195,125, mResource.getTextureRegion("fb_jz07.png"));
		this.attachChild(battleNameBgSprite);
		// The title is the owner's nickname followed by a legion suffix.
		String nameString = mMapPlayer.getUser().getNickName()+"军团";
		Text nameText = new Text(0.0f, 0.0f, ResourceFacade.font_white_22,nameString);
		// The text starts 100 pixels right of the banner's left edge and is centred vertically:
		// bannerY + bannerHeight/2 - textHeight/2.
		nameText.setPosition(battleNameBgSprite.getX() + 100, battleNameBgSprite.getY() + battleNameBgSprite.getHeight()/2-nameText.getHeight()/2);
		this.attachChild(nameText);
		
	}
	
	/**
	 * @param part 国家部队，0 魏 1 蜀 2 吴 3 其他
	 * @return 各个部族的族微
	 */
	public Sprite getNationSprite(int part) {

		Sprite sprite = null;
		// Teams 0 to 3 map to emblem textures. Any other value leaves sprite null, and the callers
		// skip attaching it.
		switch (part) {
		case 0:
			sprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_wei.png"));			break;
		case 1:
			sprite = new Sprite(0, 0,  GameContext.getResourceFacade().getTextureRegion("jm_shu.png"));
			break;
		case 2:
			sprite = new Sprite(0, 0,  GameContext.getResourceFacade().getTextureRegion("jm_wu.png"));
				break;
		case 3:
			sprite = new Sprite(0, 0,  GameContext.getResourceFacade().getTextureRegion("jm_ta.png"));
			break;
		}
		return sprite;
	}

	// 得到当前头像的等级标志,正面图像
	public Sprite getRankSprite(AssistantFigure avatarSprite) {

		Sprite rankSprite = null;
		// A user id of 0 gets no rank badge, and callers skip a null result.
		if(avatarSprite.getUser().getID() == 0){
			return null;
		}
		int ID = (int) avatarSprite.getUser().getID();
		AndLog.i(TAG,"ID=="+ID);
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		// The rank comes from the assistants config table. The switch below needs a non-null type,
		// and a type outside the four cases returns null.
		AssistantFigure.Type rank = mAssistantsTable.getAssistantType(ID);
		AndLog.i(TAG,"rank=="+rank);
		switch (rank) {
		case common:
			rankSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_dengjiC.png"));
			break;
		case famous:
			rankSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_dengjiB.png"));
			break;
		case murder:
			rankSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_dengjiA.png"));
			break;
		case chief:
			rankSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_dengjiS.png"));
			break;
		}
		return rankSprite;
	}

	/**
	 * 根据数量不同初始化不同的人数量
	 */
	private void initAvatarSprite() {
		// The array holds one preview per figure, indexed in the same order as mAvatarFigures.
		mPreviewAvatars = new PreviewAvatarSprite[npcNum];

		// Slot x is startX + i*(150+gap). With 4 figures, 75 + i*160 gives 75, 235, 395, 555. With
		// 2 figures, 187 + i*256 gives 187, 443. With 3 figures, the defaults give 133 + i*207.
		switch (npcNum) {
		case 2:
			startX = 187;
			gap = 106;
			break;
			
		case 4:
			startX = 75;
			gap = 10;
			break;
		case 5:
			startX = 60;
			gap = -10;
			break;
			
		}
		// The five-figure layout has no +20 offset on the avatar, and it moves the name and the
		// hit area 10 pixels left. Slots are 60 + i*140: 60, 200, 340, 480, 620.
		if (npcNum==5) {

			for (int i = 0; i < npcNum; i++) {
				mPreviewAvatars[i] = new PreviewAvatarSprite(mAvatarFigures.get(i));
				mPreviewAvatars[i].setScale(0.4f);
				mPreviewAvatars[i].setPosition(startX+i*150+gap*i, 190.0f);
				mPreviewAvatars[i].setFlippedHorizontal(true);
				attachChild(mPreviewAvatars[i]);
				// The figure whose order in war matches the map player's gets the player's team
				// emblem. Every other figure gets a rank letter from getRankSprite.
				if (mMapPlayer.getOrderInWar() == (mAvatarFigures.get(i).getOrderInWar())) {// 如果是Admin
					
					Sprite sprite = getNationSprite(mMapPlayer.getTeam());
					if (sprite != null) {
						mPreviewAvatars[i].attachChild(sprite);
						sprite.setPosition(0, 0);
						// The scale centre is set to (0,0) so that doubling the badge keeps it
						// pinned to the avatar's top-left corner instead of growing around its
						// middle.
						sprite.setScaleCenter(0,0);
						sprite.setScale(2);
					}
				}else {//非Admin
					Sprite letterSprite = getRankSprite(mAvatarFigures.get(i));
					if (letterSprite != null) {
						mPreviewAvatars[i].attachChild(letterSprite);
						letterSprite.setPosition(0, 0);
						letterSprite.setScaleCenter(0,0);
						letterSprite.setScale(2);
					}
				}
				AndLog.i(TAG,"level="+mAvatarFigures.get(i).getAttrib(Player.Attrib.level)); 
				AndLog.i(TAG,"name="+mAvatarFigures.get(i).getUser().getNickName()); 
				Text nameText = new Text(0, 0, ResourceFacade.font_brown_18,"Lv"+mAvatarFigures.get(i).getAttrib(Player.Attrib.level) +":"
						+ mAvatarFigures.get(i).getUser().getNickName());
				// The slot's centre is slot x + 75. Subtracting half the text width centres the
				// label there, and the extra -10 matches this layout's leftward shift.
				nameText.setPosition(startX+i*150+gap*i+75-nameText.getWidth()/2-10, 308);
				attachChild(nameText); 
				
				Sprite sumPowerSprite  = new Sprite(0, 0,  GameContext.getResourceFacade().getTextureRegion("sumpower.png"));
				AndLog.i(TAG,"force="+mAvatarFigures.get(i).getAtkScore2()); 
				
				Text powerText = new Text(0f, 0f, ResourceFacade.font_white_18, mAvatarFigures.get(i).getAtkScore2()+"");
				// The icon-and-number pair is placed around slot x + 70. Half of 0.4 times the
				// icon width and half of 0.69 times the text width are subtracted, then 10 more.
				sumPowerSprite.setPosition(startX+(70)+i*150+gap*i-sumPowerSprite.getWidth()*0.4f/2-powerText.getWidth()*0.69f/2-10, 330.0f);
				
				// The number sits directly right of the icon, one pixel lower.
				powerText.setPosition(sumPowerSprite.getX()+sumPowerSprite.getWidth(), sumPowerSprite.getY() + 1);
				
				attachChild(sumPowerSprite); 
				attachChild(powerText); 
			
				// The loop index is copied to a final local so each anonymous click handler keeps
				// its own iteration's figure.
				final int index = i;
				// This invisible 150x150 hit area over the avatar opens that figure's info panel.
				AndButton3 touchArea = new AndButton3(150, 150) {

					@Override
					protected void onClick(AndButton3 button) {
						MyMusicManager.getInstance().play(MyMusicManager.CLICK_STAGE_AVATAR);
						avatarSpriteClicked(mAvatarFigures.get(index).getUser().getNickName(), mAvatarFigures.get(index));
					}
				};
				touchArea.setPosition(startX+i*150+gap*i-10, 190f);
				attachChild(touchArea);
				registerTouchArea(touchArea);
				
			}
			// Returning here stops the general loop below from adding a second set of sprites.
			return ;
		}

		// 其他数量的情况
		for (int i = 0; i < npcNum; i++) {
			mPreviewAvatars[i] = new PreviewAvatarSprite(mAvatarFigures.get(i));
			mPreviewAvatars[i].setScale(0.4f);
			// In this layout the avatar is drawn 20 pixels right of the slot edge, while the hit
			// area stays at the slot edge.
			mPreviewAvatars[i].setPosition(startX+i*150+gap*i+20, 190.0f);
			mPreviewAvatars[i].setFlippedHorizontal(true);
			attachChild(mPreviewAvatars[i]);
			if (mMapPlayer.getOrderInWar() == (mAvatarFigures.get(i).getOrderInWar())) {// 如果是AdmiN
				
				Sprite sprite = getNationSprite(mMapPlayer.getTeam());
				if (sprite != null) {
					mPreviewAvatars[i].attachChild(sprite);
					sprite.setPosition(0, 0);
					sprite.setScaleCenter(0,0);
					sprite.setScale(2);
				}
			}else {//非Admin
				Sprite letterSprite = getRankSprite(mAvatarFigures.get(i));
				if (letterSprite != null) {
					mPreviewAvatars[i].attachChild(letterSprite);
					letterSprite.setPosition(0, 0);
					letterSprite.setScaleCenter(0,0);
					letterSprite.setScale(2);
				}
			}
			AndLog.i(TAG,"level="+mAvatarFigures.get(i).getUser().getAvatarFigure().getAttrib(Player.Attrib.level)); 
			AndLog.i(TAG,"name="+mAvatarFigures.get(i).getUser().getNickName()); 
			Text nameText = new Text(0, 0, ResourceFacade.font_brown_18,"Lv"+mAvatarFigures.get(i).getAttrib(Player.Attrib.level) +":"
					+ mAvatarFigures.get(i).getUser().getNickName());
			// Same centring as the five-figure case, but without the -10 shift.
			nameText.setPosition(startX+i*150+gap*i+75-nameText.getWidth()/2, 308);
			attachChild(nameText); 
			
			Sprite sumPowerSprite  = new Sprite(0, 0,  GameContext.getResourceFacade().getTextureRegion("sumpower.png"));
			AndLog.i(TAG,"force="+mAvatarFigures.get(i).getAtkScore2()); 
			
			Text powerText = new Text(0f, 0f, ResourceFacade.font_white_18, mAvatarFigures.get(i).getAtkScore2()+"");
			sumPowerSprite.setPosition(startX+(70)+i*150+gap*i-
			sumPowerSprite.getWidth()*0.4f/2-
			powerText.getWidth()*0.69f/2-10, 330.0f);
			
			powerText.setPosition(sumPowerSprite.getX()+sumPowerSprite.getWidth(), sumPowerSprite.getY() + 1);
			
			attachChild(sumPowerSprite); 
			attachChild(powerText); 
		
			final int index = i;
			AndButton3 touchArea = new AndButton3(150, 150) {

				@Override
				protected void onClick(AndButton3 button) {
					MyMusicManager.getInstance().play(MyMusicManager.CLICK_STAGE_AVATAR);
					avatarSpriteClicked(mAvatarFigures.get(index).getUser().getNickName(), mAvatarFigures.get(index));
				}
			};
			touchArea.setPosition(startX+i*150+gap*i, 190f);
			attachChild(touchArea);
			registerTouchArea(touchArea);
			
		}
	
	}
	
	/**
	 * 显示武将信息面板
	 */
	private void showAssistantInfoDialog(String name, AssistantFigure assistantFigure) {
		// Each tap builds a new panel, fills it from the tapped figure, and shows it at a fixed
		// position.
		mArmoryAvaterInfoPanel = new ArmoryAvaterInfoPanel(name);
		mArmoryAvaterInfoPanel.refresh(assistantFigure);
		mArmoryAvaterInfoPanel.setPosition(183, 103);
		mArmoryAvaterInfoPanel.show();
	}

	/**
	 * 武将按钮响应事件
	 */
	private void avatarSpriteClicked(String name,AssistantFigure assistantFigure) {
		
		
			showAssistantInfoDialog(name, assistantFigure);
		
	}

	public void show() {
		// detachSelf runs before attaching, so calling show() twice does not attach the panel
		// twice. The scene is saved in mCurrentScene for close() to use.
		UiTools.showBlackMaskOnScene(true);
		detachSelf();
		mCurrentScene = GameContext.getEngine().getScene();
		mCurrentScene.attachChild(this);
		mCurrentScene.registerTouchArea(this);
	}

	public void close() {
		UiTools.showBlackMaskOnScene(false);
		mCurrentScene.detachChild(this);
		mCurrentScene.unregisterTouchArea(this);
		// Once the panel is gone, the armory scene, if one exists, is set to state 1.
		if (GameContext.getArmoryScene()!=null) {
			GameContext.getArmoryScene().setState((byte)1);
		}
	}
	
	/**
	 * 得到是否可以进行战斗
	 */
	public void getCanbeFight(final MapPlayer player){
		// With no connection, no request is built. The lock is released, the loading view is
		// hidden and the network dialog is shown.
		if (GameContext.getClient().isConnected()) {
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.armory_fight_request);
			int uid = (int) player.getUser().getID();
			// Field 10 carries the current user's id and field 11 the opponent's id, narrowed to
			// int.
			request.addField(new Field((byte) 10, GameConfigs.getUserId()));
			request.addField(new Field((byte) 11, uid));
			request.setStateObject(Boolean.FALSE);
			request.Callback = new Request.Callback() {

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						// The lock is released as soon as a successful reply arrives, before the
						// result byte is examined.
						GameContext.isCanClick = true;
						byte result = response.getField((byte) 10).getByte();//0:可以战斗 1:请求失败 2:对方正在战斗
						if (result == 0) {
							AndLog.d(TAG, "可以战斗");
							AndLog.d(TAG, "player.order="+player.getOrderInWar());
							// close is posted to the engine's update thread instead of running
							// inside this callback, so the scene's children change on that thread.
							GameContext.getEngine().runOnUpdateThread(new Runnable() {
								
								@Override
								public void run() {
									ArmoryStageSprite.this.close();
								}
							});
							// A battle starts only when the player is flagged as coming from the
							// armory. The panel is closed either way.
							if (player.getIsFromArmory()) {
								UiTools.showLoadingView(false);
								GameContext.toast("开始战斗!");
								
								// While a guide is active (id > 0), every assistant's and the
								// player avatar's atk, def and life are halved and truncated, so
								// atk 125 becomes 62. This changes the player's figures in place
								// before BattleTools receives them.
								if (GuideSystem.getInstance().getCurrentGuideId() > 0) {
									// 引导状态下，主角及各战将属性打五折
									List<AssistantFigure> figures = player
											.getUser().getAllAssistant();
									for (AssistantFigure assis : figures) {
										int atk = assis.getAttrib(Player.Attrib.atk);
										assis.setAttrib(Player.Attrib.atk,
												(int) (atk * 0.5));
										int def = assis.getAttrib(Player.Attrib.def);
										assis.setAttrib(Player.Attrib.def,
												(int) (def * 0.5));
										int life = assis.getAttrib(Player.Attrib.life);
										assis.setAttrib(Player.Attrib.life,
												(int) (life * 0.5));
									}
									int atk = player.getUser()
											.getAvatarFigure().getAttrib(Player.Attrib.atk);
									AndLog.d("Armory", "player atk:" + atk);
									player.getUser().getAvatarFigure()
											.setAttrib(Player.Attrib.atk,
													(int) (atk * 0.5));
									int def = player.getUser()
											.getAvatarFigure().getAttrib(Player.Attrib.def);
									AndLog.d("Armory", "player atk:" + def);
									player.getUser().getAvatarFigure()
											.setAttrib(Player.Attrib.def,
													(int) (def * 0.5));
									int life = player.getUser()
											.getAvatarFigure().getAttrib(Player.Attrib.life);
									AndLog.d("Armory", "player atk:" + life);
									player.getUser().getAvatarFigure()
											.setAttrib(Player.Attrib.life,
													(int) (life * 0.5));
								}

								// 可以战斗
								new BattleTools(player,
										GameContext.getCityWallScene(),
										mTakenProps, false, false, 0);
							}
						} else if (result == 1) {
							UiTools.showLoadingView(false);
							GameContext.toast("请求失败,不可战斗！");
						}else if(result == 2){
							UiTools.showLoadingView(false);
							GameContext.toast("对方正在战斗中……");
						}
					} else {
						// A non-zero response code is treated as a plain failure: the lock is
						// released, the loading view is hidden and a toast is shown.
						GameContext.isCanClick = true;
						UiTools.showLoadingView(false);
						GameContext.toast("请求战斗失败");
						AndLog.d(TAG, "请求失败");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					// A send failure resets the lock and the loading view, the same way as a
					// failed response.
					AndLog.d(TAG, "请求失败");
					GameContext.toast("请求战斗失败");
					GameContext.isCanClick = true;
					UiTools.showLoadingView(false);
				}
			};
			// If sendRequest throws NotConnectedException after the connection check passed, the
			// lock and the loading view are still reset, but no network dialog appears.
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
				GameContext.isCanClick = true;
				UiTools.showLoadingView(false);
			}
		} else {
			//未联网的情况下的处理
			GameContext.isCanClick = true;
			UiTools.showLoadingView(false);
			GameContext.showNetWorkConnectionDialog();
		}
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// An add_friend event carries the FriendPlayer in param[0]. When its user id matches the
		// shown player, the button is greyed and its touch area removed, so it cannot be pressed
		// again.
		if (event == GameEvent.add_friend) {
			FriendPlayer friend = (FriendPlayer) param[0];
			if (mFriendPlayer.getUser().getID() == friend.getUser().getID()
					&& (friend.getFriendType() != 0
							|| friend.getFriendType() != 1)) {
				// 设置状态
				mAddFriend.setNormalBg(new Sprite(0.0f, 0.0f,  mResource.getTextureRegion("graybutton.png")));
				unRegisterTouchArea(mAddFriend);
			}
		}
	}

}
