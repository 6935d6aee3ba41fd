/*
 * Shows a full-screen panel that previews another player's escort lineup and lets the user start a
 * robbery against it or send a friend request. The constructor fills the panel once: background,
 * title, rank badge, buttons, a row of assistant previews, a cost and reward line, and the owner's
 * name. The rob button checks locally that the user has enough army, then either builds a
 * BattleTools directly or first asks the server whether the target can be fought. The global click
 * lock GameContext.isCanClick is cleared before each request and set again on every branch that
 * does not go on to a battle. Game events keep the army count current and can close the panel.
 */
package com.valmetor.game.uc.escort;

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
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.guide.GuideSystem;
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

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

public class RobStageContainer extends AndviewContainer implements GameEventListener
{
	private final String				TAG								= RobStageContainer.class.getSimpleName();
	private Sprite						mTitleSprite;									// 标题
	private Sprite						mBottomTipBg;									// 下边的提示条
	private ChangeableText				mTipAboutGetGoldNum;								// 获取的银币数,消耗军魂数。
	private PreviewAvatarSprite[]		mPreviewAvatars;								// 刀兵英雄
	private Sprite						mRankSprite;										// 护送阵容的等级
	private Sprite						mName;
	/**
	 * Army cost of a robbery itself, taken from GameContext.getRobConsumeArmy for the user's level
	 * in initButton.
	 */
	private float						mRobNeedArmyNum;
	private ArrayList<AssistantFigure>	mAvatarFigures;
	/**
	 * Number of assistant figures in the escort; it sizes mPreviewAvatars and picks the layout in
	 * initAvatarSprite.
	 */
	private int							npcNum;
	private int							quality;											// 主将的品质
	private int							reward;											// 抢到的奖励
	private int							mEscortPlayerRank;								// 玩家的等级
	private RobMapplayer				mMapPlayer;
	private ResourceFacade				mResource;
	/**
	 * These defaults are used only when the escort size has no case in initAvatarSprite's switch,
	 * such as 1 or 3.
	 */
	private int							startX							= 133;				// 起始点
	private int							gap								= 57;				// 相隔均分数
	private AndButton3					mCloseButton;										// 关闭按钮
	private AnimButton					mAddFriend;
	private AnimButton					mRevenge;
	/**
	 * Props list passed to every BattleTools built by this panel.
	 */
	private ArrayList<SkillOrProp>		mTakenProps						= new ArrayList<SkillOrProp>(4);
	private FriendPlayer				mFriendPlayer;
	/**
	 * Copied from the map player; 0 means the robbery targets the user's own map, any other value
	 * a friend's map.
	 */
	private byte						mFromFriend						= 0;

	private int							mCurArmyNum;										// 目前玩家军魂的数量
	/**
	 * Sum of the army attribute over the user's avatar figures in slots 0 to 4, computed once in
	 * initButton.
	 */
	private int							mSelfFightNeedArmyNum;							// 我方战斗需要的军魂。
	/**
	 * Sent to the server as field 10. The values 8000 and 9000 skip the server check and go
	 * straight to goToFight.
	 */
	private int							UID;
	/**
	 * Set by show, close and closeBuy so that a shortage event after closing does not run closeBuy
	 * again.
	 */
	private boolean						mClosed;

	public RobStageContainer(RobMapplayer mapPlayer, FriendPlayer friendPlayer , int uid)
	{
		super(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
		// Registers for game events at once, so onEvent can refresh mCurArmyNum while the panel
		// exists.
		GameContext.getGameEventDispatcher().registerListener(this);
		mResource = GameContext.getResourceFacade();
		mMapPlayer = mapPlayer;
		mFriendPlayer = friendPlayer;
		UID = uid;
		// This quality comes from a lookup by the main general's ID, while mEscortPlayerRank below
		// is read straight from the map player; only the latter picks the badge and the reward.
		quality = GameContext.getZhujiangQuality(mMapPlayer.getZhuJiangID());
		AndLog.i(TAG, "UID="+UID);
		mAvatarFigures = mMapPlayer.getAssistantFigures();
		npcNum = mAvatarFigures.size();
		mEscortPlayerRank = mMapPlayer.getZhujiangQuality();
		mFromFriend = mMapPlayer.getFromRobFriend();
		AndLog.i(TAG, "num="+npcNum);
		AndLog.i(TAG, "mEscortPlayerRank="+mEscortPlayerRank);
		// initBg must run after the fields above are set, because it builds the buttons, badge and
		// previews from them. initName reads mFriendPlayer, which the constructor has already
		// stored.
		initBg();
		initName();
	}

	private void initButton()
	{
		// The close button plays the close sound and only detaches the panel; it does not switch
		// scenes.
		mCloseButton = new AndButton3(55, 54)
		{
			@Override
			protected void onClick(AndButton3 andButton3)
			{
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				RobStageContainer.this.close();
			}
		};
		mCloseButton.setContent(new Sprite(0, 0, mResource.getTextureRegion("jm_close.png")));
		mCloseButton.setPosition(688, 88);
		RobStageContainer.this.attachChild(mCloseButton);
		RobStageContainer.this.registerTouchArea(mCloseButton);

		Sprite mBtnEnableSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));

		mAddFriend = new AnimButton(mBtnEnableSprite.getWidth(),
				mBtnEnableSprite.getHeight())
		{
			@Override
			protected void onClick(AndButton3 andButton3)
			{
				super.onClick(andButton3);
				// Global click lock: a second tap is ignored until whatever handles the friend
				// request sets the flag back.
				if (!GameContext.isCanClick)
				{
					return;
				}
				GameContext.isCanClick = false;
				GameContext.mLrsgProcedure.sendAddFriendRequest(mFriendPlayer, false);
			}
		};
		// 对象是自己或好友类型不可添加时，按钮置灰。
		if (mMapPlayer.getUser().getID() == GameConfigs.getUserId())
			mAddFriend.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("graybutton.png")));
		else if (mFriendPlayer.getFriendType() == 0
				|| mFriendPlayer.getFriendType() == 1)
		{
			mAddFriend.setNormalBg(mBtnEnableSprite);
			registerTouchArea(mAddFriend);
		} else
		{
			mAddFriend.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("graybutton.png")));
		}
		mAddFriend.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.add_as_friend)));
		mAddFriend.setPosition(60, 310);
		attachChild(mAddFriend);
		// Empty avatar slots return null and are skipped, so a user with three figures adds only
		// those three army values.
		for (int i = 0; i < 5; i++)
		{
			AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure(i);
			if (avatarFigure != null)
				mSelfFightNeedArmyNum += avatarFigure.getTotalAttrib(Player.Attrib.army);
		}

		// This is a snapshot; the game_resource_update branch of onEvent replaces it, so later
		// clicks compare against the current count.
		mCurArmyNum = GameContext.getGameResourceDatabase().getResource(GameResourceType.army);
		// The robbery cost depends on the user's own level, not the target's.
		mRobNeedArmyNum = GameContext.getRobConsumeArmy(GameContext
				.getUserAttribDatabase().getAttrib(Player.Attrib.level));

		Sprite revengeBtnSprite = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
		mRevenge = new AnimButton(revengeBtnSprite.getWidth(), revengeBtnSprite.getHeight())
		{
			@Override
			protected void onClick(AndButton3 andButton3)
			{
				super.onClick(andButton3);
				AndLog.d(TAG, "mMapPlayer IS NULL=" + (mMapPlayer != null));
				if (!GameContext.isCanClick)
				{
					return;
				}
				GameContext.isCanClick = false;
				AndLog.d(TAG, "level=" + mMapPlayer.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) + "");
				// Example: cost 50 plus own armies 300 needs 350. With 340 army the click shows a
				// toast and the quick-buy dialog, and the lock is released.
				if (mCurArmyNum < mRobNeedArmyNum + mSelfFightNeedArmyNum)
				{
					GameContext.isCanClick = true;
					GameContext.toast("士兵不足，无法劫镖。");
					QuickBuyResourceDialog dialog = GameContext.getArmyQuickBuyDialog();
					if (dialog != null)
						dialog.show();

				} else if (mMapPlayer.getBeRobbedTime() < 1)
				{
					if ( mMapPlayer != null){
						// For the two special UIDs the battle starts without asking the server;
						// every other UID goes through getCanbeFight.
						if(UID==8000 || UID==9000)
							goToFight(mMapPlayer);
						else
							getCanbeFight(mMapPlayer);
					}
					else
						GameContext.isCanClick = true;
				} else
				{
					// A target whose robbed count is 1 or more cannot be chosen; the lock is
					// released so another target can be picked.
					GameContext.isCanClick = true;
					GameContext.toast("该玩家已被抢光，请选择其他抢夺目标");
				}

			}
		};

		mRevenge.setNormalBg(revengeBtnSprite);
		mRevenge.setContent(new Text(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.jiebiao_button_start_hookshot)));
		AndLog.d(TAG, "needArmy=" + mRobNeedArmyNum);
		AndLog.d(TAG, "mCurArmyNum=" + mCurArmyNum);
		AndLog.d(TAG, "mSelfFightNeedArmyNum=" + mSelfFightNeedArmyNum);

		// The rob button is always registered, unlike the friend button, whose registration
		// depends on the friend type.
		RobStageContainer.this.registerTouchArea(mRevenge);
		mRevenge.setPosition(610, 310);
		RobStageContainer.this.attachChild(mRevenge);

	}

	private void initBg()
	{
		// The order of steps matters: initButton sets mRobNeedArmyNum and mSelfFightNeedArmyNum,
		// which the tip text below needs.
		AndviewContainer bg = UiTools.getStageBattleBg();
		bg.setPosition(0, 25);
		attachChild(bg);
		mTitleSprite = new Sprite(353, 41, GameContext.getResourceFacade().getTextureRegion("jb_tittle04.png"));
		attachChild(mTitleSprite);

		initZhujiangRankSprite();
		initButton();
		initAvatarSprite();
		mBottomTipBg = new Sprite(194, 321, GameContext.getResourceFacade().getTextureRegion("jb_short.png"));
		attachChild(mBottomTipBg);
		// 初始化提示文字。
		float number = GameContext.getRobReward(mMapPlayer.getUser()
				.getAvatarFigure().getAttrib(Player.Attrib.level), (mMapPlayer.getZhujiangQuality() - 1));
		// The reward is looked up by the target's level and its rank minus one, then rounded, so
		// 12.5 becomes 13.
		reward = Math.round(number);
		AndLog.d(TAG, "reward=" + reward);
		// The float sum is truncated when cast. Example: 50.0 plus 300 gives 350, which is shown
		// next to the reward.
		int total = (int) (mRobNeedArmyNum + mSelfFightNeedArmyNum);
		AndLog.d(TAG, "consumeArmy=" + GameContext.mRobConsumeArmyNum);
		mTipAboutGetGoldNum = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.jiebiao_start_tip, total, reward));
		// Centres the tip inside its background strip: a 400-wide strip and a 300-wide text give x
		// = 50.
		mTipAboutGetGoldNum.setPosition((mBottomTipBg.getWidth() - mTipAboutGetGoldNum.getWidth()) / 2,
				(mBottomTipBg.getHeight() - mTipAboutGetGoldNum.getHeight()) / 2);
		mBottomTipBg.attachChild(mTipAboutGetGoldNum);

		// Full-screen button with no click action of its own, attached and registered after the
		// other controls.
		AndButton3 maskButton3 = new AnimButton(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
		attachChild(maskButton3);
		registerTouchArea(maskButton3);
	}

	private void initZhujiangRankSprite()
	{
		// Ranks 1 to 4 each select a badge and card image pair. The badges are the same four
		// images getRankSprite uses for the assistant types common, famous, murder and chief.
		if (mEscortPlayerRank == 1)
		{
			mRankSprite = new Sprite(60, 93, GameContext.getResourceFacade().getTextureRegion("jm_dengjiC.png"));
			mName = new Sprite(60 + mRankSprite.getWidth(), 114, GameContext.getResourceFacade().getTextureRegion("jb_card01.png"));

		} else if (mEscortPlayerRank == 2)
		{
			mRankSprite = new Sprite(60, 93, GameContext.getResourceFacade().getTextureRegion("jm_dengjiB.png"));
			mName = new Sprite(60 + mRankSprite.getWidth(), 114, GameContext.getResourceFacade().getTextureRegion("jb_card02.png"));
		} else if (mEscortPlayerRank == 3)
		{
			mRankSprite = new Sprite(60, 93, GameContext.getResourceFacade().getTextureRegion("jm_dengjiA.png"));
			mName = new Sprite(60 + mRankSprite.getWidth(), 114, GameContext.getResourceFacade().getTextureRegion("jb_card03.png"));

		} else if (mEscortPlayerRank == 4)
		{
			mRankSprite = new Sprite(60, 93, GameContext.getResourceFacade().getTextureRegion("jm_dengjiS.png"));
			mName = new Sprite(60 + mRankSprite.getWidth(), 114, GameContext.getResourceFacade().getTextureRegion("jb_card04.png"));

		}
		// Any rank outside 1 to 4 leaves both sprites null, so nothing is attached.
		if (mRankSprite != null)
			attachChild(mRankSprite);
		if (mName != null)
			attachChild(mName);
	}

	private void initName()
	{
		Sprite battleNameBgSprite = new Sprite(195, 91, mResource.getTextureRegion("fb_jz07.png"));
		attachChild(battleNameBgSprite);
		String nameString = mFriendPlayer.getUser().getNickName() + "军团";
		Text nameText = new Text(0, 0, ResourceFacade.font_white_22, nameString);
		// The text starts 100 pixels right of the name background and is centred on it vertically.
		nameText.setPosition(
				battleNameBgSprite.getX() + 100,
				battleNameBgSprite.getY() + +battleNameBgSprite.getHeight() / 2
						- nameText.getHeight() / 2);

		attachChild(nameText);
	}

	/**
	 * 获得对应国家的精灵
	 *
	 * @param nation 国家编号
	 */
	public Sprite getNationSprite(int nation)
	{
		Sprite nationSprite = null;
		// Nations 0 to 3 each map to one image; any other value returns null, and the caller then
		// attaches nothing.
		switch (nation)
		{
			case 0:
				nationSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_wei.png"));
				break;
			case 1:
				nationSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_shu.png"));
				break;
			case 2:
				nationSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_wu.png"));
				break;
			case 3:
				nationSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_ta.png"));
				break;
		}
		return nationSprite;
	}

	/**
	 * 等级对应精灵
	 *
	 * @param avatarFigure 武将
	 */
	public Sprite getRankSprite(AssistantFigure avatarFigure)
	{
		Sprite rankSprite = null;
		// A figure whose user ID is 0 gets no rank badge.
		if (avatarFigure.getUser().getID() == 0)
		{
			return null;
		}
		AndLog.i(TAG, "ID=="+(int) avatarFigure.getUser().getID());
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		// The rank comes from the assistants config table, keyed by the figure's user ID.
		AssistantFigure.Type rank = mAssistantsTable.getAssistantType((int) avatarFigure.getUser().getID());
		AndLog.i(TAG, "rank=="+rank);
		switch (rank)
		{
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
	 * 按人数排列护送阵容的武将预览
	 */
	private void initAvatarSprite()
	{
		// One preview slot per escort figure; index i in this array matches index i in
		// mAvatarFigures.
		mPreviewAvatars = new PreviewAvatarSprite[npcNum];

		// Slot i sits at startX + i*150 + gap*i. With 4 figures (75, 10) the slots begin at 75,
		// 235, 395 and 555, and the other branch then adds 20 to each.
		switch (npcNum)
		{
			case 2:
				startX = 187;
				gap = 53 * 2;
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
		// Five figures get a tighter layout with no 20-pixel shift, and their name labels move 10
		// pixels further left.
		if (npcNum == 5)
		{
			for (int i = 0; i < npcNum; i++)
			{
				mPreviewAvatars[i] = new PreviewAvatarSprite(mAvatarFigures.get(i));
				mPreviewAvatars[i].setScale(0.4f);
				// With startX 60 and gap -10 the slots step by 140: 60, 200, 340, 480, 620.
				mPreviewAvatars[i].setPosition(startX + i * 150 + gap * i, 155);
				mPreviewAvatars[i].setFlippedHorizontal(true);
				attachChild(mPreviewAvatars[i]);

				// The first figure carries the escort owner's nation flag; the others carry their
				// rank badge.
				if (i == 0)
				{
					Sprite nationSprite = getNationSprite(mMapPlayer.getTeam());
					if (nationSprite != null)
					{
						mPreviewAvatars[i].attachChild(nationSprite);
						nationSprite.setPosition(0, 0);
						// The scale is applied from the top-left corner, so the badge doubles in
						// size while staying pinned to the corner of the 0.4-scaled preview.
						nationSprite.setScaleCenter(0, 0);
						nationSprite.setScale(2);
					}

				} else
				{
					Sprite letterSprite = getRankSprite(mAvatarFigures.get(i));
					if (letterSprite != null)
					{
						mPreviewAvatars[i].attachChild(letterSprite);
						letterSprite.setPosition(0, 0);
						letterSprite.setScaleCenter(0, 0);
						letterSprite.setScale(2);
					}
				}
						AndLog.i(TAG, "level="+mAvatarFigures.get(i).getAttrib(Player.Attrib.level));
				AndLog.i(TAG, "name="+mAvatarFigures.get(i).getUser().getNickName());
				Text nameText = new Text(0, 0, ResourceFacade.font_brown_18,
						"Lv" +mAvatarFigures.get(i).getAttrib(Player.Attrib.level) + ":" + mAvatarFigures.get(i).getUser().getNickName());
				// Centres the label under the slot: a 90-wide label in slot x 200 starts at 200 +
				// 75 - 45 - 10 = 220.
				nameText.setPosition(
						startX + i * 150 + gap * i + 75 - nameText.getWidth() / 2 - 10,
						274);
				attachChild(nameText);

				Sprite icon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("sumpower.png"));
				AndLog.i(TAG, "force="+mAvatarFigures.get(i).getAtkScore());
				Text forceText = new Text(0, 0, ResourceFacade.font_white_18, mAvatarFigures.get(i).getAtkScore() + "");

				// Offsets the icon left by scaled halves of its own width and of the force text's
				// width, so the icon and number sit roughly centred under the slot.
				icon.setPosition(
						startX + i * 150 + gap * i + 70 - icon.getWidth()
								* 0.4f / 2 - forceText.getWidth() * 0.69f / 2 - 10,
						296);
				// The force number starts right after the icon's unscaled width, one pixel lower
				// than the icon.
				forceText.setPosition(icon.getX() + icon.getWidth(), 297);

				attachChild(icon);
				attachChild(forceText);

			}
		} else
		{
			for (int i = 0; i < npcNum; i++)
			{
				// 加精灵
				mPreviewAvatars[i] = new PreviewAvatarSprite(mAvatarFigures.get(i));
				mPreviewAvatars[i].setScale(0.4f);
				// Non-five layouts shift every preview right by 20. For 3 figures with the
				// defaults, x is 153, 360 and 567.
				mPreviewAvatars[i].setPosition(startX + i * 150 + gap * i + 20 , 155);
				mPreviewAvatars[i].setFlippedHorizontal(true);
				attachChild(mPreviewAvatars[i]);

				if (i == 0)
				{
					Sprite nationSprite = getNationSprite(mMapPlayer.getTeam());
					if (nationSprite != null)
					{
						mPreviewAvatars[i].attachChild(nationSprite);
						nationSprite.setPosition(0, 0);
						nationSprite.setScaleCenter(0, 0);
						nationSprite.setScale(2);
					}

				} else
				{
					Sprite letterSprite = getRankSprite(mAvatarFigures.get(i));
					if (letterSprite != null)
					{
						mPreviewAvatars[i].attachChild(letterSprite);
						letterSprite.setPosition(0, 0);
						letterSprite.setScaleCenter(0, 0);
						letterSprite.setScale(2);
					}
				}
						AndLog.i(TAG, "level="+mAvatarFigures.get(i).getUser().getAvatarFigure().getAttrib(Player.Attrib.level));
				AndLog.i(TAG, "name="+mAvatarFigures.get(i).getUser().getNickName());
				Text nameText = new Text(0, 0, ResourceFacade.font_brown_18,
						"Lv" +mAvatarFigures.get(i).getAttrib(Player.Attrib.level) + ":" + mAvatarFigures.get(i).getUser().getNickName());
				nameText.setPosition(
						startX + i * 150 + gap * i + 75 - nameText.getWidth() / 2, 274);
				attachChild(nameText);

				Sprite icon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("sumpower.png"));
				AndLog.i(TAG, "force="+mAvatarFigures.get(i).getAtkScore());
				Text forceText = new Text(0, 0, ResourceFacade.font_white_18, mAvatarFigures.get(i).getAtkScore() + "");

				icon.setPosition(
						startX + i * 150 + gap * i + 70 - icon.getWidth()
								* 0.4f / 2 - forceText.getWidth() * 0.69f / 2 - 10,
						296);
				forceText.setPosition(icon.getX() + icon.getWidth(), 297);

				attachChild(icon);
				attachChild(forceText);
			}
		}

	}

	public void show()
	{
		// Clearing mClosed lets a later shortage event close this panel again.
		mClosed = false;
		UiTools.showLoadingView(true);
		UiTools.showBlackMaskOnScene(true);
		// Detaching first keeps a repeated show from attaching the panel to two parents.
		detachSelf();
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
	}

	public void close()
	{
		// Does not unregister the event listener, so onEvent still runs after closing; mClosed
		// guards only the shortage branch.
		mClosed = true;
		UiTools.showLoadingView(false);
		UiTools.showBlackMaskOnScene(false);
		detachSelf();
		GameContext.getEngine().getScene().unregisterTouchArea(this);
	}

	/**
	 * Like close(), but it also returns to the home scene. It runs when food_army_gold_not_enough
	 * is received while the panel is open.
	 */
	private void closeBuy()
	{
		mClosed = true;
		UiTools.showLoadingView(false);
		UiTools.showBlackMaskOnScene(false);
		detachSelf();
		GameContext.getEngine().getScene().unregisterTouchArea(this);
		// After clearing the mask and detaching, the current scene is switched to the home scene.
		UiTools.showBlackMaskOnScene(false);
		GameContext.setCurrentScene(GameContext.mHomeScene);
	}


	public void goToFight(RobMapplayer player)
	{
		// Closes the panel and releases the lock before building the battle. UID 8000 uses the
		// friend map scene and 9000 the user's own map scene, both with argument 3.
		close();
		GameContext.isCanClick = true;
		if(UID ==8000)
			new BattleTools(player, GameContext.getFriendMapScene(), mTakenProps, false, false, 0, 3,  player.getTentID() , UID);
		else if (UID == 9000){
			new BattleTools(player, GameContext.getSelfMapScene(), mTakenProps, false, false, 0, 3,  player.getTentID() , UID);
		}
	}

	public void getCanbeFight(RobMapplayer player)
	{
		// Without a connection, no request is built; the lock is released and the network dialog
		// is shown instead.
		if (!GameContext.getClient().isConnected())
		{
			GameContext.isCanClick = true;
			GameContext.showNetWorkConnectionDialog();
			return;
		}
		UiTools.showLoadingView(true);
		LRSGClient client = GameContext.getClient();
		Request request = RequestFactory.createRequest(CommandID.request_rob_can_fight);
		// Field 10 carries the UID and field 11 the target's tent ID; the response uses field 10
		// for the result byte.
		request.addField(new Field((byte) 10, UID));
		request.addField(new Field((byte) 11, player.getTentID()));
		AndLog.d(TAG, "uid=" + UID);
		AndLog.d(TAG, "player.getTentID()=" + player.getTentID());

		request.setStateObject(Boolean.FALSE);
		request.Callback = new Request.Callback()
		{
			@Override
			public void onResponseReceived(Transaction t)
			{
				Response response = t.response();
				// A response code of 0 means the server answered; only then is the result byte
				// read.
				if (response.getField(FieldType.ResponseCode).getByte() == 0)
				{
					// 为1则可以战斗，为0则不可以战斗，为2则表示对方正在战斗中……
					byte result = response.getField((byte) 10).getByte();
					// 可以战斗
					if (result == 1)
					{
						AndLog.d(TAG, "可以战斗");
						// The close is posted to the engine's update thread rather than run inside
						// the network callback, so the scene graph is changed on the update
						// thread.
						GameContext.getEngine().runOnUpdateThread(new Runnable()
						{
							@Override
							public void run()
							{
								close();
								GameContext.isCanClick = true;
							}
						});

						// 首先判断从哪个好友那里抢的，如果值为0表示从自己那里抢得。
						AndLog.d(TAG, "mFromFriend="+mFromFriend);
						// The invisible mask stays on the current scene while the battle is set
						// up; the close posted above hides the loading view.
						UiTools.showInvisibleMaskOnCurrentScene(true);
						// While a guide is running, the target is weakened in place before the
						// battle. Each assistant keeps 20% of atk, def and life, so atk 1234
						// becomes 246. The main figure keeps 50% of atk, def, life and army, so
						// 1234 becomes 617.
						if(GuideSystem.getInstance().getCurrentGuideId() > 0){
							List<AssistantFigure> figures = player.getUser().getAllAssistant();
							for(AssistantFigure assis : figures){
								int atk = assis.getAttrib(Player.Attrib.atk);
								assis.setAttrib(Player.Attrib.atk, (int)(atk * 0.20));
								int def = assis.getAttrib(Player.Attrib.def);
								assis.setAttrib(Player.Attrib.def, (int)(def * 0.20));
								int hp = assis.getAttrib(Player.Attrib.life);
								assis.setAttrib(Player.Attrib.life, (int)(hp * 0.20));
							}
							int atk = player.getUser().getAvatarFigure().getAttrib(Player.Attrib.atk);
							player.getUser().getAvatarFigure().setAttrib(Player.Attrib.atk, (int)(atk * 0.5));
							int def = player.getUser().getAvatarFigure().getAttrib(Player.Attrib.def);
							player.getUser().getAvatarFigure().setAttrib(Player.Attrib.def, (int)(def * 0.5));
							int hp = player.getUser().getAvatarFigure().getAttrib(Player.Attrib.life);
							player.getUser().getAvatarFigure().setAttrib(Player.Attrib.life, (int)(hp * 0.5));
							int army = player.getUser().getAvatarFigure().getAttrib(Player.Attrib.army);
							player.getUser().getAvatarFigure().setAttrib(Player.Attrib.army, (int)(army * 0.5));
						}
						// Robbing on the user's own map passes 2. On a friend's map, argument 3 is
						// passed only when that friend's user ID is 8000.
						if (mFromFriend == 0)
						{
							new BattleTools(player, GameContext.getSelfMapScene(), mTakenProps, false, false, 0, 2,  player.getTentID() , UID);
						}
						else
						{
							if(mFriendPlayer.getUser().getID() == 8000)
								new BattleTools(player, GameContext.getFriendMapScene(), mTakenProps, false, false, 0, 3,  player.getTentID() , UID);
							else
								new BattleTools(player, GameContext.getFriendMapScene(), mTakenProps, false, false, 0, 2,  player.getTentID() , UID);
						}
					}
					// 不可以战斗
					else if (result == 0)
					{
						// Result 0 means the target has been robbed out. The loading view and mask
						// are hidden at once, and the panel closes on the update thread.
						UiTools.showLoadingView(false);
						UiTools.showBlackMaskOnScene(false);
						GameContext.getEngine().runOnUpdateThread(new Runnable()
						{
							@Override
							public void run()
							{
								close();
								GameContext.isCanClick = true;
							}
						});
						AndLog.d(TAG, "请求失败,不可战斗！");
						GameContext.toast("该玩家已被抢光，请选择其他抢夺目标");
					} else if (result == 2)
					{
						// Result 2 means the opponent is in a battle; it is handled like result 0
						// with a different toast.
						UiTools.showLoadingView(false);
						UiTools.showBlackMaskOnScene(false);
						GameContext.getEngine().runOnUpdateThread(new Runnable()
						{
							@Override
							public void run()
							{
								close();
								GameContext.isCanClick = true;
							}
						});
						AndLog.d(TAG, "对方正在战斗中……");
						GameContext.toast("对方正在战斗中……");
					}

				} else
				{
					// On a non-zero response code the panel stays open, and the lock and loading
					// view are released so the user can retry.
					GameContext.isCanClick = true;
					UiTools.showLoadingView(false);
					GameContext.toast("请求战斗失败");
					AndLog.d(TAG, "请求战斗失败");
				}
			}

			@Override
			public void onSendFailed(Transaction t)
			{
				// A send failure leaves the panel open and releases the lock, just as a failed
				// response does.
				GameContext.isCanClick = true;
				AndLog.d(TAG, "请求战斗失败");
				GameContext.toast("请求战斗失败");
				UiTools.showLoadingView(false);
			}
		};
		try
		{
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e)
		{
			AndLog.d(TAG, "联网不成");
			e.printStackTrace();
			// A disconnect at send time releases the lock and hides the loading view but shows no
			// toast.
			GameContext.isCanClick = true;
			UiTools.showLoadingView(false);
		}
	}

	@Override
	public void onEvent(GameEvent event, Object... param)
	{
		// Once the player shown here has been added as a friend, the add button is grayed and its
		// touch area removed.
		if (event == GameEvent.add_friend)
		{
			FriendPlayer addedFriend = (FriendPlayer) param[0];
			if (mFriendPlayer.getUser().getID() == addedFriend.getUser().getID()
					&& (addedFriend.getFriendType() != 0 || addedFriend.getFriendType() != 1))
			{
				mAddFriend.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("graybutton.png")));
				unRegisterTouchArea(mAddFriend);
			}
		}
		// A shortage event only matters while the panel is open; it then closes the panel and
		// returns to the home scene.
		if (event == GameEvent.food_army_gold_not_enough && !mClosed)
		{
			closeBuy();
		}
		if (event == GameEvent.game_resource_update)
		{
			// Keeps the rob button's army check current after purchases or other resource changes
			// while the panel is open.
			mCurArmyNum = GameContext.getGameResourceDatabase().getResource(GameResourceType.army);
			AndLog.d(TAG, "mCurArmyNum=" + mCurArmyNum);
		}
	}
}
