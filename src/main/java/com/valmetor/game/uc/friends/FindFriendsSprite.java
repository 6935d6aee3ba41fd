/*
 * Shows eight friend thumbnails in a fixed grid of two rows of four. One hidden detail card lies
 * on top; it opens for the clicked thumbnail and is hidden again by its close callback.
 * setFindFriends fills the slots in order from a User array, and any slot past the array's length
 * keeps what it showed before.
 */
package com.valmetor.game.uc.friends;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.ui.FriendsThumbnails;

public class FindFriendsSprite extends AndviewContainer{ 
	
	private FriendsCardSprite mFriendsCardSprite;
	private FriendsThumbnails[] mFriendsThumbnails = new FriendsThumbnails[8];
	/**
	 * x and y of each slot: the top row is at y 100 and the bottom row at y 280.
	 */
	private int[][] ThumbnailsPosition = {
			{54, 100}, {244, 100}, {431, 100}, {619, 100},
			{54, 280}, {244, 280}, {431, 280}, {619, 280}};		//好友头像的位置
	
	public FindFriendsSprite(){
		super();
		mFriendsCardSprite = new FriendsCardSprite();
		FriendsCardSprite.FrendsCardsSpritsListener mFrendsCardsSpritsListener = 
				new FriendsCardSprite.FrendsCardsSpritsListener(){
			@Override
			public void onClickedClose() {
				mFriendsCardSprite.setVisible(false);
			}
		};
		mFriendsCardSprite.setListener(mFrendsCardsSpritsListener);
		mFriendsCardSprite.setVisible(false);
		mFriendsCardSprite.setPosition(0, 0);

		for (int i=0;i<mFriendsThumbnails.length;i++){
			mFriendsThumbnails[i] = new FriendsThumbnails();
			final FriendsThumbnails Thumbnails = mFriendsThumbnails[i];
			FriendsThumbnails.FriendsThumbnailsListener mFriendsThumbnailsListener =
					new FriendsThumbnails.FriendsThumbnailsListener(){
				@Override
				public void onClickedFriendsThumbnails() {
					// Builds a new FriendPlayer from the thumbnail's getFriends value on each
					// click.
					mFriendsCardSprite.SetFriendsCardSprite(new FriendPlayer(Thumbnails.getFriends()));
					mFriendsCardSprite.setVisible(true);
					mFriendsCardSprite.show();
				}
			};
			mFriendsThumbnails[i].setListener(mFriendsThumbnailsListener);
			attachChild(mFriendsThumbnails[i]);
			registerTouchArea(mFriendsThumbnails[i]);
			mFriendsThumbnails[i].setPosition(ThumbnailsPosition[i][0], ThumbnailsPosition[i][1]);
		}
		// Attached last so the card draws above every thumbnail.
		attachChild(mFriendsCardSprite);
	}
	
	public void setFindFriends(User[] friends){
		int size = friends.length;
		// friends may hold at most eight entries, the number of slots.
		for (int i=0;i<size;i++){
			mFriendsThumbnails[i].setFindFriendsThumbnailsInfo(friends[i]);
		}
	}
}
