/*
 * Shows two map-switch arrow buttons on an 800x480 overlay for a StageScene and passes their
 * clicks to StageScene.changeMap, except that every fifth click on the same button only sets
 * stopScroll. refreshDirection hides the arrow that cannot go further at the first or last chapter
 * and removes any hint. onEvent, on a matching stage_battle_over event, attaches a pulsing notify
 * sprite to button 1 and pulses that button's arrow. Whether the hint is showing is held in
 * mNotifySprite's parent link, so a hint shows at most once until refreshDirection detaches it.
 */
package com.valmetor.game.uc.stage;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.MapDirection;
import com.valmetor.game.uc.music.MyMusicManager;

import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;

public class DirectionButton extends AndviewContainer implements GameEventListener {

	/**
	 * Per-button click counters used by doClick; neither resets the other, so clicks on one arrow
	 * never clear the other's count.
	 */
	private int clickTimes_L = 0 , clickTimes_R = 0;
	
	public boolean stopScroll = false ;
	
	/** 切换地图按钮。 0--右， 1--左 */
	private AnimButton[] mDirectionButtons = new AnimButton[2];
	
	/**
	 * Rows are {x, y, width, height} by button index: button 0 sits at the left edge (x=6) and
	 * button 1 at x=726, both 64x55.
	 */
	private float[][] mDirectionButtonInfos = {
			{6, 204, 64, 55},
			{726, 204, 64, 55},
	};
	
	private StageScene mMapScene;
	
	/** 当前仅由第二个切换按钮标记的提示图标 */
	private Sprite mNotifySprite;
	/** byte值，最大地图的索引 */
	private byte mMaxMapIndex = (byte) (GameContext.getStageConfigDatabase().getChaptersNum() - 1);
	// 被标记的按钮内容，以便取消提示
	private Sprite mRightDirectionButtonContent;
	
	public DirectionButton(StageScene mapScene) {
		super(800, 480);
		mMapScene = mapScene;
		
		mNotifySprite = new Sprite(0, 0, 
				GameContext.getResourceFacade().getTextureRegion("notify.png"));
		
		initDirectionButtons();
		
		GameContext.getGameEventDispatcher().registerListener(this);
		
		// Placed after initDirectionButtons because it needs a button's size; the coordinates are
		// local to the button the sprite is later attached to, centring it on a 64x55 button.
		mNotifySprite.setPosition(
				mDirectionButtons[0].getWidth() / 2- mNotifySprite.getWidth()/2, 
				mDirectionButtons[0].getHeight() /2 - mNotifySprite.getHeight()/2
				);
	}

	private void initDirectionButtons(){
		for (int i = 0; i < mDirectionButtons.length; i++) {
			
			// Both buttons use one left-pointing texture; index 1 rotates its own copy by 180
			// degrees.
			mRightDirectionButtonContent = new Sprite(0, 0, 
					GameContext.getResourceFacade().getTextureRegion("ls105_goleft.png"));
			
			switch (i) {
			case 0: break;
			case 1: this.mRightDirectionButtonContent.setRotation(180);break;
			}
			// Captured as a final copy so each anonymous button reports its own index to doClick.
			final int index = i;
			mDirectionButtons[i] = new AnimButton(mDirectionButtonInfos[i][2], mDirectionButtonInfos[i][3]) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(
							MyMusicManager.CHANGE_PAGE);
					doClick(index);
				}
			
			};
			mDirectionButtons[i].setContent(mRightDirectionButtonContent);
			
			mDirectionButtons[i].setPosition(mDirectionButtonInfos[i][0],
					mDirectionButtonInfos[i][1]);
			this.attachChild(mDirectionButtons[i]);
			// The buttons receive clicks only through touch areas registered on this container;
			// refreshDirection later toggles them.
			this.registerTouchArea(mDirectionButtons[i]);
		}
	}
	
	/**
	 * 单击切换按钮的动作。
	 * 每连续点击五次，停止滚动一次，否则切换地图。
	 * 这里因为只有两个切换按钮，所以用一个int型数据区分即可。
	 * @param arg 切换按钮的标记。
	 */
	private void doClick(int arg){
		switch (arg) {
		case 0:
			
			// Example: four clicks on button 0 change the map right four times; the fifth resets
			// the counter to 0 and sets stopScroll without changing the map.
			clickTimes_R++;
			if(clickTimes_R >= 5){
				clickTimes_R = 0;
				stopScroll = true;
			}else{
				stopScroll = false;
				mMapScene.changeMap(MapDirection.RIGHT);
			}
			
			break;
			
		case 1:
			
			clickTimes_L++;
			if(clickTimes_L >= 5){
				clickTimes_L = 0;
				stopScroll = true;
			}else{
				stopScroll = false;
				mMapScene.changeMap(MapDirection.LEFT);
			}
			break;
		}
	}
	
	public void refreshDirection(int mapIount){
		// At map 0, button 0 (which moves RIGHT) is hidden and untouchable; if mMaxMapIndex is
		// also 0, this branch wins and button 1 stays shown.
		if (mapIount == 0) {
			mDirectionButtons[0].setVisible(false);
			this.unRegisterTouchArea(mDirectionButtons[0]);
			mDirectionButtons[1].setVisible(true);
			this.registerTouchArea(mDirectionButtons[1]);
		}else if(mapIount == this.mMaxMapIndex){
			mDirectionButtons[1].setVisible(false);
			this.unRegisterTouchArea(mDirectionButtons[1]);
			mDirectionButtons[0].setVisible(true);
			this.registerTouchArea(mDirectionButtons[0]);
		}else {
			mDirectionButtons[0].setVisible(true);
			this.registerTouchArea(mDirectionButtons[0]);
			mDirectionButtons[1].setVisible(true);
			this.registerTouchArea(mDirectionButtons[1]);
		}
		
		
		// Detaching the sprite clears the hasParent state that onEvent checks, so a later battle
		// result can show the hint again; scales go back to 1 in case a pulse stopped partway.
		mNotifySprite.detachSelf();
		mNotifySprite.clearEntityModifiers();
		mNotifySprite.setScale(1f);
		mRightDirectionButtonContent.clearEntityModifiers();
		mRightDirectionButtonContent.setScale(1f);
		
	}

	// 关卡战斗结束后，在切换按钮上显示提示效果
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.stage_battle_over) {
			// Parameters are unboxed in the order chapter, battle, difficulty; a missing or
			// non-Integer value throws here.
			int chapterIndex = (Integer) param[0];
			int battleIndex = (Integer) param[1];
			int difficulty = (Integer) param[2];
			
			AndLog.d("DirectionButton", "chapter:"+chapterIndex+"  battle:"+battleIndex);
			AndLog.d("DirectionButton:", GameContext.getStageConfigDatabase()
			.getBattlePath(chapterIndex, battleIndex).equals("-")+"");
			
			// The hint appears only for difficulty 1 and a battle whose path equals "-".
			if (difficulty == 1 
					&& GameContext.getStageConfigDatabase()
					.getBattlePath(chapterIndex, battleIndex).equals("-")) {
				AndLog.d("DirectionButton", GameContext.getStageConfigDatabase()
				.getBattlePath(chapterIndex, battleIndex));
				// 判断是否已经有提示了
				if(!mNotifySprite.hasParent()){
					this.mDirectionButtons[1].attachChild(mNotifySprite);
					// Both sprites loop from scale 1 to 1.5 and back over 0.6 seconds about their
					// own centres; the hasParent guard keeps these modifiers from being registered
					// twice.
					mRightDirectionButtonContent.registerEntityModifier(new LoopEntityModifier(
							new SequenceEntityModifier(
									new ScaleAtModifier(0.3f, 1f, 1.5f, mRightDirectionButtonContent.getWidth()/2,
											mRightDirectionButtonContent.getHeight()/2),
									new ScaleAtModifier(0.3f, 1.5f, 1f, mRightDirectionButtonContent.getWidth()/2,
											mRightDirectionButtonContent.getHeight()/2)
									)));
					
					mNotifySprite.registerEntityModifier(new LoopEntityModifier(
							new SequenceEntityModifier(
									new ScaleAtModifier(0.3f, 1f, 1.5f, mNotifySprite.getWidth()/2,
											mNotifySprite.getHeight()/2),
									new ScaleAtModifier(0.3f, 1.5f, 1f, mNotifySprite.getWidth()/2,
											mNotifySprite.getHeight()/2)
									)));
					
				}
				
			}
		}
		
	}

}
