package com.valmetor.game.uc.avatar;

/**
 * 动作.
 * 
 */
public enum AvatarAction {

    /** 无动作 */
    none,

    /** 眨眼 */
    blink,

    /** 笑 */
    laught,

    /** 哭 */
    cry,

    /** 普通攻击 */
    attack,

    /** 站立 */
    stop,

    /** 技能攻击 */
    skillAttack,

    /** 摇赶子 */
    assistantLottery,

    /** 准备攻击姿势 */
    prepare,

    /** 惧怕 */
    fear,

    /** 生气摇头 */
    shakeHead,
    
    /** 求救 */
    sos,
    
    /** 害羞 */
    shy;
}
