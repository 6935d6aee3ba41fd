/*
 * Offers two ways to fight the opponent held in a MapPlayer: a normal battle, or a quick fight
 * whose outcome is drawn at random and which costs gold. quicklyFightingNow queues a confirmation
 * dialog that charges level × 5 gold and then calls quickFight. quickFight and normalFightingNow
 * each add one fight to the day's count for stage fights, then hand the opponent, a scene and the
 * shared prop list to BattleTools. mMapPlayer must be set before quickFight runs, either by one of
 * the two entry methods or by setMapPlayer.
 */
package com.valmetor.game.uc.map;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.International;
import com.valmetor.game.uc.Calculator;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.stage.StageBattleInfo;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

public class MapQuicklyOrNormal{
	
	private final String TAG = MapQuicklyOrNormal.class.getSimpleName();

	/**
	 * Scene given to BattleTools only when a quick fight started from a stage is lost.
	 */
	private Scene mBackScene;

	/**
	 * Opponent of the current fight, read later by quickFight and getQuickFightResult.
	 */
	private MapPlayer mMapPlayer;

	/**
	 * Prop list passed to every BattleTools created here.
	 */
	private ArrayList<SkillOrProp> mTakenProps = new ArrayList<SkillOrProp>(4);

	public MapQuicklyOrNormal(Scene backScene) {
		this.mBackScene = backScene;
	}
	
	/**
	 * Builds the 433×289 payment panel for a skill or prop: prize type 1 gets the tb013 icon with
	 * orange digits, and any other type gets tb014 with green digits.
	 */
	private AndviewContainer getDialogContainer(SkillOrProp skillOrProp) {
		AndviewContainer container = new AndviewContainer(433, 289);
		
		Text text = new Text(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.need_to_pay));
		String textRegionName;
		if (skillOrProp.getPrizeType() == 1) {
			textRegionName = "tb013.png";
		} else {
			textRegionName = "tb014.png";
		}
		
		Sprite spBigIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion(textRegionName));
		NumberEntity.Color numColor = skillOrProp.getPrizeType() == 1 ? 
				NumberEntity.Color.orange : NumberEntity.Color.green;
		NumberEntity numEntity = new NumberEntity(numColor, skillOrProp.getPrize(), false);

		// x = 216 is the centre of the 433-wide panel. The icon and number are centred as a pair:
		// with a 40-wide icon and 60-wide number, the icon sits at 216-20-30-8=158 and the number
		// at 158+40+16=214, vertically centred on the icon.
		text.setPosition(216 - text.getWidth() / 2, 80);
		spBigIcon.setPosition(216 - spBigIcon.getWidth() / 2 - numEntity.getWidth() / 2 - 8, 155);
		numEntity.setPosition(spBigIcon.getX() + spBigIcon.getWidth() + 16, spBigIcon.getY()
				+ spBigIcon.getHeight() / 2 - numEntity.getHeight() / 2);

		container.attachChild(spBigIcon);
		container.attachChild(numEntity);
		container.attachChild(text);
		
		return container;
	}
	/**
	 * Same layout as getDialogContainer, but with a fixed icon, orange digits and the quick-fight
	 * cost.
	 */
	private AndviewContainer getQuickFightDialogContent(final int moneyCost) {
		AndviewContainer container = new AndviewContainer(433, 289);
		
		Text text = new Text(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.quickfight_need_to_pay));
		String textRegionName;
			textRegionName = "tb036.png";
		
		Sprite spBigIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion(textRegionName));
		NumberEntity.Color numColor = NumberEntity.Color.orange;
		NumberEntity numEntity = new NumberEntity(numColor, moneyCost, false);

		text.setPosition(216 - text.getWidth() / 2, 80);
		spBigIcon.setPosition(216 - spBigIcon.getWidth() / 2 - numEntity.getWidth() / 2 - 8, 155);
		numEntity.setPosition(spBigIcon.getX() + spBigIcon.getWidth() + 16, spBigIcon.getY()
				+ spBigIcon.getHeight() / 2 - numEntity.getHeight() / 2);

		container.attachChild(spBigIcon);
		container.attachChild(numEntity);
		container.attachChild(text);
		
		return container;
	}
	public void quicklyFightingNow(MapPlayer mapPlayer) {
		 mMapPlayer = mapPlayer;
		final User user = mapPlayer.getUser();
		
		final AvatarFigure avatarFigure = user.getAvatarFigure();
		// Cost grows linearly with the avatar's level, so level 12 costs 60 gold.
		final int goldcost = avatarFigure.getAttrib(Player.Attrib.level)*5;
		final LRSGDialog dialog = new LRSGDialog(
				International.getString(R.string.quick_fighting),
				getQuickFightDialogContent(goldcost),
				International.getString(R.string.pay_gold), true);
		dialog.setListener(new LRSGDialog.DialogListener() {

			@Override
			public void onOkClicked() {
				// Gold is checked when OK is clicked, not when the dialog is built, so the balance
				// at click time decides. When it is short, only a purchase dialog appears: nothing
				// is deducted and no fight starts.
				if (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < goldcost) {
					LRSGDialog dialog = new LRSGDialog(
							International.getString(R.string.buy_resource),
							UiTools.createGoldNotEnoughDialog(goldcost),
							International.getString(R.string.pay_gold), true);
					dialog.setListener(new LRSGDialog.DialogListener() {

						@Override
						public void onOkClicked() {
							GameContext.toast("兑换金币 ！");
						}
					});
					dialog.show();
				} else {
					// Gold is deducted before the fight starts. The event lets listeners refresh
					// the displayed balance.
					GameResourceProxy.getInstance().offset(GameResourceType.gold, -goldcost);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					quickFight();
				}
			}
		});
		// Queued rather than shown at once, so it waits its turn behind other dialogs.
		DialogQueue.enqueue(dialog);
		
		
	}
/**
 * For a stage fight, records one fight for today before building the battle. BattleTools gets both
 * quick flags false and a score of 0, on the map scene or the stage scene.
 */
public void normalFightingNow(MapPlayer mapPlayer) {
	mMapPlayer = mapPlayer;
	if (mMapPlayer.getIsFromStage()) {
		StageBattleInfo info = mMapPlayer.getBattleInfo();
		GameContext.getStageInfoDatabase().offsetFightTimesInOneDay(info.getChapterIndex(),
				info.getBattleIndex(), mMapPlayer.getFightDifficulty(), mMapPlayer.getFightIndex(), 1);
	}
		if(!mMapPlayer.getIsFromStage()){
		BattleTools battleTool = new BattleTools(mMapPlayer,
				GameContext.getMapScene(), mTakenProps, false, false,0);
		}else{
			BattleTools battleTool = new BattleTools(mMapPlayer,
					GameContext.getStageScene(), mTakenProps, false, false,0);
		}
}
	public void quickFight() {
		if (mMapPlayer.getIsFromStage()) {
			StageBattleInfo info = mMapPlayer.getBattleInfo();
			GameContext.getStageInfoDatabase().offsetFightTimesInOneDay(info.getChapterIndex(),
					info.getBattleIndex(), mMapPlayer.getFightDifficulty(), mMapPlayer.getFightIndex(), 1);
		}
		// battleScore[0] == 1 means the quick fight was won. battleScore[1] reaches BattleTools
		// only for stage fights; map fights always pass 0.
		int[] battleScore = getQuickFightResult();
		if (battleScore[0] == 1) {
			if(!mMapPlayer.getIsFromStage()){
			BattleTools battleTool = new BattleTools(mMapPlayer,
					GameContext.getMapScene(), mTakenProps, true, true,0);
			}else{
				BattleTools battleTool = new BattleTools(mMapPlayer,
						GameContext.getStageScene(), mTakenProps, true, true,battleScore[1]);
			}
		} else {
			if(!mMapPlayer.getIsFromStage()){
				BattleTools battleTool = new BattleTools(mMapPlayer,
						GameContext.getMapScene(), mTakenProps, true, false,0);
				}else{
					BattleTools battleTool = new BattleTools(mMapPlayer,
							mBackScene, mTakenProps, true, false,battleScore[1]);
				}
		}
	}
	
	/**
	 * Sums the attack scores and total army of the current user's five avatar slots, and scores
	 * the opponent's slots with Calculator from their base attributes. Empty (null) slots add
	 * nothing. The two score sums together must be positive, because Random.nextInt throws
	 * IllegalArgumentException for a bound of 0.
	 */
	private int[] getQuickFightResult() {
		int atkScoreSelf = 0;
		int atkScoreXJ = 0;
		int attribArmySelf = 0;
		int[] result = new int[2];
		for(int i = 0;i<5;i++){
			AvatarFigure avatarSelf = GameContext.getUser().getAvatarFigure(i);
			if(avatarSelf != null){
				atkScoreSelf += avatarSelf.getAtkScore();
				attribArmySelf += avatarSelf.getTotalAttrib(Player.Attrib.army);
			}
		}
		for (int i = 0; i < 5; i++) {
			AvatarFigure avatarXJ = mMapPlayer.getUser().getAvatarFigure(i);
			if (avatarXJ != null) {
				atkScoreXJ += Calculator.getAtkScore(
						avatarXJ.getAttrib(Player.Attrib.atk),
						avatarXJ.getAttrib(Player.Attrib.def),
						avatarXJ.getAttrib(Player.Attrib.life),
						avatarXJ.getAttrib(Player.Attrib.army));
			}
		}
		Random mRandom = new Random();
		// Win chance follows the share of attack score. With self 300 and opponent 200, the draw
		// lies in 0..499 and wins when it is ≤ 300; a draw of 250 gives result[1] = 250*1000/500 =
		// 500 for an army of 1000.
		int temp = mRandom.nextInt(atkScoreSelf + atkScoreXJ);
		if (temp <= atkScoreSelf) {
			result[0] = 1;
		} else {
			result[0] = 0;
		}
		result[1] = temp* attribArmySelf / (atkScoreSelf + atkScoreXJ);
return result;
	}
	/**
	 * Lets quickFight be called without going through quicklyFightingNow.
	 */
	public void setMapPlayer(MapPlayer mapPlayer){
		mMapPlayer = mapPlayer;
	}
}
