/*
 * Builds a backdrop from one background image, five cloud sprites that drift left without end, and
 * one city wall sprite whose style is chosen from the buildings the database reports in use. The
 * constructor attaches the image first, then the clouds, then the wall, so the wall draws above
 * the clouds. Each cloud first moves from its own x in mCloudX to -213 over its mCloudMoveTimeInit
 * time. After that it restarts from 801 again and again, using its mCloudMoveTime. refreshCityWall
 * can also be called from outside to swap the wall and, optionally, save the choice.
 */
package com.valmetor.game.uc.building;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.persistance.database.BuildingDatabase;
import com.valmetor.game.uc.ui.BuildingThumbnails;

import java.util.Map;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.IModifier;

public class BackgroundSprite extends AndviewContainer {
	private Sprite mSteamWallSprite;
	private Sprite mSweetWallSprite;
	private Sprite mStoneWallSprite;
	private Sprite mWallDefaultSprite;
	private final String TAG="Background";
	/**
	 * In every loop, clouds leave at x -213 and re-enter at x 801.
	 */
	private final int mResetX=-213;
	private final int mStartX=801;
	private Sprite mCloud1;
	private Sprite mCloud2;
	private Sprite mCloud3;
	private Sprite mCloud4;
	private Sprite mCloud5;
	/**
	 * Indexed by cloud 0 to 4 (mCloud1 to mCloud5), the same way as the two time arrays.
	 */
	private short[] mCloudY={0, 8, 5, 0, 10};
	private short[] mCloudX={-100, 130, 560, 308, 677};//初始位置
	//移动时间
	private float[] mCloudMoveTimeInit={25.2f, 52.9f, 158.2f, 78.3f, 134.1f};
	/**
	 * Example for mCloud1: it first moves from -100 to -213 (113 px) in 25.2 s, about 4.5 px/s.
	 * Each later loop covers 801 to -213 (1014 px) in 203.2 s, about 5 px/s.
	 */
	private float[] mCloudMoveTime={203.2f, 152.9f, 152.9f, 203.2f, 152.9f};


	public BackgroundSprite() {
		AndLog.d(TAG, "Background");
		Sprite backgroundSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jybj01.jpg"));
		attachChild(backgroundSprite);
		setPosition(0.0f, 0.0f);
		cloudInit();
		initCityWall();
		// Each cloud starts from its own x in mCloudX with its Init time, so at startup the clouds
		// are spread across the screen rather than all entering at the right edge.
		cloudMove(mCloudMoveTimeInit, mCloudX[0]);
		cloudMove1(mCloudMoveTimeInit, mCloudX[1]);
		cloudMove2(mCloudMoveTimeInit, mCloudX[2]);
		cloudMove3(mCloudMoveTimeInit, mCloudX[3]);
		cloudMove4(mCloudMoveTimeInit, mCloudX[4]);
	}
	
	private void initCityWall(){
		BuildingDatabase database = GameContext.getBuildingDatabase();
		Map<Integer,String> map = database.queryUsingBuilding();
		// With no map, or fewer than five entries, the wooden wall 0 is shown. Passing false
		// leaves the database unchanged at startup.
		if(map == null || map.size() < 5){
			refreshCityWall(0,false); //默认为木墙：0
		}else{
			// A missing key leaves that appearance as an empty string, which is passed on as is.
			String farmAppearance = "";
			String bankAppearance = "";
			String barrackAppearance = "";
			String marketAppearance = "";
			String citywallAppearance = "";
			if(map.containsKey(17))
				farmAppearance = map.get(17);
			if(map.containsKey(14))
				bankAppearance = map.get(14);
			if(map.containsKey(15)) 
				barrackAppearance = map.get(15);
			if(map.containsKey(18)) 
				marketAppearance = map.get(18);
			if(map.containsKey(16))
				citywallAppearance = map.get(16);
			// The set name chooses the wall index: 3 for steam, 2 for stone, 1 for sweet, and 0
			// for anything else.
			String buildingSetResult= BuildingThumbnails.judgeIsTheSameBuildingSet(farmAppearance, bankAppearance, barrackAppearance, marketAppearance, citywallAppearance);
			if(buildingSetResult == "steam") {
				refreshCityWall(3,false);
			}else if(buildingSetResult == "stone") {
				refreshCityWall(2,false);
			}else if(buildingSetResult == "sweet") {
				refreshCityWall(1,false);
			}else {
				refreshCityWall(0,false);
			}
		}
		
	}
	//云运动*****************************************************************
	private void cloudInit(){
		mCloud1=new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("gfx/ui/tb030.png"));
		attachChild(mCloud1);
		mCloud1.setPosition(mCloudX[0], mCloudY[0]);
		mCloud2=new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("gfx/ui/tb031.png"));
		attachChild(mCloud2);
		mCloud2.setPosition(mCloudX[1], mCloudY[1]);
		mCloud3=new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("gfx/ui/tb031.png"));
		attachChild(mCloud3);
		mCloud3.setPosition(mCloudX[2], mCloudY[2]);
		mCloud4=new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("gfx/ui/tb030.png"));
		attachChild(mCloud4);
		mCloud4.setPosition(mCloudX[3], mCloudY[3]);
		mCloud5=new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("gfx/ui/tb031.png"));
		attachChild(mCloud5);
		mCloud5.setPosition(mCloudX[4], mCloudY[4]);
	}
	
	/**
	 * When a pass finishes, the listener re-registers the same cloud with mCloudMoveTime and
	 * mStartX, so the cloud loops without end. The parameter shadows the field of the same name.
	 * cloudMove1 to cloudMove4 do the same for mCloud2 to mCloud5 with indices 1 to 4.
	 */
	private void cloudMove(float[] mCloudMoveTimeInit, int StartX){
		mCloud1.registerEntityModifier(new MoveXModifier(mCloudMoveTimeInit[0], StartX,mResetX, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				cloudMove(mCloudMoveTime, mStartX);
			}
		}));
	}
	
	public void cloudMove1(float[] mCloudMoveTimeInit, int StartX){
		mCloud2.registerEntityModifier(new MoveXModifier(mCloudMoveTimeInit[1], StartX,mResetX, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				cloudMove1(mCloudMoveTime, mStartX);
			}
		}));
	}
	
	private void cloudMove2(float[] mCloudMoveTimeInit, int StartX){
		mCloud3.registerEntityModifier(new MoveXModifier(mCloudMoveTimeInit[2], StartX,mResetX, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				cloudMove2(mCloudMoveTime, mStartX);
			}
		}));
	}
	private void cloudMove3(float[] mCloudMoveTimeInit, int StartX){
		mCloud4.registerEntityModifier(new MoveXModifier(mCloudMoveTimeInit[3], StartX,mResetX, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				cloudMove3(mCloudMoveTime, mStartX);
			}
		}));
	}
	
	private void cloudMove4(float[] mCloudMoveTimeInit, int StartX){
		mCloud5.registerEntityModifier(new MoveXModifier(mCloudMoveTimeInit[4], StartX,mResetX, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				cloudMove4(mCloudMoveTime, mStartX);
			}
		}));
	}
	/**  
	 * 城墙显示：0木墙 1甜品 2石头 3蒸汽
	 * */
	public void refreshCityWall(int status,boolean setStatusDatabase){
		// All four walls are detached first so that at most one stays attached. Each wall sprite
		// is created on first use and then reused.
		if(mWallDefaultSprite!=null){
			mWallDefaultSprite.detachSelf();
		}
		if(mSweetWallSprite!=null){
			mSweetWallSprite.detachSelf();
		}
		if(mStoneWallSprite!=null){
			mStoneWallSprite.detachSelf();
		}
		if(mSteamWallSprite!=null) {
			mSteamWallSprite.detachSelf();
		}
		// The status is written before the switch, so a value outside 0 to 3 is still saved but
		// leaves no wall attached.
		if(setStatusDatabase){
			BuildingDatabase database = GameContext.getBuildingDatabase();
			database.updateCityWall(status);
		}
		switch(status){
		case 0:
			if(mWallDefaultSprite==null){
				mWallDefaultSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("wall_default.png"));
			}
			attachChild(mWallDefaultSprite);
			break;
		case 1:
			if(mSweetWallSprite==null){
				mSweetWallSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("sweet_wall.png"));
			}
			attachChild(mSweetWallSprite);
			break;
		case 2:
			if(mStoneWallSprite==null){
				mStoneWallSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("stone_wall.png"));
			}
			attachChild(mStoneWallSprite);
			break;
		case 3:
			if(mSteamWallSprite==null){
				mSteamWallSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("steam_wall.png"));
			}
			attachChild(mSteamWallSprite);
			break;
		}
	}
}
