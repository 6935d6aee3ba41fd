package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.FightingTeam;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.ui.UiTools;
import java.util.ArrayList;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Battle view that also drives the first-battle tutorial through roundCount and reacts to game
 * events for entrusted play.
 */
public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener,
		GameEventListener {

	private int mSelfXGValue;
	private int mEnemyXGvalue;
	private boolean isAnimating;
	private boolean mIsSelfSkillAttack;

	private AndviewContainer mBackGroundSprite; // 背景Sprite

	private FightScene mFightScene;

	private MapPlayer mMapPlayer;

	private int roundCount;
	private AnimButton mSkipBtn;

	private boolean isFirstBattle;
	private AndviewContainer talkContainer;
	private ArrayList<AvatarSprite> ourHeros;
	private FightingTeam mPlayer;
	private ArrayList<Boolean> mSelfHeroLived;
	private ArrayList<FlopBattleHeroCard> mSelfHeroCards;
	private ArrayList<AvatarFigure> mSelfAvatarFigures;
	private int[] anyCnt;
	// 教学提示
	private AndviewContainer firstBattleHintView;
	private AndviewContainer highLayerContainer;

	/**
	 * Handles only ACTION_UP, and only in the first battle. Returns true when the tap started a
	 * tutorial step.
	 */
	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY,
			AndView pTouchArea) {
		boolean flag = false;
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_UP:
			AndLog.d("FlopBattleAndViewContainer", "click detected! cancel long time no touch prompt");
			// 对话
			if (isFirstBattle) {
				// Taps only advance the tutorial while the dialogue is showing; the tap that hides
				// it starts the step for the current round. A false return leaves the event
				// unconsumed.
				if (talkContainer == null) {
					flag = false;
					break;
				} else if (talkContainer.isVisible()) {
					if (roundCount == 2) {
						AndLog.d("FlopBattleAndViewContainer", "dialogue roundCount == 2");
					} else if (roundCount == 3) {
						AndLog.d("FlopBattleAndViewContainer", "dialogue roundCount == 3");
					}
					talkContainer.setVisible(false);
				} else {
					break;
				}
				if (roundCount == 1) {
					// anyCnt[n] lets each round's tutorial step run only once; anyCnt needs at
					// least four entries.
					if (anyCnt[1] == 0) {
						anyCnt[1]++;
						registerAllTouchArea();
					}
				}

				else if (roundCount == 2) {
					if (anyCnt[2] == 0) {
						anyCnt[2]++;
						flag = true;

						unregisterAllTouchArea();

						// Slot 0 gets the player's assistant at skill level 1 and the player's own
						// figure is appended. mSelfHeroCards must already hold two cards.
						AssistantFigure ass = (AssistantFigure) mPlayer.getAvatarFigure(1);
						ass.setmSkillLevel(1);
						mSelfAvatarFigures.set(0, ass);
						mSelfAvatarFigures.add(mPlayer.getAvatarFigure());
						mSelfHeroLived.add(true);

						// Swaps the first two sprites, e.g. [a, b] becomes [b, a].
						AvatarSprite as = ourHeros.get(0);
						ourHeros.set(0, ourHeros.get(1));
						ourHeros.set(1, as);

						// The rebuild runs 0.85 s after registration, after the disappear
						// modifiers below have been started.
						IEntityModifier d2 = new DelayModifier(0.85f, new ModifierListener() {
							@Override
							public void modifierFinished() {
								mSelfHeroCards.get(0).setPosition(mSelfHeroCards.get(1));
								final FlopBattleHeroCard old = mSelfHeroCards.get(1);
								mSelfHeroCards.set(1, mSelfHeroCards.get(0));
								// The detach is deferred to the update thread so the entity tree
								// is not changed while the engine walks it.
								GameContext.getEngine().runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										old.detachSelf();
									}
								});
								int lif = mSelfAvatarFigures.get(0).getTotalAttrib(Player.Attrib.life);
								// The new slot 0 card is the only one registered for touch, so the
								// tutorial tap can only land on it.
								FlopBattleHeroCard heroCard = new FlopBattleHeroCard(90, 91,
										false, ourHeros.get(0), lif, true, mFightScene, mSelfAvatarFigures.get(0));
								heroCard.setTouchEventListener(new TouchEventListener() {
									@Override
									public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
											float pTouchAreaLocalX, float pTouchAreaLocalY, AndView pTouchArea) {
										if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
											AndLog.d("FlopBattleAndViewContainer", "avatarcard roundcount == 2");

											// A tap reports the step to the server, then releases
											// slot 0's skill.
											LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(),
													(byte) 104);
											FlopBattleAndViewContainer.this.heroCardClicked(true, 0);
										}
										return true;
									}
								});
								heroCard.setPosition(8f, 9f);
								heroCard.resetAvatarSprite();
								mBackGroundSprite.attachChild(heroCard);
								mSelfHeroCards.set(0, heroCard);

								mSelfHeroCards.get(0).changeFightingState(AvatarAction.stop);
								mSelfHeroCards.get(0).registerEntityModifier(
										getHeroCardAppearModifier(mSelfHeroCards.get(0)));

								mSelfHeroCards.get(1).changeFightingState(AvatarAction.stop);
								mSelfHeroCards.get(1).registerEntityModifier(
										getHeroCardAppearModifier(mSelfHeroCards.get(1)));
								mSelfHeroCards.get(1).setVisible(true);

								heroCard.changeFightingState(AvatarAction.prepare);
								heroCard.setSkillEnable(true);

								mSelfHeroCards.get(0).setVisible(true);
								mSelfHeroCards.get(1).setVisible(true);
								registerTouchArea(mSelfHeroCards.get(0));
							}
						});

						mSelfHeroCards.get(0).registerEntityModifier(
								getHeroCardDisappearModifier(mSelfHeroCards.get(0)));
						mSelfHeroCards.get(1).registerEntityModifier(
								getHeroCardDisappearModifier(mSelfHeroCards.get(1)));
						mBackGroundSprite.registerEntityModifier(d2);

						showClickHeroCardHint(0, true);
					}
				}

				else if (roundCount == 3) {
					if (anyCnt[3] == 0) {
						anyCnt[3]++;
						unregisterAllTouchArea();
						flag = true;

						// Slot 0 gets assistant 27 with quality 100 and skill level 7, followed by
						// the player's two figures. mSelfHeroCards must already hold three cards.
						final AssistantFigure dongz = GameContext.getAssistantsDatabase().getAssistantFigureById(27);
						dongz.setQuanlity(100);
						dongz.setmSkillLevel(7);
						mSelfAvatarFigures.set(0, dongz);
						mSelfAvatarFigures.set(1, mPlayer.getAvatarFigure(0));
						mSelfAvatarFigures.add(mPlayer.getAvatarFigure(1));
						mSelfHeroLived.add(true);

						final AvatarSprite dzSprit = new AvatarSprite(dongz);
						AvatarSprite as = ourHeros.get(0);
						ourHeros.set(0, dzSprit);
						// With ourHeros [a, b] this gives [dzSprit, a, b]: b is copied to slot 2
						// before slot 1 is overwritten with a.
						ourHeros.add(ourHeros.get(1));
						ourHeros.set(1, as);

						IEntityModifier d2 = new DelayModifier(0.85f, new ModifierListener() {
							@Override
							public void modifierFinished() {
								// Each card takes its right neighbour's position before the slots
								// are shifted. Slot 2's card is kept in old first so it can still
								// be detached.
								mSelfHeroCards.get(0).setPosition(mSelfHeroCards.get(1));
								mSelfHeroCards.get(1).setPosition(mSelfHeroCards.get(2));
								final FlopBattleHeroCard old = mSelfHeroCards.get(2);
								mSelfHeroCards.set(2, mSelfHeroCards.get(1));
								mSelfHeroCards.set(1, mSelfHeroCards.get(0));
								GameContext.getEngine().runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										old.detachSelf();
									}
								});

								FlopBattleHeroCard heroCard = new FlopBattleHeroCard(90, 91,
										false, dzSprit, dongz.getAttrib(Player.Attrib.life), true, mFightScene,
										mSelfAvatarFigures.get(0));
								heroCard.setTouchEventListener(new TouchEventListener() {
									@Override
									public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
											float pTouchAreaLocalX, float pTouchAreaLocalY, AndView pTouchArea) {
										if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
											AndLog.d("FlopBattleAndViewContainer", "avatarcard roundcount == 3");
											LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(),
													(byte) 106);

											FlopBattleAndViewContainer.this.heroCardClicked(true, 0);
										}
										return true;
									}
								});
								heroCard.setPosition(8f, 9f);
								heroCard.resetAvatarSprite();
								mBackGroundSprite.attachChild(heroCard);
								mSelfHeroCards.set(0, heroCard);

								for (int i = 0; i < 3; i++) {
									mSelfHeroCards.get(i).changeFightingState(AvatarAction.none);
									mSelfHeroCards.get(i).registerEntityModifier(
											getHeroCardAppearModifier(mSelfHeroCards.get(i)));
								}

								heroCard.changeFightingState(AvatarAction.prepare);

								heroCard.setSkillEnable(true);
								mSelfHeroCards.get(0).setVisible(true);
								mSelfHeroCards.get(1).setVisible(true);
								mSelfHeroCards.get(2).setVisible(true);

								registerTouchArea(mSelfHeroCards.get(0));
							}
						});

						for (int i = 0; i < 3; i++) {
							mSelfHeroCards.get(i).registerEntityModifier(
									getHeroCardDisappearModifier(mSelfHeroCards.get(i)));
						}
						mBackGroundSprite.registerEntityModifier(d2);

						showClickHeroCardHint(0, true);
					}
				}

				else {
					// Past round 3, every tap reports to the server and hides the dialogue.
					// Results are shown only on a win.
					flag = true;
					LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 108);
					talkContainer.setVisible(false);
					if (getIfWin(false)) {
						// Shifts every list down one slot and drops the last one, e.g. [dz, a, b]
						// becomes [a, b].
						ourHeros.set(0, ourHeros.get(1));
						ourHeros.set(1, ourHeros.get(2));
						ourHeros.remove(2);
						// The int literal picks remove(int index), so this drops the entry at
						// index 2, not a Boolean value.
						mSelfHeroLived.remove(2);
						mSelfAvatarFigures.set(0, mSelfAvatarFigures.get(1));
						mSelfAvatarFigures.set(1, mSelfAvatarFigures.get(2));
						mSelfAvatarFigures.remove(2);
						mMapPlayer.setFromStage(false);
						getPrizeAndShowResult();
					}
				}
			}
			break;
		}
		return flag;
	}

	/**
	 * Creates the hint once, then reuses it; pos indexes mSelfHeroCards.
	 */
	private void showClickHeroCardHint(int pos, boolean visible) {

		if (firstBattleHintView == null) {
			firstBattleHintView = UiTools.createGuidanceBackGroundContent(128.0f, 45.0f,
					(byte) 5, "点击释放技能");
			// Only the attach is deferred; position and visibility below are set on the object at
			// once.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					highLayerContainer.attachChild(firstBattleHintView);

				}
			});
		}
		if (visible) {
			// Puts the hint just right of the card, centred vertically; e.g. card height 100 and
			// hint height 40 give y = 30.
			firstBattleHintView.setPosition(mSelfHeroCards.get(pos).getWidth(), mSelfHeroCards.get(pos).getHeight()
					/ 2 - firstBattleHintView.getHeight() / 2);
			// Only the hinted card stays touchable while the hint shows.
			unregisterAllTouchArea();
			registerTouchArea(mSelfHeroCards.get(pos));
		}
		firstBattleHintView.setVisible(visible);
	}

	public void setFirstBattle(boolean b) {
		AndLog.d("FlopBattleAndViewContainer", "set first battle " + b);
		this.isFirstBattle = b;
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.player_upgrade) {
			// Above level 20 the skip button's modifiers are cleared, on the engine thread.
			if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) > 20) {
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

					@Override
					public void run() {
						mSkipBtn.clearEntityModifiers();
					}
				});

			}

		}
		if (event == GameEvent.start_entrust) {
			fireFighting(false);
		} else if (event == GameEvent.round_over) {
			// Enemy goes first only when its value is strictly higher; a tie counts as self first.
			if (mSelfXGValue < mEnemyXGvalue) {// 对方先
				int selfSkillIndex = getSelfSkillIndex();
				// The player is left to act only when not entrusted and a skill is ready (index
				// not -1). Otherwise the round plays out automatically.
				if (!AISystem.getInstance().isEntrusted() && selfSkillIndex != -1) {
					isAnimating = false;
				} else {// 托管自动释放
					if (selfSkillIndex != -1) {
						mIsSelfSkillAttack = true;
						selfReleaseSkill(selfSkillIndex);
					} else {

						// With no ready skill, the automatic attack starts after 0.5 s.
						FlopBattleAndViewContainer.getInstance().registerEntityModifier(
								new DelayModifier(0.5f, new IEntityModifier.IEntityModifierListener() {

									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
									}

									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
										selfAutoFireFight();
									}
								}));
					}
				}
			} else {// 己方先
				roundStartAnimation();
				int selfSkillIndex = getSelfSkillIndex();
				if (!AISystem.getInstance().isEntrusted() && selfSkillIndex != -1) {// 不托管
					isAnimating = false;
				} else {
					// When self goes first, automatic play fires 1 s after the round start
					// animation begins.
					IEntityModifier mod = new DelayModifier(1, new ModifierListener() {
						@Override
						public void modifierFinished() {
							fireFighting(true);
						}
					});

					mBackGroundSprite.registerEntityModifier(mod);
				}
			}
		}

	}

}
