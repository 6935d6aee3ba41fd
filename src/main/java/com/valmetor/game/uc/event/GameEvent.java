/*
 * Names every event that passes through GameEventDispatcher. A sender gives dispatchEvent one
 * constant plus optional untyped parameters, and each registered GameEventListener receives both
 * in onEvent, where it decides by identity whether it cares. The constants carry no fields or
 * behaviour. What each event means, and which parameters come with it, is agreed only between the
 * code that sends it and the code that handles it. Lower-case constants and upper-case step
 * constants share this single type, so every listener sees both kinds.
 */
package com.valmetor.game.uc.event;

/**
 * The dispatcher hands every event to every listener. Adding a constant therefore changes nothing
 * until some sender dispatches it and some listener tests for it, and listeners that ignore
 * constants they do not know need no change.
 */
public enum GameEvent {

	/**
	 * Declaration order only sets ordinal() and the order of values(). Appending a constant at the
	 * end keeps existing ordinals unchanged, while inserting one in the middle shifts every later
	 * ordinal by one.
	 */
	food_recover_time_changed,
	
	army_recover_time_changed,
	army_left_times_changed,                    //体力值变化
	food_left_times_changed,                    //粮草值变化
	
	after_get_accumulate_award,
	receive_new_system_announcement,
	
	treasure_hunt_times_changed,
	treasure_hunt_activity_finished,
	new_player_privilege_finished,
	
	start_one_key_teach,
	
	notify_month_card_activate,
	
	daily_login_activity_finished,
	
	vip_grade_changed,
	
	round_over,                            //每回合当天结束
    start_entrust,                         //委托
    
    detach_homescene_activity_bubble,      //取消首页活动泡泡
    
    take_off_assistant_equip,              //脱掉武将身上的装备
    
    ten_assistant_over,                    //十将到齐,结束
    
    task_complete_event,                   //任务完成,可以领取应得
    climb_tower_lose_to_init,              //爬塔失败,可以领取初始门客
    button_clicked_in_Climb_tower_init,	   //爬塔失败,领取初始门客完成
    refresh_avatar_info_view,              //提供刷新武将信息的消息
    task_not_show_notify,                  //根据活动是否显示,来决定首页角标
    activity_shownotify_or_not,            //点击活动后隐藏/显示点点
    refresh_activity_list,                 //用于刷新列表框
    close_stage_battle_sprite,             //棋盘关闭声音
    close_army_info_scene,                 //关闭兵种信息
    /**
     * These equip constants come in _check and _assistant variants. A listener that wants the same
     * action in both places must test for both constants.
     */
    default_equip_show_to_check,
    default_equip_show_to_assistant,
    assistant_equip_changed_in_assistant,
    assistant_equip_changed_in_check,
    assistant_equip_takeoff_in_check,
    
    avatar_inorder_click_return,//站位选择的时候最后取消
    avatar_await_click_first_cancel,//取消站位
    avatar_await_click_first,//选中站位
    assistant_fight_set_closed,//站位点击1次后退出，之前的在点取消的时候会有卡牌飞到桌面引导上然后退出
    backpack_closed, //背包窗口关闭，并且需要设置标志在homecene的onManagedupdata中重新加载所有人物
    avatar_await_click_return,//站位选择的时候点null取消,用在背包的时候需要设置背包不选中装备
    avatar_inorder_click_cancel, //依次点击取消的取消，需要设置背包不选中装备
    avatar_inorder_click,//依次点击人物，需要选中装备
    avatar_fight_order_save_success,
    assistant_skill_button_click,
    
    
    accumulate_charge_success,
    first_charge_activity_finished,
    first_charge_award_received,
    texture_load_over,
    download_process,
    get_new_task,
    new_task_checked,
    //继续游戏区
    building_upgrade,
    building_appearance_changed,
    
    game_resource_update,
    //收获相关
    offline_harvest,
    /**
     * There is one constant per resource, not one shared constant with a parameter, so a listener
     * selects resources by matching constants. A further resource would need its own auto_ and
     * hand_ constants.
     */
    auto_harvest_food,
    auto_harvest_gold,
    auto_harvest_army,
    auto_harvest_exp,
    
    hand_harvest_food,
    hand_harvest_gold,
    hand_harvest_army,
    hand_harvest_exp,
    
    clear_building_harvest_time,
    one_hour_show_harvest_pop,
    increase_one_hour_harvest_number,
    show_harvest_resource,
    
    manual_harvest_countdown,
    manual_send_faild,
    
    refresh_npc,
    refresh_junior_map,
    player_upgrade,  //升级消息
    player_update_exp, //玩家经验值更新
    avatar_update, //武将更新消息
    package_update, //背包更新消息
    add_friend, //添加好友
    delete_friend, //删除好友
    friend_update_add, //好友信息刷新
    friend_update_delete, //删除好友后刷新信息
    refresh_homescene_email, //刷新主界面邮件计数
    refresh_findfriends_scene,  //刷新寻找好友界面
    
    show_neon_light,
    close_neon_light,
    
    open_backpack_scene, //强行打开背包界面
    
    refresh_equip_card, //刷新装备卡
    defeat_map_player, //地图上攻击玩家胜利
    reset_map_success, //重置地图成功
    equip_synthetic_suceess, //装备合成成功
    equip_synthetic_get_card, //装备合成获得装备卡
    
    refresh_prop_card, //刷新道具卡
    
    attack_hero, //攻击魔头
    add_hp_hero, //加血魔头
    
    reconnect_net_suceess,
    
    get_new_assistant, //获得新小伙伴，需要提示升级
    get_new_assistant_by_money, //通过金钱领取新小伙伴,需要刷新市场
    clear_assistant_level_up_alert, //屏蔽小伙伴升级提示
    fight_setting_button_click, //布阵挂牌按钮，需要显示／隐藏豆豆
    preview_change_avater,  //预览后，选择不购买/返回购买,显示豆豆,需要显示／隐藏豆豆
    change_assistant_order, //托动列表界面，改变了出站顺序
    fight_star_num_change, //出去武将的星级数量改变了，需要刷新星级数量
    change_avater_finishorcancel,// 更换了小伙伴图片,需要刷新头像界面
    homescene_random_ani,//主页随机动画
    
    reattack_player, //再次攻击该玩家
    
    refresh_assistant_sprite, //刷新玩家小伙伴形象
    goto_get_assistant_view, //直接跳转到获得小伙伴界面
    skill_attack_ani_over, //技能攻击结束
    get_new_equip, //获得了新装备，需要刷新装备框显示
    assistant_list_load_over, //小伙伴加载结束通知
    assistant_level_up_success, //小伙伴升级成功
    assistant_level_down_success, //小伙伴阵亡或者被吃掉
    avatar_order_inwar_changed,//小伙伴出站改变，需要刷新首页的小伙伴
    background_load_over, //背景图片加载结束
    clear_new_player_guide, //清除新手引导
    
    stage_battle_over, 
    stage_fight_over,
    clear_battle_dp,
    open_battle_dp_dialog,
    assistantLottery_over,
    
    get_new_building_equip, //出帐获得装备后刷新红点
    stage_battle_building_clicked, //战斗中点击建筑物,后，取消队列顶部中部拉到底部的用于取消战斗
    
    update_stage_fight_times, //更新征战次数
    
    battle_is_opened,
    refresh_building_index, //刷新建筑物角标
    
    get_chapter_prize_finish,  //本章通关领取奖励,刷新关卡奖励,和包裹界面
    update_chapter_prize_state,
    get_request_from_server,  //好友添加请求,收到服务器返回的好友请求信息
    get_dynamic_from_server,  //获取好友动态发过来的信息
    
    delete_request_in_list,
    delete_dynamic_in_list,
    delete_money_dynamic_in_list,
    
    change_gift_button_to_delete, //更换按钮,点击可删除
    
    refresh_friend_state,  //刷新好友状态
    
    refresh_armory_view,  //刷新兵种信息
    close_mail_scene,//关闭邮件界面
    food_army_gold_not_enough,   //退兵，武将，建筑之前如果资源不足，则区分消耗钻石还是金币，建筑刷新界面用回调，武将用通知界面刷新
    souqu_login_success,
    
    refresh_commission_view_by_change,   //只改变了夺宝界面的一些属性，所以当该up模块发生变化的时候，发送事件，刷新一下界面
    start_escort_refresh_event,//点击开始护送，只用于刷新spriteGroup
    recapture_escort_refresh_event,
    refresh_self_rob_view,
    refresh_friend_rob_view,
    refresh_friend_escort_state,  //好友护送状态改变需要刷新界面
    
 //新手引导
    NEWPLAYER_TOUCH_PEACHGARDEN_DIRECTION,
    NEWPLAYER_TOUCH_PEACHGARDEN,
    NEWPLAYER_TOUCH_PEACHGARDEN_POP,
    NEWPLAYER_TOUCH_PREVIEW,
    NEWPLAYER_TOUCH_SKILL_EVERYWHERE,
    NEWPLAYER_SKILLVIEW_CLOSE,
    NEWPLAYER_ASSISTANTVIEW_CLOSE,
    NEWPLAYER_GUIDE1,
    NEWPLAYER_CLICK,
    
    /**
     * This group ends in _Direction while others end in _DIRECTION. Constant names are
     * case-sensitive, so valueOf and name() comparisons must use the exact spelling.
     */
    FORCE_TOTOUCH_PEACHGARDEN_Direction,
    FORCE_TOTOUCH_PEACHGARDEN1,
    FORCE_TOTOUCH_ASSISTANT_POP,
    FORCE_TOTOUCH_LEVELUP_ASSISTANT,		
    FORCE_TOTOUCH_MONEY_LEVELUP,
    TOTOUCH_ENSURE_TASK_OVER,
    TASK_FORCE_TOTOUCH_ASSISTANT_SCENE_CLOSE_FINISH,
    
    FORCE_TOTOUCH_FARM_Direction,
    FORCE_TOTOUCH_FARM,
    FORCE_TOTOUCH_HARVEST_POP,
    FORCE_TOUCH_HARVEST_FORAGE_POP_Direction,
    FORCE_TOUCH_HARVEST_FORAGE_POP,
    FORCE_TOUCH_FORAGE_GROUND,
    TASK_GET_FORAGE_FINISH,

    STAGE_FIRST_FIGHT_GUIDE_Direction,
    STAGE_FIRST_FIGHT_CLICK_ICON_GUIDE,
    STAGE_OPEN_FIRST_WAR_GUIDE,
    STAGE_TOCLICK_FIGHT_BUTTON,
    /**
     * This group's finish step starts with STATE_ rather than STAGE_. A prefix match on STAGE_
     * would miss it, so match the constant itself.
     */
    STATE_FIRST_FIGHT_TASK_FINISH, 
    
    STAGE_FIGHTWITH_SOLDIER_SECOND_BEGIN_FIGHT,
    STAGE_FIGHTWITH_SOLDIER_SECOND_TASK_FINISH,
    STAGE_FIGHTWITH_SOLDIER_SECOND_FORCE_CLOSE,
    
    BANK_FORCE_GETGOLD_Direction,
    FORCE_TOTOUCH_BANK,
    BANK_FORCE_TOTOUCH_HARVEST_POP,
    BANK_HARVEST_GETGOLD_POP_Direction,
    BANK_TOTOUCH_HARVEST_GOLD_POP,
    BANK_TOTOUCH_GOLD_GROUND,     
    BANK_GETGOLD_GROUND_TASK_FINISH,
    
    RECRUIT_ASSISTANT_TOUCH_PEACHGARDEN_Direction,
    RECRUIT_ASSISTANT_TOUCH_PEACHGARDEN,
    RECRUIT_ASSISTANT_TOUCH_PEACHGARDEN_POP,
    RECRUIT_ASSISTANT_TOUCH_SWITCH_TAB,   
    RECRUIT_ASSISTANT_EXTRACTION_ASSISTAN_BUTTON,
    RECRUIT_ASSISTANT_COST_MONEY_SURE, 
    RECRUIT_ASSISTANT_GET_ASSISTT_SURE,
    RECRUIT_ASSISTANT_TASK_FINISH,//刷新武将列表----可上阵,屏幕中后面出现光效,
    RECRUIT_ASSISTANT_FORCE_CLOSE,
    //1
    
     FIGHTWITH_ZHANGLIANG_ICON_DIRECTION,
     FIGHTWITH_ZHANGLIANG_ICON_CLICK,
     FIGHTWITH_ZHANGLIANG_POP_CLICK,
     FIGHTWITH_ZHANGLIANG_SECOND_AVATER_SPRITE_CLICK,
     FIGHTWITH_ZHANGLIANG_SECOND_FIGHT_CLICK,
     FIGHTWITH_ZHANGLIANG_TASK_FINISH,
     FIGHTWITH_ZHANGLIANG_FORCE_TO_CLOSE,
     //2
     USE_NEW_EQUIPMENT1_TOCLICK_ARROW_DIRECTION,
     USE_NEW_EQUIPMENT1_CLICK_ARROW,
     USE_NEW_EQUIPMENT1_EQUIP_CLICK,
     USE_NEW_EQUIPMENT1_CARD_CLICK_TOWEAR,
     USE_NEW_EQUIPMENT1_WEAR_SURE_CLICK,
     USE_NEW_EQUIPMENT1_TASK_FINISH,
     USE_NEW_EQUIPMENT1_FORCE_CLOSE,
     //3
     FIGHTWITH_ZHANGBAO_ICON_DIRECTION,
     FIGHTWITH_ZHANGBAO_ICON_CLICK,
     FIGHTWITH_ZHANGBAO_TASK_FINISH,
     FIGHTWITH_ZHANGBAO_FORCE_CLOSE,
     //4
     BARRACK_FORCE_HARVEST_DIRECTION,
     BARRACK_BUILDING_TO_CLICK,
     BARRACK_BUILDING_POP_CLICK,
     BARRACK_HARVEST_SOLDIERS_POP_DIRECTION,
     BARRACK_HARVEST_SOLDIERS_POP_CLICK,
     BARRACK_HARVEST_SOLDIERS_GROUND_CLICK,
     BARRACK_HARVEST_SOLDIERS_TASK_FINISH,
     //5
     
     FIGHTWITH_ZHANGJIAO_ICON_DIRECTION,
     FIGHTWITH_ZHANGJIAO_ICON_CLICK,
     FIGHTWITH_ZHANGJIAO_TASK_FINISH,
     FIGHTWITH_ZHANGJIAO_FORCE_CLOSE,
     //6
     USE_NEW_EQUIPMENT2_TOCLICK_ARROW_DIRECTION,
     USE_NEW_EQUIPMENT2_CLICK_ARROW,
     USE_NEW_EQUIPMENT2_EQUIP_CLICK,
     USE_NEW_EQUIPMENT2_CARD_CLICK_TOWEAR,
     USE_NEW_EQUIPMENT2_WEAR_SURE_CLICK,
     USE_NEW_EQUIPMENT2_TASK_FINISH,
     USE_NEW_EQUIPMENT2_FORCE_CLOSE,
     //7
     STRENGTHEN_EQUIPMENT_TOLEVEL2_DIRECTION,           
     STRENGTHEN_EQUIPMENT_TOLEVEL2_ARROW_CLICK,         
     STRENGTHEN_EQUIPMENT_TOLEVEL2_STRENGTHEN_ICON_CLICK,   
     STRENGTHEN_EQUIPMENT_TOLEVEL2_CARD_CLICK,               
     STRENGTHEN_EQUIPMENT_TOLEVEL2_STRENGTHEN_BUTTON_CLICK,  
     STRENGTHEN_EQUIPMENT_TOLEVEL2_SURE,                      
     STRENGTHEN_EQUIPMENT_TOLEVEL2_TASK_FINISH,    
     STRENGTHEN_EQUIPMENT_TOLEVEL2_FORCE_CLOSE,                     
     //8
     OPEN_UP_MENU_FOR_DECORATION,
     MAKEUP_ARROW_CLICK,
     GOTO_DECORATION,
     GOTO_MARKET,
     BUY_DECORATION_CARD,
     TRY_PUT_HAIR,
     SURE_BUY_HAIR,
     STATE_BUY_DECORATION_FINISH,
     
     //牧场
     CLICK_FARM,
     CLICK_LEVEL_BUILDING,
     LEVELING_BUILDING,
     SURE_LEVEL_BUILDING,
     STATE_FARM_LEVEL_UP_FINISH,
    
     //内务
     CLICK_BANK,
     CLICK_LEVEL_BANK,
     LEVELING_BANK_BUILDING,
     SURE_LEVEL_BANK_BUILDING,
     STATE_BANK_LEVEL_UP_FINISH,
     
     //军营
     CLICK_BARRACK,
     CLICK_LEVEL_BARRACK,
     LEVELING_BARRACK_BUILDING,
     SURE_LEVEL_BARRACK_BUILDING,
     STATE_BARRACK_LEVEL_UP_FINISH,
     
     //桃园
     CLICK_PEACH,
     CLICK_LEVEL_PEACH,
     LEVELING_PEACH_BUILDING,
     SURE_LEVEL_PEACH_BUILDING,
     STATE_PEACH_LEVEL_UP_FINISH,
     
     CLICK_GOTO_STRUGGLE_LORD_DIRECTION,
     LOOKUP_PLAYER_INFO,
     CLICK_GOTO_FIGHTING,
     /**
      * A lower-case constant placed among the upper-case steps. Case means nothing to the
      * dispatcher, which treats every constant alike.
      */
     close_juanzhou_in_stage,
     
     GOTO_STRUGGLE_TASK_FINISH,
     OPEN_FRIENDS_TAP,
     CLICK_FRIENDS_ICON,
     SEARCH_FOR_PLAYERS_ONLINE,
     LOOKUP_PLAYER_INFO_FOR_MAKES,
     
     CLICK_ADD_FRIENDS,
     MAKEFRIENDS_TASK_FINISH,
     
     OPEN_FRIENDS_TAP_FOR_HELP,
     CLICK_FRIENDS_ICON_HELP,
     LOOKUP_FRIENDS_INFO,
     
     CLICK_VISIT_FRIENDS,
     CLICK_HELP_FRIENDS,
     HELP_FRIENDS_TASK_FINISH,
     
     FIGHTING_WITH_FRIENDS_AT_FRIENDS_FRIENDS_ICON_DIRECTION,
     CLICK_FRIENDS_ICON_FIGHT,
     LOOKUP_PLAYER_INFO_AT_HOME,
     FIGHTING_WITH_FRIENDS_TASK_FINISH,
     
     ASSISTANT_USE_EQUIP_DIRECTION,
     ASSISTANT_USE_EQUIP_TOUCH_PEACHGARDEN,
     ASSISTANT_USE_EQUIP_POP_CLICK,
     ASSISTANT_USE_EQUIP_CHANGE_BUTTON_CLICK,
     ASSISTANT_USE_EQUIP_TASK_FINISH,
     
     FIRST_FIGHT_GOHOME,
     FIRST_FIGHT_CLICK_TASK_ICON,
     FIRST_FIGHT_CLICK_BEGIN_TASK_ICON,
     
     /**
      * Each constant family with SOLDIER in its name has both a FORCE_CLOSE and a FORCE_HOME step,
      * while the FIGHT_WITH_ families between them have only FORCE_CLOSE. Both the FIGHTWITH_ and
      * FIGHT_WITH_ prefixes occur, so prefix matching must cover each spelling.
      */
     FIGHTWITH_ZHANGJIAO_SOLDIER1_ICON_DIRECTION,
     FIGHTWITH_ZHANGJIAO_SOLDIER1_TASK_FINISH,
     FIGHTWITH_ZHANGJIAO_SOLDIER1_FORCE_CLOSE,
     FIGHTWITH_ZHANGJIAO_SOLDIER1_FORCE_HOME,
     FIGHTWITH_LIQUE_SOLDIER2_ICON_DIRECTION,
     FIGHTWITH_LIQUE_SOLDIER2_TASK_FINISH,
     FIGHTWITH_LIQUE_SOLDIER2_FORCE_CLOSE,
     FIGHTWITH_LIQUE_SOLDIER2_FORCE_HOME,
     
     FIGHTWITH_DONGZHUO_SOLDIER1_ICON_DIRECTION,
     FIGHTWITH_DONGZHUO_SOLDIER1_TASK_FINISH,
     FIGHTWITH_DONGZHUO_SOLDIER1_FORCE_CLOSE,
     FIGHTWITH_DONGZHUO_SOLDIER1_FORCE_HOME,
     FIGHT_WITH_LIQUE_ICON_DIRECTION,
     FIGHT_WITH_LIQUE_TASK_FINISH,
     FIGHT_WITH_LIQUE_FORCE_CLOSE,
     
     FIGHTWITH_HUAXIONG_SOLDIER2_FORCE_CLOSE,
     FIGHTWITH_HUAXIONG_SOLDIER2_FORCE_HOME,
     FIGHT_WITH_HUAXIONG_ICON_DIRECTION,
     FIGHT_WITH_HUAXIONG_TASK_FINISH,
     FIGHT_WITH_HUAXIONG_FORCE_CLOSE,
     
     DIRECTION_STAGE_ICON,
     DIRECTION_STAGE_ICON_CLICK,
     
     CHANGE_CLOTHES_DIRECTION_ICON,
     CHANGE_CLOTHES_ARROW_CLICK,
     CHANGE_CLOTHES_EQUIP_CLICK,
     /**
      * The tab step uses CHNAGE_ here and in the weapon and horse groups, unlike the CHANGE_
      * prefix of their other steps. A prefix match on CHANGE_CLOTHES_ misses it.
      */
     CHNAGE_CLOTHES_CHANGE_TAB,
     CHANGE_CLOTHES_CARD_CLICK,
     CHANGE_CLOTHES_SURE_TO_WEAR,
     CHANGE_CLOTHES_TASK_FINISH,
     CHANGE_CLOTHES_CLOSE,
     //================
     CHANGE_WEAPON_DIRECTION_ICON,
     CHANGE_WEAPON_ARROW_CLICK,
     CHANGE_WEAPON_EQUIP_CLICK,
     CHNAGE_WEAPON_CHANGE_TAB,
     CHANGE_WEAPON_CARD_CLICK,
     CHANGE_WEAPON_SURE_TO_WEAR,
     CHANGE_WEAPON_TASK_FINISH,
     CHANGE_WEAPON_CLOSE,
     //================
     CHANGE_HORSE_DIRECTION_ICON,
     CHANGE_HORSE_ARROW_CLICK,
     CHANGE_HORSE_EQUIP_CLICK,
     CHNAGE_HORSE_CHANGE_TAB,
     CHANGE_HORSE_CARD_CLICK,
     CHANGE_HORSE_SURE_TO_WEAR,
     CHANGE_HORSE_TASK_FINISH,
     CHANGE_HORSE_CLOSE,
     
     show_quest_get_prize_window,
     
     soft_sister_teach_success,
     
     skill_teach_success,
     refresh_friend_armory_rank, //从好友界面过来查看粮仓，排行榜
     //金盟界面刷新
     refresh_gold_alliance_view,
     refresh_sst_corn_number,   //依附以后刷新出使玉米数量
     refresh_gold_alliance_alert,
     
     gold_alliance_activity_finished,
     
     refresh_after_assistant_group_info_change,
     
     delete_rob_cake_message_in_listview,
     
     close_backpack,
     close_friend_list,
     unregister_building_click,
     load_first_battle,
     refresh_avatarinfo_equip,   //当为自己点击的时候判断当前卡牌是否需要刷新身上的装备
     /**
      * The last constant has no trailing comma or semicolon. A constant appended after it needs a
      * comma added here, and any field or method added below needs a semicolon first.
      */
     close_prize_result_window  //跨服活动关闭通知服务器
}
