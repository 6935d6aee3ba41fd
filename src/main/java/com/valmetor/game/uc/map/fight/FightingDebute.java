/*
 * Plays the intro before a fight on an 800 by 480 container, in three stages. First comes a black
 * screen, then a lightning flash with one side's flag, then seven figures that move and scale into
 * place over two backgrounds. A black overlay fades out and back in over the figures, and when it
 * closes it hands control to FightScene. The stage changes are driven by modifier listeners, and
 * doDraw and onManagedUpdate draw and advance only the current stage's entities. The static
 * sprites are shared by both cached instances, so loadResource must run before init.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.IGameResourceManager;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class FightingDebute extends AndviewContainer implements
		AndviewContainer.TouchEventListener, IGameResourceManager {
	/**
	 * Seconds used by every figure move and scale and by the second background's slide; the black
	 * overlay's 0.2 + 1.3 + 0.5 sequence also totals 2.
	 */
	private float mDebuteDuration = 2f;
	private static ResourceFacade mResource;
	/**
	 * Seven figure slots filled by initSprites: real avatars in a middle run, placeholder sprites
	 * in the rest.
	 */
	private Entity[] mSprites = new Entity[7];
	private static Sprite mBackground1;
	private static Sprite mBackground2;
	private static Sprite mLightning1;
	private static Sprite mLightning2;
	private Sprite mLightningBackground;
	private Rectangle mWhiteBackground;
	private Rectangle mBlackBackground;

	private float[][] mSpritePositions;
	/**
	 * Start and end scale for each slot, in the same order as mSprites; slot 6, for example, grows
	 * from 1.88 by 1.88 to 1.88 by 2.2 during the debut.
	 */
	private float[][] mSpriteScale = { { 1f, 1f }, { 0.95f, 0.95f },
			{ 0.89f, 0.89f }, { 1f, 1f }, { 1.15f, 1.15f }, { 1.38f, 1.42f },
			{ 1.88f, 2.2f } };

	private ArrayList<AvatarSprite> mAvatars;
	private boolean mIsPlayer;
	private Sprite mFlag;
	private Sprite[] mFlags = new Sprite[2];
	private FightScene mFightingScene;
	private final static String TAG = "battle";
	/**
	 * Slot just before the avatar run; avatars fill slots mStartIndex+1 through mEndIndex
	 * inclusive.
	 */
	private byte mStartIndex = 0;
	private int mEndIndex;
	private State mState;

	private enum State {
		blackBackground, lightning, spriteDebute
	};

	/**
	 * Entering spriteDebute flips every placeholder to mIsPlayer, the opposite of what
	 * getSpriteDefault gave them, and starts the overlay sequence that ends the debut.
	 */
	private void setState(State state) {
		AndLog.d(TAG, "set state=" + state.name());
		if (state == State.spriteDebute) {
			// 出场阶段把默认精灵翻转回来
			for (Sprite s : defaultAvatars) {
				s.setFlippedHorizontal(mIsPlayer);
			}

			displaySpriteDebute();
		}
		mState = state;
	}

	/**
	 * One lazily created instance per side, indexed 0 or 1.
	 */
	private static FightingDebute[] instances = new FightingDebute[2];
	/**
	 * Shared by both instances; each init hands them out in order through defaultAvatarUsed.
	 */
	private static final Sprite[] defaultAvatars = new Sprite[7];

	/**
	 * Post-increments the counter, so it can be called at most seven times between resets in
	 * clear(); initSprites calls it once per slot without an avatar.
	 */
	private Sprite getSpriteDefault() {
		defaultAvatars[defaultAvatarUsed].setFlippedHorizontal(!mIsPlayer);
		return defaultAvatars[defaultAvatarUsed++];
	}

	/**
	 * The overlay goes from opaque to clear in 0.2s, stays clear for 1.3s, then closes over 0.5s.
	 * When it closes, the player side goes on to fighting, waits for the flop load, or goes
	 * straight to the result in a quick fight; the other side moves to playerJoin.
	 */
	private void displaySpriteDebute() {
		mBlackBackground.clearEntityModifiers();
		mBlackBackground.registerEntityModifier(new SequenceEntityModifier( //
						new AlphaModifier(0.2f, 1f, 0), //
						new AlphaModifier(1.3f, 0, 0), //
						new AlphaModifier(0.5f, 0, 1f, new ModifierListener() {

							@Override
							public void modifierFinished() {
								if (mIsPlayer == true) {
									if (!mFightingScene.isQuickFight()) {
										if (mFightingScene.isFlopLoadOver()) {
											mFightingScene
													.setState(FightScene.State.fighting);
										} else {
											GameContext.toast("请稍候");
											mFightingScene.waitForFlop();
										}
									} else {
										mFightingScene
												.setState(FightScene.State.result);
									}
								} else {
									mFightingScene
											.setState(FightScene.State.playerJoin);
								}
							}
						})));
	}

	/**
	 * The first flag sits at the bottom-left corner and the second at the bottom-right; init shows
	 * the first one for the player.
	 */
	private FightingDebute() {
		super(800f, 480f);
		if (mResource == null) {
			mResource = GameContext.getResourceFacade();
		}
		mBlackBackground = new Rectangle(0, 0, mWidth, mHeight);
		mBlackBackground.setColor(0, 0, 0);
		mWhiteBackground = new Rectangle(0, 0, mWidth, mHeight);
		mWhiteBackground.setColor(1, 1, 1);

		mFlags[0] = new Sprite(0, 0,
				mResource.getTextureRegion("zd001007.png"));
		mFlags[0].setPosition(0, mHeight - mFlags[0].getHeight());
		mFlags[1] = new Sprite(0, 0,
				mResource.getTextureRegion("zd001006.png"));
		mFlags[1].setPosition(mWidth - mFlags[1].getWidth(), mHeight
				- mFlags[1].getHeight());
		mLightningBackground = new Sprite(0, 0,
				mResource.getTextureRegion("zd001055.png"));
	}

	/**
	 * The guard on mLightning1 means these sprites are created once and then shared by both
	 * instances.
	 */
	public static void loadResource() {
		if (mResource == null) {
			mResource = GameContext.getResourceFacade();
		}
		if (mLightning1 == null) {
			mLightning1 = new Sprite(0, 0,
					mResource.getTextureRegion("zd001056.png"));
			mLightning2 = new Sprite(0, 0,
					mResource.getTextureRegion("zd001057.png"));
			mBackground1 = new Sprite(0, 0,
					mResource.getTextureRegion("zd001003.jpg"));
			mBackground2 = new Sprite(0, 0,
					mResource.getTextureRegion("zd001005.png"));
		}
	}

	/**
	 * An index other than 0 or 1 throws.
	 */
	public static FightingDebute getInstance(int index) {
		if (instances[index] == null) {
			instances[index] = new FightingDebute();
		}
		return instances[index];
	}

	/**
	 * Skips null slots, so it still works after releaseResource; resetting defaultAvatarUsed lets
	 * getSpriteDefault start again from the first placeholder.
	 */
	private void clear() {
		mBackground1.clearEntityModifiers();
		mBackground2.clearEntityModifiers();
		mLightningBackground.clearEntityModifiers();
		mLightning1.clearEntityModifiers();
		mLightning2.clearEntityModifiers();
		mBlackBackground.clearEntityModifiers();
		mBlackBackground.setAlpha(1);
		mWhiteBackground.clearEntityModifiers();
		defaultAvatarUsed = 0;
		for (int i = 0; i < mSprites.length; i++) {
			if (mSprites[i] == null) {
				continue;
			}
			mSprites[i].clearEntityModifiers();
			mSprites[i].setScale(1f);
		}
	}

	/**
	 * positions needs at least seven rows of start x, start y, end x, end y. Timeline: the black
	 * stage lasts 0.8s, the lightning stage 1.4s, and then the figures stage starts.
	 */
	public void init(FightScene fightingScene, ArrayList<AvatarSprite> avatars,
			float[][] positions, boolean isPlayer) {
		mFightingScene = fightingScene;
		mAvatars = avatars;
		mSpritePositions = positions;
		mIsPlayer = isPlayer;
		if (defaultAvatars[0] == null) {
			TextureRegion defaultRegion = mResource
					.getTextureRegion("zd001002.png");
			for (int i = 0; i < defaultAvatars.length; i++) {
				defaultAvatars[i] = new Sprite(0, 0, defaultRegion);
			}
		}
		clear();
		mFlag = mIsPlayer ? mFlags[0] : mFlags[1];
		// 初始化黑色背景
		mBlackBackground.registerEntityModifier(new DelayModifier(0.8f,
				new ModifierListener() {

					@Override
					public void modifierFinished() {
						setState(State.lightning);
					}
				}));
		// This sprite is updated only in the lightning stage, so the white flash fades from full
		// to zero in the first 0.2s of that stage.
		mWhiteBackground.registerEntityModifier(new AlphaModifier(0.2f, 1f, 0));
		// 背景闪电
		mLightningBackground.setFlippedHorizontal(!mIsPlayer);
		// Also updated only in the lightning stage, so it holds for 1s, fades over 0.4s, and then
		// switches to the figures stage.
		mLightningBackground
				.registerEntityModifier(new SequenceEntityModifier(
						new DelayModifier(1), new AlphaModifier(0.4f, 1f, 0,
								new ModifierListener() {

									@Override
									public void modifierFinished() {
										setState(State.spriteDebute);
									}
								})));
		// 2个背景
		mBackground2.setFlippedHorizontal(mIsPlayer);
		// Slides from its current x to the right-hand edge over 2s.
		mBackground2.registerEntityModifier(getMoveXModifier(
				mBackground2.getX(), mWidth - mBackground2.getWidth()));
		// The two bolts stay invisible for 0.7s and 1.3s of the figures stage, then each one
		// flashes from full to zero in 0.3s.
		mLightning1.registerEntityModifier(new SequenceEntityModifier(
				new AlphaModifier(0.7f, 0, 0), new AlphaModifier(0.3f, 1f, 0)));
		mLightning2.registerEntityModifier(new SequenceEntityModifier(
				new AlphaModifier(1.3f, 0, 0), new AlphaModifier(0.3f, 1f, 0)));

		initSprites();

		// Set after the sprites are prepared, so drawing and updates start with only the black
		// stage.
		setState(State.blackBackground);

		// Lets a tap skip the rest of the debut.
		setTouchEventListener(this);
	}

	/**
	 * Index of the next unused entry in defaultAvatars.
	 */
	private int defaultAvatarUsed = 0;

	/**
	 * Centres the avatars among the seven slots. For example, three avatars give mStartIndex 2, so
	 * slots 3 to 5 get avatars 0 to 2 and slots 0, 1, 2 and 6 get placeholders. Slot 0 always
	 * holds a placeholder.
	 */
	private void initSprites() {

		switch (mAvatars.size()) {
		case 1:
			mStartIndex = 3;
			break;
		case 2:
			mStartIndex = 2;
			break;
		case 3:
			mStartIndex = 2;
			break;
		case 4:
			mStartIndex = 1;
			break;
		case 5:
			mStartIndex = 0;
			break;
		default:
			mStartIndex = 0;
			break;
		}
		AndLog.d(TAG, "sprites num=" + mSprites.length + ", avatars num="
				+ mAvatars.size());
		mEndIndex = mAvatars.size() + mStartIndex;
		for (int i = 0; i < mSprites.length; i++) {
			if (i > mStartIndex && i <= mAvatars.size() + mStartIndex) {
				mSprites[i] = mAvatars.get(i - 1 - mStartIndex);
			} else {
				mSprites[i] = getSpriteDefault();
			}
		}
		setSpriteInfo(mAvatars, mSprites, mSpritePositions);
	}

	/**
	 * Drops earlier modifiers, puts each slot at its start point and moves it to its end point.
	 * Scaling is centred on the top-left corner, so figures grow to the right and downward.
	 */
	private void setSpriteInfo(ArrayList<AvatarSprite> avatars,
			Entity[] sprites, float[][] positions) {
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].clearEntityModifiers();
			sprites[i].setPosition(positions[i][0], positions[i][1]);
			sprites[i].setScaleCenter(0f, 0f);
			sprites[i]
					.registerEntityModifier(getMoveModifier(positions[i][0],
							positions[i][2], positions[i][1], positions[i][3]));
			sprites[i].setScale(mSpriteScale[i][0]);

			sprites[i].registerEntityModifier(getScaleModifier(
					mSpriteScale[i][0], mSpriteScale[i][1]));
		}

	}

	private MoveXModifier getMoveXModifier(float fromX, float toX) {
		return new MoveXModifier(mDebuteDuration, fromX, toX);
	}

	private MoveModifier getMoveModifier(float fromX, float toX, float fromY,
			float toY) {
		return new MoveModifier(mDebuteDuration, fromX, toX, fromY, toY);
	}

	private ScaleModifier getScaleModifier(float fromScale, float toScale) {
		return new ScaleModifier(mDebuteDuration, fromScale, toScale);
	}

	/**
	 * In the figures stage, placeholders are drawn first so avatars appear over them. The black
	 * overlay is drawn over everything except the flag, which is how its alpha produces the
	 * fade-out and fade-in.
	 */
	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		if (mState == State.blackBackground) {
			mBlackBackground.onDraw(pGL, pCamera);
		} else if (mState == State.lightning) {
			mBlackBackground.onDraw(pGL, pCamera);
			mWhiteBackground.onDraw(pGL, pCamera);
			mLightningBackground.onDraw(pGL, pCamera);
			mFlag.onDraw(pGL, pCamera);
		} else if (mState == State.spriteDebute) {
			mBackground1.onDraw(pGL, pCamera);
			mLightning1.onDraw(pGL, pCamera);
			mLightning2.onDraw(pGL, pCamera);

			mBackground2.onDraw(pGL, pCamera);
			// 先画默认精灵，再画出场的角色
			for (int i = 0; i < mSprites.length; i++) {
				if (i <= mStartIndex || i > mEndIndex) {
					mSprites[i].onDraw(pGL, pCamera);
				}
			}
			for (int i = 0; i < mSprites.length; i++) {
				if (i > mStartIndex && i <= mEndIndex) {
					mSprites[i].onDraw(pGL, pCamera);

				}
			}
			mBlackBackground.onDraw(pGL, pCamera);
			mFlag.onDraw(pGL, pCamera);
		}
		super.doDraw(pGL, pCamera);
	}

	/**
	 * Modifiers advance only for entities updated in the current stage; the black overlay is not
	 * updated during the lightning stage.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (mState == State.blackBackground) {
			mBlackBackground.onUpdate(pSecondsElapsed);
		} else if (mState == State.lightning) {
			mWhiteBackground.onUpdate(pSecondsElapsed);
			mLightningBackground.onUpdate(pSecondsElapsed);
		} else if (mState == State.spriteDebute) {
			mBackground1.onUpdate(pSecondsElapsed);
			mLightning1.onUpdate(pSecondsElapsed);
			mLightning2.onUpdate(pSecondsElapsed);
			mBackground2.onUpdate(pSecondsElapsed);
			for (Entity sprite : mSprites) {
				sprite.onUpdate(pSecondsElapsed);
			}
			mBlackBackground.onUpdate(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Acts only on release, and removing the listener stops a second tap from repeating the
	 * switch. It routes the scene like the player-side overlay end, but for either side. Returns
	 * true for every event, so every touch is consumed.
	 */
	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			MyMusicManager.getInstance().play(
					MyMusicManager.GLOBAL_BUTTON_UP);
			setTouchEventListener(null);
			AndLog.d("Fighting", "touched fighting debute");
			mFightingScene.resetSprites();
			
			if (!mFightingScene.isQuickFight()) {
				if (mFightingScene.isFlopLoadOver()) {
					mFightingScene.setState(FightScene.State.fighting);
				} else {
					mFightingScene.waitForFlop();
					GameContext.toast("资源正在加载, 请稍候");
				}
			} else {
				mFightingScene.setState(FightScene.State.result);
			}
		}
		return true;
	}

	/**
	 * Only creates the shared static sprites.
	 */
	@Override
	public void prepareResource() {
		loadResource();
	}

	/**
	 * The next init refills all seven slots, and clear() skips the nulls left here.
	 */
	@Override
	public void releaseResource() {
		// 手动清空精灵引用
		for (int i = 0; i < mSprites.length; i++) {
			mSprites[i] = null;
		}
	}

}
