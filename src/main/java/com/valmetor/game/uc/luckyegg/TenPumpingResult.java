/*
 * Shows the result of a ten-item lucky egg request as a full-screen 800x480 overlay. The
 * constructor turns ten equip ids into Equip objects, saves them to the equip database and the
 * user's package, and lays out blank cards in two rows of five. It then animates the blanks in and
 * flips each one to reveal its EquippedThumbnails. When the last flip ends, the finishing title
 * and two buttons are shown and made touchable. The first button pays for another batch, whose
 * reply goes through refreshNewEquips and replays the flip. The second button detaches the overlay
 * from mParentScene and clears the lottery flag on mLuckyEggView.
 */
package com.valmetor.game.uc.luckyegg;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

public class TenPumpingResult extends AndviewContainer {
    private final static String TAG = "AssistantGetView";

    private static final float HEIGHT = 480;

    private static final float WIDTH = 800;

    /**
     * Equips of the batch on screen; cleared and refilled for each batch, then handed to
     * refreshAnnouncement together with the notice values.
     */
    private ArrayList<Equip> mEquips = new ArrayList<Equip>();

    /**
     * Set true when a paid request is attempted and set false on every outcome of getTenEquip; the
     * shown code only writes it.
     */
    private boolean isDoingGet;

    private Scene mParentScene;

    private LuckyEggView mLuckyEggView;

    private AndButton3 backgroundAndButton3;

    private Sprite mTitleSprite01;

    private Sprite mTitleSprite02;

    private int mMoneyCost;

    private String[] mEquipIds;

    /**
     * Blank card per slot 0..9, parallel to mEquipCards; these blanks carry the pop-in and the
     * first half of the flip animation.
     */
    private Sprite[] emptyCard = new Sprite[10];

    /**
     * Thumbnail per slot, positioned like the blank in the same slot but only attached when that
     * blank's flip reaches its midpoint.
     */
    private EquippedThumbnails[] mEquipCards = new EquippedThumbnails[10];

    /**
     * Index 0 sends another paid request, index 1 closes the overlay; both stay hidden and
     * untouchable until the reveal finishes.
     */
    private AnimButton[] mButtons = new AnimButton[2];

    /**
     * Two dots after the in-progress title, blinking while cards are still being revealed.
     */
    private Sprite[] mJingXingZhongPoints = new Sprite[2];

    private ResourceFacade mResourceFacade;

    public TenPumpingResult(String equipIDs[], Scene parentScene, int moneyCost, LuckyEggView luckyEggScene,
            int[] notics) {
        super(WIDTH, HEIGHT);

        mEquipIds = equipIDs;
        mParentScene = parentScene;
        mMoneyCost = moneyCost;
        mLuckyEggView = luckyEggScene;
        mResourceFacade = GameContext.getResourceFacade();
        // Order matters: initEquipCards must fill mEquips before refreshAnnouncement reads it, and
        // initButtons and initText must create the buttons, titles and dots before the animation
        // chain's final listener touches them. equipIDs needs at least ten entries.
        initBackground();
        initEquipCards();
        mLuckyEggView.refreshAnnouncement(mEquips, notics);
        initButtons();
        initText();
        startAnimation01();
    }

    // 设置背景部分
    private void initBackground() {
        // Half-transparent black mask over the whole overlay, drawn under the gray panel that
        // starts 46 px down and leaves room for the title.
        Rectangle mMaskRectangle = new Rectangle(0, 0, WIDTH, HEIGHT);
        mMaskRectangle.setColor(0, 0, 0, 0.5f);
        attachChild(mMaskRectangle);

        AndviewContainer bg = UiTools.getWhiteGray2Rect(WIDTH, HEIGHT - 46, 1);
        bg.setPosition(0, 46);
        attachChild(bg);

    }

    /**
     * Builds slot i at x = 23.3 + (i % 5) * 155.3 and y = 68 for slots 0-4, 226 for slots 5-9; for
     * example slot 7 lands at x = 23.3 + 2 * 155.3 = 333.9, y = 226. Only the blanks are attached
     * here.
     */
    private void initEquipCards() {
        mEquips.clear();
        for (int i = 0; i < mEquipCards.length; i++) {
            emptyCard[i] = new Sprite(0, 0, mResourceFacade.getTextureRegion("tb053.png"));// 添加空板
            Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(mEquipIds[i], false);
            mEquips.add(mEquip);
            // Each generated equip is stored, given state 1, added to the user's package and
            // announced with get_new_equip before it is shown.
            GameContext.getEquipDatabase().saveEquip(mEquip);
            GameContext.getEquipDatabase().setEquipState(mEquip, (byte) 1);
            GameContext.getUser().getGamePackage().addEquip(mEquip);
            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);

            mEquipCards[i] = new EquippedThumbnails(mEquip);
            float xPosition = 23.3f + i % 5 * 155.3f;
            float yPosition = 0;
            if (i < 5) {
                yPosition = 68;
            } else {
                yPosition = 226;
            }
            emptyCard[i].setPosition(xPosition, yPosition);
            mEquipCards[i].setPosition(xPosition, yPosition);
            attachChild(emptyCard[i]);
        }
    }

    /**
     * Sends four cake counts as fields 10 to 13, so cakeNums needs at least four entries; a zero
     * response code does nothing, and any other code or a send failure only logs and toasts.
     */
    private void assistantSkillLevelMaxChangeCakes(int[] cakeNums) {
        Request mRequest = RequestFactory.createRequest(CommandID.assistant_skill_max_change_cakes);
        mRequest.setStateObject(false);
        mRequest.addField(new Field((byte) 10, cakeNums[0]));
        mRequest.addField(new Field((byte) 11, cakeNums[1]));
        mRequest.addField(new Field((byte) 12, cakeNums[2]));
        mRequest.addField(new Field((byte) 13, cakeNums[3]));

        mRequest.Callback = new Request.Callback() {
            @Override
            public void onSendFailed(Transaction transaction) {
                AndLog.d(TAG, "同步蛋糕失败");
                GameContext.toast("同步蛋糕失败！");
            }

            @Override
            public void onResponseReceived(Transaction transaction) {
                Response mResponse = transaction.getResponse();
                int errorcode = mResponse.getField(FieldType.ResponseCode).getByte();
                if (errorcode == 0) {

                } else {
                    AndLog.d(TAG, "同步蛋糕失败！");
                    GameContext.toast("同步蛋糕失败！");
                }
            }
        };
        try {
            GameContext.getClient().sendRequest(mRequest);
        } catch (LRSGClient.NotConnectedException e) {
            e.printStackTrace();
            GameContext.toast("网络连接失败");
        }
    }

    // 开始动画卡片01
    private void startAnimation01() {
        // Card i stays transparent for i * 0.1 s, then over 0.2 s scales from 0 to 1.05 around
        // (66, 76) while fading in, then settles 1.05 to 0.95 and 0.95 to 1. Card 9 starts last at
        // 0.9 s and ends at 1.35 s, so only its listener starts the flip phase.
        for (int i = 0; i < 10; i++) {
            IEntityModifier modifier = new SequenceEntityModifier(new AlphaModifier(i * 0.1f, 0, 0),
                    new ParallelEntityModifier(new ScaleAtModifier(0.2f, 0f, 1.05f, 66, 76), new AlphaModifier(0.2f, 0,
                            1.f)), new ScaleAtModifier(0.15f, 1.05f, 0.95f, 66, 76), new ScaleAtModifier(0.1f, 0.95f,
                            1f, 66, 76));

            if (i == 9) {
                modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        startAnimation02();
                    }
                });
            }
            emptyCard[i].registerEntityModifier(modifier);
        }
    }

    /**
     * 开始动画卡片02 卡片翻转出来
     */
    private void startAnimation02() {
        for (int i = 0; i < 10; i++) {
            // First half of the flip: over 0.2 s x shrinks 0.8 to 0.05 while y grows 0.8 to 1.2,
            // so the blank looks turned edge-on; modifier02 reverses this on the thumbnail so the
            // two halves read as one turn.
            IEntityModifier modifier01 = new ScaleAtModifier(0.2f, 0.8f, 0.05f, 0.8f, 1.2f, 66, 76);
            final int finalI = i;
            final IEntityModifier modifier02 = new ScaleAtModifier(0.2f, 0.05f, 1f, 1.2f, 1f, 66, 76);
            // Slot 9 has the longest delay, so its modifier02 is the last to finish and is the one
            // that ends the reveal.
            if (i == 9) {
                modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        mTitleSprite01.setVisible(false);
                        for (int i = 0; i < 2; i++) {
                            mJingXingZhongPoints[i].setVisible(false);
                        }
                        mTitleSprite02.setVisible(true);
                        mButtons[0].setVisible(true);
                        mButtons[1].setVisible(true);

                        // The full-size blocker is unregistered and registered again after the
                        // buttons, giving the same registration order as registerAllTouchArea.
                        unRegisterTouchArea(backgroundAndButton3);
                        registerTouchArea(mButtons[0]);
                        registerTouchArea(mButtons[1]);
                        registerTouchArea(backgroundAndButton3);
                    }
                });
            }
            modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    // Attaching the thumbnail and starting its half of the flip are deferred
                    // through the engine runnable dispatcher instead of done inside the blank's
                    // listener; finalI ties the runnable to its own slot.
                    GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                        public void run() {
                            attachChild(mEquipCards[finalI]);
                            mEquipCards[finalI].registerEntityModifier(modifier02);
                            emptyCard[finalI].setVisible(false);
                        }
                    });
                }
            });

            // MoveByModifier with zero offset is used only as a delay of 0.25 * (i + 1) + 0.4 * i
            // seconds: slot 0 flips after 0.25 s, slot 1 after 0.9 s, slot 9 after 6.1 s.
            IEntityModifier modifier03 = new SequenceEntityModifier(new MoveByModifier(0.25f * (i + 1) + i * 0.4f, 0, 0),
                    modifier01);
            emptyCard[i].registerEntityModifier(modifier03);
        }
    }

    private void initButtons() {
        // 防止穿透
        backgroundAndButton3 = new AndButton3(WIDTH, HEIGHT) {

            @Override
            protected void onClick(AndButton3 andButton3) {
            }

        };
        backgroundAndButton3.setPosition(0, 0);
        attachChild(backgroundAndButton3);
        // Only the blocker is touchable at first; the buttons are registered when the reveal
        // finishes.
        registerTouchArea(backgroundAndButton3);

        mButtons[0] = new AnimButton(127, 50) {// 高：50
            @Override
            protected void onClick(AndButton3 andButton3) {
                MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);

                // Despite the name no dialog opens: the cost is checked against GameContext.zmoney
                // and the request is sent directly.
                showCostDialog(mMoneyCost);
            }
        };
        mButtons[0].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
        mButtons[0].setContent(new Text(0, 0, ResourceFacade.font_white_22, "十连抽"));
        mButtons[0].setPosition(441, 396);
        attachChild(mButtons[0]);
        mButtons[0].setVisible(false);

        mButtons[1] = new AnimButton(127, 50) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                // Removing the overlay's touch area and the overlay itself, then clearing the
                // lottery flag, hands control back to the lucky egg view.
                mParentScene.unregisterTouchArea(TenPumpingResult.this);
                mParentScene.detachChild(TenPumpingResult.this);

                mLuckyEggView.setIsDoingLottory(false);
            }
        };
        mButtons[1].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
        mButtons[1].setContent(new Text(0, 0, ResourceFacade.font_white_22, "返回"));
        mButtons[1].setPosition(623, 396);
        attachChild(mButtons[1]);
        mButtons[1].setVisible(false);
    }

    private void initText() {
        mTitleSprite01 = new Sprite(0, 0, mResourceFacade.getTextureRegion("jinxingzhong.png"));
        mTitleSprite02 = new Sprite(0, 0, mResourceFacade.getTextureRegion("wanbi.png"));
        // The in-progress title is shifted 39 px left so that the title plus the two dots placed
        // after it sit roughly centered.
        mTitleSprite01.setPosition(WIDTH / 2 - mTitleSprite01.getWidth() / 2 - 39, 3);
        mTitleSprite02.setPosition(WIDTH / 2 - mTitleSprite02.getWidth() / 2, 3);
        mTitleSprite02.setVisible(false);
        for (int i = 0; i < 2; i++) {
            mJingXingZhongPoints[i] = new Sprite(0, 0, mResourceFacade.getTextureRegion("jinxingzhongPoint.png"));
            // Dot i sits 10 px after the title and (dot width + 10) px after the previous dot,
            // vertically centered on the title.
            mJingXingZhongPoints[i].setPosition(
                    mTitleSprite01.getX() + mTitleSprite01.getWidth() + 10 + i
                            * (mJingXingZhongPoints[i].getWidth() + 10),
                    mTitleSprite01.getY() + mTitleSprite01.getHeight() / 2 - mJingXingZhongPoints[i].getHeight() / 2);
            attachChild(mJingXingZhongPoints[i]);
        }
        // The dots are attached before the titles, so the titles draw above them.
        startJinXingZhongModifier();

        attachChild(mTitleSprite01);
        attachChild(mTitleSprite02);
    }

    private void startJinXingZhongModifier() {
        for (int i = 0; i < 2; i++) {
            // Each cycle holds alpha 0 for 0.25 s, then alpha 1 for 0.25 s, repeating without end;
            // the dots are only hidden later, not stopped.
            IEntityModifier loopModifier = new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.25f, 0,
                    0), new AlphaModifier(0.25f, 1, 1)));
            // Dot 0 starts blinking after 0.25 s and dot 1 after 0.5 s, so they alternate out of
            // phase.
            IEntityModifier modifier = new SequenceEntityModifier(new MoveByModifier((i + 1) * 0.25f, 0, 0), loopModifier);
            mJingXingZhongPoints[i].registerEntityModifier(modifier);
        }

    }

    private void showCostDialog(int cost) {
        isDoingGet = true;
        // With too little currency only a toast appears and no request is made.
        if (GameContext.zmoney < cost) {
            GameContext.toast("Z币不足!");
        } else {
            getTenEquip(cost);
        }
    }

    private void getTenEquip(final int cost) {
        // Button touch areas are removed while the request is pending so the buttons can't trigger
        // it again; every failure path below restores them.
        unregisterAllTouchArea();
        Request mRequest = RequestFactory.createRequest(CommandID.lucky_egg_award_egg);
        mRequest.setStateObject(false);
        // Field 0x0a carries the value 2 in the request; the reply also returns its items under
        // 0x0a.
        mRequest.addField(new Field((byte) 0x0a, 2));

        mRequest.setStateObject(false);
        mRequest.Callback = new Request.Callback() {
            @Override
            public void onSendFailed(Transaction transaction) {
                isDoingGet = false;
                AndLog.d(TAG, "获取扭蛋信息失败Failed");
                GameContext.toast("获取扭蛋信息失败Failed");
                registerAllTouchArea();
            }

            @Override
            public void onResponseReceived(Transaction transaction) {
                Response mResponse = transaction.getResponse();
                int errorcode = mResponse.getField(FieldType.ResponseCode).getByte();
                if (errorcode == 0) {
                    // The price is deducted from the local balance only after a zero response
                    // code, and game_resource_update lets other views refresh their display.
                    GameContext.zmoney -= cost;
                    GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
                    ArrayList<Field> fields = mResponse.getFields((byte) 0x0a);
                    int[] notics = new int[10];
                    String[] equipIds = new String[10];
                    // Each item field holds a leading byte that is skipped, the equip id string
                    // and an int notice. At most ten items are read; with fewer, the remaining
                    // entries of the arrays stay null or 0.
                    for (int i = 0; i < fields.size(); i++) {
                        ByteStreamReader reader = new ByteStreamReader(fields.get(i).getValue());
                        if (i >= 10) {
                            break;
                        }
                        reader.getByte();
                        equipIds[i] = reader.getString();
                        notics[i] = reader.getInt();
                    }
                    GameContext.toast("加载中");
                    isDoingGet = false;
                    // Buttons are not re-registered on success; refreshNewEquips keeps them
                    // untouchable until its own reveal ends.
                    refreshNewEquips(equipIds, notics);
                } else {
                    isDoingGet = false;
                    AndLog.d(TAG, "获取副将失败Money");
                    GameContext.toast("获取副将失败Money");
                    registerAllTouchArea();
                }
            }
        };
        try {
            GameContext.getClient().sendRequest(mRequest);
        } catch (LRSGClient.NotConnectedException e) {
            isDoingGet = false;
            e.printStackTrace();
            GameContext.toast("网络连接失败");
            registerAllTouchArea();
        }
    }

    /**
     * Resets the overlay to its in-progress look and replays only the flip phase, since the blanks
     * are already in place from the first batch. newAssistantIds needs at least ten entries.
     */
    public void refreshNewEquips(String[] newAssistantIds, int[] notics) {
        mEquips.clear();
        GameContext.toast("加载中");
        unRegisterTouchArea(mButtons[0]);
        unRegisterTouchArea(mButtons[1]);

        mEquipIds = newAssistantIds;
        for (int i = 0; i < 10; i++) {
            final int tempI = i;
            // The old thumbnail is captured per slot before mEquipCards is replaced, so the
            // deferred detach removes the previous card even if it runs after the new array is
            // set.
            final EquippedThumbnails oldCard = mEquipCards[tempI];
            GameContext.getEngine().runOnUpdateThread(new Runnable() {

                @Override
                public void run() {
                    if (oldCard != null) {
                        oldCard.detachSelf();
                    }
                }
            });
            // The previous flip left each blank hidden and squashed, so it is restored to full
            // scale and made visible before startAnimation02 runs again.
            emptyCard[i].setScale(1, 1);
            emptyCard[i].setVisible(true);
        }

        mTitleSprite02.setVisible(false);
        mTitleSprite01.setVisible(true);
        for (int i = 0; i < 2; i++) {
            mJingXingZhongPoints[i].setVisible(true);
        }
        mButtons[0].setVisible(false);
        mButtons[1].setVisible(false);

        // New thumbnails go into a fresh array and are positioned but not attached;
        // startAnimation02 attaches each one at its flip midpoint.
        EquippedThumbnails[] equipCards = new EquippedThumbnails[10];

        for (int i = 0; i < equipCards.length; i++) {
            Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(mEquipIds[i], false);
            mEquips.add(mEquip);
            GameContext.getEquipDatabase().saveEquip(mEquip);
            GameContext.getEquipDatabase().setEquipState(mEquip, (byte) 1);
            GameContext.getUser().getGamePackage().addEquip(mEquip);
            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);

            equipCards[i] = new EquippedThumbnails(mEquip);
            float xPosition = 23.3f + i % 5 * 155.3f;
            float yPosition = 0;
            if (i < 5) {
                yPosition = 68;
            } else {
                yPosition = 226;
            }
            equipCards[i].setPosition(xPosition, yPosition);

        }
        mEquipCards = equipCards;
        mLuckyEggView.refreshAnnouncement(mEquips, notics);
        startAnimation02();
    }

    /**
     * Only the two buttons are removed; the blocker stays registered so touches still stop at the
     * overlay.
     */
    private void unregisterAllTouchArea() {
        unRegisterTouchArea(mButtons[0]);
        unRegisterTouchArea(mButtons[1]);
    }

    /**
     * Removing and re-adding the blocker keeps it registered after the buttons, matching the order
     * used when the reveal finishes.
     */
    private void registerAllTouchArea() {
        unRegisterTouchArea(backgroundAndButton3);
        registerTouchArea(mButtons[0]);
        registerTouchArea(mButtons[1]);
        registerTouchArea(backgroundAndButton3);
    }

    /**
     * Replaces the scene the return button detaches the overlay from.
     */
    public void setParentScene(Scene parentScene) {
        mParentScene = parentScene;
    }

    /**
     * Replaces the view that receives refreshAnnouncement and the cleared lottery flag.
     */
    public void setLuckyEggScene(LuckyEggView luckyEggScene) {
        mLuckyEggView = luckyEggScene;
    }
}
