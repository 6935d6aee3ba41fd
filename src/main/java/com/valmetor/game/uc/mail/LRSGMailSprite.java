/*
 * Lays out eight friend thumbnails in a grid, with a friend card drawn over them. Clicking a
 * thumbnail builds a FriendPlayer from that thumbnail's friend, fills the card and shows it; the
 * card's close callback hides it again. setFriendsMail refreshes the thumbnails from an array of
 * users.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.friends.FriendsCardSprite;
import com.valmetor.game.uc.ui.FriendsThumbnails;

public class LRSGMailSprite extends AndviewContainer {

	private FriendsThumbnails[] mFriendsThumbnails = new FriendsThumbnails[8];
	/**
	 * Top-left positions for slots 0 to 7, four columns in two rows, indexed like the array passed
	 * to setFriendsMail.
	 */
	private int[][] ThumbnailsPosition = { { 54, 100 }, { 244, 100 },
			{ 431, 100 }, { 619, 100 }, { 54, 280 }, { 244, 280 },
			{ 431, 280 }, { 619, 280 } };

	private FriendsCardSprite mFriendsCardSprite;

	public LRSGMailSprite() {
		mFriendsCardSprite = new FriendsCardSprite();
		FriendsCardSprite.FrendsCardsSpritsListener mFrendsCardsSpritsListener = new FriendsCardSprite.FrendsCardsSpritsListener() {

			public void onClickedClose() {
				mFriendsCardSprite.setVisible(false);
			}
		};
		mFriendsCardSprite.setListener(mFrendsCardsSpritsListener);
		mFriendsCardSprite.setVisible(false);
		mFriendsCardSprite.setPosition(0, 0);
		for (int i = 0; i < mFriendsThumbnails.length; i++) {
			mFriendsThumbnails[i] = new FriendsThumbnails();
			// Captured per iteration, so each listener reads its own thumbnail's friend when
			// clicked, not when built.
			final FriendsThumbnails Thumbnails = this.mFriendsThumbnails[i];
			FriendsThumbnails.FriendsThumbnailsListener mFriendsThumbnailsListener = new FriendsThumbnails.FriendsThumbnailsListener() {

				public void onClickedFriendsThumbnails() {
					mFriendsCardSprite
					.SetFriendsCardSprite(new FriendPlayer(Thumbnails
							.getFriends()));
					mFriendsCardSprite.setVisible(true);
					mFriendsCardSprite.show();
				}
			};
			mFriendsThumbnails[i].setListener(mFriendsThumbnailsListener);
			this.attachChild(mFriendsThumbnails[i]);
			registerTouchArea(mFriendsThumbnails[i]);
			mFriendsThumbnails[i].setPosition(ThumbnailsPosition[i][0],
					ThumbnailsPosition[i][1]);
		}
		// Attached after the thumbnails so that it is drawn above them.
		this.attachChild(mFriendsCardSprite);
	}

	/**
	 * Thumbnail i shows friends[i], so the array may hold at most eight entries; a null entry
	 * blanks its thumbnail.
	 */
	public void setFriendsMail(User[] friends) {
		for (int i = 0, size = friends.length; i < size; i++) {
			if (friends[i] != null) {
				mFriendsThumbnails[i].setFriendsMailThumbnailsInfo(friends[i],
						1);
			} else {
				mFriendsThumbnails[i].setEmptyThumbnails();
			}
		}
	}

}
