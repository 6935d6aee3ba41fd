package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import java.util.Random;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;

public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener,
		GameEventListener
{
	private AssistantsTable mAssistantsTable;
	private SkillAndPropTable mSkillAndPropTable;
	// 倍数
	private int mEnemyAtkExternal;
	private byte skillType;
	private boolean mIsSelfSkillAttack;// 是否在释放技能

	/**
	 * Money is deducted locally and the resource event is sent only after the server returns
	 * response code 0. The fight result is then calculated. Every failure path hides the loading
	 * view.
	 */
	private void consumeMoney(final int cost)
	{
		UiTools.showLoadingView(true);
		Request mRequest = RequestFactory.createRequest(CommandID.consume_money_new);
		mRequest.addField(new Field((byte) 10, (byte) 28));
		mRequest.addField(new Field((byte) 11, 1));
		mRequest.addField(new Field((byte) 12, String.valueOf(1)));
		mRequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(
				GameResourceType.money)));
		mRequest.setStateObject(false);
		mRequest.Callback = new Request.Callback()
		{
			@Override
			public void onSendFailed(Transaction transaction)
			{
				AndLog.d("FlopBattleAndViewContainer", "消费美钞失败MoneyFailed");
				GameContext.toast("消费美钞失败MoneyFailed");
				UiTools.showLoadingView(false);
			}

			@Override
			public void onResponseReceived(Transaction transaction)
			{
				Response mResponse = transaction.getResponse();
				byte bySuccFlag = mResponse.getField(FieldType.ResponseCode).getByte();
				if (bySuccFlag == 0)
				{
					// Applies the deduction without a server sync, since the server has already
					// confirmed it.
					GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, cost * (-1));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, cost * (-1), 0,
							0, 0);
					calcFightResult();
				}
				else
				{
					UiTools.showLoadingView(false);
					AndLog.d("FlopBattleAndViewContainer", "消费美钞失败Money");
					GameContext.toast("消费美钞失败Money");
				}
			}
		};

		try
		{
			GameContext.getClient().sendRequest(mRequest);
		}
		catch (LRSGClient.NotConnectedException e)
		{
			e.printStackTrace();
			UiTools.showLoadingView(false);
			GameContext.toast("网络连接失败");
		}

	}

	private void fireFighting()
	{
		// Multipliers 100, 120, 130 and 200 map to sprite indices 0 to 3. Any other value falls
		// back to index 0.
		mEnemyAtkExternal = calcEnemyAtkEx();
		int k = 0;
		// Hides every multiplier sprite so only the one chosen below stays visible.
		for (Sprite sprite : enemyAttackAdditionShowSprites)
		{
			sprite.setVisible(false);
		}
		mEnemyAttackAdditionShow.setVisible(false);
		switch (mEnemyAtkExternal)
		{
		case 100 :
			k = 0;
			break;
		case 120 :
			k = 1;
			break;
		case 130 :
			k = 2;
			break;
		case 200 :
			k = 3;
			break;
		default :
			break;
		}
		mEnemyAttackAdditionShow = enemyAttackAdditionShowSprites[k];
		mEnemyAttackAdditionShow.setPosition(341.465f, 23.5f);
		// Pops the sprite around its centre, scaling from 0.27 to 0.5 and back down to 0.31, with
		// 0.14 s per step.
		mEnemyAttackAdditionShow.registerEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.14f, 0.27f,
				0.5f, mEnemyAttackAdditionShow.getWidth() / 2f, mEnemyAttackAdditionShow.getHeight() / 2f),
				new ScaleAtModifier(0.14f, 0.5f, 0.31f, mEnemyAttackAdditionShow.getWidth() / 2f, mEnemyAttackAdditionShow
						.getHeight() / 2f)));
		mEnemyAttackAdditionShow.setVisible(true);
		// Touch areas are removed before the enemy acts, so the player cannot interact during its
		// attack.
		unregisterAllTouchArea();
		int skillIndex = getEnemySkillIndex();
		// An index of -1 means the enemy has no skill to release this turn.
		if (skillIndex == -1)
		{
			enemyNormalAttack();
		}
		else
		{
			enemyReleaseSkill(skillIndex);
		}
	}

	private int mSkillAssistantIndex;
	private int mSelfAtkExternal;
	private Sprite mEnemyAttackAdditionShow;
	private Sprite[] enemyAttackAdditionShowSprites;

	private void selfAutoFireFight()
	{
		Random mRandom = new Random();
		// There is a 50% chance of a match. On a match, 4, 2 or 0 cards are left with equal odds,
		// giving multipliers 150, 120 or 110. Without a match, the multiplier is 100.
		boolean isReached = mRandom.nextBoolean();
		int random = mRandom.nextInt(3);
		int leftCardNum = 0;
		if (random == 0)
		{
			leftCardNum = 4;
		}
		else if (random == 1)
		{
			leftCardNum = 2;
		}
		else if (random == 2)
		{
			leftCardNum = 0;
		}
		if (!isReached)
		{
			leftCardNum = 0;
		}
		AndLog.d("FlopBattleAndViewContainer", "Matched:" + isReached + "" + "   LeftCardNum:" + leftCardNum);
		if (isReached)
		{
			switch (leftCardNum)
			{
			case 0 :
				mSelfAtkExternal = 110;
				break;
			case 2 :
				mSelfAtkExternal = 120;
				break;
			case 4 :
				mSelfAtkExternal = 150;
				break;
			default :
				AndLog.e("FlopBattleAndViewContainer", "illegal left card num " + leftCardNum);
				break;
			}
		}
		if (!isReached)
		{
			if (leftCardNum == 0)
			{
				mSelfAtkExternal = 100;
			}
		}

		if (leftCardNum == 0 || isReached)
		{
			showSelfAtkExternalHint2(false);
			int skillIndex = getSelfSkillIndex();
			if (skillIndex == -1)
			{
				selfNormalAttack();
			}
			else
			{
				// The assistant index is stored before the skill is released, so later steps know
				// whose skill is attacking.
				mSkillAssistantIndex = skillIndex;
				mIsSelfSkillAttack = true;
				selfReleaseSkill(skillIndex);
			}
		}
	}


	/**
	 * @param isFromStage
	 *            是否是从副本读取spriteTemplateId，true：从副本获取，false：从仙侠技能表获取
	 * @param assistantId
	 *            若ifFromStage为true，为spriteTemplateId，false，为仙侠的id
	 * @param skillLevel
	 *            仙侠等级
	 */
	public int[][] getSkillDemage(boolean isFromStage,int assistantId,int skillLevel){
		AndLog.d("Result", "assistantId:"+assistantId+"    skillLevel:"+skillLevel);
		String skill_StringId;
		if(isFromStage){
			skill_StringId = GameContext.getStageConfigDatabase().getNpcSkillID(assistantId);
		}else{
			skill_StringId = mAssistantsTable.getAssistantSkill(assistantId);
		}
		AndLog.d("AssistantSkillShow", "skillStringID="+skill_StringId);
		// Returns null when the first read type is -1. Otherwise, each row holds target, type,
		// read type and value.
		if (mSkillAndPropTable.getReadType(skill_StringId)[0] == -1)
		{
			return null;
		}
		else
		{
			// These arrays are read by the index of Types, so each must be at least as long as
			// Types.
			int nBlankFields[] = mSkillAndPropTable.getTarget(skill_StringId);
			int nBlankFields2[] = mSkillAndPropTable.getType(skill_StringId);
			int Types[] = mSkillAndPropTable.getReadType(skill_StringId);
			int nBlankFields3[] = mSkillAndPropTable.getBase(skill_StringId);
			int Multiples[] = mSkillAndPropTable.getIncrease(skill_StringId);
			
			int[][] result = new int[Types.length][4];
			for (int i = 0; i < result.length; i++)
			{
				result[i][0] = nBlankFields[i];
				result[i][1] = nBlankFields2[i];
				result[i][2] = Types[i];
				// The value grows linearly with level. For example, base 50 with increase 10 at
				// level 3 gives 50 + 2*10 = 70. Level 1 gives the base.
				result[i][3] = nBlankFields3[i] + (skillLevel - 1) * Multiples[i];
				AndLog.d("AssistantSkillShow", "result[i][0]="+i+","+result[i][0]);
				AndLog.d("AssistantSkillShow", "result[i][1]="+i+","+result[i][1]);
				AndLog.d("AssistantSkillShow", "result[i][2]="+i+","+result[i][2]);
				AndLog.d("AssistantSkillShow", "result[i][3]="+i+","+result[i][3]);
				
			}
			return result;
		}
		
	}
}
