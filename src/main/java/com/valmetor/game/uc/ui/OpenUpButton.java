/*
 * Builds a corner menu with three buttons that stay attached (the center toggle, a map button and
 * a recycle button) and eight more that fan out to the upper left when the center is tapped at
 * level 13 or above. The eight land on a grid in 85-pixel steps. Opening slides the map and
 * recycle buttons back to the origin and detaches them, then openUpPlaer attaches the eight and
 * slides them out. Closing slides the eight in and detaches them, then openUpLS brings the two
 * back. The Animation flag drops toggles while a transition runs, and mIsOpen picks the direction
 * of the next one. Clicks on the ten non-center buttons go to the optional OpenupButtonListener.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * 可展开的菜单按钮组件
 */
public class OpenUpButton extends AndviewContainer {

	private static final String TAG = "OpenUpButton";
	
	/**
	 * Level at or above which a center tap opens the menu and the center sprites are drawn fully
	 * opaque; below it a tap only shows a toast.
	 */
	private static final int CENTER_OPEN_LEVEL = 13; // 中部按钮打开对应等级
	
	/**
	 * Open offsets in pixels from the container origin, one entry per 85-pixel step to the left;
	 * only indexes 0 and 1 are read here.
	 */
	private short[] mMovexOpen = { (short) -85, (short) -170, (short) -255 };
	private short[] mMoveyOpen = { (short) -85, (short) -170, (short) -255,
			(short) -340 };
	/**
	 * These two are never assigned, so every entry stays 0 and each closing move ends at the
	 * origin, where the center button sits.
	 */
	private short[] mMovexClose = new short[3];
	private short[] mMoveyClose = new short[4];
	/**
	 * Move durations in seconds, picked by index: 0 is 0.05 s and 3 is 0.2 s, the recycle button's
	 * slide and the longest of the four.
	 */
	private float[] mMoveTime = { .05f, .1f, .15f, 0.2f };
	/**
	 * Flipped as soon as a toggle starts, not when its animation ends, so it holds the target
	 * state during the transition.
	 */
	public boolean mIsOpen = false;
	/**
	 * Set when a toggle starts and cleared only when the makeup button's move finishes, either at
	 * the end of opening or in the posted detach at the end of closing; taps in between are
	 * ignored.
	 */
	public boolean Animation = false;
	/**
	 * Index 0 belongs to the recycle button, 1 to the center and 2 to the map; openButtonByLevel
	 * dims them by index, so this order must match the setNormalBg/setContent calls in the
	 * constructor.
	 */
	private Sprite[] buttonBg_Sprites = new Sprite[3];
	private Sprite[] buttonContent_Sprites = new Sprite[3];
	/**
	 * Icon regions for buttonContent_Sprites, in the same index order as the backgrounds.
	 */
	private String[] buttonNames = { "tb032.png", "tb008.png", "tb029.png"};

	// 展开后的各种按钮
	private AnimButton mRobBtn;
	private AnimButton mGoldJehad;// 金币圣战
	private AnimButton mPeachGarden;
	private AnimButton mSkillTeach;
	private AnimButton mClimbTower;
	private AnimButton mBuild;
	private AnimButton mSoftTeach;
	private AnimButton mMakeup;

	// 中间的 更多,回收厂,小地图
	private AnimButton mCenter;
	private AnimButton mLitteMap;
	private AnimButton mBoxingGloves;
	
	/**
	 * Null until setListener is called, and every click handler checks for null before forwarding.
	 */
	private OpenupButtonListener mListener = null;

	/**
	 * The sprites must exist before openButtonByLevel sets their alpha and before they are handed
	 * to the three fixed buttons. The eight menu buttons are built last but stay unattached until
	 * the menu opens.
	 */
	public OpenUpButton() {
		super(82, 83);

		// 加载按钮的背景和图标
		initButtonsBg();
		// 再根据玩家等级设置按钮透明度
		openButtonByLevel();

		// 中部的菜单按钮
		mCenter = new AnimButton(82, 83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// 点击后，打开菜单
				// 用户等级 <13级 提示打开条件
				if (GameContext.getUserAttribDatabase().getAttrib(
						Player.Attrib.level) >= CENTER_OPEN_LEVEL) {
					// The toggle is ignored while Animation is set, but the strengthenEquip detach
					// and guide call below still run on every tap at level 13 or higher.
					OpenUpButton.this.openUpButtonShowSwitch();
					// 从场景中移除 strengthenEquip
					if (GameContext.mHomeScene instanceof HomeScene
							&& ((HomeScene) GameContext.mHomeScene).strengthenEquip != null) {
						((HomeScene) GameContext.mHomeScene).strengthenEquip
								.detachSelf();
					}
					// 点击显示指导
					GuideSystem.getInstance().show();
				} else {
					// At level 12, for example, nothing opens and the toast names the unlock
					// level.
					GameContext.toast("【更多玩法】，" + CENTER_OPEN_LEVEL
							+ "级开启");
				}
			}
		};
		// The center takes the slot-1 sprites, so the level-13 alpha rule in openButtonByLevel
		// applies to it.
		mCenter.setNormalBg(buttonBg_Sprites[1]);
		mCenter.setContent(buttonContent_Sprites[1]);
		
		// 小地图
		mLitteMap = new AnimButton(82, 83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// 播放点击声音
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);

				// The map click has no level check here; its level-10 rule only changes alpha.
				if( mListener != null )
					mListener.onLitteMapClicked();
			}
		};
		mLitteMap.setNormalBg(buttonBg_Sprites[2]);
		mLitteMap.setContent(buttonContent_Sprites[2]);

		// 回收厂
		mBoxingGloves = new AnimButton(82, 83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// 播放点击声音
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				// 从场景中移除 containerStage
				if (GameContext.mHomeScene instanceof HomeScene
						&& ((HomeScene) GameContext.mHomeScene).containerStage != null) {
					((HomeScene) GameContext.mHomeScene).containerStage
							.detachSelf();
				}
				
				if (mListener != null)
					mListener.onBoxingGlovesClicked();
			}
		};
		mBoxingGloves.setNormalBg(buttonBg_Sprites[0]);
		mBoxingGloves.setContent(buttonContent_Sprites[0]);
		
		// 按照顺序attach到界面
		attachChild(mLitteMap);
		// Each button is registered right after it is attached; the menu later unregisters these
		// two before sliding them away and re-registers them after they return.
		registerTouchArea(mLitteMap);
		attachChild(mBoxingGloves);
		registerTouchArea(mBoxingGloves);
		// Attached last so it is drawn above the other two, which slide under it to the origin
		// when the menu opens.
		attachChild(mCenter);
		registerTouchArea(mCenter); // 添加到屏幕后才真正可点击

		// Initial slots: recycle one step left at (-85, 0) and map one step up at (0, -85), with
		// the center at the origin.
		mBoxingGloves.setPosition(mMovexOpen[0], 0);
		mLitteMap.setPosition(0, mMoveyOpen[0]);
		// Creates the eight menu buttons without attaching or registering them.
		OtherButtonInit();
	}

	private void initButtonsBg() {
		// 绘制三个背景
		for(int i = 0;i< buttonBg_Sprites.length;i++){
			// All three backgrounds use one texture region, but each gets its own Sprite so that
			// each button's alpha can be set on its own.
			buttonBg_Sprites[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png"));
		}
		
		for(int i = 0;i< buttonContent_Sprites.length;i++){
			buttonContent_Sprites[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(buttonNames[i]));
		}
	}
	
	/**
	 * 根据玩家等级设置按钮透明度
	 */
	public void openButtonByLevel()
	{
		
		// Map sprites (slot 2) turn opaque at level 10. Below that the background gets 0.7 alpha
		// and the icon 0.5, so level 9 stays dimmed.
		if (GameContext.getUser().getAvatarFigure()
				.getAttrib(Player.Attrib.level) >= 10) {
			buttonBg_Sprites[2].setAlpha(1);
			buttonContent_Sprites[2].setAlpha(1);
		}
		else
		{
			buttonBg_Sprites[2].setAlpha(.7f);
			buttonContent_Sprites[2].setAlpha(.5f);
		}
		
		if (GameContext.getUser().getAvatarFigure()
				.getAttrib(Player.Attrib.level) >= CENTER_OPEN_LEVEL)
		{
			buttonBg_Sprites[1].setAlpha(1);
			buttonContent_Sprites[1].setAlpha(1);
		}else
		{
			buttonBg_Sprites[1].setAlpha(.7f);
			buttonContent_Sprites[1].setAlpha(.5f);
		}
		
		// Every branch gives slot 0 full alpha, so the recycle button is opaque at any level,
		// including values of 2 or less.
		if (GameContext.getUserAttribDatabase()
				.getAttrib(Player.Attrib.level) > 5)
		{
			buttonBg_Sprites[0].setAlpha(1);
			buttonContent_Sprites[0].setAlpha(1);
		}else if(GameContext.getUserAttribDatabase()
				.getAttrib(Player.Attrib.level) > 2	
				&&GameContext.getUserAttribDatabase()
				.getAttrib(Player.Attrib.level) <= 5)
		{
			buttonBg_Sprites[0].setAlpha(1);
			buttonContent_Sprites[0].setAlpha(1);
		}else if(GameContext.getUserAttribDatabase()
				.getAttrib(Player.Attrib.level) <= 2)
		{
			buttonBg_Sprites[0].setAlpha(1);
			buttonContent_Sprites[0].setAlpha(1);
		}

	}
 
	/**
	 * 展开/收缩 按钮切换
	 */
	public void openUpButtonShowSwitch() {
		AndLog.d(TAG, "IsAnimation:" + Animation);
		// Taps during a transition are dropped, not queued.
		if (!Animation) {
			if (!mIsOpen) {
				Animation = true;
				// 当用户点击该按钮时的声音
				MyMusicManager.getInstance().play(
						MyMusicManager.CLICK_FLEXIBLE_BUTTON_SHOW);
				// show receives the state before the flip: false expands and true collapses.
				show(mIsOpen);
				mIsOpen = true;
			} else {
				Animation = true;
				// 做收缩之前取消展开按钮注册
				unRegisterTouchAreaOpenUpButton();
				// 当用户点击该按钮收缩是的声音
				MyMusicManager.getInstance().play(
						MyMusicManager.CLICK_FLEXIBEL_BUTTON_CLOSE);
				// The eight touch areas were already removed above, so none can fire during the
				// collapse; show also unregisters each one before moving it.
				show(mIsOpen);
				mIsOpen = false;
				
			}
		}
	}

	/***
	 * 取消展开按钮的触摸注册
	 */
	private void unRegisterTouchAreaOpenUpButton() {
		// Removes the touch areas of all eight menu buttons, whether or not each is currently
		// registered.
		unRegisterTouchArea(mBuild);
		unRegisterTouchArea(mClimbTower);
		unRegisterTouchArea(mSoftTeach);
		unRegisterTouchArea(mMakeup);
		unRegisterTouchArea(mSkillTeach);
		unRegisterTouchArea(mPeachGarden);
		unRegisterTouchArea(mGoldJehad);
		unRegisterTouchArea(mRobBtn);
	}

	/**
	 * Each button gets its own sprite of the shared background plus its own icon, and after the
	 * standard click sound it forwards its click to the listener. None is attached here, so all
	 * stay hidden until openUpPlaer.
	 */
	private void OtherButtonInit() {
		// 爬塔
		mClimbTower = new AnimButton(82, 83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// 播放点击声音
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				if( mListener != null )
					mListener.onClimbTowerClicked();
			}
		};
		mClimbTower.setNormalBg(new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("tb015.png")));
		mClimbTower.setContent(new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("tb069.png")));

		// 建造
		mBuild = new AnimButton(82, 83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// 播放点击声音
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				if( mListener != null )
					mListener.onBuildClicked();
			}
		};
		mBuild.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb015.png")));
		mBuild.setContent(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb005.png")));
		// 化妆
		mMakeup = new AnimButton(82, 83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// 播放点击声音
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				if( mListener != null )	
					mListener.onMakeupClicked();
			}
		};
		mMakeup.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb015.png")));
		mMakeup.setContent(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("mr54.png")));

		// 挖矿
		mSoftTeach = new AnimButton(82, 83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// 播放点击声音
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				if( mListener != null )
					mListener.onSoftTeachClicked();
			}
		};
		mSoftTeach.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb015.png")));
		mSoftTeach.setContent(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("hdgg_013.png")));
		// 修炼
		mSkillTeach = new AnimButton(82, 83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// 播放点击声音
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				if( mListener != null )
					mListener.onSkillTeachClicked();
			}
		};
		mSkillTeach.setNormalBg(new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("tb015.png")));
		mSkillTeach.setContent(new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("tb075.png")));
		// 桃花园
		mPeachGarden = new AnimButton(82, 83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// 播放点击声音
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				if( mListener != null )
					mListener.onPeachGardenClicked();
			}
		};
		mPeachGarden.setNormalBg(new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("tb015.png")));
		mPeachGarden.setContent(new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("tb065.png")));
		// 金币圣战
		mGoldJehad = new AnimButton(82, 83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// 播放点击声音
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				if( mListener != null )
					mListener.onGoldJehadClicked();
			}
		};
		mGoldJehad.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb015.png")));
		mGoldJehad.setContent(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb062.png")));

		// 劫掠
		mRobBtn = new AnimButton(82, 83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// 播放点击声音
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				if( mListener != null )					
					mListener.onRobBtnClicked();
			}
		};
		mRobBtn.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb015.png")));
		mRobBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb041.png")));
	}

	/**
	 * contract is the open state before the toggle: false runs the expand, which chains into
	 * openUpPlaer; true runs the collapse, which chains into openUpLS.
	 */
	private void show(boolean contract) {
		AndLog.d(TAG, "show menu!");
		if (!contract) {
			// 1 小地图做向下Y伸缩动画
			unRegisterTouchArea(mLitteMap);
			// The map slides from (0, -85) down to y 0 in 0.1 s, detaches at the end and stays off
			// the screen until openUpLS.
			mLitteMap.registerEntityModifier(new MoveYModifier(mMoveTime[1],
					mMoveyOpen[0], mMoveyClose[0],
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							// The detach is posted to the engine dispatcher instead of done inside
							// the modifier callback, which runs during the entity's own update.
							GameContext.getEngineRunnableDispatcher().post(
									new Runnable() {
										public void run() {
											mLitteMap.detachSelf();
										}
									});
						}
					}));

			// 2 回收舱做向左伸缩动画
			unRegisterTouchArea(mBoxingGloves);
			// The recycle slide takes 0.2 s, longer than the map's 0.1 s, so its finish is where
			// the eight menu buttons are started.
			mBoxingGloves.registerEntityModifier(new MoveXModifier(
					mMoveTime[3], mMovexOpen[0], mMovexClose[0],
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							GameContext.getEngineRunnableDispatcher().post(
									new Runnable() {
										public void run() {
											mBoxingGloves.detachSelf();
										}
									});
							// The fan-out starts only once the recycle button has reached the
							// origin, so the build button never shows beside it in the (-85, 0)
							// slot.
							openUpPlaer();
						}
					}));

		} else {
			// Collapse: each of the eight is unregistered, moved back toward the origin and then
			// detached through a posted runnable; rob returns from (-170, -170) over 0.15 s.
			unRegisterTouchArea(mRobBtn);
			mRobBtn
					.registerEntityModifier(new MoveModifier(
							mMoveTime[2], mMovexOpen[1], 0, mMoveyOpen[1], 0,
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
									GameContext
											.getEngineRunnableDispatcher()
											.post(new Runnable() {
												public void run() {
													mRobBtn.detachSelf();
												}
											});
								}
							}));

			unRegisterTouchArea(mGoldJehad);
			mGoldJehad.registerEntityModifier(new MoveModifier(mMoveTime[0],
					mMovexOpen[0], 0, mMoveyOpen[0], 0,
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							GameContext.getEngineRunnableDispatcher().post(
									new Runnable() {
										public void run() {
											mGoldJehad.detachSelf();
										}
									});
						}
					}));

			unRegisterTouchArea(mPeachGarden);
			mPeachGarden.registerEntityModifier(new MoveModifier(mMoveTime[1],
					mMovexOpen[1], 0, mMoveyOpen[0], 0,
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							GameContext.getEngineRunnableDispatcher().post(
									new Runnable() {
										public void run() {
											mPeachGarden.detachSelf();
										}
									});
						}
					}));

			unRegisterTouchArea(mSkillTeach);
			mSkillTeach.registerEntityModifier(new MoveModifier(mMoveTime[1],
					mMovexOpen[1], 0, mMoveyOpen[2], 0,
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							GameContext.getEngineRunnableDispatcher().post(
									new Runnable() {
										public void run() {
											mSkillTeach.detachSelf();
										}
									});
						}
					}));

			unRegisterTouchArea(mClimbTower);
			mClimbTower.registerEntityModifier(new MoveYModifier(mMoveTime[1],
					mMoveyOpen[1], mMoveyClose[0],
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							GameContext.getEngineRunnableDispatcher().post(
									new Runnable() {
										public void run() {
											mClimbTower.detachSelf();
										}
									});
						}
					}));

			unRegisterTouchArea(mBuild);
			mBuild.registerEntityModifier(new MoveXModifier(mMoveTime[0],
					mMovexOpen[0], mMovexClose[0],
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							GameContext.getEngineRunnableDispatcher().post(
									new Runnable() {
										public void run() {
											mBuild.detachSelf();
										}
									});
						}
					}));

			unRegisterTouchArea(mSoftTeach);
			mSoftTeach
					.registerEntityModifier(new MoveYModifier(mMoveTime[0],
							mMovexOpen[0], mMoveyClose[1],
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
									GameContext
											.getEngineRunnableDispatcher()
											.post(new Runnable() {
												public void run() {
													mSoftTeach.detachSelf();
												}
											});

								}
							}));

			unRegisterTouchArea(mMakeup);
			// The makeup move's finish ends the collapse: its posted runnable clears Animation,
			// restores the slot-1 center icon and calls openUpLS.
			mMakeup.registerEntityModifier(new MoveXModifier(mMoveTime[1],
					mMovexOpen[1], mMoveyClose[1],
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							GameContext.getEngineRunnableDispatcher().post(
									new Runnable() {
										public void run() {
											mMakeup.detachSelf();
											Animation = false;
											mCenter
													.setContent(buttonContent_Sprites[1]);
											openUpLS();
										}
									});
						}
					}));
		}
	}

	// 小地图展开
	public void openUpLS() {

		// 1.1 小地图做伸缩动画
		attachChild(mLitteMap);
		// The map is reattached at the origin and slides back to (0, -85); its touch area is
		// registered only when the slide ends, so it cannot be tapped mid-move.
		mLitteMap.registerEntityModifier(new MoveYModifier(mMoveTime[1],
				mMoveyClose[0], mMoveyOpen[0],
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						registerTouchArea(mLitteMap);
					}
				}));

		// 2 回收舱做向左伸缩动画
		attachChild(mBoxingGloves);
		// The recycle button slides back out to (-85, 0) over 0.2 s and likewise becomes tappable
		// only at the end.
		mBoxingGloves.registerEntityModifier(new MoveXModifier(mMoveTime[3],
				mMovexClose[0], mMovexOpen[0],
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						registerTouchArea(mBoxingGloves);
					}
				}));
	}

	// 展开后的各种按钮
	public void openUpPlaer() {

		// 劫掠展开
		attachChild(mRobBtn);
		// Each of the eight starts at the origin and moves to its slot. The slots are rob (-170,
		// -170), gold (-85, -85), peach garden (-170, -85), skill (-85, -170), climb tower (0,
		// -170), build (-85, 0), soft teach (0, -85) and makeup (-170, 0).
		mRobBtn.registerEntityModifier(new MoveModifier(mMoveTime[2], 0,
				mMovexOpen[1], 0, mMoveyOpen[1],
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// Unregistering first keeps a button from being registered twice if it
						// still held a touch area; registering only at the end keeps it untappable
						// while it moves.
						unRegisterTouchArea(mRobBtn);
						registerTouchArea(mRobBtn);
					}
				}));

		// 金币圣战展开
		attachChild(mGoldJehad);
		mGoldJehad.registerEntityModifier(new MoveModifier(mMoveTime[0], 0,
				mMovexOpen[0], 0, mMoveyOpen[0],
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						unRegisterTouchArea(mGoldJehad);
						registerTouchArea(mGoldJehad);
					}
				}));

		// 桃花园
		attachChild(mPeachGarden);
		mPeachGarden.registerEntityModifier(new MoveModifier(mMoveTime[1], 0,
				mMovexOpen[1], 0, mMoveyOpen[0],
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						unRegisterTouchArea(mPeachGarden);
						registerTouchArea(mPeachGarden);
					}
				}));

		// 修炼展开
		attachChild(mSkillTeach);
		mSkillTeach.registerEntityModifier(new MoveModifier(mMoveTime[1], 0,
				mMovexOpen[0], 0, mMoveyOpen[1],
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						unRegisterTouchArea(mSkillTeach);
						registerTouchArea(mSkillTeach);
					}
				}));

		// 爬塔展开
		attachChild(mClimbTower);
		// Climb tower and soft teach move only on y, and build and makeup only on x, so their
		// other coordinate stays 0 and they line up with the center.
		mClimbTower.registerEntityModifier(new MoveYModifier(mMoveTime[1], 0,
				mMoveyOpen[1], new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						unRegisterTouchArea(mClimbTower);
						registerTouchArea(mClimbTower);
					}
				}));

		// 建造展开
		attachChild(mBuild);
		// Build ends at (-85, 0) and soft teach at (0, -85), the slots the recycle and map buttons
		// left.
		mBuild.registerEntityModifier(new MoveXModifier(mMoveTime[0], 0,
				mMovexOpen[0], new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						unRegisterTouchArea(mBuild);
						registerTouchArea(mBuild);
					}
				}));

		// 挖矿展开
		attachChild(mSoftTeach);
		mSoftTeach.registerEntityModifier(new MoveYModifier(mMoveTime[0], 0,
				mMoveyOpen[0], new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						unRegisterTouchArea(mSoftTeach);
						registerTouchArea(mSoftTeach);
					}
				}));

		// 化妆展开
		attachChild(mMakeup);
		mMakeup.registerEntityModifier(new MoveXModifier(mMoveTime[1], 0,
				mMovexOpen[1], new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						unRegisterTouchArea(mMakeup);
						registerTouchArea(mMakeup);
						// Makeup's finish marks the end of the expand, so it is the point where
						// Animation is cleared and further toggles are accepted.
						Animation = false;
						// A new Sprite is built on every open; closing restores the slot-1 sprite
						// from buttonContent_Sprites.
						mCenter.setContent(new Sprite(0, 0,
								GameContext.getResourceFacade()
										.getTextureRegion("tb00801.png")));

						// 新手引导中，化妆展开后取消建筑点击注册
						if (GuideSystem.getInstance().getCurrentGuideId() == 300) {
							GameContext
									.getGameEventDispatcher()
									.dispatchEvent(
											GameEvent.unregister_building_click,
											false);
						}

					}
				}));
	}

	/**
	 * openUpButton的触摸区域
	 * @return
	 */
	public boolean openUpButtonToch() {
		// Returns true whatever the menu state.
		return true;
	}
	
	/**
	 * Replaces any previous listener. With null, a click only plays its sound, and for the recycle
	 * button also detaches containerStage.
	 */
	public void setListener(OpenupButtonListener l){
		mListener = l;
	}
	
	/**
	 * openbuttonup的监听
	 */
	public static interface OpenupButtonListener
	{
		// 回收厂
		void onBoxingGlovesClicked();
		// 小地图
		void onLitteMapClicked();
		// 桃花园
		void onPeachGardenClicked();
		// 金币圣战
		void onGoldJehadClicked();
		// 攻城掠地
		void onRobBtnClicked();
		// 修炼
		void onSkillTeachClicked();
		// 挖矿
		void onSoftTeachClicked();
		// 化妆室
		void onMakeupClicked();
		// 建造
		void onBuildClicked();
		// 爬塔
		void onClimbTowerClicked();
	}
}
