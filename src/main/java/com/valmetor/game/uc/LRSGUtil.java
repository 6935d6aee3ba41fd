/*
 * Collects stateless helpers used across the game. They cover a quest-completion check against
 * QuestManager, font and icon-name lookups keyed on equipment rarity or level, and a looping scale
 * animation for a selected card. Two routines apply an assistant's default equipment from
 * AssistantsTable, and another sends a background HTTP report to the game server. The rest handle
 * string truncation and a VIP-grade tier lookup. None of the methods keep state between calls;
 * they read shared objects from GameContext, QuestManager and ResourceFacade.
 */
package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.opengl.font.Font;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LRSGUtil {
	/**
	 * Parses taskId with Integer.parseInt, so a non-numeric or null id throws
	 * NumberFormatException; every finished quest id is logged before the lookup.
	 */
	public static boolean isFinishTask(String taskId){
		ArrayList<Integer> mAllFinishQuestId=QuestManager.getInstance().getFinishedQuests();
		for(Integer integer:mAllFinishQuestId){
			AndLog.d("util", "FinishQuestId:"+integer);
		}
		return mAllFinishQuestId.contains(Integer.parseInt(taskId));
	}
	
	/**
	 * Every rarity, including values outside 1 to 4, returns font_brown_18.
	 */
	public static Font getFontByEquipRare(int rare){
		Font font = null;
		switch(rare){
		case 1:
			font=ResourceFacade.font_brown_18;
			break;
		case 2:
			font=ResourceFacade.font_brown_18;
			break;
		case 3:
			font=ResourceFacade.font_brown_18;
			break;
		case 4:
			font=ResourceFacade.font_brown_18;
			break;
		default:
			font=ResourceFacade.font_brown_18;
			break;
		}
		return font;
	}
	
	/**
	 * Same shape as getFontByEquipRare, but every rarity returns font_white_18.
	 */
	public static Font getFont25ByEquipRare(byte rare){
		Font font = null;						
		switch(rare){
		case 1:
			font=ResourceFacade.font_white_18;
			break;
		case 2:
			font=ResourceFacade.font_white_18;
			break;
		case 3:
			font=ResourceFacade.font_white_18;
			break;
		case 4:
			font=ResourceFacade.font_white_18;
			break;
		default:
			font=ResourceFacade.font_white_18;
			break;
		}
		return font;
	}

	public static final String getIconName(int equipLevel){
		String s = null;
		// Buckets levels by tens: level 35 gives (35-1)/10 = 3, so jm_31to40.png. Level 0 gives
		// -1/10 = 0 under integer division, and level 101 or above falls to default, so both yield
		// jm_1to10.png.
		switch((equipLevel -1)/10){
			case 0:
				s = "jm_1to10.png";
				break;
			case 1:
				s = "jm_11to20.png";
				break;
			case 2:
				s = "jm_21to30.png";
				break;
			case 3:
				s = "jm_31to40.png";
				break;
			case 4:
				s = "jm_41to50.png";
				break;
			case 5:
				s = "jm_51to60.png";
				break;
			case 6:
				s = "jm_61to70.png";
				break;
			case 7:
				s = "jm_71to80.png";
				break;
			case 8:
				s = "jm_81to90.png";
				break;
			case 9:
				s = "jm_91to100.png";
				break;
			default:
				s = "jm_1to10.png";
				break;
		}
		return s;
	}
	/**
	 * 卡牌动画呼吸
	 * @param width
	 * @param height
	 * @return
	 */
	public static IEntityModifier getSelectedCardEntityModifier(
			float width,float height){
		// Grows from 1.0 to 1.1 over 0.5 s around the centre point, then modifier02 shrinks it
		// back over 0.5 s; the loop repeats this one-second cycle without end.
		IEntityModifier modifier01 = new ScaleAtModifier(0.5f, 1.0f,1.1f,
				1.0f,1.1f, width/2,
				height/2);
		IEntityModifier modifier02 = new ScaleAtModifier(0.5f, 1.1f, 1.0f,
				1.1f, 1.0f, width /2,
				height/2);
		IEntityModifier modifier = new SequenceEntityModifier(
				modifier01,	modifier02);

		IEntityModifier finalModifier = new LoopEntityModifier(modifier);
		return finalModifier;
	}
	
	public static void assistantShowDefaultEquips(PreviewAvatarSprite avatarSprite,int uid){//赋予助手默认装备
		AssistantsTable mTable=GameContext.getConfigTableFacade().AssistantsTable;
		// The config row must have at least five entries. Index 3 goes to slot 3 and index 4 goes
		// to slot 2, so the array order does not follow slot order.
		String[] defaultEquips=mTable.getAssistantDefaultEquip(uid);
		avatarSprite.showEquipTemp(new Equip((byte) 0, "", defaultEquips[0], ""));
		avatarSprite.showEquipTemp(new Equip((byte) 1, "", defaultEquips[1], defaultEquips[2]));//默认防具是防具盔甲
		avatarSprite.showEquipTemp(new Equip((byte) 3, "", defaultEquips[3], ""));
		avatarSprite.showEquipTemp(new Equip((byte) 2, "", defaultEquips[4], ""));
	}
	public static void loadDefaultEquip(AssistantFigure assistantFigure){//家载助手默认装备
		// Uses the same index-to-slot mapping as assistantShowDefaultEquips, keyed on the figure's
		// user ID narrowed to int, but applies it through changeWithoutDatabaseVary instead of
		// showEquipTemp.
		String[] defaultEquips = GameContext.getConfigTableFacade().AssistantsTable.getAssistantDefaultEquip((int)assistantFigure.getUser().getID());
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, "",defaultEquips[0], ""));//默认武器不带颜色
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, "",defaultEquips[1], defaultEquips[2]));//默认防具是防具盔甲
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, "",defaultEquips[3], ""));//默认马不带颜色
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, "",defaultEquips[4], ""));//默认宝物不带颜色
	}
	
	public static void sendLosingInfoToServer(String nickName,final byte type){
		// Runs the request on a new thread so the caller returns at once; the outcome is only
		// logged, and network errors are printed rather than passed back.
		new Thread(new Runnable() {
			@Override
			public void run() {				
				AndLog.d("LRSGUtil", "UserAccount:"+GameConfigs.getUserAccount()+"   Type:"+type);
		    	// Builds the URL from the server address, HTTP port, openid and server id in
		    	// GameContext.mGamePlatformInfo, plus the type byte as a decimal query value.
		    	HttpGet httpGetRequest = new HttpGet("http://"+
						GameContext.mGamePlatformInfo.serverinfo.serverip+":"
		    			+GameContext.mGamePlatformInfo.serverinfo.http_port+
		    			"/fresher_lost?openid="+GameContext.mGamePlatformInfo.openid+
		    			"&serverid="+GameContext.mGamePlatformInfo.serverinfo.serverid+
		    			"&type="+type);
		    	try {
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpGetRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						AndLog.d("LRSGUtil", "发送用户流失信息成功");						
					}else{
						AndLog.d("LRSGUtil", "发送用户流失信息失败");	
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}		    	
				
			}
		}).start();
	}
	
	public static String getLimitLengthString(String oriString,int num){
		String result=oriString;
		
		// Truncates only when the length reported by StringUtil.getStringLength exceeds 2*num. For
		// num 5, a string longer than 10 is cut with getStringFromHanziString(s, 0, 8) and then
		// given a trailing "...".
		if(StringUtil.getStringLength(oriString)>2*num){
			result=StringUtil.getStringFromHanziString(oriString, 0, 2*num-2);
			result=result+"...";
		}
		
		return result;
	}
	public static int getCakeVipAddition(int mCurrentVipGrade){
		// Tiers: below 8 gives 1, 8 to 15 gives 2, 16 to 19 gives 3, 20 to 22 gives 4, and 23 or
		// above gives 5. Grade 17 returns 3, and any negative grade returns 1.
		if(mCurrentVipGrade<8){
			return 1;
		}else if(mCurrentVipGrade>=8&&mCurrentVipGrade<16){
			return 2;
		}else if(mCurrentVipGrade>=16&&mCurrentVipGrade<20){
			return 3;
		}else if(mCurrentVipGrade>=20&&mCurrentVipGrade<23){
			return 4;
		}else{
			return 5;
		}
	}
	
	
}
