/*
 * A fixed-size card that shows one friend on the cake-grab screen. It has a background chosen by
 * cake type, a centred cake icon, a top strip with the chance to win, and a bottom strip with
 * combat power, name and level. The constructor builds every sprite and an empty text for each
 * field once through init. showFriendInfo later fills those texts and re-centres them, and it can
 * be called again to refresh the card. A touch release plays a click sound and notifies the
 * listener given to setListener.
 */
package com.valmetor.game.uc.getAssistantViaCake;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.util.StringUtil;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * 抢蛋糕界面的好友卡牌
 */
public class SimpleFriendInfoCard extends AndviewContainer implements AndviewContainer.TouchEventListener{
	private final String TAG = "SimpleFriendInfoCard";

	
	/**
	 * 好友数据
	 */
	private FriendPlayer mPlayer;
	
	/**
	 * Combat-power icon that sits just left of mTotalForceText; showFriendInfo places both once
	 * the number's width is known.
	 */
	private Sprite mTotalForceSprite;
	
	/**
	 * 战斗力
	 */
	private ChangeableText mTotalForceText;
	
	/**
	 * 名字与等级
	 */
	private ChangeableText mNameAndLevelText;
	/**
	 *	概率抢到
	 */
	private ChangeableText mPercentGetTheCake;
	
	/**
	 * 点击卡牌事件的监听者
	 */
	private FriendsThumbnails.FriendsThumbnailsListener mListener = null;

	/**
	 * 蛋糕的类型
	 */
	private byte mCakeType;

	
	public SimpleFriendInfoCard(byte CakeType) {
		super(132, 152);
		mCakeType = CakeType;
		setTouchEventListener(this);
		// init reads mCakeType, so it must run after the assignment above.
		init();
	}
	
	private void init(){
		/* 按蛋糕类型选择卡牌背景 */
		String bgNameString = "jm_rare1.png";
		// Type 0 picks jm_rare4, 1 picks jm_rare3 and 2 picks jm_rare2; 3 and any other value keep
		// the default jm_rare1.
		switch (mCakeType) {
		case 0:
			bgNameString = "jm_rare4.png";
			break;
		case 1:
			bgNameString = "jm_rare3.png";
			break;
		case 2:
			bgNameString = "jm_rare2.png";
			break;
		case 3:
			bgNameString = "jm_rare1.png";
			break;
		}
		// 添加卡牌背景
		Sprite backGroundSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion(bgNameString));
		attachChild(backGroundSprite);
		
		Sprite cakeSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("dj001007.png"));
		cakeSprite.setScaleCenter(cakeSprite.getWidth()/2, cakeSprite.getHeight()/2);
		cakeSprite.setScale(1.1f);
		// Subtracting half the sprite size centres the cake on (66, 76), and 66 is half of the 132
		// passed to the container.
		cakeSprite.setPosition(66-cakeSprite.getWidth()/2, 76-cakeSprite.getHeight()/2);
		attachChild(cakeSprite);

		/* 概率抢到的蛋糕 */
		Sprite mPercentBgSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("card_2.png"));
		mPercentBgSprite.setSize(116, 22);
		mPercentBgSprite.setPosition(8, 5);
		attachChild(mPercentBgSprite);

		// Holds at most 20 characters and is a child of the 116 by 22 strip, so its position is
		// relative to that strip.
		mPercentGetTheCake = new ChangeableText(0, 0,
				ResourceFacade.font_white_15, "", 20);
		mPercentBgSprite.attachChild(mPercentGetTheCake);

		
		/* 添加好友头像背景 */
		Sprite mHeadBk = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("card_2.png"));
		mHeadBk.setSize(116, 45);
		mHeadBk.setPosition(8, getHeight()-50);
		attachChild(mHeadBk);

		/* 战斗力 */
		mTotalForceText = new ChangeableText(0, 0, ResourceFacade.font_white_15,
				"", 10);
		mTotalForceSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("sumpower.png"));
		// The icon, the number and the name line are children of the bottom strip, so the 58 used
		// in showFriendInfo is half of its 116 width.
		mHeadBk.attachChild(mTotalForceSprite);
		mHeadBk.attachChild(mTotalForceText);
		/* 名字与等级 */
		mNameAndLevelText = new ChangeableText(0, 0,
				ResourceFacade.font_white_15, "", 20);
		mHeadBk.attachChild(mNameAndLevelText);
	}
	
	public void showFriendInfo(FriendPlayer player, int winProbability){
		mPlayer = player;

		/* 设置战斗力 */
		mTotalForceText.setText(player.getTotalForceInFoodie()+"");
		// The text is set first because this reads its width. Icon and number are centred as a
		// pair on x 58: a 30-wide icon with 40-wide text puts the icon at 58-15-20 = 23 and the
		// text at 53, ending at 93.
		mTotalForceSprite.setPosition(
				58-mTotalForceSprite.getWidth()/2-mTotalForceText.getWidth()/2, 5);
		mTotalForceText.setPosition(mTotalForceSprite.getX()+mTotalForceSprite.getWidth(), 
				mTotalForceSprite.getY()+mTotalForceSprite.getHeight()/2-mTotalForceText.getHeight()/2);

		
		/* 设置名字和等级 */
		String name = mPlayer.getUser().getNickName();
		String finalNameAndLevel;
		// Names longer than 8 by StringUtil's count keep their first 8 and get "..." with no space
		// before Lv. Shorter names get a trailing space, so a name Bob at level 5 shows "Bob Lv5".
		if (StringUtil.getStringLength(name) > 8) {
			finalNameAndLevel = StringUtil.getStringFromHanziString(name, 0, 8);
			finalNameAndLevel += "...";
		} else {
			finalNameAndLevel = name + " ";
		}
		finalNameAndLevel += "Lv"
				+ mPlayer.getUser().getAvatarFigure()
				.getAttrib(Player.Attrib.level);
		mNameAndLevelText.setText(finalNameAndLevel);
		mNameAndLevelText
				.setPosition(
						58 - mNameAndLevelText.getWidth() / 2,
						25);

		/* 设置概率 */
		int percentOfGetCake = winProbability;
		// Only the upper end is capped, so 130 shows as 100 and a negative value passes through
		// unchanged.
		if (percentOfGetCake > 100) {
			percentOfGetCake = 100;
		}
		mPercentGetTheCake.setText(percentOfGetCake + "%几率抢到");
		// 11 is half the 22-high strip, so the text is centred both ways inside it.
		mPercentGetTheCake.setPosition(
				58 - mPercentGetTheCake.getWidth() / 2, 11
						- mPercentGetTheCake.getHeight() / 2);
	
	}

	/**
	 * 设置事件监听者
	 * @param listener
	 */
	public void setListener(FriendsThumbnails.FriendsThumbnailsListener listener) {
		mListener = listener;
	}
	

	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY,
			AndView pTouchedView) {
		// Only a release acts. It plays the click sound and then notifies the listener, if one is
		// set, without passing the friend.
		if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
			AndLog.d(TAG, "点击卡牌");
			MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
			if(mListener != null){
				mListener.onClickedFriendsThumbnails();
			}
		}
		// Every action, down and move included, is reported as handled.
		return true;
	}

}
