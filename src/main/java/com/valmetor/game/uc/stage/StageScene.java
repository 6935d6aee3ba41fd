/*
 * Chapter-selection scene: three StageSprite chapter maps sit side by side in a 2400-wide
 * container, and the container is kept at x = -800 so the middle (current) chapter is in view. A
 * drag or a direction change slides the container toward a neighbour. When the slide ends,
 * setMapIndex runs on the engine thread and rebuilds the left, current and right slots for the new
 * index. Sprites are cached per chapter index behind soft references and recreated when reclaimed.
 * The scene also hosts the direction and function buttons and opens the friends list.
 */
package com.valmetor.game.uc.stage;

import android.annotation.SuppressLint;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.GameScene;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.friends.FriendsListSprite;
import com.valmetor.game.uc.map.MapDirection;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;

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

@SuppressLint("UseSparseArrays")
public class StageScene extends GameScene {
	private final String TAG = "MapScene";

	/**
	 * Horizontal drag distance, in local touch units, above which a move counts as a scroll rather
	 * than a tap.
	 */
	private static final int OFFSET = 10;
	private final float duration = 0.5f;
	/**
	 * Local X of the drag reference point; it only advances when a move passes the 20-unit check
	 * in the touch handler.
	 */
	private float lastX;
	/**
	 * True once a drag exceeds OFFSET, and for the whole time a scrollBy animation runs; it
	 * decides whether touches are passed on to the chapter sprites.
	 */
	private boolean scrolling = false;
	/**
	 * Container X last set by a drag; ACTION_UP compares it with -800 to pick the previous
	 * chapter, the next chapter, or a snap back.
	 */
	private static float mLastXPosition = 0f;

	private AndviewContainer container;//ui容器

	private StageSprite mLeftMap;//左侧章节
	private StageSprite mRightMap;//右侧章节
	private StageSprite mCurrentMap;//中间章节

	private int mCurrentMapIndex; //中间地图序号(0开始)(章节)
	private int mLeftMapIndex; //左侧地图序号
	private final int mChapterMaxIndex;
	private int mRightMapIndex; //右侧地图序号

	/**
	 * Keyed by chapter index; a cleared soft reference is detected in setMapIndex and the sprite
	 * is rebuilt there.
	 */
	private Map<Integer, SoftReference<StageSprite>> mMapSprites = new HashMap<Integer, SoftReference<StageSprite>>();//所有章节(软引用)集合
	private DirectionButton mDirectionButton;//方向键sprite
	private FunctionButton mFunctionButton;

	public AndviewContainer containerGoHomeTip;

	private FriendsListSprite mFriendsListSprite;//好友sprite

	/**
	 * Set to true each time setMapIndex finishes laying out the chapters.
	 */
	public static boolean canClick;//点击切换控制
	
	/**
	 * Accepted X offset of the previous drag step; added to the new offset to decide whether the
	 * reference point moves.
	 */
	private float lastOffset = 0;//惯性防滑动控制

	/**
	 * Drops every cached chapter and puts fresh sprites for the current three indices only; the
	 * slots keep their old sprite objects until the next setMapIndex call.
	 */
	public void clearMaps() {
		mMapSprites.clear();
		mMapSprites.put(mCurrentMapIndex, new SoftReference<StageSprite>(new StageSprite(mCurrentMapIndex)));
		mMapSprites.put(mLeftMapIndex, new SoftReference<StageSprite>(new StageSprite(mLeftMapIndex)));
		mMapSprites.put(mRightMapIndex, new SoftReference<StageSprite>(new StageSprite(mRightMapIndex)));
	}

	/**
	 * Rebuilds the layout without changing the toast behaviour, then hands the last battle and
	 * difficulty to the newly chosen current sprite.
	 */
	public void setMapIndex(int currentIndex, byte lastBattle, byte lastDifficulty) {
		setMapIndex(currentIndex, true);
		mCurrentMap.setLastestInfo(lastBattle, lastDifficulty);
	}
	
	public void quickBuyGameResourceClicked(byte resourceType)
	{
		mFunctionButton.onGameResourceClicked(resourceType);
	}

	/**
	 * Lays out the chapter at currentIndex with its neighbours. It must run at least once before
	 * dragging, changeMap or clearMaps rely on mCurrentMap and the neighbour indices.
	 */
	public void setMapIndex(int currentIndex, boolean makeText) {
		mCurrentMapIndex = currentIndex;
		// Neighbour indices wrap: with 10 chapters (max 9), index 0 gives left 9 and right 1, and
		// index 9 gives left 8 and right 0. The wrapped neighbour is never attached below.
		if (mCurrentMapIndex<1) {
			mLeftMapIndex = mChapterMaxIndex;
			mRightMapIndex = mCurrentMapIndex + 1;
		}
		else if(mCurrentMapIndex<mChapterMaxIndex){
			mLeftMapIndex = mCurrentMapIndex - 1;
			mRightMapIndex = mCurrentMapIndex + 1;
		}else{
			mLeftMapIndex = mCurrentMapIndex - 1;
			mRightMapIndex = 0;
		}

		// 取消事件注册
		if (null != mCurrentMap) {
			// Old slot sprites are detached from the container and their touch areas removed, so a
			// sprite reused in another slot is not attached or registered twice.
			mCurrentMap.detachSelf();
			container.unRegisterTouchArea(mCurrentMap);
			
		}
		if (null != mRightMap) {
			mRightMap.detachSelf();
			container.unRegisterTouchArea(mRightMap);
		}
		if (null != mLeftMap) {
			mLeftMap.detachSelf();
			container.unRegisterTouchArea(mLeftMap);
		}

		// A cache entry may exist while its soft reference has been cleared; in that case a new
		// sprite is built and stored under the same index.
		if (null != mMapSprites.get(mCurrentMapIndex)) {
			mCurrentMap = mMapSprites.get(mCurrentMapIndex).get();
			this.unregisterTouchArea(mCurrentMap);
			if (null == mCurrentMap) {
				mCurrentMap = new StageSprite(mCurrentMapIndex);
				mMapSprites.put(mCurrentMapIndex, new SoftReference<StageSprite>(mCurrentMap));
			}
			else {
				mCurrentMap.detachSelf();
			}
		}
		else {
			mCurrentMap = new StageSprite(mCurrentMapIndex);
			mMapSprites.put(mCurrentMapIndex, new SoftReference<StageSprite>(mCurrentMap));
		}

		if (null != mMapSprites.get(mLeftMapIndex)) {
			mLeftMap = mMapSprites.get(mLeftMapIndex).get();
			this.unregisterTouchArea(mLeftMap);
			if (null == mLeftMap) {
				mLeftMap = new StageSprite(mLeftMapIndex);
				mMapSprites.put(mLeftMapIndex, new SoftReference<StageSprite>(mLeftMap));
			}
			else {
				mLeftMap.detachSelf();
			}
		}
		else {
			mLeftMap = new StageSprite(mLeftMapIndex);
			mMapSprites.put(mLeftMapIndex, new SoftReference<StageSprite>(mLeftMap));
		}

		if (null != mMapSprites.get(mRightMapIndex)) {
			mRightMap = mMapSprites.get(mRightMapIndex).get();
			this.unregisterTouchArea(mRightMap);
			if (null == mRightMap) {
				mRightMap = new StageSprite(mRightMapIndex);
				mMapSprites.put(mRightMapIndex, new SoftReference<StageSprite>(mRightMap));
			}
			else {
				mRightMap.detachSelf();
			}
		}
		else {
			mRightMap = new StageSprite(mRightMapIndex);
			mMapSprites.put(mRightMapIndex, new SoftReference<StageSprite>(mRightMap));
		}
		// Slot X values are 0, 800 and 1600. With the container at -800, the current chapter lands
		// at X 0 and each neighbour sits one 800-unit width off screen.
		mCurrentMap.setPosition(800.0f, 0);
		mLeftMap.setPosition(0, 0);
		mRightMap.setPosition(1600.0f, 0);

		container.registerTouchArea(mCurrentMap);
		container.attachChild(mCurrentMap);
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.update_chapter_prize_state , mCurrentMapIndex);
		// The left sprite is attached only after chapter 0 and the right sprite only before the
		// last chapter, so a drag past either end shows empty space.
		if (mCurrentMapIndex !=0) {
			container.attachChild(mLeftMap);
			container.registerTouchArea(mLeftMap);
		}
		if(mCurrentMapIndex != mChapterMaxIndex){
			container.attachChild(mRightMap);
			container.registerTouchArea(mRightMap);
		}
		// Resets any offset left by a drag or slide so the current chapter is centred again.
		container.setPosition(-800.0f, 0);
		this.registerTouchArea(container);

		// Detaching and re-attaching the buttons moves them to the end of the scene's child list,
		// so they are drawn after the container.
		this.unregisterTouchArea(mDirectionButton);
		mDirectionButton.detachSelf();
		this.attachChild(mDirectionButton);
		this.registerTouchArea(mDirectionButton);
		
		this.unregisterTouchArea(mFunctionButton);
		mFunctionButton.detachSelf();
		this.attachChild(mFunctionButton);
		this.registerTouchArea(mFunctionButton);
		
		canClick = true;
		mDirectionButton.refreshDirection(currentIndex);
		
		
		// The toast shows the chapter 1-based, so index 0 appears as chapter one, followed by its
		// configured name.
		if (makeText) {
			// 第x章显示
			GameContext.toast(
					"第" + StringUtil.getChineseNumFromInt(mCurrentMapIndex+1) + "章:" + GameContext.getStageConfigDatabase().getChapterName(mCurrentMapIndex));
		}

		mCurrentMap.checkBuildingsBubbleState();
		GameContext.showAnnouncement();
	}


	/**
	 * 切换地图
	 * @param direction
	 */
	public void changeMap(MapDirection direction) {
		// LEFT slides the container from -800 to -1600, revealing the right (next) chapter. RIGHT
		// slides it to 0, revealing the previous one. Neither moves past the last or first
		// chapter, and the index only changes when the animation finishes.
		if (direction == MapDirection.LEFT && mCurrentMapIndex!=mChapterMaxIndex) {
			container.registerEntityModifier(new MoveXModifier(duration, -800.0f, -1600.0f, getModifierListerner(true),
					EaseLinear.getInstance()));
		} else if (direction == MapDirection.RIGHT && mCurrentMapIndex!=0) {
			container.registerEntityModifier(new MoveXModifier(duration, -800.0f, 0, getModifierListerner(false),
					EaseLinear.getInstance()));
		}
	}

	/**
	 * The direction button stops taking touches while the slide runs and is registered again when
	 * it ends, so a second press cannot start an overlapping slide.
	 */
	private IEntityModifier.IEntityModifierListener getModifierListerner(final boolean isLeft) {
		return new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				StageScene.this.unregisterTouchArea(mDirectionButton);
				mCurrentMap.hideFarBattleBubble();
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// isLeft means the next chapter; the index is stepped and clamped to
				// 0..mChapterMaxIndex.
				if(!isLeft){
					if(mCurrentMapIndex > 0){
						mCurrentMapIndex--;
					}else{
						mCurrentMapIndex = 0;
					}
				}else{
					if(mCurrentMapIndex < mChapterMaxIndex)
						mCurrentMapIndex++;
					else
						mCurrentMapIndex = mChapterMaxIndex;
				}
				StageScene.this.registerTouchArea(mDirectionButton);
				// The layout rebuild is posted to the engine's runnable queue instead of being run
				// inside the modifier callback.
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					@Override
					public void run() {
						setMapIndex(mCurrentMapIndex, true);
					}
				});

			}
		};
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		super.doDraw(pGL, pCamera);
	}

	public StageScene() {
		
		// With N configured chapters the last index is N-1, for example 10 chapters give 9. The
		// container is created here and attached before the function button is registered.
		mChapterMaxIndex = GameContext.getStageConfigDatabase().getChaptersNum() - 1;
		mCurrentMapIndex = 1;
		mRightMapIndex = mCurrentMapIndex - 1;
		mLeftMapIndex = mCurrentMapIndex + 1;
		
		mDirectionButton = new DirectionButton(this);
		this.registerTouchArea(mDirectionButton);
		
		container = getBgContainer();
		this.attachChild(container);
		
		mFunctionButton = new FunctionButton(this);
		this.registerTouchArea(mFunctionButton);

	}

	/**
	 * 2400 wide holds three 800-wide chapter slots.
	 */
	private AndviewContainer getBgContainer(){
		AndviewContainer bg = new AndviewContainer(2400.0f, 480.0f) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				AndLog.d(TAG,"ScrollView onAreaTouched action="+pSceneTouchEvent.getAction());
				final int action = pSceneTouchEvent.getAction();
				if (action == TouchEvent.ACTION_DOWN) {
					// A new press resets the drag state; mLastXPosition becomes 0 until the first
					// move sets it.
					lastX = pTouchAreaLocalX;
					scrolling = false; // 初始化状态
					lastOffset = 0;
					mLastXPosition = 0;
					super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
					
				} else if (action == TouchEvent.ACTION_MOVE) {
					
					//防止惯性滑动七点累加
					float xoffset=pTouchAreaLocalX-lastX;
					// The container moves by every step's offset in both branches. The reference
					// point advances only when this step and its sum with the last accepted step
					// both exceed 20. For example, with lastOffset 0 and an offset of 25, lastX
					// moves to the touch point and lastOffset becomes 25.
					if(Math.abs(xoffset)>20&&Math.abs(lastOffset+xoffset)>20){
						lastOffset = xoffset;
						lastX = pTouchAreaLocalX;
						mLastXPosition = container.getX() + xoffset;
						container.setPosition(mLastXPosition, 0);
					}else{
						mLastXPosition = container.getX() + xoffset;
						container.setPosition(mLastXPosition, 0);
					}
					if (Math.abs(xoffset) > OFFSET) {
						scrolling = true;
					}
					// Until the drag counts as a scroll, moves are still passed on, so the chapter
					// sprites under the finger keep getting the gesture.
					if(!scrolling)
						  super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				} else if (action == TouchEvent.ACTION_UP) {
					lastX = 0;
					// A tap snaps the container back to -800 and passes the release on to the
					// children.
					if(!scrolling){
						scrollBy( -800.0f- container.getX(),false);
						super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
					}else{
						// Released right of centre, for example at -600, the index drops by one
						// and the container slides +600 to reach 0. Released left of centre it
						// slides to -1600. In both cases the index changes before the slide
						// starts.
						if (mLastXPosition > -800.0f&&mCurrentMapIndex!=0) {
							int newIndex = mCurrentMapIndex - 1;
							mCurrentMapIndex = -1 == newIndex ? mChapterMaxIndex : newIndex;
							scrollBy( 0 - mLastXPosition,true);
						} else if (mLastXPosition < -800.0f&&mCurrentMapIndex != mChapterMaxIndex) {
							int newIndex = mCurrentMapIndex + 1;
							mCurrentMapIndex = mChapterMaxIndex + 1 == newIndex ? 0 : newIndex;
							scrollBy( -1600.0f - mLastXPosition,true);
						}else{
							// A drag at the first or last chapter, or one released exactly at
							// -800, slides back to centre without a chapter change.
							scrollBy( -800.0f- mLastXPosition,false);
						}
					}
					scrolling = false;
				} else {
					super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				}
				return true;
			}
		};
		return bg;
	}
	
	/**
	 * Slides the container by offset over 0.3 s. When changeMap is true, the layout is rebuilt for
	 * mCurrentMapIndex once the slide ends, after a further 0.1 s.
	 */
	public void scrollBy(float offset, final boolean changeMap){
		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				scrolling = true;
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				scrolling = false;
				if(changeMap){
					// A zero-distance move on the direction button acts only as a 0.1 s timer; the
					// bubble is hidden when it starts and setMapIndex is posted when it ends.
					IEntityModifier modifier = new MoveByModifier(0.1f, 0, 0);
					modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							mCurrentMap.hideFarBattleBubble();		
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							GameContext.getEngineRunnableDispatcher().post(new Runnable() {
								@Override
								public void run() {
									setMapIndex(mCurrentMapIndex, true);
								}
							});
						}
					});
					mDirectionButton.registerEntityModifier(modifier);
				}
			}
		};
		
		// This local 0.3 s shadows the 0.5 s field, which is used only by changeMap.
		float duration = 0.3f;
		container.registerEntityModifier(new MoveByModifier(duration, offset, 0, listener));
	}
	
	public void doFriendsIconClick()
	{
		// Below player level 5 a message is shown and nothing else happens.
		if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 5)
		{
			GameContext.toast("此功能5级才开放。");
			return;
		}
		// Without a client connection, the network dialog is shown instead.
		if(GameContext.getClient().isConnected())
		{
			mFriendsListSprite = GameContext.getFriendsListSprite();
			// With no cached list, the data is fetched on a new thread while the loading view is
			// shown, and the sprite is then built on the engine thread.
			if(mFriendsListSprite == null)
			{
				UiTools.showLoadingView(true);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
				    	GameContext.mLrsgProcedure.getFriendsData((byte) 4);
				    	GameContext.getEngineRunnableDispatcher().post(new Runnable() {
				    		@Override
				    		public void run() {
						    	mFriendsListSprite = new FriendsListSprite(StageScene.this);
						    	GameContext.setFriendsListSprite(mFriendsListSprite);
					    		UiTools.showLoadingView(false);
						    	mFriendsListSprite.show();
				    		}
				    	});
					}
				}).start();
			}
			else 
			{
				// An already open list is closed and flagged hidden before the cached sprite is
				// read again.
				if(mFriendsListSprite.getFriendsShow())
				{
					mFriendsListSprite.back(false);
					mFriendsListSprite.setFriendsShow(false);
				}
				mFriendsListSprite = GameContext.getFriendsListSprite();
				// If the cache is now empty, the data is fetched on a new thread and the sprite is
				// built and shown on that same thread.
				if(mFriendsListSprite == null)
				{
					UiTools.showLoadingView(true);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
					    	GameContext.mLrsgProcedure.getFriendsData((byte) 4);
					    	mFriendsListSprite = new FriendsListSprite(StageScene.this);
					    	GameContext.setFriendsListSprite(mFriendsListSprite);
				    		UiTools.showLoadingView(false);
					    	mFriendsListSprite.show();
						}
					}).start();
				}
				else
				{
					if(mFriendsListSprite.getFriendsShow())
					{
						mFriendsListSprite.back(false);
						mFriendsListSprite.setFriendsShow(false);
					}
					
					// The cached sprite is bound to this scene before it is shown, then flagged as
					// showing.
					mFriendsListSprite.setGameScene(StageScene.this);
					mFriendsListSprite.show();
					mFriendsListSprite.setFriendsShow(true);
				}
			}

		}else{
			GameContext.showNetWorkConnectionDialog();
		}
		
	}
	
	public int getCurrentMapIndex() {
		return mCurrentMapIndex;
	}
}
