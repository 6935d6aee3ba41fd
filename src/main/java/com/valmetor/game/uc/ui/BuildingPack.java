/*
 * Builds an 800x400 sliding panel that shows building thumbnails in two five-tab lists. The bag
 * list is filled from the building database, and the store list is filled from the price list
 * minus items either database check finds. The constructor fills both arrays of lists before the
 * tab hosts are created over them. Clicking a thumbnail stores it in the shared field bt, places
 * the confirm and return buttons at a fixed spot for its type, and slides the panel down by moveY
 * to reveal them; confirm or return slides it back and hides them. The Boolean user data of
 * mBagAndStore tells which list is showing (true for the bag), and results go out through the two
 * BulidingDressUpListener fields, while game events move newly gained buildings from the store
 * into the bag.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.building.BuildingSprite;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashAnimButton;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.item.BuildingListViewAdapter;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.MarketTable;
import com.valmetor.game.uc.persistance.PriceData;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.database.BuildingDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

public class BuildingPack extends AndviewContainer implements
		GameEventListener {
	public final String TAG = "BuildingPack";

	/** Background of the BuildingPack */
	private AndviewContainer mBackgroundSprite;
	/** TabHost of the BuildthingPack */
	private AndTabHost mBackpacktabHost;
	/** TabHost of the store */
	private AndTabHost mStoreTabhost;
	/** Buttons to scroll the list of the current tab */
	private AnimButton[] mDirectionButtons = new AnimButton[2];
	/** Position and demension of direction buttons */
	private float[][] mDirectionInfo = { { 7, 359, 42, 58 },
			{ 611, 359, 43, 58 } };
	/** Button to sell BuildingS */
	private AnimButton SellButton;
	/** Button to Get On the Selected building,the clicked one */
	private SplashAnimButton confirmButton;
	/** Button to give up the Selected building,the clicked one */
	private AnimButton returnButton;
	/** closeButton of the buildingpack */
	private AnimButton closeButton;
	/** The scene that the ThingPack in */
	private Scene mScene;
	/**
	 * Vertical slide distance in pixels. show() runs a MoveYModifier from this value to 0, clicks
	 * reveal the buttons by moving from 0 to it over 0.2 seconds, and confirm or return moves back
	 * from it to 0.
	 */
	private int moveY = 250;
	/** tempbuildingpackage --for saving the buildingthumnails */
	private ArrayList<BuildingThumbnails>[] mBackpackBuildings = new ArrayList[5];
	/**
	 * Store lists, one per tab in the same tab order as mBackpackBuildings; textInitStore fills
	 * them, and onEvent removes items that reach the bag.
	 */
	private ArrayList<BuildingThumbnails>[] mStoreBuildings = new ArrayList[5];
	/** Components of Bag and store Buttons */
	private AnimButton mBagAndStore;
	/**
	 * Shown as the toggle's content while the bag list is visible; mOpenBag replaces it while the
	 * store list is visible.
	 */
	private Sprite mGoStore;
	private Sprite mOpenBag;
	/**
	 * mBagIcon and mStoreIcon sit at the same spot, (23, 252), and the toggle switches which one
	 * is visible together with the lists.
	 */
	private Sprite mBagIcon;
	private Sprite mStoreIcon;
	/** position of Bag and store */
	private final float[] mBagAndStorePosition = { 655, 315 };
	/** an andlistview */
	private AndListView mAndListView;
	/** BuildingThumbnails */
	private BuildingThumbnails bt, mTryOnBuildingThumbnails;

	/** An interface that contain the callbacks when some actions performed */
	private BulidingDressUpListener mListener = null;
	/**
	 * Receives previews of store items chosen for try-on. While the store is shown, the confirm
	 * handler only acts when this is set.
	 */
	private BulidingDressUpListener mTryOnListener = null;
	/** ResourceFacade */
	private ResourceFacade mResource;

	/**
	 * Order matters. textInitStore and initEquips fill the two arrays before createTabHost wraps
	 * them, createDirectionButtons registers mBackpacktabHost and so must follow createTabHost,
	 * and createBagAndStoreButton sets the Boolean user data that later handlers cast.
	 */
	public BuildingPack() {
		super(800, 400);
		mResource = GameContext.getResourceFacade();
		createBackgroundSprite();
		textInitStore();
		initEquips();

		createTabHost();
		createCloseButton();
		createDirectionButtons();
		createBagAndStoreButton();
		createOKButton();
		createReturButton();

		// Registers this panel so onEvent receives refresh and new-building events.
		GameContext.getGameEventDispatcher().registerListener(this);
	}

	/**
	 * 
	 * translate the BuildingThumbnails type to the Buildingtype so that
	 * i can find the <br>
	 * right building to add the buildingThumnails.
	 * 
	 * @param:type
	 * @return:int
	 */
	private int judgeBuildingTypeByThumbnailsType(int type) {
		// Maps a thumbnail type to the slot initEquips uses to pick a home scene building: 16
		// gives 0, 15 gives 1, 14 gives 2, 17 gives 4 and 18 gives 5. Any other type leaves -1,
		// which matches no branch there.
		int sequence = -1;
		switch (type) {
		case 14:
			sequence = 2;
			break;
		case 15:
			sequence = 1;
			break;
		case 16:
			sequence = 0;
			break;
		case 17:
			sequence = 4;
			break;
		case 18:
			sequence = 5;
			break;
		}
		return sequence;
	}

	/**
	 * 
	 * get package from database.
	 * 
	 * @param:
	 * @return:void
	 */
	private void initEquips() {
		// Every bag tab list is created even when the database returns no rows, so the tab host
		// and sorting code get empty lists rather than null.
		for (int i = 0; i < mBackpackBuildings.length; i++) {
			mBackpackBuildings[i] = new ArrayList<BuildingThumbnails>();
		}
		BuildingDatabase mDatabase = GameContext.getBuildingDatabase();
		// Each row is read as a pair: element 0 is the png name the thumbnail is built from, and
		// element 1 is compared with "using".
		List<String[]> list = mDatabase.getBuildingShopPng();
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i)[0];
			AndLog.d(TAG, s);
			// 10000 marks a thumbnail as not in use and 1 as in use. The click handler and
			// sortEquips only test against 10000, so any other value counts as in use there.
			int status = 10000;
			if (list.get(i)[1].equals("using")) {
				status = 1;
			}

			final BuildingThumbnails bThumnails = new BuildingThumbnails(s,
					false, status);
			bThumnails
					.setListener(new BuildingThumbnails.BuildingThumbnailsListener() {
						// Bag click: the thumbnail becomes bt, and the confirm and return buttons
						// move to a fixed spot per type. For example, type 15 puts confirm at
						// (734, 6) and return 100 pixels to its left at (634, 6); an unknown type
						// leaves them where they were.
						public void onClickedEquippedThumbnails() {
							bt = bThumnails;
							switch (bThumnails.getType()) {
							case 16:
								returnButton.setPosition(504, -110);
								confirmButton.setPosition(604, -110);
								break;
							case 15:
								confirmButton.setPosition(734, 6);
								returnButton.setPosition(634, 6);
								break;
							case 14:
								confirmButton.setPosition(424, -74);
								returnButton.setPosition(324, -74);
								break;
							case 18:
								confirmButton.setPosition(410, 80);
								returnButton.setPosition(310, 80);
								break;
							case 17:
								confirmButton.setPosition(574, 166);
								returnButton.setPosition(476, 166);
								break;
							}
							// Both branches send a preview through mListener. Only a thumbnail
							// with status 10000 also slides the panel down and shows confirm and
							// return.
							if (bt.getUseStatus() != 10000) {
								if (mListener != null) {
									mListener.onPreviewClicked(bt);
								}
							} else {
								if (mListener != null) {
									mListener.onPreviewClicked(bt);
								}
								// Slides from Y 0 to moveY. The buttons become visible and get
								// touch areas only once the slide finishes, so they cannot be
								// pressed mid-animation.
								registerEntityModifier(new MoveYModifier(0.2f,
										0, moveY,
										new IEntityModifier.IEntityModifierListener() {

											public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
											}

											public void onModifierFinished(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
												confirmButton.setVisible(true);
												registerTouchArea(confirmButton);
												returnButton.setVisible(true);
												registerTouchArea(returnButton);
											}
										}));
							}
						}
					}); // 点击装备栏之后的onclick方法实现
			// An in-use thumbnail becomes oldBuildingThumbnails of the home scene building chosen
			// by its slot; for example, type 14 gives slot 2 and so mBank. This needs
			// GameContext.mHomeScene to be set before the panel is built.
			if (bThumnails.getUseStatus() == 1) {
				int sequence = judgeBuildingTypeByThumbnailsType(bThumnails
						.getType());
				if (sequence == 0) {
					((BuildingSprite) GameContext.mHomeScene.mCityWall).oldBuildingThumbnails = bThumnails;
				} else if (sequence == 1) {
					((BuildingSprite) GameContext.mHomeScene.mBarrack).oldBuildingThumbnails = bThumnails;
				} else if (sequence == 2) {
					((BuildingSprite) GameContext.mHomeScene.mBank).oldBuildingThumbnails = bThumnails;
				} else if (sequence == 4) {
					((BuildingSprite) GameContext.mHomeScene.mFarm).oldBuildingThumbnails = bThumnails;
				} else if (sequence == 5) {
					((BuildingSprite) GameContext.mHomeScene.mMarket).oldBuildingThumbnails = bThumnails;
				}
			}

			// Bag tab order is type 17, 14, 15, 18, 16 for tabs 0 to 4, matching the types array
			// in refeshTabHost and the mapping in onEvent. A thumbnail of any other type is not
			// listed.
			if (bThumnails.getType() == 17) {
				mBackpackBuildings[0].add(bThumnails);
			} else if (bThumnails.getType() == 14) {
				mBackpackBuildings[1].add(bThumnails);
			} else if (bThumnails.getType() == 15) {
				mBackpackBuildings[2].add(bThumnails);
			} else if (bThumnails.getType() == 18) {
				mBackpackBuildings[3].add(bThumnails);
			} else if (bThumnails.getType() == 16) {
				mBackpackBuildings[4].add(bThumnails);
			}

		}

		AndLog.e(TAG,
				"mBackpackBuildings size:" + mBackpackBuildings[1].size());

	}

	/**
	 * 
	 * get store goods from the price list, skipping the owned ones.
	 * 
	 * @param:
	 * @return:void
	 */
	private void textInitStore() {
		BuildingDatabase mDatabase = GameContext.getBuildingDatabase();
		MarketTable market = GameContext.getConfigTableFacade().MarketTable;
		// Each store tab gets its own price query, with the same first argument and a per-tab
		// second argument, as laid out in the switch below.
		for (int i = 0; i < mStoreBuildings.length; i++) {
			mStoreBuildings[i] = new ArrayList<BuildingThumbnails>();
            ArrayList<PriceData> builds;
			switch (i) {
			case 0:
				builds = PriceManager.getInstance().getPrices(11, 4);
				break;
			case 1:
				builds = PriceManager.getInstance().getPrices(11, 1);
				break;
			case 2:
				builds = PriceManager.getInstance().getPrices(11, 2);
				break;
			case 3:
				builds = PriceManager.getInstance().getPrices(11, 5);
				break;
			case 4:
				builds = PriceManager.getInstance().getPrices(11, 3);
				break;
			default:
				builds = new ArrayList<PriceData>();
				break;

			}
			for (int j = 0; j < builds.size(); j++) {
				PriceData good = builds.get(j);
				// An offer is listed only when neither checkBuilding on its value nor
				// checkBuildingShop on its value plus ".png" reports it. An item found by either
				// check is left out of the store.
				if (!mDatabase.checkBuilding(builds.get(j).value)
						&& !mDatabase.checkBuildingShop(builds.get(j).value
								+ ".png")) {
					// Store thumbnails start with status 10000 and carry the cost type and amount,
					// which the confirm handler compares with the player's money.
					final BuildingThumbnails bt2 = new BuildingThumbnails(
							builds.get(j).value + ".png", true,
							10000);
					bt2.setPrizeType((byte) builds.get(j).cost_type);
					bt2.setPrizeNum(builds.get(j).cost);
					// Captured separately so the dialog body built by getDialogContainer shows
					// this offer's cost.
					final PriceData marketGood = good;

					bt2.setListener(new BuildingThumbnails.BuildingThumbnailsListener() {
						// Unlike a bag click, a store click does not slide the panel at once. It
						// queues a purchase dialog whose first button buys bt directly, and whose
						// second previews bt2 through mTryOnListener and then reveals confirm and
						// return.
						public void onClickedEquippedThumbnails() {
							bt = bt2;
							switch (bt.getType()) {
							case 16:
								returnButton.setPosition(504, -110);
								confirmButton.setPosition(604, -110);
								break;
							case 15:
								confirmButton.setPosition(734, 6);
								returnButton.setPosition(634, 6);
								break;
							case 14:
								confirmButton.setPosition(424, -74);
								returnButton.setPosition(324, -74);
								break;
							case 18:
								confirmButton.setPosition(410, 80);
								returnButton.setPosition(310, 80);
								break;
							case 17:
								confirmButton.setPosition(574, 166);
								returnButton.setPosition(476, 166);
								break;
							}
							final LRSGDialog dialog = new LRSGDialog(International
									.getString(R.string.confirm_to_purchase),
									getDialogContainer(marketGood),
									International.getString(R.string.pay),
									International.getString(R.string.try_on),
									true);
							dialog
									.setListener(new LRSGDialog.DialogListener() {

										@Override
										public void onOkClicked() {
											dialog.dismiss();
											GameContext.mLrsgProcedure
													.buyBuilding(bt,
															mScene);
										}

										@Override
										public void onOkClicked1() {
											if (mTryOnListener != null) {
												// Kept in mTryOnBuildingThumbnails, which confirm
												// passes to buyBuilding and returnButtonClicked
												// passes to onReturnClicked while the store is
												// shown.
												mTryOnBuildingThumbnails = bt2;
												mTryOnListener
														.onPreviewClicked(mTryOnBuildingThumbnails);
											}
											// Same reveal as a bag click: the buttons get touch
											// areas only after the slide from 0 to moveY finishes.
											registerEntityModifier(new MoveYModifier(
													0.2f,
													0,
													moveY,
													new IEntityModifier.IEntityModifierListener() {

														@Override
														public void onModifierStarted(
																IModifier<IEntity> pModifier,
																IEntity pItem) {
														}

														@Override
														public void onModifierFinished(
																IModifier<IEntity> pModifier,
																IEntity pItem) {
															confirmButton
																	.setVisible(true);
															registerTouchArea(confirmButton);
															returnButton
																	.setVisible(true);
															registerTouchArea(returnButton);
														}
													}));
										}
									});
							// No mask and no new scene; the dialog is shown in mScene, so show()
							// must have run first to set it.
							dialog.setIsShowMask(false);
							dialog.setIfCreateNewScene(false, mScene);
							DialogQueue.enqueue(dialog);
						}
					});
					mStoreBuildings[i].add(bt2);
				}
			}
		}

	}

	/**
	 * Builds the 433x289 body of the purchase dialog: a need-to-pay text centred at x 216, with a
	 * currency icon and the cost number centred as a pair below it. Cost type 1 picks tb013.png
	 * with orange digits, and any other type picks tb047.png with green.
	 */
	private AndviewContainer getDialogContainer(PriceData good) {
		AndviewContainer background = new AndviewContainer(433f, 289f);
		Text message_text = new Text(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.need_to_pay));

		String moneyPng;
		if (good.cost_type == 1) {
			moneyPng = "tb013.png";
		} else {
			moneyPng = "tb047.png";
		}

		Sprite moneyIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion(moneyPng));

		NumberEntity.Color color_enum = good.cost_type == 1 ? NumberEntity.Color.orange
				: NumberEntity.Color.green;
		NumberEntity moneyCostEntity = new NumberEntity(color_enum, good.cost,
				false);

		// 设置位置
		message_text.setPosition(
				216 - message_text.getWidth() / 2, 80);
		// Worked example: with an icon 40 wide and a number 60 wide, the icon lands at 216 - 20 -
		// 30 - 8 = 158 and the number at 158 + 40 + 16 = 214. The number's vertical middle matches
		// the icon's.
		moneyIcon.setPosition(
				216 - moneyIcon.getWidth() / 2
						- moneyCostEntity.getWidth() / 2 - 8, 155);
		moneyCostEntity.setPosition(
				moneyIcon.getX() + moneyIcon.getWidth() + 16, moneyIcon.getY()
						+ moneyIcon.getHeight() / 2
						- moneyCostEntity.getHeight() / 2);
		background.attachChild(moneyIcon);
		background.attachChild(moneyCostEntity);
		background.attachChild(message_text);
		return background;
	}

	private void initThumbnailList() {
		// Runs on each show. If the store was last showing (user data false), it switches back to
		// the bag host and marks the bag mode; otherwise it only returns the bag host to tab 0
		// when another tab is open.
		if (!(Boolean) mBagAndStore.getUserData()) {
			mBagAndStore.setContent(mGoStore);
			mStoreTabhost.setVisible(false);
			mBackpacktabHost.setVisible(true);
			unRegisterTouchArea(mStoreTabhost);
			registerTouchArea(mBackpacktabHost);
			mBackpacktabHost.setSelected(0);
			mBagAndStore.setUserData(true);
		} else {
			if (mBackpacktabHost.getCurrentIndex() != 0) {
				mBackpacktabHost.setSelected(0);
			}
		}

		((AndListView) mBackpacktabHost.getTabHostAdapter().getContent(0))
				.setX(0);
		((AndListView) mBackpacktabHost.getTabHostAdapter().getContent(1))
				.setX(0);
		((AndListView) mBackpacktabHost.getTabHostAdapter().getContent(2))
				.setX(0);
		((AndListView) mBackpacktabHost.getTabHostAdapter().getContent(3))
				.setX(0);
		((AndListView) mBackpacktabHost.getTabHostAdapter().getContent(4))
				.setX(0);

		((AndListView) mStoreTabhost.getTabHostAdapter().getContent(0)).setX(0);
		((AndListView) mStoreTabhost.getTabHostAdapter().getContent(1)).setX(0);
		((AndListView) mStoreTabhost.getTabHostAdapter().getContent(2)).setX(0);
		((AndListView) mStoreTabhost.getTabHostAdapter().getContent(3)).setX(0);
		((AndListView) mStoreTabhost.getTabHostAdapter().getContent(4)).setX(0);

	}

	/**
	 * 
	 * show this ThingPack.
	 * 
	 * @param:
	 * @return:void
	 */
	public void show() {
		AndLog.d(TAG, "show Backpack " + this);
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		// Lists are reset before the slide-in so the panel opens on the bag at the start of each
		// list.
		initThumbnailList();
		// Slides in from Y moveY to 0 with a back-out ease, which overshoots slightly before
		// settling.
		registerEntityModifier(new MoveYModifier(0.2f, moveY, 0, EaseBackOut
				.getInstance()));
		Scene scene = GameContext.getEngine().getScene();
		// Centres horizontally: with a width of 800, x is (SCREEN_WIDTH - 800) / 2.
		float x = (LRSGApplication.SCREEN_WIDTH - getWidth()) / 2;
		float y = 0;
		// The new scene is kept in mScene. Closing calls mScene.back(), and the purchase dialog
		// and the not-enough view are shown into it.
		mScene = SceneUtil.showInNewScene(this, this, scene, x, y);
		mScene.setBackgroundEnabled(false);
		// Returning true consumes every touch that reaches the scene itself, so touches outside
		// the panel do nothing.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				return true;
			}
		});
	}

	/**
	 * 
	 * create the Background of this ThingPack.
	 * 
	 * @param:
	 * @return:void
	 */
	private void createBackgroundSprite() {
		// The background sits at Y 244, and the tab hosts (Y 257), close button (Y 250) and icons
		// (Y 252) are laid over it.
		mBackgroundSprite = UiTools.getFriendListBg();
		attachChild(mBackgroundSprite);
		mBackgroundSprite.setPosition(0, 244);
		registerTouchArea(mBackgroundSprite);
	}

	/**
	 * create the TabHosts of the backpack and of the store, each with five
	 * tabs, 0 1 2 3 4.<br>
	 * 
	 * 
	 * @param:
	 * @return:void
	 */
	private void createTabHost() {

		// The host is built over the same array object as mBackpackBuildings, and refeshTabHost
		// later hands it new adapters built from those lists.
		mBackpacktabHost = new AndTabHost(AndTabHost.Align.top,
				new BuildingTabHost(mBackpackBuildings), 80, 0);

		mBackpacktabHost.setPosition(55, 257);
		mBackpacktabHost.setTabListener(new AndTabHost.TabListener() {

			@Override
			public void onSelectedTabChanged(AndviewContainer tab, int index) {
				// Only the chosen tab button stays marked as selected. Changing bag tabs also
				// sorts and refreshes that tab.
				for (AndviewContainer temp : mBackpacktabHost.getTabs()) {
					((AndButton3) temp).setSelected(false);
				}
				((AndButton3) tab).setSelected(true);

				sortBagEquips();
			}
		});
		((AndButton3) mBackpacktabHost.getTabs()[0]).setSelected(true);
		attachChild(mBackpacktabHost);

		// The store host sits at the same spot as the bag host and starts hidden; the toggle swaps
		// the two by visibility and touch registration.
		mStoreTabhost = new AndTabHost(AndTabHost.Align.top, new BuildingTabHost(
				mStoreBuildings), 80, 0);
		mStoreTabhost.setTabListener(new AndTabHost.TabListener() {

			@Override
			public void onSelectedTabChanged(AndviewContainer tab, int index) {
				for (AndviewContainer view : mStoreTabhost.getTabs()) {
					((AndButton3) view).setSelected(false);
				}
				((AndButton3) tab).setSelected(true);
			}
		});
		((AndButton3) mStoreTabhost.getTabs()[0]).setSelected(true);
		mStoreTabhost.setPosition(55, 257);
		mStoreTabhost.setVisible(false);
		attachChild(mStoreTabhost);
	}

	/**
	 * 
	 * refresh someone tab of the Store ListView.
	 * 
	 * @param:index
	 * @return:void
	 */
	private void refeshStoreTabHost(int index) {
		refeshTabHost(false, index, this.mStoreBuildings, this.mStoreTabhost);
	}

	/**
	 * create the close Button.
	 * 
	 * @param:
	 * @return:void
	 */
	private void createCloseButton() {

		closeButton = new AnimButton(55, 54) {
			protected void onClick(AndButton3 andButton3) {

				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				AndLog.d(TAG, "关闭");
				// Slides the panel down from 0 to moveY, then hides the change buttons, leaves
				// mScene and detaches the panel. onDismissed fires immediately, before the slide
				// ends.
				BuildingPack.this.registerEntityModifier(new MoveYModifier(0.2f, 0, moveY,
						new IEntityModifier.IEntityModifierListener() {

							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
							}

							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								confirmButton.setVisible(false);
								unRegisterTouchArea(confirmButton);
								returnButton.setVisible(false);
								unRegisterTouchArea(returnButton);
								mScene.back();
								BuildingPack.this.detachSelf();
							}
						}));
				if (mListener != null) {
					mListener.onDismissed();
				}

			}
		};
		closeButton
				.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("jm_close.png")));
		closeButton.setPosition(735, 250);
		registerTouchArea(closeButton);
		attachChild(closeButton);
	}

	/**
	 * create the OKButton.
	 * 
	 * @param:
	 * @return:void
	 */
	private void createOKButton() {
		confirmButton = new SplashAnimButton(89, 87) {
			@Override
			protected void onClick(AndButton3 andButton3) {

				MyMusicManager.getInstance().play(
						MyMusicManager.CONFIRM_CHANGE_WEARING);
				// While the store is shown and a try-on listener is set, the player's money is
				// checked against bt's price. Too little cancels through returnButtonClicked and
				// opens the not-enough view with that price; enough buys the try-on item. While
				// the bag is shown, bt is simply reported as chosen.
				if (!(Boolean) mBagAndStore.getUserData()) {
					if (mTryOnListener != null) {
						if (GameResourceProxy.getInstance().getGameResource(
								GameResourceType.money) < bt.getPrizeNum()) {
							returnButtonClicked();
							// 金币不够弹出框
							GameResourceNotEnoughView nene = GameContext
									.getMoneyNotEnoughView();
							if (nene != null) {
								nene.setTotalNeedResourceNum(bt.getPrizeNum());
								nene.showInPack(mScene, true);
							}
						} else {
							// The value buyBuilding returns replaces the try-on item, so
							// onOkClicked receives what the purchase returned.
							mTryOnBuildingThumbnails = GameContext.mLrsgProcedure
									.buyBuilding(mTryOnBuildingThumbnails,
											mScene);
							mListener.onOkClicked(mTryOnBuildingThumbnails);
						}
					}
				} else {
					if (mListener != null) {
						mListener.onOkClicked(bt);
					}
				}
				// Slides from moveY back to 0, then removes the buttons once the slide ends.
				BuildingPack.this.registerEntityModifier(new MoveYModifier(0.2f, moveY, 0,
						new IEntityModifier.IEntityModifierListener() {

							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
							}

							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								deleteChangeButton();
							}
						}));
			}
		};
		confirmButton
				.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("jm_ok.png")));
		confirmButton.setPosition(572, 16);
		attachChild(confirmButton);
		// Starts hidden and without a touch area until a thumbnail click reveals it.
		confirmButton.setVisible(false);

		// 特效
		EffectManager.getInstance().addEffect(confirmButton);
	}

	/**
	 * 
	 * Delete buttons after they finished its function.
	 * 
	 * @param:
	 * @return:void
	 */
	private void deleteChangeButton() {
		// Undoes the reveal. The touch areas are removed along with visibility, so the hidden
		// buttons stop taking touches.
		returnButton.setVisible(false);
		confirmButton.setVisible(false);
		unRegisterTouchArea(returnButton);
		unRegisterTouchArea(confirmButton);
	}

	/**
	 * create the ReturnButton.
	 * 
	 * @param:
	 * @return:void
	 */
	private void createReturButton() {
		returnButton = new AnimButton(89, 87) {
			protected void onClick(AndButton3 andButton3) {
				returnButtonClicked();
			}
		};
		returnButton
				.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("jm_cancel.png")));
		returnButton.setPosition(476, 16);
		attachChild(returnButton);
		// Like confirm, it starts hidden and has no touch area until a reveal.
		returnButton.setVisible(false);
	}

	/**
	 * 
	 * Give up changing the package.
	 * 
	 * @param:
	 * @return:void
	 */
	private void returnButtonClicked() {
		AndLog.d(TAG, "取消了换装");
		MyMusicManager.getInstance().play(MyMusicManager.GIVE_UP_CHANGE_WEARING);
		// Reports the cancelled item to mListener: the try-on item while the store is shown,
		// otherwise bt. It then slides the panel back to Y 0 and removes the buttons when the
		// slide ends.
		if (!(Boolean) mBagAndStore.getUserData()) {
			if (mTryOnListener != null) {
				mListener.onReturnClicked(mTryOnBuildingThumbnails);
			}
		} else {
			if (mListener != null) {
				mListener.onReturnClicked(bt);
			}
		}
		registerEntityModifier(new MoveYModifier(0.2f, moveY, 0,
				new IEntityModifier.IEntityModifierListener() {

					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						deleteChangeButton();
					}
				}));

	}

	/**
	 * 
	 * create the left and right buttons at the bottom that scroll the list of
	 * the current tab.
	 * 
	 * @param:
	 * @return:void
	 */
	private void createDirectionButtons() {
		TextureRegion texturergion = GameContext.getResourceFacade()
				.getTextureRegion("jm_arrow.png");
		// The left button uses a horizontally flipped arrow region, while the right button looks
		// up jm_arrow.png again for its own sprites.
		texturergion.setFlippedHorizontal(true);
		// Sizes and positions come from mDirectionInfo rows laid out as x, y, width, height; for
		// example, the left button is 42x58 at (7, 359).
		mDirectionButtons[0] = new AnimButton(mDirectionInfo[0][2],
				mDirectionInfo[0][3]) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				AndLog.d(TAG, "左按键");
				MyMusicManager.getInstance()
						.play(MyMusicManager.CHANGE_PAGE);
				directionButtonClick(0);
			}
		};
		mDirectionButtons[0].setNormalBg(new Sprite(0, 0, texturergion));
		mDirectionButtons[0].setContent(new Sprite(0, 0, texturergion));
		mDirectionButtons[0].setPosition(mDirectionInfo[0][0],
				mDirectionInfo[0][1]);
		registerTouchArea(mDirectionButtons[0]);
		attachChild(mDirectionButtons[0]);

		mDirectionButtons[1] = new AnimButton(mDirectionInfo[1][2],
				mDirectionInfo[1][3]) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				AndLog.d(TAG, "右按键");
				MyMusicManager.getInstance()
						.play(MyMusicManager.CHANGE_PAGE);
				directionButtonClick(1);
			}
		};
		mDirectionButtons[1].setNormalBg(new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("jm_arrow.png")));
		mDirectionButtons[1].setContent(new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("jm_arrow.png")));

		mDirectionButtons[1].setPosition(mDirectionInfo[1][0],
				mDirectionInfo[1][1]);
		registerTouchArea(mDirectionButtons[1]);
		attachChild(mDirectionButtons[1]);
		// This is where the bag tab host first gets its touch area, so createTabHost must run
		// before this method.
		registerTouchArea(mBackpacktabHost);
	}

	/**
	 * create the SellButton.
	 * 
	 * @param:
	 * @return:void
	 */
	private void createSellButton() {

		// A 127x50 button at (584, 259) with the sell label. Its click only logs and shows a debug
		// toast.
		SellButton = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				AndLog.d(TAG, "出售了!!!!");
				GameContext.debugToast("功能模块未完成");
			}

		};
		SellButton.setNormalBg(new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("jm_button.png")));
		SellButton.setPosition(584, 259);
		final ChangeableText mButtonText = new ChangeableText(0, 0,
				ResourceFacade.font_brown_24, International
						.getString(R.string.sell_button_content));
		SellButton.setContent(mButtonText);
		registerTouchArea(SellButton);
		attachChild(SellButton);

	}

	/**
	 * Builds the bag/store toggle and the two title icons. Its user data holds the mode: true
	 * means the bag is showing and the content is mGoStore, false means the store is showing with
	 * mOpenBag.
	 */
	private void createBagAndStoreButton() {
		mOpenBag = new Sprite(0, 0, mResource.getTextureRegion("tb049.png"));
		mGoStore = new Sprite(0, 0, mResource.getTextureRegion("tb050.png"));
		// Used as the toggle's background, and its width and height set the button size.
		Sprite back = new Sprite(0, 0, mResource.getTextureRegion("tb050.png"));
		mBagIcon = new Sprite(0, 0, mResource.getTextureRegion("bag.png"));
		mStoreIcon = new Sprite(0, 0, mResource.getTextureRegion("store.png"));
		mStoreIcon.setVisible(false);
		attachChild(mBagIcon);
		mBagIcon.setPosition(23, 252);
		attachChild(mStoreIcon);
		mStoreIcon.setPosition(23, 252);
		mBagAndStore = new AnimButton(back.getWidth(), back.getHeight()) {
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				// Below level 25 the toggle only shows a toast, and nothing switches.
				if (GameContext.getUser().getAvatarFigure().getAttrib(
						Player.Attrib.level) < 25) {
					// 等级不足
					GameContext.toast("此功能需要25级才可开启。");
				} else {
					if ((Boolean) mBagAndStore.getUserData()) {
						mBagAndStore.setContent(mOpenBag);
						mBackpacktabHost.setVisible(false);
						mStoreTabhost.setVisible(true);
						BuildingPack.this.unRegisterTouchArea(mBackpacktabHost);
						BuildingPack.this.registerTouchArea(mStoreTabhost);
						// The other host opens on the same tab index. Both hosts get adapters
						// paired with the same types order in refeshTabHost, so the same building
						// type stays in view.
						mStoreTabhost.setSelected(mBackpacktabHost
								.getCurrentIndex());
						sortBagEquips();
						mBagAndStore.setUserData(false);
						mBagIcon.setVisible(false);
						mStoreIcon.setVisible(true);
					} else {
						mBagAndStore.setContent(mGoStore);
						mStoreTabhost.setVisible(false);
						mBackpacktabHost.setVisible(true);
						BuildingPack.this.unRegisterTouchArea(mStoreTabhost);
						BuildingPack.this.registerTouchArea(mBackpacktabHost);
						mBackpacktabHost.setSelected(mStoreTabhost
								.getCurrentIndex());
						mBagAndStore.setUserData(true);
						mBagIcon.setVisible(true);
						mStoreIcon.setVisible(false);
					}
				}
			}
		};
		// Must be set before any click or show, since initThumbnailList and the button handlers
		// cast this user data to Boolean.
		mBagAndStore.setUserData(true);
		mBagAndStore.setNormalBg(back);
		mBagAndStore.setContent(mGoStore);
		mBagAndStore.setPosition(mBagAndStorePosition[0],
				mBagAndStorePosition[1]);
		registerTouchArea(mBagAndStore);
		attachChild(mBagAndStore);
	}

	/**
	 * Sorts the bag host's current tab so in-use thumbnails come to the front, then rebuilds the
	 * adapters and relayouts that tab.
	 */
	private void sortBagEquips() {
		int index = mBackpacktabHost.getCurrentIndex();
		sortEquips(mBackpackBuildings[index], 0);
		refeshBagTabHost(index);
	}

	private void sortBagEquips(int index) {
		sortEquips(mBackpackBuildings[index], 0);
		refeshBagTabHost(index);
	}

	private void refeshBagTabHost(int index) {
		refeshTabHost(true, index, mBackpackBuildings, mBackpacktabHost);
	}

	/**
	 * Builds a fresh adapter for each list, pairing list i with type types[i], and hands the array
	 * to the host. It then posts a reLayout of the given tab to the engine's runnable dispatcher,
	 * so the layout runs on the engine side. The adapter and types arrays hold five entries, so
	 * bts must have at most five lists.
	 */
	private void refeshTabHost(boolean isBackpackOrStore, int index,
			ArrayList<BuildingThumbnails>[] bts, AndTabHost tabHost) {
		// 取List Adapter
		BuildingListViewAdapter[] listAdapter = new BuildingListViewAdapter[5];
		byte[] types = { 17, 14, 15, 18, 16 };
		for (int i = 0; i < bts.length; i++) {
			listAdapter[i] = new BuildingListViewAdapter(bts[i], types[i]);
		}

		// 切换数据
		if (isBackpackOrStore == true) {
			((BuildingTabHost) tabHost.getTabHostAdapter())
					.setListViewAdapter(listAdapter);
		} else {
			((BuildingTabHost) tabHost.getTabHostAdapter())
					.setListViewAdapter(listAdapter);
		}

		// 刷新当前页面
		GameContext.getEngineRunnableDispatcher().post(new Runnable() {
			@Override
			public void run() {
				((AndListView) tabHost.getTabHostAdapter().getContent(index))
						.reLayout();
			}
		});
	}

	private void sortEquips(ArrayList<BuildingThumbnails> equips, int start) {
		// Walks from index 1 and swaps each in-use item (status not 10000) with index 0. Example:
		// [A 10000, B 1, C 10000, D 1] becomes [B, A, C, D] at i 1 and [D, A, C, B] at i 3. With
		// exactly one in-use item it ends first; lists of size 0 or 1 are unchanged.
		for (int i = 1; i < equips.size(); i++) {
			BuildingThumbnails formerET = equips.get(i);
			if (formerET.getUseStatus() != 10000) {
				BuildingThumbnails latterET = equips.get(0);
				BuildingThumbnails tempET = formerET;

				equips.set(i, latterET);
				equips.set(0, tempET);
			}
		}
	}

	public void setListener(BulidingDressUpListener l) {
		mListener = l;
	}

	public void setTryOnListener(BulidingDressUpListener l) {
		mTryOnListener = l;
	}

	/**
	 * An interface that contain the callbacks when some actions performed
	 */
	public interface BulidingDressUpListener {
		public void onDismissed();

		public void onOkClicked(BuildingThumbnails bt);

		public void onReturnClicked(BuildingThumbnails bt);

		public void onPreviewClicked(BuildingThumbnails physical);

	}

	/**
	 * Picks the list view of the visible host's current tab and scrolls it by 140 pixels: positive
	 * for direction 0 (left button) and negative for 1 (right button). Other directions and a
	 * missing list view do nothing.
	 */
	public void directionButtonClick(int direction) {

		if (mBackpacktabHost.isVisible()) {
			mAndListView = ((BuildingTabHost) mBackpacktabHost
					.getTabHostAdapter())
					.getListViewByIndex(mBackpacktabHost.getCurrentIndex());
		} else {
			mAndListView = ((BuildingTabHost) mStoreTabhost.getTabHostAdapter())
					.getListViewByIndex(mStoreTabhost.getCurrentIndex());
		}

		if (mAndListView != null) {
			switch (direction)
			{
				case 0:
					// 向左滚动
					mAndListView.scrollBy(140);
					break;
				case 1:
					// 向右滚动
					mAndListView.scrollBy(-140);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		int tabIndex;
		// refresh_building_index re-sorts the bag host's current tab. get_new_building_equip
		// expects a BuildingThumbnails in param[0], maps its type to a tab with the same order as
		// initEquips, and returns early for any other type.
		if (event == GameEvent.refresh_building_index) {
			AndLog.e(TAG, "refresh_building_index");
			sortBagEquips();
		} else if (event == GameEvent.get_new_building_equip) {
			BuildingThumbnails nbt = (BuildingThumbnails) param[0];
			if (nbt.getType() == 17)
				tabIndex = 0;
			else if (nbt.getType() == 14)
				tabIndex = 1;
			else if (nbt.getType() == 15)
				tabIndex = 2;
			else if (nbt.getType() == 18)
				tabIndex = 3;
			else if (nbt.getType() == 16)
				tabIndex = 4;
			else
				return;

			// The bag copy is built from the incoming png name rather than reusing the incoming
			// object. It starts with status 10000 and gets the same click behaviour as the
			// thumbnails from initEquips.
			final BuildingThumbnails newbt = new BuildingThumbnails(nbt.getPngName(), false,
					10000);
			newbt
					.setListener(new BuildingThumbnails.BuildingThumbnailsListener() {
						public void onClickedEquippedThumbnails() {
							bt = newbt;
							switch (newbt.getType()) {
							case 16:
								returnButton.setPosition(504, -110);
								confirmButton.setPosition(604, -110);
								break;
							case 15:
								confirmButton.setPosition(734, 6);
								returnButton.setPosition(634, 6);
								break;
							case 14:
								confirmButton.setPosition(424, -74);
								returnButton.setPosition(324, -74);
								break;
							case 18:
								confirmButton.setPosition(410, 80);
								returnButton.setPosition(310, 80);
								break;
							case 17:
								confirmButton.setPosition(574, 166);
								returnButton.setPosition(476, 166);
								break;
							}
							if (newbt.getUseStatus() != 10000) {
								if (mListener != null) {
									mListener.onPreviewClicked(bt);
								}
							} else {
								if (mListener != null) {
									mListener.onPreviewClicked(bt);
								}
								registerEntityModifier(new MoveYModifier(0.2f,
										0, moveY,
										new IEntityModifier.IEntityModifierListener() {

											public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
											}

											public void onModifierFinished(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
												confirmButton.setVisible(true);
												registerTouchArea(confirmButton);
												returnButton.setVisible(true);
												registerTouchArea(returnButton);
											}
										}));
							}
						}
					});
			// Cleared of the market flag and price so it behaves as a bag item.
			newbt.setIsInMarket(false);
			newbt.removePrice();
			mBackpackBuildings[tabIndex].add(newbt);
			// This sorts the bag host's current tab, which may differ from tabIndex;
			// refeshBagTabHost(tabIndex) below relayouts the new item's tab.
			sortBagEquips();
			// 寻找是否商店有新增装备的缩略图
			for (int i = 0; i < mStoreBuildings[tabIndex].size(); i++) {
				// Only the first store item with the same png name is removed, and the break ends
				// the loop right after the removal.
				if (mStoreBuildings[tabIndex].get(i).getPngName().equals(
						nbt.getPngName())) {
					mStoreBuildings[tabIndex].remove(i); // 有则删去
					break;
				}
			}
			// Both hosts get fresh adapters, so the store no longer offers the item and the bag
			// lists it.
			refeshTabHost(false, tabIndex, mStoreBuildings, mStoreTabhost);
			refeshBagTabHost(tabIndex);
		}
	}

}
