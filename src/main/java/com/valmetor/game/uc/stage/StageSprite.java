/*
 * Builds one full-screen chapter map. It shows a background, a centred chapter title, a
 * chapter-specific assistant button, and a touchable building sprite for each battle that the
 * stage config database lists. Path sprites join consecutive battles. Each starts hidden and is
 * shown once the battle at its far end is open at difficulty 1. When a stage_battle_over event
 * reports a difficulty-1 win in this chapter, the path leading out of that battle is shown and
 * blinks. Once every battle is open, checkBuildingsBubbleState puts a bubble over one chosen
 * building, and hideFarBattleBubble clears all bubbles.
 */
package com.valmetor.game.uc.stage;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.assistants.AvatarInfoScene;
import com.valmetor.game.uc.building.ArmyInfoScene;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.luckyegg.LuckyEggScene;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.database.StageConfigDatabase;
import com.valmetor.game.uc.persistance.database.StageInfoDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;

import java.util.ArrayList;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

public class StageSprite extends AndviewContainer implements GameEventListener{
	/**
	 * Holds the same facade as resource below; both fields are used in initBg.
	 */
	private ResourceFacade mResource = GameContext.getResourceFacade();
	/**
	 * Filled by initBuildings with one sprite per entry of mStageBattleInfos, so index i here and
	 * there refer to the same battle.
	 */
	private ArrayList<StageBuildingSprite> mStageBuildingSprites = new ArrayList<StageBuildingSprite>();
	private ArrayList<StageBattleInfo> mStageBattleInfos;//存放章节中每个关卡的信息的列表
	private StageConfigDatabase mConfigDatabase;
	private StageInfoDatabase mStageInfoDatabase;
	private int mChapterIndex;
	private Sprite mBgSprite;
	/**
	 * Has one slot fewer than the number of battles; slot i is the path from battle i to battle
	 * i+1 and stays null when the config gives "-" for it.
	 */
	private Sprite[] mPathSprites;
	/**
	 * Starts at 0 and is only reassigned by checkBuildingsBubbleState.
	 */
	private int mFarBattle;//无敌的关卡。
	private ResourceFacade resource = GameContext.getResourceFacade();

	public StageSprite(int chapterIndex) {
		super(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);

		this.mChapterIndex = chapterIndex;
		mConfigDatabase = GameContext.getStageConfigDatabase();
		mStageInfoDatabase = GameContext.getStageInfoDatabase();
		mFarBattle = 0;
		// Both init calls need mConfigDatabase and mStageInfoDatabase set first, and registration
		// comes after them, so any event handled later finds mPathSprites and the building list
		// already built.
		initBg();//初始化背景
		initBuildings();//初始化建筑列表
		
		GameContext.getGameEventDispatcher().registerListener(this);
	}
	
	//给StageScene使用，用来设置最新的关卡和难度，在战斗之前需要调用。
	public void setLastestInfo(byte battle, byte difficutly){
		// Sends the same event a tap on the building would send, with this chapter and the given
		// battle; battle is used directly as a list index and must be below the battle count.
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.stage_battle_building_clicked, mChapterIndex,battle);
		// Difficulty 1 keeps the building's normal bubbles; for any other value, e.g. 2, they are
		// cleared and a difficulty bubble for 2 is shown instead.
		if (difficutly != 1) {
			mStageBuildingSprites.get(battle).makeBubblesGone();
			mStageBuildingSprites.get(battle).showDifficultyBubble(difficutly);
		}
	}
	
	private void initBg() {
		//添加背景
		mBgSprite = new Sprite(0, 0, mResource.getTextureRegion("worldmap.jpg"));
		attachChild(mBgSprite);
		
		//添加章节名称。
		Sprite chapterNameBg = new Sprite(0,0,resource.getTextureRegion("map_title.png"));
		// The chapter number shown is mChapterIndex + 1, so index 0 appears as the first chapter.
		Text nameText = new Text(0, 0, ResourceFacade.font_white_22,"第"+StringUtil.getChineseNumFromInt(mChapterIndex+1)+"章:"+mConfigDatabase.getChapterName(mChapterIndex));
		//居中。
		nameText.setPosition(chapterNameBg.getWidth()/2 - nameText.getWidth()/2, chapterNameBg.getHeight()/2 - nameText.getHeight()/2);
		chapterNameBg.attachChild(nameText);
		chapterNameBg.setPosition(257, 10);
		attachChild(chapterNameBg);
		
		//章节对应的助将按钮
		AnimButton assistantButton = new AnimButton(127, 43){

			@Override
			protected void onClick(AndButton3 andButton3) {
				assistantButtonClicked();
			}
			
		};
		assistantButton.setNormalBg(new Sprite(0,0,mResource.getTextureRegion("zjgl010.png")));
		// Chapters 0 to 7 pick their own icon, e.g. chapter 3 loads "zjgl03.png"; chapter 8 and
		// later all reuse the chapter 7 icon.
		if(mChapterIndex<8){
			assistantButton.setContent(new Sprite(0,0,mResource.getTextureRegion("zjgl0"+mChapterIndex+".png")));
		}else {
			assistantButton.setContent(new Sprite(0,0,mResource.getTextureRegion("zjgl07.png")));
		}
		assistantButton.setPosition(259, 46);
		attachChild(assistantButton);
		// Without registering the touch area the button is drawn but never receives touches.
		this.registerTouchArea(assistantButton);
		
		//加入“助将加成”的文字图片提示。
		Sprite textSprite = new Sprite(394,53,mResource.getTextureRegion("zjgl011.png"));
		attachChild(textSprite);
		
	}
	
	//章节上面的按钮。
	private void assistantButtonClicked(){
		// Each chapter index opens a different scene. Scenes cached in GameContext are reused,
		// with their back scene set to the current engine scene. A missing scene is shown behind a
		// loading view while a new thread builds it, stores it in GameContext and then switches to
		// it.
		switch (mChapterIndex) {
		case 0://主角属性配置的场景
			if (GameContext.mAvatarInfoScene == null) {
				UiTools.showLoadingView(true);
				new Thread(new Runnable() {					
					@Override
					public void run() {
						AvatarInfoScene mAvatarInfoScene = new AvatarInfoScene(
								GameContext.getEngine().getScene());
						GameContext.setAvatarInfoScene(mAvatarInfoScene);
						UiTools.showLoadingView(false);
						mAvatarInfoScene.makeChangeEquipButtonZoomable(true);
						GameContext.setCurrentScene(mAvatarInfoScene);
					}
				}).start();
			} else {
				GameContext.mAvatarInfoScene.setBackScene(GameContext.getEngine()
						.getScene());
				GameContext.mAvatarInfoScene.makeChangeEquipButtonZoomable(true);
				GameContext.setCurrentScene(GameContext.mAvatarInfoScene);
			}
			break;
		case 1:
			// Equipment synthesis needs avatar level 5 or more; lower levels only get a toast.
			if(GameContext.getUser().getAvatarFigure()
					.getAttrib(Player.Attrib.level) >= 5){
				//装备合成
				ArmyInfoScene mArmyInfoScene = GameContext.getArmyInfoScene();
				if (mArmyInfoScene == null) {
					UiTools.showLoadingView(true);
					new Thread(new Runnable() {

						@Override
						public void run() {
							ArmyInfoScene mArmyInfoScene = new ArmyInfoScene(
									GameContext
											.getEngine().getScene(),
									BuildingFacade.getInstance().getBuilding(
											BuildingType.barrack));
							GameContext.setArmyinfoScene(mArmyInfoScene);
							mArmyInfoScene.setIsFromBackpack(false);
							mArmyInfoScene
									.setTagSelected(ArmyInfoScene.Tag.equip_synthetic);
							mArmyInfoScene.onShow();
							
							mArmyInfoScene.setSyntheticButtonZoomable(true);
							
							GameContext.setCurrentScene(mArmyInfoScene);
							UiTools.showLoadingView(false);
						}
					}).start();
				} else {
					mArmyInfoScene.setBackScene(GameContext.getEngine().getScene());
					mArmyInfoScene.setIsFromBackpack(false);
					mArmyInfoScene.onShow();
					mArmyInfoScene.setSyntheticButtonZoomable(true);
					GameContext.setCurrentScene(mArmyInfoScene);
					/**设置要显示的视图*/
					mArmyInfoScene.setTagSelected(ArmyInfoScene.Tag.equip_synthetic);
				}
			}
			else{
				GameContext.toast("此功能5级开放");
			}
			break;
		case 2://宝物属性
			if (GameContext.mAvatarInfoScene == null) {
				UiTools.showLoadingView(true);
				new Thread(new Runnable() {					
					@Override
					public void run() {
						AvatarInfoScene mAvatarInfoScene = new AvatarInfoScene(
								GameContext.getEngine().getScene());
						GameContext.setAvatarInfoScene(mAvatarInfoScene);
						UiTools.showLoadingView(false);
						mAvatarInfoScene.goToAssistantView(0);
						GameContext.setCurrentScene(mAvatarInfoScene);
					}
				}).start();
			} else {
				GameContext.mAvatarInfoScene.setBackScene(GameContext.getEngine().getScene());
				GameContext.mAvatarInfoScene.goToAssistantView(0);
				GameContext.setCurrentScene(GameContext.mAvatarInfoScene);
			}
			break;
		case 3://软妹调教
			// Levels below 22 only get a toast.
			int softSisterStudyOpenLevel = 22;
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < softSisterStudyOpenLevel){
				GameContext.toast("【软妹调教】玩法22级开放");
			}else{
				CityWallScene mCityWallScene = GameContext.getCityWallScene();
				// Unlike the other branches, CityWallScene is built on the calling thread without
				// a loading view.
				if(mCityWallScene == null){
					mCityWallScene = new CityWallScene(GameContext.getEngine().getScene());
					GameContext.setCityWallScene(mCityWallScene);
				}
				mCityWallScene.setBackScene(GameContext.getEngine().getScene());
				GameContext.setCurrentScene(GameContext.getCityWallScene());
				mCityWallScene.gotoSoftSisterTeachView(true);
			}
			break;
		case 4://抢蛋糕
			int robCakeOpenLevel = 14;
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < robCakeOpenLevel){
				GameContext.toast("【吃货最萌】玩法"+robCakeOpenLevel+"级开放");
			}else{
				AssistantScene assistantScene = GameContext.getAssistantScene();
				// Any child scene open on the current scene is closed before switching away.
				if(GameContext.getEngine().getScene().getChildScene() != null){
					GameContext.getEngine().getScene().getChildScene().back();
				}
				// Three outcomes: no cached scene and no load running starts a build thread; a
				// load already running (mLoadingAssistant) only shows the loading view in mode 1;
				// otherwise the cached scene is reused.
				if(assistantScene == null && !GameContext.mLoadingAssistant){
					UiTools.showLoadingView(true);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							AssistantScene assistantScene = new AssistantScene(GameContext.getEngine().getScene());
							GameContext.setAssistantScene(assistantScene);
							
							assistantScene.setBackScene(GameContext.getEngine().getScene());
							assistantScene.goToFoodieviewFromStage();
							UiTools.showLoadingView(false);
							
							GameContext.toast("loading");
							GameContext.setCurrentScene(assistantScene);
						}
					}).start();
				}else if(GameContext.mLoadingAssistant){
					UiTools.showLoadingView(true, (byte)1);
				}else{
					assistantScene.setBackScene(GameContext.getEngine().getScene());
					assistantScene.goToFoodieviewFromStage();
					GameContext.setCurrentScene(assistantScene);
				}
			}
			
			
			break;
		case 5://神宠养成
			if (GameContext.mAvatarInfoScene == null) {
				UiTools.showLoadingView(true);
				new Thread(new Runnable() {					
					@Override
					public void run() {
						AvatarInfoScene mAvatarInfoScene = new AvatarInfoScene(
								GameContext.getEngine().getScene());
						GameContext.setAvatarInfoScene(mAvatarInfoScene);
						UiTools.showLoadingView(false);
						mAvatarInfoScene.goToAssistantView(1);
						GameContext.setCurrentScene(mAvatarInfoScene);
					}
				}).start();
			} else {
				GameContext.mAvatarInfoScene.setBackScene(GameContext.getEngine().getScene());
				GameContext.mAvatarInfoScene.goToAssistantView(1);
				GameContext.setCurrentScene(GameContext.mAvatarInfoScene);
			}
			break;
		case 6://抽卡
			int pumpingCardOpenLevel = 9;
			// This level check reads the user attribute database, not the avatar figure, and it
			// also needs a connected client. A new LuckyEggScene is created on every click and
			// never cached.
			if(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >= pumpingCardOpenLevel){
				
				if (GameContext.getClient().isConnected()) {
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					LuckyEggScene mLuckyEggScene = new LuckyEggScene(
							GameContext.getEngine().getScene());
					mLuckyEggScene.goTenPumpingViewFromStage(true);
					GameContext.setCurrentScene(mLuckyEggScene);
				} else {
					GameContext.showNetWorkConnectionDialog();
				}
			}else{
				
				GameContext.toast("此功能需要"+pumpingCardOpenLevel+"级才可开启。");
				
			}
			
			break;
		// Chapters 7 to 14 all open the ten-pumping view of AssistantScene, using the same
		// three-way loading logic as chapter 4.
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			AssistantScene tempAssistantScene = GameContext.getAssistantScene();
			
			if(GameContext.getEngine().getScene().getChildScene() != null){
				GameContext.getEngine().getScene().getChildScene().back();
			}
			if(tempAssistantScene == null && !GameContext.mLoadingAssistant){
				UiTools.showLoadingView(true);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						AssistantScene assistantScene = new AssistantScene(GameContext.getEngine().getScene());
						GameContext.setAssistantScene(assistantScene);
						UiTools.showLoadingView(false);
						
						GameContext.toast("loading");
						GameContext.setCurrentScene(assistantScene);
						assistantScene.goToTenPumpingViewFromStage();
						
						assistantScene.setTenPumpingButtonZooming(true);
					}
				}).start();
			}else if(GameContext.mLoadingAssistant){
				UiTools.showLoadingView(true, (byte)1);
			}else{
				tempAssistantScene.setBackScene(GameContext.getEngine().getScene());
				GameContext.setCurrentScene(tempAssistantScene);
				tempAssistantScene.goToTenPumpingViewFromStage();
				tempAssistantScene.setTenPumpingButtonZooming(true);
			}
			break;
		// Chapter indexes above 14 make the button do nothing.
		default:
			break;
		}
	}
	
	//隐藏所有关卡下面的气泡信息
	public void hideFarBattleBubble(){
		// The bound is the battle-info count, which equals the number of building sprites because
		// initBuildings adds one sprite per info.
		for(int i = 0 ; i < mStageBattleInfos.size() ; ++i){
			mStageBuildingSprites.get(i).makeBubblesGone();
		}
	}
	
	//检查所有建筑对应的关卡是否任然无敌，决定是否在建筑上方显示气泡信息。
	public void checkBuildingsBubbleState(){
		//只要有关卡还没开启，就不显示气泡。
		for(int i = 0 ; i < mStageBattleInfos.size() ; ++i){
			// Battle 0 always counts as open; the first later battle that is not open at
			// difficulty 1 ends the method with no bubble shown.
			if(i == 0 || mStageInfoDatabase.getBattleIsOpened(mChapterIndex, i, (byte) 1) ){
				//这个 一定不是无敌的。
			}else{
				return;
			}
		}
		
		//可以到达的关卡中谁的A级和B级关卡开启的多，就显示在谁上面。
		int socre[] = new int[mStageBattleInfos.size()];
		for(int i = 0 ; i < socre.length ; ++i){
			if(mStageInfoDatabase.getBattleIsOpened(mChapterIndex, i, (byte) 2)){
				socre[i]++; 
			}	
			
			if(mStageInfoDatabase.getBattleIsOpened(mChapterIndex, i, (byte) 3)){
				socre[i]++;
			}	
		}
		
		//找到通关关卡最多的那个位置，给予显示，提示无敌。
		for(int i = 0 ; i < socre.length - 1 ; ++i){
			if(socre[i] > socre[i+1]){
				mFarBattle = i;
				break;
			}else if(socre[i] == socre[i+1]){
				mFarBattle = i+1;
			}
		}
		
		// Earlier bubbles are not cleared here; hideFarBattleBubble does that.
		mStageBuildingSprites.get(mFarBattle).buildingShowBubble();
		
	}
	
	//把这个章节中所有关卡对应点的动画和点击事件放在对应的位置。
	private void initBuildings() {
		//拿到关卡数据。
		mStageBattleInfos = mConfigDatabase.getStageBattleInfo(mChapterIndex);
		
		//先初始化对应的关卡情况
		mPathSprites = new Sprite[mStageBattleInfos.size()-1];
		for(int i = 0 ; i < mPathSprites.length ; ++i){
			//每两个关卡点之间都是一个路径显示
			String pathName = mConfigDatabase.getBattlePath(mChapterIndex, i);
			//路径为"-"表示两个关卡之间没有路；有路的先创建并设置为不可见。
			if(!pathName.equals("-")){
				// positions[0] is the x and positions[1] the y of the path sprite.
				int[] positions = mConfigDatabase.getBattlePathPosition(mChapterIndex, i);
				mPathSprites[i] = new Sprite(positions[0], positions[1], mResource.getTextureRegion(pathName));
				this.attachChild(mPathSprites[i]);
				mPathSprites[i].setVisible(false);
			}
		}
		
		for(int i = 0 ; i < mStageBattleInfos.size(); ++i){
			StageBattleInfo stageBattleInfo = mStageBattleInfos.get(i);
			
			StageBuildingSprite stageBuildingSprite = new StageBuildingSprite(stageBattleInfo);
			mStageBuildingSprites.add(stageBuildingSprite);		
			mStageBuildingSprites.get(i).setPosition(stageBattleInfo.getPositionX(), stageBattleInfo.getPositionY());
			//加入到场景中。
			this.attachChild(mStageBuildingSprites.get(i));
			// Registering the building as a touch area is what lets taps on it reach the building
			// sprite.
			this.registerTouchArea(mStageBuildingSprites.get(i));
			
			//关卡已开启时，显示通往该关卡的路。
			if(mStageInfoDatabase.getBattleIsOpened(stageBattleInfo.getChapterIndex(), stageBattleInfo.getBattleIndex(), (byte) 1)){
				String previousPath = mConfigDatabase.getBattlePath(stageBattleInfo.getChapterIndex(), stageBattleInfo.getBattleIndex()-1);
				if(!previousPath.equals("-")){
					mPathSprites[stageBattleInfo.getBattleIndex()-1].setVisible(true);
				}
			}

		}
		

	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// The parameters are expected as boxed Integers in the order chapter, battle, difficulty;
		// any other type fails at the cast.
		if(event == GameEvent.stage_battle_over){
			//参数：章节，题目，难度
			int chapterIndex = (Integer)param[0];	
			int battleIndex = (Integer)param[1];
			int difficutly = (Integer)param[2];
			
			//验证发过来的通过的关卡信息是否来自本章节,然后把之前挡过的路显示出来，并且播放一个闪烁动画。
			if(mChapterIndex == chapterIndex && difficutly == 1){
				if(!mConfigDatabase.getBattlePath(chapterIndex, battleIndex).equals("-")){
					mPathSprites[battleIndex].setVisible(true);
					// Alpha is held at 0 for 1 s, then fades out and back in over 0.3 s each,
					// twice. The blink totals 2.2 s and ends fully opaque.
					mPathSprites[battleIndex].registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(1.0f, 0, 0),
							new LoopEntityModifier(
									new SequenceEntityModifier(new AlphaModifier(0.3f, 1, 0), new AlphaModifier(0.3f, 0, 1)), 2)
							));
				}
			}
		}
		
	}

}
