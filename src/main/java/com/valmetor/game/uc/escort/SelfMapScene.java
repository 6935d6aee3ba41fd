/*
 * Runs a two-page escort screen: a 1600-wide container holds the escort map at x 0 and the rob map
 * at x 800, and sliding the container by 800 switches the visible page. A direction button calls
 * changeMap, whose modifier listener flips mCurrentMapIndex when the slide ends and then posts
 * setMapIndex to the engine thread. setMapIndex re-attaches both maps, sets the container offset
 * and shows only the arrow for the page in view. The rob page first needs rob data: requestRobView
 * fetches it, parses players and records from the response, hands them to the rob map and then
 * slides. Rob access is gated at level 15, and a level-up event brightens the rob arrow.
 */
package com.valmetor.game.uc.escort;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.GameScene;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.MapDirection;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseLinear;

/**
 * Listens for game events only to react to level-ups; the scene's touch areas are re-registered by
 * setMapIndex on each page change.
 */
public class SelfMapScene extends GameScene implements GameEventListener{
	private AndviewContainer container;
	private final String TAG = "SelfMapScene";
	private SelfEscortDatas mSelfEscortDatas;
	private SelfEscortPlayersSprite mCurrentMap;
	private SelfRobPlayersSprite mRightMap;
	/**
	 * The listener only ever sets 0 or 1; the value also indexes mDirectionButtons, so it must
	 * stay in that range.
	 */
	private int mCurrentMapIndex;// 0=押镖地图；1=打劫地图
	/**
	 * The other page's index, set in setMapIndex to 1 when current is 0 and 0 when current is 1;
	 * it drives the container offset (mRightMapIndex-1)*800.
	 */
	private int mRightMapIndex;
	/**
	 * Length in seconds of each slide in changeMap.
	 */
	private final float duration = 0.5f;
	
	/**
	 * Index 0 is the rob-page arrow near the right edge (x 726), index 1 the escort-page arrow
	 * near the left edge (x 3); doClick switches on this index.
	 */
	private AnimButton[] mDirectionButtons = new AnimButton[2];// 左右两方向键
	// 左右方向键图标指示半透明
	private Sprite[] directionSprite = new Sprite[2];
	// 左右方向键屏幕登录坐标及大小
	private float[][] mDirectionButtonInfos = new float[][] {
			{ 726.f, 185.f, 71.f, 59.f }, { 3.f, 185.f, 71.f, 59.f }, };
	/**
	 * Gets per-frame updates from onManagedUpdate and is re-attached last in setMapIndex so it
	 * draws above maps and arrows.
	 */
	private SelfEscortFunctionButton mFunctionButtons;
	/**
	 * Null until the first successful rob request; while null, the rob arrow fetches before
	 * sliding.
	 */
	private RobMapDatas mRobMapDatas;
	/**
	 * The index starts at 0, but no map or arrow is attached here; they appear only after
	 * setMapIndex runs.
	 */
	public SelfMapScene(SelfEscortDatas selfEscortDatas) {
		this.mSelfEscortDatas = selfEscortDatas;
		mCurrentMapIndex = 0;
		mRightMapIndex = mCurrentMapIndex + 1;
		container = getBgContainer();
		attachChild(container);
		
		mFunctionButtons = new SelfEscortFunctionButton(this);
		registerTouchArea(mFunctionButtons);

		initButtons();
	}
	public SelfEscortPlayersSprite getCurrentMap() {
		return mCurrentMap;
	}

	public void setCurrentMap(SelfEscortPlayersSprite mCurrentMap) {
		this.mCurrentMap = mCurrentMap;
	}

	public SelfRobPlayersSprite getRightMap() {
		return mRightMap;
	}

	public void setmRightMap(SelfRobPlayersSprite mRightMap) {
		this.mRightMap = mRightMap;
	}
	/**
	 * Builds both arrows with their text sprites as backgrounds and positions them from
	 * mDirectionButtonInfos; they are not attached or registered until setMapIndex.
	 */
	private void initButtons() {
        // 左右方向按钮图标指示
        directionSprite[0] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jb_rob_button.png"));// 劫镖文本显示
        directionSprite[1] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jb_escort_button.png"));// 押镖文本显示

        for (int i = 0; i < mDirectionButtons.length; i++) {
            // Copied into a final local so each anonymous click handler keeps its own index.
            final int index = i;
            mDirectionButtons[i] = new AnimButton(mDirectionButtonInfos[i][2], mDirectionButtonInfos[i][3]) {
                @Override
                protected void onClick(AndButton3 button) {
                    MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
                    doClick(index);
                }
            };
            // Below level 15 the rob sprite is dimmed to 0.7 alpha; onEvent raises it to 1 after
            // an upgrade.
            if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 15){
                directionSprite[0].setAlpha(1);
            }else{
                directionSprite[0].setAlpha(0.7f);
            }
            mDirectionButtons[i].setNormalBg(directionSprite[i]);
            mDirectionButtons[i].setPosition(mDirectionButtonInfos[i][0], mDirectionButtonInfos[i][1]);
        }

    }

    /**
     * Index 0 applies the level-15 gate, then slides to the rob page if data is cached or fetches
     * it first; index 1 slides back to the escort page with no check.
     */
    private void doClick(int index) {
        switch (index) {
            case 0: // left
        	    if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 15){
        	            GameContext.toast("【劫镖】玩法15级开放");
        	    }else{
        	        if (mRobMapDatas != null) {
        	            changeMap(MapDirection.LEFT);
        	        } else {
        	            requestRobView();
        	        }
        	    }
                break;
            case 1: // right
                changeMap(MapDirection.RIGHT);
                break;
            default:
                break;
        }
    }
    /**
     * Same gate and branch as doClick(0), without the page-change sound.
     */
    public void imitateClickRobBtn(){
    	 if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 15){
	            GameContext.toast("【劫镖】玩法15级开放");
	    }else{
	        if (mRobMapDatas != null) {
	            changeMap(MapDirection.LEFT);
	        } else {
	            requestRobView();
	        }
	    }
    }
	private AndviewContainer getBgContainer() {
		// Twice the 800 screen width so both pages sit side by side.
		AndviewContainer bg = new AndviewContainer(1600.0f, 480.0f);// 背景
		return bg;
	}
	/**
	 * 切换场景
	 * 
	 * @param direction
	 *            左或右
	 */
	public void changeMap(MapDirection direction) {
		// 地图切换动画
		if (direction == MapDirection.LEFT) {
			// Moves from x 0 to -800: the escort page moves out and the rob page at 800 moves in.
			container.registerEntityModifier(new MoveXModifier(duration, 0, -800.0f,
					getModifierListerner(true), EaseLinear.getInstance()));// 左右切换动画
		} else if (direction == MapDirection.RIGHT) {
			// Reverse slide from -800 back to 0, bringing the escort page into view.
			container.registerEntityModifier(new MoveXModifier(duration, -800.0f, 0,
					getModifierListerner(false), EaseLinear.getInstance()));// 左右切换动画
		}
	}
	/**
	 * isLeft is true for slides toward the rob page.
	 */
	private IEntityModifier.IEntityModifierListener getModifierListerner(final boolean isLeft) {
		return new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// Both branches toggle between 0 and 1: a left slide from 0 gives 1 and from 1
				// wraps to 0; a right slide from 1 gives 0 and from 0 wraps to 1.
				if (!isLeft) {
					if (mCurrentMapIndex > 0) {
						mCurrentMapIndex--;
					} else {
						mCurrentMapIndex = 1;
					}
				} else {
					if (mCurrentMapIndex < 1) {
						mCurrentMapIndex++;
					} else {
						mCurrentMapIndex = 0;
					}
				}
				AndLog.d("SelfMapScene", "mCurrentMapIndex="+mCurrentMapIndex);
				// Hides the loading view shown by requestRobView and rebuilds the pages in a
				// posted runnable rather than inside the modifier callback.
				GameContext.getEngineRunnableDispatcher().post(
					new Runnable() {
						@Override
						public void run() {
							UiTools.showLoadingView(false);
							setMapIndex(mCurrentMapIndex);
							// Moves the guide from step 306 to 1000 once the slide finishes.
							if (GuideSystem.getInstance().getCurrentGuideId() == 306) {
								GuideSystem.getInstance().setCurrentGuideId(1000);
								GuideSystem.getInstance().show();
							}
						}
					});
			}
		};
	}

	/**
	 * Detaches and unregisters both maps but keeps the references, so a later setMapIndex reuses
	 * the same sprites.
	 */
	public void clearMaps() {
		if (mCurrentMap != null) {
			mCurrentMap.detachSelf();
			container.unRegisterTouchArea(mCurrentMap);
		}
		if (mRightMap != null) {
			mRightMap.detachSelf();
			container.unRegisterTouchArea(mRightMap);
		}
	}
	/**
	 * Rebuilds the scene for a page; maps are created once and then detached and re-attached on
	 * each call. Example: index 1 gives mRightMapIndex 0, container x -800, escort map state 0 and
	 * arrow 1 shown.
	 */
	public void setMapIndex(int currentIndex) {
		this.mCurrentMapIndex = currentIndex;
		if(mCurrentMapIndex<1){
			mRightMapIndex = 1;
		}else{
			mRightMapIndex = mCurrentMapIndex -1;
		}
		AndLog.d(TAG, "mCurrentMapIndex="+mCurrentMapIndex);
		AndLog.d(TAG, "mRightMapIndex="+mRightMapIndex);
		// Each map is unregistered before being registered again below, so the container does not
		// collect duplicate touch areas.
		if (mCurrentMap != null) {
			mCurrentMap.detachSelf();
			container.unRegisterTouchArea(mCurrentMap);
		}
		if (mRightMap != null) {
			mRightMap.detachSelf();
			container.unRegisterTouchArea(mRightMap);
		}
		// 初始化右边劫镖界面
		if (mCurrentMap == null) {
			mCurrentMap = new SelfEscortPlayersSprite(mSelfEscortDatas);
		}else {
			mCurrentMap.detachSelf();
		}
		if (mRightMap == null) {
			mRightMap = new SelfRobPlayersSprite();
		}else {
			mRightMap.detachSelf();
		}
		// The escort map gets state 1 on its own page and 0 when the rob page is in view.
		if(mCurrentMapIndex == 0){
			mCurrentMap.setState((byte)1);
		}else if(mCurrentMapIndex == 1){
			mCurrentMap.setState((byte)0);
		}
		mCurrentMap.setPosition(0, 0);
		container.registerTouchArea(mCurrentMap);
		if (mRightMap != null) {
			// The rob map sits one screen width to the right of the escort map.
			mRightMap.setPosition(mCurrentMap.getX()+800.0f,0);// 右边地图
			container.registerTouchArea(mRightMap);
			container.attachChild(mRightMap);
		}
		// The escort map is attached after the rob map, so it is drawn later.
		container.attachChild(mCurrentMap);
		// Index 0 gives (1-1)*800 = 0 and index 1 gives (0-1)*800 = -800, matching where the two
		// slides end.
		container.setPosition((mRightMapIndex-1)*800.0f, 0);

		// Unregister first so repeated calls do not register the container twice.
		unregisterTouchArea(container);
		registerTouchArea(container);
		// 方向按钮
		if (mDirectionButtons[mCurrentMapIndex] != null) {
			// Both arrows are detached and only the one for the current page is re-attached: the
			// rob arrow on the escort page and the escort arrow on the rob page.
			unregisterTouchArea(mDirectionButtons[mRightMapIndex]);
			mDirectionButtons[mRightMapIndex].detachSelf();
			unregisterTouchArea(mDirectionButtons[mCurrentMapIndex]);
			mDirectionButtons[mCurrentMapIndex].detachSelf();
			attachChild(mDirectionButtons[mCurrentMapIndex]);
			registerTouchArea(mDirectionButtons[mCurrentMapIndex]);
		}
		// Re-attached last so the function buttons sit above maps and arrows.
		unregisterTouchArea(mFunctionButtons);
		mFunctionButtons.detachSelf();
		attachChild(mFunctionButtons);
		registerTouchArea(mFunctionButtons);
	}
	public int getCurrentMapIndex() {
		return mCurrentMapIndex;
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		super.doDraw(pGL, pCamera);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// Function buttons are updated before the scene's children each frame.
		if(mFunctionButtons!=null){
			mFunctionButtons.onUpdate(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * 劫镖请求
	 */
	public void requestRobView() {
		// Without a connection only the network dialog shows; with one, the loading view stays up
		// until a failure or until the slide after a successful response ends.
		if (GameContext.getClient().isConnected()) {
			UiTools.showLoadingView(true);
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.request_rob_map_info);
			int uid = GameConfigs.getUserId();
			AndLog.d("SelfMapScene", "uid" + uid);
			// Field 10 carries this user's id.
			request.addField(new Field((byte) 10, uid));
			request.setStateObject(Boolean.FALSE);
			request.Callback = new Request.Callback() {

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					// Code 0 means success; any other code hides the loading view and toasts.
					byte responseCode = response.getField(FieldType.ResponseCode).getByte(); 
					if (responseCode == 0) {
						ArrayList<RobMapplayer> mRobMapplayers = getRobMapplayerInfos(response);
						ArrayList<EscortPlayerRecord> mRobPlayerRecords = getEscortRecord(response);
						mRobMapDatas = new RobMapDatas();
						mRobMapDatas.setRobMapplayers(mRobMapplayers);
						mRobMapDatas.setRobPlayerRecords(mRobPlayerRecords);
						// Data is cached in mRobMapDatas so later rob clicks slide without a
						// request; the right map receives it only if it already exists.
						if(mRightMap != null&& mRobMapDatas!=null){
							mRightMap.setDatas(mRobMapDatas);
						}
						// The loading view is not hidden here; the slide's finish runnable hides
						// it.
						changeMap(MapDirection.LEFT);
					} else {
						UiTools.showLoadingView(false);
						GameContext.toast("获取劫镖信息失败！");
						AndLog.e("SelfMapScene", "获取劫镖信息失败！");
					}
				}

				@Override
				public void onSendFailed(Transaction arg0) {
					AndLog.d("SelfMapScene", "获取劫镖信息失败！");
					GameContext.toast("获取劫镖信息失败！");
					UiTools.showLoadingView(false);
				}
			};
			try {
				// A NotConnectedException from the client is only logged.
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d("SelfMapScene", "联网不成");
				e.printStackTrace();
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}

	/**
	 * Each repeated field 10 is one player record read in this order: name string, uid int, level
	 * int, team byte, assistant count byte, zhujiangID int, tent ID byte, then that many assistant
	 * ID ints. Reading out of order would misparse every later value. No such fields gives an
	 * empty list.
	 */
	public ArrayList<RobMapplayer> getRobMapplayerInfos(Response response) {
		ArrayList<RobMapplayer> mRobMapplayers = new ArrayList<RobMapplayer>();
		ArrayList<Field> players = response.getFields((byte) 10);
		int uid = 0;
		int level = 0;
		int zhujiangID = 0;
		byte tentID = 0;
		byte assistantNum = 0;// 助阵数量
		byte team = 0;// 色队
		byte fromRobFriend = 0;// 是否是好友
		String name = null;
		int assistantID = 0;
		AndLog.d("SelfMapScene", "players.size=" + players.size());
		for (int i = 0; i < players.size(); i++) {
			// 每个玩家单独的助阵列表
			ArrayList<Integer> mAssistantIDS = new ArrayList<Integer>();
			ByteStreamReader reader = new ByteStreamReader(players.get(i).getValue());
			name = reader.getString();
			AndLog.d("SelfMapScene", "name=" + name);
			uid = reader.getInt();
			AndLog.d("SelfMapScene", "uid=" + uid);
			level = reader.getInt();
			AndLog.d("SelfMapScene", "level=" + level);
			team = reader.getByte(); // color
			AndLog.d("SelfMapScene", "group=" + team);
			assistantNum = reader.getByte();
			AndLog.d("SelfMapScene", "assistantNum=" + assistantNum);
			zhujiangID = reader.getInt();
			AndLog.d("SelfMapScene", "zhujiangID=" + zhujiangID);
			tentID = reader.getByte();
			AndLog.d("SelfMapScene", "tentID=" + tentID);
			// A count of 0 reads no assistant IDs.
			for (int j = 0; j < assistantNum; j++) {
				assistantID = reader.getInt();
				AndLog.d("SelfMapScene", "assistantID=" + assistantID+ "," + j);
				mAssistantIDS.add(assistantID);
			}
			// 用户信息
			User user = new User(uid, name);
			user.getAvatarFigure().setAttrib(Player.Attrib.group, team);
			user.getAvatarFigure().setAttrib(Player.Attrib.level, level);
			RobMapplayer robMapplayer = new RobMapplayer(user);
			robMapplayer.setTentID(tentID);
			robMapplayer.setTeam(team);
			robMapplayer.setZhuJiangID(zhujiangID);
			robMapplayer.setZhujiangQuality(GameContext.getZhujiangQuality(zhujiangID));
			AndLog.d("SelfMapScene","zhujiangQuality="+GameContext.getZhujiangQuality(zhujiangID));
			robMapplayer.setAssistantNum(assistantNum);
			robMapplayer.setAssistantID(mAssistantIDS);
			// fromRobFriend is not in the record, so every player here gets 0.
			robMapplayer.setFromRobFriend(fromRobFriend);
			mRobMapplayers.add(robMapplayer);
		}
		AndLog.d("SelfMapScene", "mRobMapplayers=" + mRobMapplayers.size());
		return mRobMapplayers;
	}
	
	/**
	 * Each repeated field 11 is one record read in order: robber name string, robbed name string,
	 * escort UID int, reward int. The robber name is stored through setEscortName, and the escort
	 * name is looked up from the UID through GameContext. No such fields gives an empty list.
	 */
	public ArrayList<EscortPlayerRecord> getEscortRecord(Response response) {
		ArrayList<EscortPlayerRecord> mEscortRecords = new ArrayList<EscortPlayerRecord>();
		ArrayList<Field> records = response.getFields((byte) 11);
		String robName = null;
		String beRobName = null;
		int beEscortUID = 0;
		int rewardNum = 0;
		for (int i = 0; i < records.size(); i++) {
			ByteStreamReader reader = new ByteStreamReader(records.get(i)
					.getValue());
			robName = reader.getString();
			beRobName = reader.getString();// 被劫玩家昵称
			beEscortUID = reader.getInt();// 被劫的玩家uid
			rewardNum = reader.getInt();// 劫镖获得银两/点券
			AndLog.d("SelfMapScene", "robName=" + robName);
			AndLog.d("SelfMapScene", "beRobName=" + beRobName);
			AndLog.d("SelfMapScene", "beEscortUID=" + beEscortUID);
			AndLog.d("SelfMapScene", "rewardNum=" + rewardNum);
			EscortPlayerRecord escortPlayerRecord = new EscortPlayerRecord();
			escortPlayerRecord.setEscortName(robName);
			escortPlayerRecord.setBeRobName(beRobName);
			escortPlayerRecord.setBeEscortUID(beEscortUID);
			escortPlayerRecord.setBeEscortName(GameContext.getEscortName(beEscortUID));
			escortPlayerRecord.setRewardNum(rewardNum);
			mEscortRecords.add(escortPlayerRecord);
		}
		AndLog.d("SelfMapScene", "mEscortRecords=" + mEscortRecords.size());
		return mEscortRecords;
	}

    /**
     * Only player_upgrade is handled: at level 15 or above the rob arrow's sprite goes to full
     * alpha, and nothing here dims it again.
     */
    @Override
    public void onEvent(GameEvent event, Object... param) {
        if(event == GameEvent.player_upgrade){
            if(GameContext.getUser().getAvatarFigure()
                    .getAttrib(Player.Attrib.level) >= 15){
                directionSprite[0].setAlpha(1);
            }
        }
    }

}
