package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.persistance.MonsterPrizeDataTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import java.util.ArrayList;

/**
 * Battle view that tracks both sides' army totals and per-hero state; within one side, index i of
 * the lived flags, hero cards and avatar figures refers to the same hero, since skills use one
 * target index across all three lists.
 */
public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener,
        GameEventListener {

    private BattleReport mBattleReport;
    private int mSelfTotalArmy;
    /** 己方部队最大兵力 */
    private int mSelfCurrentMaxArmy;
    private int mEnemyTotalArmy;
    /**
     * Index into the acting side's avatar figures whose attack scales percentage-based skills; it
     * must be valid for whichever list skillAttack reads.
     */
    private int mSkillAssistantIndex;
    /** 己方英雄存活列表 */
    private ArrayList<Boolean> mSelfHeroLived;
    /** 敌方英雄存活列表 */
    private ArrayList<Boolean> mEnemyHeroLived;
    /** 己方英雄卡片列表 */
    private ArrayList<FlopBattleHeroCard> mSelfHeroCards;
    /** 敌方英雄卡片列表 */
    private ArrayList<FlopBattleHeroCard> mEnemyHeroCards;
    /** 己方英雄形象列表 */
    private ArrayList<AvatarFigure> mSelfAvatarFigures;
    /** 敌方英雄形象列表 */
    private ArrayList<AvatarFigure> mEnemyAvatarFigures;
    private MonsterPrizeDataTable mPrizeTable;
    private MapPlayer mMapPlayer;
    private boolean isFirstBattle;
    /**
     * Star counts are halved with integer division by skill type 3, so 5 becomes 2 and 1 becomes
     * 0.
     */
    private int mSelfStarCount;
    private int mEnemyStarCount;

    /**
     * 计算战斗奖励（经验、兵力补给、兵力损耗）
     */
    private void getPrize() {
        // 按战斗结果确定额外经验比例
        float external = 0;   // 额外经验比例系数
        // Any Result other than 0, 1 or 2 leaves the factor at 0, which makes stage experience 0.
        switch (mBattleReport.Result) {
            case 0:
                external = 1.5f;
                break;

            case 1:
                external = 1.0f;
                break;

            case 2:
                external = 0.5f;
                break;
        }

        // The first battle gets no prize changes at all; PrizeNumbers keeps whatever it already
        // held.
        if (!isFirstBattle) {
            int prizeFactors[] = new int[2];
            if (mMapPlayer.getIsFromStage()) {    // 如果是攻打关卡
                // 根据章节、关卡、难度获取经验与兵力的奖励系数
                prizeFactors = GameContext.getStageConfigDatabase().getFightPrizeFactor(
                        mMapPlayer.getBattleInfo().getChapterIndex(),
                        mMapPlayer.getBattleInfo().getBattleIndex(),
                        mMapPlayer.getFightDifficulty(),
                        mMapPlayer.getFightIndex());
                // 重置为满兵
                mBattleReport.PrizeNumbers[1] = mSelfCurrentMaxArmy - mSelfTotalArmy;

                mBattleReport.PrizeNumbers[2] = 0; // 清空兵力损耗
            } else if (mMapPlayer.getIsFromGoldOrPearchActivity()) {
                prizeFactors[0] = 0;
                prizeFactors[1] = 0;

                mBattleReport.PrizeNumbers[0] = 0; // 经验
                mBattleReport.PrizeNumbers[1] = 0; // 兵力补给
                mBattleReport.PrizeNumbers[2] = 0; // 兵力损耗
            } else if (mMapPlayer.getIsFromFriend()) {
                // 好友直接还原兵力
                mBattleReport.PrizeNumbers[1] = mSelfCurrentMaxArmy - mSelfTotalArmy;
                mBattleReport.PrizeNumbers[2] = 0; // 清空兵力损耗

                prizeFactors = new int[]{1, 1};
            } else {
                mBattleReport.PrizeNumbers[1] = 0; //兵力补给

                prizeFactors = new int[]{1, 1};
            }


            // Experience is only written for friend (always 0) and stage battles; the last branch
            // above leaves the existing experience value untouched.
            if (mMapPlayer.getIsFromFriend()) {
                mBattleReport.PrizeNumbers[0] = 0; // 经验
            } else if (mMapPlayer.getIsFromStage()) {
                // Truncated to int, for example a table value of 100 with Result 0 (1.5) and a
                // factor of 2 gives 300.
                mBattleReport.PrizeNumbers[0] = (int) (mPrizeTable.getExpPrize(mMapPlayer.getUser().getAvatarFigure()
                        .getAttrib(Player.Attrib.level)) * external * prizeFactors[0]);
            }
        }
    }

    /**
     * Restores each own hero's life to its stored value, because life lost in battle is not meant
     * to persist; assistants are looked up by id, while the user's own figure reads the user
     * attribute database.
     */
    private void makeSelfLifeFull() {
        AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();

        for (int i = 0; i < mSelfAvatarFigures.size(); i++) {
            if (mSelfAvatarFigures.get(i).getUser().getID() != GameContext.getUser().getID()) {
                // 各个英雄的血量是在战斗中改变，不是永久减少
                mSelfAvatarFigures.get(i).setAttrib(Player.Attrib.life, mAssistantsDatabase.getAssistantFigureById(
                        (int) mSelfAvatarFigures.get(i).getUser().getID()).getAttrib(Player.Attrib.life));
            } else {
                mSelfAvatarFigures.get(i).setAttrib(Player.Attrib.life, GameContext.getUserAttribDatabase()
                        .getAttrib(Player.Attrib.life));
            }
        }
    }


    /**
     * Returns true only when no hero on the chosen side is still alive, and also when that side's
     * list is empty.
     */
    public boolean getIfWin(boolean if_User) {
        boolean if_win = true;

        if (if_User == true) {
            for (int i = 0; i < mSelfHeroLived.size(); i++) {
                if (mSelfHeroLived.get(i) == true) {
                    if_win = false;
                    break;
                }
            }
        } else {
            for (int i = 0; i < mEnemyHeroLived.size(); i++) {
                if (mEnemyHeroLived.get(i) == true) {
                    if_win = false;
                    break;
                }
            }
        }
        return if_win;
    }

    /**
     * True only when every own hero is still alive; an empty list gives true.
     */
    private boolean getIfWinWithNoHeroDie() {
        boolean if_win = true;
        for (int i = 0; i < mSelfHeroLived.size(); i++) {
            if (mSelfHeroLived.get(i) == false) {
                if_win = false;
            }
        }
        return if_win;
    }


    /**
     * Applies one skill and returns true when the battle-relevant outcome changed, meaning an army
     * reached zero or the target's life reached zero. Type 1 costs life, type 2 costs troops and
     * type 3 halves the opponent's star count.
     */
    private boolean skillAttack(int ifHpMinus, int skillTypeIndex, int minusNumber, int targetIndex, boolean ifYourHero) {

        byte enemyIndex = (byte) targetIndex;
        int hpCost = 0;
        int killNumber = 0;
        int attack = 0;
        if (ifYourHero == true) {
            attack = mSelfAvatarFigures.get(mSkillAssistantIndex).getTotalAttrib(Player.Attrib.atk);
        } else {
            attack = mEnemyAvatarFigures.get(mSkillAssistantIndex).getAttrib(Player.Attrib.atk);
        }
        if (skillTypeIndex == 1) { //hp损失
            if (ifHpMinus == 1) {
                // With ifHpMinus 1, minusNumber is a percentage of the caster's attack, for
                // example 30 and attack 200 gives 60; otherwise it is a flat amount.
                hpCost = (int) (((float) minusNumber / 100) * attack);
            } else {
                hpCost = minusNumber;
            }
        } else if (skillTypeIndex == 2) { //兵力损失
            if (ifHpMinus == 1) {
                killNumber = (int) (((float) minusNumber / 100) * attack);
            } else {
                killNumber = minusNumber;
            }
        } else if (skillTypeIndex == 3) {  //战斗力损失
            if (ifYourHero == true) {  //被己方打了
                mEnemyStarCount = mEnemyStarCount / 2;
            } else {  //被敌方打了
                mSelfStarCount = mSelfStarCount / 2;
            }
        }
        int hpAfterCost = -1;
        if (ifYourHero == true) {
            // For types 2 and 3 hpCost stays 0, so this is just the target's current life.
            hpAfterCost = mEnemyHeroCards.get(targetIndex).getLife() - hpCost;
        } else {
            hpAfterCost = mSelfHeroCards.get(targetIndex).getLife() - hpCost;
        }
        AndLog.d(FlopBattleAndViewContainer.class.getSimpleName(),
                "atk " + targetIndex + ": " + (hpAfterCost + hpCost) + "-" + hpCost + "=" + hpAfterCost);
        if (skillTypeIndex == 1) { //hp损失
            if (ifYourHero == true) {
                if (hpAfterCost <= 0) {
                    mEnemyHeroLived.set(targetIndex, false); // 标记为阵亡
                }
                mEnemyHeroCards.get(targetIndex).attacked(hpCost, true, hpAfterCost);
            } else {
                if (hpAfterCost <= 0) {
                    mSelfHeroLived.set(targetIndex, false); // 标记为阵亡
                }
                mSelfHeroCards.get(targetIndex).attacked(hpCost, false, hpAfterCost);
            }
        }

        // An army reaching zero returns before the hero-death block below, so in that case the
        // target card is not greyed and its troops are not subtracted.
        if (ifYourHero == true) {   //你方杀敌人
            mEnemyTotalArmy = mEnemyTotalArmy - killNumber;
            if (mEnemyTotalArmy < 0) {
                mEnemyTotalArmy = 0;
            }
            updateEnemyArmyBarWidth();

            if (mEnemyTotalArmy <= 0) {
                AndLog.i("FlopBattleAndViewContainer", "skill mEnemyTotalArmy=" + mEnemyTotalArmy);
                mEnemyTotalArmy = 0;
                return true;
            }
        } else {    //你方被杀
            mSelfTotalArmy = mSelfTotalArmy - killNumber;
            if (mSelfTotalArmy < 0) {
                mSelfTotalArmy = 0;
            }
            updateSelfArmyBarWidth();
            if (mSelfTotalArmy <= 0) {
                AndLog.i("FlopBattleAndViewContainer", "skill mSelfTotalArmy=" + mSelfTotalArmy);
                mSelfTotalArmy = 0;
                return true;
            }
        }

        if (hpAfterCost <= 0) {
            hpAfterCost = 0;
        }
        // A fallen hero also takes its own troops out of its side's total, clamped at 0.
        if (hpAfterCost == 0) {
            if (ifYourHero == true) { // 你方杀敌方的英雄
                mEnemyHeroCards.get(enemyIndex).setColor(0.5019608f, 0.5019608f, 0.5019608f, 0.5019608f);
                mEnemyHeroLived.set(enemyIndex, false); // 标记为阵亡
                mEnemyTotalArmy = mEnemyTotalArmy - mEnemyAvatarFigures.get(enemyIndex).getAttrib(Player.Attrib.army);   // 兵力减去该英雄所带兵的数量
                AndLog.i("FlopBattleAndViewContainer", "skill mEnemyTotalArmy=" + mEnemyTotalArmy);
                if (mEnemyTotalArmy < 0) {
                    mEnemyTotalArmy = 0;
                }
                updateEnemyArmyBarWidth();
                if (getIfWin(false) == true) {
                    AndLog.i("FlopBattleAndViewContainer", "skill getIfWin(false)=" + getIfWin(false));
                }
            } else {
                mSelfHeroLived.set(enemyIndex, false);
                mSelfTotalArmy = mSelfTotalArmy - mSelfAvatarFigures.get(enemyIndex).getTotalAttrib(Player.Attrib.army);   // 兵力减去该英雄所带兵的数量
                if (mSelfTotalArmy < 0) {
                    mSelfTotalArmy = 0;
                }
                updateSelfArmyBarWidth();
            }
            return true;
        }
        return false;
    }

    /**
     * Same rules and return value as skillAttack, but it writes the new life straight to the card,
     * even below zero, and updates no card animation, colour or army bars.
     */
    private boolean skillAttack2(int ifHpMinus, int skillTypeIndex, int minusNumber, int targetIndex, boolean ifYourHero) {
        byte enemyIndex = (byte) targetIndex;
        int hpCost = 0;
        int killNumber = 0;
        int attack = 0;
        if (ifYourHero == true) {
            attack = mSelfAvatarFigures.get(mSkillAssistantIndex).getTotalAttrib(Player.Attrib.atk);
        } else {
            attack = mEnemyAvatarFigures.get(mSkillAssistantIndex).getAttrib(Player.Attrib.atk);
        }
        if (skillTypeIndex == 1) { //hp损失
            if (ifHpMinus == 1) {
                hpCost = (int) (((float) minusNumber / 100) * attack);
            } else {
                hpCost = minusNumber;
            }
        } else if (skillTypeIndex == 2) { //兵力损失
            if (ifHpMinus == 1) {
                killNumber = (int) (((float) minusNumber / 100) * attack);
            } else {
                killNumber = minusNumber;
            }
        } else if (skillTypeIndex == 3) {  //战斗力损失
            if (ifYourHero == true) {  //被己方打了
                mEnemyStarCount = mEnemyStarCount / 2;
            } else {  //被敌方打了
                mSelfStarCount = mSelfStarCount / 2;
            }
        }
        int hpAfterCost = -1;
        if (ifYourHero == true) {
            hpAfterCost = mEnemyHeroCards.get(targetIndex).getLife() - hpCost;
        } else {
            hpAfterCost = mSelfHeroCards.get(targetIndex).getLife() - hpCost;
        }

        if (ifYourHero == true) {
            mEnemyHeroCards.get(targetIndex).setLife(hpAfterCost);
        } else {
            mSelfHeroCards.get(targetIndex).setLife(hpAfterCost);
        }

        AndLog.d(FlopBattleAndViewContainer.class.getSimpleName(),
                "atk " + targetIndex + ": " + (hpAfterCost + hpCost) + "-" + hpCost + "=" + hpAfterCost);
        if (skillTypeIndex == 1) { //hp损失
            if (ifYourHero == true) {
                if (hpAfterCost <= 0) {
                    mEnemyHeroLived.set(targetIndex, false); // 标记为阵亡
                }
            } else {
                if (hpAfterCost <= 0) {
                    mSelfHeroLived.set(targetIndex, false); // 标记为阵亡
                }
            }
        }

        if (ifYourHero == true) {   //你方杀敌人
            mEnemyTotalArmy = mEnemyTotalArmy - killNumber;
            if (mEnemyTotalArmy < 0) {
                mEnemyTotalArmy = 0;
            }

            if (mEnemyTotalArmy <= 0) {
                AndLog.i("FlopBattleAndViewContainer", "skill mEnemyTotalArmy=" + mEnemyTotalArmy);
                mEnemyTotalArmy = 0;
                return true;
            }
        } else {    //你方被杀
            mSelfTotalArmy = mSelfTotalArmy - killNumber;
            if (mSelfTotalArmy < 0) {
                mSelfTotalArmy = 0;
            }
            if (mSelfTotalArmy <= 0) {
                AndLog.i("FlopBattleAndViewContainer", "skill mSelfTotalArmy=" + mSelfTotalArmy);
                mSelfTotalArmy = 0;
                return true;
            }
        }
        if (hpAfterCost <= 0) {
            hpAfterCost = 0;
        }
        if (hpAfterCost == 0) {
            if (ifYourHero == true) { // 你方杀敌方的英雄
                mEnemyHeroLived.set(enemyIndex, false); // 标记为阵亡
                mEnemyTotalArmy = mEnemyTotalArmy - mEnemyAvatarFigures.get(enemyIndex).getAttrib(Player.Attrib.army);   // 兵力减去该英雄所带兵的数量
                AndLog.i("FlopBattleAndViewContainer", "skill mEnemyTotalArmy=" + mEnemyTotalArmy);
                if (mEnemyTotalArmy < 0) {
                    mEnemyTotalArmy = 0;
                }
                if (getIfWin(false) == true) {
                    AndLog.i("FlopBattleAndViewContainer", "skill getIfWin(false)=" + getIfWin(false));
                }
            } else {
                mSelfHeroLived.set(enemyIndex, false);
                mSelfTotalArmy = mSelfTotalArmy - mSelfAvatarFigures.get(enemyIndex).getTotalAttrib(Player.Attrib.army);   // 兵力减去该英雄所带兵的数量
                if (mSelfTotalArmy < 0) {
                    mSelfTotalArmy = 0;
                }
            }
            return true;
        }
        return false;
    }
}
