/*
 * Holds fixed tutorial data for the guided step sequences. Each sequence is a group of parallel
 * arrays that give, for each step, a position as two ints, a byte arrow-direction code and a hint
 * string; two sequences also give a four-int touch area per step. All arrays in one group have the
 * same length, so step i reads entry i from each array. Adding or removing a step therefore means
 * changing every array in that group together. Nothing here is computed; callers read the literals
 * directly.
 */
package com.valmetor.game.uc;

/**
 * 
 * 功能描述：新手指导类
 * 
 */

public class GuideInfo {
	/**
	 * Declares thirteen guide types; their declaration order fixes each constant's ordinal(), so
	 * reordering them changes every ordinal after the moved entry.
	 */
	public static enum GUIDEBUIDINGTYPE {
		USE_NEWEQUIP1,
		FORCE_TOHARVEST_BARRACK,
		FORCE_TOHARVEST_SOLDIERS,
		USE_NEWEQUIP2,
		STRENGTHEN_EQUIP,
		UPDATE_FARM,
		UPDATE_BANK,
		UPDATE_BARRACK,
		UPDATE_PEACH,
		STRUGGLE,
		MAKE_FRIENDS,
		HELP_FRIENDS,
		FIGHTING_WITH_FRIENDS
		};
	/**
	 * Eight steps with one pair of ints each, matched by index with the eight direction codes and
	 * eight hint strings below.
	 */
	public static int[][] dressUpPosion={ 
		{674,345},{577,158},{514,370},{52,250},{430,386},{332,405},{185,305},{594,255}
	};
	public static byte[] dressUpArrowDirection={2,1,1,2,0,5,1,1};
	public static String[] dressUpReferInfo={"点此展开","进入美容栏","点击进入商城","点击购买卡牌",
		"点击试穿发型","确认购买发型","点此关闭","点此关闭"};
	
	public static int[][] farmLevelUpPosion={
		{354,376},{447,241},{80,335}
	};
	public static byte[] farmLevelUpArrowDirection={1,2,1};
	public static String[] farmLevelUpReferInfo={"点击农田","点击升级建筑","点击升级建筑"};
	
	public static int[][] bankLevelUpPosion={
		{201,130},{150,66},{80,335}
	};
	public static byte[] bankLevelUpArrowDirection={1,1,1};
	public static String[] bankLevelUpReferInfo={"点击钱庄","点击升级建筑","点击升级建筑"};
	
	public static int[][] barrackLevelUpPosion={
		{530,200},{454,145},{80,335}
	};
	public static byte[] barrackLevelUpArrowDirection={1,1,1};
	public static String[] barrackLevelUpReferInfo={"点击兵营","点击升级建筑","点击升级建筑"};
	
	public static int[][] peachLevelUpPosion={
		{354,234},{304,165},{80,335}
	};
	public static byte[] peachLevelUpArrowDirection={1,1,1};
	public static String[] peachLevelUpReferInfo={"点击桃园","点击升级建筑","点击升级建筑"};
	
	public static int[][] struggleLordPosion={
		{579,327},{180,190},{342,369}
	};
	public static byte[] struggleLordArrowDirection={1,1,0};
	public static String[] struggleLordReferInfo={"点击进入争霸","查看玩家信息","点击进入战斗"};
	/**
	 * Gives four ints for each of the three struggle steps, aligned by index with the struggle
	 * position, direction and hint arrays above.
	 */
	public static int[][] struggleLordTouchArea={
		{720,313,80,80},{326,130,124,120},{422,300,125,50}
	};
	
	public static int[][] makeFriendsPosion={
		{72,335},{652,250},{202,136},{552,304}
	};
	public static byte[] makeFriendsArrowDirection={2,2,5,5};
	public static String[] makeFriendsReferInfo={"打开好友栏","线上搜索玩家","查看玩家信息","点击添加好友"};
	
	public static int[][] helpFriendsPosion={
		{72,335},{56,253},{358,266},{494,211}
	};
	public static byte[] helpFriendsArrowDirection={2,2,0,2};
	public static String[] helpFriendsReferInfo={"打开好友栏","查看好友信息","点击拜访好友","点击帮忙好友"};
	public static int[][] helpFriendsTouchArea={
		{93,394,80,80},{56,317,128,153},{358,220,128,46},{502,275,112,85}
	};
	
	public static int[][] fightWithFriendsPosion2={
		{72,335},{56,253},{514,262}
	};
	public static byte[] fightWithFriendsArrowDirection2={2,2,0};
	public static String[] fightWithFriendsReferInfo2={"打开好友栏","查看好友信息","进行好友比武"};
}
