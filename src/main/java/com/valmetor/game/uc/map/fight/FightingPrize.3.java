package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.escort.RobMapplayer;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.persistance.CakeDropTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import java.util.ArrayList;
import java.util.Random;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Result panel after a fight. Its contents depend on win or loss and on the kind of fight the map
 * player came from.
 */
public class FightingPrize extends AndviewContainer {

	private FightScene mFightingScene;

	private int mCurrencyExchange;

	private BattleReport mBattleReport;

	private FlopBattleHeroCard[] mEnemyHeroCards;

	private ResourceFacade mResource;

	private Text enemyWeaked;

	private AnimButton mAttackContinueBtn;

	private AnimButton equipSynthetizeBtn;

	private AndviewContainer ok_tip;

	private ChangeableText enhanceForce;

	private AndviewContainer[] mPrizeEggs;

	private Text[] mXText;

	private byte[] mEggPrizeType = new byte[5];

	private int[] mEggPrizeNum = new int[5];

	private int mExtraExp;

	private boolean[] mEggStates = new boolean[5];

	private ChangeableText enemyHurText;

	private NumberEntity[] mTimesEntity;

	private ChangeableText mTitleText;

	private ChangeableText mArmoryPrizeText1;

	private ChangeableText mArmoryPrizeText2;

	private Sprite mRankSprite1;
	private Sprite mRankSprite2;

	private ColorfulNumber mPlace;

	private String mDropPackageBox = "";

	private ChangeableText mRobMiddleText;

	private ChangeableTextureSprite mCakeSprite;
	private ChangeableText mBottomText;
	private AnimButton mGetCakeBtn;

	private Text mExchange1;
	private Text mExchange2;
	private Sprite mDiamondSprite1;
	private Sprite mDiamondSprite2;
	private Sprite mGoldSprite1;
	private Text mClimbTowerBalance;
	private Text mAccumulateLevel;
	private Text mAccumulateStar;
	private Text mCurrentRank;
	private ChangeableText mAccumulateLevelText;
	private ChangeableText mAccumulateStarText;
	private ChangeableText mCurrentRankText;

	/**
	 * Fills the middle of the panel. Many entities are attached on every call, and some are
	 * created only once and reused.
	 */
	private void initMiddle() {

		float mSpace = 23;

		// Result 2 takes the path that shows the lose strings and the remaining enemy army; any
		// other value takes the win path further down.
		if (mBattleReport.Result == 2) {
			int enemyTotalArmy = mFightingScene.getEnemyMaxArmy();
			int enemyCurrentArmy = mFightingScene.getEnemyTotalArmy();
			// The percentage of the enemy army still standing, worked in float so the product by
			// 100 cannot overflow int. Example: 350 of 1000 gives 35. A max army of 0 gives NaN
			// (cast to 0) or Infinity (cast to Integer.MAX_VALUE).
			int enemyArmyPercentage = (int) ((float) (enemyCurrentArmy) * 100 / enemyTotalArmy);

			if (mFightingScene.getMapPlayer().getIsFromFriend()) {
				enemyHurText.setText(International.getString(
						R.string.friend_is_hurt,
						enemyArmyPercentage)
						+ "% !");
				mTitleText.setVisible(true);

			} else if (mFightingScene.getMapPlayer().getIsFromFoodie()) {
				mTitleText.setVisible(false);
				enemyHurText.setText(International.getString(
						R.string.armory_fight_title, enemyArmyPercentage)
						+ "% !");

			} else if (mFightingScene.getMapPlayer().getIsFromArmory()) {
				mTitleText.setVisible(false);
				enemyHurText.setText(International.getString(
						R.string.armory_fight_title, enemyArmyPercentage)
						+ "% !");

				mArmoryPrizeText1 = new ChangeableText(178, 244,
						ResourceFacade.font_brown_22,
						International.getString(R.string.armory_fight_lose_tip));
				attachChild(mArmoryPrizeText1);

			} else if (mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()) {
				
				// The climb tower views are created on the first call and reused afterwards, so
				// only their text is refreshed on later calls.
				if( mClimbTowerBalance == null)
				{
					mClimbTowerBalance = new Text(34, 138, ResourceFacade.font_white_22, "闯关结算：");
				}
				
				if(mAccumulateLevel == null)
				{
					mAccumulateLevel = new Text(207, 152, ResourceFacade.font_white_22, "累计闯关：");
				}
				
				if(mAccumulateStar == null)
				{
					mAccumulateStar = new Text(207, 193, ResourceFacade.font_white_22, "累计得星：");
				}
				
				if(mCurrentRank == null)
				{
					mCurrentRank = new Text(207, 235, ResourceFacade.font_white_22, "当前排名： ");
				}
				
				if(mAccumulateLevelText == null)
				{
					mAccumulateLevelText = new ChangeableText(330, 152, ResourceFacade.font_white_22, "", 30);
				}
				mAccumulateLevelText.setText(String.valueOf(mFightingScene.getMapPlayer().getCurrentLevel()));
				
				if(mAccumulateStarText == null)
				{
					mAccumulateStarText = new ChangeableText(360, 195, ResourceFacade.font_white_22, "", 30);
				}
				mAccumulateStarText.setText(String.valueOf(mFightingScene.getMapPlayer().getCurrentStar()));
				
				if(mCurrentRankText == null)
				{
					mCurrentRankText = new ChangeableText(330, 235, ResourceFacade.font_white_22, "", 30);
				}
				// Ranks above 20 get a fixed label instead of the number.
				if(mFightingScene.getMapPlayer().getCurrentRank() > 20)
				{
					mCurrentRankText.setText("未进榜");
				}
				else 
				{
					mCurrentRankText.setText(String.valueOf(mFightingScene.getMapPlayer().getCurrentRank()));
				}
				
				if(mDiamondSprite1 == null)
				{
					mDiamondSprite1 = new Sprite(326, 192, mResource.getTextureRegion("hongzuanshi.png"));
				}
				if(mExchange1 == null)
				{
					mExchange1 = new Text(481, 195, ResourceFacade.font_white_22, "1=");
				}
				if(mExchange2 == null)
				{
					mExchange2 = new Text(543, 195, ResourceFacade.font_white_22, String.valueOf(mCurrencyExchange));
				}
				if(mDiamondSprite2 == null)
				{
					mDiamondSprite2 = new Sprite(447, 192, mResource.getTextureRegion("hongzuanshi.png"));
				}
				if(mGoldSprite1 == null)
				{
					mGoldSprite1 = new Sprite(505, 185, mResource.getTextureRegion("tb036.png"));
					mGoldSprite1.setScale((float) 0.6);
				}
				
				
				attachChild(mExchange1);
				attachChild(mExchange2);
				attachChild(mDiamondSprite2);
				attachChild(mGoldSprite1);
				
				attachChild(mClimbTowerBalance);
				attachChild(mAccumulateLevel);
				attachChild(mAccumulateStar);
				attachChild(mCurrentRank);
				
				attachChild(mAccumulateLevelText);
				attachChild(mAccumulateStarText);
				attachChild(mCurrentRankText);
				
				attachChild(mDiamondSprite1);
			} else if (mFightingScene.getFromEscortOrRob() != 0) {
				mTitleText.setVisible(false);
				enemyHurText.setText(International.getString(
						R.string.armory_fight_title, enemyArmyPercentage)
						+ "% !");
				attachChild(enemyHurText);

				if (mFightingScene.getFromEscortOrRob() == 2) {
					// A rob fight (value 2) must carry a RobMapplayer, or this cast throws.
					RobMapplayer mapPlayer = (RobMapplayer) (mFightingScene.getMapPlayer());

					String robType = "";
					robType = getRobType(mapPlayer.getUser().getNickName());

					mRobMiddleText
							.setText(International
									.getString(
											R.string.jiebiao_fighting_prize_lose,
											mapPlayer.getmEscortNickName(),
											mapPlayer.getUser()
													.getNickName()
													+ robType));
					// Centres the text on x = 400.
					mRobMiddleText
							.setPosition(400
									- mRobMiddleText.getWidth() / 2, 240);
					attachChild(mRobMiddleText);
				}
			} else {
				mTitleText.setVisible(true);
				enemyHurText.setText(International.getString(
						R.string.enemy_is_hurt, enemyArmyPercentage)
						+ "% !");
				attachChild(enemyHurText);
			}

			// Climb tower results show no enemy cards.
			if (!mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()) {
				int num = mBattleReport.enemyAvatars.size();

				ArrayList<FlopBattleHeroCard> array = FlopBattleAndViewContainer
						.getInstance().getHeroCards(false);

				for (int i = 0; i < num; i++) {

					// 敌方卡片
					if (mEnemyHeroCards[i] != null) {
						// The card that held this slot last time is removed before the slot is
						// refilled from the shared hero card list.
						mEnemyHeroCards[i].detachSelf();
					}

					mEnemyHeroCards[i] = array.get(i);
					mEnemyHeroCards[i].setPosition(257 - num * 90 / 2 + 90 * i,
							81);

					// Cards sit 130 apart. Example: num 3 gives x = 400 - 135 - 40 + 130i, that is
					// 225, 355 and 485.
					mEnemyHeroCards[i].setPosition(
							400 - num * 90 / 2 - 20
									* (num - 1) + 130 * i, 136);
					mEnemyHeroCards[i].changeFightingState(AvatarAction.none);
					// Taken off whatever parent it had so it is attached here only once.
					mEnemyHeroCards[i].detachSelf();
					attachChild(mEnemyHeroCards[i]);
					// Cards with no life left are shown in their dead state.
					if (mEnemyHeroCards[i].getLife() <= 0) {
						mEnemyHeroCards[i].heroDie();
					}
				}
			}

			// Stage, friend and armory fights get the equip button, and all but armory also get
			// the enhanceForce text. Every other kind gets the continue-attack button only when it
			// is not an escort, rob, gold or pearch, foodie or climb tower fight.
			if (!mFightingScene.getMapPlayer().getIsFromStage()
					&& !mFightingScene.getMapPlayer().getIsFromFriend()
					&& !mFightingScene.getMapPlayer().getIsFromArmory()) {
				if (mFightingScene.getFromEscortOrRob() == 0
						&& !mFightingScene.getMapPlayer().getIsFromGoldOrPearchActivity()
						&& !mFightingScene.getMapPlayer().getIsFromFoodie()
						&& !mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()) {
					attachChild(enemyWeaked);
					registerTouchArea(mAttackContinueBtn);
					attachChild(mAttackContinueBtn);
				}
			} else {
				enhanceForce.setText(International.getString(mFightingScene
						.getMapPlayer().getIsFromFriend() ? R.string.one_friend_fight_once
						: R.string.change_topLevel_assistant));
				if (!mFightingScene.getMapPlayer().getIsFromArmory()) {
					attachChild(enhanceForce);
				}
				registerTouchArea(equipSynthetizeBtn);
				attachChild(equipSynthetizeBtn);
			}

		} else {
			if (mFightingScene.getMapPlayer().getIsFromArmory()) {
				if (ok_tip != null) {
					ok_tip.setVisible(true);
				}
			}
			if (mFightingScene.getFromEscortOrRob() == 0
					&& !mFightingScene.getMapPlayer().getIsFromFoodie()) {
				if (mFightingScene.getMapPlayer().getIsFromArmory()) {
					mArmoryPrizeText2 = new ChangeableText(0, 120,
							ResourceFacade.font_white_22,

							International.getString(R.string.armory_fight_win_tip2));
					mArmoryPrizeText2
							.setPosition(
									400
											- mArmoryPrizeText2.getWidth()
											/ 2,
									120);
					float zikuangx = 284;
					float zikuangy = 184;

					mRankSprite1 = new Sprite(zikuangx, zikuangy - 2,
							GameContext.getResourceFacade().getTextureRegion(
									"yx_tian.png"));
					AndLog.d("FightingPrize", "place=" + mFightingScene.getMapPlayer().getPlace());
					mPlace.setNumber(mFightingScene.getMapPlayer().getPlace());
					// Each piece is placed from the one before it, so the order matters: mPlace
					// starts 2 px after the first sprite's right edge, and the second sprite
					// starts 2 px after mPlace.
					mPlace.setPosition(mRankSprite1.getX()
							+ mRankSprite1.getWidth() + 2,mRankSprite1.getY());
					mRankSprite2 = new Sprite(mPlace.getX() + mPlace.getWidth()
							+ 2, mRankSprite1.getY(), GameContext
							.getResourceFacade().getTextureRegion("yx_meng.png"));

					attachChild(mArmoryPrizeText2);
					attachChild(mRankSprite1);
					attachChild(mPlace);
					attachChild(mRankSprite2);

				}else if(mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
					
					if( mClimbTowerBalance == null)
					{
						mClimbTowerBalance = new Text(34, 138, ResourceFacade.font_white_22, "闯关结算：");
					}
					
					if(mBottomText == null)
					{
						mBottomText = new ChangeableText(198, 137, ResourceFacade.font_white_22, "", 200);
					}
					
					AndLog.d("FightingPrize", "CurrentLevel:" + mFightingScene.getMapPlayer().getCurrentLevel());
					CakeDropTable cakeDropTable = GameContext.getConfigTableFacade().cakeDropTable;
					// The prize is looked up for the level after getCurrentLevel(). Element 0
					// names the texture and fills the text; element 1 is only logged.
					String[] cakeType = cakeDropTable.getCakePrize(mFightingScene.getMapPlayer().getCurrentLevel()+1);
					AndLog.d("FightingPrize", "CakeType:" + cakeType[0] + "    CakeNum:" + cakeType[1]);
					
					mCakeSprite.setTextureRegion(mResource.getTextureRegion("chihuo"+ cakeType[0] + ".png"));
					mCakeSprite.setPosition(150, 134);
					attachChild(mCakeSprite);
					
					mBottomText.setPosition(290, 145);
					// The last argument is the VIP cake addition minus one, so an addition of 2
					// shows 1.
					mBottomText.setText(International.getString(R.string.prize_bottom_climb_tower_text2, cakeType[0], "1", LRSGUtil.getCakeVipAddition(GameContext.mCurrentVipGrade) * 1 - 1));
					attachChild(mBottomText);
					
					// The button and its click handler are built once and only repositioned on
					// later calls.
					if(mGetCakeBtn == null)
					{
						mGetCakeBtn = new AnimButton(127, 50) {
							@Override
							protected void onClick(AndButton3 andButton3) {
								doGetCakeBtnClicked();
							}
						};

						mGetCakeBtn
								.setNormalBg(new Sprite(0, 0,
										mResource
												.getTextureRegion("jm_button.png")));
						mGetCakeBtn.setContent(new Text(0, 0,
								ResourceFacade.font_white_22, "蛋糕兑换"));
					}
					mGetCakeBtn.setPosition(645, 231);

					attachChild(mGetCakeBtn);
					registerTouchArea(mGetCakeBtn);
				}
				else {
					// A quick, drastic stage fight applies the prizes straight away and lays out
					// the eggs with draw counts. Otherwise the eggs are registered for touch with
					// their states reset to false.
					if (mFightingScene.getMapPlayer().getIsFromStage()
							&& mBattleReport.mIsFightDrastically
							&& mBattleReport.IsQuickFight) {
						GameContext
								.getConfigTableFacade().DropedPrizeTable
								.getRandomIndexs(5, mDropPackageBox);

						int[] mRates = GameContext.getConfigTableFacade().DropedPrizeTable
								.getRates();

						int total = 0;
						for (int i = 0; i < mRates.length; i++) {
							total += mRates[i];
							AndLog.d("FightingPrize", "Rate:" + mRates[i]);
						}

						// One slot per egg, so the rate table must have at most five entries. With
						// mFightTimes at zero or below, every count stays 0 and no X label is
						// shown.
						int[] times = new int[5];

						int mLeftTimes = mBattleReport.mFightTimes;

						Random random = new Random();

						// spread the fight times over the prizes by their rates
						while (mLeftTimes > 0) {
							int rm = random.nextInt(total);

							int temp = 0;
							for (int i = 0; i < mRates.length; i++) {
								temp += mRates[i];
								if (rm < temp) {
									times[i]++;
									break;
								}
							}

							mLeftTimes--;
						}

						for (int i = 0; i < times.length; i++) {
							AndLog.d("FightingPrize", "Times:" + times[i]);
						}

						for (int i = 0; i < mPrizeEggs.length; i++) {
							byte type = mEggPrizeType[i];
							long param = mEggPrizeNum[i];

							NumberEntity.Color weaponColor = null;
							TextureRegion weaponTextureRegion = null;
							int titleRes = R.string.card_name_army;
							// A type outside 1 to 4 leaves the colour and texture null and the
							// title on the army string.
							switch (type) {
							case 1:
								weaponColor = NumberEntity.Color.green;
								weaponTextureRegion = mResource
										.getTextureRegion("tb012.png");
								titleRes = R.string.card_name_food;
								break;
							case 2:
								weaponColor = NumberEntity.Color.orange;
								weaponTextureRegion = mResource
										.getTextureRegion("tb013.png");
								titleRes = R.string.card_name_gold;
								// Gold is credited at once, param times the draw count (100 x 3
								// adds 300), and the update event lets resource displays refresh.
								GameResourceProxy.getInstance().offset(
										GameResourceType.gold,
										(int) param * times[i]);
								GameContext.getGameEventDispatcher()
										.dispatchEvent(
												GameEvent.game_resource_update);
								break;
							case 3:
								weaponColor = NumberEntity.Color.pink;
								weaponTextureRegion = mResource
										.getTextureRegion("tb025.png");
								titleRes = R.string.card_name_exp;
								// Experience is only added up in mExtraExp here, not granted.
								mExtraExp += param * times[i];
								break;
							case 4:
								weaponColor = NumberEntity.Color.blue;
								weaponTextureRegion = mResource
										.getTextureRegion("tb011.png");
								titleRes = R.string.card_name_army;
								break;
							}

							AndviewContainer prizeEggTitle = UiTools
									.getWhiteGray3Rect(63, 34);
							prizeEggTitle.setPosition(8, 6);

							Text prizeEggTitleText = new Text(0, 0,
									ResourceFacade.font_white_22,
									International.getString(titleRes));
							prizeEggTitleText
									.setPosition(prizeEggTitle.getX()
											+ prizeEggTitle.getWidth() / 2
											- prizeEggTitleText.getWidth() / 2,
											prizeEggTitle.getY()
													+ prizeEggTitle
															.getHeight() / 2
													- prizeEggTitleText
															.getHeight() / 2);

							Sprite wg = new Sprite(0, 0,
									mResource.getTextureRegion("tb_052.png"));

							NumberEntity number = new NumberEntity(
									weaponColor, (int) param, true);

							Sprite weapon = new Sprite(0, 0,
									weaponTextureRegion);
							weapon.setPosition(
									(mPrizeEggs[i].getWidth() - weapon
											.getWidth()) / 2,
									mPrizeEggs[i].getHeight() / 2
											- weapon.getHeight() / 2);
							number.setPosition((mPrizeEggs[i].getWidth() - number.getWidth()) / 2, 103);

							mPrizeEggs[i].attachChild(wg);
							mPrizeEggs[i].attachChild(prizeEggTitle);
							mPrizeEggs[i].attachChild(prizeEggTitleText);
							mPrizeEggs[i].attachChild(number);
							mPrizeEggs[i].attachChild(weapon);

							// Eggs are spaced by their own width plus mSpace. With a width of 130,
							// egg 2 lands at 23 + 153 * 2 = 329.
							mPrizeEggs[i].setPosition(
									mSpace + (mPrizeEggs[i].getWidth() + mSpace)
											* (i), 138);

							attachChild(mPrizeEggs[i]);

							if (mTimesEntity[i] == null) {
								mTimesEntity[i] = new NumberEntity(NumberEntity.Color.pink, 0, false);
								mTimesEntity[i].setScale((float) 0.8);
							}
							if (mXText[i] == null) {
								mXText[i] = new Text(0, 0,ResourceFacade.font_white_22, "X");
							}
							mTimesEntity[i].setNumber(NumberEntity.Color.pink, times[i]);
							// The X and the count are centred as a pair under the egg, 5 px apart.
							mXText[i].setPosition(mPrizeEggs[i].getX() + mPrizeEggs[i].getWidth() /2 -(mXText[i].getWidth() + mTimesEntity[i].getWidth()) /2, mPrizeEggs[i].getY()+ mPrizeEggs[i].getHeight() - 5);
							mTimesEntity[i].setPosition(mXText[i].getX() + mXText[i].getWidth() + 5, mXText[i].getY() + 3);

							// A zero count stays hidden.
							if ((times[i] != 0)) {
								attachChild(mXText[i]);
								attachChild(mTimesEntity[i]);
							}
							

						}
					} else {
						for (int i = 0; i < mPrizeEggs.length; i++) {
							mPrizeEggs[i].setPosition(
									mSpace + (mPrizeEggs[i].getWidth() + mSpace)
											* (i), 138);
							registerTouchArea(mPrizeEggs[i]);
							attachChild(mPrizeEggs[i]);
							mEggStates[i] = false;
						}
					}
				}
			} else {

				int enemyTotalArmy = mFightingScene.getEnemyMaxArmy();
				int enemyCurrentArmy = mFightingScene.getEnemyTotalArmy();

				int enemyArmyPercentage = (int) ((float) (enemyCurrentArmy) * 100 / enemyTotalArmy);

				enemyHurText.setText(International.getString(
						R.string.armory_fight_title, enemyArmyPercentage)
						+ "% !");
				attachChild(enemyHurText);
				if (mFightingScene.getFromEscortOrRob() == 2) {
					RobMapplayer mapPlayer = (RobMapplayer) (mFightingScene.getMapPlayer());

					String robType = "";
					robType = getRobType(mapPlayer.getUser().getNickName());

					mRobMiddleText
							.setText(International
									.getString(
											R.string.jiebiao_fighting_prize_win,
											mapPlayer.getmEscortNickName(),
											mapPlayer.getUser().getNickName()
													+ robType));
					mRobMiddleText.setPosition(400
							- mRobMiddleText.getWidth() / 2, 240);
					attachChild(mRobMiddleText);
				}

				int num = mBattleReport.enemyAvatars.size();

				ArrayList<FlopBattleHeroCard> array = FlopBattleAndViewContainer
						.getInstance().getHeroCards(false);

				for (int i = 0; i < num; i++) {

					// 敌方卡片
					if (mEnemyHeroCards[i] != null) {
						mEnemyHeroCards[i].detachSelf();
					}

					mEnemyHeroCards[i] = array.get(i);
					mEnemyHeroCards[i].setPosition(257 - num * 90 / 2 + 90 * i,
							81);

					mEnemyHeroCards[i].setPosition(
							400 - num * 90 / 2 - 20
									* (num - 1) + 130 * i, 136);
					mEnemyHeroCards[i].changeFightingState(AvatarAction.none);
					mEnemyHeroCards[i].detachSelf();
					attachChild(mEnemyHeroCards[i]);
					if (mEnemyHeroCards[i].getLife() <= 0) {
						mEnemyHeroCards[i].heroDie();
					}
				}
			}
		}
	}
}
