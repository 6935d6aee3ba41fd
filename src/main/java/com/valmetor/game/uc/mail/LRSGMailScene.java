/*
 * Shows the friends list eight at a time on two LRSGMailSprite pages and slides between them.
 * getfriends refills a shared eight-slot array from a cursor that wraps past one empty slot.
 * changeFindFriendSprite loads the off-screen page from that array, and doChange animates both
 * pages. When the incoming page arrives, a posted task swaps which sprite counts as current. The
 * background's close listener returns to the home scene.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.GameScene;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.util.modifier.IModifier;

public class LRSGMailScene extends GameScene {

	/** 背景 区域 */
	private AndviewContainer mBackground;

	/** 好友卡片 */
	private LRSGMailSprite mCurrentFriendsMail;

	/** 临时好友卡片,用于切换时的显示 */
	private LRSGMailSprite mTempFriendsMail;

	private User[] mFriends = new User[8];
	private int Pointer = 0;

	/** 切换按钮 */
	private MailFriendsChangeButton mMailFriendsChangeButton;

	/** 能否进行切换 */
	public static boolean canMove = true;

	private ArrayList<User> mfriendsList;

	public LRSGMailScene(ArrayList<User> friendsList) {
		this.mfriendsList = friendsList;
		// 创建BackGround
		createBackground();

		// ---------------------------- 创建 mCurrentFriendsMail --------------------
		mCurrentFriendsMail = new LRSGMailSprite();
		attachChild(mCurrentFriendsMail);
		registerTouchArea(mCurrentFriendsMail);
		// The first page comes from a forward fetch, leaving Pointer at the start of the next
		// page; the temp sprite stays empty, parked at x 800, until a switch.
		this.mCurrentFriendsMail.setFriendsMail(getfriends(true));

		// ---------------------------- 创建 mTempFriendsMail --------------------
		mTempFriendsMail = new LRSGMailSprite();
		attachChild(mTempFriendsMail);
		registerTouchArea(mTempFriendsMail);
		setTempFriendsPotition(true);

		// ---------------------------- 创建 MailFriendsChangeButton --------------------
		mMailFriendsChangeButton = new MailFriendsChangeButton(this);
		attachChild(mMailFriendsChangeButton);
		registerTouchArea(mMailFriendsChangeButton);
	}

	/**
	 * Returns the same mFriends array each time, refilled in place, so the caller must consume it
	 * before the next call. Going forward from Pointer 0 with 10 friends gives friends 0 to 7 and
	 * leaves Pointer at 8; the next call gives 8, 9, one null slot, then 0 to 4. With an empty
	 * list every slot is null.
	 */
	private User[] getfriends(boolean isright) {
		// 设置 8 个好友
		if (isright) {
			for (int i = 0; i < mFriends.length; i++) {
				if (Pointer >= mfriendsList.size()) {
					Pointer = 0;
					mFriends[i] = null;
				} else {
					mFriends[i] = mfriendsList.get(Pointer);
					Pointer++;
				}
			}
		} else {
			// Rewinds two pages because Pointer already sits past the page on screen: with 10
			// friends and Pointer 8, 8 - 16 = -8, which wraps modulo 11 to 3.
			Pointer -= mFriends.length * 2;
			// Wraps around the list plus its one empty slot, matching the forward direction.
			int cycle = mfriendsList.size() + 1;
			Pointer = ((Pointer % cycle) + cycle) % cycle;
			for (int i = 0; i < mFriends.length; i++) {
				if (Pointer >= mfriendsList.size()) {
					Pointer = 0;
					mFriends[i] = null;
				} else {
					mFriends[i] = mfriendsList.get(Pointer);
					Pointer++;
				}
			}
		}
		return mFriends;
	}

	/** 设置 TempFriendsSprite 位置 */
	private void setTempFriendsPotition(boolean isright) {
		float x;
		if (isright) {
			x = 800;
		} else {
			x = -800;
		}
		mTempFriendsMail.setPosition(x, 0);
	}

	public void changeFindFriendSprite(boolean isToRight) {
		this.mTempFriendsMail.setFriendsMail(getfriends(isToRight));
		// The direction is inverted: a forward fetch parks the new page at x 800 and both pages
		// slide left.
		doChange(!isToRight);
	}

	/** 执行 切换 */
	public void doChange(boolean moveToright) {
		// The incoming page starts one page width off screen, opposite to the motion, and both
		// pages move for 0.2 s. Only the incoming page's modifier carries the listener that
		// completes the switch.
		setTempFriendsPotition(!moveToright);
		mTempFriendsMail.registerEntityModifier(new MoveXModifier(0.2f, mTempFriendsMail.getX(), 0,
				getModifierListerner()));
		if (!moveToright) {
			mCurrentFriendsMail.registerEntityModifier(new MoveXModifier(0.2f, 0, -800));
		} else {
			mCurrentFriendsMail.registerEntityModifier(new MoveXModifier(0.2f, 0, 800));
		}
	}

	private IEntityModifier.IEntityModifierListener getModifierListerner() {
		return new IEntityModifier.IEntityModifierListener() {

			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// The swap is posted through the engine runnable dispatcher instead of running
				// inside the modifier callback. Afterwards the sprite now at x 0 is
				// mCurrentFriendsMail and canMove is true again.
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

					public void run() {
						LRSGMailSprite temp = mTempFriendsMail;
						mTempFriendsMail = mCurrentFriendsMail;
						mCurrentFriendsMail = temp;
						canMove = true;
					}
				});
			}
		};
	}

	private void createBackground() {
		mBackground = UiTools.getBackground(true,
				new UiTools.CloseListener() {

					public void close() {
						GameContext.setCurrentScene(GameContext.mHomeScene);

					}
				});
		attachChild(mBackground);
		registerTouchArea(mBackground);
	}
}
