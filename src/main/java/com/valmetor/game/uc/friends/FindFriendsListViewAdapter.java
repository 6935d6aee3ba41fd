/*
 * Feeds the horizontal friend list with columns built from a list of thumbnails, two cards per
 * column, and edits that list by user id. A card whose uid is -1 is an empty placeholder: it is
 * left out of the friend count and can be removed singly or all at once. The list is kept by
 * reference, so the scene's thumbnail list and this adapter always change together.
 */
package com.valmetor.game.uc.friends;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.ui.FriendsThumbnails;

import java.util.ArrayList;

import org.anddev.andengine.myext.AndView;

public class FindFriendsListViewAdapter implements AndListView.AndListAdapter{

	private int mGap;
	private ArrayList<FriendsThumbnails> mViews;
	
	public FindFriendsListViewAdapter(ArrayList<FriendsThumbnails> list){
		mViews = list;
		mGap = 54;
	}
	
	@Override
	public int getCount() {
		// Rounds up, so 5 thumbnails give 3 columns and the last column holds one card.
		return (mViews.size()+1)/2;
	}


	@Override
	public AndView getView(int index){
		// Each call builds a new 132x317 column. Each thumbnail is detached from its earlier
		// column first, so the new column can take it over.
		AndviewContainer andviewContainer = new AndviewContainer(132, 317);
		FriendsThumbnails friendsThumbnails = mViews.get(index * 2);
		friendsThumbnails.detachSelf();
		andviewContainer.attachChild(friendsThumbnails);
		andviewContainer.registerTouchArea(friendsThumbnails);
		friendsThumbnails.setPosition(0, 0);
		if (index*2+1 < mViews.size()){
			FriendsThumbnails secdThumbnails = mViews.get(index *2 +1);
			secdThumbnails.detachSelf();
			andviewContainer.attachChild(secdThumbnails);
			andviewContainer.registerTouchArea(secdThumbnails);
			// The second card sits 165 px below the first. For an odd-sized list the last column
			// has no second card.
			secdThumbnails.setPosition(0, 165);
		}
		return andviewContainer;
	}

	public void unRegisterTouchArea() {
	}


	@Override
	public int getGap() {
		return mGap;
	}
	
	public void addListViews(FriendsThumbnails friendsThumbnails){
		mViews.add(friendsThumbnails);
	}
	
	public void deleteListViews(int i){
		mViews.remove(i);
	}
	
	public void deleteUserInFindFriendScene(User user){
		long mUserID = user.getID();
		for (int i=0;i<mViews.size();i++){
			// Stops at the first match, so only one card is removed even if the id appears more
			// than once.
			if (mViews.get(i).getFriendUid() == mUserID){
				deleteListViews(i);
				break;
			}
		}
	}
	
	public void deleteOneEmptyCard(){
		for (int i=0;i<mViews.size();i++){
			if (mViews.get(i).getFriendUid() == -1){
				mViews.remove(i);
				break;
			}
		}
	}
	
	public void deleteAllEmptyCard(){
		for (int i=0;i<mViews.size();i++){
			if (mViews.get(i).getFriendUid() == -1){
				mViews.remove(i);
				// Steps back so that the element shifted into slot i is checked as well. Without
				// this, the second of two adjacent empty cards would be skipped.
				i--;
			}
		}		
	}

	public int getFriendsNum(){
		int n = 0;
		for (int i=0;i<mViews.size();i++){
			// Counts every card except placeholders, e.g. 5 players and 1 empty card give 5.
			if (mViews.get(i).getFriendUid() != -1){
				n++;
				}
		}
		return n;
	}
	
	public boolean getIfPlayerInList(int playerUid){
		boolean isIn = false;
		for (FriendsThumbnails friendsThumbnails : mViews){
			if (friendsThumbnails.getFriendUid() == playerUid){
				isIn = true;
				break;
			}
		}
		return isIn;
	}
}
