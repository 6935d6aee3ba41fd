/*
 * Shows a building's manual-harvest bubble: a background with three icons and a count of pending
 * harvests, which sends a harvest request to the server when tapped. On a success response it
 * credits the pending harvest to the resource proxy, swaps the bubble for a "Loading" text and
 * calls the building's manual harvest. A matching show_harvest_resource event then drops five
 * resource sprites for each of the four handled building types. Each sprite is removed by a tap,
 * by havest(), or by the three-second timeout, and its removal updates quests or experience and
 * resets the building's countdown. The sprite, type and label lists are index-aligned, and the
 * instance registers itself as an event listener when constructed.
 */
package com.valmetor.game.uc.building;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ClickableAdapter;
import com.valmetor.andengine.ext.OnClickListener;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.BuildingTable;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * 手动收获
 */
public class ManualHavestSprite extends AndviewContainer implements GameEventListener
{
	/** 收获HUD背景 */
	public SplashSprite mHavestSprite;
	/** 收获的资源图标 */
	private TextureRegion mHavestIconRegion;
	/** 收获不同的图标 */
	private SplashSprite[] iconSprites = null;
	/** 收获动画 */
	private ArrayList<Sprite> mResourceSpriteList;	
	/** 收获动画对应的资源类型 */
	private ArrayList<GameResourceType> mResourceTypeList;
	/**
	 * Floating value labels, one per dropped resource sprite; this list, mResourceSpriteList and
	 * mResourceTypeList share indices, and deleteResourceSprite removes the same index from all
	 * three.
	 */
	private ArrayList<NumberEntity> mNumberList;
	
	private final String TAG = "ManualHavestSprite";
	/** 收获建筑 */
	private Building mBuilding;	
	/** 建筑缩放动画的缩放比例值 */
	private final float[] HAVESTBACK_SCALE = {0.5f, 0.f, 1.0f};
	/** 收获动画缩放值 */
	private final float[] RESOURCE_SCALE = {0.2f, 1.0f, 1.2f};	
	/** 判断是否显示收获资源掉落动画 */
	private boolean mBooShowResource;
	/** 判断收获HUD背景是否显示 */
	private boolean mBooShow;
	/** 判断是否准备好显示掉落动画 */
	private boolean mBooStart;
	/** 收获资源图标掉落的目标位置 */
	private float[][] mResourceSpritePosition;
	/**
	 * Milliseconds after showHavestResource before onManagedUpdate removes every sprite still on
	 * screen.
	 */
	private final int WAITTIME = 3000;
	/** 等待显示的时间 */
	private long startTime;	
	/**
	 * Apex point (x, y) that each dropped sprite passes through on its way to its slot; it must be
	 * set by setResourceSpritePosition before the drop modifiers are built.
	 */
	private float[] mVertex = new float[2];
	
	private BuildingTable mBuildingTable;
	
	/**
	 * Shown at the bubble's position from a successful harvest response until
	 * show_harvest_resource detaches it.
	 */
	private Text mLoading;	
	/**
	 * Count of pending harvests shown under the icons; its colour depends on the building type.
	 */
	private NumberEntity mNumber;
	
	/**
	 * Needs the GameContext facades and the event dispatcher to be ready, because the number, the
	 * font and the listener registration all come from them.
	 */
	public ManualHavestSprite(Building building, float width, float height)
	{
		super(width, height);
		
		mBuilding = building;
		
		mBuildingTable = GameContext.getConfigTableFacade().BuildingTable;
		
		mNumber = new NumberEntity(NumberEntity.Color.green, 0, false);
		
		mLoading = new Text(0, 0, GameContext.getResourceFacade().font_white_22, "Loading");
		
		GameContext.getGameEventDispatcher().registerListener(this);	
	}
	
	/**
	 * 显示收获背景和收获数字
	 */
	public void showManualHavest()
	{
		// The order matters: the count is refreshed first so that addHarvestNum, called inside the
		// first createHavestIcons, lays out the current value, and the background must exist
		// before the icons are sized and attached against it.
		BuildingType type = mBuilding.getBuildingType();
		
		createBuildNumberEntity(type);
		createHavestBack(type);						
		createHavestIcons(type, mWidth, mHeight);	
		
		// A new click adapter is registered on every call.
		registerTouchArea(getBackClickableAdapter());		
		// Detaching before attaching keeps the background attached exactly once, even when it is
		// already a child.
		mHavestSprite.detachSelf();
		attachChild(mHavestSprite);
		
		mBooShow = true;
	}
	
	/**
	 * Builds the background only on the first call; later calls keep its position, and a type
	 * other than the four listed stays at (0, 0).
	 */
	private void createHavestBack(BuildingType type)
	{
		if(mHavestSprite == null)
		{
			mHavestSprite = new SplashSprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb028.png"));
			
			EffectManager.getInstance().addEffect(mHavestSprite);
			
			mHavestSprite.startEffect();
			
			if(type == BuildingType.farm)			
				mHavestSprite.setPosition(59, -46);
			else if(type == BuildingType.barrack)
				mHavestSprite.setPosition(52, -45);
			else if(type == BuildingType.bank)
				mHavestSprite.setPosition(52, -39);		
			else if(type == BuildingType.peachGarden)
				mHavestSprite.setPosition(38, -43);
		}
	}
	
	/**
	 * Copies the type's pending-harvest counter from GameContext into mNumber with a per-type
	 * colour; any other type leaves the label unchanged and logs 0.
	 */
	private void createBuildNumberEntity(BuildingType type)
	{		
		if(mNumber != null)
		{
			int times = 0;
			if(type == BuildingType.farm)
			{
				times = GameContext.mCurrentFarmHarvestNum;
				mNumber.setNumber(NumberEntity.Color.green,times);
			}
			else if(type == BuildingType.barrack)
			{
				times = GameContext.mCurrentBarrackHarvestNum;
				mNumber.setNumber(NumberEntity.Color.blue,times);
			}
			else if(type == BuildingType.bank)
			{
				times = GameContext.mCurrentBankHarvestNum;
				mNumber.setNumber(NumberEntity.Color.orange,times);
			}
			else if(type == BuildingType.peachGarden)
			{
				times = GameContext.mCurrentPeachHarvestNum;
				mNumber.setNumber(NumberEntity.Color.pink,times);
			}
				
			AndLog.d(TAG,"buildingType=" + type + ",times=" + times);
		}
	}
	
	/**
	 * The first call builds three overlapping icons and pops the background in; later calls only
	 * replay the pop. The icon x is the centre plus (i - 1) times half an icon width. For example,
	 * a 100-wide background with 20-wide icons gives x = 40 + (i - 1) * 10, that is 30, 40 and 50,
	 * and y is centred and lifted by 10.
	 */
	private void createHavestIcons(BuildingType type, float width, float height)
	{
		if(iconSprites == null)
		{
			iconSprites = new SplashSprite[3];
			
			int y = 10;
			
			if(type == BuildingType.farm)
				mHavestIconRegion = GameContext.getResourceFacade().getTextureRegion("tb012.png");
			else if(type == BuildingType.barrack)
				mHavestIconRegion = GameContext.getResourceFacade().getTextureRegion("tb011.png");
			else if(type == BuildingType.bank)
				mHavestIconRegion = GameContext.getResourceFacade().getTextureRegion("tb013.png");
			else if(type == BuildingType.peachGarden)
				mHavestIconRegion = GameContext.getResourceFacade().getTextureRegion("tb025.png");
				
			for(int i = 0; i < iconSprites.length; i++)
			{
				iconSprites[i] = new SplashSprite(0, 0, mHavestIconRegion);
				
				EffectManager.getInstance().addEffect(iconSprites[i]);
				
				iconSprites[i].startEffect();
				
				iconSprites[i].setPosition((mHavestSprite.getWidth() - iconSprites[i].getWidth()) / 2 + (i - 1) * iconSprites[i].getWidth() /2 ,(mHavestSprite.getHeight() - iconSprites[i].getHeight()) / 2 - y);
				
				mHavestSprite.attachChild(iconSprites[i]);			
			}
			
			// Scales from 0 to 1 over 0.5 seconds about the bottom centre set on the next line, so
			// the bubble grows upward from its base.
			IEntityModifier scaleModifier = new ScaleModifier(HAVESTBACK_SCALE[0], HAVESTBACK_SCALE[1], HAVESTBACK_SCALE[2]);
			//设置缩放中心点
			mHavestSprite.setScaleCenter(mHavestSprite.getWidth() / 2, mHavestSprite.getHeight());
			mHavestSprite.registerEntityModifier(scaleModifier);
			
			addHarvestNum();
		}
		else
		{
			IEntityModifier scaleModifier = new ScaleModifier(HAVESTBACK_SCALE[0], HAVESTBACK_SCALE[1], HAVESTBACK_SCALE[2]);
			//设置缩放中心点
			mHavestSprite.clearEntityModifiers();
			mHavestSprite.setScaleCenter(mHavestSprite.getWidth() / 2, mHavestSprite.getHeight());
			mHavestSprite.registerEntityModifier(scaleModifier);
		}
	}
	
	/**
	 * Places the count centred horizontally, just under the first icon (its y plus its height); it
	 * does nothing until the background and the icons exist.
	 */
	private void addHarvestNum()
	{					
		if(mNumber != null)
		{		
			if(mHavestSprite != null && iconSprites != null && iconSprites[0] != null)
			{			
				// Detaching first avoids attaching the same entity twice when this runs again on
				// increase_one_hour_harvest_number.
				mHavestSprite.detachChild(mNumber);
				mHavestSprite.attachChild(mNumber);					
				mNumber.setPosition((mHavestSprite.getWidth() - mNumber.getWidth()) / 2,  iconSprites[0].getHeight() + iconSprites[0].getY());				
			}
		}
	}
	
	/**
	 * Returns the GameContext pending-harvest counter for the type, or 0 for any other type.
	 */
	private int getBuildHarvest(BuildingType type)
	{
		int buildNum = 0;				
	
		switch(type)
		{
			case farm:
				buildNum = GameContext.mCurrentFarmHarvestNum;
				break;
			case barrack:
				buildNum = GameContext.mCurrentBarrackHarvestNum;
				break;
			case bank:
				buildNum = GameContext.mCurrentBankHarvestNum;
				break;
			case peachGarden:
				buildNum = GameContext.mCurrentPeachHarvestNum;
				break;
			default:
				break;
		}
		
		return buildNum;
	}
	
	/**
	 * 点击收获图标后的掉落动画
	 */
	private void showHavestResource()
	{	
		// Slot order is 0 food, 1 army, 2 gold, 3 money; the building type chooses which single
		// slot gets five sprites, and peachGarden fills the money slot.
		int[] resourceNum;	
		
		switch(mBuilding.getBuildingType())
		{
			case farm :
				resourceNum = new int[]{5,0,0,0};	
				break;
			case barrack :
				resourceNum = new int[]{0,5,0,0};	
				break;
			case bank :
				resourceNum = new int[]{0,0,5,0};	
				break;
			case peachGarden :
				resourceNum = new int[]{0,0,0,5};	
				break;
			default :
				resourceNum = new int[]{0,0,0,0};	
				break;
		}
		
		// Fresh lists are made on each call, replacing those of any earlier drop.
		mResourceSpriteList = new ArrayList<Sprite>();		
		mResourceTypeList = new ArrayList<GameResourceType>();
		mNumberList = new ArrayList<NumberEntity>();
		
		NumberEntity.Color[] numType = new NumberEntity.Color[resourceNum.length];		
		
		TextureRegion resourceRegion = null;
		
		GameResourceType type = null;
		int mTotal = 0;
		
		for(int i = 0; i < resourceNum.length; i++)
		{
			switch(i)
			{
				case 0:
					resourceRegion = GameContext.getResourceFacade().getTextureRegion("tb035.png");
					type = GameResourceType.food;
					numType[i] = NumberEntity.Color.green;
					break;
					
				case 1:
					resourceRegion = GameContext.getResourceFacade().getTextureRegion("l01.png");
					type = GameResourceType.army;
					numType[i] = NumberEntity.Color.pink;
					break;
					
				case 2:
					resourceRegion = GameContext.getResourceFacade().getTextureRegion("tb036.png");
					type = GameResourceType.gold;
					numType[i] = NumberEntity.Color.orange;
					break;
					
				case 3:
					resourceRegion = GameContext.getResourceFacade().getTextureRegion("tb037.png");
					type = GameResourceType.money;
					numType[i] = NumberEntity.Color.pink;
					break;
					
				default:
					break;
			}
			
			// Adds one sprite per count in slot i, with its type and its label appended at the
			// same index in the parallel lists.
			for(int j = 0; j < resourceNum[i]; j++)
			{
				Sprite sprite = new Sprite(0, 0, resourceRegion);					
				
				// Integer division drops the remainder: a harvest of 23 gives 4 per sprite, 20 in
				// total.
				int resourceValue = getBuildHarvest(mBuilding.getBuildingType()) / 5;
				
				// The per-sprite value travels as user data and is read back when the sprite is
				// deleted.
				sprite.setUserData(resourceValue);
				
				mResourceSpriteList.add(sprite);	
				
				mResourceTypeList.add(type);	
				
				// For food and army, the label reads 0 when the stock is already at or above its
				// cap; the cap is checked again at deletion time.
				if(mBuilding.getBuildingType() == BuildingType.farm)
				{
					int mCountValue = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
					
					if(mCountValue >= GameContext.foodMax)
					{					
						mNumberList.add(new NumberEntity(numType[i], 0, true));
					}
					else
					{
						mNumberList.add(new NumberEntity(numType[i], resourceValue, true));
					}
				}
				else if(mBuilding.getBuildingType() == BuildingType.barrack)
				{
					int mCountValue = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
					
					if(mCountValue >= GameContext.armyMax)
					{
						mNumberList.add(new NumberEntity(numType[i], 0, true));
					}
					else
					{
						mNumberList.add(new NumberEntity(numType[i], resourceValue, true));
					}
				}
				else
					mNumberList.add(new NumberEntity(numType[i], resourceValue, true));
				
			}
			
			mTotal = mTotal + resourceNum[i];
		}

		setResourceSpritePosition(mTotal);	
		
		int index = 0;
		// Sprite index runs 0..length while its adapter is taken from length - index, so adapters
		// are registered in reverse order; with 5 sprites, the first pass registers the adapter
		// for sprite 4, and each sprite still gets exactly one.
		int length = mResourceSpriteList.size() - 1;
		
		for(Sprite sprite : mResourceSpriteList)
		{
			// The start point must be set before the modifier is built, because
			// getSequenceEntityModifier reads the sprite's current x and y as the path's start.
			sprite.setPosition(100, 100);
			sprite.registerEntityModifier(getSequenceEntityModifier(index));	
			registerTouchArea(getIconClickableAdapter(length - index));
			attachChild(sprite);			
			index++;
		}		
		
		mBooShowResource = true;
		// Arms the WAITTIME timeout checked in onManagedUpdate, measured from startTime.
		mBooStart = true;	
		startTime = System.currentTimeMillis();		
	}	
	
	/**
	 * Slot x values begin at 30, and each gap grows by 6 from 15: for 5 sprites they are 30, 45,
	 * 66, 93 and 126, all at y = 104. The apex is half the container width by half the background
	 * height minus 80.
	 */
	private void setResourceSpritePosition(int total)
	{
		mResourceSpritePosition = new float[total][2];
		
		
		mVertex[0] = mWidth/2;
		mVertex[1] = mHavestSprite.getHeight()/2-80;
		int index = 0;
		
		AndLog.d(TAG,"mBuildingWidth is " + mWidth);
		for(int i = 0; i < total; i++)
		{
			if(i == 0)
				mResourceSpritePosition[i][0] = 30;
			else
			{
				mResourceSpritePosition[i][0] = mResourceSpritePosition[i - 1][0] + 15+index;
				index+=6;
			}
			mResourceSpritePosition[i][1] = 104;			
		}	
	}	
	
	/**
	 * Puts the Loading text where the bubble was, removes the bubble and its touch area, and
	 * credits the pending harvest for farm, barrack or bank; other types get no offset here. The
	 * resource-update event is still sent with the same value.
	 */
	private void hideHavestBack()
	{
		// Detaching before attaching keeps the Loading text attached once even after repeated
		// harvests.
		mLoading.setPosition(mHavestSprite.getX(),mHavestSprite.getY());
		detachChild(mLoading);
		
		attachChild(mLoading);
		
		unRegisterTouchArea(mHavestSprite);
		
		detachChild(mHavestSprite);		
		
		
		int val = getBuildHarvest(mBuilding.getBuildingType());
		switch(mBuilding.getBuildingType())
		{
			case farm :
				GameResourceProxy.getInstance().offset(GameResourceType.food, val);
				break;
			case barrack :
				GameResourceProxy.getInstance().offset(GameResourceType.army, val);
				break;
			case bank :
				GameResourceProxy.getInstance().offset(GameResourceType.gold, val);
				break;
			default :
				break;
		}
		
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,val);
	}
	
	//设置资源掉落Modifier	
	private SequenceEntityModifier getSequenceEntityModifier(final int index)
	{
		final Sprite sprite = mResourceSpriteList.get(index);
		
		return new SequenceEntityModifier(
		    new MoveXModifier(index * 0.15f, sprite.getX(), sprite.getX()),
		    new MoveModifier(0.2f, sprite.getX(), mVertex[0], sprite.getY(), mVertex[1]),
		    new MoveModifier(0.3f, mVertex[0], mResourceSpritePosition[index][0], mVertex[1], mResourceSpritePosition[index][1],
			new IEntityModifier.IEntityModifierListener()
			{						
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
				{
					
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
				{
					setScaleModifier(sprite);
				}
			}));
	}
	
	/**
	 * Pulses between scales 1.0 and 1.2 in 0.2-second halves, and registers itself again when the
	 * second half ends. The loop stops only when deleteResourceSprite clears the sprite's
	 * modifiers.
	 */
	private void setScaleModifier(final Sprite sprite)
	{
		sprite.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(RESOURCE_SCALE[0], RESOURCE_SCALE[1], RESOURCE_SCALE[2]),
				new ScaleModifier(RESOURCE_SCALE[0], RESOURCE_SCALE[2], RESOURCE_SCALE[1],
				new IEntityModifier.IEntityModifierListener()
				{						
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){}				
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
					{
						setScaleModifier(sprite);
					}
				})));
	}	
	
	/**
	 * An index of -1 means the sprite was already taken by a tap, by havest() or by the timeout,
	 * so a second call does nothing. The sprite and its label then rise and fade, and the resource
	 * is booked by its type.
	 */
	private synchronized void deleteResourceSprite(Sprite sprite)
	{		
		int index = mResourceSpriteList.indexOf(sprite);
		AndLog.d(TAG,"index = " + index + "NumberList size = " + mNumberList.size() + "sprite size = " + mResourceSpriteList.size() + "typeList size = " + mResourceTypeList.size());		
		if(index >= 0)
		{
			MyMusicManager.getInstance().play(MyMusicManager.CLICK_RESOURCE_ICON);
			
			unRegisterTouchArea(sprite);
			
			// Clearing the modifiers stops the pulse loop, and the scale is reset so that the
			// sprite does not fly off mid-pulse.
			sprite.clearEntityModifiers();
			sprite.setScale(1);
			sprite.registerEntityModifier(getDeleteModifier(sprite));

			NumberEntity number = mNumberList.get(index);
			// The label sits to the right of the sprite and is centred on it vertically.
			number.setPosition(sprite.getX() + sprite.getWidth(), sprite.getY() + (sprite.getHeight() - number.getHeight()) / 2);
			number.registerEntityModifier(getDeleteModifier(number));
			attachChild(number);
			
			mNumberList.remove(index);
			mResourceSpriteList.remove(index);
			// The type is read at the same index after the other two lists shrink but before its
			// own list does, which keeps the three lists aligned.
			GameResourceType type = mResourceTypeList.get(index);
			mResourceTypeList.remove(index);
			
			int updateValue = (Integer)sprite.getUserData();		
			
			AndLog.d(TAG,"更新资源类型  = " + type + "更新数量 = " + updateValue);
			
			int rtype = -1;
			
			if(type == GameResourceType.food)
			{
				int resouceCurrent = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
				
				// At or above the food cap, the value becomes 0 but the quest check still runs.
				if(resouceCurrent >= GameContext.foodMax)
				{
					updateValue = 0;
				}
				
				int[] resList = new int[] { updateValue, 0, 0, 0};
				rtype = QuestManager.RESOURCE_FINISH_VALUES[0];
			}
			else if(type == GameResourceType.army)
			{	
				int resouceCurrent = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
				
				if(resouceCurrent >= GameContext.armyMax)
				{
					updateValue = 0;
				}
				
				int[] resList = new int[] { 0, updateValue, 0, 0};
				// Army uses entry 3 of RESOURCE_FINISH_VALUES and gold uses entry 1, so the slot
				// order here differs from the order of the resource types.
				rtype = QuestManager.RESOURCE_FINISH_VALUES[3];
			}
			else if(type == GameResourceType.gold)
			{
				int[] resList = new int[] { 0, 0, updateValue, 0};
				rtype = QuestManager.RESOURCE_FINISH_VALUES[1];
			}
			else if(type == GameResourceType.money)
			{
				int[] resList = new int[] { 0, 0, 0, updateValue };
				
				final UserAttribDatabase mUserAttribDatabase = GameContext.getUserAttribDatabase();
				mUserAttribDatabase.setAttrib(Player.Attrib.exp,mUserAttribDatabase.getAttrib(Player.Attrib.exp)+updateValue);
				
				//更新头像经验值
				GameContext.getUser().getAvatarFigure().setAttrib(Player.Attrib.exp, GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.exp) + updateValue);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
				
				return;
			}
			
			// Runs for food, army and gold with "22" and the chosen entry of
			// RESOURCE_FINISH_VALUES.
			QuestManager.getInstance().checkQuests(new String[]{"22",""+rtype});
		}
	}
	
	/**
	 * Used for both a sprite and its label, so the reset below runs twice per removed resource.
	 * The entity rises 120 units over 1 second, then fades over 0.5 seconds, and the detach and
	 * reset run in a runnable posted to the engine dispatcher.
	 */
	private SequenceEntityModifier getDeleteModifier(final Entity sprite)
	{		
		final float vertex_y = 120;
		return new SequenceEntityModifier(
			new MoveYModifier(1f, sprite.getY(), sprite.getY() - vertex_y), 
			new AlphaModifier(0.5f, 1, 0, 
				new IEntityModifier.IEntityModifierListener()
				{					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){}						
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
					{
						GameContext.getEngineRunnableDispatcher().post(new Runnable()
						{					
							@Override
							public void run()
							{							
								detachChild(sprite);
								
								// hideAll clears the container only once every sprite has left the
								// list.
								hideAll();								
																
								if(mBuilding.getBuildingType() == BuildingType.farm)
								{
									// Restarts the type's cycle at 12 * 3600 = 43200 seconds;
									// getBuildingTypeLeftTime then computes the left time that is
									// pushed into the building's countdown.
									GameContext.mFarmTimeSum = 12 * 3600;
									GameConfigs.getBuildingTypeLeftTime(mBuilding);
									mBuilding.updateCountdownTime(GameContext.mFarmTimeLeft);
								}								
								else if(mBuilding.getBuildingType() == BuildingType.bank)
								{
									GameContext.mBankTimeSum = 12 * 3600;
									GameConfigs.getBuildingTypeLeftTime(mBuilding);
									mBuilding.updateCountdownTime(GameContext.mBankTimeLeft);
								}
								else if(mBuilding.getBuildingType() == BuildingType.barrack)
								{
									GameContext.mBarrackTimeSum = 12 * 3600;
									GameConfigs.getBuildingTypeLeftTime(mBuilding);
									mBuilding.updateCountdownTime(GameContext.mBarrackTimeLeft);
								}
								else if(mBuilding.getBuildingType() == BuildingType.peachGarden)
								{
									GameContext.mPeachTimeSum = 12 * 3600;
									GameConfigs.getBuildingTypeLeftTime(mBuilding);
									mBuilding.updateCountdownTime(GameContext.mPeachTimeLeft);
								}								
							}
						});
					}
				}));
	}
	
	/**
	 * Acts only when no sprites remain: it clears all three flags, detaches every child (bubble
	 * and Loading text included) and hides the container.
	 */
	private void hideAll()
	{
		if(mResourceSpriteList == null || mResourceSpriteList.size() == 0)
		{			
			mBooShowResource = false;	
			mBooStart = false;
			mBooShow = false;
			
			detachChildren();
			setVisible(false);
		}
	}
	
	/**
	 * Removes one sprite per call, taking the last in the list; it does nothing before a drop is
	 * shown.
	 */
	public void havest()
	{
		if(mBooShowResource)
		{
			int size = mResourceSpriteList.size();			
			if(size > 0)
			{									
				deleteResourceSprite(mResourceSpriteList.get(size - 1));
			}		
		}
	}
	
	/**
	 * True from showManualHavest until hideAll runs.
	 */
	public boolean getShow()
	{
		return mBooShow;
	}
	
	/**
	 * The sprite is captured when the adapter is built, so a tap removes that sprite even after
	 * the list has shifted.
	 */
	private ClickableAdapter getIconClickableAdapter(int index)
	{
		final Sprite sprite = mResourceSpriteList.get(index);

		final ClickableAdapter clickAdapter = new ClickableAdapter(sprite, GameContext.getEngineRunnableDispatcher());
		
		clickAdapter.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(Scene.ITouchArea pTouchArea)
			{	
				deleteResourceSprite(sprite);
			}
		});
		
		return clickAdapter;
	}
	
	/**
	 * 收获后的点击事件
	 */
	private ClickableAdapter getBackClickableAdapter()
	{
		final ClickableAdapter clickAdapter = new ClickableAdapter(mHavestSprite, GameContext.getEngineRunnableDispatcher());
		clickAdapter.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(Scene.ITouchArea pTouchArea)
			{
				GameContext.getEngineRunnableDispatcher().post(new Runnable()
				{
					@Override
					public void run()
					{						
						sendHarvestBuildToServer();
					}
				});
			}
		});	
		
		return clickAdapter;
	}
	
	/**
	 * Offline, this only queues a dialog whose OK button retries the connection. Online, it sends
	 * hour_harvest with field 10 set to 0 to 3 for farm, barrack, bank and peachGarden, and any
	 * other type returns without sending.
	 */
	private void sendHarvestBuildToServer()
	{
		if(!GameContext.getClient().isConnected())
		{
			LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.connect_net_dialog_title),
				new Text(0, 0, GameContext.getResourceFacade().font_brown_24, International.getString(R.string.connect_net_dialog_harvest_message)),
				International.getString(R.string.try_connect_net), true);
			mDialog.setListener(new LRSGDialog.DialogListener(){				
				@Override
				public void onOkClicked(){
					GameContext.mLrsgProcedure.tryConnectToServer(true);
				}});	
			DialogQueue.enqueue(mDialog);
		}
		else
		{
			//--- 发送收获请求
			final LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.hour_harvest);
			
			switch(mBuilding.getBuildingType())
			{
				case farm:
					request.addField(new Field((byte)10, (byte)0));
					break;
				case barrack:
					request.addField(new Field((byte)10, (byte)1));
					break;
				case bank:
					request.addField(new Field((byte)10, (byte)2));
					break;
				case peachGarden:
					request.addField(new Field((byte)10, (byte)3));
					break;
				default:
					return;
			}
			
			request.Callback = new Request.Callback() {				
				@Override
				public void onResponseReceived(Transaction tx){
					// Only response code 0 counts as success; any other code leaves the bubble and
					// the flags unchanged.
					if(tx.getResponse().getField(FieldType.ResponseCode).getByte() == 0)
					{
						if(mBuilding.getBuildingType() == BuildingType.farm)
						{
							int mCountValue = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
							
							// At the cap the toast is shown, but the harvest still continues
							// below.
							if(mCountValue >= GameContext.foodMax)
							{
								GameContext.toast("粮草已达到上限，请消耗后收获。");
							}
							
							GameContext.isCanClickFarm = true;
						}
						else if(mBuilding.getBuildingType() == BuildingType.barrack)
						{
							int mCountValue = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
							
							if(mCountValue >= GameContext.armyMax)
							{
								GameContext.toast("兵力已达到上限，请消耗后收获。");
							}
							
							GameContext.isCanClickBarrack = true;
						}						
						else if(mBuilding.getBuildingType() == BuildingType.bank)
							GameContext.isCanClickBank = true;					
						else if(mBuilding.getBuildingType() == BuildingType.peachGarden)
							GameContext.isCanClickPeach = true;						
											
						// hideHavestBack credits the resources before the building's own manual
						// harvest runs.
						hideHavestBack();
						
						mBuilding.doMannualHarvest();
					}
				}
				
				@Override
				public void onSendFailed(Transaction tx)
				{
					AndLog.d(TAG, "收获请求发送失败");
				}
			};
			try
			{
				// Failures are only logged here and in onSendFailed, and the bubble stays on
				// screen.
				client.sendRequest(request);
			}
			catch (LRSGClient.NotConnectedException e)
			{
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
		}	
	}	
	
	/**
	 * Deletes every remaining sprite once WAITTIME has passed since the drop, and does so only
	 * once per drop because mBooStart is cleared.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);
		
		if(mBooStart)
		{
			if((System.currentTimeMillis() - startTime) >= WAITTIME)
			{
				// The loop runs backward because each deletion removes its entry from the list, so
				// descending indices stay valid.
				for(int i = mResourceSpriteList.size() -1; i >= 0; i--)
				{
					Sprite sprite = mResourceSpriteList.get(i);
					
					AndLog.d(TAG,"mResourceSpriteList size is " + mResourceSpriteList.size());
					
					deleteResourceSprite(sprite);					
				}
				mBooStart = false;				
			}
		}
	}
	
	/**
	 * Each event carries a BuildingType in param[0] and is ignored unless it matches this
	 * building. show_harvest_resource drops the resources, manual_send_faild re-shows the bubble,
	 * and increase_one_hour_harvest_number refreshes and re-places the count.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param)
	{
		if(event == GameEvent.show_harvest_resource)
		{
			BuildingType type = (BuildingType)param[0];
			
			if(type == mBuilding.getBuildingType())
			{
				MyMusicManager.getInstance().play(MyMusicManager.CLICK_HARVEST_BUBBLE);
				
				// The Loading text from hideHavestBack is removed before the drop starts.
				detachChild(mLoading);
				
				showHavestResource();	
				
				AndLog.d(TAG, "Show Havest Resource");	
			}		
		}
		else if(event == GameEvent.manual_send_faild)
		{
			BuildingType type = (BuildingType)param[0];
			
			if(type == mBuilding.getBuildingType())
			{
				showManualHavest();
			}
		}
		else if(event == GameEvent.increase_one_hour_harvest_number)
		{
			BuildingType type = (BuildingType)param[0];
			
			if(type == mBuilding.getBuildingType())
			{
				createBuildNumberEntity(type);
				addHarvestNum();
			}
		}
	}
}
