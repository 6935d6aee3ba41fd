/*
 * Shows one building in a friend's home scene and lets the player send that friend a one-time
 * "help" request for it. The constructor draws the building and adds an invisible touch area. For
 * friends it also adds a floating bubble, but only when the building is a farm, bank or barrack. A
 * bubble click or a released tap on the touch area leads to doHelp. doHelp sends the request on a
 * background thread, and its network callback plays the floating army reward and removes the
 * bubble. mCanHelp is the shared flag that gates the whole flow: it is cleared before sending and
 * set back only when a send fails or the ten-friend limit is reached.
 */
package com.valmetor.game.uc.building;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.FriendHomeScene;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.ModifierListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.NumberEntity.Color;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class FriendBuildingSprite extends AndviewContainer implements AndviewContainer.TouchEventListener {
	
	private final String TAG = "FriendBuildingSprite";

	/**
	 * Flat list of x,y pairs for the touch area's offset inside the building. initTouchArea picks
	 * pairs by building type code, not in list order; for example, type 0 reads entries 8 and 9,
	 * giving (39, 16).
	 */
	private final float[] TOUCH_AREA_POSITION = {
			42, 10,
			29, 12,
			39, 16,
			40, 22,
			39, 16,
			30, 23
	};

	private Sprite mBuildingSprite2;
	/**
	 * Invisible 130x130 child that receives the building's taps; this sprite is its touch
	 * listener.
	 */
	private AndviewContainer mTouchArea;
	
	private BuildingType mBuildingType;
	private ArrayList<GameResourceType> mResourceTypeList;
	private ArrayList<Sprite> mResourceSpriteList;
	private ArrayList<NumberEntity> mNumberList;

	private float[][] mResourceSpritePosition;
	private ResourceFacade mResource;
	private FriendHomeScene mFriendScene;
	private FriendHomeScene mFriendHomeScene;
	/**
	 * True while a help request may still be sent. It is written from the touch path and from the
	 * network callbacks running on other threads.
	 */
	private boolean mCanHelp;
	/**
	 * Filled by setResourceSpritePosition with (half the width, -30); no shown code reads it
	 * afterwards.
	 */
	private float[] mVertex = new float[2];
	/**
	 * Stays null for building types that get no bubble, which is why the response handler checks
	 * it before detaching.
	 */
	private AnimButton mBubble;
	
	public FriendBuildingSprite(FriendHomeScene friendScene, BuildingType buildingType, String buildingName, boolean isFriends, float pWidth, float pHeight, FriendHomeScene homeScene) {
		super(pWidth, pHeight);
		
		mFriendHomeScene = homeScene;
		mFriendScene = friendScene;
		mBuildingType = buildingType;
		mCanHelp = isFriends;
		mResource = GameContext.getResourceFacade();
		// The building sprite must be attached before the touch area and bubble so that those
		// children are drawn on top of it.
		createBuildingSprite(buildingName);
		initTouchArea();
		
		//能够帮忙的话，生成泡泡气球
		if (isFriends) {			
			createBubble();
		}
	}

	private void createBuildingSprite(String buildingName) {
		// Sized to the container, so the building image is stretched to the width and height given
		// to the constructor.
		mBuildingSprite2 = new Sprite(0, 0, getWidth(), getHeight(), GameContext.getResourceFacade().getTextureRegion(buildingName));
		attachChild(mBuildingSprite2);
		
	}
	
	// Places the touch area according to the building type
	private void initTouchArea() {
		float xPosition = 0;
		float yPosition = 0;
		mTouchArea = new AndviewContainer(130, 130);

		attachChild(mTouchArea);
		// An unknown type code matches no case and leaves the touch area at (0, 0). Types 0 and 5
		// resolve to the same point, (39, 16).
		switch (mBuildingType.getType()) {
			case 0:
				xPosition = TOUCH_AREA_POSITION[8];
				yPosition = TOUCH_AREA_POSITION[9];
				break;
			case 1:
				xPosition = TOUCH_AREA_POSITION[10];
				yPosition = TOUCH_AREA_POSITION[11];
				break;
			case 2:
				xPosition = TOUCH_AREA_POSITION[0];
				yPosition = TOUCH_AREA_POSITION[1];
				break;
			case 3:
				xPosition = TOUCH_AREA_POSITION[6];
				yPosition = TOUCH_AREA_POSITION[7];
				break;
			case 4:
				xPosition = TOUCH_AREA_POSITION[2];
				yPosition = TOUCH_AREA_POSITION[3];
				break;
			case 5:
				xPosition = TOUCH_AREA_POSITION[4];
				yPosition = TOUCH_AREA_POSITION[5];
				break;
		}
		mTouchArea.setPosition(xPosition, yPosition);
		// Registering with the container routes its touch events to handleTouchEvent below.
		registerTouchArea(mTouchArea);	//注册触控区域
		mTouchArea.setTouchEventListener(this);
	}

	
	private void createBubble() {
		Sprite normalBg = new Sprite(0, 0, mResource.getTextureRegion("tb028.png"));
		Sprite contentSprite = null;
		if (mBuildingType == BuildingType.farm) {
			contentSprite = new Sprite(0, 0, mResource.getTextureRegion("tb043.png"));
		}
		else if (mBuildingType == BuildingType.bank) {				
			contentSprite = new Sprite(0, 0, mResource.getTextureRegion("tb040.png"));
		}
		else if (mBuildingType == BuildingType.barrack) {
			contentSprite = new Sprite(0, 0, mResource.getTextureRegion("tb042.png"));
		}
		else {
			// Other building types return here before mBubble is assigned, so they never show a
			// bubble.
			return;
		}
		
		mBubble = new AnimButton(normalBg.getWidth(), normalBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 btn) {
				// Unlike doTouch, the bubble path calls show without update first.
				GuideSystem.getInstance().show();
				
				MyMusicManager.getInstance().play(MyMusicManager.CLICK_HARVEST_BUBBLE);
				doHelp();
			}
		};
		mBubble.setNormalBg(normalBg);
		mBubble.setContent(contentSprite);
		
		switch (mBuildingType) {
			case farm:
				mBubble.setPosition(59, -46);
				break;
			case barrack:
				mBubble.setPosition(52, -45);
				break;
			case bank:
				mBubble.setPosition(52, -39);
				break;
		}
		attachChild(mBubble);
		registerTouchArea(mBubble);
	}
	
	private void showResources(final GameResourceType type, final int num) {
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
		// The overlay is built and attached inside runOnUpdateThread because scene-graph changes
		// here are done on the engine's update thread, while this method is called from the
		// network callback thread.
		final AndviewContainer resource = getResource(type, num);
		resource.setPosition((mWidth - resource.getWidth())/2, (mHeight - resource.getHeight())/2);
		// Moves the overlay 120 units upward over one second, then fades it from opaque to
		// transparent over half a second.
		resource.registerEntityModifier(new SequenceEntityModifier(new MoveYModifier(1, resource.getY(), resource.getY() - 120),
						new AlphaModifier(0.5f, 1.0f, 0.0f, new ModifierListener() {
							
					@Override
					public void modifierFinished() {
						// The detach is posted to the dispatcher rather than done inside the
						// modifier callback, so the entity is not removed while its own modifier
						// is still running.
						GameContext.getEngineRunnableDispatcher().post(new Runnable() {
							@Override
							public void run() {
								detachChild(resource);
							}
						});
					}
				})));
		
		attachChild(resource);
			}
		});
		
		// The resource offset runs right away on the calling thread, not after the animation. The
		// update event is dispatched only when offset reports true.
		if (GameResourceProxy.getInstance().offset(type, num)) {
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
		}
	}

	/**
	 * Builds an icon with its amount to the right, vertically centred. The container is icon width
	 * plus number width across and icon height tall. Army and money share the blue number colour.
	 */
	private AndviewContainer getResource(GameResourceType type, int num) {
		TextureRegion iconRegion = null;
		Color color = null;
		Sprite icon = null;
		
		if (type == GameResourceType.food) {
			color = Color.green;
			iconRegion = mResource.getTextureRegion("tb035.png");
		}
		else if (type == GameResourceType.gold) {
			color = Color.orange;
			iconRegion = mResource.getTextureRegion("tb036.png");
		}
		else if (type == GameResourceType.army) {
			color = Color.blue;
			iconRegion = mResource.getTextureRegion("l01.png");
		}
		else if (type == GameResourceType.money) {
			color = Color.blue;
			iconRegion = mResource.getTextureRegion("tb047.png");
		}		
			
		icon = new Sprite(0, 0, iconRegion);
		NumberEntity numSprite = new NumberEntity(color, num, true);
		numSprite.setPosition(icon.getWidth(), icon.getHeight()/2 - numSprite.getHeight()/2);
		AndviewContainer container = new AndviewContainer(icon.getWidth() + numSprite.getWidth(), icon.getHeight());
		container.attachChild(icon);
		container.attachChild(numSprite);
		return container;
	}
	
	/**
	 * Synchronized so that two near-simultaneous taps on this sprite check and clear mCanHelp one
	 * at a time. Only farms, barracks and banks react; other types ignore the tap.
	 */
	private synchronized void doTouch() {
		if (mBuildingType == BuildingType.farm
				|| mBuildingType == BuildingType.barrack
				|| mBuildingType == BuildingType.bank) {
			if (mCanHelp) {		
				GuideSystem.getInstance().update();
				GuideSystem.getInstance().show();
				MyMusicManager.getInstance().play(MyMusicManager.CLICK_HARVEST_BUBBLE);
				doHelp();
			} else {
				GameContext.toast(International.getString(R.string.already_help));
			}
		}
	}
	
	private void doHelp() {
		if (mCanHelp) {
			if (!GameContext.getClient().isConnected()) {
				GameContext.toast("离线状态下无法帮忙！");
				return;
			}
			
			// Cleared before the thread starts, so another tap while the request is in flight gets
			// the "already helped" toast instead of sending a duplicate.
			mCanHelp = false;
			new Thread(new Runnable() {
				public void run() {
					Request request = RequestFactory.createRequest(CommandID.help_friend);
					// Field 10 carries the friend's user ID narrowed to int; field 11 carries the
					// building code (farm 0, barrack 1, bank 2).
					request.addField(new Field((byte) 10, (int) mFriendHomeScene.getFriendPlayer().getUser().getID()));
					switch (mBuildingType) {
						case farm:
							request.addField(new Field((byte) 11, (byte) 0));
							break;
						case barrack: 
							request.addField(new Field((byte) 11, (byte) 1));
							break;
						case bank:
							request.addField(new Field((byte) 11, (byte) 2));
							break;
					}

					request.Callback = new Request.Callback() {

						@Override
						public void onSendFailed(Transaction tran) {
							AndLog.d(TAG, "好友帮忙请求发送失败");
							// Restores the flag so the player can retry after a failed send.
							mCanHelp = true;
						}

						@Override
						public void onResponseReceived(Transaction tran) {
							Response response = tran.response();
							byte responseCode = response.getField(FieldType.ResponseCode).getByte();
							if (responseCode == 0) {
								// The server accepted the help, but the scene can still refuse a
								// reward once the player has already helped ten friends.
								boolean mCanNotCanHelp = mFriendHomeScene.getIfAlreadyHelpTenFriends();
								//帮助的人数已经达到或大于10
								if (!mCanNotCanHelp) {
									// Uses the local user's level. The reward is 0.03·L² + 9.5·L +
									// 92, truncated to int; level 10 gives 3 + 95 + 92 = 190, and
									// level 1 gives 101.53 → 101.
									int friendLevel = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
									int army = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
									if (army >= GameContext.armyMax) {
										GameContext.toast("兵力已达到上限，请消耗后收获。");
										// At the army cap the overlay still plays, but with 0, so
										// nothing is added.
										showResources(GameResourceType.army, 0);
									}
									else {
										showResources(GameResourceType.army, (int) (0.03f*friendLevel*friendLevel + 9.5f*friendLevel + 92));
									}								

									if (mBubble != null) {
										GameContext.getEngine().runOnUpdateThread(new Runnable() {
											@Override
											public void run() {
												mBubble.detachSelf();
										        unRegisterTouchArea(mBubble);
											}
										});
									}
									mFriendHomeScene.buildingHelped(mBuildingType);
									mCanHelp = false;
								} else {
									GameContext.toast(International.getString(R.string.the_most_friends_you_can_help, 10));
									// Lets the player try again on this building later.
									mCanHelp = true;
								}
							}
							else if (responseCode == 1) {
								GameContext.toast(International.getString(R.string.already_help));
								// Any response code other than 0 or 1 changes nothing, so mCanHelp
								// stays false from the earlier clear.
								mCanHelp = false;
							}
						}
					};

					//请求发送失败
					try {
						GameContext.getClient().sendRequest(request);
					} catch (LRSGClient.NotConnectedException e) {
						GameContext.debugToast("无网络链接，无法帮忙");
						// The flag is reset when the client refuses to send, just as in
						// onSendFailed.
						mCanHelp = true;
					}
				}
			}).start();
		}
	}
	
	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		super.doDraw(pGL, pCamera);
	};
	
	/**
	 * Builds five reward sprites of a single resource, chosen by building type: farm gives food,
	 * barrack gives army, bank gives gold and peachGarden gives money. Each sprite carries 5 as
	 * user data and has a matching NumberEntity of 5. The three lists stay index-aligned. Any
	 * other type yields empty lists.
	 */
	private void showHavestResource() {
		int[] resourceNum = {0, 0, 0, 0};
		switch(mBuildingType) {
			case farm:
				resourceNum = new int[] {5, 0, 0, 0};
				break;
			case barrack:
				resourceNum = new int[] {0, 5, 0, 0};
				break;
			case bank:
				resourceNum = new int[] {0, 0, 5, 0};
				break;
			case peachGarden:
				resourceNum = new int[] {0, 0, 0, 5};
		}
		
		mResourceSpriteList = new ArrayList<Sprite>();
		mResourceTypeList = new ArrayList<GameResourceType>();
		mNumberList = new ArrayList<NumberEntity>();
		Color[] color = new Color[resourceNum.length];
		int sum = 0; 
		TextureRegion textureRegion = null;
		GameResourceType resourceType = null;
		// The loop index fixes the texture, type and colour, so the order of resourceNum must stay
		// food, army, gold, money.
		for (int i = 0; i < resourceNum.length; i++) {
			switch(i) {
				case 0:
					textureRegion = GameContext.getResourceFacade().getTextureRegion("tb035.png");
					resourceType = GameResourceType.food;
					color[i] = Color.green;
					break;
				case 1:
					textureRegion = GameContext.getResourceFacade().getTextureRegion("l01.png");
					resourceType = GameResourceType.army;
					color[i] = Color.blue;
					break;
				case 2:					
					textureRegion = GameContext.getResourceFacade().getTextureRegion("tb036.png");
					resourceType = GameResourceType.gold;
					color[i] = Color.orange;
					break;
				case 3:
					textureRegion = GameContext.getResourceFacade().getTextureRegion("tb037.png");
					resourceType = GameResourceType.money;
					color[i] = Color.pink;
					break;
			}
			for (int j = 0; j < resourceNum[i]; j++) {
				Sprite sprite = new Sprite(0, 0, textureRegion);
				int num = 5;
				sprite.setUserData(num);
				mResourceSpriteList.add(sprite);
				mResourceTypeList.add(resourceType);
				mNumberList.add(new NumberEntity(color[i], num, true));
			}
			sum += resourceNum[i];
		}
		setResourceSpritePosition(sum);
		int temp = mResourceSpriteList.size() - 1;
	}

	/**
	 * x starts at 30 and the gap grows by 6 after each step. For five sprites this gives 30, 45,
	 * 66, 93 and 126, all at y 104. An argument of 0 gives an empty array.
	 */
	private void setResourceSpritePosition(int fixedIndex) {
		mResourceSpritePosition = new float[fixedIndex][2];
		mVertex[0] = mWidth/2;
		mVertex[1] = -30;
		int padding = 15;
		AndLog.d(TAG, "mBuildingWidth is " + mWidth);
		for (int i = 0; i < fixedIndex; i++) {
			if (i == 0) {
				mResourceSpritePosition[i][0] = 30;
 			} else {
 				mResourceSpritePosition[i][0] = mResourceSpritePosition[i - 1][0] + padding; 
 				padding += 6;
 			}
			mResourceSpritePosition[i][1] = 104;
		}
	}

	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY, AndView pTouchArea) {
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			doTouch();
		}
		return true;
	}
}
