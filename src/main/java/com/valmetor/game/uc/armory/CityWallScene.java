/*
 * A two-tab full-screen scene where tab 0 shows an armory view and tab 1 shows a teach view, each
 * built from a server reply. Switching tabs detaches and unregisters one child view and attaches
 * the other. Neither view exists until its tab is first selected; then a request is sent and its
 * callback builds and attaches the view, so it appears only once the reply arrives. The tab
 * handlers and the network callbacks share mCurrentIndex and the two view fields. Closing returns
 * to the back scene and may dispatch a refresh event.
 */
package com.valmetor.game.uc.armory;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.GameScene;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;

public class CityWallScene extends GameScene{
	/**
	 * The four arrays are parallel and indexed by tab number (0 or 1); every loop here hard-codes
	 * the count 2.
	 */
	private AndButton3[] mTabs = new AndButton3[2];
	private Sprite[] mTabSelectedContentSprites = new Sprite[2];
	private Sprite[] mTabSelectedBgSprites = new Sprite[2];
	private Sprite[] mTabNormalBgSprites = new Sprite[2];
	private String[] mTabsSelectedContents = {"yx_hero.png","ruanmei.png"};
	private static final String TAG = "CityWallScene";
	/**
	 * Starts at 0, so a click on tab 0 is ignored by the onClick guard until another tab has been
	 * chosen; the constructor loads neither view.
	 */
	private int mCurrentIndex;
	/**
	 * Stays null until the first successful armory reply creates it.
	 */
	private ArmoryScene mArmoryScene; //city wall[armory page]
	private SoftSisterTeachView mSoftSisterTeachView; //city wall [soft sister teach page]
	private ResourceFacade mResource;
	
	public void setIsFromGoldAllianceView(boolean isFromGoldAlliance) {
		this.mIsFromGoldAllianceView = isFromGoldAlliance;
	}

	/**
	 * Set through the setter and cleared on close, right after the refresh event has been
	 * dispatched.
	 */
	private boolean mIsFromGoldAllianceView = false;
	
	private Scene mBackScene;
	
	public void setBackScene(Scene scene) {
		mBackScene = scene;
	}
	
	/**
	 * The background is attached before the tabs, so the tabs come later in the child list and are
	 * drawn over it.
	 */
	public CityWallScene(Scene parentScene){
		mBackScene = parentScene;
		mResource = GameContext.getResourceFacade();
		initBackgroud();
		initTabButtons();
	}
	
	private void initBackgroud(){
		AndviewContainer bg = UiTools.getBackground(true, new UiTools.CloseListener() {
			@Override
			public void close() {
				// Switches the zoom effect off before leaving; it is only switched on in the teach
				// reply callback.
				if (mSoftSisterTeachView != null) {
					mSoftSisterTeachView.setTeachLifeButtonZoomable(false);
				}
				
				GameContext.setCurrentScene(mBackScene);
				if (mIsFromGoldAllianceView) {
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_gold_alliance_view);
					mIsFromGoldAllianceView = false;
	          }
			}
		});
		this.attachChild(bg);
		this.registerTouchArea(bg);
	}
	
	private void initTabButtons (){
		for (int i=0; i<2; i++) {
			// Content sprites are sized 103x38 and scaled about (61,27), so the 0.8 scale used for
			// unselected tabs shrinks around that point.
			mTabSelectedContentSprites[i] = new Sprite(0, 0,mResource.getTextureRegion(mTabsSelectedContents[i] ));
			mTabSelectedContentSprites[i].setSize(103, 38);
			mTabSelectedContentSprites[i].setScaleCenter(61, 27);
			
			mTabNormalBgSprites[i] = new Sprite(0, 0,mResource.getTextureRegion("jm_label.png"));
			mTabNormalBgSprites[i].setSize(122, 54);
			
			mTabSelectedBgSprites[i] = new Sprite(0, 0,mResource.getTextureRegion("jm_label_selected.png"));
			mTabSelectedBgSprites[i].setSize(122, 54);
			
			// Copied into a final local because the anonymous onClick cannot capture the changing
			// loop variable i.
			final int temp = i;
			mTabs[i] = new AndButton3(122,54){
				@Override
				protected void onClick(AndButton3 andButton3) {
					if (temp != mCurrentIndex) {
						tabClicked((byte)temp);
					}
				}
			};
			mTabs[i].setNormalBg(mTabNormalBgSprites[i]);
			mTabs[i].setSelectedBg(mTabSelectedBgSprites[i]);
			mTabs[i].setContent(mTabSelectedContentSprites[i]);
			// x = 13 + i*122 puts tab 0 at 13 and tab 1 at 135, so the two 122-wide tabs sit side
			// by side.
			mTabs[i].setPosition(13 + i*122, 0);
			attachChild(mTabs[i]);
			registerTouchArea(mTabs[i]);
		}
	}
	
	/**
	 * Takes a boxed Byte, so the (byte) value from onClick is autoboxed; the index must be 0 or 1
	 * or the array accesses throw.
	 */
	public void tabClicked(final Byte index) {
		mCurrentIndex = index.byteValue();
		// Every tab is first reset to unselected, so exactly one tab ends up selected. The
		// selected tab then shows its selected background as its normal background, with its
		// content at scale 1.0 instead of 0.8.
		for (int m = 0; m < 2; m++) {
		mTabs[m].setSelected(false);
		mTabs[m].setNormalBg(mTabNormalBgSprites[m]);
		mTabSelectedContentSprites[m].setScale(0.8f);
		}
		mTabs[index.byteValue()].setNormalBg(mTabSelectedBgSprites[index.byteValue()]);
		mTabSelectedContentSprites[index.byteValue()].setScale(1.0f);
		mTabs[index.byteValue()].setSelected(true);
		
		if (index.byteValue() == 0) {
			//hide esle
			if (mSoftSisterTeachView != null) {
				mSoftSisterTeachView.detachSelf();
				unregisterTouchArea(mSoftSisterTeachView);
			}
			
			// The first selection only sends a request, and the callback attaches the view later.
			// Later selections reattach the existing view without fetching again.
			if (mArmoryScene == null) {
				initArmoryView();
			}else {
				attachChild(mArmoryScene);
				registerTouchArea(mArmoryScene);
			}
		}else if(index.byteValue() == 1){
			//hide esle
			if (mArmoryScene != null) {
				mArmoryScene.detachSelf();
				unregisterTouchArea(mArmoryScene);
			}
			
			// Unlike the armory tab, an existing teach view is refreshed from the server each time
			// tab 1 is selected.
			if (mSoftSisterTeachView == null) {
				initSoftSisterTeachView(false);
			}else {
				refreshSoftSisterTeach(false);
				// If the view still has a parent, it is detached and reattached as a task run on
				// the engine's update thread rather than straight away.
				if (mSoftSisterTeachView.hasParent()) {
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							mSoftSisterTeachView.detachSelf();
							attachChild(mSoftSisterTeachView);
							registerTouchArea(mSoftSisterTeachView);
						}
					});
				}else {
					attachChild(mSoftSisterTeachView);
					registerTouchArea(mSoftSisterTeachView);
				}
			}
		}
	}
	
	/**
	 * Does the same work as tabClicked(1) but also passes the zoom flag on. Because mCurrentIndex
	 * is forced to 1, the index-0 branch below never runs.
	 */
	public void gotoSoftSisterTeachView(boolean isTeachLifeButtonZooming) {
		mCurrentIndex = 1;
		for (int m = 0; m < 2; m++) {
		mTabs[m].setSelected(false);
		mTabs[m].setNormalBg(mTabNormalBgSprites[m]);
		mTabSelectedContentSprites[m].setScale(0.8f);
		}
		mTabs[mCurrentIndex].setNormalBg(mTabSelectedBgSprites[mCurrentIndex]);
		mTabSelectedContentSprites[mCurrentIndex].setScale(1.0f);
		mTabs[mCurrentIndex].setSelected(true);
		
		if (mCurrentIndex == 0) {
			//hide esle
			if (mSoftSisterTeachView != null) {
				mSoftSisterTeachView.detachSelf();
				unregisterTouchArea(mSoftSisterTeachView);
			}
			
			if (mArmoryScene == null) {
				initArmoryView();
			}else {
				attachChild(mArmoryScene);
				registerTouchArea(mArmoryScene);
			}
		}else if(mCurrentIndex == 1){
			//hide esle
			if (mArmoryScene != null) {
				mArmoryScene.detachSelf();
				unregisterTouchArea(mArmoryScene);
			}
			
			if (mSoftSisterTeachView == null) {
				initSoftSisterTeachView(isTeachLifeButtonZooming);
			}else {
				refreshSoftSisterTeach(isTeachLifeButtonZooming);
				if (mSoftSisterTeachView.hasParent()) {
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							mSoftSisterTeachView.detachSelf();
							attachChild(mSoftSisterTeachView);
							registerTouchArea(mSoftSisterTeachView);
						}
					});
				}else {
					attachChild(mSoftSisterTeachView);
					registerTouchArea(mSoftSisterTeachView);
				}
			}
		}
	}
	
	/**
	 * Detaches both views, selects tab 0 and always fetches fresh armory data. The old
	 * mArmoryScene is replaced only when the new reply succeeds.
	 */
	public void refreshArmoryView() {
		if (mArmoryScene != null) {
			mArmoryScene.detachSelf();
			unregisterTouchArea(mArmoryScene);
		}
		if (mSoftSisterTeachView != null) {
			mSoftSisterTeachView.detachSelf();
			unregisterTouchArea(mSoftSisterTeachView);
		}
		
		mCurrentIndex = 0;
		for (int m = 0; m < 2; m++) {
		mTabs[m].setSelected(false);
		mTabs[m].setNormalBg(mTabNormalBgSprites[m]);
		mTabSelectedContentSprites[m].setScale(0.8f);
		}
		mTabs[mCurrentIndex].setNormalBg(mTabSelectedBgSprites[mCurrentIndex]);
		mTabSelectedContentSprites[mCurrentIndex].setScale(1.0f);
		mTabs[mCurrentIndex].setSelected(true);
		
		initArmoryView();
	}
	
	/**
	 * mCurrentIndex is set only when connected; otherwise only the connection dialog is shown.
	 */
	private void initArmoryView(){
		 if (GameContext.getClient().isConnected()) {
		 mCurrentIndex = 0;	
		 UiTools.showLoadingView(true);
		 LRSGClient client = GameContext.getClient();
		 final Request request = RequestFactory.createRequest(CommandID.armoryinfo_request);
		 int uid = GameConfigs.getUserId();
		 AndLog.d(TAG,"uid" + uid);
		 // Field 10 carries the user id from GameConfigs.
		 request.addField(new Field((byte)10, uid));
		 request.setStateObject(Boolean.FALSE);
		 request.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					// A response code of 0 counts as success. Fields 11, 12 and 15 are read as
					// ints, and the player list, fight record and announcement are parsed from the
					// same response.
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						int leftFightTimes = response.getField((byte)11).getInt();
						int goldCanBeGet = response.getField((byte)12).getInt();
						int playerRank = response.getField((byte)15).getInt();
						AndLog.d(TAG,"leftFightTimes" + leftFightTimes);
						AndLog.d(TAG,"goldCanBeGet" + goldCanBeGet);
						AndLog.d(TAG,"playerRank" + playerRank);
						ArmoryDatas armoryDatas = new ArmoryDatas();
						armoryDatas.setMapPlayers(GameContext.mLrsgProcedure.getArmoryPlayerList(response));
						armoryDatas.setFightRecord(GameContext.mLrsgProcedure.getArmoryFightRecord(response));
						armoryDatas.setAnnouceSystem(GameContext.mLrsgProcedure.getArmoryFightAnnoucement(response));
						armoryDatas.setLeftFightTimes(leftFightTimes);
						armoryDatas.setGoldCanBeGet(goldCanBeGet);
						armoryDatas.setPlayerRank(playerRank);
						
						// Each successful reply creates a new ArmoryScene and also registers it
						// with GameContext before attaching it here.
						mArmoryScene = new ArmoryScene(GameContext.getEngine().getScene(),armoryDatas);
						GameContext.setArmoryScene(mArmoryScene);
						UiTools.showLoadingView(false);
						attachChild(mArmoryScene);
						registerTouchArea(mArmoryScene);
					}else {
						// Both failure callbacks hide the loading view and show the same toast.
						GameContext.toast("英雄榜请求发送失败");
						AndLog.d(TAG, "英雄请求发送失败");
						UiTools.showLoadingView(false);
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					AndLog.d(TAG, "英雄请求发送失败");
					UiTools.showLoadingView(false);
					GameContext.toast("英雄榜请求发送失败");
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
		}else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	
	private void initSoftSisterTeachView(boolean isTeachLifeButtonZooming){
		requestSoftSisterTeachInfo(true, isTeachLifeButtonZooming);
	}
	
	private void refreshSoftSisterTeach(boolean isTeachLifeButtonZooming) {
		requestSoftSisterTeachInfo(false, isTeachLifeButtonZooming);
	}
	
	/**
	 * ifCreatNewView decides whether the reply constructs and attaches a new view (first visit) or
	 * refreshes the existing one. A refresh needs mSoftSisterTeachView to be non-null already.
	 */
	private void requestSoftSisterTeachInfo (final boolean ifCreatNewView, final boolean isTeachLifeButtonZooming) {
		if (GameContext.getClient().isConnected()) {
		 UiTools.showLoadingView(true);
		 LRSGClient client = GameContext.getClient();
		 final Request request = RequestFactory.createRequest(CommandID.request_soft_sister_teach_info);
		 request.setStateObject(Boolean.FALSE);
		 request.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						// Field 10 is a byte blob read in a fixed order: a level and corn, then
						// four pairs of a skipped byte followed by an int level, then four counter
						// ints. Any change to the server layout shifts every later read.
						ByteStreamReader sstReader = new ByteStreamReader(response.getField((byte)10).getValue());
						int sstLevel = sstReader.getInt();
						int corn = sstReader.getInt();
						sstReader.getByte();
						int atkTeachLevel = sstReader.getInt();
						sstReader.getByte();
						int armyTeachLevel = sstReader.getInt();
						sstReader.getByte();
						int defTeachLevel = sstReader.getInt();
						sstReader.getByte();
						int lifeTeachLevel = sstReader.getInt();
						
						int leftTeachTimes = sstReader.getInt();
						int buyTimesToday = sstReader.getInt();
						int totalTimesCanBuy = sstReader.getInt(); 
						int tenDollarsCanBuyTimes = sstReader.getInt();
						
						//如果是新建，就new一个独特的View出来
						if (ifCreatNewView) {
							// The levels are read in the order atk, army, def, life but passed as
							// atk, def, army, life.
							mSoftSisterTeachView = new SoftSisterTeachView(sstLevel,new int[]{atkTeachLevel,defTeachLevel,armyTeachLevel,lifeTeachLevel},
								corn, leftTeachTimes,buyTimesToday, totalTimesCanBuy, tenDollarsCanBuyTimes);
							attachChild(mSoftSisterTeachView);
							registerTouchArea(mSoftSisterTeachView);
						}else {
							// A refresh passes only the levels, corn and leftTeachTimes; the three
							// purchase counters are read but not used on this path.
							mSoftSisterTeachView.refresh(sstLevel,new int[]{atkTeachLevel,defTeachLevel,armyTeachLevel,lifeTeachLevel},corn, leftTeachTimes);
						}
						// Zoom is only ever switched on here; a false flag leaves any current zoom
						// state as it is.
						if (isTeachLifeButtonZooming) {
							mSoftSisterTeachView.setTeachLifeButtonZoomable(true);
						}
						UiTools.showLoadingView(false);
					}else {
						GameContext.toast("获取信息失败！");
						UiTools.showLoadingView(false);
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("获取信息失败！");
					AndLog.d(TAG, "获取信息失败！");
					UiTools.showLoadingView(false);
				}
			};
			// When not connected at send time, the loading view is hidden and a toast is shown.
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				GameContext.toast("获取信息失败！");
				e.printStackTrace();
				UiTools.showLoadingView(false);
			}
		}else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
}
