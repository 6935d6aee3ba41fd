package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.activity.ClimbTowerArmoryInfo;
import com.valmetor.game.uc.activity.ClimbingMsgInfo;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.DropedPrizeTable;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.ui.LevelNumber;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.game.util.RandomUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

public class FightingPrize extends AndviewContainer {
	

	private AndviewContainer mMiddleBackground, mBottomBackground, mBackground;
	private BattleReport mBattleReport;
	private FinalResult mResult;
	
	private AndviewContainer[] mPrizeEggs;
	private boolean isFirstOpen = false;
	private boolean mIsPrize = false;
	private int[] mCakeNum;

	/* 接收的奖励类型，奖励ID,奖励级别，奖励数量 */
	private byte[] mEggPrizeType = new byte[5];
	private String[] mEggPrizeID = new String[5];
	private int[] mEggPrizeNum = new int[5];
	private int[] mEggPrizeLevel = new int[5];
	private ArrayList<Integer> mRandomEggIndex = new ArrayList<Integer>();
	private ChangeableText mCakeNumText;
	private int mEggExpNum = 0;
	private String mDropPackageBox = "";
	/* 鸡蛋打开的状态 */
	private boolean[] mEggStates = new boolean[5];
	private boolean allEggsOpened;
	private ChangeableText mTitleText;
	private Text mCurrentRank;
	private LevelNumber mClock;
	private AnimButton mBtnOk;
	
	private FightScene mFightingScene;
	

	private void reattack(final int moneyCost) {
		AndLog.d("FightingPrize", "Offset Army:2611");

		// Gold and experience from the battle report and the eggs are credited locally before the
		// request is sent, whatever the server later answers.
		GameResourceProxy.getInstance().offset(GameResourceType.gold,
				mBattleReport.PrizeNumbers[2]);

		GameContext.getGameEventDispatcher().dispatchEvent(
				GameEvent.game_resource_update, 0, 0, 0, 0);
	
		UserAttribDatabase userDb = GameContext.getUserAttribDatabase();
	
		userDb.setAttrib(Player.Attrib.exp,
				userDb.getAttrib(Player.Attrib.exp)
						+ mBattleReport.PrizeNumbers[0]
						+ mEggExpNum);
		GameContext
				.getUser()
				.getAvatarFigure()
				.setAttrib(
						Player.Attrib.exp,
						GameContext.getUser().getAvatarFigure().getAttrib(
								Player.Attrib.exp)
								+ mBattleReport.PrizeNumbers[0]
								+ mEggExpNum);
		// The calling thread blocks on this semaphore until one of the request callbacks releases
		// it, so reattack does not return before the server answers or the send fails.
		final Semaphore semaphore = new Semaphore(0);

		LRSGClient client = GameContext.getClient();

		int ReqCommID = 0;
		boolean isNpc = mFightingScene.getMapPlayer().getIsNPC();
		if (isNpc)
			ReqCommID = CommandID.attack_boss_result;
		else
			ReqCommID = CommandID.attack_player_result;
		Request mrequest = RequestFactory.createRequest(ReqCommID);

		mrequest.addField(new Field((byte) 20, (byte) 0));
		mrequest.addField(new Field((byte) 10, (int) mFightingScene
				.getMapPlayer().getUser().getID()));
		mrequest.addField(new Field((byte) 11, 
				mFightingScene.getMapPlayer().getUser().getAvatarFigure().getAttrib(Player.Attrib.life)));
		mrequest.addField(new Field((byte) 12,
				mFightingScene.getEnemyTotalArmy()));
		mrequest.addField(new Field((byte) 13,
				(byte) 1));
		mrequest.addField(new Field((byte) 14, moneyCost));
			for (int i = 0; i < mBattleReport.enemyAvatars.size(); i++) {
				AvatarFigure avatarFigure = mBattleReport.enemyAvatars.get(i);
				
				ByteBuffer mBuffer = ByteBuffer.allocate(6);

				// If writing fails, the field is still added with whatever bytes were written
				// before the failure and zeros after them.
				try {
					mBuffer.put(ArrayUtil.getBytesFromInt(avatarFigure
							.getAttrib(Player.Attrib.life)));
					// The cast keeps only the low 8 bits of the user ID, so IDs above 255 wrap in
					// this field.
					mBuffer.put((byte) (int) avatarFigure.getUser().getID());
				} catch (Exception e) {
				}
				mrequest.addField(new Field((byte) 62, mBuffer
						.array()));
			}
	
			mrequest.setStateObject(Boolean.FALSE);

		mrequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.i("FightingPrize", "花费美钞失败！");

				semaphore.release();

				mFightingScene.over();
				unLoadTextureRegion();

			}

			@Override
			public void onResponseReceived(Transaction transaction) {

				Response response = transaction.response();

				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					// The success work runs on a new thread, so the network callback can return
					// and release the semaphore without waiting for it.
					new Thread(new Runnable() {
						@Override
						public void run() {

							MyMusicManager.getInstance().play(
									MyMusicManager.CONSUME_SUCCESS);
							GameContext.getGameEventDispatcher().dispatchEvent(
									GameEvent.reattack_player);

							GameContext.getLuanShiPlayersDatabase()
									.updateMapPlayerAttrib(
											mFightingScene.getMapPlayer(),
											mFightingScene.getEnemyTotalArmy());
							// moneyCost is negated so the offset subtracts it, for example a cost
							// of 30 becomes an offset of -30.
							GameResourceProxy.getInstance().offset(
									GameResourceType.money, moneyCost * -1);

							GameContext.getGameEventDispatcher().dispatchEvent(
									GameEvent.game_resource_update, 0, 0, 0, 0);

						}
					}).start();

				} else {

					MyMusicManager.getInstance().play(
							MyMusicManager.ERROR_HINT);
					GameContext.toast("花费美钞失败！");

					mFightingScene.over();
					unLoadTextureRegion();
				}
				// Both the success and error branches release here; the send-failure callback
				// releases on its own.
				semaphore.release();
			}
		};

		try {
			client.sendRequest(mrequest);
			AndLog.d("FightingPrize", "get map data from server send request");
		} catch (LRSGClient.NotConnectedException e1) {
			e1.printStackTrace();

			mFightingScene.over();
			unLoadTextureRegion();
		}

		try {
			semaphore.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			AndLog.w("FightingPrize", "", e1);

			mFightingScene.over();
			unLoadTextureRegion();
		}
	}

	private Random mRandom = new Random();
	/**
	 * Eggs the player already opened are left alone. Only the closed ones are revealed and marked
	 * open.
	 */
	private void openAllEggs(){
		mIsPrize = false;
		for (int i = 0; i < mPrizeEggs.length; i++){
			if (mEggStates[i]){
				continue;
			}
			changeEgg(i);
			mEggStates[i] = true;
		}
		allEggsOpened = true;
	}
	
	/**
	 * Call only while at least one egg is still closed; if every entry of mEggStates is true, this
	 * loop never ends.
	 */
	private int getIndex(){
		int index = getRandom(mEggStates.length);
		while(mEggStates[index]){
			index = getRandom(mEggStates.length);
		}
		return index;
	}
	
	/**
	 * The remainder of nextInt lies between -(max-1) and max-1, and abs maps it to 0..max-1, for
	 * example -7 % 5 = -2 becomes 2. A max of 0 throws ArithmeticException.
	 */
	private int getRandom(int max){
		return Math.abs(mRandom.nextInt() % max);
	}

	public void generateEggPrize(String packageName){
		mDropPackageBox = packageName;
		isFirstOpen = false;
		mIsPrize = false;
		DropedPrizeTable mDropedPrizeTable = GameContext.getConfigTableFacade().DropedPrizeTable;
		ArrayList<Integer> randIndx = mDropedPrizeTable
		.getRandomIndexs(5,packageName);

		for (int i = 0; i < randIndx.size(); i++) {
			AndLog.d("FightingPrize", "RandomIndex:" + String.valueOf(randIndx.get(i)));
		}
		
		if (mRandomEggIndex == null) {
			mRandomEggIndex = new ArrayList<Integer>();
		} else
			mRandomEggIndex.clear();
		
		// Each value in rSerial is used as a position in randIndx, so the five table picks are put
		// in a shuffled order before they are given to the eggs.
		int[] rSerial = RandomUtil.randomSerial(5, 5);
		for(int i:rSerial){
			AndLog.d("FightingPrize", "RandomIndex  S:" + i);
			mRandomEggIndex.add(randIndx.get(i));
		}
		
		byte[] mPrizeType = mDropedPrizeTable.getPrizeType(packageName);
		String[] mPrizeId = mDropedPrizeTable.getPrizeID(packageName);
		int[] mPrizeNum = mDropedPrizeTable.getPrizeNum(packageName);
		int[] mPrizeLevel = mDropedPrizeTable.getPrizeLevel(packageName);

		/* 将表中随机产生的奖励复制到本地 */
		for (int i = 0; i < mRandomEggIndex.size(); i++) {
			mEggPrizeType[i] = mPrizeType[mRandomEggIndex.get(i)];
			mEggPrizeID[i] = mPrizeId[mRandomEggIndex.get(i)];
			mEggPrizeLevel[i] = mPrizeLevel[mRandomEggIndex.get(i)];
			mEggPrizeNum[i] = mPrizeNum[mRandomEggIndex.get(i)];
		}
		
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		mBackground.onDraw(pGL, pCamera);
		// A result of 2 shows the title only in the climb-tower activity. Any other result shows
		// it unless the fight came from the armory, escort or rob, or foodie.
		if(mBattleReport.Result != 2)
		{
			if(!mFightingScene.getMapPlayer().getIsFromArmory() &&
					mFightingScene.getFromEscortOrRob() == 0 && !mFightingScene.getMapPlayer().getIsFromFoodie()) {
				mTitleText.setVisible(true);
				mTitleText.onDraw(pGL, pCamera);
			} else {
				mTitleText.setVisible(false);
			}
				
		}else if(mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
			mTitleText.setVisible(true);
			
			mTitleText.onDraw(pGL, pCamera);
			
			
		}
		if(mFightingScene.getMapPlayer().getIsFromArmory() ||
				mFightingScene.getMapPlayer().getIsFromFriend() ||
				mFightingScene.getMapPlayer().getIsFromStage()){
			
			
		}
		if (mMiddleBackground != null) {
			mMiddleBackground.onDraw(pGL, pCamera);
		}
		mBottomBackground.onDraw(pGL, pCamera);

		if (mResult != null) {
			mResult.onDraw(pGL, pCamera);
		}
		// The clock is hidden once its count reaches zero.
		if (mClock.getNumber() > 0) {

			mClock.onDraw(pGL, pCamera);
		}
		mBtnOk.onDraw(pGL, pCamera);

		GameContext.showAnnouncement();

		// The children are drawn last, so they appear on top of the backgrounds, the result and
		// the button.
		super.doDraw(pGL, pCamera);
	}
	
	//发送宝塔信息请求 
	private void requestClimbTowerPrize(
			final byte result ,int sCakeNum,int aCakeNum,int bCakeNum,int cCakeNum) {
		AndLog.d("FightingPrize","FithtResult:"  + result);
		// Every outcome below hides the loading view again: send failure, both response codes, and
		// a missing connection.
		UiTools.showLoadingView(true);
		Request mRequest = RequestFactory.createRequest(CommandID.request_activity_climb_tower_prize);
		mRequest.setStateObject(false);
		mRequest.addField(new Field((byte) 10, result));
		mRequest.addField(new Field((byte) 11, sCakeNum));
		mRequest.addField(new Field((byte) 12, aCakeNum));
		mRequest.addField(new Field((byte) 13, bCakeNum));
		mRequest.addField(new Field((byte) 14, cCakeNum));
		mRequest.Callback = new Request.Callback() {
			
			@Override
			public void onSendFailed(Transaction transaction) {
				UiTools.showLoadingView(false);
			}
			
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					AndLog.d("FightingPrize", "获取开始爬塔信息成功");
					// A result other than 2 reads field 10 as rank, max level, max star and
					// current level, in that order. A result of 2 reads field 10 as repeated
					// armory rows and field 11 as lose times, max level, max star and rank. The
					// reads must follow the byte order the server writes.
					if(result != 2){
						AndLog.d("FightingPrize","jump to fight");
						Field mField2 = mResponse.getField((byte) 10);
						ByteStreamReader reader = new ByteStreamReader(mField2.getValue());
						final int mCurrentRank = reader.getInt();
						final int mHistoryMaxLevel = reader.getInt();
						final int mHistoryMaxStar = reader.getInt();
						int mCurrentLevel = reader.getInt();
						AndLog.d("FightingPrize", "" + mCurrentRank + "    " + mHistoryMaxLevel + "   " + mHistoryMaxStar
								+ "    " + mCurrentLevel);
						AndLog.d("FightingPrize", "CurrentLevel:" + mCurrentLevel);
						
						Field mField4 = mResponse.getField((byte) 12);
						ByteStreamReader reader2 = new ByteStreamReader(mField4.getValue());
						// The star gain is read as a single byte, and the current star count as a
						// full int.
						int mWinGetStarNum = reader2.getByte();
						int mCurrentStarNum = reader2.getInt();
						AndLog.d("FightingPrize", "WinGetStarNum:" + mWinGetStarNum + "   CurrentStarNum:" + mCurrentStarNum);
						
						ArrayList<Field> mFields2 = mResponse.getFields((byte) 13);
						final ArrayList<ClimbingMsgInfo> msgInfos = new ArrayList<ClimbingMsgInfo>(20);
						for(Field field : mFields2){
							ByteStreamReader reader1 = new ByteStreamReader(field.getValue());
							int time = reader1.getInt();
							String nickName = reader1.getString();
							int level = reader1.getInt();
							AndLog.d("FightingPrize", "Time:" + time + "NickName:" + nickName + "Level:" + level);
							ClimbingMsgInfo mClimbingMsgInfo = new ClimbingMsgInfo(time,nickName,level);
							msgInfos.add(mClimbingMsgInfo);
						}
						
						int mSuggestLevel = mResponse.getField((byte) 14).getInt();
						AndLog.d("FightingPrize", "SuggestLevel:" + mSuggestLevel);
						GameContext.getGameEventDispatcher().
						dispatchEvent(GameEvent.button_clicked_in_Climb_tower_init,
								mCurrentRank,mHistoryMaxLevel,mHistoryMaxStar,mCurrentLevel,mWinGetStarNum,
								mCurrentStarNum,msgInfos,mSuggestLevel);
						
					}else{
						AndLog.d("FightingPrize","jump to init");
						ArrayList<Field> mArmoryFields = mResponse.getFields((byte) 10);
						final ArrayList<ClimbTowerArmoryInfo> mArmoryInfos = new ArrayList<ClimbTowerArmoryInfo>(20);
						for(Field field : mArmoryFields){
							ByteStreamReader reader = new ByteStreamReader(field.getValue());
							int rank = reader.getInt();
							String nickName = reader.getString();
							int maxLevel = reader.getInt();
							int maxStar = reader.getInt();
							AndLog.d("FightingPrize", "Rank:" + rank + "  Name:" + nickName + "  Level:" + maxLevel + "    StarNum:"
									+ maxStar);
							ClimbTowerArmoryInfo mArmoryInfo = new ClimbTowerArmoryInfo(rank,nickName,maxLevel,maxStar);
							mArmoryInfos.add(mArmoryInfo);
						}
						
						Field mField = mResponse.getField((byte) 11);
						ByteStreamReader reader = new ByteStreamReader(mField.getValue());
						final int mHasLoseTimes = reader.getInt();
						final int mHistoryMaxLevel = reader.getInt();
						final int mHistoryMaxStar = reader.getInt();
						final int mCurrentRank = reader.getInt();
						AndLog.d("FightingPrize", "LoseTimes:" + mHasLoseTimes + "  HistoryMaxLevel:" + mHistoryMaxLevel + "  HistoryMaxStar:" +
								mHistoryMaxStar + "  CurrentRank:" + mCurrentRank);
						
						final int mHasBuyTimes = mResponse.getField((byte) 61).getInt();
						final int mLeftTimes = mResponse.getField((byte) 62).getInt();

						AndLog.d("FightingPrize", "LeftTimes:" + mLeftTimes + "   HasBuyTimes:" + mHasBuyTimes);
				
						GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.climb_tower_lose_to_init, mArmoryInfos,
								mHasLoseTimes, mLeftTimes, mHistoryMaxLevel,
								mHistoryMaxStar, mCurrentRank, mHasBuyTimes);
						
						ByteStreamReader mCakeReader = new ByteStreamReader(mResponse.getField((byte) 12).getValue());
						
						// Field 12 is read as one int per entry of mCakeNum. The text below uses
						// entries 0 to 3, so mCakeNum needs at least four slots.
						for(int i = 0; i < mCakeNum.length;i++){
							mCakeNum[i] = mCakeReader.getInt();
							AndLog.d("FightingPrize", "CakeNum :" + i + "   " + mCakeNum[i]);
						}
						mCakeNumText.setText(International.getString(R.string.prize_bottom_climb_tower_cakenum_text,mCakeNum[0],mCakeNum[1]
					                     ,mCakeNum[2],mCakeNum[3]));
						
						
					}
					UiTools.showLoadingView(false);
				}else {
					AndLog.d("FightingPrize", "获取开始爬塔信息失败");
					UiTools.showLoadingView(false);
				}
				
			}
		};	
		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
			UiTools.showLoadingView(false);
		}
	}

}
