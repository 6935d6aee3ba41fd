/*
 * Plays the animated battle-result screen on an 800×480 container and, after one tap, switches the
 * fight scene to its prize state. One shared instance is built once with the sprites that do not
 * depend on a battle. init must be called with the scene, report and players before each showing:
 * it picks the result code, the background and a cached FinalResult banner, lays out the players,
 * re-attaches everything in draw order and starts displayResult. displayResult chains timed entity
 * modifiers whose listeners reveal the players, play music and finally register this object as its
 * own touch listener, so a tap is handled only after the sequence ends.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * 战斗结果场景
 */
public class FightingResult extends AndviewContainer implements AndviewContainer.TouchEventListener {

    /** 战斗场景控制类 */
    private FightScene mFightingScene;

    /** 战报数据 */
    private BattleReport mBattleReport;

    /** 参战玩家 */
    private ArrayList<AvatarSprite> mPlayers;
    
    /** 战斗结果 */
    private byte result;

    /**
     * Created lazily by getInstance on first use and reused for every later showing.
     */
    private static FightingResult instance;

    /** 背景 */
    private Sprite[] mBackgrounds = new Sprite[2];

    /** 背景 */
    private Sprite mBackground;

    /** 大白圈 */
    private Sprite mBigWhiteCircle;

    /** 最终结果UI */
    private FinalResult mResult;

    /** 最终结果 */
    private Map<Byte, FinalResult> resultCookie = new HashMap<Byte, FinalResult>();

    /** 灰色圈 */
    private Sprite mGrayCircle;

    /** 戒指 */
    private Sprite mRing;

    /** 去领奖 */
    private Sprite mToPrize;

    private ResourceFacade mResource = GameContext.getResourceFacade();

    /** 光效 */
    private LightEffect mLightEffect = new LightEffect(10);

    /** 玩家头像位置信息，包括位置和大小，位置是左上角坐标 */
    private float[][] mPlayerInfos;

    /** 各个玩家最后应该放大到的比例 */
    private float[] mFinalScales;

    /**
     * Builds the battle-independent sprites. Everything is centred on the container except the
     * prize prompt, which sits 10 px from the right edge and 5 px from the bottom edge.
     */
    private FightingResult() {
        super(800, 480);
        mLightEffect.setPosition(mWidth / 2, mHeight / 2);
        // 去领奖
        mToPrize = new Sprite(0, 0, mResource.getTextureRegion("zc_djjx.png"));
        mToPrize.setPosition(mWidth - mToPrize.getWidth() - 10, mHeight - mToPrize.getHeight() - 5);

        // Loops a 0.6 s fade-in followed by a 0.6 s fade-out, so the prompt blinks with a 1.2 s
        // period whenever it is visible.
        IEntityModifier chtm = new LoopEntityModifier(new SequenceEntityModifier(
                new AlphaModifier(0.6f, 0, 1), new AlphaModifier(0.6f, 1, 0)));
        mToPrize.registerEntityModifier(chtm);

        // Index 0 is shown when the result code is 2, and index 1 for every other code.
        mBackgrounds[0] = new Sprite(0, 0, mResource.getTextureRegion("zd001018.jpg"));
        mBackgrounds[1] = new Sprite(0, 0, mResource.getTextureRegion("zd001017.jpg"));

        mBigWhiteCircle = new Sprite(0, 0, mResource.getTextureRegion("zd001004.png"));
        mBigWhiteCircle.setPosition((mWidth - mBigWhiteCircle.getWidth()) / 2,
                (mHeight - mBigWhiteCircle.getHeight()) / 2);

        mRing = new Sprite(0, 0, mResource.getTextureRegion("zd001062.png"));
        mRing.setPosition((mWidth - mRing.getWidth()) / 2, (mHeight - mRing.getHeight()) / 2);

        mGrayCircle = new Sprite(0, 0, mResource.getTextureRegion("zd001063.png"));
        mGrayCircle.setPosition((mWidth - mGrayCircle.getWidth()) / 2,
                (mHeight - mGrayCircle.getHeight()) / 2);
    }

    public static FightingResult getInstance() {
        if (instance == null) {
            instance = new FightingResult();
        }
        return instance;
    }

    /**
     * 初始化
     * @param fightingScene FightScene
     * @param battleReport BattleReport
     * @param players ArrayList<AvatarSprite>
     */
    public void init(final FightScene fightingScene, final BattleReport battleReport,
            ArrayList<AvatarSprite> players) {
        this.mFightingScene = fightingScene;
        this.mBattleReport = battleReport;
        int i;
        // Players from the previous showing are detached before the new list replaces them.
        if (this.mPlayers != null) { // 将以前的玩家Avatar从场景解绑
            for (i = 0; i < mPlayers.size(); i++) {
                mPlayers.get(i).detachSelf();
            }
        }

        this.mPlayers = players;

        // Each new player starts at scale 1 with its animation stopped; initPlayerInfo may then
        // shrink it.
        for (AvatarSprite pa : players) {
            pa.setScale(1);
            pa.doAction(AvatarAction.stop);
        }
        // 从FightScene控制类中读取是否为首战信息
        if (fightingScene.isFirstBattle()) {
            result = 1;
        } else {
            result = mBattleReport.Result;
        }

        if (mBackground != null) {
            mBackground.detachSelf();
        }
        if (result == 2) { // 判断战斗结果选择背景图
            mBackground = mBackgrounds[0];
        } else {
            mBackground = mBackgrounds[1];
        }
        if (mResult != null) {
            mResult.detachSelf();
        }

        // Banners are cached by result code, so each code's FinalResult is built once and reused
        // in later showings.
        mResult = resultCookie.get(result);
        if (mResult == null) {
            mResult = new FinalResult(result);
            resultCookie.put(result, mResult);
        }

        // Centres the banner using the width and height that FinalResult computed from its tiles.
        mResult.setPosition((mWidth - mResult.getWidth()) / 2, (mHeight - mResult.getHeight()) / 2);
        // 初始化玩家信息
        initPlayerInfo();

        // Every element is detached first so the attach calls below can re-add them in a fixed
        // order without attaching anything twice.
        mLightEffect.setVisible(false);
        mLightEffect.detachSelf();
        mToPrize.setVisible(false);
        mToPrize.detachSelf();

        mBigWhiteCircle.detachSelf();

        mGrayCircle.detachSelf();

        mRing.detachSelf();

        // Clears the players' modifiers left over from a previous showing before displayResult
        // registers new ones.
        for (i = 0; i < mPlayers.size(); i++) {
            mPlayers.get(i).detachSelf();
            mPlayers.get(i).clearEntityModifiers();
        }
        // Attach order is draw order: background, white circle, ring, light, gray circle, banner,
        // then the prize prompt on top.
        attachChild(mBackground); // 添加进背景
        attachChild(mBigWhiteCircle); // 添加进大白圈
        attachChild(mRing); // 添加进戒指
        attachChild(mLightEffect);
        attachChild(mGrayCircle);
        attachChild(mResult); // 添加进结果
        attachChild(mToPrize);
        // Players are attached on the engine's update thread, so they are added after the overlay
        // sprites and draw above them. The hasParent check keeps a player from being attached
        // twice.
        GameContext.getEngine().runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mPlayers.size(); i++) { // 添加进各个玩家
                    if (mPlayers.get(i).hasParent()) {
                        mPlayers.get(i).detachSelf();
                    }
                    attachChild(mPlayers.get(i));
                }

            }

        });

        displayResult();
    }

    /**
     * 初始化玩家信息（位置、缩放比例）
     */
    private void initPlayerInfo() {
        // Each row of mPlayerInfos is {x, y, width, height} with x and y as the top-left corner;
        // displayResult reads only x and y. Layouts exist for one to five players.
        mFinalScales = new float[mPlayers.size()];
        switch (mPlayers.size()) {
            case 1:
                // A single player is centred. For example, an avatar 200 px wide gets x = (800 −
                // 200) / 2 = 300, and it keeps final scale 1.
                mPlayerInfos =
                        new float[][] { { (800 - mPlayers.get(0).getWidth()) / 2,
                                (480 - mPlayers.get(0).getHeight()) / 2, mPlayers.get(0).getWidth(),
                                mPlayers.get(0).getHeight() } };
                mFinalScales[0] = 1.0f;
                break;
            case 2:
                mPlayerInfos =
                        new float[][] {
                                { 41, 83, mPlayers.get(0).getWidth(), mPlayers.get(0).getHeight() },
                                { 418, 83, mPlayers.get(1).getWidth(), mPlayers.get(1).getHeight() } };
                for (int i = 0; i < 2; i++) {
                    mPlayers.get(i).setScale(0.936f);
                    // Scaling from the top-left corner keeps each shrunken avatar anchored at its
                    // layout position.
                    mPlayers.get(i).setScaleCenter(0, 0);
                    mFinalScales[i] = 0.936f;
                }
                break;
            case 3:
                mPlayerInfos =
                        new float[][] {
                                { 90, 19, mPlayers.get(0).getWidth(), mPlayers.get(0).getHeight() },
                                { 90, 238, mPlayers.get(1).getWidth(), mPlayers.get(1).getHeight() },
                                { 380, 85, mPlayers.get(2).getWidth(), mPlayers.get(2).getHeight() } };
                for (int i = 0; i < 3; i++) {
                    // The last slot keeps final scale 1 while the other players shrink to 0.642.
                    // The four- and five-player layouts below follow the same pattern.
                    if (i != 2) {
                        mPlayers.get(i).setScale(0.642f);
                        mFinalScales[i] = 0.642f;
                    } else {
                        mFinalScales[i] = 1.0f;
                    }
                    mPlayers.get(i).setScaleCenter(0, 0);
                }
                break;
            case 4:
                mPlayerInfos =
                        new float[][] {
                                { 10, 26, mPlayers.get(0).getWidth(), mPlayers.get(0).getHeight() },
                                { 240, 26, mPlayers.get(1).getWidth(), mPlayers.get(1).getHeight() },
                                { 116, 247, mPlayers.get(2).getWidth(), mPlayers.get(2).getHeight() },
                                { 411, 87, mPlayers.get(3).getWidth(), mPlayers.get(3).getHeight() } };
                for (int i = 0; i < 4; i++) {
                    if (i != 3) {
                        mPlayers.get(i).setScale(0.642f);
                        mFinalScales[i] = 0.642f;
                    } else {
                        mFinalScales[i] = 1.0f;
                    }
                    mPlayers.get(i).setScaleCenter(0, 0);
                }
                break;
            case 5:
                mPlayerInfos =
                        new float[][] {
                                { 10, 26, mPlayers.get(0).getWidth(), mPlayers.get(0).getHeight() },
                                { 240, 26, mPlayers.get(1).getWidth(), mPlayers.get(1).getHeight() },
                                { 10, 247, mPlayers.get(2).getWidth(), mPlayers.get(2).getHeight() },
                                { 240, 247, mPlayers.get(4).getWidth(), mPlayers.get(4).getHeight() },
                                { 417, 87, mPlayers.get(4).getWidth(), mPlayers.get(4).getHeight() } };
                for (int i = 0; i < 5; i++) {
                    if (i != 4) {
                        mPlayers.get(i).setScale(0.642f);
                        mFinalScales[i] = 0.642f;
                    } else {
                        mFinalScales[i] = 1.0f;
                    }
                    mPlayers.get(i).setScaleCenter(0, 0);
                }
                break;
        }
    }

    /**
     * 展示结果
     */
    private void displayResult() {
        // Every animation first waits for the shared 0.01 s delay in late. All times below are
        // counted from this call.
        AndLog.d("Fighting", "displayResult()");
        // 每个动画开始前的延迟
        final float late = 0.01f;
        // 展示大白圈
        mBigWhiteCircle.clearEntityModifiers();
        mBigWhiteCircle.setScale(1);
        mBigWhiteCircle.setAlpha(1);
        // The white circle fades from 1 to 0 while shrinking from scale 1.5 to 0.4 over about 0.21
        // s.
        mBigWhiteCircle.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(late),
                new ParallelEntityModifier(new AlphaModifier(0.20833333f, 1, 0), new ScaleModifier(
                        0.20833333f, 1.5f, 0.4f))));
        // 展示戒指
        mRing.clearEntityModifiers();
        mRing.setAlpha(1);
        mRing.setScale(7);
        // The ring waits a further 0.125 s, then collapses from scale 7 to 0.8 while fading out
        // over about 0.21 s.
        mRing.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(late),
                new DelayModifier(0.125f), new ParallelEntityModifier(new ScaleModifier(0.20833333f,
                        7, 0.8f), new AlphaModifier(0.20833333f, 1, 0))));
        // 展示灰色圈
        mGrayCircle.clearEntityModifiers();
        mGrayCircle.setAlpha(1);
        mGrayCircle.setScale(1);
        mGrayCircle.setVisible(false);
        // The gray circle waits 0.25 s, swells from 1 to 1.1 over 0.625 s, then bursts to 2.24 in
        // 0.042 s. At the end of the burst (0.01 + 0.25 + 0.625 + 0.042 ≈ 0.93 s) every player is
        // made visible, after which the circle grows to 2.63 and fades out.
        mGrayCircle.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(late),
                new DelayModifier(0.25f, new ModifierListener() {

                    @Override
                    public void modifierFinished() {

                    }

                }), new ScaleModifier(0.625f, 1, 1.1f), new ScaleModifier(0.041666664f, 1.1f, 2.24f,
                        new ModifierListener() {

                            @Override
                            public void modifierFinished() {
                                for (int i = 0; i < mPlayers.size(); i++) {
                                    mPlayers.get(i).setVisible(true);
                                }
                            }
                        }), new ParallelEntityModifier(new ScaleModifier(0.041666664f, 2.24f, 2.63f),
                        new AlphaModifier(0.041666664f, 1, 0.5f)), new AlphaModifier(0.041666664f, 0.5f, 0)));
        // 展示光效
        mLightEffect.clearEntityModifiers();
        // The light is shown at 0.76 s and then scales from 0.3 to 1.5 over 0.083 s.
        mLightEffect.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(late),
                new DelayModifier(0.74999994f, new ModifierListener() {
                    @Override
                    public void modifierFinished() {
                        mLightEffect.setVisible(true);
                    }
                }), new ScaleModifier(0.08333333f, 0.3f, 1.5f)));
        // 展示结果
        mResult.setScaleCenter(mResult.getWidth() / 2, mResult.getHeight() / 2);
        mResult.setVisible(false);
        mResult.clearEntityModifiers();
        // The banner appears at 0.135 s and slams from scale 5 to 0.42 while fading in and turning
        // from 10 to 7 degrees. It then settles to 0.66 and then to 0.68, and the result sound
        // plays when the slam ends.
        mResult.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(late),
                new DelayModifier(0.125f, new ModifierListener() {
                    @Override
                    public void modifierFinished() {
                        mResult.setVisible(true);
                    }
                }), new ParallelEntityModifier(new ScaleModifier(0.125f, 5f, 0.42f,
                        new ModifierListener() {
                            @Override
                            public void modifierFinished() {
                            	// Code 2 plays LOSE_FIGHT_RESULT, code 1 plays WIN_BACKGROUND, and
                            	// any other code plays TOTALLY_WIN_BACKGROUND.
                            	if(result == 2){ // 战败
                            		MyMusicManager.getInstance().play(MyMusicManager.LOSE_FIGHT_RESULT);
                            	}else if(result == 1){ // 战胜
                            		MyMusicManager.getInstance().play(MyMusicManager.WIN_BACKGROUND);
                            	}else{
                            		MyMusicManager.getInstance().play(MyMusicManager.TOTALLY_WIN_BACKGROUND);
                            	}
                            }

                        }), new AlphaModifier(0.125f, 0.25f, 1), new RotationAtModifier(0.125f,
                        10, 7, mResult.getWidth() / 2, mResult.getHeight() / 2)),
                new ParallelEntityModifier(new ScaleModifier(0.08333333f, 0.42f, 0.66f),
                        new RotationAtModifier(0.08333333f, 7, 9, mResult.getWidth() / 2,
                                mResult.getHeight() / 2)), new ScaleModifier(0.4583333f, 0.66f, 0.68f,
                        new ModifierListener() {
                            @Override
                            public void modifierFinished() {
                                // At about 0.80 s (0.135 + 0.125 + 0.083 + 0.458) the banner is
                                // hidden and the light effect is shown.
                                mLightEffect.setVisible(true);
                                mResult.setVisible(false);
                            }
                        }), new AlphaModifier(0.16666666f, 1, 0), new DelayModifier(0.2f,
                        new ModifierListener() {
                            @Override
                            public void modifierFinished() {
                                // At about 1.17 s (0.80 + 0.167 fade + 0.2 wait) the prompt
                                // appears and taps start reaching handleTouchEvent.
                                mToPrize.setVisible(true);
                                FightingResult.this
                                        .setTouchEventListener(FightingResult.this);
                                MyMusicManager.getInstance().play(MyMusicManager.AVATAR_AFTER_RESULT);
                            }
                        })));
        // 展示各个玩家
        AndLog.d("Fighting", "player size=" + mPlayers.size());
        // The loop stops at the shorter of the player list and the layout table.
        for (int i = 0; i < mPlayers.size() && i < mPlayerInfos.length; i++) {
            final int idx = i;
            mPlayers.get(i).setVisible(false);
            mPlayers.get(i).setPosition(mPlayerInfos[i][0], mPlayerInfos[i][1]);
            mPlayers.get(i).clearEntityModifiers();

            // Each player appears at about 0.93 s and scales from 0 to its final scale over 0.167
            // s. It then fades from transparent to opaque over 0.2 s.
            mPlayers.get(i).registerEntityModifier(
                    new SequenceEntityModifier(new DelayModifier(late),
                            new DelayModifier(0.9166666f, new ModifierListener() {
                                @Override
                                public void modifierFinished() {
                                    mPlayers.get(idx).setVisible(true);
                                }

                            }), new ScaleModifier(0.16666666f, 0, mFinalScales[i]), new AlphaModifier(
                                    0.2f, 0, 1)));
        }
    }

    /**
     * Unregisters the touch listener so that later taps no longer reach handleTouchEvent.
     */
    private void clearAllListeners() {
        setTouchEventListener(null);
    }

    @Override
    public boolean handleTouchEvent(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY,
            AndView view) {
        // Only a finger-up acts. Removing the listener first means one tap switches the scene to
        // prize once per showing. Every event is reported as handled.
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
        	MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
            clearAllListeners();
            mFightingScene.setState(FightScene.State.prize);
        }
        return true;
    }
}
