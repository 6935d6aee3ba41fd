/*
 * Immutable record of one battle in a chapter: its zero-based indices, its name, its
 * top-left-based map position, and a route name with two route coordinates, all fixed at
 * construction.
 */
package com.valmetor.game.uc.stage;

public class StageBattleInfo {
    /** 关卡所在章节的下标，从0索引 */
    private final int mChapterIndex;

    /** 关卡下表，从0索引 */
    private final byte mBattleIndex;

    /** 关卡名称 */
    private final String mBattleName;

    /** 关卡位置（X），从左上角开始 */
    private final int mPositionX;

    /** 关卡位置（Y），从左上角开始 */
    private final int mPositionY;

    /** 出征路线名 */
    private final String mLineName;

    /** 出征路线X截取 */
    private final int mLineX;

    /** 出征路线Y截取 */
    private final int mLineY;

    /**
     * The chapter index arrives as a byte but is stored and returned as an int. The battle index
     * stays a byte. Nothing here checks ranges or null strings.
     */
    public StageBattleInfo(byte chapterIndex, byte battleIndex, String battleName, int positionX, int positionY,
            String lineName, int lineX, int lineY) {
        mChapterIndex = chapterIndex;
        mBattleIndex = battleIndex;
        mBattleName = battleName;
        mPositionX = positionX;
        mPositionY = positionY;
        mLineName = lineName;
        mLineX = lineX;
        mLineY = lineY;
    }

    public int getChapterIndex() {
        return mChapterIndex;
    }

    public byte getBattleIndex() {
        return mBattleIndex;
    }

    public String getBattleName() {
        return mBattleName;
    }

    public int getPositionX() {
        return mPositionX;
    }

    public int getPositionY() {
        return mPositionY;
    }

    public String getLineName() {
        return mLineName;
    }

    public int getLineX() {
        return mLineX;
    }

    public int getLineY() {
        return mLineY;
    }
}
