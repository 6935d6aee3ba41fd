/*
 * Builds and runs the assistant screen: a row of seven tabs where tabs 0 to 3 each show one
 * faction's AssistantsContainer of assistant cards, tab 4 shows the recruitment view loaded from
 * the server, tab 5 a FoodieView and tab 6 an AssistantGroupSprite, the last two gated by player
 * level 14 and 24. The constructor loads every assistant from the assistants database, splits them
 * into four faction lists by group, builds one container per list, creates the buttons and then
 * registers the scene as a game event listener. onEvent keeps the containers in step with level,
 * quality and war order changes, updates the per-faction new-assistant alerts and removes level
 * masks. Every change of view goes through tabClicked or its two stage-entry variants, which
 * detach all views, attach the chosen one and, on the engine update thread, re-attach the close
 * button and alerts so they stay drawn on top. mCurrentIndex holds the shown tab and decides which
 * container the arrow buttons page.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.GameScene;
import com.valmetor.game.IGameResourceManager;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.getAssistantViaCake.FoodieView;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.AssistantSkillShow;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.map.fight.SkillInfoShowInFightView.SkillInfoViewListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient.NotConnectedException;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.database.EquipDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.Backpack;
import com.valmetor.game.uc.ui.Backpack.BackpackListener;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Request.Callback;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Registered with the game event dispatcher in its constructor; as an IGameResourceManager it
 * builds the shared card backgrounds in prepareResource and frees container resources in
 * releaseResource.
 */
public class AssistantScene extends GameScene implements GameEventListener,IGameResourceManager{
	private static final String TAG = "AssistantScene";

	
	//各个按钮********************************
	private AnimButton mCloseButton;
	/**
	 * Backdrop drawn behind mCloseButton; the two are detached and re-attached together whenever
	 * another view is attached, so the pair stays above that view.
	 */
	private Sprite mCloseButtonBg;
	
	/**
	 * Seven tab buttons, indexed by the view they open: 0 to 3 are faction containers, 4 is
	 * recruitment, 5 the FoodieView and 6 the AssistantGroupSprite. The three string arrays and
	 * mTabsSelectedSprites below use the same index.
	 */
	private AndButton3 mTabs[] = new AndButton3[7];	
	/**
	 * Texture name of each tab's selected background, set once in initButtons.
	 */
	private String[] mTabsSelectedBg = {"jm_selectedpurple.png","jm_selectedgreen.png","jm_selectedred.png","jm_selectedorange.png","jm_selectedblue.png",
			"jm_selectedDarkBlue.png","jxl04.png"};
	/**
	 * Unselected content texture for each tab; tabClicked puts a fresh sprite of this texture back
	 * into every tab it deselects.
	 */
	private String[] mTabsNormalContents = {"jm_smallwei.png","jm_smallshu.png","jm_smallwu.png","jm_smallta.png","jm_smallmu.png","jm_smalldui.png","jm_smalllu.png"};
	
	/**
	 * Selected content texture for each tab, which tabClicked puts into the chosen tab.
	 */
	private String[] mTabsSelectedContents = {"jm_wei.png","jm_shu.png","jm_wu.png","jm_ta.png","jm_mu.png","jm_dui.png","jm_lu.png"};

	/**
	 * Sprites built from mTabsSelectedContents. Tab 4 uses its sprite as content at start; after
	 * that they are used only for their size when centring a tab's content.
	 */
	private Sprite[] mTabsSelectedSprites = new Sprite[7];
	
	/**
	 * tabClicked hides and unregisters both arrows for tabs 4 to 6 and shows them again for
	 * faction tabs, because only faction containers can be paged.
	 */
	private AnimButton mDirectionButtons[] = new AnimButton[2];	//0:左边；1：右边
	//左右各一个箭头，控制显示哪个卡牌容器
	private byte mCurrentIndex = (byte)GameContext.getUser().getAvatarFigure().getGroup();
	/**
	 * Full-scene background, attached first in initBackGround so every later child is drawn over
	 * it.
	 */
	private AndviewContainer mBackGround;
	//NewAssistant提示View
	private Sprite[] mNewAssistantAlerts = new Sprite[4];
	
	
	//每个阵营的武将集合********************************
	private ArrayList<AssistantFigure> mWeiArrayList;
	/**
	 * The four faction lists are indexed by group 0 to 3 in initAssistants and getNewAssistant,
	 * and each is passed to the AssistantsContainer with the same index.
	 */
	private ArrayList<AssistantFigure> mShuArrayList;
	private ArrayList<AssistantFigure> mWuArrayList;
	private ArrayList<AssistantFigure> mTaArrayList;

	//每个阵营的卡牌容器********************************
	private AssistantsContainer[] mAssistantsContainer = new AssistantsContainer[4];
	
	/**
	 * Taken from GameContext when one already exists; otherwise changeEquipButtonClicked builds
	 * one and stores it there.
	 */
	private Backpack mBackpack;
	/**
	 * Set to the player's faction group in initButtons and only logged.
	 */
	private int mFirstTabIndex = 0;
//---cake 副将相关-----cake---------//////////////
	private FoodieView mFoodieView;
	public int mCakeTypeFromSkillTeach ;
	/**
	 * Tab 6 view, created by tabClicked on first use at position 16,61 and kept afterwards.
	 */
	private AssistantGroupSprite mAssistantGroupSprite;
	/**
	 * Compares each dispatched event against every event this scene handles. Most checks are
	 * independent ifs; only goto_get_assistant_view and assistant_list_load_over exclude each
	 * other. The layout of param is fixed by whatever dispatches each event.
	 */
	@Override
	public void onEvent(GameEvent event,Object... param) {
		
		// Removes the change-equip hint that AssistantsContainer holds in a static field, if there
		// is one.
		if(event == GameEvent.ASSISTANT_USE_EQUIP_CHANGE_BUTTON_CLICK){
			if(AssistantsContainer.changeEquipTip != null){
				AssistantsContainer.changeEquipTip.detachSelf();				
			}
		}
		// Removes the level-up hint held statically by AssistantsContainer in the same way.
		if(event == GameEvent.FORCE_TOTOUCH_MONEY_LEVELUP){
			if(AssistantsContainer.containerLevelUp != null){
				AssistantsContainer.containerLevelUp.detachSelf();
			}
		}
		// param[0] is the faction index, 0 to 3, of the alert to hide.
		if(event == GameEvent.clear_assistant_level_up_alert){
			int index = (Integer)param[0];
			mNewAssistantAlerts[index].setVisible(false);
		}
		// The country in param[1] also picks which of the four alerts becomes visible after
		// getNewAssistant has updated the figure.
		if(event == GameEvent.get_new_assistant){//获得副将或升级
			int assistantId = (Integer) param[0];//武将的ID
			int assistantCountry = (Integer) param[1];//武将所属国家
			boolean isNewAssistant = (Boolean) param[2];//是新获得的武将吗
			boolean isAssistantLevelUp = (Boolean)param[3];
			// The event itself is passed in position 3, so getNewAssistant reads the level-up flag
			// at index 4.
			getNewAssistant(assistantId,assistantCountry,isNewAssistant,event,isAssistantLevelUp);
			mNewAssistantAlerts[assistantCountry].setVisible(true);
		}
		
		// param[0] is the upgraded figure. An optional Boolean in param[1] set to false skips the
		// refresh; when it is missing, the refresh runs.
		if(event == GameEvent.assistant_level_up_success){
			AssistantFigure assistantFigure = (AssistantFigure)param[0];
			Boolean isRefresh = true;
			if(param.length>=2){
				isRefresh = (Boolean)param[1];
			}
			if(isRefresh){
				int assistantId = assistantFigure.getAssistantID();
				int assistantCountry = assistantFigure.getGroup();
				// The figure's group picks the container. The container's own figure for that id
				// receives the new quality and the atk, def, life and army values.
				AssistantsContainer assistantsContainer = mAssistantsContainer[assistantCountry];
				int oldindex = assistantsContainer.getAssistantFigureIndex(assistantId);
				AssistantFigure newAssistantFigure = assistantsContainer.getAssistantFigure(oldindex);
				newAssistantFigure.setQuanlity(assistantFigure.getQuanlity());
				newAssistantFigure.setAttrib(Attrib.atk,assistantFigure.getAttrib(Attrib.atk));
				newAssistantFigure.setAttrib(Attrib.def,assistantFigure.getAttrib(Attrib.def));
				newAssistantFigure.setAttrib(Attrib.life,assistantFigure.getAttrib(Attrib.life));
				newAssistantFigure.setAttrib(Attrib.army,assistantFigure.getAttrib(Attrib.army));
				// The new values can change the card order, so the container is sorted again and
				// the selection moves to the assistant's new index. For example, a card at index 3
				// that sorts to 0 is selected at 0, so the same assistant stays on show.
				assistantsContainer.sortAvatars();
				int newindex = assistantsContainer.getAssistantFigureIndex(assistantId);
				AndLog.d(TAG,"level up old:"+oldindex+" new:"+newindex);
				assistantsContainer.setAssistantIndex(newindex);
			}
			
		}
		// Works like the level-up branch, except the figure comes from param[1] and there is no
		// refresh flag.
		if(event == GameEvent.assistant_level_down_success){
			AssistantFigure assistantFigure = (AssistantFigure)param[1];
			int assistantId = assistantFigure.getAssistantID();
			int assistantCountry = assistantFigure.getGroup();
			AssistantsContainer assistantsContainer = mAssistantsContainer[assistantCountry];
			int oldindex = assistantsContainer.getAssistantFigureIndex(assistantId);
			AssistantFigure newAssistantFigure = assistantsContainer.getAssistantFigure(oldindex);
			newAssistantFigure.setQuanlity(assistantFigure.getQuanlity());
			newAssistantFigure.setAttrib(Attrib.atk,assistantFigure.getAttrib(Attrib.atk));
			newAssistantFigure.setAttrib(Attrib.def,assistantFigure.getAttrib(Attrib.def));
			newAssistantFigure.setAttrib(Attrib.life,assistantFigure.getAttrib(Attrib.life));
			newAssistantFigure.setAttrib(Attrib.army,assistantFigure.getAttrib(Attrib.army));
			assistantsContainer.sortAvatars();
			int newindex = assistantsContainer.getAssistantFigureIndex(assistantId);
			AndLog.d(TAG,"level up old:"+oldindex+" new:"+newindex);
			assistantsContainer.setAssistantIndex(newindex);
		}
		
		// Runs only when the first two params are AssistantFigures. param[2] and param[3] are only
		// logged; the orders actually applied come from each figure's getOrderInWar.
		if(event == GameEvent.avatar_order_inwar_changed 
				&& param[0] instanceof AssistantFigure
				&& param[1] instanceof AssistantFigure){
			AssistantFigure f1 = (AssistantFigure)param[0];
			AssistantFigure f2 = (AssistantFigure)param[1];
			int order1 = (Integer)param[2];
			int order2 = (Integer)param[3];
			AndLog.d(TAG, f1.getNickName()+"  "+f1.getGroup()+"   "+order1);
			AndLog.d(TAG, f2.getNickName()+"  "+f2.getGroup()+"   "+order2);
			
			// When both figures share a faction, both orders are copied, and that one container
			// is sorted once.
			if(f1.getGroup()==f2.getGroup()){
				int assistantId = f1.getAssistantID();
				int order = f1.getOrderInWar();
				AssistantsContainer assistantsContainer = mAssistantsContainer[f1.getGroup()];
				int oldindex = assistantsContainer.getAssistantFigureIndex(assistantId);
				AssistantFigure newAssistantFigure = assistantsContainer.getAssistantFigure(oldindex);
				newAssistantFigure.setOrderInWar(order);
				// The second figure is looked up by its own id in the same container before the
				// single sort, so both changed orders settle in one pass; the selection then
				// follows f1.
				AssistantFigure newAssistantFigure2 = assistantsContainer.getAssistantFigure(assistantsContainer.getAssistantFigureIndex(f2.getAssistantID()));
				newAssistantFigure2.setOrderInWar(f2.getOrderInWar());
				assistantsContainer.sortAvatars();
				int newindex = assistantsContainer.getAssistantFigureIndex(assistantId);
				AndLog.d(TAG,"level up old:"+oldindex+" new:"+newindex);
				assistantsContainer.setAssistantIndex(newindex);
			}else{
				// When the factions differ, each figure updates its own container. The loop walks
				// every param, but only indexes 0 and 1 pass the instanceof test, because 2 and 3
				// are Integers. Each container is sorted and its selection moved to its changed
				// figure.
				for(int i=0;i<param.length;i++){
					if(param[i] instanceof AssistantFigure){
						AssistantFigure f = (AssistantFigure)param[i];
						int assistantId = f.getAssistantID();
						int order = f.getOrderInWar();
						AssistantsContainer assistantsContainer = mAssistantsContainer[f.getGroup()];
						int oldindex = assistantsContainer.getAssistantFigureIndex(assistantId);
						AssistantFigure newAssistantFigure = assistantsContainer.getAssistantFigure(oldindex);
						// The order is narrowed to byte here, unlike in the same-faction branch.
						newAssistantFigure.setOrderInWar((byte)order);
						long start = System.currentTimeMillis();
						assistantsContainer.sortAvatars();
						long end = System.currentTimeMillis();
						AndLog.d(TAG, "TimeCost:"+(end-start)+"ms");
						int newindex = assistantsContainer.getAssistantFigureIndex(assistantId);
						AndLog.d(TAG,"level up old:"+oldindex+" new:"+newindex);
						assistantsContainer.setAssistantIndex(newindex);
						
					}
				}
				
			}
			
		}
		
		// Event route to the recruitment tab, with the same effect as tapping tab 4.
		if(event == GameEvent.goto_get_assistant_view){
			tabClicked((byte)4);
		}
		else if(event == GameEvent.assistant_list_load_over){//武将列表读取完毕
			// param[0] is the tab whose list finished loading. That tab, the close button pair
			// and, if visible, its alert are re-attached so they sit above the new content; idx
			// must be below 4 for the alert lookup.
			int idx = (Integer)param[0];
			AndLog.d(TAG, "assistant list loaded, idx="+idx);
			mTabs[idx].detachSelf();
			AssistantScene.this.attachChild(mTabs[idx]);
			//去除遮罩后,重新attachchild page / close button
			mCloseButtonBg.detachSelf();
			attachChild(mCloseButtonBg);
			mCloseButton.detachSelf();
			attachChild(mCloseButton);
			if(mNewAssistantAlerts[idx].isVisible()){
				mNewAssistantAlerts[idx].detachSelf();
				AssistantScene.this.attachChild(mNewAssistantAlerts[idx]);
				GameContext.showAnnouncement();
			}
			
		}
		// The level is checked on each upgrade event. From level 14 the tab 5 mask is detached and
		// from level 24 the tab 6 mask, both on the update thread because they change scene
		// children. The masks are visual only: tabClicked checks the level itself.
		if(event == GameEvent.player_upgrade){
			if(GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)>=14){
				GameContext.getEngine().runOnUpdateThread(new Runnable(){

					@Override
					public void run() {
						mBlockSprite.detachSelf();
						
					}});
				
			}
			if(GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)>=24){
				GameContext.getEngine().runOnUpdateThread(new Runnable(){

					@Override
					public void run() {
						mBlockTab7Sprite.detachSelf();
						
					}});
				
			}
		}
	}


	/**
	 * Applies a get_new_assistant event to the matching figure in the faction list, records alert
	 * and flag data in the assistants database, then dispatches refresh_assistant_sprite with the
	 * same id, country and flags. A country outside 0 to 3 gives an empty list, so no figure is
	 * updated but the refresh event is still sent.
	 */
	private void getNewAssistant(Object... param){
		int newAssistantID = (Integer) param[0];//武将的ID
		int newAssistantCountry = (Integer) param[1];//武将所属国家
		boolean isNewAssistant = (Boolean) param[2];//是新获得的武将吗
		// Index 4, not 3, because index 3 holds the GameEvent that onEvent passes through.
		boolean isAssistantLevelUp = (Boolean)param[4];
		int assistantNum = GameContext.getAssistantsDatabase().getAssistantsNum();
		AndLog.d(TAG,"id:"+newAssistantID+" country:"+newAssistantCountry+" isnew:"+isNewAssistant+" num:"+assistantNum);
		ArrayList<AssistantFigure> assistantFigures;
		switch(newAssistantCountry){
		case 0:
			assistantFigures = mWeiArrayList;
			break;
		case 1:
			assistantFigures = mShuArrayList;
			break;
		case 2:
			assistantFigures = mWuArrayList;
			break;
		case 3:
			assistantFigures = mTaArrayList;
			break;
		default:
			assistantFigures = new ArrayList<AssistantFigure>();
			break;
		}
		
		
		AssistantsTable table = GameContext.getConfigTableFacade().AssistantsTable;
		// Figures are matched by their user ID; every match is updated, and with no match the list
		// stays unchanged.
		for(int i=0;i<assistantFigures.size();i++){
			
			AssistantFigure assistantFigure =   assistantFigures.get(i);
			
			if(assistantFigure.getUser().getID() == newAssistantID){
				
				// A newly obtained assistant takes its war order and equipment from the local
				// databases and starts at quality 1, skill level 1 and 0 skill experience.
				if(isNewAssistant){
					assistantFigure.setOrderInWar(GameContext.getAssistantsDatabase().getAssistantFigureById((int)assistantFigure.getUser().getID()).getOrderInWar());
					
					EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
					ArrayList<Equip> equips = mEquipDatabase.getEquipByUserID((int)assistantFigure.getUser().getID());
					// Each equip stored under this assistant's user ID is put on the figure, in
					// database order.
					for(int j = 0;j<equips.size();j++){
						assistantFigure.putonEquip(equips.get(j));
					}
					

					assistantFigure.setQuanlity(1);
					
					assistantFigure.setmSkillLevel(1);
					assistantFigure.setmCurrentSkillExperence(0);
				}else{//可能是升级
					//从本地数据库获得副将信息
					AssistantFigure assistantFigureInDB = GameContext.getAssistantsDatabase().getAssistantFigureById(newAssistantID);
					// On this path only life, army, quality, skill level and skill experience are
					// copied from the database record; atk and def stay as they are.
					assistantFigure.setAttrib(Attrib.life, assistantFigureInDB.getAttrib(Attrib.life));
					assistantFigure.setAttrib(Attrib.army, assistantFigureInDB.getAttrib(Attrib.army));
					assistantFigure.setQuanlity(assistantFigureInDB.getQuanlity());
					
					assistantFigure.setmSkillLevel(assistantFigureInDB.getmSkillLevel());
					assistantFigure.setmCurrentSkillExperence(assistantFigureInDB.getmCurrentSkillExperence());
				}
				//没有升级标记，则这个武将就是新获得的
				if(!GameContext.getAssistantsDatabase().getIfLevelUp((int)assistantFigure.getUser().getID())&&
												!GameContext.getAssistantsDatabase().getIfSkillLevelUp((int)assistantFigure.getUser().getID())){
					// The faction's new-assistant count rises only while neither flag is set for
					// this id. A flag is set just below, so later events for the same id do not
					// count it again until both flags are false once more.
					GameConfigs.updateNewAssistantNum((byte)assistantFigure.getGroup(),1);
				}
				// New or levelled-up assistants get the level-up flag; every other call gets the
				// skill level-up flag instead.
				if(isNewAssistant||isAssistantLevelUp){
					GameContext.getAssistantsDatabase().setIfLevelUp((int)assistantFigure.getUser().getID(),true);
				}else{
					GameContext.getAssistantsDatabase().setIfSkillLevelUp((int)assistantFigure.getUser().getID(),true);
				}
				
			}
		}
		
		// Sent even when no figure matched, so listeners refresh from the raw event values.
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_assistant_sprite,
				newAssistantID,newAssistantCountry,isNewAssistant,isAssistantLevelUp);
	}
	
	/**
	 * Shows the backpack for one assistant, with listener 0 as the backpack listener and listener
	 * 1 as the try-on listener, so the array must hold at least two entries. The first call builds
	 * the Backpack on a new thread behind the loading view and stores it in GameContext. Later
	 * calls reuse it, enable clicks again and point it at the new assistant.
	 */
	public void changeEquipButtonClicked(BackpackListener[] mbackpackListener,final int assistantID){
		mBackpack = GameContext.mContext.getBackpack();
		if(mBackpack==null){

			UiTools.showLoadingView(true);
			new Thread(new Runnable(){

				@Override
				public void run() {
					mBackpack = new Backpack(assistantID);

					mBackpack.setListener(mbackpackListener[0]);
					mBackpack.setTryOnListener(mbackpackListener[1]);
					GameContext.mContext.setBackpack(mBackpack);
					mBackpack.setPosition(0,0);
					UiTools.showLoadingView(false);
					mBackpack.setIsShowInAvatarInfScene(false);
					mBackpack.show();
					
				}}).start();
		}
		else{
			mBackpack.setCanClick(true);
			mBackpack.setListener(mbackpackListener[0]);
			mBackpack.setTryOnListener(mbackpackListener[1]);
			mBackpack.setCurrentBackpackUser(assistantID);
	
			mBackpack.setIsShowInAvatarInfScene(false);
			mBackpack.show();
		}
	}

	/**
	 * Resource facade used for every tab, button and icon texture in this scene.
	 */
	private ResourceFacade mResource;
	private Scene mBackScene;//返回的场景
	/**
	 * Skill panel built once in the constructor and attached when needed by showAssistantSkill.
	 */
	private AssistantSkillShow mAssistantSkillShow;
	private final AndviewContainer[] backgrounds = new AndviewContainer[3];//缓存背景，不用每次都去getDefBackground()，直接用，提高效率
	/**
	 * Builds one 800 by 480 card background: a 434-high panel, the info frame at 353,13, the
	 * jm_dengji, jm_skill, army32, def32, atk32 and hp32 icons, and three text sprites. The icons
	 * use fixed pixel positions, so moving the info frame means moving them as well.
	 * prepareResource calls this three times.
	 */
	private AndviewContainer getDefBackground(){
		AndviewContainer cont = new AndviewContainer(800, 480);
		// This local hides the mBackGround field, which is not touched here.
		final AndviewContainer mBackGround;
		final AndviewContainer mInfoBg;
		ResourceFacade mResource = GameContext.getResourceFacade();
		mBackGround = UiTools.getWhiteGray2Rect(800,434,4);
		cont.attachChild(mBackGround);
		mInfoBg = UiTools.createAssistantInfoBg(false);
		mInfoBg.setPosition(353,13);
		cont.attachChild(mInfoBg);
		final Sprite qualityIcon = new Sprite(361,25,mResource.getTextureRegion("jm_dengji.png"));
		cont.attachChild(qualityIcon);
		final Sprite skillIcon = new Sprite(360,215,mResource.getTextureRegion("jm_skill.png"));
		cont.attachChild(skillIcon);
		final Sprite armyIcon = new Sprite(383,60,mResource.getTextureRegion("army32.png"));
		cont.attachChild(armyIcon);
		final Sprite defIcon = new Sprite(384,95,mResource.getTextureRegion("def32.png"));
		
		cont.attachChild(defIcon);
		final Sprite atkIcon = new Sprite(382,131,mResource.getTextureRegion("atk32.png"));
		cont.attachChild(atkIcon);
		final Sprite hpIcon = new Sprite(385,168,mResource.getTextureRegion("hp32.png"));
		cont.attachChild(hpIcon);
		
		//伤害、技能加成、技能教学（主将等级）文字
		final Sprite harmSprite = new Sprite(360,267,mResource.getTextureRegion("jm_harm.png"));
		cont.attachChild(harmSprite);
		final Sprite skillAdditionSprite = new Sprite(360,317,mResource.getTextureRegion("jm_jiacheng.png"));
		cont.attachChild(skillAdditionSprite);
		// Resized to 36 by 22 to fit at 430,321 beside the label above it.
		final Sprite skillTeachLevelSprite = new Sprite(430,321,mResource.getTextureRegion("jm_avatarlv_s.png"));
		skillTeachLevelSprite.setSize(36, 22);
		cont.attachChild(skillTeachLevelSprite);
		
		final Sprite xuetiao = new Sprite(0, 0, mResource.getTextureRegion("jm_xuetiao.png"));
		cont.attachChild(xuetiao);
		return cont;
	}
	
	
	/**
	 * Construction order sets the draw stack: initBackGround attaches the background before the
	 * cards and buttons. The listener is registered only after the containers exist, so later
	 * events find them. mBlockSprite and mBlockTab7Sprite are field initialisers and already exist
	 * when initButtons uses them.
	 */
	public AssistantScene(Scene backScene){
		mBackScene = backScene;
		mResource = GameContext.getResourceFacade();
		initBackGround();
		GameContext.getGameEventDispatcher().registerListener(this);
		
		mAssistantSkillShow = new AssistantSkillShow(true,false,false);
		// Only the return button has an effect: it detaches and unregisters the panel. The OK
		// button does nothing.
		mAssistantSkillShow.setButtonsListener(new SkillInfoViewListener(){
			@Override
			public void onReturnClicked() {
				skillShowViewCloseButtonClicked();
			}
			@Override
			public void onOkClicked() {
				
			}});
	}
	
	private AssistantGetViewNew mAssistantGetView;
	/**
	 * Null until the first successful recruitment info response.
	 */
	public AssistantGetViewNew getGetAssistantsView(){
		return mAssistantGetView;
	}
	/**
	 * Read by close(), which then dispatches refresh_gold_alliance_view once and clears the flag.
	 */
	public void setIsFromGoldAlliance(boolean isFromGoldAlliance){
		mIfFromGoldAllianceView = isFromGoldAlliance;
	}
	/**
	 * Has no effect until the recruitment view exists. goToTenPumpingViewFromStage passes its zoom
	 * flag through initAssistantGetView for the first build.
	 */
	public void setTenPumpingButtonZooming(boolean isZooming){
		if(mAssistantGetView!=null){
			mAssistantGetView.setTenPumpingButtonZooming(isZooming);
		}
	}
	/**
	 * Loads the panel for the given assistant, then attaches and registers it only when it has no
	 * parent, so repeated calls while it is open do not attach it twice.
	 */
	public void showAssistantSkill(int assistantID,int assistantLevel,int skillLevel,int skillExp){
		GameContext.toast("加载中");
		mAssistantSkillShow.showAssistantSkill(assistantID, assistantLevel, skillLevel, skillExp,false,true);
		if(!mAssistantSkillShow.hasParent()){
			attachChild(mAssistantSkillShow);
			registerTouchArea(mAssistantSkillShow);
		}
		
	}
	/**
	 * Requests recruitment info and builds the view only when the response arrives, so a caller
	 * that checks mAssistantGetView right after this call still sees null. The loading view is
	 * hidden on every path: send failure, either response code and a missing connection.
	 */
	private void initAssistantGetView(final int index, final boolean isTenPumpingButtonZooming){
	 UiTools.showLoadingView(true);
		Request mRequest = RequestFactory
				.createRequest(CommandID.request_assistant_get_info);
		mRequest.Callback = new Callback(){

			@Override
			public void onSendFailed(Transaction transaction) {
				
				AndLog.d(TAG, "获取副将招募信息失败Failed");
				GameContext.toast("获取副将招募信息失败Failed");
				UiTools.showLoadingView(false);
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				// Response code 0 means success; any other code only shows a toast.
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					AndLog.d(TAG, "获取副将招募信息成功");
					// Field 10 is read as four ints, the current time and then three start times,
					// followed by three bytes. The read order must match the server's layout, or
					// every value after a mismatch is shifted.
					Field mField = mResponse.getField((byte)10);
					ByteStreamReader reader = new ByteStreamReader(mField.getValue());
					int mCurrentTime = reader.getInt();
					int mStartTime1 = reader.getInt();
					int mStartTime2 = reader.getInt();
					int mStartTime3 = reader.getInt();
					byte mFreeLeftTimes = reader.getByte();
					byte mDCState = reader.getByte();
					byte mLBState = reader.getByte();
					AndLog.d(TAG, mStartTime1+"   "+mStartTime2+"    "+mStartTime3 +"    "+mCurrentTime + "   "+ mFreeLeftTimes+"    "+mDCState+"   "+mLBState);
					mAssistantGetView = new AssistantGetViewNew(mStartTime1,mStartTime2,mStartTime3,mCurrentTime, mFreeLeftTimes, mDCState, mLBState);
					mAssistantGetView.setTenPumpingButtonZooming(isTenPumpingButtonZooming);
					
					// The view is attached and registered, and the arrows hidden and unregistered,
					// because recruitment has no cards to page.
					AssistantScene.this.attachChild(mAssistantGetView);
					AssistantScene.this.registerTouchArea(mAssistantGetView);
					AssistantScene.this.unregisterTouchArea(mDirectionButtons[0]);
					AssistantScene.this.unregisterTouchArea(mDirectionButtons[1]);
					mDirectionButtons[0].setVisible(false);
					mDirectionButtons[1].setVisible(false);
					
					// The tab is re-stacked on the update thread so the selected tab is drawn
					// above the new view.
					GameContext.getEngine().runOnUpdateThread(new Runnable(){

						@Override
						public void run() {
							
							mTabs[index].detachSelf();
							AssistantScene.this.attachChild(mTabs[index]);
							
							GameContext.showAnnouncement();
						}});
					// The guide is shown only after the view is attached.
					GuideSystem.getInstance().show();
				} else {
					AndLog.d(TAG, "获取副将招募信息失败");
					GameContext.toast("获取副将招募信息失败");
				}
				UiTools.showLoadingView(false);
			}

		};

		// A client that is not connected throws before any callback runs, so this catch is the
		// only place the loading view is hidden in that case.
		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
			UiTools.showLoadingView(false);
		}
	}

	/**
	 * Undoes showAssistantSkill: detaches the panel and stops it receiving touches.
	 */
	private void skillShowViewCloseButtonClicked(){
		mAssistantSkillShow.detachSelf();
		unregisterTouchArea(mAssistantSkillShow);
	}

	/**
	 * Changes the scene that close() returns to.
	 */
	public void setBackScene(Scene backScene){
		mBackScene = backScene;		
	}
	/**
	 * The call order sets the draw stack: background first, then cards, then buttons.
	 */
	private void initBackGround(){
		mBackGround = UiTools.getAssistantBg();
		AssistantScene.this.attachChild(mBackGround);
		
		initAssistants();

		initButtons();
	}

	
	/**
	 * Sorts every database figure into the four faction lists by group and drops groups outside 0
	 * to 3. Each list then seeds the container with the same index, and all four are placed at
	 * 0,46 below the tab row. The containers are not attached here; tabClicked attaches the one on
	 * show.
	 */
	private void initAssistants(){
		long start = System.currentTimeMillis();
		ArrayList<AssistantFigure> mAssistantFigures = GameContext.getAssistantsDatabase().getAssistantFigures();
		mWeiArrayList = new ArrayList<AssistantFigure>();
		mShuArrayList = new ArrayList<AssistantFigure>();
		mWuArrayList = new ArrayList<AssistantFigure>();
		mTaArrayList = new ArrayList<AssistantFigure>();	
		
		//**************************************************************************************
		for(AssistantFigure assistantFigure:mAssistantFigures){
			
			switch((byte)assistantFigure.getGroup()){
			
			case 0:
				mWeiArrayList.add(assistantFigure);
				break;
			case 1:
				mShuArrayList.add(assistantFigure);
				break;
			case 2:
				mWuArrayList.add(assistantFigure);
				break;
			case 3:
				mTaArrayList.add(assistantFigure);
				break;
			default:
				break;
			}
		}
		
		//实例化卡牌容器********************************
		mAssistantsContainer[0] =new AssistantsContainer(mWeiArrayList);
		mAssistantsContainer[1] =new AssistantsContainer(mShuArrayList);
		mAssistantsContainer[2] =new AssistantsContainer(mWuArrayList);
		mAssistantsContainer[3] =new AssistantsContainer(mTaArrayList);
		//添加卡牌容器*********************************
		for(int i=0;i<4;i++){
			mAssistantsContainer[i].setPosition(0, 46);
		}
		long end = System.currentTimeMillis();
		// The duration is divided by 1000, so the log shows whole seconds and anything under one
		// second prints as 0.
		AndLog.d("AssistantScene", "Init Assistant Time Cost:"+(end-start)/1000);

		
	}
	
	/**
	 * Creates the close button, seven tabs, two arrows and four alerts, attaching and registering
	 * each. Tab 4 starts selected, so mCurrentIndex is set to 4 and no faction container is
	 * attached at start.
	 */
	private void initButtons(){
		
		mCloseButtonBg = new Sprite(730,0,mResource.getTextureRegion("upright.png"));
		AssistantScene.this.attachChild(mCloseButtonBg);
		
		 mCloseButton = new AnimButton(55,54) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				close();
			}
		};
		
		mCloseButton.setContent(new Sprite(0, 0,mResource.getTextureRegion("jm_close.png")));
		mCloseButton.setPosition(737, 4);
		AssistantScene.this.attachChild(mCloseButton);
		AssistantScene.this.registerTouchArea(mCloseButton);
		for (int i = 0; i < mTabs.length; i++) {
			mTabsSelectedSprites[i] = new Sprite(0,0,mResource.getTextureRegion(mTabsSelectedContents[i]));
			
			final int temp = i;
			// Each tab keeps its own index in temp. A tap plays the change sound only for a
			// different tab, and is ignored while the recruitment view reports that it is getting
			// assistants.
			mTabs[i] = new AndButton3(83,48) {

				@Override
				protected void onClick(AndButton3 andButton3) {
					if(temp!=mCurrentIndex){
						MyMusicManager.getInstance().play(MyMusicManager.CHANGE_TAB);
					}
					if(mAssistantGetView==null||(!mAssistantGetView.getIsGetingAssistants())){
						tabClicked((byte)temp);
					}
				}
			};
			mTabs[i].setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_label.png")));
			mTabs[i].setSelectedBg(new Sprite(0, 0, mResource.getTextureRegion(mTabsSelectedBg[i])));
			mTabs[i].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsNormalContents[i])));
			// Tabs are spaced 83 pixels apart from x 18, so tab 2 sits at 2*83+18 = 184.
			mTabs[i].setPosition(i * 83+18, 4);

			AssistantScene.this.attachChild(mTabs[i]);
			AssistantScene.this.registerTouchArea(mTabs[i]);
			//给第6个Tab内加一个遮罩——>canteenTab
			if(i==5&&GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)<14){
				mBlockSprite.setScale(26/mBlockSprite.getWidth(), 36/mBlockSprite.getHeight());
				mBlockSprite.setAlpha(0.5f);
				mBlockSprite.setPosition((mTabs[i].getWidth()-mBlockSprite.getWidth())/2,(mTabs[i].getHeight()-mBlockSprite.getHeight())/2);
				mTabs[i].attachChild(mBlockSprite);
			}
			//将星录遮罩设定
			if(i==6&&GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)<24){
				// The same treatment with the second mask sprite, for tab 6 below level 24.
				mBlockTab7Sprite.setScale(26/mBlockTab7Sprite.getWidth(), 36/mBlockTab7Sprite.getHeight());
				mBlockTab7Sprite.setAlpha(0.5f);
				mBlockTab7Sprite.setPosition((mTabs[i].getWidth()-mBlockTab7Sprite.getWidth())/2,(mTabs[i].getHeight()-mBlockTab7Sprite.getHeight())/2);
				mTabs[i].attachChild(mBlockTab7Sprite);
			}
			// Recomputed on each loop pass, always with the same value.
			AvatarFigure af = GameContext.getUser().getAvatarFigure();
			mFirstTabIndex = af.getGroup();
			AndLog.d(TAG, "first tab idx="+mFirstTabIndex);
			// Tab 4 is the starting tab: it is selected, and its selected content is centred and
			// moved 5 pixels down.
			if(i == 4){
				mTabs[i].setSelected(true);
				mTabs[i].setContent(mTabsSelectedSprites[i]);
				mTabs[i].setContentPosition(mTabs[i].getWidth()/2-mTabsSelectedSprites[i].getWidth()/2, 
						mTabs[i].getHeight()/2-mTabsSelectedSprites[i].getHeight()/2+5);
			}else{
				mTabs[i].setSelected(false);
			}
		}
		// Replaces the player's group, which the field initializer gave mCurrentIndex, so arrow
		// clicks are ignored until a faction tab is chosen.
		mCurrentIndex = (byte)4;

		//方向键***********************************
		
		mDirectionButtons[0] = new AnimButton(42,58) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				directionButtonsClicked(false);
			}
			
		};
		Sprite directionContent = new Sprite(0, 0,mResource.getTextureRegion("jm_arrow.png"));
		// Both arrows use jm_arrow.png, and the left one is mirrored.
		directionContent.setFlippedHorizontal(true);
		mDirectionButtons[0].setContent(directionContent);
		mDirectionButtons[0].setPosition(1, 222);
		AssistantScene.this.registerTouchArea(mDirectionButtons[0]);
		AssistantScene.this.attachChild(mDirectionButtons[0]);
		
		mDirectionButtons[1] = new AnimButton(42,58) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				// The left arrow passes false as isLeftOne and the right arrow passes true.
				directionButtonsClicked(true);
			}
			
		};
		mDirectionButtons[1].setContent(new Sprite(0,0,mResource.getTextureRegion("jm_arrow.png")));
		mDirectionButtons[1].setPosition(757, 222);
		AssistantScene.this.registerTouchArea(mDirectionButtons[1]);
		AssistantScene.this.attachChild(mDirectionButtons[1]);
		
		
		//****************************************************

		for(int i=0;i<4;i++){
			// One alert per faction tab, placed at the tab's right edge minus 21, so for tab 1 at
			// x 101 it sits at 101 plus the tab width minus 21. It is visible only when
			// GameConfigs reports at least one new assistant for that faction.
			mNewAssistantAlerts[i] = new Sprite(mTabs[i].getX()+mTabs[i].getWidth()-21,0,mResource.getTextureRegion("notify.png"));
			AssistantScene.this.attachChild(mNewAssistantAlerts[i]);
			if(GameConfigs.getNewAssistantNum((byte)i)<1){				
				mNewAssistantAlerts[i].setVisible(false);
			}else{
				mNewAssistantAlerts[i].setVisible(true);
			}
		}
		// Registers tabs 0 to 4 and the arrows again; with mCurrentIndex at 4, no container is
		// attached.
		registerAllTouchAreaOrNot(true);
	}

	/**
	 * Turns off zoom effects and, if AssistantGetView counted any recruited assistants, zeroes
	 * that static count and syncs with the server. It leaves the scene on tab 4 before switching
	 * to mBackScene, then sets mCurrentIndex back to the player's group after tabClicked set it to
	 * 4. The skill-teach and gold-alliance flags each trigger one refresh and are then cleared.
	 */
	public void close(){
		if(mFoodieView!=null){
			mFoodieView.setIsLastAssistantCardZooming(false);
		}
		this.setTenPumpingButtonZooming(false);
		if(AssistantGetView.getAssistantNum > 0){
			AssistantGetView.getAssistantNum = 0;
			GameContext.mLrsgProcedure.synchrodataToServer(false,true);
		}
		tabClicked((byte)4);
		mCurrentIndex = (byte)GameContext.getUser().getAvatarFigure().getGroup();
		GameContext.setCurrentScene(mBackScene);
		if(mIfGotoSkillTeachWhenClose){
			mIfGotoSkillTeachWhenClose = false;
			if(GameContext.getSkillTeachDialog() != null)
				GameContext.getSkillTeachDialog().refreshCakeCard();
		}
		if(mIfFromGoldAllianceView){
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_gold_alliance_view);
			mIfFromGoldAllianceView = false;
		}
	}
	
	/**
	 * Pages the faction container on show; on tab 4 there is no container, so the click is
	 * ignored.
	 */
	private void directionButtonsClicked(boolean isLeftOne){
		if(mCurrentIndex == 4)return;
		mAssistantsContainer[mCurrentIndex].directButtonClicked(isLeftOne);
		
	}

	/**
	 * Both masks use the same texture and are created as field initialisers, so they exist before
	 * the constructor calls initButtons.
	 */
	private Sprite mBlockSprite = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("tb051.png"));
	private Sprite mBlockTab7Sprite = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("tb051.png"));
	public boolean mIfGotoRobCakeImmediately = false;
	/**
	 * Read and cleared in close(), which then refreshes the skill-teach dialog's cake card once if
	 * that dialog exists.
	 */
	public boolean mIfGotoSkillTeachWhenClose = false;
	/**
	 * Set through setIsFromGoldAlliance and read and cleared in close().
	 */
	public boolean mIfFromGoldAllianceView = false;
	/**
	 * Switches the scene to tab index. Below level 14 tab 5, and below level 24 tab 6, is refused
	 * with a toast and nothing else changes. Otherwise every tab is deselected, every faction
	 * container and extra view is detached and unregistered, and the chosen tab is selected before
	 * its view is attached. For example, tabClicked(2) ends with mAssistantsContainer[2] attached,
	 * showing card 0, and mCurrentIndex at 2.
	 */
	public void tabClicked(final Byte index){
		if(index==5&&GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)<14){
			GameContext.toast("【吃货最萌】玩法14级开放");
		}else if(index == 6 && GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)<24){
			GameContext.toast("【将星录】玩法24级开放");
		}
		else{	
			//恢复Foodie效果
			if(mFoodieView!=null){
				// Any tab change first clears the FoodieView flag; the tab 5 branch sets it again
				// below.
				mFoodieView.setIsInFoodieView(false);
			}
			mCurrentIndex = index;
			for(int i = 0;i<4;i++){
				mTabs[i].setSelected(false);
				mTabs[i].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsNormalContents[i])));
				unregisterTouchArea(mAssistantsContainer[i]);
				mAssistantsContainer[i].detachSelf();
			}
			mTabs[4].setSelected(false);
			mTabs[4].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsNormalContents[4])));
			mTabs[5].setSelected(false);
			mTabs[5].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsNormalContents[5])));
			mTabs[6].setSelected(false);
			mTabs[6].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsNormalContents[6])));
			if(mAssistantGetView!=null){
				unregisterTouchArea(mAssistantGetView);
				mAssistantGetView.detachSelf();
			}
			
			if(mFoodieView!=null){
				
				unregisterTouchArea(mFoodieView);
				mFoodieView.detachSelf();
			}
			if(mAssistantGroupSprite!=null){
				unregisterTouchArea(mAssistantGroupSprite);
				mAssistantGroupSprite.detachSelf();
			}
			// The selected content is centred using the size of the cached selected sprite and
			// moved 5 pixels down.
			mTabs[index].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsSelectedContents[index])));
			mTabs[index].setContentPosition(mTabs[index].getWidth()/2-mTabsSelectedSprites[index].getWidth()/2, 
					mTabs[index].getHeight()/2-mTabsSelectedSprites[index].getHeight()/2+5);
			mTabs[index].setSelected(true);
			// For a faction tab, the shared backgrounds are passed to the container and it is
			// sorted again before its first card is shown.
			if(index < 4 ){
				long start = System.currentTimeMillis();
				mAssistantsContainer[index].setDefBackgrounds(backgrounds);
				mAssistantsContainer[index].sortAvatars();//当阵营改变的时候要重新获取新Avatar
				long end = System.currentTimeMillis();
				AndLog.d(TAG, "click tab time cost:"+(end-start)+"ms");
				mAssistantsContainer[index].setAssistantIndex(0);
				
				AssistantScene.this.attachChild(mAssistantsContainer[index]);
				AssistantScene.this.registerTouchArea(mAssistantsContainer[index]);
				// The arrows are detached and re-attached after the container so they draw on top
				// of it.
				mDirectionButtons[0].detachSelf();
				mDirectionButtons[1].detachSelf();
				
				AssistantScene.this.attachChild(mDirectionButtons[0]);
				AssistantScene.this.attachChild(mDirectionButtons[1]);
				AssistantScene.this.registerTouchArea(mDirectionButtons[0]);
				AssistantScene.this.registerTouchArea(mDirectionButtons[1]);
				mDirectionButtons[0].setVisible(true);
				mDirectionButtons[1].setVisible(true);
				mAssistantsContainer[index].onShow(true,index);
				mTabs[index].detachSelf();
				AssistantScene.this.attachChild(mTabs[index]);	
				
				GameContext.showAnnouncement();
				
			}else if(index == 4){
				// Recruitment needs a connected client and GameContext.isCanGetPrice; otherwise
				// the network dialog is shown and no view is attached.
				if(GameContext.getClient().isConnected() && GameContext.isCanGetPrice){
					
					// On first use the view is only requested here. The null check below then
					// still fails, and the response callback attaches the view instead.
					if(mAssistantGetView == null){
						initAssistantGetView(index, false);						
					}
					if(mAssistantGetView != null){
						mAssistantGetView.setIsGetingAssistants(false);
						GameContext.getEngine().runOnUpdateThread(new Runnable(){

							@Override
							public void run() {
								
								AssistantScene.this.attachChild(mAssistantGetView);
								AssistantScene.this.registerTouchArea(mAssistantGetView);
								AssistantScene.this.unregisterTouchArea(mDirectionButtons[0]);
								AssistantScene.this.unregisterTouchArea(mDirectionButtons[1]);
								mDirectionButtons[0].setVisible(false);
								mDirectionButtons[1].setVisible(false);
								mTabs[index].detachSelf();
								AssistantScene.this.attachChild(mTabs[index]);	
								GameContext.showAnnouncement();
								
							}});
					}
				}else{
					GameContext.showNetWorkConnectionDialog();
				}
			}else if(index == 5){
				// The FoodieView is built on first use and kept; it is reset and marked as shown
				// on every visit.
				if(mFoodieView == null){//如果没有foodieview则创建
					mFoodieView = new FoodieView();	
					}
					if(mFoodieView!=null){
						GameContext.getEngine().runOnUpdateThread(new Runnable(){

							@Override
							public void run() {
								
								AssistantScene.this.attachChild(mFoodieView);
								AssistantScene.this.registerTouchArea(mFoodieView);
								AssistantScene.this.unregisterTouchArea(mDirectionButtons[0]);
								AssistantScene.this.unregisterTouchArea(mDirectionButtons[1]);
								mDirectionButtons[0].setVisible(false);
								mDirectionButtons[1].setVisible(false);
								mTabs[index].detachSelf();
								AssistantScene.this.attachChild(mTabs[index]);	
								GameContext.showAnnouncement();
								
							}});
						//重置FoodieView
						mFoodieView.resetFoodieView();
						mFoodieView.setIsInFoodieView(true);
						//若当前GuideId为316则变成319
						if(GuideSystem.getInstance().getCurrentGuideId() == 316){
							GuideSystem.getInstance().setCurrentGuideId(319);
							GuideSystem.getInstance().show();
						}
					}
			}else if(index == 6){
				if(mAssistantGroupSprite == null){
					mAssistantGroupSprite = new AssistantGroupSprite();
					mAssistantGroupSprite.setPosition(16, 61);
				}
				// Attached on the update thread like the other extra views, with the arrows hidden
				// and unregistered.
				GameContext.getEngine().runOnUpdateThread(new Runnable(){

					@Override
					public void run() {
						
						AssistantScene.this.attachChild(mAssistantGroupSprite);
						AssistantScene.this.registerTouchArea(mAssistantGroupSprite);
						AssistantScene.this.unregisterTouchArea(mDirectionButtons[0]);
						AssistantScene.this.unregisterTouchArea(mDirectionButtons[1]);
						mDirectionButtons[0].setVisible(false);
						mDirectionButtons[1].setVisible(false);
						mTabs[index].detachSelf();
						AssistantScene.this.attachChild(mTabs[index]);	
						
						GameContext.showAnnouncement();
					}});	
			}
			// Queued after the branch's own task. It re-attaches the close button pair and all
			// four alerts, each keeping its visibility, so they draw above the new view.
			GameContext.getEngine().runOnUpdateThread(new Runnable(){

				@Override
				public void run() {
					mCloseButtonBg.detachSelf();
					AssistantScene.this.attachChild(mCloseButtonBg);
					mCloseButton.detachSelf();
					AssistantScene.this.attachChild(mCloseButton);
					for(int i=0;i<mNewAssistantAlerts.length;i++){	
						mNewAssistantAlerts[i].detachSelf();
					    AssistantScene.this.attachChild(mNewAssistantAlerts[i]);	
					}
					//去除遮罩后,重新attachchild page / close button
					GameContext.showAnnouncement();
				}});		
		
		}
	}
	/**
	 * Opens tab 4 from another stage, with the ten-pumping button zooming when the view is built
	 * for the first time. The index is fixed at 4, so the level check never stops it. Unlike
	 * tabClicked, it leaves tab 6 and mAssistantGroupSprite untouched and shows no announcement.
	 */
	public void goToTenPumpingViewFromStage(){
		final Byte index = (byte)4;
		if(index==5&&GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)<14){
			GameContext.toast("【吃货最萌】玩法14级开放");
		}else{	
			//恢复Foodie效果
			if(mFoodieView!=null){
				mFoodieView.setIsInFoodieView(false);
			}
			mCurrentIndex = index;
			for(int i = 0;i<4;i++){
				mTabs[i].setSelected(false);
				mTabs[i].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsNormalContents[i])));
				unregisterTouchArea(mAssistantsContainer[i]);
				mAssistantsContainer[i].detachSelf();
			}
			mTabs[4].setSelected(false);
			mTabs[4].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsNormalContents[4])));
			mTabs[5].setSelected(false);
			mTabs[5].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsNormalContents[5])));
			if(mAssistantGetView!=null){
				unregisterTouchArea(mAssistantGetView);
				mAssistantGetView.detachSelf();
			}
			
			if(mFoodieView!=null){
				
				unregisterTouchArea(mFoodieView);
				mFoodieView.detachSelf();
			}
			mTabs[index].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsSelectedContents[index])));
			mTabs[index].setContentPosition(mTabs[index].getWidth()/2-mTabsSelectedSprites[index].getWidth()/2, 
					mTabs[index].getHeight()/2-mTabsSelectedSprites[index].getHeight()/2+5);
			mTabs[index].setSelected(true);
			// An existing view is re-attached as it is; its zoom state then depends on earlier
			// calls to setTenPumpingButtonZooming.
			if(GameContext.getClient().isConnected() && GameContext.isCanGetPrice){
				
				if(mAssistantGetView == null){
					initAssistantGetView(index, true);						
				}
				if(mAssistantGetView != null){
					mAssistantGetView.setIsGetingAssistants(false);
					GameContext.getEngine().runOnUpdateThread(new Runnable(){

						@Override
						public void run() {
							
							AssistantScene.this.attachChild(mAssistantGetView);
							AssistantScene.this.registerTouchArea(mAssistantGetView);
							AssistantScene.this.unregisterTouchArea(mDirectionButtons[0]);
							AssistantScene.this.unregisterTouchArea(mDirectionButtons[1]);
							mDirectionButtons[0].setVisible(false);
							mDirectionButtons[1].setVisible(false);
							mTabs[index].detachSelf();
							AssistantScene.this.attachChild(mTabs[index]);	
							
						}});
				}
			}else{
				GameContext.showNetWorkConnectionDialog();
			}
			GameContext.getEngine().runOnUpdateThread(new Runnable(){

				@Override
				public void run() {
					mCloseButtonBg.detachSelf();
					AssistantScene.this.attachChild(mCloseButtonBg);
					mCloseButton.detachSelf();
					AssistantScene.this.attachChild(mCloseButton);
					for(int i=0;i<mNewAssistantAlerts.length;i++){	
						mNewAssistantAlerts[i].detachSelf();
					    AssistantScene.this.attachChild(mNewAssistantAlerts[i]);	
					}
				}});		
		
		}
	}

	/**
	 * Opens tab 5 from another stage with the same steps as the tab 5 branch of tabClicked, and
	 * still refuses below level 14. It also sets the last assistant card zooming, which close()
	 * turns off again. Like the tab 4 variant, it leaves tab 6 and mAssistantGroupSprite
	 * untouched.
	 */
	public void goToFoodieviewFromStage(){
		final Byte index = (byte)5;
		if(index==5&&GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)<14){
			GameContext.toast("【吃货最萌】玩法14级开放");
		}else{	
			//恢复Foodie效果
			if(mFoodieView!=null){
				mFoodieView.setIsInFoodieView(false);
			}
			mCurrentIndex = index;
			for(int i = 0;i<4;i++){
				mTabs[i].setSelected(false);
				mTabs[i].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsNormalContents[i])));
				unregisterTouchArea(mAssistantsContainer[i]);
				mAssistantsContainer[i].detachSelf();
			}
			mTabs[4].setSelected(false);
			mTabs[4].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsNormalContents[4])));
			mTabs[5].setSelected(false);
			mTabs[5].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsNormalContents[5])));
			if(mAssistantGetView!=null){
				unregisterTouchArea(mAssistantGetView);
				mAssistantGetView.detachSelf();
			}
			
			if(mFoodieView!=null){
				
				unregisterTouchArea(mFoodieView);
				mFoodieView.detachSelf();
			}
			mTabs[index].setContent(new Sprite(0,0,mResource.getTextureRegion(mTabsSelectedContents[index])));
			mTabs[index].setContentPosition(mTabs[index].getWidth()/2-mTabsSelectedSprites[index].getWidth()/2, 
					mTabs[index].getHeight()/2-mTabsSelectedSprites[index].getHeight()/2+5);
			mTabs[index].setSelected(true);
			if(mFoodieView == null){
				mFoodieView = new FoodieView();	
				}
				if(mFoodieView!=null){
					GameContext.getEngine().runOnUpdateThread(new Runnable(){

						@Override
						public void run() {
							
							AssistantScene.this.attachChild(mFoodieView);
							AssistantScene.this.registerTouchArea(mFoodieView);
							AssistantScene.this.unregisterTouchArea(mDirectionButtons[0]);
							AssistantScene.this.unregisterTouchArea(mDirectionButtons[1]);
							mDirectionButtons[0].setVisible(false);
							mDirectionButtons[1].setVisible(false);
							mTabs[index].detachSelf();
							AssistantScene.this.attachChild(mTabs[index]);	
							
						}});
					//重置FoodieView
					mFoodieView.resetFoodieView();
					mFoodieView.setIsInFoodieView(true);
					mFoodieView.setIsLastAssistantCardZooming(true);
					//若当前GuideId为316则变成319
					if(GuideSystem.getInstance().getCurrentGuideId() == 316){
						GuideSystem.getInstance().setCurrentGuideId(319);
						GuideSystem.getInstance().show();
					}
				}
			GameContext.getEngine().runOnUpdateThread(new Runnable(){

				@Override
				public void run() {
					mCloseButtonBg.detachSelf();
					AssistantScene.this.attachChild(mCloseButtonBg);
					mCloseButton.detachSelf();
					AssistantScene.this.attachChild(mCloseButton);
					for(int i=0;i<mNewAssistantAlerts.length;i++){	
						mNewAssistantAlerts[i].detachSelf();
					    AssistantScene.this.attachChild(mNewAssistantAlerts[i]);	
					}
					
					GameContext.showAnnouncement();
				}});		
		
		}
		
	}
	
	/**
	 * true registers tabs 0 to 4 and the arrows again and re-attaches the faction container on
	 * show so it is on top. false detaches and unregisters all four containers and unregisters
	 * tabs 0 to 4 and the arrows. Tabs 5 and 6 and the extra views are left as they are either
	 * way.
	 */
	public void registerAllTouchAreaOrNot(boolean yesOrNo){
		if(yesOrNo){
			for(int i=0;i<5;i++){
				AssistantScene.this.registerTouchArea(mTabs[i]);			
			}
			if(mCurrentIndex<4){
				mAssistantsContainer[mCurrentIndex].detachSelf();
					
				AssistantScene.this.attachChild(mAssistantsContainer[mCurrentIndex]);
				AssistantScene.this.registerTouchArea(mAssistantsContainer[mCurrentIndex]);
				
			}
				mDirectionButtons[0].detachSelf();
				AssistantScene.this.attachChild(mDirectionButtons[0]);
				mDirectionButtons[1].detachSelf();
				AssistantScene.this.attachChild(mDirectionButtons[1]);
				
				AssistantScene.this.registerTouchArea(mDirectionButtons[0]);
				AssistantScene.this.registerTouchArea(mDirectionButtons[1]);
			
		}else{
			for(int i=0;i<4;i++){
				unregisterTouchArea(mAssistantsContainer[i]);
				mAssistantsContainer[i].detachSelf();
			}
			for(int i=0;i<5;i++){
				unregisterTouchArea(mTabs[i]);
			}
			unregisterTouchArea(mDirectionButtons[0]);
			unregisterTouchArea(mDirectionButtons[1]);
		}
		
	}

	/**
	 * Builds the three shared backgrounds once, side by side at x 0, 800 and 1600. The null check
	 * on the first entry stops later calls from building them again.
	 */
	@Override
	public void prepareResource() {
		AndLog.d(TAG, "prepare resource");
		
		if(backgrounds[0] == null){
			for(int i = 0;i<backgrounds.length;i++){
				backgrounds[i] = getDefBackground();
			}
			backgrounds[0].setPosition(0, 0);
			backgrounds[1].setPosition(800, 0);
			backgrounds[2].setPosition(1600,0);
		}

	}
	/**
	 * Frees each faction container's resources. The shared backgrounds are kept, so a later
	 * prepareResource does not build them again.
	 */
	@Override
	public void releaseResource() {
		AndLog.d(TAG, "release resource");
		for (AssistantsContainer cont : mAssistantsContainer) {
			cont.releaseResource();
		}
	}


	/**
	 * Runs on the update thread. true re-attaches the four alerts on top, each keeping its own
	 * visibility; false detaches them. tabClicked's final task attaches them again, so hiding
	 * lasts only until the next tab change.
	 */
	public void setNewAssistantAlertVisibility(final boolean visible) {
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if(visible){					
					for (int i = 0; i < 4; i++) {
						mNewAssistantAlerts[i].detachSelf();
						AssistantScene.this.attachChild(mNewAssistantAlerts[i]);
					}
					GameContext.showAnnouncement();
				}else{
					for (int i = 0; i < 4; i++) {
						mNewAssistantAlerts[i].detachSelf();
					}
				}
			}
		});
	}

	/**
	 * Null until the first visit to tab 5, through tabClicked or goToFoodieviewFromStage.
	 */
	public FoodieView getFoodieView(){
		return mFoodieView;
	}
	

}
