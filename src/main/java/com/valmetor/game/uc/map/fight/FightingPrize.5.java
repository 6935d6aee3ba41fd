package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.DropedPrizeTable;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.BuildingThumbnails;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.LevelNumber;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import java.util.ArrayList;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Post-fight prize screen with five cards. The mEgg arrays are parallel, one slot per card,
 * holding its prize type, ID, count and level, so any reordering must move all four together.
 */
public class FightingPrize extends AndviewContainer {
    private BattleReport mBattleReport;
    private FinalResult mResult;
    private boolean isFirstOpen = false;
    private boolean mIsPrize = false;
    private byte[] mEggPrizeType = new byte[5];
    private String[] mEggPrizeID = new String[5];
    private int[] mEggPrizeNum = new int[5];
    private int[] mEggPrizeLevel = new int[5];
    /**
     * Drop-table index behind each card slot. changeEgg searches it for the drawn index.
     */
    private ArrayList<Integer> mRandomEggIndex = new ArrayList<>();
    private int mEggExpNum = 0;
    private String mDropPackageBox = "";
    private boolean[] mEggStates = new boolean[5];

    private ResourceFacade mResource;
    private FightScene mFightingScene;

    private AndviewContainer[] mPrizeEggs;
    private boolean isCanClickCard;

    private LevelNumber mClock;

    private ChangeableText mTitleText;

    /**
     * Scales the result banner to 0.47 around its top-middle point. For example, with a width of
     * 600, x is 100 and the scale centre is 300, so the banner stays centred on x = 400 and spans
     * about 259 to 541 with its top at y = 0.
     */
    private void createResult() {
        final float SCALE = 0.47F;
        mResult = new FinalResult(mBattleReport.Result);
        mResult.setScale(SCALE);
        mResult.setPosition(400.0F - mResult.getWidth() * 0.5F, 0);
        mResult.setScaleCenter(mResult.getWidth() * 0.5F, 0);
    }

    private void clickCard(int i) {
        LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 12);
        mClock.setVisible(false);
        // Only the first tap counts. isFirstOpen is set on both branches, so later taps only
        // report to the server and hide the clock.
        if (!isFirstOpen) {
            // A result of 2 shows the defeat toast, flips no card and grants nothing.
            if (mBattleReport.Result == 2) {
                GameContext.toast("抱歉，战败不可抽取奖励。");
                isFirstOpen = true;
                QuestManager.getInstance().clearKilledBosses(false);
            } else {
                // The card is marked opened and mIsPrize set before changeEgg, because changeEgg
                // only swaps and grants the prize when mIsPrize is true.
                mEggStates[i] = true;
                isFirstOpen = true;
                mIsPrize = true;
                changeEgg(i);
            }
        }
    }

    private void changeEgg(final int index) {
        if (mIsPrize) {
            final DropedPrizeTable mDropedPrizeTable = GameContext.getConfigTableFacade().DropedPrizeTable;
            // The tapped card does not keep its own prize. One drop-table index is drawn for
            // mDropPackageBox, and the slot holding that index in mRandomEggIndex is found. This
            // needs at least one result from getRandomIndexs, and an mRandomEggIndex entry for
            // every slot up to the match.
            final ArrayList<Integer> indexs = mDropedPrizeTable.getRandomIndexs(1, mDropPackageBox);
            // If no slot matches, tempIndex stays 0 and the tapped card swaps with card 0. If the
            // match is the tapped card itself, the swaps below change nothing.
            int tempIndex = 0;
            for (int i = 0; i < 5; i++) {
                if (mRandomEggIndex.get(i) == indexs.get(0)) {
                    tempIndex = i;
                    break;
                }
            }
            // Swap type, ID, level and count together, or the revealed card would mix fields from
            // two different prizes.
            byte tempType = mEggPrizeType[index];
            mEggPrizeType[index] = mEggPrizeType[tempIndex];
            mEggPrizeType[tempIndex] = tempType;

            String tempID = mEggPrizeID[index];
            mEggPrizeID[index] = mEggPrizeID[tempIndex];
            mEggPrizeID[tempIndex] = tempID;

            int tempLevel = mEggPrizeLevel[index];
            mEggPrizeLevel[index] = mEggPrizeLevel[tempIndex];
            mEggPrizeLevel[tempIndex] = tempLevel;

            int tempNum = mEggPrizeNum[index];
            mEggPrizeNum[index] = mEggPrizeNum[tempIndex];
            mEggPrizeNum[tempIndex] = tempNum;
        }
        // Friend fights add a one-fight note to the title. Armory, foodie and climb-tower fights
        // leave the title as it is.
        if (mFightingScene.getMapPlayer().getIsFromFriend()) {
            AndLog.d("FightingPrize", "from friend changeegg");
            mTitleText.setVisible(true);
            mTitleText.setText(new StringBuilder().append(International.getString(R.string.prize_title_after_click_egg)).append(International.getString(R.string.one_friend_fight_once)).toString());
        } else if (mFightingScene.getMapPlayer().getIsFromArmory() || mFightingScene.getMapPlayer().getIsFromFoodie() || mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()) {
        } else {
            mTitleText.setVisible(true);
            mTitleText.setText(International.getString(R.string.prize_title_after_click_egg));
        }

        byte type = mEggPrizeType[index];
        long param = mEggPrizeNum[index];
        switch (type) {
            case 1:
                updateEgg(mPrizeEggs[index], type, (int) param);
                break;
            case 2:
                updateEgg(mPrizeEggs[index], type, (int) param);
                break;
            case 3:
                updateEgg(mPrizeEggs[index], type, (int) param);
                break;
            case 4:
                updateEgg(mPrizeEggs[index], type, (int) param);
                break;
            case 5: {
                final Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(mEggPrizeID[index], false);
                int level = mEggPrizeLevel[index];
                AndLog.d("EquipLevel:", "" + level);
                // A level of 0 or less keeps the level that generateEquip produced.
                if (level > 0) {
                    equip.setLevel(level);
                }

                final EquippedThumbnails equippedThumbnails = new EquippedThumbnails(equip);

                // The equip is saved and added to the package only on a prize draw. Otherwise it
                // is only shown.
                if (mIsPrize) {
                    GameContext.getEquipDatabase().saveEquip(equip);
                    GameContext.getUser().getGamePackage().addEquip(equip);

                    GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, equip);
                }

                // Second half of the flip: the width returns from 0.05 to 1 and the height settles
                // from 1.2 to 1.0. It is registered only after the new face is attached.
                final IEntityModifier modifier02 = new ScaleAtModifier(0.2F, 0.05F, 1F, 1.2F, 1.0F, 66, 76);
                modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {

                    @Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(
                            final IModifier<IEntity> pModifier, final IEntity pItem) {
                        if (mIsPrize) {
                            mPrizeEggs[index].registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(132, 152));
                            showCongratulation(equip.getName());
                        }
                    }
                });

                // First half of the card flip: over 0.2 s the width shrinks from 0.8 to 0.05 and
                // the height grows from 0.8 to 1.2 around (66, 76). This lets the face be swapped
                // while the card is edge-on.
                final IEntityModifier modifier01 = new ScaleAtModifier(0.2F, 0.8F, 0.05F, 0.8F, 1.2F, 66, 76);
                modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {

                    @Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(
                            final IModifier<IEntity> pModifier, final IEntity pItem) {
                        // Attaching the face and starting modifier02 happen in the same posted
                        // runnable, so the card widens only once its new content is in place.
                        GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                            @Override
                            public void run() {
                                mPrizeEggs[index].attachChild(equippedThumbnails);
                                mPrizeEggs[index].registerEntityModifier(modifier02);
                            }
                        });
                    }
                });

                mPrizeEggs[index].registerEntityModifier(modifier01);
                break;
            }
            case 6: {
                // Assistant prizes store a numeric ID as a string. A non-numeric ID throws
                // NumberFormatException here.
                int id = Integer.parseInt(mEggPrizeID[index]);
                getAssistant(index, id);
                break;
            }
            case 7: {
                final String buildingPng = new StringBuilder().append(mEggPrizeID[index]).append(".png").toString();
                final BuildingThumbnails bThumnails = new BuildingThumbnails(buildingPng, false, 10000);
                if (mIsPrize) {
                    // A new building row takes the next cid after the current maximum, e.g. a
                    // maximum of 7 gives 8.
                    int cid = GameContext.getBuildingDatabase().getMaxCid() + 1;
                    GameContext.getBuildingDatabase().saveBuildingEquip(cid, bThumnails.getPngName(), bThumnails.getType(), "notusing", (byte) 2);
                    GameContext.getUser().getGamePackage().addBuildingPng(bThumnails.getPngName());
                    bThumnails.setUseStatus(10000);
                    GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_building_equip, bThumnails);
                }
                final IEntityModifier modifier02 = new ScaleAtModifier(0.2F, 0.05F, 1F, 1.2F, 1.0F, 66, 76);
                modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {

                    @Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(
                            final IModifier<IEntity> pModifier, final IEntity pItem) {
                        if (mIsPrize) {
                            mPrizeEggs[index].registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(132, 152));
                        }
                    }
                });

                final IEntityModifier modifier01 = new ScaleAtModifier(0.2F, 0.8F, 0.05F, 0.8F, 1.2F, 66, 76);
                modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {

                    @Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(
                            final IModifier<IEntity> pModifier, final IEntity pItem) {

                        GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                            @Override
                            public void run() {
                                mPrizeEggs[index].attachChild(bThumnails);
                                mPrizeEggs[index].registerEntityModifier(modifier02);
                            }
                        });
                    }
                });

                mPrizeEggs[index].registerEntityModifier(modifier01);

                break;
            }
            default:
                AndLog.e("FightingPrize", "unknown prize type: " + type);
                break;
        }
    }

    /**
     * Shows a resource card (1 food, 2 gold, 3 exp, 4 army) and grants it once the flip ends. For
     * any other type, the color and icon stay null and the name falls back to army.
     */
    private void updateEgg(final AndviewContainer egg, final byte type, final int param) {
        NumberEntity.Color color = null;
        TextureRegion iconRegion = null;
        int resourceName = R.string.card_name_army;
        switch (type) {
            case 1:
                color = NumberEntity.Color.green;
                iconRegion = mResource.getTextureRegion("tb012.png");
                resourceName = R.string.card_name_food;
                break;
            case 2:
                color = NumberEntity.Color.orange;
                iconRegion = mResource.getTextureRegion("tb013.png");
                resourceName = R.string.card_name_gold;
                break;
            case 3:
                color = NumberEntity.Color.pink;
                iconRegion = mResource.getTextureRegion("tb025.png");
                resourceName = R.string.card_name_exp;
                break;
            case 4:
                color = NumberEntity.Color.blue;
                iconRegion = mResource.getTextureRegion("tb011.png");
                resourceName = R.string.card_name_army;
                break;
        }

        final AndviewContainer nameBg = UiTools.getWhiteGray3Rect(63, 34);
        nameBg.setPosition(8, 6);

        final Text resourceNameText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(resourceName));
        resourceNameText.setPosition(nameBg.getX() + nameBg.getWidth() / 2 - resourceNameText.getWidth() / 2,
                nameBg.getY() + nameBg.getHeight() / 2 - resourceNameText.getHeight() / 2);
        final Sprite bg = new Sprite(0, 0, mResource.getTextureRegion("tb_052.png"));
        final NumberEntity number = new NumberEntity(color, param, true);
        final Sprite icons = new Sprite(0, 0, iconRegion);
        icons.setPosition((egg.getWidth() - icons.getWidth()) / 2, egg.getHeight() / 2 - icons.getHeight() / 2);
        // The count sits at a fixed y of 103, below the vertically centred icon.
        number.setPosition((egg.getWidth() - number.getWidth()) / 2, 103);

        final IEntityModifier modifier02 = new ScaleAtModifier(0.2F, 0.05F, 1F, 1.2F, 1.0F, 66, 76);
        modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }

            @Override
            public void onModifierFinished(
                    final IModifier<IEntity> pModifier, final IEntity pItem) {
                // The reward is applied only after the second flip half finishes, and only on a
                // prize draw. Only food and gold are added to resources here. Exp is only stored
                // in mEggExpNum, and army falls to the default branch.
                if (mIsPrize) {
                    egg.registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(132, 152));
                    switch (type) {
                        case 1:
                            GameResourceProxy.getInstance().offset(GameResourceType.food, param);
                            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, param, 0, 0, 0);
                            break;
                        case 2:
                            GameResourceProxy.getInstance().offset(GameResourceType.gold, param);
                            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, param, 0, 0, 0);
                            showCongratulation("金币");
                            break;
                        case 3:
                            mEggExpNum = param;
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        final IEntityModifier modifier01 = new ScaleAtModifier(0.2F, 0.8F, 0.05F, 0.8F, 1.2F, 66, 76);
        modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }

            @Override
            public void onModifierFinished(
                    final IModifier<IEntity> pModifier, final IEntity pItem) {
                GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                    @Override
                    public void run() {
                        // Children draw in attach order, so the background goes first and the icon
                        // last.
                        egg.attachChild(bg);
                        egg.attachChild(nameBg);
                        egg.attachChild(resourceNameText);
                        egg.attachChild(number);
                        egg.attachChild(icons);
                        egg.registerEntityModifier(modifier02);
                    }
                });
            }
        });

        egg.registerEntityModifier(modifier01);
    }

    private void showCongratulation(String type) {
        GameContext.toast("恭喜你得到" + type + "，请到[主将更换装备] 中查看");
    }

    /**
     * Reveals an assistant card by replacing the egg entity in mPrizeEggs with a FriendsThumbnails
     * for the figure with this id.
     */
    private void getAssistant(final int eggIndex, final int id) {
        AssistantFigure assistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(id);
        if (assistantFigure == null) {
            AndLog.d("Assistant", "can not find assistant figure by id=" + id);
        }

        AssistantsTable mTable = GameContext.getConfigTableFacade().AssistantsTable;
        // defaultEquips needs at least five entries. Slots 0, 1, 3 and 2 take entry 0, entries 1
        // and 2, entry 3 and entry 4, in that order.
        String[] defaultEquips = mTable.getAssistantDefaultEquip((int) assistantFigure.getUser().getID());
        assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, "", defaultEquips[0], ""));
        assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, "", defaultEquips[1], defaultEquips[2]));
        assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, "", defaultEquips[3], ""));
        assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, "", defaultEquips[4], ""));

        final AssistantsTable table = GameContext.getConfigTableFacade().AssistantsTable;
        String messageString = "";
        if (mIsPrize) {
            showCongratulation(assistantFigure.getNickName());
            // Quality 0 uses the first-time message. Otherwise the message shows quality + 1, e.g.
            // quality 2 shows 3.
            if (assistantFigure.getQuanlity() == 0) {
                messageString = International.getString(R.string.fight_prize_get_assistant_first, assistantFigure.getNickName());
            } else {
                messageString = International.getString(R.string.fight_prize_get_assistant_second, assistantFigure.getNickName(), assistantFigure.getQuanlity() + 1);

            }
        }

        final IEntityModifier modifier02 = new ScaleAtModifier(0.2F, 0.05F, 1F, 1.2F, 1.0F, 66, 76);
        final String messageText = messageString;
        modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }

            @Override
            public void onModifierFinished(
                    final IModifier<IEntity> pModifier, final IEntity pItem) {
                if (mIsPrize) {
                    mPrizeEggs[eggIndex].registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(132, 152));
                    // The figure is read again from the database here. When its quality has
                    // reached the player's level, the level-up dialog is shown instead of the
                    // assistant dialog.
                    AssistantFigure mAssistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(id);
                    if (mAssistantFigure.getQuanlity() >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)) {
                        showLevelUpCompleteDialog(mAssistantFigure);
                    } else {
                        showAssistantDialog(assistantFigure, messageText);
                    }
                }
            }
        });

        final FriendsThumbnails assistantThumbnails = new FriendsThumbnails();
        assistantThumbnails.setAssistantThumbnailsInfo(assistantFigure);
        assistantThumbnails.setNationAndRank(assistantFigure);
        assistantThumbnails.setPosition(0, 0);

        final IEntityModifier modifier01 = new ScaleAtModifier(0.2F, 0.8F, 0.05F, 0.8F, 1.2F, 66, 76);
        modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }

            @Override
            public void onModifierFinished(
                    final IModifier<IEntity> pModifier, final IEntity pItem) {
                // The old egg's touch area is dropped before the egg is detached. The replacement
                // is registered separately below.
                unRegisterTouchArea(mPrizeEggs[eggIndex]);
                GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                    @Override
                    public void run() {
                        GameContext.getEngine().runOnUpdateThread(new Runnable() {
                            @Override
                            public void run() {
                                // runOnUpdateThread defers the detach and swap to the engine's
                                // update thread, so the scene's children are not changed while
                                // entities are being updated.
                                mPrizeEggs[eggIndex].detachChildren();
                                mPrizeEggs[eggIndex].detachSelf();

                                assistantThumbnails.setPosition(mPrizeEggs[eggIndex]);
                                attachChild(assistantThumbnails);
                                // The slot now refers to the thumbnail, so later uses of
                                // mPrizeEggs[eggIndex], such as modifier02's listener and taps,
                                // act on it.
                                mPrizeEggs[eggIndex] = assistantThumbnails;
                                mPrizeEggs[eggIndex].registerEntityModifier(modifier02);
                                registerTouchArea(mPrizeEggs[eggIndex]);
                                mPrizeEggs[eggIndex].setTouchEventListener(new TouchEventListener() {

                                    @Override
                                    public boolean handleTouchEvent(final TouchEvent pSceneTouchEvent,
                                                                    final float pTouchAreaLocalX, final float pTouchAreaLocalY, AndView view) {
                                        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                                            MyMusicManager.getInstance().play(MyMusicManager.LOTTERY);
                                            // A tap locks further clicks for 2 seconds. The unlock
                                            // runs on a separate background thread.
                                            if (isCanClickCard) {
                                                isCanClickCard = false;
                                                clickCard(eggIndex);
                                                new Thread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Thread.sleep(2000);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        isCanClickCard = true;
                                                    }
                                                }).start();
                                            }
                                        }
                                        return true;
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        mPrizeEggs[eggIndex].registerEntityModifier(modifier01);
    }
}
