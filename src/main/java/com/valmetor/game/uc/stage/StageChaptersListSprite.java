/*
 * Builds an 800 by 400 panel that lists one card per configured chapter, plus a trailing
 * placeholder card, in a horizontally scrolling list with arrow and close buttons. The constructor
 * builds the background, the cards, the list view and then the buttons, and registers the panel
 * for game events. show() attaches the panel to the stage scene, slides it up and places it in a
 * new scene whose touch listener returns true for every event. back() slides it down, returns from
 * that scene and detaches the panel. Clicking a real card selects that chapter in the stage scene,
 * and a finished difficulty-1 battle whose path is "-" opens the next chapter's card.
 */
package com.valmetor.game.uc.stage;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.database.StageConfigDatabase;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;

public class StageChaptersListSprite extends AndviewContainer implements GameEventListener{
	public static String TAG = "StageChaptersListSprite";
	/**
	 * show() animates Y from its current value to -235, and back() animates it to 0.
	 */
	private int moveY = 235;
	private StageScene mCurrentScene;
	private Scene mScene;
	/**
	 * Every child is placed at 480 or more, so at rest (Y 0) the content sits below the origin,
	 * and after the slide to -235 the background top is at 245.
	 */
	private float Height = 480;
	/** 背景图片 */
	private AndviewContainer mBackgroundSprite;
	/** 章节列表 */
	private AndListView mChaptersListView;
	/** 关闭按钮 */
	private AnimButton mCloseButton;
	/**
	 * Read and written only through getFriendsShow/setFriendsShow; the close button sets it to
	 * false.
	 */
	private boolean on_off = false;
	private FriendsListSpriteListener mListener = null;	
	
	private AnimButton mLeftDirectionButton;
	private AnimButton mRightDirectionButton;
	
	/**
	 * The adapter receives this same list, so its add and delete methods change these cards, and
	 * chapterOpen indexes the list by chapter number.
	 */
	private ArrayList<StageChapterCard> mChapterCards;
	private StageConfigDatabase mStageConfigDatabase;

	public StageChaptersListSprite(StageScene gameScene) {
		super(800, 400);
		
		mCurrentScene = gameScene;
		mStageConfigDatabase = GameContext.getStageConfigDatabase();
		
		mChapterCards = new ArrayList<StageChapterCard>();
		
		// The order matters: the cards must exist before createTabHost hands them to the adapter,
		// and the background must exist before initButton reads its width.
		createBackgroundSprite();
		initFriendsList();
		createTabHost();
		initButton();
		
		GameContext.getGameEventDispatcher().registerListener(this);
	}

	public void initFriendsList() {
		int chaptersNum = mStageConfigDatabase.getChaptersNum();
		// With 3 chapters this creates cards 0, 1 and 2, and the placeholder below becomes card 3,
		// so the list holds 4.
		for (int i = 0; i < chaptersNum ; i++) {
			StageChapterCard mCard = new StageChapterCard(i, false);
			mCard.setListener(new StageChapterCard.StageChapterCardListener() {
				
				@Override
				public void onClickedCard() {
					chapterCardClicked(mCard);
				}
			});
			mChapterCards.add(mCard);
		}
		
		// 末尾的空卡片，表示尚未开放的章节
		StageChapterCard card = new StageChapterCard(chaptersNum, true);
		card.setListener(new StageChapterCard.StageChapterCardListener() {
			
			@Override
			public void onClickedCard() {
				chapterCardClicked(card);
			}
		});
		mChapterCards.add(card);
	}
	
	/**
	 * The placeholder card only shows a toast; a real card passes its index and true to
	 * setMapIndex.
	 */
	private void chapterCardClicked(StageChapterCard card) {
		int chapterIndex = card.getChapterIndex();
		boolean isEmpty = card.getIsEmpty();
		
		if (isEmpty) {
			GameContext.toast("敬请期待新的章节！");
		} else {
			mCurrentScene.setMapIndex(chapterIndex, true);
		}
	}

	private void createTabHost() {
		// The list is 688 wide at x 55, so it spans 55 to 743, between the left arrow (11 to 53)
		// and the right arrow (747 to 789).
		mChaptersListView = new AndListView(688, 152, true, ScrollViewport.Direction.horizontal,
				new StageChapersListViewAdapter(mChapterCards));
		mChaptersListView.setPosition(55, Height + 70);
		attachChild(mChaptersListView);
		registerTouchArea(mChaptersListView);
	}

	public void show() {
		AndLog.d(TAG, "点击事件"+this);
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		mCurrentScene.attachChild(this);
		mCurrentScene.registerTouchArea(this);
		// Slides up over 0.2 seconds, starting from wherever the panel currently is.
		this.registerEntityModifier(new MoveYModifier(0.2f, this.getY(), -moveY));
		// The x offset centres the 800-wide panel; with a screen width of 854, for example, it
		// would be 27.
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), (LRSGApplication.SCREEN_WIDTH - getWidth()) / 2, 0);
		mScene.setBackgroundEnabled(false);
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {

			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				return true;
			}
		});
	}

	private void createBackgroundSprite() {
		mBackgroundSprite = UiTools.getStageChapterListBg();
		this.attachChild(mBackgroundSprite);
		this.registerTouchArea(mBackgroundSprite);
		mBackgroundSprite.setPosition(0,  Height);

		Sprite icon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("fb_listword.png"));
		icon.setPosition(10, Height + 7);
		this.attachChild(icon);
	}

	private void initButton() {
		mCloseButton = new AnimButton(53, 55) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				AndLog.d(TAG, "关闭");
				if (mListener != null) {
					mListener.OnClseClicked();
				}
				
				StageChaptersListSprite.this.back();
				StageChaptersListSprite.this.setFriendsShow(false);
			}
		};
		mCloseButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
				"jm_close.png")));
		// Puts the close button flush with the right edge of the background, at the top of the
		// content.
		mCloseButton.setPosition(mBackgroundSprite.getWidth() - mCloseButton.getWidth(), Height);
		this.registerTouchArea(mCloseButton);
		this.attachChild(mCloseButton);
		
		mLeftDirectionButton = new AnimButton(42, 58) {
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				StageChaptersListSprite.this.directionButtonClicked(true);
			}
		};		
		final Sprite sprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
		"jm_arrow.png"));
		// Both arrows use the same texture, and the left one is mirrored.
		sprite.setFlippedHorizontal(true);
		mLeftDirectionButton.setNormalBg(sprite);
		mLeftDirectionButton.setPosition(11, Height + 126);
		this.registerTouchArea(mLeftDirectionButton);
		this.attachChild(mLeftDirectionButton);
		
		mRightDirectionButton = new AnimButton(42, 58) {
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				StageChaptersListSprite.this.directionButtonClicked(false);
				
			}
		};		
		mRightDirectionButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
		"jm_arrow.png")));
		mRightDirectionButton.setPosition(789 - mRightDirectionButton.getWidth(), Height + 126);
		this.registerTouchArea(mRightDirectionButton);
		this.attachChild(mRightDirectionButton);		
	}

	/**
	 * The left arrow scrolls by +139 and the right arrow by -139.
	 */
	private void directionButtonClicked(boolean isLeft) {
		if (isLeft) {
			mChaptersListView.scrollBy(139);
		} else {
			mChaptersListView.scrollBy(-139);
		}
	}

	public void back() {
		// Needs show() to have run first, because the finish callback uses mScene; after the 0.2
		// second slide back to Y 0, it returns from that scene and unregisters the panel from the
		// stage scene.
		this.registerEntityModifier(new MoveYModifier(0.2f, this.getY(), 0, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				mScene.back();
				// The detach is posted to the update thread rather than done inside the modifier
				// callback.
				GameContext.getEngine().runOnUpdateThread(new Runnable(){

					@Override
					public void run() {
						StageChaptersListSprite.this.detachSelf();					
					}});

				mCurrentScene.unregisterTouchArea(StageChaptersListSprite.this);
			}

		}));
	}

	public boolean getFriendsShow() {
		return on_off;
	}

	public void setFriendsShow(boolean t) {
		on_off = t;
	}

	public interface FriendsListSpriteListener {
		public abstract void OnClseClicked();
	}

	public void setLisener(FriendsListSpriteListener l) {
		mListener = l;
	}

	/**
	 * Serves the panel's card list by position, with a gap of 7 between items.
	 */
	public class StageChapersListViewAdapter implements AndListView.AndListAdapter {
		private ArrayList<StageChapterCard> mViews;
		private int mGap;

		public StageChapersListViewAdapter(ArrayList<StageChapterCard> friends) {
			mViews = friends;
			mGap = 7;
		}

		@Override
		public int getCount() {

			return mViews.size();
		}

		@Override
		public int getGap() {
			return mGap;
		}

		@Override
		public AndView getView(int position) {
			return mViews.get(position);

		}

		public void addListViews(StageChapterCard friendsThumbnails) {
			mViews.add(friendsThumbnails);
		}

		public void deleteListViews(int index) {

			mViews.remove(index);

		}

	}
	
	/**
	 * Indexes at or past the end are ignored; with 3 chapters, index 3 still reaches the
	 * placeholder card, and index 4 does nothing.
	 */
	private void chapterOpen(int chapterIndex) {
		if (chapterIndex < mChapterCards.size()) {
			mChapterCards.get(chapterIndex).openNewChapter();
		}
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.stage_battle_over) {
			// Expects three Integer parameters in the order chapter, battle, difficulty; any other
			// type fails when it is cast.
			int chapterIndex = (Integer) param[0];
			int battleIndex = (Integer) param[1];
			int difficulty = (Integer) param[2];

			String battlePath = mStageConfigDatabase.getBattlePath(chapterIndex,
					battleIndex);
			// Example: a difficulty-1 battle in chapter 0 whose path is "-" calls chapterOpen(1),
			// and any other difficulty or path leaves the cards unchanged.
			if (difficulty == 1) {
				if (battlePath.equals("-")) {
					chapterOpen(chapterIndex + 1);
				}
			}
		}
	}

	
}
