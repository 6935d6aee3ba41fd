/*
 * Loads the game's sound effects from assets into a table keyed by int ids and plays them on a
 * small pool of background threads. init() must run first. It starts the WorkQueue and loads
 * se01–se42, se44 and se45 against the ids in a fixed key array. It also adds spare copies for two
 * ids and points many more ids at instances already loaded. play(id) queues a task that starts the
 * id's primary instance if idle, or else its first idle spare. Several ids often share one Music
 * object, so while it plays, a request through any of them goes to the spares or makes no sound.
 */
package com.valmetor.game.uc.music;

import android.annotation.SuppressLint;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;

/**
 * Used as one shared instance: the private constructor leaves getInstance() as the only way to get
 * one, while the id constants and currentMusic are static and reachable without it.
 */
public class MyMusicManager {
	/**
	 * Created during class initialization, before index is set; the empty constructor reads no
	 * static state, so that order does no harm.
	 */
	private static MyMusicManager instance = new MyMusicManager();
	private MyMusicManager() {}
	public static MyMusicManager getInstance() {return instance;}
	/**
	 * Hands out the ids: static fields initialize in textual order, so GLOBAL_BUTTON_UP gets 1,
	 * SHOW_VIEW 2, and so on down to LUCKY_EGG_BOX at 112, leaving index at 113. Because the
	 * values come from index++, they are not compile-time constants, and inserting a constant
	 * shifts every id after it.
	 */
	public static int index = 1;
	// global event
	public static final int GLOBAL_BUTTON_UP = index++;
	public static final int SHOW_VIEW = index++;
	public static final int CLOSE_VIEW = index++;
	public static final int ERROR_HINT = index++;
	public static final int CLOSE_BUTTON = index++;
	public static final int CONSUME_SUCCESS = index++;

	public static final int CLICK_STORE_BUTTON = index++;
	public static final int CONFIRM_CHANGE_WEARING = index++;
	public static final int GIVE_UP_CHANGE_WEARING = index++;
	public static final int OPENING_PRIZE_BOX = index++;
	public static final int LOTTERY = index++;

	public static final int CHANGE_TAB = index++;

	public static final int FIGHTING = index++;
	public static final int AVATAR_LEVEL_UP = index++;
	public static final int CHANGE_PAGE = index++;
	public static final int UNLOCKING = index++;

	public static final int BACKGROUND_FOR_LOGO = index++;
	public static final int BACKGROUND_FOR_LOGIN = index++;
	public static final int LOGIN_REGISTER_BUTTON_UP = index++;
	public static final int BACKGROUND_MUSIC_FOR_WELCOMING_ANIMATION = index++;
	public static final int CLICK_TO_CONTINUE = index++;
	public static final int BACKGROUND_FOR_MAIN_VIEW = index++;
	public static final int GENERATE_HARVEST_PACK = index++;
	public static final int CLICK_HARVEST_BUBBLE = index++;
	public static final int CLICK_RESOURCE_ICON = index++;
	public static final int CLICK_RESOURCE_TO_BUY = index++;
	public static final int CLICK_RESOURCE_TO_CLOSE = index++;
	
	public static final int OPEN_BUILDING = index++;
	public static final int CLOSE_BUILDING = index++;
	public static final int CLEAR_CD_SUCCESS = index++;
	public static final int BUILDING_LEVEL_UP = index++;
	public static final int CLICK_FLEXIBLE_BUTTON_SHOW = index++;
	public static final int CLICK_FLEXIBEL_BUTTON_CLOSE = index++;
	public static final int CLICK_AVATAR = index++;
	public static final int CHANGE_HELMET = index++;
	public static final int CHANGE_CLOTHES = index++;
	public static final int CHANGE_WEAPON = index++;
	public static final int CHANGE_HORSE = index++;
	public static final int CHANGE_HAIR = index++;
	public static final int CHANGE_EYE = index++;
	public static final int CHANGE_MOUTH = index++;
	public static final int BUILDING_CONSTRACT = index++;
	public static final int BUILDING_EXPAND = index++;
	public static final int BUY_ASSISTANT_SUCCESS = index++;
	public static final int CHANGE_ASSISTANT_PAGE = index++;
	public static final int ASSISTANT_LEVEL_UP = index++;
	public static final int ASSISTANT_SKILL_PREVIEW_OPEN = index++;
	public static final int ASSISTANT_SKILL_PREVIEW_CLOSE = index++;
	public static final int CLICK_LOCKED_ASSISTANT = index++;
	public static final int ASSISTANT_LOTTERY = index++;
	public static final int ASSSISTANT_LOTTERY_OVER = index++;
	public static final int CLICK_STAGE_AVATAR = index++;
	public static final int SHOW_CIRCLE_BUTTON = index++;
	public static final int CHANGE_STAGE_PAGE = index++;
	public static final int CLICK_CITY = index++;
	public static final int CLICK_HARDSHIP_BUBBLE = index++;
	public static final int GOTO_STAGE_FIGHTING = index++;
	public static final int FIGHT_STAR_FLY = index++;
	public static final int CITY_RED_DOT_ANIMATION = index++;
	public static final int CITY_UNLOCK = index++;
	public static final int SHOW_BATTLE_PRIZE_BOX = index++;
	public static final int CLICK_CARD_IN_BATTLE_PRIZE_BOX = index++;
	public static final int CLICK_CARD_IN_CHAPTER_PRIZE_BOX = index++;
	public static final int GET_CHAPTER_AWARD = index++;
	public static final int CLICK_PLAYER_TENT = index++;
	public static final int CHANGE_MAP_PAGE = index++;
	public static final int CLICK_ADD_FRIEND = index++;
	public static final int MAP_FIGHT = index++;
	public static final int SHOW_MAP_HINT = index++;
	public static final int MAP_BACKGROUND = index++;
	public static final int MAP_HINT_CONTRACT = index++;
	public static final int CLICK_CARD_TO_SYNTHETIZE = index++;
	public static final int CLICK_SYNTHETIC_BUTTON = index++;
	public static final int SYNTHETIC_CARD_FLY = index++;
	public static final int SYNTHETIZING = index++;
	public static final int SYNTHETIC_SUCCESS = index++;
	public static final int PLAYER_COME_ON_STAGE = index++;
	public static final int FIGHTING_BACKGROUND = index++; 
	public static final int ROUND_START = index++;
	public static final int TURN_CARD_AROUND = index++;
	public static final int CARD_CONTRACT = index++;
	public static final int CARD_GENERATE = index++;
	public static final int MISS_PAIR = index++;
	public static final int GET_PAIR = index++;
	public static final int SKILL_READY = index++;
	public static final int SHOW_CG = index++;
	public static final int CLOSE_CG = index++;
	public static final int NORMAL_ATTACK_PREPARE = index++;
	public static final int NORMAL_ATTACK_FLY = index++;
	public static final int NORMAL_ATTACK_BOMB = index++;
	public static final int FIRE_ATTACK_PREPARE = index++;
	public static final int FIRE_ATTACK_FLY = index++;
	public static final int FIRE_ATTACK_BOMB = index++;
	public static final int CRYSTAL_ATTACK_PREPARE = index++;
	public static final int CRYSTAL_ATTACK_FLY = index++;
	public static final int CRYSTAL_ATTACK_BOMB = index++;
	public static final int LIGHTENING_ATTACK_PREPARE = index++;
	public static final int LIGHTENING_ATTACK_FLY = index++;
	public static final int LIGHTENING_ATTACK_BOMB = index++;
	public static final int AVATAR_FAIL = index++;
	public static final int AVATAR_ATTACK_SHOW_DISMISS = index++;
	public static final int LOSE_FIGHT_RESULT = index++;
	public static final int WIN_FIGHT_RESULT = index++;
	public static final int TOTALLY_WIN_RESULT = index++;
	public static final int AVATAR_AFTER_RESULT = index++;
	public static final int WIN_BACKGROUND = index++;
	public static final int TOTALLY_WIN_BACKGROUND = index++;
	public static final int LOTTERY_AFTER_WIN = index++;
	public static final int GET_TASK_AWARD_BY_HAND = index++;
	public static final int TASK_FINISH = index++;
	public static final int START_TASK = index++;
	public static final int LUCKY_EGG_BOX = index++;

	public static Music currentMusic;
	/**
	 * Maps each id to the Music it plays; many keys hold the same object, so one instance can be
	 * reached through several ids.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Music> musicMap = new HashMap<Integer, Music>();
	/**
	 * Only CLICK_RESOURCE_ICON and LUCKY_EGG_BOX get lists, four instances each; play() consults a
	 * list only for the exact id it was asked for.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, ArrayList<Music>> backupMusicMap = new HashMap<Integer, ArrayList<Music>>(); // extra instances so the same id can play while already playing
	/**
	 * Null until init() runs; play() checks this and returns without sound if called earlier.
	 */
	private WorkQueue workQueue;
	
	@SuppressLint("UseSparseArrays")
	public void init()
	{
		// Created before the try block, so play() can still queue work even if loading fails
		// partway.
		workQueue = new WorkQueue(4); // 4 worker threads
		// Asset names such as se01.ogg are resolved under this folder, so it has to be set before
		// any createMusicFromAsset call.
		MusicFactory.setAssetBasePath("gfx/music/");
		// Holds 45 ids in the order of the sound files: 0-based position p receives se(p+1) for p
		// below 42, and the last three are loaded by hand below. Reordering this array changes
		// which sound each id plays.
		int[] keys = new int[] {
				GLOBAL_BUTTON_UP, SHOW_VIEW, CLOSE_VIEW, ERROR_HINT, CLOSE_BUTTON, CONSUME_SUCCESS, 
				OPENING_PRIZE_BOX, LOTTERY, 
				FIGHTING, AVATAR_LEVEL_UP, CHANGE_PAGE, UNLOCKING, CLICK_RESOURCE_ICON, 
				CLICK_FLEXIBLE_BUTTON_SHOW,	CLICK_FLEXIBEL_BUTTON_CLOSE, CLICK_AVATAR, CHANGE_HELMET, CHANGE_CLOTHES, 
				CHANGE_WEAPON, CHANGE_HORSE, CHANGE_HAIR, 
				ASSISTANT_SKILL_PREVIEW_OPEN, SHOW_CIRCLE_BUTTON, CITY_RED_DOT_ANIMATION, MAP_BACKGROUND, 
				MAP_HINT_CONTRACT, SYNTHETIC_CARD_FLY, SYNTHETIZING, SYNTHETIC_SUCCESS, 
				PLAYER_COME_ON_STAGE, ROUND_START, TURN_CARD_AROUND, CARD_CONTRACT, 
				CARD_GENERATE, MISS_PAIR, 
				GET_PAIR, 
				SKILL_READY, FIRE_ATTACK_PREPARE, FIRE_ATTACK_FLY, FIRE_ATTACK_BOMB,
				AVATAR_FAIL, 
				AVATAR_ATTACK_SHOW_DISMISS, WIN_BACKGROUND, TOTALLY_WIN_BACKGROUND, LUCKY_EGG_BOX};
		AndLog.d("Music", "keys len=" + keys.length);
		try {
			// se01.ogg .. se42.ogg map to the first 42 keys
			int i;
			// Pads single digits to two: i=5 gives se05.ogg for keys[4], CLOSE_BUTTON; i=13 gives
			// se13.ogg for keys[12], CLICK_RESOURCE_ICON; i=42 gives se42.ogg for keys[41],
			// AVATAR_ATTACK_SHOW_DISMISS.
			for (i = 1; i <= 42; i++) {
				String fn;
				if (i <= 9) {
					fn = "se0" + i + ".ogg";
				} else {
					fn = "se" + i + ".ogg";
				}
				Music mus = MusicFactory.createMusicFromAsset(GameContext.getEngine().getMusicManager(), GameContext.mContext, fn);
				// The bound 42 must stay within the 45 entries of keys; an index past the array
				// throws an exception that the catches below do not handle.
				musicMap.put(keys[i-1], mus);
			}
			// No se43 is loaded; one se44 instance serves both win backgrounds, and neither id has
			// spares, so while it plays a request for the other id makes no sound.
			Music mus = MusicFactory.createMusicFromAsset(GameContext.getEngine().getMusicManager(), GameContext.mContext, "se44.ogg");
			musicMap.put(WIN_BACKGROUND, mus);
			musicMap.put(TOTALLY_WIN_BACKGROUND, mus);
			
			// hand add!!
			ArrayList<Music> backup = new ArrayList<Music>(4);
			// The list is registered before it is filled; the map holds the same object, so the
			// adds below show up through it. These are four more copies of se13, the file the loop
			// loaded for CLICK_RESOURCE_ICON, so up to five plays can overlap.
			backupMusicMap.put(CLICK_RESOURCE_ICON, backup);
			for (i = 0; i < 4; i++) {
				Music msc = MusicFactory.createMusicFromAsset(GameContext.getEngine().getMusicManager(), GameContext.mContext, "se13.ogg");
				backup.add(msc);
			}
			// Same pattern for se45: four spares plus the primary below allow at most five
			// overlapping LUCKY_EGG_BOX plays.
			ArrayList<Music> luckyEggBackup = new ArrayList<Music>(4);
			backupMusicMap.put(LUCKY_EGG_BOX, luckyEggBackup);
			for (i = 0; i < 4; i++) {
				Music msc = MusicFactory.createMusicFromAsset(GameContext.getEngine().getMusicManager(), GameContext.mContext, "se45.ogg");
				luckyEggBackup.add(msc);
			}
			// Loaded after its spares; nothing is replaced, since the loop stopped before
			// keys[44].
			mus = MusicFactory.createMusicFromAsset(GameContext.getEngine().getMusicManager(), GameContext.mContext, "se45.ogg");
			musicMap.put(LUCKY_EGG_BOX, mus);
			AndLog.d("Music", "former 44 over!");
			
			// click store button
			musicMap.put(CLICK_STORE_BUTTON, musicMap.get(GLOBAL_BUTTON_UP));
			// From here on, ids get no file of their own: each put copies the reference held by an
			// id that is already loaded. Ids that share a sound also share its playing state. A
			// source id must be in the map before it is read, or null is stored.
			musicMap.put(CONFIRM_CHANGE_WEARING, musicMap.get(GLOBAL_BUTTON_UP));
			musicMap.put(GIVE_UP_CHANGE_WEARING, musicMap.get(CLOSE_BUTTON));
			musicMap.put(CHANGE_TAB, musicMap.get(GLOBAL_BUTTON_UP));

			musicMap.put(LOGIN_REGISTER_BUTTON_UP, musicMap.get(ROUND_START));
			musicMap.put(CLICK_TO_CONTINUE, musicMap.get(GLOBAL_BUTTON_UP));
			musicMap.put(GENERATE_HARVEST_PACK, musicMap.get(MAP_HINT_CONTRACT));
			musicMap.put(CLICK_HARVEST_BUBBLE, musicMap.get(OPENING_PRIZE_BOX));
			musicMap.put(CLICK_RESOURCE_TO_BUY, musicMap.get(GLOBAL_BUTTON_UP));
			musicMap.put(CLICK_RESOURCE_TO_CLOSE, musicMap.get(CLOSE_BUTTON));
			musicMap.put(OPEN_BUILDING, musicMap.get(CLICK_FLEXIBLE_BUTTON_SHOW));
			musicMap.put(CLOSE_BUILDING, musicMap.get(CLICK_FLEXIBEL_BUTTON_CLOSE));
			musicMap.put(CLEAR_CD_SUCCESS, musicMap.get(CONSUME_SUCCESS));
			musicMap.put(BUILDING_LEVEL_UP, musicMap.get(AVATAR_LEVEL_UP));
			musicMap.put(CHANGE_EYE, musicMap.get(CHANGE_HAIR));
			musicMap.put(CHANGE_MOUTH, musicMap.get(CHANGE_HAIR));
			musicMap.put(BUILDING_CONSTRACT, musicMap.get(CLICK_FLEXIBLE_BUTTON_SHOW));
			musicMap.put(BUILDING_EXPAND, musicMap.get(CLICK_FLEXIBEL_BUTTON_CLOSE));
			musicMap.put(BUY_ASSISTANT_SUCCESS, musicMap.get(AVATAR_LEVEL_UP));
			musicMap.put(CHANGE_ASSISTANT_PAGE, musicMap.get(AVATAR_LEVEL_UP));
			musicMap.put(ASSISTANT_LEVEL_UP, musicMap.get(AVATAR_LEVEL_UP));
			musicMap.put(ASSISTANT_SKILL_PREVIEW_CLOSE, musicMap.get(CLOSE_BUTTON));
			musicMap.put(CLICK_LOCKED_ASSISTANT, musicMap.get(CLICK_AVATAR));
			musicMap.put(ASSISTANT_LOTTERY, musicMap.get(LOTTERY));
			musicMap.put(ASSSISTANT_LOTTERY_OVER, musicMap.get(AVATAR_LEVEL_UP));
			musicMap.put(CLICK_STAGE_AVATAR, musicMap.get(GLOBAL_BUTTON_UP));
			musicMap.put(CHANGE_STAGE_PAGE, musicMap.get(CHANGE_PAGE));
			musicMap.put(CLICK_CITY, musicMap.get(GLOBAL_BUTTON_UP));
			musicMap.put(CLICK_HARDSHIP_BUBBLE, musicMap.get(GLOBAL_BUTTON_UP));
			musicMap.put(GOTO_STAGE_FIGHTING, musicMap.get(FIGHTING));
			// FIGHT_STAR_FLY shares the se13 primary with CLICK_RESOURCE_ICON but has no spare
			// list, so while that instance plays it makes no sound; it is also not subject to the
			// home-scene check in play().
			musicMap.put(FIGHT_STAR_FLY, musicMap.get(CLICK_RESOURCE_ICON));
			musicMap.put(CITY_UNLOCK, musicMap.get(UNLOCKING));
			musicMap.put(SHOW_BATTLE_PRIZE_BOX, musicMap.get(OPENING_PRIZE_BOX));
			musicMap.put(CLICK_CARD_IN_BATTLE_PRIZE_BOX, musicMap.get(LOTTERY));
			musicMap.put(CLICK_CARD_IN_CHAPTER_PRIZE_BOX, musicMap.get(OPENING_PRIZE_BOX));
			musicMap.put(GET_CHAPTER_AWARD, musicMap.get(LOTTERY));
			musicMap.put(CLICK_PLAYER_TENT, musicMap.get(GLOBAL_BUTTON_UP));
			musicMap.put(CHANGE_MAP_PAGE, musicMap.get(CHANGE_PAGE));
			musicMap.put(CLICK_ADD_FRIEND, musicMap.get(CONSUME_SUCCESS));
			musicMap.put(MAP_FIGHT, musicMap.get(FIGHTING));
			musicMap.put(SHOW_MAP_HINT, musicMap.get(ROUND_START));
			musicMap.put(CLICK_CARD_TO_SYNTHETIZE, musicMap.get(GLOBAL_BUTTON_UP));
			musicMap.put(CLICK_SYNTHETIC_BUTTON, musicMap.get(GLOBAL_BUTTON_UP));
			
			musicMap.put(SHOW_CG, musicMap.get(ASSISTANT_SKILL_PREVIEW_OPEN));
			// ASSISTANT_SKILL_PREVIEW_CLOSE was itself set from CLOSE_BUTTON earlier, so this
			// alias of an alias depends on that put coming first.
			musicMap.put(CLOSE_CG, musicMap.get(ASSISTANT_SKILL_PREVIEW_CLOSE));
			musicMap.put(NORMAL_ATTACK_PREPARE, musicMap.get(FIRE_ATTACK_PREPARE));
			musicMap.put(NORMAL_ATTACK_FLY, musicMap.get(FIRE_ATTACK_FLY));
			musicMap.put(NORMAL_ATTACK_BOMB, musicMap.get(FIRE_ATTACK_BOMB));
			musicMap.put(CRYSTAL_ATTACK_PREPARE, musicMap.get(FIRE_ATTACK_PREPARE));
			musicMap.put(CRYSTAL_ATTACK_FLY, musicMap.get(FIRE_ATTACK_FLY));
			musicMap.put(CRYSTAL_ATTACK_BOMB, musicMap.get(FIRE_ATTACK_BOMB));
			musicMap.put(LIGHTENING_ATTACK_PREPARE, musicMap.get(FIRE_ATTACK_PREPARE));
			musicMap.put(LIGHTENING_ATTACK_FLY, musicMap.get(FIRE_ATTACK_FLY));
			musicMap.put(LIGHTENING_ATTACK_BOMB, musicMap.get(FIRE_ATTACK_BOMB));
			
			musicMap.put(LOSE_FIGHT_RESULT, musicMap.get(ROUND_START));
			musicMap.put(WIN_FIGHT_RESULT, musicMap.get(MAP_HINT_CONTRACT));
			musicMap.put(TOTALLY_WIN_RESULT, musicMap.get(MAP_HINT_CONTRACT));
			musicMap.put(AVATAR_AFTER_RESULT, musicMap.get(CLICK_AVATAR));
			musicMap.put(LOTTERY_AFTER_WIN, musicMap.get(LOTTERY));
			musicMap.put(GET_TASK_AWARD_BY_HAND, musicMap.get(AVATAR_LEVEL_UP));
			musicMap.put(TASK_FINISH, musicMap.get(AVATAR_LEVEL_UP));
			musicMap.put(START_TASK, musicMap.get(ROUND_START));
			AndLog.d("Music", "put into map");
		} catch (IllegalStateException e) {
			// A failed load skips every remaining step, aliases included; ids set before the
			// failure keep their sounds, and the rest later reach the missing-music log in play().
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns at once: lookup and playback happen on a WorkQueue thread, so the caller never waits
	 * on audio, and up to four requests can be handled at the same time.
	 */
	public void play(int id) {
		AndLog.d("Music", "to play id=" + id);
		// Final copy so the anonymous Runnable below can capture the id.
		final int mid = id;
		// the resource icon sound is only played on the home scene
		if (id == CLICK_RESOURCE_ICON) {
			// Compared by reference on the calling thread before queuing, so this is the scene
			// current at call time, not when the task runs; other ids sharing this sound are not
			// filtered.
			if (GameContext.getEngine().getScene() != GameContext.mHomeScene)
				return;
		}
		if (workQueue == null) return;
		Runnable rnb = new Runnable() {
			
			@Override
			public void run() {
				// Ids never put in the map, such as BACKGROUND_FOR_LOGO, or ids left out by a
				// failed init, get null here and only produce a log line.
				Music msc = musicMap.get(mid);
				if (msc != null) {
					// A busy instance is never restarted: the request goes to this id's spares,
					// and with no idle spare or no list it makes no sound.
					if (!msc.isPlaying()) {
						msc.play();
					} else {
						// already playing: use the first idle backup instance, if any
						ArrayList<Music> backups = backupMusicMap.get(mid);
						if (backups != null) {
							for (Music m : backups) {
								if (!m.isPlaying()) {
									m.play();
									break;
								}
							}
						}
					}
				} else AndLog.d("Music", "err: none music by id=" + mid);
			}
		};
		// Tasks are taken in the order queued, but with four workers several can run at once.
		workQueue.execute(rnb);
	}
	
	/**
	 * A fixed pool of worker threads sharing one FIFO task list; the threads start in the
	 * constructor and loop forever.
	 */
	public class WorkQueue {
		private final int nThreads;
		private final PoolWorker[] threads;
		/**
		 * Raw list of Runnable, cast back on removal; every access is inside synchronized(queue),
		 * whose monitor also carries the wait/notify signal.
		 */
		private final LinkedList queue;
		
		public WorkQueue(int nThreads) {
			this.nThreads = nThreads;
			queue = new LinkedList();
			threads = new PoolWorker[nThreads];
			for (int i = 0; i < nThreads; i++) {
				threads[i] = new PoolWorker();
				threads[i].start();
			}
		}
		
		public int getThreadNum() { return nThreads; }

		/**
		 * Can be called from any thread; it holds the lock only to append and wake one waiting
		 * worker, and never runs the task itself.
		 */
		public void execute(Runnable r) {
			synchronized (queue) {
				queue.addLast(r);
				queue.notify(); // notify is just based on the monitor (of queue); wake up any threads currently waiting on the monitor
			}
		}
		
		/**
		 * Each worker takes one task under the lock, then runs it with the lock released, so other
		 * workers can take tasks meanwhile.
		 */
		private class PoolWorker extends Thread {
			@Override
			public void run() {
				Runnable r;
				
				while (true) {
					synchronized (queue) {
						// A while rather than an if: after waking, another worker may already have
						// taken the task, or the wake may be spurious, so emptiness is checked
						// again before removeFirst.
						while (queue.isEmpty()) {
							try {
								// Interrupts are swallowed and the loop goes back to waiting, so
								// interrupting a worker does not end it.
								queue.wait(); // pause
							} catch (InterruptedException ignored) {
								// nop
							}
						}
						r = (Runnable) queue.removeFirst();
					}

					// A RuntimeException from a task is dropped so the worker lives on for later
					// tasks; an Error is not caught and would end this thread, leaving fewer
					// workers.
					try {
						r.run();
					} catch (RuntimeException ignored) {
						// nop
					}
				}
			}
		}
	}
}
