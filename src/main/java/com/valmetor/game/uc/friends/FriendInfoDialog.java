/*
 * A popup panel that shows another player's activity stars, four equipment slots and avatar, plus
 * action buttons chosen by the friend type. The constructor registers the panel for game events,
 * copies any cached escort state onto the friend, then builds the background, the info and the
 * buttons in that order. The panel is shown either on its parent scene through show() or in a new
 * masked scene through show(x, y), and the flags those calls set decide how onCloseButtonClicked
 * removes it. The rob button's path runs through requestFriendEscortView, whose response is parsed
 * by getEscortInfos and getEscortRecord into mFriendEscortMapDatas before initFriendMap switches
 * to the friend map scene.
 */
package com.valmetor.game.uc.friends;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.FriendHomeRequest;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.escort.EscortMapPlayer;
import com.valmetor.game.uc.escort.EscortPlayerRecord;
import com.valmetor.game.uc.escort.FriendEscortDatas;
import com.valmetor.game.uc.escort.FriendMapScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;

/**
 * 好友信息对话框
 */
public class FriendInfoDialog extends AndviewContainer implements GameEventListener{
	/**
	 * Tag passed to every AndLog call in this class.
	 */
	private final String TAG = "FriendInfoDialog";
	
	/**
	 * Level the user must reach before visiting works; it is checked in the click handler, when
	 * the visit button is built, and again in onEvent on player_upgrade.
	 */
	private static final int VISIT_OPEN_LEVEL = 12;
	
	private Scene mParentScene;
	private ResourceFacade mResource;
	
	private FriendPlayer mFriendPlayer;
	/**
	 * All layout coordinates are written as screen positions minus these offsets. show() places
	 * the panel at (180, 14), so the close button at 589-180=409, 24-14=10 lands on screen at
	 * (589, 24).
	 */
	private float mOffsetX = 180;
	private float mOffsetY = 14;
	/**
	 * Indexed by createActive: 0 is the empty star, 1 the half star and 2 the full star, as
	 * setActive uses them.
	 */
	private String mPicName [] = {"kindempty.png","kindhalf.png","kindfull.png",};
	/**
	 * Slot flags: 0 head, 1 weapon, 2 body, 3 horse. setInitEquip sets them, and initFriendInfo
	 * reads them afterwards to draw placeholders for the slots still false.
	 */
	boolean mIfEquiped[] = new boolean[4];
	
	// 通过 show(x, y) 在新场景中显示时为true。
	private boolean mIfShowBlackMask = false;
	/**
	 * True only after show(x, y); onCloseButtonClicked then backs out of mScene instead of
	 * detaching from mParentScene.
	 */
	private boolean mIfCreateNewScene = false;
	
	// 新建的对话框场景
	private Scene mScene;
	
	// 拜访按钮
	private AnimButton visitButton;
	
	/**
	 * Callbacks run from the button handlers. Visit and add-friend first close the panel, which
	 * already fires onCloseButtonClicked, and only then fire their own callback.
	 */
	public static interface FriendInfoDialogListener {
		void onVisitButtonClicked();
		void onFightButtonClicked();
		void onAddFriendButtonCliced();
		void onCloseButtonClicked();
	}
	/**
	 * May stay null; every call site checks it before calling.
	 */
	private FriendInfoDialogListener mListener = null;
	/**
	 * Written in the escort-info response callback just before initFriendMap starts, then read by
	 * the thread that builds the map scene.
	 */
	private FriendEscortDatas mFriendEscortMapDatas;
	
	public FriendInfoDialog(FriendPlayer friend, Scene parentScene) {
		super(473, 283);
		// Needed so onEvent can swap the visit button's background when the user levels up while
		// the panel exists.
		GameContext.getGameEventDispatcher().registerListener(this);
		this.mFriendPlayer = friend;
		// The cached state is keyed by the int-cast user ID. It must be copied before initButtons,
		// which reads getEscortState to choose the rob button's background.
		if(GameContext.mFriendEscortState.containsKey((int)mFriendPlayer.getUser().getID())){
			mFriendPlayer.setEscortState(GameContext.mFriendEscortState.get((int)mFriendPlayer.getUser().getID()));
		}
		mParentScene = parentScene;
		mResource = GameContext.getResourceFacade();

		// Later children are drawn over earlier ones, so the background must be attached first.
		initBg();
		initFriendInfo();
		initButtons();
	}

	private void initBg() {
		// Same 473x283 size as the container itself.
		AndviewContainer mBg = UiTools.getWhiteGray4RectWhitCloudmark(473, 283);
		attachChild(mBg);
		AndviewContainer mFriendInfoBg  = UiTools.getBlackGrayRect(290, 150);
		// Local position (165, 32), which is (345, 46) on screen once the panel sits at (180, 14).
		mFriendInfoBg.setPosition(345- mOffsetX, 46- mOffsetY);
		attachChild(mFriendInfoBg);
		
	}
	private void initButtons(){
		// 关闭按钮
		AnimButton mCloseButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				onCloseButtonClicked();
			}
		};
		mCloseButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		mCloseButton.setPosition(589- mOffsetX, 24- mOffsetY);
		// Buttons are touch areas of this container; show() or show(x, y) registers the container
		// itself with its scene.
		registerTouchArea(mCloseButton);
		attachChild(mCloseButton);

		// 删除、拜访、劫镖按钮
		if (mFriendPlayer.getFriendType() != 0
				&& mFriendPlayer.getFriendType() != 1) {

			// 删除按钮
			AnimButton deleteButton = new AnimButton(127, 50) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					// The panel closes before deletion is requested, so the listener's close
					// callback fires first.
					onCloseButtonClicked();
					GameContext.mLrsgProcedure.deletFriend(mFriendPlayer);
				}
			};
			deleteButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
			deleteButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.delete_friend)));
			deleteButton.setPosition(200- mOffsetX, 217- mOffsetY);
			attachChild(deleteButton);
			registerTouchArea(deleteButton);

			// 拜访按钮
			visitButton = new AnimButton(127, 50) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					AvatarFigure avatar = GameContext.getUser().getAvatarFigure();
					// Below the level only a toast appears and the panel stays open; this check
					// works even while the button is drawn gray.
					if(avatar.getAttrib(Player.Attrib.level) < VISIT_OPEN_LEVEL){
						GameContext.toast("【好友拜访】"+VISIT_OPEN_LEVEL+"级开放");
					}else{
						// Closes the panel, notifies the listener, then requests the friend's home
						// with no callback.
						onCloseButtonClicked();
						if (mListener != null) {
							mListener.onVisitButtonClicked();
						}
						FriendHomeRequest.requestFriendHome(mFriendPlayer, null);
					}
				}
			};
			// Initial background only; onEvent turns it to the normal one later if the user
			// reaches the level while the panel is open.
			AvatarFigure avatar = GameContext.getUser().getAvatarFigure();
			if(avatar.getAttrib(Player.Attrib.level) >= VISIT_OPEN_LEVEL ){
				visitButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
			}else{
				visitButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("graybutton.png")));
			}
			visitButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.visit)));
			visitButton.setPosition(356- mOffsetX, 217- mOffsetY);
			attachChild(visitButton);
			registerTouchArea(visitButton);

			// 劫镖按钮
			AnimButton fightbutton = new AnimButton(127, 50) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					AvatarFigure avatar = GameContext.getUser().getAvatarFigure();
					// The rob threshold of 15 is a literal, separate from VISIT_OPEN_LEVEL.
					if(avatar.getAttrib(Player.Attrib.level) < 15){
						GameContext.toast("【劫镖】玩法15级开放");
					}else{
						if (mListener != null) {
							mListener.onFightButtonClicked();
						}
						if(mFriendPlayer.getFriendType() == 0){
							GameContext.mLrsgProcedure.sendAddFriendRequest(mFriendPlayer, true);
						} else {
							int selfLevel = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
							int friendLevel = mFriendPlayer.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
							// The friend may be at most five levels below the user: with self
							// level 30, a friend at 25 is allowed and one at 24 gets the refusal
							// toast.
							if (friendLevel >= selfLevel - 5) {
								requestFriendEscortView(mFriendPlayer);
							} else {
								GameContext.toast(International.getString(R.string.jiebiao_friend_not_allow));
							}
						}
					}
					
				}
			};
			fightbutton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.jiebiao_button_hookshot)));
			// State 0 only grays the button; it stays registered and its click handler runs the
			// same checks either way.
			if(mFriendPlayer.getEscortState() == 0){
				fightbutton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("graybutton.png")));
			}else{
				fightbutton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
			}
			registerTouchArea(fightbutton);
			fightbutton.setPosition(508- mOffsetX, 217- mOffsetY);
			attachChild(fightbutton);
		} else {
			// Only closes and notifies; sending any friend request is left to the listener.
			AnimButton addFriendButton = new AnimButton(127, 50) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					onCloseButtonClicked();
					if (mListener != null) {
						mListener.onAddFriendButtonCliced();
					}
				}
			};
			addFriendButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
			addFriendButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.add_friend)));
			addFriendButton.setPosition(508- mOffsetX, 217- mOffsetY);
			attachChild(addFriendButton);
			registerTouchArea(addFriendButton);
		}
	}

	/**
	 * Teardown mirrors whichever show method ran. If neither ran, both flags are false and the
	 * mParentScene branch is taken.
	 */
	private void onCloseButtonClicked() {
		//newScene中点击关闭按钮在newScene中运行
		if (mIfShowBlackMask) {
			UiTools.showBlackMaskOnScene(false);
		}
		if (mIfCreateNewScene) {
			// Leaves the scene created by show(x, y), then detaches from the engine scene, which
			// is where show(x, y) attached the panel.
			mScene.back();
			GameContext.getEngine().getScene().detachChild(this);
			GameContext.getEngine().getScene().unregisterTouchArea(this);
		} else {
			mParentScene.detachChild(this);
			mParentScene.unregisterTouchArea(this);
		}
		if (mListener != null) {
			mListener.onCloseButtonClicked();
		}
		// Paired with GuideSystem.show() in both show methods, so every close path removes the
		// guide tip.
		GuideSystem.getInstance().detachTipAndShield();
	}

	// 显示好友绝大部分信息
	private void initFriendInfo() {

		// 活跃度，装备标题
		Text activities = new Text(356 - mOffsetX, 60 -mOffsetY, ResourceFacade.font_white_22, new StringBuilder(String.valueOf(International.getString(R.string.vitality))).append(":").toString());
		attachChild(activities);

		Text equipText = new Text(356 - mOffsetX, 91 - mOffsetY, ResourceFacade.font_white_22, new StringBuilder(String.valueOf(International.getString(R.string.equip))).append(":").toString());
		attachChild(equipText);

		// 活跃度
		setActive(mFriendPlayer.getActivity());

		// 装备
		for (Equip equip : mFriendPlayer.getUser().getAvatarFigure().getEquips()) {
			setInitEquip(equip);
		}

		// 未装备的装备槽位 name。
		for (int i = 0; i < mIfEquiped.length; i++) {
			if (!mIfEquiped[i]) {
				String notEquiped = International.getString(R.string.not_equiped);
				Sprite icon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce1.png"));
				// Cases follow the mIfEquiped index order: head, weapon, body, horse.
				switch (i) {
				case 0:
					Text name01 = new Text(392- mOffsetX, 122- mOffsetY, ResourceFacade.font_white_18, new StringBuilder(String.valueOf(notEquiped)).append(International.getString(R.string.helmet)).toString());
					attachChild(name01);
					icon.setPosition(357- mOffsetX, 119- mOffsetY);
					break;

				case 1:
					Text name02 = new Text(535- mOffsetX, 122- mOffsetY, ResourceFacade.font_white_18, new StringBuilder(String.valueOf(notEquiped)).append(International.getString(R.string.weapon)).toString());
					attachChild(name02);
					icon.setPosition(499- mOffsetX, 118- mOffsetY);
					break;

				case 2:
					Text name03 = new Text(392- mOffsetX, 156- mOffsetY, ResourceFacade.font_white_18, new StringBuilder(String.valueOf(notEquiped)).append(International.getString(R.string.armour)).toString());
					attachChild(name03);
					icon.setPosition(357- mOffsetX, 155- mOffsetY);
					break;

				case 3:
					Text name04 = new Text(533- mOffsetX, 156- mOffsetY, ResourceFacade.font_white_18, new StringBuilder(String.valueOf(notEquiped)).append(International.getString(R.string.mount)).toString());
					attachChild(name04);
					icon.setPosition(499- mOffsetX, 155- mOffsetY);
					break;
				}
				attachChild(icon);
			}
		}

		// 头像
		FriendsThumbnails friendAvatar = new FriendsThumbnails();
		friendAvatar.setFindFriendsThumbnailsInfo(mFriendPlayer.getUser());
		friendAvatar.setNation(mFriendPlayer.getUser().getAvatarFigure().getGroup());
		friendAvatar.setFriendTypeIcon(mFriendPlayer.getFriendType());
		// The rob marker is drawn only when a cached escort state exists for this user ID.
		if(GameContext.mFriendEscortState.containsKey((int)(mFriendPlayer.getUser().getID()))) {
			friendAvatar.setRobSignSprite(GameContext.mFriendEscortState.get((int)(mFriendPlayer.getUser().getID())));
		}
		// Local (14, 30), which is (194, 44) on screen.
		friendAvatar.setPosition(194- mOffsetX, 44- mOffsetY);
		attachChild(friendAvatar);

	}

	/**
	 * 设置各部位装备的信息。
	 * 
	 * @param equip
	 */
	private void setInitEquip(Equip equip) {

		AvatarFigure.Position position = equip.getPosition();

		// 对装备进行排序 ，使其总显示为position = 0,1,2,3；position =0 为头盔，1为武器，2为衣甲，3为坐骑。
		if (position == AvatarFigure.Position.body || position == AvatarFigure.Position.head || position == AvatarFigure.Position.horse || position == AvatarFigure.Position.weapon) {

			String name = equip.getName();
			int level = equip.getLevel();
			// Name text uses the same white 18 font for every rarity; only the icon varies with
			// rarity.
			Font rareFont = ResourceFacade.font_white_18;
			Sprite icon = null;
			{
				// Rarities 4, 3 and 2 get distinct icons. Rarity 1 and any other value share the
				// icon that empty slots also use.
				switch (equip.getRare()) {
				case 4:
					icon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce0.png"));
					break;
				case 3:
					icon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce2.png"));
					break;
				case 2:
					icon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce3.png"));
					break;
				case 1:
					icon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce1.png"));
					break;
				default:
					icon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce1.png"));
					break;
				}
			}
			Text nameText = new Text(0, 0, rareFont, name);

			// 图标中央显示等级数字
			ColorfulNumber equipLevelNumber = new ColorfulNumber("jm_avatarlvno");
			equipLevelNumber.setNumber(level);

			// Each branch sets the slot flag that initFriendInfo's switch reads, with identical
			// coordinates, so a filled slot and its placeholder never overlap.
			if (position == AvatarFigure.Position.body) {
				mIfEquiped[2] = true;
				icon.setPosition(357 - mOffsetX, 155 - mOffsetY);
				nameText.setPosition(392 - mOffsetX, 156 - mOffsetY);
			} else if (position == AvatarFigure.Position.horse) {
				mIfEquiped[3] = true;
				icon.setPosition(499 - mOffsetX, 155 - mOffsetY);
				nameText.setPosition(533 - mOffsetX, 156 - mOffsetY);
			} else if (position == AvatarFigure.Position.head) {
				mIfEquiped[0] = true;
				icon.setPosition(357 - mOffsetX, 119 - mOffsetY);
				nameText.setPosition(392 - mOffsetX, 122 - mOffsetY);
			} else if (position == AvatarFigure.Position.weapon) {
				mIfEquiped[1] = true;
				icon.setPosition(499 - mOffsetX, 118 - mOffsetY);
				nameText.setPosition(535 - mOffsetX, 122 - mOffsetY);
			}
			// Centers the level number on the icon: for a 40-wide icon at x 177 and a 12-wide
			// number, x = 177 + 20 - 6 = 191, and y is centered the same way.
			equipLevelNumber.setPosition(icon.getX() + icon.getWidth() / 2 - equipLevelNumber.getWidth() / 2, icon.getY() + icon.getHeight() / 2 - equipLevelNumber.getHeight() / 2);
			// The number is attached after the icon so it is drawn on top of it.
			attachChild(icon);
			attachChild(equipLevelNumber);
			attachChild(nameText);

		}
	}

	/**
	 * 设置活跃度，每20点一个星星；每10个点一个半星；满60点三个全星。
	 */
	private void setActive(int active) {

		// Local x positions of the three stars, left to right.
		final float[] poX = { 410 - mOffsetX, 443 - mOffsetX, 475 - mOffsetX };
		final Sprite[] mSprite = new Sprite[3];
		// Final copy so the half-star runnable can compute its slot.
		final int Active = active;

		if (active != 0) {// 若活跃度为0，则不会执行循环，默认设置的活跃度背景都是空。
			// Full and half stars are posted to the engine runnable dispatcher, so they run after
			// this method. By then the synchronous loop below has placed empty stars from index
			// active/20 onward. With active 50: full stars at 0 and 1, 50/10=5 is odd so a half
			// star replaces the empty one at 2. With 30: one full, one half, one empty. With 45: 4
			// is even, so two full and one empty.
			for (int i = 0; i < active / 20; i++) {
				final int index = i;
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					@Override
					public void run() {
						// Detaches whatever sprite already holds the slot, such as the empty star
						// the half star replaces.
						if (mSprite[index] != null)
							mSprite[index].detachSelf();
						mSprite[index] = createActive(2);
						mSprite[index].setScale(0.8f);
						mSprite[index].setScaleCenter(0, 0);
						mSprite[index].setPosition(poX[index], 65 - mOffsetY);
						attachChild(mSprite[index]);
					}
				});
			}

			if (active / 10 % 2 == 1) {
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					@Override
					public void run() {
						if (mSprite[Active / 20] != null)
							mSprite[Active / 20].detachSelf();
						mSprite[Active / 20] = createActive(1);
						mSprite[Active / 20].setScale(0.8f);
						mSprite[Active / 20].setScaleCenter(0, 0);
						mSprite[Active / 20].setPosition(poX[Active / 20], 65 - mOffsetY);
						attachChild(mSprite[Active / 20]);
					}
				});
			}
		}

		// Attached immediately, so the slots show empty stars until the posted runnables replace
		// some of them.
		for (int i = active / 20; i < 3; i++) {// 添加剩余的背景为空的活跃度
			mSprite[i] = createActive(0);
			mSprite[i].setScale(0.8f);
			mSprite[i].setScaleCenter(0, 0);
			mSprite[i].setPosition(poX[i], 65 - mOffsetY);
			attachChild(mSprite[i]);
		}
	}

	/**
	 * 贴好友活跃度的星星。
	 * 
	 * @param id
	 * @return
	 */
	private Sprite createActive(int id) {
		// id must be 0 to 2, matching mPicName.
		Sprite sprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(mPicName[id]));
		return sprite;
	}

	/**
	 * Shows the panel on mParentScene at (180, 14), the same values as the offsets. An 800x480
	 * button at local (-180, -14) spans that area from the screen origin, beneath the panel.
	 */
	public void show() {
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		// Resetting both flags makes onCloseButtonClicked take the parent-scene path.
		mIfCreateNewScene = false;
		mIfShowBlackMask = false;
		setPosition(180, 14);
		AnimButton animButton = new AnimButton(800, 480);
		animButton.setPosition(-180, -14);
		attachChild(animButton);
		registerTouchArea(animButton);
		mParentScene.attachChild(this);
		mParentScene.registerTouchArea(this);
		GuideSystem.getInstance().show();
	}

	/**
	 * The position comes from centering, not from x and y. On an 800x480 screen the panel goes to
	 * ((800-473)/2, (480-283)/2) = (163.5, 98.5).
	 */
	public void show(float x, float y) {
		mIfShowBlackMask = true;
		mIfCreateNewScene = true;
		UiTools.showBlackMaskOnScene(true);
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), (LRSGApplication.SCREEN_WIDTH - getWidth()) / 2, (LRSGApplication.SCREEN_HEIGHT - getHeight()) / 2);
		// Returning false leaves the touch unconsumed by this listener.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {// 弹出对话框时，用新的scene禁止点击后面的按钮
					@Override
					public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
						return false;
					}
				});
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		GuideSystem.getInstance().show();
	}

	/**
	 * 设置注册侦听器
	 * @param listener
	 */
	public void setListener(FriendInfoDialogListener listener) {
		// Passing null is allowed; every call site checks it.
		mListener = listener;
	}

	/**
	 * Runs on a new thread, itself started from another new thread. It builds the friend map scene
	 * from mFriendEscortMapDatas, hides the loading view and switches the current scene. If the
	 * data is null nothing happens and the loading view stays.
	 */
	private void initFriendMap(final FriendPlayer friendPlayer) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(mFriendEscortMapDatas != null) {
							FriendMapScene friendMapScene = new FriendMapScene(mFriendEscortMapDatas);
							GameContext.setFriendMapScene(friendMapScene);
							UiTools.showLoadingView(false);
							GameContext.setCurrentScene(friendMapScene);
						}
					}
				}).start();
			} 
		}).start();
	}
	
	/**
	 * 查询是否可以与该好友切磋，可以则发起战斗
	 */
	@SuppressWarnings("unused")
	private void getIfCanFight() {
		LRSGClient client = GameContext.getClient();
		// Offline: the toast appears and no request is sent.
		if (!client.isConnected()) {
			GameContext.toast("离线状态下无法战斗!");
			return;
		}
		final Semaphore semaphore = new Semaphore(0);

		Request request = RequestFactory.createRequest(CommandID.get_if_can_fight);
		// Field tag 10 carries the friend's user ID as an int, as in requestFriendEscortView.
		request.addField(new Field((byte) 10, (int) mFriendPlayer.getUser().getID()));
		request.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("获取好友信息失败！");
				semaphore.release();
			}

			@Override
			public void onResponseReceived(Transaction transaction) {

				Response response = transaction.response();
				byte responseCode = response.getField(FieldType.ResponseCode).getByte();
				// Codes 1, 2 and 3 show refusal toasts; any other code starts the fight against
				// the home scene and then closes the panel.
				if (responseCode ==0) {// 服务器成功返回
					byte code = response.getByteFieldValue((byte) 10);
					if (code == 1) {// 一天内每个好友只能切磋一次
						GameContext.toast("一天内每个好友只能战斗一次哦！");
					} else if (code == 2) {// 非双向好友不可比武
						GameContext.toast("非双向好友不可比武！");
					}else if(code==3){//超过最大可切磋人数
						// 10 is passed as the format argument of the localized message.
						GameContext.toast(International.getString(R.string.the_most_friends_can_fight, 10));
					} else {
						GameContext.mLrsgProcedure.fightFriend(mFriendPlayer, true, null, GameContext.mHomeScene);
						onCloseButtonClicked();
					}
				} else {
					GameContext.toast("获取好友信息失败！");
				}
				semaphore.release();
			}
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
		}

		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求好友的护送信息，成功后进入好友地图
	 */
	private void requestFriendEscortView(final FriendPlayer friendPlayer) {
		if(GameContext.getClient().isConnected()) {
			UiTools.showLoadingView(true);
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.request_friend_escort_info);
			int uid = (int)friendPlayer.getUser().getID();
			AndLog.d(TAG,"uid"+uid);
			request.addField(new Field((byte) 10, uid));
			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					if(responseCode == 0) {
						// Field 12 decides the outcome: nonzero parses the data and opens the map,
						// and zero only toasts.
						byte state = response.getField((byte) 12).getByte();
						AndLog.e(TAG,"state="+state);
						if(state != 0) {
							
							ArrayList<EscortMapPlayer> escortMapPlayers = getEscortInfos(response);
							AndLog.d(TAG,"escortMapPlayers size="+escortMapPlayers.size());
							ArrayList<EscortPlayerRecord> robPlayerRecords = getEscortRecord(response);
							
							// Assigned before initFriendMap is called, so the thread it starts
							// sees the data.
							mFriendEscortMapDatas = new FriendEscortDatas();
							mFriendEscortMapDatas.setEscortMapPlayer(escortMapPlayers);
							mFriendEscortMapDatas.setEscortPlayerRecords(robPlayerRecords);
							mFriendEscortMapDatas.setFriendPlayer(friendPlayer);
							
							initFriendMap(friendPlayer);
						} else {
							UiTools.showLoadingView(false);
							GameContext.toast("每天只能抢另外一个人3次！");
						}
						
					} else {
						UiTools.showLoadingView(false);
						GameContext.toast("请求好友护送信息失败！");
						AndLog.e(TAG,"请求好友护送信息失败！");
					}
				}
				
				@Override
				public void onSendFailed(Transaction transaction) {
					AndLog.d(TAG,"请求好友护送信息失败！");
					GameContext.toast("请求好友护送信息失败！");
					UiTools.showLoadingView(false);
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException pE) {
				AndLog.d(TAG,"联网不成");
				pE.printStackTrace();
			}
		} else {
			// When offline no loading view is shown; only the network dialog appears.
			GameContext.showNetWorkConnectionDialog();
		}
	}
	
	/**
	 * Each field with tag 10 holds one record. The reads must match its layout: five bytes, two
	 * ints, a count byte, then that many int assistant IDs. Two assistants make 5 + 4 + 4 + 1 + 8
	 * = 22 bytes.
	 */
	public ArrayList<EscortMapPlayer> getEscortInfos(Response response) {
		ArrayList<EscortMapPlayer> mEscortMapPlayers = new ArrayList<EscortMapPlayer>();
		ArrayList<Field> players = response.getFields((byte) 10);
		AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
		mAssistantsDatabase.getAssistantFigures();
		for(int i = 0; i < players.size(); i++) {
			ArrayList<Integer> mAssistantIDS = new ArrayList<Integer>();
			ByteStreamReader reader = new ByteStreamReader(players.get(i).getValue());
			byte isOpen = reader.getByte();
			byte tentID = reader.getByte();
			byte isYunbiao = reader.getByte();
			byte robTimes = reader.getByte();
			byte selfRobTimes = reader.getByte();
			int time = reader.getInt();
			int zhujiangID = reader.getInt();
			// Read as a signed byte, so any count above 127 comes out negative and the ID loop
			// runs zero times.
			byte assistantNum = reader.getByte();
			AndLog.d(TAG,"isOpen="+ isOpen);
			AndLog.d(TAG, "tentID="+tentID);
			AndLog.d(TAG,"isYunbiao="+isYunbiao);
			AndLog.d(TAG,"robTimes="+robTimes);
			AndLog.d(TAG,"selfRobTimes="+selfRobTimes);
			AndLog.d(TAG,"time="+time);
			AndLog.d(TAG,"zhujiangID="+zhujiangID);
			AndLog.d(TAG,"assistantNum="+assistantNum);
			for(int j = 0; j< assistantNum; j++) {
				int ID = reader.getInt();
				mAssistantIDS.add(ID);
				AndLog.d(TAG,"assistantID="+ID+","+j);
			}
			EscortMapPlayer escortMapPlayer = new EscortMapPlayer();
			escortMapPlayer.setTentID(tentID);
			escortMapPlayer.setIsOpen(isOpen);
			escortMapPlayer.setScortState(isYunbiao);
			escortMapPlayer.setBeRobbedTime(robTimes);
			escortMapPlayer.setSelfRobTimes(selfRobTimes);
			escortMapPlayer.setScortTime(time);
			escortMapPlayer.setZhuJiangID(zhujiangID);
			escortMapPlayer.setAssistantNum(assistantNum);
			escortMapPlayer.setAssistantID(mAssistantIDS);
			mEscortMapPlayers.add(escortMapPlayer);
		}
		
		AndLog.d(TAG,"mEscortMapPlayers.size="+mEscortMapPlayers.size());
		return mEscortMapPlayers;
	}
	
	/**
	 * Each field with tag 11 holds two strings and two ints. The escort name is looked up from the
	 * UID through GameContext rather than read from the record.
	 */
	public ArrayList<EscortPlayerRecord> getEscortRecord(Response response) {
		ArrayList<EscortPlayerRecord> mEscortRecords = new ArrayList<EscortPlayerRecord>();
		ArrayList<Field> records = response.getFields((byte) 11);
		try {
			for(int i = 0; i < records.size(); i++) {
				ByteStreamReader reader = new ByteStreamReader(records.get(i).getValue());
				String robName = reader.getString();
				String beRobName = reader.getString();
				int beEscortUID = reader.getInt();
				int rewardNum = reader.getInt();
				AndLog.d(TAG,"robName="+robName);
				AndLog.d(TAG,"beRobName="+beRobName);
				AndLog.d(TAG,"beEscortUID="+beEscortUID);
				AndLog.d(TAG,"rewardNum="+rewardNum);

				EscortPlayerRecord escortPlayerRecord = new EscortPlayerRecord();
				escortPlayerRecord.setEscortName(robName);
				escortPlayerRecord.setBeRobName(beRobName);
				escortPlayerRecord.setBeEscortUID(beEscortUID);
				escortPlayerRecord.setBeEscortName(GameContext.getEscortName(beEscortUID));
				escortPlayerRecord.setRewardNum(rewardNum);

				mEscortRecords.add(escortPlayerRecord);
			}
			
		} catch(Exception e ) {
			UiTools.showLoadingView(false);
			e.printStackTrace();
		}

		AndLog.d(TAG,"mEscortRecords="+mEscortRecords.size());
		return mEscortRecords;
	}

	/**
	 * Only player_upgrade is handled. It changes just the visit button's background, since the
	 * click handler checks the level on its own; visitButton is null for friend types 0 and 1.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		
		if(event == GameEvent.player_upgrade) {
			AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure();
			// 非好友时没有拜访按钮
			if(avatarFigure.getAttrib(Player.Attrib.level) >= VISIT_OPEN_LEVEL && visitButton != null) {
				visitButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
			}
		}
	}

}
