/*
 * Builds on-screen guided tutorials: a numeric guide id selects a fixed sequence of steps, and
 * each step pairs a caption view with a BlackRect wrapping a TouchRect. createGuide switches on
 * the id and, in each case, asks UiTools for a caption view, positions it and appends it to a tip
 * list while appending the matching BlackRect to a parallel list; both lists are then handed to a
 * new GuideBase tagged with the id. Cases 293 and 294 read live game state (the user's chief index
 * and the backpack's thumbnails) to place a step, so their layout depends on when they are called.
 * An unknown id logs an error and yields null, and case 294 also yields null when it finds no
 * backpack or no matching equip. Separately, putExtra stores caller-supplied values in a static
 * map shared by every caller.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.ui.Backpack;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and no instance state exists, so callers use the class directly; the
 * implicit public constructor creates objects that hold nothing.
 */
public class GuideFactory {
	/**
	 * Log tag passed to each AndLog call in this class, both the error logs and the per-equip
	 * debug log in case 294.
	 */
	private static final String TAG = "Guide Factory" ;
	
	/**
	 * Public key string meant for putExtra, so that callers storing and reading the same entry
	 * agree on one spelling.
	 */
	public static final String LUCKY_EGG_EQUIP = "luckyEquip";
	/**
	 * Static, so entries persist for the life of the class and are visible to every caller; it is
	 * a plain HashMap with no synchronization, so calls from several threads need outside locking.
	 */
	private static Map<String,Object> extraData = new HashMap<String,Object>();
	
	/**
	 * HashMap.put replaces any earlier value stored under the same key, and it accepts both a null
	 * key and a null value.
	 */
	public static void putExtra(String key,Object data){
		extraData.put(key, data);
	}
	
	/**
	 * Returns null for an id with no case below, and for 294 when there is no backpack or the
	 * first four cards of its tab hold no 方天戟A. Callers must handle null. Each call builds
	 * fresh tip views, so separate calls never share objects.
	 */
	public static GuideBase createGuide(int gid){
		// Stays null unless the chosen case reaches its GuideBase construction; the final return
		// depends on this starting value for unknown ids and for the early breaks in case 294.
		GuideBase guide = null;
		// One variable is reused for every step: each tips.add stores the reference held at that
		// moment, so reassigning tip for the next step leaves earlier list entries unchanged.
		AndviewContainer tip;

		// Each case appends a caption view and a BlackRect in lockstep, so entry i of both lists
		// is built together as step i; a case that appends a null to both lists keeps the two
		// lists the same length, and GuideBase decides what a null entry means.
		switch(gid){
		// Three steps; the first two use the same positions as case 290, and only the third step's
		// tip and rect move. The first caption, sized 128 by 45 at (677,343), ends at y 388, just
		// above the TouchRect starting at (720,400).
		case 281:{
			// New lists on every call, so two guides built for the same id share neither lists nor
			// views.
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
			tip.setPosition(677, 343);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(720,400,70,70));
			blackRects.add(rect);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "点击打开战役");
			tip.setPosition(122, 260);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(115,160,125,100));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入战斗");
			tip.setPosition(260,157);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(280,212,60,60));
			blackRects.add(rect3);
			
			// GuideBase receives the finished lists; setGuideID stores the id that was asked for,
			// so the guide can report which request produced it.
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			} break;
			
		// Both ids fall into one block, so 289 and 291 get identical steps; they differ only in
		// the id passed to setGuideID, which is gid rather than a fixed number.
		case 289:
		case 291:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点此关闭");
			tip.setPosition(591,9);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(732,0,70,64));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点此领取任务");
			tip.setPosition(3,333);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(8,394,82,83));
			blackRects.add(rect3);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点此开始任务");
			tip.setPosition(418,378);
			tips.add(tip);
			BlackRect rect5 = new BlackRect(new TouchRect(560,370,140,60));
			blackRects.add(rect5);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			} break;
			
		// Same first two steps as case 281; the third tip moves from (260,157) to (508,147) and
		// its rect from (280,212) to (545,215), so the guide points at a different target in the
		// same place on screen.
		case 290:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
			tip.setPosition(677,343);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(720,400,70,70));
			blackRects.add(rect);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "点击打开战役");
			tip.setPosition(122,260);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(115,160,125,100));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入战斗");
			tip.setPosition(508,147);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(545,215,60,60));
			blackRects.add(rect3);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			} break;
		// Three captioned steps followed by a paired null entry at the end, so each list holds
		// four entries.
		case 292:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点此抽装备");
			tip.setPosition(318,212);
			tips.add(tip);
			BlackRect rect2 = new BlackRect( new TouchRect(470,217,126,54));
			blackRects.add(rect2); //抽装备
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "切换至尊彩蛋");
			tip.setPosition(520,110);
			tips.add(tip);
			BlackRect rect1 = new BlackRect( new TouchRect(646,70,118,108));
			blackRects.add(rect1);//尊彩蛋
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "点击开始转蛋");
			tip.setPosition(592, 234);
			tips.add(tip);
			
			BlackRect rect3 = new BlackRect( new TouchRect(499,234,93,96));
			blackRects.add(rect3);
			
			// Null is appended to both lists together, keeping index 3 aligned in tips and
			// blackRects.
			tips.add(null);
			blackRects.add(null);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			} break;

		// Five rects but only four captions: the last rect is appended with no caption added
		// before it, so blackRects ends one entry longer than tips.
		case 293:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "点击出阵查看");
			tip.setPosition(315, 234);
			tips.add(tip);
			
			// Same first-step caption and rect as cases 303, 326 and 328, which open from the same
			// screen.
			BlackRect rect2 = new BlackRect( new TouchRect(61,118,235,272));
			blackRects.add(rect2);

			// first slot that is not the chief's
			int idx = GameContext.getUser().getChiefIndex();
			// Trace: if the chief index is 0, i=0 matches the chief, so the loop moves on and
			// picks 1; for any other chief index, i=0 already differs and idx becomes 0. Only
			// slots 0 and 1 can result.
			for(int i=0;i<5;i++){
				if(i!=idx){
					idx=i;
					break;
				}
			}
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "选择副将");
			// Slots are 90 apart: idx 0 puts the caption at x 313 and the rect at x 323, while idx
			// 1 puts them at x 403 and x 413. The rect sits 10 to the right of its caption in both
			// cases.
			tip.setPosition(313+idx*90,150);
			tips.add(tip);
			BlackRect rect3 = new BlackRect( new TouchRect(323+idx*90,63,84,79));
			blackRects.add(rect3);//卡牌位置
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击更换装备");
			tip.setPosition(351,346);
			tips.add(tip);
			BlackRect rect4 = new BlackRect( new TouchRect(351,410,128,54));
			blackRects.add(rect4);//按钮“换装备”位置
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "切换武器页签");
			tip.setPosition(157,260);
			tips.add(tip);
			BlackRect rect6 = new BlackRect( new TouchRect(304,261,70,51));
			blackRects.add(rect6);//按钮“换装备-武器”位置	
			
			// Appended right after the weapon-tab rect with no caption added in between, which is
			// what makes the rect list longer than the caption list in this case.
			BlackRect rect5 = new BlackRect( new TouchRect(253,382,90,78));
			blackRects.add(rect5);//按钮“返回”位置	
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
			
		// The only case with a data-dependent early exit: each break below leaves guide null, so
		// the caller gets null rather than a partial guide.
		case 294:
		{
			// Fixed tab index handed to getThumbnails; the same value is not used anywhere else in
			// this method.
			int eIdx=2;
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			// The backpack comes from the shared GameContext; when it is null, an error is logged
			// and the break returns null without touching thumbnails.
			Backpack backpack = GameContext.mContext.getBackpack();
			if(backpack==null){
				AndLog.e(TAG, "no backpack");
				break;
			}
			
			List<EquippedThumbnails> thumbs = backpack.getThumbnails(eIdx);
			int idx = -1;
			// Checks at most the first four thumbnails, and fewer when the list is shorter; an
			// empty list skips the loop and leaves idx at -1.
			for(int i=0;i<4&&i<thumbs.size();i++){
				Equip equip = thumbs.get(i).getEquip();
				AndLog.d(TAG, "check equip:"+equip.getName()+", "+equip.getName());
				// String.equals compares exact, case-sensitive content; the first matching card
				// wins and any later duplicates are ignored.
				if(equip.getName().equals("方天戟A")){
					idx = i;
					break;
				}
			}
			// Without the equip among those cards there is no card to point at, so no guide is built.
			if(idx<0){
				break;
			}
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击穿上装备");
			// Cards are 130 apart starting at x 74: idx 0, 1, 2 and 3 give x 74, 204, 334 and 464.
			// Caption and rect share that x, and the rect's third value, 130, equals the card
			// stride.
			tip.setPosition(74+idx*130,249);
			tips.add(tip);
			BlackRect rect3 = new BlackRect( new TouchRect(74+idx*130,324,130,135));
			blackRects.add(rect3);//卡牌位置
			
			// Second step reuses the rect from the last step of case 293, so both guides finish on
			// the same control.
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "确认穿着装备");
			tip.setPosition(339,400);
			tips.add(tip);
			BlackRect rect5 = new BlackRect( new TouchRect(253,382,90,78));
			blackRects.add(rect5);//按钮“返回”位置	
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// Two steps: the first caption and rect open a screen, and the second caption moves up to
		// (614,171) with its own rect.
		case 295:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "进入英雄榜");
			tip.setPosition(356,336);
			tips.add(tip);
			BlackRect rect2= new BlackRect(new TouchRect(380,400,70,70));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "夺取排名");
			tip.setPosition(614,171);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(375,396,120,74));
			blackRects.add(rect3);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;

		// Three steps, each a caption with its rect; the second caption uses the byte value 5,
		// passed to UiTools unchanged like the other byte arguments.
		case 296:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点击兵营");
			tip.setPosition(534,200);
			tips.add(tip);
			BlackRect rect2= new BlackRect(new TouchRect(676,173,112,102));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "切换到征兵");
			tip.setPosition(189,9);
			tips.add(tip);
			BlackRect rect5 = new BlackRect(new TouchRect(91,0,80,54));
			blackRects.add(rect5);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点击征兵");
			tip.setPosition(510,135);
			tips.add(tip);
			BlackRect rect4 = new BlackRect(new TouchRect(666,117,78,76));
			blackRects.add(rect4);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;

		// Seven entries per list: five captioned steps, a paired null at index 5, then a last
		// captioned step at index 6, so the null sits inside the sequence rather than at its end.
		case 298:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点击强化装备");
			tip.setPosition(490,213);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(635,217,126,54));
			blackRects.add(rect3);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "切换武器页签");
			tip.setPosition(160,260);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(304,260,75,57));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "放入强化装备");
			tip.setPosition(70,248);
			tips.add(tip);
			BlackRect rect1 = new BlackRect(new TouchRect(55,322,130,140));
			blackRects.add(rect1);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点击一键强化");
			tip.setPosition(362,252);
			tips.add(tip);
			BlackRect rect4 = new BlackRect(new TouchRect(513,255,127,50));
			blackRects.add(rect4);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "开始一键强化");
			tip.setPosition(196,320);
			tips.add(tip);
			BlackRect rect5 = new BlackRect(new TouchRect(330,310,127,50));
			blackRects.add(rect5);
			
			// Null is appended to both lists at the same time so that the closing step after it
			// stays aligned at index 6 in each list.
			tips.add(null);
			blackRects.add(null);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "确定关闭界面");
			tip.setPosition(185,365);
			tips.add(tip);
			BlackRect rect6 = new BlackRect(new TouchRect(330,360,127,50));
			blackRects.add(rect6);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;

		// Same first step as cases 281 and 290; the second step moves to the caption at (370,120)
		// with the rect at (360,190), and the third reuses the caption position from case 281.
		case 297:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
			tip.setPosition(677,343);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(720,400,70,70));
			blackRects.add(rect3);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击打开战役");
			tip.setPosition(370,120);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(360,190,125,100));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入战斗");
			tip.setPosition(260,157);
			tips.add(tip);
			BlackRect rect4 = new BlackRect(new TouchRect(290,212,60,60));
			blackRects.add(rect4);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;

		// The second caption has the same position as in case 297, but the rect is a different
		// size, (380,190,100,80); the third step uses the caption position from case 290 with a
		// rect starting at (550,212).
		case 299:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
			tip.setPosition(677,343);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(720,400,70,70));
			blackRects.add(rect3);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击打开战役");
			tip.setPosition(370,120);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(380,190,100,80));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入战斗");
			tip.setPosition(508,147);
			tips.add(tip);
			BlackRect rect4 = new BlackRect(new TouchRect(550,212,55,60));
			blackRects.add(rect4);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// Six steps, all captioned, each with its own rect; the byte argument takes the values 2,
		// 1, 0 and 5 across them.
		case 300:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "更多玩法");
			tip.setPosition(674,345);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(718,397,83,83));
			blackRects.add(rect);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "进入美容栏");
			tip.setPosition(390,410);
			tips.add(tip);
			BlackRect rect1 = new BlackRect(new TouchRect(550,400,82,83));
			blackRects.add(rect1);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点击进入商城");
			tip.setPosition(514,370);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(655,315,132,152));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击购买卡牌");
			tip.setPosition(476,250);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(470,315,132,152));
			blackRects.add(rect3);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "点击试穿发型");
			tip.setPosition(430,366);
			tips.add(tip);
			BlackRect rect4 = new BlackRect(new TouchRect(430,320,127,50));
			blackRects.add(rect4);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "确认购买发型");
			tip.setPosition(327,400);
			tips.add(tip);
			BlackRect rect5 = new BlackRect(new TouchRect(250,400,66,64));
			blackRects.add(rect5);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// Same first step as the other three-step cases here; the second step moves to (543,240)
		// with its rect at (540,310), a layout shared with cases 302 and 304.
		case 301:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
			tip.setPosition(677,343);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(720,400,70,70));
			blackRects.add(rect);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击打开战役");
			tip.setPosition(543,240);
			tips.add(tip);
			BlackRect rect1 = new BlackRect(new TouchRect(540,310,125,90));
			blackRects.add(rect1);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入战斗");
			tip.setPosition(210,150);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(250,220,50,60));
			blackRects.add(rect2);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// Identical to case 301 for the first two steps; only the third step moves, to the caption
		// at (428,157) with the rect at (460,220), which case 309 reuses on its own.
		case 302:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
			tip.setPosition(677,343);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(720,400,70,70));
			blackRects.add(rect);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击打开战役");
			tip.setPosition(543,240);
			tips.add(tip);
			BlackRect rect1 = new BlackRect(new TouchRect(540,310,125,90));
			blackRects.add(rect1);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入战斗");
			tip.setPosition(428,157);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(460,220,50,60));
			blackRects.add(rect2);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// Five captioned steps, then a paired null at index 5; the first step matches case 293 and
		// the second matches case 326.
		case 303:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "点击出阵查看");
			tip.setPosition(315,234);
			tips.add(tip);
			
			BlackRect rect2 = new BlackRect( new TouchRect(61,118,235,272));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击出阵设置");
			tip.setPosition(645,350);
			tips.add(tip);
			BlackRect rect3 = new BlackRect( new TouchRect(656,410,127,50));
			blackRects.add(rect3);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击更改位置");
			tip.setPosition(170,250);
			tips.add(tip);
			BlackRect rect4 = new BlackRect( new TouchRect(180,320,132,152));
			blackRects.add(rect4);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击交换位置");
			tip.setPosition(22,250);
			tips.add(tip);
			BlackRect rect5 = new BlackRect( new TouchRect(22,320,132,152));
			blackRects.add(rect5);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "保存并关闭");
			tip.setPosition(599,259);
			tips.add(tip);
			BlackRect rect6 = new BlackRect( new TouchRect(740,260,55,55));
			blackRects.add(rect6);
			
			tips.add(null);
			blackRects.add(null);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// Shares its first two steps with cases 301 and 302; the third step is placed at (630,147)
		// with the rect at (660,215).
		case 304:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
			tip.setPosition(677,343);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(720,400,70,70));
			blackRects.add(rect);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击打开战役");
			tip.setPosition(543,240);
			tips.add(tip);
			BlackRect rect1 = new BlackRect(new TouchRect(540,310,125,90));
			blackRects.add(rect1);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入战斗");
			tip.setPosition(630,147);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(660,215,60,60));
			blackRects.add(rect2);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// Four captioned steps; the first caption and rect are the same as in case 306.
		case 305:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入赚钱");
			tip.setPosition(608,340);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(621,396,70,70));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入护送");
			tip.setPosition(112,290);
			tips.add(tip);
			BlackRect rect4 = new BlackRect(new TouchRect(80,360,180,70));
			blackRects.add(rect4);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进行护送");
			tip.setPosition(197,24);
			tips.add(tip);
			BlackRect rect5 = new BlackRect(new TouchRect(210,90,120,120));
			blackRects.add(rect5);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "点击开始护送");
			tip.setPosition(570,390);
			tips.add(tip);
			BlackRect rect6 = new BlackRect(new TouchRect(580,350,100,40));
			blackRects.add(rect6);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// Two captioned steps, then a paired null, so each list holds three entries.
		case 306:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入赚钱");
			tip.setPosition(608,340);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(621,396,70,70));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入抢钱");
			tip.setPosition(339,290);
			tips.add(tip);
			BlackRect rect4 = new BlackRect(new TouchRect(310,360,180,70));
			blackRects.add(rect4);
			tips.add(null);
			blackRects.add(null);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
			
			
		// One step, with the same caption position and rect as the second step of cases 289 and
		// 291.
		case 307:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点此领取任务");
			tip.setPosition(3,333);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(8,394,82,83));
			blackRects.add(rect3);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
			
		// One step, with the same caption and rect as the third step of case 302.
		case 309:{

			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入战斗");
			tip.setPosition(428,157);
			tips.add(tip);
			BlackRect rect1 = new BlackRect(new TouchRect(460,220,50,60));
			blackRects.add(rect1);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// One step whose caption and rect sit at the bottom of the screen.
		case 310:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "确定关闭界面");
			tip.setPosition(446,399);
			tips.add(tip);
			BlackRect rect1 = new BlackRect(new TouchRect(610,400,127,50));
			blackRects.add(rect1);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// Two steps; the first caption and rect are the same as in case 312.
		case 311:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "点击活动中心");
			tip.setPosition(678,85);
			tips.add(tip);
			BlackRect rect1 = new BlackRect(new TouchRect(728,10,70,70));
			blackRects.add(rect1);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点击福利图标");
			tip.setPosition(500,10);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(636,10,75,75));
			blackRects.add(rect2);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
			
		case 312:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "点击活动中心");
			tip.setPosition(678,85);
			tips.add(tip);
			BlackRect rect1 = new BlackRect(new TouchRect(728,10,70,70));
			blackRects.add(rect1);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点击营救图标");
			// This caption's rect is created before the caption is added to the list; pairing
			// depends only on the order of the add calls, which still places both at index 1.
			tip.setPosition(400,10);
			
			BlackRect rect2 = new BlackRect(new TouchRect(550,10,75,75));
			tips.add(tip);
			blackRects.add(rect2);
			
			// Same label as the previous step but a different position and rect, so the two steps
			// differ only in where they point.
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击营救图标");
			tip.setPosition(641,124);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(657,187,100,40));
			blackRects.add(rect3);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
			
		// Two steps; the first caption uses the byte value 5 and is placed to the right of its
		// rect, which starts at (10,100).
		case 313:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "点击释放技能");
			tip.setPosition(114,123);
			tips.add(tip);
			BlackRect rect1 = new BlackRect(new TouchRect(10,100,90,90));
			blackRects.add(rect1);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击释放技能");
			tip.setPosition(570,280);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(560,346,127,50));
			blackRects.add(rect2);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
			
		// Starts with the same step as cases 289 and 291; the second rect, (12,390,78,87), is
		// close to but not the same as their (8,394,82,83).
		case 314:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点此关闭");
			tip.setPosition(591,9);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(732,0,70,64));
			blackRects.add(rect2);
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击领取任务");
			tip.setPosition(3,333);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(12,390,78,87));
			blackRects.add(rect3);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;

		// Single step built the same way as the others; the list holds one caption and one rect.
		case 315:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点此开始爬塔");
			tip.setPosition(344,330);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(355,394,82,83));
			blackRects.add(rect3);	
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;

		// Single step, with the rect starting at (450,396).
		case 316:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "进入吃货最萌");
			tip.setPosition(429,338);
			tips.add(tip);
			BlackRect rect3 = new BlackRect(new TouchRect(450,396,70,70));
			blackRects.add(rect3);	
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;

		// Single step, with the rect starting at (500,215).
		case 317:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点击招募武将");
			tip.setPosition(362,232);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(500,215,103,94));
			blackRects.add(rect);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;

		// The first size value is 170 rather than 128 here, the case with the longest label in
		// this method.
		case 318:{
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(170, 45, (byte) 0, "托管可以免去翻牌");
			tip.setPosition(255,90);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(310,60,45,40));
			blackRects.add(rect);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;

		// Single step; cases 319 through 325 each build one step, and several repeat the same
		// positions.
		case 319:{	
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "选择兑换武将");
			tip.setPosition(78,133);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(78,197,128,149));
			blackRects.add(rect);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// Same caption position and rect as case 323; only the label differs.
		case 320:{	
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "兑换吃货武将");
			tip.setPosition(510,347);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(519,408,119,53));
			blackRects.add(rect);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;

		// Caption and rect are identical to case 324, label included.
		case 321:{	
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "确认兑换武将");
			tip.setPosition(334,386);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(334,315,128,54));
			blackRects.add(rect);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
		}break;
		
		// Same caption position and rect as case 325; only the label differs.
		case 322:{	
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "技能升到2级");
			tip.setPosition(336,406);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(336,337,129,48));
			blackRects.add(rect);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
		}break;
		
		case 323:{	
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "把技能升到3");
			tip.setPosition(510,347);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(519,408,119,53));
			blackRects.add(rect);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
		}break;
		
		case 324:{	
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "确认兑换武将");
			tip.setPosition(334,386);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(334,315,128,54));
			blackRects.add(rect);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		case 325:{	
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "技能升到3了");
			tip.setPosition(336,406);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(336,337,129,48));
			blackRects.add(rect);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
		}break;
		
		// Five captioned steps followed by a paired null; the first two steps are laid out like
		// cases 303 and 328.
		case 326:{	
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "进入出阵查看");
			tip.setPosition(315,234);
			tips.add(tip);
			BlackRect rect2 = new BlackRect( new TouchRect(61,118,235,272));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击出战设置");
			tip.setPosition(645,350);
			tips.add(tip);
			BlackRect rect3 = new BlackRect( new TouchRect(656,410,127,50));
			blackRects.add(rect3);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "选择出战武将");
			tip.setPosition(60,230);
			tips.add(tip);
			BlackRect rect = new BlackRect(new TouchRect(40,50,132,152));
			blackRects.add(rect);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "替换出战武将");
			tip.setPosition(500,250);
			tips.add(tip);
			BlackRect rect1 = new BlackRect(new TouchRect(490,320,132,152));
			blackRects.add(rect1);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "确认出阵修改");
			tip.setPosition(599,259);
			tips.add(tip);
			BlackRect rect4 = new BlackRect( new TouchRect(740,260,55,55));
			blackRects.add(rect4);
			
			tips.add(null);
			blackRects.add(null);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// Two steps; the second caption uses the byte value 5 and is placed to the right of its
		// rect at (62,297).
		case 327:{	
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点击易容");
			tip.setPosition(318,285);
			tips.add(tip);
			BlackRect rect = new BlackRect( new TouchRect(470,285,126,54));
			blackRects.add(rect);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "点击易容菜鸟");
			tip.setPosition(195,317);
			tips.add(tip);
			BlackRect rect1 = new BlackRect(new TouchRect(62,297,127,125));
			blackRects.add(rect1);

			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
		}break;
		
		// Four steps; the last caption is built with 110 as its first size value instead of 128,
		// and the shortest label among the steps.
		case 328:{	
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "进入出阵查看");
			tip.setPosition(315,234);
			tips.add(tip);
			BlackRect rect2 = new BlackRect( new TouchRect(61,118,235,272));
			blackRects.add(rect2);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点击换形象");
			tip.setPosition(550,218);
			tips.add(tip);
			BlackRect rect4 = new BlackRect( new TouchRect(700,220,79,32));
			blackRects.add(rect4);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "选择易容物品");
			tip.setPosition(215,360);
			tips.add(tip);
			BlackRect rect5 = new BlackRect( new TouchRect(50,320,132,152));
			blackRects.add(rect5);
	
			tip = UiTools.createGuidanceBackGroundContent(110, 45, (byte) 5, "确认易容");
			tip.setPosition(339,400);
			tips.add(tip);
			BlackRect rect3 = new BlackRect( new TouchRect(253,382,90,78));
			blackRects.add(rect3);//按钮“返回”位置	
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;

		// Only the shared first step of the three-step cases (caption at (677,343), rect at
		// (720,400)).
		case 999:{	
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
			tip.setPosition(677,343);
			tips.add(tip);
			BlackRect rect2 = new BlackRect(new TouchRect(720,400,70,70));
			blackRects.add(rect2);
			
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
		
		// Two captions but only one real rect: the second caption is paired with a null rect so
		// the two lists stay the same length.
		case 1000:{	
			ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
			ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "开始劫镖");
			tip.setPosition(197,27); 
			tips.add(tip);
			BlackRect rect = new BlackRect( new TouchRect(197,86,137,96));
			blackRects.add(rect);
			
			tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "开始劫镖");
			tip.setPosition(340,380);
			tips.add(tip);
			// A null rect with a non-null caption, unlike the other null entries, where both lists
			// receive null together.
			blackRects.add(null);
			guide = new GuideBase(tips, blackRects);
			guide.setGuideID(gid);
			}break;
			
			// Two steps; the rects start at x 450 and 630, 180 apart, with each caption placed
			// just above and left of its rect.
			case 2000:
			{	
				ArrayList<AndviewContainer> tips = new ArrayList<AndviewContainer>();
				ArrayList<BlackRect> blackRects = new ArrayList<BlackRect>();
				
				tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击领取金币");
				tip.setPosition(439,124); 
				tips.add(tip);
				BlackRect rect = new BlackRect( new TouchRect(450,180,140,130));
				blackRects.add(rect);
				
				tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击领取Z币");
				tip.setPosition(625,124);
				tips.add(tip);
				BlackRect rect1 = new BlackRect( new TouchRect(630,180,140,130));
				blackRects.add(rect1);
				
				guide = new GuideBase(tips, blackRects);
				guide.setGuideID(gid);
			}break;
		// Ids with no case log an error and leave guide null; no exception is thrown, so callers
		// must check the result.
		default : AndLog.e(TAG, "unknown guide id="+gid);
		};
		// Null when no case built a guide, whether from an unknown id or an early break in 294.
		return guide;
	}
}
