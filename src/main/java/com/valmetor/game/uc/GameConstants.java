/*
 * Holds protocol and gameplay codes shared across the client as public static final values,
 * grouped by topic under Chinese labels. Response handlers compare server bytes against them, as
 * FriendHomeRequest does with the mail and friend types. As compile-time constants they are
 * inlined into callers, so changing a value means recompiling every class that uses it.
 */
package com.valmetor.game.uc;

public class GameConstants {

    /**
     * Level thresholds per feature, listed unsorted (ROB 15 precedes FOODIE 14, GOLD_JEHAD 19
     * comes last), so code must not rely on declaration order to find the next one.
     */
    public static final int EQUIP_SYNTHETIC_OPEN_LEVEL = 5;
    public static final int EQUIP_GET_OPEN_LEVEL = 8;
    public static final int ESCORT_OPEN_LEVEL = 10;
    public static final int EARN_MONEY_OPEN_LEVEL = 10;
    public static final int EXPERIENCE_OPEN_LEVEL = 13;
    public static final int CLIMB_TOWER_OPEN_LEVEL = 13;
    public static final int ROB_OPEN_LEVEL = 15;
    public static final int FOODIE_OPEN_LEVEL = 14;
    public static final int ASSISTANT_GROUP_OPEN_LEVEL = 24;
    public static final int PEACH_FIGHT_OPEN_LEVEL = 21;
    public static final int GOLD_JEHAD_OPEN_LEVEL = 19;

    /**
     * Declared as int, unlike most codes here, since 10000 does not fit in a byte.
     */
    public static final int EQUIP_NOT_USED = 10000;

    // 新手引导的类型
    public static final byte LOSING_REACH_HOMESCENE = 1;
    /**
     * Guide step codes run 1 to 16 for the basic flow and 100 to 108 for the guided first fight.
     * All of them fit a signed byte, whose maximum is 127, so a value above 127 cannot be declared
     * here without a cast.
     */
    public static final byte LOSING_CLICK_STAGE_BUTTON = 2;
    public static final byte LOSING_REACH_STAGE_SCENE = 3;
    public static final byte LOSING_CLICK_BATTLE = 4;
    public static final byte LOSING_CLICK_FIGHT = 5;
    public static final byte LOSING_REACH_FIGHT_DEBUTE = 6;
    public static final byte LOSING_REACH_FIGHT_SCENE = 7;
    public static final byte LOSING_CLICK_CARD = 8;// 开卡
    public static final byte LOSING_RELEASE_SKILL = 9;// 释放技能
    public static final byte LOSING_REACH_FIGHT_RESULT = 10;// 战斗结束
    public static final byte LOSING_REACH_FIGHT_PRIZE = 11;// 战斗获奖
    public static final byte LOSING_CLICK_AWARD_CARD = 12;// 点击抽取奖卡
    public static final byte LOSING_CLICK_x_CLOSE_VIEW = 13;// 点击关闭窗口按钮
    public static final byte LOSING_CLICK_CONFIRM_CLOSE_VIEW = 14;// 点击确定关闭窗口按钮
    public static final byte LOSING_SHOW_BATTLE_PRIZE = 15;// 显示战斗开卡窗口
    public static final byte LOSING_CLICK_BATTLE_PRIZE_CARD = 16;// 点击显示战斗开卡牌
    public static final byte LOSING_CLICK_START_BUTTON = 100;// 点击开始按钮
    public static final byte LOSING_REACHTO_GUIDE_FIGHT = 101;// 到达指引战斗第一场
    public static final byte LOSING_FIGHT_FIRST_ROUND_FIRST = 102;// 最初两个英雄被击中
    public static final byte LOSING_FIGHT_FIRST_ROUND_SECOND = 103;// 最初两个英雄开始发射箭
    public static final byte LOSING_FIGHT_SECOND_ROUND_CLICK_AVATARCARD = 104;// 第二回合点击武将卡牌
    public static final byte LOSING_FIGHT_SECOND_ROUND_RELEASE_SKILL = 105;// 第二回合释放技能
    public static final byte LOSING_FIGHT_THIRD_ROUND_CLICK_AVATARCARD = 106;// 第三回合点击武将卡牌
    public static final byte LOSING_FIGHT_THIRD_ROUND_RELEASE_SKILL = 107;// 第三回合释放技能
    public static final byte LOSING_FIGHT_OVER_SKIP_DIALOGUE = 108;

    // 邮件已读
    public static final byte EMAIL_READ = 0;
    // 邮件未读
    public static final byte EMAIL_UN_READ = 1;
    // 防守失败
    public static final byte FIGHT_RESULT_TYPE_LOSE = 2;
    // 防守成功
    public static final byte FIGHT_RESULT_TYPE_WIN = 1;
    // 全胜
    public static final byte FIGHT_RESULT_TYPE_WIN_ALL = 0;

    // 邮件类型 0普通邮件 1请求邮件
    public static final byte MAIL_TYPE_DYNAMIC = 0;
    /**
     * Mail category: 0 for ordinary mails and 1 for request mails that expect an answer.
     */
    public static final byte MAIL_TYPE_REQUEST = 1;

    // 类型: 0:获取玩家添加好友消息 1:允许添加好友，更改关系 2:拜访对方 3:战斗胜利
    // 4:战斗失败 5:复仇胜利 6:获得奖励 7:获得礼物 8:被打家园 10:战斗留言 11:获得王者商城月卡
    public static final byte EMAIL_TYPE_GET_ADD_FRIEND_REQUEST = 0;
    /**
     * Email types run 0 to 11 without gaps. FriendHomeRequest compares mail.getType() with
     * EMAIL_TYPE_FRIEND_VISIT (2) to show the return-visit toast after a successful visit.
     */
    public static final byte EMAIL_TYPE_ACCEPT_MY_ADD_FRIEND_REQUEST = 1;
    public static final byte EMAIL_TYPE_FRIEND_VISIT = 2;
    public static final byte EMAIL_TYPE_WIN_IN_BATTLE = 3;
    public static final byte EMAIL_TYPE_LOSE_IN_BATTLE = 4;
    public static final byte EMAIL_TYPE_FIGHTBACK_WIN_IN_BATTLE = 5;
    public static final byte EMAIL_TYPE_GET_MONEY = 6;
    public static final byte EMAIL_TYPE_GET_GIFT = 7;
    public static final byte EMAIL_TYPE_FIGHT_NOTICE = 8;
    public static final byte EMAIL_TYPE_ESCORT_NOTICE = 9;
    public static final byte EMAIL_TYPE_BOARD_FIGHT_NOTICE = 10;
    public static final byte EMAIL_TYPE_MONTH_CARD = 11;

    // 邮件发送类型
    public static final byte EMAIL_SEND_TYPE01 = 0;

    // 邮件赠送礼品类型
    public static final byte MAIL_GIFT_TYPE_FOOD = 1;
    /**
     * Gift codes run 1 to 10 with no entry for 0.
     */
    public static final byte MAIL_GIFT_TYPE_GOLD = 2;

    public static final byte MAIL_GIFT_TYPE_EXP = 3;
    public static final byte MAIL_GIFT_TYPE_ARMY = 4;
    public static final byte MAIL_GIFT_TYPE_EQUIP = 5;
    public static final byte MAIL_GIFT_TYPE_ASSITANT = 6;

    public static final byte MAIL_GIFT_TYPE_EGG = 7;
    public static final byte MAIL_GIFT_TYPE_MONEY = 8;
    public static final byte MAIL_GIFT_TYPE_CAKE = 9;
    public static final byte MAIL_GIFT_TYPE_SSTCOIN = 10;

    // 英雄装备状态
    public static final byte SHOW_EQUIP = 1;
    /**
     * 1 shows the hero's equipment and 0 hides it.
     */
    public static final byte HIDE_EQUIP = 0;

    // 英雄派驻状态
    public static final byte ESCORT_STATE_OUT = 0;
    /**
     * 0 means the hero is stationed out and 1 means in.
     */
    public static final byte ESCORT_STATE_IN = 1;

    // 好友状态
    public static final byte FRIEND_TYPE_STRANGER = 0;
    public static final byte FRIEND_TYPE_ATTENTION_ME = 1;
    public static final byte FRIEND_TYPE_BEING_ATTENTIONED = 2;
    /**
     * FriendHomeRequest treats BOTHWAY (3) and BEING_ATTENTIONED (2) as already related. After a
     * visit it sets every other type, such as STRANGER (0) or ATTENTION_ME (1), to BOTHWAY.
     */
    public static final byte FRIEND_TYPE_BOTHWAY = 3;
    public static final byte FRIEND_TYPE_ALL = 4;

    // 好友是否有驻守将领
    public static final byte FRIEND_IS_ESCORT = 1;
    /**
     * 1 when the friend has a stationed general, 0 when not.
     */
    public static final byte FRIEND_NO_ESCORT = 0;

    // 数据更新状态
    public static final byte STATE_NORMAL = 0; // normal
    /**
     * Data update state: 0 unchanged, 1 newly added, 2 modified.
     */
    public static final byte STATE_NEW = 1; // new
    public static final byte STATE_UPDATE = 2; // updated

    // 奖品类型
    // 1 物资（粮草与金币） 2 现金 3 经验 4 军队 5 装备 6.助手 7.道具 8.猪头币 9.糕点
    public static final int PRIZE_TYPE_FOOD = 1;
    /**
     * These prize codes are int while the mail gift codes are byte, so a byte read from a message
     * is widened before comparison.
     */
    public static final int PRIZE_TYPE_GOLD = 2;
    public static final int PRIZE_TYPE_MONEY = 7;
    public static final int PRIZE_TYPE_ZMONEY = 8;
    public static final int PRIZE_TYPE_ACAKE = 9;
    public static final int PRIZE_TYPE_EXP = 3;
    public static final int PRIZE_TYPE_ARMY = 4;
    public static final int PRIZE_TYPE_EQUIP = 5;
    public static final int PRIZE_TYPE_ASSISTANT = 6;
    public static final int PRIZE_TYPE_PROP = 7;

    // 技能表的TABLE_TYPE定义
    public static final byte TABLE_READ_INT = 0;
    /**
     * Tells a skill table reader whether to take a column as a plain int (0) or as a percentage
     * (1).
     */
    public static final byte TABLE_READ_PERCENT = 1;

    // 技能目标类别
    public static final byte SKILL_TARGET_ALL_ENEMY = 0;
    /**
     * In these four values bit 0 marks a selectable target and bit 1 marks the own side, e.g. 3 is
     * a selectable own unit.
     */
    public static final byte SKILL_TARGET_SELECTABLE_ENEMY = 1;
    public static final byte SKILL_TARGET_ALL_SELF = 2;
    public static final byte SKILL_TARGET_SELECTABLE_SELF = 3;

    // 助手类型
    public static final byte ASSISTANT_TYPE_NORMAL = 0;
    /**
     * Assistant types run 0 to 3.
     */
    public static final byte ASSISTANT_TYPE_FAMOUS = 1;
    public static final byte ASSISTANT_TYPE_MURDER = 2;
    public static final byte ASSISTANT_TYPE_CHIEF = 3;

    // 武将国家
    public static final byte AVATAR_COUNTRY_WEI = 0;
    /**
     * Country codes run 0 to 3, one per faction.
     */
    public static final byte AVATAR_COUNTRY_SHU = 1;
    public static final byte AVATAR_COUNTRY_WU = 2;
    public static final byte AVATAR_COUNTRY_TA = 3;

    // 技能类别
    public static final byte SKILL_TYPE_CHANGE_HP = 1;
    /**
     * Skill category codes start at 1 and run to 5.
     */
    public static final byte SKILL_TYPE_CHANGE_ARMY = 2;
    public static final byte SKILL_TYPE_CHANGE_MAGIC_STAR = 3;
    public static final byte SKILL_TYPE_ADD_SKILL_LEVEL = 4;
    public static final byte SKILL_TYPE_SEAL = 5;

    // 市集卡片类别
    public static final byte MARKET_TYPE_FOOD = 1;
    public static final byte MARKET_TYPE_GOLD = 2;
    public static final byte MARKET_TYPE_ARMY = 3;
    public static final byte MARKET_TYPE_COLTH = 5;
    /**
     * HEAD is 4 but is declared after COLTH 5; market codes 1 to 19 are all distinct.
     */
    public static final byte MARKET_TYPE_HEAD = 4;
    public static final byte MARKET_TYPE_WEAPON = 6;
    public static final byte MARKET_TYPE_HORSE = 7;
    public static final byte MARKET_TYPE_PROP = 8;
    public static final byte MARKET_TYPE_BUILDING = 9;
    public static final byte MARKET_TYPE_HAIR = 10;
    public static final byte MARKET_TYPE_EYE = 11;
    public static final byte MARKET_TYPE_MOUTH = 12;
    public static final byte MARKET_TYPE_MONEY = 13;
    public static final byte MARKET_TYPE_BANK = 14;
    public static final byte MARKET_TYPE_BARRACK = 15;
    public static final byte MARKET_TYPE_WALL = 16;
    public static final byte MARKET_TYPE_FARM = 17;
    public static final byte MARKET_TYPE_MARKET = 18;
    public static final byte MARKET_TYPE_ZMONEY = 19;

    // 市集开卡奖励类别
    public static final byte MARKET_PRIZE_TYPE_RMB = 0;
    /**
     * Market card prize codes run 0 to 6, starting with RMB at 0.
     */
    public static final byte MARKET_PRIZE_TYPE_GOLD = 1;
    public static final byte MARKET_PRIZE_TYPE_MONEY = 2;
    public static final byte MARKET_PRIZE_TYPE_ZMONEY = 3;
    public static final byte MARKET_PRIZE_TYPE_FOOD = 4;
    public static final byte MARKET_PRIZE_TYPE_ARMY = 5;
    public static final byte MARKET_PRIZE_TYPE_EXP = 6;

    // 副本类型
    public static final byte STAGE_DIFFICULTY_NORMAL = 1;
    /**
     * Stage difficulty starts at 1 for normal, so 0 is not a valid difficulty.
     */
    public static final byte STAGE_DIFFICULTY_HERO = 2;
    public static final byte STAGE_DIFFICULTY_LEGEND = 3;

    // 关卡战斗胜负
    public static final byte STAGE_FIGHT_LOSE = 0;
    /**
     * A stage fight result is 1 for a win and 0 for a loss.
     */
    public static final byte STAGE_FIGHT_WIN = 1;

    // 宝箱领取状态
    public static final byte STAGE_BOX_STATE_NOT_CROSSED = 0;
    /**
     * A stage chest moves from 0 (stage not crossed) to 1 (claimable) to 2 (claimed).
     */
    public static final byte STAGE_BOX_STATE_CLAIMABLE = 1;
    public static final byte STAGE_BOX_STATE_CLAIMED = 2;

    /**
     * A stage battle is 0 while locked and 1 once opened.
     */
    public static final byte STAGE_BATTLE_UNOPEDED = 0;
    public static final byte STAGE_BATTLE_OPENED = 1;
}
