/*
 * Builds the stage screen's function overlay: three SplashAnimButtons (enter the home scene,
 * chapter prize box, chapter list) plus a food resource display, and reacts to game events by
 * refreshing food and pulsing the prize button. The buttons are not attached as children; doDraw
 * and onManagedUpdate draw and update them by hand before the container's own children, and their
 * touch areas are registered so clicks reach doClick through each button's onClick.
 * checkChapterPrize reads StageInfoDatabase for the chapter's three prize boxes and drives
 * setChapterPrizeBoxEffectEnable, which either loops a scale modifier on button 1 or clears it.
 */
package com.valmetor.game.uc.stage;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashAnimButton;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.database.StageInfoDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.ui.main.GameResourceItem;

import java.lang.ref.SoftReference;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;

public class FunctionButton extends AndviewContainer implements GameEventListener {

	private SplashAnimButton[] mButtons = new SplashAnimButton[3];
	/**
	 * This bounds every button loop: one button per mButtonInfo row.
	 */
	private int mRealLength;
	
	/**
	 * Rows are {x, y, width, height} indexed like mButtons; the prize button's 66x61 size is why
	 * its scale centre elsewhere is (33, 30).
	 */
	private float[][] mButtonInfo = {
			{712, 403, 83, 70}, // 进入桃园
			{735, 1, 66, 61}, // 章节奖励
			{670, 1, 66, 61}, // 章节列表
	};
	
	// 显示资源
	private GameResourceItem mArmyInfo;	
	private GameResourceItem mFoodInfo;	
	
	private StageChaptersListSprite mChaptersListSprite;
	
	private StageScene mScene;
	
	/**
	 * Assigned at the end of the constructor; checkChapterPrize reads it for every prize check.
	 */
	private StageInfoDatabase mStageInfoDatabase;
	// 章节宝箱奖励分发界面实例，这里使用软引用。
	private SoftReference<StageChapterPrizeBox> mChapterPrizeBox;
	
	// 任务图标位置
	private final float[] taskIconPosition = {6, 394};

	public FunctionButton(StageScene mapScene) {
		
		GameContext.getGameEventDispatcher().registerListener(this);
		
		mScene = mapScene;
		
		initButtons();
		
		initGameResources();
		
		mStageInfoDatabase = GameContext.getStageInfoDatabase();
	}

	/**
	 * Only the food item is built here and given a touch area; doDraw draws it by hand after the
	 * buttons.
	 */
	private void initGameResources() {
		mFoodInfo = new GameResourceItem(GameResourceItem.Type.food);
		mFoodInfo.setPosition(1, 5);
		this.registerTouchArea(mFoodInfo);
	}
	

	/**
	 * Only type 1 is handled; any other value does nothing.
	 */
	public void onGameResourceClicked(byte type){
		switch (type) {
		case 1:
			mFoodInfo.onClicked();
			break;

		}
	}
	
	private void initButtons(){
		
		// Copied from mButtons.length (3), so mButtonInfo and getButtonSprite must cover indices 0
		// to 2.
		this.mRealLength = this.mButtons.length;
		
		for (int i = 0; i < this.mRealLength; i++) {
			final int index = i;
			mButtons[i] = new SplashAnimButton(mButtonInfo[i][2], mButtonInfo[i][3]) {
				
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					doClick(index);
				}
			};
			
			// getButtonSprite returns null for any index outside 0 to 2.
			mButtons[i].setNormalBg(getButtonSprite(i));
			mButtons[i].setPosition(mButtonInfo[i][0], mButtonInfo[i][1]);
			
			
			this.registerTouchArea(mButtons[i]);
		}
		
		Sprite bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb009.png"));
		
		Sprite newTaskNotify = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("notify.png"));
		newTaskNotify.setPosition(bg.getWidth() - newTaskNotify.getWidth(), 10);
		
		// The notify sprite is visible only if QuestManager reports an unchecked task at the
		// moment the buttons are built.
		newTaskNotify.setVisible(QuestManager.hasUncheckedTask());
		
		bg.attachChild(newTaskNotify);
		
		// 装饰章节点的边框
		Sprite chapterButtonBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png"));
		
		// 显示章节按钮的特效
		EffectManager.getInstance().addEffect(mButtons[1]);
		mButtons[1].stopEffect();
		
		this.setChapterPrizeBoxEffectEnable(false);
	}
	
	private Sprite getButtonSprite(int index) {	
		
		Sprite res = null;
		switch (index) {
			case 0://进入桃园
				res = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("tb033.png"));
				break;
			case 1://奖励宝箱
				res = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("fb_baoxiang.png"));
				break;
			case 2://章节列表
				res = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("fb_xuanze.png"));
				break;
		}
		
		return res;
	}

	
	private void doClick(int arg) {	
		
		switch (arg) {
		case 0://进入桃园
			// The scene switch needs both StageBuildingSprite flags to be true; the go-home tip is
			// removed from the scene whether or not the switch happens.
			if(StageBuildingSprite.isAnimationOver && StageBuildingSprite.isCanClickGoHome){
				GameContext.setCurrentScene(GameContext.mHomeScene);
			}
			if (mScene.containerGoHomeTip != null) {
				mScene.detachChild(mScene.containerGoHomeTip);
			}
			break;
			
		case 1://章节奖励
			// 显示
			if (mChapterPrizeBox == null) {
				GameContext.toast("加载中");
				
				StageChapterPrizeBox chapterIndexBox = new StageChapterPrizeBox();
				mChapterPrizeBox = new SoftReference<StageChapterPrizeBox> (chapterIndexBox);
				
				chapterIndexBox.initCards(mScene.getCurrentMapIndex());
				chapterIndexBox.show();
			}else {
				StageChapterPrizeBox chapterIndexBox = mChapterPrizeBox.get();
				
				if (chapterIndexBox != null) {
					chapterIndexBox.initCards(mScene.getCurrentMapIndex());
					chapterIndexBox.show();
				}else {
					GameContext.toast("加载中");
					
					chapterIndexBox = new StageChapterPrizeBox();
					mChapterPrizeBox = new SoftReference<StageChapterPrizeBox> (chapterIndexBox);
					
					chapterIndexBox.initCards(mScene.getCurrentMapIndex());
					chapterIndexBox.show();
				}
				
				
			}
			
			break;

			
			
		case 2://章节列表
			// The chapter list is built once, lazily, and reused on later clicks.
			if(mChaptersListSprite==null){//实例化，如果为空
				mChaptersListSprite = new StageChaptersListSprite(this.mScene);
			}
			mChaptersListSprite.show();

			
			break;
		}
		
		
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		
		// Buttons are drawn before super.doDraw, so the container's children render above them.
		for (int i = 0; i < this.mRealLength; i++) {
			mButtons[i].onDraw(pGL, pCamera);
		}
		
		mFoodInfo.onDraw(pGL, pCamera);
		
		super.doDraw(pGL, pCamera);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {

		for (int i = 0; i < this.mRealLength; i++) {
			mButtons[i].onUpdate(pSecondsElapsed);
		}
		
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		
		// Task events are accepted but have no effect here.
		if (event == GameEvent.new_task_checked || event == GameEvent.get_new_task) {
			
		}else if (event == GameEvent.game_resource_update){
			this.update();
		}else if (event == GameEvent.stage_fight_over) {
			// 当新的战斗胜利时，尝试判断是否有章节奖励可领了
			int chapterIndex = (Integer) param[0];
			
			checkChapterPrize(chapterIndex);
			
			
		}else if (event == GameEvent.get_chapter_prize_finish) {
			// The pulse is stopped first, then turned on again only if a box in that chapter still
			// has state 1.
			setChapterPrizeBoxEffectEnable(false);
			// 当领取完一个章节奖励后，判断是否还有可领的奖励
			int chapterIndex = (Integer) param[0];
			
			checkChapterPrize(chapterIndex);
			
		}else if (event == GameEvent.update_chapter_prize_state) {
			int chapterIndex = (Integer) param[0];
			
			checkChapterPrize(chapterIndex);
		}
		
		
	}
	
	// 设置显示章节按钮特效
	private void setChapterPrizeBoxEffectEnable(boolean eb){
		if (eb) {
			// Loops scale from 1 to 0.8 and back over 0.4 seconds about (33, 30), the centre of
			// the 66x61 prize button.
			IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(
					new SequenceEntityModifier(
							new ScaleAtModifier(0.2f, 1f, 0.8f, 33, 30),
							new ScaleAtModifier(0.2f, 0.8f, 1f, 33, 30)
							)
					);
			
			mButtons[1].registerEntityModifier(mPrizeBoxEnableModifier);
		}else {
			// Clearing removes every modifier on the button; the scale centre is set to match the
			// pulse before the scale goes back to 1.
			mButtons[1].clearEntityModifiers();
			mButtons[1].setScaleCenter(33, 30);
			mButtons[1].setScale(1);
		}
		
	}
	
	/**
	 * 检查对应地图中是否有可领的奖励
	 * @param chapter 地图索引
	 */
	private void checkChapterPrize(int chapter) {
		// Boxes 1, 2 and 3 are checked, and any one in state 1 turns the pulse on, otherwise it is
		// turned off. Example: states 2, 1, 0 enable the pulse.
		if (mStageInfoDatabase.getChapterPrizeBoxState(chapter, (byte)1) == 1
				|| mStageInfoDatabase.getChapterPrizeBoxState(chapter, (byte)2) == 1
				|| mStageInfoDatabase.getChapterPrizeBoxState(chapter, (byte)3) == 1) {
			
			setChapterPrizeBoxEffectEnable(true);
		}else {
			setChapterPrizeBoxEffectEnable(false);
		}
		
	}
	

	/**
	 * Refreshes only the food display; onEvent calls it on game_resource_update.
	 */
	public void update() {
		mFoodInfo.updateResource();
	}

}
