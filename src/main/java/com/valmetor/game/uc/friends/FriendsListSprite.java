/*
 * Builds a slide-in friends panel with a background, a scrolling strip of friend thumbnails, a
 * close button with an "n/50" counter, a find-friends button and two arrow buttons. The
 * constructor fills mListFriendsThumbnails from the friends database before createTabHost passes
 * that same list to FriendsTabHost, and it registers the panel for game events. show() slides the
 * panel up by moveY and attaches it to mCurrentScene, or to a separate scene when ifCreateNewScene
 * is set. back() slides it to y 0, then unregisters and detaches it on the engine's update thread.
 * onEvent keeps the strip and counter in step with add_friend and delete_friend events, and closes
 * the panel on close_friend_list.
 */
package com.valmetor.game.uc.friends;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.GameScene;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * 实现好友列表的相关操作 添加好友，删除好友
 */
public class FriendsListSprite extends AndviewContainer implements
		GameEventListener {
	/**
	 * Tag passed to every AndLog call in this class.
	 */
	public static String TAG = "FriendsListSprite";
	/**
	 * Scene the panel is attached to. setGameScene moves the previous value into mLastScene so
	 * show() can take the panel's touch area off the old scene.
	 */
	private GameScene mCurrentScene;
	private GameScene mLastScene;
	private AndTabHost mFriendsTabHost;// 显示好友视图对象
	private FriendsTabHost mFriendsTabHostAdapt;// 好友列表的适配器对象
	private AndviewContainer mBackgroundSprite;// 背景对象
	public AndviewContainer fightFriendsInfoList;// 查看减产好友资源的视图对象(木马灾难)
	public AndviewContainer helpFriendsInfo;// 帮助好友查看资源的对话框对象
	public AndviewContainer makeFriendsInfo;// 结交好友的对话框对象
	/**
	 * show() slides the panel to y -moveY and back() returns it to y 0. Children sit at Height
	 * plus an offset, so content at local y 480 appears at 480 - 235 = 245 once shown.
	 */
	private int moveY = 235;
	/**
	 * Every child is laid out at Height plus an offset, which keeps the content 480 below the
	 * container's origin until show() moves it.
	 */
	private float Height = 480f;
	/**
	 * Filled with up to 8 strangers by the find-friends background thread, then handed to
	 * FindFriendsScene.
	 */
	private ArrayList<FriendPlayer> friendsList = null;
	/**
	 * initFriendsList leaves this at the first entry of the sorted friend list. setClickYuJie does
	 * nothing while it is null.
	 */
	private FriendPlayer mFriendPlayer;
	/**
	 * This same list instance becomes the adapter's backing list in createTabHost, so thumbnails
	 * added here show up in the strip.
	 */
	private ArrayList<FriendsThumbnails> mListFriendsThumbnails;// 好友视图集合
	private AnimButton mCloseButton;// 关闭按钮
	private AnimButton mFindFriendsButton;// 查找好友按钮
	private AnimButton[] mDirectionButtons = new AnimButton[2];// 左右指向按钮
	private ChangeableText friendsNumCnt;// 当前好友的人数
	/**
	 * Each row is x, y, width, height for one arrow button, and y is shifted by Height. Row 0 is
	 * the left arrow, which is rotated 180 degrees, and row 1 is the right arrow.
	 */
	private float[][] mDirectionButtonInfos = { { 11, 126, 42, 58 },
			{ 610, 126, 42, 58 } };

	/**
	 * Picks between showing the panel in a separate scene (mScene) and attaching it to
	 * mCurrentScene. Friend dialogs choose their parent scene by the same flag. It starts false.
	 */
	private boolean ifCreateNewScene = false;// 是否需要创建新的Scene
	/**
	 * Assigned only in the new-scene branch of show(). back() calls mScene.back() only under the
	 * same flag.
	 */
	private Scene mScene;// 预留的备用场景

	/**
	 * 构造方法
	 * 
	 * @param gameScene
	 */
	public FriendsListSprite(GameScene gameScene) {
		// The container is 800 by 400. Children are then placed at Height offsets inside it.
		super(800f, 400f);
		mCurrentScene = gameScene;

		mListFriendsThumbnails = new ArrayList<FriendsThumbnails>();

		friendsList = new ArrayList<FriendPlayer>();
		// Order matters here. The background is attached first so later children draw above it,
		// and initFriendsList must run before createTabHost because the adapter takes
		// mListFriendsThumbnails as it stands then.
		createBackgroundSprite();

		initFriendsList();
		createTabHost();

		// 创建按钮并设置位置
		createCloseButton();// 关闭按钮
		createFindFriendButton();// 查找好友按钮

		// Registration routes add_friend, delete_friend, close_friend_list and CLICK_VISIT_FRIENDS
		// events to onEvent.
		GameContext.getGameEventDispatcher().registerListener(this);
		initDirectionButtons();

	}

	public void setGameScene(GameScene gameScene) {
		this.mLastScene = this.mCurrentScene;
		this.mCurrentScene = gameScene;
	}

	/**
	 * Opens the info dialog for mFriendPlayer and overlays a guidance tip that fades out. show()
	 * calls this once when GameContext.isArmyNotEnoughShow is set, and clears that flag first.
	 */
	public void setClickYuJie() {
		if (mFriendPlayer != null) {
			final FriendInfoDialog dialog = new FriendInfoDialog(mFriendPlayer,
					ifCreateNewScene ? mScene : mCurrentScene);
			FriendInfoDialog.FriendInfoDialogListener listener = new FriendInfoDialog.FriendInfoDialogListener() {
				@Override
				public void onVisitButtonClicked() {
					GameContext.isCanClickFriendIcon = true;
				}

				@Override
				public void onFightButtonClicked() {
					GameContext.isCanClickFriendIcon = true;
				}

				@Override
				public void onCloseButtonClicked() {
					GameContext.isCanClickFriendIcon = true;
				}

				@Override
				public void onAddFriendButtonCliced() {
					GameContext.isCanClickFriendIcon = true;
				}
			};
			dialog.setListener(listener);
			dialog.show();
			// Stored in the shared tips field so the fade listener below can find and clear it.
			tips = UiTools.createGuidanceBackGroundContent(280f, 40f,
					(byte) 2, International
							.getString(R.string.earn_army_by_visit_friend));

			tips.setPosition(105, 147);
			dialog.attachChild(tips);
			// The alpha goes from 1 to 0 over 4 seconds. When it finishes, the tip is removed.
			IEntityModifier modifier = new AlphaModifier(4, 1f, 0f);
			modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

				@Override
				public void onModifierStarted(IModifier<IEntity> arg0,
						IEntity arg1) {

				}

				@Override
				public void onModifierFinished(IModifier<IEntity> arg0,
						IEntity arg1) {
					// The detach is posted to the engine's update thread instead of being done
					// inside the modifier callback.
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							// The null check skips the detach if the field has already been
							// cleared.
							if (tips != null) {
								tips.detachSelf();

								tips = null;
							}

						}
					});
				}

			});
			tips.registerEntityModifier(modifier);
		}
	}

	/**
	 * 初始化好友列表的信息
	 */
	public void initFriendsList() {

		// Builds one thumbnail per stored friend. Each thumbnail's click opens a FriendInfoDialog
		// on the scene picked by ifCreateNewScene.
		ArrayList<FriendPlayer> friendPlayers = GameContext.getFriendsDatabase()
				.getFriends();
		sortFriendsList(friendPlayers);
		for (int i = 0; i < friendPlayers.size(); i++) {
			final FriendsThumbnails mFriends = new FriendsThumbnails();
			mFriendPlayer = friendPlayers.get(0);
			// Captured by the click listener so each thumbnail opens the dialog for its own
			// friend.
			final FriendPlayer player = friendPlayers.get(i);
			mFriends.setFindFriendsThumbnailsInfo(player);
			FriendsThumbnails.FriendsThumbnailsListener mFriendsThumbnailsListener = new FriendsThumbnails.FriendsThumbnailsListener() {
				@Override
				public void onClickedFriendsThumbnails() {

					player.getUser().getID();

					final FriendInfoDialog dialog = new FriendInfoDialog(
							player,
							ifCreateNewScene ? mScene : mCurrentScene);
					FriendInfoDialog.FriendInfoDialogListener listener = new FriendInfoDialog.FriendInfoDialogListener() {
						@Override
						public void onVisitButtonClicked() {
							GameContext.isCanClickFriendIcon = true;
						}

						@Override
						public void onFightButtonClicked() {
							GameContext.isCanClickFriendIcon = true;
						}

						@Override
						public void onCloseButtonClicked() {
							GameContext.isCanClickFriendIcon = true;
							mFriends.clearEntityModifiers();
							// Undoes the selection effect registered below, restoring the card's
							// normal size when the dialog closes.
							mFriends.setScale(1);
						}

						@Override
						public void onAddFriendButtonCliced() {
							GameContext.isCanClickFriendIcon = true;

						}
					};
					dialog.setListener(listener);

					// The card's selection modifier starts just before the dialog opens.
					// onCloseButtonClicked clears it.
					mFriends.registerEntityModifier(LRSGUtil
							.getSelectedCardEntityModifier(132f, 152f));
					dialog.show();
				}

			};

			mFriends.setListener(mFriendsThumbnailsListener);
			mListFriendsThumbnails.add(mFriends);
		}

	}

	/**
	 * For each thumbnail whose uid is a key of GameContext.mFriendEscortState, shows the rob sign
	 * with the mapped value. Thumbnails without an entry are only logged.
	 */
	public void refreshFriendThumbnailRob() {
		ArrayList<FriendsThumbnails> mThumbnails = this.mFriendsTabHostAdapt
				.getFriends();
		AndLog.d(TAG, "mThumbnails.size=" + mThumbnails.size());
		for (int i = 0; i < mThumbnails.size(); i++) {
			if (GameContext.mFriendEscortState
					.containsKey(mThumbnails.get(i).getFriendUid())) {
				if (mThumbnails.get(i).getFriendUid() == 10001292) {
					AndLog.d(TAG,
							"getFriendUid=" + mThumbnails.get(i).getFriendUid());
				}
				mThumbnails.get(i).setRobSignSprite(
						GameContext.mFriendEscortState.get(mThumbnails.get(i)
								.getFriendUid()));

			} else {
				AndLog.d(TAG,
						"getFriendUid=" + mThumbnails.get(i).getFriendUid());
			}
		}

	}

	/**
	 * Swaps the first player whose ID is 8000 into index 0, and the other players keep their
	 * places. For example, [A, B, C] with C matching becomes [C, B, A]. An empty list or no match
	 * leaves the list unchanged.
	 */
	private void sortFriendsList(ArrayList<FriendPlayer> friendPlayers) {
		for (int i = 0; i < friendPlayers.size(); i++) {
			FriendPlayer player = friendPlayers.get(i);
			if (player.getUser().getID() == 8000L) {
				FriendPlayer firstFriendPlayer = friendPlayers.get(0);
				friendPlayers.set(0, player);
				friendPlayers.set(i, firstFriendPlayer);
				break;
			}
		}
	}

	/**
	 * 创建一个tabHost控件
	 */
	private void createTabHost() {
		// 创建适配器
		mFriendsTabHostAdapt = new FriendsTabHost(mListFriendsThumbnails);
		// 创建tabHost并初始化
		mFriendsTabHost = new AndTabHost(AndTabHost.Align.top,
				mFriendsTabHostAdapt, -45, 0);
		// 设置好友名单的位置
		mFriendsTabHost.setPosition(55, Height + 11);
		// The tab host is both attached and registered as a touch area so its list can receive
		// touches and scroll.
		attachChild(mFriendsTabHost);
		registerTouchArea(mFriendsTabHost);
	}

	/**
	 * 显示好友列表信息
	 */
	public void show() {
		AndLog.d(TAG, "点击事件" + this);
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		if (ifCreateNewScene) {
			// Slides the panel from its current y to -moveY over 0.2 seconds.
			this.registerEntityModifier(new MoveYModifier(0.2f, getY(),
					-moveY));
			// Centres the panel horizontally. On an 854-wide screen, x = (854 - 800) / 2 = 27.
			mScene = SceneUtil.showInNewScene(this, this, mCurrentScene,
					(LRSGApplication.SCREEN_WIDTH - getWidth()) / 2, 0f);
			// The scene listener returns true for every touch on the new scene.
			mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
				@Override
				public boolean onSceneTouchEvent(Scene pScene,
						TouchEvent pSceneTouchEvent) {
					return true;
				}
			});
			// 移除好友列表在原场景中的画面
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					detachSelf();
				}
			});
			if (mLastScene != null) {
				mLastScene.unregisterTouchArea(this);
			}

			mCurrentScene.attachChild(this);

			mCurrentScene.registerTouchArea(this);

			// The flag is cleared before the dialog opens, so the hint dialog appears on one show
			// only.
			if (GameContext.isArmyNotEnoughShow) {
				GameContext.isArmyNotEnoughShow = false;
				setClickYuJie();
			}
			// 显示好友查看任务
			GuideSystem.getInstance().show();
		} else {
			this.registerEntityModifier(new MoveYModifier(0.2f, getY(),
					-moveY));

			// In this branch the detach from the old scene and the attach to the new one run
			// together on the update thread, in that order.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					// The panel is detached only when there is a previous scene to take it from.
					if (mLastScene != null) {
						detachSelf();
						mLastScene.unregisterTouchArea(FriendsListSprite.this);
					}
					mCurrentScene.attachChild(FriendsListSprite.this);

					mCurrentScene.registerTouchArea(FriendsListSprite.this);
					if (GameContext.isArmyNotEnoughShow) {
						GameContext.isArmyNotEnoughShow = false;
						setClickYuJie();
					}
					// 显示好友查看任务
					GuideSystem.getInstance().show();

				}
			});

		}
	}

	/**
	 * The background is placed at y Height like all other children, so it moves with the panel.
	 */
	private void createBackgroundSprite() {
		mBackgroundSprite = UiTools.getFriendListBg();
		// 设置背景的坐标
		attachChild(mBackgroundSprite);
		registerTouchArea(mBackgroundSprite);
		mBackgroundSprite.setPosition(0, Height);
	}

	/**
	 * 关闭好友列表视图
	 */
	private void dismiss() {
		// 通知监听对象
		AndLog.d(TAG, "关闭");
		// The listener is told about the close before the slide-out and flag resets run.
		if (mListener != null) {
			mListener.OnClseClicked();
		}

		back(true);// 移除视图
		setFriendsShow(false);// 设置好友视图的显示状态
		UiTools.showLoadingView(false);// 隐藏加载窗
		UiTools.showBlackMaskOnScene(false);// 设置黑色面板的显示状态
		GuideSystem.getInstance().show();

	}

	/**
	 * 创建关闭按钮的方法
	 */
	private void createCloseButton() {
		// The close button is 55 by 54. A click re-enables friend icon clicks and then closes the
		// panel through dismiss().
		mCloseButton = new AnimButton(55, 54) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				GameContext.isCanClickFriendIcon = true;
				MyMusicManager.getInstance().play(
						MyMusicManager.CLOSE_BUTTON);
				dismiss();

			}
		};

		mCloseButton
				.setNormalBg(new Sprite(
						0,
						0,
						GameContext.getResourceFacade()
								.getTextureRegion("jm_close.png")));
		// 关闭按钮的位置
		mCloseButton.setPosition(733, Height + 8);
		registerTouchArea(mCloseButton);
		attachChild(mCloseButton);

		// A ChangeableText's initial string sets how many characters it can later hold, and that
		// string's width is used in the positioning below.
		friendsNumCnt = new ChangeableText(0, 0, ResourceFacade.font_white_36,
				"            ");
		// 好友人数的位置
		friendsNumCnt.setPosition(mCloseButton.getX() - friendsNumCnt.getWidth()
				- 90, mCloseButton.getY()
				+ (mCloseButton.getHeight() - friendsNumCnt.getHeight()) / 2f);
		// The counter shows the database friend count over 50, for example "12/50" for twelve
		// friends.
		String cnt = GameContext.getFriendsDatabase().getFriends().size()
				+ "/50";
		friendsNumCnt.setText(cnt);
		attachChild(friendsNumCnt);
	}

	/**
	 * 隐藏出该好友列表视图
	 * 
	 * @param withAnim
	 *            是否带有动画
	 */
	public void back(boolean withAnim) {

		// 如果带有动画的移除方式
		if (withAnim) {
			// With animation, the panel slides to y 0 over 0.2 seconds. When the slide finishes,
			// it is unregistered as a touch area and detached on the update thread, and in
			// new-scene mode mScene is popped first.
			float time = 0.2f;
			registerEntityModifier(new MoveYModifier(time, getY(), 0,
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
							// Friend icon clicks are re-enabled as soon as the slide-out begins,
							// not when it ends.
							GameContext.isCanClickFriendIcon = true;
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							if (ifCreateNewScene) {
								mScene.back();
								GameContext.getEngine().runOnUpdateThread(
										new Runnable() {
											@Override
											public void run() {
												detachSelf();
											}
										});
								mCurrentScene.unregisterTouchArea(FriendsListSprite.this);
							} else {
								mCurrentScene.unregisterTouchArea(FriendsListSprite.this);
								GameContext.getEngine().runOnUpdateThread(
										new Runnable() {
											@Override
											public void run() {
												detachSelf();
											}
										});
							}
						}

					}));
		} else {
			// 新场景的处理方式
			if (ifCreateNewScene) {
				// Without animation, the same teardown runs at once.
				mScene.back();
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						detachSelf();
					}
				});
				mCurrentScene.unregisterTouchArea(this);
			} else {
				// 不能直接移除自己

				mCurrentScene.unregisterTouchArea(this);
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						detachSelf();
					}
				});
			}
		}
	}

	/**
	 * 判断好友视图是否存在的方法
	 * 
	 * @return 好友视图是否存在
	 */
	public boolean getFriendsShow() {
		// on_off is changed only through setFriendsShow. dismiss() sets it to false.
		return on_off;
	}

	public void setFriendsShow(boolean b) {
		on_off = b;
	}

	private boolean on_off = false; // 好友图层显示开关

	/**
	 * 创建查找好友按钮
	 */
	private void createFindFriendButton() {
		// Builds the find-friends card: a background, a centred icon, and a 122 by 40 label strip
		// holding the localized "lookup players" text.
		final ResourceFacade resource = GameContext.getResourceFacade();
		Text textfriend = new Text(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.lookup_players));

		mFindFriendsButton = new AnimButton(132, 152) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				// Players below level 7 get a toast and no search.
				if (GameContext.getUser().getAvatarFigure()
						.getAttrib(Player.Attrib.level) < 7) {
					GameContext.toast("此功能7级开启");

				} else {
					// The first use builds FindFriendsScene on a background thread while the
					// loading view shows. It asks mLrsgProcedure for 8 players, then reads 8
					// strangers from the database. Later uses reuse the stored scene and top it up
					// to 16, so a scene holding 10 players requests 6 more.
					if (GameContext.getFindFriendsScene() == null) {
						UiTools.showLoadingView(true);
						new Thread(new Runnable() {
							@Override
							public void run() {
								GameContext.mLrsgProcedure.getFindFriends(8);

								friendsList = GameContext.getFriendsDatabase()
										.getStrangers(8);

								FindFriendsScene scene = new FindFriendsScene(
										friendsList, mCurrentScene);
								GameContext.setFindFriendsScene(scene);

								UiTools.showLoadingView(false);
								GameContext.setCurrentScene(scene);
							}
						}).start();

					} else {
						FindFriendsScene scene = GameContext
								.getFindFriendsScene();
						GameContext.setCurrentScene(scene);

						if (scene.getFriendsNum() < 16) {
							scene.getMorePlayers(16 - scene.getFriendsNum());
						}
					}

				}
			}

		};

		// 查找好友按钮的背景
		Sprite bg = new Sprite(0, 0,
				resource.getTextureRegion("friendcard.png"));
		// 查找好友的word
		Sprite content = new Sprite(0, 0,
				resource.getTextureRegion("neighbour.png"));
		// 设置查找好友的文字位置
		content.setPosition(bg.getWidth() / 2 - content.getWidth() / 2,
				bg.getHeight() / 2 - content.getHeight() / 2);
		// 将查找好友文字显示
		bg.attachChild(content);
		// 邻居的文字和背景
		Sprite textBgSprite = new Sprite(7, 105,
				resource.getTextureRegion("card_2.png"));
		// 设置背景的大小
		textBgSprite.setSize(122f, 40f);
		// 设置文字的位置，根据背景
		textfriend.setPosition(
				textBgSprite.getWidth() / 2 - textfriend.getWidth() / 2,
				textBgSprite.getHeight() / 2 - textfriend.getHeight() / 2);
		// 将文字添加到背景对象上
		textBgSprite.attachChild(textfriend);
		// 将邻居文字背景显示
		bg.attachChild(textBgSprite);
		mFindFriendsButton.setNormalBg(bg);
		attachChild(mFindFriendsButton);
		registerTouchArea(mFindFriendsButton);
		mFindFriendsButton.setPosition(653, Height + 67);

	}

	public void setLisener(FriendsListSpriteListener l) {
		this.mListener = l;
	}

	private FriendsListSpriteListener mListener = null;

	/**
	 * 查找好友是否存在的方法
	 * 
	 * @param userID
	 * @return
	 */
	private boolean findIfFriendInList(int userID) {
		// Scans the adapter's thumbnails in order and stops at the first uid match. Callers cast
		// the user's long ID to int before calling.
		boolean result = false;
		ArrayList<FriendsThumbnails> friendsThumbnails = mFriendsTabHostAdapt
				.getFriends();
		for (FriendsThumbnails friendsThumbnail : friendsThumbnails) {
			if (friendsThumbnail.getFriendUid() == userID) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// 点击拜访好友查找好友任务的处理方式
		if (event == GameEvent.CLICK_VISIT_FRIENDS && helpFriendsInfo != null) {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					helpFriendsInfo.detachSelf();
				}
			});
		}
		// 添加好友的处理方式
		if (event == GameEvent.add_friend) {
			final FriendPlayer mfriend = (FriendPlayer) param[0];
			// An add for a friend already in the strip is ignored, so no duplicate card or data
			// entry is created.
			if (findIfFriendInList((int) mfriend.getUser().getID())) {
				return;
			}
			// The friend is added to the friends data before the thumbnail is built and appended
			// to the adapter.
			GameContext.getFriendsData().addFriend(mfriend.getUser());
			final FriendsThumbnails mFriends = new FriendsThumbnails();
			mFriends.setFindFriendsThumbnailsInfo(mfriend);
			// These dialog callbacks only reset the card's selection effect. They leave
			// GameContext.isCanClickFriendIcon unchanged.
			FriendsThumbnails.FriendsThumbnailsListener mFriendsThumbnailsListener = new FriendsThumbnails.FriendsThumbnailsListener() {
				@Override
				public void onClickedFriendsThumbnails() {
					final FriendInfoDialog dialog = new FriendInfoDialog(
							mfriend,
							ifCreateNewScene ? mScene : mCurrentScene);
					FriendInfoDialog.FriendInfoDialogListener listener = new FriendInfoDialog.FriendInfoDialogListener() {
						@Override
						public void onVisitButtonClicked() {

						}

						@Override
						public void onFightButtonClicked() {

						}

						@Override
						public void onCloseButtonClicked() {
							mFriends.clearEntityModifiers();
							mFriends.setScale(1);
						}

						@Override
						public void onAddFriendButtonCliced() {

						}
					};
					dialog.setListener(listener);
					mFriends.registerEntityModifier(LRSGUtil
							.getSelectedCardEntityModifier(132f, 152f));
					dialog.show();
				}

			};
			mFriends.setListener(mFriendsThumbnailsListener);
			mFriendsTabHostAdapt.add(mFriends);

			// The counter is recomputed from the friends database, not from the strip.
			String cnt = GameContext.getFriendsDatabase().getFriends().size()
					+ "/50";
			friendsNumCnt.setText(cnt);

			GameContext.requestUserRank((int) mfriend.getUser().getID());
		}
		// 删除好友的处理方式
		if (event == GameEvent.delete_friend) {
			FriendPlayer mfriend = (FriendPlayer) param[0];
			// A delete for someone not shown in the strip is ignored. Otherwise the adapter
			// removes the card and the counter is refreshed.
			if (!findIfFriendInList((int) mfriend.getUser().getID())) {
				return;
			}
			mFriendsTabHostAdapt.delete(mfriend);
			String cnt = GameContext.getFriendsDatabase().getFriends().size()
					+ "/50";
			friendsNumCnt.setText(cnt);
		}
		// 关闭好友对话框
		if (event == GameEvent.close_friend_list) {
			dismiss();
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
				pTouchAreaLocalY);
	}

	/**
	 * Both arrows use the same texture. Index 0 is rotated 180 degrees to point left.
	 */
	private void initDirectionButtons() {
		for (int i = 0; i < mDirectionButtons.length; i++) {
			Sprite directionSprite = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion("jm_arrow.png"));
			switch (i) {
			case 0:
				directionSprite.setRotation(180);
				break;

			default:
				break;
			}

			// The loop index is copied into a final local so each button's click handler gets its
			// own index.
			final int index = i;
			mDirectionButtons[i] = new AnimButton(mDirectionButtonInfos[i][2],
					mDirectionButtonInfos[i][3]) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(
							MyMusicManager.CHANGE_PAGE);
					directionButtonClicked(index);
				}
			};
			mDirectionButtons[i].setNormalBg(directionSprite);

			mDirectionButtons[i].setPosition(mDirectionButtonInfos[i][0],
					mDirectionButtonInfos[i][1] + Height);

			attachChild(mDirectionButtons[i]);
			registerTouchArea(mDirectionButtons[i]);
		}
	}

	/**
	 * The left arrow scrolls the list by +140 and the right arrow by -140. Any other index does
	 * nothing.
	 */
	private void directionButtonClicked(int index) {
		switch (index) {
		case 0:
			mFriendsTabHostAdapt.getListView().scrollBy(140f);
			break;
		case 1:
			mFriendsTabHostAdapt.getListView().scrollBy(-140f);
			break;
		default:
			break;
		}

	}

	/**
	 * Holds the guidance tip from setClickYuJie until its fade finishes and the update thread
	 * clears it.
	 */
	private AndviewContainer tips = null;

	/**
	 * 好友点击界面监听接口
	 */
	public interface FriendsListSpriteListener {
		/**
		 * Called by dismiss() before the panel slides away.
		 */
		public void OnClseClicked();
	}

}
