/*
 * A screen that shows three difficulty levels of an activity battle, each with a button whose
 * caption and background reflect how many free and paid attempts remain. Clicking a button either
 * starts a free fight or, after a money check and a confirmation dialog, a paid one. Both paths
 * call requestMonsterInfo, which asks the server for a monster, builds a MapPlayer from local
 * stage data and starts a BattleTools battle. A background request then reports the fight and
 * refreshes that level's counters and button. All three buttons are unregistered from touch while
 * a request or dialog is pending and registered again on each outcome the callbacks handle.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.database.StageConfigDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.stage.NpcFigure;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

/**
 * Fixed-size 641 by 389 container whose six counters hold the per-difficulty attempt state that
 * the buttons display and the click handler checks.
 */
public class PearchGardenView extends AndviewContainer {
	final static private String TAG = "PearchGardenView";
	/**
	 * Local stage data used to turn the server's monster id into an NPC, its package id and its
	 * assistants.
	 */
	private StageConfigDatabase mStageConfigDatabase=GameContext.getStageConfigDatabase();
	
	/**
	 * Kept only as set by the constructor; the counters below are copied from it and are then
	 * updated from server responses.
	 */
	private ActivityInfo mCurrentActivityInfo;
	
	/**
	 * Difficulty 1 button with its free and paid attempts left; difficulties 2 and 3 follow the
	 * same pattern below.
	 */
	private AnimButton mNormalButton;
	private int mNormalFreeLeftTimes;
	private int mNormalCostLeftTimes;
	private AnimButton mHeroButton;
	private int mHeroFreeLeftTimes;
	private int mHeroCostLeftTimes;
	private AnimButton mLengendButton;
	private int mLengendFreeLeftTimes;
	private int mLengendCostLeftTimes;
	
	/**
	 * Copies the six counters before building the buttons, because initButtons reads them for
	 * captions and backgrounds.
	 */
	public PearchGardenView(ActivityInfo mActivityInfo){
		super(641f, 389f);
		mCurrentActivityInfo=mActivityInfo;
		mNormalFreeLeftTimes=mActivityInfo.getNormalFreeLeft();
		mNormalCostLeftTimes=mActivityInfo.getNormalCostLeft();
		
		mHeroFreeLeftTimes=mActivityInfo.getHeroFreeLeft();
		mHeroCostLeftTimes=mActivityInfo.getHeroCostLeft();
		
		mLengendFreeLeftTimes=mActivityInfo.getLengendFreeLeft();
		mLengendCostLeftTimes=mActivityInfo.getLengendCostLeft();
		
		// Background first so the button sprites attached afterwards are drawn on top of it.
		initBackground();
		initButtons();
	}
	
	private void initBackground(){
		Sprite mBg=new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("taoyuanjizhan.jpg"));
		attachChild(mBg);
		
		Sprite mNormalSprite=new Sprite(520, 115, GameContext.getResourceFacade().getTextureRegion("putong.png"));
		attachChild(mNormalSprite);
		
		Sprite mHeroSprite=new Sprite(520, 205, GameContext.getResourceFacade().getTextureRegion("yingxiong.png"));
		attachChild(mHeroSprite);
		
		Sprite mLengendSprite=new Sprite(520, 290, GameContext.getResourceFacade().getTextureRegion("chuanqi.png"));
		attachChild(mLengendSprite);
	}
	
	/**
	 * Each anonymous button passes its fixed difficulty number (1, 2 or 3) to
	 * doFightButtonClicked. Each gets a gray background when both counters are zero, otherwise the
	 * normal one.
	 */
	private void initButtons(){
		mNormalButton=new AnimButton(127,50) {
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				doFightButtonClicked(1);
			}
		};
		mNormalButton.setPosition(508, 151);
		mNormalButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, getButtonContent(1)));
		if(isUseUpTimes(1)){
			mNormalButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
		}else{
			mNormalButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		}
		// Touch registration here is what unRegisterButtons and registerButtons later toggle to
		// block repeated clicks.
		registerTouchArea(mNormalButton);
		attachChild(mNormalButton);
		
		mHeroButton=new AnimButton(127,50) {
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				doFightButtonClicked(2);
			}
		};
		mHeroButton.setPosition(508, 239);
		mHeroButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, getButtonContent(2)));
		if(isUseUpTimes(2)){
			mHeroButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
		}else{
			mHeroButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		}
		registerTouchArea(mHeroButton);
		attachChild(mHeroButton);
		
		mLengendButton=new AnimButton(127,50) {
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				doFightButtonClicked(3);
			}
		};
		mLengendButton.setPosition(508, 325);
		mLengendButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, getButtonContent(3)));
		if(isUseUpTimes(3)){
			mLengendButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
		}else{
			mLengendButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		}
		registerTouchArea(mLengendButton);
		attachChild(mLengendButton);
	}
	
	/**
	 * Maps a difficulty number to its counter pair and reports true only when both are exactly
	 * zero. An unknown number leaves both at -1, so it returns false.
	 */
	private boolean isUseUpTimes(int difficultyType){
		int mFreeLeftTimes=-1;
		int mCostLeftTimes=-1;
		switch(difficultyType){
		case 1:
			mFreeLeftTimes=mNormalFreeLeftTimes;
			mCostLeftTimes=mNormalCostLeftTimes;
			break;
		case 2:
			mFreeLeftTimes=mHeroFreeLeftTimes;
			mCostLeftTimes=mHeroCostLeftTimes;
			break;
		case 3:
			mFreeLeftTimes=mLengendFreeLeftTimes;
			mCostLeftTimes=mLengendCostLeftTimes;
			break;
		}
		if(mFreeLeftTimes==0&&mCostLeftTimes==0){
			return true;
		}
		return false;
	}
	/**
	 * Chooses the caption from the level's counters. Example: free 2 gives the free text with 2;
	 * free 0 and paid 3 gives the paid text with 3; both 0 gives the used-up text; an unknown
	 * difficulty leaves free at -1 and yields the data-error text.
	 */
	private String getButtonContent(int difficultyType){
		int mFreeLeftTimes=-1;
		int mCostLeftTimes=-1;
		switch(difficultyType){
		case 1:
			mFreeLeftTimes=mNormalFreeLeftTimes;
			mCostLeftTimes=mNormalCostLeftTimes;
			break;
		case 2:
			mFreeLeftTimes=mHeroFreeLeftTimes;
			mCostLeftTimes=mHeroCostLeftTimes;
			break;
		case 3:
			mFreeLeftTimes=mLengendFreeLeftTimes;
			mCostLeftTimes=mLengendCostLeftTimes;
			break;
		}
		return mFreeLeftTimes==-1?"数据异常":
			(mFreeLeftTimes>0?International.getString(R.string.activity_jidou_btn_content_free, mFreeLeftTimes):
				(mCostLeftTimes>0?International.getString(R.string.activity_jidou_btn_content_cost, mCostLeftTimes):
					International.getString(R.string.activity_jidou_btn_content_userup)));
	}
	
	/**
	 * Decides between a free fight, a paid fight and a toast from the clicked level's counters.
	 * Free attempts are used before paid ones.
	 */
	private void doFightButtonClicked(int difficultyType){
		// Needs both a live connection and the GameContext.isCanGetPrice flag; otherwise only the
		// network dialog is shown.
		if(GameContext.getClient().isConnected()&& GameContext.isCanGetPrice){
			int mFreeLeftTimes=-1;
			int mCostLeftTimes=-1;
			
			switch(difficultyType){
			case 1:
				mFreeLeftTimes=mNormalFreeLeftTimes;
				mCostLeftTimes=mNormalCostLeftTimes;
				break;
			case 2:
				mFreeLeftTimes=mHeroFreeLeftTimes;
				mCostLeftTimes=mHeroCostLeftTimes;
				break;
			case 3:
				mFreeLeftTimes=mLengendFreeLeftTimes;
				mCostLeftTimes=mLengendCostLeftTimes;
				break;
			}
			
			// Buttons are disabled before the request so a second tap cannot start a parallel
			// fight; the callbacks re-enable them.
			if(mFreeLeftTimes>0){
				unRegisterButtons();
				requestMonsterInfo(7,difficultyType,true,0);
			}else if(mFreeLeftTimes==0&&mCostLeftTimes>0){
				unRegisterButtons();
				// The price index grows as paid attempts are used: with 3 paid left the index is
				// 3-3+1=1, with 1 left it is 3.
				int moneyCost=PriceManager.getInstance().getGoldJehadCost(3 - mCostLeftTimes + 1);
				
				// When money is short and a not-enough view exists, that view replaces the dialog
				// and the buttons are re-enabled. If the view is null, flow continues to the cost
				// dialog.
				if (GameResourceProxy.getInstance().getGameResource(
						GameResourceType.money) < moneyCost) {
					GameResourceNotEnoughView view = GameContext
							.getMoneyNotEnoughView();
					if (view != null) {
						view.setTotalNeedResourceNum(moneyCost);
						view.show();
						registerButtons();
						return;
					}
				}
				AndLog.d(TAG, "Price:"+moneyCost);
				// The activity type 7 is passed through to requestMonsterInfo as request field 10.
				showCostDialog(7,difficultyType,moneyCost,mCostLeftTimes);
			}else{
				// Reached when free attempts are 0 and paid are 0 or less, or for an unknown
				// difficulty.
				GameContext.toast("每个难度只可挑战5次，下次活动继续加油吧~！");
			}
		}else{
			GameContext.showNetWorkConnectionDialog();
		}
	}
	
	/**
	 * Builds a confirmation panel showing the cost and attempts left. The fight request is sent
	 * only from the OK handler, with isFree false so the cost is later deducted.
	 */
	private void showCostDialog(final int type, final int difficultyType, final int cost, final int leftTimes) {
		String title = "进行挑战";
		AndviewContainer mContent = new AndviewContainer(433f, 289f);
		
		
		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green, cost, false);
		Sprite iconSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb047.png"));
		// Centres the icon-plus-number pair around x=216: with a 40 px icon and a 60 px number,
		// the icon sits at 216-20-30=166 and the number at 216+20-30+4=210, leaving a 4 px gap.
		iconSprite.setPosition(216f - iconSprite.getWidth() / 2 - moneyCostEntity.getWidth() / 2, 125f);
		moneyCostEntity.setPosition(216f + iconSprite.getWidth() / 2 - moneyCostEntity.getWidth() / 2 + 4, 136f);
		
		Text messageTexts = new Text(0, 0, ResourceFacade.font_brown_24, "本次挑战需要消费美钞：");
		messageTexts.setPosition(216f - messageTexts.getWidth() / 2, 80f);
		
		Text mLeftTimes = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.activtty_jidou_left_times, leftTimes));
		mLeftTimes.setPosition(216f - mLeftTimes.getWidth() / 2, 180f);
		
		mContent.attachChild(moneyCostEntity);
		mContent.attachChild(iconSprite);
		mContent.attachChild(messageTexts);
		mContent.attachChild(mLeftTimes);
		
		LRSGDialog mDialog = new LRSGDialog(title, mContent, "开始挑战", true);
		mDialog.setListener(new LRSGDialog.DialogListener() {
			
			@Override
			public void onOkClicked() {
				// Passes the cost along so requestReduceFightLeftTimes can subtract it once the
				// server answers.
				requestMonsterInfo(type, difficultyType,false,cost);
			}
			
			@Override
			public void onDismissed2() {
				// Dismissing the dialog re-enables the buttons that doFightButtonClicked disabled.
				super.onDismissed();
				registerButtons();
			}
		});
		mDialog.show();

	}
	
	/**
	 * Sends type and difficulty to the server and, on a success code, builds the enemy locally and
	 * starts the battle. It hides the loading view and re-enables the buttons on send failure, on
	 * an error code, on flag 1 or 2, on an exception, or after starting the fight.
	 */
	private void requestMonsterInfo(int type,final int difficultyType,boolean isFree,final int cost){
		if(GameContext.getClient().isConnected()){
			
			UiTools.showLoadingView(true);
			final LRSGClient client = GameContext.getClient();
			// Request field 10 carries the activity type and field 11 the difficulty number.
			Request request=RequestFactory.createRequest(CommandID.request_activity_goldjehad_fight_player_info);
			request.addField(new Field((byte)10,type));
			request.addField(new Field((byte)11,difficultyType));
			
			// Copied into a final local so the anonymous callback and the later thread can read
			// it.
			final boolean isFree1=isFree;
			request.setStateObject(Boolean.FALSE);
			
			Request.Callback infoCallback=new Request.Callback() {
				
				@Override
				public void onSendFailed(Transaction transaction) {
					
						UiTools.showLoadingView(false);
						GameContext.toast("获取怪物信息失败");
						registerButtons();
					
				}
				
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response=transaction.response();
					// A response code of 0 is the only success; any other code takes the failure
					// branch at the end.
					if(response.getField(FieldType.ResponseCode).getByte()==0){
						UiTools.showLoadingView(false);
						
						
						// Response field 10 is a status flag: 1 and 2 each show a toast and stop;
						// any other value continues to build the fight.
						int flag=response.getField((byte)10).getInt();
						if(flag==1){
							registerButtons();
							GameContext.toast("每个难度只可挑战5次，下次活动继续加油吧~！");
						}else if(flag==2){
							registerButtons();
							GameContext.toast("美钞出错");
						}else{
							
						
						try{
							
							AndLog.d("PearchGardenView", "Success");
							// Field 11 is the fight id later sent back to reduce the attempts,
							// field 12 the monster star number, field 13 the monster id looked up
							// in stage data.
							final int id=response.getField((byte)11).getInt();
							final int mMonsterStarNum=response.getField((byte)12).getInt();
							String mMonsterID=response.getField((byte)13).getString();
							
							AndLog.d("PearchGardenView", "MonsterId:"+mMonsterID);
							// Any failure from here on, such as a null NPC, is caught below, which
							// logs it and re-enables the buttons.
							final NpcFigure mNpcFigure=mStageConfigDatabase.getNpcFigureById(mMonsterID);
							// Create User
							User mUser=new User(mNpcFigure.getUser().getID(),mNpcFigure.getmNickName());
							mUser.setNpcFigure(mNpcFigure);
							AvatarFigure avatarFigure=mUser.getAvatarFigure();
							// The avatar's level is taken from the NPC's quality value, and its
							// attack, defence, life and army are copied from the NPC.
							avatarFigure.setAttrib(Player.Attrib.level, mNpcFigure.getQuanlity());
							
							avatarFigure.setAttrib(Player.Attrib.atk, mNpcFigure.getAttrib(Player.Attrib.atk));
							avatarFigure.setAttrib(Player.Attrib.def, mNpcFigure.getAttrib(Player.Attrib.def));
							avatarFigure.setAttrib(Player.Attrib.life, mNpcFigure.getAttrib(Player.Attrib.life));
							avatarFigure.setAttrib(Player.Attrib.army, mNpcFigure.getAttrib(Player.Attrib.army));
							AndLog.d("PearchGardenView", "NickName:"+mNpcFigure.getNickName());
						
							// Equips are applied through changeWithoutDatabaseVary, and the NPC
							// life becomes the avatar's max HP.
							for (Equip equip : mNpcFigure.getEquips()) {
							
								AndLog.d("PearchGardenView", "EquipName:"+equip.getName());
								avatarFigure.changeWithoutDatabaseVary(equip);
						
							}
							avatarFigure.setGroup(mNpcFigure.getGroup());
							avatarFigure.setMaxHp(mNpcFigure.getAttrib(Player.Attrib.life));
							
							//Create MapPlayer
							MapPlayer mapPlayer=new MapPlayer(mUser,mNpcFigure.getNickName());
							// Marks this player as an activity enemy with the server's star
							// number.
							mapPlayer.setIsFromActivity(true);
							mapPlayer.setMonsterStarNum(mMonsterStarNum);
							
							String packageId=mStageConfigDatabase.getPackageIdByMonsterId(mMonsterID);
							
							AndLog.d("PearchGardenView", "PackageId:"+packageId);
							mapPlayer.setPackageId(packageId);
							
							// Assistants come from stage data by monster id; their count sets both
							// the chief order and the order in war.
							ArrayList<AssistantFigure> assistantFigures=mStageConfigDatabase.getAssistantNpcFiguresByMonsterId(mMonsterID);
							AndLog.d("PearchGardenView", "AssistantSize:"+assistantFigures.size());
							mapPlayer.getUser().setChiefOrder(assistantFigures.size());
							mapPlayer.setOrderInWar((byte) assistantFigures.size());
							
							// Max army is the sum of every assistant's total army plus the NPC's
							// own. Example: assistants with 100 and 150 and an NPC with 200 give
							// 450.
							int enemyArmy=0;
							for(int i=0;i<assistantFigures.size();i++){
								
								AndLog.d("PearchGardenView", "AssistantName:"+assistantFigures.get(i).getNickName());
								mapPlayer.getUser().addAssistant(i, assistantFigures.get(i));
								
								enemyArmy+=assistantFigures.get(i).getTotalAttrib(Player.Attrib.army);
							}
							enemyArmy+=mNpcFigure.getTotalAttrib(Player.Attrib.army);
							mapPlayer.getUser().getAvatarFigure().setMaxArmy(enemyArmy);
							
							// The pearch-garden flag is set before BattleTools is created from
							// this MapPlayer.
							mapPlayer.setmIsInPearchGarden(true);
				
							// Start the battle
							new BattleTools(mapPlayer,GameContext.getActivityScene() ,new ArrayList<SkillOrProp>(4), false, false, 0);
							// Buttons are re-enabled as soon as the battle is created, before the
							// attempt count is reported.
							registerButtons();
							// The reduce request runs on a new thread with the id from field 11,
							// so this callback returns without waiting for it.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									requestReduceFightLeftTimes(id,isFree1,cost);
								}
							}).start();
							
						}catch(Exception ex){
							// The stack trace is printed and the buttons are re-enabled, but the
							// loading view was already hidden above.
							ex.printStackTrace();
							registerButtons();
						}
						}
					}else{
					
						// Non-zero response code: same clean-up as a send failure.
						UiTools.showLoadingView(false);
						GameContext.toast("获取怪物信息失败");
						registerButtons();
					}
				}
			};
			// The callback is attached before sending. If the client reports not connected, only
			// the buttons are re-enabled.
			request.Callback=infoCallback;
			try{
				
				client.sendRequest(request);
			}catch(LRSGClient.NotConnectedException ex){
				ex.printStackTrace();
				registerButtons();
			}
		}else{
			GameContext.showNetWorkConnectionDialog();
		}
	}
	
	/**
	 * Reports the fight by id and copies the server's free and paid counts for the returned
	 * difficulty into the matching fields and button.
	 */
	private void requestReduceFightLeftTimes(int id,final boolean isFree,final int cost){
		final LRSGClient client=GameContext.getClient();
		Request request=RequestFactory.createRequest(CommandID.request_activity_fight_lefttimes_reduce);
		// Field 11 carries the fight id returned by the monster request.
		request.addField(new Field((byte)11,id));
		Request.Callback reduceCallback=new Request.Callback() {
			
			@Override
			public void onSendFailed(Transaction transaction) {
				
				
			}
			
			@Override
			public void onResponseReceived(Transaction transaction) {
				
				// For paid fights the cost is subtracted from local money and a resource-update
				// event is sent with the same negative amount. This runs for any received
				// response, before the response code is checked.
				if(!isFree){
					GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, cost*-1);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, cost*-1, 0, 0, 0);
				}
				Response response=transaction.response();
				// On success, field 10 is free left, field 11 the difficulty and field 12 paid
				// left.
				if(response.getField(FieldType.ResponseCode).getByte()==0){
					int freeLeftTimes=response.getField((byte)10).getInt();
					int difficultyType=response.getField((byte)11).getInt();
					int costLeftTimes=response.getField((byte)12).getInt();
					
					AndLog.d(TAG, "Free:"+freeLeftTimes+"  Cost:"+costLeftTimes+"Difficulty:"+difficultyType);
					// The difficulty comes from the response, not from the button that was
					// clicked, so the server decides which counters change.
					switch(difficultyType){
					case 1:
						mNormalFreeLeftTimes=freeLeftTimes;
						mNormalCostLeftTimes=costLeftTimes;
						
						mNormalButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, getButtonContent(1)));
						// The background is only switched to gray here; it is never restored to
						// the normal image.
						if(isUseUpTimes(1)){
							mNormalButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
						}
						break;
					case 2:
						mHeroFreeLeftTimes=freeLeftTimes;
						mHeroCostLeftTimes=costLeftTimes;
						
						mHeroButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, getButtonContent(2)));
						if(isUseUpTimes(2)){
							mHeroButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
						}
						break;
					case 3:
						mLengendFreeLeftTimes=freeLeftTimes;
						mLengendCostLeftTimes=costLeftTimes;
						
						mLengendButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, getButtonContent(3)));
						if(isUseUpTimes(3)){
							mLengendButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
						}
						break;
					}
					
					
				}else{
					AndLog.d(TAG, "requestReduceFightLeftTimes——failed");
				}
			}
		};
		request.Callback=reduceCallback;
		try{
			client.sendRequest(request);
		}catch(LRSGClient.NotConnectedException ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Removes all three buttons from touch handling so no fight can be started while one is
	 * pending.
	 */
	private void unRegisterButtons(){
		unRegisterTouchArea(mNormalButton);
		unRegisterTouchArea(mHeroButton);
		unRegisterTouchArea(mLengendButton);
	}
	
	/**
	 * Restores touch handling for all three buttons; each finishing path of a fight attempt calls
	 * it.
	 */
	private void registerButtons(){
		registerTouchArea(mNormalButton);
		registerTouchArea(mHeroButton);
		registerTouchArea(mLengendButton);
	}
	
	
	 public interface TimeCountDownCompletedListener {
	        void onCountDownCompleteListener();
	    }
}
