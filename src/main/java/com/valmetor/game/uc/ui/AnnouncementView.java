/*
 * Shows queued system announcements one at a time in a banner at the top of an 800x480 container.
 * A receive_new_system_announcement event starts a cycle when nothing is showing. show() polls
 * GameContext.mAnnounceQueue, builds an AnnouncementItem for the entry and slides the whole view
 * down from y -30 to 0 in 0.3 s. The view is held for 10 s, then dismiss() slides it back up. If
 * the queue still has entries, show() runs again 2 s later; otherwise isShowingAnnounce is cleared
 * so the next event can restart the cycle.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.Random;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

public class AnnouncementView extends AndviewContainer implements GameEventListener{
	
	/**
	 * True from the moment an event starts a cycle until dismiss() finds the queue empty; onEvent
	 * checks it so that a second, overlapping cycle is never started.
	 */
	private boolean isShowingAnnounce; 	//是否正在显示公告
	/**
	 * Replaced on each show() and detached at the end of each dismiss(), so at most one item is
	 * attached to the view.
	 */
	private AnnouncementItem announcementItem;
	/**
	 * Type codes matched against AnnouncementInfo.getType() in AnnouncementItem; that switch
	 * matches types 1 to 5 by literal and only type 6 by this name, so renumbering these constants
	 * does not change cases 1 to 5.
	 */
	public static final int ANNOUNCEMENT_S_ASSISTANT = 1; //获得S级武将公告类型
	public static final int ANNOUNCEMENT_S_EQUIP = 2;	//获得S级装备公告类型
	public static final int ANNOUNCEMENT_ARMORY_SPAN_100 = 3;	//英雄榜超过100公告类型
	public static final int ANNOUNCEMENT_ARMORY_TOP_TEN = 4; //英雄榜十强公告类型
	public static final int ANNOUNCEMENT_FAKE_MESSAGE = 5;
	public static final int ANNOUNCEMENT_DRESS_UP = 6;	//获得造型
	
	private String mNoticeStrings[]={"打败了传说颜良，获得了【幽暗刀A】！第3章【传说难度】起掉落【A装备】哦！",
								  	 "打败了传说文丑，获得了【牛头盔A】！第3章【传说难度】起掉落【A装备】哦！",
								  	 "打败了传说淳于琼，获得了【奇形剑A】！第3章【传说难度】起掉落【A装备】哦！",
								     "打败了传说袁绍，获得了【蝶舞铠A】！第3章【传说难度】起掉落【A装备】哦！",
								     "打败了传说吕布，获得了【方天戟A】！第3章【传说难度】起掉落【A装备】哦！",
								     "打败了英雄曹丕，获得了【帝浩冠A】！第3章【传说难度】起掉落【A装备】哦！",
								     "打败了传说典韦，获得了【风刃盔A】！第3章【传说难度】起掉落【A装备】哦！",
								     "打败了传说许褚，获得了【阳炎刃A】！第3章【传说难度】起掉落【A装备】哦！",
									 "打败了传说曹仁，获得了【赤翼铠A】！第3章【传说难度】起掉落【A装备】哦！",
								     "打败了传说夏侯惇，获得了【苍狼刀A】！第3章【传说难度】起掉落【A装备】哦！"};

	/**
	 * Word pools for the type-5 message; the single-entry arrays are always read at index 0.
	 */
	private String[] content1={"讨伐"};
	/**
	 * Holds 10 entries because case 5 picks with (int)(Math.random() * 10), which yields 0 to 9;
	 * equips is indexed by a separate draw, so the monster and the item need not share a position.
	 */
	private String[] monsterNames = new String[] { 
			 "传说颜良",
			 "传说文丑",
			 "传说淳于琼",
			 "传说袁绍",
			 "传说吕布",
			 "英雄曹丕",
			 "传说典韦",
			 "传说许褚",
			 "传说曹仁",
			 "传说夏侯惇",
			};
	private String[] equips = new String[] { 
			 "幽暗刀A",
			 "牛头盔A",
			 "奇形剑A",
			 "蝶舞铠A",
			 "方天戟A",
			 "帝浩冠A",
			 "风刃盔A",
			 "阳炎刃A",
			 "赤翼铠A",
			 "苍狼刀A",
			};
	
	private String[] difficultys={"传说难度"};
	
	private String[] awardEquips={"A装备"};
	
	/**
	 * Indexed by random.nextInt(3), so this array needs at least 3 entries.
	 */
	private int[] chapters = {3,4,5};
	private Text mSystemAnnouncementText;
	
	public AnnouncementView(){
		super(800,480);
		
		// Registering here is what routes announcement events to onEvent.
		GameContext.getGameEventDispatcher().registerListener(this);
		
		Sprite mAnnounceBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("ggt01.png"));
		// 400 is half the container width, so the background is centred horizontally; for example,
		// a 600-wide background goes at x 100.
		mAnnounceBg.setPosition(400-mAnnounceBg.getWidth()/2, 0);
		attachChild(mAnnounceBg);
		
		Sprite mAnnounceIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_trumpet.png"));
		// The icon sits 5 px right of and 3 px below the background's top-left corner.
		mAnnounceIcon.setPosition(mAnnounceBg.getX()+5, mAnnounceBg.getY()+3);
		attachChild(mAnnounceIcon);
		
		 mSystemAnnouncementText = new Text(0, 0, ResourceFacade.font_white_18, International.getString(R.string.lucky_egg_announcement));
		 // Placed 5 px after the icon and vertically centred on y 15; for example, text 20 high
		 // gets y 5.
		 mSystemAnnouncementText.setPosition(mAnnounceIcon.getX()+mAnnounceIcon.getWidth()+5, 15-mSystemAnnouncementText.getHeight()/2);
		 attachChild(mSystemAnnouncementText);
	}
	
	public void show(){
		// poll() gives null on an empty queue; nothing is then shown and isShowingAnnounce is left
		// as it was.
		AnnouncementInfo announcementInfo = GameContext.mAnnounceQueue.poll();
		if(announcementInfo != null){
			// Removes the previous item before it is replaced; the hasParent check means
			// detachSelf is only called on an attached item.
			if(announcementItem != null && announcementItem.hasParent())
				announcementItem.detachSelf();
			announcementItem = new AnnouncementItem(announcementInfo);
			// Starts 5 px after the label; the item's y of 3 cancels the -3 each text row gets
			// inside the item, so the message lines up with the label.
			announcementItem.setPosition(mSystemAnnouncementText.getX()+mSystemAnnouncementText.getWidth()+5,3);
			attachChild(announcementItem);
			// Registered on this view, not on the item, so the background, icon, label and message
			// all slide together from above the top edge.
			IEntityModifier modifier = new MoveYModifier(0.3f,-30,0,new IEntityModifier.IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					// The flag is also set when the slide-in starts.
					isShowingAnnounce = true;
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					// After the slide-in, a 10 s delay runs before dismiss(), so each announcement
					// stays fully visible for 10 s.
					registerEntityModifier(new DelayModifier(10, new IEntityModifier.IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							dismiss();
						}
					}));
				}
			});
			registerEntityModifier(modifier);
		}
	}
	
	public void dismiss(){
		// The reverse of the slide-in: y goes from 0 to -30 over 0.3 s.
		IEntityModifier modifier = new MoveYModifier(0.3f,0,-30,new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// The item is detached only after the view has moved out of sight.
				announcementItem.detachSelf();
				// While entries remain, the banner stays hidden for 2 s before the next one. The
				// flag stays true throughout, so events arriving meanwhile do not start a parallel
				// cycle.
				if(GameContext.mAnnounceQueue.size() != 0){
					registerEntityModifier(new DelayModifier(2, new IEntityModifier.IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							// show() is posted to the engine's update thread, the same way onEvent
							// starts it.
							GameContext.getEngine().runOnUpdateThread(new Runnable() {
								
								@Override
								public void run() {
									show();
								}
							});
							
						}
					}));
				}
				else{
					// Clearing the flag here is what lets onEvent start a new cycle for later
					// announcements.
					isShowingAnnounce = false;
				}
			}
		});
		registerEntityModifier(modifier);
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		switch(event){
		case receive_new_system_announcement:
			// An event during a cycle is ignored because dismiss() will reach its queued entry
			// anyway; with an empty queue there is nothing to show.
			if(!isShowingAnnounce && GameContext.mAnnounceQueue.size() > 0){
				// Set before the runnable runs, so a second event arriving before show() executes
				// cannot post another show().
				isShowingAnnounce = true;
				// show() creates and attaches entities, so it runs on the engine's update thread
				// rather than on whatever thread dispatched the event.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						show();
					}
				});
			}
			break;
		}
	}
	
	/**
	 * Non-static so it can read the outer label's y for its row. In each case the pieces are laid
	 * out left to right: each starts at the previous piece's x plus its width on the same y.
	 * Names, places and rewards are tinted yellow (1, 1, 0).
	 */
	public class AnnouncementItem extends AndviewContainer {
		
		private Text mText;
		private Text mText2;
		private Text mText3;
		private Text mText4;
		private Text mText5;
		private Text mText6;
		private Text mText7;
		private Text mText8;
		private Text mText9;
		private Text mText10;
		private Text mText11;
		private Text mText12;

		public AnnouncementItem(AnnouncementInfo announcementInfo) {
			
			// Types 1 to 6 match the constants above; any other type falls to default and leaves
			// the item empty, yet show() still slides the banner in for 10 s.
			switch (announcementInfo.getType()) {
			case 1:	//获得S级武将公告
				mText = new Text(0,0,ResourceFacade.font_white_18,announcementInfo.getNameStr());
				mText.setPosition(0,mSystemAnnouncementText.getY()-3);
				mText.setColor(1, 1, 0);
				mText2 = new Text(mText.getX()+mText.getWidth(),mText.getY(),ResourceFacade.font_white_18,"在");
				mText3 = new Text(mText2.getX()+mText2.getWidth(),mText2.getY(),ResourceFacade.font_white_18,"[抽武将]");
				mText3.setColor(1, 1, 0);
				mText4 = new Text(mText3.getX()+mText3.getWidth(),mText3.getY(),ResourceFacade.font_white_18,"中获得了");
				mText5 = new Text(mText4.getX()+mText4.getWidth(),mText4.getY(),ResourceFacade.font_white_18,announcementInfo.getAwardStr());
				mText5.setColor(1, 1, 0);
				mText6 = new Text(mText5.getX()+mText5.getWidth(),mText5.getY(),ResourceFacade.font_white_18,"。此将实力非凡！必能助主公一统天下！");
				attachChild(mText);
				attachChild(mText2);
				attachChild(mText3);
				attachChild(mText4);
				attachChild(mText5);
				attachChild(mText6);
				break;
			case 2: //获得S级装备公告		
				mText = new Text(0,0,ResourceFacade.font_white_18,"S装降临！");
				mText.setPosition(0,mSystemAnnouncementText.getY()-3);
				mText2 = new Text(mText.getX()+mText.getWidth(),mText.getY(),ResourceFacade.font_white_18, announcementInfo.getNameStr());
				mText2.setColor(1, 1, 0);
				mText3 = new Text(mText2.getX()+mText2.getWidth(),mText2.getY(),ResourceFacade.font_white_18,"经过不懈努力，终于在");
				mText4 = new Text(mText3.getX()+mText3.getWidth(),mText3.getY(),ResourceFacade.font_white_18,"[抽装备]");
				mText4.setColor(1, 1, 0);
				mText5 = new Text(mText4.getX()+mText4.getWidth(),mText4.getY(),ResourceFacade.font_white_18,"中获得了");
				mText6 = new Text(mText5.getX()+mText5.getWidth(),mText5.getY(),ResourceFacade.font_white_18,announcementInfo.getAwardStr());
				mText6.setColor(1, 1, 0);
				attachChild(mText);
				attachChild(mText2);
				attachChild(mText3);
				attachChild(mText4);
				attachChild(mText5);
				attachChild(mText6);
				break;
			case 3: //英雄榜超过100公告
				mText = new Text(0,0,ResourceFacade.font_white_18,announcementInfo.getNameStr());
				mText.setPosition(0,mSystemAnnouncementText.getY()-3);
				mText2 = new Text(mText.getX()+mText.getWidth(),mText.getY(),ResourceFacade.font_white_18,"在");
				mText3 = new Text(mText2.getX()+mText2.getWidth(),mText2.getY(),ResourceFacade.font_white_18,"英雄榜");
				mText3.setColor(1, 1, 0);
				mText4 = new Text(mText3.getX()+mText3.getWidth(),mText3.getY(),ResourceFacade.font_white_18,"中大杀四方，排名上升了");
				// The rank gain is the previous rank minus the current one; for example, going
				// from 250 to 120 shows "130".
				mText5 = new Text(mText4.getX()+mText4.getWidth(),mText4.getY(),ResourceFacade.font_white_18,""+(announcementInfo.getmPreRank() - announcementInfo.getmNowRank()));
				mText5.setColor(1, 1, 0);
				mText6 = new Text(mText5.getX()+mText5.getWidth(),mText5.getY(),ResourceFacade.font_white_18,"名");
				attachChild(mText);
				attachChild(mText2);
				attachChild(mText3);
				attachChild(mText4);
				attachChild(mText5);
				attachChild(mText6);
				break;
			case 4: //英雄榜十强公告
				mText = new Text(0,0,ResourceFacade.font_white_18,"巅峰之战！");
				mText.setPosition(0,mSystemAnnouncementText.getY()-3);
				mText2 = new Text(mText.getX()+mText.getWidth(),mText.getY(),ResourceFacade.font_white_18, announcementInfo.getNameStr());
				mText2.setColor(1, 1, 0);
				mText3 = new Text(mText2.getX()+mText2.getWidth(),mText2.getY(),ResourceFacade.font_white_18,"破敌有方，终于在");
				mText4 = new Text(mText3.getX()+mText3.getWidth(),mText3.getY(),ResourceFacade.font_white_18,"英雄榜");
				mText4.setColor(1, 1, 0);
				mText5 = new Text(mText4.getX()+mText4.getWidth(),mText4.getY(),ResourceFacade.font_white_18,"获得了");
				// The current rank is formatted into the announcement_item_content string
				// resource.
				mText6 = new Text(mText5.getX()+mText5.getWidth(),mText5.getY(),ResourceFacade.font_white_18,International.getString(R.string.announcement_item_content, announcementInfo.getmNowRank()));
				mText6.setColor(1, 1, 0);
				attachChild(mText);
				attachChild(mText2);
				attachChild(mText3);
				attachChild(mText4);
				attachChild(mText5);
				attachChild(mText6);
				break;
			// Ignores the info's name and award and builds the whole message from random picks in
			// the word pools.
			case 5:
				Random random = new Random();
				// nextInt(50) yields 0 to 49, so GameContext.mPlayersName must hold at least 50
				// names.
				mText = new Text(0,0,ResourceFacade.font_white_18,GameContext.mPlayersName[random.nextInt(50)]);
				mText.setColor(1, 1, 0);
				mText.setPosition(0,mSystemAnnouncementText.getY()-3);
				mText2 = new Text(mText.getX()+mText.getWidth(),mText.getY(),ResourceFacade.font_white_18,"在");
				mText3 = new Text(mText2.getX()+mText2.getWidth(),mText2.getY(),ResourceFacade.font_white_18,content1[0]);
				mText3.setColor(1, 1, 0);
				mText4 = new Text(mText3.getX()+mText3.getWidth(),mText3.getY(),ResourceFacade.font_white_18,"中打败了");
				mText5 = new Text(mText4.getX()+mText4.getWidth(),mText4.getY(),ResourceFacade.font_white_18,monsterNames[(int) (Math.random() * 10)]);
				mText5.setColor(1, 1, 0);
				mText6 = new Text(mText5.getX()+mText5.getWidth(),mText5.getY(),ResourceFacade.font_white_18,"，获得了");
				// Adds an extra 6 px gap before the equipment name; mText9 gets the same gap,
				// while the other pieces touch.
				mText7 = new Text(mText6.getX()+mText6.getWidth()+6,mText6.getY(),ResourceFacade.font_white_18,equips[(int) (Math.random() * 10)]);
				mText7.setColor(1, 1, 0);
				// A chapter number from chapters is formatted into the announcement_item_content2
				// string resource.
				mText8 = new Text(mText7.getX()+mText7.getWidth(),mText7.getY(),ResourceFacade.font_white_18,International.getString(R.string.announcement_item_content2, chapters[random.nextInt(3)]));
				mText9 = new Text(mText8.getX()+mText8.getWidth()+6,mText8.getY(),ResourceFacade.font_white_18,difficultys[0]);
				mText9.setColor(1, 1, 0);
				mText10 = new Text(mText9.getX()+mText9.getWidth(),mText9.getY(),ResourceFacade.font_white_18,"掉落");
				mText11 = new Text(mText10.getX()+mText10.getWidth(),mText10.getY(),ResourceFacade.font_white_18,awardEquips[0]);
				mText11.setColor(1, 1, 0);
				mText12 = new Text(mText11.getX()+mText11.getWidth(),mText11.getY(),ResourceFacade.font_white_18,"哦！");
				attachChild(mText);
				attachChild(mText2);
				attachChild(mText3);
				attachChild(mText4);
				attachChild(mText5);
				attachChild(mText6);
				attachChild(mText7);
				attachChild(mText8);
				attachChild(mText9);
				attachChild(mText10);
				attachChild(mText11);
				attachChild(mText12);
				break;
			// Same layout and fixed texts as case 2 except the place shown in the fourth piece.
			case ANNOUNCEMENT_DRESS_UP:
				mText = new Text(0,0,ResourceFacade.font_white_18,"S装降临！");
				mText.setPosition(0,mSystemAnnouncementText.getY()-3);
				mText2 = new Text(mText.getX()+mText.getWidth(),mText.getY(),ResourceFacade.font_white_18, announcementInfo.getNameStr());
				mText2.setColor(1, 1, 0);
				mText3 = new Text(mText2.getX()+mText2.getWidth(),mText2.getY(),ResourceFacade.font_white_18,"经过不懈努力，终于在");
				mText4 = new Text(mText3.getX()+mText3.getWidth(),mText3.getY(),ResourceFacade.font_white_18,"[造型屋]");
				mText4.setColor(1, 1, 0);
				mText5 = new Text(mText4.getX()+mText4.getWidth(),mText4.getY(),ResourceFacade.font_white_18,"中获得了");
				mText6 = new Text(mText5.getX()+mText5.getWidth(),mText5.getY(),ResourceFacade.font_white_18,announcementInfo.getAwardStr());
				mText6.setColor(1, 1, 0);
				attachChild(mText);
				attachChild(mText2);
				attachChild(mText3);
				attachChild(mText4);
				attachChild(mText5);
				attachChild(mText6);
				break;
			default:
				break;
			}
		}
		
	}
}
