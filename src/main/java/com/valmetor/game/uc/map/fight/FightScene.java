/*
 * Runs one fight screen as a single shared scene kept behind a soft reference. init turns both
 * FightingTeams into avatar sprites and picks the first stage: a guided first battle, a quick
 * fight that jumps to the prize, or a normal fight. setState then moves through the stages by
 * changing which overlay entity is attached and which one receives touches. Touch registration
 * happens at once on the caller's thread, while attach and detach calls are mostly queued to the
 * engine update thread. A normal fight builds the battle container on a background
 * FlopLoadingThread, and waitForFlop joins that thread before fighting starts. Dispatcher events
 * trigger a reattack or close overlays, over returns to the calling scene, and releaseResource
 * frees the sprites between fights.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.GameScene;
import com.valmetor.game.IGameResourceManager;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.FightingTeam;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarPartSprite;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.ui.FightBackground;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;

public class FightScene extends GameScene implements GameEventListener,
		IGameResourceManager {
	public static final String TAG = "battle scene";
	/**
	 * The garbage collector may clear this reference under memory pressure, and getInstance then
	 * builds a new scene, so teams, sprites and the first-battle flag do not survive that.
	 */
	private static SoftReference<FightScene> softRef;
	private Scene mBackScene;
	/**
	 * When true, init skips the debut animations and the background flop loading and goes straight
	 * to the prize state.
	 */
	private boolean mIsQuickFighting;
	/**
	 * 是否是新手引导回合,设置之后,只引导一回合
	 */
	private boolean isFirstBattle;
	private MapPlayer mMapPlayer;
	/**
	 * Package-private teams that FlopLoadingThread reads when it initialises the battle container.
	 */
	FightingTeam playerTeam;
	FightingTeam enemyTeam;

	/**
	 * Private, so the only way to get an instance is getInstance.
	 */
	private FightScene() {
	}

	/**
	 * Returns the cached scene, or creates one when none exists yet or the soft reference has been
	 * cleared.
	 */
	public static FightScene getInstance() {
		if (softRef == null || softRef.get() == null) {
			softRef = new SoftReference<FightScene>(new FightScene());
		}
		return softRef.get();
	}

	/**
	 * Hands out the live list itself, so callers see the sprites init adds and the clearing done
	 * in releaseResource.
	 */
	public ArrayList<AvatarSprite> getPlayers() {
		return mPlayers;
	}

	public FightingTeam getPlayTeam() {
		return playerTeam;
	}

	/**
	 * Registers this scene for game events, stores the references, and appends sprites to mPlayers
	 * and mEnemys. It only adds, so releaseResource must empty the lists between fights or old
	 * sprites stay in them.
	 */
	public void init(MapPlayer p, FightingTeam playTeam,
			FightingTeam enemyTeam, BattleReport report, Scene backScene,
			boolean isQuickFight) {
		this.mMapPlayer = p;
		GameContext.getGameEventDispatcher().registerListener(this);
		this.mBackScene = backScene;
		mIsQuickFighting = isQuickFight;
		mBattleReport = report;
		playerTeam = playTeam;
		this.enemyTeam = enemyTeam;

		// Normal and quick fights build sprites for up to five player slots, while the guided
		// battle uses only the team's single figure.
		if (!isFirstBattle) {
			long start = GameContext.logMemoryInfo("4");
			ArrayList<AvatarFigure> tmpFigs = new ArrayList<AvatarFigure>();
			// Empty slots are skipped, so list positions are compacted: if slot 1 is empty, the
			// figure in slot 2 ends up at index 1, and getSprite indexes this compacted list.
			for (int i = 0; i < 5; ++i) {
				AvatarFigure player = playTeam.getAvatarFigure(i);
				if (player != null) {
					// Looks up the current user's assistant record by the figure's user ID,
					// narrowed to int.
					AssistantFigure assi = GameContext.getUser()
							.getAssistant((int) player.getUser().getID());
					// Only a figure that is not the current user and whose assistant exists with
					// getIsShowEquips false is swapped for the assistant database figure in
					// default gear; any other figure is used as it is.
					if (player.getUser().getID() != GameContext.getUser()
							.getID()
							&& (assi != null && assi.getIsShowEquips() == false)) {
						AvatarFigure avatarFigure = GameContext
								.getAssistantsDatabase()
								.getAssistantFigureById(
										(int) player.getUser().getID());
						AssistantsTable mTable = GameContext
								.getConfigTableFacade().AssistantsTable;
						// The default table is read at indexes 0 to 4: head uses 0, body uses 1
						// and 2, weapon uses 3 and horse uses 4, so the array needs at least five
						// entries.
						String[] defaultEquips = mTable
								.getAssistantDefaultEquip((int) player
										.getUser().getID());

						// Each of the four slots follows the same steps: build an Equip from the
						// default strings (first argument 0 head, 1 body, 3 weapon, 2 horse), copy
						// properties from the item currently worn there if any, then apply it with
						// changeWithoutDatabaseVary.
						Equip head = new Equip((byte) 0, "",
								defaultEquips[0], "");
						Equip oldHead = avatarFigure
								.getEquip(AvatarFigure.Position.head);

						if (oldHead != null)
							head.copyPropertyFromEquip(oldHead);
						avatarFigure.changeWithoutDatabaseVary(head);

						Equip body = new Equip((byte) 1, "",
								defaultEquips[1], defaultEquips[2]);
						Equip oldBody = avatarFigure
								.getEquip(AvatarFigure.Position.body);
						if (oldBody != null)
							body.copyPropertyFromEquip(oldBody);
						avatarFigure.changeWithoutDatabaseVary(body);

						Equip weapon = new Equip((byte) 3, "",
								defaultEquips[3], "");
						Equip oldWeapon = avatarFigure
								.getEquip(AvatarFigure.Position.weapon);
						if (oldWeapon != null)
							weapon.copyPropertyFromEquip(oldWeapon);
						avatarFigure.changeWithoutDatabaseVary(weapon);

						Equip horse = new Equip((byte) 2, "",
								defaultEquips[4], "");
						Equip oldHorse = avatarFigure
								.getEquip(AvatarFigure.Position.horse);
						if (oldHorse != null)
							horse.copyPropertyFromEquip(oldHorse);
						avatarFigure.changeWithoutDatabaseVary(horse);

						tmpFigs.add(avatarFigure);
					} else {
						tmpFigs.add(player);
					}
				}
			}
			// Each chosen figure becomes a sprite set to the stop action and is appended in slot
			// order.
			for (int i = 0; i < tmpFigs.size(); ++i) {
				AvatarFigure tempPlayer = tmpFigs.get(i);
				if (tempPlayer != null) {
					AvatarSprite tmp = new AvatarSprite(tempPlayer);
					tmp.doAction(AvatarAction.stop);
					mPlayers.add(tmp);
				}
			}
			AndLog.d("MemoryInfo",
					String.valueOf(GameContext.logMemoryInfo("4-end") - start));
		} else {
			// 引导
			AvatarFigure af = playTeam.getAvatarFigure();
			AvatarSprite tmp = new AvatarSprite(af);
			tmp.doAction(AvatarAction.stop);
			mPlayers.add(tmp);
		}
		// Enemies come from up to five slots with the same compaction and are flipped horizontally
		// to face the player side.
		for (int i = 0; i < 5; ++i) {
			AvatarFigure tempEnemy = enemyTeam.getAvatarFigure(i);
			if (tempEnemy != null) {
				AvatarSprite enemySprite = new AvatarSprite(tempEnemy);
				enemySprite.doAction(AvatarAction.stop);
				enemySprite.setFlippedHorizontal(true);
				mEnemys.add(enemySprite);
			}
		}

		// Debut resources load on every path, but the debuts are initialised only for normal
		// fights, because the guided and quick paths never enter enemyJoin or playerJoin.
		long start = GameContext.logMemoryInfo("5");
		FightingDebute.loadResource();
		if (!isFirstBattle && !mIsQuickFighting) {
			playerDeubte.init(this, mPlayers, mPlayerPosition, true);
			enemyDebute.init(this, mEnemys, mEnemyPosition, false);
		}
		// The prize and result singletons are fetched on every path because the prize and result
		// stages use them without null checks.
		mFightingPrize = FightingPrize.getInstance();
		mFightingResult = FightingResult.getInstance();
		AndLog.d("MemoryInfo",
				String.valueOf(GameContext.logMemoryInfo("5-end") - start));

		// The guided battle initialises the container on this thread and starts fighting at once.
		// The quick fight goes to prize without building a container. A normal fight shows the
		// enemy debut while the container loads.
		if (isFirstBattle) {
			mFlopBattleAndViewContainer = FlopBattleAndViewContainer.getInstance();
			mFlopBattleAndViewContainer.setFirstBattle(true);
			mFlopBattleAndViewContainer.init(this, mMapPlayer, playerTeam,
					enemyTeam, mBattleReport, mPlayers, mEnemys);
			this.setState(State.fighting);
			AndLog.d(TAG, "first battle cont load over");
		} else if (mIsQuickFighting) {
			AndLog.d(TAG, "quick fight, to result");
			this.setState(State.prize);
		} else {
			AndLog.d(TAG, "NormalFight");
			// The container is built in the background so the enemy debut can play meanwhile;
			// callers must use isFlopLoadOver or waitForFlop before entering fighting.
			flopLoadingThread = new FlopLoadingThread();
			flopLoadingThread.start();
			this.setState(State.enemyJoin);
		}
	}

	private int tentID;

	public int getTentID() {
		return tentID;
	}

	public void setTentID(int tentID) {
		this.tentID = tentID;
	}

	public int getFromEscortOrRob() {
		return mFromEscortOrRob;
	}

	public void setFromEscortOrRob(int fromEscortOrRobFromEscortOrRob) {
		mFromEscortOrRob = fromEscortOrRobFromEscortOrRob;
	}

	public int getUserID() {
		return mUserID;
	}

	public void setUserID(int uID) {
		mUserID = uID;
	}

	/**
	 * 获取一方指定位置的avatar形象，越界时返回null
	 */
	public AvatarSprite getSprite(boolean isplayer, int index) {
		// The index refers to the compacted list built by init, not the team slot; past the end it
		// yields null.
		AvatarSprite tmp = null;
		if (isplayer && index < mPlayers.size()) {
			tmp = mPlayers.get(index);
		} else if (!isplayer && index < mEnemys.size()) {
			tmp = mEnemys.get(index);
		}
		return tmp;
	}

	public boolean isQuickFight() {
		return this.mIsQuickFighting;
	}

	/**
	 * Resets the container and re-enters fighting, which repeats that stage's entry steps: the
	 * quest check, the touch swap and detaching the other overlays.
	 */
	private void reAttackPlayer() {
		mFlopBattleAndViewContainer.prepareForReattack();
		this.setState(State.fighting);
	}

	/**
	 * Both values come from the container, so they are available only after a guided or normal
	 * init has built it.
	 */
	public int getEnemyTotalArmy() {
		return mFlopBattleAndViewContainer.getEnemyTotalArmy();
	}

	public int getEnemyMaxArmy() {
		return mFlopBattleAndViewContainer.getEnemyMaxArmy();
	}

	public FightingPrize getFightingPrize() {
		return mFightingPrize;
	}

	/**
	 * Written only at the end of setState, after the entry actions, so during those actions
	 * getState still reports the previous stage.
	 */
	private State mState = State.start;

	public MapPlayer getMapPlayer() {
		return mMapPlayer;
	}

	private int mUserID;
	private int mFromEscortOrRob;

	/**
	 * Fight stages; skill has no entry action in setState.
	 */
	public enum State {
		start, enemyJoin, fighting, playerJoin, skill, result, prize
	}

	/**
	 * Each stage unregisters every touch area, registers only its own handler, and queues
	 * scene-graph changes with runOnUpdateThread so children change between engine updates. After
	 * the switch it records the state and shows the announcement, except on the guided prize path,
	 * which returns early.
	 */
	public void setState(State state) {
		AndLog.d(TAG, "set state=" + state.name());
		switch (state) {
		case result:
			LRSGUtil.sendLosingInfoToServer(GameContext.getUser()
					.getNickName(), (byte) 10);
			AndLog.d("Fighting", "result case");
			this.unRegisterAllTouchAreas();
			GameContext.mContext.closeBattleDlg();
			mFightingResult.init(this, mBattleReport, mPlayers);
			registerTouchArea(mFightingResult);
			// The win report is skipped for the guided battle and whenever the report's Result
			// equals 2.
			if(!isFirstBattle && mBattleReport.Result != 2){
				// 第一场时不发送赢取信息
				if(!isFirstBattle){
					sendWinBattleToServer();
				}
			}
			if (mFlopBattleAndViewContainer != null)
				mFlopBattleAndViewContainer.setFirstBattle(false);
			// Every overlay is detached first, then the result is attached last, so it is attached
			// once and becomes the last child.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							if (mFlopBattleAndViewContainer.hasParent()) {
								mFlopBattleAndViewContainer.detachSelf();
							}
							if (mFightingPrize.hasParent()) {
								mFightingPrize.detachSelf();
							}
							if (mFightingResult.hasParent()) {
								mFightingResult.detachSelf();
							}

							attachChild(mFightingResult);
						}
					});
			break;
		// Only the enemy debut takes touches. Detaching both before reattaching keeps each
		// attached once, in the order debut then background.
		case enemyJoin:
			MyMusicManager.getInstance().play(MyMusicManager.PLAYER_COME_ON_STAGE);
			LRSGUtil.sendLosingInfoToServer(GameContext.getUser()
					.getNickName(), (byte) 6);
			this.unRegisterAllTouchAreas();
			this.registerTouchArea(enemyDebute);
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							if (mFightBackground.hasParent()) {
								mFightBackground.detachSelf();
							}
							if (enemyDebute.hasParent()) {
								enemyDebute.detachSelf();
							}
							attachChild(enemyDebute);
							attachChild(mFightBackground);
						}
					});
			break;
		// Same pattern as enemyJoin, but the enemy debut is also removed and the player debut
		// takes its place.
		case playerJoin:
			MyMusicManager.getInstance().play(MyMusicManager.PLAYER_COME_ON_STAGE);
			this.unRegisterAllTouchAreas();
			this.registerTouchArea(playerDeubte);
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							if (mFightBackground.hasParent()) {
								mFightBackground.detachSelf();
							}
							if (enemyDebute.hasParent()) {
								enemyDebute.detachSelf();
							}
							if (playerDeubte.hasParent()) {
								playerDeubte.detachSelf();
							}
							attachChild(playerDeubte);
							attachChild(mFightBackground);
						}
					});
			break;
		// An NPC opponent triggers quest check "31" with its NPC id. The container is attached
		// right away on the calling thread, while the other overlays are detached later on the
		// update thread.
		case fighting:
			LRSGUtil.sendLosingInfoToServer(GameContext.getUser()
					.getNickName(), (byte) 7);
			if (mMapPlayer.getUser().isNPC()) {
				String bId = mMapPlayer.getUser().getNpcFigure().getmNpcID();
				QuestManager.getInstance().checkQuests(
						new String[] { "31", bId });
			}
			GameContext.mContext.setExitGameDlgShow(false);
			this.unRegisterAllTouchAreas();
			this.registerTouchArea(mFlopBattleAndViewContainer);
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							if (mFightBackground.hasParent()) {
								mFightBackground.detachSelf();
							}
							if (playerDeubte.hasParent()) {
								playerDeubte.detachSelf();
							}
							if (enemyDebute.hasParent()) {
								enemyDebute.detachSelf();
							}
							if (mFightingPrize.hasParent()) {
								mFightingPrize.detachSelf();
							}
							if (mFightingResult.hasParent()) {
								mFightingResult.detachSelf();
							}
						}
					});

			if (!mFlopBattleAndViewContainer.hasParent()) {
				attachChild(mFlopBattleAndViewContainer);
			}
			UiTools.showInvisibleMaskOnCurrentScene(false);
			break;
		// In the guided battle the prize stage ends the fight: the flag is cleared, a loading view
		// is shown, and a new thread sets the guide step and calls loginSuccess. The early return
		// skips recording the state and the announcement.
		case prize:
			LRSGUtil.sendLosingInfoToServer(GameContext.getUser()
					.getNickName(), (byte) 11);
			AndLog.d("Fighting", "prize");
			unRegisterAllTouchAreas();
			if (isFirstBattle) {
				isFirstBattle = false;
				GameContext.toast("即将进入家园界面");
				UiTools.showLoadingView(true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						GuideSystem.getInstance().setCurrentGuideId(283);
						GameContext.mContext.loginSuccess(true);
					}
				}).start();

				return;
			}
			// A normal prize initialises the prize overlay and gives it touches. The update-thread
			// task then removes the background, container, result and any earlier prize before
			// attaching the prize.
			mFightingPrize.init(this, mBattleReport);
			this.registerTouchArea(mFightingPrize);
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							if (mFightBackground.hasParent()) {
								mFightBackground.detachSelf();
							}
							if (mFlopBattleAndViewContainer != null && mFlopBattleAndViewContainer.hasParent()) {
								mFlopBattleAndViewContainer.detachSelf();
							}
							if (mFightingResult.hasParent()) {
								mFightingResult.detachSelf();
							}
							if (mFightingPrize.hasParent()) {
								mFightingPrize.detachSelf();
							}

							attachChild(mFightingPrize);
							// A stage opponent that is an NPC only logs its id. An armory fight
							// with the armory guide active shows a guide step and clears the flag,
							// so that step appears only once.
							if (mMapPlayer.getIsFromStage()) {
								User user = mMapPlayer.getUser();
								if (user.isNPC()) {
									String bossId = user.getNpcFigure().getmNpcID();
									AndLog.d("Guide", "check npc id:" + bossId);
								}
								
							} else if(mMapPlayer.getIsFromArmory()
									&& GuideSystem.getInstance().isArmoryGuide()){
								GuideSystem.getInstance().setCurrentGuideId(310);
								GuideSystem.getInstance().show();
								GuideSystem.getInstance().setArmoryGuide(false);
							}
						}
					});

			break;
		case skill:
			break;
		// This class never calls setState(start) itself. Here it only makes sure the background is
		// attached.
		case start:
			AndLog.d("Fighting", "start");
			this.unRegisterAllTouchAreas();
			if (!mFightBackground.hasParent()) {
				attachChild(mFightBackground);
			}
			break;
		}
		mState = state;
		GameContext.showAnnouncement();
	}

	/**
	 * Returns early for armory, friend, stage, foodie and climb-tower opponents. Otherwise it
	 * dispatches defeat_map_player with the map and position indexes and, if connected, sends the
	 * result request.
	 */
	private void sendWinBattleToServer() {
		if (this.getMapPlayer().getIsFromArmory()
				|| this.getMapPlayer().getIsFromFriend()
				|| this.getMapPlayer().getIsFromStage()
				|| this.getMapPlayer().getIsFromFoodie()
				|| this.getMapPlayer().getIsFromClimbTowerActivity())
			return;
		GameContext
				.getGameEventDispatcher()
				.dispatchEvent(
						GameEvent.defeat_map_player,
						(int) this.getMapPlayer().getJuniorMapIndex(),
						(int) this.getMapPlayer().getPositionIndex());
		if (!GameContext.getClient().isConnected()) {
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast("网络异常，同步信息失败！");
		} else {
			// With zero permits, acquire blocks the thread that called setState(result) until a
			// response arrives, the send fails, or NotConnectedException is caught; each of these
			// paths releases one permit.
			final Semaphore semaphore = new Semaphore(0);
			LRSGClient client = GameContext.getClient();
			boolean isNpc = this.getMapPlayer().getIsNPC();
			// The command depends on whether the opponent is an NPC. Field key 10 carries the
			// opponent's user ID and key 20 the constant 1.
			Request mrequest = RequestFactory
					.createRequest(isNpc ? CommandID.attack_boss_result
							: CommandID.attack_player_result);
			mrequest.addField(new Field((byte) 10, (int) this
					.getMapPlayer().getUser().getID()));
			mrequest.addField(new Field((byte) 20, (byte) 1));
			mrequest.setStateObject(Boolean.FALSE);
			mrequest.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					// A code of 0 is only logged and other codes are ignored; the semaphore is
					// released either way.
					byte errorCode = response.getField(FieldType.ResponseCode)
							.getByte();
					if (errorCode == 0) {
						AndLog.d("Fight", "同步信息成功, for luanshi");
					}
					semaphore.release();
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					AndLog.i(TAG, "查询美钞失败！");
					semaphore.release();
				}
			};
			try {
				client.sendRequest(mrequest);
				AndLog.d(TAG, "get map data from server send request");
			} catch (LRSGClient.NotConnectedException e1) {
				e1.printStackTrace();
				semaphore.release();
			}
			try {
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
				AndLog.w(TAG, "", e);
			}
		}
	}

	public State getState() {
		return mState;
	}

	/**
	 * 返回调用战斗的scene
	 */
	public Scene getBackScene() {
		return mBackScene;
	}

	/**
	 * Clears the guided flag, returns to the scene that opened the fight, resets the enemy skill
	 * addition, runs the armory quest check "34" and, for escort or rob values 2 or 3, quest check
	 * "36". It then clears delayed awards and dispatches an exp update unless the fight came from
	 * the climb-tower activity.
	 */
	public void over() {
		isFirstBattle = false;
		AndLog.i("Scene", "over backScene=" + mBackScene);
		GameContext.setCurrentScene(mBackScene);

		GameContext.mEnemySkillAddition = 0;

		if (mMapPlayer.getIsFromArmory()) {
			QuestManager.getInstance().checkQuests(new String[] { "34", "-1" });
		}
		if (mFromEscortOrRob == 2 || mFromEscortOrRob == 3)
			QuestManager.getInstance().checkQuests(new String[] { "36", "-1" });
		QuestManager.getInstance().clearAllDelayAwards();
		if (!this.getMapPlayer().getIsFromClimbTowerActivity())
			GameContext.getGameEventDispatcher().dispatchEvent(
					GameEvent.player_update_exp);
	}

	/**
	 * The prize, result and container fields may still be null before the first init, so they are
	 * checked; the two debuts are set at construction.
	 */
	private void unRegisterAllTouchAreas() {
		// 去除之前的触摸区域
		if (mFlopBattleAndViewContainer != null)
			this.unregisterTouchArea(mFlopBattleAndViewContainer);
		if (mFightingPrize != null)
			this.unregisterTouchArea(mFightingPrize);
		this.unregisterTouchArea(enemyDebute);
		this.unregisterTouchArea(playerDeubte);
		if (mFightingResult != null)
			this.unregisterTouchArea(mFightingResult);
	}

	/**
	 * Because this instance outlives one fight, a reattack is handled only while this scene is the
	 * engine's current scene. Closing the prize or result window detaches them on the update
	 * thread.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.reattack_player) {
			if (GameContext.getEngine().getScene() == this) {
				reAttackPlayer();
			}
		} else if (event == GameEvent.close_prize_result_window) {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					if (mFightingPrize != null && mFightingPrize.hasParent()) {
						mFightingPrize.detachSelf();
					}
					if (mFightingResult != null
							&& mFightingResult.hasParent()) {
						mFightingResult.detachSelf();
					}
				}
			});
		}
	}

	/**
	 * Valid only after a normal-path init has created the thread; the flag becomes true as the
	 * last step of run.
	 */
	public boolean isFlopLoadOver() {
		return flopLoadingThread.isLoadOver;
	}

	/**
	 * join blocks until the container is fully initialised, so fighting never starts with a
	 * half-built container.
	 */
	public void waitForFlop() {
		UiTools.showLoadingView(true);
		try {
			flopLoadingThread.join();
			UiTools.showLoadingView(false);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.setState(State.fighting);
	}

	public static boolean hasInstance() {
		return softRef != null && softRef.get() != null;
	}

	private FightingPrize mFightingPrize;
	private FightingResult mFightingResult;
	private FlopBattleAndViewContainer mFlopBattleAndViewContainer;
	private FlopLoadingThread flopLoadingThread;
	private BattleReport mBattleReport;

	/**
	 * run replaces the container field with the singleton and initialises it with both teams and
	 * sprite lists.
	 */
	private class FlopLoadingThread extends Thread {
		public boolean isLoadOver;

		public void run() {
			isLoadOver = false;
			long start = GameContext.logMemoryInfo("6");
			mFlopBattleAndViewContainer = FlopBattleAndViewContainer
					.getInstance();
			mFlopBattleAndViewContainer.init(FightScene.this, mMapPlayer,
					playerTeam, enemyTeam, mBattleReport, mPlayers, mEnemys);
			AndLog.d("MemoryInfo",
					String.valueOf(GameContext.logMemoryInfo("6-end") - start));

			isLoadOver = true;
		}

		/**
		 * Resetting the flag before super.start makes isFlopLoadOver report false right after
		 * start returns, even before run begins.
		 */
		public void start() {
			isLoadOver = false;
			super.start();
		}

	}

	private FightBackground mFightBackground = new FightBackground(15);
	/**
	 * Debut instance 0 serves the player side and instance 1 the enemy side, both fetched when the
	 * scene is constructed.
	 */
	private FightingDebute playerDeubte = FightingDebute
			.getInstance(0);
	private FightingDebute enemyDebute = FightingDebute
			.getInstance(1);

	private ArrayList<AvatarSprite> mPlayers = new ArrayList<AvatarSprite>();
	private ArrayList<AvatarSprite> mEnemys = new ArrayList<AvatarSprite>();
	/**
	 * Seven rows of four values each, passed with the player sprites to playerDeubte.init; the
	 * enemy table below has the same shape and goes to enemyDebute.init.
	 */
	private float mPlayerPosition[][] = {
			{ 562, 343, 684, 343 }, { 294, 69, 358, 60 },
			{ 449, 243, 519, 250 }, { 313, 213, 351, 217 },
			{ 161, 154, 153, 157 }, { -20, 190, -63, 197 },
			{ -73, 300, -164, 299 } };
	private float mEnemyPosition[][] = {
			{ 15, 343, -107, 343 }, { 164, 69, 100, 60 },
			{ 30, 243, -31, 250 }, { 127, 213, 89, 217 },
			{ 225, 154, 233, 157 }, { 324, 190, 347, 197 },
			{ 453, 300, 473, 299 } };

	@Override
	public void prepareResource() {
		AndLog.d(TAG, "prepare resource");
	}

	@Override
	public void releaseResource() {
		AndLog.d(TAG, "release resource");
		// Clears the busy flag on every non-null part sprite of both sides, then empties both
		// lists so the next init starts with no sprites, and lets the container release its own
		// resources.
		for (AvatarSprite ps : mPlayers) {
			for (AvatarPartSprite apart : ps.getParts()) {
				if (apart != null) {
					apart.setBusy(false);
				}
			}
		}
		for (AvatarSprite ps : mEnemys) {
			for (AvatarPartSprite apart : ps.getParts()) {
				if (apart != null) {
					apart.setBusy(false);
				}
			}
		}
		mPlayers.clear();
		mEnemys.clear();
		if (mFlopBattleAndViewContainer != null)
			mFlopBattleAndViewContainer.releaseReso();
	}

	/**
	 * Removes modifiers and update handlers and restores scale and alpha to 1 on every sprite;
	 * position and horizontal flip stay as they are.
	 */
	public void resetSprites() {
		Entity sprite = null;
		for (int i = 0; i < mPlayers.size(); i++) {
			sprite = mPlayers.get(i);

			sprite.clearEntityModifiers();
			sprite.clearUpdateHandlers();
			sprite.setScale(1);
			sprite.setAlpha(1);

		}
		for (int i = 0; i < mEnemys.size(); i++) {
			sprite = mEnemys.get(i);
			sprite.clearEntityModifiers();
			sprite.clearUpdateHandlers();
			sprite.setScale(1);
			sprite.setAlpha(1);
		}
	}

	/**
	 * init reads this flag, so it must be set before init is called.
	 */
	public void setFirstBattle(boolean b) {
		AndLog.d(TAG, "scene: first?" + b);
		this.isFirstBattle = b;
	}

	public boolean isFirstBattle() {
		return isFirstBattle;
	}
}
