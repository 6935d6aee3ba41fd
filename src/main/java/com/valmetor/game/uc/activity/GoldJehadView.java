/*
 * Shows an activity panel with three fight difficulties (1, 2 and 3). Each difficulty has a count
 * of free attempts and a count of paid attempts, first copied from an ActivityInfo and later
 * refreshed from the server. A button click checks the connection and the remaining attempts, may
 * confirm a money cost through a dialog, and then asks the server for an opponent via
 * requestMonsterInfo. The reply is built into a MapPlayer and a matching portrait fades in through
 * showModifier. When the fade ends, a battle starts and requestReduceFightLeftTimes reports the
 * fight, which updates the counters and button labels. The three buttons are removed from touch
 * handling while a request or animation is running, and are registered again when the flow
 * finishes or a request fails.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.database.StageConfigDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.stage.NpcFigure;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

public class GoldJehadView extends AndviewContainer {
	
	private final static String TAG = "GoldJehadView";
	
	/**
	 * Only the CountDown task changes this after construction, adding one on each tick.
	 */
	private long mCurrentTime;
	
	private long mStartTime;
	
	private long mEndTime;
	
	/**
	 * The six left-time counters below hold attempts per difficulty. They start from the
	 * ActivityInfo and are overwritten by the server reply in requestReduceFightLeftTimes. Zero
	 * free and zero paid together means the difficulty is used up.
	 */
	private int mNormalFreeLeftTimes;
	
	private int mNormalCostLeftTimes;
	
	private int mHeroFreeLeftTimes;
	
	private int mHeroCostLeftTimes;
	
	private int mLengendFreeLeftTimes;
	
	private int mLengendCostLeftTimes;
	
	/**
	 * Group picture shown at full alpha while idle. It is dimmed during the fight intro and
	 * restored by resetAvatar.
	 */
	private Sprite mTribleSprite;
	
	/**
	 * Single portraits that start fully transparent. getShouldShowSprite picks one of them and
	 * showModifier fades it in.
	 */
	private Sprite mLiuBeiSprite, mCaocaoSprite, mSunquanSprite;
	
	private AnimButton mNormalButton, mHeroButton, mLengendButton;
	
	/**
	 * Top layer holding the title, the labels and the three buttons. It is the only touch area
	 * registered on this view, so button touches go through it.
	 */
	private AndviewContainer mContentContainer;
	
	private AndviewContainer mAvatarContainer;
	
	private StageConfigDatabase mStageConfigDatabase = GameContext.getStageConfigDatabase();

	/**
	 * Copies the snapshot values, then builds the layers. initBackground must run before
	 * initButtons because the buttons are attached to mContentContainer, which initBackground
	 * creates.
	 */
	public GoldJehadView(ActivityInfo mActivityInfo) {
		super(641, 389);
		mCurrentTime = mActivityInfo.getCurrent_time();
		mStartTime = mActivityInfo.getStart_time();
		mEndTime = mActivityInfo.getEnd_time();
		mNormalFreeLeftTimes = mActivityInfo.getNormalFreeLeft();
		mNormalCostLeftTimes = mActivityInfo.getNormalCostLeft();
		mHeroFreeLeftTimes = mActivityInfo.getHeroFreeLeft();
		mHeroCostLeftTimes = mActivityInfo.getHeroCostLeft();
		mLengendFreeLeftTimes = mActivityInfo.getLengendFreeLeft();
		mLengendCostLeftTimes = mActivityInfo.getLengendCostLeft();
		initBackground();
		initButtons();
	}

	/**
	 * Attach order sets drawing order: background, group picture, avatar layer, then content layer
	 * on top. This keeps the buttons above the portraits that fade in.
	 */
	private void initBackground() {
		final Sprite mBg = new Sprite(0 ,0 ,  GameContext.getResourceFacade().getTextureRegion("hjsz_bg.jpg"));
		attachChild(mBg);
		
		//init trible powerful generals.
		mTribleSprite = new Sprite(5 , 0 , 
				GameContext.getResourceFacade().getTextureRegion("sanrenzuhe.png"));
		attachChild(mTribleSprite);
		
		mAvatarContainer = new AndviewContainer(641 , 389);
		attachChild(mAvatarContainer);
		
		mContentContainer  = new AndviewContainer(641 ,389);
		attachChild(mContentContainer);
		
		// Registering the container lets touches reach the buttons, which are registered on the
		// container itself rather than on this view.
		registerTouchArea(mContentContainer);
		
		final Sprite mTitleSprite = new Sprite(-10 , -10 , 
				GameContext.getResourceFacade().getTextureRegion("hjsz.png"));
		mContentContainer.attachChild(mTitleSprite);
		
		//Model sprite
		final Sprite mNormalSprite = new Sprite(520 ,115 , 
				GameContext.getResourceFacade().getTextureRegion("putong.png"));
		mContentContainer.attachChild(mNormalSprite);
		
		final Sprite mHeroSprite = new Sprite(520 , 205 , 
				GameContext.getResourceFacade().getTextureRegion("yingxiong.png"));
		mContentContainer.attachChild(mHeroSprite);
		
		final Sprite mLengendSprite = new Sprite(520 , 290 , 
				GameContext.getResourceFacade().getTextureRegion("chuanqi.png"));
		mContentContainer.attachChild(mLengendSprite);
		
		mLiuBeiSprite = new Sprite(0 ,91 , 
				GameContext.getResourceFacade().getTextureRegion("liubeicaise.png"));
		mCaocaoSprite = new Sprite(0 ,6 ,
				GameContext.getResourceFacade().getTextureRegion("caisecaocao.png"));
		mSunquanSprite = new Sprite(265, 96 , 
				GameContext.getResourceFacade().getTextureRegion("caisesunquan.png"));
		
		// The portraits stay invisible until a fight is requested. resetAvatar returns them to
		// this same alpha 0.
		mLiuBeiSprite.setAlpha(0);
		mCaocaoSprite.setAlpha(0);
		mSunquanSprite.setAlpha(0);
		
		mAvatarContainer.attachChild(mCaocaoSprite);
		mAvatarContainer.attachChild(mLiuBeiSprite);
		mAvatarContainer.attachChild(mSunquanSprite);
	}
	
	/**
	 * Builds one button per difficulty. Each button routes its click to doFightButtonClicked with
	 * its difficulty number, shows the text from getButtonContent, and uses the gray background
	 * when isUseUpTimes reports no attempts left.
	 */
	private void initButtons() {
		// normal difficulty
		mNormalButton = new AnimButton(127, 50){
			
			@Override
			protected void onClick(AndButton3 b) {
				doFightButtonClicked(1);
			}
		};
		mNormalButton.setPosition(508	, 151);
		mNormalButton.setContent(new Text(0, 0 , ResourceFacade.font_white_22 , 
				getButtonContent(1)));
		if (isUseUpTimes(1)) {
			mNormalButton.setNormalBg(new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
		} else {
			mNormalButton.setNormalBg(new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		}
		mContentContainer.registerTouchArea(mNormalButton);
		mContentContainer.attachChild(mNormalButton);
		
		// hero difficulty
		mHeroButton = new AnimButton(127 ,50) {
			@Override
			protected void onClick(AndButton3 b) {
				doFightButtonClicked(2);
			}
		};
		mHeroButton.setPosition(508, 239);
		mHeroButton.setContent(new Text(0, 0 , ResourceFacade.font_white_22 , 
				getButtonContent(2)));
		if (isUseUpTimes(2)) {
			mHeroButton.setNormalBg(new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
		} else {
			mHeroButton.setNormalBg(new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		}
		mContentContainer.registerTouchArea(mHeroButton);
		mContentContainer.attachChild(mHeroButton);
		
		// lengend difficulty
		mLengendButton = new AnimButton(127, 50){
			@Override
			protected void onClick(AndButton3 b) {
				doFightButtonClicked(3);
			}
		};
		mLengendButton.setPosition(508, 325);
		mLengendButton.setContent(new Text(0, 0 , ResourceFacade.font_white_22 , 
				getButtonContent(3)));
		if (isUseUpTimes(3)) {
			mLengendButton.setNormalBg(new Sprite(0, 0, 
					GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
		} else {
			mLengendButton.setNormalBg(new Sprite(0, 0, 
					GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		}
		mContentContainer.registerTouchArea(mLengendButton);
		mContentContainer.attachChild(mLengendButton);
	}

	
	/**
	 * Returns true only when both counters are exactly zero. An unknown difficulty maps to -1 and
	 * so returns false, as does any case with an attempt left.
	 */
	private boolean isUseUpTimes(int difficultyType) {
		int mFreeLeftTimes, mCostLeftTimes;
		switch(difficultyType) {
		case 1:
			mFreeLeftTimes = mNormalFreeLeftTimes;
			mCostLeftTimes = mNormalCostLeftTimes;
			break;
			
		case 2:
			mFreeLeftTimes = mHeroFreeLeftTimes;
			mCostLeftTimes = mHeroCostLeftTimes;
			break;
			
		case 3:
			mFreeLeftTimes = mLengendFreeLeftTimes;
			mCostLeftTimes = mLengendCostLeftTimes;
			break;
			
		default:
			mFreeLeftTimes = -1;
			mCostLeftTimes = -1;
			break;
		}
		
		if (mFreeLeftTimes == 0 && mCostLeftTimes == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Free attempts take precedence over paid ones. For example, free 2 and paid 3 shows the free
	 * label with 2, and free 0 and paid 3 shows the paid label with 3. An unknown difficulty (free
	 * -1) gives the fixed fallback string.
	 */
	private String getButtonContent(int difficultyType) {
		int mFreeLeftTimes, mCostLeftTimes;
		switch(difficultyType) {
		case 1:
			mFreeLeftTimes = mNormalFreeLeftTimes;
			mCostLeftTimes = mNormalCostLeftTimes;
			break;
			
		case 2:
			mFreeLeftTimes = mHeroFreeLeftTimes;
			mCostLeftTimes = mHeroCostLeftTimes;
			break;
			
		case 3:
			mFreeLeftTimes = mLengendFreeLeftTimes;
			mCostLeftTimes = mLengendCostLeftTimes;
			break;
			
		default:
			mFreeLeftTimes = -1;
			mCostLeftTimes = -1;
			break;
		}
		
		if (mFreeLeftTimes == -1) {
			return "数据异常";
		} else if (mFreeLeftTimes > 0){
			return International.getString(R.string.activity_jidou_btn_content_free , 
					mFreeLeftTimes);
		} else if (mCostLeftTimes > 0){
			return International.getString(R.string.activity_jidou_btn_content_cost , 
					mCostLeftTimes);
		} else {
			return International.getString(R.string.activity_jidou_btn_content_userup);
		}
	}

	/**
	 * Does nothing but show the network dialog unless the client is connected and
	 * GameContext.isCanGetPrice is set. Buttons are unregistered before either fight path so a
	 * second click cannot start a parallel request.
	 */
	private void doFightButtonClicked(int difficultyType) {
		if (GameContext.getClient().isConnected() && GameContext.isCanGetPrice) {
			int mFreeLeftTimes, mCostLeftTimes;
			switch(difficultyType) {
			case 1:
				mFreeLeftTimes = mNormalFreeLeftTimes;
				mCostLeftTimes = mNormalCostLeftTimes;
				break;
				
			case 2:
				mFreeLeftTimes = mHeroFreeLeftTimes;
				mCostLeftTimes = mHeroCostLeftTimes;
				break;
				
			case 3:
				mFreeLeftTimes = mLengendFreeLeftTimes;
				mCostLeftTimes = mLengendCostLeftTimes;
				break;
				
			default:
				mFreeLeftTimes = -1;
				mCostLeftTimes = -1;
				break;
			}
			
			// A free attempt goes straight to the server with isFree true and cost 0. The 6 is
			// sent as the request's type field.
			if (mFreeLeftTimes > 0) {
				unRegisterButtons();
				requestMonsterInfo(6 , difficultyType , true , 0);
			} else if (mFreeLeftTimes == 0 && mCostLeftTimes > 0){
				unRegisterButtons();
				// The price step counts up as paid attempts are spent. With 3 paid attempts left
				// the argument is 3-3+1 = 1, and with 1 left it is 3.
				int moneyCost = PriceManager.getInstance().getGoldJehadCost(3
						-mCostLeftTimes + 1);
				if (GameResourceProxy.getInstance().
						getGameResource(GameResourceType.money) < moneyCost) {
					GameResourceNotEnoughView moneyNotEnoughView = 
							GameContext.getMoneyNotEnoughView();
					// When the not-enough-money view exists, it is shown and the buttons come
					// back. When it is null, the code falls through to the cost dialog even though
					// the money check failed.
					if(moneyNotEnoughView != null) {
						moneyNotEnoughView.setTotalNeedResourceNum(moneyCost);
						moneyNotEnoughView.show();
						registerButtons();
						return;
					}
				}
				AndLog.d(TAG, "Price:" + moneyCost);
				showCostDialog(6,difficultyType 
						, moneyCost , mCostLeftTimes);
			} else {
				// Reached when both counters are zero, or when the difficulty is unknown.
				GameContext.toast("每个难度只可挑战5次，下次活动继续加油吧~！");
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	
	/**
	 * Formats a count of seconds as zero-padded hours:minutes:seconds. For 3725, hour = 1, minute
	 * = 125 % 60... more precisely 3725 % 3600 / 60 = 2, second = 5, which gives "01:02:05". Hours
	 * above 99 print with as many digits as they need.
	 */
	private String convertTime(long leftTime) {
		String timeStr ;
		long hour = leftTime / 3600;
		long minute = leftTime % 3600 / 60;
		long second = leftTime % 60 ;
		String hourStr = hour < 10 ? "0" + hour : hour + "";
		String minuteStr = minute < 10 ? "0" + minute : minute + "";
		String secondStr = second < 10 ? "0" + second : second + "";
		timeStr = hourStr + ":" + minuteStr + ":" + secondStr;
		return timeStr;
	}
	
	/**
	 * Sends type and difficulty in fields 10 and 11. The callback hides the loading view, then
	 * either restores the buttons and shows a message, or builds an opponent and hands off to
	 * showModifier. On the success path the buttons stay unregistered until the fade finishes.
	 */
	private void requestMonsterInfo(final int type ,final int difficultyType  ,
			final boolean isFree , final int cost) {
		if (GameContext.getClient().isConnected()) {
			UiTools.showLoadingView(true);
			LRSGClient client = GameContext.getClient();
			
			Request request = RequestFactory.
					createRequest(CommandID.request_activity_goldjehad_fight_player_info);
			request.addField(new Field((byte)10 , type));
			request.addField(new Field ((byte)11 , difficultyType));
			
			request.setStateObject(Boolean.valueOf(false));
			request.Callback = new Request.Callback() {
				
				@Override
				public void onSendFailed(Transaction transaction) {
					UiTools.showLoadingView(false);
					GameContext.toast("获取怪物信息失败");
					registerButtons();
				}
				
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					if(response.getField(FieldType.ResponseCode).getByte() == 0){
						UiTools.showLoadingView(false);
						int flag = response.getField((byte)10).getInt();
						// Reply field 10 is a status flag: 1 and 2 each re-enable the buttons with
						// a message, and any other value carries an opponent.
						if (flag == 1) {
							registerButtons();
							GameContext.toast("每个难度只可挑战5次，下次活动继续加油吧~！");
						} else if (flag == 2) {
							registerButtons();
							GameContext.toast("美钞出错");
						} else {
							try {
								// Field 11 is the fight id that requestReduceFightLeftTimes later
								// sends back. Field 12 is the star count, and field 13 is the
								// monster key used for every database lookup below.
								int id = 
										response.getField((byte)11).getInt();
								int mMonsterStarNum = 
										response.getField((byte)12).getInt();
								String mMonsterID = response.
										getField((byte)13).getString();
								AndLog.d(TAG, "MonsterId:" + mMonsterID);
								NpcFigure mNpcFigure = mStageConfigDatabase
										.getNpcFigureById(mMonsterID);
								AndLog.d(TAG, mNpcFigure.getSkillID());
								// The opponent is a fresh User whose avatar copies the NPC's
								// quality as level, and its atk, def, life and army. Max army and
								// max HP are set from the same army and life values.
								User mUser = new User(mNpcFigure.getUser().getID() 
										, mNpcFigure.getmNickName());
								mUser.setNpcFigure(mNpcFigure);
								final AvatarFigure avatarFigure = 
										mUser.getAvatarFigure();
								avatarFigure.setAttrib(Player.Attrib.level , 
										mNpcFigure.getQuanlity());
								avatarFigure.setAttrib(Player.Attrib.atk ,
										mNpcFigure.getAttrib(Player.Attrib.atk));
								avatarFigure.setAttrib(Player.Attrib.def ,
										mNpcFigure.getAttrib(Player.Attrib.def));
								avatarFigure.setAttrib(Player.Attrib.life , 
										mNpcFigure.getAttrib(Player.Attrib.life));
								avatarFigure.setAttrib(Player.Attrib.army , 
										mNpcFigure.getAttrib(Player.Attrib.army));
								AndLog.d(TAG, "NickName:" + mNpcFigure.getNickName());
								for (Equip equip : mNpcFigure.getEquips()) {
									AndLog.d(TAG, "EquipId:" + equip.getID());
									// Equipment is applied through changeWithoutDatabaseVary,
									// which by its name does not change the database.
									avatarFigure.changeWithoutDatabaseVary(equip);
								}
								avatarFigure.setGroup(mNpcFigure.getGroup());
								avatarFigure.setMaxArmy(mNpcFigure
										.getAttrib(Player.Attrib.army));
								avatarFigure.setMaxHp(mNpcFigure
										.getAttrib(Player.Attrib.life));	
								
								final MapPlayer mapPlayer = 
										new MapPlayer(mUser , 
												mNpcFigure.getNickName());
								mapPlayer.setIsFromActivity(true);
								mapPlayer.setMonsterStarNum(mMonsterStarNum);
								String packageId = mStageConfigDatabase
										.getPackageIdByMonsterId(mMonsterID);
								AndLog.d(TAG, "PackageId:" + packageId);
								mapPlayer.setPackageId(packageId);	
								
								ArrayList<AssistantFigure> 
									assistantFigures = mStageConfigDatabase
										.getAssistantNpcFiguresByMonsterId(mMonsterID);
								AndLog.d(TAG, "AssistantSize:" + 
										assistantFigures.size());
								// Chief order and order in war both equal the assistant count, and
								// assistants are added at indexes 0 through count-1 in database
								// order.
								mapPlayer.getUser().setChiefOrder(assistantFigures.size());
								mapPlayer.setOrderInWar((byte)assistantFigures.size());
								for (int i = 0 ; i < assistantFigures.size() ; i++) {
									AndLog.d(TAG , "AssistantName:" + 
											assistantFigures.get(i).getNickName());
									mapPlayer.getUser()
									.addAssistant(i, assistantFigures.get(i));
								}
								mapPlayer.setmIsInGoldJehad(true);
								String mNickName = mNpcFigure.getNickName();
								// The portrait is chosen by matching substrings in the opponent's
								// nickname. Any unmatched name yields null.
								final Sprite mSingleSprite = getShouldShowSprite(mNickName);
								AndLog.d(TAG, "showModifier");
								showModifier(mSingleSprite , mapPlayer , id , isFree , cost);
							} catch (Exception e) {
								e.printStackTrace();
								registerButtons();
							}
						}
					}else{
						UiTools.showLoadingView(false);
						GameContext.toast("获取怪物信息失败");
						registerButtons();
					}
				}
			};
			// The client can drop between the isConnected check and the send. That case is caught
			// here and the buttons are restored.
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				registerButtons();
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}

	/**
	 * Checks the three names in a fixed order, so a nickname containing more than one of them
	 * returns the first match.
	 */
	private Sprite getShouldShowSprite(String nickName) {
		if (nickName.contains("刘备")){
			return mLiuBeiSprite;
		} else if (nickName.contains("曹操")) {
			return mCaocaoSprite;
		} else if (nickName.contains("孙权")) {
			return mSunquanSprite;
		} else {
			return null;
		}
	}
	
	/**
	 * Both fades last one second: the group picture goes from alpha 1.0 to 0.3 while the chosen
	 * portrait goes from 0 to 1. Only the portrait's fade has a listener, so its end drives the
	 * next steps.
	 */
	private void showModifier(final Sprite mSingleSprite 
			, final MapPlayer mMapPlayer , final int id , final boolean isFree , final int cost) {
		IEntityModifier mTribleModifier = new AlphaModifier(1 ,1.0f , 0.3f);
		mTribleSprite.registerEntityModifier(mTribleModifier);
		
		IEntityModifier mSingleModifier = new AlphaModifier(1 , 0 , 1);
		mSingleModifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				AndLog.d(TAG, "Start");
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				AndLog.d(TAG, "Finished");
				// Constructing BattleTools starts the fight in the activity scene with an empty
				// list of four-slot skills or props.
				new BattleTools(mMapPlayer , GameContext.getActivityScene() 
						, new ArrayList<SkillOrProp>(4) , false ,false , 0);
				resetAvatar();
				registerButtons();
				// The attempt is reported on a separate thread after the battle is launched and
				// the panel is reset. The counters therefore change only when that reply arrives.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						requestReduceFightLeftTimes(id , isFree , cost);							
					}
				}).start();
			}
		});
		mSingleSprite.registerEntityModifier(mSingleModifier);
	}
	
	/**
	 * Sends the fight id in field 11. onSendFailed is empty, so a failed send leaves the counters
	 * and money unchanged.
	 */
	private void requestReduceFightLeftTimes(final int id , final boolean isFree , final int cost) {
		LRSGClient client = GameContext.getClient();
		Request request = RequestFactory.createRequest(CommandID.
				request_activity_fight_lefttimes_reduce);
		request.addField(new Field((byte)11 , id));
		request.Callback = new Request.Callback() {
			
			@Override
			public void onSendFailed(Transaction transaction) {
				
			}
			
			@Override
			public void onResponseReceived(Transaction transaction) {
				// For a paid fight, the local money total is lowered by cost and an update event
				// is sent whenever any reply arrives. This happens before the response code is
				// read.
				if (!isFree) {
					GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money ,
							cost*-1);
					GameContext.getGameEventDispatcher().dispatchEvent
					(GameEvent.
							game_resource_update , cost * -1, 0, 0, 0);
				}
				Response response = transaction.response();
				if (response.getField(FieldType.ResponseCode).getByte() == 0){
					// The reply carries new free (10), difficulty (11) and paid (12) counts. These
					// overwrite the stored counters for that difficulty only, and a difficulty
					// outside 1 to 3 is ignored.
					int freeLeftTimes = response.getField((byte)10).getInt();
					int difficultyType = response.getField((byte)11).getInt();
					int costLeftTimes = response.getField((byte)12).getInt();
					AndLog.d(TAG, "Free:" + freeLeftTimes + "  Cost:" 
							+ costLeftTimes + "Difficulty:" + difficultyType);
					switch (difficultyType) {
					case 1:
						mNormalFreeLeftTimes = freeLeftTimes;
						mNormalCostLeftTimes = costLeftTimes;
						mNormalButton.setContent(new Text(0 , 0 , 
								ResourceFacade.font_white_22 , 
								getButtonContent(1)));
						// This only switches to the gray background and never back, so a
						// difficulty that regains attempts keeps its current background.
						if (isUseUpTimes(1)) {
							mNormalButton.setNormalBg(new Sprite(0, 0,
									GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
						}
						break;
						
					case 2:
						mHeroFreeLeftTimes = freeLeftTimes;
						mHeroCostLeftTimes = costLeftTimes;
						mHeroButton.setContent(new Text(0 , 0 , 
								ResourceFacade.font_white_22 , 
								getButtonContent(2)));
						if (isUseUpTimes(2)) {
							mHeroButton.setNormalBg(new Sprite(0, 0,
									GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
						}
						break;
						
					case 3:
						mLengendFreeLeftTimes = freeLeftTimes;
						mLengendCostLeftTimes = costLeftTimes;
						mLengendButton.setContent(new Text(0 , 0 , 
								ResourceFacade.font_white_22 , 
								getButtonContent(3)));
						if (isUseUpTimes(3)) {
							mLengendButton.setNormalBg(new Sprite(0, 0, 
									GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
						}
						break;
					}
				} else {
					AndLog.d(TAG, "requestReduceFightLeftTimes——failed");
				}
			}
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the three buttons from the content layer's touch handling. registerButtons is the
	 * exact inverse and is called on each path that ends or cancels a fight request.
	 */
	private void unRegisterButtons() {
		mContentContainer.unRegisterTouchArea(mNormalButton);
		mContentContainer.unRegisterTouchArea(mHeroButton);
		mContentContainer.unRegisterTouchArea(mLengendButton);
	}
	
	private void registerButtons() {
		mContentContainer.registerTouchArea(mNormalButton);
		mContentContainer.registerTouchArea(mHeroButton);
		mContentContainer.registerTouchArea(mLengendButton);
	}
	
	/**
	 * Restores the alphas set in initBackground so the next fight intro starts from the same
	 * picture.
	 */
	private void resetAvatar() {
		mTribleSprite.setAlpha(1);
		mLiuBeiSprite.setAlpha(0);
		mCaocaoSprite.setAlpha(0);
		mSunquanSprite.setAlpha(0);
	}
	
	
	/**
	 * Ticks once per second on its own Timer, lowering the remaining seconds and updating the text
	 * through convertTime. After reaching zero it calls the listener on every later tick, because
	 * the timer is never cancelled here.
	 */
	class CountDown extends TimerTask {

		private Timer mTimer = new Timer();
		
		private long mLeftTime ;
		
		private ChangeableText mCountDownText;
		
		private TimeCountDownCompletedListener mListener;
		
		public CountDown(long leftTime , ChangeableText countDownText ,
				TimeCountDownCompletedListener listener) {
			mLeftTime = leftTime;
			mCountDownText = countDownText;
			mListener = listener;
		}
		
		public void start() {
			// Starts at once (new Date()) and runs at a fixed rate, so late ticks are caught up
			// rather than skipped.
			mTimer.scheduleAtFixedRate(this , new Date() , 1000) ;
		}
		
		public void setLeftTime(long leftTime) {
			mLeftTime = leftTime;
		}
		
		/**
		 * Can push the count below zero, after which run goes straight to the completion branch.
		 */
		public void subtractLeftTime(long subtractTime) {
			mLeftTime -= subtractTime;
		}

		@Override
		public void run() {
			if (mLeftTime > 0) {
				mLeftTime--;
				mCurrentTime++;
				mCountDownText.setText(convertTime(mLeftTime));
			} else {
				AndLog.d(TAG, "onComplete");
				mListener.onCountDownCompleteListener();
			}
		}		
	}

	public interface TimeCountDownCompletedListener {
		public void onCountDownCompleteListener();
	}
	
	
	/**
	 * Builds a 433-wide confirmation panel whose items are centered on x = 216. Confirming calls
	 * requestMonsterInfo as a paid fight with this cost, and dismissing re-enables the buttons.
	 */
	private void showCostDialog(final int type , final int difficultyType ,
			final int cost , final int leftTimes) {
		final String title = "进行挑战";
		final AndviewContainer mContent = new AndviewContainer(433, 289);
		final NumberEntity moneyCostEntity = new NumberEntity(
				NumberEntity.Color.green, cost,false);
		final Sprite iconSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb047.png"));
		// Icon and number sit side by side around the center. With an icon 40 wide and a number 60
		// wide, the icon starts at 216-20-30 = 166 and the number at 216+20-30+4 = 210, leaving a
		// 4-pixel gap.
		iconSprite.setPosition(
				(216 - iconSprite.getWidth()/2
						- moneyCostEntity.getWidth()/2  ),
				125);
		moneyCostEntity.setPosition(
				(216 + iconSprite.getWidth()/2
						- moneyCostEntity.getWidth()/2 +4 ),
				136);
		final Text messageTexts = new Text(0, 0, ResourceFacade.font_brown_24, "本次挑战需要消费美钞：");
		messageTexts.setPosition(216 - messageTexts.getWidth()/2, 80);
		final Text mLeftTimes = new Text(0 , 0 , 
				ResourceFacade.font_brown_24 ,
				International.getString(R.string.activtty_jidou_left_times , 
						leftTimes));
		// Shows the paid attempts left before this fight, not after it.
		mLeftTimes.setPosition(216 - mLeftTimes.getWidth()/2 , 180);
		mContent.attachChild(moneyCostEntity);
		mContent.attachChild(iconSprite);
		mContent.attachChild(messageTexts);
		mContent.attachChild(mLeftTimes);
		final LRSGDialog mDialog = new LRSGDialog(title, mContent, "开始挑战", true);
		mDialog.setListener(new LRSGDialog.DialogListener() {
			
			@Override
			public void onOkClicked() {
				requestMonsterInfo(type , difficultyType , false , cost);								
			}
			
			@Override
			public void onDismissed2() {
				// Calls the listener's own onDismissed before giving touch back to the buttons.
				super.onDismissed();
				registerButtons();
			}
		});
		mDialog.show();	
	}
}
