/*
 * Builds the find-friends screen: a decorated background that closes back to the previous scene,
 * two lookup buttons, the arrow layer, and a horizontal list of stranger cards served by
 * FindFriendsListViewAdapter. Every card opens the same FriendsCardSprite, filled with the clicked
 * player. The scene listens for add_friend events and drops that player's card; when no real cards
 * remain, a full-size button appears that fetches more strangers. Fetching runs the remote and
 * database calls on a new thread, then changes the adapter and the list on the engine's update
 * thread.
 */
package com.valmetor.game.uc.friends;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.GameScene;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * 查找朋友的Scene
 * 包括背景、查找按钮、左右切换按钮和中间显示玩家的列表
 */
public class FindFriendsScene extends GameScene implements GameEventListener{
	
	public static final String TAG="FindFriendsScene";
	private ResourceFacade mResource;
	private ArrayList<FriendPlayer> mfriendsList;
	private GameScene mLastGameScene;//关闭时回到的Scene
	private AndviewContainer mBackground;//查找朋友的主背景和记录好友背景的Rectangle
	private AnimButton mPlatformLookUp;//平台查找
	private AnimButton mPreciseLookUp;//精确查找
	public  AndviewContainer makeFriendsTip;
	private AndButton3 mGetMoreFriends;
	
	private AndListView mListView;//中间显示的列表
	private FindFriendsListViewAdapter mListViewAdapter;
	private ArrayList<FriendsThumbnails> mFriendsThumbnails;
	private FriendsCardSprite mFriendsInfo;//点击头像时显示的卡片
	private FindFriendsChangButton mChangeButton;//切换按钮

	/**
	 * 初始化查找朋友界面
	 * @param friendsList：玩家列表
	 * @param gameScene：之前界面
	 */
	public FindFriendsScene(ArrayList<FriendPlayer> friendsList, GameScene gameScene) {
		this.mLastGameScene = gameScene;
		this.mfriendsList=friendsList;
		this.mResource=GameContext.getResourceFacade();
		
		// Registering here lets onEvent receive add_friend events for as long as the scene is a
		// listener.
		GameContext.getGameEventDispatcher().registerListener(this);
		
		createBackground();
		// The arrow layer is built before the list view exists; its buttons reach the list only
		// when clicked.
		mChangeButton=new FindFriendsChangButton(this);
		attachChild(mChangeButton);
		registerTouchArea(mChangeButton);
		
		initButtons();
		
		mFriendsThumbnails = new ArrayList<FriendsThumbnails>();
		// Makes one thumbnail per player, in the given order. Each click listener reads
		// mFriendsInfo at click time, and that field is assigned just after this loop.
		for (int i=0;i<friendsList.size();i++){
			final FriendsThumbnails friendsThumbnails = new FriendsThumbnails();
			friendsThumbnails.setFindFriendsThumbnailsInfo(friendsList.get(i));
			FriendsThumbnails.FriendsThumbnailsListener mFriendsThumbnailsListener =
					new FriendsThumbnails.FriendsThumbnailsListener(){
				@Override
				public void onClickedFriendsThumbnails() {
					mFriendsInfo.SetFriendsCardSprite(friendsThumbnails.getFriendPlayer());
					mFriendsInfo.show();
				}
			};
			friendsThumbnails.setListener(mFriendsThumbnailsListener);
			mFriendsThumbnails.add(friendsThumbnails);
		}
		
		// A single detail card serves every thumbnail; its close callback here does nothing.
		mFriendsInfo = new FriendsCardSprite();
		FriendsCardSprite.FrendsCardsSpritsListener mFrendsCardsSpritsListener = 
				new FriendsCardSprite.FrendsCardsSpritsListener(){
			@Override
			public void onClickedClose() {
			}
		};
		mFriendsInfo.setListener(mFrendsCardsSpritsListener);
		
		mListViewAdapter = new FindFriendsListViewAdapter(mFriendsThumbnails);
		// The width fits four 132 px columns and three gaps: 528 + 3 * 54 = 690.
		mListView = new AndListView(528 + 3 * mListViewAdapter.getGap(), 332, true, 
									ScrollViewport.Direction.horizontal, 
									mListViewAdapter);
		attachChild(mListView);
		
		// Six or fewer players fill at most three columns, which fit inside the visible width, so
		// scrolling is turned off.
		if (mfriendsList.size() <= 6){
			mListView.setScrollEnable(false);
		}
		
		mListView.setPosition(57, 80);
		registerTouchArea(mListView);
		
	}
	
	private void createBackground(){
		//创建背景，关闭时回到上一个界面
		mBackground=UiTools.getBackground(false, new UiTools.CloseListener(){
			@Override
			public void close() {
				GameContext.setCurrentScene(mLastGameScene);
			}
		});
		
		// The shade is attached first so that the background and panel draw over it.
		Sprite smokeSprite = new Sprite(0, 0, mResource.getTextureRegion("jm_shade.png"));
		attachChild(smokeSprite);
		attachChild(mBackground);
		registerTouchArea(mBackground);
		
		Sprite lookupPlayers=new Sprite(13, 7, mResource.getTextureRegion("search.png"));
		attachChild(lookupPlayers);
		
		final AndviewContainer andviewContainer = UiTools.getBlackGrayRect(747, 344);
		
		// Six copies of one decoration sit at the panel's left edge, right edge and middle, and
		// flips make them mirror each other.
		Sprite monster01=new Sprite(3, 2, mResource.getTextureRegion("jm_diwen.png"));
		andviewContainer.attachChild(monster01);
		Sprite monster02=new Sprite(3, 113, mResource.getTextureRegion("jm_diwen.png"));
		monster02.setFlippedVertical(true);
		andviewContainer.attachChild(monster02);
		Sprite monster03=new Sprite(286, 73, mResource.getTextureRegion("jm_diwen.png"));
		monster03.setFlippedHorizontal(true);
		andviewContainer.attachChild(monster03);
		Sprite monster04=new Sprite(376, 73, mResource.getTextureRegion("jm_diwen.png"));
		andviewContainer.attachChild(monster04);
		Sprite monster05=new Sprite(653, 2, mResource.getTextureRegion("jm_diwen.png"));
		monster05.setFlippedHorizontal(true);
		andviewContainer.attachChild(monster05);
		Sprite monster06=new Sprite(653, 113, mResource.getTextureRegion("jm_diwen.png"));
		monster06.setFlippedHorizontal(true);
		monster06.setFlippedVertical(true);
		andviewContainer.attachChild(monster06);
		
		andviewContainer.setPosition(24, 69);
		attachChild(andviewContainer);
	}

	private void initButtons(){
		// Plays a sound and shows a toast; no lookup is made.
		mPlatformLookUp=new AnimButton(127, 50){
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				GameContext.toast("暂时未开放，敬请期待！");
			}
		};
		mPlatformLookUp.setNormalBg(new Sprite(0, 0,mResource.getTextureRegion("jm_button.png")));
		mPlatformLookUp.setContent(new Text(0, 0, ResourceFacade.font_white_22, 
				International.getString(R.string.platform_lookup)));
		mPlatformLookUp.setPosition(510, 416);
		
		attachChild(mPlatformLookUp);
		registerTouchArea(mPlatformLookUp);
		
		mPreciseLookUp=new AnimButton(127, 50){
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// Each click creates a new dialog.
				final LookupFriendDialog dialogForLookupFridns= new LookupFriendDialog();
				dialogForLookupFridns.show();
			}
		};
		mPreciseLookUp.setNormalBg(new Sprite(0, 0,mResource.getTextureRegion("jm_button.png")));
		mPreciseLookUp.setContent(new Text(0, 0, ResourceFacade.font_white_22, 
				International.getString(R.string.precise_lookup)));
		mPreciseLookUp.setPosition(649, 416);
		
		attachChild(mPreciseLookUp);
		registerTouchArea(mPreciseLookUp);
	}
	
	
	//使用IEntityModiferListener这个函数控制Modifier上的开始与结束事件
	private IEntityModifier.IEntityModifierListener getModifierListerner(){
		IEntityModifier.IEntityModifierListener listener=new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		};
		return listener;
	}

	/**
	 * 好友添加监听事件
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if(event==GameEvent.add_friend){
			FriendPlayer addedFriend = (FriendPlayer)param[0];
			// The id is cast to int to match getIfPlayerInList. Only a player whose card is
			// currently listed causes any change.
			if (mListViewAdapter.getIfPlayerInList((int)addedFriend.getUser().getID())){
				mListViewAdapter.deleteUserInFindFriendScene(addedFriend.getUser());
				// false means an emptied list gets the get-more button, not placeholder cards.
				refreshAddFriendsFullButton(false);
				mListView.setAdapter(mListViewAdapter);
				// Fewer than eight real cards fit in the four visible columns, so scrolling is
				// stopped.
				if (mListViewAdapter.getFriendsNum() < 8){
					mListView.setScrollEnable(false);
				}
				mListView.reLayout();	
			}
		}
	}
	
	public AndListView getFindFriendsListView(){
		return mListView;
	}
	
	private void refreshAddFriendsFullButton( boolean ifCreateEmptyCard){
		int friendNum = mListViewAdapter.getFriendsNum();
		// When empty cards are requested, the friend count decides the action. A count of 23, or
		// any count under 6, adds a placeholder. Any other odd count removes one placeholder, and
		// any other even count adds one.
		if (ifCreateEmptyCard){
			if (friendNum == 23){
				mListViewAdapter.addListViews(getEmptyFriendsThumbnails());				
			}else if (friendNum < 6){
				mListViewAdapter.addListViews(getEmptyFriendsThumbnails());
			} else if (friendNum %2 == 1){
				mListViewAdapter.deleteOneEmptyCard();
			} else if (friendNum %2 == 0){
				mListViewAdapter.addListViews(getEmptyFriendsThumbnails());
			}
		}else{
			// With no real cards left, a button is shown over the list area.
			if (friendNum <=0){
				if (mGetMoreFriends == null){
					// The button is created once and kept in mGetMoreFriends for later calls. It
					// has the list's size, 690 by 332, and is placed at the list's position.
					mGetMoreFriends = new AndButton3(528 + 3 * mListViewAdapter.getGap(),332) {
						@Override
						protected void onClick(AndButton3 andButton3) {
							MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
							// Removal is posted to the update thread so the entity tree is not
							// changed while the engine walks it.
							GameContext.getEngine().runOnUpdateThread(new Runnable(){
								@Override
								public void run() {
									mGetMoreFriends.detachSelf();
									unregisterTouchArea(mGetMoreFriends);
								}});
							getMorePlayers(24);
						}
					};	
					mGetMoreFriends.setContent(new Text(0, 0, ResourceFacade.font_brown_36,
							International.getString(R.string.click_to_get_more_friend)));
					mGetMoreFriends.setPosition(mListView.getX(), mListView.getY());
				}
				// Detaches the reused button before attaching it again, so it never has two
				// parents.
				if (mGetMoreFriends.hasParent()){
					mGetMoreFriends.detachSelf();
					unregisterTouchArea(mGetMoreFriends);
				}
				attachChild(mGetMoreFriends);
				registerTouchArea(mGetMoreFriends);
			}
		}
	}
	
	public int getFriendsNum(){
		return mListViewAdapter.getFriendsNum();
	}
	
	public void getMorePlayers(final int num){
		// Shows the loading view. On a new thread it calls getFindFriends with the shortfall to 16
		// real cards (for example, 4 cards give 12) and reads up to num strangers from the friends
		// database.
		UiTools.showLoadingView(true);
		//更新数据库中的一些数据
		new Thread(new Runnable(){
			@Override
			public void run() {
				GameContext.mLrsgProcedure.getFindFriends(16 - mListViewAdapter.getFriendsNum());
				
				final ArrayList<FriendPlayer> friendsList = 
						GameContext.getFriendsDatabase().getStrangers(num);
				GameContext.getEngine().runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
				// Removes placeholders first, then appends players until there are 16 real cards.
				// Players already in the list are skipped by id.
				mListViewAdapter.deleteAllEmptyCard();
				for (FriendPlayer fp : friendsList){
					if (mListViewAdapter.getFriendsNum() >= 16){
						break;
					}
					if (!mListViewAdapter.getIfPlayerInList((int)fp.getUser().getID())){
						final FriendsThumbnails friendsThumbnails = new FriendsThumbnails();
						friendsThumbnails.setFindFriendsThumbnailsInfo(fp);
						
						FriendsThumbnails.FriendsThumbnailsListener mFriendsThumbnailsListener =
								new FriendsThumbnails.FriendsThumbnailsListener(){
							@Override
							public void onClickedFriendsThumbnails() {
								mFriendsInfo.SetFriendsCardSprite(friendsThumbnails.getFriendPlayer());
								mFriendsInfo.show();
							}
						};
						friendsThumbnails.setListener(mFriendsThumbnailsListener);
						mListViewAdapter.addListViews(friendsThumbnails);
					}
				}
				mListView.setAdapter(mListViewAdapter);
				// Scrolling is turned back on whatever the new count is.
				mListView.setScrollEnable(true);
				
				// reLayout is posted again so that it runs on a later update pass, after these
				// changes.
				GameContext.getEngine().runOnUpdateThread(new Runnable(){

					@Override
					public void run() {
						mListView.reLayout();
					}});
					}});
				UiTools.showLoadingView(false);
			}
		}
		).start();
	}
	
	//创建一个空卡，点击后加载更多玩家
	private FriendsThumbnails getEmptyFriendsThumbnails(){
		FriendsThumbnails friendsThumbnails = new FriendsThumbnails(true);
		
		// Clicking a placeholder loads strangers until there are 50 real cards, using the same
		// steps as getMorePlayers with 50 in place of 16.
		FriendsThumbnails.FriendsThumbnailsListener mFriendsThumbnailsListener =
				new FriendsThumbnails.FriendsThumbnailsListener(){
			@Override
			public void onClickedFriendsThumbnails() {
				UiTools.showLoadingView(true);
				new Thread(new Runnable(){
					@Override
					public void run() {
						// Both the request and the database read use the shortfall to 50, computed
						// when each line runs; for example, 20 cards give 30.
						GameContext.mLrsgProcedure.getFindFriends(50 - mListViewAdapter.getFriendsNum());
						
						final ArrayList<FriendPlayer> friendsList = 
								GameContext.getFriendsDatabase().getStrangers(50 - mListViewAdapter.getFriendsNum());
						GameContext.getEngine().runOnUpdateThread(new Runnable(){
							@Override
							public void run() {
						mListViewAdapter.deleteAllEmptyCard();
						for (FriendPlayer fp : friendsList){
							if (mListViewAdapter.getFriendsNum() >= 50){
								break;
							}
							if (!mListViewAdapter.getIfPlayerInList((int)fp.getUser().getID())){
								final FriendsThumbnails friendsThumbnails = new FriendsThumbnails();
								friendsThumbnails.setFindFriendsThumbnailsInfo(fp);
								
								FriendsThumbnails.FriendsThumbnailsListener mFriendsThumbnailsListener =
										new FriendsThumbnails.FriendsThumbnailsListener(){
									@Override
									public void onClickedFriendsThumbnails() {
										mFriendsInfo.SetFriendsCardSprite(friendsThumbnails.getFriendPlayer());
										mFriendsInfo.show();
									}
								};
								friendsThumbnails.setListener(mFriendsThumbnailsListener);
								mListViewAdapter.addListViews(friendsThumbnails);
							}
						}
						mListView.setAdapter(mListViewAdapter);
						mListView.setScrollEnable(true);
						
						GameContext.getEngine().runOnUpdateThread(new Runnable(){
							@Override
							public void run() {
								mListView.reLayout();
							}});
							}});
						UiTools.showLoadingView(false);
					}
				}
				).start();
			}
		};
		
		friendsThumbnails.setListener(mFriendsThumbnailsListener);
		return friendsThumbnails;
	}
}
