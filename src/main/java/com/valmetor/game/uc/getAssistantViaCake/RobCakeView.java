/*
 * Shows an 800x480 cake-robbing panel: four target card slots in a 2x2 grid, a scrolling list of
 * recent robbery messages, a caption with the current tier and remaining attempts, and buttons to
 * buy attempts, refresh targets or go back. refreshPlayersCard asks the server for cake owners of
 * one tier, and showPlayerOnLine swaps the old cards for up to four new ones. A tap on a slot goes
 * to cakePlayerCardClicked. A filled slot leads to requestFightPlayer, which parses the enemy's
 * main figure and assistants, applies group bonuses and hands a MapPlayer to BattleTools. An empty
 * slot opens the activity scene's climb tower view. The tier (mCakeType), the last player list,
 * the placed cards, the collected equips and the purchase counters are fields shared by these
 * steps, and the parent FoodieView supplies counts and receives results.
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
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarFigure.Position;
import com.valmetor.game.uc.avatar.AvatarPart;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * Listens for game events through the dispatcher so that delete_rob_cake_message_in_listview can
 * insert a row into the message list while the panel is built.
 */
public class RobCakeView extends AndviewContainer implements GameEventListener {
    private static String TAG = "RobCakeView";
    /**
     * Index 0 buys extra attempts, 1 re-requests targets for the current tier and 2 returns to the
     * parent; initButtons creates all three at y 406, spaced 144 pixels apart.
     */
    private AnimButton[] mButtons = new AnimButton[3];
    /**
     * Parent panel. It receives the back click, the chosen tier, the in-view flag, the win-cake
     * flag, the cake counts and the purchase results.
     */
    private FoodieView mParentView;
    /**
     * Caption at the bottom left, built from rob_target_and_rob_times_show with the tier letter
     * and mLeftTimesOfRob; it is rewritten whenever either changes.
     */
    private ChangeableText mIllustrationText;

    
    /**
     * Touch areas over the four slots. A tap reports its slot index to cakePlayerCardClicked,
     * which decides between a filled and an empty slot.
     */
    private AndButton3[] mFriendCardTouchAreas = new AndButton3[4];

    /**
     * Equipment gathered by initAvaterFigure while parsing the enemy main figure;
     * requestFightPlayer puts every entry on the enemy avatar before the battle.
     */
    private ArrayList<Equip> equips = new ArrayList<Equip>();
    private boolean isCanClick = true; // 防止多次双击
    
    /**
     * Shown in the caption; starts at 100 until refreshLeftTimesOfRobing stores the server's
     * count.
     */
    private int mLeftTimesOfRob = 100; // 剩余次数

    /**
     * Player cards currently attached, in slot order; showPlayerOnLine detaches these and replaces
     * the list with a new one.
     */
    private ArrayList<SimpleFriendInfoCard> mPlayerCards = new ArrayList<SimpleFriendInfoCard>();
    /**
     * Attempts gained per purchase. It is taken from field 23 of the owners and purchase responses
     * and shown in the buy dialog.
     */
    private int mRobCakeTimesByTenDollors = 1;
    
    private
    AndListView mRobMsgListView;
    
    private
    RobCakeMessageItem.RobMsgListViewAdapter mListViewAdapter;
    
    /**
     * Full player list from the last owners response, which may be longer than four;
     * cakePlayerCardClicked compares the slot index with its size.
     */
    private ArrayList<FriendPlayer> mPlayers;
    
    /**
     * One label per empty slot with the floor text for the current tier; it is kept as a field so
     * showPlayerOnLine can rewrite it.
     */
    private ChangeableText[] mEmptyCardText = new ChangeableText[4];
    
    /**
     * Empty-state line shown only when the last message load returned no messages.
     */
    private Text emptyMessageText01;
    
    private Text emptyMessageText02;
    
    /**
     * Tier 0 to 3 for S, A, B and C. Requests send it as tier + 1.
     */
    private byte mCakeType;
    
    /**
     * Children are attached in build order, so the background and slot placeholders come first,
     * then the caption, then the buttons and slot touch areas, then the list. initMsgListView also
     * starts the first message fetch.
     */
    public RobCakeView(FoodieView foodieView) {
        super(800, 480);
        mParentView = foodieView;
        initBackground();
        initText();
        initButtons();
        initMsgListView();
        // Routes dispatcher events to onEvent.
        GameContext.getGameEventDispatcher().registerListener(this);
    }

    private void initBackground() {
        // 界面的背景图和它的标题文字
    	for(int i = 0 ; i < 4; i++){
    		Sprite blankCardSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("blankcard.png"));
    		switch (i) {
				case 0:
					blankCardSprite.setPosition(456, 76);
					break;
				case 1:
					blankCardSprite.setPosition(619, 76);
					break;
				case 2:
					blankCardSprite.setPosition(456, 237);
					break;
				case 3:
					blankCardSprite.setPosition(619, 237);
					break;

				default:
					break;
				}
    		attachChild(blankCardSprite);
    		// The first line ends 2 pixels above y 76 inside the card and the second starts 4
    		// pixels below that, both centred on x 66. With 20-pixel text, the first sits at y 54
    		// and the second at y 78.
    		mEmptyCardText[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, "65层以上");
    		Text blankCardText02 = new Text(0, 0, ResourceFacade.font_white_18, "美女劫产出");
    		mEmptyCardText[i].setPosition(66 - mEmptyCardText[i].getWidth() / 2, 76 - mEmptyCardText[i].getHeight() - 2);
    		blankCardText02.setPosition(66 - blankCardText02.getWidth() / 2, mEmptyCardText[i].getY() + mEmptyCardText[i].getHeight() + 4);
    		blankCardSprite.attachChild(mEmptyCardText[i]);
    		blankCardSprite.attachChild(blankCardText02);
    	}
    	
        Sprite robCakeSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("robCake.png"));
        robCakeSprite.setPosition(166, 72);
        attachChild(robCakeSprite); 
        
        // The card_5 texture is stretched to 390x265 at (40,124). The 370x251 list at (50,131)
        // leaves a 10-pixel margin on the right (430 vs 420) and 7 pixels at the bottom (389 vs
        // 382).
        Sprite msgListBg = new Sprite(0, 0, 390, 265, GameContext.getResourceFacade().getTextureRegion("card_5.png"));
        msgListBg.setPosition(40, 124);
        attachChild(msgListBg);
        
        emptyMessageText01 = new ChangeableText(0, 0, ResourceFacade.font_white_22, "您的蛋糕目前很安全，没人抢走过~！");
        emptyMessageText02 = new ChangeableText(0, 0, ResourceFacade.font_white_22, "实力越强，别人就越难抢走哦~！");
        // Both empty-state lines are centred horizontally on the background. The first ends 4
        // pixels above the vertical midpoint at 124 + 132.5 = 256.5, and the second starts 8
        // pixels below the first.
        emptyMessageText01.setPosition(msgListBg.getX() + msgListBg.getWidth() / 2 - emptyMessageText01.getWidth() / 2, msgListBg.getY() + msgListBg.getHeight() / 2 - emptyMessageText01.getHeight() - 4);
        emptyMessageText02.setPosition(msgListBg.getX() + msgListBg.getWidth() / 2 - emptyMessageText02.getWidth() / 2, emptyMessageText01.getY() + emptyMessageText01.getHeight() + 8);
        attachChild(emptyMessageText01);
        attachChild(emptyMessageText02);
    }

    /**
     * The caption starts with tier S and 100 attempts, matching the defaults of mCakeType and
     * mLeftTimesOfRob.
     */
    private void initText() {
        // 界面其它一些文字
        mIllustrationText = new ChangeableText(0, 0, ResourceFacade.font_white_18,International.getString(R.string.rob_target_and_rob_times_show, "S", 100));
        mIllustrationText.setPosition(30, 407);
        attachChild(mIllustrationText);
    }

    private void initButtons() {
        // 界面的3个button和4个卡片触摸区
    	mButtons[0] = new AnimButton(127, 50) {
            @Override
            protected void onClick(AndButton3 sender) {
                MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                // Buying is blocked once today's count reaches the daily cap. Both start at 0, so
                // until setTimesOfBuyRobingTimes is called, 0 >= 0 blocks buying and shows the
                // limit toast.
                if(mAddedRobTimesToday >= mTotalAddedTimes){
                	GameContext.toast("今天补充次数已达上限，明天才可继续补充！");
                }else{
                	showBuyRobTimesDialog();
                }
                
            }
        };
        mButtons[0].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
        mButtons[0].setContent(new Text(0, 0, ResourceFacade.font_white_22, "补充次数"));
        mButtons[0].setPosition(361, 406);
        attachChild(mButtons[0]);
        registerTouchArea(mButtons[0]);
        
        
        mButtons[1] = new AnimButton(127, 50) {
            @Override
            protected void onClick(AndButton3 sender) {
                MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                GameContext.toast("正在读取数据");
                // Re-requests owners for the tier already shown, not a new one.
                refreshPlayersCard(mCakeType);
            }
        };
        mButtons[1].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
        mButtons[1].setContent(new Text(0, 0, ResourceFacade.font_white_22, "刷新目标"));
        mButtons[1].setPosition(505, 406);
        attachChild(mButtons[1]);
        registerTouchArea(mButtons[1]);
        
        mButtons[2] = new AnimButton(127, 50) {
            @Override
            protected void onClick(AndButton3 sender) {
                MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                // The parent decides what replaces this panel.
                mParentView.robCakeViewBackButtonClicked();
            }
        };
        mButtons[2].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
        mButtons[2].setContent(new Text(0, 0, ResourceFacade.font_white_22, "返回"));
        mButtons[2].setPosition(649, 406);
        attachChild(mButtons[2]);
        registerTouchArea(mButtons[2]);

        // Slot touch areas use the same 2x2 coordinates as the placeholders and cards. Each is
        // 132x152, is registered, and is then hidden.
        for(int i = 0; i < mFriendCardTouchAreas.length; i++) {
        	// A final copy of i lets each anonymous handler report its own slot.
        	final int clickedIndex = i;
        	mFriendCardTouchAreas[i] = new AnimButton(132, 152) {
                @Override
                protected void onClick(AndButton3 sender) {
                    MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                    cakePlayerCardClicked(clickedIndex);
                }

            };
            switch (i) {
			case 0:
				mFriendCardTouchAreas[i].setPosition(456, 76);
				break;
			case 1:
				mFriendCardTouchAreas[i].setPosition(619, 76);
				break;
			case 2:
				mFriendCardTouchAreas[i].setPosition(456, 237);
				break;
			case 3:
				mFriendCardTouchAreas[i].setPosition(619, 237);
				break;

			default:
				break;
			}            
        	attachChild(mFriendCardTouchAreas[i]);
        	registerTouchArea(mFriendCardTouchAreas[i]);
        	mFriendCardTouchAreas[i].setVisible(false);
        }
    }
    /**
     * The list starts with an empty adapter so it exists before data arrives.
     * getMessagesFromServer then fills it asynchronously from a background thread.
     */
    private void initMsgListView(){
    	mRobMsgListView = new AndListView(370, 251,
    			 true, ScrollViewport.Direction.vertical, new RobCakeMessageItem.RobMsgListViewAdapter(new ArrayList<RobCakeMessageItem>()));
    	// Scroll bar shown; whether the list scrolls is set after each load, depending on the row
    	// count.
    	mRobMsgListView.setScrollBarEnable(true);
    	mRobMsgListView.setPosition(50, 131);
    	attachChild(mRobMsgListView);
    	registerTouchArea(mRobMsgListView);
    	getMessagesFromServer();
    }
    
    /**
     * Stores the count and rewrites the caption with the letter for mCakeType. For a tier outside
     * 0 to 3, only the stored count changes and the caption keeps its old text.
     */
    public void refreshLeftTimesOfRobing(int leftTimes){
    	mLeftTimesOfRob = leftTimes;
    	switch (mCakeType) {
		case 0:
			mIllustrationText.setText(International.getString(R.string.rob_target_and_rob_times_show, "S", mLeftTimesOfRob));
			break;
		case 1:
			mIllustrationText.setText(International.getString(R.string.rob_target_and_rob_times_show, "A",mLeftTimesOfRob));
			break;
		case 2:
			mIllustrationText.setText(International.getString(R.string.rob_target_and_rob_times_show, "B", mLeftTimesOfRob));
			break;
		case 3:
			mIllustrationText.setText(International.getString(R.string.rob_target_and_rob_times_show, "C", mLeftTimesOfRob));
			break;

		default:
			break;
		}
    	
    }
    
    /**
     * Both values feed the buy button's daily-cap check and the dialog's already-bought line.
     */
    public void setTimesOfBuyRobingTimes(int alreadyBuyTimes, int canBuyTimesOneday){
    	mAddedRobTimesToday = alreadyBuyTimes;
    	mTotalAddedTimes = canBuyTimesOneday;
    }
    
    /**
     * Only delete_rob_cake_message_in_listview is handled: a row is put at the top of the
     * adapter's list, then scrolling and layout are updated. All other events are ignored.
     */
    @Override
    public void onEvent(GameEvent event, Object... param) {
    	if(event == GameEvent.delete_rob_cake_message_in_listview){
    		// The row is built from fixed arguments; the event's param array is not read.
    		RobCakeMessageItem viewItem = new RobCakeMessageItem(10, "1000000", "", (byte) 1, 1);
    		ArrayList<RobCakeMessageItem> mViews = mListViewAdapter.getListItems();
    		// Inserting at index 0 puts the new row above the older messages.
    		mViews.add(0, viewItem);
    		if(mViews.size() > 20){
    			for(int i = 20; i < mViews.size(); i++){
    				mViews.remove(i);
    			}
    		}
    		mListViewAdapter.setListItems(mViews);
    		mRobMsgListView.setAdapter(mListViewAdapter);
    		// With fewer than four rows, scrolling is turned off and the content is reset to its
    		// start; getMessagesFromServer applies the same rule.
    		if(mListViewAdapter.getCount() < 4){
            	mRobMsgListView.setScrollEnable(false);
            	mRobMsgListView.setContentPositionToInitial();
            } else{
            	mRobMsgListView.setScrollEnable(true);
            }
    		// reLayout is posted to the engine's update thread so the scene's layout changes
    		// happen on the thread that updates entities.
    		GameContext.getEngine().runOnUpdateThread(new Runnable() {
    			@Override
    			public void run() {
    				mRobMsgListView.reLayout(); 
    			}
    		});
    	}
    }
    /**
     * 刷新表盘
     * @param cakeType：0,1,2,3对应S,A,B,C 四种蛋糕
     */
    public void refreshPlayersCard(final byte cakeType){
    	// The tier is stored before sending, so the refresh button reuses it even if this request
    	// fails.
    	mCakeType = cakeType;
    	if (GameContext.getClient().isConnected()) {// 连接服务器
			LRSGClient client =GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.request_cake_owners);
			// Field 10 carries the 1-based tier the server expects: S (0) is sent as 1 and C (3)
			// as 4.
			request.addField(new Field((byte) 10, mCakeType+1));
			int totalForce = 0;
			// Sums the attack score of each hero in war and sends it as field 11. For example,
			// scores 1200 and 800 send 2000.
			for (int i = 0; i < GameContext.getUser().getHerosInWarNum(); i++) {
			    totalForce += GameContext.getUser().getAvatarFigure(i).getAtkScore();
			}
			request.addField(new Field((byte) 11, totalForce));
			request.setStateObject(Boolean.FALSE);
			request.Callback = new Request.Callback() {

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					// On response code 0, each repeated field 10 is one candidate read in this
					// order: user id, nickname, level, total force, win chance. The reads must
					// match the server's byte layout.
					if (response.getField(FieldType.ResponseCode).getByte()== 0) {
					    ArrayList<FriendPlayer> players = new ArrayList<FriendPlayer>();
					    ArrayList<Field> assistantList = response.getFields((byte) 10);
					    // winProbabilities stays aligned with players by index so showPlayerOnLine
					    // can pair each card with its chance.
					    int[] winProbabilities = new int[assistantList.size()];
					    for (int i = 0; i < assistantList.size(); i++) {
					        ByteStreamReader tempReader = new ByteStreamReader(assistantList.get(i).getValue());
					        int uID = tempReader.getInt();
					        String nickNameString = tempReader.getString();
					        int level = tempReader.getInt();
					        int totalForce = tempReader.getInt();
					        winProbabilities[i] = tempReader.getInt();
					        
					        // A bare User carries only id, nickname and level for the card; the
					        // total force goes on the FriendPlayer.
					        User user = new User(uID, nickNameString);
					        AvatarFigure avatarFigure = user.getAvatarFigure();
					        avatarFigure.setAttrib(Player.Attrib.level, level);
					        FriendPlayer mapPlayer = new FriendPlayer(user);
					        mapPlayer.setTotalForceInFoodie(totalForce);
					        players.add(mapPlayer);
					    }
					    response.getField((byte) 11).getInt();
					    // Attempts per purchase are refreshed whenever owners are fetched
					    // successfully.
					    mRobCakeTimesByTenDollors = response.getField((byte) 23).getInt();
					    showPlayerOnLine(players, cakeType, winProbabilities);

					} else {
						isCanClick = true;
					    GameContext.toast("请求玩家失败！");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					isCanClick = true;
					GameContext.toast("请求玩家失败！");
					AndLog.d(TAG, "请求玩家失败！");
				}
			};
			// A NotConnectedException at send time is only logged and shows no toast.
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
    	}else{
    		// When offline, the network dialog replaces the request.
    		isCanClick = true;
    	    GameContext.showNetWorkConnectionDialog();
         }    	
    	

    }

    /**
     * Rewrites the caption for the tier, removes the old cards, sets the empty-slot text, then
     * attaches up to four new cards in slot order.
     */
    private void showPlayerOnLine(ArrayList<FriendPlayer> players, byte cakeType, int[] winProbabilities) {
       mCakeType = cakeType;
        switch (cakeType) {
		case 0:
			mIllustrationText.setText(International.getString(R.string.rob_target_and_rob_times_show, "S", mLeftTimesOfRob));
			break;
		case 1:
			mIllustrationText.setText(International.getString(R.string.rob_target_and_rob_times_show, "A", mLeftTimesOfRob));
			break;
		case 2:
			mIllustrationText.setText(International.getString(R.string.rob_target_and_rob_times_show, "B", mLeftTimesOfRob));
			break;
		case 3:
			mIllustrationText.setText(International.getString(R.string.rob_target_and_rob_times_show, "C", mLeftTimesOfRob));
			break;

		default:
			break;
		}
        // The old card's touch area is unregistered at once, while its detach is posted to the
        // update thread, so it stops taking taps before it leaves the scene.
        for(int i = 0 ; i < mPlayerCards.size(); i++){
        	final SimpleFriendInfoCard tempCard = mPlayerCards.get(i);
        	if(tempCard != null){
        		GameContext.getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						tempCard.detachSelf();
					}
				});
        		unRegisterTouchArea(tempCard);
        	}
        }
        // Empty-slot text for each tier: S shows 50 floors and above, A 30, B 5 and C 1. Any other
        // tier shows an empty string.
        String emptyCakeString = "";
        switch (mCakeType) {
		case 0:
			emptyCakeString = "50层以上";
			break;
		case 1:
			emptyCakeString = "30层以上";
			break;
		case 2:
			emptyCakeString = "5层以上";
			break;
		case 3:
			emptyCakeString = "1层以上";
			break;

		default:
			break;
		}
        for(int i = 0 ; i < 4; i++){
        	mEmptyCardText[i].setText(emptyCakeString);
        }
        
        ArrayList<SimpleFriendInfoCard> playersCards = new ArrayList<SimpleFriendInfoCard>();
        mPlayers = players;
        // Stops at four cards even if more players came back. With two players, slots 2 and 3 keep
        // only the placeholder and its floor text.
        for (int i = 0 ; i < players.size() && i < 4; i++) {
        	SimpleFriendInfoCard cakeCard = new SimpleFriendInfoCard(mCakeType);
        	FriendPlayer player = players.get(i);
        	// The win chance at the same index as the player is passed to the card.
        	cakeCard.showFriendInfo(player, winProbabilities[i]);
        	switch (i) {
			case 0:
				cakeCard.setPosition(456, 76);
				break;
			case 1:
				cakeCard.setPosition(619, 76);
				break;
			case 2:
				cakeCard.setPosition(456, 237);
				break;
			case 3:
				cakeCard.setPosition(619, 237);
				break;

			default:
				break;
			}
        	playersCards.add(cakeCard);
        	this.attachChild(cakeCard);
        	// Each card is registered as a touch area over the same rectangle as the slot's touch
        	// area, which was registered earlier.
        	registerTouchArea(cakeCard);
        }
        // The new list replaces the old one, whose cards were detached above.
        mPlayerCards = playersCards;
    }
    
    /**
     * A slot index below mPlayers' size is a filled slot: the tier goes to the parent and a fight
     * is requested against that player's id. A higher index, such as slot 3 with three players,
     * counts as empty and opens the climb tower.
     */
    private void cakePlayerCardClicked(int index){
    	if(GameContext.getClient().isConnected()){
    		if(mPlayerCards != null){
    			if(index < mPlayers.size()){//抢玩家的蛋糕
        			mParentView.setCurrentCakeType(mCakeType);
    	    		requestFightPlayer((int)mPlayers.get(index).getUser().getID(), mCakeType);
                }else{
                	emptyCardClicked();
                }
    		}
    	}else{
    	    GameContext.showNetWorkConnectionDialog();
    	}
    	
    }
    
    /**
     * Opens the activity scene on its climb tower view. When no activity scene exists, one is
     * built from a request_activity_info response; otherwise the existing scene is reset and made
     * current straight away.
     */
    private
    void emptyCardClicked(){
    	if(!GameContext.getClient().isConnected()){
            GameContext.showNetWorkConnectionDialog();
            return;
        }
    	 if (GameContext.getActivityScene() == null) {
    	     Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);
    	     mRequest.Callback = new Request.Callback() {

    	         @Override
    	         public void onSendFailed(Transaction transaction) {
    	             GameContext.toast("获取活动信息失败failed");
    	             AndLog.d(TAG, "获取活动信息失败failed");

    	         }

    	         @Override
    	         public void onResponseReceived(Transaction transaction) {
    	             Response mResponse = transaction.getResponse();
    	             if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
    	                 AndLog.d(TAG, "获取活动信息成功");
    	                 List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
    	                 // Each field 10 is one activity record: twelve ints followed by a state
    	                 // byte, read in the same order as the ActivityInfo constructor arguments.
    	                 ArrayList<Field> fields = mResponse.getFields((byte) 10);
    	                 for (Field field : fields) {
    	                     ByteStreamReader reader = new ByteStreamReader(field.getValue());
    	                     int mActivityType = reader.getInt();
    	                     int mNormalFreeLeftTimes = reader.getInt();
    	                     int mHeroFreeLeftTimes = reader.getInt();
    	                     int mLengendFreeLeftTimes = reader.getInt();
    	                     int mNormalCostLeftTimes = reader.getInt();
    	                     int mHeroCostLeftTimes = reader.getInt();
    	                     int mLengendCostLeftTimes = reader.getInt();
    	                     int mTabType = reader.getInt();
    	                     int mGroupId = reader.getInt();
    	                     int start = reader.getInt();
    	                     int end = reader.getInt();
    	                     int current = reader.getInt();
    	                     byte state = reader.getByte();
    	                     ActivityInfo activityInfo = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes,
    	                             mLengendFreeLeftTimes, mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes, mTabType,
    	                             mGroupId, start, end, current, state);
    	                     mActivityInfos.add(activityInfo);
    	                     AndLog.d(TAG, "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes + "  Hero:" + mHeroFreeLeftTimes
    	                             + "   " + mHeroCostLeftTimes + "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
    	                     AndLog.d(TAG, "ActivityType:" + mActivityType + "TabType:" + mTabType + "GroupId:" + mGroupId + "  start_time:"
    	                             + start + "  end_time:" + end + " current:" + current + "  state:" + state);
    	                 }
    	                 List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
    	                 // Each field 80 is an announcement: id, title, start, end, summary,
    	                 // progress, skip index, icon name and an int state.
    	                 ArrayList<Field> announceFields = mResponse.getFields((byte) 80);
    	                 for (Field field : announceFields) {
    	                     ByteStreamReader reader = new ByteStreamReader(field.getValue());
    	                     int id = reader.getInt();
    	                     String titleName = reader.getString();
    	                     int startTime = reader.getInt();
    	                     int endTime = reader.getInt();
    	                     String activitySummary = reader.getString();
    	                     String currentProgress = reader.getString();
    	                     int skipIndex = reader.getInt();
    	                     String iconName = reader.getString();
    	                     int state = reader.getInt();
    	                     AndLog.d(TAG, "Id:" + id + "TitleName:" + titleName + "   Start:" + startTime + "   End:" + endTime
    	                             + "   ActivitySummary:" + activitySummary + "   CurrentProgress:" + currentProgress + "SkipIndex:"
    	                             + skipIndex + "   IconName:" + iconName + "   State:" + state);
    	                     ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(id, titleName, startTime, endTime,
    	                             activitySummary, currentProgress, skipIndex, iconName, state);
    	                     mActivityAnnounceInfos.add(activityAnnounceInfo);
    	                 }
    	                 ActivityScene mActivityScene = GameContext.getActivityScene();
    	                 // Re-checked when the response arrives; if a scene exists by then, the
    	                 // parsed data is dropped and nothing is shown.
    	                 if (mActivityScene == null) {
    	                     mActivityScene = new ActivityScene(mActivityInfos, mActivityAnnounceInfos);
    	                     // The new scene's back target is the assistant scene. It is stored in
    	                     // GameContext before it becomes current and the climb tower tab is
    	                     // selected.
    	                     mActivityScene.setBackScene(GameContext.getAssistantScene());
    	                     GameContext.setActivityScene(mActivityScene);
    	                     GameContext.setCurrentScene(mActivityScene);
    	                     mActivityScene.setJiDouTagSelected();
    	                     mActivityScene.setClimbTowerSelected();
    	                     mActivityScene.initClimbTowerView();

    	                 }
    	             } else {
    	                 AndLog.d(TAG, "获取活动信息失败");
    	                 GameContext.toast("获取活动信息失败");
    	             }
    	         }
    	     };
    	     try {
    	         GameContext.getClient().sendRequest(mRequest);
    	     } catch (LRSGClient.NotConnectedException e) {
    	         e.printStackTrace();
    	         GameContext.toast("网络连接失败");
    	     }
    	 } else {
		// For an existing scene, the same back-scene and tab steps as for a new one run before it
		// is made current.
		GameContext.getActivityScene().setBackScene(GameContext.getAssistantScene());
		GameContext.getActivityScene().setJiDouTagSelected();
		GameContext.getActivityScene().setClimbTowerSelected();
                 GameContext.getActivityScene().initClimbTowerView();
                 GameContext.setCurrentScene(GameContext.getActivityScene());
    	 }
    }
    
    /**
     * The parent is marked as out of the foodie view first, even when offline. Result 0 builds the
     * enemy and starts a battle, results 1 to 3 show a toast, and every response path hides the
     * loading view.
     */
    public void requestFightPlayer(final int playerID, final int cakeType){
    	mParentView.setIsInFoodieView(false);
    	if (GameContext.getClient().isConnected()) {// 连接服务器
    		UiTools.showLoadingView(true);
			final LRSGClient client =GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.rob_cake_request);
			// Field 11 is the target's user id, taken from the clicked card's player.
			request.addField(new Field((byte) 11, playerID));
			//cakeType +1可将用户层的0，1，2，3对应上S,A,B,C four kinds of cake
			request.addField(new Field((byte) 12, cakeType+1));
			
			request.setStateObject(Boolean.FALSE);
			request.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					if (response.getField(FieldType.ResponseCode).getByte()== 0) {
						AndLog.d(TAG, "success");
					    int resultType = response.getField((byte) 10).getInt();	//0代表可以抢夺，1代表对方蛋糕不足，2代表已有其它玩家正在抢夺该蛋糕, 3代表今天抢蛋糕的次数已经用尽
						if(resultType == 0){//0代表可以抢夺
							// The main figure is parsed before the assistants because assistant
							// item levels copy its head, body, horse and weapon levels.
							AssistantFigure figure = initAvaterFigure(response);
	                        // The teach info is cleared so initAssistantAvaterFigure records one
	                        // fresh entry per enemy assistant.
	                        GameContext.clearEnemySkillTeachLevelInfo();
	                        final ArrayList<AssistantFigure> avaterfigures = initAssistantAvaterFigure(figure,response);
	                        // The skill addition is reset before summing this response's subtype 4
	                        // bonuses.
	                        GameContext.mEnemySkillAddition = 0;// 敌方技能加成
	                        // Each 0xB5 field skips an id int and a byte, then reads a subtype and
	                        // a value. Subtype 4 adds to the enemy skill addition; subtypes 1, 2,
	                        // 3 and 5 add to attack, defence, life or army on the main figure and
	                        // on every assistant. For example, two subtype 1 entries of 50 and 30
	                        // add 80 attack to each.
	                        ArrayList<Field> groupAttribs = response.getFields((byte) 0xB5);
	                        for (int i = 0; i < groupAttribs.size(); i++) {
	                            ByteStreamReader reader = new ByteStreamReader(groupAttribs.get(i).getValue());
	                            reader.getInt(); // id
	                            reader.getByte();
	                            int subType = reader.getInt(); // 1 为攻击 2 为防御 3 为生命 4 为技能加成 5 为兵力
	                            int value = reader.getInt(); // 值
	                            if (subType == 4) {
	                                GameContext.setEnemySkillAddition(GameContext.getEnemySkillAddition() + value);
	                            } else {
	                                switch (subType) {
	                                case 1:
	                                    figure.setAttrib(Attrib.atk, figure.getAttrib(Attrib.atk) + value);
	                                    break;
	                                case 2:
	                                    figure.setAttrib(Attrib.def, figure.getAttrib(Attrib.def) + value);
	                                    break;
	                                case 3:
	                                    figure.setAttrib(Attrib.life, figure.getAttrib(Attrib.life) + value);
	                                    break;
	                                case 5:
	                                    figure.setAttrib(Attrib.army, figure.getAttrib(Attrib.army) + value);
	                                    break;
	                                }
	                                for (int j = 0; j < avaterfigures.size(); j++) {
	                                    AssistantFigure tempFigure = avaterfigures.get(j);
	                                    switch (subType) {
	                                    case 1:
	                                        tempFigure.setAttrib(Attrib.atk, tempFigure.getAttrib(Attrib.atk) + value);
	                                        break;
	                                    case 2:
	                                        tempFigure.setAttrib(Attrib.def, tempFigure.getAttrib(Attrib.def) + value);
	                                        break;
	                                    case 3:
	                                        tempFigure.setAttrib(Attrib.life, tempFigure.getAttrib(Attrib.life) + value);
	                                        break;
	                                    case 5:
	                                        tempFigure.setAttrib(Attrib.army, tempFigure.getAttrib(Attrib.army) + value);
	                                        break;
	                                    }
	                                }
	                            }
	                        }
	                        AndLog.d(TAG, "figure.ID="+figure.getUser().getID());
	                        // A fresh User is built from the boosted main figure, so the bonuses
	                        // above are part of what the battle receives.
	                        User user = new User(figure.getUser().getID(), figure.getNickName());
	                        user.getAvatarFigure().setAttrib(Attrib.life, figure.getAttrib(Attrib.life));
	                        user.getAvatarFigure().setAttrib(Attrib.army, figure.getAttrib(Attrib.army));
	                        user.getAvatarFigure().setAttrib(Attrib.atk, figure.getAttrib(Attrib.atk));
	                        user.getAvatarFigure().setAttrib(Attrib.def, figure.getAttrib(Attrib.def));
	                        user.getAvatarFigure().setAttrib(Attrib.exp, figure.getAttrib(Attrib.exp));
	                        user.getAvatarFigure().setAttrib(Attrib.group, figure.getAttrib(Attrib.group));
	                        user.getAvatarFigure().setAttrib(Attrib.level, figure.getAttrib(Attrib.level));
	                        user.getAvatarFigure().setAttrib(Attrib.maxArmy, figure.getAttrib(Attrib.maxArmy));
	                        user.getAvatarFigure().setGroup(figure.getAttrib(Attrib.group));
	                        user.getAvatarFigure().setMaxHp(figure.getMaxHp());
	                        user.getAvatarFigure().setMaxArmy(figure.getMaxArmy());
	                        user.setChiefOrder((byte) figure.getOrderInWar());
	                        user.getAvatarFigure().setmXGValue(figure.getmXGValue());
	                        // Assistants are keyed by their order in war.
	                        for (int i = 0; i < avaterfigures.size(); i++) {
	                            user.addAssistant(avaterfigures.get(i).getOrderInWar(), avaterfigures.get(i));
	                        }
	                        // Max army becomes the sum of army across assistants and the main
	                        // figure. For example, assistants with 300 and 200 plus a main figure
	                        // with 500 give 1000, which overrides the setMaxArmy call above.
	                        int enemyArmy = 0;
	                        for (int i = 0; i < avaterfigures.size(); i++) {
	                            AssistantFigure assistantFigure = avaterfigures.get(i);
	                            if (assistantFigure != null) {
	                                enemyArmy += assistantFigure.getAttrib(Attrib.army);
	                            }
	                        }
	                        enemyArmy += figure.getAttrib(Attrib.army);
	                        user.getAvatarFigure().setMaxArmy(enemyArmy);
	                        
	                        int win_cakenum = response.getField((byte) 12).getInt();//获胜后可获得的蛋糕丁数
	                        
	                        
	                        // The flags mark a foodie fight with no food cost, not from the armory
	                        // or a friend, tagged with the tier and the win reward.
	                        MapPlayer mapPlayer = new MapPlayer(user);
	                        mapPlayer.setFoodieFightCakeType((byte)cakeType);
	                        
	                        mapPlayer.setAttackNeedFood(0);
	                        mapPlayer.setIsFromArmory(false);
	                    
	                        mapPlayer.setIsFromFriend(false);
	                        mapPlayer.setIsFromFoodie(true);
	                        mapPlayer.setOrderInWar((byte) figure.getOrderInWar());
	                        mapPlayer.setIfWinGetCakeNum(win_cakenum);
	                        // 给敌方添加装备
	                        for (int i = 0; i < equips.size(); i++) {
	                            AndLog.d(TAG, "equips="+equips.get(i));
	                            // Each collected equip is put on the enemy avatar as an
	                            // AvatarPart.
	                            mapPlayer.getUser().getAvatarFigure().putonEquip((AvatarPart) equips.get(i));
	                        }
	                        for (int i = 0; i < avaterfigures.size(); i++) {
	                            // Each assistant is looked up by assistant id, and the equipment
	                            // stored by setAssistantEquips is put on it.
	                            ArrayList<Equip> assistantEquips = mapPlayer.getUser().getAssistant(avaterfigures.get(i).getAssistantID()).getAssistantEquips();
	                            if (assistantEquips.size() > 0 && assistantEquips != null) {
	                                for (int j = 0; j < assistantEquips.size(); j++) {
	                                    mapPlayer.getUser().getAssistant(avaterfigures.get(i).getAssistantID()).putonEquip(assistantEquips.get(j));
	                                }
	                            }
	                        }

	                        ArrayList<SkillOrProp> mTakenProps = new ArrayList<SkillOrProp>(4);
	                        GameContext.toast("Loading...");
	                        int if_can_get_cake = response.getField((byte)11).getInt();//抢此蛋糕成功后是否能得到
	                        if(if_can_get_cake ==1){//1 ==能获得，其它 ==不能获得
	                        	mParentView.setIfHaveCakeWhileWin(true);
	                        }else{
	                        	mParentView.setIfHaveCakeWhileWin(false);
	                        }
	                        // The battle is handed to BattleTools with the assistant scene and an
	                        // empty prop list; the instance is not stored here.
	                        new BattleTools(mapPlayer, GameContext.getAssistantScene(), mTakenProps, false, false, 0);
						}else if(resultType == 1){//玩家蛋糕不足！
							GameContext.toast("对方蛋糕不足！");
						}else if(resultType == 2){//已有其它玩家正在抢夺该蛋糕，换个人试试吧！
							GameContext.toast("已有其它玩家正在抢夺该蛋糕，换个人试试吧！");
						}else if(resultType == 3){//您今天抢蛋糕的次数已经用尽，去补充次数吧！
							GameContext.toast("您今天抢蛋糕的次数已经用尽，去补充次数吧！");
						}
						// The loading view is hidden for every result code, including codes not
						// listed above.
						UiTools.showLoadingView(false);	
					} else {
					    isCanClick = true;
    					UiTools.showLoadingView(false);
    					GameContext.toast("请求对手信息失败");
						AndLog.d(TAG, "1查询对手信息失败");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					isCanClick = true;
					UiTools.showLoadingView(false);
					GameContext.toast("请求对手信息失败");
					AndLog.d(TAG, "1查询对手信息失败");
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
    	}else{
    		isCanClick = true;
    	    GameContext.showNetWorkConnectionDialog();
    	}
    	
    }
    
    /**
     * Parses each field 60 into an AssistantFigure and returns the last one, or null when there
     * are none. A 7-bit mask tells which item records follow: bit j set means slot j is present,
     * in the order head, cloth, horse, weapon, hair, eye, mouth.
     */
    private AssistantFigure initAvaterFigure(Response response) {
        ArrayList<Field> playerList = response.getFields((byte) 60);
        AssistantFigure avatarFigure = null;
        GameContext.getFriendsDatabase();
        EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
        AndLog.d(TAG, "initAvaterFigure.size="+playerList.size());
        try {
            for (int i = 0; i < playerList.size(); i++) {
                ByteStreamReader reader = new ByteStreamReader(playerList.get(i).getValue());
                int userid = reader.getInt();
                String nickName = reader.getString();
                byte country = reader.getByte();
                final short level = reader.getShort();
                int atk = reader.getInt();
                int def = reader.getInt();
                int life = reader.getInt();
                int maxLife = reader.getInt();
                int army = reader.getInt();
                int maxArmy = reader.getInt();
                byte order = reader.getByte();
                reader.getByte(); // 未使用的字段

                // The mask byte drives the loop below; the item records come right after it in bit
                // order.
                byte equipInfo = reader.getByte();
                byte index = 1;
                User user = new User(userid, nickName);
                AssistantFigure assistantFigure = new AssistantFigure(user, country);
                AndLog.d(TAG, "userid:"+userid+"  nickname:"+nickName);
                AndLog.d(TAG, "max life="+maxLife);
                AndLog.d(TAG, "life="+life);
                AndLog.d(TAG, "max army="+maxArmy);
                AndLog.d(TAG, "level="+level);
                // index starts at 1 and doubles each pass. A mask of 11 (bits 0, 1 and 3) reads
                // head, cloth and weapon records in that order and skips the rest.
                for (int j = 0; j < 7; j++) {
                    int result = index & equipInfo;
                    if (result == index) {
                        switch (j) {
                        case 0:
                            String head = reader.getString();
                            AndLog.d(TAG, "head :"+head);
                            short headLevel = reader.getShort();
                            AndLog.d(TAG, "headLevel :"+headLevel);
                            
                            String[] heads = mEquipGenerateTable.getAnimBySid(head);
                            // User ids below 10000 use the figure's level for the item; other ids
                            // use the level sent with the item.
                            if (userid < 10000) {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0], "", level));
                                equips.add(new Equip((byte) 0, head, heads[0], "", level));
                            } else {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0,head,heads[0],"",headLevel));
                               equips.add(new Equip((byte) 0, head, heads[0], "", headLevel));
                            }
                            break;
                        case 1:
                            String cloth = reader.getString();
                            AndLog.d(TAG, "cloth :"+cloth);
                            short clothLevel = reader.getShort();
                            AndLog.d(TAG, "clothLevel :"+clothLevel);
                            
                            String[] cloths = mEquipGenerateTable.getAnimBySid(cloth);
                            // Cloth, horse and weapon use the same id rule, and the chosen level
                            // replaces the sent one. For example, id 500 at level 40 with a sent
                            // level of 7 uses 40, while id 20000 uses 7.
                            int color = 0;
                            if (userid >= 10000) {
                                color = clothLevel;
                            } else {
                                color = level;
                            }
                            clothLevel = (short) color;
                            if (userid < 10000) {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0], cloths[1], clothLevel));
                                equips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], level));
                            } else {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0], cloths[1], clothLevel));
                                equips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], clothLevel));
                            }
                            break;
                        case 2:
                            String horse = reader.getString();
                            AndLog.d(TAG, "horse :"+horse);
                            short horseLevel = reader.getShort();
                            AndLog.d(TAG, "horseLevel :"+horseLevel);
                            
                            String[] horses = mEquipGenerateTable.getAnimBySid(horse);
                            short color1 = 0;
                            if (userid >= 10000) {
                                color1 = horseLevel;
                            } else {
                                color1 = level;
                            }
                            horseLevel = color1;
                            if (userid < 10000) {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0], "", horseLevel));
                                equips.add(new Equip((byte) 2, horse, horses[0], "", level));
                            } else {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0], "", horseLevel));
                                equips.add(new Equip((byte) 2, horse, horses[0], "", horseLevel));
                            }
                            break;
                        case 3:
                            String weapon = reader.getString();
                            AndLog.d(TAG, "weapon :"+weapon);
                            short weaponLevel = reader.getShort();
                            AndLog.d(TAG, "weaponLevel :"+weaponLevel);
                            
                            String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
                            short weaponcolor = 0;
                            if (userid >= 10000) {
                                weaponcolor = weaponLevel;
                            } else {
                                weaponcolor = level;
                            }
                            weaponLevel = weaponcolor;
                            if (userid < 10000) {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0], "", weaponLevel));
                                equips.add(new Equip((byte) 3, weapon, weapons[0], "", level));
                            } else {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0], "", weaponLevel));
                                equips.add(new Equip((byte) 3, weapon, weapons[0], "", weaponLevel));
                            }
                            break;
                        case 4:
                            String hair = reader.getString();
                            
                            AndLog.d(TAG, "hair :"+hair);
                            String[] hairs = mEquipGenerateTable.getAnimBySid(hair);
                            // Hair, eye and mouth items carry no level.
                            assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 4, hair, hairs[0], ""));
                            equips.add(new Equip((byte) 4, hair, hairs[0], ""));
                            break;
                        case 5:
                            String eye = reader.getString();
                            AndLog.d(TAG, "eye :"+eye);
                            final String[] eyes = mEquipGenerateTable.getAnimBySid(eye);
                            // Eye records become eyebrow equipment at part 7, with the animation
                            // name's first two characters replaced by "mm"; "ab12" would become
                            // "mm12".
                            String eyeBrow = "mm" + eyes[0].substring(2);
                            final Equip eyeBrowEquip = new Equip((byte) 7, eye, eyeBrow, "");
                            assistantFigure.changeWithoutDatabaseVary(eyeBrowEquip);
                            equips.add(eyeBrowEquip);
                            break;
                        case 6:
                            String mouth = reader.getString();
                            AndLog.d(TAG, "mouth :"+mouth);
                            String[] mouths = mEquipGenerateTable.getAnimBySid(mouth);
                            assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 6, mouth, mouths[0], ""));
                            equips.add(new Equip((byte) 6, mouth, mouths[0], ""));
                            break;
                        }
                    }
                    index = (byte) (index << 1);
                }
                // 跳过未使用的字段
                reader.getByte();
                reader.getInt();
                reader.getInt();
                // The int after the two skipped ones is the mXG value, copied onto the figure
                // below.
                int mXGValue = reader.getInt();

                assistantFigure.setAttrib(Attrib.atk, atk);
                assistantFigure.setAttrib(Attrib.def, def);
                assistantFigure.setAttrib(Attrib.life, life);
                assistantFigure.setAttrib(Attrib.army, army);
                assistantFigure.setAttrib(Attrib.level, level);
                assistantFigure.setMaxArmy(maxArmy);
                assistantFigure.setMaxHp(maxLife);
                // Group is set from the country byte read near the start of the record.
                assistantFigure.setGroup(country);

                assistantFigure.setOrderInWar(order);
                assistantFigure.setmXGValue(mXGValue);
                AndLog.i(TAG, "zhu order=" + order);
                // Overwritten on each record, so with several field 60 entries the last one wins.
                avatarFigure = assistantFigure;
            }

        } catch (Exception e) {
            // A read failure logs and returns null, dropping any figure parsed before it.
            AndLog.e(TAG, e.toString());
            return null;
        }
        return avatarFigure;
    }
    
    /**
     * Parses each field 62 into an assistant figure with a 4-bit mask covering head, cloth, horse
     * and weapon. Each item's level copies the main figure's item in the same position, or 1 when
     * the main figure or that item is missing. Any read error returns null.
     */
    private ArrayList<AssistantFigure> initAssistantAvaterFigure(AssistantFigure figure, Response response) {
        ArrayList<Field> playerList = response.getFields((byte) 62);
        ArrayList<AssistantFigure> avatarFigures = new ArrayList<AssistantFigure>();
        EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
        AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
        AndLog.d(TAG, "initAssistantAvaterFigure.size="+playerList.size());
        try {
            for (int i = 0; i < playerList.size(); i++) {
                ByteStreamReader reader = new ByteStreamReader(playerList.get(i).getValue());
                int assistantID = reader.getInt();
                // The display name comes from the local assistants table by id, not from the
                // response.
                String assistantName = mAssistantsTable.getAssistantName(assistantID);
                User user = new User(assistantID, assistantName);
                AndLog.d(TAG, "assistantID="+assistantID);
                AndLog.d(TAG, "assistantName="+assistantName);

                ArrayList<Equip> assistantEquips = new ArrayList<Equip>();

                AssistantFigure assistantFigure = new AssistantFigure(user, assistantID);
                short level = reader.getShort();
                AndLog.d(TAG, "level="+level);
                byte equipInfo = reader.getByte();
                byte index = 1;
                // The same doubling mask walk as for the main figure, limited to four bits. A mask
                // of 5 reads head and horse.
                for (int j = 0; j < 4; j++) {
                    int result = index & equipInfo;
                    if (result == index) {
                        switch (j) {
                        case 0:
                            String head = reader.getString();
                            String[] heads = mEquipGenerateTable.getAnimBySid(head);
                            if (figure != null && figure.getEquip(Position.head) != null) {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0], "", figure.getEquip(Position.head).getLevel()));
                                assistantEquips.add(new Equip((byte) 0, head, heads[0], "", figure.getEquip(Position.head).getLevel()));
                            } else {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0], "", (short)1));
                                assistantEquips.add(new Equip((byte) 0, head, heads[0], "", (short)1));
                            }
                            break;
                        case 1:
                            String cloth = reader.getString();
                            String[] cloths = mEquipGenerateTable.getAnimBySid(cloth);
                            if (figure != null && figure.getEquip(Position.body) != null) {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0], cloths[1], figure.getEquip(Position.body).getLevel()));
                                assistantEquips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], figure.getEquip(Position.body).getLevel()));
                            } else {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0], cloths[1], (short)1));
                                assistantEquips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], (short)1));
                            }
                            break;
                        case 2:
                            String horse = reader.getString();
                            String[] horses = mEquipGenerateTable.getAnimBySid(horse);

                            if (figure != null && figure.getEquip(Position.horse) != null) {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0], "", figure.getEquip(Position.horse).getLevel()));
                                assistantEquips.add(new Equip((byte) 2, horse, horses[0], "", figure.getEquip(Position.horse).getLevel()));
                            } else {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0], "", (short)1));
                                assistantEquips.add(new Equip((byte) 2, horse, horses[0], "", (short)1));
                            }
                            break;
                        case 3:
                            String weapon = reader.getString();
                            String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);

                            if (figure != null && figure.getEquip(Position.weapon) != null) {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0], "", figure.getEquip(Position.weapon).getLevel()));
                                assistantEquips.add(new Equip((byte) 3, weapon, weapons[0], "", figure.getEquip(Position.weapon).getLevel()));
                            } else {
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0], "", (short)1));
                                assistantEquips.add(new Equip((byte) 3, weapon, weapons[0], "", (short)1));
                            }
                            break;
                        }
                    }
                    index = (byte) (index << 1);
                }

                // After the items come atk, def, hp, maxHp, army, an order byte, then skill level,
                // teach level, skill experience and mXG value, read in that order.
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

                // The teach level is stored in GameContext under the assistant id.
                GameContext.setEnemySkillTeachLevelInfo(assistantID, skillTeachLevel);
                AndLog.i(TAG, "order=" + order);
                // The short read after the id is stored as quality, not as a level attribute.
                assistantFigure.setQuanlity(level);
                assistantFigure.setAttrib(Attrib.atk, atk);
                assistantFigure.setAttrib(Attrib.def, def);
                assistantFigure.setAttrib(Attrib.life, hp);
                assistantFigure.setAttrib(Attrib.army, army);
                assistantFigure.setOrderInWar(order);
                assistantFigure.setMaxHp(maxHp);
                assistantFigure.setmSkillLevel(skillLevel);
                assistantFigure.setmCurrentSkillExperence(skillExp);
                // The item list is kept on the figure so requestFightPlayer can put each item on
                // after building the MapPlayer.
                assistantFigure.setAssistantEquips(assistantEquips);
                assistantFigure.setmXGValue(mXGValue);
                AndLog.d(TAG, "maxHp="+maxHp);
                AndLog.d(TAG, "hp="+hp);
                for (int j = 0; j < assistantEquips.size(); j++) {
                    AndLog.d(TAG, "assistantEquips="+assistantEquips.get(j));
                }
                avatarFigures.add(assistantFigure);
            }
        } catch (Exception e) {
            AndLog.e(TAG, e.toString());
            return null;
        }
        return avatarFigures;
    }
    
    /**
     * Today's purchase count and the daily cap, both set by setTimesOfBuyRobingTimes and 0 until
     * then.
     */
    private int mAddedRobTimesToday;
    private int mTotalAddedTimes;
    /**
     * Sends get_message_in_foodie from a new thread. The callback passes the four cake counts to
     * the parent, rebuilds the message adapter, toggles the empty-state text and sets the scroll
     * rule.
     */
    public void getMessagesFromServer(){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				if(GameContext.getClient().isConnected()){
					Request mRequest = RequestFactory
			                .createRequest(CommandID.get_message_in_foodie);
					mRequest.setStateObject(false);
					mRequest.Callback = new Request.Callback() {
						
						@Override
						public void onSendFailed(Transaction transaction) {
							AndLog.d(TAG, "获取最新20条数据失败Failed");
							GameContext.toast("获取最新蛋糕信息失败！");
						}
						
						@Override
						public void onResponseReceived(Transaction transaction) {
							Response mResponse = transaction.getResponse();
							if(mResponse.getField(FieldType.ResponseCode).getByte() == 0){
								ArrayList<Field> messages = mResponse.getFields((byte)10);
								// Field 12 packs four ints, one per tier, read in sequence and
								// passed to the parent.
								ByteStreamReader cakeNumReader = new ByteStreamReader(mResponse.getField((byte)12).getValue());
								int[] currentCakeNumbers = new int[4];
								for(int i = 0; i < 4; i++){
									currentCakeNumbers[i] = cakeNumReader.getInt();
								}
								mParentView.setCurrentCakeNums(currentCakeNumbers, null);
								ArrayList<RobCakeMessageItem> mViews = new ArrayList<RobCakeMessageItem>();
								for(int i = 0; i < messages.size(); i++){
									// Each message holds the robber id, a skipped int, the
									// nickname, a time in seconds, a 1-based tier, a skipped int
									// and a cake count.
									ByteStreamReader reader = new ByteStreamReader(messages.get(i).getValue());
									int roberID = reader.getInt();
									reader.getInt();
									String nickName = reader.getString();
									long time = reader.getInt();
									int cakeType = reader.getInt(); // 蛋糕的种类（1为S种类，即50层蛋糕，2为A)
									reader.getInt();
									int cakenum = reader.getInt(); // 蛋糕数
									// time is a long, so ×1000 cannot overflow int; 1000 seconds
									// becomes 1,000,000 ms. The tier is shifted back to 0-based,
									// so 1 becomes 0 for S.
									mViews.add(new RobCakeMessageItem(roberID, StringUtil.parseTime(time * 1000), nickName, (byte)(cakeType - 1), cakenum));
								}
								// With no messages both empty-state lines show; otherwise they are
								// hidden behind the list.
								if(messages.size() < 1){
									emptyMessageText01.setVisible(true);
									emptyMessageText02.setVisible(true);
								}else{
									emptyMessageText01.setVisible(false);
									emptyMessageText02.setVisible(false);
								}
								// A new adapter is made on each load, and onEvent later prepends
								// rows to its list.
								mListViewAdapter = new RobCakeMessageItem.RobMsgListViewAdapter(mViews);
								mRobMsgListView.setAdapter(mListViewAdapter);
								if(mListViewAdapter.getCount() < 4){
					            	mRobMsgListView.setScrollEnable(false);
					            	mRobMsgListView.setContentPositionToInitial();
					            } else{
					            	mRobMsgListView.setScrollEnable(true);
					            }
								GameContext.getEngine().runOnUpdateThread(new Runnable() {
									
									@Override
									public void run() {
										mRobMsgListView.reLayout(); 
									}
								});
							}else{
								AndLog.d(TAG, "获取最新蛋糕信息失败！");
							}
						}
					};
					try {
						GameContext.getClient().sendRequest(mRequest);
					} catch (LRSGClient.NotConnectedException e) {
						e.printStackTrace();
						GameContext.toast("网络连接失败");
					}
				}else{
					//未连接网络
					GameContext.toast("网络未连接，获取信息失败！");
				}
			}
		}).start();
    }
    /**
     * The purchase size and price are captured when the dialog opens, so the OK handler uses the
     * values shown. OK with too little money shows the money-short view with the needed amount;
     * otherwise the purchase is sent.
     */
    private void showBuyRobTimesDialog(){
    	final int times = mRobCakeTimesByTenDollors;
    	final int moneycost = PriceManager.getInstance().getAddRobTimesPrice();
		LRSGDialog mBuyTickletimesDialog = new LRSGDialog(International.getString(R.string.buy_rob_times),
				getDialogContainer(times, moneycost, mAddedRobTimesToday),
				International.getString(R.string.pay_money), true);
	    	mBuyTickletimesDialog.setListener(new LRSGDialog.DialogListener() {

				@Override
				public void onOkClicked() {
					// Money is compared with the captured price, e.g. 15 money against a price of
					// 20 opens the money-short view.
					if (GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < moneycost) {
						GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
						if(view != null){
							view.setTotalNeedResourceNum(moneycost);
							view.show();
						}
					} else {
						buyRobTimesFromServer(times, moneycost);
					}
				}

				@Override
				public void onDismissed() {
					super.onDismissed();
				}

			});

			// The dialog is queued rather than shown directly.
			DialogQueue.enqueue(mBuyTickletimesDialog);	
    	
    }
    private
    AndviewContainer getDialogContainer(int times, int mMoneyNum, int dayBuyTimes) {

        AndviewContainer background = new AndviewContainer(433, 289);

        // 灵币图标
        Sprite moneyIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb047.png"));

        // 您花费 文字
        Text mPay = new Text(45, 0, ResourceFacade.font_brown_24, International.getString(R.string.armory_add_times_by_money));
        // 花费灵币数目
        NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green, mMoneyNum, false);
        // 一次次数
        ChangeableText messageText = new ChangeableText(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.armory_one_time_buy,
                times));

        ChangeableText hasAdd = new ChangeableText(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.already_buy_rob_times_today, dayBuyTimes,mTotalAddedTimes));
        // 提示信息
        ChangeableText addTip = new ChangeableText(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.rob_cake_add_times_auto));

        // The icon's x depends on mPay's width, and mPay's y depends on the icon, so mPay is built
        // at x 45 first and both positions are set in this order.
        moneyIcon.setPosition(mPay.getX() + mPay.getWidth() + 3, 65);
        mPay.setPosition(45, moneyIcon.getY() + (moneyIcon.getHeight() - mPay.getHeight()) / 2 + 3);
        moneyCostEntity.setPosition(moneyIcon.getX() + moneyIcon.getWidth() + 10, moneyIcon.getY() + moneyIcon.getHeight() / 2
                - moneyCostEntity.getHeight() / 2);
        messageText.setPosition(moneyCostEntity.getX() + moneyCostEntity.getWidth() + 3, mPay.getY());
        hasAdd.setPosition(mPay.getX() + mPay.getWidth() - 30, moneyIcon.getY() + moneyIcon.getHeight() + 10);
        // 216 is about half of the 433-pixel width, so the tip is centred.
        addTip.setPosition(216 - addTip.getWidth() / 2, hasAdd.getY() + hasAdd.getHeight() + 10);
        background.attachChild(mPay);
        background.attachChild(hasAdd);
        background.attachChild(moneyIcon);
        background.attachChild(moneyCostEntity);
        background.attachChild(messageText);
        background.attachChild(addTip);
        return background;
    }
/**
 * Sends buy_rob_cake_times, with field 13 carrying the current money. On response code 0 with
 * result 0, the parent gets the new remaining attempts and purchase counters, and money is
 * deducted locally. Field 23 refreshes the per-purchase size whenever the response code is 0.
 */
private
    void buyRobTimesFromServer(final int times, final int money){
    	  if (GameContext.getClient().isConnected()) {// 连接服务器
  			final LRSGClient client =GameContext.getClient();
  			Request request = RequestFactory.createRequest(CommandID.buy_rob_cake_times);
  			request.addField(new Field((byte) 10, 0x18));
  			request.addField(new Field((byte) 11, 1));
  			request.addField(new Field((byte) 12, 1));
  			request.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
  			request.addField(new Field((byte) 14, 1));
  			
  			request.setStateObject(Boolean.FALSE);
  			request.Callback = new Request.Callback() {
    				@Override
    				public void onResponseReceived(Transaction transaction) {
    					Response response = transaction.response();
    					if (response.getField(FieldType.ResponseCode).getByte()== 0) {
    					    // Field -25 carries the purchase result; 0 counts as success.
    					    int result = response.getField((byte) -25).getInt();

    						if(result == 0){//0成功
                                // Field 10 is the new remaining attempt count and goes to the
                                // parent.
                                int leftTimes = response.getField((byte) 10).getInt();//剩余几次
                                mParentView.setLeftTimesOfRob(leftTimes);
                                GameContext.toast("补充次数成功！");
                                // Fields 14 and 15 are passed to the parent in that order as the
                                // bought count and the daily cap.
                                mParentView.setTimesOfBuyRobingTimes(response.getField((byte) 14).getInt(), response.getField((byte) 15).getInt());
                                new Thread(new Runnable() {

        					        @Override
        					        public void run() {
        					            // The captured price is subtracted only after the server
        					            // confirms; a price of 20 offsets money by -20, then
        					            // game_resource_update is dispatched.
        					            GameResourceProxy.getInstance().offset(GameResourceType.money,
        					                    money * -1);
        					            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
        					        }
        					    }).start();
    	                           
    					    }else if(result == 1){//1失败
    					    	GameContext.toast("补充次数失败！");
    					    }
    					    // The per-purchase size is refreshed for both result 0 and result 1.
    					    mRobCakeTimesByTenDollors = response.getField((byte)23).getInt();
						} else {
	    					GameContext.toast("补充次数失败！");
							AndLog.d(TAG, "补充次数失败！");
						}
					
					}

    				@Override
    				public void onSendFailed(Transaction transaction) {
    					GameContext.toast("购买次数失败！");
    					AndLog.d(TAG, "补充次数失败！");
    				}
  			};
  			try {
  				client.sendRequest(request);
  			} catch (LRSGClient.NotConnectedException e) {
  				AndLog.d(TAG, "联网不成");
  				e.printStackTrace();
  			}
      	}else{
      	    // When offline, the network dialog is shown and no request is sent.
      	    GameContext.showNetWorkConnectionDialog();
      	}
    }

	

}
