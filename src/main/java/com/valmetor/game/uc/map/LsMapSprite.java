/*
 * Shows one map of the world map as a scene: a background, a title label, and up to seven building
 * slots, each with a flag, a clickable building and a clickable name tag for a MapPlayer loaded
 * from the players database. Tapping a building or a name loads that player's life, equipment and
 * assistants from the database, fetching them from the server when none are stored, and then opens
 * a MapPlayerInfo view. The constructor registers the instance as a game-event listener. Defeat
 * events gray a slot, unlock the NPC slot and, when the NPC itself falls, play a capture animation
 * that adds a label to the title. Buildings, flags and names are drawn by hand in doDraw, while
 * touch areas, the lock sprite and the animation are attached children.
 */
package com.valmetor.game.uc.map;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.database.LuanShiPlayersDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * 乱世地图场景
 */
public class LsMapSprite extends AndviewContainer implements MapSprite,GameEventListener
{
	
	/**
	 * Top-left corner of each of the seven building slots on even-numbered maps, indexed by a
	 * player's position index; flags sit at (x+70, y-32) and name tags are centered under the
	 * building.
	 */
	private final float[][] BUILDING_POSITIONS_EVEN = { { 191, 88 }, { 52,
		240 }, 
		{302,167},
		{176,323},
		{471,90},
		{375,316},
		{559,210}
	};
	
	/**
	 * Same slot layout for odd-numbered maps, which also use the second background texture.
	 */
	private final float[][] BUILDING_POSITIONS_ODD = { { 197, 86 }, { 59,
		238 },
		{307,175},
		{180,315},
		{424,36},
		{396,310},
		{560,176}			
	};
	
	/**
	 * Title string resources indexed by mMapIndex, so map indices from 0 to 9 have a title.
	 */
	private final int[] MAP_NAME_ID={
		R.string.map_name_0,
		R.string.map_name_1,
		R.string.map_name_2,
		R.string.map_name_3,
		R.string.map_name_4,
		R.string.map_name_5,
		R.string.map_name_6,
		R.string.map_name_7,
		R.string.map_name_8,
		R.string.map_name_9};
	
	private ResourceFacade resource;
	private LuanShiPlayersDatabase mDatabase;
	private Sprite mBgSprite;
	private Sprite mMapName;
	private Text mMapNameText;
	/**
	 * The four slot arrays have seven entries each and are indexed by a player's position index,
	 * not by list order; slots with no player stay null and doDraw skips them.
	 */
	private AnimButton[] mNamesSprite;
	private Sprite[] mBuildingSprites;
	private AnimButton[] mBuildingTouchAreas;
	private Sprite[] mFlagSprites;
	
	private int mMapIndex;
	/**
	 * Players on this map in database order; each click handler captures an index into this list.
	 */
	private ArrayList<MapPlayer> mMapPlayers;
	/**
	 * Lock overlay for a locked NPC slot; only the last one created is kept here, and the field is
	 * set to null once the unlock animation detaches it.
	 */
	private Sprite mBlockSprite;
	
	//防止连续点击
	private long mLastTime = System.currentTimeMillis();
	
	/**
	 * The player list must be loaded before initBg, which checks whether every player is beaten,
	 * and before initMap, which builds the slots from it.
	 */
	public LsMapSprite(int mapIndex)
	{
		resource = GameContext.getResourceFacade();
		mNamesSprite=new AnimButton[7];
		mBuildingSprites=new Sprite[7];
		mBuildingTouchAreas=new AnimButton[7];
		mFlagSprites=new Sprite[7];
		
		mMapIndex = mapIndex;
		mDatabase=GameContext.getLuanShiPlayersDatabase();
		mMapPlayers = GameContext.getLuanShiPlayersDatabase().getMapPlayersByMap((byte)mapIndex);
		
		initBg();
		initMap();
		
		// Once registered, this object receives defeat and friend events for as long as the
		// dispatcher holds it.
		GameContext.getGameEventDispatcher().registerListener(this);
	}
	
	private void initBg()
	{
		// Even and odd map indices alternate between two background textures, matching the two
		// slot tables.
		if(mMapIndex%2==0)
			mBgSprite = new Sprite(0, 0,
				resource.getTextureRegion("ls001_smallmap1.jpg"));
		else 
			mBgSprite = new Sprite(0, 0,
					resource.getTextureRegion("ls002_smallmap2.jpg"));
		
		//初始化地图名
		mMapNameText=new Text(0,0,ResourceFacade.font_white_22,International.getString(MAP_NAME_ID[mMapIndex]));
		mMapName=new Sprite(0,0,resource.getTextureRegion("labelbg.png"));
		
		// When every player is already beaten, the title text is pinned to the label's top-left
		// and the break_through string starts at half the label width, close to the layout the
		// capture animation produces at runtime.
		if(getIfDefeatAllPlayers())
		{
			mMapNameText.setPosition(0, 0);
			Text t=new Text(mMapName.getWidth()/2,2,ResourceFacade.font_brown_22,International.getString(R.string.break_through));
			mMapName.attachChild(t);
		}
		else 
			mMapNameText.setPosition(mMapName.getWidth()/2-mMapNameText.getWidth()/2, 
					mMapName.getHeight()/2-mMapNameText.getHeight()/2);
		
		
		mMapName.attachChild(mMapNameText);
		// Centers the label about x=400 and places it 10 pixels from the top.
		mMapName.setPosition(400-mMapName.getWidth()/2, 10);
		
		// Widening by 2 and shifting left by 1 makes the background overhang one pixel on each
		// side.
		mBgSprite.setWidth(mBgSprite.getWidth()+2);
		mBgSprite.setPosition(mBgSprite.getX()-1, mBgSprite.getY());
	}
	
	/**
	 * Returns true only when no player is unbeaten, so an empty player list also counts as all
	 * beaten.
	 */
	private boolean getIfDefeatAllPlayers()
	{
		boolean b=true;
		for(MapPlayer p: mMapPlayers)
			if(!p.getIsBeated())
				b=false;
		
		return b;
	}
	
	/**
	 * For each player, this builds the building sprite and a touch button of the same size,
	 * chooses a flag texture and builds the name button. It then positions all three from the slot
	 * table and adds a lock overlay for a locked NPC.
	 */
	private void initMap()
	{
		for (int i = 0; i < mMapPlayers.size(); i++)
		{
			// Copies captured by the anonymous click handlers: playerIndex indexes mMapPlayers,
			// while position picks the slot in the arrays.
			final int playerIndex=i;
			final int position=mMapPlayers.get(i).getPositionIndex();
			//建筑
			mBuildingSprites[position]=new Sprite(0,0,
					resource.getTextureRegion(mMapPlayers.get(i).getCityAppearance()));
			//触摸区域
			mBuildingTouchAreas[position]=new AnimButton(mBuildingSprites[position].getWidth(),
					mBuildingSprites[position].getHeight()){

				@Override
				protected void onClick(AndButton3 andButton3)
				{
					MyMusicManager.getInstance().play(MyMusicManager.CLICK_PLAYER_TENT);
					// Debounce: a tap less than 800 ms after the previous tap, or after
					// construction, is dropped. A dropped tap still resets the timer, so taps
					// repeated faster than that keep being dropped.
					if((System.currentTimeMillis() - mLastTime < 800))
					{
						mLastTime = System.currentTimeMillis();
						return;
					}
					mLastTime = System.currentTimeMillis();
					
					final MapPlayer mP=mMapPlayers.get(playerIndex);
					// An NPC can only be opened once getIfCanAttackNpc allows its junior map
					// index; otherwise a toast is shown and nothing loads.
					if(mP.getIsNPC()&&!GameContext.getLuanShiPlayersDatabase().getIfCanAttackNpc(mP.getJuniorMapIndex()))
					{
						GameContext.toast(International.getString(R.string.default_all_before_npc));
						return;
					}
					
					GameContext.toast("加载中");
					AvatarFigure figure=mP.getUser().getAvatarFigure();
					// The displayed life comes from the database entry for this user ID,
					// overwriting whatever the figure held.
					figure.setAttrib(Player.Attrib.life, GameContext.getLuanShiPlayersDatabase().getLife((int)mP.getUser().getID()));
					mP.getUser().setChiefOrder(mP.getOrderInWar());
					
					ArrayList<Equip> equips=GameContext.getLuanShiPlayersDatabase().getEquipsByPlayer((int)mP.getUser().getID());
					// An empty equipment list in the database is taken to mean this player has not
					// been fetched yet. The matching server call saves equipment and assistants to
					// the database and blocks until it finishes; if it reports failure, the
					// handler stops here.
					if(equips.size()==0)
						if(mP.getIsNPC()?!getBossInfoFromServer((int)mP.getUser().getID()):!getPlayerInfoFromServer((int)mP.getUser().getID()))
							return;
					// Re-reads the list so it includes what the server call just saved.
					equips=GameContext.getLuanShiPlayersDatabase().getEquipsByPlayer((int)mP.getUser().getID());
					
					ArrayList<AssistantFigure> assistants=GameContext.getLuanShiPlayersDatabase().getAssistantFiguresByPlayer((int)mP.getUser().getID());
					
					int i;
					// Each assistant is added under its stored order in war.
					for (i = 0; i < assistants.size(); i++) 
						mP.getUser().addAssistant(assistants.get(i).getOrderInWar(), assistants.get(i));
					
					for (i = 0; i < equips.size(); i++) 
						figure.putonEquip(equips.get(i));
					
					mP.setFriendType(GameContext.getLuanShiPlayersDatabase().getFriendType(mP));
					new MapPlayerInfo(mP).show();
					
					GameContext.cancelToast();
					
					super.onClick(andButton3);
				}
				
			};
			// The avatar's group picks the flag texture. Groups 0, 1 and 2 each have a normal and
			// a gray (beaten) texture, and any other group falls back to the normal ls113 texture.
			int orig=mMapPlayers.get(i).getUser().getAvatarFigure().getGroup();
			//旗帜
			String FlagAppearance="ls113_wei.png";
			boolean isBeated=mMapPlayers.get(i).getIsBeated();
			if(orig==0)
			{
				if (isBeated)
			    	 FlagAppearance="ls113_wei_gray.png";
				else{
					FlagAppearance="ls113_wei.png";
				}
			}else if(orig==1){
				if (isBeated)
			    	 FlagAppearance="ls112_shu_gray.png";
				else{
					FlagAppearance="ls112_shu.png";
				}
			}else if(orig==2){
				if (isBeated)
			    	 FlagAppearance="ls114_wu_gray.png";
				else{
					FlagAppearance="ls114_wu.png";
				}
			}
			mFlagSprites[position] = new Sprite(0, 0, GameContext
	                .getResourceFacade().getTextureRegion(FlagAppearance));
			//名字
			String s=mMapPlayers.get(i).getUser().getNickName();
			String RenderSting;
			// Names longer than 8 by StringUtil's measure are cut to their first 8 units and get
			// "..." appended.
			if(StringUtil.getStringLength(s)>8)
			{
				RenderSting=StringUtil.getStringFromHanziString(s, 0, 8);
				RenderSting=RenderSting+"...";
			}
			else
				RenderSting=s;
			Text t=new Text(0, 0, ResourceFacade.font_yellow_22,RenderSting);
			// The name button is 20 pixels wider and 4 taller than its text. Its handler matches
			// the building's except for the click sound.
			mNamesSprite[position]=new AnimButton(t.getWidth()+20,t.getHeight()+4){

				@Override
				protected void onClick(AndButton3 andButton3)
				{
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					// Same debounce as the building handler and through the same mLastTime field,
					// so a building tap also blocks a name tap within 800 ms.
					if((System.currentTimeMillis() - mLastTime < 800))
					{
						mLastTime = System.currentTimeMillis();
						return;
					}
					
					final MapPlayer mP=mMapPlayers.get(playerIndex);
					mLastTime = System.currentTimeMillis();
					
					if(mP.getIsNPC()&&!GameContext.getLuanShiPlayersDatabase().getIfCanAttackNpc(mP.getJuniorMapIndex()))
					{
						GameContext.toast(International.getString(R.string.default_all_before_npc));
						return;
					}
					
					GameContext.toast("加载中");
					AvatarFigure figure=mP.getUser().getAvatarFigure();
					figure.setAttrib(Player.Attrib.life, GameContext.getLuanShiPlayersDatabase().getLife((int)mP.getUser().getID()));
					mP.getUser().setChiefOrder(mP.getOrderInWar());
					ArrayList<Equip> equips=GameContext.getLuanShiPlayersDatabase().getEquipsByPlayer((int)mP.getUser().getID());
					if(equips.size()==0)
						if(mP.getIsNPC()?!getBossInfoFromServer((int)mP.getUser().getID()):!getPlayerInfoFromServer((int)mP.getUser().getID()))
							return;
					equips=GameContext.getLuanShiPlayersDatabase().getEquipsByPlayer((int)mP.getUser().getID());
					
					ArrayList<AssistantFigure> assistants=GameContext.getLuanShiPlayersDatabase().getAssistantFiguresByPlayer((int)mP.getUser().getID());
					
					int i;
					for (i = 0; i < assistants.size(); i++) 
						mP.getUser().addAssistant(assistants.get(i).getOrderInWar(), assistants.get(i));
					
					for (i = 0; i < equips.size(); i++) 
						figure.putonEquip(equips.get(i));
					
					mP.setFriendType(GameContext.getLuanShiPlayersDatabase().getFriendType(mP));
					
					new MapPlayerInfo(mP).show();
					
					GameContext.cancelToast();
					
					super.onClick(andButton3);
					
				}
				
			};
			mNamesSprite[position].setNormalBg(UiTools.getWhiteGray3Rect(t.getWidth()+20, t.getHeight()+4));
			mNamesSprite[position].setContent(t);
			// The name button is registered for touch but not attached; it is drawn by doDraw
			// instead.
			this.registerTouchArea(mNamesSprite[position]);
			
			//位置
			if(mMapIndex%2==0)
			{
				// Example: slot 0 on an even map puts the building at (191, 88) and its flag at
				// (261, 56).
				mFlagSprites[position].setPosition(BUILDING_POSITIONS_EVEN[position][0]+70, BUILDING_POSITIONS_EVEN[position][1]-32);
				mBuildingSprites[position].setPosition(BUILDING_POSITIONS_EVEN[position][0], BUILDING_POSITIONS_EVEN[position][1]);
				mBuildingTouchAreas[position].setPosition(BUILDING_POSITIONS_EVEN[position][0], BUILDING_POSITIONS_EVEN[position][1]);
			}
			else
			{
				mFlagSprites[position].setPosition(BUILDING_POSITIONS_ODD[position][0]+70, BUILDING_POSITIONS_ODD[position][1]-32);
				mBuildingSprites[position].setPosition(BUILDING_POSITIONS_ODD[position][0], BUILDING_POSITIONS_ODD[position][1]);
				mBuildingTouchAreas[position].setPosition(BUILDING_POSITIONS_ODD[position][0], BUILDING_POSITIONS_ODD[position][1]);
			}
			// The name is centered horizontally under the building, with its top edge at the
			// building's bottom edge.
			mNamesSprite[position].setPosition(mBuildingSprites[position].getX()+mBuildingSprites[position].getWidth()/2-mNamesSprite[position].getWidth()/2, mBuildingSprites[position].getY()+mBuildingSprites[position].getHeight());
			
			//添加入场景
			this.attachChild(mBuildingTouchAreas[position]);
			
			//未击败且未开启的NPC
			if(mMapPlayers.get(i).getIsNPC()&&!isBeated&&!mDatabase.getIfCanAttackNpc(mMapIndex))
			{
				// Only an unbeaten NPC on a map whose NPC cannot yet be attacked gets the lock,
				// centered on its building; onEvent later fades it out.
				mBlockSprite=new Sprite(0,0,resource.getTextureRegion("tb051.png"));
				mBlockSprite.setPosition(mBuildingSprites[position].getX()+mBuildingSprites[position].getWidth()/2-mBlockSprite.getWidth()/2,
						mBuildingSprites[position].getY()+mBuildingSprites[position].getHeight()/2-mBlockSprite.getHeight()/2);
				this.attachChild(mBlockSprite);
			}
			
			this.registerTouchArea(mBuildingTouchAreas[position]);
		}
	}
	
	/**
	 * Returns null, and toMap and changeMap do nothing for this scene.
	 */
	@Override
	public boolean[] getDirectionMovable()
	{
		
		return null;
	}

	@Override
	public void toMap() 
	{
		
	}

	@Override
	public void changeMap(MapDirection direction) 
	{
		
	}

	/**
	 * Draws back to front: background, title label, flags, buildings and names, then attached
	 * children through super. A building therefore covers any flag it overlaps, and the lock
	 * overlay and capture animation appear above the hand-drawn sprites.
	 */
	@Override
	protected void doDraw(GL10 gl, Camera camera)
	{
		if (mBgSprite != null)
			mBgSprite.onDraw(gl, camera);
		
		if(mMapName!=null)
			mMapName.onDraw(gl, camera);
		
		
		// The flag loop, like the other loops, covers all seven slots.
		for(int i=0;i<mFlagSprites.length;i++)
		{
			if(mFlagSprites[i]!=null)
				mFlagSprites[i].onDraw(gl, camera);
		}
		
		for(int i=0;i<mBuildingSprites.length;i++)
		{
			if(mBuildingSprites[i]!=null)
				mBuildingSprites[i].onDraw(gl, camera);
		}
		
		for(int i=0;i<mNamesSprite.length;i++)
		{
			if(mNamesSprite[i]!=null)
				mNamesSprite[i].onDraw(gl, camera);
		}
		
		super.doDraw(gl, camera);
	}

	/**
	 * defeat_map_player expects param[0] to be the map index and param[1] the position, both as
	 * Integers; add_friend and delete_friend expect a FriendPlayer in param[0].
	 */
	@Override
	public void onEvent(GameEvent event, Object... param)
	{
		if (event == GameEvent.defeat_map_player)
		{
			int mapIndex=(Integer) param[0];
			int positionIndex=(Integer) param[1];
			
			// Events for other maps are ignored, and the isBeated check below makes a repeated
			// defeat for the same player a no-op.
			if(mapIndex==mMapIndex)
			{
				final MapPlayer mp=mMapPlayers.get(positionIndex);
				if(!mp.getIsBeated())				
				{
					mp.setIsBeated(true);
					
					// The beaten look uses a texture named by prefixing "gray_" to the city
					// appearance, and that name is stored in the database together with the
					// defeated flag.
					mBuildingSprites[positionIndex]=new Sprite(0,0,
							resource.getTextureRegion("gray_"+mp.getCityAppearance()));
					mDatabase.setPlayerBuildingAppearance(mp, "gray_"+mp.getCityAppearance());
					mDatabase.setPlayerIsDefeated(mp, true);
					
					// Same group-to-gray flag mapping as initMap, with ls113_wei.png left for any
					// other group.
					int orig=mp.getUser().getAvatarFigure().getGroup();
					String resId="ls113_wei.png";
					if(orig==0)
						resId="ls113_wei_gray.png";
					else if(orig==1)
						resId="ls112_shu_gray.png";
					else if(orig==2)
						resId="ls114_wu_gray.png";
					mFlagSprites[positionIndex] = new Sprite(0, 0, GameContext
							.getResourceFacade().getTextureRegion(resId));
					
					// The replacement sprites start at (0,0), so they are placed again from the
					// slot table; the touch area keeps its position.
					if(mMapIndex%2==0)
					{
						mFlagSprites[positionIndex].setPosition(BUILDING_POSITIONS_EVEN[positionIndex][0]+70, BUILDING_POSITIONS_EVEN[positionIndex][1]-32);
						mBuildingSprites[positionIndex].setPosition(BUILDING_POSITIONS_EVEN[positionIndex][0], BUILDING_POSITIONS_EVEN[positionIndex][1]);
					}
					else
					{
						mFlagSprites[positionIndex].setPosition(BUILDING_POSITIONS_ODD[positionIndex][0]+70, BUILDING_POSITIONS_ODD[positionIndex][1]-32);
						mBuildingSprites[positionIndex].setPosition(BUILDING_POSITIONS_ODD[positionIndex][0], BUILDING_POSITIONS_ODD[positionIndex][1]);
					}
					
					//如果击败了全部玩家，解除Boss封印
					MapPlayer npc=getNPCPlayer();
					// The unlock runs when the database now allows attacking this map's NPC and
					// that NPC is still unbeaten. The lock shrinks from 1.0 to 0.6 over 0.5 s
					// about its center, then over 1.5 s grows to 2.0 while fading from 1 to 0.
					if(mDatabase.getIfCanAttackNpc(mapIndex)&&npc!=null&&!npc.getIsBeated())
					{
						IEntityModifier m=
							new SequenceEntityModifier(new ScaleAtModifier(0.5f,1.0f,0.6f,mBlockSprite.getWidth()/2,mBlockSprite.getHeight()/2),
									new ParallelEntityModifier(new ScaleAtModifier(1.5f,0.6f,2.0f,mBlockSprite.getWidth()/2,mBlockSprite.getHeight()/2)
											,new AlphaModifier(1.5f,1.0f,0.0f)));
						
						m.addModifierListener(new IModifier.IModifierListener<IEntity>() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {
								MyMusicManager.getInstance().play(MyMusicManager.UNLOCKING);
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier,
									IEntity pItem) {
								// The detach is posted to the engine's runnable dispatcher rather
								// than done inside the modifier callback, and clearing the field
								// marks the lock as gone.
								GameContext.getEngineRunnableDispatcher().post(new Runnable() {
									
									@Override
									public void run() {
										mBlockSprite.detachSelf();
										mBlockSprite=null;
									}
								});
							}
						});
						
						// Registering starts the unlock; separately, if the defeated player is the
						// NPC, the capture animation in defeatAllPlayers plays next.
						mBlockSprite.registerEntityModifier(m);
					}
					
					//如果击败的是Boss，播放动画
					if(mp.getIsNPC())
						defeatAllPlayers();
				}
			}
		}
		else if (event == GameEvent.add_friend)
		{
			// Add and delete are handled the same way: every map player whose user ID equals the
			// friend's takes the friend type carried by the event.
			FriendPlayer mfriend=(FriendPlayer) param[0];
			for(int i = 0; i < mMapPlayers.size(); i++)
			{
				if(mfriend.getUser().getID()==mMapPlayers.get(i).getUser().getID())
				{
					mMapPlayers.get(i).setFriendType(mfriend.getFriendType());
				}
			}
		}
		else if (event == GameEvent.delete_friend)
		{
			FriendPlayer mfriend=(FriendPlayer) param[0];
			for(int i = 0; i < mMapPlayers.size(); i++)
			{
				if(mfriend.getUser().getID()==mMapPlayers.get(i).getUser().getID())
				{
					mMapPlayers.get(i).setFriendType(mfriend.getFriendType());
				}
			}
		}
	}
	
	/**
	 * Returns the first NPC in list order, or null when the map has none.
	 */
	private MapPlayer getNPCPlayer()
	{
		for(MapPlayer m:mMapPlayers)
			if(m.getIsNPC())
				return m;
		return null;
	}
	
	/**
	 * Sends get_map_player_info with the uid in field 10, then blocks the calling thread on a
	 * zero-permit semaphore. The callback, a send failure or a NotConnectedException releases it.
	 * The request's state object carries the result: it is set to false before sending and becomes
	 * true only on response code 0, after equipment and assistants are saved and field 11 times 10
	 * is stored as the player's activity.
	 */
	private boolean getPlayerInfoFromServer(int uid)
	{
		final Semaphore semaphore = new Semaphore(0);
		final Request request = RequestFactory
				.createRequest(CommandID.get_map_player_info);

		LRSGClient client;
		// When the client is not connected nothing is sent and no state is set here; the final
		// ternary returns false for a null state object.
		if (GameContext.getClient().isConnected())
		{
			client = GameContext.getClient();	
			request.addField(new Field((byte) 10,uid));

			request.setStateObject(false);
			request.Callback = new Request.Callback()
			{
				@Override
				public void onResponseReceived(Transaction transaction)
				{
					Response response = transaction.response();
					boolean success = response.getField(FieldType.ResponseCode)
							.getByte() == 0;
					if (success)
					{
						request.setStateObject(true);
						getEquipsFromResponse(response,uid,false);
						getAssistatnsFromResponse(response,uid,false);
						// Field 10 is read and its value discarded.
						response.getField((byte) 10).getByte();
						byte activity=response.getField((byte) 11).getByte();
						// Example: an activity byte of 7 is stored as 70.
						GameContext.getLuanShiPlayersDatabase().setPlayerActivity(uid, activity*10);
					}
					else
					{
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
						GameContext.toast("获取玩家信息失败！");
					}

					semaphore.release();
				}

				@Override
				public void onSendFailed(Transaction transaction)
				{
					semaphore.release();
				}
			};

			try
			{
				client.sendRequest(request);
			}
			catch (LRSGClient.NotConnectedException e1)
			{
				e1.printStackTrace();
				semaphore.release();
			}

			try
			{
				// If the thread is interrupted, the wait ends early and the method returns the
				// state as it is then, which is false unless a successful response has already
				// been handled.
				semaphore.acquire();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return request != null && request.getStateObject() != null ? (Boolean) request.getStateObject() : false;

	}
	
	/**
	 * Same blocking flow as getPlayerInfoFromServer but with get_map_boss_info. On success it only
	 * stores equipment and assistants with isBoss true, and it reads no activity.
	 */
	private boolean getBossInfoFromServer(int uid)
	{
		final Semaphore semaphore = new Semaphore(0);
		final Request request = RequestFactory
				.createRequest(CommandID.get_map_boss_info);

		LRSGClient client;
		if (GameContext.getClient().isConnected())
		{
			client = GameContext.getClient();	
			request.addField(new Field((byte) 10,uid));

			request.setStateObject(false);
			request.Callback = new Request.Callback()
			{
				@Override
				public void onResponseReceived(Transaction transaction)
				{
					Response response = transaction.response();
					boolean success = response.getField(FieldType.ResponseCode)
							.getByte() == 0;
					if (success)
					{
						request.setStateObject(true);
						getEquipsFromResponse(response,uid,true);
						getAssistatnsFromResponse(response,uid,true);
					}
					else
					{
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
						GameContext.toast("获取玩家信息失败！");
					}

					semaphore.release();
				}

				@Override
				public void onSendFailed(Transaction transaction)
				{
					semaphore.release();
				}
			};

			try
			{
				client.sendRequest(request);
			}
			catch (LRSGClient.NotConnectedException e1)
			{
				e1.printStackTrace();
				semaphore.release();
			}

			try
			{
				semaphore.acquire();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return request != null && request.getStateObject() != null ? (Boolean) request.getStateObject() : false;

	}
	
	/**
	 * For a boss, equipment comes from the stage config rather than the response.
	 * getLuanShiBossEquips must return at least nine strings, which become eight Equip records
	 * with empty serial IDs; entries 4 and 5 both go to the type-1 record. For a player, each
	 * field 70 holds a serial-ID string and a type byte. Empty IDs are skipped, and
	 * EquipGenerateTable supplies one or two animation IDs, with the second left null when only
	 * one exists.
	 */
	private void getEquipsFromResponse(Response response,final int uid,boolean isBoss)
	{
		LuanShiPlayersDatabase mDatabase=GameContext.getLuanShiPlayersDatabase();
		EquipGenerateTable mEquipGenerateTable=GameContext.getConfigTableFacade().EquipGenerateTable;
		
		if(isBoss)
		{
			String[] bossEquips=GameContext.getStageConfigDatabase().getLuanShiBossEquips(uid);
			
			Equip headequip=new Equip((byte) 4, "", bossEquips[0], "");
			mDatabase.saveEquip(uid, headequip);
			
			Equip bodyequip=new Equip((byte) 5, "",bossEquips[1], "");
			mDatabase.saveEquip(uid, bodyequip);
			
			Equip shoesequip=new Equip((byte) 6, "", bossEquips[2], "");
			mDatabase.saveEquip(uid, shoesequip);
			
			Equip weaponequip=new Equip((byte) 0, "", bossEquips[3], "");
			mDatabase.saveEquip(uid, weaponequip);
			
			Equip horseequip=new Equip((byte) 1, "", bossEquips[4], bossEquips[5]);
			mDatabase.saveEquip(uid, horseequip);
			
			Equip coatequip=new Equip((byte) 3, "", bossEquips[6], "");
			mDatabase.saveEquip(uid, coatequip);
			
			Equip bagequip=new Equip((byte) 7, "", bossEquips[7], "");
			mDatabase.saveEquip(uid, bagequip);
			
			Equip shieldequip=new Equip((byte) 2, "", bossEquips[8], "");
			mDatabase.saveEquip(uid, shieldequip);
			
		}
		else
		{
			final ArrayList<Field> equipList= response.getFields((byte) 70);
	    	
	    	for(int i=0;i<equipList.size();i++)
	    	{
	    		ByteStreamReader reader = new ByteStreamReader(equipList.get(i).getValue());
	            String stringID = reader.getString();//装备流水号
	            
	            if(stringID.equals(""))
	            	continue;
	            
	            byte type = reader.getByte();//装备类型
	            String[] id=mEquipGenerateTable.getAnimBySid(stringID);
	            if(id.length==2)
	            {
	            	Equip equip=new Equip(type, stringID, id[0],id[1]);
		            mDatabase.saveEquip(uid, equip);
	            }
	            else
	            {
	            	Equip equip=new Equip(type, stringID, id[0],null);
		            mDatabase.saveEquip(uid, equip);
	            }
	    	}
		}
	}
	
	/**
	 * Each field 62 is one assistant record: an int ID and a short quality, then, for players
	 * only, four serial-ID strings in head, cloth, horse, weapon order. Ints for atk, def, hp, max
	 * HP and army and a byte order in war follow. Boss records carry no strings; their four serial
	 * IDs come from AssistantsTable in head, cloth, weapon, horse order.
	 */
	private void getAssistatnsFromResponse(Response response,final int uid,boolean isBoss)
	{
		final ArrayList<Field> assistantList= response.getFields((byte) 62);
		LuanShiPlayersDatabase mDatabase=GameContext.getLuanShiPlayersDatabase();
		EquipGenerateTable mEquipGenerateTable=GameContext.getConfigTableFacade().EquipGenerateTable;
		AssistantsTable mAssistantsTable=GameContext.getConfigTableFacade().AssistantsTable;
    	
    	for(int i=0;i<assistantList.size();i++)
    	{
    		ByteStreamReader assReader = new ByteStreamReader(assistantList.get(i).getValue());
    		int assistantID = assReader.getInt();//武将ID
    		String assistantName=mAssistantsTable.getAssistantName(assistantID);
    		User user = new User(assistantID,assistantName);
            AssistantFigure figure = new AssistantFigure(user, assistantID);
            short quanlity = assReader.getShort();//品质
            String headEquipSID="";
            String clothEquipSID="";
            String horseEquipSID="";
            String weaponEquipSID="";
            
            if(isBoss)
            {
                String[] equips=mAssistantsTable.getAssistantEquip(assistantID);
            	headEquipSID=equips[0];
            	clothEquipSID=equips[1];
            	weaponEquipSID=equips[2];
            	horseEquipSID=equips[3];
            }
            else
            {
                headEquipSID = assReader.getString();//头盔的StringId
            
                clothEquipSID = assReader.getString();//衣服的StringId
                
                horseEquipSID = assReader.getString();//马匹的StringId
                
                weaponEquipSID = assReader.getString();//武器的StringId
            }
            
            int atk = assReader.getInt();//攻击
            int def = assReader.getInt();//防御
            int hp = assReader.getInt();//HP
            int maxHp=assReader.getInt();//MHP
            int army = assReader.getInt();//士兵
            byte orderInWar = assReader.getByte();//出战顺序
            
            figure.setQuanlity(quanlity);
            // An empty serial ID means no item in that slot. Otherwise the Equip type and
            // animation IDs come from EquipGenerateTable, with a null second animation ID when
            // only one is listed.
            if(!headEquipSID.equals(""))
            {
            	String[] animIDsSid=mEquipGenerateTable.getAnimBySid(headEquipSID);
            	Equip headEquip = new Equip((byte)mEquipGenerateTable.getTypeBySid(headEquipSID), headEquipSID,animIDsSid[0],animIDsSid.length==2?animIDsSid[1]:null);
            	figure.putonEquip(headEquip);
            }
        	if(!clothEquipSID.equals(""))
        	{
        		String[] animIDsCloth=mEquipGenerateTable.getAnimBySid(clothEquipSID);
            	Equip clothEquip = new Equip((byte)mEquipGenerateTable.getTypeBySid(clothEquipSID), clothEquipSID,animIDsCloth[0],animIDsCloth.length==2?animIDsCloth[1]:null);
            	figure.putonEquip(clothEquip);
        	}
        	if(!horseEquipSID.equals(""))
        	{
        		String[] animIDsHorse=mEquipGenerateTable.getAnimBySid(horseEquipSID);
            	Equip horseEquip = new Equip((byte)mEquipGenerateTable.getTypeBySid(horseEquipSID), horseEquipSID,animIDsHorse[0],animIDsHorse.length==2?animIDsHorse[1]:null);
            	figure.putonEquip(horseEquip);
        	}
        	if(!weaponEquipSID.equals(""))
        	{
        		String[] animIDsWeapon=mEquipGenerateTable.getAnimBySid(weaponEquipSID);
            	Equip weaponEquip = new Equip((byte)mEquipGenerateTable.getTypeBySid(weaponEquipSID), weaponEquipSID,animIDsWeapon[0],animIDsWeapon.length==2?animIDsWeapon[1]:null);
            	figure.putonEquip(weaponEquip);
        	}
            

            // Life is set to the current hp, while max HP is kept separately through setMaxHp.
            figure.setAttrib(Player.Attrib.atk, atk);
            figure.setAttrib(Player.Attrib.def, def);
            figure.setAttrib(Player.Attrib.life, hp);
            figure.setAttrib(Player.Attrib.army, army);
            
            figure.setOrderInWar(orderInWar);
            
            figure.setMaxHp(maxHp);
            
            // Each assistant is saved under the owner's uid; the click handlers read them back
            // with getAssistantFiguresByPlayer.
            mDatabase.saveAssistant(uid, figure);
        }
	}

	/**
	 * Plays the capture animation in an 800x480 container. Gong slides in, lands and triggers a
	 * white flash, then po slides in and triggers a second flash. Both then shrink toward the top
	 * and fade, the title label gains the break_through text, and the container removes itself.
	 */
	private void defeatAllPlayers()
	{
		AndviewContainer c=new AndviewContainer(800,480);
		final Sprite gong=new Sprite(167,161,resource.getTextureRegion("luanshi_gong.png"));
		final Sprite po=new Sprite(475,161,resource.getTextureRegion("luanshi_po.png"));
		Rectangle blackMask = new Rectangle(0,0,800, 480);
		blackMask.setColor(0, 0, 0);
		Rectangle whiteMask = new Rectangle(0,0,800, 480);
		whiteMask.setColor(1, 1, 1);
		
		// Attach order sets the stacking: white mask lowest, then black mask and gong, with po on
		// top. All four start hidden and are shown by listeners.
		c.attachChild(whiteMask);
		c.attachChild(blackMask);
		c.attachChild(gong);
		c.attachChild(po);
		
		gong.setVisible(false);
		po.setVisible(false);
		whiteMask.setVisible(false);
		blackMask.setVisible(false);
		
		// Gong's ending holds for 0.14 s, using a zero MoveBy as a delay, squeezes from 1.0 to
		// 0.93 about (79,79) over 0.14 s, then moves to (305,-53) over 0.49 s while shrinking to
		// 0.2. poend does the same toward (337,-53). Both start together when the second white
		// flash ends.
		final IEntityModifier gongend=new SequenceEntityModifier(new MoveByModifier(0.14f,
				0.0f, 0.0f),
				new ScaleAtModifier(0.14f,1.0f,0.93f,79,79),
				new ParallelEntityModifier(new MoveModifier(0.49f,gong.getX(),305.0f,
						gong.getY(),-53.0f),
						new ScaleAtModifier(0.49f,0.93f,0.2f,79,79)));
		
		final IEntityModifier poend=new SequenceEntityModifier(new MoveByModifier(0.14f,
				0.0f, 0.0f),
				new ScaleAtModifier(0.14f,1.0f,0.93f,79,79),
				new ParallelEntityModifier(new MoveModifier(0.49f,po.getX(),337.0f,
						po.getY(),-53.0f),
						new ScaleAtModifier(0.49f,0.93f,0.2f,79,79)));

		
		
		gongend.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			// When gong's ending finishes, po and gong each fade out over 0.14 s. The end of
			// gong's fade places the break_through text at half the label width, moves the title
			// to x=5 and fades both texts in.
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
				po.registerEntityModifier(new AlphaModifier(0.14f, 1, 0));
				IEntityModifier t=new AlphaModifier(0.14f, 1, 0);
				t.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					
					@Override
					public void onModifierFinished(IModifier<IEntity> arg0,
							IEntity arg1) {
						Text gongPo=new Text(0,0,ResourceFacade.font_brown_22,International.getString(R.string.break_through));
						
						mMapNameText.setPosition(5, 
								mMapName.getHeight()/2-mMapNameText.getHeight()/2);
						gongPo.setPosition(mMapName.getWidth()/2, 
								mMapName.getHeight()/2-gongPo.getHeight()/2);
						gongPo.setAlpha(0);
						mMapName.attachChild(gongPo);
						IEntityModifier t=new AlphaModifier(0.14f, 0, 1);
						t.addModifierListener(new IModifier.IModifierListener<IEntity>() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> arg0,
									IEntity arg1) {
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> arg0,
									IEntity arg1) {
								
								// Final step: removes the container and unloads both textures;
								// setting gongPo's alpha to 1 leaves it fully visible.
								c.detachSelf();	
								GameContext.getResourceFacade().unloadTexture("luanshi_gong.png");
								GameContext.getResourceFacade().unloadTexture("luanshi_po.png");
								
								gongPo.setAlpha(1);
							}
						});
						mMapNameText.registerEntityModifier(t);
						gongPo.registerEntityModifier(new AlphaModifier(0.14f, 0, 1));
					}
					
					@Override
					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
						
					}
				});
				gong.registerEntityModifier(t);
			}
		});
		
		
		// Po's entry matches gong's: 0.21 s scaling from 3.6 to 0.88 while alpha rises from 0.34
		// to 1, then a 0.07 s settle back to 1.0. In parallel it slides from x=642 to its resting
		// x=475 over 0.28 s.
		IEntityModifier pomoving=new ParallelEntityModifier(new SequenceEntityModifier(
				new ParallelEntityModifier(new ScaleAtModifier(0.21f, 3.6f,0.88f,gong.getWidth()/2,gong.getHeight()/2),
						new AlphaModifier(0.21f, 0.34f, 1.0f)),
				new ScaleAtModifier(0.07f, 0.88f, 1.0f, gong.getWidth()/2, gong.getHeight()/2)),
				new MoveXModifier(0.28f, 642.0f, po.getX()));
		
		pomoving.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			
			// Starting the entry shows po and fades the black mask to half opacity again.
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
				po.setVisible(true);	
				IEntityModifier t=new AlphaModifier(0.21f, 0, 0.5f);
				t.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					
					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) 
					{	
						blackMask.setVisible(true);
					}
					
					public void onModifierFinished(IModifier<IEntity> arg0,
							IEntity arg1) {
					}
				});
				blackMask.registerEntityModifier(t);
			}

			// When po lands, the white mask flashes from 1 to 0 over 0.21 s while the black mask
			// clears from 0.5 to 0; when the flash ends, both endings start.
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
				whiteMask.setVisible(true);
				IEntityModifier t=new AlphaModifier(0.21f, 1, 0);
				t.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					
					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) 
					{	
					}
					
					public void onModifierFinished(IModifier<IEntity> arg0,
							IEntity arg1) {
						
						gong.registerEntityModifier(gongend);
						po.registerEntityModifier(poend);
					}
				});
				whiteMask.registerEntityModifier(t);			
				blackMask.registerEntityModifier(new AlphaModifier(0.21f, 0.5f, 0));
			}
		});
		
				
		// Gong's entry slides from x=0 to its resting x=167 with the same scale and fade curve.
		IEntityModifier m=new ParallelEntityModifier(new SequenceEntityModifier(
				new ParallelEntityModifier(new ScaleAtModifier(0.21f, 3.6f,0.88f,gong.getWidth()/2,gong.getHeight()/2),
						new AlphaModifier(0.21f, 0.34f, 1.0f)),
				new ScaleAtModifier(0.07f, 0.88f, 1.0f, gong.getWidth()/2, gong.getHeight()/2)),
				new MoveXModifier(0.28f, 0.0f, gong.getX()));
		
		// A zero-distance move used only as a 0.07 s timer. Running beside the flash fade, it
		// starts po's entry 0.07 s after gong lands, while the flash is still fading.
		IEntityModifier lightFlashModifier = new MoveByModifier(0.07f,0,0);
		lightFlashModifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {

			}

			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				po.registerEntityModifier(pomoving);
			}
		});
		IEntityModifier rotatarLight = 
			new ParallelEntityModifier(
					new AlphaModifier(0.21f,1,0),lightFlashModifier);
		
		m.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			
			// Showing gong and fading the black mask to 0.5 over 0.21 s dims the map under the
			// animation.
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				gong.setVisible(true);	
				IEntityModifier t=new AlphaModifier(0.21f, 0, 0.5f);
				t.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					
					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) 
					{	
						blackMask.setVisible(true);
					}
					
					public void onModifierFinished(IModifier<IEntity> arg0,
							IEntity arg1) {
					}
				});
				blackMask.registerEntityModifier(t);
			}

			// On landing, the white mask is shown and rotatarLight fades it from 1 to 0.
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				whiteMask.setVisible(true);
				whiteMask.registerEntityModifier(rotatarLight);
				
			}
		});
		// Nothing moves until gong's entry is registered, and the container only draws once it is
		// attached to this scene.
		gong.registerEntityModifier(m);

		this.attachChild(c);
		
	}
}
