/*
 * Builds a modal dialog that swaps the player's current assistant for a random one drawn from one
 * of four cake tiers (mType 0 to 3, shown as C, B, A and S). The constructor lays out the
 * background, texts, buttons and a horizontal preview list of every assistant the tier can yield.
 * show() must run next: it fills in the current assistant, updates the lock overlays and the hint
 * texts, then attaches the dialog to the engine's current scene. The confirm button sends a
 * refresh request; on success the returned assistant id drives a pop-in and light animation on the
 * current card. For tier 3 the dialog also listens for VIP grade changes and redraws its locks
 * while open.
 */
package com.valmetor.game.uc.getAssistantViaCake;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendsListViewAdapter;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.RefreshFoodieAssistantsTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.stage.StageScene;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Self-contained 669x362 dialog that covers the whole 800x480 screen with its own mask; tiers 2
 * and 3 add lock overlays gated by chapter or VIP grade.
 */
public class RefreshAssistantDialogInFoodie extends AndviewContainer implements GameEventListener{
	private static final String TAG = "RefreshAssistantDialogInFoodie";
	private GameResourceInfo mGameResourceInfo;
	private int mType;
	private Scene mParentScene;
	private final int OFFSET_X = 67;
	private final int OFFSET_Y = 615;
	private AnimButton[] mDirectionButtons = new AnimButton[2];
	/**
	 * One row per arrow button as {x, y, width, height}; row 0 is the left arrow and row 1 the
	 * right arrow.
	 */
	private float[][] mDirectionButtonInfos = new float[][]{
		{173, 181, 33, 46},{612, 181, 33, 46},
	};
	private AssistantsShowInFoodieView mAssistantsShowInFoodieView;
	/**
	 * Cake count for this tier, set by show() and replaced by the server's reply after each
	 * successful refresh.
	 */
	private int mCakeNum;
	private AndListView mViewContents;
	private ArrayList<FriendsThumbnails> mList = new ArrayList<FriendsThumbnails>();
	private FriendsListViewAdapter mListAdapter;
	private FriendsThumbnails mCurrentAssistantdCard;
	private AssistantFigure mCurrentAssistant;
	private ChangeableText mConsumeCakeText;
	private Sprite lightSprite;
	private RefreshFoodieAssistantsTable mRefreshTable;
	/**
	 * Lock overlays and condition labels for each preview card, allocated only for tiers 2 and 3
	 * and indexed like the preview list.
	 */
	private Sprite[] mOpenConditionsInCard;
	private Sprite[] mBlockSprites;
	private ChangeableText mMessageText01;
	private ChangeableText mMessageText02;
	/**
	 * Full-screen transparent button that takes touches on the mask; show() registers it, not
	 * initButton().
	 */
	private AndButton3 mMaskButton3;
	/**
	 * The init order matters: initListView() runs last and allocates the lock arrays that show()
	 * and onEvent() later read for tiers 2 and 3.
	 */
	public RefreshAssistantDialogInFoodie(int type, AssistantsShowInFoodieView assistantsShowInFoodieViewint){
		super(669, 362);
		GameContext.toast(International.getString(R.string.loading));
		mAssistantsShowInFoodieView = assistantsShowInFoodieViewint;
		mType = type;
		mRefreshTable = GameContext.getConfigTableFacade().refreshFoodieAssistantsTable;
		initBg();
		initText();
		initButton();
		initListView();
		// Only the S tier depends on VIP grade, so only it subscribes to game events; onEvent()
		// relies on its lock arrays existing.
		if(mType == 3){
			GameContext.getGameEventDispatcher().registerListener(this);
		}
	}
	/**
	 * condition is the player's cleared chapter for tier 2 or VIP grade for tier 3; tiers 0 and 1
	 * ignore it and keep the texts set in initText().
	 */
	public void show(AssistantFigure assistantFigure, int condition, int cakeNum){
		mCakeNum = cakeNum;
		mCurrentAssistant = assistantFigure;
		mCurrentAssistantdCard.setAssistantThumbnailsInfo(mCurrentAssistant);
		
		// The loops below index the lock arrays by this array's length, so the table must not list
		// more open levels than assistant ids for the tier.
		int[] openConditions = mRefreshTable.getOpenLevels(mType);
		if(mType == 2){
			for(int i = 0; i < openConditions.length; i ++){
				// For ints, condition + 1 > level means condition >= level; with condition 5 a
				// card opening at chapter 5 is unlocked (6 > 5) and one at chapter 6 stays locked.
				if(condition + 1> openConditions[i]){
					mOpenConditionsInCard[i].setVisible(false);
					mBlockSprites[i].setVisible(false);
				}else{
					mOpenConditionsInCard[i].setVisible(true);
					mBlockSprites[i].setVisible(true);
				}
			}
		} else if (mType == 3){
			for(int i = 0; i < openConditions.length; i ++){
				// A VIP grade equal to the card's open grade unlocks it; grade 4 hides the lock on
				// a grade 4 card and keeps it on a grade 5 card.
				if(condition >= openConditions[i]){
					mOpenConditionsInCard[i].setVisible(false);
					mBlockSprites[i].setVisible(false);
				}else{
					mOpenConditionsInCard[i].setVisible(true);
					mBlockSprites[i].setVisible(true);
				}
			}
		}
		if(mType == 2){
			// Chapter 11 or more means every A-tier assistant is open, so the second hint line is
			// blanked; below that the texts name the current and the next chapter, e.g. 7 and 8.
			if(condition + 1> 11){
				mMessageText01.setText(International.getString(R.string.you_can_refresh_all_A_assistants, 11));
				mMessageText02.setText("");
			}else{
				mMessageText01.setText(International.getString(R.string.current_chapter_and_see_list, condition));
				mMessageText02.setText(International.getString(R.string.pass_chapter_to_refresh_more_assistant, condition +1));
			}
		}else if(mType == 3){
			// VIP grade 23 is the threshold at which every S-tier assistant counts as open; the
			// same rule is repeated in onEvent().
			if(condition >= 23){
				mMessageText01.setText(International.getString(R.string.you_can_refresh_all_S_assistants, 23));
				mMessageText02.setText("");
			}else{
				mMessageText01.setText(International.getString(R.string.current_vip_and_see_list, condition));
				mMessageText02.setText(International.getString(R.string.up_vip_to_refresh_more_assistant, condition +1));
			}
		}
		// The scene is captured on each show so closeDialog() detaches from the scene the dialog
		// was actually added to.
		mParentScene = GameContext.getEngine().getScene();
		// Centres the dialog on the 800x480 screen: 400 - 669/2 = 65.5 and 240 - 362/2 = 59.
		setPosition(400 - getWidth()/2, 240 - getHeight()/2);
		GameContext.getEngine().runOnUpdateThread(new Runnable(){

			@Override
			public void run() {
				// Removing the mask's touch area before adding it again keeps it registered once
				// even when show() is called on the same dialog more than once.
				unRegisterTouchArea(mMaskButton3);
				registerTouchArea(mMaskButton3);
				// Attaching and registering run on the update thread, so the scene graph is not
				// changed while the engine is updating it.
				mParentScene.attachChild(RefreshAssistantDialogInFoodie.this);
				mParentScene.registerTouchArea(RefreshAssistantDialogInFoodie.this);
			}
			
		});
	}
	private Rectangle mMaskRectangle;
	private void initBg(){
		// A half-transparent black rectangle the size of the screen darkens everything behind the
		// dialog.
		mMaskRectangle = new Rectangle(0, 0, 800, 480);
		mMaskRectangle.setColor(0,0,0,0.5f);
		// Offset by half the dialog size minus half the screen, (-65.5, -59), so once the dialog
		// is centred the rectangle lines up with the screen edges.
		mMaskRectangle.setPosition(getWidth()/2 - 400, getHeight()/2 - 240);
		attachChild(mMaskRectangle);
		
		AndviewContainer bg = UiTools.getWhiteGray4RectWhitCloudmark(669, 362);
		attachChild(bg);
		
		ResourceFacade mResourceFacade = GameContext.getResourceFacade();
		Sprite titleSprite = new Sprite(31, 19, mResourceFacade.getTextureRegion("mfhwj05.png"));
		attachChild(titleSprite);
		
		Sprite messageBgSprite = new Sprite(201, 19, mResourceFacade.getTextureRegion("mfhwj08.png"));
		attachChild(messageBgSprite);
		
		Sprite currentAssistantCardBgSprite = new Sprite(16, 89, mResourceFacade.getTextureRegion("mfhwj06.png"));
		attachChild(currentAssistantCardBgSprite);
		
		Sprite listBgSprite = new Sprite(174, 91, mResourceFacade.getTextureRegion("mfhwj11.png"));
		attachChild(listBgSprite);
		
		// Card for the current assistant; its scale centre (66, 76) is the same point the lock
		// overlays use as a card's centre.
		mCurrentAssistantdCard = new FriendsThumbnails();
		mCurrentAssistantdCard.setPosition(27, 127);
		mCurrentAssistantdCard.setScaleCenter(66, 76);
		attachChild(mCurrentAssistantdCard);
		
		lightSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("light.png"));
		// Centres the light sprite on the card; it stays hidden until refreshAnim() runs.
		lightSprite.setPosition(mCurrentAssistantdCard.getX() + mCurrentAssistantdCard.getWidth()/2 - lightSprite.getWidth()/2, mCurrentAssistantdCard.getY() + mCurrentAssistantdCard.getHeight()/2 - lightSprite.getHeight()/2);
		lightSprite.setScaleCenter(lightSprite.getWidth()/2, lightSprite.getHeight()/2);
		lightSprite.setVisible(false);
		attachChild(lightSprite);
		
	}
	private void initText(){
		Text currentChange = new Text(56, 98, ResourceFacade.font_white_18, International.getString(R.string.current_change));
		attachChild(currentChange);
		
		Text refreshList = new Text(212, 98, ResourceFacade.font_white_18, International.getString(R.string.refresh_list));
		attachChild(refreshList);

		String consumeString = "";
		// Tiers C and B cost 5 cakes and tiers A and S cost 30; any other type leaves the cost
		// text empty.
		switch(mType){
		case 0:
			consumeString = International.getString(R.string.consume_cake_type_and_num, "C", 5);
			break;
		case 1:
			consumeString = International.getString(R.string.consume_cake_type_and_num, "B", 5);
			break;
		case 2:
			consumeString = International.getString(R.string.consume_cake_type_and_num, "A", 30);
			break;
		case 3:
			consumeString = International.getString(R.string.consume_cake_type_and_num, "S", 30);
			break;
		}
		mConsumeCakeText = new ChangeableText(228, 308, ResourceFacade.font_white_18, consumeString);
		attachChild(mConsumeCakeText);

		// Tiers 0 and 1 get one fixed hint line and no second line, so later code only touches
		// mMessageText02 for tiers 2 and 3.
		if(mType == 0){
			mMessageText01 = new ChangeableText(221, 39, ResourceFacade.font_white_18, International.getString(R.string.current_level_and_can_change_assistant, 20, "C"));
			attachChild(mMessageText01);
		}else if(mType == 1){
			mMessageText01 = new ChangeableText(221, 39, ResourceFacade.font_white_18, International.getString(R.string.current_level_and_can_change_assistant, 30, "B"));
			attachChild(mMessageText01);
		}else if(mType == 2){
			// The 20 is a placeholder overwritten by show(); the trailing 40 reserves room for up
			// to 40 characters in later setText calls.
			mMessageText01 = new ChangeableText(210, 27, ResourceFacade.font_white_18, International.getString(R.string.current_chapter_and_see_list, 20), 40);
			attachChild(mMessageText01);
			mMessageText02 = new ChangeableText(210, 54, ResourceFacade.font_white_18, International.getString(R.string.pass_chapter_to_refresh_more_assistant, 20), 40);
			attachChild(mMessageText02);
		}else{
			mMessageText01 = new ChangeableText(210, 27, ResourceFacade.font_white_18, International.getString(R.string.current_vip_and_see_list, 20), 40);
			attachChild(mMessageText01);
			mMessageText02 = new ChangeableText(210, 54, ResourceFacade.font_white_18, International.getString(R.string.up_vip_to_refresh_more_assistant, 20), 40);
			attachChild(mMessageText02);
		}
	}
	private void initButton(){
		AnimButton mClose = new AnimButton(55, 54){

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUILDING);
				closeDialog();
			}
			
		};
		mClose.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		mClose.setPosition(609, 4);
		attachChild(mClose);
		registerTouchArea(mClose);
		
		// Its onClick only calls the base handler, so a tap on the mask does nothing beyond being
		// taken by this button.
		mMaskButton3 = new AndButton3(800, 480){

			@Override
			protected void onClick(AndButton3 andButton3) {
				super.onClick(andButton3);
			}
			
		};
		// Centred on the dialog like the mask rectangle, so it spans the whole screen.
		mMaskButton3.setPosition(getWidth()/2 - mMaskButton3.getWidth()/2, getHeight()/2 - mMaskButton3.getHeight()/2);
		attachChild(mMaskButton3);
		
		AnimButton confirmToRefresh = new AnimButton(127, 50){
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				refreshNewAssistant();
			}
			
		};
		confirmToRefresh.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		confirmToRefresh.setPosition(481, 296);
		confirmToRefresh.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.confirm_to_refresh)));
		attachChild(confirmToRefresh);
		registerTouchArea(confirmToRefresh);
		
		
		// Both arrows share one texture; the left one is turned 180 degrees and both are sized
		// from mDirectionButtonInfos.
		for(int i = 0; i < mDirectionButtons.length; i ++){
			Sprite directionSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png"));
			switch(i){
			case 0:
				directionSprite.setRotation(180);
				break;
			}
			directionSprite.setSize(mDirectionButtonInfos[i][2], mDirectionButtonInfos[i][3]);

			// The loop index is copied to a final local so each anonymous button passes its own
			// index to directionButtonClicked().
			final int index = i;
			mDirectionButtons[i] = new AnimButton(mDirectionButtonInfos[i][2], mDirectionButtonInfos[i][3]){

				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
					directionButtonClicked(index);
				}
				
			};
			mDirectionButtons[i].setNormalBg(directionSprite);
			mDirectionButtons[i].setPosition(mDirectionButtonInfos[i][0], mDirectionButtonInfos[i][1]);
			attachChild(mDirectionButtons[i]);
			registerTouchArea(mDirectionButtons[i]);
		}
		//back and resource
		if(mType == 2 || mType == 3){
			// Tier 2 uses this button to go to the stage map, so more chapters can be cleared;
			// tier 3 opens the money resource panel.
			AnimButton gotoOtherViewButton = new AnimButton(127, 50){
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					if(mType == 2){
						// The stage map needs loaded config, so until then the button only shows a
						// waiting message.
						if(!GameContext.mLoadConfigOk){
							GameContext.toast("第一次进入游戏，需要加载配置文件，请稍候...");
						}else{
							//关卡统计2
							LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 2);
							
							StageScene stageScene = GameContext.getStageScene();
							if(stageScene == null){
								stageScene = new StageScene();
								GameContext.setStageScene(stageScene);
							}
							int lastBattleIndex = GameContext.getStageInfoDatabase().getLastestOpenChapter();
							// Clamps to the last chapter index; with 10 chapters a latest open
							// value of 10 becomes 9, so getLastedBattle() gets a valid index.
							if(lastBattleIndex >= GameContext.getStageConfigDatabase().getChaptersNum()){
								lastBattleIndex = GameContext.getStageConfigDatabase().getChaptersNum() -1;
							}
							byte[] lastInfo = GameContext.getStageInfoDatabase().getLastedBattle(lastBattleIndex);
							stageScene.setMapIndex(lastBattleIndex, lastInfo[0], lastInfo[1]);

							// Closes this dialog and the assistant scene before the stage scene
							// becomes current.
							closeDialog();
							GameContext.getAssistantScene().close();
							GameContext.setCurrentScene(stageScene);
							//关卡统计3,进入关卡
							LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 3);
						}
					}else{
						// The resource panel is created on first use and kept in the field, so
						// later clicks reuse it.
						if(mGameResourceInfo == null){
							GameContext.toast(International.getString(R.string.loading));
							mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
						}
						mGameResourceInfo.show();
					}
				}
			};
			gotoOtherViewButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
			gotoOtherViewButton.setPosition(476, 26);
			if(mType == 2){
				gotoOtherViewButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.go_to_stage)));
			}else if(mType == 3){
				gotoOtherViewButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_charge)));
			}
			attachChild(gotoOtherViewButton);
			registerTouchArea(gotoOtherViewButton);
		}
	}
	/**
	 * Sends the refresh request when connected; otherwise it only shows the network dialog and
	 * nothing is sent.
	 */
	private void refreshNewAssistant(){
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.refresh_assistant_in_foodie);
			// Field 10 carries the tier so the server knows which cake to use and which pool to
			// draw from.
			request.addField(new Field((byte) 10, mType));
			request.setStateObject(Boolean.FALSE);
			request.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction t) {
					GameContext.toast("刷新副将失败！");
					AndLog.d(TAG, "刷新副将失败");
				}
				
				@Override
				public void onResponseReceived(Transaction t) {
					Response response = t.response();
					// Response code 0 means success; any other code is treated as not having
					// enough cakes.
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						AndLog.d(TAG, "success");
						final int assistantId = response.getField((byte) 10).getInt();
						// Field 11 holds four ints with the counts of the S, A, B and C tiers, so
						// tier t reads index 3 - t, e.g. tier 1 reads leftCakes[2].
						ByteStreamReader reader = new ByteStreamReader(response.getField((byte) 11).getValue());
						int[] leftCakes = new int[4];
						for(int i = 0; i < 4; i ++){
							leftCakes[i] = reader.getInt();
						}
						switch(mType){
						case 3:
							mCakeNum = leftCakes[0];
							break;
						case 2:
							mCakeNum = leftCakes[1];
							break;
						case 1:
							mCakeNum = leftCakes[2];
							break;
						case 0:
							mCakeNum = leftCakes[3];
							break;
						}
						// The animation changes entities and modifiers, so it is scheduled on the
						// engine's update thread instead of running in the network callback.
						GameContext.getEngine().runOnUpdateThread(new Runnable(){

							@Override
							public void run() {
								refreshAnim(assistantId);
							}
							
						});
					}else{
						AndLog.d(TAG, "刷新副将失败");
						// Maps the tier to the same reversed cake index as the success branch:
						// tier 0 becomes 3 and tier 3 becomes 0.
						int cakeType = 0;
						if(mType == 0){
							cakeType = 3;
						}else if(mType == 1){
							cakeType = 2;
						}else if(mType == 2){
							cakeType = 1;
						}else if(mType == 3){
							cakeType = 0;
						}
						// The quick-buy dialog is shown only when the context returns one; the
						// shortage toast appears either way.
						QuickBuyResourceDialog dialog = GameContext.getCakeNotEnoughDialog(cakeType, RefreshAssistantDialogInFoodie.this);
						if(dialog != null){
							dialog.setListener(new QuickBuyResourceDialog.QuickBuyDialogListener(){

								@Override
								public void onButton1Clicked() {
									super.onButton1Clicked();
									
								}
								
							});
							dialog.show();
						}
						GameContext.toast("蛋糕不足！");
					}
				}
			};
			// A NotConnectedException thrown here is only logged, so the user gets no message for
			// it.
			try{
				client.sendRequest(request);
			}catch(LRSGClient.NotConnectedException e){AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
		}else{
			GameContext.showNetWorkConnectionDialog();
		}
	}
	/**
	 * Detaching is deferred to the update thread, but the parent view's refreshNewAssistants()
	 * runs at once on the caller's thread.
	 */
	public void closeDialog(){
		GameContext.getEngine().runOnUpdateThread(new Runnable(){

			@Override
			public void run() {
				// The dialog's touch area is removed from the scene before detaching, so the scene
				// stops routing touches to it.
				mParentScene.unregisterTouchArea(RefreshAssistantDialogInFoodie.this);
				detachSelf();
			}
			
		});
		mAssistantsShowInFoodieView.refreshNewAssistants();
	}
	private void initListView(){
		//List Bg
		Sprite listBg = new Sprite(
				211, 126, 404, 156, 
				GameContext.getResourceFacade().getTextureRegion("friend_border.png"));
		attachChild(listBg);
		
		// The tier's assistant ids fix both the preview list order and the size of the lock
		// arrays.
		int[] assistantIds = mRefreshTable.getAssistantsId(mType);
		if(mType == 2 || mType == 3){
			mBlockSprites = new Sprite[assistantIds.length];
			mOpenConditionsInCard = new Sprite[assistantIds.length];
		}
		int[] openLevels =  mRefreshTable.getOpenLevels(mType);
		AssistantsTable mTable = GameContext.getConfigTableFacade().AssistantsTable;
		// Each preview is a fresh figure with level 1 base stats from the config table; the first
		// entry of the army and HP info arrays is used.
		for(int i = 0; i < assistantIds.length; i ++){
			AssistantFigure tempAssistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(assistantIds[i]);
			User user = new User(assistantIds[i], tempAssistantFigure.getNickName());
			AssistantFigure avatarFigure = new AssistantFigure(user, assistantIds[i]);
			avatarFigure.setAttrib(Player.Attrib.level, 1);
			avatarFigure.setAttrib(Player.Attrib.army , mTable.getAssistantArmyInfo(assistantIds[i])[0]);
			avatarFigure.setAttrib(Player.Attrib.atk, mTable.getAssistantAtkBase(assistantIds[i]));
			avatarFigure.setAttrib(Player.Attrib.def, mTable.getAssistantDefBase(assistantIds[i]));
			avatarFigure.setAttrib(Player.Attrib.life, mTable.getAssistantHpInfo(assistantIds[i])[0]);
			avatarFigure.setmSkillLevel(1);
			FriendsThumbnails friendCard = new FriendsThumbnails();
			friendCard.setAssistantThumbnailsInfo(avatarFigure);
			if(mType == 2 || mType == 3){
				// The 39x52 lock sprite is centred on the card's (66, 76) point; show() and
				// onEvent() toggle its visibility.
				mBlockSprites[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb051.png"));
				mBlockSprites[i].setSize(39, 52);
				mBlockSprites[i].setPosition(66 - mBlockSprites[i].getWidth()/2, 76 - mBlockSprites[i].getHeight()/2);
				friendCard.attachChild(mBlockSprites[i]);
				// A 117x31 condition label is centred horizontally at x 66 near the card top, with
				// its text centred inside it.
				mOpenConditionsInCard[i] = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("card_2.png"));
				mOpenConditionsInCard[i].setSize(117, 31);
				mOpenConditionsInCard[i].setPosition(66 - mOpenConditionsInCard[i].getWidth()/2, 7);
				friendCard.attachChild(mOpenConditionsInCard[i]);
				
				String conditionString = "";
				if(mType == 2){
					conditionString = International.getString(R.string.pass_N_chaper, openLevels[i]);
				}else if(mType == 3){
					conditionString = International.getString(R.string.vip_N_open, openLevels[i]);
				}
				Text conditionText = new Text(0, 0, ResourceFacade.font_white_18, conditionString);
				conditionText.setPosition(mOpenConditionsInCard[i].getWidth()/2 - conditionText.getWidth()/2, mOpenConditionsInCard[i].getHeight()/2 - conditionText.getHeight()/2);
				mOpenConditionsInCard[i].attachChild(conditionText);
			}
			mList.add(friendCard);
		}
		
		// The adapter wraps mList, and the list view shows a 396x152 window over it that scrolls
		// horizontally.
		mListAdapter = new FriendsListViewAdapter(mList);
		mListAdapter.setGam(0);
		mViewContents = new AndListView(396, 152,
				true, ScrollViewport.Direction.horizontal, mListAdapter);
		mViewContents.setScrollEnable(true);
		
		mViewContents.setPosition(215, 127);
		attachChild(mViewContents);
		registerTouchArea(mViewContents);
	}
	/**
	 * Each arrow moves the list content by 132 pixels, the left arrow by +132 and the right arrow
	 * by -132; any other index does nothing.
	 */
	private void directionButtonClicked(int index){
		switch(index){
		case 0:
			mViewContents.scrollBy(132);
			break;
		case 1:
			mViewContents.scrollBy(-132);
			break;
		}
	}
	/**
	 * Builds the new assistant's figure with the same level 1 base stats as the preview cards and
	 * puts it on the current card before animating.
	 */
	private void refreshAnim(int assistantId){
		AssistantsTable mTable = GameContext.getConfigTableFacade().AssistantsTable;
		AssistantFigure tempAssistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(assistantId);
		User user = new User(assistantId, tempAssistantFigure.getNickName());
		AssistantFigure avatarFigure = new AssistantFigure(user, assistantId);
		avatarFigure.setAttrib(Player.Attrib.level, 1);
		avatarFigure.setAttrib(Player.Attrib.army , mTable.getAssistantArmyInfo(assistantId)[0]);
		avatarFigure.setAttrib(Player.Attrib.atk, mTable.getAssistantAtkBase(assistantId));
		avatarFigure.setAttrib(Player.Attrib.def, mTable.getAssistantDefBase(assistantId));
		avatarFigure.setAttrib(Player.Attrib.life, mTable.getAssistantHpInfo(assistantId)[0]);
		avatarFigure.setmSkillLevel(1);
		mCurrentAssistant = avatarFigure;
		mCurrentAssistantdCard.setAssistantThumbnailsInfo(mCurrentAssistant);

		// Scale 0 hides the card until the pop-in modifier starts, so the old look never shows
		// behind the light.
		mCurrentAssistantdCard.setScale(0);
		// The pop-in grows the card from 0 to 1.2 in 0.2 s, then settles to 1.0 in 0.1 s, both
		// about the card's centre.
		SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier
			(
				new ScaleAtModifier(0.2f,
						0, 1.2f, 
						mCurrentAssistantdCard.getWidth()/2, 
						mCurrentAssistantdCard.getHeight()/2),
				new ScaleAtModifier(0.1f,
						1.2f, 
						1.0f,
						mCurrentAssistantdCard.getWidth()/2,
						mCurrentAssistantdCard.getHeight()/2)
			);
		DelayModifier mDelayModifier = new DelayModifier(0.5f);
		
		// With the 0.5 s delay in front, the card appears 0.5 s after the light starts and has
		// finished popping at 0.8 s.
		final SequenceEntityModifier equipModifier = new SequenceEntityModifier(mDelayModifier, sequenceEntityModifier);
		
		lightSprite.setVisible(true);
		IEntityModifier lightModifier = getEquipLightModifier();
		
		// The card modifier is registered when the light modifier starts, so both timelines begin
		// on the same frame.
		lightModifier.addModifierListener(new IModifier.IModifierListener<IEntity>(){
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				lightSprite.setVisible(false);
			}
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				mCurrentAssistantdCard.registerEntityModifier(equipModifier);
			}
		});
		lightSprite.registerEntityModifier(lightModifier);
	}
	
	
	/**
	 * Light burst lasting about 2.21 s: a 0.54 s wait, three growth steps from scale 1.845 to
	 * 2.583 over 0.46 s, a 0.21 s grow to 3.034 while fading out, then a 1 s hold.
	 */
	private IEntityModifier getEquipLightModifier() {
		// Its listeners reset the sprite to scale 1.845 when the wait begins and make it fully
		// opaque and visible when the wait ends, so the burst starts from a known state.
		IEntityModifier lm1 = new DelayModifier(0.5416666f);
		
		IEntityModifier lm2 = new ScaleModifier(0.16666666f, 
				1.8449999f, 2.05f);
		
		IEntityModifier lm3 = new ScaleModifier(0.125f, 
				2.05f, 2.214f);

		IEntityModifier lm4 = new ScaleModifier(0.16666666f, 
				2.214f, 2.583f);
		
		IEntityModifier lm5 = new ScaleModifier(0.20833333f, 
				2.583f, 3.034f);
		IEntityModifier lm55 = new AlphaModifier(0.20833333f, 1, 0);
		
		// The scale and fade steps run in parallel, so the light grows and fades out together
		// before the final hold.
		IEntityModifier lm = new SequenceEntityModifier(lm1, lm2, lm3, lm4, 
				new ParallelEntityModifier(lm5, lm55), new DelayModifier(1.0f));
		
		lm55.addModifierListener(new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0,
					IEntity arg1) {
				
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				
			}
			
		});
		
		lm1.addModifierListener(new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				lightSprite.setAlpha(1);
				lightSprite.setVisible(true);
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				lightSprite.setScale(1.8449999f);
			}
			
		});
		// Hides the light when the whole sequence ends; refreshAnim() adds a second listener that
		// does the same.
		lm.addModifierListener(new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				lightSprite.setVisible(false);
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				
			}
		});
		
		return lm;
	}

	/**
	 * Applies to tier 3 only: each VIP grade change repeats show()'s lock and message rules using
	 * the grade held in GameContext.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if(event == GameEvent.vip_grade_changed && mType == 3){
			int[] openConditions = mRefreshTable.getOpenLevels(mType);
			// The new grade is read from GameContext rather than from the event parameters.
			int condition = GameContext.mCurrentVipGrade;
			for(int i = 0; i < openConditions.length; i ++){
				if(condition >= openConditions[i]){
					mOpenConditionsInCard[i].setVisible(false);
					mBlockSprites[i].setVisible(false);
				}else{
					mOpenConditionsInCard[i].setVisible(true);
					mBlockSprites[i].setVisible(true);
				}
			}
			if(condition >= 23){
				mMessageText01.setText(International.getString(R.string.you_can_refresh_all_S_assistants, 23));
				mMessageText02.setText("");
			}else{
				mMessageText01.setText(International.getString(R.string.current_vip_and_see_list, condition));
				mMessageText02.setText(International.getString(R.string.up_vip_to_refresh_more_assistant, condition +1));
			}
		}
	}
}
