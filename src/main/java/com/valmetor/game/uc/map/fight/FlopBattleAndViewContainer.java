package com.valmetor.game.uc.map.fight;

import android.annotation.SuppressLint;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.uc.FightingTeam;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.MonsterPrizeDataTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.TouchScreenToCancelView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Random;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

/**
 * The flop-card battle screen: holds the state and views of the fight.
 */
public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener,GameEventListener{
    
    /**
     * Public, so other classes can read it. At 0.8, a sprite 100 units wide is drawn 80 units
     * wide.
     */
    public static final float AVATAR_SPRITE_SCALE = 0.8f;

    /**
     * Built from getSimpleName, so the tag follows the class name if the class is renamed.
     */
    public final static String TAG = FlopBattleAndViewContainer.class.getSimpleName();
    
    /**
     * These three state codes are final but have no initializer, so every constructor must assign
     * each exactly once. They need distinct values, or mState could not tell the states apart.
     */
    private final byte STATE_SELECT_TARGET_ENEMY;
    private final byte STATE_SELECT_TARGET_SELF;
    private final byte STATE_NORMAL;
    
    /**
     * Only the array reference is final. The elements can still be overwritten, and any change is
     * seen by every instance.
     */
    private static final int[] HERO_POS = new int[]{250, 610, 400};
    private static final int[] BLEED_POS = new int[]{344,476};
    private static final int rushingDist = 100;
    /**
     * At 0.07 per frame, a 10-frame skill sequence lasts 0.7 in the same time unit.
     */
    private final static float mSecPerFrame = 0.07f;  //技能动画的切换时间
    /**
     * Final with no initializer, so every constructor must set it. The same holds for resource,
     * groundClashOffY, SPEED_HORI and DAMAGE_Y.
     */
    private final float mDelayTimeAfterCardOpen;        //探宝所有牌都翻开后，进入下一轮的延迟
    
    private boolean isForcedExit;
    boolean isSelfWin;
    boolean isWinByArmy;
    private int mSelfMaxArmy;
    private int mSelfTotalArmy;        /** 玩家总兵力 */
    private int mSelfCurrentMaxArmy;
    private int mEnemyTotalArmy;         /** 敌方总兵力 */
    private int mEnemyMaxArmy;
    
    private byte mState;
    private AndviewContainer atkCtn;         //攻击者容器
    private AndviewContainer defCtn;
    private boolean isAnimating;
    private final static int ENTRUST_CHARGE_RESTRICT = 20;
    private static final String BL_DONG_ZHUO = "暴力董卓(S无双)：";
    
    private int starCost;
    private int roundCount;
    private boolean isRoundOver;
    private boolean isRoundOver1;
    /**
     * The elements are boxed Byte values. Calling remove with a primitive byte widens it to int
     * and selects remove(int), so it removes by index rather than by value.
     */
    private ArrayList<Byte> mSelectedTargets;
    private final ResourceFacade resource;
    private FightScene mFightScene;
    private MapPlayer mMapPlayer;
    private FightingTeam mPlayer;
    private FightingTeam mEnemy;
    private FlopCardAndViewContainer[] mCards ;
    private ArrayList<FlopCardAndViewContainer> mFlopcardArray;
    private AvatarSprite attacker,defenser;
    private ArrayList<AvatarSprite> ourHeros;
    private ArrayList<AvatarSprite> enemyHeros;
    
    private final float groundClashOffY;
    private Sprite mNormalStartSprite;
    @SuppressLint("UseSparseArrays")
    private Sprite vs;
    private ChangeableTextureSprite mRobStartSprite;  //抢劫图片
    private Sprite mZaoyuSprite;   //遭遇图片
    private Sprite roundStartSprite;
    private Sprite talkerSprite;
    private ChangeableText speakerText;
    private ChangeableText saysText;
    private Sprite[] smallLighteningSprites;
    private Sprite bigFireSpriteBySkill;
    private Sprite bigCryStalprite;
    private Sprite[] fireExplosionAtkArmySprites;
    private Sprite[] fireExplosionAtkHeroSprites;
    private Sprite[] lightingSprites;
    private Sprite[] crystalAtkAtHeroSprites;
    
    private Sprite starSprite[];
    private AndviewContainer addStarsContainer;
    private AndviewContainer talkContainer;
    private Sprite[] groundClashSprites;

    /**
     * These three skill-effect codes must stay distinct. A new effect needs a value none of them
     * already uses.
     */
    private static final int LIGHTING = 1;
    private static final int BIG_CRYSTAL = 2;
    private static final int BIG_FIRE = 0;

    private Sprite resultIconSprites[];
    /**
     * The win images sit at indices 0 and 1, and the lose images at 2 and 3. Reordering the array
     * changes which image a given index produces.
     */
    private static final String[] resultArray = {"zd_win02.png","zd_win01.png","zd_lose02.png","zd_lose01.png"};
    
    /**
     * The leading newlines and spaces are part of the displayed text. Trimming them changes how
     * each line is laid out.
     */
    private static final String[] wordsString = {
        "\n主公！越早翻出【相同的牌】，我的攻击力越强哟~！"
        ,"\n哇呀呀~住手！放开我家主公！看我放【大招】轰死你们~！"
        , "\n   以多欺少的家伙们，尝尝【S级武将】的厉害吧！"
        ,"\n      【招募武将】就能遇到【S级武将】~等你哦~！"
    };
    
    private AndviewContainer firstBattleHintView;
    private AndviewContainer currentLifeView;
    private boolean isFirstBattle;
    
    private int chiefIndex;
    private int consumedHpAfterAtk;
    private BattleReport mBattleReport;
    
    private ArrayList<FlopBattleHeroCard> mSelfHeroCards;
    private ArrayList<FlopBattleHeroCard> mEnemyHeroCards;
    private Sprite[] mSmallFireSprites;
    private AvatarSprite mAttackerAvatarSprite;
    private Sprite mAddFiveStarSprite;
    private LRSGDialog mEntrustDialog;
    private ArrayList<Boolean> mSelfHeroLived;
    private ArrayList<Boolean> mEnemyHeroLived;
    
    /**技能释放提示气泡*/
    private AndviewContainer skillTip;
    
    //选中的己方武将
    private byte mSelfHeroToWarIndex;
    private byte mEnemyHeroToWarIndex;
    private AndviewContainer mBackGroundSprite;
    private Sprite mFlopBackGround;
    private Rectangle mMaskRectangle;
    private AndButton3 mEnemyAttackExternalTouchArea;
    private AndButton3 mEnemyStarNumTouchArea;
    private AndButton3 mEnemyArmyTouchArea;
    private Viewport mSelfArmyBarViewport;
    private Sprite mSubtractOneStarSprite;
    /** 探宝开始前的遮罩转换的Button , 防止在动画期间玩家进行操作*/
    private AndButton3 mRoundStartAniMaskButton;
    
    private NumberEntity mSelfTotalArmyNumberEntity;
    private NumberEntity mEnemyTotalArmyNumberEntity;
    private Viewport mEnemyArmyBarViewport;
    private int mSelfStarCount;
    private NumberEntity mSelfArmyStarCount;
    private int mEnemyStarCount;
    private NumberEntity mEnemyArmyStarCount;
    private AnimButton mSkipBtn;
    private AndButton3 mSelfStarNumTouchArea;
    private int mSelfXGValue;
    private int mEnemyXGvalue;

    private AndButton3 mLeftCardsNumTouchArea;

    private TouchScreenToCancelView mLeftCardsNumPrompt;    //剩余牌数提示
    private AndButton3 mSelfArmyTouchArea;
    private byte mLeftCardNum;
    private TouchScreenToCancelView mStarNumPrompt;     //该己方武将神力数提示
    private TouchScreenToCancelView mAvatarHeroCardPrompt;     //该己方武将牌信息提示
    private TouchScreenToCancelView mEnemyHeroCardPrompt;    //选中的敌方武将牌信息提示
    private TouchScreenToCancelView mEmptyHeroCardPrompt;
    
    /**
     * Static, so a single reference is shared by all instances. The collector may clear a
     * SoftReference when memory is low, so get() can return null and every reader must check for
     * that.
     */
    private static SoftReference<FlopBattleAndViewContainer> softRef = null;
    
    private TouchScreenToCancelView mArmyBarPrompt;
    private AndButton3 guideView1;
    private AndButton3 guideView2;
    
    private long mRoundStartAniMaskButtonLastTimeClicked;
    
    private long mLastTouchTime;
    private boolean mIfShouldCountTime;
    
    private boolean releaseSkillHint = false;    //判断是否要弹出释放技能的提示气泡
    private boolean isDoingSkip = false;
    
    private final float SPEED_HORI;
    
    /** 长时间无操作时的提示 */
    private TouchScreenToCancelView mLongTimeNoTouchPrompt;
    
    private int[][] mSelfAttributes;
    private int[][] mEnemyAttributes;
    private AssistantSkillShow mSelfAssistantSkillShow;
    private AssistantSkillShow mEnemyAssistantSkillShow;
    private int mSkillAssistantIndex;
    private int mEntrustOpenLevel;
    private LRSGDialog mSkipFightDialog;
    private NumberEntity mEnemyArmyNumInPrompt;
    private AndviewContainer middleLayerContainer;
    private int openCardsNum;
    private boolean allFlopCardCanTouch = false;
    private int lastClickedCardId;
    private int lastClickHeroIndex;
    
    private boolean ourHeroReleaseSkillReady;
    private boolean touchAreaInited;
    private AssistantsTable mAssistantsTable;
    
    /**
     * These arrays are package-private, so other classes in this package can read and replace
     * them, not just this one.
     */
    int[] selfSkillTypes,selfSkillHarmNums,enemySkillHarmNums,enemySkillTypes;
    private AndviewContainer highLayerContainer;
    private Sprite[] bleedSprites;
    /**
     * Also package-private, with four byte indices declared together. A change to any of them is
     * visible to the whole package.
     */
    byte mLastSelfIndex,mLastEnemyIndex,mLastSelfIndex01,mLastEnemyIndex01;
    private int[] anyCnt;
    private int mEnemyAtkExternal;
    private int mSelfAtkExternal;
    private AndButton3 mSelfAttackExternalTouchArea;
    private Sprite mSelfAttackAdditionShow;
    private Sprite mEnemyAttackAdditionShow;
    private Sprite[] selfAttackAdditionShowSprites;
    private Sprite[] enemyAttackAdditionShowSprites;
    private byte skillType;
    private SkillAndPropTable mSkillAndPropTable;
    private Random mRandom;
    
    private MonsterPrizeDataTable mPrizeTable;
    private boolean mIsSelfSkillAttack;
    
    private final int DAMAGE_Y;
    private Sprite[] dustSprites;
    private ArrayList<AvatarFigure> mSelfAvatarFigures;
    private ArrayList<AvatarFigure> mEnemyAvatarFigures;
    private AnimButton mEntrustBtn;
    private Sprite mEntrustBg;
    private Sprite mManualBg;
    @SuppressLint("UseSparseArrays")
    private Sprite mLevelNumberBg;
    private Sprite mRedSelfXG;
    private Sprite mRedEnemyXG;
    private Sprite mSelfXGSprite;
    private Sprite mEnemyXGSprite;
    private ChangeableText mSelfXianGongText;
    private ChangeableText mEnemyXianGongText;
    
}
