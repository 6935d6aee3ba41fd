/*
 * Shows a ring of ten maps (indices 0–9) as three 800-wide sprites inside a 2400-wide container:
 * the left map at x 0, the current one at 800 and the right one at 1600. The container rests at x
 * = -800, so the middle map fills the view. Moving to a neighbour slides the container by 800,
 * updates mCurrentMapIndex with wrap-around, then calls setMapIndex to rebuild the trio from a
 * cache of soft-referenced sprites. Drag-scrolling and the direction button apply only while
 * mChangeToOnMap is false; otherwise touches pass straight to the maps. A reset_map_success event
 * rebuilds the maps and restarts the function button's timer.
 */
package com.valmetor.game.uc.map;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.GameScene;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendsListSprite;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseLinear;

public class MapScene extends GameScene implements GameEventListener {

	private static final int OFFSET = 10;

	/**
	 * Name string id per map index 0–9.
	 */
	private final int[] MAP_NAME_ID = new int[] { 
			R.string.map_name_0, R.string.map_name_1, R.string.map_name_2,
			R.string.map_name_3, R.string.map_name_4, R.string.map_name_5, 
			R.string.map_name_6, R.string.map_name_7, R.string.map_name_8, 
			R.string.map_name_9, };

	/**
	 * Static flag shared by every instance; setMapIndex sets it true on each rebuild.
	 */
	public static boolean canClick;

	private final String TAG = MapScene.class.getSimpleName();
	private final float duration = 0.5f;
	/**
	 * Map sprites cached by index. Soft references may be cleared by the garbage collector, so
	 * setMapIndex rebuilds any entry whose get() returns null.
	 */
	private Map<Integer, SoftReference<LsMapSprite>> mMapSprites = new HashMap<Integer, SoftReference<LsMapSprite>>();

	private LsMapSprite mRightMap;// 右地图
	private LsMapSprite mLeftMap;// 左地图
	private LsMapSprite mCurrentMap;// 当中地图

	/**
	 * Map indices wrap within 0..9.
	 */
	private int mCurrentMapIndex;
	private int mRightMapIndex;
	private int mLeftMapIndex;
	private AndviewContainer container;
	public AndviewContainer struggleLordInfo;
	private DirectionButton mDirectionButton;
	private FunctionButton mFunctionButton;
	/**
	 * lastX is the anchor of the current drag; lastOffset is the last offset large enough to move
	 * that anchor.
	 */
	private float lastX, lastOffset;
	/**
	 * True once a drag move exceeds 10 px or while a scrollBy animation runs. While true, drag
	 * moves are not forwarded to the children.
	 */
	private boolean scrolling;
	/**
	 * True disables drag-scrolling and the direction button.
	 */
	private boolean mChangeToOnMap = true;

	private FriendsListSprite mFriendsListSprite;

	private int mCountTime;
	/**
	 * Container x after the latest drag move, reset to 0 on each touch-down. It is read on
	 * touch-up to choose the target map.
	 */
	private static float mLastXPosition = 0;

	/**
	 * Starts on map 4 and builds the container, but attaches no map sprites; setMapIndex must be
	 * called to show them. The function button receives the countdown in seconds.
	 */
	public MapScene(int leftSecends) {
		this.mCountTime = leftSecends;
		mCurrentMapIndex = 4;
		mRightMapIndex = mCurrentMapIndex - 1;
		mLeftMapIndex = mCurrentMapIndex + 1;
		container = getBgContainer();
		attachChild(container);
		if (!mChangeToOnMap) {// 区分左右地图
			mDirectionButton = new DirectionButton(this);
			registerTouchArea(mDirectionButton);
		}
		mFunctionButton = new FunctionButton(this, mCountTime);
		registerTouchArea(mFunctionButton);
		createFriends();

		GameContext.getGameEventDispatcher().registerListener(this);
	}

	/**
	 * Replaces the whole cache with new sprites for the current three indices without attaching
	 * them. The next setMapIndex picks them up.
	 */
	public void clearMaps() {
		mMapSprites.clear();
		mMapSprites.put(mCurrentMapIndex, new SoftReference<LsMapSprite>(
				new LsMapSprite(mCurrentMapIndex)));
		mMapSprites.put(mLeftMapIndex, new SoftReference<LsMapSprite>(
				new LsMapSprite(mLeftMapIndex)));
		mMapSprites.put(mRightMapIndex, new SoftReference<LsMapSprite>(
				new LsMapSprite(mRightMapIndex)));
	}
	/**
	 * Neighbours wrap: index 0 gives left 9 and right 1, index 5 gives 4 and 6, index 9 gives 8
	 * and 0.
	 */
	public void setMapIndex(int currentIndex, boolean showMapNameToast) {
		mCurrentMapIndex = currentIndex;
		if (mCurrentMapIndex < 1) {
			mLeftMapIndex = 9;
			mRightMapIndex = mCurrentMapIndex + 1;
		} else if (mCurrentMapIndex < 9) {
			mLeftMapIndex = mCurrentMapIndex - 1;
			mRightMapIndex = mCurrentMapIndex + 1;
		} else {
			mLeftMapIndex = mCurrentMapIndex - 1;
			mRightMapIndex = 0;
		}
		// Old sprites are detached and unregistered first, so each ends with a single parent and a
		// single touch registration after re-attaching.
		if (mCurrentMap != null) {
			mCurrentMap.detachSelf();
			container.unRegisterTouchArea(mCurrentMap);
		}
		if (mRightMap != null) {
			mRightMap.detachSelf();
			container.unRegisterTouchArea(mRightMap);
		}

		if (mLeftMap != null) {
			mLeftMap.detachSelf();
			container.unRegisterTouchArea(mLeftMap);
		}
		
		// Reuses the cached sprite while its soft reference holds, detaching it from wherever it
		// sits. Once the reference is cleared, it builds a new sprite and caches that instead.
		if (mMapSprites.get(mCurrentMapIndex) != null) {
			mCurrentMap = mMapSprites.get(mCurrentMapIndex).get();
			this.unregisterTouchArea(mCurrentMap);
			if (mCurrentMap == null) {
				mCurrentMap = new LsMapSprite(mCurrentMapIndex);
				mMapSprites.put(mCurrentMapIndex,
						new SoftReference<LsMapSprite>(mCurrentMap));
			} else {
				mCurrentMap.detachSelf();
			}
		} else {
			mCurrentMap = new LsMapSprite(mCurrentMapIndex);
			mMapSprites.put(mCurrentMapIndex, new SoftReference<LsMapSprite>(
					mCurrentMap));
		}

		if (mMapSprites.get(mLeftMapIndex) != null) {
			mLeftMap = mMapSprites.get(mLeftMapIndex).get();
			this.unregisterTouchArea(mLeftMap);
			if (mLeftMap == null) {
				mLeftMap = new LsMapSprite(mLeftMapIndex);
				mMapSprites.put(mLeftMapIndex, new SoftReference<LsMapSprite>(
						mLeftMap));
			} else {
				mLeftMap.detachSelf();
			}
		} else {
			mLeftMap = new LsMapSprite(mLeftMapIndex);
			mMapSprites.put(mLeftMapIndex, new SoftReference<LsMapSprite>(
					mLeftMap));
		}

		if (mMapSprites.get(mRightMapIndex) != null) {
			mRightMap = mMapSprites.get(mRightMapIndex).get();
			this.unregisterTouchArea(mRightMap);
			if (mRightMap == null) {
				mRightMap = new LsMapSprite(mRightMapIndex);
				mMapSprites.put(mRightMapIndex, new SoftReference<LsMapSprite>(
						mRightMap));
			} else {
				mRightMap.detachSelf();
			}
		} else {
			mRightMap = new LsMapSprite(mRightMapIndex);
			mMapSprites.put(mRightMapIndex, new SoftReference<LsMapSprite>(
					mRightMap));
		}

		// Left, current and right sit at 0, 800 and 1600. Resetting the container to -800 brings
		// the current map into view after any slide.
		mCurrentMap.setPosition(800, 0);
		mLeftMap.setPosition(0, 0);
		mRightMap.setPosition(1600, 0);

		container.registerTouchArea(mCurrentMap);
		container.registerTouchArea(mLeftMap);
		container.registerTouchArea(mRightMap);

		container.attachChild(mCurrentMap);
		container.attachChild(mLeftMap);
		container.attachChild(mRightMap);

		container.setPosition(-800, 0);
		this.registerTouchArea(container);

		// Buttons are detached and re-attached after the maps so they stay last among the scene's
		// children and draw above the container.
		if (!mChangeToOnMap) {// 区分左右地图
			this.unregisterTouchArea(mDirectionButton);
			mDirectionButton.detachSelf();
			this.attachChild(mDirectionButton);
			this.registerTouchArea(mDirectionButton);
		}
		this.unregisterTouchArea(mFunctionButton);
		mFunctionButton.detachSelf();
		this.attachChild(mFunctionButton);
		this.registerTouchArea(mFunctionButton);
		canClick = true;
	}
	
	/**
	 * LEFT slides the container to -1600, revealing the right map; RIGHT slides it to 0, revealing
	 * the left map. Any other direction does nothing.
	 */
	public void changeMap(MapDirection direction) {
		if (direction == MapDirection.LEFT) {
			container.registerEntityModifier(new MoveXModifier(
					0.5f, -800, -1600, getModifierListerner(true),
					EaseLinear.getInstance()));
		} else if(direction == MapDirection.RIGHT){
			container.registerEntityModifier(new MoveXModifier(
					0.5f, -800, 0, getModifierListerner(false),
					EaseLinear.getInstance()));
		}
	}

	private IEntityModifier.IEntityModifierListener getModifierListerner(final boolean isLeft) {
		return new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(
					IModifier<IEntity> pModifier, IEntity pItem) {
			};

			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier, IEntity pItem) {
				// A slide to 0 (isLeft false) steps the index back, wrapping 0 to 9. A slide to
				// -1600 steps it forward, wrapping 9 to 0.
				if (!isLeft) {
					if (mCurrentMapIndex > 0) {
						mCurrentMapIndex--;
					} else {
						mCurrentMapIndex = 9;
					}
				} else {
					if (mCurrentMapIndex < 9) {
						mCurrentMapIndex++;
					} else {
						mCurrentMapIndex = 0;
					}
				}
				// The rebuild runs later through the engine's runnable dispatcher rather than
				// inside this modifier callback on the container.
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					
					@Override
					public void run() {
						setMapIndex(mCurrentMapIndex, true);
					}
				});
			}

		};
	}

	public MapSprite getCurrentMap() {
		return mCurrentMap;
	}


	private AndviewContainer getBgContainer() {
		// 2400 wide holds the three 800-wide maps side by side.
		AndviewContainer bg = new AndviewContainer(2400, 480) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Always returns true, so every touch on the container is consumed here.
				if (mChangeToOnMap) {
					super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
							pTouchAreaLocalY);
				} else {

					AndLog.d(TAG, "ScrollView onAreaTouched action="
							+ pSceneTouchEvent.getAction());

					int action = pSceneTouchEvent.getAction();
					float newx;
					float xoffset;
					if (action == TouchEvent.ACTION_DOWN) {
						lastX = pTouchAreaLocalX;
						scrolling = false;
						lastOffset = 0;
						mLastXPosition = 0;
						super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
								pTouchAreaLocalY);
					} else if (action == TouchEvent.ACTION_MOVE) {
						// Each move shifts the container by the distance from lastX. The anchor
						// advances only when this offset, and its sum with lastOffset, both exceed
						// 20 px; smaller moves keep measuring from the old anchor.
						xoffset = pTouchAreaLocalX - lastX;

						if (Math.abs(xoffset) > 20
								&& Math.abs(lastOffset + xoffset) > 20) {
							lastOffset = xoffset;
							lastX = pTouchAreaLocalX;
							newx = container.getX() + xoffset;
							mLastXPosition = newx;
							container.setPosition(newx, 0);
						} else {
							newx = container.getX() + xoffset;
							mLastXPosition = newx;
							container.setPosition(newx, 0);
						}

						if (Math.abs(xoffset) > 10) {
							scrolling = true;
						}

						if (!scrolling) {
							super.onAreaTouched(pSceneTouchEvent,
									pTouchAreaLocalX, pTouchAreaLocalY);
						}
					} else if (action == TouchEvent.ACTION_UP) {
						// A tap (no scrolling) snaps back to -800 and is forwarded. A drag past
						// ±80 px of -800 changes the map: releasing at -650 (> -720) steps the
						// index back and scrolls by 650 to 0, while releasing at -850 just snaps
						// back by 50.
						lastX = 0;
						if (!scrolling) {
							scrollBy(-800 - container.getX(), false);
							super.onAreaTouched(pSceneTouchEvent,
									pTouchAreaLocalX, pTouchAreaLocalY);
						} else {
							if (mLastXPosition > -800 + 80) {
								int newIndex = mCurrentMapIndex - 1;
								mCurrentMapIndex = newIndex == -1 ? 9 : newIndex;
								scrollBy(0 - mLastXPosition, true);
							} else if (mLastXPosition < -800 - 80) {
								int newIndex = mCurrentMapIndex + 1;
								mCurrentMapIndex = newIndex == 10 ? 0 : newIndex;
								scrollBy(-1600 - mLastXPosition, true);
							} else {
								scrollBy(-800 - mLastXPosition, false);
							}
						}
						scrolling = false;
					} else {
						super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
								pTouchAreaLocalY);
					}
				}
				return true;
			}
		};
		return bg;
	}

	/**
	 * Animates the container by offset over 0.3 s and marks scrolling for the duration. With
	 * changeMap, a 0.1 s zero-distance move on the direction button acts as a delay before
	 * setMapIndex. That move is registered only while mChangeToOnMap is false.
	 */
	public void scrollBy(float offset, final boolean changeMap) {
		IEntityModifier.IEntityModifierListener l = new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(
					IModifier<IEntity> pModifier, IEntity pItem) {
				scrolling = true;
			};

			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier, IEntity pItem) {
				scrolling = false;
				if (changeMap) {
					IEntityModifier modifier = new MoveByModifier(0.1f, 0, 0);
					modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> arg0, IEntity arg1) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> arg0, IEntity arg1) {
							setMapIndex(mCurrentMapIndex, true);
						}
					});

					if (!mChangeToOnMap) {// 区分左右地图
						mDirectionButton.registerEntityModifier(modifier);
					}
				}
			};
		};

		float duration = 0.3f;
		container.registerEntityModifier(new MoveByModifier(duration, offset,
				0.f, l));
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (mFunctionButton != null) {
			mFunctionButton.onUpdate(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		super.doDraw(pGL, pCamera);
	}

	/**
	 * 创建好友列表.
	 */
	private void createFriends() {
		// Gets the shared friends list once and keeps it for later clicks.
		if (mFriendsListSprite == null) {
			mFriendsListSprite = GameContext.getFriendsListSprite();
		}
	}

	/**
	 * 点击好友图标时显示好友列表.
	 */
	public void doFriendsIconClick() {
		// If the list is already showing, it is first hidden with its animation; either way the
		// list ends up shown and bound to this scene.
		if (mFriendsListSprite.getFriendsShow()) {// 当在显示好友的时候按了好友按钮，则要隐藏
			mFriendsListSprite.back(false);// 隐藏动画
			mFriendsListSprite.setFriendsShow(false);
		}
		mFriendsListSprite.setGameScene(this);
		mFriendsListSprite.show();
		mFriendsListSprite.setFriendsShow(true);
	}

	public int getCurrentMapIndex() {
		return mCurrentMapIndex;
	}

	/**
	 * 重置普通地图
	 */
	private void resetMap() {
		// Rebuilds the current maps without a name toast, and restarts the timer from the first
		// value of the map config.
		setMapIndex(mCurrentMapIndex, false);
		mFunctionButton.resetTime(GameConfigs.getMapInfo()[0]);
	}
	
	// GameEventListener接口实现
	@Override
	public void onEvent(GameEvent event, Object... param) {
		// Only reset_map_success is handled; other events are ignored.
		if(event == GameEvent.reset_map_success) {
			resetMap();
			GameContext.toast(International.getString(R.string.map_reset_success));
		}
	}
}
