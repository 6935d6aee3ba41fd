/*
 * Builds a small card for the friend attached to a mail: a group icon, a level line and a name, or
 * a placeholder message when there is no avatar figure. The constructor takes the avatar figure
 * from the friend's user, then piecenHeroCard adds the sprites and texts, so the figure must be
 * set before that call. The sender with ID 8000 gets the same icon as an empty card, a blank level
 * line and a localized name instead of a nickname.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.util.StringUtil;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

public class FriendCardInMailSystem extends AndviewContainer{
	
	private float[] bgcolor = new float[]{21.f,21.f,21.f,0.62f};
	private FriendPlayer mFriendPlayer;
	private Viewport mViewport;
	private AvatarFigure mPlayer;
	private AndviewContainer heroDescription;
	private ResourceFacade resource= GameContext.getResourceFacade();
	private AndviewContainer heroOwenlife;
	private AndviewContainer mBackGround;
	private PreviewAvatarSprite avaterSprite;
	private int width;
	private int height;
	private Sprite topDevideLine;
	private Sprite bottomDevideLine;
	private Text mEmptyText;
	private Sprite mGroupSprite;
	private ChangeableText mHeroNameChangeableText;
	
	public FriendCardInMailSystem(int width,int height,FriendPlayer friendPlayer) {
		super(width, height);
		this.width=width;
		this.height=height;
		mFriendPlayer = friendPlayer;
		// A null friend leaves mPlayer null, which selects the icon-only card plus the placeholder
		// text below.
		if(friendPlayer != null){
		mPlayer =mFriendPlayer.getUser().getAvatarFigure();
		}
		piecenHeroCard();
		if(mPlayer == null) {
		mEmptyText = new Text(0, 0, ResourceFacade.font_yellow_15, International.getString(R.string.no_assistant));
		// Centers the text on x = 45; for example, a text 60 pixels wide starts at x = 15.
		mEmptyText.setPosition(45 - mEmptyText.getWidth() / 2, 69);
		attachChild(mEmptyText);
		}
	}
	public AvatarFigure getAvatarFigure() {
		return mPlayer;
	}

	private void piecenHeroCard() {
		
		// user ID 8000 is the system sender
		if(mPlayer!=null){
			if(mPlayer.getUser().getID() == 8000l){
				mGroupSprite = new Sprite(0, 0, resource.getTextureRegion("tb_ta.png"));
			}else {
			if (mPlayer.getGroup() == 0)
				mGroupSprite = new Sprite(0, 0, resource.getTextureRegion("tb_wei.png"));
			else if (mPlayer.getGroup() == 1)
				mGroupSprite = new Sprite(0, 0, resource.getTextureRegion("tb_shu.png"));
			else if (mPlayer.getGroup() == 2)
				mGroupSprite = new Sprite(0, 0, resource.getTextureRegion("tb_wu.png"));
			}
			attachChild(mGroupSprite);
		}
		else{
			mGroupSprite = new Sprite(0, 0, resource.getTextureRegion("tb_ta.png"));
			attachChild(mGroupSprite);
		}
		
		
		if(mPlayer!=null){
			AndLog.d("Recevier", "mPlayer.level="+mPlayer.getAttrib(Player.Attrib.level));
			// For ID 8000 an empty Text is attached, so the level slot at (4, 2) shows nothing.
			if(mPlayer.getUser().getID() == 8000l){
				Text mLevelText = new Text(4, 2, ResourceFacade.font_yellow_15, "");
				attachChild(mLevelText);
			}else {
			Text mLevelText = new Text(4, 2, ResourceFacade.font_yellow_15, "LV " + mPlayer.getAttrib(Player.Attrib.level));
			attachChild(mLevelText);}
			
			
			// getHeroName dereferences mPlayer, so it is only called inside this non-null branch.
			mHeroNameChangeableText = new ChangeableText(4, 65, ResourceFacade.font_yellow_15,getHeroName());
			attachChild(mHeroNameChangeableText);
		}
	}
	
	/**
	 * Nicknames longer than 8 by StringUtil.getStringLength are cut to their first 8 and get "..."
	 * appended; a 10-long name becomes 8 plus the ellipsis, while an 8-long name is returned
	 * unchanged.
	 */
	private String getHeroName() {
		if(mPlayer.getUser().getID() != 8000l){
		String nickName = mPlayer.getUser().getNickName();
		if(StringUtil.getStringLength(nickName) > 8){
			nickName = StringUtil.getStringFromHanziString(nickName, 0, 8);
			nickName = nickName + "...";
			return nickName;
		}
		return nickName;
		}else{return International.getString(R.string.system_message);}
	}
	
}
