package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.NumberEntity;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.util.modifier.IModifier;

// Round start handling: star bookkeeping, choice of the heroes going to war, the round start
// animation and the talk dialogue shown in the first battle.
public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener, GameEventListener {
    private AndviewContainer addStarsContainer;
    private int chiefIndex;
    private boolean isFirstBattle;
    private AndviewContainer mBackGroundSprite;
    private int mEnemyAtkExternal;
    private byte mEnemyHeroToWarIndex;
    private FightScene mFightScene;
    private boolean mIsSelfSkillAttack;
    private byte mLeftCardNum;
    private MapPlayer mMapPlayer;
    private AndButton3 mRoundStartAniMaskButton;
    private byte mSelfHeroToWarIndex;
    private int roundCount;
    private Sprite roundStartSprite;
    private ChangeableText saysText;
    private ChangeableText speakerText;
    private Sprite[] starSprite;
    private AndviewContainer talkContainer;
    private Sprite talkerSprite;
    private boolean isRoundOver;
    private boolean isRoundOver1;
    private ArrayList<Boolean> mSelfHeroLived;
    private ArrayList<Boolean> mEnemyHeroLived;
    private final ResourceFacade resource;
    private ArrayList<FlopBattleHeroCard> mSelfHeroCards;
    private ArrayList<FlopBattleHeroCard> mEnemyHeroCards;
    private boolean releaseSkillHint;
    private int openCardsNum;
    private boolean allFlopCardCanTouch;
    private boolean ourHeroReleaseSkillReady;
    private long mRoundStartAniMaskButtonLastTimeClicked;
    private Sprite mNormalStartSprite;
    private int mSelfStarCount;
    private NumberEntity mSelfArmyStarCount;
    private int mEnemyStarCount;
    private AndviewContainer highLayerContainer;

    /**
     * Centres targ horizontally on src and aligns their bottom edges. For src x=100, width 200 and
     * targ width 50, targ x is 175.
     */
    private static void setSameCenter(Sprite targ, Sprite src) {
        targ.setPosition((src.getX()+(src.getWidth()/2))-(targ.getWidth()/2), src.getY()+src.getHeight()-targ.getHeight());
    }

    private void addStarsPerRound() {
        // A living chief earns 11 stars a round and a dead one 5. The enemy side uses
        // mMapPlayer.getOrderInWar() as its chief index. The self side adjusts the display by an
        // offset, while the enemy side sets its display to the full running total.
        if (((Boolean) this.mSelfHeroLived.get(this.chiefIndex)).booleanValue()) {
            offsetSelfStarNum(11);
            this.mSelfStarCount += 11;
        } else {
            offsetSelfStarNum(5);
            this.mSelfStarCount += 5;
        }
        if (((Boolean) this.mEnemyHeroLived.get(this.mMapPlayer.getOrderInWar())).booleanValue()) {
            this.mEnemyStarCount += 11;
            setEnemyStarNum(this.mEnemyStarCount);
            return;
        }
        this.mEnemyStarCount += 5;
        setEnemyStarNum(this.mEnemyStarCount);
    }

    protected void roundStartAnimation() {
        this.roundCount++;
        // From the second round, when getFromEscortOrRob() is 2, the normal start sprite replaces
        // the banner.
        if (this.roundCount == 2 && this.mFightScene.getFromEscortOrRob() == 2) {
            this.roundStartSprite = this.mNormalStartSprite;
            if (!this.roundStartSprite.hasParent()) {
                attachChild(this.roundStartSprite);
            }
        }
        int i = 0;
        this.openCardsNum = 0;
        // Brings the liveness flags in line with the cards. A card shown dead forces its flag to
        // false. A flag is only ever cleared here, never set back to alive. The card lists must be
        // at least as long as the flag lists.
        for (i = 0; i < this.mEnemyHeroLived.size(); i++) {
            if (((FlopBattleHeroCard) this.mEnemyHeroCards.get(i)).isDied() && ((Boolean) this.mEnemyHeroLived.get(i)).booleanValue()) {
                AndLog.e("FlopBattleAndViewContainer", "error: 显示已经死亡但是后台记录为存活! round=" + this.roundCount);
                this.mEnemyHeroLived.set(i, Boolean.valueOf(false));
            }
        }
        for (i = 0; i < this.mSelfHeroLived.size(); i++) {
            if (((FlopBattleHeroCard) this.mSelfHeroCards.get(i)).isDied() && ((Boolean) this.mSelfHeroLived.get(i)).booleanValue()) {
                AndLog.e("FlopBattleAndViewContainer", "error: 显示已经死亡但是后台记录为存活! round=" + this.roundCount);
                this.mSelfHeroLived.set(i, Boolean.valueOf(false));
            }
        }
        unregisterAllTouchArea();
        // After a self skill attack the same self hero stays at war if still alive. Otherwise the
        // next living self hero is picked. The enemy at the same index fights it if alive;
        // otherwise calcNextEnemyHero(-1) chooses.
        if (this.mIsSelfSkillAttack) {
            if (((Boolean) this.mSelfHeroLived.get(this.mSelfHeroToWarIndex)).booleanValue()) {
                if (this.mSelfHeroToWarIndex < this.mEnemyHeroLived.size() && ((Boolean) this.mEnemyHeroLived.get(this.mSelfHeroToWarIndex)).booleanValue()) {
                    this.mEnemyHeroToWarIndex = this.mSelfHeroToWarIndex;
                } else {
                    this.mEnemyHeroToWarIndex = calcNextEnemyHero((byte) -1);
                }
            } else {
                this.mSelfHeroToWarIndex = calcNextSelfHero(this.mSelfHeroToWarIndex);
                if (this.mSelfHeroToWarIndex < this.mEnemyHeroLived.size() && ((Boolean) this.mEnemyHeroLived.get(this.mSelfHeroToWarIndex)).booleanValue()) {
                    this.mEnemyHeroToWarIndex = this.mSelfHeroToWarIndex;
                } else {
                    this.mEnemyHeroToWarIndex = calcNextEnemyHero((byte) -1);
                }
            }
        } else {
            this.mSelfHeroToWarIndex = calcNextSelfHero(this.mSelfHeroToWarIndex);
            if (this.mSelfHeroToWarIndex < this.mEnemyHeroLived.size() && ((Boolean) this.mEnemyHeroLived.get(this.mSelfHeroToWarIndex)).booleanValue()) {
                this.mEnemyHeroToWarIndex = this.mSelfHeroToWarIndex;
            } else {
                this.mEnemyHeroToWarIndex = calcNextEnemyHero((byte) -1);
            }
            // Stars are added only in normal rounds, never after a skill attack.
            addStarsPerRound();
        }
        AndLog.d("FlopBattleAndViewContainer", "round start: " + this.mSelfHeroToWarIndex + ", " + this.mEnemyHeroToWarIndex);
        refreshHeroCardExpress();
        // A one-shot guide shown after the round that set isRoundOver1. It is skipped while the AI
        // is entrusted.
        if (this.isRoundOver1) {
            this.isRoundOver1 = false;
            AndLog.d("FlopBattle", "showliqueskill");
            if (!AISystem.getInstance().isEntrusted()) {
                GuideSystem.getInstance().setCurrentGuideId(313);
                GuideSystem.getInstance().show();
            }
        }
        // Hints are refreshed on the update thread. The enemy external attack is zeroed before its
        // hint is redrawn.
        GameContext.getEngine().runOnUpdateThread(new Runnable() {
            public void run() {
                FlopBattleAndViewContainer.this.showSelfAtkExternalHint(true);
                FlopBattleAndViewContainer.this.mEnemyAtkExternal = 0;
                FlopBattleAndViewContainer.this.showEnemyAtkExternalHint(true);
                if (FlopBattleAndViewContainer.this.isRoundOver) {
                    FlopBattleAndViewContainer.this.isRoundOver = false;
                    if (!AISystem.getInstance().isEntrusted()) {
                        FlopBattleAndViewContainer.this.createStageGudieView1();
                    }
                }
            }
        });
        // Each round starts with 6 cards left.
        this.mLeftCardNum = (byte) 6;
        // The badge matches addStarsPerRound: +11 if the chief lives, +5 if not. Both are hidden
        // after a skill attack because no stars were added.
        if (this.mIsSelfSkillAttack) {
            this.starSprite[0].setVisible(false);
            this.starSprite[1].setVisible(false);
        } else {
            if (!((Boolean) this.mSelfHeroLived.get(this.chiefIndex)).booleanValue()) {
                this.starSprite[1].setVisible(true);
                this.starSprite[0].setVisible(false);
            } else {
                // The badge is built once and attached to the banner, centred horizontally and 115
                // px down.
                if (this.addStarsContainer == null) {
                    this.starSprite = new Sprite[2];
                    this.starSprite[0] = new Sprite(0.0f, 0.0f, this.resource.getTextureRegion("zd_+11.png"));
                    this.starSprite[1] = new Sprite(0.0f, 0.0f, this.resource.getTextureRegion("zd_+5.png"));
                    this.addStarsContainer = new AndviewContainer((float) this.starSprite[0].getWidth(), 50.0f);
                    this.addStarsContainer.setPosition((this.roundStartSprite.getWidth() - this.addStarsContainer.getWidth()) / 2.0f, 115.0f);
                    this.addStarsContainer.attachChild(this.starSprite[0]);
                    this.addStarsContainer.attachChild(this.starSprite[1]);
                    this.roundStartSprite.attachChild(this.addStarsContainer);
                }
                this.starSprite[0].setVisible(true);
                this.starSprite[1].setVisible(false);
            }
        }
        // Parks the banner fully off the left edge before each animation.
        this.roundStartSprite.setPosition(-this.roundStartSprite.getWidth() - 49.0f, 178.0f);
        this.roundStartSprite.setVisible(true);
        if (this.mRoundStartAniMaskButton == null) {
            this.mRoundStartAniMaskButton = getRoundStartAniMaskButton();
        }
        AndLog.d("FlopBattle", new StringBuilder("!mIsSelfSkillAttack:").append(!this.mIsSelfSkillAttack).toString());
        if (!this.mIsSelfSkillAttack) {
            // Slides in from far left to 190 in 0.3 s, drifts to 266 over 0.75 s, then leaves to
            // 890 in 0.3 s, about 1.36 s in all. It starts 49 px left of the position set above,
            // so the whole sprite begins off screen.
            IEntityModifier modifier = new SequenceEntityModifier(new DelayModifier(0.01f), new MoveXModifier(0.3f, this.roundStartSprite.getX() - 49.0f, 190.0f), new MoveXModifier(0.75f, 190.0f, 266.0f), new MoveXModifier(0.3f, 266.0f, 890.0f));
            this.roundStartSprite.registerEntityModifier(modifier);
            // The listener is added after registration. It still sees the start because modifiers
            // only advance on the next engine update.
            modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
                public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {
                    MyMusicManager.getInstance().play(MyMusicManager.ROUND_START);
                    // Scene graph and touch area changes are posted to the update thread rather
                    // than done inside the modifier callback.
                    GameContext.getEngine().runOnUpdateThread(new Runnable() {
                        public void run() {
                            // Detaching first makes the mask the last child, drawn above the rest,
                            // and keeps it from being attached twice when rounds repeat.
                            FlopBattleAndViewContainer.this.mRoundStartAniMaskButton.detachSelf();
                            FlopBattleAndViewContainer.this.attachChild(FlopBattleAndViewContainer.this.mRoundStartAniMaskButton);
                            FlopBattleAndViewContainer.this.registerTouchArea(FlopBattleAndViewContainer.this.mRoundStartAniMaskButton);
                        }
                    });
                }

                // The mask is removed and its touch area unregistered once the banner has left.
                // The cards are then refreshed to the new heroes at war.
                public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {
                    GameContext.getEngine().runOnUpdateThread(new Runnable() {
                        public void run() {
                            FlopBattleAndViewContainer.this.mRoundStartAniMaskButton.detachSelf();
                            FlopBattleAndViewContainer.this.unRegisterTouchArea(FlopBattleAndViewContainer.this.mRoundStartAniMaskButton);
                        }
                    });
                    FlopBattleAndViewContainer.this.refreshHeroCardExpress();
                }
            });
        } else {
            refreshHeroCardExpress();
            MyMusicManager.getInstance().play(MyMusicManager.ROUND_START);
        }
        // Cleared here so the next round counts as normal unless a skill attack sets it again.
        this.mIsSelfSkillAttack = false;
        // The first battle plays a scripted talk over rounds 1 to 3. Each of those rounds keeps
        // touch disabled and shows the dialogue after a 0.3 s delay on the background.
        if (this.isFirstBattle) {
            if (this.talkContainer == null) {
                Sprite textbg = new Sprite(0.0f, 0.0f, this.resource.getTextureRegion("talk_grey_background.png"));
                this.talkContainer = new AndviewContainer(800.0f, (float) textbg.getHeight());
                this.talkContainer.attachChild(textbg);
                this.speakerText = new ChangeableText(200.0f, 24.0f, ResourceFacade.font_white_22, "\u5f20\u8fbd:         ");
                this.talkContainer.attachChild(this.speakerText);
                this.saysText = new ChangeableText(0.0f, 0.0f, ResourceFacade.font_white_22, "\u554a\u554a\u554a\u554a\u554a\u554akkkkkkkkkkkkkkddddd\n\u554a\u554a\u554a\u554a\u554a\u554addddddddddddddddd");
                this.saysText.setPosition(this.speakerText.getX() + 20.0f, this.speakerText.getY() + this.speakerText.getHeight());
                this.talkContainer.attachChild(this.saysText);
                this.talkContainer.setPosition(0.0f, 322.0f);
                this.talkContainer.setVisible(false);
                this.highLayerContainer.attachChild(this.talkContainer);
            }
            if (this.roundCount == 1) {
                unregisterAllTouchArea();
                this.talkerSprite = new Sprite(0.0f, -38.0f, this.resource.getTextureRegion("cg_talk_daxiaojie.png"));
                this.talkContainer.attachChild(this.talkerSprite);
                mBackGroundSprite.registerEntityModifier(new DelayModifier(0.3f, new ModifierListener() {
                    public void modifierFinished() {
                        String nickName = GameContext.getUser().getNickName();
                        FlopBattleAndViewContainer.this.speakerText.setText(new StringBuilder(String.valueOf(nickName)).append("(主将):").toString());
                        FlopBattleAndViewContainer.this.saysText.setText(FlopBattleAndViewContainer.wordsString[0]);
                        FlopBattleAndViewContainer.this.talkContainer.setVisible(true);
                    }
                }));
            } else if (this.roundCount == 2) {
                unregisterAllTouchArea();
                GameContext.getEngine().runOnUpdateThread(new Runnable() {
                    public void run() {
                        if (FlopBattleAndViewContainer.this.talkerSprite != null) {
                            FlopBattleAndViewContainer.this.talkerSprite.detachSelf();
                        }
                        String texture = "";
                        String assi = "";
                        switch (GameContext.getUser().getAvatarFigure().getGroup()) {
                            case 0:
                                texture = "cg_talk_zhangliao.png";
                                assi = "张辽";
                                break;
                            case 1:
                                texture = "cg_talk_machao.png";
                                assi = "马超";
                                break;
                            case 2:
                                texture = "cg_talk_zhoutai.png";
                                assi = "周泰";
                                break;
                        }
                        FlopBattleAndViewContainer.this.talkerSprite = new Sprite(0.0f, -38.0f, FlopBattleAndViewContainer.this.resource.getTextureRegion(texture));
                        // Flipped so this speaker faces the other way from the round 1 talker.
                        FlopBattleAndViewContainer.this.talkerSprite.setFlippedHorizontal(true);
                        FlopBattleAndViewContainer.this.talkContainer.attachChild(FlopBattleAndViewContainer.this.talkerSprite);
                        FlopBattleAndViewContainer.this.speakerText.setText(new StringBuilder(String.valueOf(assi)).append(":").toString());
                    }
                });
                mBackGroundSprite.registerEntityModifier(new DelayModifier(0.3f, new ModifierListener() {
                    public void modifierFinished() {
                        FlopBattleAndViewContainer.this.saysText.setText(FlopBattleAndViewContainer.wordsString[1]);
                        FlopBattleAndViewContainer.this.talkContainer.setVisible(true);
                    }
                }));
            } else if (this.roundCount == 3) {
                unregisterAllTouchArea();
                // Changes only the shown star number, not mSelfStarCount.
                offsetSelfStarNum(20);
                GameContext.getEngine().runOnUpdateThread(new Runnable() {
                    public void run() {
                        if (FlopBattleAndViewContainer.this.talkerSprite != null) {
                            FlopBattleAndViewContainer.this.talkerSprite.detachSelf();
                        }
                        FlopBattleAndViewContainer.this.talkerSprite = new Sprite(0.0f, -38.0f, FlopBattleAndViewContainer.this.resource.getTextureRegion("cg_talk_BLdongzhuo.png"));
                        FlopBattleAndViewContainer.this.talkContainer.attachChild(FlopBattleAndViewContainer.this.talkerSprite);
                    }
                });
                mBackGroundSprite.registerEntityModifier(new DelayModifier(0.3f, new ModifierListener() {
                    public void modifierFinished() {
                        FlopBattleAndViewContainer.this.speakerText.setText("暴力董卓(S无双)：");
                        FlopBattleAndViewContainer.this.saysText.setText(FlopBattleAndViewContainer.wordsString[2]);
                        FlopBattleAndViewContainer.this.talkContainer.setVisible(true);
                    }
                }));
            }
        } else {
            // Finds the first living self hero with a skill whose star cost fits the shown star
            // number, and points at that card. If none fits, the hint is turned off.
            if (!AISystem.getInstance().isEntrusted() && this.releaseSkillHint) {
                this.ourHeroReleaseSkillReady = false;
                i = 0;
                while (i < this.mSelfHeroLived.size()) {
                    int need = ((FlopBattleHeroCard) this.mSelfHeroCards.get(i)).getStarCost();
                    int has = this.mSelfArmyStarCount.getNumber();
                    AndLog.d("FlopBattleAndViewContainer", "i=" + i + ", need=" + need + ", has=" + has);
                    if (((FlopBattleHeroCard) this.mSelfHeroCards.get(i)).isDied() || !((FlopBattleHeroCard) this.mSelfHeroCards.get(i)).hasSkill() || ((FlopBattleHeroCard) this.mSelfHeroCards.get(i)).getStarCost() > this.mSelfArmyStarCount.getNumber()) {
                        i++;
                    } else {
                        this.ourHeroReleaseSkillReady = true;
                        showClickHeroCardHint(i, true);
                        break;
                    }
                }
                if (!this.ourHeroReleaseSkillReady) {
                    showClickHeroCardHint(0, false);
                }
            }
            // Touch comes back after 0.4 s only when no skill hint is pending. While a hint is
            // shown, touch stays off from the unregister above. It is also skipped while entrusted
            // or when all flop cards can already be touched.
            if (!this.releaseSkillHint || !this.ourHeroReleaseSkillReady) {
                mBackGroundSprite.registerEntityModifier(new DelayModifier(0.4f, new ModifierListener() {
                    public void modifierFinished() {
                        if (!FlopBattleAndViewContainer.this.allFlopCardCanTouch && !AISystem.getInstance().isEntrusted()) {
                            FlopBattleAndViewContainer.this.registerAllTouchArea();
                        }
                    }
                }));
            }
        }
        AndLog.d("Result", "Self:" + this.mSelfHeroToWarIndex + "   Enemy:" + this.mEnemyHeroToWarIndex);
    }

    private AndButton3 getRoundStartAniMaskButton() {
        // A full-screen 800x480 button that catches every touch while the round start banner
        // moves. A click fast-forwards the banner out.
        AndButton3 m = new AndButton3(800.0f, 480.0f) {
            protected void onClick(AndButton3 pButton) {
                // Clicks less than 2000 ms apart are ignored. The stored time starts at 0, so the
                // first click always passes.
                if (System.currentTimeMillis() - FlopBattleAndViewContainer.this.mRoundStartAniMaskButtonLastTimeClicked >= 2000) {
                    FlopBattleAndViewContainer.this.mRoundStartAniMaskButtonLastTimeClicked = System.currentTimeMillis();
                    // This drops the running slide-in sequence. The replacement modifier's
                    // listener below repeats the same cleanup: detach the mask, unregister it and
                    // refresh the cards.
                    FlopBattleAndViewContainer.this.roundStartSprite.clearEntityModifiers();
                    // The skip duration scales with the distance still to travel, at 0.2 s per 578
                    // px measured to x = 844. From x = 266 that is 578 × 0.2 / 578 = 0.2 s, and
                    // from x = 0 it is about 0.29 s. The move then runs on to 890, off screen.
                    IEntityModifier modifier = new MoveXModifier((1.0f * (844.0f - FlopBattleAndViewContainer.this.roundStartSprite.getX())) * 0.2f / 578.0f, FlopBattleAndViewContainer.this.roundStartSprite.getX(), 890.0f);
                    FlopBattleAndViewContainer.this.roundStartSprite.registerEntityModifier(modifier);
                    modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
                        public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {
                        }

                        public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {
                            GameContext.getEngine().runOnUpdateThread(new Runnable() {
                                public void run() {
                                    FlopBattleAndViewContainer.this.mRoundStartAniMaskButton.detachSelf();
                                    FlopBattleAndViewContainer.this.unRegisterTouchArea(FlopBattleAndViewContainer.this.mRoundStartAniMaskButton);
                                }
                            });
                            FlopBattleAndViewContainer.this.refreshHeroCardExpress();
                        }
                    });
                    FlopBattleAndViewContainer.this.roundStartSprite.registerEntityModifier(modifier);
                }
            }
        };
        return m;
    }

    protected void onManagedDraw(GL10 pGL, Camera pCamera) {
        super.onManagedDraw(pGL, pCamera);
    }
}
