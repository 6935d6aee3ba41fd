/*
 * Gives each client command a fixed integer code that getCmdID reads back; the enum only stores
 * that number and does no lookup or sending itself. Codes are assigned by hand, so they do not
 * follow declaration order, and ordinal() has nothing to do with them: login is ordinal 0 but code
 * 1. Several numbers appear on more than one constant, so a number found by searching values()
 * does not pick out a single constant.
 */
package com.valmetor.game.uc.net;

/**
 * 命令代号
 */
public enum CommandID {

	/**
	 * Code 1 is the smallest here; the constants after it jump into the 100 range.
	 */
	login(1),

	request_game_resource(100),

	exit_game(101),

	visitor_login(102),

	send_user_level(103),

	// 用户操作
	manural_harvest(110),

	/**
	 * Code 99 comes between 110 and 103, one example of the declaration order and the numeric
	 * order going different ways.
	 */
	synchrodata_to_server(99),
	
	/**
	 * Code 103 is also given to send_user_level, so getCmdID returns the same value for both
	 * constants.
	 */
	auto_harvest(103),

	building_upgrade(111),

	building_force_upgrade(151),
	
	building_clear_time(150),

	offline_Harvest(106), // 离线收获
	

	// 关卡
	request_junior_map_data(130),
	
	change_junior_map(131),
	
	refreshNPC(132), // 同步关卡遇怪

	small_map_pve(133),

	// 主城

	move_house(135),
	
	// 大地图

	refresh_map_free(186),

	force_refresh_map_money_query(187), // 请求重置点数
	
	force_reset_map(188), // 重置点数

	get_map_player_info(181),
	
	request_map_data(180),

	change_senior_map(137),

	// 军械库

	request_player_avatar(160),
	
	equip_synthetic(165),

	equip_wear(192),

	// 擂台
	
	fight_revision(221),// 对阵调整

	assistants_random_extract(222),// 随机抽取英雄

	upgrade_assistant(223),// 英雄升级请求

	fight_set(224),// 设置英雄出场
	
	// 排行榜
	
	request_atk_ranklist(251),

	request_assistant_ranklist(252),
	
	request_wealth_ranklist(253),

	// 添加好友
	
	request_friendsList(261),

	find_friends(138),

	/**
	 * Code 132 is also given to refreshNPC.
	 */
	add_friend(132),

	delete_friend(134),
	
	request_friend_home(141),

	help_friend(143),
	
	
	// 完整版

	get_assistant_moneycost(160),

	/**
	 * Code 162 sits inside the 160 to 163 group, and 160 here repeats the code of
	 * request_player_avatar.
	 */
	get_assistant_money_consume(162),

	get_assistant_level_up_money_cost(161),

	assistant_level_up_money_consume(163),

	// 地图玩家详细信息
	get_reattack_money(182),

	attack_player_result(183), // 攻击指定玩家的结果

	check_equip_sync_money(164),

	consume_money(170),

	// 地图boss
	send_stage_fight_info(191),

	/**
	 * Code 192 is also given to equip_wear.
	 */
	send_stage_battle_info(192),

	send_stage_chapter_info(193),

	
	send_stage_fight_win(194),
	
	get_map_boss_info(184),

	attack_boss_result(185),// 攻击BOSS的结果

	quick_fight(171),

	// 显示好友列表
	get_friends(139),

	get_friend_assistant(140),

	// 好友搜索
	get_find_friends(137),

	// 请求处理及总表
	handle_request(144),

	/**
	 * Code 138 is also given to find_friends, just as 137 on get_find_friends repeats
	 * change_senior_map.
	 */
	search_player(138),

	// 忽略/删除好友请求
	ignore_friend_request(134),

	/**
	 * Code 135 is also given to move_house.
	 */
	delete_request(135),

	// 全部处理

	handle_all(146),

	// 王者联盟
	// 擂台

	delete_dynamic(222), // 删除擂台动态

	/**
	 * Codes 222 to 224 in this group repeat those of the arena constants
	 * assistants_random_extract, upgrade_assistant and fight_set.
	 */
	get_if_can_fight(223), // 判断是否可以挑战

	fight_result(224),// 当前战斗结果

	// 添加金币查询
	delete_money_dynamic(201),
	// 添加金币
	send_money_to_server(202),

	get_assistant_gold_consume(210),

	// 收获信号
	hour_harvest(211),

	// 检查添加英雄金币
	get_assistant_gold_check(212),
	// 检查礼品码
	check_gift(228),
	// 获取礼品码
	get_gift(229),

	// 打造 收复
	// 请求可以收复的玩家信息
	daily_rescue_query(213),

	// 执行收复请求
	daily_rescue_rescue(214),
	// 执行转移请求
	daily_rescue_shift(215),
	// 请求参战
	daily_rescue_incorporate(216),

	// 离线收获 音钻消费查询
	money_cost_query(105),

	// 幸运彩蛋
	// 购买彩蛋
	lucky_egg_award_egg(231),
	// 开l彩蛋
	lucky_egg_buy_zmoney(230),
	lucky_egg_get_message(232),

	
	armoryinfo_request(233),
	armory_get_gold_request(234),
	armory_get_supply_times_request(235),
	armory_fight_request(236),
	armory_fight_result_request(237),
	armory_rival_info_select_request(238),
	armory_daybuy_times_request(239),
	armory_fight_dynamic(240),
	
	
	// 音钻消费（新）
	consume_money_new(107),
	
	//请求商品的钻石价格
	request_all_price(108),
	
	//首充领取的message
	first_charge_award_received(199),

	
	//活动相关
	//--->点击活动入口时
	request_activity_info(250), 
	//--->积累充值 打开其界面时
	request_accumulate_charge(251),
	//--->积累充值 领取某个奖励时
	accumulate_charge_get_award(252),
	//--->每日领取英雄随从 打开其界面时
	request_daily_salary(253),
	//--->每日领取英雄随从 界面刷新按钮点击时
	send_daily_salary_info(254),
	//--->打开活动界面时（三个全部打开）
	send_losing_info(260),
	//--->点击"领取"按钮时,即点击翻牌子时
	request_assistant_get_info(261),
	//--->英雄领取界面的领取按钮点击时
	request_assistant_get_obtain(262),
	
	
	
	
	
	//护送相关的command部分
    //请求护送界面相关信息
	escort_get_map_info(270),
	
	//领取(护送)
	request_acceptcommission(271),
	
	//随从奖励(护送)
	request_random_general(272),
	
	//启动护送
	request_start_escort(273),
	
	//领取奖励（护送）
	request_get_escort_reward(274),
	
	//请求抢夺界面相关信息（抢夺）
	request_rob_map_info(275),
	
	//启动抢夺
	request_start_rob(276),
	
	//判断可以抢夺（抢夺）
	request_rob_can_fight(277),
	
	//战斗完成
	request_rob_fight_result(278),
	
	request_recapture_fight_result(279),
	
	send_escort_rob_dynamic(280),
	
	request_all_friends_escort_state(281),
	
	request_recapture_info(282),
	
	request_recapture_assistants_info(283),
	
	//请求好友护送信息
	request_friend_escort_info(284),
	 
	//请求某个关卡信息
	request_stage_info(307),
	
	//请求所有的军械信息
	request_all_equips(305),
	
	//请求某一个军械装备的随从所拥有的免费歼敌次数
	request_allfree_equips(301),
	
	//请求某一关的英雄任务信息
	request_all_quest(302),
	
	//请求邮件信息
	request_all_email(306),
	
	//查找玩家
	request_search_players(308),
	
	//请求打开好友邀请随从
	get_assistant_announcement(290),
	
	//点击竞技界面
	request_activity_goldjehad_fight_player_info(309),
	
	request_activity_next_activity_info(311),
	
	//点击帝都争霸的抢夺
	rob_cake_request(316),
	
	request_assistant_in_foodie(312),
	
	//消费蛋糕获得英雄
	consume_cake_to_get_assistant(313),
	
	request_cake_owners(315),
  
	//提交抢夺的结果
	send_rob_cake_result(317),
	
	//刷新一下蛋糕盛会的界面
	get_message_in_foodie(318),
	
	//请求购买次数
	buy_rob_cake_times(314),
	//帝都争霸活动界面的点击挑战的结果的传送
	request_activity_fight_lefttimes_reduce(310),
	
	request_activity_climb_tower_info(329),
	
	request_activity_climb_tower_start(331),
	
	request_activity_climb_tower_start_fight(332),
	
	request_activity_climb_tower_continue(334),
	
	//消费蛋糕获得天神武器
	assistant_skill_max_change_cakes(320),
	
	request_activity_climb_tower_prize(333),
	
	//打开一次开启宝箱的信息
	request_activity_armory_fight_prize(351),
	
	request_activity_announcement(321),
	
	request_soft_sister_teach_info(350),
	
	request_sst_teach(352),
	
	buy_teach_times(353),
	
	request_breakthrough(354),
	
	request_cake_num(355),
	
	request_skill_teach(356),
	
	synchronize_task_info(322),
	
	request_activity_announce_detail(323),
	
	request_daily_login(325),
	
	request_get_award_daily_login(326),
	
	request_sync_assistants(327),
	
	request_goldAlliance_info(363),
	
	request_get_assistant_in_goldAlliance(364),
	
	request_user_rank(349),
	
	request_armory_from_friendhome(370),
	
	armory_rival_info_select_request2(360),
	
	request_treasure_hunt_rank_info(361),
	
	request_treasure_hunt_get_award_info(362),
	
	request_dressup_master_info(365),
	
	request_dressup_master_announcement(366),
	
	refresh_assistant_in_foodie(367),
	
	send_phone_number(368),
	
	/**
	 * Closes the constant list; new constants go above this line, each with an explicit code
	 * passed to the constructor.
	 */
	;

	/**
	 * Holds the code from the declaration; the constructor sets it once and nothing reassigns it.
	 */
	private int mCmd;

	/**
	 * Enum constructors are implicitly private; each constant passes its code here when the enum
	 * class is initialized.
	 */
	private CommandID(int cmd) {
		this.mCmd = cmd;
	}

	/**
	 * Returns the hand-assigned code, not the ordinal; for example auto_harvest returns 103.
	 */
	public int getCmdID() {
		return mCmd;
	}

}
