package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.resource.ResourceFacade;
import java.util.ArrayList;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationAtModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Runs the hero-skill lightning effects of a battle: a three-frame flash centred on (400, 240)
 * and, for each selected target, a ball that flies out from the centre and flickers at a height
 * set by the target index.
 */
public class FlopBattleAndViewContainer extends AndviewContainer implements
		AndviewContainer.TouchEventListener, GameEventListener {

	private AvatarSprite mAttackerAvatarSprite;

	
	private int mSkillAssistantIndex;

	private ArrayList<Byte> mSelectedTargets;
	private Sprite[] lightingSprites;
	private Sprite[] smallLighteningSprites;
	private Sprite[] mSmallFireSprites;
	private final ResourceFacade resource;

	// Enemy avatars are offset by 5 from the user's ones
	private void prepareForHeroSkill(boolean isUserAttack) {
		int heroPos = isUserAttack ? mSkillAssistantIndex
				: mSkillAssistantIndex
						+ 5;
		mAttackerAvatarSprite = getAvatar(heroPos, 1f);
		// Centres the attacker avatar on (400, 240); a 100 by 120 avatar is placed at (350, 180).
		mAttackerAvatarSprite.setPosition(400
				- mAttackerAvatarSprite.getWidth() / 2, 240
				- mAttackerAvatarSprite.getHeight() / 2);

	}

	private void heroSkillLighting(final boolean isUserAttack) {

		if (lightingSprites == null) {
			// Slot 0 stays null; the frames live at 1 to 3 and are built once, then reused on
			// later casts.
			lightingSprites = new Sprite[4];
			for (int i = 1; i <= 3; i++) {
				TextureRegion tRegion = resource.getTextureRegion("lighting0"
						+ i + ".png");
				lightingSprites[i] = new Sprite(400 - tRegion.getWidth() / 2,
						240 - tRegion.getHeight() / 2, tRegion);
			}
		}

		lightingSprites[1].setVisible(true);
		lightingSprites[2].setVisible(false);
		lightingSprites[3].setVisible(false);
		// Nine 0.2 s steps cycle frames 1, 2, 3 three times (1.8 s) and end with all three hidden.
		// The sequence is registered on frame 1, so frame 1 must stay attached for the whole
		// cycle.
		lightingSprites[1].registerEntityModifier(new SequenceEntityModifier(
				new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[1].setVisible(false);
						lightingSprites[2].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[2].setVisible(false);
						lightingSprites[3].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[3].setVisible(false);
						lightingSprites[1].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[1].setVisible(false);
						lightingSprites[2].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[2].setVisible(false);
						lightingSprites[3].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[3].setVisible(false);
						lightingSprites[1].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[1].setVisible(false);
						lightingSprites[2].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[2].setVisible(false);
						lightingSprites[3].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[3].setVisible(false);
					}

				})));
		GameContext.getEngine().runOnUpdateThread(new Runnable() {

			public void run() {
				// detachSelf first, so a frame still attached from an earlier cast ends up with
				// only one parent.
				for (int i = 1; i <= 3; i++) {
					lightingSprites[i].detachSelf();
					attachChild(lightingSprites[i]);
				}
			}
		});
		// Runs in the same call as the flash, so both animations are queued together; the balls
		// stay hidden for their first 0.45 s.
		smallLightingPartOfHeroSkillLighting(isUserAttack);
	}

	private void smallLightingPartOfHeroSkillLighting(boolean isUserAttack) {

		// Anchor for the right edge of the flicker frames: x = 800 for the user's attack, x = 110
		// otherwise.
		int independentBallisticSheetPosX = isUserAttack ? 800 : 110;

		// 制造小球
		if (smallLighteningSprites == null) {
			// Three flicker frames per target, so the 15 slots allow at most five entries in
			// mSelectedTargets; a sixth target indexes past the array. Slot j takes its texture
			// from lighting01small to lighting03small by j % 3.
			smallLighteningSprites = new Sprite[15];
			for (int i = 0; i < smallLighteningSprites.length; i++) {
				TextureRegion text_tmp = resource.getTextureRegion("lighting0"
						+ (i % 3 + 1) + "small.png");
				smallLighteningSprites[i] = new Sprite(0, 0, text_tmp);
			}
		}

		for (int i = 0; i < mSelectedTargets.size(); i++) {

			// Target i owns flicker slots 3i to 3i+2; target 2 uses slots 6, 7 and 8.
			for (int j = i * 3; j < i * 3 + 3; j++) {
				// The right edge sits on the anchor x and the top at target * 91 - 5; target 2
				// gives y = 177.
				smallLighteningSprites[j].setPosition(independentBallisticSheetPosX
						- smallLighteningSprites[j].getWidth(),
						mSelectedTargets.get(i)
								* 91 - 5);
				smallLighteningSprites[j].setVisible(false);
			}

			// 小球闪烁动画
			smallLighteningSprites[i * 3].setVisible(false);
			smallLighteningSprites[i * 3 + 1].setVisible(false);
			smallLighteningSprites[i * 3 + 2].setVisible(false);
			final int indx = i * 3;
			// Frames show in the order +1, +2, 0, +1, +2 in 0.08 s steps; the last frame stays
			// visible until the removal step detaches all three.
			SequenceEntityModifier flickerModi = new SequenceEntityModifier(
					new DelayModifier(0.08f,
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									smallLighteningSprites[indx + 1]
											.setVisible(false);
									smallLighteningSprites[indx + 2]
											.setVisible(true);
								}

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									smallLighteningSprites[indx + 1].setVisible(true);
								}

							}), new DelayModifier(0.08f,
							new ModifierListener() {
								@Override
								public void modifierFinished() {
									smallLighteningSprites[indx + 2]
											.setVisible(false);
									smallLighteningSprites[indx].setVisible(true);
								}

							}), new DelayModifier(0.08f,
							new ModifierListener() {
								@Override
								public void modifierFinished() {
									smallLighteningSprites[indx].setVisible(false);
									smallLighteningSprites[indx + 1]
											.setVisible(true);
								}

							}), new DelayModifier(0.08f,
							new ModifierListener() {
								@Override
								public void modifierFinished() {
									smallLighteningSprites[indx + 1]
											.setVisible(false);
									smallLighteningSprites[indx + 2]
											.setVisible(true);
								}

							}));

			// 移动的球体
			if (mSmallFireSprites == null) {
				TextureRegion smallTextRegion = resource
						.getTextureRegion("lightingX.png");
				mSmallFireSprites = new Sprite[5];
				for (int j = 0; j < mSmallFireSprites.length; j++) {
					mSmallFireSprites[j] = new Sprite(
							400 - smallTextRegion.getWidth() / 2, 240 - smallTextRegion.getHeight() / 2,
							smallTextRegion);
				}
			}

			// One flying ball per target, taken from a five-slot pool, which gives the same
			// five-target limit.
			final Sprite movingLightenSprite = mSmallFireSprites[i];

			GameContext.getEngine().runOnUpdateThread(new Runnable() {

				public void run() {
					// Queued before the attach below, so a ball left attached by an earlier cast
					// is removed before it is attached again.
					movingLightenSprite.detachSelf();
				}
			});
			movingLightenSprite.setPosition(400
					- movingLightenSprite.getWidth() / 2, 240
					- movingLightenSprite.getHeight() / 2);

			IEntityModifier smallLightenModi;
			// 从中心点飞出
			if (isUserAttack) {
				// For target t the sprite centre goes from (400, 240) to (480, 210 + 15t), then
				// (560, 180 + 30t), then (740, 60 + 91t), while the scale grows 0.21, 0.36, 0.68,
				// 0.86. Target 1 ends centred on (740, 151).
				smallLightenModi = new SequenceEntityModifier(
						new ParallelEntityModifier(new ScaleAtModifier(0.2f,
								0.21f, 0.36f,
								movingLightenSprite.getWidth() / 2,
								movingLightenSprite.getHeight() / 2),
								new MoveXModifier(
										0.2f,
										400
												- movingLightenSprite
														.getWidth() / 2,
										480
												- movingLightenSprite
														.getWidth()
												/ 2),
								new MoveYModifier(
										0.2f,
										240
												- movingLightenSprite
														.getHeight() / 2,
										240
												- movingLightenSprite
														.getHeight()
												/ 2
												- 30
												+ mSelectedTargets.get(i)
														* 15),
								new RotationAtModifier(
										0.2f,
										0,
										-378,
										movingLightenSprite
												.getWidth() / 2,
										movingLightenSprite
												.getWidth() / 2)),

						// 飞到对手位置
						new ParallelEntityModifier(new MoveXModifier(
								0.35f,
								480
										- movingLightenSprite.getWidth()
										/ 2,
								560
										- movingLightenSprite.getWidth()
										/ 2), new MoveYModifier(0.35f,
								240 - movingLightenSprite.getHeight()
										/ 2 - 30 + mSelectedTargets.get(i)
										* 15,
								240 - movingLightenSprite.getHeight()
										/ 2 - 60 + mSelectedTargets.get(i)
										* 30), new RotationAtModifier(0.35f,
								-378, -806, movingLightenSprite.getWidth()
										/ 2, movingLightenSprite
										.getHeight() / 2),
								new ScaleAtModifier(0.35f, 0.36f, 0.68f,
										movingLightenSprite.getWidth()
												/ 2,
										movingLightenSprite.getHeight()
												/ 2)),

						// 飞到持续上部
						new ParallelEntityModifier(new MoveXModifier(
								0.2f,
								560
										- movingLightenSprite.getWidth()
										/ 2,
								800 - movingLightenSprite.getWidth()
										/ 2 - 60),
								new MoveYModifier(
										0.2f,
										240 - movingLightenSprite
												.getHeight() / 2 - 60
												+ mSelectedTargets.get(i)
														* 30,
										60 - movingLightenSprite
												.getHeight() / 2
												+ mSelectedTargets.get(i)
														* 91), new RotationAtModifier(
										0.2f,
										-819,
										-992,
										movingLightenSprite
												.getWidth() / 2,
										movingLightenSprite
												.getHeight() / 2),
								new ScaleAtModifier(
										0.2f,
										0.68f,
										0.86f,
										movingLightenSprite
												.getWidth() / 2,
										movingLightenSprite
												.getHeight() / 2)));
			} else {
				// Mirrors the user branch: the centre x goes to 320, 240, then 60, with the same y
				// path and scale steps.
				smallLightenModi = new SequenceEntityModifier(
						new ParallelEntityModifier(new ScaleAtModifier(0.2f,
								0.21f, 0.36f,
								movingLightenSprite.getWidth() / 2,
								movingLightenSprite.getHeight() / 2),
								new MoveXModifier(
										0.2f,
										400
												- movingLightenSprite
														.getWidth() / 2,
										400
												- movingLightenSprite
														.getWidth()
												/ 2
												- 80),
								new MoveYModifier(
										0.2f,
										240
												- movingLightenSprite
														.getHeight() / 2,
										240
												- movingLightenSprite
														.getHeight()
												/ 2
												- 30
												+ mSelectedTargets.get(i)
														* 15),
								new RotationAtModifier(
										0.2f,
										0,
										-378,
										movingLightenSprite
												.getWidth() / 2,
										movingLightenSprite
												.getWidth() / 2)),

						// 飞到对手位置
						new ParallelEntityModifier(new MoveXModifier(
								0.35f,
								400
										- movingLightenSprite.getWidth()
										/ 2 - 80,
								240
										- movingLightenSprite.getWidth()
										/ 2), new MoveYModifier(0.35f,
								240 - movingLightenSprite.getHeight()
										/ 2 - 30 + mSelectedTargets.get(i)
										* 15,
								240 - movingLightenSprite.getHeight()
										/ 2 - 60 + mSelectedTargets.get(i)
										* 30), new RotationAtModifier(0.35f,
								-378, -806, movingLightenSprite.getWidth()
										/ 2, movingLightenSprite
										.getHeight() / 2),
								new ScaleAtModifier(0.35f, 0.36f, 0.68f,
										movingLightenSprite.getWidth()
												/ 2,
										movingLightenSprite.getHeight()
												/ 2)),

						// 飞到持续上部
						new ParallelEntityModifier(new MoveXModifier(
								0.2f,
								240
										- movingLightenSprite.getWidth()
										/ 2, -movingLightenSprite
										.getWidth() / 2 + 60),
								new MoveYModifier(
										0.2f,
										240 - movingLightenSprite
												.getHeight() / 2 - 60
												+ mSelectedTargets.get(i)
														* 30, 60 - movingLightenSprite
												.getHeight() / 2
												+ mSelectedTargets.get(i)
														* 91), new RotationAtModifier(
										0.2f,
										-819,
										-992,
										movingLightenSprite
												.getWidth() / 2,
										movingLightenSprite
												.getHeight() / 2),
								new ScaleAtModifier(
										0.2f,
										0.68f,
										0.86f,
										movingLightenSprite
												.getWidth() / 2,
										movingLightenSprite
												.getHeight() / 2)));
			}

			// 小球先隐藏一会儿再显示
			ModifierListener l = new ModifierListener() {
				@Override
				public void modifierFinished() {
					movingLightenSprite.setVisible(true);
				}
			};
			IEntityModifier hideAWhileModi = new DelayModifier(0.45f, l);
			// Hidden before the attach so the ball does not show at the centre during its 0.45 s
			// wait.
			movingLightenSprite.setVisible(false);

			// 隐藏、飞行、闪烁，最后移除
			movingLightenSprite
					.registerEntityModifier(new SequenceEntityModifier(
							hideAWhileModi, smallLightenModi, flickerModi,
							new DelayModifier(0.01f,
									new ModifierListener() {

										@Override
										public void modifierFinished() {
											GameContext
													.getEngine()
													.runOnUpdateThread(
															new Runnable() {
																public void run() {
																	// 移除中间飞过来的球
																	movingLightenSprite
																			.detachSelf();
																	for (int k = indx; k < indx + 3; k++) {
																		smallLighteningSprites[k]
																				.detachSelf();
																	}
																}
															});
										}

									})));

			// The modifiers registered above only advance once these sprites are in the scene, so
			// this attach starts each ball's timeline.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {

				public void run() {
					//中间飞来的球
					attachChild(movingLightenSprite);
					
					for (int k = indx; k < indx + 3; k++) {
						attachChild(smallLighteningSprites[k]);
					}
				}
			});
		}

	}


}
