/*
 * Shows a friend's seven escort tents on a map and lets the local player start a robbery against
 * one of them. The constructor takes the friend's escort data and fills a scrolling announcement
 * strip from its records. It then turns the tent list into a seven-entry map keyed 0 to 6 and
 * places a building and tap target for each tent, plus a flag and name tag for tents with
 * assistants. Tapping a tent checks its escort state and rob counters, then either builds a fixed
 * local opponent or sends a start-rob request. That request's response is parsed into a chief, an
 * escort figure and assistants before a rob view opens, and a later refresh event bumps the rob
 * counters and rewrites the tapped tent's label.
 */
package com.valmetor.game.uc.escort;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure.Position;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.map.MapDirection;
import com.valmetor.game.uc.map.MapSprite;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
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
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;

/**
 * Registers itself as a game event listener in the constructor, so refresh events reach onEvent;
 * the MapSprite movement and map-change hooks do nothing here.
 */
public class FriendEscortPlayerSprite extends AndviewContainer implements MapSprite, GameEventListener {
	private Sprite mBgSprite;
	private Sprite mMapName;
	private Text mMapNameText;
	private Sprite mBottomTextBg;

	/**
	 * Top-left (x, y) of each tent building, indexed by tent ID minus one; flags and name tags are
	 * placed relative to these, so tent 1 sits at (191, 88).
	 */
	private final float[][] BUILDING_POSITIONS_EVEN = new float[][] {
			{ 191f, 88f },
			{ 52f, 240f },
			{ 302f, 167f },
			{ 176f, 323f },
			{ 471f, 90f },
			{ 375f, 316f },
			{ 559f, 210f }
			
	};
	
	/**
	 * Per-tent name tags, buildings and tap targets, all indexed by tent ID minus one; name tag
	 * and flag entries stay null for tents without assistants, and doDraw skips null slots.
	 */
	private AnimButton[] mNamesSprite = new AnimButton[7];
	private Sprite[] mBuildingSprites = new Sprite[7];
	private AnimButton[] mBuildingTouchAreas = new AnimButton[7];
	
	private final String TAG = "FriendEscortPlayerSprite";
	
	
	private Sprite[] mFlagSprites = new Sprite[7];
	private ResourceFacade    resource =    GameContext.getResourceFacade();

	/**
	 * Label texts inside the name tags; refreshTentNameSprite rewrites them in place, so an entry
	 * exists only where initMapTent built a name tag.
	 */
	private ChangeableText[] content = new ChangeableText[7];
	/**
	 * Level-and-nickname label built in initMapTent and reused as the base text whenever a tag is
	 * refreshed.
	 */
	private String mFriendName = "";

	private AndListView mAnouncementListView;
	/**
	 * Backing list shared by reference with every AnouncementListViewAdapter created here, so
	 * rebuilding it changes what the list view shows.
	 */
	private ArrayList<AnouncementListViewItem> mAnounceListViews = new ArrayList<AnouncementListViewItem>();
	
	/**
	 * Equipment for the opponent's main figure. initEscortAvaterFigure or
	 * getFriendYuJiEscortGeneral clears and refills it, and the rob-view assembly then puts it on
	 * the opponent user, so the fill must happen before that loop runs.
	 */
	private ArrayList<Equip> equips = new ArrayList<Equip>();
	
	/**
	 * Tent data keyed by tent ID minus one; after initTentDatas runs on a non-null list, keys 0 to
	 * playerNum - 1 are all present, with placeholders for tents the server did not report.
	 */
	private HashMap<Integer, EscortMapPlayer> mTentsDatas = new HashMap<Integer, EscortMapPlayer>(7);
	
	/**
	 * Number of tent slots; it matches the seven positions and the seven-element arrays above.
	 */
	private int playerNum = 7;
	private FriendEscortDatas mFriendEscortMapDatas;
	private ArrayList<EscortMapPlayer> mEscortMapPlayer;
	private ArrayList<EscortPlayerRecord> anouncementList;
	private FriendPlayer mFriendPlayer;
	private int level;
	/**
	 * Order matters here. The data fields must be set before initBg reads the friend's nickname,
	 * and initTentDatas must fill mTentsDatas before initMapTent sizes its loop on it. The
	 * listener is registered before any view is built.
	 */
	public FriendEscortPlayerSprite(FriendEscortDatas robMapDatas) {
		GameContext.getGameEventDispatcher().registerListener(this);
		
		mFriendEscortMapDatas = robMapDatas;
		mEscortMapPlayer = mFriendEscortMapDatas.getEscortMapPlayer();
		anouncementList = mFriendEscortMapDatas.getEscortPlayerRecords();
		mFriendPlayer = mFriendEscortMapDatas.getFriendPlayer();
		level = GameContext.getUserAttribDatabase().getAttrib(Attrib.level);
		initBg();
		initEscortAnnounce();
		refreshSystemAnnounce();
		initTentDatas();
		initMapTent();
	}
	


	/**
	 * Builds the background, the bottom bar and a title label holding the friend's nickname plus a
	 * fixed suffix. The label background is stretched to the text width plus 20 and centred on x =
	 * 400, so text 120 wide gives a 140-wide label at x = 330, and the text is centred inside it.
	 * Only the bottom bar is attached; the background and title are drawn directly by doDraw.
	 */
	private void initBg() {
		mBgSprite = new Sprite(0, 0, resource.getTextureRegion("ls001_smallmap1.jpg"));
		mBottomTextBg = new Sprite(8, 443, resource.getTextureRegion("jb_long.png"));
		attachChild(mBottomTextBg);
		
		mMapNameText = new Text(0, 0, ResourceFacade.font_white_22,mFriendPlayer.getUser().getNickName() + "的护送队");
		mMapName = new Sprite(0, 0, resource.getTextureRegion("labelbg.png"));
		mMapName.setWidth(mMapNameText.getWidth()+20);
		mMapNameText.setPosition(mMapName.getWidth()/2f-mMapNameText.getWidth()/2f,mMapName.getHeight()/2f-mMapNameText.getHeight()/2f);
		mMapName.attachChild(mMapNameText);
		mMapName.setPosition(400f-mMapName.getWidth()/2f,10);
		
		
		// Widens the background by 2 pixels and moves it 1 pixel left, so it overhangs each side
		// by one pixel.
		mBgSprite.setWidth(mBgSprite.getWidth()+2);
		mBgSprite.setPosition(mBgSprite.getX() -1, mBgSprite.getY());
		
		// The announcement list is built here as well as from the constructor; each call creates
		// and attaches a new list view, and the field keeps the newest one.
		initEscortAnnounce();
	}

	/**
	 * Creates a horizontal 695 by 37 list view over the shared announcement list and moves it to
	 * (10, 450), over the bottom bar placed at y = 443.
	 */
	private void initEscortAnnounce() {
		mAnouncementListView = new AndListView(695, 37, true, ScrollViewport.Direction.horizontal,new AnouncementListViewAdapter(mAnounceListViews));
		attachChild(mAnouncementListView);
		mAnouncementListView.setPosition(10, 450);
	}

	/**
	 * Rebuilds the announcement items from the escort records. If there is at least one record, it
	 * installs a fresh adapter, hides the scroll bar and schedules a relayout and scroll on the
	 * engine's update thread. A null record list returns at once and leaves the items untouched;
	 * an empty one clears the items without replacing the adapter.
	 */
	private void refreshSystemAnnounce(){
		if(anouncementList == null){
			return;
		}
		int size = anouncementList.size();
		mAnounceListViews.clear();
		if(anouncementList != null && size >0){
			for(EscortPlayerRecord anounce : anouncementList){
				AnouncementListViewItem mView = new AnouncementListViewItem(anounce);
				mAnounceListViews.add(mView);
				AndLog.d(TAG, "anounce="+anounce.getEscortName()+","+anounce.getBeEscortName()+","+anounce.getBeEscortUID()+","+anounce.getRewardNum());
			}
		}
		if(size > 0){
			mAnouncementListView.setAdapter(new AnouncementListViewAdapter(mAnounceListViews));
			mAnouncementListView.setScrollBarEnable(false);
			// Layout and scrolling are queued on the update thread; the item count passed to
			// scrollByHorizontal is read when the runnable runs, not when it is queued.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				public void run() {
					mAnouncementListView.reLayout();
					mAnouncementListView.setX(10f);
					mAnouncementListView.scrollByHorizontal(695f, anouncementList.size());
				}
			});
		}
	}
	/**
	 * Maps a level to one of four building images: below 30, 30 to 49, 50 to 69, and 70 or more,
	 * so level 45 selects the second image. Every int falls into exactly one branch, so the empty
	 * default is never returned.
	 */
	private String getCityAppearance(int level) {
		AndLog.d(TAG, "level="+level);
		String path = "";
		if (level < 30) {
			path = "ls211_playercity1.png";
		} else if (level >= 30 && level <= 49) {
			path = "ls211_playercity2.png";
		} else if (level >= 50 && level <= 69) {
			path = "ls211_playercity3.png";
		} else if (level >= 70) {
			path = "ls211_playercity4.png";
		}
		return path;
	}

	/**
	 * Picks the flag image for faction index 0, 1 or 2; any other value falls back to the index-0
	 * image.
	 */
	private String getGroupName(int group) {
		String flagName;
		switch (group) {
		case 0:
			flagName = "ls113_wei.png";
			break;
		case 1:
			flagName = "ls112_shu.png";
			break;
		case 2:
			flagName = "ls114_wu.png";
			break;
		default:
			flagName = "ls113_wei.png";
			break;
		}
		return flagName;
	}
	
	/**
	 * Turns the server's tent list into mTentsDatas. Each reported entry is stored under its tent
	 * ID minus one, so tent 3 lands at key 2, and a duplicate tent ID overwrites the earlier
	 * entry. The first reported entry is also marked open. A null list returns before any
	 * placeholders are added, which leaves the map empty.
	 */
	private void initTentDatas(){
		if(mEscortMapPlayer == null){
			return;
		}
		int size = mEscortMapPlayer.size();
		AndLog.d(TAG, "mEscortMapPlayer size="+size);
		AndLog.d(TAG, "mTentsDatas size="+mTentsDatas.size());
		for(int i=0;i<size;i++){
			if(i == 0){
				mEscortMapPlayer.get(i).setIsOpen((byte) 1);
				mTentsDatas.put(mEscortMapPlayer.get(i).getTentID()-1, mEscortMapPlayer.get(i));
			}else{
				mTentsDatas.put(mEscortMapPlayer.get(i).getTentID()-1, mEscortMapPlayer.get(i));
			}
			AndLog.d(TAG, "tent="+mEscortMapPlayer.get(i).getTentID());
		}
		// fill the tents that have no escort data with empty entries
		for(int i=0;i<playerNum;i++){
			if(mTentsDatas.get(i) == null){
				EscortMapPlayer escortMapPlayer = new EscortMapPlayer();
				escortMapPlayer.setTentID((byte)(i+1));
				if(i == 0){
					escortMapPlayer.setIsOpen((byte) 1);
				}else{
					escortMapPlayer.setIsOpen((byte) 0);
				}
				escortMapPlayer.setScortState((byte) 0);
				escortMapPlayer.setBeRobbedTime(0);
				escortMapPlayer.setScortTime(0);
				escortMapPlayer.setZhuJiangID(0);
				escortMapPlayer.setAssistantNum((byte) 0);
				mTentsDatas.put(i, escortMapPlayer);
			}
		}
		// Logs keys from 0 to size - 1, which relies on the keys being contiguous from 0.
		for(int i=0;i<mTentsDatas.size();i++){
			AndLog.d(TAG, "tentid="+mTentsDatas.get(i).getTentID());
		}
	}
	/**
	 * Creates one building sprite and one tap target per tent entry and places them at that tent's
	 * position. Only tents with at least one assistant also get a faction flag and a name tag
	 * centred under the building. The building image comes from the local user's own level, so
	 * every tent shows the same image. Each tap target is attached and registered as a touch area,
	 * which is how its onClick receives taps.
	 */
	private void initMapTent() {
		int size = mTentsDatas.size();
		for(int i=0;i < size;i++){
				mBuildingSprites[i] = new Sprite(0, 0, resource.getTextureRegion(getCityAppearance(GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level))));
				// Captures the loop index for the click handler; it serves both as the map key and
				// as tent ID minus one.
				final int temp = i;
				
				// A tap passes a chain of checks: the tent must be escorting (state not 0), robbed
				// fewer than 3 times in total, and robbed by this player fewer than 3 times.
				// Otherwise a toast names the limit that stopped it. When all checks pass, a
				// friend whose user ID is 8000 gets the locally built opponent, and any other
				// friend goes through the server request, both with the 1-based tent ID.
				mBuildingTouchAreas[i] = new AnimButton(mBuildingSprites[i].getWidth(), mBuildingSprites[i].getHeight()){
					@Override
					protected void onClick(AndButton3 andButton3) {
						MyMusicManager.getInstance().play(MyMusicManager.CLICK_PLAYER_TENT);
						if(mTentsDatas.get(temp).getScortState() != 0){
							if(mTentsDatas.get(temp).getBeRobbedTime() < 3){
								if(mTentsDatas.get(temp).getSelfRobTimes()<3){
									if(mFriendPlayer.getUser().getID() == 8000L){
										requestYuJiRobView((byte)(temp + 1), mFriendPlayer, mTentsDatas.get(temp));
									}else{
										requestGetRobStageView((byte)(temp + 1), mFriendPlayer, mTentsDatas.get(temp));
									}
								}else{
									GameContext.toast("每天只能抢另外一个人3次！");
								}
							}else{
								// Both branches show the same toast once the tent has been robbed
								// 3 times, whatever this player's own count is.
								if(mTentsDatas.get(temp).getSelfRobTimes()<3){
									GameContext.toast("这趟镖已被抢光啦！");
								}else{
									GameContext.toast("这趟镖已被抢光啦！");
								}
							}
						}else{
							GameContext.toast("此帐篷未处于护送中！");
						}
						
						// The base click handling runs after the checks, whichever branch was
						// taken.
						super.onClick(andButton3);
					}
					
				};
				
				// Flags and name tags exist only for tents whose assistant count is positive;
				// other tents keep just the building and tap target.
				if(mTentsDatas.get(i).getAssistantNum()>0){
					AndLog.d(TAG, "i="+i+",AssistantNum="+mTentsDatas.get(i).getAssistantNum());
					// The flag uses the friend's faction and sits 70 right and 32 up from the
					// building, so tent 1 at (191, 88) gets its flag at (261, 56).
					int group = mFriendPlayer.getUser().getAvatarFigure().getGroup();
					mFlagSprites[i] = new Sprite(0, 0, resource.getTextureRegion(getGroupName(group)));
					mFlagSprites[i].setPosition(BUILDING_POSITIONS_EVEN[i][0]+10+60, BUILDING_POSITIONS_EVEN[i][1]-32);
			
					String nameString=mFriendPlayer.getUser().getNickName();
					String finalName="";
					// Nicknames longer than 8 by StringUtil's measure are cut to their first 8 and
					// given an ellipsis; the label becomes the level text, a dash, then the name.
					if(StringUtil.getStringLength(nameString)>8){
						finalName = StringUtil.getStringFromHanziString(nameString, 0,8);
						finalName = finalName+"...";
					}else
						finalName=nameString;
					
					// This local level shadows the level field and holds the friend's level as
					// text.
					String level = "Lv:"+mFriendPlayer.getUser().getAvatarFigure().getAttrib(Attrib.level);
					mFriendName = level+"-"+finalName;
					// The label gains a second already-robbed line only when the tent can still be
					// robbed but this player has used all 3 attempts; every other case shows the
					// plain label.
					if(mTentsDatas.get(temp).getBeRobbedTime() < 3){
						if(mTentsDatas.get(temp).getSelfRobTimes()<3){
							content[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, mFriendName);
						}else{
							
							content[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, mFriendName+"\n"+"  已经抢过");
						}
					}else{
						if(mTentsDatas.get(temp).getSelfRobTimes()<3){
							content[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, mFriendName);
						}else{
							
							content[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, mFriendName);
						}
					
					}
					// The tag is the text width plus 20 and the text height plus 4, with a
					// matching background rectangle, so a 100 by 20 text gives a 120 by 24 tag.
					mNamesSprite[i]= new AnimButton(content[i].getWidth()+20,content[i].getHeight()+4);
					mNamesSprite[i].setNormalBg(UiTools.getWhiteGray3Rect(content[i].getWidth()+20,content[i].getHeight()+4));
					mNamesSprite[i].setContent(content[i]);
					
					mBuildingSprites[i].setPosition(BUILDING_POSITIONS_EVEN[i][0],BUILDING_POSITIONS_EVEN[i][1]);
					mBuildingTouchAreas[i].setPosition(BUILDING_POSITIONS_EVEN[i][0],BUILDING_POSITIONS_EVEN[i][1]);
					// Centres the tag horizontally under the building with its top at the
					// building's bottom edge; a 100-wide building at x 191 and a 120-wide tag give
					// x = 191 + 50 - 60 = 181.
					mNamesSprite[i].setPosition((float)(mBuildingSprites[i].getX() + mBuildingSprites[i].getWidth() / 2f-mNamesSprite[i].getWidth()/2),mBuildingSprites[i].getY() + mBuildingSprites[i].getHeight());
				}else{
					mBuildingSprites[i].setPosition(BUILDING_POSITIONS_EVEN[i][0],BUILDING_POSITIONS_EVEN[i][1]);
					mBuildingTouchAreas[i].setPosition(BUILDING_POSITIONS_EVEN[i][0],BUILDING_POSITIONS_EVEN[i][1]);
				}
			attachChild(mBuildingTouchAreas[i]);
			registerTouchArea(mBuildingTouchAreas[i]);
		}
	}
	/**
	 * Applies a finished robbery to the local counters: every tent's own-rob count goes up by one,
	 * and the matching tent's robbed count goes up as well. That tent's label is then rewritten
	 * with the same rules as in initMapTent. The lookup uses tentID - 1, so a name tag must have
	 * been built for that tent.
	 */
	private void refreshTentNameSprite(int tentID){
		for(int j = 0; j < mTentsDatas.size(); j++){
			mTentsDatas.get(j).setSelfRobTimes((byte)(mTentsDatas.get(j).getSelfRobTimes()+1));
			if(mTentsDatas.get(j).getTentID() == tentID){
				mTentsDatas.get(j).setBeRobbedTime((byte)(mTentsDatas.get(j).getBeRobbedTime() + 1));
				if(mTentsDatas.get(j).getBeRobbedTime()<3){
					if(mTentsDatas.get(j).getSelfRobTimes()<3){
						content[tentID-1].setText(mFriendName);
					}else{
						
						content[tentID-1].setText(mFriendName+"\n"+"  已经抢过");
					}
				}else{
					if(mTentsDatas.get(j).getSelfRobTimes()<3){
						content[tentID-1].setText(mFriendName);
					}else{
						
						content[tentID-1].setText(mFriendName);
					}
				
				}
				// Width and height are reset before the background is rebuilt, so a label that
				// gains its second line gets a taller tag and background.
				mNamesSprite[tentID-1].setWidth(content[tentID-1].getWidth()+20);
				mNamesSprite[tentID-1].setHeight(content[tentID-1].getHeight()+4);
				mNamesSprite[tentID-1].setNormalBg(UiTools.getWhiteGray3Rect(content[tentID-1].getWidth()+20,content[tentID-1].getHeight()+4));
			}
		}
	}
		
	/**
	 * Handles only the refresh event, whose first three parameters are boxed ints: a user ID, a
	 * tent ID and a general ID. Only the tent ID drives the refresh, which runs on a newly started
	 * thread; the other two are just logged.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if(event == GameEvent.refresh_friend_rob_view){
			final int mUID = (Integer) param[0];
			final int tentID = (Integer) param[1];
			final int mGeneralID = (Integer) param[2];
			AndLog.d(TAG, "mUID="+mUID);
			AndLog.d(TAG, "tentID="+tentID);
			AndLog.d(TAG, "mGeneralID="+mGeneralID);
			new Thread(new Runnable() {
				@Override
				public void run() {
					refreshTentNameSprite(tentID);
				}
			}).start();
			
			
		}
	}
	/**
	 * This map offers no directional movement; callers get null rather than an array.
	 */
	@Override
	public boolean[] getDirectionMovable() {
		return null;
	}

	/**
	 * Both map navigation hooks do nothing on this screen.
	 */
	@Override
	public void toMap() {

	}

	@Override
	public void changeMap(MapDirection direction) {

	}

	/**
	 * Draws the unattached sprites by hand in a fixed order: background first, then title, flags,
	 * buildings and name tags, so later ones paint over earlier ones. Null slots are skipped, and
	 * the superclass draw comes last.
	 */
	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		if (mBgSprite != null){
			mBgSprite.onDraw(pGL, pCamera);
		}
		if(mMapName != null){
			mMapName.onDraw(pGL, pCamera);
		}
		
		for(int i=0; i< mFlagSprites.length;i++){
			if(mFlagSprites[i]!=null)
				mFlagSprites[i].onDraw(pGL, pCamera);
			else
				continue;
		}
		for(int i=0; i< mBuildingSprites.length;i++){
			if(mBuildingSprites[i]!=null)
				mBuildingSprites[i].onDraw(pGL, pCamera);
			else
				continue;
		}
		for(int i=0; i< mNamesSprite.length;i++){
			if(mNamesSprite[i]!=null)
				mNamesSprite[i].onDraw(pGL, pCamera);
			else
				continue;
		}

		super.doDraw(pGL, pCamera);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Builds the opponent entirely on the client from the fixed general and assistant below, with
	 * no server call. The general's stats are copied onto a new user, the assistant is added at
	 * slot 0, and max army is set to the two figures' combined total army. The general's equipment
	 * is then put on, and the rob record is filled in with team 2 and the friend's nickname before
	 * the rob view is shown.
	 */
	private void requestYuJiRobView(byte tentID, FriendPlayer friendPlayer, EscortMapPlayer escortMapPlayer) {

		// getFriendYuJiEscortGeneral refills the shared equips list, so it must run before the
		// putonEquip loop below.
		AssistantFigure mGeneral = getFriendYuJiEscortGeneral();
		AssistantFigure assistantFigure = getFriendYuJiEscortAssistant();
		
		User user = new User(mGeneral.getUser().getID(), mGeneral.getUser().getNickName());

		user.getAvatarFigure().setAttrib(Attrib.life,mGeneral.getAttrib(Attrib.life));
		user.getAvatarFigure().setAttrib(Attrib.army, mGeneral.getAttrib(Attrib.army));
		user.getAvatarFigure().setAttrib(Attrib.atk,mGeneral.getAttrib(Attrib.atk));
		user.getAvatarFigure().setAttrib(Attrib.def,mGeneral.getAttrib(Attrib.def));
		user.getAvatarFigure().setAttrib(Attrib.exp,mGeneral.getAttrib(Attrib.exp));
		user.getAvatarFigure().setAttrib(Attrib.group, mGeneral.getAttrib(Attrib.group));
		user.getAvatarFigure().setAttrib(Attrib.level, mGeneral.getAttrib(Attrib.level));
		user.getAvatarFigure().setAttrib(Attrib.maxArmy, mGeneral.getAttrib(Attrib.maxArmy));
		user.getAvatarFigure().setGroup(mGeneral.getAttrib(Attrib.group));

		user.getAvatarFigure().setMaxHp(mGeneral.getMaxHp());
		user.getAvatarFigure().setMaxArmy( mGeneral.getMaxArmy());

		// Chief order comes from the general's order in war, which getFriendYuJiEscortGeneral sets
		// to 1.
		user.setChiefOrder((byte) mGeneral.getOrderInWar());
		user.addAssistant(0, assistantFigure);
		int enemyArmy = 0;

		enemyArmy += assistantFigure.getTotalAttrib(Attrib.army);

		enemyArmy += mGeneral.getTotalAttrib(Attrib.army);

		user.getAvatarFigure().setMaxArmy(enemyArmy);
		
		for (int i = 0; i < equips.size(); i++) {
			AndLog.d(TAG, "equips="+String.valueOf(equips.get(i)));
			user.getAvatarFigure().putonEquip(equips.get(i));
		}
		// Re-applies the assistant's own stored equipment to the copy held by the user, looked up
		// by assistant ID.
		ArrayList<Equip> assistantEquips = user.getAssistant(assistantFigure.getAssistantID()).getAssistantEquips();
		if (assistantEquips.size() > 0 && assistantEquips != null) {
			for (int j = 0; j < assistantEquips.size(); j++) {
				user.getAssistant(assistantFigure.getAssistantID()).putonEquip(assistantEquips.get(j));
			}
		}

		// The figure list passed to the rob view holds the general first and the assistant second.
		ArrayList<AssistantFigure> avaterfigureAll = new ArrayList<AssistantFigure>();
		avaterfigureAll.add(mGeneral);
		avaterfigureAll.add(assistantFigure);

		RobMapplayer mapPlayer = new RobMapplayer(user);
		mapPlayer.setTeam((byte) 2);
		mapPlayer.setAssistantFigures(avaterfigureAll);
		mapPlayer.setTentID(tentID);
		mapPlayer.setZhuJiangID(escortMapPlayer.getZhuJiangID());
		mapPlayer.setZhujiangQuality(GameContext.getZhujiangQuality(escortMapPlayer.getZhuJiangID()));
		mapPlayer.setAttackNeedFood(0);
		
		mapPlayer.setIsFromArmory(false);
		mapPlayer.setIsFromFriend(false);
		
		mapPlayer.setIsFromMap(true);
		mapPlayer.setFromRobFriend((byte)1);
		mapPlayer.setmEscortNickName(mFriendPlayer.getUser().getNickName());
		RobPlayerContainerView robStageContainer = new RobPlayerContainerView(mapPlayer, mFriendPlayer, (int)friendPlayer.getUser().getID(), mGeneral);
		robStageContainer.show();
	}
	/**
	 * Asks the server to start a robbery on a friend's tent and, on success, builds the opponent
	 * from the response. With no connection it re-enables clicks and shows the network dialog
	 * instead. The request carries the friend's user ID as an int under field 10 and the tent ID
	 * under field 11.
	 */
	private void requestGetRobStageView(byte tentID, FriendPlayer friendPlayer, EscortMapPlayer escortMapPlayer) {
		if (GameContext.getClient().isConnected()) {
			// The callbacks below hide this loading view again on every path they take.
			UiTools.showLoadingView(true);

			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.request_start_rob);
			request.addField(new Field((byte) 10, (int)friendPlayer.getUser().getID()));
			request.addField(new Field((byte) 11, tentID));
			request.setStateObject(Boolean.valueOf(false));
			
			

			request.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						AssistantFigure figure = initAvaterFigure(response);

						ArrayList<AssistantFigure> avaterfigures = initAssistantAvaterFigure(figure, response);
						ArrayList<AssistantFigure> avaterfigureAll = new ArrayList<AssistantFigure>();

						// This parse also clears and refills the shared equips list with the
						// escort figure's equipment, which is put on the opponent user further
						// down.
						AssistantFigure escortAssistantFigure = initEscortAvaterFigure(figure, response);
						if (figure == null) {
							AndLog.d(TAG, "figure==null");
							UiTools.showLoadingView(false);
							GameContext.isCanClick = true;
							GameContext.toast("请求劫镖对手信息失败");
							return;
						} else if(escortAssistantFigure == null){
							AndLog.d(TAG, "escortAssistantFigure==null");
							UiTools.showLoadingView(false);
							GameContext.isCanClick = true;
							GameContext.toast("请求劫镖对手信息失败");
							return;
						}else {
							if (avaterfigures == null) {
								AndLog.d(TAG, "avaterfigures==null");
								UiTools.showLoadingView(false);
								GameContext.isCanClick = true;
								GameContext.toast("请求劫镖对手信息失败");
								return;
							} else {
								
								if (avaterfigures.size() == 0) {
									AndLog.d(TAG, "avaterfigures.size()==null");
									UiTools.showLoadingView(false);
									GameContext.isCanClick = true;
									GameContext.toast("请求劫镖对手信息失败");
									return;
								}else{
									// Resets the enemy skill bonus, then applies each field -75
									// record. After skipping an int and a byte, it reads a
									// sub-type and a value. Sub-type 4 adds to the enemy skill
									// bonus; 1, 2, 3 and 5 add the value to attack, defence, life
									// or army on the chief and on every assistant; any other
									// sub-type changes nothing. For example, sub-type 2 with value
									// 15 raises each figure's defence by 15.
									GameContext.mEnemySkillAddition=0;
									ArrayList<Field> groupAttribs = response.getFields((byte) -75);
									int subType = 0; int value = 0; 
									for (int i = 0; i < groupAttribs.size(); i++) {
										ByteStreamReader reader = new ByteStreamReader(groupAttribs.get(i).getValue());
										reader.getInt();
										reader.getByte();
										subType = reader.getInt();
										value = reader.getInt();
										if(subType==4)
										{
											GameContext.setEnemySkillAddition(GameContext.getEnemySkillAddition()+value);
										}else{
											switch (subType) {
											case 1:
												figure.setAttrib(Attrib.atk, figure.getAttrib(Attrib.atk)+value);
												break;
											case 2:
												figure.setAttrib(Attrib.def, figure.getAttrib(Attrib.def)+value);
												break;
											case 3:
												figure.setAttrib(Attrib.life, figure.getAttrib(Attrib.life)+value);
												break;
											case 5:
												figure.setAttrib(Attrib.army, figure.getAttrib(Attrib.army)+value);
												break;
											default:
												break;
											}
											
											for(int j=0;j<avaterfigures.size();j++){
												AssistantFigure tempFigure = avaterfigures.get(j);
												switch (subType) {
												case 1:
													tempFigure.setAttrib(Attrib.atk, tempFigure.getAttrib(Attrib.atk)+value);
													break;
												case 2:
													tempFigure.setAttrib(Attrib.def, tempFigure.getAttrib(Attrib.def)+value);
													break;
												case 3:
													tempFigure.setAttrib(Attrib.life, tempFigure.getAttrib(Attrib.life)+value);
													break;
												case 5:
													tempFigure.setAttrib(Attrib.army, tempFigure.getAttrib(Attrib.army)+value);
													break;
												default:
													break;
												}
											}
										}
									}
								}
								
								
								// Clicks are re-enabled before the opponent is assembled.
								GameContext.isCanClick = true;
								
								AndLog.i(TAG, "USERID="+escortAssistantFigure.getUser().getID()+","+escortAssistantFigure.getUser().getNickName());
								AndLog.i(TAG, "escortAssistantFigure.getAttrib(Attrib.level)="+escortAssistantFigure.getAttrib(Attrib.level));
								
								// The opponent user takes the escort figure's ID and nickname but
								// the chief's stats, faction and XG value.
								User user = new User(escortAssistantFigure.getUser().getID(), escortAssistantFigure.getUser().getNickName());
								user.getAvatarFigure().setAttrib(Attrib.life,figure.getAttrib(Attrib.life));
								user.getAvatarFigure().setAttrib(Attrib.army, figure.getAttrib(Attrib.army));
								user.getAvatarFigure().setAttrib(Attrib.atk,figure.getAttrib(Attrib.atk));
								user.getAvatarFigure().setAttrib(Attrib.def,figure.getAttrib(Attrib.def));
								user.getAvatarFigure().setAttrib(Attrib.exp,figure.getAttrib(Attrib.exp));
								user.getAvatarFigure().setAttrib(Attrib.group, figure.getAttrib(Attrib.group));
								user.getAvatarFigure().setAttrib(Attrib.level, figure.getAttrib(Attrib.level));
								user.getAvatarFigure().setAttrib(Attrib.maxArmy, figure.getAttrib(Attrib.maxArmy));
								user.getAvatarFigure().setGroup(figure.getAttrib(Attrib.group));

								user.getAvatarFigure().setMaxHp(figure.getMaxHp());
								user.getAvatarFigure().setMaxArmy( figure.getMaxArmy());

								// Chief order and, further down, the rob record's order in war
								// both equal the assistant count, for example 2 for two
								// assistants.
								user.setChiefOrder(avaterfigures.size());
								user.getAvatarFigure().setmXGValue(figure.getmXGValue());
								for (int i = 0; i < avaterfigures.size(); i++) {
									user.addAssistant(i, avaterfigures.get(i));
								}
								// Max army is the summed total army of every assistant plus the
								// chief; assistants at 300 and 200 with a chief at 500 give 1000.
								int enemyArmy = 0;
								for (int i = 0; i < avaterfigures.size(); i++) {
									AssistantFigure assistantFigure = avaterfigures.get(i);
									if (assistantFigure != null) {
										enemyArmy += assistantFigure.getTotalAttrib(Attrib.army);
									}

								}
								enemyArmy += figure.getTotalAttrib(Attrib.army);
								user.getAvatarFigure().setMaxArmy(enemyArmy);
								// Puts the escort's equipment, which initEscortAvaterFigure placed
								// in equips, on the opponent's main figure.
								for (int i = 0; i < equips.size(); i++) {
									AndLog.d(TAG, "equips="+String.valueOf(equips.get(i)));
									user.getAvatarFigure().putonEquip(equips.get(i));
								}

								for (int i = 0; i < avaterfigures.size(); i++) {
									ArrayList<Equip> assistantEquips = user.getAssistant(avaterfigures.get(i)
											.getAssistantID()).getAssistantEquips();
									if (assistantEquips.size() > 0 && assistantEquips != null) {
										for (int j = 0; j < assistantEquips.size(); j++) {
											user.getAssistant(avaterfigures.get(i).getAssistantID())
													.putonEquip(assistantEquips.get(j));
										}
									}
								}
								// The figure list has the escort figure at index 0 and the
								// assistants after it in response order, for example [escort, a0,
								// a1].
								avaterfigureAll.add(0, escortAssistantFigure);
								for (int i = 0; i < avaterfigures.size(); i++) {
									avaterfigureAll.add(i + 1, avaterfigures.get(i));
								}
								RobMapplayer mapPlayer = new RobMapplayer(user);
								// The team is the chief's faction, unlike the fixed team 2 used
								// for the local opponent.
								mapPlayer.setTeam((byte) figure.getGroup());
								mapPlayer.setAssistantFigures(avaterfigureAll);
								mapPlayer.setTentID(tentID);
								mapPlayer.setZhuJiangID(escortMapPlayer.getZhuJiangID());
								mapPlayer.setZhujiangQuality(GameContext.getZhujiangQuality(escortMapPlayer
										.getZhuJiangID()));
								mapPlayer.setOrderInWar((byte) avaterfigures.size());
								mapPlayer.setAttackNeedFood(0);
								
								mapPlayer.setIsFromArmory(false);
								mapPlayer.setIsFromFriend(false);
								
								mapPlayer.setIsFromMap(true);
								mapPlayer.setFromRobFriend((byte)1);
								mapPlayer.setmEscortNickName(mFriendPlayer.getUser().getNickName());
								RobPlayerContainerView robStageContainer = new RobPlayerContainerView(mapPlayer, mFriendPlayer, (int)friendPlayer.getUser().getID(), figure);
								robStageContainer.show();
								UiTools.showLoadingView(false);
							}
						}
					} else {
						UiTools.showLoadingView(false);
						GameContext.toast("请求对手信息失败");
						AndLog.d(TAG, "查询对手信息失败");
						GameContext.isCanClick = true;
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {

					GameContext.toast("请求对手信息失败");
					UiTools.showLoadingView(false);
					AndLog.d(TAG, "查询对手信息失败");
					GameContext.isCanClick = true;
				}
			};
			
			
			// If the client reports it is not connected at send time, the exception is only
			// logged.
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
		} else {
			GameContext.isCanClick = true;
			
			GameContext.showNetWorkConnectionDialog();
		}

	}
	
	/**
	 * Parses the chief from field 60 records. Each record holds ID, nickname, faction, level,
	 * attack, defence, life, max life, army, max army, order, an activity byte and an equipment
	 * bitmask, then the equipment entries, then friend type, a skipped int, VIP grade and XG
	 * value. Every record builds a figure and the last one parsed is returned; no records gives
	 * null, and any read or lookup exception also gives null.
	 */
	private AssistantFigure initAvaterFigure(Response response) {
		ArrayList<Field> playerList = response.getFields((byte) 60);
		// This equips list is local and shadows the field, so the shared list is left untouched by
		// this parse.
		ArrayList<Equip> equips = new ArrayList<Equip>();
		AssistantFigure avatarFigure = null;
		GameContext.getFriendsDatabase();
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		AndLog.d(TAG, "initAvaterFigure.size=" + playerList.size());
		try {
			for (int i = 0; i < playerList.size(); i++) {
				ByteStreamReader reader = new ByteStreamReader(playerList.get(i).getValue());
				int userid = reader.getInt();
				String nickName = reader.getString();
				byte country = reader.getByte();
				short level = reader.getShort();
				int atk = reader.getInt();
				int def = reader.getInt();
				int life = reader.getInt();
				int maxLife = reader.getInt();
				int army = reader.getInt();
				int maxArmy = reader.getInt();
				byte order = reader.getByte();
				byte activity = reader.getByte();
				byte equipInfo = reader.getByte();
				byte index = 1;

				User user = new User(userid, nickName);
				AssistantFigure assistantFigure = new AssistantFigure(user, country);
				AndLog.d(TAG, "userid:" + userid + "  nickname:" + nickName);
				AndLog.d(TAG, "max life=" + maxLife);
				AndLog.d(TAG, "life=" + life);
				AndLog.d(TAG, "max army=" + maxArmy);
				AndLog.d(TAG, "level=" + level);
				// each bit of equipInfo marks one equip slot present in the stream
				for (int j = 0; j < 7; j++) {
					// Bits are tested from lowest to highest, and the entries must be read in that
					// order; a mask of 5 means a head entry followed by a horse entry.
					if ((index & equipInfo) == index) {
						switch (j) {
						case 0:
							String head = reader.getString();
							AndLog.d(TAG, "head :" + head);
							short headLevel = reader.getShort();
							AndLog.d(TAG, "headLevel :" + headLevel);
							String[] heads = mEquipGenerateTable.getAnimBySid(head);

							// For user IDs under 10000, head, body, horse and weapon use the
							// figure's level instead of the per-slot level. The per-slot level is
							// still read, which keeps the stream aligned.
							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0], "",
										level));
								equips.add(new Equip((byte) 0, head, heads[0], "", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0],
										"", headLevel));
								equips.add(new Equip((byte) 0, head, heads[0], "", headLevel));
							}
							break;
						case 1:
							String cloth = reader.getString();
							AndLog.d(TAG, "cloth :" + cloth);
							short clothLevel = reader.getShort();
							AndLog.d(TAG, "clothLevel :" + clothLevel);
							String[] cloths = mEquipGenerateTable.getAnimBySid(cloth);
							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0],
										cloths[1], level));
								equips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0],
										cloths[1], clothLevel));
								equips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], clothLevel));
							}
							break;
						case 2:
							String horse = reader.getString();
							AndLog.d(TAG, "horse :" + horse);
							short horseLevel = reader.getShort();
							AndLog.d(TAG, "horseLevel :" + horseLevel);
							String[] horses = mEquipGenerateTable.getAnimBySid(horse);
							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0], "",
										level));
								equips.add(new Equip((byte) 2, horse, horses[0], "", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0],
										"", horseLevel));
								equips.add(new Equip((byte) 2, horse, horses[0], "", horseLevel));
							}
							break;
						case 3:
							String weapon = reader.getString();
							AndLog.d(TAG, "weapon :" + weapon);
							short weaponLevel = reader.getShort();
							AndLog.d(TAG, "weaponLevel :" + weaponLevel);
							String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0],
										"", level));
								equips.add(new Equip((byte) 3, weapon, weapons[0], "", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0],
										"", weaponLevel));
								equips.add(new Equip((byte) 3, weapon, weapons[0], "", weaponLevel));
							}
							break;
						case 4:
							String hair = reader.getString();
							AndLog.d(TAG, "hair :" + hair);
							String[] hairs = mEquipGenerateTable.getAnimBySid(hair);
							assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 4, hair, hairs[0], ""));
							equips.add(new Equip((byte) 4, hair, hairs[0], ""));
							break;
						case 5:
							String eye = reader.getString();
							AndLog.d(TAG, "eye :" + eye);
							String[] eyes = mEquipGenerateTable.getAnimBySid(eye);
							// The eye slot is stored as eyebrow slot 7, with an animation name of
							// "mm" plus the eye animation name from its third character on, so
							// "ab_12" becomes "mm_12".
							String eyeBrow = "mm" + eyes[0].substring(2);
							Equip eyeBrowEquip = new Equip((byte) 7, eye, eyeBrow, "");
							assistantFigure.changeWithoutDatabaseVary(eyeBrowEquip);
							equips.add(eyeBrowEquip);
							break;
						case 6:
							String mouth = reader.getString();
							AndLog.d(TAG, "mouth :" + mouth);
							String[] mouths = mEquipGenerateTable.getAnimBySid(mouth);
							assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 6, mouth, mouths[0], ""));
							equips.add(new Equip((byte) 6, mouth, mouths[0], ""));
							break;
						}
					}

					index <<= 1;
				}
				byte friendType = reader.getByte();
				reader.getInt();
				int vipGrade = reader.getInt();
				int mXGValue = reader.getInt();
				AndLog.d(TAG, "VipGrade:" + vipGrade);
				// Records the VIP grade per user ID in the shared game context.
				GameContext.setFriendVipGrade(userid, vipGrade);

				assistantFigure.setAttrib(Attrib.atk, atk);
				assistantFigure.setAttrib(Attrib.def, def);
				assistantFigure.setAttrib(Attrib.life, life);
				assistantFigure.setAttrib(Attrib.army, army);
				assistantFigure.setAttrib(Attrib.level, level);
				assistantFigure.setMaxArmy(maxArmy);
				assistantFigure.setMaxHp(maxLife);
				assistantFigure.setGroup(country);
				assistantFigure.setOrderInWar(order);
				assistantFigure.setmXGValue(mXGValue);

				AndLog.i(TAG, "zhu order=" + order);
				AndLog.i(TAG, "activity=" + activity);
				AndLog.i(TAG, "friendType=" + friendType);
				avatarFigure = assistantFigure;

			}
		} catch (Exception e) {
			AndLog.e(TAG, e.toString());
			avatarFigure = null;
		}
		return avatarFigure;
	}
	/**
	 * Parses the escort figure from field 63 records, which share the chief's layout up to the
	 * equipment mask. It keeps only ID, nickname, faction, attack, defence and equipment, and it
	 * clears the shared equips list first, then adds every parsed equipment entry to it. The last
	 * record wins. If figure is null, the first dereference throws inside the try and null is
	 * returned.
	 */
	private AssistantFigure initEscortAvaterFigure(AssistantFigure figure, Response response) {
		
		ArrayList<Field> playerList = response.getFields((byte) 63);
		AssistantFigure avatarFigure = null;
		GameContext.getFriendsDatabase();
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		AndLog.d(TAG, "initAvaterFigure.size=" + playerList.size());
		try {
			if(equips!=null){
				equips.clear();
			}
			for (int i = 0; i < playerList.size(); i++) {
				ByteStreamReader reader = new ByteStreamReader(playerList.get(i).getValue());
				int userid = reader.getInt();
				String nickName = reader.getString();
				byte country = reader.getByte();
				reader.getShort();
				int atk = reader.getInt();
				int def = reader.getInt();
				reader.getInt();
				reader.getInt();
				reader.getInt();
				reader.getInt();
				reader.getByte();
				reader.getByte();
				byte equipInfo = reader.getByte();
				byte index = 1;
				// level, life and army are taken from the escort's owner
				short level = (short)figure.getAttrib(Attrib.level);
				int maxLife = figure.getMaxHp();
				int life =figure.getAttrib(Attrib.life);
				int army = figure.getAttrib(Attrib.army);
				int maxArmy = figure.getMaxArmy();
				User user = new User(userid, nickName);
				AssistantFigure assistantFigure = new AssistantFigure(user, country);
				AndLog.d(TAG, "userid:" + userid + "  nickname:" + nickName);
				AndLog.d(TAG, "max life=" + maxLife);
				AndLog.d(TAG, "life=" + life);
				AndLog.d(TAG, "max army=" + maxArmy);
				AndLog.d(TAG, "level=" + level);
				for (int j = 0; j < 7; j++) {
					if ((index & equipInfo) == index) {
						switch (j) {
						case 0:
							String head = reader.getString();
							AndLog.d(TAG, "head :" + head);
							short headLevel = reader.getShort();
							AndLog.d(TAG, "headLevel :" + headLevel);
							String[] heads = mEquipGenerateTable.getAnimBySid(head);

							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0], "",
										level));
								equips.add(new Equip((byte) 0, head, heads[0], "", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0],
										"", headLevel));
								equips.add(new Equip((byte) 0, head, heads[0], "", headLevel));
							}
							break;
						case 1:
							String cloth = reader.getString();
							AndLog.d(TAG, "cloth :" + cloth);
							short clothLevel = reader.getShort();
							AndLog.d(TAG, "clothLevel :" + clothLevel);
							String[] cloths = mEquipGenerateTable.getAnimBySid(cloth);
							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0],cloths[1], level));
								equips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0],cloths[1], clothLevel));
								equips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], clothLevel));
							}
							break;
						case 2:
							String horse = reader.getString();
							AndLog.d(TAG, "horse :" + horse);
							short horseLevel = reader.getShort();
							AndLog.d(TAG, "horseLevel :" + horseLevel);
							String[] horses = mEquipGenerateTable.getAnimBySid(horse);
							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0], "", level));
								
								equips.add(new Equip((byte) 2, horse, horses[0], "",level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0],"", horseLevel));
								equips.add(new Equip((byte) 2, horse, horses[0], "", horseLevel));
							}
							break;
						case 3:
							String weapon = reader.getString();
							AndLog.d(TAG, "weapon :" + weapon);
							short weaponLevel = reader.getShort();
							AndLog.d(TAG, "weaponLevel :" + weaponLevel);
							String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0],"", level));
								equips.add(new Equip((byte) 3, weapon, weapons[0], "", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0],"", weaponLevel));
								equips.add(new Equip((byte) 3, weapon, weapons[0], "", weaponLevel));
							}
							break;
						case 4:
							String hair = reader.getString();
							AndLog.d(TAG, "hair :" + hair);
							String[] hairs = mEquipGenerateTable.getAnimBySid(hair);
							assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 4, hair, hairs[0], ""));
							equips.add(new Equip((byte) 4, hair, hairs[0], ""));
							break;
						case 5:
							String eye = reader.getString();
							AndLog.d(TAG, "eye :" + eye);
							String[] eyes = mEquipGenerateTable.getAnimBySid(eye);
							String eyeBrow = "mm" + eyes[0].substring(2);
							Equip eyeBrowEquip = new Equip((byte) 7, eye, eyeBrow, "");
							assistantFigure.changeWithoutDatabaseVary(eyeBrowEquip);
							equips.add(eyeBrowEquip);
							break;
						case 6:
							String mouth = reader.getString();
							AndLog.d(TAG, "mouth :" + mouth);
							String[] mouths = mEquipGenerateTable.getAnimBySid(mouth);
							assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 6, mouth, mouths[0], ""));
							equips.add(new Equip((byte) 6, mouth, mouths[0], ""));
							break;
						}
					}

					index <<= 1;

				}

				// A single trailing byte follows the equipment entries here, in place of the chief
				// layout's friend type, int, VIP grade and XG value.
				reader.getByte();

				assistantFigure.setAttrib(Attrib.atk, atk);
				assistantFigure.setAttrib(Attrib.def, def);
				assistantFigure.setAttrib(Attrib.life, life);
				assistantFigure.setAttrib(Attrib.army, army);
				assistantFigure.setAttrib(Attrib.level, level);
				assistantFigure.setMaxArmy(maxArmy);
				assistantFigure.setMaxHp(maxLife);
				assistantFigure.setGroup(country);
				// The escort figure always takes escort order 0.
				assistantFigure.setOrderInEscort((byte)0);

				AndLog.i(TAG, "zhu order=" + assistantFigure.getOrderInEscort());
				avatarFigure = assistantFigure;
			}
		} catch (Exception e) {
			AndLog.e(TAG, e.toString());
			avatarFigure = null;
		}
		return avatarFigure;
	}
	/**
	 * Parses one assistant per field 62 record: ID, a quality short and an equipment mask, then
	 * attack, defence, hp, max hp, army, order, skill level, skill teach level, skill experience
	 * and XG value. Each equipment piece borrows the level of the chief's item in the same
	 * position, or 1 when the chief has none or is null. Any exception returns null; no records
	 * returns an empty list, which the caller rejects.
	 */
	private ArrayList<AssistantFigure> initAssistantAvaterFigure(AssistantFigure figure, Response response) {
		ArrayList<Field> playerList = response.getFields((byte) 62);
		ArrayList<AssistantFigure> avatarFigures = new ArrayList<AssistantFigure>();
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		AndLog.d(TAG, "initAssistantAvaterFigure.size=" + playerList.size());
		
		try {
			for (int i = 0; i < playerList.size(); i++) {
				ByteStreamReader reader = new ByteStreamReader(playerList.get(i).getValue());
				int assistantID = reader.getInt();
				// The name comes from the assistants config table rather than the stream.
				String assistantName = mAssistantsTable.getAssistantName(assistantID);
				User user = new User(assistantID, assistantName);
				AndLog.d(TAG, "assistantID=" + assistantID);
				AndLog.d(TAG, "assistantName=" + assistantName);
				ArrayList<Equip> assistantEquips = new ArrayList<Equip>();
				AssistantFigure assistantFigure = new AssistantFigure(user, assistantID);
				short level = reader.getShort();

				AndLog.d(TAG, "level=" + level);
				byte equipInfo = reader.getByte();
				byte index = 1;

				// Only the four lowest bits are checked, covering head, body, horse and weapon;
				// higher bits in the mask are ignored.
				for (int j = 0; j < 4; j++) {
					if ((index & equipInfo) == index) {
						switch (j) {
						case 0:
							String head = reader.getString();
							String[] heads = mEquipGenerateTable.getAnimBySid(head);
							if (figure != null && figure.getEquip(Position.head) != null) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0], "",
										figure.getEquip(Position.head).getLevel()));
								assistantEquips.add(new Equip((byte) 0, head, heads[0], "", figure
										.getEquip(Position.head).getLevel()));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0],
										"", 1));
								assistantEquips.add(new Equip((byte) 0, head, heads[0], "", 1));
							}

							break;
						case 1:
							String cloth = reader.getString();
							String[] cloths = mEquipGenerateTable.getAnimBySid(cloth);
							if (figure != null && figure.getEquip(Position.body) != null) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0],
										cloths[1], figure.getEquip(Position.body).getLevel()));
								assistantEquips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], figure
										.getEquip(Position.body).getLevel()));

							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0],
										cloths[1], 1));
								assistantEquips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], 1));
							}
							break;
						case 2:
							String horse = reader.getString();
							String[] horses = mEquipGenerateTable.getAnimBySid(horse);
							if (figure != null && figure.getEquip(Position.horse) != null) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0],
										"", figure.getEquip(Position.horse).getLevel()));
								assistantEquips.add(new Equip((byte) 2, horse, horses[0], "", figure
										.getEquip(Position.horse).getLevel()));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0],
										"", 1));
								assistantEquips.add(new Equip((byte) 2, horse, horses[0], "", 1));
							}
							break;
						case 3:
							String weapon = reader.getString();
							String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
							if (figure != null && figure.getEquip(Position.weapon) != null) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0],
										"", figure.getEquip(Position.weapon).getLevel()));
								assistantEquips.add(new Equip((byte) 3, weapon, weapons[0], "", figure
										.getEquip(Position.weapon).getLevel()));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0],
										"", 1));
								assistantEquips.add(new Equip((byte) 3, weapon, weapons[0], "", 1));
							}
							break;
						}
					}
					index <<= 1;// 左移
				}

				int atk = reader.getInt();
				int def = reader.getInt();
				int hp = reader.getInt();
				int maxHp = reader.getInt();
				int army = reader.getInt();
				byte order = reader.getByte();
				int skillLevel = reader.getInt();
				int skillTeachLevel = reader.getInt();
				int skillExp = reader.getInt();
				int mXGValue = reader.getInt();
				// Stores each assistant's skill teach level in the game context under its
				// assistant ID.
				GameContext.setEnemySkillTeachLevelInfo(assistantID, skillTeachLevel);
				AndLog.i(TAG, "order=" + order);

				// The short read after the ID is used as quality here, not as a level.
				assistantFigure.setQuanlity(level);// star
				assistantFigure.setAttrib(Attrib.atk, atk); // atk
				assistantFigure.setAttrib(Attrib.def, def); // def
				assistantFigure.setAttrib(Attrib.life, hp);// hp
				assistantFigure.setAttrib(Attrib.army, army);
				// Order in war is the record's position in the list, not the order byte read from
				// the stream.
				assistantFigure.setOrderInWar(i);
				assistantFigure.setMaxHp(maxHp);
				assistantFigure.setmSkillLevel(skillLevel);
				assistantFigure.setmCurrentSkillExperence(skillExp);
				assistantFigure.setAssistantEquips(assistantEquips);
				
				assistantFigure.setmXGValue(mXGValue);
				
				AndLog.d(TAG, "maxHp=" + maxHp);
				AndLog.d(TAG, "hp=" + hp);
				for (int j = 0; j < assistantEquips.size(); j++) {
					AndLog.d(TAG, "assistantEquips=" + String.valueOf(assistantEquips.get(j)));
				}
				avatarFigures.add(assistantFigure);

			}

		} catch (Exception e) {
			AndLog.e(TAG, e.toString());
			avatarFigures = null;
		}

		return avatarFigures;
	}




	/**
	 * Builds a fixed level-3 general with hard-coded stats and seven equipment entries, used as
	 * the opponent chief when the friend's ID is 8000. Like the escort parser, it clears and
	 * refills the shared equips list, so requestYuJiRobView can put the same equipment on the
	 * opponent user. Head, body, horse and weapon take the general's level of 3, while the
	 * per-slot levels of 1 are only logged.
	 */
	public AssistantFigure getFriendYuJiEscortGeneral() {
		
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		
		byte country = 3;
		short level = 3;
		int atk = 80;
		int def = 25;
		int life = 150;
		int maxLife = 150;
		int army = 200;
		int maxArmy = 200;
		byte order = 1;

		User user = new User(8001L, "董公主");
		AssistantFigure assistantFigure = new AssistantFigure(user, country);
		if(equips!=null){
			equips.clear();
		}
		String head = "ts_0034_a";
		AndLog.d(TAG, "head :" + head);
		short headLevel = 1;
		AndLog.d(TAG, "headLevel :" + headLevel);
		String[] heads = mEquipGenerateTable.getAnimBySid(head);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0],"", level));
		equips.add(new Equip((byte) 0, head, heads[0],"", level));
		
		String cloth = "yf_0034_a";
		AndLog.d(TAG, "cloth :" + cloth);
		short clothLevel = 1;
		AndLog.d(TAG, "clothLevel :" + clothLevel);
		String[] cloths = mEquipGenerateTable.getAnimBySid(cloth);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0],cloths[1], level));
		equips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], level));
		
		String horse = "zq_006_a";
		AndLog.d(TAG, "horse :" + horse);
		short horseLevel = 1;
		AndLog.d(TAG, "horseLevel :" + horseLevel);
		String[] horses = mEquipGenerateTable.getAnimBySid(horse);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0],"", level));
		equips.add(new Equip((byte) 2, horse, horses[0], "", level));
		

		String weapon = "wq_0034_a";
		AndLog.d(TAG, "weapon :" + weapon);
		short weaponLevel = 1;
		AndLog.d(TAG, "weaponLevel :" + weaponLevel);
		String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0],"", level));
		equips.add(new Equip((byte) 3, weapon, weapons[0], "", level));
		
		String hair = "tf_018";
		AndLog.d(TAG, "hair :" + hair);
		String[] hairs = mEquipGenerateTable.getAnimBySid(hair);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 4, hair, hairs[0], ""));
		equips.add(new Equip((byte) 4, hair, hairs[0], ""));
		
		String eye = "yj_027";
		AndLog.d(TAG, "eye :" + eye);
		String[] eyes = mEquipGenerateTable.getAnimBySid(eye);
		// Same eyebrow derivation as in the parsers: slot 7, with "mm" replacing the first two
		// characters of the eye animation name.
		String eyeBrow = "mm" + eyes[0].substring(2);
		Equip eyeBrowEquip = new Equip((byte) 7, eye, eyeBrow, "");
		assistantFigure.changeWithoutDatabaseVary(eyeBrowEquip);
		equips.add(eyeBrowEquip);
		
		String mouth = "zb_013";
		AndLog.d(TAG, "mouth :" + mouth);
		String[] mouths = mEquipGenerateTable.getAnimBySid(mouth);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 6, mouth, mouths[0], ""));
		equips.add(new Equip((byte) 6, mouth, mouths[0], ""));

		assistantFigure.setAttrib(Attrib.atk, atk);
		assistantFigure.setAttrib(Attrib.def, def);
		assistantFigure.setAttrib(Attrib.life, life);
		assistantFigure.setAttrib(Attrib.army, army);
		assistantFigure.setAttrib(Attrib.level, level);
		assistantFigure.setMaxArmy(maxArmy);
		assistantFigure.setMaxHp(maxLife);
		assistantFigure.setGroup(country);
		assistantFigure.setOrderInWar(order);
		return assistantFigure;
		
	}
	/**
	 * Builds a fixed assistant with ID 25, its name from the assistants table, quality 1, four
	 * equipment pieces at level 1 and order 0. Its equipment is stored on the figure itself rather
	 * than in the shared equips list, and requestYuJiRobView re-applies it after adding the figure
	 * to the user.
	 */
	public AssistantFigure getFriendYuJiEscortAssistant() {
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		int assistantID = 25;
		String assistantName = mAssistantsTable.getAssistantName(assistantID);
		User user = new User(assistantID, assistantName);
		AndLog.d(TAG, "assistantID=" + assistantID);
		AndLog.d(TAG, "assistantName=" + assistantName);
		ArrayList<Equip> assistantEquips = new ArrayList<Equip>();
		

		AssistantFigure assistantFigure = new AssistantFigure(user, assistantID);
		short quality = 1;
		
		String head = "ts_0036_a";
		String[] heads = mEquipGenerateTable.getAnimBySid(head);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0], "", 1));
		assistantEquips.add(new Equip((byte) 0, head, heads[0], "", 1));
		
		String cloth = "yf_0036_a";
		String[] cloths = mEquipGenerateTable.getAnimBySid(cloth);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0],cloths[1], 1));
		assistantEquips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], 1));
		
		String horse = "zq_0036_a";
		String[] horses = mEquipGenerateTable.getAnimBySid(horse);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0],"", 1));
		assistantEquips.add(new Equip((byte) 2, horse, horses[0], "", 1));
		
		String weapon = "wq_0036_a";
		String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0],"", 1));
		assistantEquips.add(new Equip((byte) 3, weapon, weapons[0], "", 1));

		int atk = 80;
		int def = 25;
		int hp = 150;
		int maxHp = 150;
		int army = 200;
		byte order = 0;

		AndLog.i(TAG, "order=" + order);

		assistantFigure.setQuanlity(quality);// star
		assistantFigure.setAttrib(Attrib.atk, atk); // atk
		assistantFigure.setAttrib(Attrib.def, def); // def
		assistantFigure.setAttrib(Attrib.life, hp);// hp
		assistantFigure.setAttrib(Attrib.army, army);
		assistantFigure.setOrderInWar(order);
		assistantFigure.setMaxHp(maxHp);
		assistantFigure.setAssistantEquips(assistantEquips);

		AndLog.d(TAG, "maxHp=" + maxHp);
		AndLog.d(TAG, "hp=" + hp);
		for (int j = 0; j < assistantEquips.size(); j++) {
			AndLog.d(TAG, "assistantEquips=" + String.valueOf(assistantEquips.get(j)));
		}
		return assistantFigure;
		
	}
	
	/**
	 * Feeds a horizontal AndListView from a list of announcement items, with a default gap of 30
	 * between them. It keeps the caller's list rather than a copy, so every add, set, remove or
	 * clear here also changes that list.
	 */
	public class AnouncementListViewAdapter implements AndListView.AndListAdapter {
		private ArrayList<AnouncementListViewItem> msgViews;
		private int mGap = 30;

		public AnouncementListViewAdapter(ArrayList<AnouncementListViewItem> msgViews) {
			this.msgViews = msgViews;
		}

		public void setGap(int gap) {
			mGap = gap;
		}

		@Override
		public int getCount() {
			return msgViews.size();
		}

		@Override
		public AndView getView(int position) {
			return msgViews.get(position);
		}

		@Override
		public int getGap() {
			return mGap;
		}

		public ArrayList<AnouncementListViewItem> getListViewItems() {
			return msgViews;
		}

		public void addListViews(AnouncementListViewItem mgListView) {
			msgViews.add(mgListView);
		}

		public void addListViews(AnouncementListViewItem msgListView, int index) {
			msgViews.add(index, msgListView);
		}

		public void changeListItem(AnouncementListViewItem newItem, int index) {
			msgViews.set(index, newItem);
		}

		public void deleteListViews(int index) {
			msgViews.remove(index);
		}

		public void clear() {
			msgViews.clear();
		}
	}
	/**
	 * One announcement in the strip: yellow text built from a localised format string with the
	 * record's escort name, robbed name, escorted name and reward. getWidth returns the text's
	 * width.
	 */
	public class AnouncementListViewItem extends AndviewContainer{
		private ChangeableText anounceText;
		
		
		public AnouncementListViewItem(EscortPlayerRecord anouncements){
			String name1 = anouncements.getEscortName();
			String name2 = anouncements.getBeRobName();
			String name3 = anouncements.getBeEscortName();
			int reward = anouncements.getRewardNum();
			anounceText = new ChangeableText(0, 0, ResourceFacade.font_yellow_22, International.getString(R.string.jiebiao_success, name1, name2, name3,reward));
			attachChild(anounceText);
		}
		@Override
		public float getWidth() {
			return anounceText.getWidth();
		}
	}
 }
