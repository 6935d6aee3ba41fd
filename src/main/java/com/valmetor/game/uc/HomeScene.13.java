package com.valmetor.game.uc;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.building.BuildingSprite;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.ui.AvatarInfoPanel;
import com.valmetor.game.uc.ui.Backpack;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.game.uc.ui.main.GameResourcePanel;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

public class HomeScene extends AbstractHomeScene implements GameEventListener,
		BuildingUpdateSuccess.BuildingUpdateSucessListener {
	public static int spriteSequence;
	public static boolean changeBuilding = false;
	private Backpack back;
	/** 背包显示坐标点 */
	private final float[] AVATAR_INFO_POSITION = { 280, 59 };

	/**
	 * Maps thumbnail types 14 to 18 to building slots. No type maps to 3, and any other type
	 * yields -1, so callers must check for -1 before using the result as an index.
	 */
	private int judgeBuildingTypeByThumbnailsType(int type) {
		int sequence = -1;
		switch (type) {
		case 16:

			sequence = 0;
			break;
		case 15:

			sequence = 1;
			break;
		case 14:
			sequence = 2;
			break;
		case 17:
			sequence = 4;
			break;
		case 18:
			sequence = 5;
			break;
		default:
			break;
		}
		return sequence;
	}

	public void setFunctionsVisibility(boolean isShow) {
		setAdditionalButtonsVisibility(isShow);
	}

	private Backpack.BackpackListener[] mBackpackListeners;
	private AvatarInfoPanel mAvatarInfoPanel;
	private boolean isShowTaskGuide = false;
	private final float[] taskIconPosition = { 6, 394 };
	private AnimButton mTaskIcon;

	

	/**
	 * Three paths: no cached backpack and no equipment loading builds one on a new thread; loading
	 * in progress only shows the loading view; otherwise the cached backpack is reused.
	 */
	public void showFightMakeUp() {
		/** 这里判断back是否初始化过的用back=GameContext.getBackpack做一个缓存 即不在每次new */
		back = GameContext.mContext.getBackpack();
		if (back == null && !GameContext.mLoadingEquips) {
			UiTools.showLoadingView(true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					back = new Backpack((int) GameContext.getUser().getID());
					// Index 0 is the backpack listener and index 1 the try-on listener; both paths
					// rely on this order.
					mBackpackListeners = getBackpackListener();
					back.setListener(mBackpackListeners[0]);
					back.setTryOnListener(mBackpackListeners[1]);
					GameContext.mContext.setBackpack(back);
					back.setPosition(0, 0);
					UiTools.showLoadingView(false);

					showAvatarInfoPanel();
					// Slides the avatar panel from y 59 to y 3 over 0.2 seconds.
					mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(
							0.2f, AVATAR_INFO_POSITION[1], 3));
					back.setIsShowInAvatarInfScene(false);
					back.show();
				}
			}).start();
		} else if (GameContext.mLoadingEquips) {
			UiTools.showLoadingView(true, Byte.valueOf((byte) 2));
		} else {
			if (mBackpackListeners == null) {
				mBackpackListeners = getBackpackListener();
			}
			back.setListener(mBackpackListeners[0]);
			back.setTryOnListener(mBackpackListeners[1]);
			// A reused backpack is rebound to the current user before it is shown.
			back.setCurrentBackpackUser((int) GameContext.getUser().getID()); // 设置当前使用的背包数据属于哪个用户
			back.setPosition(0, 0);
			showAvatarInfoPanel();
			mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f,
					AVATAR_INFO_POSITION[1], 3));
			back.setIsShowInAvatarInfScene(false);
			back.show();
		}

	}

	private Sprite mBgSprite;
	private GameResourcePanel mGameResourcePanel;

	

	public void gameResourceItemClicked(GameResourceItem.Type i) {
		mGameResourcePanel.resourceItemClicked(i);
	}

	

	/** 初始化任务图标 */
	private void initTaskIconBtn() {
		final Sprite newTaskNotify = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("error.png"));
		final Sprite bg = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb009.png"));
		// The unchecked-task badge loops its scale between 0.5 and 0.7, taking 0.4 seconds per
		// cycle.
		final LoopEntityModifier m = new LoopEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(0.2f, 0.5f, 0.7f),
						new ScaleModifier(0.2f, 0.7f, 0.5f)));
		newTaskNotify.registerEntityModifier(m);
		newTaskNotify.setPosition(bg.getWidth() - 44, -27);
		// The badge is shown only while QuestManager reports an unchecked task.
		newTaskNotify.setVisible(QuestManager.hasUncheckedTask());
		bg.attachChild(newTaskNotify);

		final Sprite content = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("tb015.png"));
		mTaskIcon = new AnimButton(content.getWidth(), content.getHeight()) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// Clicking marks new tasks as checked and hides the hint before running the task
				// action.
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.new_task_checked);
				if(containerTask!=null){
					containerTask.setVisible(false);
				}
				doTaskIconClick();
			}
		};
		mTaskIcon.setContent(bg);
		mTaskIcon.setPosition(taskIconPosition[0], taskIconPosition[1]);
		registerTouchArea(mTaskIcon);
		attachChild(mTaskIcon);
	}

	private AndviewContainer containerTask;

	/** 加载任务图标的光圈提示 */
	private void initTaskGuide() {
		// The hint container is created once and then only toggled visible.
		if (containerTask == null) {
			containerTask = UiTools.createGuidanceBackGroundContent(128, 45f,
					(byte) 2, "无聊时点这里");
			// A negative y equal to its height places the hint directly above the icon.
			containerTask.setPosition(mTaskIcon.getX() - 15, -containerTask.getHeight());
			mTaskIcon.detachChildren();
			mTaskIcon.attachChild(containerTask);
		}
		containerTask.setVisible(true);
	}

	public void setReceiveTaskHintVisible(boolean b) {
		if (containerTask != null) {
			containerTask.setVisible(b);
		}
	}

	/** 超过10秒无操作时，低于30级且无引导则显示任务提示 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// Raises the hint check at most once per 10 seconds, measured from noTouchTime1.
		if (System.currentTimeMillis() - noTouchTime1 >= 10000L) {
			noTouchTime1 = System.currentTimeMillis();
			isShowTaskGuide = true;
		}
		if (isShowTaskGuide) {
			isShowTaskGuide = false;
			// The hint is only updated while the home scene is the engine's active scene. An
			// active guide hides it, a level below 30 shows it, and any other level hides it.
			if (GameContext.getEngine().getScene() == GameContext.mHomeScene) {
				if (GuideSystem.getInstance().hasGuide()) {
					if (containerTask != null) {
						containerTask.setVisible(false);
					}
				} else if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) < 30) {
					// Creating and attaching the hint is queued on the update thread rather than
					// done inline.
					GameContext.getEngine().runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							initTaskGuide();
						}
					});
				} else if (containerTask != null) {
					containerTask.setVisible(false);
				}
			}
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	class NewbiePrivilegeView extends AndviewContainer implements
			TouchEventListener {

		public NewbiePrivilegeView() {
			super(176, 70);
			setTouchEventListener(this);
			Sprite mBgSprite = new Sprite(0, 2, GameContext
					.getResourceFacade().getTextureRegion("tq08.png"));
			attachChild(mBgSprite);
			Sprite mTopSprite = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion("tq0901.png"));
			attachChild(mTopSprite);
			mTopSprite.setPosition(this.getWidth() / 2 - mTopSprite.getWidth()
					/ 2, -10);
			mTopSprite.registerEntityModifier(new LoopEntityModifier(
					new ScaleAtModifier(0.8f, 1f, 0.9f,
							mTopSprite.getWidth() / 2, mTopSprite.getHeight()/ 2)));

			Sprite startSprite01 = new Sprite(110, 0, GameContext
					.getResourceFacade().getTextureRegion("tq06.png"));
			Sprite startSprite02 = new Sprite(20, 50, GameContext
					.getResourceFacade().getTextureRegion("tq06.png"));
			Sprite startSprite03 = new Sprite(60, 45, GameContext
					.getResourceFacade().getTextureRegion("tq06.png"));
			Sprite startSprite04 = new Sprite(150, 45, GameContext
					.getResourceFacade().getTextureRegion("tq06.png"));
			attachChild(startSprite01);
			attachChild(startSprite02);
			attachChild(startSprite03);
			attachChild(startSprite04);

			// The staggered delays of 0.2, 0.5, 0.8 and 1.2 seconds keep the four stars twinkling
			// out of step. Each star fades from 1 to 0.3 over 0.4 seconds.
			startSprite01.registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(0.2f), new LoopEntityModifier(
							new AlphaModifier(0.4f, 1f, 0.3f))));
			startSprite02.registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(0.5f), new LoopEntityModifier(
							new AlphaModifier(0.4f, 1f, 0.3f))));
			startSprite03.registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(0.8f), new LoopEntityModifier(
							new AlphaModifier(0.4f, 1f, 0.3f))));
			startSprite04.registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(1.2f), new LoopEntityModifier(
							new AlphaModifier(0.4f, 1f, 0.3f))));
		}

		@Override
		public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY, AndView mHandlerView) {
			// Action 1 is the touch-up action. Returning false leaves the event unconsumed.
			if (1 == pSceneTouchEvent.getAction()) {
				doFirstChargeBtnClick();
			}
			return false;
		}

	}

	/**
	 * Pulses the brightness of mBuildings[spriteSequence] between 0.5 and 1. spriteSequence must
	 * index a BuildingSprite whenever this handler runs.
	 */
	private class SplashUpdateHandler implements IUpdateHandler {

		private final Float MIN = 0.5f;
		private final Float MAX = 1f;

		private float STEP = 0.04f;

		private float percent = MIN;

		@Override
		public void onUpdate(float pSecondsElapsed) {
			// While changeBuilding is false the highlighted building is held at full white.
			// Percent is not reset, so the next pulse resumes from the last shade.
			if (!changeBuilding) {
				((BuildingSprite) mBuildings[spriteSequence]).mBuildingSprite2
						.setColor(1f, 1f, 1f, 1f);
				return;
			}

			((BuildingSprite) mBuildings[spriteSequence]).mBuildingSprite2
					.setColor(percent, percent, percent, 1f);
			percent += STEP;

			// The step reverses only once percent reaches or passes a bound, so a shade can
			// overshoot slightly. From 0.5 in steps of 0.04 it reaches about 1.02 before heading
			// back down.
			if (percent <= MIN || percent >= MAX) {
				STEP *= -1;
			}
		}

		@Override
		public void reset() {
		}

	}

}
