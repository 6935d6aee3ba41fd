/*
 * Builds an 800x480 panel that lists activity announcements in a vertical scrolling list, one
 * AnnouncementItem row per ActivityAnnounceInfo. The rows live in mAnnouncementItems, which the
 * AnnounceListAdapter reads by reference; refreshListViewContent reuses, appends or drops rows to
 * match new data, installs a fresh adapter and re-lays out the list on the engine's update thread.
 * Tapping a row fetches its detail text from the server the first time, builds an
 * ActivityAnnounceDialog and caches it, and later taps reuse that dialog until the row is
 * refreshed with different data.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ActivityAnnounceDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

public class ActivityAnnouncementView extends AndviewContainer {
	private AndListView mListView;
	
	/**
	 * Row list shared by reference with every AnnounceListAdapter made here, so adding or removing
	 * rows changes what the adapter reports.
	 */
	private ArrayList<AnnouncementItem> mAnnouncementItems = new ArrayList<ActivityAnnouncementView.AnnouncementItem>();

	public ActivityAnnouncementView(List<ActivityAnnounceInfo> mActivityAnnounceInfos) {
		
		super(800f, 480f);
		
		//创建黑灰色背景
		AndviewContainer mBlackGrayBg = UiTools.createBgWithDiWen(755,400);
		// The 755x400 background sits at (22, 65), just around the 750x394 list placed at y 66
		// below.
		mBlackGrayBg.setPosition(22, 65);
		attachChild(mBlackGrayBg);
		
		for(ActivityAnnounceInfo activityAnnounceInfo:mActivityAnnounceInfos){
			mAnnouncementItems.add(new AnnouncementItem(activityAnnounceInfo));
		}
		
		mListView = new AndListView(750, 394, true, ScrollViewport.Direction.vertical, new AnnounceListAdapter(mAnnouncementItems));
		// Centres the list horizontally: 800 / 2 - 750 / 2 gives x = 25.
		mListView.setPosition(this.getWidth() / 2 - mListView.getWidth() / 2, 66);
		mListView.setScrollBarEnable(true);
		attachChild(mListView);

		// Without registering the list as a touch area, scrolling and row taps would not reach it.
		registerTouchArea(mListView);
		
	}
	
	/**
	 * One 727x80 row that draws an announcement's icon, status tab, title, time range, summary and
	 * progress, and acts as its own touch listener.
	 */
	class AnnouncementItem extends AndviewContainer implements AndviewContainer.TouchEventListener{
		private ChangeableTextureSprite mTabSprite = new ChangeableTextureSprite();
		private ChangeableTextureSprite mContentSprite = new ChangeableTextureSprite();
		private ActivityAnnounceInfo mActivityAnnounceInfo;
		private Sprite mBgSprite;
		private ChangeableText mTitleText;
		private ChangeableText mTimeText;
		private ChangeableText mSummarizationText;
		private ChangeableText mProgressText;
		private ActivityAnnounceDialog mDialog;
		
		public AnnouncementItem(ActivityAnnounceInfo mActivityAnnounceInfo){
			super(727, 80);
			
			// Drawn first so the frame, icon and texts attached after it appear on top.
			Sprite bgSprite = new Sprite(190-80, 20-10, GameContext.getResourceFacade().getTextureRegion("21.png"));
			attachChild(bgSprite);
			
			this.mActivityAnnounceInfo = mActivityAnnounceInfo;

			setTouchEventListener(this);
			
			mBgSprite = new Sprite(20, 10, GameContext.getResourceFacade().getTextureRegion("tb015.png"));
			attachChild(mBgSprite);
			
			mContentSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion(mActivityAnnounceInfo.getIconName()));
			// Centres the icon inside the tb015 frame, using the frame's size and the icon's size
			// after its texture is set.
			mContentSprite.setPosition(mBgSprite.getX()+mBgSprite.getWidth()/2-mContentSprite.getWidth()/2, mBgSprite.getY()+mBgSprite.getHeight()/2-mContentSprite.getHeight()/2);
			attachChild(mContentSprite);
			
			// State 0 shows the new label and state 1 the done label; any other state leaves the
			// tab with no texture set.
			if(mActivityAnnounceInfo.getState() == 0){
				mTabSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion("label_blue_new_1.png"));
			}else if(mActivityAnnounceInfo.getState() == 1){
				mTabSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion("label_done_1.png"));
			}
			mTabSprite.setPosition(mBgSprite.getX(), mBgSprite.getY());
			attachChild(mTabSprite);
			
			mTitleText = new ChangeableText(110, 10, ResourceFacade.font_white_22, "", 100);
			mTitleText.setText(mActivityAnnounceInfo.getTitleName());
			mTitleText.setColor(1, 114f/255f, 114f/255f);
			attachChild(mTitleText);
			
			// Placed 10 pixels to the right of the title, using the title width measured after its
			// text was set above.
			mTimeText = new ChangeableText(mTitleText.getX()+mTitleText.getWidth()+10, 10, ResourceFacade.font_white_22, "", 100);
			
			
			// Time text rules, repeated in refreshContent and handleTouchEvent: start and end both
			// 0 give an empty string, start 0 alone gives "(截止到:end)", and a non-zero start gives
			// "(start 到 end)"; the three copies must be changed together.
			if(mActivityAnnounceInfo.getStartTime() == 0){
				if(mActivityAnnounceInfo.getEndTime() == 0){
					mTimeText.setText("");
				}else{
					mTimeText.setText("(截止到:"+StringUtil.getFormatTime(mActivityAnnounceInfo.getEndTime())+")");
				}
			}else{
				mTimeText.setText("("+StringUtil.getFormatTime(mActivityAnnounceInfo.getStartTime())+" 到 "+StringUtil.getFormatTime(mActivityAnnounceInfo.getEndTime())+")");
			}
			mTimeText.setColor(1, 1, 1);
			attachChild(mTimeText);
			
			mSummarizationText = new ChangeableText(110, 40, ResourceFacade.font_white_18, "", 100);
			mSummarizationText.setText(mActivityAnnounceInfo.getActivitySummary());
			attachChild(mSummarizationText);
			
			ChangeableText mText = new ChangeableText(110, 70, ResourceFacade.font_white_18, "点击查看详情", 100);
			mText.setColor(1, 186f/255f, 0);
			attachChild(mText);
			
			// Follows the fixed "点击查看详情" label, offset 10 pixels past its measured width.
			mProgressText = new ChangeableText(mText.getX()+mText.getWidth() + 10, 70, ResourceFacade.font_white_18, "", 100);
			mProgressText.setText(mActivityAnnounceInfo.getCurrentProgress());
			mProgressText.setColor(0, 1, 0);
			attachChild(mProgressText);
		}
		
		/**
		 * Clearing mDialog forces the next tap to fetch detail text again, since the cached dialog
		 * belongs to the previous announcement.
		 */
		public void refreshContent(ActivityAnnounceInfo mActivityAnnounceInfo){
			this.mActivityAnnounceInfo = mActivityAnnounceInfo;
			mDialog = null;
			mContentSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion(mActivityAnnounceInfo.getIconName()));
			mContentSprite.setPosition(mBgSprite.getX()+mBgSprite.getWidth()/2-mContentSprite.getWidth()/2, mBgSprite.getY()+mBgSprite.getHeight()/2-mContentSprite.getHeight()/2);
			
			// With a state other than 0 or 1, the tab keeps whatever texture the previous data
			// gave it.
			if(mActivityAnnounceInfo.getState() == 0){
				mTabSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion("label_blue_new_1.png"));
			}else if(mActivityAnnounceInfo.getState() == 1){
				mTabSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion("label_done_1.png"));
			}
			
			mTitleText.setText(mActivityAnnounceInfo.getTitleName());
			
			
			if(mActivityAnnounceInfo.getStartTime() == 0){
				if(mActivityAnnounceInfo.getEndTime() == 0){
					mTimeText.setText("");
				}else{
					mTimeText.setText("(截止到:"+StringUtil.getFormatTime(mActivityAnnounceInfo.getEndTime())+")");
				}
			}else{
				mTimeText.setText("("+StringUtil.getFormatTime(mActivityAnnounceInfo.getStartTime())+" 到 "+StringUtil.getFormatTime(mActivityAnnounceInfo.getEndTime())+")");
			}
			
			mSummarizationText.setText(mActivityAnnounceInfo.getActivitySummary());
			mProgressText.setText(mActivityAnnounceInfo.getCurrentProgress());
		}
		

		@Override
		public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
			// Acts only when the finger lifts, so a press or drag alone opens nothing.
			if(TouchEvent.ACTION_UP == pSceneTouchEvent.getAction()){
				String time;				
				if(mActivityAnnounceInfo.getStartTime() == 0){
					if(mActivityAnnounceInfo.getEndTime() == 0){
						time="";
					}else{
						time="(截止到:"+StringUtil.getFormatTime(mActivityAnnounceInfo.getEndTime())+")";
					}
				}else{
					time="("+StringUtil.getFormatTime(mActivityAnnounceInfo.getStartTime())+" 到 "+StringUtil.getFormatTime(mActivityAnnounceInfo.getEndTime())+")";
				}
				// 首次点击时向服务器请求详情，之后复用已创建的对话框
				if(mDialog == null){
					requestAnnounceDetailContent(mActivityAnnounceInfo.getId(), time,mActivityAnnounceInfo.getTitleName(),mActivityAnnounceInfo.getSkipIndex());
				}else{
					mDialog.refreshDialog(mActivityAnnounceInfo.getTitleName(), time);
					mDialog.show();
				}
				
			}
			
			return false;
		}
		
		/**
		 * Shows the loading view, then sends the id in field 10; every outcome (send failure,
		 * non-zero response code, success or not connected) hides the loading view again.
		 */
		private void requestAnnounceDetailContent(int id, final String time, final String titleName,final int skipIndex){
			UiTools.showLoadingView(true);
			Request mRequest = RequestFactory.createRequest(CommandID.request_activity_announce_detail);
			mRequest.addField(new Field((byte) 10, id));
			mRequest.Callback = new Request.Callback() {
				
				@Override
				public void onSendFailed(Transaction transaction) {
					AndLog.d("AnnounceItem", "AnnounceDetailFail");
					UiTools.showLoadingView(false);
				}
				
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					
					// A response code byte of 0 counts as success; the detail text is then read
					// from field 80.
					if(mResponse.getField(FieldType.ResponseCode).getByte() == 0){
						AndLog.d("AnnounceItem", "GetAnnounceDetailSuccess");
						String detailContent = mResponse.getField((byte)80).getString();
						AndLog.d("AnnounceItem", "DetailContent:"+detailContent);
						
						// Caching the dialog lets later taps skip the request until refreshContent
						// clears it.
						mDialog = new ActivityAnnounceDialog(titleName, time, detailContent,skipIndex);
						mDialog.show();
						UiTools.showLoadingView(false);
						
					}else{
						AndLog.d("AnnounceItem", "GetAnnounceDetailFail");
						UiTools.showLoadingView(false);
					}
				}
			};
			
			try {
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e) {
				UiTools.showLoadingView(false);
				e.printStackTrace();
			}
		}
		
		
	}
	
	
	/**
	 * Reuses rows by index and appends or trims to match. Example: with 5 rows and 3 new infos,
	 * rows 0 to 2 are refreshed, then rows 4 and 3 are removed.
	 */
	public void refreshListViewContent(ArrayList<ActivityAnnounceInfo> mActivityAnnounceInfos){
			for(int i = 0; i < mActivityAnnounceInfos.size(); i++){
				final ActivityAnnounceInfo activityAnnounceInfo = mActivityAnnounceInfos.get(i);
				
				if(i < mAnnouncementItems.size()){
					AnnouncementItem announcementItem = mAnnouncementItems.get(i);
					announcementItem.refreshContent(activityAnnounceInfo);
				}else{
					mAnnouncementItems.add(new AnnouncementItem(activityAnnounceInfo));
				}
			}
			
			// 移除多余的条目，从末尾开始删除以免跳过
			if(mActivityAnnounceInfos.size() < mAnnouncementItems.size()){
				for(int i = mAnnouncementItems.size() - 1; i >= mActivityAnnounceInfos.size(); i--){
					mAnnouncementItems.remove(i);
				}
			}
			
			// A new adapter over the same list makes the view take the changed row count.
			mListView.setAdapter(new AnnounceListAdapter(mAnnouncementItems));
			
			// The re-layout is posted to the engine's update thread rather than run on the calling
			// thread.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					mListView.reLayout();
				}
			});
	}
	
	/**
	 * Supplies rows to AndListView by position, with a fixed 20-pixel gap between them.
	 */
	class AnnounceListAdapter implements AndListView.AndListAdapter{
		private List<AnnouncementItem> mAccouncementItems;  
		private int gap = 20;  
		
		public AnnounceListAdapter(ArrayList<AnnouncementItem> mAccouncementItems){
			this.mAccouncementItems = mAccouncementItems;
		}

		@Override
		public int getCount() {
			return mAccouncementItems.size();
		}

		@Override
		public AndView getView(int position) {
			return mAccouncementItems.get(position);
		}

		@Override
		public int getGap() {
			return gap;
		}
		
	}

	
}
