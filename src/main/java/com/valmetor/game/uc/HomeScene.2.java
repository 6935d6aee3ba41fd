package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.building.ArmyInfoScene;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.building.DressUpScene;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.database.StageInfoDatabase;
import com.valmetor.game.uc.stage.StageScene;
import com.valmetor.game.uc.ui.EarnMoneyView;
import com.valmetor.game.uc.ui.ExperienceView;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import java.util.List;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Home screen whose buttons open the game's feature scenes and views. Most buttons are gated by
 * player level; a locked button is drawn at half alpha, and a click on it shows a toast instead of
 * opening anything.
 */
@SuppressWarnings("deprecation")
public class HomeScene extends AbstractHomeScene implements GameEventListener,BuildingUpdateSuccess.BuildingUpdateSucessListener{
	private AnimButton mStageBtn;
	private AnimButton mArmoryBtn;
	private AnimButton mEarnMoneyBtn;
	private AnimButton mExperience;
	private AnimButton mDressUpBtn;
	private AnimButton mSSTBtn;
	private AnimButton mEquipGetBtn;
	private AnimButton mSyntheticBtn;

	private ExperienceView mExperienceView;
	private EarnMoneyView mEarnMoneyView;

	
	/**
	 * Builds the level-8 button that opens the army info scene on its lucky_egg tab.
	 */
	private void initEquipGetButton() {
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("zjm07.png"));
		Sprite rcContent = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("cz01.png"));
		mEquipGetBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				// The click gate reads the level from the user attrib database, but the dimming
				// below reads it from the avatar figure. Both use the same threshold of 8.
				if(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >= 8) {
					ArmyInfoScene scene = GameContext.getArmyInfoScene();
					// The first click builds the scene on a worker thread behind the loading view
					// and stores it in GameContext. Later clicks reuse the stored scene.
					if(scene == null) {
						UiTools.showLoadingView(true);
						new Thread(new Runnable() {
							public void run() {
								// A new scene takes the current engine scene as its back scene
								// through the constructor, so only the reuse branch calls
								// setBackScene.
								ArmyInfoScene scene = new  ArmyInfoScene(GameContext.getEngine().getScene(),BuildingFacade.getInstance().getBuilding(BuildingType.barrack));
								GameContext.setArmyinfoScene(scene);
								scene.setIsFromBackpack(false);
								scene.setTagSelected(ArmyInfoScene.Tag.lucky_egg);
								scene.onShow();
								GameContext.setCurrentScene(scene);	
								UiTools.showLoadingView(false);
							}
						}).start();
					} else {
						// Points "back" at whatever scene is showing now, which need not be the
						// scene it was first built from.
						scene.setBackScene(GameContext.getEngine().getScene());
						scene.setIsFromBackpack(false);
						scene.onShow();
						GameContext.setCurrentScene(scene);	
						scene.setTagSelected(ArmyInfoScene.Tag.lucky_egg);
					}
				} else {
					GameContext.toast("【抽装备】玩法8级开启。");
				}
			}
		};
		mEquipGetBtn.setNormalBg(rcBg);
		mEquipGetBtn.setContent(rcContent);
		mEquipGetBtn.setPosition(470, 217);
		attachChild(mEquipGetBtn);
		registerTouchArea(mEquipGetBtn);
		// Alpha is decided once, when the button is built. Level 8 or above gives 1.0; anything
		// lower gives 0.5.
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 8) {
			mEquipGetBtn.getContent().setAlpha(0.5f);
			mEquipGetBtn.setAlpha(0.5f);
		} else {
			mEquipGetBtn.getContent().setAlpha(1.0f);
			mEquipGetBtn.setAlpha(1.0f);
		}
	}

	
	/**
	 * Builds the level-5 button that opens the same army info scene, on its equip_synthetic tab.
	 * It follows the same create-or-reuse pattern as the lucky_egg button.
	 */
	private void initSyntheticButton() {
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("zjm07.png"));
		Sprite rcContent = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("qh01.png"));
		mSyntheticBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 5) {
					GameContext.toast("该功能5级开放");
				}  else {
					ArmyInfoScene scene = GameContext.getArmyInfoScene();
					if(scene == null) {
						UiTools.showLoadingView(true);
						new Thread(new Runnable() {
							public void run() {
								ArmyInfoScene scene = new  ArmyInfoScene(GameContext.getEngine().getScene(),BuildingFacade.getInstance().getBuilding(BuildingType.barrack));
								GameContext.setArmyinfoScene(scene);
								scene.setIsFromBackpack(false);
								scene.setTagSelected(ArmyInfoScene.Tag.equip_synthetic);
								scene.onShow();
								GameContext.setCurrentScene(scene);	
								UiTools.showLoadingView(false);
							}
						}).start();
					} else {
						scene.setBackScene(GameContext.getEngine().getScene());
						scene.setIsFromBackpack(false);
						scene.onShow();
						GameContext.setCurrentScene(scene);	
						scene.setTagSelected(ArmyInfoScene.Tag.equip_synthetic);
					}
				}
			}
		};
		mSyntheticBtn.setNormalBg(rcBg);
		mSyntheticBtn.setContent(rcContent);
		mSyntheticBtn.setPosition(635,217);
		attachChild(mSyntheticBtn);
		registerTouchArea(mSyntheticBtn);
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 5) {
			mSyntheticBtn.getContent().setAlpha(0.5f);
			mSyntheticBtn.setAlpha(0.5f);
		} else {
			mSyntheticBtn.getContent().setAlpha(1.0f);
			mSyntheticBtn.setAlpha(1.0f);
		}
	}
	
	/**
	 * Builds the level-25 button that opens the dress-up scene.
	 */
	private void initDressUpButton() {
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("zjm07.png"));
		Sprite rcContent = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("yr01.png"));
		mDressUpBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 25) {
					GameContext.toast(International.getString(R.string.dress_up_scene_not_opened,25));
				} else  {
					DressUpScene dressUpScene = GameContext.getDressUpScene();
					if(null == dressUpScene) {
						dressUpScene = new DressUpScene(GameContext.getEngine().getScene());
						GameContext.setDressUpScene(dressUpScene);
					}  else {
						// Only a reused scene needs its master info refreshed; a newly built one
						// has nothing stale.
						dressUpScene.refreshDressUpMasterInfo();
					}
					
					dressUpScene.setBackScene(GameContext.getEngine().getScene());
					GameContext.setCurrentScene(dressUpScene);	
					// Opens tab 0 after the scene is current, then lets the guide system show on
					// top of it.
					dressUpScene.tabClicked((byte) 0);
					
					GuideSystem.getInstance().show();
				}
			}
		};
		mDressUpBtn.setNormalBg(rcBg);
		mDressUpBtn.setContent(rcContent);
		mDressUpBtn.setPosition(470,286);
		attachChild(mDressUpBtn);
		registerTouchArea(mDressUpBtn);
		
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 25) {
			mDressUpBtn.getContent().setAlpha(0.5f);
			mDressUpBtn.setAlpha(0.5f);
		} else {
			mDressUpBtn.getContent().setAlpha(1.0f);
			mDressUpBtn.setAlpha(1.0f);
		}
	}

	/**
	 * Builds the level-22 button. It shares the single CityWallScene stored in GameContext with
	 * the armory button and opens that scene on tab 1.
	 */
	private void initSSTButton() {
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("zjm07.png"));
		Sprite rcContent = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("tj01.png"));
		mSSTBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 22) {
					GameContext.toast("【软妹调教】玩法22级开放");
				} else  {
					CityWallScene cityWallScene = GameContext.getCityWallScene();
					if(null == cityWallScene) {
						cityWallScene = new CityWallScene(GameContext.getEngine().getScene());
						GameContext.setCityWallScene(cityWallScene);
					}
					cityWallScene.setBackScene(GameContext.getEngine().getScene());
					GameContext.setCurrentScene(GameContext.getCityWallScene());	
					cityWallScene.tabClicked((byte) 1);
				}
			}
		};
		mSSTBtn.setNormalBg(rcBg);
		mSSTBtn.setContent(rcContent);
		mSSTBtn.setPosition(636,286);
		attachChild(mSSTBtn);
		registerTouchArea(mSSTBtn);
		
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 22) {
			mSSTBtn.getContent().setAlpha(0.5f);
			mSSTBtn.setAlpha(0.5f);
		} else {
			mSSTBtn.getContent().setAlpha(1.0f);
			mSSTBtn.setAlpha(1.0f);
		}
	}
	
	/**
	 * Builds the level-22 armory button, which opens the shared CityWallScene and refreshes its
	 * armory view. It has content only and no normal background, so only the content is dimmed.
	 */
	private void initArmoryButton( )	{
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("jj01.png"));
		mArmoryBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if( GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >=22 ) {
					CityWallScene cityWallScene = GameContext.getCityWallScene();
					if(null == cityWallScene) {
						cityWallScene = new CityWallScene(GameContext.getEngine().getScene());
						GameContext.setCityWallScene(cityWallScene);
					}
					cityWallScene.setBackScene(GameContext.getEngine().getScene());
					GameContext.setCurrentScene(GameContext.getCityWallScene());	
					cityWallScene.refreshArmoryView();
				} else {
					GameContext.toast("22级后可开启英雄榜，还能进行软妹调教哦!");
				}
			}
		};
		mArmoryBtn.setContent(rcBg);
		mArmoryBtn.setPosition(375,400);
		attachChild(mArmoryBtn);
		registerTouchArea(mArmoryBtn);
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 22) {
			mArmoryBtn.getContent().setAlpha(0.5f);
		} else {
			mArmoryBtn.getContent().setAlpha(1.0f);
		}
	}
	
	
	private void initExperienceButton( )	{
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("ll01.png"));
		mExperience = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 13) {
					GameContext.toast("【历练】玩法13级开放");
				} else {
					// The view is created on first use and then kept in this scene for reuse.
					if(null == mExperienceView){
						mExperienceView = new ExperienceView();
					}
					mExperienceView.show();
				}
			}
		};
		mExperience.setContent(rcBg);
		mExperience.setPosition(535,392);
		attachChild(mExperience);
		registerTouchArea(mExperience);
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 13) {
			mExperience.getContent().setAlpha(0.5f);
		} else {
			mExperience.getContent().setAlpha(1.0f);
		}
	}

	private void initEarnMoneyButton( )	{
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("tb029.png"));
		mEarnMoneyBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 10) {
					GameContext.toast("【赚钱】玩法10级开放");
				} else {
					if(null == mEarnMoneyView){
						mEarnMoneyView = new EarnMoneyView();
					}
					mEarnMoneyView.show();
					
					GuideSystem.getInstance().show();
				}
			}
		};
		mEarnMoneyBtn.setContent(rcBg);
		mEarnMoneyBtn.setPosition(621,396);
		attachChild(mEarnMoneyBtn);
		registerTouchArea(mEarnMoneyBtn);
		if( GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 10) {
			mEarnMoneyBtn.getContent().setAlpha(0.5f);
		} else {
			mEarnMoneyBtn.getContent().setAlpha(1.0f);
		}
	}

	/**
	 * Builds the stage button, which has no level gate. Stage progress is fetched from the server
	 * only while the load state is 0. After a fetch with response code 0 the state becomes 1, and
	 * later clicks go straight to the stage scene.
	 */
	private void initStageButton( )	{
		Sprite rcBg = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("tb032.png"));
		mStageBtn = new AnimButton(rcBg.getWidth(), rcBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				if(GameConfigs.getLoadStageFromServerState() == 0) {
					UiTools.showLoadingView(true);
					Request req = RequestFactory.createRequest(CommandID.request_stage_info);
					req.Callback = new Request.Callback() {
						@Override
						public void onSendFailed(Transaction trans) {
							GameContext.toast("获取副本进度失败！");
							UiTools.showLoadingView(false);
						}
						
						@Override
						public void onResponseReceived(Transaction trans) {
							Response resp = trans.getResponse();
							if (resp.getField(FieldType.ResponseCode).getByte() == 0) {
								long t1 = System.currentTimeMillis();
								StageInfoDatabase db = GameContext.getStageInfoDatabase();
								// Field groups 101, 102 and 103 are stored as fight, battle and
								// chapter info, in that order.
								List<Field> fields = resp.getFields((byte) 101);
								db.saveFightInfoFromFields(fields);
								
								fields = resp.getFields((byte) 102);
								db.saveBattleInfoFromFields(fields);
								
								fields = resp.getFields((byte) 103);
								db.saveChapterInfoFromFields(fields);
								
								long t2 = System.currentTimeMillis();
								AndLog.d("ConfigTableFacade", "客户端初始化副本数据时间:" + String.valueOf(t2-t1));

								// The state is only set after all three groups are saved, so a
								// failed fetch leaves it at 0 and the next click asks the server
								// again.
								GameConfigs.setLoadStageFromServerState((byte) 1);
								onEnterStageScene();
							}
						}
					};
					
					try {
						GameContext.getClient().sendRequest(req);
					} catch (LRSGClient.NotConnectedException e) {
						e.printStackTrace();
						GameContext.toast("网络连接失败");
						UiTools.showLoadingView(false);
						GameContext.showNetWorkConnectionDialog();
					}
				} else {
					onEnterStageScene();
				}
			}
		};
		mStageBtn.setContent(rcBg);
		mStageBtn.setPosition(713,396);
		attachChild(mStageBtn);
		registerTouchArea(mStageBtn);
		
	}
	
	/**
	 * Opens the stage scene on the latest open chapter and battle. It only shows a toast while the
	 * config is not yet loaded.
	 */
	private void onEnterStageScene() {
		if (GameContext.mLoadConfigOk) {
			// Reports code 2 before the scene switch and code 3 after it.
			LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 2);
			StageScene scene = GameContext.getStageScene();
			if(null == scene){
				scene = new StageScene();
				GameContext.setStageScene(scene);
			}
			
			int lastest_chapter_index = GameContext.getStageInfoDatabase().getLastestOpenChapter();
			
			// Clamps the chapter index to the last configured chapter. With 10 chapters, an index
			// of 10 or more becomes 9.
			if (lastest_chapter_index >= GameContext.getStageConfigDatabase().getChaptersNum())
				lastest_chapter_index = GameContext.getStageConfigDatabase().getChaptersNum() -1;
			byte[] lastBattle = GameContext.getStageInfoDatabase().getLastedBattle(lastest_chapter_index);
			
			// The first two bytes of the last battle record are passed to setMapIndex along with
			// the chapter index.
			scene.setMapIndex(lastest_chapter_index, lastBattle[0], lastBattle[1]);
			
			GameContext.setCurrentScene(scene);
			
			LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 3);
		} else {
			GameContext.toast("第一次进入游戏，需要加载配置文件，请稍候...");
		}
	}

}
