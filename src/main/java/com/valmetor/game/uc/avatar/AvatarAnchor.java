package com.valmetor.game.uc.avatar;

/**
 * Avatar的逻辑位置.
 * 
 * 跟具体的装配点无关。
 * 
 */
public enum AvatarAnchor {

    /** 坐骑 */
    horse,

    /** 头 */
    head,

    /** 头发 */
    hair,

    /** 眼睛 */
    eye,

    /** 眉毛 */
    brows,

    /** 裸体 */
    nakeBody,

    /** 腮红 */
    cheek,

    /** 服装 */
    cloth,

    /** 武器 */
    weapon,

    /** 手臂 */
    hand,

    /** 护腕 */
    handguard,

    /** 嘴 */
    mouth,

    /** 头饰 */
    headwear,

    /** 表情 */
    expression;

    /**
     * Built once from values(), which returns a new array on each call; the array is shared and
     * must not be modified.
     */
    public static final AvatarAnchor[] ALL = values();

    /**
     * Linear search over the constants; for a non-null anchor the result equals its ordinal, and
     * null gives -1.
     */
    static final int getAnchorIndex(AvatarAnchor anchor) {
        int ret = -1;
        for (int i = 0; i < ALL.length; ++i) {
            if (ALL[i] == anchor) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    static final int AVATAR_PART_COUNT = ALL.length;
}
