/*
 * A stage panel that shows the avatar stone sprite and takes its own size from that sprite. On
 * construction it registers with the game event dispatcher, and its onEvent does nothing.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.resource.ResourceFacade;

import org.anddev.andengine.entity.sprite.Sprite;

/**
 * 关卡界面
 *
 */
public class Stage extends AndviewContainer implements GameEventListener{
	/**显示浩巽碑*/
	private Sprite mStone;
	/**经验条最大宽度*/
	private float mExpMaxWidth;
	
	/**界面元素的位置*/
	private float[][] mPositions = { {-25,0} , {15,0} , {37,89} , {2,43} };

	private User mUser;
	private AvatarFigure mAvatarFigure;
	/**
	 * Creates and sizes the stone to 350 by 135 and sets the experience bar's full width to 210.
	 */
	private void init(){
		ResourceFacade resource = GameContext.getResourceFacade();
		
		mStone  = new Sprite(0,0,resource.getTextureRegion("jm_avatarstone.png"));
		mStone.setSize(350.0f, 135.0f);
		mExpMaxWidth = 210.0f;
		
		mStone.setPosition(mPositions[0][0], mPositions[0][1] );
		
		attachChild(mStone);
	}
	public Stage(User user1) {
		mUser = user1;
		mAvatarFigure = mUser.getAvatarFigure();
		init();
		// init must run first, since it creates the stone this size is read from, giving 350 by
		// 135.
		mWidth = mStone.getWidth();
		mHeight = mStone.getHeight();
		GameContext.getGameEventDispatcher().registerListener(this);
	}
	/**
	 * Scales experience to bar width. For example, exp 50 against 200 needed for the next level
	 * gives 50 × 210 / 200 = 52.5; exp at or above the requirement gives the full 210.
	 */
	private float getExpLength(){
		int exp = mAvatarFigure.getAttrib(Player.Attrib.exp);
		int levelUpExp = GameContext.getConfigTableFacade().LevelUpTable.getNextLevelExp(mAvatarFigure.getAttrib(Player.Attrib.level));
		return exp<levelUpExp?exp*mExpMaxWidth/levelUpExp:mExpMaxWidth;
	}

	@Override
	public void onEvent(GameEvent pEvent, Object... pParams) {
	}
}
