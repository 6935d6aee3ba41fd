/*
 * Builds one 353x50 row of the rob-message list. The row has two lines of text, "time nickname,"
 * and "抢走了你的 吃货蛋糕<letter> X<count>", with a "抢回来！" button aligned to the right. A click on the
 * button asks the scene's current rob page to start a fight with the robber ID and cake type
 * stored in the row. The nested adapter hands a list of these rows to AndListView, with a 15-pixel
 * gap between rows.
 */
package com.valmetor.game.uc.getAssistantViaCake;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;

/** 抢吃货蛋糕的ListView里的message
 * 
 */
public class RobCakeMessageItem extends AndviewContainer {
	private int mCakeType;
	private Text mTimeText;
	private Text mNickText;
	private Text mSignText;
	private Text mGetText;
	private Text mEquipText;
	private int mRoberID;
	
	
	/**
	 * cakeType is a byte but is kept in an int field, and it is passed on unchanged to
	 * requestFightPlayer.
	 */
	public RobCakeMessageItem(int roberID, String timeStr, String nickName, byte cakeType, int cakenum) {
		super(353, 50);
		this.mCakeType = cakeType;
		
		// Maps 0→S, 1→A, 2→B and 3→C; any other value keeps S.
		String cakeTypeString = "S";
		switch (cakeType) {
		case 0:
			cakeTypeString = "S";
			break;
		case 1:
			cakeTypeString = "A";
			break;
		case 2:
			cakeTypeString = "B";
			break;
		case 3:
			cakeTypeString = "C";
			break;
		default:
			break;
		}
		
		mRoberID = roberID;
		
		//time
		mTimeText = new Text(0, 2f, ResourceFacade.font_white_18, timeStr);
		//nickname
		mNickText = new Text(mTimeText.getWidth() + 2f, 2f, ResourceFacade.font_white_18, nickName);
		mNickText.setColor(1f, 0.8156863f, 0.15294118f);
		
		//逗号
		mSignText = new Text(mNickText.getX() + mNickText.getWidth() + 2f, 2f, ResourceFacade.font_white_18, ",");
		//抢走了你的
		mGetText = new Text(0, mTimeText.getY() + mTimeText.getHeight() + 2f, ResourceFacade.font_white_18, "抢走了你的");
		//equip
		mEquipText = new Text(mGetText.getX() + mGetText.getWidth() + 2f, mTimeText.getY() + mTimeText.getHeight() + 2f, ResourceFacade.font_white_18, "吃货蛋糕"+cakeTypeString+"  X" + cakenum);
		mEquipText.setColor(1f, 0.8156863f, 0.15294118f);
		
		attachChild(mTimeText);
		attachChild(mNickText);
		attachChild(mSignText);
		attachChild(mGetText);
		attachChild(mEquipText);
		
		// 抢回来按钮
		AnimButton robBackButton = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// The rob page is looked up through GameContext at click time, so getRobCakeView()
				// must be non-null when the button is pressed.
				GameContext.getAssistantScene().getFoodieView().getRobCakeView().requestFightPlayer(
						mRoberID, mCakeType);
			}
		};
		
		robBackButton.setNormalBg(
				new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		robBackButton.setContent(
				new Text(0, 0, ResourceFacade.font_white_22, "抢回来！"));
		// A 127-wide button at x=226 sits flush with the row's right edge.
		robBackButton.setPosition(
				353 - 127,
				0);
		
		this.attachChild(robBackButton);
		this.registerTouchArea(robBackButton);
	}
	
	/**
	 * 抢吃货蛋糕界面中的ListView的数据源
	 *
	 */
	public static class RobMsgListViewAdapter implements AndListView.AndListAdapter {
		
		// 两个messageItem之间的空隙
		private int mGap = 15;
		private ArrayList<RobCakeMessageItem> msgViews;

		public RobMsgListViewAdapter(ArrayList<RobCakeMessageItem> msgViews) {
			// Keeps the caller's list by reference, so changes made to that list show up in the
			// adapter's count and rows.
			this.msgViews = msgViews;
		}
		
		public void setListItems(ArrayList<RobCakeMessageItem> msgViews) {
			this.msgViews = msgViews;
		}

		@Override
		public int getCount() {
			return msgViews.size();
		}

		@Override
		public AndView getView(int position) {
			return msgViews.get(position);
		}

		@Override
		public int getGap() {
			return mGap;
		}

		public ArrayList<RobCakeMessageItem> getListItems() {
			return this.msgViews;
		}
		
		public void deleteListViews(int index) {
			// Removes the row from the shared list by position; an index outside the list throws
			// IndexOutOfBoundsException.
			msgViews.remove(index);
		}
	}
}
