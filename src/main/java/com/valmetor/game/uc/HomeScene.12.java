package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingSprite;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.persistance.database.BuildingDatabase;
import com.valmetor.game.uc.ui.BuildingPack;
import com.valmetor.game.uc.ui.BuildingThumbnails;

/**
 * Home scene that also handles the building dress-up panel. It previews, confirms, reverts or
 * takes off an appearance on one of five sprites (farm, bank, barrack, market, city wall), and
 * keeps the building database and thumbnail states in step.
 */
public class HomeScene extends AbstractHomeScene implements GameEventListener,
        BuildingUpdateSuccess.BuildingUpdateSucessListener {

	
	/**
	 * Set to true by a preview click and back to false by Return or OK. It is true only while an
	 * unconfirmed appearance is showing.
	 */
	public static boolean changeBuilding = false;

	/**
	 * Sequence of the building being previewed, taken from judgeBuildingTypeByThumbnailsType. It
	 * is only written together with changeBuilding = true.
	 */
	public static int spriteSequence;

	/**
	 * Builds two dress-up listeners. The first can take off an appearance already in use when its
	 * thumbnail is clicked again. The second always previews. Their Return and OK handling is the
	 * same.
	 */
	private BuildingPack.BulidingDressUpListener[] getuBulidingDressUpListeners() {
		BuildingPack.BulidingDressUpListener[] results = {

				new BuildingPack.BulidingDressUpListener() {

					@Override
					public void onReturnClicked(BuildingThumbnails bt) {
						changeBuilding = false;
						judgeBuildingTypeByThumbnailsType(bt.getType());
						// Thumbnail type codes map to buildings as 17 farm, 14 bank, 15 barrack,
						// 18 market and 16 city wall. Restoring oldAppearance drops any preview
						// and shows the last confirmed appearance.
						if (bt.getType() == 17) {
							((BuildingSprite) mFarm).changeAppearance(((BuildingSprite) mFarm).oldAppearance);
						} else if (bt.getType() == 14) {
							((BuildingSprite) mBank).changeAppearance(((BuildingSprite) mBank).oldAppearance);
						} else if (bt.getType() == 15) {
							((BuildingSprite) mBarrack).changeAppearance(((BuildingSprite) mBarrack).oldAppearance);
						} else if (bt.getType() == 18) {
							((BuildingSprite) mMarket).changeAppearance(((BuildingSprite) mMarket).oldAppearance);
						} else if (bt.getType() == 16) {
							((BuildingSprite) mCityWall).changeAppearance(((BuildingSprite) mCityWall).oldAppearance);
						}
					}

					@Override
					public void onPreviewClicked(BuildingThumbnails bt) {

						// 已购买的外形再次点击时脱掉外形
						if (bt.getUseStatus() != 10000) {
							int sequence = judgeBuildingTypeByThumbnailsType(bt
									.getType());
							BuildingDatabase mdb = GameContext
									.getBuildingDatabase();
							// The database row is set to unused before the sprite state is reset,
							// so the stored choice and the screen agree.
							mdb.updateBuildingtoUnusing(bt.getPngName());
							// Sequence codes map to buildings as 0 city wall, 1 barrack, 2 bank, 4
							// farm and 5 market. The same mapping is used in onOkClicked.
							if (sequence == 0) {
								((BuildingSprite) mCityWall).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mCityWall).oldBuildingThumbnails
										.setUseStatus(10000);
								((BuildingSprite) mCityWall).oldBuildingThumbnails = null;
								((BuildingSprite) mCityWall).oldAppearance = ((BuildingSprite) mCityWall).mBuilding
										.getAnimID();

							} else if (sequence == 1) {
								((BuildingSprite) mBarrack).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mBarrack).oldBuildingThumbnails
										.setUseStatus(10000);
								((BuildingSprite) mBarrack).oldBuildingThumbnails = null;
								((BuildingSprite) mBarrack).oldAppearance = ((BuildingSprite) mBarrack).mBuilding
										.getAnimID();

							} else if (sequence == 2) {
								((BuildingSprite) mBank).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mBank).oldBuildingThumbnails
										.setUseStatus(10000);
								((BuildingSprite) mBank).oldBuildingThumbnails = null;
								((BuildingSprite) mBank).oldAppearance = ((BuildingSprite) mBank).mBuilding
										.getAnimID();

							} else if (sequence == 4) {
								((BuildingSprite) mFarm).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mFarm).oldBuildingThumbnails
										.setUseStatus(10000);
								((BuildingSprite) mFarm).oldBuildingThumbnails = null;
								((BuildingSprite) mFarm).oldAppearance = ((BuildingSprite) mFarm).mBuilding
										.getAnimID();

							} else if (sequence == 5) {
								((BuildingSprite) mMarket).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mMarket).oldBuildingThumbnails
										.setUseStatus(10000);
								((BuildingSprite) mMarket).oldBuildingThumbnails = null;
								((BuildingSprite) mMarket).oldAppearance = ((BuildingSprite) mMarket).mBuilding
										.getAnimID();

							}
							// Reloads the id the building database gives for this building type
							// and shows it. As in every switch here, an unknown type code falls
							// back to the farm.
							BuildingType tempType;
							switch (bt.getType()) {
							case 17:
								tempType = BuildingType.farm;
								((BuildingSprite) mFarm).mBuilding.setAnimID(GameContext
										.getBuildingDatabase().getBuildingId(
												tempType));
								((BuildingSprite) mFarm).changeAppearance(((BuildingSprite) mFarm).mBuilding
										.getAnimID());
								break;
							case 14:
								tempType = BuildingType.bank;
								((BuildingSprite) mBank).mBuilding.setAnimID(GameContext
										.getBuildingDatabase().getBuildingId(
												tempType));
								((BuildingSprite) mBank).changeAppearance(((BuildingSprite) mBank).mBuilding
										.getAnimID());
								break;
							case 15:
								tempType = BuildingType.barrack;
								((BuildingSprite) mBarrack).mBuilding.setAnimID(GameContext
										.getBuildingDatabase().getBuildingId(
												tempType));
								((BuildingSprite) mBarrack).changeAppearance(((BuildingSprite) mBarrack).mBuilding
										.getAnimID());
								break;
							case 18:
								tempType = BuildingType.market;
								((BuildingSprite) mMarket).mBuilding.setAnimID(GameContext
										.getBuildingDatabase().getBuildingId(
												tempType));
								((BuildingSprite) mMarket).changeAppearance(((BuildingSprite) mMarket).mBuilding
										.getAnimID());
								break;
							case 16:
								tempType = BuildingType.citywall;
								((BuildingSprite) mCityWall).mBuilding.setAnimID(GameContext
										.getBuildingDatabase().getBuildingId(
												tempType));
								((BuildingSprite) mCityWall).changeAppearance(((BuildingSprite) mCityWall).mBuilding
										.getAnimID());
								break;
							default:
								tempType = BuildingType.farm;
								((BuildingSprite) mFarm).mBuilding.setAnimID(GameContext
										.getBuildingDatabase().getBuildingId(
												tempType));
								((BuildingSprite) mFarm).changeAppearance(((BuildingSprite) mFarm).mBuilding
										.getAnimID());
								break;
							}
							GameContext.toast("脱掉建筑外形！");
							AndLog.e("HomeScene", "脱掉建筑外形");
							// Level 0 is passed because taking off any one appearance breaks a
							// full matching set.
							getBackGround().refreshCityWall(0, false);
						} else {
							int sequence = judgeBuildingTypeByThumbnailsType(bt
									.getType());

							// This marks a pending preview. Return or OK must follow to clear it
							// and to settle the sprite.
							changeBuilding = true;
							spriteSequence = sequence;

							BuildingType tempType;
							switch (bt.getType()) {
							case 17:
								tempType = BuildingType.farm;
								break;
							case 14:
								tempType = BuildingType.bank;
								break;
							case 15:
								tempType = BuildingType.barrack;
								break;
							case 18:
								tempType = BuildingType.market;
								break;
							case 16:
								tempType = BuildingType.citywall;
								break;
							default:
								tempType = BuildingType.farm;
								break;
							}
							// Only the sprite changes here. The database and thumbnail states are
							// left alone until OK.
							if (tempType == BuildingType.farm) {
								((BuildingSprite) mFarm).changeAppearance(bt.getPngName());
							} else if (tempType == BuildingType.bank) {
								((BuildingSprite) mBank).changeAppearance(bt.getPngName());
							} else if (tempType == BuildingType.barrack) {
								((BuildingSprite) mBarrack).changeAppearance(bt.getPngName());
							} else if (tempType == BuildingType.peachGarden) {
								((BuildingSprite) mPeachGarden).changeAppearance(bt.getPngName());
							} else if (tempType == BuildingType.market) {
								((BuildingSprite) mMarket).changeAppearance(bt.getPngName());
							} else if (tempType == BuildingType.citywall) {
								((BuildingSprite) mCityWall).changeAppearance(bt.getPngName());
							}
						}
					}

					@Override
					public void onOkClicked(BuildingThumbnails bt) {

						changeBuilding = false;
						int sequence = judgeBuildingTypeByThumbnailsType(bt
								.getType());
						// 获取当前外观数据库单元
						BuildingDatabase mdb = GameContext
								.getBuildingDatabase();

						// 判断当前如果在用
						if (bt.getType() == 17) {
							// This can be null on the first confirm for a building, or after an
							// appearance was taken off, since both leave oldBuildingThumbnails
							// empty.
							if (((BuildingSprite) mFarm).oldBuildingThumbnails != null) {
								((BuildingSprite) mFarm).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mFarm).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 14) {
							if (((BuildingSprite) mBank).oldBuildingThumbnails != null) {
								((BuildingSprite) mBank).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mBank).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 15) {
							if (((BuildingSprite) mBarrack).oldBuildingThumbnails != null) {
								((BuildingSprite) mBarrack).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mBarrack).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 18) {
							if (((BuildingSprite) mMarket).oldBuildingThumbnails != null) {
								((BuildingSprite) mMarket).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mMarket).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 16) {
							if (((BuildingSprite) mCityWall).oldBuildingThumbnails != null) {
								((BuildingSprite) mCityWall).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mCityWall).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						}
						// 在数据库中把当前外观设为使用中
						mdb.changeBuildingToUsing(bt.getPngName());
						// 更新界面上的外观UI
						bt.changeStatusUsing();
						// 1 marks the thumbnail as in use, the counterpart of the 10000 set on the
						// previous one.
						bt.setUseStatus(1);

						// 更换帧动画
						BuildingType tempType;
						switch (bt.getType()) {
						case 17:
							tempType = BuildingType.farm;
							break;
						case 14:
							tempType = BuildingType.bank;
							break;
						case 15:
							tempType = BuildingType.barrack;
							break;
						case 18:
							tempType = BuildingType.market;
							break;
						case 16:
							tempType = BuildingType.citywall;
							break;
						default:
							tempType = BuildingType.farm;
							break;
						}
						// This updates the shared building model. The sprite is already showing
						// this appearance from the preview.
						BuildingFacade.getInstance()
								.getBuilding(tempType)
								.setAnimID(bt.getPngName());

						// 记录当前正在使用的animId
						if (sequence == 0) {
							// The previous appearance is marked unused in the database before
							// oldAppearance is overwritten, because after that its name is no
							// longer kept anywhere.
							mdb.updateBuildingtoUnusing(((BuildingSprite) mCityWall).oldAppearance);
							((BuildingSprite) mCityWall).oldAppearance = bt.getPngName();
							((BuildingSprite) mCityWall).oldBuildingThumbnails = bt;
						} else if (sequence == 1) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mBarrack).oldAppearance);
							((BuildingSprite) mBarrack).oldAppearance = bt.getPngName();
							((BuildingSprite) mBarrack).oldBuildingThumbnails = bt;
						} else if (sequence == 2) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mBank).oldAppearance);
							((BuildingSprite) mBank).oldAppearance = bt.getPngName();
							((BuildingSprite) mBank).oldBuildingThumbnails = bt;
						} else if (sequence == 4) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mFarm).oldAppearance);
							((BuildingSprite) mFarm).oldAppearance = bt.getPngName();
							((BuildingSprite) mFarm).oldBuildingThumbnails = bt;
						} else if (sequence == 5) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mMarket).oldAppearance);
							((BuildingSprite) mMarket).oldAppearance = bt.getPngName();
							((BuildingSprite) mMarket).oldBuildingThumbnails = bt;
						}

						// The event is dispatched only after the database, thumbnails and
						// oldAppearance all hold the new choice, so listeners see the final state.
						GameContext
								.getGameEventDispatcher()
								.dispatchEvent(
										GameEvent.refresh_building_index);
						// If any of the five buildings has no confirmed thumbnail, no full set can
						// exist, so the city wall gets level 0.
						if (((BuildingSprite) mCityWall).oldBuildingThumbnails == null
								|| ((BuildingSprite) mBarrack).oldBuildingThumbnails == null
								|| ((BuildingSprite) mBank).oldBuildingThumbnails == null
								|| ((BuildingSprite) mFarm).oldBuildingThumbnails == null
								|| ((BuildingSprite) mMarket).oldBuildingThumbnails == null) {
							getBackGround().refreshCityWall(0, true);
						} else {
							String buildingSetResult = BuildingThumbnails.judgeIsTheSameBuildingSet(
									((BuildingSprite) mCityWall).oldBuildingThumbnails,
									((BuildingSprite) mBarrack).oldBuildingThumbnails,
									((BuildingSprite) mBank).oldBuildingThumbnails,
									((BuildingSprite) mFarm).oldBuildingThumbnails,
									((BuildingSprite) mMarket).oldBuildingThumbnails);
							// Set names map to city wall levels as stone 2, steam 3 and sweet 1.
							// Any other result gives 0.
							if (buildingSetResult == "stone") {
								getBackGround().refreshCityWall(2, true);
							} else if (buildingSetResult == "steam") {
								getBackGround().refreshCityWall(3, true);
							} else if (buildingSetResult == "sweet") {
								getBackGround().refreshCityWall(1, true);
							} else {
								getBackGround().refreshCityWall(0, true);
							}
						}
					}

					@Override
					public void onDismissed() {
						AndLog.d("HomeScene", "building on dismiss");
					}

				},
				new BuildingPack.BulidingDressUpListener() {

					// Same revert as the first listener: it shows the last confirmed appearance
					// again and clears the preview flag.
					@Override
					public void onReturnClicked(BuildingThumbnails bt) {
						changeBuilding = false;
						judgeBuildingTypeByThumbnailsType(bt.getType());
						if (bt.getType() == 17) {
							((BuildingSprite) mFarm).changeAppearance(((BuildingSprite) mFarm).oldAppearance);
						} else if (bt.getType() == 14) {
							((BuildingSprite) mBank).changeAppearance(((BuildingSprite) mBank).oldAppearance);
						} else if (bt.getType() == 15) {
							((BuildingSprite) mBarrack).changeAppearance(((BuildingSprite) mBarrack).oldAppearance);
						} else if (bt.getType() == 18) {
							((BuildingSprite) mMarket).changeAppearance(((BuildingSprite) mMarket).oldAppearance);
						} else if (bt.getType() == 16) {
							((BuildingSprite) mCityWall).changeAppearance(((BuildingSprite) mCityWall).oldAppearance);
						}
					}

					@Override
					public void onPreviewClicked(BuildingThumbnails bt) {
						// Unlike the first listener, this one never checks the use status, so
						// clicking a worn appearance only previews it again.
						int sequence = judgeBuildingTypeByThumbnailsType(bt
								.getType());
						changeBuilding = true;
						spriteSequence = sequence;
						if (bt.getType() == 17) {
							((BuildingSprite) mFarm).changeAppearance(bt.getPngName());
						} else if (bt.getType() == 14) {
							((BuildingSprite) mBank).changeAppearance(bt.getPngName());
						} else if (bt.getType() == 15) {
							((BuildingSprite) mBarrack).changeAppearance(bt.getPngName());
						} else if (bt.getType() == 18) {
							((BuildingSprite) mMarket).changeAppearance(bt.getPngName());
						} else if (bt.getType() == 16) {
							((BuildingSprite) mCityWall).changeAppearance(bt.getPngName());
						}
					}

					@Override
					public void onOkClicked(BuildingThumbnails bt) {

						// The confirm steps match the first listener's onOkClicked and must stay
						// in the same order. The old thumbnail is reset, the new one is marked in
						// use, the model is updated, the old database row is released, then the
						// event is sent and the city wall is refreshed.
						changeBuilding = false;
						int sequence = judgeBuildingTypeByThumbnailsType(bt
								.getType());
						// 获取当前外观数据库单元
						BuildingDatabase mdb = GameContext
								.getBuildingDatabase();

						// 判断当前如果在用
						if (bt.getType() == 17) {
							if (((BuildingSprite) mFarm).oldBuildingThumbnails != null) {
								((BuildingSprite) mFarm).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mFarm).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 14) {
							if (((BuildingSprite) mBank).oldBuildingThumbnails != null) {
								((BuildingSprite) mBank).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mBank).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 15) {
							if (((BuildingSprite) mBarrack).oldBuildingThumbnails != null) {
								((BuildingSprite) mBarrack).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mBarrack).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 18) {
							if (((BuildingSprite) mMarket).oldBuildingThumbnails != null) {
								((BuildingSprite) mMarket).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mMarket).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						} else if (bt.getType() == 16) {
							if (((BuildingSprite) mCityWall).oldBuildingThumbnails != null) {
								((BuildingSprite) mCityWall).oldBuildingThumbnails
										.changeStatusNotUsing();
								((BuildingSprite) mCityWall).oldBuildingThumbnails
										.setUseStatus(10000);
							}
						}
						// 在数据库中把当前外观设为使用中
						mdb.changeBuildingToUsing(bt.getPngName());
						// 更新界面上的外观UI
						bt.changeStatusUsing();
						bt.setUseStatus(1);

						// 更换帧动画
						BuildingType tempType;
						switch (bt.getType()) {
						case 17:
							tempType = BuildingType.farm;
							break;
						case 14:
							tempType = BuildingType.bank;
							break;
						case 15:
							tempType = BuildingType.barrack;
							break;
						case 18:
							tempType = BuildingType.market;
							break;
						case 16:
							tempType = BuildingType.citywall;
							break;
						default:
							tempType = BuildingType.farm;
							break;
						}
						BuildingFacade.getInstance()
								.getBuilding(tempType)
								.setAnimID(bt.getPngName());

						// 记录当前正在使用的animId
						if (sequence == 0) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mCityWall).oldAppearance);
							((BuildingSprite) mCityWall).oldAppearance = bt.getPngName();
							((BuildingSprite) mCityWall).oldBuildingThumbnails = bt;
						} else if (sequence == 1) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mBarrack).oldAppearance);
							((BuildingSprite) mBarrack).oldAppearance = bt.getPngName();
							((BuildingSprite) mBarrack).oldBuildingThumbnails = bt;
						} else if (sequence == 2) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mBank).oldAppearance);
							((BuildingSprite) mBank).oldAppearance = bt.getPngName();
							((BuildingSprite) mBank).oldBuildingThumbnails = bt;
						} else if (sequence == 4) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mFarm).oldAppearance);
							((BuildingSprite) mFarm).oldAppearance = bt.getPngName();
							((BuildingSprite) mFarm).oldBuildingThumbnails = bt;
						} else if (sequence == 5) {
							mdb.updateBuildingtoUnusing(((BuildingSprite) mMarket).oldAppearance);
							((BuildingSprite) mMarket).oldAppearance = bt.getPngName();
							((BuildingSprite) mMarket).oldBuildingThumbnails = bt;
						}
						GameContext
								.getGameEventDispatcher()
								.dispatchEvent(
										GameEvent.refresh_building_index);
						// This is the same full-set check as in the first listener. Any missing
						// confirmed thumbnail gives city wall level 0.
						if (((BuildingSprite) mCityWall).oldBuildingThumbnails == null
								|| ((BuildingSprite) mBarrack).oldBuildingThumbnails == null
								|| ((BuildingSprite) mBank).oldBuildingThumbnails == null
								|| ((BuildingSprite) mFarm).oldBuildingThumbnails == null
								|| ((BuildingSprite) mMarket).oldBuildingThumbnails == null) {
							getBackGround().refreshCityWall(0, true);
						} else {
							String buildingSetResult = BuildingThumbnails.judgeIsTheSameBuildingSet(
									((BuildingSprite) mCityWall).oldBuildingThumbnails,
									((BuildingSprite) mBarrack).oldBuildingThumbnails,
									((BuildingSprite) mBank).oldBuildingThumbnails,
									((BuildingSprite) mFarm).oldBuildingThumbnails,
									((BuildingSprite) mMarket).oldBuildingThumbnails);
							// Stone maps to 2, steam to 3 and sweet to 1, with 0 otherwise,
							// matching the first listener.
							if (buildingSetResult == "stone") {
								getBackGround().refreshCityWall(2, true);
							} else if (buildingSetResult == "steam") {
								getBackGround().refreshCityWall(3, true);
							} else if (buildingSetResult == "sweet") {
								getBackGround().refreshCityWall(1, true);
							} else {
								getBackGround().refreshCityWall(0, true);
							}
						}
					}

					@Override
					public void onDismissed() {
						AndLog.d("HomeScene", "building on dismiss");
					}
				}

		};
		return results;
	}

}
