package com.valmetor.game.uc.map.fight;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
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

public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener, GameEventListener {
	
	private final ResourceFacade resource;

	private ArrayList<Byte> mSelectedTargets;

	private Sprite bigCryStalprite;
	private Sprite bigFireSpriteBySkill;
	private Sprite[] crystalAtkAtHeroSprites;

	private void heroSkillBigCryStal(boolean isUserAttack) {
		TextureRegion textureRegion = resource.getTextureRegion("b01.png");
		// The sprite is built once and reused. It is centred on (400, 240) using the texture size.
		if (bigCryStalprite == null) {
			bigCryStalprite = new Sprite(400 - textureRegion.getWidth() / 2, 240 - textureRegion.getHeight() / 2,
					textureRegion);
		}
		// The attach runs later on the update thread. The detachSelf comes first so a sprite still
		// attached from an earlier cast is not added twice.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				bigCryStalprite.detachSelf();
				attachChild(bigCryStalprite);
			}
		});
		// The scale sequence runs 0.3s + 0.3s + 0.9s + 0.3s = 1.8s, always about the sprite
		// centre. Only the last step's listener removes the sprite.
		IEntityModifier modifier = new SequenceEntityModifier(new ScaleAtModifier(0.3f, 0.4f, 1.22f,
				bigCryStalprite.getWidth() / 2.0f, bigCryStalprite.getHeight() / 2.0f), new ScaleAtModifier(0.3f,
				1.22f, 1.16f, bigCryStalprite.getWidth() / 2.0f, bigCryStalprite.getHeight() / 2.0f),
				new ScaleAtModifier(0.9f, 1.22f, 1.39f, bigCryStalprite.getWidth() / 2.0f,
						bigCryStalprite.getHeight() / 2.0f), new ScaleAtModifier(0.3f, 1.39f, 0.46f,
						bigCryStalprite.getWidth() / 2.0f, bigCryStalprite.getHeight() / 2.0f, new ModifierListener() {
							@Override
							public void modifierFinished() {
								removeSpriteOnUpdateThread(bigCryStalprite);
							}
						}));
		bigCryStalprite.registerEntityModifier(modifier);
		// The crystal rain starts at once, alongside the big crystal, not after it.
		smallCryStalPartOfHeroSkillBigCryStal(isUserAttack);
	}

	/**
	 * The detach is queued on the update thread instead of run directly. Modifier callbacks fire
	 * during the entity update, and this avoids changing the child list then. A null sprite is
	 * ignored.
	 */
	private void removeSpriteOnUpdateThread(final Sprite sprite) {
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (sprite != null)
					sprite.detachSelf();
			}
		});
	}

	private void smallCryStalPartOfHeroSkillBigCryStal(final boolean isUserAttack) {
		// each target uses four sprites: three flicker frames and the moving crystal
		final int size = 4;
		int i, j;
		if (crystalAtkAtHeroSprites == null) {
			String png[] = { "b01small.png", "b02.png", "b03.png", "x1.png" };
			// Sprites are created once and reused on every cast, five blocks of four. So at most
			// five selected targets fit; a sixth would index past the array.
			crystalAtkAtHeroSprites = new Sprite[5 * size];
			for (i = 0; i < 5; i++) {
				for (j = 0; j < size; j++) {
					TextureRegion textureRegion = resource.getTextureRegion(png[j]);
					crystalAtkAtHeroSprites[i * size + j] = new Sprite(0, 0, textureRegion);
				}
			}
		}
		final int pos;
		if (isUserAttack) {
			// Flicker frames are placed with their right edge at this x: 800 when the user
			// attacks, otherwise 110.
			pos = 800;
		} else {
			pos = 110;
		}
		// Target i owns slots i*4 to i*4+3. Slots 0 to 2 are the flicker frames, and slot 3 is the
		// crystal that flies to the target.
		for (i = 0; i < mSelectedTargets.size(); i++) {
			for (j = 0; j < size - 1; j++) {
				crystalAtkAtHeroSprites[i * size + j].setPosition(pos - crystalAtkAtHeroSprites[i * size + j].getWidth(),
						mSelectedTargets.get(i) * 91 - 12);
				crystalAtkAtHeroSprites[i * size + j].setVisible(false);
			}
			final int ind = i * size;
			// This array holds the three flicker steps. The variable is later reassigned for the
			// full sequence, which is safe because flickerModi already holds this array.
			IEntityModifier[] modifiers = new IEntityModifier[3];
			// Each step hides the previous frame and shows the next, so only one flicker frame is
			// visible at a time.
			IEntityModifier.IEntityModifierListener flickerStartListener = new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					crystalAtkAtHeroSprites[ind].setVisible(true);
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					crystalAtkAtHeroSprites[ind].setVisible(false);
					crystalAtkAtHeroSprites[ind + 1].setVisible(true);
				}
			};
			modifiers[0] = new DelayModifier(0.15f, flickerStartListener);
			ModifierListener flickerSecondListener = new ModifierListener() {
				@Override
				public void modifierFinished() {
					crystalAtkAtHeroSprites[ind + 1].setVisible(false);
					crystalAtkAtHeroSprites[ind + 2].setVisible(true);
				}
			};
			modifiers[1] = new DelayModifier(0.15f, flickerSecondListener);
			ModifierListener flickerEndListener = new ModifierListener() {
				@Override
				public void modifierFinished() {
					crystalAtkAtHeroSprites[ind + 2].setVisible(false);
				}
			};
			modifiers[2] = new DelayModifier(0.15f, flickerEndListener);
			IEntityModifier flickerModi = new SequenceEntityModifier(modifiers);

			crystalAtkAtHeroSprites[ind + 3].setPosition(400 - crystalAtkAtHeroSprites[ind + 3].getWidth(), 240
					- crystalAtkAtHeroSprites[ind + 3].getHeight());
			final Sprite movingSprite = crystalAtkAtHeroSprites[ind + 3];
			IEntityModifier movModi;
			if (isUserAttack) {
				IEntityModifier[] movePhases = new IEntityModifier[3];
				{
					IEntityModifier[] i1s = new IEntityModifier[4];
					i1s[0] = new ScaleAtModifier(0.2f, 0.21f, 0.36f, movingSprite.getWidth() / 2.0f,
							movingSprite.getHeight() / 2.0f);
					i1s[1] = new MoveXModifier(0.2f, 400 - movingSprite.getWidth() / 2, 480 - movingSprite.getWidth() / 2);
					// The crystal's centre y moves 240, then 210+15t, then 180+30t, then 60+91t
					// for target row t. For t = 1 that is 240, 225, 210, 151.
					i1s[2] = new MoveYModifier(0.2f, 240 - movingSprite.getHeight() / 2, 210 - movingSprite.getHeight() / 2 + mSelectedTargets.get(i) * 15);
					i1s[3] = new RotationAtModifier(0.2f, 0, -378, movingSprite.getWidth() / 2.0f, movingSprite.getWidth() / 2.0f);
					ParallelEntityModifier pEm1 = new ParallelEntityModifier(i1s);
					movePhases[0] = pEm1;
				}
				{
					IEntityModifier[] i2s = new IEntityModifier[4];
					i2s[0] = new MoveXModifier(0.35f, 480 - movingSprite.getWidth() / 2, 560 - movingSprite.getWidth() / 2);
					i2s[1] = new MoveYModifier(0.35f, 210 - movingSprite.getHeight() / 2 + mSelectedTargets.get(i) * 15, 180 - movingSprite.getHeight() / 2 + 30 * mSelectedTargets.get(i));
					i2s[2] = new RotationAtModifier(0.35f, -378, -806, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					i2s[3] = new ScaleAtModifier(0.35f, 0.36f, 0.68f, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					ParallelEntityModifier pEm1 = new ParallelEntityModifier(i2s);
					movePhases[1] = pEm1;
				}
				{
					IEntityModifier[] i5s = new IEntityModifier[4];
					// The user's crystal ends with its centre at x 740. The mirrored branch ends
					// at x 60.
					i5s[0] = new MoveXModifier(0.2f, 560 - movingSprite.getWidth() / 2, 800 - movingSprite.getWidth() / 2 - 60);
					i5s[1] = new MoveYModifier(0.2f, 180 - movingSprite.getHeight() / 2 + mSelectedTargets.get(i) * 30, 60 - movingSprite.getHeight() / 2 + 91 * mSelectedTargets.get(i));
					i5s[2] = new RotationAtModifier(0.2f, -819, -992, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					i5s[3] = new ScaleAtModifier(0.2f, 0.68f, 0.86f, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					ParallelEntityModifier pEm1 = new ParallelEntityModifier(i5s);
					movePhases[2] = pEm1;
				}
				movModi = new SequenceEntityModifier(movePhases);
			} else {
				IEntityModifier[] movePhases = new IEntityModifier[3];
				{
					IEntityModifier[] i1s = new IEntityModifier[4];
					i1s[0] = new ScaleAtModifier(0.2f, 0.21f, 0.36f, movingSprite.getWidth() / 2.0f,
							movingSprite.getHeight() / 2.0f);
					i1s[1] = new MoveXModifier(0.2f, 400 - movingSprite.getWidth() / 2, 320 - movingSprite.getWidth() / 2);
					i1s[2] = new MoveYModifier(0.2f, 240 - movingSprite.getHeight() / 2, 210 - movingSprite.getHeight() / 2 + mSelectedTargets.get(i) * 15);
					i1s[3] = new RotationAtModifier(0.2f, 0, -378, movingSprite.getWidth() / 2.0f, movingSprite.getWidth() / 2.0f);
					ParallelEntityModifier pEm1 = new ParallelEntityModifier(i1s);
					movePhases[0] = pEm1;
				}
				{
					IEntityModifier[] i2s = new IEntityModifier[4];
					i2s[0] = new MoveXModifier(0.35f, 320 - movingSprite.getWidth() / 2,  240 - movingSprite.getWidth() / 2);
					i2s[1] = new MoveYModifier(0.35f, 210 - movingSprite.getHeight() / 2 + mSelectedTargets.get(i) * 15, 180 - movingSprite.getHeight() / 2 + 30 * mSelectedTargets.get(i));
					i2s[2] = new RotationAtModifier(0.35f, -378, -806, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					i2s[3] = new ScaleAtModifier(0.35f, 0.36f, 0.68f, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					ParallelEntityModifier pEm1 = new ParallelEntityModifier(i2s);
					movePhases[1] = pEm1;
				}
				{
					IEntityModifier[] i5s = new IEntityModifier[4];
					i5s[0] = new MoveXModifier(0.2f, 240 - movingSprite.getWidth() / 2, -movingSprite.getWidth() / 2 + 60);
					i5s[1] = new MoveYModifier(0.2f, 180 - movingSprite.getHeight() / 2 + mSelectedTargets.get(i) * 30, 60 - movingSprite.getHeight() / 2 + 91 * mSelectedTargets.get(i));
					i5s[2] = new RotationAtModifier(0.2f, -819, -992, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					i5s[3] = new ScaleAtModifier(0.2f, 0.68f, 0.86f, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					ParallelEntityModifier pEm1 = new ParallelEntityModifier(i5s);
					movePhases[2] = pEm1;
				}
				movModi = new SequenceEntityModifier(movePhases);
			}
			ModifierListener showListener = new ModifierListener() {
				@Override
				public void modifierFinished() {
					movingSprite.setVisible(true);
				}
			};
			IEntityModifier delayModi = new DelayModifier(0.45f, showListener);
			modifiers = new IEntityModifier[5];
			modifiers[0] = delayModi;
			modifiers[1] = movModi;
			ModifierListener hideListener = new ModifierListener() {
				@Override
				public void modifierFinished() {
					movingSprite.setVisible(false);
				}
			};
			// The 0.01s delays exist only to run a callback between two steps of the sequence.
			modifiers[2] = new DelayModifier(0.01f, hideListener);
			modifiers[3] = flickerModi;
			ModifierListener cleanupListener = new ModifierListener() {
				@Override
				public void modifierFinished() {
					for (int k = ind; k < ind + size; k++) {
						removeSpriteOnUpdateThread(crystalAtkAtHeroSprites[k]);
					}
				}
			};
			modifiers[4] = new DelayModifier(0.01f, cleanupListener);
			// All timing runs on the moving crystal. It waits 0.45s, then is shown, flies for
			// 0.75s, then is hidden. The three frames then flicker for 0.15s each, and all four
			// sprites are detached. With the two 0.01s steps this totals 1.67s, so nothing else
			// drives the flicker frames.
			movingSprite.registerEntityModifier(new SequenceEntityModifier(modifiers));

			// The sprites are hidden before attaching, so none shows until its modifier callback
			// turns it on.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					for (int k = ind; k < ind + size; k++) {
						crystalAtkAtHeroSprites[k].setVisible(false);
						attachChild(crystalAtkAtHeroSprites[k]);
					}
				}
			});
		}
	}

	/**
	 * The sprite is built once and reused. The final local lets the anonymous classes reach it.
	 */
	private void heroSkillBigFire(boolean isUserAttack, int type) {
		if (bigFireSpriteBySkill == null) {
			bigFireSpriteBySkill = new Sprite(0, 0, resource.getTextureRegion("h02.png"));
		}
		final Sprite  bigFireSprite = bigFireSpriteBySkill;
		bigFireSprite.setPosition(400 - bigFireSprite.getWidth() / 2, 240 - bigFireSprite.getHeight() / 2);
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				bigFireSprite.detachSelf();
				attachChild(bigFireSprite);
			}
		});
		// It grows while turning for 0.3s, spins for 1.1s, then shrinks while turning for 0.4s,
		// 1.8s in all. Every rotation continues from the previous end angle, so the spin has no
		// jump.
		IEntityModifier modifier = new SequenceEntityModifier(new ParallelEntityModifier(new ScaleAtModifier(0.3f, 0.38f, 1.0f,  bigFireSprite.getWidth() / 2.0f,  bigFireSprite.getHeight() / 2.0f),
				       new RotationAtModifier(0.3f, 0.0f,-254,  bigFireSprite.getWidth() / 2.0f,  bigFireSprite.getHeight() / 2.0f)), 
				new RotationAtModifier(1.1f, -254,-1452,  bigFireSprite.getWidth() / 2.0f,  bigFireSprite.getHeight() / 2.0f),	
				new ParallelEntityModifier(new ScaleAtModifier(0.4f, 1.00f, 0.21f,  bigFireSprite.getWidth() / 2.0f,  bigFireSprite.getHeight() / 2.0f),
				       new RotationAtModifier(0.4f, -1452.0f,-2032,  bigFireSprite.getWidth() / 2.0f,  bigFireSprite.getHeight() / 2.0f)));
		bigFireSprite.registerEntityModifier(modifier);
		// The listener is added after registration. It still fires, because the sequence only
		// finishes on a later update.
		modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						 bigFireSprite.detachSelf();
					}
				});
			}
		});
		// The type argument is only passed through to the small fire attack, which starts at the
		// same time as the big fire.
		smallFireSkillAttack(isUserAttack, type);
	}
}
