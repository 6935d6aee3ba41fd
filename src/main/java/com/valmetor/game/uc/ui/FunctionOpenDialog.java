/*
 * Shows a modal "feature unlocked" dialog when the player reaches a level that unlocks a feature.
 * When the dialog is closed, it moves the guide on to that feature's step. checkLevel filters the
 * level and queues an entry through DialogQueue. When an entry is shown, it calls init with its
 * level to pick the cached icon and two hint lines, then calls show to open a new scene with a
 * light effect and a scale-in animation. One shared instance serves every entry, so functionId,
 * centerView and the hint texts hold only the level of the entry on screen. The OK button plays a
 * shrink-and-fade animation, then closes the scene, dequeues, and sets the guide id and current
 * scene for the closed feature.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.HashMap;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * All layout below works in this container's own 519 by 429 space, so the centering formulas
 * subtract a child's width from 519.
 */
public class FunctionOpenDialog extends AndviewContainer implements IBasicDialog {

	private static final String TAG = "Guide";
	private Scene mScene;
	private LightEffect lightEffect = new LightEffect(10);
	/**
	 * Counts the levels that pass checkLevel's filter and get queued, not the dialogs actually
	 * closed; it is only read for the debug log.
	 */
	public static int showingTimes = 0;

	/**
	 * Feature ids, compared directly against the level passed to checkLevel and init; they also
	 * key mCacheSprite.
	 */
	private static final int ASSISTANT_GET = 2;
	private static final int EQUIP_BAG = 3;
	private static final int TASK = 4;
	private static final int EQUIP_SYNTHETIC = 5;
	private static final int ASSISTANT_UPGRADE = 6;
	private static final int WHO_IS_PLAYING = 11;
	private static final int FRIEND_HOME = 12;
	private static final int CLIMB_TOWER = 13;
	private static final int ROB_CAKE = 14;
	private static final int ESCORT_ROB = 15;
	private static final int ACTIVITY = 17;
	private static final int DAILY_TASK = 18;
	private static final int LUCKY_EGG = 8;
	private static final int ESCORT = 10;
	private static final int GOLD_JEHAD = 19;
	private static final int PEARCH_GARDEN = 20;
	private static final int ARMORY = 22;
	private static final int BANK = 25;
	/**
	 * Created lazily by getInstance under the class lock, which is the same monitor checkLevel
	 * takes with synchronized (FunctionOpenDialog.class).
	 */
	private static FunctionOpenDialog instance;
	/**
	 * Id of the entry currently shown; init overwrites it on every show, so the close handler
	 * copies it before dequeuing.
	 */
	private int functionId;
	private AndviewContainer tipView;
	private AndviewContainer whitePinkBg; // 背景
	private AndView pictureScroll; // 图片下的展开图
	private AndView functionOpenView; // 恭喜您，开放了
	private Sprite centerView; // 中间图
	private ChangeableText hintText1;
	private ChangeableText hintText2;
	private AnimButton mOkButton;
	/**
	 * One sprite per feature id, built once and reused across shows; TASK and DAILY_TASK hold
	 * separate Sprite objects of the same texture.
	 */
	private HashMap<Integer, Sprite> mCacheSprite = new HashMap<>();
	private ResourceFacade facade = GameContext.getResourceFacade();

	private FunctionOpenDialog() {
		// Hint texts are attached after initBackground, so they draw above the background, banner
		// and button.
		super(519, 429);
		initBackground();
		initCacheSprite();
		// The last argument is the ChangeableText character capacity, so each hint line can hold
		// at most 100 characters.
		hintText1 = new ChangeableText(0, 0, ResourceFacade.font_brown_24, "", 100);
		this.attachChild(hintText1);
		hintText2 = new ChangeableText(0, 0, ResourceFacade.font_brown_24, "", 100);
		this.attachChild(hintText2);
	}

	/**
	 * Detaches the sprite of the previous show so only one center icon is on the dialog; the
	 * reference itself is kept.
	 */
	private void clear() {
		if (centerView != null && centerView.hasParent()) {
			centerView.detachSelf();
		}
	}

	/**
	 * Lets callers ask whether the dialog exists without building it, since getInstance would load
	 * every texture in initCacheSprite.
	 */
	public static boolean hasInstance() {
		return instance != null;
	}

	public static synchronized FunctionOpenDialog getInstance() {
		if (instance == null) {
			instance = new FunctionOpenDialog();
		}
		return instance;
	}

	/**
	 * Every id that init handles gets an entry here, so mCacheSprite.get in init never returns
	 * null for a handled case.
	 */
	private void initCacheSprite() {
		mCacheSprite.put(ASSISTANT_GET, new Sprite(0, 0, facade.getTextureRegion("tb027.png")));
		mCacheSprite.put(EQUIP_BAG, new Sprite(0, 0, facade.getTextureRegion("tb006.png")));
		mCacheSprite.put(TASK, new Sprite(0, 0, facade.getTextureRegion("tb009.png")));
		mCacheSprite.put(EQUIP_SYNTHETIC, new Sprite(0, 0, facade.getTextureRegion("tb004.png")));
		mCacheSprite.put(FRIEND_HOME, new Sprite(0, 0, facade.getTextureRegion("tb0611.png")));
		mCacheSprite.put(WHO_IS_PLAYING, new Sprite(0, 0, facade.getTextureRegion("tb038.png")));
		mCacheSprite.put(ASSISTANT_UPGRADE, new Sprite(0, 0, facade.getTextureRegion("jm_shengji.png")));
		mCacheSprite.put(BANK, new Sprite(0, 0, facade.getTextureRegion("yr01.png")));
		mCacheSprite.put(LUCKY_EGG, new Sprite(0, 0, facade.getTextureRegion("cz01.png")));
		BuildingFacade.getInstance().getBuilding(BuildingType.citywall).getAnimID();
		mCacheSprite.put(ARMORY, new Sprite(0, 0, facade.getTextureRegion("jj01.png")));
		BuildingFacade.getInstance().getBuilding(BuildingType.barrack).getAnimID();
		mCacheSprite.put(ESCORT, new Sprite(0, 0, facade.getTextureRegion("tb029.png")));
		mCacheSprite.put(ESCORT_ROB, new Sprite(0, 0, facade.getTextureRegion("jb_rob_button.png")));
		mCacheSprite.put(ROB_CAKE, new Sprite(0, 0, facade.getTextureRegion("tb068.png")));
		mCacheSprite.put(CLIMB_TOWER, new Sprite(0, 0, facade.getTextureRegion("tb069.png")));
		mCacheSprite.put(ACTIVITY, new Sprite(0, 0, facade.getTextureRegion("hd_active.png")));
		mCacheSprite.put(DAILY_TASK, new Sprite(0, 0, facade.getTextureRegion("tb009.png")));
		mCacheSprite.put(GOLD_JEHAD, new Sprite(0, 0, facade.getTextureRegion("tb062.png")));
		mCacheSprite.put(PEARCH_GARDEN, new Sprite(0, 0, facade.getTextureRegion("tb065.png")));
	}

	/**
	 * Each case attaches the cached icon centered horizontally around y 214, puts hint line one at
	 * y 272 and line two at y 313, and sometimes fires a close event for another panel. For
	 * example, a 100 by 80 icon lands at x (519 - 100) / 2 = 209.5 and y 214 - 40 = 174.
	 */
	public void init(int functionId) {
		// Must run before centerView is reassigned, or the old sprite would stay attached next to
		// the new one.
		clear();
		this.functionId = functionId;
		switch (functionId) {
		case ASSISTANT_GET:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("家园中【抽武将】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("抽武将可以获得很多强力武将哦！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_juanzhou_in_stage);
			break;
		case EQUIP_BAG:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("家园中【更换装备】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("点击主将角色就可以快捷换装了！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_juanzhou_in_stage);
			break;
		case TASK:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("家园中【任务】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("完成任务可以获得丰富奖励！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			break;
		case EQUIP_SYNTHETIC:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("家园中【强化】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("强化装备可以使能力值飞快提升！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			break;
		case ASSISTANT_UPGRADE:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("家园中【副将升级】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("【副将升级】后各项属性均会成长哦！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			break;
		case LUCKY_EGG:
			centerView = mCacheSprite.get(functionId);
			// The scale is set on the cached sprite and nothing resets it, so this icon stays at
			// 0.8 for any later show of the same id.
			centerView.setScale(0.8f);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("家园中【抽装备】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("【抽装备】可以轻松获得装备！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			break;
		case ESCORT:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("家园中【护送】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("【护送】可获大量金币，小心被抢哦！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			break;
		case ESCORT_ROB:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("【运镖】中【劫镖】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("【劫镖】抢到其他玩家的金币哦！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			break;
		case WHO_IS_PLAYING:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("家园中【好友栏】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("【看看谁在玩】中可以快捷加好友哦！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			break;
		case FRIEND_HOME:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("主将中【出战设置】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("获得武将后记得去【出战设置】配置哦！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			break;
		case CLIMB_TOWER:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("家园中【爬塔】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("【爬塔】获得的【吃货蛋糕】可换武将！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_friend_list);
			break;
		case ROB_CAKE:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("家园中【兑换武将】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("给武将【吃货蛋糕】她就跟你走喽！");
			// Nudged 15 units left of the computed center; for a 300-wide line that is x 109.5 -
			// 15 = 94.5.
			hintText2.setPosition((519 - hintText2.getWidth()) / 2 - 15, 313);
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_friend_list);
			break;
		case ACTIVITY:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("家园中【活动中心】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("【活动中心】里有多种福利每天来拿哦！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			break;
		case DAILY_TASK:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("【任务】中【日常任务】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("每天完成【日常任务】可以更快升级！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			break;
		case GOLD_JEHAD:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("【活动中心】中【黄金圣战】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2 - 10, 272);
			hintText2.setText("【黄金圣战】可获【装备材料】用于合成！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2 - 15, 313);
			break;
		case PEARCH_GARDEN:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("【活动中心】中【桃园激战】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2 - 10, 272);
			hintText2.setText("【桃园激战】每天免费获【大量金币】！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2 - 15, 313);
			break;
		case ARMORY:
			centerView = mCacheSprite.get(functionId);
			centerView.setScale(0.8f);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("家园中【英雄榜】开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("可以和其他玩家PK争夺排名了！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			break;
		case BANK:
			centerView = mCacheSprite.get(functionId);
			centerView.setPosition((519 - centerView.getWidth()) / 2, 214 - centerView.getHeight() / 2);
			attachChild(centerView);
			hintText1.setText("造型屋开放了！");
			hintText1.setPosition((519 - hintText1.getWidth()) / 2, 272);
			hintText2.setText("换形象可以提高先出手几率哦！");
			hintText2.setPosition((519 - hintText2.getWidth()) / 2, 313);
			break;
		// An unknown id only logs: no icon is attached, because clear already detached the old
		// one, and both hint lines keep the previous entry's text.
		default:
			AndLog.e(TAG, "unknown function open level=" + functionId);
			break;
		}
	}

	@Override
	public void show() {
		// Scales the dialog from 0.5 to 1 over 0.2 seconds around the screen center, so each show
		// starts small even if a previous close left it at another scale.
		this.registerEntityModifier(new ScaleAtModifier(0.2f, 0.5f, 1, LRSGApplication.SCREEN_WIDTH / 2, LRSGApplication.SCREEN_HEIGHT / 2));
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 141, 15);
		// Returning true consumes every touch on the new scene, so taps do not fall through while
		// the dialog is open.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				return true;
			}
		});
		lightEffect.setPosition(LRSGApplication.SCREEN_WIDTH / 2, LRSGApplication.SCREEN_HEIGHT / 2);
		// Attached before the dialog itself, so the light effect draws behind it.
		mScene.attachChild(lightEffect);
		mScene.attachChild(this);
		mScene.registerTouchArea(this);
		// Re-registers the OK button each show, because its onClick unregisters it to block repeat
		// taps during the close animation.
		registerTouchArea(mOkButton);
	}

	/**
	 * The queue entry for one level. The instance is shared, so it is inited with this level only
	 * when the entry is shown, and an entry queued behind it keeps its own level.
	 */
	private IBasicDialog forLevel(final int level) {
		return new IBasicDialog() {
			@Override
			public void show() {
				init(level);
				FunctionOpenDialog.this.show();
			}
		};
	}

	/**
	 * 构建背景
	 */
	private void initBackground() {
		// The background spans x 17 to 474 and y 107 to 424 of the 519 by 429 dialog.
		whitePinkBg = UiTools.getWhitePink2Rect(457f, 317, true);
		whitePinkBg.setPosition(17, 107);
		attachChild(whitePinkBg);
		pictureScroll = new Sprite(2, 0,
				GameContext.getResourceFacade().getTextureRegion("gfx/ui/lv_icon.png"));
		attachChild(pictureScroll);

		functionOpenView = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("function_open.png"));
		functionOpenView.setPosition(105, 25);
		attachChild(functionOpenView);

		// 确定button
		Text goToSeeText = new Text(0, 0, ResourceFacade.font_white_22, "确定");
		mOkButton = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// Removed first, so further taps during the 0.3 second close animation cannot
				// start a second close.
				unRegisterTouchArea(mOkButton);
				// Scale runs from 1 to 0.8 in 0.2 seconds and back up to 0.9 in 0.1 seconds, while
				// alpha fades from 0.9 to 0.3 over the same 0.3 seconds total.
				IEntityModifier scal = new ParallelEntityModifier(new SequenceEntityModifier(
						new ScaleModifier(0.2f, 1f, 0.8f), new ScaleModifier(0.1f, 0.8f, 0.9f)),
						new AlphaModifier(0.3f, 0.9f, 0.3f));
				FunctionOpenDialog.this.registerEntityModifier(scal);
				scal.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						// The teardown is posted to the engine's update thread rather than done
						// inside the modifier callback, so the detaches run outside the current
						// modifier pass.
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								// close the dialog and go on with the guide step of the opened function
								mScene.unregisterTouchArea(FunctionOpenDialog.this);
								mScene.detachChild(FunctionOpenDialog.this);
								mScene.detachChild(lightEffect);
								// Alpha and scale are restored because the same instance is shown
								// again for the next queued entry and would otherwise start faded.
								FunctionOpenDialog.this.clearEntityModifiers();
								FunctionOpenDialog.this.setAlpha(1);
								FunctionOpenDialog.this.setScale(1);
								mScene.back();
								// Read before the dequeue, which can show the next entry and init
								// this instance with its level.
								final int shownId = functionId;
								DialogQueue.dequeue();
								Scene nextScene = null;
								int gid = 0;
								// Picks the guide step that follows the opened function, using the
								// functionId of the entry just closed. Ids without a case here,
								// such as EQUIP_SYNTHETIC or ESCORT, only log an error and leave
								// the scene and guide step unchanged.
								switch (shownId) {
								case ASSISTANT_GET:
									nextScene = GameContext.mHomeScene;
									gid = 283;
									break;
								case EQUIP_BAG:
									nextScene = GameContext.mHomeScene;
									gid = 287;
									break;
								case TASK:
									nextScene = GameContext.mHomeScene;
									gid = 288;
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_backpack);
									break;
								case ASSISTANT_UPGRADE:
									nextScene = GameContext.mHomeScene;
									gid = 284;
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_juanzhou_in_stage);
									break;
								// Sets the guide id and scene directly and leaves nextScene null,
								// so the shared block below is skipped for this id.
								case FRIEND_HOME:
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_juanzhou_in_stage);
									GuideSystem.getInstance().setCurrentGuideId(326);
									GameContext.setCurrentScene(GameContext.mHomeScene);
									break;
								case LUCKY_EGG:
									nextScene = GameContext.mHomeScene;
									gid = 292;
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_juanzhou_in_stage);
									break;
								case ROB_CAKE:
									nextScene = GameContext.mHomeScene;
									gid = 316;
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_juanzhou_in_stage);
									break;
								case BANK:
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_juanzhou_in_stage);
									nextScene = GameContext.mHomeScene;
									gid = 327;
									break;
								default:
									AndLog.e(TAG, "unknown functionId=" + shownId);
								}
								// Only the cases that set nextScene reach here; with gid still 0
								// on the default path, the guide id is never set to 0.
								if (nextScene != null) {
									GuideSystem.getInstance().setCurrentGuideId(gid);
									GameContext.setCurrentScene(nextScene);
								}
							}
						});
					}
				});
			}
		};
		mOkButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
				"jm_button.png")));
		mOkButton.setContent(goToSeeText);
		mOkButton.setPosition(192, 351);
		attachChild(mOkButton);
		// The guidance tip sits to the left of the OK button: x = 192 - 128 - 30 = 34, at the
		// button's y of 351.
		tipView = UiTools.createGuidanceBackGroundContent(128f, 45f, (byte) 1,
				"确定关闭界面");
		tipView.setPosition(mOkButton.getX() - 128 - 30, mOkButton.getY());
		attachChild(tipView);
	}

	public static void checkLevel(int level) {
		// Level 25 passes even though it is above 22, because the inner check only returns when
		// the level is not 25. For example, 7 and 23 return here, while 22, 25 and 1 go on; 1 is
		// then queued but only logs as unknown in init.
		if (level > 22 || level == 7 || level == 9 || level == 16 || level == 21)
			if (level != 25)
				return;
		showingTimes++;
		AndLog.d(TAG, "function open dlg times=" + showingTimes);
		// The first dialog is built on a new thread, so its enqueue happens after checkLevel has
		// returned. Once the instance exists, the enqueue runs on the caller's thread before
		// returning.
		if (instance == null) {
			new Thread(new Runnable() {
				public void run() {
					synchronized (FunctionOpenDialog.class) {
						final FunctionOpenDialog dlg = FunctionOpenDialog.getInstance();
						// forLevel is built here but runs init only when DialogQueue shows the
						// entry, so several queued levels each keep their own id.
						DialogQueue.enqueue(dlg.forLevel(level));
					}
				}
			}).start();
		} else {
			// Uses the same class monitor as the new-thread branch and getInstance, so enqueues
			// from both paths do not interleave with instance creation.
			synchronized (FunctionOpenDialog.class) {
				FunctionOpenDialog dlg = FunctionOpenDialog.getInstance();
				DialogQueue.enqueue(dlg.forLevel(level));
			}
		}
	}
}
