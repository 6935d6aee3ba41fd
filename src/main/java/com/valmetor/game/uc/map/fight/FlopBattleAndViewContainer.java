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
import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.avatar.AvatarPartSprite;
import com.valmetor.game.uc.escort.RobMapplayer;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.music.MyMusicManager;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.avatar.AvatarAction;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import com.valmetor.game.uc.avatar.AssistantFigure;
import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.RotationAtModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.MoveModifier;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

/**
 * The flop-card battle screen: holds the state and views of the fight.
 */
public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener,GameEventListener{
    
    /**
     * Scale for avatar sprites in the fight; the attack animations pass the same 0.8 as a literal
     * to getAvatar.
     */
    public static final float AVATAR_SPRITE_SCALE = 0.8f;

    public final static String TAG = FlopBattleAndViewContainer.class.getSimpleName();
    
    /**
     * They need distinct values, or mState could not tell the states apart.
     */
    private final byte STATE_SELECT_TARGET_ENEMY = 1;
    private final byte STATE_SELECT_TARGET_SELF = 2;
    private final byte STATE_NORMAL = 0;
    
	/**
	 * Self hero centre x, enemy hero centre x, and the shared ground y.
	 */
	// 出招时，左右两边武将的横坐标与Y坐标（表现点）
	
	private static final int[] HERO_POS = new int[]{250, 610, 400};

	/**
	 * Centre x of the bleed effects. [0] is used when the enemy strikes the self side, and [1]
	 * when self strikes the enemy.
	 */
	// 攻击被攻击目标时的爆炸效果坐标
	private static final int[] BLEED_POS = new int[]{344,476};
    private static final int rushingDist = 100;
    private final static float mSecPerFrame = 0.07f;  //技能动画的切换时间
    private final float mDelayTimeAfterCardOpen = 1.0f;        //探宝所有牌都翻开后，进入下一轮的延迟

    // 强制退出战场
    private boolean isForcedExit;
    /**
     * Outcome stored by battleEnd; getPrizeAndShowResult reads both flags to pick the result icon
     * and the report's Result code, and isWinByArmy is true when the losing side still had a
     * living hero.
     */
    boolean isSelfWin;
    boolean isWinByArmy;
	
	// 己方军队数量上限.
	private int mSelfMaxArmy = 0;
	
	// 己方自有军队数量总量.
	/**我方总兵力**/
	
	/** 我方卡牌的剩余兵力. */
	/**
	 * 我方、敌方总兵力
	 */
	// 两方的兵力总数
	private int mSelfTotalArmy = 0;        /** 玩家总兵力 */
	// 己方军队数量.
	// 当前兵力上限
    /** 己方部队最大兵力 */
    private int mSelfCurrentMaxArmy = 0;
	// 敌方军队数量总量
	/** 敌军总兵力 */
	private int mEnemyTotalArmy = 0;         /** 敌方总兵力 */
	// 敌方军队数量上限.
	private int mEnemyMaxArmy = 0;
	/**fight state in flop battle*/
	private byte mState = STATE_NORMAL;

	/**
	 * These carry the avatars during moves and are reset to (0, 0) each round.
	 */
	// 攻击者与被攻击者所在的容器层，攻击时移动的是这两层
	private AndviewContainer atkCtn;         //攻击者容器
    private AndviewContainer defCtn;
	
	/** 当前是否在播放动画. */
	// 是否正在播放各种动画
	// 动画播放中标记
	private boolean isAnimating = false;
    /**
     * Threshold on accumulated charge for leaving entrust for free; the entrust button compares
     * GameContext.mAccumualteChargeNum against the literal 20, the same value.
     */
    private final static int ENTRUST_CHARGE_RESTRICT = 20;
    private static final String BL_DONG_ZHUO = "暴力董卓(S无双)：";
	/**
	 * 当前starCost
	 */
	private int starCost = 0;

	// 战斗参数
    
    /** 回合计数 */
	
	
	/** 回合数. */
	private int roundCount = 0;
	
	//战斗结束tag
	private boolean isRoundOver = false;
    /**
     * Set by roundOver while a special fight flag in GameContext is on; the next
     * roundStartAnimation clears it and, when not entrusted, shows guide 313.
     */
    private boolean isRoundOver1 = false;
	/** selected targets, who should the attacting target*/
	
	/**
	 * 所选的技能攻击目标
	 */
	private ArrayList<Byte> mSelectedTargets = new ArrayList<Byte>();
    /**
     * Shared resource facade through which every texture region in this screen is looked up by
     * file name.
     */
    private final ResourceFacade resource = GameContext.getResourceFacade();
    /**
     * Scene, map player and the player's team are handed over by init and read by many later
     * steps, so init must run before any round starts.
     */
    private FightScene mFightScene;
    private MapPlayer mMapPlayer;
    private FightingTeam mPlayer;
	
	/** 敌人 */
	/**enemy**/
	private FightingTeam mEnemy;

	/** 战斗的牌 */
    private FlopCardAndViewContainer[] mCards = new FlopCardAndViewContainer[6];
    /**
     * Cards currently on the table, in the order shown; fireFighting marks matched cards through
     * it by index and clearOldCards animates each one away.
     */
    private ArrayList<FlopCardAndViewContainer> mFlopcardArray = new ArrayList<FlopCardAndViewContainer>();
	
	// 攻击者与被攻击者武将
	
	// 动画相关
	private AvatarSprite attacker,defenser;
	/** self AvatarSprite*/
	private ArrayList<AvatarSprite> ourHeros;
	/** enemy AvatarSprite*/
	private ArrayList<AvatarSprite> enemyHeros;
    
    private final float groundClashOffY = 38.0f;
    /**
     * Default banner that slides across at the start of each round; init swaps in the encounter
     * banner for rob fights.
     */
    private Sprite mNormalStartSprite;

	/** VS 精灵 */
	@SuppressLint("UseSparseArrays")
    private Sprite vs;
    private ChangeableTextureSprite mRobStartSprite;  //抢劫图片
    private Sprite mZaoyuSprite;   //遭遇图片
    /**
     * Banner used in this battle: mNormalStartSprite, or mZaoyuSprite carrying a quality letter in
     * rob fights. roundStartAnimation attaches the star badge to whichever one it is when the
     * badge is first built.
     */
    private Sprite roundStartSprite;
    /**
     * Dialogue widgets of the first battle, built lazily by roundStartAnimation; handleTouchEvent
     * hides talkContainer on a tap and runs the scripted step for that round.
     */
    private Sprite talkerSprite;
    private ChangeableText speakerText;
    private ChangeableText saysText;
    /**
     * Pools for the skill effects, created on first use and kept, so later battles on the same
     * instance reuse the same sprites.
     */
    private Sprite[] smallLighteningSprites;
    private Sprite bigFireSpriteBySkill;
    private Sprite bigCryStalprite;
	
	private Sprite[] fireExplosionAtkArmySprites;
	private Sprite[] fireExplosionAtkHeroSprites;
    private Sprite[] lightingSprites;
    private Sprite[] crystalAtkAtHeroSprites;
    
    /**
     * Star badge sprites: index 0 shows the +11 picture and index 1 the +5 picture, matching the
     * amounts added by addStarsPerRound.
     */
    private Sprite starSprite[];
    private AndviewContainer addStarsContainer;
    private AndviewContainer talkContainer;
	// 地面冲击效果
	//  地面硝烟
	private Sprite[] groundClashSprites;

    /**
     * Animation codes read from the skill table in heroSkill: 0 fire, 1 lightning, 2 crystal.
     * heroSkill compares the table value against the same numbers written as literals.
     */
    private static final int LIGHTING = 1;
    private static final int BIG_CRYSTAL = 2;
    private static final int BIG_FIRE = 0;

    /**
     * Result icons, loaded lazily by showResult; index 0 is a win with the army flag, 1 a win, 2 a
     * loss with the flag, 3 a loss, matching resultArray.
     */
    private Sprite resultIconSprites[];
	private static final String[] resultArray = {"zd_win02.png","zd_win01.png","zd_lose02.png","zd_lose01.png"};
    
    /**
     * Dialogue lines of the first battle: indices 0 to 2 are shown at the start of rounds 1 to 3,
     * and index 3 by battleEnd when that battle is over.
     */
    private static final String[] wordsString = {
        "\n主公！越早翻出【相同的牌】，我的攻击力越强哟~！"
        ,"\n哇呀呀~住手！放开我家主公！看我放【大招】轰死你们~！"
        , "\n   以多欺少的家伙们，尝尝【S级武将】的厉害吧！"
        ,"\n      【招募武将】就能遇到【S级武将】~等你哦~！"
    };
	// 教学提示
	private AndviewContainer firstBattleHintView;
	/** 生命 */
	// 攻击时生成的伤害数值层
	private AndviewContainer currentLifeView;
	
	/** 是否是第一场战斗 */
	/** the battle is in first time ?*/
	private boolean isFirstBattle = false;
	/** pos of chief avatar*/
	private int chiefIndex;
    /**
     * Last damage from calcAttackConsume; it is written as a field and returned after being raised
     * to at least 1.
     */
    private int consumedHpAfterAtk;

	/** 战斗记录 */
	private BattleReport mBattleReport;
    /** 己方英雄卡片列表 */
	/** 英雄卡 */
	/** self&enemy HeroCards*/
	/** 我方将领. */
	// 我军当前将领
	/**
	 * 上阵的斗将
	 */
	// 战场上的武将卡，包括头像(武将图)和血条
	private ArrayList<FlopBattleHeroCard> mSelfHeroCards = new ArrayList<FlopBattleHeroCard>();
    /** 敌方英雄卡片列表 */
	/** 敌方将领. */
	// 敌军当前将领
	private ArrayList<FlopBattleHeroCard> mEnemyHeroCards = new ArrayList<FlopBattleHeroCard>();
    /**
     * Moving balls for the lightning skill, one per target slot, up to five, built on the first
     * lightning cast.
     */
    private Sprite[] mSmallFireSprites;
	
	/**当前攻击方*/
	private AvatarSprite mAttackerAvatarSprite;
    private Sprite mAddFiveStarSprite;
    //托管提示对话框
    /** 委托战斗对话框 */
	private LRSGDialog mEntrustDialog;

	// 己方英雄是否存在.
    /** 己方英雄存活状况 */
    /** 己方英雄存活列表 */
	/** 英雄存活情况 */
	/** whether each self hero is alive*/
	/** 我方将领的存活状态. */
	/**
	 * 保存斗将是否存活
	 */
	
	// 数据
	private ArrayList<Boolean> mSelfHeroLived = new ArrayList<Boolean>();

	// 敌方英雄是否存在.
    
    /** 对方英雄存活状况 */
    /** 敌方英雄存活列表 */
	/** whether each enemy hero is alive*/
	/** 敌方将领的存活状态. */
	// 敌方各武将是否存活
	private ArrayList<Boolean> mEnemyHeroLived = new ArrayList<Boolean>();
    
    /**技能释放提示气泡*/
	
	/** for tutorial tip*/
	// 技能提示
	private AndviewContainer skillTip;
    
    //选中的己方武将
	
	/**
	 *  正在和敌方战斗的我方英雄卡片索引
	 */
	// 我军上阵将领
	/**
	 * 当前上阵斗将
	 */
	// 攻方与守方所选出要参战的武将的武将数组下标
	
	// 下一个出战的英雄序号
	private byte mSelfHeroToWarIndex;
	// 敌军上阵将领
	/**
	 * 敌方当前上阵斗将
	 */
	private byte mEnemyHeroToWarIndex;
    
    /** 背景容器 */
	/** 背景 */
	/**战斗背景*/
	
	/**用于显示背景图**/
	// 背景Sprite
	// 背景图
	private AndviewContainer mBackGroundSprite;
    private Sprite mFlopBackGround;
    private Rectangle mMaskRectangle;
	// 敌方攻击力
	private AndButton3 mEnemyAttackExternalTouchArea;
	// 敌方星级
	private AndButton3 mEnemyStarNumTouchArea;
	// 敌方阵营
	private AndButton3 mEnemyArmyTouchArea;
    /**
     * Wraps the yellow self army bar; updateSelfArmyBarWidth sets its width to 212 px scaled by
     * the army left.
     */
    private Viewport mSelfArmyBarViewport;
    private Sprite mSubtractOneStarSprite;
    /** 探宝开始前的遮罩转换的Button , 防止在动画期间玩家进行操作*/
    private AndButton3 mRoundStartAniMaskButton;
    
    /**
     * Army totals drawn at half scale under each bar; updateSelfArmyBarWidth and
     * updateEnemyArmyBarWidth recentre them on each change because the width depends on the digit
     * count.
     */
    private NumberEntity mSelfTotalArmyNumberEntity;
    private NumberEntity mEnemyTotalArmyNumberEntity;
    /**
     * Viewport over a plain bar background attached above the enemy yellow bar;
     * updateEnemyArmyBarWidth makes its width follow the share of army the enemy has lost.
     */
    private Viewport mEnemyArmyBarViewport;
	
	/** star count of our side */
	private int mSelfStarCount;
	/**military order number - self*/
	/**
	 * 我方星星数显示
	 */
	private NumberEntity mSelfArmyStarCount;

	//当前敌方的星宿数
	private int mEnemyStarCount;
    private NumberEntity mEnemyArmyStarCount;
    //跳过按钮
    private AnimButton mSkipBtn;

	// 己方星级
	private AndButton3 mSelfStarNumTouchArea;
	
	/** 决定谁为首攻方 */
	// 己方武将星级值
	/**
	 * 我方、敌方用于决定出手先后的数值
	 */
	private int mSelfXGValue;
	// 敌方武将星级值
	private int mEnemyXGvalue;
	// 左边剩余将领按钮
	private AndButton3 mLeftCardsNumTouchArea;
	// 左边剩余将领提示框
	private TouchScreenToCancelView mLeftCardsNumPrompt;    //剩余牌数提示

	// 己方阵营
	private AndButton3 mSelfArmyTouchArea;
	
	/** 剩余未翻开的牌数 */
    private byte mLeftCardNum;
	// 星级提示框
	private TouchScreenToCancelView mStarNumPrompt;     //该己方武将神力数提示
    //主将的按钮提示
    private TouchScreenToCancelView mAvatarHeroCardPrompt;     //该己方武将牌信息提示
    //敌方的按钮提示
    private TouchScreenToCancelView mEnemyHeroCardPrompt;    //选中的敌方武将牌信息提示
	
	/**
	 * These prompts are created lazily on the first tap that needs them.
	 */
    //空位置时候的按钮提示
    private TouchScreenToCancelView mEmptyHeroCardPrompt;
    
    /**
     * Holds the single instance softly, so the runtime may reclaim it under memory pressure;
     * getInstance then builds a fresh one, which needs init again.
     */
    private static SoftReference<FlopBattleAndViewContainer> softRef = null;
	// 阵营提示框
	private TouchScreenToCancelView mArmyBarPrompt;
    /**
     * Guide overlays; guideView2 is built by createStageGudieView1, removes itself on its click
     * and is set back to null.
     */
    private AndButton3 guideView1;
    private AndButton3 guideView2;
    
    /**
     * Time of the last accepted tap on the round-start mask; a tap within 2000 ms of it is
     * ignored.
     */
    private long mRoundStartAniMaskButtonLastTimeClicked = System.currentTimeMillis();

	// 动画效果
	/**
	 * Set when a round closes without ending the battle.
	 */
	// 最后一次点击屏幕的时间
	/** 最后一次点击时间 */
	private long mLastTouchTime = System.currentTimeMillis();
	// 是否计算未点击的时间
	private boolean mIfShouldCountTime = true;
    
    /**
     * Set by checkFirst3battles for the early stage battles of chapter 0; roundStartAnimation then
     * looks for a self card whose skill the shown stars can pay and points the hint at it.
     */
    private boolean releaseSkillHint = false;    //判断是否要弹出释放技能的提示气泡
    /**
     * True while a skip is being paid for and during the 1 s opening delay in init; the skip
     * button ignores taps while it is set, and the entrust button will not start the AI.
     */
    private boolean isDoingSkip = false;
    
    private final float SPEED_HORI = 0.5f;
    
    /** 长时间无操作时的提示 */
	// 长时间未点击的提示
	private TouchScreenToCancelView mLongTimeNoTouchPrompt;
	
	/**
	 * Four attribute rows per side, each an empty array until filled.
	 */
	// 己方属性: 攻击、防御、血量、军队.
	private int[][] mSelfAttributes = new int[4][0];
	// 敌方属性: 攻击、防御、血量、军队.
	private int[][] mEnemyAttributes = new int[4][0];
	
	// 技能施放时左边的助手展示.
	
	/**self assistant skill show*/
	private AssistantSkillShow mSelfAssistantSkillShow;
	
	// 技能施放时右边的助手展示.
	private AssistantSkillShow mEnemyAssistantSkillShow;
	
	// 技能时，技能所使用的助手索引.
	/** index of the assistant whose skill is being used*/
	
	//当前战术索引
	private int mSkillAssistantIndex = 0;
    /**
     * Level at or above which leaving entrust is only free with enough accumulated charge; the
     * entrust button reads it.
     */
    private int mEntrustOpenLevel = 20;
    //跳过按钮引发的对话框
    private LRSGDialog mSkipFightDialog;
	
    //敌方士兵数量
    private NumberEntity mEnemyArmyNumInPrompt;
    /**
     * Plain layer attached before the attacker and defender layers, so anything placed in it draws
     * under the avatars.
     */
    private AndviewContainer middleLayerContainer;

	/** 当前翻开的卡数量, 最大为2*/
    private int openCardsNum = 0;

	/** 当前用户是否可点击*/
	private boolean allFlopCardCanTouch = false;
	
	/** 给翻到的牌打上标记 -1 表示没有上一张翻到的牌*/
    private int lastClickedCardId = 0;
	/** last clicked hero in five heros*/
	
	//上一次点击的索引
	private int lastClickHeroIndex = 0;
    
    /**
     * Set when roundStartAnimation found a self card whose skill the shown stars can pay and
     * showed the click hint for it.
     */
    private boolean ourHeroReleaseSkillReady = false;
    /**
     * Makes the delayed start in init register the info touch areas only once for the life of this
     * instance.
     */
    private boolean touchAreaInited = false;
	/** assistants table*/
	/**
	 * 保存的assistant, skill and prop category数据库
	 */
	private AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
    
    /**
     * Per-slot skill harm and skill type for both sides, filled once per battle by
     * preCalcSelfSkill and preCalcEnemySkill and read when a skill is chosen automatically. The
     * army-damage helpers collect type 2, and the star fallback in the index searches looks for
     * type 3.
     */
    int[] enemySkillHarmNums = new int[5];
	int[] enemySkillTypes = new int[5];
	int[] selfSkillHarmNums = new int[5];
	int[] selfSkillTypes = new int[5];
    /**
     * Top layer for hit effects, hints and the first battle dialogue; it is attached last in the
     * constructor, so it draws above atkCtn and defCtn.
     */
    private AndviewContainer highLayerContainer;
	// 攻击爆炸效果
	//  伤血效果
	private Sprite[] bleedSprites;
    /**
     * Also package-private, with four byte indices declared together. A change to any of them is
     * visible to the whole package.
     */
	// 上次做表情的将领索引
	byte mLastSelfIndex = 0;
	byte mLastEnemyIndex = 0;
	byte mLastSelfIndex01 = 0;
	byte mLastEnemyIndex01 = 0;
    /**
     * Once-only guards for the scripted first battle steps; indices 1 to 3 are the round numbers
     * handled in handleTouchEvent.
     */
    private int[] anyCnt = new int[5];
	
	/**
	 * 增益buff
	 */
	
	/** 外部因素提高的攻击. */
	// 倍数
	
	private int mEnemyAtkExternal;

	/** 己方攻击加成(百分比) */
	// 攻守方的额外攻击加成
	private int mSelfAtkExternal;

	// 己方攻击力
	private AndButton3 mSelfAttackExternalTouchArea;
    /**
     * Bonus sprites currently shown for each side, each one element of the arrays below; init and
     * the show methods replace them.
     */
    private Sprite mSelfAttackAdditionShow;
    private Sprite mEnemyAttackAdditionShow;
	
	// 己方攻击加成显示.
	private Sprite[] selfAttackAdditionShowSprites;

	// 敌方攻击加成显示.
	private Sprite[] enemyAttackAdditionShowSprites;
    /**
     * Skill category sought when a skill is chosen automatically: 1 or 2 from the army comparison,
     * 3 in the star fallback. Both sides' index searches write it, and the damage-max helpers read
     * it.
     */
    private byte skillType = 0;
	/** SkillAndPropTable*/
	private SkillAndPropTable mSkillAndPropTable = GameContext.getConfigTableFacade().SkillAndPropTable;
    private Random mRandom;
    
    private MonsterPrizeDataTable mPrizeTable = GameContext.getConfigTableFacade().MonsterPrizeDataTable;
	
	// 攻击是否使用技能.
    /** 是否是技能攻击 */
	
	/**
	 * 是否我们自己的首战战术攻击 
	 */
	/**
	 * 本回合是否为我方技能攻击
	 */
	// 是否在释放技能
	private boolean mIsSelfSkillAttack;
	
	private final int DAMAGE_Y = 365 - 135;
	// 冲刺烟尘效果
	//  尘土
	private Sprite[] dustSprites;
    /** 己方英雄形象列表 */
	/** avatar */
	/** self&enemy AvatarFigures*/
	/** 我方将领avatar. */
	// 玩家/敌方列表中的兵将信息
	
	// 临时数据
	/*自己的战斗数据*/
	private ArrayList<AvatarFigure> mSelfAvatarFigures = new ArrayList<AvatarFigure>(5);
    /** 敌方英雄形象列表 */
	/** 敌方将领avatar. */
	/*敌方的战斗数据*/
	private ArrayList<AvatarFigure> mEnemyAvatarFigures = new ArrayList<AvatarFigure>(5);
    //托管按钮
    private AnimButton mEntrustBtn;
    /**
     * Two faces for the entrust button: mEntrustBg is set when entrust is off and mManualBg when
     * it is on.
     */
    private Sprite mEntrustBg;
    private Sprite mManualBg;
    @SuppressLint("UseSparseArrays")
    private Sprite mLevelNumberBg;
    /**
     * Red markers next to the XG sprites; initAssistants shows only the marker of the side whose
     * XG value is higher, self on ties.
     */
    private Sprite mRedSelfXG;
    private Sprite mRedEnemyXG;
    /**
     * XG sprites in the two bottom corners and the numbers printed beside them by initAssistants.
     */
    private Sprite mSelfXGSprite;
    private Sprite mEnemyXGSprite;
    private ChangeableText mSelfXianGongText;
    private ChangeableText mEnemyXianGongText;

	/**
	 * Builds every fixed part of the screen once: bars, counters, buttons, bonus sprites, effect
	 * sprites and layers. Battle data arrives later through init. Children are attached in draw
	 * order, so the background comes first and highLayerContainer last, above atkCtn and defCtn.
	 */
	private FlopBattleAndViewContainer() {
		super(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
	
		// Each new instance registers here for the events handled in onEvent: player_upgrade,
		// start_entrust and round_over.
		GameContext.getGameEventDispatcher().registerListener(this);
		
		mRandom = new Random();
		
		// Banners start off screen at x -400; init and roundStartAnimation place them again before
		// each slide.
		mNormalStartSprite = new Sprite(-400, 178, resource.getTextureRegion("zd_start.png"));
		mRobStartSprite = new ChangeableTextureSprite();
		
		mZaoyuSprite = new Sprite(-400, 178, resource.getTextureRegion("zaoyu.png"));
		
		// The background must be attached first so every later child draws over it.
		initBackGround();
		
		// Only the array is sized here; showResult loads each icon the first time it is needed.
		resultIconSprites = new Sprite[resultArray.length];
		
		// Self army bar: a 220-wide background at (126, 14), then the 212-wide yellow bar inside a
		// Viewport at (130, 18), 4 px in from the background on each side. updateSelfArmyBarWidth
		// shrinks the viewport as self loses army.
		AndviewContainer mSelfBackgroundCountBar = UiTools.getThreePartsAndviewContainer(220.0f, 30.0f, "exp_bg.png", "exp_bg_x.png");
		mSelfBackgroundCountBar.setPosition(126.0f, 14.0f);
		this.attachChild(mSelfBackgroundCountBar);
		AndviewContainer mSelfArmyCountBar = UiTools.getThreePartsAndviewContainer(212.0f, 22.0f, "gfx/ui/yellowbar.png", "gfx/ui/yellowbar_x.png");
		mSelfArmyBarViewport = new Viewport(mSelfArmyCountBar.getWidth(), mSelfArmyCountBar.getHeight(), mSelfArmyCountBar, false);
		mSelfArmyBarViewport.setPosition(130.0f, 18.0f);
		mSelfArmyBarViewport.setWidth(mSelfArmyBarViewport.getWidth());
		this.attachChild(mSelfArmyBarViewport);
		
		// Enemy side works the other way: the yellow bar is plain, and a viewport over a
		// background piece starts at width 0 and grows from the left as the enemy loses army,
		// covering the yellow part.
		AndviewContainer mEmenyBackgroundCountBar = UiTools.getThreePartsAndviewContainer(220.0f, 30.0f, "exp_bg.png", "exp_bg_x.png");
		mEmenyBackgroundCountBar.setPosition(454.0f, 13.0f);
		this.attachChild(mEmenyBackgroundCountBar);
		AndviewContainer mEnemyArmyCountBar = UiTools.getThreePartsAndviewContainer(212.0f, 22.0f, "gfx/ui/yellowbar.png", "gfx/ui/yellowbar_x.png");
		mEnemyArmyCountBar.setPosition(458.0f, 17.0f);
		this.attachChild(mEnemyArmyCountBar);
		AndviewContainer enemyArmyBg = UiTools.getThreePartsAndviewContainer(220.0f, 30.0f, "exp_bg.png", "exp_bg_x.png");
		mEnemyArmyBarViewport = new Viewport(enemyArmyBg.getWidth(), enemyArmyBg.getHeight(), enemyArmyBg, false);
		mEnemyArmyBarViewport.setPosition(454.0f, 13.0f);
		mEnemyArmyBarViewport.setWidth(0.0f);
		this.attachChild(mEnemyArmyBarViewport);
		
		
		// The self head icon is drawn mirrored at the left end of its bar; the enemy head at x 642
		// uses the plain texture.
		TextureRegion mSelfItemHead = resource.getTextureRegion("gfx/ui/tb057.png");
		mSelfItemHead.setFlippedHorizontal(true);
		Sprite headSprite1 = new Sprite(121, 9, 38, 38, mSelfItemHead);
		this.attachChild(headSprite1);
		
		Sprite headSprite2 = new Sprite(642, 9, 38, 38, resource.getTextureRegion("gfx/ui/tb057.png"));
		this.attachChild(headSprite2);
		
		// Both totals are drawn at half scale; the two bar update methods place them.
		mSelfTotalArmyNumberEntity = new NumberEntity(NumberEntity.Color.blue, 0, false);
		mSelfTotalArmyNumberEntity.setScale(0.5f);
		this.attachChild(mSelfTotalArmyNumberEntity);
		
		mEnemyTotalArmyNumberEntity = new NumberEntity(NumberEntity.Color.blue, 0, false);
		mEnemyTotalArmyNumberEntity.setScale(0.5f);
		this.attachChild(mEnemyTotalArmyNumberEntity);
		
		
		// Both star counters start at 5 here, but clear() sets them to 0 at every init.
		mSelfStarCount = 5;
		mSelfArmyStarCount = new NumberEntity(NumberEntity.Color.pink, mSelfStarCount, false);
		mSelfArmyStarCount.setPosition(159, 88);
		this.attachChild(mSelfArmyStarCount);

		mEnemyStarCount = 5;
		mEnemyArmyStarCount = new NumberEntity(NumberEntity.Color.pink, mEnemyStarCount, false);
		// Right-aligned so the number always ends at x 643 whatever its digit count;
		// setEnemyStarNum repeats this after every change.
		mEnemyArmyStarCount.setPosition(643 - mEnemyArmyStarCount.getWidth(), 88);
		this.attachChild(mEnemyArmyStarCount);

		Sprite leftStarSprite = new Sprite(124, 87, 31, 30, resource.getTextureRegion("gfx/ui/tb052.png"));
		this.attachChild(leftStarSprite);
		
		Sprite rightStarSprite = new Sprite(647, 87, 31, 30, resource.getTextureRegion("gfx/ui/tb052.png"));
		this.attachChild(rightStarSprite);
		
		vs = new Sprite(357, 8, 84, 43, resource.getTextureRegion("gfx/ui/vs.png"));
		this.attachChild(vs);
		
		
		// Banner for the entrust and skip buttons; it is attached further down, before both
		// buttons, so they draw on top of it.
		mLevelNumberBg = new Sprite(296, 47, resource.getTextureRegion("zhandou.png"));
		
		mEntrustBg = new Sprite(0, 0, resource.getTextureRegion("tuoguan.png"));
		mManualBg = new Sprite(0, 0, resource.getTextureRegion("shoudong.png"));
		// Tap area is the picture plus 15 px in each dimension.
		mEntrustBtn = new AnimButton(mEntrustBg.getWidth() + 15, mEntrustBg.getHeight() + 15){
			@Override
			protected void onClick(AndButton3 andButton3) {
				//点托管按钮时移除首场战斗的引导提示
				GuideSystem.getInstance().show();
				// Any tap on the entrust button removes the first battle hint, through the engine
				// runnable dispatcher.
				if (firstBattleHintView != null) {
					GameContext.getEngineRunnableDispatcher().post(new Runnable() {
						@Override
						public void run() {
							firstBattleHintView.detachSelf();
						}
					});
				}
				// When entrusted, a tap turns entrust off: free below level 20, or at level 20 and
				// above with accumulated charge of at least 20. Otherwise a dialog offers to pay
				// level × 50 gold first. When not entrusted, the tap is only handled while no
				// attack animates, and turns entrust on and starts the AI unless a skip is in
				// progress.
				if(AISystem.getInstance().isEntrusted() || !isAnimating){
					if(AISystem.getInstance().isEntrusted()){
						if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)>= mEntrustOpenLevel
								&& GameContext.mAccumualteChargeNum>=20){
							AISystem.getInstance().setEntrusted(false);
							mEntrustBtn.setNormalBg(mEntrustBg);
						}else{
							String title = International.getString(R.string.fight_entrust_dialog_title);
							AndviewContainer mContent = new AndviewContainer(433, 289);
							if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < mEntrustOpenLevel){
								AISystem.getInstance().setEntrusted(false);
								mEntrustBtn.setNormalBg(mEntrustBg);
							}else{
								Text mText1 = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.fight_entrust_dialog_gold_text1));
								// Example: at level 30 the dialog shows 1500 gold, the same figure
								// onOkClicked takes.
								NumberEntity mGoldEntity = new NumberEntity(NumberEntity.Color.orange, GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) * 50, false);
								Sprite mGoldSprite = new Sprite(0, 0, resource.getTextureRegion("tb036.png"));
								Text mRechargeText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.fight_entrust_dialog_gold_recharge));
								
								// Centres text, number and icon as one row in the 433-wide
								// content, 216 being half its width rounded down; the icon is
								// raised 10 px.
								mText1.setPosition(216 - (mText1.getWidth() + mGoldEntity.getWidth() + mGoldSprite.getWidth()) / 2, 90);
								mGoldEntity.setPosition(mText1.getX() + mText1.getWidth(), mText1.getY());
								mGoldSprite.setPosition(mGoldEntity.getX() + mGoldEntity.getWidth(), mText1.getY() - 10);
								mRechargeText.setPosition(216 - mRechargeText.getWidth() / 2, 130);
								mContent.attachChild(mText1);
								mContent.attachChild(mGoldEntity);
								mContent.attachChild(mGoldSprite);
								mContent.attachChild(mRechargeText);
								
								mEntrustDialog = new LRSGDialog(title, mContent, International.getString(R.string.fight_skip_fight_dialog_start_entrust), International.getString(R.string.fight_elevate_vip), true);
								mEntrustDialog.setListener(new LRSGDialog.DialogListener() {
									
									@Override
									public void onOkClicked() {
										// The level is checked again when OK is pressed. With too
										// little gold a toast shows and the method returns before
										// entrust is turned off.
										if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= mEntrustOpenLevel){
											int entrustCost = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) * 50;
											long currentGold = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
											if (currentGold < entrustCost) {
												GameContext.toast(International.getString(R.string.gold_not_enough));
												return;
											} else {
												// Gold is taken locally and the resource event lets
												// other views refresh.
												GameResourceProxy.getInstance().offset(GameResourceType.gold, -entrustCost);
												GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
											}
										}
										AISystem.getInstance().setEntrusted(false);
										mEntrustBtn.setNormalBg(mEntrustBg);
									}
									
									@Override
									public void onOkClicked1()
									{
										// The second button opens the money resource panel and
										// leaves entrust as it is.
										super.onOkClicked1();
										GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
										mGameResourceInfo.show();
									}

									@Override
									public void onDismissed2()
									{
										super.onDismissed();
									}
								});
								mEntrustDialog.show();
							}
						}
						
					}else{
						// Entering entrust hides the idle prompt and restarts its timer.
						showLongTimeNoTouchPrompt(false);
						if(isAnimating){
							AISystem.getInstance().setEntrusted(true);
							mEntrustBtn.setNormalBg(mManualBg);
						}else{
							if(!isDoingSkip){
								// onStartEntrusted runs only while no skip is in progress; the
								// mode flag and the button face change together.
								AISystem.getInstance().setEntrusted(true);
								AISystem.getInstance().onStartEntrusted();
								mEntrustBtn.setNormalBg(mManualBg);
							}
						}
					}
				}
			}
		};
		mEntrustBtn.setNormalBg(mEntrustBg);
		// Both buttons sit 15 px inside the banner; the skip button is right-aligned with a 10 px
		// margin from the banner's right edge.
		mEntrustBtn.setPosition(mLevelNumberBg.getX() + 15, mLevelNumberBg.getY() + 15);
		
		//"跳过按钮"那张图的宽和高,  点击区域比那张图的宽和高多出5个像素
		Sprite mSkipBg = new Sprite(0, 0, resource.getTextureRegion("tianguo.png"));
		// Tap area is the picture plus 10 px in each dimension.
		mSkipBtn = new AnimButton(mSkipBg.getWidth() + 10, mSkipBg.getHeight() + 10){
			@Override
			protected void onClick(AndButton3 andButton3) {
				// Ignored while a skip is being paid for or the opening delay runs. Accumulated
				// charge of 50 or more skips for free and resolves the rest of the fight at once;
				// otherwise a dialog asks for the skip price in money from PriceManager.
				if(!isDoingSkip){
					AndLog.d("FlopBattleAndViewContainer", "AccumulateNum:" + GameContext.mAccumualteChargeNum);
					//累积充值达到50时直接跳过战斗，否则弹出付费跳过的对话框
					if(GameContext.mAccumualteChargeNum >= 50){
						UiTools.showLoadingView(true);
						calcFightResult();
					}else{
						String title = International.getString(R.string.fight_skip_fight_dialog_title);
						AndviewContainer mContent = new AndviewContainer(433, 289);
						
						Text mText1 = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.fight_skip_fight_dialog_text1));
						NumberEntity mMoneyEntity = new NumberEntity(NumberEntity.Color.green, PriceManager.getInstance().getSkipFightCost(), false);
						Sprite mMoneySprite = new Sprite(0, 0, resource.getTextureRegion("tb047.png"));
						Text mRechargeText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.fight_skip_fight_dialog_recharge));
						
						mText1.setPosition(216 - (mText1.getWidth() + mMoneyEntity.getWidth() + mMoneySprite.getWidth()) / 2, 90);
						mMoneyEntity.setPosition(mText1.getX() + mText1.getWidth(), mText1.getY());
						mMoneySprite.setPosition(mMoneyEntity.getX() + mMoneyEntity.getWidth(), mText1.getY() - 10);
						mRechargeText.setPosition(216 - mRechargeText.getWidth() / 2, 130);
						mContent.attachChild(mText1);
						mContent.attachChild(mMoneyEntity);
						mContent.attachChild(mMoneySprite);
						mContent.attachChild(mRechargeText);
						
						mSkipFightDialog = new LRSGDialog(title, mContent, International.getString(R.string.fight_skip_fight_dialog_title), International.getString(R.string.fight_elevate_vip), true);
						mSkipFightDialog.setListener(new LRSGDialog.DialogListener() {
							
							@Override
							public void onOkClicked() {
								// Set before the money check so a second OK cannot start another
								// payment; it is cleared here when the money is short.
								isDoingSkip = true;
								int cost = PriceManager.getInstance().getSkipFightCost();
								long currentMoney = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
								if (currentMoney < cost) {
									GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
									mGameResourceInfo.show();
									isDoingSkip = false;
								} else {
									// consumeMoney asks the server to charge the cost; on success
									// it runs calcFightResult, which resolves the fight.
									consumeMoney(cost);
								}
							}
							
							@Override
							public void onOkClicked1()
							{
								super.onOkClicked1();
								GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
								mGameResourceInfo.show();
							}

							@Override
							public void onDismissed2()
							{
								super.onDismissed();
							}
						});
						mSkipFightDialog.show();
					}
				}
			}
		};
		mSkipBtn.setNormalBg(mSkipBg);
		mSkipBtn.setPosition(mLevelNumberBg.getX() + mLevelNumberBg.getWidth() - 10 - mSkipBtn.getWidth(), mLevelNumberBg.getY() + 15);
		
		// Players at level 20 or below see the skip button pulse between 0.9 and 1.2 scale, 0.4 s
		// per cycle; onEvent stops the pulse once the level passes 20.
		if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) <= 20) {
			LoopEntityModifier loopModifier = new LoopEntityModifier(new SequenceEntityModifier(
					new ScaleModifier(0.2f, 0.9f, 1.2f),
					new ScaleModifier(0.2f, 1.2f, 0.9f)));
			mSkipBtn.registerEntityModifier(loopModifier);
		}
		
		// Scaling around the centre keeps the pulse from shifting the button.
		mSkipBtn.setScaleCenter(mSkipBtn.getWidth() / 2, mSkipBtn.getHeight() / 2);
		this.attachChild(mLevelNumberBg);
		this.attachChild(mEntrustBtn);
		// These two buttons stay registered for the whole battle; unregisterAllTouchArea does not
		// list them.
		registerTouchArea(mEntrustBtn);
		this.attachChild(mSkipBtn);//添加跳过按钮
		registerTouchArea(mSkipBtn);
		
		// Table background behind the six flop cards, placed at (108, 120).
		mFlopBackGround = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("fightscene_bk.png"));
		mFlopBackGround.setPosition(108, 120);
		this.attachChild(mFlopBackGround);
		
		// XG sprites sit at the bottom corners; initAssistants prints the numbers beside them.
		TextureRegion mXGRegion = GameContext.getResourceFacade().getTextureRegion("mr02.png");
		mSelfXGSprite = new Sprite(108, 434, mXGRegion);
		mEnemyXGSprite = new Sprite(653, 434, mXGRegion);
		this.attachChild(mSelfXGSprite);
		this.attachChild(mEnemyXGSprite);
		
		// Text with room for 20 characters, empty until initAssistants fills it.
		mSelfXianGongText = new ChangeableText(0, 0, ResourceFacade.font_white_22, "", 20);
		mEnemyXianGongText = new ChangeableText(0, 0, ResourceFacade.font_white_22, "", 20);
		this.attachChild(mSelfXianGongText);
		this.attachChild(mEnemyXianGongText);
		
		TextureRegion mRedXGRegion = GameContext.getResourceFacade().getTextureRegion("mr15.png");
		mRedSelfXG = new Sprite(212, 89, mRedXGRegion);
		mRedEnemyXG = new Sprite(526, 89, mRedXGRegion);
		this.attachChild(mRedSelfXG);
		this.attachChild(mRedEnemyXG);
		
		// Indices 0 to 3 are the bonus plates for 100, 110, 120 and 150 percent, 4 to 6 the words
		// shown with 110, 120 and 150, and 7 the sprite shown while cards are being flipped.
		// showSelfAtkExternalHint depends on this order.
		String[] selfPngs = new String[] {"zd_100.png", "zd_110.png", "zd_120.png", "zd_max.png", "zd_good.png", "zd_great.png", "zd_perfect.png", "zd_bingo.png"};
		selfAttackAdditionShowSprites = new Sprite[selfPngs.length];
		for (int i=0; i<selfPngs.length; ++i) {
			selfAttackAdditionShowSprites[i] = new Sprite(0, 0, resource.getTextureRegion(selfPngs[i]));
			selfAttackAdditionShowSprites[i].setVisible(false);
			this.attachChild(selfAttackAdditionShowSprites[i]);
		}
		
		// The enemy set has only the four plates plus the flip-state sprite at index 4, which is
		// placed at (515, 54).
		String[] enemyPngs = new String[] {"zd_100.png", "zd_110.png", "zd_120.png", "zd_max.png", "zd_bingo.png"};
		enemyAttackAdditionShowSprites = new Sprite[enemyPngs.length];
		for (int i=0; i<enemyPngs.length; ++i) {
			enemyAttackAdditionShowSprites[i] = new Sprite(0, 0, resource.getTextureRegion(enemyPngs[i]));
			enemyAttackAdditionShowSprites[i].setVisible(false);
			this.attachChild(enemyAttackAdditionShowSprites[i]);
		}
		enemyAttackAdditionShowSprites[enemyPngs.length - 1].setPosition(515, 54);
		
		//初始化战斗助力技能显示面板
		mSelfAssistantSkillShow = new AssistantSkillShow(true, true, false);
		// Panel buttons: return closes the panel and restores touch; OK starts the chosen skill.
		mSelfAssistantSkillShow.setButtonsListener(new SkillInfoShowInFightView.SkillInfoViewListener() {

			@Override
			public void onReturnClicked() {
				skillShowViewCloseButtonClicked();
			}

			@Override
			public void onOkClicked() {
				skillShowViewOkButtonClicked();
			}
		});
		this.attachChild(mSelfAssistantSkillShow);
		mEnemyAssistantSkillShow = new AssistantSkillShow(false, true, false);
		this.attachChild(mEnemyAssistantSkillShow);
		
		// Layers in draw order: middle, attacker, defender, then effects. The attack methods move
		// atkCtn and defCtn rather than the avatars, and reset both to (0, 0) before each attack.
		middleLayerContainer = new AndviewContainer(800, 480);
		this.attachChild(middleLayerContainer);
		//attacker's container
		atkCtn= new AndviewContainer(800, 480);
		this.attachChild(atkCtn);
		//defenders's container
		defCtn = new AndviewContainer(800, 480);
		this.attachChild(defCtn);
		//layer for effects
		highLayerContainer = new AndviewContainer(800, 480);
		this.attachChild(highLayerContainer);
		
		// Hit splash frames zd_bleed1 to zd_bleed4, shown one after another during each hit.
		bleedSprites = new Sprite[4];
		for(int i=1;i<=bleedSprites.length;i++){
			bleedSprites[i-1] = new Sprite(0, 0, resource.getTextureRegion("zd_bleed"+i+".png"));
			bleedSprites[i-1].setVisible(false);
			highLayerContainer.attachChild(bleedSprites[i-1]);
		}
		// Dust puffs follow one another at scales 1, 0.8 and 0.64.
		dustSprites = new Sprite[3];
		for(int i=1;i<=dustSprites.length;i++){
			dustSprites[i-1] = new Sprite(0, 0, resource.getTextureRegion("zd_dust"+i+".png"));
			dustSprites[i-1].setVisible(false);
			highLayerContainer.attachChild(dustSprites[i-1]);
		}
		dustSprites[1].setScale(0.8f);
		dustSprites[2].setScale(0.64f);
		// Three ground clash frames for the start of a dash, reused by every attack.
		groundClashSprites = new Sprite[3];
		for(int i=1;i<=groundClashSprites.length;i++){
			groundClashSprites[i-1] = new Sprite(0, 0, resource.getTextureRegion("zd_ground_clash"+i+".png"));
			groundClashSprites[i-1].setVisible(false);
			highLayerContainer.attachChild(groundClashSprites[i-1]);
		}
		
		// Idle prompt, shown by onManagedUpdate after 10 s without a tap while fighting.
		mLongTimeNoTouchPrompt = FightUtiles.createLongTimeNoTouchPrompt();
		mLongTimeNoTouchPrompt.setPosition(115.0f, 260.0f);
		mLongTimeNoTouchPrompt.setVisible(false);
		this.attachChild(mLongTimeNoTouchPrompt);
		// Builds the info buttons; they are registered later by the delayed start in init and by
		// registerAllTouchArea.
		initTouchArea();
	}

	/**
	 * Delay after which init resets every card's avatar.
	 */
	private static final float FADE_IN_TIME = 0.2f;

	// IDLE状态.
	private static final byte FLOP_COMMON_IDLE = 0;

	/** 获取该类的实例. */
	public static FlopBattleAndViewContainer getInstance() {
		// Builds a new instance when none exists or the soft reference was cleared; a new instance
		// holds no battle data until init runs.
		if (softRef == null || softRef.get() == null) {
			softRef = new SoftReference<FlopBattleAndViewContainer>(
					new FlopBattleAndViewContainer());
		}
		return softRef.get();
	}

	/**
	 * Tells whether an instance is alive without building one.
	 */
	public static boolean existsInstance() {
		return !(softRef == null || softRef.get() == null);
	}
	
	/**
	 * Drops both avatar lists and clears the busy flag on every part of every card's avatar, so no
	 * part stays marked busy after the battle. Cards without an avatar and null parts are skipped.
	 */
	public void releaseReso() {

		ourHeros = null;
		enemyHeros = null;
		// 将所有头像部件的busy状态置为false
		for (FlopBattleHeroCard card : mEnemyHeroCards) {
			AvatarSprite spr =card.getAvatarSprite();
			if (spr != null) {
				for (AvatarPartSprite apart : spr.getParts()) {
					if (apart != null) {
						apart.setBusy(false);
					}
				}
			}
		}

		for (FlopBattleHeroCard card : mSelfHeroCards) {
			AvatarSprite spr =card.getAvatarSprite();
			if (spr != null) {
				for (AvatarPartSprite apart : spr.getParts()) {
					if (apart != null) {
						apart.setBusy(false);
					}
				}
			}
		}
	}
	
	/**
	 * Registers the seven info buttons; init's delayed start calls it once, guarded by
	 * touchAreaInited.
	 */
	private void initTouchAreaWork() {
		registerTouchArea(mSelfStarNumTouchArea);
		registerTouchArea(mEnemyAttackExternalTouchArea);
		registerTouchArea(mSelfAttackExternalTouchArea);
		registerTouchArea(mEnemyArmyTouchArea);
		registerTouchArea(mSelfArmyTouchArea);
		registerTouchArea(mLeftCardsNumTouchArea);
		registerTouchArea(mEnemyStarNumTouchArea);
	}
	
	public void init(FightScene fightScene, MapPlayer mapPlayer, FightingTeam player, FightingTeam enemy, BattleReport report,ArrayList<AvatarSprite> ourHeros, ArrayList<AvatarSprite> enemyHeros) {
		// Loads one battle into the reused container. Order matters: clear() resets counters and
		// touch areas before the report's enemy stars apply, the scene's first-battle flag is read
		// before armies are summed, and initAssistants must fill the figure lists before the cards
		// are built. The real start is delayed by 1 s, and during it isDoingSkip holds off the
		// buttons.
		mFightScene = fightScene;
		mBattleReport = report;
		mMapPlayer = mapPlayer;
		mPlayer = player;
		mEnemy = enemy;
		
		// isFirstBattle here still holds the value from setFirstBattle or the previous init; the
		// scene's value is read only further down.
		if (!isFirstBattle) {
            mSelfAttributes[0]=report.PlayerAtks;
            mSelfAttributes[1]=report.PlayerDefs;
            mSelfAttributes[2]=report.PlayerHps;
            mSelfAttributes[3]=report.PlayerArmys;
		}
		
		AndLog.d("FlopBattle","IsInRob:"+(mFightScene.getFromEscortOrRob()!= 0)+"     "+mFightScene.getFromEscortOrRob());
		// A value of 2 marks a rob fight, which opens with the encounter banner graded by the
		// chief's quality.
		if (mFightScene.getFromEscortOrRob() == 2) {
			RobMapplayer mRobMapplayer = (RobMapplayer) mFightScene.getMapPlayer();
			roundStartSprite = getRoundStartSprite(mRobMapplayer);
		}else {
			roundStartSprite = mNormalStartSprite;
		}
		// Parks the banner just off the left edge, 49 px past its own width, until
		// roundStartAnimation slides it in.
		roundStartSprite.setPosition(-roundStartSprite.getWidth()-49, 178);
		roundStartSprite.setVisible(false);
		// The banner may still be attached from the last battle; it is detached and re-attached on
		// the update thread so it becomes the last child and draws above the rest.
		if (roundStartSprite.hasParent()) {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					roundStartSprite.detachSelf();
					attachChild(roundStartSprite);
					
				}
			});
		} else {
			attachChild(roundStartSprite);
		}
		
		// clear() sets both star counts to zero, so the report's enemy stars must be applied after
		// it.
		clear();
		
		if(report!=null){
			// A report value of zero or less leaves the enemy at zero stars.
			if(report.getEnemyStarNum()>0){
				mEnemyStarCount=report.getEnemyStarNum();
			}
		}
		
		isFirstBattle = fightScene.isFirstBattle();
		
		AndLog.d("FlopBattleAndViewContainer", "init isFirstBattle=" + isFirstBattle);
		this.ourHeros = ourHeros;
		this.enemyHeros = enemyHeros;
		// Enemy avatars are mirrored to face left.
		for(AvatarSprite sprite : enemyHeros) {
			sprite.setFlippedHorizontal(true);
		}
		if (isFirstBattle) {
			chiefIndex = 0;
		} else {
			chiefIndex = GameConfigs.getChiefOrder();
		}
		
		// Example: report armies 200, 150 and 100 sum to 450; if the army resource holds only 400,
		// the total is capped at 400.
		mSelfTotalArmy = 0;
		if (!isFirstBattle) {
			for (int i = 0; i < mSelfAttributes[3].length; i++) {
				mSelfTotalArmy += mSelfAttributes[3][i];
			}
			if (mSelfTotalArmy > GameResourceProxy.getInstance().getGameResource(GameResourceType.army)) {
				mSelfTotalArmy = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
			}
		} else {
			mSelfTotalArmy = 500;
		}
		
		// mSelfCurrentMaxArmy keeps this capped figure, and getPrize refills up to it; for normal
		// battles the shown total and the bar maximum are then taken from the report.
		mSelfCurrentMaxArmy = mSelfTotalArmy;
		if (!isFirstBattle) {
			mSelfMaxArmy = mBattleReport.SelfTotalArmy;
			mSelfTotalArmy = mSelfMaxArmy;
			mEnemyAttributes[0]=report.EnemyAtks;
			mEnemyAttributes[1]=report.EnemyDefs;
			mEnemyAttributes[2]=report.EnemyHps;
			mEnemyAttributes[3]=report.EnemyArmys;
		} else {
			mSelfMaxArmy = mSelfTotalArmy;
		}
		
		mEnemyMaxArmy = 0;
		
		if (!isFirstBattle) {
			// The enemy bar maximum is the sum of each hero's army, while the current total comes
			// from the report, so the bar may start partly covered.
			for (int i = 0; i < mEnemyAttributes[3].length; i++) {
				mEnemyMaxArmy += mEnemyAttributes[3][i];
			}
			mEnemyTotalArmy = mBattleReport.EnemyTotalArmy;
		} else {
			mEnemyMaxArmy = 600;
			mEnemyTotalArmy = 600;
		}
		
		// Fills the figure lists, lived flags and XG values; the card builders below read them.
		initAssistants();
		
		updateSelfArmyBarWidth();
		
		showSelfAvaterFigureAndLegatus();
		mSelfAssistantSkillShow.setVisible(false);
		showEnemyAvaterFigureAndLegatus();
		mEnemyAssistantSkillShow.setVisible(false);
		updateEnemyArmyBarWidth();
		
		// Both sides start with the flip-state bonus sprite.
		mSelfAttackAdditionShow = selfAttackAdditionShowSprites[selfAttackAdditionShowSprites.length - 1];
		showSelfAtkExternalHint(true);
		
		mEnemyAttackAdditionShow = enemyAttackAdditionShowSprites[enemyAttackAdditionShowSprites.length - 1];
		showEnemyAtkExternalHint(true);

		// This container handles screen taps itself for the first battle dialogue.
		setTouchEventListener(this);
		
		showLongTimeNoTouchPrompt(false);

		// After the short fade-in delay each card's avatar is reset once.
		IEntityModifier dmod = new DelayModifier(FADE_IN_TIME, new ModifierListener() {
			@Override
			public void modifierFinished() {
				for (FlopBattleHeroCard card : mSelfHeroCards) {
					card.resetAvatarSprite();
				}
				for (FlopBattleHeroCard card : mEnemyHeroCards) {
					card.resetAvatarSprite();
				}
			}
		});
		mBackGroundSprite.registerEntityModifier(dmod);
		
		// The first battle never shows the idle prompt.
		if (isFirstBattle) {
			mIfShouldCountTime = false;
			showLongTimeNoTouchPrompt(false);
		}
		if (isFirstBattle) {
			mEnemyTotalArmy = 600;
			mEnemyMaxArmy = 600;
			updateEnemyArmyBarWidth();
		}
		
		if (atkCtn == null) {
			atkCtn = new AndviewContainer(800, 480);
			defCtn = new AndviewContainer(800, 480);
			
			this.attachChild(atkCtn);
			this.attachChild(defCtn);
		}
		
		// Skill harm and type are computed once per battle, after the cards exist, because the
		// candidate lists read each card's star cost and skill.
		preCalcSelfSkill();
		preCalcEnemySkill();
		
		// Removes a damage number left on screen by the previous battle.
		if (currentLifeView != null && currentLifeView.hasParent()) {
			if (currentLifeView.hasParent()) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						if (currentLifeView != null) {
							currentLifeView.detachSelf();
						}
					}
				});
			}
		}
		
		
		// Hint state restarts with each battle; checkFirst3battles can set releaseSkillHint again.
		releaseSkillHint = false;
		ourHeroReleaseSkillReady = false;
		
		// 把英雄卡重新挂到背景上，并为己方英雄卡注册点击事件
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			public void run() {
				// Cards move back onto the background on the update thread; each self card's
				// listener captures its slot index for heroCardClicked.
				int index = 0;
				for (final FlopBattleHeroCard card : mSelfHeroCards) {
					final int temp = index;
					if (card.hasParent()) {
						card.detachSelf();
					}
					
					mBackGroundSprite.attachChild(card);
					
					//注册
					card.setTouchEventListener(new TouchEventListener() {
						@Override
						public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX, float pTouchAreaLocalY,
								AndView view) {
								// Only the finger-up action counts as a click; every touch is
								// reported as handled.
								if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
									FlopBattleAndViewContainer.this.heroCardClicked(true, temp);
								}
							return true;
						}
					});
					
					index++;
				}
				for (final FlopBattleHeroCard card : mEnemyHeroCards) {
					if (card.hasParent()) {
						card.detachSelf();
					}
					
					mBackGroundSprite.attachChild(card);
				}
			}
		});
		
		AndLog.d("FlopBattleAndViewContainer",
				"EnemyName:"
						+ mEnemy.getAvatarFigure().getUser()
								.getNickName());
		// A specific enemy nickname sets a GameContext flag that other code reads; any other
		// nickname clears it.
		if (mEnemy.getAvatarFigure().getUser().getNickName()
				.equals("张宝")) {
			GameContext.mIsFightWithZhangbao=true;
		}else{
			GameContext.mIsFightWithZhangbao=false;
		}

        // Opening delay of 1 s on this container's clock. When it ends the first round starts, the
        // info areas are registered once, and entrust is switched on. If self's XG value is at
        // least the enemy's the AI starts; otherwise the enemy opens through fireFighting().
        registerEntityModifier(new DelayModifier(1, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                isDoingSkip = true;
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                roundStartAnimation();
                isDoingSkip = false;
                if (!touchAreaInited) {
                    touchAreaInited = true;
                    initTouchAreaWork();
                }
                AISystem.getInstance().setEntrusted(true);
                mEntrustBtn.setNormalBg(mManualBg);
                if (mSelfXGValue >= mEnemyXGvalue) {

                    AISystem.getInstance().onStartEntrusted();
                } else {

                    fireFighting();
                }
            }
        }));
	}

	/**
	 * Builds the rob banner: the quality letter sprite is attached to the encounter banner at
	 * (180, 3). Qualities 1 to 4 select C, B, A and S; any other value keeps the texture set last
	 * time.
	 */
	private Sprite getRoundStartSprite(RobMapplayer mRobMapplayer) {

		// Earlier children are removed first so the letter sprite is not attached twice.
		mZaoyuSprite.detachChildren();
		int mChiefQuanlity = mRobMapplayer.getZhujiangQuality();
		AndLog.d("FlopBattle","Quanlity:"+mChiefQuanlity);
		switch (mChiefQuanlity -1 ) {
		case 0:
			mRobStartSprite.setTextureRegion(resource.getTextureRegion("C.png"));
			break;
		case 1:
			mRobStartSprite.setTextureRegion(resource.getTextureRegion("B.png"));
			break;
		case 2:
			mRobStartSprite.setTextureRegion(resource.getTextureRegion("A.png"));
			break;
		case 3:
		    mRobStartSprite.setTextureRegion(resource.getTextureRegion("S.png"));
		    break;
		default:
			break;
		}
		mRobStartSprite.setPosition(180, 3);
		mZaoyuSprite.attachChild(mRobStartSprite);
		return mZaoyuSprite;
	}

	/**
	 * Only stage battles are checked; for other fights releaseSkillHint keeps its value. Example:
	 * chapter 0, battle 2, difficulty 1, fight 0 sets it; battle 3 clears it.
	 */
	void checkFirst3battles() {
		if (mMapPlayer.getIsFromStage()) {
		// 判断是不是前三场战
			int chapter = mMapPlayer.getBattleInfo().getChapterIndex();
			int battle = mMapPlayer.getBattleInfo().getBattleIndex();
			int diffi = mMapPlayer.getFightDifficulty();
			byte fight = mMapPlayer.getFightIndex();
			
			AndLog.d("FlopBattleAndViewContainer", "checkFirst3battles: chapterIndex=" + chapter + ", battleIndex="
					+ battle + ", difficulty=" + diffi + ", fightIndex="
					+ fight);
			
			if (chapter == 0 && battle >= 0 && battle <= 2 && diffi == 1 && fight == 0) {
                releaseSkillHint = true;
            }else{
            	releaseSkillHint = false;
            }
		}
	}
	
	/**
	 * Resets per-battle state for the reused container: modifiers on the shared sprites, lists,
	 * stars, bonuses, to-war indices, state and entrust. The hero card lists are kept, since the
	 * show methods reuse cached cards. roundStartSprite must already be assigned, which init does
	 * first.
	 */
	private void clear() {
		
		roundCount = 0;
		unregisterAllTouchArea();
		isAnimating = false;
		isForcedExit = false;
		
		mBackGroundSprite.clearEntityModifiers();
		mEnemyAssistantSkillShow.clearEntityModifiers();
		mSelfAssistantSkillShow.clearEntityModifiers();
		mFlopBackGround.clearEntityModifiers();
		mLevelNumberBg.clearEntityModifiers();
		roundStartSprite.clearEntityModifiers();
		
		for (Sprite s : selfAttackAdditionShowSprites) {
			s.clearEntityModifiers();
		}
		for (Sprite s : enemyAttackAdditionShowSprites) {
			s.clearEntityModifiers();
		}
		
		mSelfAvatarFigures.clear();
		mEnemyAvatarFigures.clear();
		mSelfHeroLived.clear();
		mEnemyHeroLived.clear();
		mFlopcardArray.clear();
		mSelectedTargets.clear();
		
		// Six cards per round; the flip logic counts this down to zero.
		mLeftCardNum = 6;
		
		// Self bonus starts at 100 percent, the enemy at 0 until calcEnemyAtkEx sets it.
		mSelfAtkExternal = 100;
		mEnemyAtkExternal = 0;
		
		mSelfStarCount = 0;
		mSelfArmyStarCount.setNumber(NumberEntity.Color.pink, 0);

		mEnemyArmyStarCount.setNumber(NumberEntity.Color.pink, 0);

		mEnemyStarCount = 0;
		
		// -1 so the first calcNextSelfHero and calcNextEnemyHero step lands on slot 0 when that
		// hero is alive.
		mSelfHeroToWarIndex = -1;
		mEnemyHeroToWarIndex = -1;

		mState = FLOP_COMMON_IDLE;
		
		mIsSelfSkillAttack = false;
		mSkillAssistantIndex = 0;
		
		starCost = 0;

		isRoundOver = false;

		isRoundOver1 = false;
		if (atkCtn != null ) {
			atkCtn.clearEntityModifiers();
			defCtn.clearEntityModifiers();
		}
		
		// Entrust is off until the opening delay in init switches it on; the button gets a new
		// entrust picture.
		AISystem.getInstance().setEntrusted(false);
		mEntrustBtn.setNormalBg(new Sprite(0, 0, resource.getTextureRegion("tuoguan.png")));
		
		isDoingSkip = false;
		
		mSelfXianGongText.setText("");
		mEnemyXianGongText.setText("");
	}


	/**
	 * Closes the self skill panel without casting: clears all target selections, re-sends the
	 * shown star count, returns to state 0, removes the panel's touch area and restores the rest.
	 * Ignored in the first battle.
	 */
	private void skillShowViewCloseButtonClicked() {
		if (!isFirstBattle) {
			MyMusicManager.getInstance().play(MyMusicManager.CLOSE_CG);
			for (int i = 0; i < mSelfHeroCards.size(); i++) {
				mSelfHeroCards.get(i).setSelected(false);
			}
			for (int i = 0; i < mEnemyHeroCards.size(); i++) {
				mEnemyHeroCards.get(i).setSelected(false);
			}
			GameContext.getGameEventDispatcher().dispatchEvent(
					GameEvent.fight_star_num_change, mSelfArmyStarCount.getNumber());
			mState = 0;
			mSelfAssistantSkillShow.setVisible(false);
			unRegisterTouchArea(mSelfAssistantSkillShow);
			registerAllTouchArea();
			refreshHeroCardExpress();
		}
	}

	public int getEnemyTotalArmy() {
		return mEnemyTotalArmy;
	}

	public int getEnemyMaxArmy() {
		return mEnemyMaxArmy;
	}
	
	/**
	 * 重新开始攻击前准备
	 */
	public void prepareForReattack() {
		// Resets the screen for another attempt against the same enemy: self army refilled up to
		// the army resource, cards refreshed and put back in their columns, stars and bonuses
		// zeroed, self heroes marked alive, then a new round begins. Enemy lived flags and army
		// stay as they were.
		mIsSelfSkillAttack = false;
		roundStartSprite.setVisible(false);
		
		// 兵力重置
		mSelfTotalArmy = mSelfMaxArmy;
		if (mSelfTotalArmy > GameResourceProxy.getInstance().getGameResource(GameResourceType.army)) {
			mSelfTotalArmy = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
		}
		mSelfCurrentMaxArmy = mSelfTotalArmy;
		updateSelfArmyBarWidth();
		for (int i = 0; i < mSelfAvatarFigures.size(); i++) {
			mSelfHeroCards.get(i).refresh(mSelfAvatarFigures.get(i), true);
		}
		
		// 星星清零
		mEnemyStarCount = 0;
		mEnemyArmyStarCount.setNumber(NumberEntity.Color.pink, 0);
		mSelfAtkExternal = 100;
		showSelfAtkExternalHint(true);
		mEnemyAtkExternal = 0;
		showEnemyAtkExternalHint(true);
		
		// 复位
		mLeftCardNum = 6;
		for (int i = 0; i < mEnemyHeroCards.size(); i++) {
			mEnemyHeroCards.get(i).setVisible(true);
			mEnemyHeroCards.get(i).setScale(1);
		}
		
		// Both columns hold five cards at y = 9 + 92 i, so slot 2 sits at 193; self cards stand at
		// x 8 and enemy cards at x 702.
		for (int i = 0; i < 5; i++) {
			FlopBattleHeroCard card = mSelfHeroCards.get(i);
			card.detachSelf();
			card.setPosition(8f,
					i * 91 + 9 + i * 1);
			card.resetAvatarSprite();
			mBackGroundSprite.attachChild(card);
			
			card = mEnemyHeroCards.get(i);
			card.detachSelf();
			card.setPosition(702f,
					i * 91 + 9 + i * 1);
			card.resetAvatarSprite();
			mBackGroundSprite.attachChild(card);
		}
		
		// 星星清空
		mSelfStarCount = 0;
		mSelfArmyStarCount.setNumber(NumberEntity.Color.pink, 0);

		
		mSelfHeroToWarIndex = -1;
		mEnemyHeroToWarIndex = -1;
		
		for (int i = 0; i < mSelfHeroLived.size(); i++) {
			mSelfHeroLived.set(i, true);
		}
		
		isAnimating = false;
		mLastTouchTime = System.currentTimeMillis();
		showLongTimeNoTouchPrompt(false);
		refreshNewCards();
	}

	/**
	 * Confirms a self skill from the panel: locks input, reports a code in rounds 2 and 3 of the
	 * first battle, and runs skillShowViewOkButtonClickedAct after 0.4 s. mIsSelfSkillAttack is
	 * set so that step targets the enemy.
	 */
	private void skillShowViewOkButtonClicked() {
		isAnimating = true;
		if (isFirstBattle) {
			if (roundCount == 2) {
				AndLog.d("FlopBattleAndViewContainer", "skill round == 2");
				LRSGUtil.sendLosingInfoToServer(GameContext.getUser()
						.getNickName(), (byte) 105);
			} else if (roundCount == 3) {
				AndLog.d("FlopBattleAndViewContainer", "skill round == 3");
				LRSGUtil.sendLosingInfoToServer(GameContext.getUser()
						.getNickName(), (byte) 107);
			}
		}
		mIsSelfSkillAttack = true;
		unregisterAllTouchArea();
		IEntityModifier mod = new DelayModifier(0.4f, new ModifierListener() {
			@Override
			public void modifierFinished() {
				skillShowViewOkButtonClickedAct();
			}
		});
		mBackGroundSprite.registerEntityModifier(mod);
		mSelfAssistantSkillShow.setVisible(false);
		unRegisterTouchArea(mSelfAssistantSkillShow);
	}

	/**
	 * Pays the star cost, picks targets with lastClickHeroIndex as the preferred slot, and starts
	 * the animation; row 0 of the damage data gives the target count in column 0 and the kind in
	 * column 1, where 2 plays the army form.
	 */
	private void skillShowViewOkButtonClickedAct() {
		offsetSelfStarNum(mSelfHeroCards.get(mSkillAssistantIndex).getStarCost() * (-1));
		int[][] data = mSelfAssistantSkillShow.getSkillDemage(false);
		selectTargetsEnemyWhenNoTargets(mIsSelfSkillAttack, lastClickHeroIndex, data[0][0]);
		registerAllTouchArea();
		if (data[0][1] == 2) {
			heroSkill(mIsSelfSkillAttack, 2, false);
		} else {
			heroSkill(mIsSelfSkillAttack, 1, false);
		}
		
		if (mIsSelfSkillAttack) {
			for (int i = 0; i < mEnemyHeroCards.size(); i++) {
				mEnemyHeroCards.get(i).setSelected(false);
			}
		} else {
			for (int i = 0; i < mSelfHeroCards.size(); i++) {
				mSelfHeroCards.get(i).setSelected(false);
			}
		}
		mState = 0;
	}

	private void skillAttack(boolean attackEnemy, int[][] attackData) {
		if (attackEnemy) {
			// Applies every damage row to every selected target, then empties the selection.
			// Column 2 tells whether the amount is a percent of attack, column 1 the damage kind
			// and column 3 the amount. Example: two rows and three targets make six calls.
			for (int i = 0; i < attackData.length; i++) {
				int averageDemage = (int) (attackData[i][3] * 1f); // 平均到每个岗位的伤害值

				for(int j = 0; j < mSelectedTargets.size(); j++) {
					// 计算总伤害， 岗位， 将领index
					skillAttack(attackData[i][2], attackData[i][1], averageDemage,
							mSelectedTargets.get(j), true);
				}
			}
			
		} else {
			for (int i = 0; i < attackData.length; i++) {
				int averageDemage = (int) (attackData[i][3] * 1f); // 平均到每个岗位的伤害值
				for(int j = 0; j < mSelectedTargets.size(); j++) {
					// 计算总伤害， 岗位， 将领index
					skillAttack(attackData[i][2], attackData[i][1], averageDemage,
							mSelectedTargets.get(j), false);
				}
			}
		}
		AndLog.d("FlopBattleAndViewContainer", "actual use: " + mSelectedTargets.toString());
		mSelectedTargets.clear();
	}

	/**
	 * 玩家选择目标
	 */
	private void selectTargetsEnemyWhenNoTargets(boolean attackEnemy,
			int attackerPos, int targetNum) {
		// Fills mSelectedTargets with up to targetNum living slots on the target side. A
		// single-target skill prefers the slot facing the attacker; otherwise slots are taken from
		// 0 upward. Example: lived [F, T, T, T, F] with 2 targets gives [1, 2]; 1 target from
		// attacker 3 gives [3]; from dead slot 0 it gives [1].
		mSelectedTargets.clear();
		if (attackEnemy) {
			// 优先选择攻击位对应位置的目标
			if (targetNum == 1 && attackerPos < mEnemyHeroLived.size() 
					&& mEnemyHeroLived.get(attackerPos)) {
				mSelectedTargets.add((byte) attackerPos);
			}

			for (int i = 0; mSelectedTargets.size() < targetNum
					&& i < mEnemyHeroLived.size(); i++) {
				if (mEnemyHeroLived.get(i)) {
					mSelectedTargets.add((byte) i);
				}
			}
		} else {
			if (targetNum == 1 && attackerPos < mSelfHeroLived.size() 
					&& mSelfHeroLived.get(attackerPos)) {
				mSelectedTargets.add((byte) attackerPos);
			}
			
			for (int i = 0; mSelectedTargets.size() < targetNum
					&& i < mSelfHeroLived.size(); i++) {
				if (mSelfHeroLived.get(i)) {
					mSelectedTargets.add((byte) i);
				}
			}
		}
		AndLog.d("FlopBattleAndViewContainer", "selectedTargs: " + mSelectedTargets.toString());
	}


	/**
	 * Width is 212 px times the share left: 300 of 600 gives 106 px. The number shows 0 for
	 * negative totals and is centred on x 139 at half scale.
	 */
	private void updateSelfArmyBarWidth() {
		mSelfArmyBarViewport.setWidth(212f * mSelfTotalArmy
				/ mSelfMaxArmy);
		mSelfTotalArmyNumberEntity.setNumber(NumberEntity.Color.blue, mSelfTotalArmy <= 0 ? 0
				: mSelfTotalArmy);
		mSelfTotalArmyNumberEntity.setPosition(139f
						- mSelfTotalArmyNumberEntity.getWidth() / 2.0f * 0.5f,
						37);
	}

	/**
	 * Covers the lost share plus 4 px: with 450 of 600 left, 212 × 150 / 600 + 4 = 57 px. The
	 * number is centred on x 659.
	 */
	private void updateEnemyArmyBarWidth() {
		mEnemyArmyBarViewport
				.setWidth(212f
						* (mEnemyMaxArmy - mEnemyTotalArmy) / mEnemyMaxArmy + 4f);
		mEnemyTotalArmyNumberEntity
				.setNumber(NumberEntity.Color.blue, mEnemyTotalArmy <= 0 ? 0 : mEnemyTotalArmy);
		mEnemyTotalArmyNumberEntity.setPosition(659f
						- mEnemyTotalArmyNumberEntity.getWidth() / 2.0f * 0.5f,
						37);
	}

	/**
	 * A map picture dimmed by a half-transparent black rectangle. Hero cards are attached to this
	 * container, and many delays use it as their clock, so clearing its modifiers in clear()
	 * cancels any pending step.
	 */
	private void initBackGround() {
		Sprite mapSprite = new Sprite(0, 0, resource.getTextureRegion("ls001_smallmap1.jpg"));
		mBackGroundSprite = new AndviewContainer(LRSGApplication.SCREEN_WIDTH,LRSGApplication.SCREEN_HEIGHT);
		mBackGroundSprite.attachChild(mapSprite);
		
		Rectangle mMaskRectangle = new Rectangle(0, 0, 800, 480);
		mMaskRectangle.setColor(0, 0, 0, 0.5f);
		mBackGroundSprite.attachChild(mMaskRectangle);
		attachChild(mBackGroundSprite);
	}

	/**
	 * Fills the figure and lived lists from the teams' five slots, skipping empty ones, so a null
	 * slot shifts later figures down and list index equals card index. Self XG comes from the
	 * figure whose user ID is 0; enemy XG from each qualifying enemy figure in turn, so the last
	 * one wins. The first battle uses only slot 1 of the player's team.
	 */
	private void initAssistants() {
		if (isFirstBattle) {
			mSelfAvatarFigures.add(mPlayer.getAvatarFigure(1));
			mSelfHeroLived.add(true);
		} else {
			for (int i = 0; i < 5; i++) {
				AvatarFigure temp = mPlayer.getAvatarFigure(i);
				if (temp != null) {
					mSelfAvatarFigures.add(temp);
					mSelfHeroLived.add(true);
					AndLog.d("xiangong","Id:"+ temp.getUser().getID()
							+ "  Name:"+temp.getUser().getNickName()
							+ "  SelfXianGong:"+ temp.getXianGong());
					if(temp.getUser().getID() == 0){
						mSelfXGValue = temp.getXianGong();
						mSelfXianGongText.setText(String.valueOf(temp.getXianGong()));
						// The number stands right of the XG sprite with bottoms aligned.
						mSelfXianGongText.setPosition(mSelfXGSprite.getX() + mSelfXGSprite.getWidth(),
								mSelfXGSprite.getY() + mSelfXGSprite.getHeight() - mSelfXianGongText.getHeight());
					}
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			AvatarFigure temp = mEnemy.getAvatarFigure(i);
			if (temp != null) {
				AndLog.d("xiangong","Id:"+ temp.getUser().getID()
						+ "Name:"+temp.getUser().getNickName()
						+ "EnemyXianGong:"+ temp.getmXGValue());
				AndLog.d("FlopBattleAndViewContainer", "AssistantLevelInit:"+temp.getAttrib(Player.Attrib.level));
				mEnemyAvatarFigures.add(temp);
				mEnemyHeroLived.add(true);
				AndLog.d("FlopBattleAndViewContainer", "ISFromRob:"+mFightScene.getFromEscortOrRob());
				// Ordinary fights use getXianGong; rob fights and getIsFromArmory or
				// getIsFromFoodie fights use getmXGValue, and only for figures whose user ID is
				// above 100.
				if(mFightScene.getFromEscortOrRob() == 0 && !mFightScene.getMapPlayer().getIsFromArmory() &&!mFightScene.getMapPlayer().getIsFromFoodie()){
					mEnemyXGvalue = temp.getXianGong();
					AndLog.d("xiangong","2 "+mEnemyXGvalue);
					mEnemyXianGongText.setText(String.valueOf(mEnemyXGvalue));
					// The enemy number is right-aligned 5 px left of its sprite.
					mEnemyXianGongText.setPosition(mEnemyXGSprite.getX() - mEnemyXianGongText.getWidth() - 5,
							mEnemyXGSprite.getY() + mEnemyXGSprite.getHeight() - mEnemyXianGongText.getHeight());
				}else if(temp.getUser().getID() > 100){
					mEnemyXGvalue = temp.getmXGValue();
					AndLog.d("xiangong","1 "+mEnemyXGvalue);
					mEnemyXianGongText.setText(String.valueOf(mEnemyXGvalue));
					mEnemyXianGongText.setPosition(mEnemyXGSprite.getX() - mEnemyXianGongText.getWidth() - 5,
							mEnemyXGSprite.getY() + mEnemyXGSprite.getHeight() - mEnemyXianGongText.getHeight());
				}
			}
		}
		// Ties go to self, matching the checks elsewhere where mSelfXGValue >= mEnemyXGvalue lets
		// self act first.
		if(mSelfXGValue >= mEnemyXGvalue){
			mRedSelfXG.setVisible(true);
			mRedEnemyXG.setVisible(false);
		}else{
			mRedSelfXG.setVisible(false);
			mRedEnemyXG.setVisible(true);
		}
		// The report keeps this same list, so later changes to it are seen there.
		if (mBattleReport != null) {
			mBattleReport.enemyAvatars = mEnemyAvatarFigures;
		}
	}
	
	/**
	 * Lays out six cards from FlopCardFactory in two rows of three and gives each a click listener
	 * holding its slot. x = 142 + 193 × column and y is 131 or 295, so card 4 lands at (335, 295).
	 * Each card waits 0.1 s × its index, then pops to 1.05 scale around (66, 76) while fading in,
	 * dips to 0.95 and settles at 1.
	 */
	private void showCards() {
		ArrayList<FlopCardAndViewContainer> flopCardArraylist = FlopCardFactory.getFlopCardArr();
        // Touch areas of the old cards are dropped before the array is refilled.
        for (int i = 0; i < mCards.length; i++) {
    		if(mCards[i] != null) {
    			unRegisterTouchArea(mCards[i]);
    		}
    	}
        mFlopcardArray.clear();

		for (int i = 0; i < mCards.length; i++) {

			final int temp = i;

			mCards[i] = flopCardArraylist.get(i);
			int x = i < 3 ? i * 193 + 142:(i - 3) * 193 + 142;
			int y = i < 3 ? 131:295;
			mCards[i].setPosition(x, y);

			FlopCardAndViewContainer.FlopCardClickListener mListener = new FlopCardAndViewContainer.FlopCardClickListener(){
				@Override
				public void onClickFlopCard() {
					AndLog.d("FlopBattleAndViewContainer", "flop first?"+isFirstBattle+",left="+(int) mLeftCardNum);
					// In the first battle only round 1 is played with cards.
					if(isFirstBattle && roundCount > 1) {
						return;
					}

					if(isFirstBattle) {

						AndLog.d("FlopBattleAndViewContainer", "first clickcard send losing info to server");
						LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 102);

						// On the second click of the first pair (five cards still covered), a card
						// that does not match the first one is swapped with one that does, so the
						// first pair always matches.
						if(mLeftCardNum == 5){
							AndLog.d("FlopBattleAndViewContainer", "second clickcard");
							LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 103);

							AndLog.d("FlopBattleAndViewContainer", "first pair");
							// 第一场战斗中保证第一对牌能配上
							if(!FlopCardAndViewContainer.compare(mCards[temp], mCards[lastClickedCardId])) {
								// Searches the other four cards for the mate of the first card;
								// exchange swaps the clicked card with it.
								int key = -1;
								for (int i = 0; i < mCards.length; i++){
									if(i != lastClickedCardId && i != temp) {
										if(FlopCardAndViewContainer.compare(mCards[i], mCards[lastClickedCardId])) {
											key = i;
											break;
										}
									}
								}

								mCards[temp].exchange(mCards[key]);
							}
						}
					}

					// Clicks after the sixth card are ignored.
					if(mLeftCardNum > 0){
						flopCardClickAndMatchWithSameFrontShape(mCards[temp], temp);
					}
				}
				
			};
			mCards[i].setListener(mListener);
			IEntityModifier modifier = new SequenceEntityModifier(
											new AlphaModifier(0.1f * i, 0.0f, 0f), 
											new ParallelEntityModifier(
													new ScaleAtModifier(0.2f, 0.0f, 1.05f, 66.0f, 76.0f), 
													new AlphaModifier(0.2f, 0.0f, 1.0f)
													),
											new ScaleAtModifier(0.15f, 1.05f, 0.95f, 66.0f, 76.0f), 
											new ScaleAtModifier(0.1f, 0.95f, 1f, 66.0f, 76.0f)
										);
			mCards[i].registerEntityModifier(modifier);
			mFlopcardArray.add(mCards[i]);
		}
	}

	/**
	 * Sets the prompt's visibility and restarts the idle timer either way.
	 */
	private void showLongTimeNoTouchPrompt(boolean ifShow) {
		AndLog.d("FlopBattleAndViewContainer", "show long time:"+ifShow);
		mLongTimeNoTouchPrompt.setVisible(ifShow);
		mLastTouchTime = System.currentTimeMillis();

	}
	
	/**
	 * Locks input, then starts the next round on the update thread.
	 */
	private void refreshNewCards() {

	    unregisterAllTouchArea();

        // 在更新线程中开始新回合动画
        GameContext.getEngine().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                roundStartAnimation();
            }
        });
    }

    // 翻牌并与上一张翻开的牌匹配
	protected void flopCardClickAndMatchWithSameFrontShape(final FlopCardAndViewContainer selectCard,
			int cardPosition) {

	    // At most two cards may be open at once; a third click waits until
	    // getCardCoverBackModifier or a new round resets the count.
	    if(openCardsNum > 1){
	        return;
        }

        // Clicking the open first card again is ignored, except on the very first click of a
        // round, when lastClickedCardId still holds an earlier value.
        if(mLeftCardNum < 6 && cardPosition == lastClickedCardId) {
			return;
		}

        ++openCardsNum;
		--mLeftCardNum;

		boolean result = false;
		// An odd count left means this is the first card of a pair (6 becomes 5); an even count
		// means the second (5 becomes 4), which is compared with the first.
		if(mLeftCardNum % 2 == 1) { // 翻开一对中的第一张
			lastClickedCardId = cardPosition;
			// 翻开的牌不能再点
			unRegisterTouchArea(selectCard);
	
		} else { // 翻开一对中的第二张
			AndLog.d("FlopBattleAndViewContainer", "two cards: " + lastClickedCardId + ", " + cardPosition);
			// Input stays off while the pair is judged; a miss restores it when the cards turn
			// back, and a match leaves it off until a later round start.
			unregisterAllTouchArea();
			result = FlopCardAndViewContainer.compare(mCards[cardPosition], mCards[lastClickedCardId]); //判断点击的两张牌是否相同
			if(result) {
				AndLog.d("FlopBattleAndViewContainer", "matched");
			}
		}

		// 封装匹配结果以便onModifierFinished时用
		final boolean matched = result;
		final int leftCardNum = mLeftCardNum;
		// First card of the pair; on a first click this is the clicked card itself.
		final FlopCardAndViewContainer selectCard1 = mCards[lastClickedCardId];
		
		// Flip: 0.12 s squeezing x from 0.8 to 0.05 while y grows to 1.2, the face is swapped at
		// the thinnest point, then 0.12 s back to full size, all around (66, 76).
		MyMusicManager.getInstance().play(MyMusicManager.TURN_CARD_AROUND);
		
		// 翻牌动画修饰器
		IEntityModifier modifier01 = new ScaleAtModifier(0.12f, 0.8f, 0.05f, 0.8f, 1.2f, 66.0f, 76.0f);
		IEntityModifier modifier02 = new ScaleAtModifier(0.12f, 0.05f, 1f, 1.2f, 1f, 66.0f, 76.0f);
		modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// The face is swapped at the thinnest point so the change is hidden.
				selectCard.setIsCover(false);
				selectCard.getmFlopCardCoverSprite().setVisible(false);
				selectCard.getmFlopCardFrontPhotoSprite().setVisible(true);
				selectCard.getmFlopCardFrontSprite().setVisible(true);
			}
		});

		selectCard.registerEntityModifier(new SequenceEntityModifier(modifier01, modifier02));
		modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {} 
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

				// Runs once the flip has ended, so the face shows before the match is judged.
				fireFighting(matched, leftCardNum, selectCard1, selectCard);
                // 重置最后点击牌的位置
                if(leftCardNum % 2 == 0) {
                    // After the second card no first card is pending.
                    lastClickedCardId = -1;
                }
			}
		});

	}

	/**
	 * Turns a card face down after 1 s with the same squeeze flip. Only the call for the second
	 * card passes ifRegisterAll, so touch returns and the open count is cleared once per missed
	 * pair.
	 */
	private IEntityModifier getCardCoverBackModifier(final FlopCardAndViewContainer afterTurnCard, final boolean ifRegisterAll) {
		IEntityModifier modifier01 = new ScaleAtModifier(0.12f, 0.8f, 0.05f, 0.8f, 1.2f, 66.0f, 76.0f);
		IEntityModifier modifier02 = new ScaleAtModifier(0.12f, 0.05f, 1f, 1.2f, 1f, 66.0f, 76.0f);
		modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {} 
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				afterTurnCard.getmFlopCardCoverSprite().setVisible(true);
				afterTurnCard.getmFlopCardFrontPhotoSprite().setVisible(false);
				afterTurnCard.getmFlopCardFrontSprite().setVisible(false);
				afterTurnCard.setIsCover(true);
			}
		});
		modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {} 
			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				// 全部翻回背面后重新注册全部的Touch区域使可以再次点击每张牌
				if(ifRegisterAll) {
					registerAllTouchArea();
					openCardsNum = 0;
					allFlopCardCanTouch = true;
				}
			}
		});
		// 延迟1秒后再执行后面哪些Modifier（翻回背面的动画）
		IEntityModifier modifier = new SequenceEntityModifier(new DelayModifier(1.0f), modifier01,modifier02);
		return modifier;
	}
	
	/**
	 * Scores a flip. A match marks both cards and sets the self bonus from the cards left: 4 gives
	 * 150, 2 gives 120, 0 gives 110 percent. A missed pair turns back. When a pair is found or the
	 * last card is open, the bonus is shown and clearOldCards runs 1.23 s later to continue the
	 * round.
	 */
	private void fireFighting(boolean isSameShape, int leftCardNum, FlopCardAndViewContainer selectCard1, FlopCardAndViewContainer selectCard) {
		if(isSameShape) {
			selectCard.setIsFormGroup(true);
			// lastClickedCardId still names the first card here; the caller's listener resets it
			// only after this call returns.
			mFlopcardArray.get(lastClickedCardId).setIsFormGroup(true);

			MyMusicManager.getInstance().play(MyMusicManager.GET_PAIR);

			// 本次攻击的加成，越早配对加成越高
			switch (leftCardNum) {
				case 0:
					mSelfAtkExternal = 110;
					break;
				case 2:
					mSelfAtkExternal = 120;
					break;
				case 4:
					mSelfAtkExternal = 150;
					break;
				default:
					AndLog.e("FlopBattleAndViewContainer", "illegal left card num " + leftCardNum);
					break;
			}
		} else if(leftCardNum % 2 == 0) {		//false and 偶数
			// Only the second card of a pair has an even count; a first card leaves the table as
			// it is.
			MyMusicManager.getInstance().play(MyMusicManager.MISS_PAIR);
			selectCard1.registerEntityModifier(getCardCoverBackModifier(selectCard1, false));  //未匹配的两张牌翻回背面
			selectCard.registerEntityModifier(getCardCoverBackModifier(selectCard, true));
		}

        // A specific enemy nickname makes each scoring step report a numeric code.
        if(mEnemy.getAvatarFigure().getUser().getNickName().equals("张梁")){
            LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 8);
        }

		// 全部翻完仍未配对则无加成
		if(!isSameShape && leftCardNum == 0){
			// No pair in all six cards: the attack goes at plain 100 percent.
			mSelfAtkExternal = 100;
		}

        
		// The delay runs on the vs sprite's clock, and the cards are cleared on the update thread.
		if(leftCardNum == 0 || isSameShape) {
            showSelfAtkExternalHint(false);
			float delayTime = 1.23f;
			IEntityModifier modifier = new DelayModifier(delayTime, new ModifierListener() {
				@Override
				public void modifierFinished() {
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							clearOldCards(false);
						}
					});
				}
			});
			vs.registerEntityModifier(modifier);
		}
	}
	
	// 收回旧牌，之后继续本回合的攻击
	private void clearOldCards(final boolean isEntrusted){
		// Nothing is cleared once either side is wiped out, so a decided battle does not go on.
		if(getIfWin(true)){
			AndLog.e("FlopBattleAndViewContainer", "try to clear old cards when enemy wins!");
			return;
		} else if(getIfWin(false)){
			AndLog.e("FlopBattleAndViewContainer", "try to clear old cards when we win!");
			return;
		}
		
		// Cards leave one after another, 0.08 s apart, each popping to 1.05 and then shrinking to
		// 0.
		unregisterAllTouchArea();
		for(int i = 0; i < mFlopcardArray.size(); i++) {
			final FlopCardAndViewContainer flopCardAndViewContainer = mFlopcardArray.get(i);
			IEntityModifier contractm = new AlphaModifier(i * 0.08f, 0.0f, 0f);
			contractm.addModifierListener(new ModifierListener() {
				
				@Override
				public void modifierFinished() {
					MyMusicManager.getInstance().play(MyMusicManager.CARD_CONTRACT);
				}
			});
			IEntityModifier modifier01 = new SequenceEntityModifier(
												contractm,
													new ScaleAtModifier(0.1f, 1f, 1.05f, 66.0f, 76.0f), 
													new ParallelEntityModifier(new ScaleAtModifier(0.2f, 1.05f, 0.0f, 66.0f, 76.0f), new AlphaModifier(0.2f, 0.0f, 1.0f))
										);
			// Only the last card's finish chooses the next step, so that step runs once, after
			// every card has left. The enemy attacks when its XG is higher and self is not
			// casting; otherwise a normal round end, or, when isEntrusted is set, the self skill
			// at mSkillAssistantIndex.
			if(i == mFlopcardArray.size() - 1) {
				modifier01.addModifierListener(new ModifierListener() {
					@Override
					public void modifierFinished() {
						// 最后一张牌收回后，决定由谁攻击以及是否委托释放技能
	                	GameContext.getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								if(mSelfXGValue < mEnemyXGvalue && !mIsSelfSkillAttack) {//对方攻击我方(发动不了技能)
					                enemyNormalAttack();
								} else if(!isEntrusted){        //我方攻击不委托，结束本回合
									roundOver();
					            } else {                        //我方攻击并委托，释放技能
									selfReleaseSkill(mSkillAssistantIndex);
								}
							}
	                	});
					}
				});
			}
			flopCardAndViewContainer.registerEntityModifier(modifier01);
		}
	}


	/**
	 * Plays the self attack: a normal hit or the confirmed skill. A special fight flag in
	 * GameContext is consumed here and sets isRoundOver1 for the next round start.
	 */
	private void roundOver() {

		if(!mIsSelfSkillAttack){// 普通攻击

			normalAtkAnim();

		}else{// 本方释放技能

			skillShowViewOkButtonClickedAct();
		}
		
		if(GameContext.isFightWithLiQue1) {
			isRoundOver1 = true;
			GameContext.isFightWithLiQue1 = false;
		}
	}

	/** 计算对方下一个就绪的英雄id */
	private byte calcNextEnemyHero(byte index) {
		// Returns the next living enemy slot after index, wrapping to 0. Example: lived [T, F, T]
		// from 0 gives 2 and from -1 gives 0. After 10 dead steps it stops and returns 0.
		byte tmp = index;
		tmp++;
		if(tmp >= mEnemyHeroLived.size())
			tmp = 0;
		int cnt = 0;
		while(!mEnemyHeroLived.get(tmp) && cnt < 10){
			++tmp;
			++cnt;
			if(tmp >= mEnemyHeroLived.size())
				tmp = 0;
		}
		
		if(cnt >= 10) tmp = 0;
		return tmp;
	}

	/** 计算自己下一个就绪的英雄id */
	private byte calcNextSelfHero(byte index){
		// Same walk over the self lived list: the next living slot after index, wrapping, or 0
		// after 10 dead steps.
		byte tmp = index;
		tmp++;
		if(tmp >= mSelfHeroLived.size())
			tmp = 0;
		int cnt = 0;
		while(!mSelfHeroLived.get(tmp) && cnt < 10){
			++tmp;
			++cnt;
			if(tmp >= mSelfHeroLived.size())
				tmp = 0;
		}
		
		if(cnt >= 10) tmp = 0;
		return tmp;
	}
	
	/** 计算敌人下次攻击的攻击加成 */
	private int calcEnemyAtkEx(){
		// Rolls the enemy bonus: 0 to 49 gives 110 (50 %), 50 to 84 gives 120 (35 %), 85 to 99
		// gives 150 (15 %).
		int temp = mRandom.nextInt(100);
		int val;
		if(temp < 50)
		val = 110;
		else if(temp < 85)
		val = 120;
		else val = 150;
		return val;
	}
	
	/** 计算攻方对守方造成的伤害，最少为1 */
	private int calcAttackConsume(AvatarFigure atk, AvatarFigure def, int atkEx, boolean enemyAttacked) {
		
        // 根据是否是敌人攻击选择取总属性还是基础属性
        int tAtk;
        int tDef;
        // With the flag true, atk uses its total attack and def its base defence; with false, base
        // attack against total defence. Self attacks here pass true and enemy attacks false.
        // Example: attack 300 at 120 percent against defence 200 gives 160; against defence 400 it
        // gives -40, raised to 1.
        if(enemyAttacked) {
            tAtk = atk.getTotalAttrib(Player.Attrib.atk);
            tDef = def.getAttrib(Player.Attrib.def);
        } else {
            tAtk = atk.getAttrib(Player.Attrib.atk);
            tDef = def.getTotalAttrib(Player.Attrib.def);
        }

        // 伤害 = 攻击力 * 攻方加成(百分比) - 防御力
        consumedHpAfterAtk = (int) (tAtk * (atkEx / 100f) - tDef);

        AndLog.d("FlopBattleAndViewContainer", "SelfAtk:" + tAtk + "   EnemyDef:" + tDef + "   SelfAtkExternal:" + atkEx + "   SelfDemage:" + consumedHpAfterAtk);

        if (consumedHpAfterAtk <= 0) {
            // 防御力不低于攻击时修正为最低1点伤害
            consumedHpAfterAtk = 1;
        }

		return consumedHpAfterAtk;
	}
	
	/**
	 * Waits duration seconds on the background's clock, then ends the battle.
	 */
	private void delayBattleEnd(float duration, final boolean selfWin, final boolean byArmy) {
		IEntityModifier mod = new DelayModifier(duration, new ModifierListener() {
			@Override
			public void modifierFinished() {
				battleEnd(selfWin,byArmy);
			}
		});
		mBackGroundSprite.registerEntityModifier(mod);
	}
    
	// 结束全部战斗后提示框提示。
	private void battleEnd(boolean selfWin, boolean byArmy){
        // Records the outcome, dismisses a pending entrust dialog and clears the enemy skill teach
        // info. The first battle shows a last dialogue line and finishes in handleTouchEvent;
        // other battles go straight to the result.
        if(mEntrustDialog != null) {
			mEntrustDialog.dismiss();
		}
		
		GameContext.clearEnemySkillTeachLevelInfo();
		
		isSelfWin = selfWin;
		isWinByArmy = byArmy;
    	// roundCount moves past 3, so the tap that hides this line takes handleTouchEvent's final
    	// branch.
    	if(isFirstBattle){
    		roundCount++;
    		unregisterAllTouchArea();
			speakerText.setText("暴力董卓(S无双)：");
			saysText.setText(wordsString[3]);
			talkContainer.setVisible(true);
		} else {
			getPrizeAndShowResult();
		}
	}
	
	/**
	 * Shows the result icon. For normal battles, once the icon animation ends, lives are restored,
	 * Result is written (0 win with no hero lost, 1 win, 2 loss) and the prize is computed.
	 */
	private void getPrizeAndShowResult(){

		if(!isFirstBattle){
			ModifierListener listener = new ModifierListener() {
				
				@Override
				public void modifierFinished() {
					makeSelfLifeFull();
					// 0: 无英雄阵亡的胜利, 1: 胜利, 2: 失败
					if(isSelfWin) {
						if(getIfWinWithNoHeroDie()) {
							mBattleReport.Result = 0;
						} else{
							mBattleReport.Result = 1;
						}
					} else {
						mBattleReport.Result = 2;
					}
					getPrize();
				}

			};
			AndLog.i("FlopBattleAndViewContainer", "battle end");

			showResult(isSelfWin, isWinByArmy, listener);
			
		} else {
			showResult(isSelfWin, isWinByArmy, null);
		}
	}

    /**
     * 计算战斗奖励（经验、兵力补给、兵力损耗）
     */
    private void getPrize() {
        // 按战斗结果确定额外经验比例
        float external = 0;   // 额外经验比例系数
        // Result 0 earns 1.5 times the experience, 1 earns 1 times, 2 earns 0.5 times. Stage
        // battles take factors from the stage configuration and refill the lost army; gold or
        // pearl activities give nothing; friend fights refill army without experience; other
        // fights get no refill. Example: table experience 200, result 0 and factor 2 give 600.
        switch (mBattleReport.Result) {
            case 0:
                external = 1.5f;
                break;

            case 1:
                external = 1.0f;
                break;

            case 2:
                external = 0.5f;
                break;
        }

        // Nothing is written for the first battle.
        if (!isFirstBattle) {
            int prizeFactors[] = new int[2];
            if (mMapPlayer.getIsFromStage()) {    // 如果是攻打关卡
                // 根据章节、关卡、难度获取经验与兵力的奖励系数
                prizeFactors = GameContext.getStageConfigDatabase().getFightPrizeFactor(
                        mMapPlayer.getBattleInfo().getChapterIndex(),
                        mMapPlayer.getBattleInfo().getBattleIndex(),
                        mMapPlayer.getFightDifficulty(),
                        mMapPlayer.getFightIndex());
                // 重置为满兵
                mBattleReport.PrizeNumbers[1] = mSelfCurrentMaxArmy - mSelfTotalArmy;

                mBattleReport.PrizeNumbers[2] = 0; // 清空兵力损耗
            } else if (mMapPlayer.getIsFromGoldOrPearchActivity()) {
                prizeFactors[0] = 0;
                prizeFactors[1] = 0;

                mBattleReport.PrizeNumbers[0] = 0; // 经验
                mBattleReport.PrizeNumbers[1] = 0; // 兵力补给
                mBattleReport.PrizeNumbers[2] = 0; // 兵力损耗
            } else if (mMapPlayer.getIsFromFriend()) {
                // 好友直接还原兵力
                mBattleReport.PrizeNumbers[1] = mSelfCurrentMaxArmy - mSelfTotalArmy;
                mBattleReport.PrizeNumbers[2] = 0; // 清空兵力损耗

                prizeFactors = new int[]{1, 1};
            } else {
                mBattleReport.PrizeNumbers[1] = 0; //兵力补给

                prizeFactors = new int[]{1, 1};
            }


            // Experience is written only for friend fights (zero) and stage fights; other fights
            // keep what the report already holds.
            if (mMapPlayer.getIsFromFriend()) {
                mBattleReport.PrizeNumbers[0] = 0; // 经验
            } else if (mMapPlayer.getIsFromStage()) {
                mBattleReport.PrizeNumbers[0] = (int) (mPrizeTable.getExpPrize(mMapPlayer.getUser().getAvatarFigure()
                        .getAttrib(Player.Attrib.level)) * external * prizeFactors[0]);
            }
        }
    }

    /**
     * Restores every self figure's life to its stored value: assistants from the assistants
     * database by ID, the player from the user attribute database.
     */
    private void makeSelfLifeFull() {
        AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();

        for (int i = 0; i < mSelfAvatarFigures.size(); i++) {
            if (mSelfAvatarFigures.get(i).getUser().getID() != GameContext.getUser().getID()) {
                // 各个英雄的血量是在战斗中改变，不是永久减少
                mSelfAvatarFigures.get(i).setAttrib(Player.Attrib.life, mAssistantsDatabase.getAssistantFigureById(
                        (int) mSelfAvatarFigures.get(i).getUser().getID()).getAttrib(Player.Attrib.life));
            } else {
                mSelfAvatarFigures.get(i).setAttrib(Player.Attrib.life, GameContext.getUserAttribDatabase()
                        .getAttrib(Player.Attrib.life));
            }
        }
    }


    /**
     * True when every hero on the side named is dead: true checks the self side, meaning the enemy
     * has won; false checks the enemy side, meaning self has won. An empty list counts as all
     * dead.
     */
    public boolean getIfWin(boolean if_User) {
        boolean if_win = true;

        if (if_User == true) {
            for (int i = 0; i < mSelfHeroLived.size(); i++) {
                if (mSelfHeroLived.get(i) == true) {
                    if_win = false;
                    break;
                }
            }
        } else {
            for (int i = 0; i < mEnemyHeroLived.size(); i++) {
                if (mEnemyHeroLived.get(i) == true) {
                    if_win = false;
                    break;
                }
            }
        }
        return if_win;
    }

    /**
     * True when no self hero died during the battle.
     */
    private boolean getIfWinWithNoHeroDie() {
        boolean if_win = true;
        for (int i = 0; i < mSelfHeroLived.size(); i++) {
            if (mSelfHeroLived.get(i) == false) {
                if_win = false;
            }
        }
        return if_win;
    }


    /**
     * Applies one damage row to one target and updates the bars. ifHpMinus 1 makes minusNumber a
     * percent of the caster's attack: 150 against attack 400 costs 600. Kind 1 hits life, 2 kills
     * army, 3 halves the target side's stars. Returns true when the target side's army hits zero
     * or the target hero dies; a dying hero also removes its own army from the total.
     */
    private boolean skillAttack(int ifHpMinus, int skillTypeIndex, int minusNumber, int targetIndex, boolean ifYourHero) {

        byte enemyIndex = (byte) targetIndex;
        int hpCost = 0;
        int killNumber = 0;
        int attack = 0;
        if (ifYourHero == true) {
            // The caster is mSkillAssistantIndex on the attacking side: total attack for self,
            // base attack for the enemy.
            attack = mSelfAvatarFigures.get(mSkillAssistantIndex).getTotalAttrib(Player.Attrib.atk);
        } else {
            attack = mEnemyAvatarFigures.get(mSkillAssistantIndex).getAttrib(Player.Attrib.atk);
        }
        if (skillTypeIndex == 1) { //hp损失
            if (ifHpMinus == 1) {
                hpCost = (int) (((float) minusNumber / 100) * attack);
            } else {
                hpCost = minusNumber;
            }
        } else if (skillTypeIndex == 2) { //兵力损失
            if (ifHpMinus == 1) {
                killNumber = (int) (((float) minusNumber / 100) * attack);
            } else {
                killNumber = minusNumber;
            }
        } else if (skillTypeIndex == 3) {  //战斗力损失
            if (ifYourHero == true) {  //被己方打了
                // Integer halving: 23 stars become 11.
                mEnemyStarCount = mEnemyStarCount / 2;
            } else {  //被敌方打了
                mSelfStarCount = mSelfStarCount / 2;
            }
        }
        int hpAfterCost = -1;
        if (ifYourHero == true) {
            // Kinds 2 and 3 leave hpCost at 0, so the hero only counts as dead if its life is
            // already 0 or less.
            hpAfterCost = mEnemyHeroCards.get(targetIndex).getLife() - hpCost;
        } else {
            hpAfterCost = mSelfHeroCards.get(targetIndex).getLife() - hpCost;
        }
        AndLog.d(FlopBattleAndViewContainer.class.getSimpleName(),
                "atk " + targetIndex + ": " + (hpAfterCost + hpCost) + "-" + hpCost + "=" + hpAfterCost);
        if (skillTypeIndex == 1) { //hp损失
            if (ifYourHero == true) {
                if (hpAfterCost <= 0) {
                    mEnemyHeroLived.set(targetIndex, false); // 标记为阵亡
                }
                // attacked() gets the cost and the life left, for the card to update its display.
                mEnemyHeroCards.get(targetIndex).attacked(hpCost, true, hpAfterCost);
            } else {
                if (hpAfterCost <= 0) {
                    mSelfHeroLived.set(targetIndex, false); // 标记为阵亡
                }
                mSelfHeroCards.get(targetIndex).attacked(hpCost, false, hpAfterCost);
            }
        }

        // An army running out returns at once, before the hero death check below.
        if (ifYourHero == true) {   //你方杀敌人
            mEnemyTotalArmy = mEnemyTotalArmy - killNumber;
            if (mEnemyTotalArmy < 0) {
                mEnemyTotalArmy = 0;
            }
            updateEnemyArmyBarWidth();

            if (mEnemyTotalArmy <= 0) {
                AndLog.i("FlopBattleAndViewContainer", "skill mEnemyTotalArmy=" + mEnemyTotalArmy);
                mEnemyTotalArmy = 0;
                return true;
            }
        } else {    //你方被杀
            mSelfTotalArmy = mSelfTotalArmy - killNumber;
            if (mSelfTotalArmy < 0) {
                mSelfTotalArmy = 0;
            }
            updateSelfArmyBarWidth();
            if (mSelfTotalArmy <= 0) {
                AndLog.i("FlopBattleAndViewContainer", "skill mSelfTotalArmy=" + mSelfTotalArmy);
                mSelfTotalArmy = 0;
                return true;
            }
        }

        if (hpAfterCost <= 0) {
            hpAfterCost = 0;
        }
        if (hpAfterCost == 0) {
            if (ifYourHero == true) { // 你方杀敌方的英雄
                // The killed enemy card is dimmed and made half transparent.
                mEnemyHeroCards.get(enemyIndex).setColor(0.5019608f, 0.5019608f, 0.5019608f, 0.5019608f);
                mEnemyHeroLived.set(enemyIndex, false); // 标记为阵亡
                // The dead hero's army leaves the enemy total, which is floored at 0.
                mEnemyTotalArmy = mEnemyTotalArmy - mEnemyAvatarFigures.get(enemyIndex).getAttrib(Player.Attrib.army);   // 兵力减去该英雄所带兵的数量
                AndLog.i("FlopBattleAndViewContainer", "skill mEnemyTotalArmy=" + mEnemyTotalArmy);
                if (mEnemyTotalArmy < 0) {
                    mEnemyTotalArmy = 0;
                }
                updateEnemyArmyBarWidth();
                if (getIfWin(false) == true) {
                    AndLog.i("FlopBattleAndViewContainer", "skill getIfWin(false)=" + getIfWin(false));
                }
            } else {
                mSelfHeroLived.set(enemyIndex, false);
                mSelfTotalArmy = mSelfTotalArmy - mSelfAvatarFigures.get(enemyIndex).getTotalAttrib(Player.Attrib.army);   // 兵力减去该英雄所带兵的数量
                if (mSelfTotalArmy < 0) {
                    mSelfTotalArmy = 0;
                }
                updateSelfArmyBarWidth();
            }
            return true;
        }
        return false;
    }

    /**
     * Same arithmetic as skillAttack, for the skip resolution: it writes life straight into the
     * card with setLife, and does not redraw the bars or dim the card.
     */
    private boolean skillAttack2(int ifHpMinus, int skillTypeIndex, int minusNumber, int targetIndex, boolean ifYourHero) {
        byte enemyIndex = (byte) targetIndex;
        int hpCost = 0;
        int killNumber = 0;
        int attack = 0;
        if (ifYourHero == true) {
            attack = mSelfAvatarFigures.get(mSkillAssistantIndex).getTotalAttrib(Player.Attrib.atk);
        } else {
            attack = mEnemyAvatarFigures.get(mSkillAssistantIndex).getAttrib(Player.Attrib.atk);
        }
        if (skillTypeIndex == 1) { //hp损失
            if (ifHpMinus == 1) {
                hpCost = (int) (((float) minusNumber / 100) * attack);
            } else {
                hpCost = minusNumber;
            }
        } else if (skillTypeIndex == 2) { //兵力损失
            if (ifHpMinus == 1) {
                killNumber = (int) (((float) minusNumber / 100) * attack);
            } else {
                killNumber = minusNumber;
            }
        } else if (skillTypeIndex == 3) {  //战斗力损失
            if (ifYourHero == true) {  //被己方打了
                mEnemyStarCount = mEnemyStarCount / 2;
            } else {  //被敌方打了
                mSelfStarCount = mSelfStarCount / 2;
            }
        }
        int hpAfterCost = -1;
        if (ifYourHero == true) {
            hpAfterCost = mEnemyHeroCards.get(targetIndex).getLife() - hpCost;
        } else {
            hpAfterCost = mSelfHeroCards.get(targetIndex).getLife() - hpCost;
        }

        if (ifYourHero == true) {
            // Life is written here directly, where skillAttack calls attacked() on the card
            // instead.
            mEnemyHeroCards.get(targetIndex).setLife(hpAfterCost);
        } else {
            mSelfHeroCards.get(targetIndex).setLife(hpAfterCost);
        }

        AndLog.d(FlopBattleAndViewContainer.class.getSimpleName(),
                "atk " + targetIndex + ": " + (hpAfterCost + hpCost) + "-" + hpCost + "=" + hpAfterCost);
        if (skillTypeIndex == 1) { //hp损失
            if (ifYourHero == true) {
                if (hpAfterCost <= 0) {
                    mEnemyHeroLived.set(targetIndex, false); // 标记为阵亡
                }
            } else {
                if (hpAfterCost <= 0) {
                    mSelfHeroLived.set(targetIndex, false); // 标记为阵亡
                }
            }
        }

        if (ifYourHero == true) {   //你方杀敌人
            mEnemyTotalArmy = mEnemyTotalArmy - killNumber;
            if (mEnemyTotalArmy < 0) {
                mEnemyTotalArmy = 0;
            }

            if (mEnemyTotalArmy <= 0) {
                AndLog.i("FlopBattleAndViewContainer", "skill mEnemyTotalArmy=" + mEnemyTotalArmy);
                mEnemyTotalArmy = 0;
                return true;
            }
        } else {    //你方被杀
            mSelfTotalArmy = mSelfTotalArmy - killNumber;
            if (mSelfTotalArmy < 0) {
                mSelfTotalArmy = 0;
            }
            if (mSelfTotalArmy <= 0) {
                AndLog.i("FlopBattleAndViewContainer", "skill mSelfTotalArmy=" + mSelfTotalArmy);
                mSelfTotalArmy = 0;
                return true;
            }
        }
        if (hpAfterCost <= 0) {
            hpAfterCost = 0;
        }
        if (hpAfterCost == 0) {
            if (ifYourHero == true) { // 你方杀敌方的英雄
                mEnemyHeroLived.set(enemyIndex, false); // 标记为阵亡
                mEnemyTotalArmy = mEnemyTotalArmy - mEnemyAvatarFigures.get(enemyIndex).getAttrib(Player.Attrib.army);   // 兵力减去该英雄所带兵的数量
                AndLog.i("FlopBattleAndViewContainer", "skill mEnemyTotalArmy=" + mEnemyTotalArmy);
                if (mEnemyTotalArmy < 0) {
                    mEnemyTotalArmy = 0;
                }
                if (getIfWin(false) == true) {
                    AndLog.i("FlopBattleAndViewContainer", "skill getIfWin(false)=" + getIfWin(false));
                }
            } else {
                mSelfHeroLived.set(enemyIndex, false);
                mSelfTotalArmy = mSelfTotalArmy - mSelfAvatarFigures.get(enemyIndex).getTotalAttrib(Player.Attrib.army);   // 兵力减去该英雄所带兵的数量
                if (mSelfTotalArmy < 0) {
                    mSelfTotalArmy = 0;
                }
            }
            return true;
        }
        return false;
    }

	/*
	 * The container for the flop battle view. It plays each normal attack round as chained entity
	 * modifiers.
	 */
	// 普通攻击效果
	private void normalAtkAnim() {
		// Self attack after the flip. The whole outcome is computed first: self's hit, whether
		// that enemy dies, whether the enemy answers with a skill, and otherwise the enemy's
		// counterhit, fixed at 391 in round 1 of the first battle. Then both avatars replace their
		// cards and the modifiers play it out, and atkForward's finish picks the next step: enemy
		// skill, counterhit, enemy swap or battle end.
		unregisterAllTouchArea();
		isAnimating = true;

		AvatarFigure selfFigure = mSelfAvatarFigures.get(mSelfHeroToWarIndex);
		AvatarFigure enemyFigure = mEnemyAvatarFigures
				.get(mEnemyHeroToWarIndex);

		// Self strikes with the flip bonus.
		final int selfHitDamage = calcAttackConsume(selfFigure, enemyFigure,
				mSelfAtkExternal, true);
		final int sIndex = mSelfHeroToWarIndex;
		final int eIndex1 = mEnemyHeroToWarIndex;
		AndLog.d("FlopBattleAndViewContainer", "SelfDamage:" + selfHitDamage);
		AndLog.d("FlopBattleAndViewContainer",
				"EnemyLeftHp:" + mEnemyHeroCards.get(eIndex1).getLife());
		final int enemyLeftHp = mEnemyHeroCards.get(eIndex1).getLife()
				- selfHitDamage;

		final int enemyAtkEx = calcEnemyAtkEx();
		// The enemy bonus is rolled now and shown while the attack plays.
		mEnemyAtkExternal = enemyAtkEx;
		showEnemyAtkExternalHint(false);
		// A killed enemy hero removes its army from the enemy total at once.
		if (enemyLeftHp <= 0) {
			mEnemyHeroLived.set(eIndex1, false);
			mEnemyTotalArmy -= mEnemyAvatarFigures
					.get(eIndex1).getAttrib(Player.Attrib.army);
		}
		// The enemy only looks for a skill while it still has army.
		final int enemySkillIndex = mEnemyTotalArmy > 0 ? getEnemySkillIndex()
				: -1;
		// If the facing enemy dies, the next living one answers; targIdx names who strikes back.
		final int eIndex2 = calcNextEnemyHero((byte) eIndex1);
		final int targIdx = enemyLeftHp > 0 ? eIndex1 : eIndex2;

		final boolean selfWin = getIfWin(false);
		final int selfLeftHp;
		final int enemyHitDamage;
		// When self has already won or the enemy will cast, atkForward's finish takes the skill or
		// battle-end branch and never starts defForward, the only reader of these two values.
		if (!selfWin && enemySkillIndex == -1) {
			if (isFirstBattle && roundCount == 1) { // 对手第一回合固定攻击
				enemyHitDamage = 391;
				selfLeftHp = mSelfHeroCards.get(0).getLife()
						- enemyHitDamage;
			} else {
				enemyHitDamage = calcAttackConsume(
						mEnemyAvatarFigures.get(targIdx),
						mSelfAvatarFigures.get(sIndex), enemyAtkEx,
						false);
				selfLeftHp = mSelfHeroCards.get(sIndex).getLife()
						- enemyHitDamage;
			}
			// A killed self hero removes its total army from the self total.
			if (selfLeftHp <= 0) {
				mSelfHeroLived.set(sIndex, false);
				mSelfTotalArmy -= selfFigure.getTotalAttrib(Player.Attrib.army);
			}
		} else {
			enemyHitDamage = 1;
			selfLeftHp = 0;
		}
		// Computed after both hits, so true means the counter killed the last self hero.
		final boolean enemyWins = getIfWin(true);

		AndLog.d("FlopBattleAndViewContainer", "normal atk. values for anim: sIndex=" + sIndex
				+ ", eIndex1=" + eIndex1 + ", eIndex2=" + eIndex2
				+ ", leftHp=" + enemyLeftHp + ", wins=" + selfWin
				+ ", leftHp2=" + selfLeftHp);

		// Both cards vanish while the avatars take the stage.
		mSelfHeroCards.get(sIndex).registerEntityModifier(
				getHeroCardDisappearModifier(mSelfHeroCards.get(sIndex)));
		mEnemyHeroCards.get(eIndex1).registerEntityModifier(
				getHeroCardDisappearModifier(mEnemyHeroCards.get(eIndex1)));

		// Avatar scale; positions below use the fixed offsets 144 and 208 from HERO_POS.
		final float avatarScale = 0.8f;
		atkCtn.setPosition(0, 0);
		defCtn.setPosition(0, 0);
		// Avatar index 0 to 4 selects a self avatar, 5 to 9 an enemy one.
		attacker = getAvatar(sIndex, avatarScale);
		defenser = getAvatar(eIndex1 + 5, avatarScale);

		// 设置avatar位置
		attacker.setPosition(HERO_POS[0] - 144,
				HERO_POS[2] - 208);
		AndLog.d("FlopBattleAndViewContainer", "Avatar attacker X:" + attacker.getX() + "  Y:"
				+ attacker.getY());
		defenser.setPosition(HERO_POS[1] - 144,
				HERO_POS[2] - 208);
		AndLog.d("FlopBattleAndViewContainer", "Avatar defenser X:" + defenser.getX() + "  Y:"
				+ defenser.getY());
		// With HERO_POS the attacker stands at (106, 192) and the defender at (466, 192), mirrored
		// to face left.
		defenser.setFlippedHorizontal(true);

		// Avatars join their layers 0.1 s later on the update thread, once the cards have started
		// to vanish.
		float delayBeforeTheAction = 0.1f;

		DelayModifier delayModifier = new DelayModifier(delayBeforeTheAction,
				new ModifierListener() {
					@Override
					public void modifierFinished() {
						GameContext.getEngine().runOnUpdateThread(
								new Runnable() { // attacker, defender要放入container内，要修改游戏UI，runOnUpdateThread
									@Override
									public void run() {
										attacker.detachSelf();
										defenser.detachSelf();
										atkCtn.attachChild(attacker);
										defCtn.attachChild(defenser);
									}
								});
					}
				});
		mBackGroundSprite.registerEntityModifier(delayModifier);

		// Dash length: the gap between the avatars minus 80 % of the attacker width, plus 100 px.
		// Example: width 300 gives 466 - 106 - 240 + 100 = 220. An overlap beyond -100 px falls
		// back to a 10 px nudge.
		float delta = defenser.getX() - attacker.getX() - attacker.getWidth()
				* 0.8f;
		AndLog.d("FlopBattleAndViewContainer", "dist=" + delta + ", def-x=" + defenser.getX() + ", atk-x="
				+ attacker.getX() + ", atk-w=" + attacker.getWidth());
		if (delta < -100) { // x轴重叠
			delta = 10;
		} else {
			delta += 100; // 缓冲
		}
		final float _d = delta;

		// Step lengths in seconds; all moves below are fractions of _d.
		float delayAf = 0.3f, moveSmall = 0.05f, moveMid = 0.1f, moveBig = 0.15f, moveBigger = 0.2f;

		/* -------动作-------- */
		IEntityModifier delayTilAtkFwd, delayTilAtkBack;
		// The attacker waits 1.05 s before dashing; defForward begins with its own 0.3 s wait.
		delayTilAtkFwd = new DelayModifier(1.05f);
		delayTilAtkBack = new DelayModifier(delayAf);

		// A knocked-out avatar flies 400 px right (enemy) or 200 px left (self) and 250 px up,
		// then leaves its layer, and the layer returns to (0, 0) for the next attack.
		final IEntityModifier defDieOut = new SequenceEntityModifier(
				new MoveByModifier(moveBigger - 0.05f, 400, -250,
						new ModifierListener() {
							@Override
							public void modifierFinished() {
								GameContext.getEngine().runOnUpdateThread(
										new Runnable() { // 要修改游戏UI，runOnUpdateThread
											@Override
											public void run() {
												defCtn.detachChild(defenser);
												defCtn.setPosition(0, 0);
											}
										});
							}
						}));
		final IEntityModifier atkDieOut = new SequenceEntityModifier(
				new MoveByModifier(moveBigger - 0.05f, -200, -250,
						new ModifierListener() {
							@Override
							public void modifierFinished() {
								GameContext.getEngine().runOnUpdateThread(
										new Runnable() { // 要修改游戏UI，runOnUpdateThread
											@Override
											public void run() {
												atkCtn.detachChild(attacker);
												atkCtn.setPosition(0, 0);
											}
										});
							}
						}));
		// A shake moves 5 % and 15 % of _d back, then 20 % forward, and -15, +10, +5 px in y; both
		// sums are zero, so the layer ends where it started.
		final IEntityModifier defShake, atkShake;
		defShake = new SequenceEntityModifier(new MoveByModifier(moveMid, _d
				* moveSmall, -15), new MoveByModifier(moveMid, _d * 0.15f, 10),
				new MoveByModifier(moveBig, -_d * 0.2f, 5));
		atkShake = new SequenceEntityModifier(new MoveByModifier(moveMid, -_d
				* moveSmall, -15), new MoveByModifier(moveMid, -_d * 0.15f, 10),
				new MoveByModifier(moveBig, _d * 0.2f, 5));

		// 95 % of _d is the main dash.
		float _dd = _d * 0.95f;
		final float _lastDd = _dd;
		// Enemy counter: the mirror of atkForward on defCtn. Its x moves add up to zero, so defCtn
		// ends back at 0.
		final IEntityModifier defForward = new SequenceEntityModifier(delayTilAtkBack,
				new MoveByModifier(0.05f, _d * 0.1f, 0f,
				new ModifierListener() {
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_PREPARE);
						// 地裂
						for (int i = 0; i < groundClashSprites.length; i++) {
							// Flipped when this step fires; the end of normalAtkAnim sets them
							// unflipped before any step runs.
							groundClashSprites[i].setFlippedHorizontal(true);
						}
						// 左侧地裂
						groundClashSprites[0]
								.setPosition(
										defenser.getX()
												+ defenser.getWidth() * 0.8f
												- groundClashSprites[0]
														.getWidth() / 2f,
										defenser.getY()
												+ defenser.getHeight() * 0.8f
												- groundClashSprites[0]
														.getHeight() + 38);
						groundClashSprites[0].setVisible(true);
					}
				}), new DelayModifier(0.05f, new ModifierListener() {
			@Override
			public void modifierFinished() {
				groundClashSprites[0].setVisible(false);
				// 中间地裂
				groundClashSprites[1].setPosition(defenser.getX()
						+ defenser.getWidth() * 0.8f
						- groundClashSprites[1].getWidth() / 2f, defenser
						.getY()
						+ defenser.getHeight()
						* 0.8f
						- groundClashSprites[1].getHeight() + 38);
				groundClashSprites[1].setVisible(true);
			}
		}), new MoveByModifier(0.05f, -_d * 0.1f, 0f, new ModifierListener() {
			@Override
			public void modifierFinished() {
				groundClashSprites[1].setVisible(false);
				// 面板地裂
				groundClashSprites[2].setPosition(defenser.getX()
						+ defenser.getWidth() * 0.8f / 2
						- groundClashSprites[2].getWidth() / 2f, defenser
						.getY()
						+ defenser.getHeight()
						* 0.8f
						- groundClashSprites[2].getHeight() + 38);
				groundClashSprites[2].setAlpha(0.59f);
				groundClashSprites[2].setVisible(true);
				groundClashSprites[2]
						.registerEntityModifier(new MoveByModifier(0.15f,
								-_d * 0.55f, 0f, new ModifierListener() {
									@Override
									public void modifierFinished() {
										groundClashSprites[2]
												.setVisible(false);
									}
								}));
			}
		}), new MoveByModifier(0.2f, -_lastDd, 0f, new ModifierListener() { // 向左突破
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_BOMB);
						// 血溅
						bleedSprites[0]
								.setPosition(
										BLEED_POS[0] - bleedSprites[0].getWidth()
												/ 2f,
										defenser.getY()
												+ defenser.getHeight() * 0.8f
												/ 2f
												- bleedSprites[0].getHeight()
												/ 2f);
						bleedSprites[0].setVisible(true);
					}
				}), new MoveByModifier(0.05f, -_d * 0.05f, 0f, new ModifierListener() { // moveSmall
					@Override
					public void modifierFinished() {
						bleedSprites[0].setVisible(false);
						bleedSprites[1]
								.setPosition(
										BLEED_POS[0] - bleedSprites[1].getWidth()
												/ 2f,
										defenser.getY()
												+ defenser.getHeight() * 0.8f
												/ 2f
												- bleedSprites[1].getHeight()
												/ 2f);
						bleedSprites[1].setVisible(true);

						// attacker holds the self avatar; here it is the one being hit.
						attacker.doAction(AvatarAction.cry);

						// The self avatar flies off if the counter kills it, and shakes otherwise.
						if (selfLeftHp <= 0) {
							atkCtn.registerEntityModifier(atkDieOut);
						} else {
							atkCtn.registerEntityModifier(atkShake);
						}

						// 伤害显示
						AndviewContainer lifeView = FlopBattleHeroCard
								.createLife(enemyHitDamage, false);
						// Damage number at 3 × scale near the self side; currentLifeView lets the
						// next init remove a leftover one.
						currentLifeView = lifeView;
						lifeView.setScale(3f);
						lifeView.setPosition(HERO_POS[0] + 18
								- (lifeView.getWidth() * 2f),
								230f
										- (lifeView.getHeight() * 2f));
						attachChild(lifeView);
					}
				}), new MoveByModifier(moveMid, moveMid * _d, -15, new ModifierListener() {
					@Override
					public void modifierFinished() {
						bleedSprites[1].setVisible(false);
						bleedSprites[2]
								.setPosition(
										BLEED_POS[0] - bleedSprites[2].getWidth()
												/ 2f,
										defenser.getY()
												+ defenser.getHeight() * 0.8f
												/ 2f
												- bleedSprites[2].getHeight()
												/ 2f);
						bleedSprites[2].setVisible(true);
					}
				}), new MoveByModifier(moveMid, moveMid * _d, 15, new ModifierListener() {
					@Override
					public void modifierFinished() {
						bleedSprites[2].setVisible(false);
						bleedSprites[3]
								.setPosition(
										BLEED_POS[0] - bleedSprites[3].getWidth()
												/ 2f,
										defenser.getY()
												+ defenser.getHeight() * 0.8f
												/ 2f
												- bleedSprites[3].getHeight()
												/ 2f);
						bleedSprites[3].setVisible(true);
					}
				}), new MoveByModifier(moveMid, _d * moveMid * 0.5f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						bleedSprites[3].setVisible(false);
					}
				}), new MoveByModifier(0.05f, _d * moveMid * 0.5f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_FLY);
						// 灰尘
						for (int i = 0; i < dustSprites.length; i++) {
							dustSprites[i].setFlippedHorizontal(false);
						}
						// defCtn's offset is added because the dust lives in highLayerContainer,
						// outside the moving layer.
						dustSprites[0].setPosition(defCtn.getX() + defenser.getX(), defenser.getY() + defenser.getHeight() * 0.8f - dustSprites[0].getHeight() * 0.4f);
						dustSprites[0].setVisible(true);
					}
				}), new MoveByModifier(moveMid, 0.2f * _d, 0, new ModifierListener() {
					@Override
					public void modifierFinished() {
						setSameCenter(dustSprites[1], dustSprites[0]);
						dustSprites[1].setVisible(true);
						dustSprites[0].setPosition(dustSprites[0].getX() + _d * moveMid * 2.8f, dustSprites[0].getY());

						attacker.doAction(AvatarAction.stop);
					}
				}), new MoveByModifier(moveMid, 0.2f * _d, 0, new ModifierListener() {
					@Override
					public void modifierFinished() {
						setSameCenter(dustSprites[2], dustSprites[1]);
						dustSprites[2].setVisible(true);
						setSameCenter(dustSprites[1], dustSprites[0]);
						dustSprites[0].setPosition(dustSprites[0].getX() + _d * moveMid * 2.8f, dustSprites[0].getY());

					}
				}), new MoveByModifier(0.05f, moveMid * _d, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[0].setVisible(false);
						setSameCenter(dustSprites[2], dustSprites[1]);
						setSameCenter(dustSprites[1], dustSprites[0]);
			        }
				}), new MoveByModifier(0.05f, moveMid * _d, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[1].setVisible(false);
						setSameCenter(dustSprites[2], dustSprites[1]);
			        }
				}), new MoveByModifier(0.05f, moveMid * _d, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[2].setVisible(false);
						defenser.doAction(AvatarAction.stop);
			        }
				}), new DelayModifier(0.25f + 0.35f));

		// Self dash on atkCtn. The x moves are -0.1, +0.1, +0.95, +0.05, -0.1, -0.1, -0.05, -0.05,
		// -0.2, -0.2 and three of -0.1 of _d; they add up to zero, so the layer ends back at 0.
		IEntityModifier atkForward = new SequenceEntityModifier(delayTilAtkFwd,
				new MoveByModifier(
				0.05f, -_d * 0.1f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_PREPARE);
						groundClashSprites[0].setPosition(attacker.getX()
								- groundClashSprites[0].getWidth() / 2f,
								attacker.getY() + attacker.getHeight() * 0.8f
										- groundClashSprites[0].getHeight()
										+ 38);
						groundClashSprites[0].setVisible(true);
					}
				}), new DelayModifier(0.05f, new ModifierListener() {
			@Override
			public void modifierFinished() {
				groundClashSprites[0].setVisible(false);
				groundClashSprites[1].setPosition(attacker.getX()
						- groundClashSprites[1].getWidth() / 2f,
						attacker.getY() + attacker.getHeight() * 0.8f
								- groundClashSprites[1].getHeight() + 38);
				groundClashSprites[1].setVisible(true);
			}
		}), new MoveByModifier(0.05f, _d * 0.1f, 0f, new ModifierListener() {
			@Override
			public void modifierFinished() {
				groundClashSprites[1].setVisible(false);
				groundClashSprites[2]
						.setPosition(
								attacker.getX() + attacker.getWidth() * 0.8f
										/ 2f
										- groundClashSprites[2].getWidth() / 2f,
								attacker.getY() + attacker.getHeight() * 0.8f
										- groundClashSprites[2].getHeight()
										+ 38);
				groundClashSprites[2].setAlpha(0.59f);
				groundClashSprites[2].setVisible(true);
				groundClashSprites[2]
						.registerEntityModifier(new MoveByModifier(0.15f,
								_d * 0.55f, 0f, new ModifierListener() {
									@Override
									public void modifierFinished() {
										groundClashSprites[2]
												.setVisible(false);
									}
								}));
			}
		}), new MoveByModifier(0.25f, _lastDd, 0f, new ModifierListener() { // 向右突破
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_BOMB);
						// 血溅
						bleedSprites[0]
								.setPosition(
										BLEED_POS[1] - bleedSprites[0].getWidth()
												/ 2f,
										attacker.getY()
												+ attacker.getHeight() * 0.8f
												/ 2f
												- bleedSprites[0].getHeight()
												/ 2f);
						bleedSprites[0].setVisible(true);
					}
				}), new MoveByModifier(0.1f, _d * 0.05f, 0f, new ModifierListener() { // moveSmall
					@Override
					public void modifierFinished() {
						bleedSprites[0].setVisible(false);
						bleedSprites[1]
								.setPosition(
										BLEED_POS[1] - bleedSprites[1].getWidth()
												/ 2f,
										attacker.getY()
												+ attacker.getHeight() * 0.8f
												/ 2f
												- bleedSprites[1].getHeight()
												/ 2f);
						bleedSprites[1].setVisible(true);

						defenser.doAction(AvatarAction.cry);

						if (enemyLeftHp <= 0) {
							defCtn.registerEntityModifier(defDieOut);
						} else {
							defCtn.registerEntityModifier(defShake);
						}

						// 伤害显示
						AndviewContainer lifeView = FlopBattleHeroCard.createLife(selfHitDamage, false);
						currentLifeView = lifeView;
						lifeView.setScale(3f);
						// The damage on the enemy is shown near its side at HERO_POS[1].
						lifeView.setPosition(HERO_POS[1]
								- (lifeView.getWidth() * 2f),
								230f
										- (lifeView.getHeight() * 2f));
						attachChild(lifeView);
					}
				}), new MoveByModifier(0.1f, -_d * moveMid, -15, new ModifierListener() {
					@Override
					public void modifierFinished() {
						bleedSprites[1].setVisible(false);
						bleedSprites[2]
								.setPosition(
										BLEED_POS[1] - bleedSprites[2].getWidth()
												/ 2f,
										attacker.getY()
												+ attacker.getHeight() * 0.8f
												/ 2f
												- bleedSprites[2].getHeight()
												/ 2f);
						bleedSprites[2].setVisible(true);
					}
				}), new MoveByModifier(0.1f, -_d * moveMid, 15, new ModifierListener() {
					@Override
					public void modifierFinished() {
						bleedSprites[2].setVisible(false);
						bleedSprites[3]
								.setPosition(
										BLEED_POS[1] - bleedSprites[3].getWidth()
												/ 2f,
										attacker.getY()
												+ attacker.getHeight() * 0.8f
												/ 2f
												- bleedSprites[3].getHeight()
												/ 2f);
						bleedSprites[3].setVisible(true);
					}
				}), new MoveByModifier(0.1f, -_d * 0.05f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						bleedSprites[3].setVisible(false);
					}
				}), new MoveByModifier(0.05f, -_d * 0.05f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_FLY);
						// 灰尘
						for (int i = 0; i < dustSprites.length; i++) {
							dustSprites[i].setFlippedHorizontal(true);
						}
						dustSprites[0].setPosition(atkCtn.getX() + attacker.getX() + attacker.getWidth() * 0.8f - dustSprites[0].getWidth() - 10, defenser.getY() + defenser.getHeight() * 0.8f - dustSprites[0].getHeight() * 0.4f);
						dustSprites[0].setVisible(true);
					}
				}), new MoveByModifier(0.1f, -_d * 0.2f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						setSameCenter(dustSprites[1], dustSprites[0]);
						dustSprites[1].setVisible(true);
						dustSprites[0].setPosition(dustSprites[0].getX() - _d * moveMid * 2.8f, dustSprites[0].getY());
					}
				}), new MoveByModifier(0.1f, -_d * 0.2f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						setSameCenter(dustSprites[2], dustSprites[1]);
						dustSprites[2].setVisible(true);
						setSameCenter(dustSprites[1], dustSprites[0]);
						dustSprites[0].setPosition(dustSprites[0].getX() - _d * moveMid * 2.8f, dustSprites[0].getY());
					}
				}), new MoveByModifier(0.05f, -moveMid * _d, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[0].setVisible(false);
						setSameCenter(dustSprites[2], dustSprites[1]);
						setSameCenter(dustSprites[1], dustSprites[0]);
					}
				}), new MoveByModifier(0.05f, -moveMid * _d, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[1].setVisible(false);
						setSameCenter(dustSprites[2], dustSprites[1]);
					}
				}), new MoveByModifier(0.05f, -moveMid * _d, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[2].setVisible(false);
						attacker.doAction(AvatarAction.stop);
					}
				}), new DelayModifier(0.25f));

		final int capturedSkillIndex = enemySkillIndex;

		// Decides the rest of the round: an enemy skill plays after both cards return; a living
		// enemy strikes back with defForward; a dead one is replaced by eIndex2, which fades in
		// over 0.3 s and then strikes; with all enemies dead the cards return and the battle ends
		// as a win.
		atkForward.addModifierListener(new ModifierListener() {
			@Override
			public void modifierFinished() {
				// 更新敌方军队血量显示
				if (enemyLeftHp <= 0) {
					updateEnemyArmyBarWidth();
				}

				if (capturedSkillIndex != -1) {
					// 第二步: 攻击方英雄退场
					goBackHome2(sIndex, eIndex1);
					// 第三步: 受击方受击
					mEnemyHeroCards.get(eIndex1).attacked(
							selfHitDamage,
							true, enemyLeftHp);
					// 第四步: 释放技能
					enemyReleaseSkill(capturedSkillIndex);
				} else if (enemyLeftHp > 0) {
					defCtn.registerEntityModifier(defForward);
					defenser.doAction(AvatarAction.attack);
				} else if (!getIfWin(false)
						&& mEnemyTotalArmy > 0) {
					// 敌方换人
					AndLog.d("FlopBattleAndViewContainer", "换人");
					// 隐藏守方
					GameContext.getEngine().runOnUpdateThread(
							new Runnable() { // 要修改游戏UI，runOnUpdateThread
								@Override
								public void run() {
									// Swap on the update thread: the dead avatar leaves, its card
									// returns showing the damage, the next enemy's card vanishes
									// and its avatar fades in before defForward starts.
									defenser.detachSelf();
									// 英雄卡片显现
									mEnemyHeroCards
											.get(eIndex1)
											.registerEntityModifier(getHeroCardAppearModifier(mEnemyHeroCards
													.get(eIndex1)));
									mEnemyHeroCards.get(eIndex1).attacked(
											selfHitDamage,
											true,
											enemyLeftHp);
									// 英雄卡片隐藏
									mEnemyHeroCards
											.get(eIndex2)
											.registerEntityModifier(getHeroCardDisappearModifier(mEnemyHeroCards
													.get(eIndex2)));
									// 耗时0.3s
									defenser = getAvatar(
											eIndex2 + 5,
											avatarScale);
									// The replacement is centred on HERO_POS[1] using its scaled
									// size, unlike the fixed offsets used for the first pair.
									defenser
											.setPosition(
													HERO_POS[1]
															- defenser
																	.getWidth()
															* 0.8f
															/ 2,
													HERO_POS[2]
															- defenser
																	.getHeight()
															* 0.8f);
									defenser.registerEntityModifier(
											new AlphaModifier(
													0.3f,
													0f,
													1f,
													new ModifierListener() {
														@Override
														public void modifierFinished() {
															defCtn.registerEntityModifier(defForward);
														}
													}));
									defenser.setFlippedHorizontal(true);
									defCtn.attachChild(defenser);
								}
							});
				} else {
					// 英雄卡片显现
					mSelfHeroCards
							.get(sIndex)
							.registerEntityModifier(getHeroCardAppearModifier(mSelfHeroCards
									.get(sIndex)));
					mEnemyHeroCards
							.get(eIndex1)
							.registerEntityModifier(getHeroCardAppearModifier(mEnemyHeroCards
									.get(eIndex1)));
					// 受击方受击
					mEnemyHeroCards.get(eIndex1).attacked(
							selfHitDamage,
							true, enemyLeftHp);
					if (enemyLeftHp <= 0) {
						updateSelfArmyBarWidth();
					}
					GameContext.getEngine().runOnUpdateThread(
							new Runnable() { // 要修改游戏UI，runOnUpdateThread
								@Override
								public void run() {
									attacker.detachSelf();
								}
							});
					// byArmy is true when some enemy hero still lives, so the enemy ran out of
					// army.
					delayBattleEnd(0.5f, true, !getIfWin(false));
				}
			}
		});
		atkCtn.registerEntityModifier(atkForward);

		// After the counter: avatars leave, cards return showing their damage, and either the
		// round ends through AISystem.onRoundOver with the enemy bonus cleared, or the battle ends
		// as a loss.
		defForward.addModifierListener(new ModifierListener() {
			@Override
			public void modifierFinished() {
				GameContext.getEngine().runOnUpdateThread(new Runnable() { // 要修改游戏UI，runOnUpdateThread
							@Override
							public void run() {
								attacker.detachSelf();
								defenser.detachSelf();
							}
						});
				// 攻击方英雄卡片显现
				mSelfHeroCards
						.get(sIndex)
						.registerEntityModifier(
								getHeroCardAppearModifier(mSelfHeroCards.get(sIndex)));
				// 英雄卡片显现
				if (enemyLeftHp > 0) {
					mEnemyHeroCards
							.get(eIndex1)
							.registerEntityModifier(
									getHeroCardAppearModifier(mEnemyHeroCards
											.get(eIndex1)));
				} else {
					mEnemyHeroCards
							.get(eIndex2)
							.registerEntityModifier(
									getHeroCardAppearModifier(mEnemyHeroCards
											.get(eIndex2)));
				}
				// 敌方英雄卡片受击
				if (enemyLeftHp > 0) {
					mEnemyHeroCards.get(eIndex1).attacked(
							selfHitDamage, true, enemyLeftHp);
				}
				// 受击方受击
				mSelfHeroCards.get(sIndex).attacked(
						enemyHitDamage, false, selfLeftHp);
				if (selfLeftHp <= 0) {
					// 更新自己方军队血量显示
					updateSelfArmyBarWidth();
				}

				// enemyWins was decided before the animation; a self army of zero also ends the
				// battle.
				if (!enemyWins && mSelfTotalArmy > 0) {
					mLastTouchTime = System.currentTimeMillis();
					AISystem.getInstance().onRoundOver();

					// 敌方攻击加成清零
					mEnemyAtkExternal = 0;
				} else {
					delayBattleEnd(0.3f, false, !enemyWins);
				}
				AndLog.d("FlopBattleAndViewContainer", "WAWA, A ROUND ALMOST ENDS!");
			}
		});

		// Attack actions start as each wait ends, so each avatar swings just before it dashes.
		delayTilAtkFwd.addModifierListener(new ModifierListener() { // 攻击方
					@Override
					public void modifierFinished() {
						attacker.doAction(AvatarAction.attack);
					}
				});
		delayTilAtkBack.addModifierListener(new ModifierListener() { // 受击方
					@Override
					public void modifierFinished() {
						defenser.doAction(AvatarAction.attack);
					}
				});

		// Unflipped for the self dash; defForward flips them again when it fires.
		for (int i = 0; i < groundClashSprites.length; i++) {
			groundClashSprites[i].setFlippedHorizontal(false);
		}
	}
	
	/**返回选中的武将精灵（用来获得更多属性）*/
	private AvatarSprite getAvatar(int indexAvatar, float scale) {
		
		// Maps 0 to 4 to self avatars and 5 to 9 to enemy avatars, applies the scale and stops any
		// running action.
		AvatarSprite sprite;
		if (indexAvatar >= 5) {
			sprite = enemyHeros.get(indexAvatar - 5);
		} else {
			sprite = ourHeros.get(indexAvatar);
		}

		sprite.setScale(scale);
		sprite.doAction(AvatarAction.stop);
		return sprite;

	}
	
	/** OwnStarNum change*/
	private void offsetSelfStarNum(int offsetStarNum) {
		// Adds to both the shown number and mSelfStarCount, each clamped at 0 separately, so the
		// two can differ. Then the counter pulses and the shown value is sent with
		// fight_star_num_change. Example: shown 8 with an offset of -11 gives 0.
		int newStarNum = mSelfArmyStarCount.getNumber() + offsetStarNum;
		mSelfStarCount += offsetStarNum;
		if (newStarNum < 0) {
			newStarNum = 0;
		}
		if (mSelfStarCount < 0) {
			mSelfStarCount = 0;
		}
		mSelfArmyStarCount.setNumber(NumberEntity.Color.pink, newStarNum);

		mSelfArmyStarCount.registerEntityModifier(new SequenceEntityModifier(
				new ScaleAtModifier(0.3f, 1f, 1.2f, mSelfArmyStarCount
						.getWidth() / 2,
						mSelfArmyStarCount.getHeight() / 2),
				new ScaleAtModifier(0.3f, 1.2f, 1f, mSelfArmyStarCount
						.getWidth() / 2,
						mSelfArmyStarCount.getHeight() / 2)));
		

		GameContext.getGameEventDispatcher().dispatchEvent(
				GameEvent.fight_star_num_change, newStarNum);
	}
	
	/** EnemyStarNum change*/
	private void setEnemyStarNum(int newStarNum) {
		// Shows newStarNum clamped at 0, right-aligned at x 643, with a pulse. mEnemyStarCount is
		// not written here, so callers set it first.
		if (newStarNum < 0) {
			newStarNum = 0;
		}
		mEnemyArmyStarCount.setNumber(NumberEntity.Color.pink, newStarNum);
		mEnemyArmyStarCount.setPosition(643 - mEnemyArmyStarCount.getWidth(), 88);
		 mEnemyArmyStarCount.registerEntityModifier(new SequenceEntityModifier(
					new ScaleAtModifier(0.3f, 1f, 1.2f, mEnemyArmyStarCount.getWidth() / 2,
							mEnemyArmyStarCount.getHeight() / 2),
					new ScaleAtModifier(0.3f, 1.2f, 1f, mEnemyArmyStarCount.getWidth() / 2,
							mEnemyArmyStarCount.getHeight() / 2)));
	}
	
	/**
	 * Builds or reuses the five enemy cards. The singleton keeps cards between battles; a cached
	 * card is re-inited, a missing one is built and attached. Filled slots get the figure, avatar
	 * and life; empty slots a blank card. A newly built card whose figure has no life is marked
	 * dead.
	 */
	private void showEnemyAvaterFigureAndLegatus() {
		for (int i = 0; i < 5; i++) {
			FlopBattleHeroCard heroCard=null;
			// An existing card at this slot is re-inited rather than rebuilt.
			if (mEnemyHeroCards.size() != 0 && mEnemyHeroCards.size() > i) {//从缓存取敌方卡牌
				heroCard=mEnemyHeroCards.get(i);
			}
			if (i < mEnemyAvatarFigures.size()) {
				final int temp = i;
				boolean isChief;
				// The chief is the figure whose user ID equals the map player's.
				if (mEnemyAvatarFigures.get(i).getUser().getID() == mMapPlayer
						.getUser().getID()) {
					isChief = true;
				} else {
					isChief = false;
				}
				AvatarSprite sprt = null;
				if (i < enemyHeros.size()) {
					sprt = enemyHeros.get(i);
				}
				// First battle lives are fixed: 200 for slot 0 and 140 for the others.
				int lif = mEnemyAvatarFigures.get(i).getAttrib(Player.Attrib.life);
				if (isFirstBattle) {//首次战斗
					if (i == 0) {
						lif = 200;
					} else {
						lif = 140;
					}
				}
				if (heroCard == null) {//没有武将卡牌，就创建
					heroCard = new FlopBattleHeroCard(
							90, 91, isChief,
							sprt, lif, false, mFightScene,
							mEnemyAvatarFigures.get(i));
					// Taps on an enemy card go to heroCardClicked with its slot.
					heroCard.setTouchEventListener(new TouchEventListener() {
						@Override
						public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX, float pTouchAreaLocalY,
								AndView pTouchedEntity) {
							if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
								heroCardClicked(false, temp);
							}
							return true;
						}
					});
					if (mEnemyAvatarFigures.get(i).getAttrib(Player.Attrib.life) <= 0 ) {// enemy's hero is died
						AndLog.w("FlopBattleAndViewContainer", "enemy " + i + " has no life in init()!");
						mEnemyHeroLived.set(i, false);
					}
					
					mEnemyHeroCards.add(heroCard);
					mBackGroundSprite.attachChild(heroCard);
				} else {
					heroCard.init(isChief, sprt, lif,false,
							mFightScene, mEnemyAvatarFigures.get(i));
					if (heroCard.getTouchEventListener() == null) {
						heroCard.setTouchEventListener(new TouchEventListener() {
							@Override
							public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
									float pTouchAreaLocalX, float pTouchAreaLocalY,
									AndView pTouchedEntity) {
								if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
									heroCardClicked(false, temp);
								}
								return true;
							}
						});
					}
					AndLog.d("herocard", "从缓存读敌人卡牌（有人物)" + i);
				}
			} else {//显示敌方的空位置
				if (heroCard == null) {
					heroCard = new FlopBattleHeroCard(
							90, 91, false, null, 0,false,
							mFightScene, null);
					
					mEnemyHeroCards.add(heroCard);
					mBackGroundSprite.attachChild(heroCard);
				} else {
					heroCard.init(false, null, 0,false,
							mFightScene, null);
					AndLog.d("herocard", "从缓存读敌人卡牌（没人物)" + i);
				}
			}
			// Column x 702, y = 9 + 92 i.
			heroCard.setPosition(702, 9 + i * 91 + i * 1);
		}
	}
	
	/**
	 * The first battle builds a chief card with 400 life at the top and four empty cards, then
	 * returns. Otherwise, as on the enemy side, cached cards are reused, the player's own figure
	 * is chief, and a figure with no total life is marked dead.
	 */
	private void showSelfAvaterFigureAndLegatus() {
		
		if (isFirstBattle) {//首次战斗
			
			AvatarSprite ourhero1 =ourHeros.get(0);
			FlopBattleHeroCard herocard = new FlopBattleHeroCard(
					90, 91, true, ourhero1,
					400,true, mFightScene,
					mSelfAvatarFigures.get(0));
			herocard.setPosition(8, 9);
			mBackGroundSprite.attachChild(herocard);
			
			mSelfHeroCards.add(herocard);
			
			
			for (int i = 1; i < 5; i++) {//显示己方的空位置
				FlopBattleHeroCard herocard1 = new FlopBattleHeroCard(
						90, 91, false, null, 0,true,
						mFightScene, null);
				herocard1.setPosition(8, 9 + i * 91 + i * 1);
				mBackGroundSprite.attachChild(herocard1);
				mSelfHeroCards.add(herocard1);
			}
			
			return;
		}
		
		for (int i = 0; i < 5; i++) {
			final int temp = i;
			FlopBattleHeroCard herocard=null;
			if (mSelfHeroCards.size() != 0 && mSelfHeroCards.size() > i) {//从缓存取己方卡牌
				herocard=mSelfHeroCards.get(i);
			}
			if (i < mSelfAvatarFigures.size()) {//有玩家的话，显示玩家小人
				boolean isChief;
				if (mSelfAvatarFigures.get(i).getUser().getID() == GameContext.getUser().getID()) {
					isChief = true;
				} else {
					isChief = false;
				}
				AvatarSprite sprt = null;
				if (i < ourHeros.size()) {
					sprt = ourHeros.get(i);
				}
				// Self cards start at the total life from getTotalAttrib.
				int lif = mSelfAvatarFigures.get(i).getTotalAttrib(Player.Attrib.life);
				AndLog.d("FlopBattleAndViewContainer", "self" + i + ": life=" + lif);
				if (herocard == null) {
					herocard = new FlopBattleHeroCard(
							90, 91, isChief,
							sprt, lif, true, mFightScene,
							mSelfAvatarFigures.get(i));
					herocard
					.setTouchEventListener(new TouchEventListener() {
						@Override
						public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX, float pTouchAreaLocalY,
								AndView pTouchedEntity) {
							if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
								heroCardClicked(true, temp);
							}
							return true;
						}
					});
					mSelfHeroCards.add(herocard);
					mBackGroundSprite.attachChild(herocard);
				} else {
					herocard.init(isChief, sprt,
							lif, true, mFightScene,
							mSelfAvatarFigures.get(i));
					AndLog.d("herocard", "从缓存读自己卡牌（有人物)" + i);
				}
				
				if (mSelfAvatarFigures.get(i).getTotalAttrib(Player.Attrib.life) <= 0) {
					AndLog.w("FlopBattleAndViewContainer", "selfavatar " + i + " has no life in init()!");
					mSelfHeroLived.set(i, false);
				}

			} else {//没有玩家，显示空位置
				if (herocard == null) {
					herocard = new FlopBattleHeroCard(
							90, 91, false, null, 0,true,
							mFightScene, null);
					herocard
					.setTouchEventListener(new TouchEventListener() {
						@Override
						public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX, float pTouchAreaLocalY,
								AndView pTouchedEntity) {
							if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
								heroCardClicked(true, temp);
							}
							return true;
						}
					});
					mSelfHeroCards.add(herocard);
					mBackGroundSprite.attachChild(herocard);
				} else {
					herocard.init(false, null,
							0, true, mFightScene,
							null);
					AndLog.d("herocard", "从缓存读自己卡牌（没人物)" + i);
				}
			}
			
			herocard.setPosition(8, 9 + i * 91 + i * 1);
		}
	}
	
	/**
	 * Routes taps on hero cards by mState: 0 shows info prompts or opens the skill panel, 1
	 * toggles enemy targets for a skill whose target type is 1, 2 toggles self targets. Every tap
	 * restarts the idle timer and hides the click hint.
	 */
	private void heroCardClicked(final boolean isSelfHero, final int indexOfGroup) {
		lastClickHeroIndex = indexOfGroup;
		showLongTimeNoTouchPrompt(false);
		if (isSelfHero) {
			/** ******************************************************* click self hero********************************************************************************** */
			if (isFirstBattle && indexOfGroup == 0) {
				showClickHeroCardHint(0, false);
			}
			showClickHeroCardHint(0, false);

			if (mState == 0) {

				// empty card
				if (indexOfGroup >= mSelfHeroLived.size()) {
					// Slots past the figure list are empty and only show a prompt.
					if (mEmptyHeroCardPrompt == null) {
						mEmptyHeroCardPrompt = FightUtiles.createEmptyHeroCardPrompt();
					}
					mEmptyHeroCardPrompt.setPosition(103, mSelfHeroCards.get(indexOfGroup).getY());
					mEmptyHeroCardPrompt.show();
				}
				// can use skill assistant(有技能点数，并且不是主角)
				else if (mSelfHeroCards.get(indexOfGroup).getSkillEnable()) {

					// Opening the panel removes the skill tip, and state 1 lets enemy cards be
					// chosen as targets.
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						public void run() {
							if (skillTip != null) {
								skillTip.detachSelf();
								skillTip = null;
							}
						}
					});

					selfHeroSkillAttackBefore(indexOfGroup);
					mState = 1;
				}
				// leader
				else if (indexOfGroup == chiefIndex) {
					// The chief card shows its info prompt; its position is set only when the
					// prompt is first built.
					if (mAvatarHeroCardPrompt == null) {
						mAvatarHeroCardPrompt = FightUtiles.createAvatarHeroCardPrompt();
						mAvatarHeroCardPrompt.setPosition(103, mSelfHeroCards.get(indexOfGroup).getY());
					}
					mAvatarHeroCardPrompt.show();
				}
				// 有的技能点数，无法释放
				else if (mSelfHeroCards.get(indexOfGroup).hasSkill()
						&& !mSelfHeroCards.get(indexOfGroup).isDied()) {
					
					// A card that has a skill but cannot use it now gets a toast.
					GameContext.toast("星星（技能点）不足，无法释放技能");
				}
				// 沒有技能，不用管
			}

			// IDLE结束
			// 如果第二次点击同一个已经选择了的目标，去掉该目标
			else if (mState == 2) {

				if (!mSelfHeroCards.get(indexOfGroup).isDied()) {
					if (mSelfHeroCards.get(indexOfGroup).getSelected()) {//本来是选中的，点了之后就变成了不选中
						// Removing by Byte object drops that value, not the element at that
						// position.
						mSelectedTargets.remove(Byte.valueOf((byte) indexOfGroup));
						mSelfHeroCards.get(indexOfGroup).setSelected(false);
					} else {//本来是不选中的，点了之后就变成选中了
						mSelectedTargets.add((byte) indexOfGroup);
						mSelfHeroCards.get(indexOfGroup).setSelected(true);
					}
				}
			}

			/** ******************************************************* click enemy hero********************************************************************************** */
		} else {
			if (mState == 1) {
				if (!mEnemyHeroCards.get(indexOfGroup).isDied()) {
					AndLog.d("FlopBattleAndViewContainer", "hero click=1");
					boolean matchAttack = false;
					// Target type 1 in the skill table lets enemy cards be picked by hand.
					if (mSkillAndPropTable.getTarget(mAssistantsTable.getAssistantSkill(mSelfAssistantSkillShow.getAssistantID()))[0] == 1) {
						matchAttack = true;
					}
					if (matchAttack) {
						if (mEnemyHeroCards.get(indexOfGroup).getSelected()) {
							// indexOf gives the position, so remove(int) drops that element.
							mSelectedTargets.remove(mSelectedTargets.indexOf((byte) indexOfGroup));
							mEnemyHeroCards.get(indexOfGroup).setSelected(false);
						} else {
							mSelectedTargets.add((byte) indexOfGroup);
							mEnemyHeroCards.get(indexOfGroup).setSelected(true);
						}
					}
				}

			} else {
				// Outside the panel, a living enemy card shows a prompt with its army; the prompt
				// and number are built once and updated each time.
				if (indexOfGroup < mEnemyAvatarFigures.size() && !mEnemyHeroCards.get(indexOfGroup).isDied()) {
					AndLog.d("FlopBattleAndViewContainer", "hero click=2");
					if (mEnemyHeroCardPrompt == null) {
						mEnemyHeroCardPrompt = FightUtiles.createEnemyHeroCardPrompt();
						mEnemyArmyNumInPrompt = new NumberEntity(NumberEntity.Color.blue,
								mEnemyAvatarFigures.get(indexOfGroup).getAttrib(Player.Attrib.army), false);
						mEnemyArmyNumInPrompt.setPosition(103, 43);
						mEnemyHeroCardPrompt.attachChild(mEnemyArmyNumInPrompt);
					}
					mEnemyArmyNumInPrompt.setNumber(NumberEntity.Color.blue,
							mEnemyAvatarFigures.get(indexOfGroup).getAttrib(Player.Attrib.army));
					mEnemyHeroCardPrompt.setPosition(399, mEnemyHeroCards.get(indexOfGroup).getY());
					mEnemyHeroCardPrompt.show();
				}
			}
		}
	}
	
	/**
	 * Removes both avatars and brings both cards back on the update thread; normalAtkAnim uses it
	 * before an enemy skill.
	 */
	private void goBackHome2(final int selfIdx, final int enemyIdx) {
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			public void run() {
				attacker.detachSelf();
				defenser.detachSelf();
				
				mSelfHeroCards.get(selfIdx).registerEntityModifier(
						getHeroCardAppearModifier(mSelfHeroCards.get(selfIdx)));
				mEnemyHeroCards.get(enemyIdx).registerEntityModifier(
						getHeroCardAppearModifier(mEnemyHeroCards.get(enemyIdx)));
			}
		});
	}

	/**
	 * Opens the skill panel for a self card: stores the caster in mSkillAssistantIndex and shows
	 * its skill level and experience, taken from the figure in the first battle and from the
	 * assistants database otherwise.
	 */
	private void selfHeroSkillAttackBefore(int indexOfGroup) {
		
		GuideSystem.getInstance().update();
		GuideSystem.getInstance().show();
		
		clearExpress(true);
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_CG);//播放Cg音效
		mSkillAssistantIndex = indexOfGroup;
		int[] assistantLvAndExp = GameContext.getAssistantsDatabase().getAssistantSkillLevelAndExp((int) mSelfAvatarFigures.get(indexOfGroup).getUser().getID());//查询当前将领技能等级和经验
		if (isFirstBattle) {
			mSelfAssistantSkillShow.showAssistantSkill((int) mSelfAvatarFigures.get(indexOfGroup).getUser().getID(),
					mSelfAvatarFigures.get(indexOfGroup).getAttrib(Player.Attrib.level), ((AssistantFigure) mSelfAvatarFigures.get(indexOfGroup)).getmSkillLevel(),
					((AssistantFigure) mSelfAvatarFigures.get(indexOfGroup)).getmCurrentSkillExperence(), false, false);
		} else {
			mSelfAssistantSkillShow.showAssistantSkill((int) mSelfAvatarFigures.get(indexOfGroup).getUser().getID(),
					mSelfAvatarFigures.get(indexOfGroup).getAttrib(Player.Attrib.level), assistantLvAndExp[0], assistantLvAndExp[1], false, false);
		}
		
		
		mSelfAssistantSkillShow.setVisible(true);
		// unregisterAllTouchArea does not list the panel, so after it the panel and the two
		// buttons are the only touch areas left.
		registerTouchArea(mSelfAssistantSkillShow);
		
		unregisterAllTouchArea();
		
	}
	
	/**
	 * Finishes a skill release: removes the caster avatar, applies the damage and chooses the next
	 * step. It only acts while the current scene is a FightScene in the fighting state, so a call
	 * after the battle is ignored.
	 */
	public void goBackHome(boolean isSkillAttack, final boolean isSelfAttack) {
		AndLog.d("FlopBattleAndViewContainer", "IsSkillAttack:"+isSkillAttack+"   IsSelfAttack:"+isSelfAttack);
		if (!(GameContext.getEngine().getScene() instanceof FightScene)
				|| FightScene.getInstance().getState() != FightScene.State.fighting) {
			return;
		}
		AndLog.d("FlopBattleAndViewContainer", "GO BACK HOME");
		// Clears the open count so the next flip round can take two cards.
		openCardsNum = 0;

		if (!isSkillAttack) {
			AndLog.w("FlopBattleAndViewContainer", "unexpected gohome action!");
		} else {
			if (mAttackerAvatarSprite != null) {
				mAttackerAvatarSprite.setGoHomeListener(null);
			}
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					if (mAttackerAvatarSprite != null) {
						mAttackerAvatarSprite.detachSelf();
					}
				}
			});
			if (isSelfAttack) {
				if (mEnemy.getAvatarFigure().getUser().getNickName().equals("张梁")) {
					LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(),(byte)9);
				}
				mSelfHeroCards.get(mSkillAssistantIndex).registerEntityModifier(
						getHeroCardAppearModifier(mSelfHeroCards.get(mSkillAssistantIndex)));

				// Damage applies now, after the animation, so bars and cards change when the
				// effect lands.
				skillAttack(true, mSelfAssistantSkillShow.getSkillDemage(false));
				
				boolean isWin = getIfWin(false);
				// 敌方未死完并且未决胜负，则敌方开始攻击
				if (mEnemyTotalArmy > 0 && !isWin) {
					// Enemy to act: with a higher XG it gets a new round and attacks or casts 1 s
					// later; otherwise after 0.8 s it casts a skill or strikes back with
					// enemyReattack.
					if(mSelfXGValue < mEnemyXGvalue){
						AndLog.d("FlopBattleAndViewContainer","RoundOVerEnemyFightBack");
						mLastTouchTime = System.currentTimeMillis();
						mIsSelfSkillAttack = false;
						roundStartAnimation();
						mEnemyAtkExternal = 0;
						// The delay runs on this container's own clock.
						getInstance().registerEntityModifier(new DelayModifier(1.f, 
								new IEntityModifier.IEntityModifierListener() {
									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier,
											IEntity pItem) {
										
									}

									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier,
											IEntity pItem) {
										int enemyIndex = getEnemySkillIndex();
										if(enemyIndex == -1){
											enemyNormalAttack();
										} else {
											enemyReleaseSkill(enemyIndex);
										}
									}
								}
							)
						);
					} else {
						AndLog.d("FlopBattleAndViewContainer","EnemyFightBack");
						// 不是正在攻击的可用敌方战术卡片的索引
						int eIndx = getEnemySkillIndex(); 
						//敌方未正在使用的卡片
						if(eIndx != -1){
							final int index = eIndx;
							IEntityModifier dmod = new DelayModifier(.8f, new ModifierListener() {
								@Override
								public void modifierFinished() {
									enemyReleaseSkill(index);
								}

							});
							mBackGroundSprite.registerEntityModifier(dmod);
						} else {
							//播放完效果延迟再攻击，故要用到delayModifier
							IEntityModifier dmod = new DelayModifier(.8f, new ModifierListener() {
								@Override
								public void modifierFinished() {
									enemyReattack();		
								}
							});
							mBackGroundSprite.registerEntityModifier(dmod);
						}					
					}

				} else {
					delayBattleEnd(0.5f, true, !isWin);
				}
			} else {
				mEnemyHeroCards.get(mSkillAssistantIndex).registerEntityModifier(
								getHeroCardAppearModifier(mEnemyHeroCards.get(mSkillAssistantIndex)));

				// Stage, gold or pearl activity and tower fights read enemy skill data in stage
				// form.
				if(mFightScene.getMapPlayer().getIsFromStage()|| mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity() || mFightScene.getMapPlayer().getIsFromClimbTowerActivity()){
					skillAttack(false, mEnemyAssistantSkillShow.getSkillDemage(true));
				}else{
					skillAttack(false, mEnemyAssistantSkillShow.getSkillDemage(false));
				}

				refreshHeroCardExpress();
				boolean isWin = getIfWin(true);
				if (mSelfTotalArmy > 0 && !isWin) {	// 未决胜负
					mLastTouchTime = System.currentTimeMillis();	
					
					// Under entrust the self hero advances after 0.5 s and the round ends; manual
					// play with the enemy first restores touch and ends it at once; with self
					// first a new round starts.
					if (AISystem.getInstance().isEntrusted()) {
						// AI 操作
						FlopBattleAndViewContainer.getInstance().registerEntityModifier(new DelayModifier(.5f, 
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier,
										IEntity pItem) {
									
								}
								
								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier,
										IEntity pItem) {
									mSelfHeroToWarIndex = calcNextSelfHero(mSelfHeroToWarIndex);
									AISystem.getInstance().onRoundOver();
								}
							}
						));
					} else if (mSelfXGValue < mEnemyXGvalue) {
						registerAllTouchArea();
						mSelfHeroToWarIndex = calcNextSelfHero(mSelfHeroToWarIndex);
						AISystem.getInstance().onRoundOver();
					} else {
						roundStartAnimation();
						AISystem.getInstance().onRoundOver();
					}
					
					mEnemyAtkExternal = 0;
					
				} else { // 决胜负
					delayBattleEnd(0.5f, false, !isWin);
				}
			}
		}
	}
	
	/**
	 * enemy releases an assistant skill
	 * @param index index of the enemy assistant in mEnemyAvatarFigures
	 */
	private void enemyReleaseSkill(final int index){
		// Shows the enemy skill panel for 4 s, then selects targets, pays the star cost and plays
		// the skill. Stage-type fights derive the skill level from the hero level: level 27 gives
		// round(2.7) = 3, and any level up to 10 gives 1; other fights use the figure's own skill
		// level.
		isAnimating = true;
		unregisterAllTouchArea();
		
		mSkillAssistantIndex = index;
		//中间变量，参数传递作用
		final int enemyIndex = index;
		//获取敌方assistantID
		int assistantID = (int) mEnemyAvatarFigures.get(enemyIndex).getUser().getID();
		//获取敌方assistant的等级
		int assistantLevel = mEnemyAvatarFigures.get(enemyIndex).getAttrib(Player.Attrib.level);
		int assistantSkillLevel = 0;
		AndLog.d("FlopBattleAndViewContainer", "AssistantIndex:"+index+"AssistantLevel:"+assistantLevel);
		AndLog.d("FlopBattleAndViewContainer","enemyIndex=" + enemyIndex + ", assistantID: " + assistantID);
		if(mFightScene.getMapPlayer().getIsFromStage()|| mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity() || mFightScene.getMapPlayer().getIsFromClimbTowerActivity()){
			if((float)assistantLevel / 10f <= 1){
				assistantSkillLevel = 1;
			} else if((float)assistantLevel / 10f > 1){
				assistantSkillLevel = Math.round((float)assistantLevel / 10f);
			}
			mEnemyAssistantSkillShow.showAssistantSkill(assistantID,assistantLevel,assistantSkillLevel,0,true,true);
			String npcSkillID = GameContext.getStageConfigDatabase().getNpcSkillID(assistantID);
			// The star cost is the first entry of the skill's cost row.
			starCost = mSkillAndPropTable.getStarCost(npcSkillID)[0];
		}else{
			mEnemyAssistantSkillShow.showAssistantSkill(assistantID,assistantLevel,((AssistantFigure)mEnemyAvatarFigures.get(enemyIndex)).getmSkillLevel(),0,false,true);
			String npcSkillID = mAssistantsTable.getAssistantSkill(assistantID);
			starCost = mSkillAndPropTable.getStarCost(npcSkillID)[0];
		}
		mEnemyAssistantSkillShow.setVisible(true);
		
		AndLog.d("skill show","starcost:"+starCost);
		// A zero-distance move of 4 s serves as the display timer.
		IEntityModifier modifier = new MoveByModifier(4, 0, 0);
		modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				mEnemyAssistantSkillShow.setVisible(false);
				
				int[][] data;
				if(mFightScene.getMapPlayer().getIsFromStage() || mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity() || mFightScene.getMapPlayer().getIsFromClimbTowerActivity()){
					AndLog.d("FlopBattleAndViewContainer", "FromStageOrActivity");
					data = mEnemyAssistantSkillShow.getSkillDemage(true);
				}else{
					data = mEnemyAssistantSkillShow.getSkillDemage(false);
				}
				// A single-target skill prefers the self card facing the caster's slot.
				selectTargetsEnemyWhenNoTargets(false,enemyIndex, data[0][0]);
				//敌方星宿值
				mEnemyStarCount = mEnemyStarCount - starCost;
				//更新敌方星宿值
				setEnemyStarNum(mEnemyStarCount);

				// By here the counted enemy stars have paid the cost and the display shows it;
				// kind 2 in row 0 plays the army form.
				if(data[0][1] == 2){
					AndLog.d("FlopBattleAndViewContainer","SKILL_TYPE_CHANGE_ARMY");
					if(mFightScene.getMapPlayer().getIsFromStage() || mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity() || mFightScene.getMapPlayer().getIsFromClimbTowerActivity()){
						AndLog.d("FlopBattleAndViewContainer", "HeroAttack");
						heroSkill(false, 2,true);
					}else{
						heroSkill(false, 2,false);
					}
				}else{
					AndLog.d("FlopBattleAndViewContainer","SKILL_TYPE_CHANGE_HP");
					if(mFightScene.getMapPlayer().getIsFromStage() || mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity() || mFightScene.getMapPlayer().getIsFromClimbTowerActivity()){
						heroSkill(false, 1,true);
					}else{
						heroSkill(false, 1,false);
					}
				}
				
				clearExpress(true);
				
			}
		});
		mEnemyAssistantSkillShow.registerEntityModifier(modifier);
	}
	
	
	/**
	 * activate the assistant's skill
	 * @param index of skill ticket, it is equal to indexof mSelfAvatarFigures
	 */
	private void selfReleaseSkill(int index){
		// Casts a self skill without the panel: the panel shows for 4 s, then stars are paid,
		// targets chosen with the caster's slot preferred, and the skill plays. mIsSelfSkillAttack
		// picks the target side: true targets the enemy.
		isAnimating = true;
		unregisterAllTouchArea();

		//这里的参数传递
		mSkillAssistantIndex = index;
		lastClickHeroIndex = index;
		
		int assistantID = (int)mSelfAvatarFigures.get(index).getUser().getID();
		//武将等级
		int assistantLevel = mSelfAvatarFigures.get(index).getAttrib(Player.Attrib.level);
		//从AssistantsDatabase中获得
		int [] skillLevelAndExp = GameContext.getAssistantsDatabase().getAssistantSkillLevelAndExp((int)mSelfAvatarFigures.get(index).getUser().getID());
		mSelfAssistantSkillShow.showAssistantSkill(assistantID,assistantLevel,skillLevelAndExp[0],skillLevelAndExp[1],false,true);
		mSelfAssistantSkillShow.setVisible(true);
		
		IEntityModifier modifier = new MoveByModifier(4, 0, 0);
		modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				mSelfAssistantSkillShow.setVisible(false);
				int heroIndex = lastClickHeroIndex;				
				// Stars are paid from the card's own cost when the panel closes.
				offsetSelfStarNum(-(mSelfHeroCards.get(mSkillAssistantIndex).getStarCost()));
				int[][] data = mSelfAssistantSkillShow.getSkillDemage(false);
				selectTargetsEnemyWhenNoTargets(mIsSelfSkillAttack,heroIndex, data[0][0]);
			    
				registerAllTouchArea();
				if(data[0][1] == 2){
					heroSkill(mIsSelfSkillAttack, 2,false);
				}else{
					heroSkill(mIsSelfSkillAttack, 1,false);
				}
				
				if(mIsSelfSkillAttack){
					for (int i = 0; i < mEnemyHeroCards.size(); i++) {
						mEnemyHeroCards.get(i).setSelected(false);
					}
				}else{
					for (int i = 0; i < mSelfHeroCards.size(); i++) {
						mSelfHeroCards.get(i).setSelected(false);
					}
				}
				
				// 可以再次点击卡片
				mState = 0;

			}
		});
		mSelfAssistantSkillShow.registerEntityModifier(modifier);
	}

	/**
	 * 敌方反击.
	 */
	private void enemyReattack() {
		// Enemy strike back after a self skill, with a newly rolled bonus. The attacker is the
		// enemy in the self caster's slot if alive, otherwise the first living enemy. Round 2 of
		// the first battle uses a fixed 165 damage. The outcome is applied first; the animation
		// then ends the round or the battle.
		unregisterAllTouchArea();
		isAnimating = true;

		final int elasticAtk = calcEnemyAtkEx();

		mEnemyAtkExternal = elasticAtk;
		showEnemyAtkExternalHint(false);

		final int sIndex = lastClickHeroIndex;
		// Example: self slot 2 with enemy 2 alive gives 1, and the next living after 1 is 2; with
		// enemy 2 dead, -1 leads to the first living slot.
		final int eIndexTmp = (sIndex < mEnemyHeroLived.size() && mEnemyHeroLived
				.get(sIndex)) ? (sIndex - 1) : -1;

		final int eIndex = calcNextEnemyHero((byte) eIndexTmp);
		AndLog.d("FlopBattleAndViewContainer", "reattack: sIndex=" + sIndex + ", eIndexTmp="
				+ eIndexTmp + ", eIndex=" + eIndex);

		int dam = calcAttackConsume(mEnemyAvatarFigures.get(eIndex),
				mSelfAvatarFigures.get(sIndex), elasticAtk, false);

		// 首场战斗第二回合使用固定伤害
		if (isFirstBattle && roundCount == 2) {
			dam = 165;
		}

		final int damage = dam;
		int leftHp = mSelfHeroCards.get(sIndex).getLife() - dam;
		if (leftHp <= 0) {
			mSelfTotalArmy -= mSelfAvatarFigures.get(sIndex).getTotalAttrib(
					Player.Attrib.army);
			mSelfHeroLived.set(sIndex, false);
		}

		// Decided before the animation starts.
		final boolean wins = getIfWin(true);

		mSelfHeroCards.get(sIndex).registerEntityModifier(
				getHeroCardDisappearModifier(mSelfHeroCards.get(sIndex)));
		mEnemyHeroCards.get(eIndex).registerEntityModifier(
				getHeroCardDisappearModifier(mEnemyHeroCards.get(eIndex)));

		// anim
		attacker = getAvatar(sIndex, 0.8f);
		if (atkCtn == null) {
			atkCtn = new AndviewContainer(800, 480);
			defCtn = new AndviewContainer(800, 480);
			attachChild(atkCtn);
			attachChild(defCtn);
		}
		defenser = getAvatar(eIndex + 5, 0.8f);

		// Both avatars are centred on HERO_POS by their scaled size.
		attacker.setPosition(HERO_POS[0] - attacker.getWidth() * 0.8f / 2,
				HERO_POS[2] - attacker.getHeight() * 0.8f);
		defenser.setFlippedHorizontal(true);
		defenser.setPosition(HERO_POS[1] - defenser.getWidth() * 0.8f / 2,
				HERO_POS[2] - defenser.getHeight() * 0.8f);
		atkCtn.setPosition(0, 0);
		defCtn.setPosition(0, 0);

		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				attacker.detachSelf();
				defenser.detachSelf();
				atkCtn.attachChild(attacker);
				defCtn.attachChild(defenser);
			}
		});

		// Same dash length as normalAtkAnim, or 10 px on a heavy overlap.
		float dist = defenser.getX() - attacker.getX()
				- attacker.getWidth() * 0.8f;
		AndLog.d("FlopBattleAndViewContainer", "dist=" + dist);
		if (dist < -100) {
			dist = 10;
		} else {
			dist = dist + 100;
		}

		IEntityModifier delm2 = new DelayModifier(0.75f);
		// The self avatar is knocked off to the left and up; the shake adds to zero in x and y.
		IEntityModifier dieOutm2 = new SequenceEntityModifier(
				new MoveByModifier(0.15f, -200, -250, new ModifierListener() {
					@Override
					public void modifierFinished() {
						GameContext.getEngine().runOnUpdateThread(
								new Runnable() {
									@Override
									public void run() {
										atkCtn.detachChild(attacker);
										atkCtn.setPosition(0, 0);
									}
								});
					}
				}));

		IEntityModifier shakem2 = new SequenceEntityModifier(
				new MoveByModifier(0.1f, -0.05f * dist, -15), new MoveByModifier(
						0.1f, -0.15f * dist, 10), new MoveByModifier(0.15f,
						0.2f * dist, 5));

		final float fdist = dist;
		IEntityModifier mvForwardm2 = new SequenceEntityModifier(
				delm2,
				new MoveByModifier(0.05f, 0.1f * fdist, 0, new ModifierListener() {
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_PREPARE);

						for (int i = 0; i < groundClashSprites.length; i++) {
							groundClashSprites[i].setFlippedHorizontal(true);
						}
						groundClashSprites[0].setPosition(
								defenser.getX() + defenser.getWidth() * 0.8f
										- groundClashSprites[0].getWidth() / 2,
								defenser.getY() + defenser.getHeight() * 0.8f
										- groundClashSprites[0].getHeight()
										+ 38);
						groundClashSprites[0].setVisible(true);
					}
				}),
				
				new DelayModifier(0.05f, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						groundClashSprites[0].setVisible(false);
						groundClashSprites[1].setPosition(
								defenser.getX() + defenser.getWidth() * 0.8f
										- groundClashSprites[1].getWidth() / 2,
								defenser.getY() + defenser.getHeight() * 0.8f
										- groundClashSprites[1].getHeight()
										+ 38);
						groundClashSprites[1].setVisible(true);
					}
				}),
				
				new MoveByModifier(0.05f, -0.1f * fdist, 0, new ModifierListener() {

					@Override
					public void modifierFinished() {
						groundClashSprites[1].setVisible(false);

						groundClashSprites[2].setPosition(
								defenser.getX() + defenser.getWidth() * 0.8f
										/ 2
										- groundClashSprites[2].getWidth()
										/ 2,
								defenser.getY() + defenser.getHeight() * 0.8f
										- groundClashSprites[2].getHeight()
										+ 38);
						groundClashSprites[2].setAlpha(0.59f);
						groundClashSprites[2].setVisible(true);
						groundClashSprites[2].registerEntityModifier(
								new MoveByModifier(0.15f, -fdist * 0.55f, 0, new ModifierListener() {
									
									@Override
									public void modifierFinished() {
										groundClashSprites[2].setVisible(false);
									}
								}));
					}
					
				}),
				

				new MoveByModifier(0.2f, -fdist * 0.95f, 0, new ModifierListener() {
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_BOMB);

						bleedSprites[0].setPosition(BLEED_POS[0]
								- bleedSprites[0].getWidth() / 2, defenser.getY()
								+ defenser.getHeight() * 0.8f / 2
								- bleedSprites[0].getHeight() / 2);
						bleedSprites[0].setVisible(true);
					}
				}),
				
				
				new MoveByModifier(0.05f, -fdist * 0.05f, 0, new ModifierListener() {
					@Override
					public void modifierFinished() {
						
						bleedSprites[0].setVisible(false);
						bleedSprites[1].setPosition(BLEED_POS[0]
								- bleedSprites[1].getWidth() / 2, defenser.getY()
								+ defenser.getHeight() * 0.8f / 2
								- bleedSprites[1].getHeight() / 2);
						bleedSprites[1].setVisible(true);

						attacker.doAction(AvatarAction.cry);

						if (leftHp <= 0) {
							// 挂了
							atkCtn.registerEntityModifier(dieOutm2);
						} else {
							atkCtn.registerEntityModifier(shakem2);
						}

						AndviewContainer lif = FlopBattleHeroCard.createLife(
								damage, false);
						currentLifeView = lif;
						lif.setScale(3);
						lif.setPosition(HERO_POS[0] + 18 - lif.getWidth() * 2,
								230 - lif.getHeight() * 2);
						attachChild(lif);
					}
				}),
				
				
				
				new MoveByModifier(0.1f, 0.1f * fdist, -15, new ModifierListener() {

					@Override
					public void modifierFinished() {
						bleedSprites[1].setVisible(false);

						bleedSprites[2].setPosition(BLEED_POS[0]
								- bleedSprites[2].getWidth() / 2, defenser.getY()
								+ defenser.getHeight() * 0.8f / 2
								- bleedSprites[2].getHeight() / 2);
						bleedSprites[2].setVisible(true);
					}
					
				}),
				
				
				
				new MoveByModifier(0.1f, 0.1f * fdist, 15, new ModifierListener()  {

					@Override
					public void modifierFinished() {
						bleedSprites[2].setVisible(false);

						bleedSprites[3].setPosition(BLEED_POS[0]
								- bleedSprites[3].getWidth() / 2, defenser.getY()
								+ defenser.getHeight() * 0.8f / 2
								- bleedSprites[3].getHeight() / 2);
						bleedSprites[3].setVisible(true);
					}
					
				})
				,
				
				
				
				
				new MoveByModifier(0.1f, 0.05f * fdist, 0, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						bleedSprites[3].setVisible(false);
					}
				}),
				
				
				
				new MoveByModifier(0.05f, 0.1f * fdist, 0, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_FLY);

						for (int i = 0; i < dustSprites.length; i++) {
							dustSprites[i].setFlippedHorizontal(false);
						}

						dustSprites[0].setPosition(
								defCtn.getX() + defenser.getX()
										- dustSprites[0].getWidth() / 2,
								defenser.getY() + defenser.getHeight() * 0.8f
										- dustSprites[0].getHeight() * 0.4f);
						dustSprites[0].setVisible(true);
					}
				}),
				
				new MoveByModifier(0.1f, 0.2f * fdist, 0, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						setSameCenter(dustSprites[1], dustSprites[0]);
						dustSprites[1].setVisible(true);

						dustSprites[0].setPosition(
								dustSprites[0].getX() + fdist * 0.28f,
								dustSprites[0].getY());
						attacker.doAction(AvatarAction.stop);
					}
				}),
				
				
				new MoveByModifier(0.1f, 0.2f * fdist, 0, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						
						setSameCenter(dustSprites[2], dustSprites[1]);
						dustSprites[2].setVisible(true);

						setSameCenter(dustSprites[1], dustSprites[0]);
						dustSprites[0].setPosition(
								dustSprites[0].getX() + fdist * 0.28f,
								dustSprites[0].getY());
					}
				}),
				
				
				
				new MoveByModifier(0.05f, 0.1f * fdist, 0, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						
						dustSprites[0].setVisible(false);

						setSameCenter(dustSprites[2], dustSprites[1]);
						setSameCenter(dustSprites[1], dustSprites[0]);
					}
				}),
				
				new MoveByModifier(0.05f, 0.1f * fdist, 0, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[1].setVisible(false);
						setSameCenter(dustSprites[2], dustSprites[1]);
					}
				}),
				
				new MoveByModifier(0.05f, 0.1f * fdist, 0, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						dustSprites[2].setVisible(false);
						defenser.doAction(AvatarAction.stop);
						
					}
				}),
				new DelayModifier(0.6f));

		// When the strike ends, the avatars leave, both cards return, the damage lands, and the
		// battle ends if self is wiped out; otherwise AISystem.onRoundOver continues the fight.
		mvForwardm2.addModifierListener(new ModifierListener() {
			@Override
			public void modifierFinished() {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						attacker.detachSelf();
						defenser.detachSelf();
					}
				});
				mSelfHeroCards
						.get(sIndex)
						.registerEntityModifier(getHeroCardAppearModifier(mSelfHeroCards.get(sIndex)));
				mEnemyHeroCards
						.get(eIndex)
						.registerEntityModifier(getHeroCardAppearModifier(mEnemyHeroCards.get(eIndex)));

				mSelfHeroCards.get(sIndex).attacked(damage, false, leftHp);

				if (leftHp <= 0) {
					updateSelfArmyBarWidth();
				}

				if (wins || mSelfTotalArmy <= 0) {

					delayBattleEnd(0.5f, false, (!wins));
				} else {
					AndLog.d("NewFight",
							"EnemyReattack:" + AISystem.getInstance().isEntrusted());

					mLastTouchTime = System.currentTimeMillis();
					AISystem.getInstance().onRoundOver();
					mEnemyAtkExternal = 0;
				}
			}

		});
		defCtn.registerEntityModifier(mvForwardm2);
		// The enemy avatar starts its attack action when the 0.75 s wait ends.
		delm2.addModifierListener(new ModifierListener() {
			@Override
			public void modifierFinished() {
				defenser.doAction(AvatarAction.attack);
			}
		});
	}

    // Round start handling: star bookkeeping, choice of the heroes going to war, the round start
    // animation and the talk dialogue shown in the first battle.
    private static void setSameCenter(Sprite targ, Sprite src) {
        // Centres targ on src horizontally with bottoms aligned, so each dust puff grows from the
        // spot of the one before.
        targ.setPosition((src.getX()+(src.getWidth()/2))-(targ.getWidth()/2), src.getY()+src.getHeight()-targ.getHeight());
    }

    /**
     * Adds 11 stars to self if the chief lives, else 5; the enemy gets 11 or 5 by whether the hero
     * at the map player's war order lives. Example: chief dead and that enemy alive give self +5
     * and enemy +11.
     */
    private void addStarsPerRound() {
        if (this.mSelfHeroLived.get(this.chiefIndex).booleanValue()) {
            offsetSelfStarNum(11);
        } else {
            offsetSelfStarNum(5);
        }
        if (this.mEnemyHeroLived.get(this.mMapPlayer.getOrderInWar()).booleanValue()) {
            this.mEnemyStarCount += 11;
            setEnemyStarNum(this.mEnemyStarCount);
            return;
        }
        this.mEnemyStarCount += 5;
        setEnemyStarNum(this.mEnemyStarCount);
    }

    /**
     * Starts a round: counts it, corrects lived flags that disagree with dead cards, picks the
     * heroes going to war, adds stars unless the last action was a self skill, and slides the
     * banner while a full-screen mask can speed it up. First battles then play the scripted
     * dialogue; others may point at an affordable skill and restore touch after 0.4 s.
     */
    protected void roundStartAnimation() {
        this.roundCount++;
        // Rob fights show the encounter banner only in round 1; later rounds use the normal one.
        if (this.roundCount == 2 && this.mFightScene.getFromEscortOrRob() == 2) {
            this.roundStartSprite = this.mNormalStartSprite;
            if (!this.roundStartSprite.hasParent()) {
                attachChild(this.roundStartSprite);
            }
        }
        int i = 0;
        this.openCardsNum = 0;
        // A card shown dead but still counted alive is corrected, so selection below skips it.
        for (i = 0; i < this.mEnemyHeroLived.size(); i++) {
            if (this.mEnemyHeroCards.get(i).isDied() && this.mEnemyHeroLived.get(i).booleanValue()) {
                AndLog.e("FlopBattleAndViewContainer", "error: 显示已经死亡但是后台记录为存活! round=" + this.roundCount);
                this.mEnemyHeroLived.set(i, Boolean.valueOf(false));
            }
        }
        for (i = 0; i < this.mSelfHeroLived.size(); i++) {
            if (this.mSelfHeroCards.get(i).isDied() && this.mSelfHeroLived.get(i).booleanValue()) {
                AndLog.e("FlopBattleAndViewContainer", "error: 显示已经死亡但是后台记录为存活! round=" + this.roundCount);
                this.mSelfHeroLived.set(i, Boolean.valueOf(false));
            }
        }
        unregisterAllTouchArea();
        // After a self skill the current hero stays if alive; otherwise, and after any normal
        // round, the next living self hero goes. The enemy takes the same slot if alive, else the
        // first living enemy. Example: self moves from 1 to 2 and enemy 2 is dead, so the enemy
        // takes slot 0 if it lives.
        if (this.mIsSelfSkillAttack) {
            if (this.mSelfHeroLived.get(this.mSelfHeroToWarIndex).booleanValue()) {
                if (this.mSelfHeroToWarIndex < this.mEnemyHeroLived.size() && this.mEnemyHeroLived.get(this.mSelfHeroToWarIndex).booleanValue()) {
                    this.mEnemyHeroToWarIndex = this.mSelfHeroToWarIndex;
                } else {
                    this.mEnemyHeroToWarIndex = calcNextEnemyHero((byte) -1);
                }
            } else {
                this.mSelfHeroToWarIndex = calcNextSelfHero(this.mSelfHeroToWarIndex);
                if (this.mSelfHeroToWarIndex < this.mEnemyHeroLived.size() && this.mEnemyHeroLived.get(this.mSelfHeroToWarIndex).booleanValue()) {
                    this.mEnemyHeroToWarIndex = this.mSelfHeroToWarIndex;
                } else {
                    this.mEnemyHeroToWarIndex = calcNextEnemyHero((byte) -1);
                }
            }
        } else {
            this.mSelfHeroToWarIndex = calcNextSelfHero(this.mSelfHeroToWarIndex);
            if (this.mSelfHeroToWarIndex < this.mEnemyHeroLived.size() && this.mEnemyHeroLived.get(this.mSelfHeroToWarIndex).booleanValue()) {
                this.mEnemyHeroToWarIndex = this.mSelfHeroToWarIndex;
            } else {
                this.mEnemyHeroToWarIndex = calcNextEnemyHero((byte) -1);
            }
            addStarsPerRound();
        }
        AndLog.d("FlopBattleAndViewContainer", "round start: " + this.mSelfHeroToWarIndex + ", " + this.mEnemyHeroToWarIndex);
        refreshHeroCardExpress();
        if (this.isRoundOver1) {
            this.isRoundOver1 = false;
            AndLog.d("FlopBattle", "showliqueskill");
            if (!AISystem.getInstance().isEntrusted()) {
                GuideSystem.getInstance().setCurrentGuideId(313);
                GuideSystem.getInstance().show();
            }
        }
        // Bonus sprites return to the flip state. When isRoundOver is set, createStageGudieView1
        // shows once if not entrusted.
        GameContext.getEngine().runOnUpdateThread(new Runnable() {
            public void run() {
                FlopBattleAndViewContainer.this.showSelfAtkExternalHint(true);
                FlopBattleAndViewContainer.this.mEnemyAtkExternal = 0;
                FlopBattleAndViewContainer.this.showEnemyAtkExternalHint(true);
                if (FlopBattleAndViewContainer.this.isRoundOver) {
                    FlopBattleAndViewContainer.this.isRoundOver = false;
                    if (!AISystem.getInstance().isEntrusted()) {
                        FlopBattleAndViewContainer.this.createStageGudieView1();
                    }
                }
            }
        });
        this.mLeftCardNum = (byte) 6;
        // The badge matches addStarsPerRound: +11 if the chief lives, +5 if not. Both are hidden
        // after a skill attack because no stars were added.
        // The badge is built once and attached to the banner, centred horizontally and 115
        // px down.
        if (this.addStarsContainer == null) {
            this.starSprite = new Sprite[2];
            this.starSprite[0] = new Sprite(0.0f, 0.0f, this.resource.getTextureRegion("zd_+11.png"));
            this.starSprite[1] = new Sprite(0.0f, 0.0f, this.resource.getTextureRegion("zd_+5.png"));
            this.addStarsContainer = new AndviewContainer((float) this.starSprite[0].getWidth(), 50.0f);
            this.addStarsContainer.setPosition((this.roundStartSprite.getWidth() - this.addStarsContainer.getWidth()) / 2.0f, 115.0f);
            this.addStarsContainer.attachChild(this.starSprite[0]);
            this.addStarsContainer.attachChild(this.starSprite[1]);
            this.roundStartSprite.attachChild(this.addStarsContainer);
        }
        if (this.mIsSelfSkillAttack) {
            this.starSprite[0].setVisible(false);
            this.starSprite[1].setVisible(false);
        } else {
            if (!this.mSelfHeroLived.get(this.chiefIndex).booleanValue()) {
                this.starSprite[1].setVisible(true);
                this.starSprite[0].setVisible(false);
            } else {
                this.starSprite[0].setVisible(true);
                this.starSprite[1].setVisible(false);
            }
        }
        // Parked off the left edge before each slide.
        this.roundStartSprite.setPosition(-this.roundStartSprite.getWidth() - 49.0f, 178.0f);
        this.roundStartSprite.setVisible(true);
        // The mask button is built once and reused each round.
        if (this.mRoundStartAniMaskButton == null) {
            this.mRoundStartAniMaskButton = getRoundStartAniMaskButton();
        }
        AndLog.d("FlopBattle", new StringBuilder("!mIsSelfSkillAttack:").append(!this.mIsSelfSkillAttack).toString());
        if (!this.mIsSelfSkillAttack) {
            // Slide: 0.3 s in to x 190, 0.75 s slow drift to 266, 0.3 s out to 890. The mask
            // covers the whole screen meanwhile, so taps reach it instead of the cards.
            IEntityModifier modifier = new SequenceEntityModifier(new DelayModifier(0.01f), new MoveXModifier(0.3f, this.roundStartSprite.getX() - 49.0f, 190.0f), new MoveXModifier(0.75f, 190.0f, 266.0f), new MoveXModifier(0.3f, 266.0f, 890.0f));
            this.roundStartSprite.registerEntityModifier(modifier);
            modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
                public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {
                    MyMusicManager.getInstance().play(MyMusicManager.ROUND_START);
                    GameContext.getEngine().runOnUpdateThread(new Runnable() {
                        public void run() {
                            // Detached and re-attached so the mask is the last child and lies over
                            // everything.
                            FlopBattleAndViewContainer.this.mRoundStartAniMaskButton.detachSelf();
                            FlopBattleAndViewContainer.this.attachChild(FlopBattleAndViewContainer.this.mRoundStartAniMaskButton);
                            FlopBattleAndViewContainer.this.registerTouchArea(FlopBattleAndViewContainer.this.mRoundStartAniMaskButton);
                        }
                    });
                }

                public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {
                    GameContext.getEngine().runOnUpdateThread(new Runnable() {
                        public void run() {
                            FlopBattleAndViewContainer.this.mRoundStartAniMaskButton.detachSelf();
                            FlopBattleAndViewContainer.this.unRegisterTouchArea(FlopBattleAndViewContainer.this.mRoundStartAniMaskButton);
                        }
                    });
                    // Faces are refreshed once the banner has left.
                    FlopBattleAndViewContainer.this.refreshHeroCardExpress();
                }
            });
        } else {
            // After a self skill there is no slide, only the round sound.
            refreshHeroCardExpress();
            MyMusicManager.getInstance().play(MyMusicManager.ROUND_START);
        }
        this.mIsSelfSkillAttack = false;
        // First battle: the dialogue box is built once on the top layer; rounds 1 to 3 each show a
        // speaker and a line after 0.3 s, with touch locked until a tap hides it.
        if (this.isFirstBattle) {
            if (this.talkContainer == null) {
                Sprite textbg = new Sprite(0.0f, 0.0f, this.resource.getTextureRegion("talk_grey_background.png"));
                this.talkContainer = new AndviewContainer(800.0f, (float) textbg.getHeight());
                this.talkContainer.attachChild(textbg);
                this.speakerText = new ChangeableText(200.0f, 24.0f, ResourceFacade.font_white_22, "\u5f20\u8fbd:         ");
                this.talkContainer.attachChild(this.speakerText);
                this.saysText = new ChangeableText(0.0f, 0.0f, ResourceFacade.font_white_22, "\u554a\u554a\u554a\u554a\u554a\u554akkkkkkkkkkkkkkddddd\n\u554a\u554a\u554a\u554a\u554a\u554addddddddddddddddd");
                this.saysText.setPosition(this.speakerText.getX() + 20.0f, this.speakerText.getY() + this.speakerText.getHeight());
                this.talkContainer.attachChild(this.saysText);
                this.talkContainer.setPosition(0.0f, 322.0f);
                this.talkContainer.setVisible(false);
                this.highLayerContainer.attachChild(this.talkContainer);
            }
            if (this.roundCount == 1) {
                unregisterAllTouchArea();
                // Round 1: the talker portrait is attached and the player speaks as chief.
                this.talkerSprite = new Sprite(0.0f, -38.0f, this.resource.getTextureRegion("cg_talk_daxiaojie.png"));
                this.talkContainer.attachChild(this.talkerSprite);
                mBackGroundSprite.registerEntityModifier(new DelayModifier(0.3f, new ModifierListener() {
                    public void modifierFinished() {
                        String nickName = GameContext.getUser().getNickName();
                        FlopBattleAndViewContainer.this.speakerText.setText(new StringBuilder(String.valueOf(nickName)).append("(主将):").toString());
                        FlopBattleAndViewContainer.this.saysText.setText(FlopBattleAndViewContainer.wordsString[0]);
                        FlopBattleAndViewContainer.this.talkContainer.setVisible(true);
                    }
                }));
            } else if (this.roundCount == 2) {
                unregisterAllTouchArea();
                GameContext.getEngine().runOnUpdateThread(new Runnable() {
                    public void run() {
                        if (FlopBattleAndViewContainer.this.talkerSprite != null) {
                            FlopBattleAndViewContainer.this.talkerSprite.detachSelf();
                        }
                        String texture = "";
                        String assi = "";
                        // The round 2 speaker depends on the player's group 0, 1 or 2; any other
                        // group leaves the texture name empty.
                        switch (GameContext.getUser().getAvatarFigure().getGroup()) {
                            case 0:
                                texture = "cg_talk_zhangliao.png";
                                assi = "张辽";
                                break;
                            case 1:
                                texture = "cg_talk_machao.png";
                                assi = "马超";
                                break;
                            case 2:
                                texture = "cg_talk_zhoutai.png";
                                assi = "周泰";
                                break;
                        }
                        FlopBattleAndViewContainer.this.talkerSprite = new Sprite(0.0f, -38.0f, FlopBattleAndViewContainer.this.resource.getTextureRegion(texture));
                        FlopBattleAndViewContainer.this.talkerSprite.setFlippedHorizontal(true);
                        FlopBattleAndViewContainer.this.talkContainer.attachChild(FlopBattleAndViewContainer.this.talkerSprite);
                        FlopBattleAndViewContainer.this.speakerText.setText(new StringBuilder(String.valueOf(assi)).append(":").toString());
                    }
                });
                mBackGroundSprite.registerEntityModifier(new DelayModifier(0.3f, new ModifierListener() {
                    public void modifierFinished() {
                        FlopBattleAndViewContainer.this.saysText.setText(FlopBattleAndViewContainer.wordsString[1]);
                        FlopBattleAndViewContainer.this.talkContainer.setVisible(true);
                    }
                }));
            } else if (this.roundCount == 3) {
                unregisterAllTouchArea();
                // Round 3 grants 20 extra stars before its skill step.
                offsetSelfStarNum(20);
                GameContext.getEngine().runOnUpdateThread(new Runnable() {
                    public void run() {
                        if (FlopBattleAndViewContainer.this.talkerSprite != null) {
                            FlopBattleAndViewContainer.this.talkerSprite.detachSelf();
                        }
                        FlopBattleAndViewContainer.this.talkerSprite = new Sprite(0.0f, -38.0f, FlopBattleAndViewContainer.this.resource.getTextureRegion("cg_talk_BLdongzhuo.png"));
                        FlopBattleAndViewContainer.this.talkContainer.attachChild(FlopBattleAndViewContainer.this.talkerSprite);
                    }
                });
                mBackGroundSprite.registerEntityModifier(new DelayModifier(0.3f, new ModifierListener() {
                    public void modifierFinished() {
                        FlopBattleAndViewContainer.this.speakerText.setText("暴力董卓(S无双)：");
                        FlopBattleAndViewContainer.this.saysText.setText(FlopBattleAndViewContainer.wordsString[2]);
                        FlopBattleAndViewContainer.this.talkContainer.setVisible(true);
                    }
                }));
            }
        } else {
            // Looks for the first living self card with a skill whose cost fits the shown stars
            // and points the hint at it.
            if (!AISystem.getInstance().isEntrusted() && this.releaseSkillHint) {
                this.ourHeroReleaseSkillReady = false;
                i = 0;
                while (i < this.mSelfHeroLived.size()) {
                    int need = this.mSelfHeroCards.get(i).getStarCost();
                    int has = this.mSelfArmyStarCount.getNumber();
                    AndLog.d("FlopBattleAndViewContainer", "i=" + i + ", need=" + need + ", has=" + has);
                    if (this.mSelfHeroCards.get(i).isDied() || !this.mSelfHeroCards.get(i).hasSkill() || this.mSelfHeroCards.get(i).getStarCost() > this.mSelfArmyStarCount.getNumber()) {
                        i++;
                    } else {
                        this.ourHeroReleaseSkillReady = true;
                        showClickHeroCardHint(i, true);
                        break;
                    }
                }
                if (!this.ourHeroReleaseSkillReady) {
                    showClickHeroCardHint(0, false);
                }
            }
            // Without a hint, touch returns after 0.4 s unless it is already on or entrust is
            // active.
            if (!this.releaseSkillHint || !this.ourHeroReleaseSkillReady) {
                mBackGroundSprite.registerEntityModifier(new DelayModifier(0.4f, new ModifierListener() {
                    public void modifierFinished() {
                        if (!FlopBattleAndViewContainer.this.allFlopCardCanTouch && !AISystem.getInstance().isEntrusted()) {
                            FlopBattleAndViewContainer.this.registerAllTouchArea();
                        }
                    }
                }));
            }
        }
        AndLog.d("Result", "Self:" + this.mSelfHeroToWarIndex + "   Enemy:" + this.mEnemyHeroToWarIndex);
    }

    /**
     * Full-screen tap catcher during the banner slide. A tap, at most one per 2 s, sends the
     * banner out from where it is at the speed of the last leg, 578 px in 0.2 s. Example: from x
     * 266 the rest takes (844 - 266) × 0.2 / 578 = 0.2 s.
     */
    private AndButton3 getRoundStartAniMaskButton() {
        AndButton3 m = new AndButton3(800.0f, 480.0f) {
            protected void onClick(AndButton3 pButton) {
                if (System.currentTimeMillis() - FlopBattleAndViewContainer.this.mRoundStartAniMaskButtonLastTimeClicked >= 2000) {
                    FlopBattleAndViewContainer.this.mRoundStartAniMaskButtonLastTimeClicked = System.currentTimeMillis();
                    FlopBattleAndViewContainer.this.roundStartSprite.clearEntityModifiers();
                    IEntityModifier modifier = new MoveXModifier((1.0f * (844.0f - FlopBattleAndViewContainer.this.roundStartSprite.getX())) * 0.2f / 578.0f, FlopBattleAndViewContainer.this.roundStartSprite.getX(), 890.0f);
                    FlopBattleAndViewContainer.this.roundStartSprite.registerEntityModifier(modifier);
                    modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
                        public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {
                        }

                        public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {
                            GameContext.getEngine().runOnUpdateThread(new Runnable() {
                                public void run() {
                                    FlopBattleAndViewContainer.this.mRoundStartAniMaskButton.detachSelf();
                                    FlopBattleAndViewContainer.this.unRegisterTouchArea(FlopBattleAndViewContainer.this.mRoundStartAniMaskButton);
                                }
                            });
                            FlopBattleAndViewContainer.this.refreshHeroCardExpress();
                        }
                    });
                    FlopBattleAndViewContainer.this.roundStartSprite.registerEntityModifier(modifier);
                }
            }
        };
        return m;
    }

    protected void onManagedDraw(GL10 pGL, Camera pCamera) {
        super.onManagedDraw(pGL, pCamera);
    }

	/**
	 * Enables every card and info area and restarts idle counting; the entrust and skip buttons
	 * are not in this list and stay registered.
	 */
	private void registerAllTouchArea() {
		mIfShouldCountTime = true;
		allFlopCardCanTouch = true;
		AndLog.d("FlopBattleAndViewContainer", "in register touch area.");
		for (int i = 0; i < mSelfHeroCards.size(); i++) {
			registerTouchArea(mSelfHeroCards.get(i));
		}
		for (int i = 0; i < mEnemyHeroCards.size(); i++) {
			registerTouchArea(mEnemyHeroCards.get(i));
		}
		for (int i = 0; i < mCards.length; i++) {
			registerTouchArea(mCards[i]);
		}

		registerTouchArea(mLeftCardsNumTouchArea);

		registerTouchArea(mSelfArmyTouchArea);
		registerTouchArea(mEnemyArmyTouchArea);
		
		registerTouchArea(mSelfAttackExternalTouchArea);
		registerTouchArea(mEnemyAttackExternalTouchArea);
		registerTouchArea(mSelfStarNumTouchArea);
		registerTouchArea(mEnemyStarNumTouchArea);
	}

	/**
	 * Disables the same areas, stops idle counting and marks the cards as not touchable.
	 */
	private void unregisterAllTouchArea() {
		AndLog.d("FlopBattleAndViewContainer", "in unregister touch area");
		mIfShouldCountTime = false;
		allFlopCardCanTouch = false;
		for (int i = 0; i < mSelfHeroCards.size(); i++) {
			unRegisterTouchArea(mSelfHeroCards.get(i));
		}
		for (int i = 0; i < mEnemyHeroCards.size(); i++) {
			unRegisterTouchArea(mEnemyHeroCards.get(i));
		}
		for (int i = 0; i < mCards.length; i++) {
			unRegisterTouchArea(mCards[i]);
		}

		unRegisterTouchArea(mLeftCardsNumTouchArea);

		unRegisterTouchArea(mSelfArmyTouchArea);
		unRegisterTouchArea(mEnemyArmyTouchArea);
		
		unRegisterTouchArea(mSelfAttackExternalTouchArea);
		unRegisterTouchArea(mEnemyAttackExternalTouchArea);
		unRegisterTouchArea(mSelfStarNumTouchArea);
		unRegisterTouchArea(mEnemyStarNumTouchArea);
	}

	/**
	 * 使用英雄技能
	 */
	private void heroSkill(boolean isUserHeroSkill, int type,
			boolean isFromStage) {
		// Plays a skill: hides the caster's card, centres the caster avatar, and picks the effect
		// from the first animation code of the skill. Army skills (type 2) always use fire;
		// otherwise 0 is fire, 2 crystal and 1 lightning. The avatar runs its skill action with a
		// go-home listener for its side; isFromStage chooses where the skill ID is read.
		unregisterAllTouchArea();
		int assistantID = 0;
		// GameContext.isUserHeroSkill tells other code which side is casting.
		if (isUserHeroSkill) {
			GameContext.isUserHeroSkill = true;
			assistantID = mSelfAssistantSkillShow.getAssistantID();
			mSelfHeroCards
					.get(mSkillAssistantIndex)
					.registerEntityModifier(
							getHeroCardDisappearModifier(mSelfHeroCards
									.get(mSkillAssistantIndex)));
		} else {
			GameContext.isUserHeroSkill = false;
			assistantID = mEnemyAssistantSkillShow.getAssistantID();
			mEnemyHeroCards
					.get(mSkillAssistantIndex)
					.registerEntityModifier(
							getHeroCardDisappearModifier(mEnemyHeroCards
									.get(mSkillAssistantIndex)));
		}

		String id;
		if (isFromStage) {
			id = GameContext.getStageConfigDatabase().getNpcSkillID(
					assistantID);
		} else
			id = mAssistantsTable.getAssistantSkill(assistantID);
		prepareForHeroSkill(isUserHeroSkill);

		int skill = 0;
		int[] sks = mSkillAndPropTable.getAni1(id);
		// A skill with no animation row uses fire.
		if (sks.length > 0) {
			skill = sks[0];
		}

		if (type == 2) {
			heroSkillBigFire(isUserHeroSkill, type);
		} else if (skill == 0) {
			heroSkillBigFire(isUserHeroSkill, type);
		} else if (skill == 2) {// 水晶
			heroSkillBigCryStal(isUserHeroSkill);
		} else if (skill == 1) {// 闪电
			heroSkillLighting(isUserHeroSkill);
		}

		// The caster avatar is moved to the top of this container on the update thread.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (mAttackerAvatarSprite.hasParent())
					mAttackerAvatarSprite.detachSelf();
				FlopBattleAndViewContainer.this.attachChild(mAttackerAvatarSprite);
			}
		});
		// Enemy casters face left.
		mAttackerAvatarSprite.setFlippedHorizontal(!isUserHeroSkill);
		mAttackerAvatarSprite.doAction(AvatarAction.skillAttack);

		if (isUserHeroSkill) {
			mAttackerAvatarSprite
					.setGoHomeListener(AvatarPartSprite.skillAtkListener);
		} else {
			mAttackerAvatarSprite
					.setGoHomeListener(AvatarPartSprite.skillDefListener);
		}
	}

	/**
	 * Enemy slots alive in both the list and the card, with a skill and a positive star cost;
	 * whether the stars can pay is checked by the callers.
	 */
	private ArrayList<Integer> getEnemyCanSkillList() {
		AndLog.d("FlopBattleAndViewContainer", "try enemy skill: lived: " + mEnemyHeroLived.toString());
		ArrayList<Integer> mResult = new ArrayList<Integer>();
		for (int i = 0; i < mEnemyHeroLived.size(); i++) {
			if (mEnemyHeroLived.get(i) && !mEnemyHeroCards.get(i).isDied()
					&& mEnemyHeroCards.get(i).getStarCost() > 0
					&& mEnemyHeroCards.get(i).hasSkill()) {
				mResult.add(i);
			}
		}
		AndLog.d("FlopBattleAndViewContainer", "enemy that can release skill: " + mResult.toString());
		return mResult;
	}

	private ArrayList<Integer> getSelfCanSkillList() {
		ArrayList<Integer> mResult = new ArrayList<Integer>();
		for (int i = 0; i < mSelfHeroLived.size(); i++) {
			if ((mSelfHeroLived.get(i))
					&& !mSelfHeroCards.get(i).isDied()
					&& mSelfHeroCards.get(i).getStarCost() > 0
					&& mSelfHeroCards.get(i).hasSkill()) {
				mResult.add(i);
				AndLog.d("FlopBattleAndViewContainer", "Index:" + i);
			}
		}
		return mResult;
	}

	/**
	 * Picks the enemy slot to cast, or -1. One candidate casts if affordable. With several,
	 * skillType becomes 2 when the best army damage is at least half self's army, else 1, and the
	 * strongest skill of that type (any type if none matches) is taken if affordable. Failing
	 * that, with 15 or more self stars and 12 or more enemy stars, a type 3 candidate may be
	 * picked.
	 */
	private int getEnemySkillIndex() {
		ArrayList<Integer> enemySkillTotal = getEnemyCanSkillList();
		AndLog.d("FlopBattleAndViewContainer", "enemySkillTotal.size=" + enemySkillTotal.size());
		int enemyIndex = -1;
		if (enemySkillTotal.size() != 0) {
			if (enemySkillTotal.size() == 1) {
				AndLog.d("FlopBattleAndViewContainer", "EnemyStarCount:" + mEnemyStarCount);
				if (mEnemyHeroCards.get(enemySkillTotal.get(0)).getStarCost() <= mEnemyStarCount) {
					enemyIndex = enemySkillTotal.get(0);
				}
			}

			else if (enemySkillTotal.size() >= 2) {

				int maxArmySkillDemage = getEnemyMaxArmySkillDamage(enemySkillTotal);

				// Example: best army damage 150 against 280 self army: 300 is not below 280, so
				// the army type 2 is sought.
				if (maxArmySkillDemage * 2 < mSelfTotalArmy) {
					skillType = 1;
				} else {
					skillType = 2;
				}

				AndLog.d("FlopBattleAndViewContainer", "skillType=" + skillType);

				enemyIndex = getEnemySkillAttackDamageMax(enemySkillTotal);

				if (-1 != enemyIndex) {
					if (mEnemyHeroCards.get(enemyIndex).getStarCost() > mEnemyStarCount) {
						enemyIndex = -1;
					}
				}
			}
		}
		if (-1 == enemyIndex) {
			if (mSelfStarCount < 15) {
				enemyIndex = -1;
			} else {
				if (mEnemyStarCount >= 12) {
					skillType = 3;
					for (int i = 0; i < enemySkillTotal.size(); i++) {
						int idx = enemySkillTotal.get(i);
						if (skillType == enemySkillTypes[idx]
								&& mEnemyHeroLived.get(idx)) {
							// A new Random per match: with two matching slots the later is picked
							// half the time, the earlier a quarter, and none a quarter.
							Random rand = new Random();
							if (rand.nextBoolean() == true) {
								enemyIndex = idx;
							}
						}
					}
				}

			}
		}
		return enemyIndex;
	}

	/**
	 * Self mirror of getEnemySkillIndex, used by entrust and the skip: affordability uses the
	 * shown star number and the army test compares with the enemy army, while the fallback still
	 * reads mSelfStarCount of 15 or more and mEnemyStarCount of 12 or more.
	 */
	private int getSelfSkillIndex() {
		ArrayList<Integer> selfSkillTotal = getSelfCanSkillList();
		AndLog.d("FlopBattleAndViewContainer", "SelfSkillTotal:" + selfSkillTotal.size());
		int selfIndex = -1;
		if (selfSkillTotal.size() != 0) {
			if (selfSkillTotal.size() == 1) {
				AndLog.d(
						"FlopBattleAndViewContainer",
						"SelfSkillStarCost:"
								+ mSelfHeroCards.get(selfSkillTotal.get(0))
										.getStarCost() + "   "
								+ mSelfArmyStarCount.getNumber());
				if (mSelfHeroCards.get(selfSkillTotal.get(0)).getStarCost() <= mSelfArmyStarCount.getNumber()) {
					selfIndex = selfSkillTotal.get(0);
				}
			}

			else if (selfSkillTotal.size() >= 2) {
				int maxArmySkillDemage = getSelfMaxArmySkillDamage(selfSkillTotal);

				if (maxArmySkillDemage * 2 < mEnemyTotalArmy) {
					skillType = 1;
				} else {
					skillType = 2;
				}

				selfIndex = getSelfSkillAttackDamageMax(selfSkillTotal);

				AndLog.d("FlopBattleAndViewContainer", "SelfSkillTemp:" + selfIndex);
				if (-1 != selfIndex) {
					AndLog.d("FlopBattleAndViewContainer", "SelfSkillStarCost:" + mSelfHeroCards.get(selfIndex).getStarCost() + "   " + mSelfArmyStarCount.getNumber());
					if (mSelfHeroCards.get(selfIndex).getStarCost() > mSelfArmyStarCount.getNumber()) {
						selfIndex = -1;
					}
				}
			}
		}

		if (-1 == selfIndex) {
			if (mSelfStarCount < 15) {
				selfIndex = -1;
			} else {
				if (mEnemyStarCount >= 12) {
					skillType = 3;
					for (int i = 0; i < selfSkillTotal.size(); i++) {
						int idx = selfSkillTotal.get(i);
						if (skillType == selfSkillTypes[idx]
								&& mSelfHeroLived.get(idx)) {
							Random random = new Random();
							if (random.nextBoolean() == true) {
								selfIndex = idx;
							}
						}
					}
				}
			}
		}
		return selfIndex;
	}

	/**
	 * 预先计算敌人的技能参数
	 */
	private void preCalcEnemySkill() {
		// Stores harm and type per enemy slot; stage-type fights compute harm from the hero level,
		// other fights from the figure's skill level.
		ArrayList<Integer> enemyIndexs = getEnemyCanSkillList();
		for (int i = 0; i < enemyIndexs.size(); i++) {

			int idx = enemyIndexs.get(i);
			int assistantID = (int) mEnemyAvatarFigures.get(idx).getUser()
					.getID();
			AndLog.d("FlopBattleAndViewContainer", "Enemy AssistantId:" + assistantID);

			int skillTypes = mEnemyAssistantSkillShow
					.getAssistantSkillType(
							assistantID,
							mFightScene.getMapPlayer().getIsFromStage()
									|| mFightScene.getMapPlayer()
											.getIsFromGoldOrPearchActivity()
									|| mFightScene
											.getMapPlayer()
											.getIsFromClimbTowerActivity());

			if (!mFightScene.getMapPlayer().getIsFromStage()
					&& !mFightScene.getMapPlayer()
							.getIsFromGoldOrPearchActivity()
					&& !mFightScene.getMapPlayer()
							.getIsFromClimbTowerActivity()) {
				// Outside stage-type fights the enemy figure carries its own skill level.
				int assistantSkillLevel = ((AssistantFigure) mEnemyAvatarFigures
						.get(idx)).getmSkillLevel();
				AndLog.d("FlopBattleAndViewContainer", "AssistantSkillLevel:" + assistantSkillLevel);
				enemySkillHarmNums[idx] = mEnemyAssistantSkillShow
						.getAssistantSkillHarmNum(assistantID,
								assistantSkillLevel, false);
				AndLog.d("FlopBattleAndViewContainer", "AssistantSkillLevel Demage:"
						+ enemySkillHarmNums[idx]);
			} else {
				int assistantLevel = mEnemyAvatarFigures.get(idx).getAttrib(
						Player.Attrib.level);
				enemySkillHarmNums[idx] = mEnemyAssistantSkillShow
						.getAssistantSkillHarmNum(assistantID, assistantLevel,
								true);
			}
			enemySkillTypes[idx] = skillTypes;
		}

	}

	/**
	 * 预先计算主角的技能参数
	 */
	private void preCalcSelfSkill() {

		// Stores harm and type per self slot, using each assistant's skill level from the user.
		ArrayList<Integer> selfIndexs = getSelfCanSkillList();

		for (int i = 0; i < selfIndexs.size(); i++) {

			int idx = selfIndexs.get(i);
			int assistantID = (int) mSelfAvatarFigures.get(idx).getUser()
					.getID();
			AndLog.d("FlopBattleAndViewContainer", "AssistantId:" + assistantID);
			int assistantSkillLevel = GameContext.getUser()
					.getAssistant(assistantID).getmSkillLevel();
			int skillTypes = mSelfAssistantSkillShow.getAssistantSkillType(
					assistantID, false);
			selfSkillHarmNums[idx] = mSelfAssistantSkillShow
					.getAssistantSkillHarmNum(assistantID, assistantSkillLevel,
							false);
			selfSkillTypes[idx] = skillTypes;
			AndLog.d("FlopBattleAndViewContainer", "SkillHarm:" + selfSkillHarmNums[idx]
					+ "AssistantName:"
					+ GameContext.getUser().getAssistant(assistantID));
		}
	}

	/**
	 * Returns the slot with the highest harm among candidates of type skillType, or among all
	 * candidates when none has that type; -1 when the best harm is 0. Ties keep the lower slot,
	 * since only a strictly greater value replaces.
	 */
	private int getEnemySkillAttackDamageMax(ArrayList<Integer> enemyIndexs) {
		int enemyIndex = -1;
		int[] harmNumsOrigin = new int[5];
		int[] harmNums = new int[5];
		boolean hasKeySkill = false;

		for (int i = 0; i < enemyIndexs.size(); i++) {
			int idx = enemyIndexs.get(i);
			int skillTypes = enemySkillTypes[idx];
			harmNumsOrigin[idx] = enemySkillHarmNums[idx];

			AndLog.d("FlopBattleAndViewContainer", "skillTypes=" + skillTypes);

			// harmNums keeps only the sought type, harmNumsOrigin every candidate.
			if (skillTypes == skillType) {
				hasKeySkill = true;
				harmNums[idx] = enemySkillHarmNums[idx];
			}
		}
		int maxIdx = -1;
		int maxVal = 0;
		if (hasKeySkill) {
			for (int i = 0; i < 5; i++) {
				if (maxVal < harmNums[i]) {
					maxIdx = i;
					maxVal = harmNums[i];
				}
			}
			enemyIndex = maxIdx;
		} else {
			for (int i = 0; i < 5; i++) {
				if (maxVal < harmNumsOrigin[i]) {
					maxIdx = i;
					maxVal = harmNumsOrigin[i];
				}
			}
			enemyIndex = maxIdx;
		}

		if (0 == maxVal) {
			enemyIndex = -1;
		}

		return enemyIndex;
	}

	/**
	 * Same choice for the self side, reading selfSkillTypes and selfSkillHarmNums.
	 */
	private int getSelfSkillAttackDamageMax(ArrayList<Integer> selfIndexs) {
		int selfIndex = -1;
		int[] harmNumsOrigin = new int[5];
		int[] harmNums = new int[5];
		boolean hasKeySkill = false;

		for (int i = 0; i < selfIndexs.size(); i++) {
			int idx = selfIndexs.get(i);

			int skillTypes = selfSkillTypes[idx];
			harmNumsOrigin[idx] = selfSkillHarmNums[idx];

			AndLog.d("FlopBattleAndViewContainer", "skillTypes=" + skillTypes);

			if (skillTypes == skillType) {
				hasKeySkill = true;
				harmNums[idx] = selfSkillHarmNums[idx];
			}
		}

		int maxIdx = -1;
		int maxVal = 0;
		if (hasKeySkill) {
			for (int i = 0; i < 5; i++) {
				if (maxVal < harmNums[i]) {
					maxIdx = i;
					maxVal = harmNums[i];
				}
			}
			selfIndex = maxIdx;
		} else {
			for (int i = 0; i < 5; i++) {
				if (maxVal < harmNumsOrigin[i]) {
					maxIdx = i;
					maxVal = harmNumsOrigin[i];
				}
			}
			selfIndex = maxIdx;
		}

		if (0 == maxVal) {
			selfIndex = -1;
		}

		return selfIndex;
	}
	
	/**
	 *获取兵力攻击的最大伤害值
	 */
	private int getSelfMaxArmySkillDamage(ArrayList<Integer> selfSkillTotal) {
		// Largest harm among self candidates of type 2; 0 when there is none.
		ArrayList<Integer> harmNums = new ArrayList<Integer>();
		for (int i = 0; i < selfSkillTotal.size(); i++) {
			int idx = selfSkillTotal.get(i);
			if (2 == selfSkillTypes[idx]) {
				harmNums.add(selfSkillHarmNums[idx]);
			}
		}
		
		int maxHarmValue = 0;
		if (0 == harmNums.size()) {
			maxHarmValue = 0;
		}else{
			maxHarmValue = 0;
			for (int i = 0; i < harmNums.size(); i++) {
				if (harmNums.get(i) > maxHarmValue) {
					maxHarmValue = harmNums.get(i);
				}
			}
		}
		
		return maxHarmValue;
	}
	
	/**
	 *获取兵力攻击的最大伤害值
	 */
	private int getEnemyMaxArmySkillDamage(ArrayList<Integer> enemySkillTotal) {
		// Largest harm among enemy candidates of type 2; 0 when there is none.
		ArrayList<Integer> harmNums = new ArrayList<Integer>();
		for (int i = 0; i < enemySkillTotal.size(); i++) {
			int idx = enemySkillTotal.get(i);
			if (2 == enemySkillTypes[idx]) {
				harmNums.add(enemySkillHarmNums[idx]);
			}
		}
		
		int maxHarmValue = 0;
		if (0 == harmNums.size()) {
			maxHarmValue = 0;
		}else{
			maxHarmValue = 0;
			for (int i = 0; i < harmNums.size(); i++) {
				if (harmNums.get(i) > maxHarmValue) {
					maxHarmValue = harmNums.get(i);
				}
			}
		}
		
		return maxHarmValue;
	}

	/*
	 * Runs the hero-skill lightning effects of a battle: a three-frame flash centred on (400, 240)
	 * and, for each selected target, a ball that flies out from the centre and flickers at a height
	 * set by the target index.
	 */
	// Enemy avatars are offset by 5 from the user's ones
	private void prepareForHeroSkill(boolean isUserAttack) {
		int heroPos = isUserAttack ? mSkillAssistantIndex
				: mSkillAssistantIndex
						+ 5;
		// The caster avatar is shown at full scale, centred at (400, 240).
		mAttackerAvatarSprite = getAvatar(heroPos, 1f);
		mAttackerAvatarSprite.setPosition(400
				- mAttackerAvatarSprite.getWidth() / 2, 240
				- mAttackerAvatarSprite.getHeight() / 2);

	}

	/**
	 * Big lightning: three frames centred at (400, 240) cycle every 0.2 s, three times over 1.8 s,
	 * then hide; the per-target part starts at once.
	 */
	private void heroSkillLighting(final boolean isUserAttack) {

		// Built once; only slots 1 to 3 are filled, so each slot matches its frame number.
		if (lightingSprites == null) {
			lightingSprites = new Sprite[4];
			for (int i = 1; i <= 3; i++) {
				TextureRegion tRegion = resource.getTextureRegion("lighting0"
						+ i + ".png");
				lightingSprites[i] = new Sprite(400 - tRegion.getWidth() / 2,
						240 - tRegion.getHeight() / 2, tRegion);
			}
		}

		lightingSprites[1].setVisible(true);
		lightingSprites[2].setVisible(false);
		lightingSprites[3].setVisible(false);
		lightingSprites[1].registerEntityModifier(new SequenceEntityModifier(
				new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[1].setVisible(false);
						lightingSprites[2].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[2].setVisible(false);
						lightingSprites[3].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[3].setVisible(false);
						lightingSprites[1].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[1].setVisible(false);
						lightingSprites[2].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[2].setVisible(false);
						lightingSprites[3].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[3].setVisible(false);
						lightingSprites[1].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[1].setVisible(false);
						lightingSprites[2].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[2].setVisible(false);
						lightingSprites[3].setVisible(true);
					}

				}), new DelayModifier(0.2f, new ModifierListener() {

					@Override
					public void modifierFinished() {
						lightingSprites[3].setVisible(false);
					}

				})));
		// Frames are moved to the top of this container on the update thread.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {

			public void run() {
				for (int i = 1; i <= 3; i++) {
					lightingSprites[i].detachSelf();
					attachChild(lightingSprites[i]);
				}
			}
		});
		smallLightingPartOfHeroSkillLighting(isUserAttack);
	}

	/**
	 * For each target i, frames 3i to 3i+2 stand at its card row and ball i flies out from the
	 * centre: 0.45 s hidden, three legs of 0.2, 0.35 and 0.2 s ending at row y 60 + 91 × slot,
	 * then four 0.08 s flicker steps, then every piece is detached. The pools hold five targets.
	 */
	private void smallLightingPartOfHeroSkillLighting(boolean isUserAttack) {

		// x of the target column: 800 for the enemy column when self attacks, 110 for the self
		// column.
		int independentBallisticSheetPosX = isUserAttack ? 800 : 110;

		// 制造小球
		if (smallLighteningSprites == null) {
			// Five targets × three frames; frame i uses the picture numbered i % 3 + 1.
			smallLighteningSprites = new Sprite[15];
			for (int i = 0; i < smallLighteningSprites.length; i++) {
				TextureRegion text_tmp = resource.getTextureRegion("lighting0"
						+ (i % 3 + 1) + "small.png");
				smallLighteningSprites[i] = new Sprite(0, 0, text_tmp);
			}
		}

		for (int i = 0; i < mSelectedTargets.size(); i++) {

			// Frames stand with their right edge on the column x, at y = 91 × slot - 5.
			for (int j = i * 3; j < i * 3 + 3; j++) {
				smallLighteningSprites[j].setPosition(independentBallisticSheetPosX
						- smallLighteningSprites[j].getWidth(),
						mSelectedTargets.get(i)
								* 91 - 5);
				smallLighteningSprites[j].setVisible(false);
			}

			// 小球闪烁动画
			smallLighteningSprites[i * 3].setVisible(false);
			smallLighteningSprites[i * 3 + 1].setVisible(false);
			smallLighteningSprites[i * 3 + 2].setVisible(false);
			final int indx = i * 3;
			SequenceEntityModifier flickerModi = new SequenceEntityModifier(
					new DelayModifier(0.08f,
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									smallLighteningSprites[indx + 1]
											.setVisible(false);
									smallLighteningSprites[indx + 2]
											.setVisible(true);
								}

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									smallLighteningSprites[indx + 1].setVisible(true);
								}

							}), new DelayModifier(0.08f,
							new ModifierListener() {
								@Override
								public void modifierFinished() {
									smallLighteningSprites[indx + 2]
											.setVisible(false);
									smallLighteningSprites[indx].setVisible(true);
								}

							}), new DelayModifier(0.08f,
							new ModifierListener() {
								@Override
								public void modifierFinished() {
									smallLighteningSprites[indx].setVisible(false);
									smallLighteningSprites[indx + 1]
											.setVisible(true);
								}

							}), new DelayModifier(0.08f,
							new ModifierListener() {
								@Override
								public void modifierFinished() {
									smallLighteningSprites[indx + 1]
											.setVisible(false);
									smallLighteningSprites[indx + 2]
											.setVisible(true);
								}

							}));

			// 移动的球体
			if (mSmallFireSprites == null) {
				TextureRegion smallTextRegion = resource
						.getTextureRegion("lightingX.png");
				mSmallFireSprites = new Sprite[5];
				for (int j = 0; j < mSmallFireSprites.length; j++) {
					mSmallFireSprites[j] = new Sprite(
							400 - smallTextRegion.getWidth() / 2, 240 - smallTextRegion.getHeight() / 2,
							smallTextRegion);
				}
			}

			// Ball i is reused from a pool of five.
			final Sprite movingLightenSprite = mSmallFireSprites[i];

			GameContext.getEngine().runOnUpdateThread(new Runnable() {

				public void run() {
					movingLightenSprite.detachSelf();
				}
			});
			movingLightenSprite.setPosition(400
					- movingLightenSprite.getWidth() / 2, 240
					- movingLightenSprite.getHeight() / 2);

			IEntityModifier smallLightenModi;
			// 从中心点飞出
			if (isUserAttack) {
				// Self attack: the ball goes right to x 480, then 560, then to centre x 740 at the
				// card row, spinning and growing from 0.21 to 0.86.
				smallLightenModi = new SequenceEntityModifier(
						new ParallelEntityModifier(new ScaleAtModifier(0.2f,
								0.21f, 0.36f,
								movingLightenSprite.getWidth() / 2,
								movingLightenSprite.getHeight() / 2),
								new MoveXModifier(
										0.2f,
										400
												- movingLightenSprite
														.getWidth() / 2,
										480
												- movingLightenSprite
														.getWidth()
												/ 2),
								new MoveYModifier(
										0.2f,
										240
												- movingLightenSprite
														.getHeight() / 2,
										240
												- movingLightenSprite
														.getHeight()
												/ 2
												- 30
												+ mSelectedTargets.get(i)
														* 15),
								new RotationAtModifier(
										0.2f,
										0,
										-378,
										movingLightenSprite
												.getWidth() / 2,
										movingLightenSprite
												.getWidth() / 2)),

						// 飞到对手位置
						new ParallelEntityModifier(new MoveXModifier(
								0.35f,
								480
										- movingLightenSprite.getWidth()
										/ 2,
								560
										- movingLightenSprite.getWidth()
										/ 2), new MoveYModifier(0.35f,
								240 - movingLightenSprite.getHeight()
										/ 2 - 30 + mSelectedTargets.get(i)
										* 15,
								240 - movingLightenSprite.getHeight()
										/ 2 - 60 + mSelectedTargets.get(i)
										* 30), new RotationAtModifier(0.35f,
								-378, -806, movingLightenSprite.getWidth()
										/ 2, movingLightenSprite
										.getHeight() / 2),
								new ScaleAtModifier(0.35f, 0.36f, 0.68f,
										movingLightenSprite.getWidth()
												/ 2,
										movingLightenSprite.getHeight()
												/ 2)),

						// 飞到持续上部
						new ParallelEntityModifier(new MoveXModifier(
								0.2f,
								560
										- movingLightenSprite.getWidth()
										/ 2,
								800 - movingLightenSprite.getWidth()
										/ 2 - 60),
								new MoveYModifier(
										0.2f,
										240 - movingLightenSprite
												.getHeight() / 2 - 60
												+ mSelectedTargets.get(i)
														* 30,
										60 - movingLightenSprite
												.getHeight() / 2
												+ mSelectedTargets.get(i)
														* 91), new RotationAtModifier(
										0.2f,
										-819,
										-992,
										movingLightenSprite
												.getWidth() / 2,
										movingLightenSprite
												.getHeight() / 2),
								new ScaleAtModifier(
										0.2f,
										0.68f,
										0.86f,
										movingLightenSprite
												.getWidth() / 2,
										movingLightenSprite
												.getHeight() / 2)));
			} else {
				// Enemy attack: the mirror, heading left to centre x 60.
				smallLightenModi = new SequenceEntityModifier(
						new ParallelEntityModifier(new ScaleAtModifier(0.2f,
								0.21f, 0.36f,
								movingLightenSprite.getWidth() / 2,
								movingLightenSprite.getHeight() / 2),
								new MoveXModifier(
										0.2f,
										400
												- movingLightenSprite
														.getWidth() / 2,
										400
												- movingLightenSprite
														.getWidth()
												/ 2
												- 80),
								new MoveYModifier(
										0.2f,
										240
												- movingLightenSprite
														.getHeight() / 2,
										240
												- movingLightenSprite
														.getHeight()
												/ 2
												- 30
												+ mSelectedTargets.get(i)
														* 15),
								new RotationAtModifier(
										0.2f,
										0,
										-378,
										movingLightenSprite
												.getWidth() / 2,
										movingLightenSprite
												.getWidth() / 2)),

						// 飞到对手位置
						new ParallelEntityModifier(new MoveXModifier(
								0.35f,
								400
										- movingLightenSprite.getWidth()
										/ 2 - 80,
								240
										- movingLightenSprite.getWidth()
										/ 2), new MoveYModifier(0.35f,
								240 - movingLightenSprite.getHeight()
										/ 2 - 30 + mSelectedTargets.get(i)
										* 15,
								240 - movingLightenSprite.getHeight()
										/ 2 - 60 + mSelectedTargets.get(i)
										* 30), new RotationAtModifier(0.35f,
								-378, -806, movingLightenSprite.getWidth()
										/ 2, movingLightenSprite
										.getHeight() / 2),
								new ScaleAtModifier(0.35f, 0.36f, 0.68f,
										movingLightenSprite.getWidth()
												/ 2,
										movingLightenSprite.getHeight()
												/ 2)),

						// 飞到持续上部
						new ParallelEntityModifier(new MoveXModifier(
								0.2f,
								240
										- movingLightenSprite.getWidth()
										/ 2, -movingLightenSprite
										.getWidth() / 2 + 60),
								new MoveYModifier(
										0.2f,
										240 - movingLightenSprite
												.getHeight() / 2 - 60
												+ mSelectedTargets.get(i)
														* 30, 60 - movingLightenSprite
												.getHeight() / 2
												+ mSelectedTargets.get(i)
														* 91), new RotationAtModifier(
										0.2f,
										-819,
										-992,
										movingLightenSprite
												.getWidth() / 2,
										movingLightenSprite
												.getHeight() / 2),
								new ScaleAtModifier(
										0.2f,
										0.68f,
										0.86f,
										movingLightenSprite
												.getWidth() / 2,
										movingLightenSprite
												.getHeight() / 2)));
			}

			// 小球先隐藏一会儿再显示
			ModifierListener l = new ModifierListener() {
				@Override
				public void modifierFinished() {
					movingLightenSprite.setVisible(true);
				}
			};
			IEntityModifier hideAWhileModi = new DelayModifier(0.45f, l);
			movingLightenSprite.setVisible(false);

			// 隐藏、飞行、闪烁，最后移除
			movingLightenSprite
					.registerEntityModifier(new SequenceEntityModifier(
							hideAWhileModi, smallLightenModi, flickerModi,
							new DelayModifier(0.01f,
									new ModifierListener() {

										@Override
										public void modifierFinished() {
											GameContext
													.getEngine()
													.runOnUpdateThread(
															new Runnable() {
																public void run() {
																	// 移除中间飞过来的球
																	movingLightenSprite
																			.detachSelf();
																	for (int k = indx; k < indx + 3; k++) {
																		smallLighteningSprites[k]
																				.detachSelf();
																	}
																}
															});
										}

									})));

			GameContext.getEngine().runOnUpdateThread(new Runnable() {

				public void run() {
					//中间飞来的球
					attachChild(movingLightenSprite);
					
					for (int k = indx; k < indx + 3; k++) {
						attachChild(smallLighteningSprites[k]);
					}
				}
			});
		}

	}

	/**
	 * Big crystal: scales 0.4 to 1.22 to 1.16 over 0.6 s, then 1.22 to 1.39 over 0.9 s and down to
	 * 0.46 in 0.3 s, then leaves on the update thread.
	 */
	private void heroSkillBigCryStal(boolean isUserAttack) {
		TextureRegion textureRegion = resource.getTextureRegion("b01.png");
		if (bigCryStalprite == null) {
			bigCryStalprite = new Sprite(400 - textureRegion.getWidth() / 2, 240 - textureRegion.getHeight() / 2,
					textureRegion);
		}
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				bigCryStalprite.detachSelf();
				attachChild(bigCryStalprite);
			}
		});
		IEntityModifier modifier = new SequenceEntityModifier(new ScaleAtModifier(0.3f, 0.4f, 1.22f,
				bigCryStalprite.getWidth() / 2.0f, bigCryStalprite.getHeight() / 2.0f), new ScaleAtModifier(0.3f,
				1.22f, 1.16f, bigCryStalprite.getWidth() / 2.0f, bigCryStalprite.getHeight() / 2.0f),
				new ScaleAtModifier(0.9f, 1.22f, 1.39f, bigCryStalprite.getWidth() / 2.0f,
						bigCryStalprite.getHeight() / 2.0f), new ScaleAtModifier(0.3f, 1.39f, 0.46f,
						bigCryStalprite.getWidth() / 2.0f, bigCryStalprite.getHeight() / 2.0f, new ModifierListener() {
							@Override
							public void modifierFinished() {
								removeSpriteOnUpdateThread(bigCryStalprite);
							}
						}));
		bigCryStalprite.registerEntityModifier(modifier);
		smallCryStalPartOfHeroSkillBigCryStal(isUserAttack);
	}

	/**
	 * Detaches on the update thread; a null sprite is skipped.
	 */
	private void removeSpriteOnUpdateThread(final Sprite sprite) {
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (sprite != null)
					sprite.detachSelf();
			}
		});
	}

	private void smallCryStalPartOfHeroSkillBigCryStal(final boolean isUserAttack) {
		// each target uses four sprites: three flicker frames and the moving crystal
		final int size = 4;
		int i, j;
		// Pool of 5 targets × 4 sprites, built once. For target i, sprites 4i to 4i+2 flicker at
		// the card row y = 91 × slot - 12, and 4i+3 flies in: 0.45 s hidden, 0.75 s of flight,
		// hidden, three 0.15 s flicker steps, then all four are removed.
		if (crystalAtkAtHeroSprites == null) {
			String png[] = { "b01small.png", "b02.png", "b03.png", "x1.png" };
			crystalAtkAtHeroSprites = new Sprite[5 * size];
			for (i = 0; i < 5; i++) {
				for (j = 0; j < size; j++) {
					TextureRegion textureRegion = resource.getTextureRegion(png[j]);
					crystalAtkAtHeroSprites[i * size + j] = new Sprite(0, 0, textureRegion);
				}
			}
		}
		// x of the target column: 800 when self attacks, 110 otherwise.
		final int pos;
		if (isUserAttack) {
			pos = 800;
		} else {
			pos = 110;
		}
		for (i = 0; i < mSelectedTargets.size(); i++) {
			for (j = 0; j < size - 1; j++) {
				crystalAtkAtHeroSprites[i * size + j].setPosition(pos - crystalAtkAtHeroSprites[i * size + j].getWidth(),
						mSelectedTargets.get(i) * 91 - 12);
				crystalAtkAtHeroSprites[i * size + j].setVisible(false);
			}
			final int ind = i * size;
			IEntityModifier[] modifiers = new IEntityModifier[3];
			IEntityModifier.IEntityModifierListener flickerStartListener = new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					crystalAtkAtHeroSprites[ind].setVisible(true);
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					crystalAtkAtHeroSprites[ind].setVisible(false);
					crystalAtkAtHeroSprites[ind + 1].setVisible(true);
				}
			};
			modifiers[0] = new DelayModifier(0.15f, flickerStartListener);
			ModifierListener flickerSecondListener = new ModifierListener() {
				@Override
				public void modifierFinished() {
					crystalAtkAtHeroSprites[ind + 1].setVisible(false);
					crystalAtkAtHeroSprites[ind + 2].setVisible(true);
				}
			};
			modifiers[1] = new DelayModifier(0.15f, flickerSecondListener);
			ModifierListener flickerEndListener = new ModifierListener() {
				@Override
				public void modifierFinished() {
					crystalAtkAtHeroSprites[ind + 2].setVisible(false);
				}
			};
			modifiers[2] = new DelayModifier(0.15f, flickerEndListener);
			IEntityModifier flickerModi = new SequenceEntityModifier(modifiers);

			// The moving crystal starts with its bottom-right corner on the screen centre.
			crystalAtkAtHeroSprites[ind + 3].setPosition(400 - crystalAtkAtHeroSprites[ind + 3].getWidth(), 240
					- crystalAtkAtHeroSprites[ind + 3].getHeight());
			final Sprite movingSprite = crystalAtkAtHeroSprites[ind + 3];
			IEntityModifier movModi;
			if (isUserAttack) {
				IEntityModifier[] movePhases = new IEntityModifier[3];
				{
					IEntityModifier[] i1s = new IEntityModifier[4];
					i1s[0] = new ScaleAtModifier(0.2f, 0.21f, 0.36f, movingSprite.getWidth() / 2.0f,
							movingSprite.getHeight() / 2.0f);
					i1s[1] = new MoveXModifier(0.2f, 400 - movingSprite.getWidth() / 2, 480 - movingSprite.getWidth() / 2);
					i1s[2] = new MoveYModifier(0.2f, 240 - movingSprite.getHeight() / 2, 210 - movingSprite.getHeight() / 2 + mSelectedTargets.get(i) * 15);
					i1s[3] = new RotationAtModifier(0.2f, 0, -378, movingSprite.getWidth() / 2.0f, movingSprite.getWidth() / 2.0f);
					ParallelEntityModifier pEm1 = new ParallelEntityModifier(i1s);
					movePhases[0] = pEm1;
				}
				{
					IEntityModifier[] i2s = new IEntityModifier[4];
					i2s[0] = new MoveXModifier(0.35f, 480 - movingSprite.getWidth() / 2, 560 - movingSprite.getWidth() / 2);
					i2s[1] = new MoveYModifier(0.35f, 210 - movingSprite.getHeight() / 2 + mSelectedTargets.get(i) * 15, 180 - movingSprite.getHeight() / 2 + 30 * mSelectedTargets.get(i));
					i2s[2] = new RotationAtModifier(0.35f, -378, -806, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					i2s[3] = new ScaleAtModifier(0.35f, 0.36f, 0.68f, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					ParallelEntityModifier pEm1 = new ParallelEntityModifier(i2s);
					movePhases[1] = pEm1;
				}
				{
					IEntityModifier[] i5s = new IEntityModifier[4];
					i5s[0] = new MoveXModifier(0.2f, 560 - movingSprite.getWidth() / 2, 800 - movingSprite.getWidth() / 2 - 60);
					i5s[1] = new MoveYModifier(0.2f, 180 - movingSprite.getHeight() / 2 + mSelectedTargets.get(i) * 30, 60 - movingSprite.getHeight() / 2 + 91 * mSelectedTargets.get(i));
					i5s[2] = new RotationAtModifier(0.2f, -819, -992, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					i5s[3] = new ScaleAtModifier(0.2f, 0.68f, 0.86f, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					ParallelEntityModifier pEm1 = new ParallelEntityModifier(i5s);
					movePhases[2] = pEm1;
				}
				movModi = new SequenceEntityModifier(movePhases);
			} else {
				IEntityModifier[] movePhases = new IEntityModifier[3];
				{
					IEntityModifier[] i1s = new IEntityModifier[4];
					i1s[0] = new ScaleAtModifier(0.2f, 0.21f, 0.36f, movingSprite.getWidth() / 2.0f,
							movingSprite.getHeight() / 2.0f);
					i1s[1] = new MoveXModifier(0.2f, 400 - movingSprite.getWidth() / 2, 320 - movingSprite.getWidth() / 2);
					i1s[2] = new MoveYModifier(0.2f, 240 - movingSprite.getHeight() / 2, 210 - movingSprite.getHeight() / 2 + mSelectedTargets.get(i) * 15);
					i1s[3] = new RotationAtModifier(0.2f, 0, -378, movingSprite.getWidth() / 2.0f, movingSprite.getWidth() / 2.0f);
					ParallelEntityModifier pEm1 = new ParallelEntityModifier(i1s);
					movePhases[0] = pEm1;
				}
				{
					IEntityModifier[] i2s = new IEntityModifier[4];
					i2s[0] = new MoveXModifier(0.35f, 320 - movingSprite.getWidth() / 2,  240 - movingSprite.getWidth() / 2);
					i2s[1] = new MoveYModifier(0.35f, 210 - movingSprite.getHeight() / 2 + mSelectedTargets.get(i) * 15, 180 - movingSprite.getHeight() / 2 + 30 * mSelectedTargets.get(i));
					i2s[2] = new RotationAtModifier(0.35f, -378, -806, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					i2s[3] = new ScaleAtModifier(0.35f, 0.36f, 0.68f, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					ParallelEntityModifier pEm1 = new ParallelEntityModifier(i2s);
					movePhases[1] = pEm1;
				}
				{
					IEntityModifier[] i5s = new IEntityModifier[4];
					i5s[0] = new MoveXModifier(0.2f, 240 - movingSprite.getWidth() / 2, -movingSprite.getWidth() / 2 + 60);
					i5s[1] = new MoveYModifier(0.2f, 180 - movingSprite.getHeight() / 2 + mSelectedTargets.get(i) * 30, 60 - movingSprite.getHeight() / 2 + 91 * mSelectedTargets.get(i));
					i5s[2] = new RotationAtModifier(0.2f, -819, -992, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					i5s[3] = new ScaleAtModifier(0.2f, 0.68f, 0.86f, movingSprite.getWidth() / 2.0f, movingSprite.getHeight() / 2.0f);
					ParallelEntityModifier pEm1 = new ParallelEntityModifier(i5s);
					movePhases[2] = pEm1;
				}
				movModi = new SequenceEntityModifier(movePhases);
			}
			ModifierListener showListener = new ModifierListener() {
				@Override
				public void modifierFinished() {
					movingSprite.setVisible(true);
				}
			};
			IEntityModifier delayModi = new DelayModifier(0.45f, showListener);
			modifiers = new IEntityModifier[5];
			modifiers[0] = delayModi;
			modifiers[1] = movModi;
			ModifierListener hideListener = new ModifierListener() {
				@Override
				public void modifierFinished() {
					movingSprite.setVisible(false);
				}
			};
			modifiers[2] = new DelayModifier(0.01f, hideListener);
			modifiers[3] = flickerModi;
			ModifierListener cleanupListener = new ModifierListener() {
				@Override
				public void modifierFinished() {
					for (int k = ind; k < ind + size; k++) {
						removeSpriteOnUpdateThread(crystalAtkAtHeroSprites[k]);
					}
				}
			};
			modifiers[4] = new DelayModifier(0.01f, cleanupListener);
			movingSprite.registerEntityModifier(new SequenceEntityModifier(modifiers));

			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					for (int k = ind; k < ind + size; k++) {
						crystalAtkAtHeroSprites[k].setVisible(false);
						attachChild(crystalAtkAtHeroSprites[k]);
					}
				}
			});
		}
	}

	/**
	 * Big fire spins centred for 1.8 s: grows from 0.38 to 1 while turning to -254 degrees, spins
	 * on to -1452, then shrinks to 0.21 at -2032 and leaves; the small part starts at once.
	 */
	private void heroSkillBigFire(boolean isUserAttack, int type) {
		if (bigFireSpriteBySkill == null) {
			bigFireSpriteBySkill = new Sprite(0, 0, resource.getTextureRegion("h02.png"));
		}
		final Sprite  bigFireSprite = bigFireSpriteBySkill;
		bigFireSprite.setPosition(400 - bigFireSprite.getWidth() / 2, 240 - bigFireSprite.getHeight() / 2);
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				bigFireSprite.detachSelf();
				attachChild(bigFireSprite);
			}
		});
		IEntityModifier modifier = new SequenceEntityModifier(new ParallelEntityModifier(new ScaleAtModifier(0.3f, 0.38f, 1.0f,  bigFireSprite.getWidth() / 2.0f,  bigFireSprite.getHeight() / 2.0f),
				       new RotationAtModifier(0.3f, 0.0f,-254,  bigFireSprite.getWidth() / 2.0f,  bigFireSprite.getHeight() / 2.0f)), 
				new RotationAtModifier(1.1f, -254,-1452,  bigFireSprite.getWidth() / 2.0f,  bigFireSprite.getHeight() / 2.0f),	
				new ParallelEntityModifier(new ScaleAtModifier(0.4f, 1.00f, 0.21f,  bigFireSprite.getWidth() / 2.0f,  bigFireSprite.getHeight() / 2.0f),
				       new RotationAtModifier(0.4f, -1452.0f,-2032,  bigFireSprite.getWidth() / 2.0f,  bigFireSprite.getHeight() / 2.0f)));
		bigFireSprite.registerEntityModifier(modifier);
		modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						 bigFireSprite.detachSelf();
					}
				});
			}
		});
		smallFireSkillAttack(isUserAttack, type);
	}

	/** 
	 * 小火效果
	 * @param isUserAttack  战友方 是否是攻击方
	 * @param type 为 2 时攻击兵种，否则攻击选中的各个武将
	 */
	private void smallFireSkillAttack(boolean isUserAttack,int type){
		
		// Army form: one fireball flies up toward the target side's army bar, then three explosion
		// frames at 2.61 scale near y 39 play for 0.4 s before all four sprites leave.
		if(type==2){
			if(fireExplosionAtkArmySprites==null){
				fireExplosionAtkArmySprites=new Sprite[4];
				
				for(int i=0;i<3;i++){
					fireExplosionAtkArmySprites[i]=new Sprite(0,0,resource.getTextureRegion("fireExplosion0"+(i+1)+".png"));
				}
				
				final TextureRegion smallTextRegion = resource.getTextureRegion("h03.png");
				fireExplosionAtkArmySprites[3]=new Sprite(400 - smallTextRegion.getWidth() /2, 240 - smallTextRegion.getHeight() / 2,smallTextRegion);
			}
			
			for(int i =0;i<fireExplosionAtkArmySprites.length;i++){
				fireExplosionAtkArmySprites[i].setVisible(false);
				// Army explosions play at 2.61 times scale.
				fireExplosionAtkArmySprites[i].setScale(2.61f);
			}
			final Sprite smallFireSprite = fireExplosionAtkArmySprites[3];
			
			// 整体的飞行控制
			SequenceEntityModifier movingModi;
			
			if (isUserAttack) {// 我方攻击
				
				for(int i=0;i<3;i++){
					// Explosion frames at the enemy bar when self attacks: right edge 87 px short
					// of x 800, y 39.
					fireExplosionAtkArmySprites[i].setPosition(800 - fireExplosionAtkArmySprites[i].getTextureRegion().getWidth()-87, 39);
				}
				
				
				IEntityModifier[] flickeModis = new IEntityModifier[3];

				// 第一阶段移动的
				IEntityModifier[] flyModis1 = new IEntityModifier[4];

				flyModis1[0] = new ScaleAtModifier(0.2f, 0.21f, 0.36f,
						smallFireSprite.getWidth() / 2,
						smallFireSprite.getHeight() / 2);

				flyModis1[1] = new MoveXModifier(0.2f, 400 - smallFireSprite.getWidth() / 2, 400
						- smallFireSprite.getWidth() / 2 + 56);
				flyModis1[2] = new MoveYModifier(0.2f, 240-smallFireSprite.getHeight()/2, 210-smallFireSprite.getHeight()/2-2
						);
				flyModis1[3] = new RotationAtModifier(0.2f, 0, -378, smallFireSprite
						.getWidth() / 2, smallFireSprite.getWidth() / 2);
				
				flickeModis[0] = new ParallelEntityModifier(flyModis1);
				
				// 第二阶段移动的
				
				IEntityModifier[] flyModis2 = new IEntityModifier[4];

				// The ball climbs in steps of 56, 56 and 126 px, ending 238 px right of centre
				// near the top bar.
				int dis=56;
				flyModis2[0] = new MoveXModifier(0.35f, 400 - smallFireSprite.getWidth() / 2 + dis,
						400 - smallFireSprite.getWidth() / 2 +2*dis);
				flyModis2[1] = new MoveYModifier(0.35f, 210-smallFireSprite.getHeight()/2-2, 180- smallFireSprite.getHeight() / 2-5);
				flyModis2[2] = new RotationAtModifier(0.35f, -378, -806, smallFireSprite
						.getWidth() / 2, smallFireSprite.getHeight() / 2);
				flyModis2[3] = new ScaleAtModifier(0.35f, 0.36f, 0.68f, smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
				flickeModis[1] = new ParallelEntityModifier(flyModis2);
				
				// 第三阶段移动的
				
				IEntityModifier[] flyModis3=new IEntityModifier[4];
				
				flyModis3[0]=new MoveXModifier(0.2f, 400-smallFireSprite.getWidth()/2+2*dis, 400
						- smallFireSprite.getWidth() / 2 + 2*dis+126);
				
				flyModis3[1]=new MoveYModifier(0.2f, 180-smallFireSprite.getHeight()/2-5, 60 - smallFireSprite.getHeight() / 2-16);
				flyModis3[2]=new RotationAtModifier(0.2f, -819, -992, smallFireSprite
						.getWidth() / 2, smallFireSprite.getHeight() / 2);
				
				ModifierListener listener=new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						smallFireSprite.setVisible(false);
						
						
					}
				};
				
				flyModis3[3] = new ScaleAtModifier(0.2f, 0.68f, 0.86f,smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2,listener);
				
				flickeModis[2]=new ParallelEntityModifier(flyModis3);
				
				movingModi = new SequenceEntityModifier(flickeModis);
				
				}
				else{
					// At the self bar side when the enemy attacks.
					for(int i=0;i<3;i++){
					    fireExplosionAtkArmySprites[i].setPosition(110 - fireExplosionAtkArmySprites[i].getTextureRegion().getWidth(), 39);
					}
					
					
				
					IEntityModifier[] flickeModis=new IEntityModifier[3];
					
					// 第一阶段移动的
					IEntityModifier[] flyModis1 = new IEntityModifier[4];

					flyModis1[0] = new ScaleAtModifier(0.2f, 0.21f, 0.36f,
							smallFireSprite.getWidth() / 2,
							smallFireSprite.getHeight() / 2);
					
					flyModis1[1] = new MoveXModifier(0.2f, 400 - smallFireSprite.getWidth() / 2, 400
							- smallFireSprite.getWidth() / 2 - 56);
					flyModis1[2] = new MoveYModifier(0.2f, 240-smallFireSprite.getHeight()/2, 210-smallFireSprite.getHeight()/2-2
							);
					flyModis1[3] = new RotationAtModifier(0.2f, 0, -378, smallFireSprite
							.getWidth() / 2, smallFireSprite.getWidth() / 2);
					
					flickeModis[0] = new ParallelEntityModifier(flyModis1);
					
					// 第二阶段移动的
					
					IEntityModifier[] flyModis2 = new IEntityModifier[4];

					int dis=56;
					flyModis2[0] = new MoveXModifier(0.35f, 400 - smallFireSprite.getWidth() / 2 - dis,
							400 - smallFireSprite.getWidth() / 2 - 2*dis);
					flyModis2[1] = new MoveYModifier(0.35f, 210-smallFireSprite.getHeight()/2-2, 180- smallFireSprite.getHeight() / 2-5);
					flyModis2[2] = new RotationAtModifier(0.35f, -378, -806, smallFireSprite
							.getWidth() / 2, smallFireSprite.getHeight() / 2);
					flyModis2[3] = new ScaleAtModifier(0.35f, 0.36f, 0.68f, smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
					flickeModis[1] = new ParallelEntityModifier(flyModis2);
					
					// 第三阶段移动的
					
					IEntityModifier[] flyModis3=new IEntityModifier[4];
					
					flyModis3[0]=new MoveXModifier(0.2f, 400-smallFireSprite.getWidth()/2-2*dis, 400
							- smallFireSprite.getWidth() / 2 - 2*dis-126);
					
					flyModis3[1]=new MoveYModifier(0.2f, 180-smallFireSprite.getHeight()/2-5, 60 - smallFireSprite.getHeight() / 2-16);
					flyModis3[2]=new RotationAtModifier(0.2f, -819, -992, smallFireSprite
							.getWidth() / 2, smallFireSprite.getHeight() / 2);
					
					
					flyModis3[3] = new ScaleAtModifier(0.2f, 0.68f, 0.86f,smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
					
					flickeModis[2]=new ParallelEntityModifier(flyModis3);
					
					movingModi = new SequenceEntityModifier(flickeModis);
				
			}

				
			//目标的闪烁效果
			
			IEntityModifier[] flickeModis4=new IEntityModifier[3];
			
			IEntityModifierListener iEntityModifier=new IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
					
					fireExplosionAtkArmySprites[0].setVisible(true);
					
				}
				
				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier,
						IEntity pItem) {
					fireExplosionAtkArmySprites[1].setVisible(true);
					fireExplosionAtkArmySprites[0].setVisible(false);
		
				}
			};

			flickeModis4[0] = new DelayModifier(0.2f, iEntityModifier);
			
			ModifierListener listener1=new ModifierListener() {
				
				@Override
				public void modifierFinished() {
					fireExplosionAtkArmySprites[2].setVisible(true);
					
					fireExplosionAtkArmySprites[1].setVisible(false);
					
				}
			};
			
			
			flickeModis4[1]=new DelayModifier(0.1f,listener1);
			
			
			ModifierListener listener2=new ModifierListener() {
				
				@Override
				public void modifierFinished() {
					
					//回收攻方将技
					fireExplosionAtkArmySprites[2].setVisible(false);
					
					for(Sprite one:fireExplosionAtkArmySprites)
						removeSpriteOnUpdateThread(one);
				}
			};
			
			flickeModis4[2]=new DelayModifier(0.1f,listener2);
			
			IEntityModifier modi4=new SequenceEntityModifier(flickeModis4);
			
			
			IEntityModifierListener ie=new IEntityModifierListener() {

				@Override
				public void onModifierFinished(IModifier<IEntity> arg0,
						IEntity arg1) {
					smallFireSprite.setVisible(true);
				}

				@Override
				public void onModifierStarted(IModifier<IEntity> arg0,
						IEntity arg1) {
					smallFireSprite.setVisible(false);
					
				}
			};
			// 火球出现前的延迟
			IEntityModifier delayModi = new DelayModifier(0.45f,ie);
			
			IEntityModifier[] preEff=new IEntityModifier[]{delayModi,movingModi,modi4};
			
			smallFireSprite.registerEntityModifier(new SequenceEntityModifier(preEff));
			
			for(Sprite one:fireExplosionAtkArmySprites)
				this.attachChild(one);

			return;
		}
		
		
		// 熊熊大火效果
		
		if (fireExplosionAtkHeroSprites == null) {
			
			// Hero form: a pool of 5 × 4 sprites; per target, three explosion frames at y 91 ×
			// slot + 55 and a fireball ending at y 60 + 91 × slot.
			fireExplosionAtkHeroSprites = new Sprite[20];

			for (int ii = 0; ii < 5; ii++) {

				for (int i = 0; i < 3; i++) {
					fireExplosionAtkHeroSprites[ii*4+i] = new Sprite(0, 0, resource
							.getTextureRegion("fireExplosion0" + (i + 1)
									+ ".png"));
				}

				final TextureRegion smallTextRegion = resource
						.getTextureRegion("h03.png");
				fireExplosionAtkHeroSprites[ii*4+3] = new Sprite(400 - smallTextRegion.getWidth() / 2,
						240 - smallTextRegion.getHeight() / 2, smallTextRegion);

			}
		}

		
		for (int m = 0; m < mSelectedTargets.size(); m++) {// 目标循环

			final int i = m;
			SequenceEntityModifier movingModi;
			final Sprite smallFireSprite = fireExplosionAtkHeroSprites[i * 4 + 3];
			if (isUserAttack) {// 我方攻击
				
				for (int j = 0; j < 3; j++) {
					// Frames stand with their right edge on the enemy column at x 800.
					fireExplosionAtkHeroSprites[i * 4 + j].setPosition(800 - fireExplosionAtkHeroSprites[i * 4 + j]
							.getTextureRegion().getWidth(),
							mSelectedTargets.get(i) * 91 + 55);
				}
				
				IEntityModifier[] flickeModis = new IEntityModifier[3];

				// 第一阶段移动的
				IEntityModifier[] flyModis1 = new IEntityModifier[4];

				flyModis1[0] = new ScaleAtModifier(0.2f, 0.21f, 0.36f,
						smallFireSprite.getWidth() / 2,
						smallFireSprite.getHeight() / 2);

				flyModis1[1] = new MoveXModifier(0.2f, 400 - smallFireSprite.getWidth() / 2, 480
						- smallFireSprite.getWidth() / 2);
				flyModis1[2] = new MoveYModifier(0.2f, 240-smallFireSprite.getHeight()/2,
						210-smallFireSprite.getHeight()/2
						+ mSelectedTargets.get(i)*15);
				flyModis1[3] = new RotationAtModifier(0.2f, 0, -378, smallFireSprite
						.getWidth() / 2, smallFireSprite.getWidth() / 2);
				
				flickeModis[0] = new ParallelEntityModifier(flyModis1);
				
				// 第二阶段移动的
				
				IEntityModifier[] flyModis2 = new IEntityModifier[4];

				int dis=80;
				int dis1=mSelectedTargets.get(i)*30;
				flyModis2[0] = new MoveXModifier(0.35f, 480 - smallFireSprite.getWidth() / 2,
						480 - smallFireSprite.getWidth() / 2 + dis);
				
				
				
				flyModis2[1] = new MoveYModifier(0.35f, 210-smallFireSprite.getHeight()/2+mSelectedTargets.get(i)*15, 180- smallFireSprite.getHeight() / 2+dis1);
				flyModis2[2] = new RotationAtModifier(0.35f, -378, -806, smallFireSprite
						.getWidth() / 2, smallFireSprite.getHeight() / 2);
				flyModis2[3] = new ScaleAtModifier(0.35f, 0.36f, 0.68f, smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
				flickeModis[1] = new ParallelEntityModifier(flyModis2);
				
				// 第三阶段移动的
				
				IEntityModifier[] flyModis3=new IEntityModifier[4];
				
				flyModis3[0]=new MoveXModifier(0.3f, 480-smallFireSprite.getWidth()/2+dis,800-smallFireSprite.getWidth()/2-60);
				
				flyModis3[1]=new MoveYModifier(0.2f, 180-smallFireSprite.getHeight()/2+mSelectedTargets.get(i)*30, 60 - smallFireSprite.getHeight() / 2+91*mSelectedTargets.get(i));
				flyModis3[2]=new RotationAtModifier(0.2f, -819, -992, smallFireSprite
						.getWidth() / 2, smallFireSprite.getHeight() / 2);
				
				flyModis3[3] = new ScaleAtModifier(0.2f, 0.68f, 0.86f,smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
				
				flickeModis[2]=new ParallelEntityModifier(flyModis3);
				
				movingModi = new SequenceEntityModifier(flickeModis);
			} else {
				
				for (int j = 0; j < 3; j++) {
					fireExplosionAtkHeroSprites[i * 4 + j].setPosition(110 - fireExplosionAtkHeroSprites[i * 4 + j]
								.getTextureRegion().getWidth(),
								mSelectedTargets.get(i) * 91 + 55);
				}
								
				
				IEntityModifier[] flickeModis = new IEntityModifier[3];

				// 第一阶段移动的
				IEntityModifier[] flyModis1 = new IEntityModifier[4];

				flyModis1[0] = new ScaleAtModifier(0.2f, 0.21f, 0.36f,
						smallFireSprite.getWidth() / 2,
						smallFireSprite.getHeight() / 2);

				flyModis1[1] = new MoveXModifier(0.2f, 400 - smallFireSprite.getWidth() / 2, 320
						- smallFireSprite.getWidth() / 2);
				flyModis1[2] = new MoveYModifier(0.2f, 240-smallFireSprite.getHeight()/2,
						210-smallFireSprite.getHeight()/2
						+ mSelectedTargets.get(i)*15);
				flyModis1[3] = new RotationAtModifier(0.2f, 0, -378, smallFireSprite
						.getWidth() / 2, smallFireSprite.getWidth() / 2);
				
				flickeModis[0] = new ParallelEntityModifier(flyModis1);
				
				// 第二阶段移动的
				
				IEntityModifier[] flyModis2 = new IEntityModifier[4];

				int dis=80;
				int dis1=mSelectedTargets.get(i)*30;
				flyModis2[0] = new MoveXModifier(0.35f, 320 - smallFireSprite.getWidth() / 2,
						320 - smallFireSprite.getWidth() / 2 - dis);
				flyModis2[1] = new MoveYModifier(0.35f, 210-smallFireSprite.getHeight()/2+mSelectedTargets.get(i)*15, 180 -smallFireSprite.getHeight()/2+dis1);
				flyModis2[2] = new RotationAtModifier(0.35f, -378, -806, smallFireSprite
						.getWidth() / 2, smallFireSprite.getHeight() / 2);
				flyModis2[3] = new ScaleAtModifier(0.35f, 0.36f, 0.68f, smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
				flickeModis[1] = new ParallelEntityModifier(flyModis2);
				
				// 第三阶段移动的
				
				IEntityModifier[] flyModis3=new IEntityModifier[4];
				
				flyModis3[0]=new MoveXModifier(0.2f, 240-smallFireSprite.getWidth()/2,60
						-smallFireSprite.getWidth()/2);
				
				flyModis3[1]=new MoveYModifier(0.2f, 180-smallFireSprite.getHeight()/2+mSelectedTargets.get(i)*30, 60 -smallFireSprite.getHeight()/2+91*mSelectedTargets.get(i));
				flyModis3[2]=new RotationAtModifier(0.2f, -819, -992, smallFireSprite
						.getWidth() / 2, smallFireSprite.getHeight() / 2);
				
				flyModis3[3] = new ScaleAtModifier(0.2f, 0.68f, 0.86f,smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
				
				flickeModis[2]=new ParallelEntityModifier(flyModis3);
				
				movingModi = new SequenceEntityModifier(flickeModis);
				
			
			}
			
			IEntityModifierListener ie=new IEntityModifierListener() {

				@Override
				public void onModifierFinished(IModifier<IEntity> arg0,
						IEntity arg1) {
					fireExplosionAtkHeroSprites[i*4+3].setVisible(true);
				}

				@Override
				public void onModifierStarted(IModifier<IEntity> arg0,
						IEntity arg1) {
					fireExplosionAtkHeroSprites[i*4+3].setVisible(false);
					
				}
			};
			// 火球出现前的延迟
			IEntityModifier delayModi = new DelayModifier(0.45f,ie);

			
			//目标的闪烁效果
			
			IEntityModifier[] flickeModis=new IEntityModifier[3];
			
			IEntityModifierListener iEntityModifier=new IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
					
					fireExplosionAtkHeroSprites[i*4+0].setVisible(true);
					
				}
				
				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier,
						IEntity pItem) {
					fireExplosionAtkHeroSprites[i*4+1].setVisible(true);
					fireExplosionAtkHeroSprites[i*4+0].setVisible(false);
		
				}
			};

			flickeModis[0] = new DelayModifier(0.2f, iEntityModifier);
			
			ModifierListener listener1=new ModifierListener() {
				
				@Override
				public void modifierFinished() {
					
					fireExplosionAtkHeroSprites[i*4+2].setVisible(true);
					
					fireExplosionAtkHeroSprites[i*4+1].setVisible(false);
					
				}
			};
			
			
			flickeModis[1]=new DelayModifier(0.1f,listener1);
			
			
			ModifierListener listener2=new ModifierListener() {
				
				@Override
				public void modifierFinished() {
					
					//回收攻方将技
					fireExplosionAtkHeroSprites[i*4+2].setVisible(false);
					
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							for(int j=0;j<4;j++)fireExplosionAtkHeroSprites[i*4+j].detachSelf();
						}
					});
					for(int j=0;j<4;j++)
						removeSpriteOnUpdateThread(fireExplosionAtkHeroSprites[i*4+j]);
				}
			};
			
			flickeModis[2]=new DelayModifier(0.1f,listener2);
			
			IEntityModifier modi=new SequenceEntityModifier(flickeModis);
			
			IEntityModifier[] preEff=new IEntityModifier[]{delayModi,movingModi,modi};
			
			smallFireSprite.registerEntityModifier(new SequenceEntityModifier(preEff));
			
			final int j = i;
			
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					for(int k=0;k<4;k++)
						attachChild(fireExplosionAtkHeroSprites[j*4+k]);
				}
			});
		}
	}

	/******************************* animator ***************************************************/

	/* 英雄卡牌消失动画 */
	private IEntityModifier getHeroCardDisappearModifier(final FlopBattleHeroCard card) {
		// The card pops to 1.05 over 0.15 s, then shrinks to 0.3 and fades out in 0.2 s around its
		// centre (45, 45), then is hidden.
		IEntityModifier modifier01 = new SequenceEntityModifier(new ScaleAtModifier(0.15f, 1.0f, 1.05f, 45, 45), new ParallelEntityModifier(new ScaleAtModifier(0.2f, 1.05f, 0.3f, 45, 45), new AlphaModifier(0.2f,
				1.0f, 0.0f)));
		modifier01.addModifierListener(new ModifierListener() {
			public void modifierFinished() {
				MyMusicManager.getInstance().play(MyMusicManager.AVATAR_ATTACK_SHOW_DISMISS);
				card.setVisible(false);
			};
		});

		return modifier01;
	}

	/* 英雄卡牌出现动画 */
	private IEntityModifier getHeroCardAppearModifier(final FlopBattleHeroCard card) {
		// Reverse: on start the avatar is reset and the card shown; it fades in while shrinking
		// from 1.5 to 0.9, then settles at 1 over 0.15 s.
		IEntityModifier modifier01 = new SequenceEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0.0f, 1.0f), new ScaleAtModifier(0.2f, 1.5f, 0.9f, 45, 45)), new ScaleAtModifier(0.15f, 0.9f,
				1.0f, 45, 45));
		modifier01.addModifierListener(new ModifierListener() {

			public void modifierFinished() {
			};

			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				MyMusicManager.getInstance().play(MyMusicManager.AVATAR_ATTACK_SHOW_DISMISS);
				card.resetAvatarSprite();
				card.setVisible(true);
			}
		});

		return modifier01;
	}

	/***************************************************************************************************/

	/***************************************** 攻击加成效果 *************************************************************/
	private void showSelfAtkExternalHint(boolean toFlop) {
		// toFlop shows the flip-state sprite at (130, 54). Otherwise 100 percent only pulses its
		// small plate at the corner (-43.54, 23.5); a higher bonus shows a word at y 153 and the
		// plate at y 293, then the word fades while the plate shrinks and moves to the corner.
		for (Sprite tempSprite : selfAttackAdditionShowSprites) {
			tempSprite.setVisible(false);
		}
		mSelfAttackAdditionShow.setVisible(false);

		if (toFlop) {
			mSelfAttackAdditionShow = selfAttackAdditionShowSprites[selfAttackAdditionShowSprites.length - 1];
			mSelfAttackAdditionShow.setPosition(130, 54);

		} else {
			int idx = 0;

			if (mSelfAtkExternal == 100) {
				mSelfAttackAdditionShow = selfAttackAdditionShowSprites[0];
				mSelfAttackAdditionShow.setPosition(-43.54f, 23.5f);

				mSelfAttackAdditionShow.registerEntityModifier(new SequenceEntityModifier(
						new ScaleAtModifier(0.14f, 0.27f, 0.50f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2), new ScaleAtModifier(0.14f, 0.50f, 0.31f, mSelfAttackAdditionShow
								.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2)));
			} else {
				switch (mSelfAtkExternal) {
				case 110:
					idx = 1;
					break;
				case 120:
					idx = 2;
					break;
				case 150:
					idx = 3;
					break;
				}

				mSelfAttackAdditionShow = selfAttackAdditionShowSprites[idx];
				// Word sprites sit three places after their plate: 110 uses 4, 120 uses 5, 150
				// uses 6.
				final Sprite firstLineSprite = selfAttackAdditionShowSprites[idx + 3];

				// 第一段放大
				firstLineSprite.setVisible(true);
				firstLineSprite.setAlpha(1.0f);
				IEntityModifier modifierFirstLine01 = new SequenceEntityModifier(new ScaleAtModifier(0.28f, 0.30f, 1.1f, firstLineSprite.getWidth() / 2, firstLineSprite.getHeight() / 2),
						new ScaleAtModifier(0.14f, 1.1f, 0.9f, firstLineSprite.getWidth() / 2, firstLineSprite.getHeight() / 2),
						new ScaleAtModifier(0.14f, 0.9f, 1.0f, firstLineSprite.getWidth() / 2, firstLineSprite.getHeight() / 2));
				// 第二段放大
				IEntityModifier modifierSecLine01 = new SequenceEntityModifier(new ScaleAtModifier(0.28f, 0.30f, 1.1f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2),
						new ScaleAtModifier(0.14f, 1.1f, 0.9f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2),
						new ScaleAtModifier(0.14f, 0.9f, 1.0f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2));

				// 第一段消失
				IEntityModifier modifierFirstLine02 = new SequenceEntityModifier(
						(modifierFirstLine01),
						// 消失
						new ParallelEntityModifier(
								new ScaleAtModifier(0.21000001f, 1.0f, 1.3f, firstLineSprite.getWidth() / 2, firstLineSprite.getHeight() / 2),
								// 透明度减小
								new AlphaModifier(0.21000001f, 1.0f, 0.0f)));
				// 消失事件
				modifierFirstLine02.addModifierListener(new IEntityModifier.IEntityModifierListener() {

					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {

					}

					public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
						firstLineSprite.setVisible(false);
					}
				});

				// 第二段消失
				IEntityModifier modifierSecLine02 = new SequenceEntityModifier(modifierSecLine01,
				// 停留
						new MoveByModifier(0.21000001f, 0f, 0f),
						new ScaleAtModifier(0.14f, 1.0f, 1.12f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2),
						new ParallelEntityModifier(
								// 缩小
								new ScaleAtModifier(0.28f, 1.12f, 0.27f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2),
								// 移动到目标位置
								new MoveModifier(0.28f, 147.0f, -43.54f, 293.0f, 23.5f)),
						new ScaleAtModifier(0.14f, 0.27f, 0.31f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2));

				// 设置初始位置
				firstLineSprite.setPosition(400 - firstLineSprite.getWidth() / 2, 153);
				firstLineSprite.registerEntityModifier(modifierFirstLine02);

				mSelfAttackAdditionShow.setPosition(400 - mSelfAttackAdditionShow.getWidth() / 2, 293);
				mSelfAttackAdditionShow.registerEntityModifier(modifierSecLine02);
			}

		}
		mSelfAttackAdditionShow.setVisible(true);
	}

	/**
	 * Short form for entrust and the skip: the plate just pulses at the corner with no centre
	 * show; 100 and any unlisted value use plate 0.
	 */
	private void showSelfAtkExternalHint2(boolean toFlop) {
		for (Sprite tempSprite : selfAttackAdditionShowSprites) {
			tempSprite.setVisible(false);
		}
		mSelfAttackAdditionShow.setVisible(false);

		if (toFlop) {
			mSelfAttackAdditionShow = selfAttackAdditionShowSprites[selfAttackAdditionShowSprites.length - 1];
			mSelfAttackAdditionShow.setPosition(130, 54);
		} else {
			int idx = 0;
			AndLog.d("FlopBattleAndViewContainer", "SelfAtkExternal:" + mSelfAtkExternal);
			switch (mSelfAtkExternal) {
			case 110:
				idx = 1;
				break;
			case 120:
				idx = 2;
				break;
			case 150:
				idx = 3;
				break;
			}

			mSelfAttackAdditionShow = selfAttackAdditionShowSprites[idx];
			mSelfAttackAdditionShow.setPosition(-43.54f, 23.5f);

			mSelfAttackAdditionShow.registerEntityModifier(new SequenceEntityModifier(
					new ScaleAtModifier(0.14f, 0.27f, 0.50f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2), new ScaleAtModifier(0.14f, 0.50f, 0.31f, mSelfAttackAdditionShow
							.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2)));
		}
		mSelfAttackAdditionShow.setVisible(true);
	}

	/**
	 * toFlop shows the flip-state sprite; otherwise the plate for the enemy bonus pulses at
	 * (341.465, 23.5).
	 */
	private void showEnemyAtkExternalHint(boolean toFlop) {
		for (Sprite tempSprite : enemyAttackAdditionShowSprites) {
			tempSprite.setVisible(false);
		}
		mEnemyAttackAdditionShow.setVisible(false);

		if (toFlop) {
			mEnemyAttackAdditionShow = enemyAttackAdditionShowSprites[enemyAttackAdditionShowSprites.length - 1];
		} else {
			int idx = 0;
			// 100, 110, 120 and 150 map to sprites 0-3; any other value also uses sprite 0.
			switch (mEnemyAtkExternal) {
			case 100:
				idx = 0;
				break;
			case 110:
				idx = 1;
				break;
			case 120:
				idx = 2;
				break;
			case 150:
				idx = 3;
				break;
			}

			mEnemyAttackAdditionShow = enemyAttackAdditionShowSprites[idx];

			mEnemyAttackAdditionShow.setPosition(341.465f, 23.5f);
			mEnemyAttackAdditionShow.registerEntityModifier(new SequenceEntityModifier(
					new ScaleAtModifier(0.14f, 0.27f, 0.50f, mEnemyAttackAdditionShow.getWidth() / 2, mEnemyAttackAdditionShow.getHeight() / 2), new ScaleAtModifier(0.14f, 0.50f, 0.31f, mEnemyAttackAdditionShow
							.getWidth() / 2, mEnemyAttackAdditionShow.getHeight() / 2)));
		}

		mEnemyAttackAdditionShow.setVisible(true);
	}

	/*********************************** 显示战斗结果 ************************************/
	private void showResult(boolean isSelfWin, boolean isArmyUp, final ModifierListener listener) {
		// Icon 0 is a win with the army flag, 1 a win, 2 a loss with the flag, 3 a loss. The icon
		// is centred inside a half-black mask over the screen, pops 0.3 to 1.1 to 0.9 to 1 and
		// holds 0.7 s, 1.26 s in all; then the mask goes, the view is reset, the listener runs and
		// the scene enters its result state.
		AndLog.d("FlopBattleAndViewContainer", "show result====================");
		int idx = 0;

		if (isSelfWin) {
			if (isArmyUp) {
				idx = 0;
			} else {
				idx = 1;
			}

			MyMusicManager.getInstance().play(MyMusicManager.WIN_FIGHT_RESULT);
		} else {
			if (isArmyUp) {
				idx = 2;
			} else {
				idx = 3;
			}
			MyMusicManager.getInstance().play(MyMusicManager.LOSE_FIGHT_RESULT);
		}

		// The mask is built on the first result and reused.
		if (mMaskRectangle == null) {
			mMaskRectangle = new Rectangle(0, 0, 800, 480);
			mMaskRectangle.setColor(0, 0, 0, 0.5f);
		}

		// Each icon is loaded the first time it is needed.
		if (resultIconSprites[idx] == null) {
			resultIconSprites[idx] = new Sprite(0, 0, resource.getTextureRegion(resultArray[idx]));
		}

		final Sprite resultIcon = resultIconSprites[idx];
		resultIcon.setScale(1.0f);

		// 放大 + 缓冲 + 停留
		IEntityModifier modifierFirstLine01 = new SequenceEntityModifier(// 第一阶段显示
				new ScaleAtModifier(0.28f, 0.3f, 1.1f, resultIcon.getWidth() / 2, resultIcon.getHeight() / 2),
				// 第二阶段缓冲
				new ScaleAtModifier(0.14f, 1.1f, 0.9f, resultIcon.getWidth() / 2, resultIcon.getHeight() / 2),
				// 第三阶段缓冲
				new ScaleAtModifier(0.14f, 0.9f, 1.0f, resultIcon.getWidth() / 2, resultIcon.getHeight() / 2),
				// 第四阶段显示
				new ScaleAtModifier(0.7f, 1.0f, 1.0f, resultIcon.getWidth() / 2, resultIcon.getHeight() / 2));

		// 放置到中间
		resultIcon.setPosition(400 - resultIcon.getWidth() / 2, 240 - resultIcon.getHeight() / 2);
		GameContext.getEngine().runOnUpdateThread(new Runnable() {

			public void run() {
				resultIcon.detachSelf();
				// Only the current icon stays on the mask.
				mMaskRectangle.detachChildren();
				mMaskRectangle.attachChild(resultIcon);
			}
		});

		// 消失事件
		modifierFirstLine01.addModifierListener(new IEntityModifier.IEntityModifierListener() {

			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
			}

			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {

					public void run() {
						mMaskRectangle.detachSelf();
					}
				});

				refreshView();
				if (listener != null) {
					listener.modifierFinished();
				}
				mFightScene.setState(FightScene.State.result);
			}
		});

		resultIcon.clearEntityModifiers();
		resultIcon.registerEntityModifier(modifierFirstLine01);

		// 显示遮罩
		GameContext.getEngine().runOnUpdateThread(new Runnable() {

			public void run() {
				mMaskRectangle.detachSelf();
				attachChild(mMaskRectangle);
			}
		});
	}

	/*********************************** 新手引导 ***************************************/

	private void createStageGudieView() {
	}

	/**
	 * Guide box with an explanation. Its tap shows the skill tip fading out over 4 s, restores
	 * touch, removes the box and clears the new player guide. While it shows, all other areas are
	 * off and only the box takes taps.
	 */
	private void createStageGudieView1() {
		unregisterAllTouchArea();
		guideView2 = new AndButton3(330, 124) {
			protected void onClick(AndButton3 andButton3) {
				if (skillTip == null) {
					skillTip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "点击释放技能");
					FlopBattleAndViewContainer.this.attachChild(skillTip);
					skillTip.setPosition(114, 35);
				}
				IEntityModifier modifier = new AlphaModifier(4, 1f, 0f);
				modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
					}

					public void onModifierFinished(IModifier<IEntity> arg0,
							IEntity arg1) {
						GameContext.getEngine().runOnUpdateThread(new Runnable() {

							public void run() {
								if (skillTip != null) {
									skillTip.detachSelf();
									skillTip = null;
								}
							}
						});
					}
				});
				skillTip.registerEntityModifier(modifier);
				registerAllTouchArea();
				FlopBattleAndViewContainer.this.unRegisterTouchArea(guideView2);
				GameContext.getEngine().runOnUpdateThread(new Runnable() {

					public void run() {
						if (guideView2 != null) {
							guideView2.detachSelf();
						}
						guideView2 = null;
					}
				});

				isRoundOver = false;
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.clear_new_player_guide);

			}
		};
		Text messageText = new Text(3, 26, ResourceFacade.font_brown_22, "武将被击败后，将减少与其带\n兵量一样的士兵。对方士兵全\n部耗尽，则我方胜利。");
		Text clickContinue = new Text(200, 103, ResourceFacade.font_brown_22, "点此继续");

		AndviewContainer container1 = new AndviewContainer(305, 124);
		container1.attachChild(messageText);
		container1.attachChild(clickContinue);
		AndviewContainer container = UiTools.createGuidanceBackGround(330, 124, (byte) 0);
		guideView2.setNormalBg(container);
		guideView2.setContent(container1);
		guideView2.setPosition(420, 40);
		attachChild(guideView2);
		registerTouchArea(guideView2);
	}

	/*
	 * 显示技能提示，4秒内淡出后移除
	 */
	private void createLiQueSkillTip() {
		// The same tip as the guide's, placed 88 px lower.
		if (skillTip == null) {
			skillTip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5,
					"\u70b9\u51fb\u91ca\u653e\u6280\u80fd");
			attachChild(skillTip);
			skillTip.setPosition(114, 123);
		}
		IEntityModifier modifier = new AlphaModifier(4, 1, 0);
		modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						if (skillTip != null) {
							skillTip.detachSelf();
							skillTip = null;
						}
					}
				});
			}
		});
		skillTip.registerEntityModifier(modifier);
	}

	/**
	 * Builds the info buttons over the top bar; each shows a prompt that is built on first use.
	 * The two attack bonus areas take taps and do nothing. Registration happens in
	 * initTouchAreaWork and registerAllTouchArea.
	 */
	private void initTouchArea() {

		// 左边剩余将领
		mLeftCardsNumTouchArea = new AndButton3(61, 63) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);

				// Built once; later taps show the same prompt again.
				if (mLeftCardsNumPrompt == null) {
					mLeftCardsNumPrompt = FightUtiles.createLeftCardsNumPrompt();
					mLeftCardsNumPrompt.setVisible(true);
					mLeftCardsNumPrompt.setPosition(260, 119);
				}
				mLeftCardsNumPrompt.show();
			}

		};

		mLeftCardsNumTouchArea.setPosition(370, 55);

		FlopBattleAndViewContainer.this.attachChild(mLeftCardsNumTouchArea);

		// 己方阵营
		mSelfArmyTouchArea = new AndButton3(219, 38) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);

				// Both army areas share one prompt, moved to x 100 or x 420.
				if (mArmyBarPrompt == null) {
					mArmyBarPrompt = FightUtiles.createArmyBarPrompt();
				}
				mArmyBarPrompt.setPosition(100, 47);
				mArmyBarPrompt.show();
			}
		};

		mSelfArmyTouchArea.setPosition(121, 9);

		FlopBattleAndViewContainer.this.attachChild(mSelfArmyTouchArea);

		// 敌方阵营
		mEnemyArmyTouchArea = new AndButton3(219, 38) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);

				if (mArmyBarPrompt == null) {
					mArmyBarPrompt = FightUtiles.createArmyBarPrompt();

				}
				mArmyBarPrompt.setPosition(420, 47);
				mArmyBarPrompt.show();
			}
		};

		mEnemyArmyTouchArea.setPosition(454, 9);

		FlopBattleAndViewContainer.this.attachChild(mEnemyArmyTouchArea);

		// 己方攻击力
		mSelfAttackExternalTouchArea = new AndButton3(156, 30) {

			@Override
			protected void onClick(AndButton3 andButton3) {
			}
		};

		mSelfAttackExternalTouchArea.setPosition(124, 56);

		FlopBattleAndViewContainer.this.attachChild(mSelfAttackExternalTouchArea);

		// 敌方攻击力
		mEnemyAttackExternalTouchArea = new AndButton3(156, 30) {

			@Override
			protected void onClick(AndButton3 andButton3) {
			}
		};

		mEnemyAttackExternalTouchArea.setPosition(523, 56);

		FlopBattleAndViewContainer.this.attachChild(mEnemyAttackExternalTouchArea);

		// 自己的星级
		mSelfStarNumTouchArea = new AndButton3(96, 30) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);

				// Both star areas share one prompt, at x 30 or x 490.
				if (mStarNumPrompt == null) {
					mStarNumPrompt = FightUtiles.createStarNumPrompt();
				}
				mStarNumPrompt.setPosition(30, 118);
				mStarNumPrompt.show();
			}
		};

		mSelfStarNumTouchArea.setPosition(124, 90);

		FlopBattleAndViewContainer.this.attachChild(mSelfStarNumTouchArea);

		// 敌方星级

		mEnemyStarNumTouchArea = new AndButton3(96, 30) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);

				if (mStarNumPrompt == null) {
					mStarNumPrompt = FightUtiles.createStarNumPrompt();
				}
				mStarNumPrompt.setPosition(490, 118);
				mStarNumPrompt.show();
			}
		};

		mEnemyStarNumTouchArea.setPosition(572, 90);

		FlopBattleAndViewContainer.this.attachChild(mEnemyStarNumTouchArea);
	}

	/**
	 * Idle timer, checked every frame: while counting is off, during animations, outside the
	 * fighting state or while the prompt already shows, the last touch time is kept current;
	 * otherwise 10 s without a tap shows the prompt.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {

		// 10秒未点任意一下的逻辑
		// 不计时的时候，一直刷新最后一次点击的时间
		if (!this.mIfShouldCountTime) {
			this.mLastTouchTime = System.currentTimeMillis();
		} 
		else {
			// 正在播放动画的时候，时间要刷新
			if (this.isAnimating) {
				this.mLastTouchTime = System.currentTimeMillis();
			}
			// 战斗中超过10秒未点击，显示长时间未点击的提示
			if ((mFightScene.getState() == FightScene.State.fighting) && (System.currentTimeMillis() - this.mLastTouchTime >= 10000)) {// 10秒

				showLongTimeNoTouchPrompt(true);
			} 
			// 不在战斗状态时，刷新最后一次点击的时间
			else if (mFightScene.getState() != FightScene.State.fighting) {
				this.mLastTouchTime = System.currentTimeMillis();
			} 
			// 提示已显示时，刷新最后一次点击的时间
			else if ((mFightScene.getState() == FightScene.State.fighting) && this.mLongTimeNoTouchPrompt.isVisible()) {
				this.mLastTouchTime = System.currentTimeMillis();
			}
		}

		super.onManagedUpdate(pSecondsElapsed);
	}

	/*
	 * 更换当状态时将领的表情
	 */
	private void refreshHeroCardExpress() {
		// Stops the faces of the pair set last, then sets the pair going to war: the side that
		// acts first (self on ties) prepares and the other shakes its head. Both to-war indices
		// must be set, so it runs after a round has picked them.
		mSelfHeroCards.get(mLastSelfIndex).changeFightingState(AvatarAction.stop);
		mEnemyHeroCards.get(mLastEnemyIndex).changeFightingState(AvatarAction.stop);
		if (mSelfXGValue < mEnemyXGvalue) {
			mSelfHeroCards.get(mSelfHeroToWarIndex).changeFightingState(AvatarAction.shakeHead);
			mEnemyHeroCards.get(mEnemyHeroToWarIndex).changeFightingState(AvatarAction.prepare);

		} else {
			mSelfHeroCards.get(mSelfHeroToWarIndex).changeFightingState(AvatarAction.prepare);
			mEnemyHeroCards.get(mEnemyHeroToWarIndex).changeFightingState(AvatarAction.shakeHead);
		}
		mLastSelfIndex = mSelfHeroToWarIndex;
		mLastEnemyIndex = mEnemyHeroToWarIndex;
	}

	/*
	 * 清除上一次的表情
	 */
	private void clearExpress(final boolean ifSelfAttack) {
		// Stops the faces of a remembered pair; the work is posted from a new thread to the engine
		// dispatcher. true uses mLastSelfIndex and mLastEnemyIndex, false the pair ending in 01.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					@Override
					public void run() {
						if (ifSelfAttack) {
							mSelfHeroCards.get(mLastSelfIndex).changeFightingState(AvatarAction.stop);
							mEnemyHeroCards.get(mLastEnemyIndex).changeFightingState(AvatarAction.stop);

						} else {
							mSelfHeroCards.get(mLastSelfIndex01).changeFightingState(AvatarAction.stop);
							mEnemyHeroCards.get(mLastEnemyIndex01).changeFightingState(AvatarAction.stop);
						}

					}
				});
			}
		}).start();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<FlopBattleHeroCard> getHeroCards(boolean self) {
		return self ? mSelfHeroCards : mEnemyHeroCards;
	}

	/**
	 * 强制退出战斗
	 * 
	 * @param b
	 */
	public void exitNow(boolean b) {
		// Closes both dialogs. When b is true it also clears the caster's go-home listener, resets
		// the view, records a loss with its prize figures, and moves the scene to its result
		// state.
		if (mEntrustDialog != null)
			mEntrustDialog.dismiss();
		if (mSkipFightDialog != null)
			mSkipFightDialog.dismiss();
		isForcedExit = b;
		if (isForcedExit) {
			{// 重置
				if (mAttackerAvatarSprite != null) {
					mAttackerAvatarSprite.setGoHomeListener(null);
				}

			}
			refreshView();
			// 战报
			mBattleReport.Result = 2;
			getPrize();
			mFightScene.setState(FightScene.State.result);
		}

	}

	/**
	 * Detaches all avatars on the update thread, returns cards that hold an avatar to full size,
	 * opacity and visibility, hides hit effects and restores lives.
	 */
	private void refreshView() {
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				for (AvatarSprite as : ourHeros) {
					as.clearEntityModifiers();
					as.detachSelf();
				}
				for (AvatarSprite as : enemyHeros) {
					as.clearEntityModifiers();
					as.detachSelf();
				}

			}
		});
		for (FlopBattleHeroCard fb : mSelfHeroCards) {
			fb.resetAvatarSprite();
			if (fb.getAvatarSprite() != null) {
				fb.clearEntityModifiers();
				fb.setScale(1);
				fb.setAlpha(1);
				fb.setVisible(true);
			}
		}
		for (FlopBattleHeroCard fb : mEnemyHeroCards) {
			fb.resetAvatarSprite();
			if (fb.getAvatarSprite() != null) {
				fb.clearEntityModifiers();
				fb.setScale(1);
				fb.setAlpha(1);
				fb.setVisible(true);
			}
		}
		for (Sprite s : bleedSprites) {
			s.setVisible(false);
		}
		for (Sprite s : dustSprites) {
			s.setVisible(false);
		}
		for (Sprite s : groundClashSprites) {
			s.setVisible(false);
		}

		makeSelfLifeFull();

	}

	/**
	 * Used for the first battle dialogue only: while a line shows, a tap hides it and runs that
	 * round's scripted step once. Round 1 restores touch, round 2 brings in the player's hero and
	 * a skill card, round 3 adds a strong assistant, and after the end line a win rearranges the
	 * lists and shows the result. Returns true when the tap ran a step that consumes it.
	 */
	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY,
			AndView pTouchArea) {
		boolean flag = false;
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_UP:
			AndLog.d("FlopBattleAndViewContainer", "click detected! cancel long time no touch prompt");
			// 对话
			if (isFirstBattle) {
				// Outside the first battle taps are not consumed here; with no line showing the
				// tap does nothing.
				if (talkContainer == null) {
					flag = false;
					break;
				} else if (talkContainer.isVisible()) {
					if (roundCount == 2) {
						AndLog.d("FlopBattleAndViewContainer", "dialogue roundCount == 2");
					} else if (roundCount == 3) {
						AndLog.d("FlopBattleAndViewContainer", "dialogue roundCount == 3");
					}
					talkContainer.setVisible(false);
				} else {
					break;
				}
				if (roundCount == 1) {
					// Round 1: the first tap after the line restores touch.
					if (anyCnt[1] == 0) {
						anyCnt[1]++;
						registerAllTouchArea();
					}
				}

				else if (roundCount == 2) {
					if (anyCnt[2] == 0) {
						anyCnt[2]++;
						flag = true;

						unregisterAllTouchArea();

						// Round 2: slot 0 becomes the assistant at skill level 1 and the player
						// joins as slot 1; the avatars swap to match.
						AssistantFigure ass = (AssistantFigure) mPlayer.getAvatarFigure(1);
						ass.setmSkillLevel(1);
						mSelfAvatarFigures.set(0, ass);
						mSelfAvatarFigures.add(mPlayer.getAvatarFigure());
						mSelfHeroLived.add(true);

						AvatarSprite as = ourHeros.get(0);
						ourHeros.set(0, ourHeros.get(1));
						ourHeros.set(1, as);

						IEntityModifier d2 = new DelayModifier(0.85f, new ModifierListener() {
							@Override
							public void modifierFinished() {
								// After 0.85 s card 0 takes card 1's place, the old card 1 is
								// detached, and a new card for the assistant, with its skill
								// enabled, takes the top slot.
								mSelfHeroCards.get(0).setPosition(mSelfHeroCards.get(1));
								final FlopBattleHeroCard old = mSelfHeroCards.get(1);
								mSelfHeroCards.set(1, mSelfHeroCards.get(0));
								GameContext.getEngine().runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										old.detachSelf();
									}
								});
								int lif = mSelfAvatarFigures.get(0).getTotalAttrib(Player.Attrib.life);
								FlopBattleHeroCard heroCard = new FlopBattleHeroCard(90, 91,
										false, ourHeros.get(0), lif, true, mFightScene, mSelfAvatarFigures.get(0));
								heroCard.setTouchEventListener(new TouchEventListener() {
									@Override
									public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
											float pTouchAreaLocalX, float pTouchAreaLocalY, AndView pTouchArea) {
										if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
											AndLog.d("FlopBattleAndViewContainer", "avatarcard roundcount == 2");

											LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(),
													(byte) 104);
											FlopBattleAndViewContainer.this.heroCardClicked(true, 0);
										}
										return true;
									}
								});
								heroCard.setPosition(8f, 9f);
								heroCard.resetAvatarSprite();
								mBackGroundSprite.attachChild(heroCard);
								mSelfHeroCards.set(0, heroCard);

								mSelfHeroCards.get(0).changeFightingState(AvatarAction.stop);
								mSelfHeroCards.get(0).registerEntityModifier(
										getHeroCardAppearModifier(mSelfHeroCards.get(0)));

								mSelfHeroCards.get(1).changeFightingState(AvatarAction.stop);
								mSelfHeroCards.get(1).registerEntityModifier(
										getHeroCardAppearModifier(mSelfHeroCards.get(1)));
								mSelfHeroCards.get(1).setVisible(true);

								heroCard.changeFightingState(AvatarAction.prepare);
								heroCard.setSkillEnable(true);

								mSelfHeroCards.get(0).setVisible(true);
								mSelfHeroCards.get(1).setVisible(true);
								registerTouchArea(mSelfHeroCards.get(0));
							}
						});

						// Cards 0 and 1 vanish first; the rebuild runs 0.85 s later on the
						// background's clock.
						mSelfHeroCards.get(0).registerEntityModifier(
								getHeroCardDisappearModifier(mSelfHeroCards.get(0)));
						mSelfHeroCards.get(1).registerEntityModifier(
								getHeroCardDisappearModifier(mSelfHeroCards.get(1)));
						mBackGroundSprite.registerEntityModifier(d2);

						// The hint leaves only card 0 touchable.
						showClickHeroCardHint(0, true);
					}
				}

				else if (roundCount == 3) {
					if (anyCnt[3] == 0) {
						anyCnt[3]++;
						unregisterAllTouchArea();
						flag = true;

						// Round 3: the assistant with ID 27 joins in slot 0 at quality 100 and
						// skill level 7, shifting the others down.
						final AssistantFigure dongz = GameContext.getAssistantsDatabase().getAssistantFigureById(27);
						dongz.setQuanlity(100);
						dongz.setmSkillLevel(7);
						mSelfAvatarFigures.set(0, dongz);
						mSelfAvatarFigures.set(1, mPlayer.getAvatarFigure(0));
						mSelfAvatarFigures.add(mPlayer.getAvatarFigure(1));
						mSelfHeroLived.add(true);

						final AvatarSprite dzSprit = new AvatarSprite(dongz);
						AvatarSprite as = ourHeros.get(0);
						ourHeros.set(0, dzSprit);
						ourHeros.add(ourHeros.get(1));
						ourHeros.set(1, as);

						IEntityModifier d2 = new DelayModifier(0.85f, new ModifierListener() {
							@Override
							public void modifierFinished() {
								// Cards shift down one slot, and the new top card for the
								// assistant gets the skill.
								mSelfHeroCards.get(0).setPosition(mSelfHeroCards.get(1));
								mSelfHeroCards.get(1).setPosition(mSelfHeroCards.get(2));
								final FlopBattleHeroCard old = mSelfHeroCards.get(2);
								mSelfHeroCards.set(2, mSelfHeroCards.get(1));
								mSelfHeroCards.set(1, mSelfHeroCards.get(0));
								GameContext.getEngine().runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										old.detachSelf();
									}
								});

								FlopBattleHeroCard heroCard = new FlopBattleHeroCard(90, 91,
										false, dzSprit, dongz.getAttrib(Player.Attrib.life), true, mFightScene,
										mSelfAvatarFigures.get(0));
								heroCard.setTouchEventListener(new TouchEventListener() {
									@Override
									public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
											float pTouchAreaLocalX, float pTouchAreaLocalY, AndView pTouchArea) {
										if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
											AndLog.d("FlopBattleAndViewContainer", "avatarcard roundcount == 3");
											LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(),
													(byte) 106);

											FlopBattleAndViewContainer.this.heroCardClicked(true, 0);
										}
										return true;
									}
								});
								heroCard.setPosition(8f, 9f);
								heroCard.resetAvatarSprite();
								mBackGroundSprite.attachChild(heroCard);
								mSelfHeroCards.set(0, heroCard);

								for (int i = 0; i < 3; i++) {
									mSelfHeroCards.get(i).changeFightingState(AvatarAction.none);
									mSelfHeroCards.get(i).registerEntityModifier(
											getHeroCardAppearModifier(mSelfHeroCards.get(i)));
								}

								heroCard.changeFightingState(AvatarAction.prepare);

								heroCard.setSkillEnable(true);
								mSelfHeroCards.get(0).setVisible(true);
								mSelfHeroCards.get(1).setVisible(true);
								mSelfHeroCards.get(2).setVisible(true);

								registerTouchArea(mSelfHeroCards.get(0));
							}
						});

						for (int i = 0; i < 3; i++) {
							mSelfHeroCards.get(i).registerEntityModifier(
									getHeroCardDisappearModifier(mSelfHeroCards.get(i)));
						}
						mBackGroundSprite.registerEntityModifier(d2);

						showClickHeroCardHint(0, true);
					}
				}

				else {
					flag = true;
					LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 108);
					talkContainer.setVisible(false);
					// After a first battle win the assistant added in round 3 is dropped from the
					// front and the lists shrink back to two; the result then shows as a non-stage
					// fight.
					if (getIfWin(false)) {
						ourHeros.set(0, ourHeros.get(1));
						ourHeros.set(1, ourHeros.get(2));
						ourHeros.remove(2);
						mSelfHeroLived.remove(2);
						mSelfAvatarFigures.set(0, mSelfAvatarFigures.get(1));
						mSelfAvatarFigures.set(1, mSelfAvatarFigures.get(2));
						mSelfAvatarFigures.remove(2);
						mMapPlayer.setFromStage(false);
						getPrizeAndShowResult();
					}
				}
			}
			break;
		}
		return flag;
	}

	/**
	 * The hint is built once and attached on the update thread. When shown it sits beside card pos
	 * and only that card stays touchable, so the player has to tap it.
	 */
	private void showClickHeroCardHint(int pos, boolean visible) {

		if (firstBattleHintView == null) {
			firstBattleHintView = UiTools.createGuidanceBackGroundContent(128.0f, 45.0f,
					(byte) 5, "点击释放技能");
			GameContext.getEngine().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					highLayerContainer.attachChild(firstBattleHintView);

				}
			});
		}
		if (visible) {
			firstBattleHintView.setPosition(mSelfHeroCards.get(pos).getWidth(), mSelfHeroCards.get(pos).getHeight()
					/ 2 - firstBattleHintView.getHeight() / 2);
			unregisterAllTouchArea();
			registerTouchArea(mSelfHeroCards.get(pos));
		}
		firstBattleHintView.setVisible(visible);
	}

	/**
	 * Sets the flag read at the top of init before the scene's value replaces it.
	 */
	public void setFirstBattle(boolean b) {
		AndLog.d("FlopBattleAndViewContainer", "set first battle " + b);
		this.isFirstBattle = b;
	}

	/**
	 * player_upgrade above level 20 stops the skip button pulse. start_entrust rolls a flip with
	 * isRoundOver false. round_over with the enemy first: a manual player with a castable skill
	 * gets input back; otherwise a skill is cast, or selfAutoFireFight runs after 0.5 s. With self
	 * first a new round starts and, unless a manual skill is ready, a flip roll runs after 1 s.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.player_upgrade) {
			if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) > 20) {
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

					@Override
					public void run() {
						mSkipBtn.clearEntityModifiers();
					}
				});

			}

		}
		if (event == GameEvent.start_entrust) {
			fireFighting(false);
		} else if (event == GameEvent.round_over) {
			if (mSelfXGValue < mEnemyXGvalue) {// 对方先
				int selfSkillIndex = getSelfSkillIndex();
				if (!AISystem.getInstance().isEntrusted() && selfSkillIndex != -1) {
					isAnimating = false;
				} else {// 托管自动释放
					if (selfSkillIndex != -1) {
						mIsSelfSkillAttack = true;
						selfReleaseSkill(selfSkillIndex);
					} else {

						FlopBattleAndViewContainer.getInstance().registerEntityModifier(
								new DelayModifier(0.5f, new IEntityModifier.IEntityModifierListener() {

									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
									}

									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
										selfAutoFireFight();
									}
								}));
					}
				}
			} else {// 己方先
				roundStartAnimation();
				int selfSkillIndex = getSelfSkillIndex();
				if (!AISystem.getInstance().isEntrusted() && selfSkillIndex != -1) {// 不托管
					isAnimating = false;
				} else {
					IEntityModifier mod = new DelayModifier(1, new ModifierListener() {
						@Override
						public void modifierFinished() {
							fireFighting(true);
						}
					});

					mBackGroundSprite.registerEntityModifier(mod);
				}
			}
		}

	}
	
	/**
	 * Round bookkeeping without animation for the skip: corrects lived flags, picks the heroes
	 * going to war as roundStartAnimation does, and adds stars to self (shown and counted) and to
	 * the enemy (counted only) unless the last action was a self skill.
	 */
	private void roundStart() {
		roundCount++;
		for(int i = 0; i < mEnemyHeroLived.size(); i++) {
			if(mEnemyHeroCards.get(i).isDied() && mEnemyHeroLived.get(i)) {
				AndLog.e("FlopBattleAndViewContainer", "error: 显示已经死亡但是后台记录为存活! round=" + roundCount);	
				mEnemyHeroLived.set(i, false);
			}
		}
		for(int i = 0; i < mSelfHeroLived.size(); i++) {
			if(mSelfHeroCards.get(i).isDied() && mSelfHeroLived.get(i)) {
				AndLog.e("FlopBattleAndViewContainer", "error: 显示已经死亡但是后台记录为存活! round=" + roundCount);	
				mSelfHeroLived.set(i, false);
			}
		}
		
		if(mIsSelfSkillAttack){
			if (mSelfHeroLived.get(mSelfHeroToWarIndex)) {
				if (mSelfHeroToWarIndex < mEnemyHeroLived.size() && mEnemyHeroLived.get(mSelfHeroToWarIndex)) {
					mEnemyHeroToWarIndex = mSelfHeroToWarIndex;
				}else {
					mEnemyHeroToWarIndex = calcNextEnemyHero((byte)-1);
				}
			} else {
				mSelfHeroToWarIndex = calcNextSelfHero(mSelfHeroToWarIndex);
				if (mSelfHeroToWarIndex < mEnemyHeroLived.size() && mEnemyHeroLived.get(mSelfHeroToWarIndex)) {
						mEnemyHeroToWarIndex = mSelfHeroToWarIndex;
				}else {
					mEnemyHeroToWarIndex = calcNextEnemyHero((byte)-1);
				}
				
			}
		 }else {
			 mSelfHeroToWarIndex = calcNextSelfHero(mSelfHeroToWarIndex);
			 if (mSelfHeroToWarIndex < mEnemyHeroLived.size() && mEnemyHeroLived.get(mSelfHeroToWarIndex)) {
					mEnemyHeroToWarIndex = mSelfHeroToWarIndex;
			 }else {
				mEnemyHeroToWarIndex = calcNextEnemyHero((byte)-1);
			 }
		}
		AndLog.d("Result", "Self:" + mSelfHeroToWarIndex + "   Enemy:" +
				mEnemyHeroToWarIndex);
		if(!mIsSelfSkillAttack){
			int str;
			if (mSelfHeroLived.get(chiefIndex)) {
			   str = mSelfArmyStarCount.getNumber() + 11;
			   AndLog.d("FlopBattleAndViewContainer", "StarNUm:"+mSelfStarCount);
			   mSelfStarCount += 11;
			}else {
				str = mSelfArmyStarCount.getNumber() + 5;
				mSelfStarCount += 5;
			}
			if(str < 0)
				str = 0;
			if(mSelfStarCount < 0)
				mSelfStarCount =  0;
			mSelfArmyStarCount.setNumber(NumberEntity.Color.pink, str);
			
			// Enemy stars change only the count; the shown enemy number is not updated here.
			if (mEnemyHeroLived.get(mMapPlayer.getOrderInWar())) {
				mEnemyStarCount += 11;
			}else
				mEnemyStarCount += 5;
		}
		mIsSelfSkillAttack = false;
		AndLog.d("fight_result", "SelfStar:" + mSelfStarCount + "   SelfStar Entity:"
				+ mSelfArmyStarCount.getNumber() + "   EnemyStar:" + mEnemyStarCount);
		AndLog.d("fight_result", "SelfIndex:" + mSelfHeroToWarIndex + "  "
				+ mSelfAvatarFigures.get(mSelfHeroToWarIndex).getUser().getNickName()
				+ "   EnemyIndex:" + mEnemyHeroToWarIndex + "   " 
				+ mEnemyAvatarFigures.get(mEnemyHeroToWarIndex).getUser().getNickName());
	}

	/**
	 * Rolls the flip at random: even odds of a pair, and a pair with 4, 2 or 0 cards left equally
	 * likely, so 100 percent comes half the time and 150, 120 or 110 each a sixth. A miss forces 0
	 * cards left, so the attack step is always reached: a fitting self skill is cast, otherwise
	 * the round ends normally, or with isRoundOver false and the enemy first, selfNormalAttack
	 * runs.
	 */
	private void fireFighting(final boolean isRoundOver) {
		int leftCardNum = 0;
		boolean matched;
		int flag1; 
		Random mRandom = new Random();
		matched = mRandom.nextBoolean();
		flag1 = mRandom.nextInt(3);
		if(flag1 == 0) leftCardNum = 4;
		else if(flag1 == 1) leftCardNum = 2;
		else if(flag1 == 2) leftCardNum = 0;
		
		if(!matched) leftCardNum = 0;
		AndLog.d("FlopBattleAndViewContainer", "Matched:" + matched + "   LeftCardNum:" + leftCardNum);
		if(matched) {
			switch (leftCardNum) {
			case 4:
				mSelfAtkExternal = 150;
				break;
			case 2:
				mSelfAtkExternal = 120;
				break;
			case 0:
				mSelfAtkExternal = 110;
				break;
			default:
				AndLog.e("FlopBattleAndViewContainer", "illegal left card num "+leftCardNum);
				break;
			}
		}
		if(!matched && leftCardNum == 0) mSelfAtkExternal = 100;
		
		if(leftCardNum == 0 || matched){
			showSelfAtkExternalHint2(false);
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					int selfSkillIndex;
					if(isRoundOver)	{
						selfSkillIndex = getSelfSkillIndex();
						AndLog.d("FlopBattleAndViewContainer", "SelfSkillIndex:" + selfSkillIndex);
						if(selfSkillIndex == -1) {		
							roundOver();
						}else {
							mSkillAssistantIndex = selfSkillIndex;
							mIsSelfSkillAttack = true;
							selfReleaseSkill(mSkillAssistantIndex);
						}
					} else {
						selfSkillIndex = getSelfSkillIndex();
						if(selfSkillIndex == -1){
							if(mSelfXGValue < mEnemyXGvalue && !mIsSelfSkillAttack)
								selfNormalAttack();
							else
								roundOver();
						}else {
							mSkillAssistantIndex = selfSkillIndex;
							mIsSelfSkillAttack = true;
							selfReleaseSkill(mSkillAssistantIndex);
						}
					}
				}
			});
		}
		
	}

	/**
	 * Skip resolution, enemy turn: a normal hit from the next living enemy after the one at war,
	 * or a skill whose level comes from the hero level. Results go straight into cards and totals;
	 * if self survives, the self turn follows, with roundStart first when self acts first, else
	 * the battle ends as a loss.
	 */
	private void enemyFightBack() {
		int eSIndex;
		int eIndex1 = 0;
		int eIndex2;
		if(mEnemyTotalArmy > 0) eSIndex = getEnemySkillIndex();
		else eSIndex = -1;
		// The hitter is the next living enemy after the one at war.
		eIndex2 = calcNextEnemyHero(mEnemyHeroToWarIndex);
		AndLog.d("fight_result", "EnemyTotalArmy:" + mEnemyTotalArmy
				+ "    EnemySkillIndex:" + eSIndex + "   EnemyIndex:" + eIndex2);
		if(eSIndex == -1){
			AvatarFigure self = mSelfAvatarFigures.get(mSelfHeroToWarIndex);
			AvatarFigure enemy = mEnemyAvatarFigures.get(eIndex2);
			// 敌方普通攻击
			int dm = calcAttackConsume(enemy, self, calcEnemyAtkEx(), false);
			AndLog.d("fight_result", "EnemyNormalAttack:"
					+ enemy.getUser().getNickName());
			AndLog.d("fight_result", "SelfReceiveAttack:"
					+ self.getUser().getNickName() + "  SelfIndex:"
					+ mSelfHeroToWarIndex);
			AndLog.d("fight_result", "EnemyNormalAttack  damage:" + dm);
			int selfLeftHp = mSelfHeroCards.get(mSelfHeroToWarIndex).getLife()
					- dm;
			AndLog.d("fight_result", "EnemyNormalAttack  SelfLeftHp:"
					+ selfLeftHp);
			mSelfHeroCards.get(mSelfHeroToWarIndex).setLife(
					selfLeftHp);
			if (selfLeftHp <= 0) {
				mSelfHeroLived.set(mSelfHeroToWarIndex, false);
				mSelfTotalArmy -= mSelfAvatarFigures
						.get(mSelfHeroToWarIndex).getTotalAttrib(Player.Attrib.army);
			}
			
			for (int i = 0; i < mSelfHeroLived.size(); i++) {
				AndLog.d("Result", "Self is lived:" + i + "   " +
						String.valueOf(mSelfHeroLived.get(i)));
			}
			AndLog.d("Result", "Enemy Damage:" + dm + "   SelfLife:" +
					mSelfHeroCards.get(mSelfHeroToWarIndex).getLife() +
					"    SelfLeftHp" + selfLeftHp);
			boolean isWin = getIfWin(true);
			AndLog.d("Result", "IsWin2:" + isWin);
			if (mSelfTotalArmy > 0 && !isWin) {
				if(mSelfXGValue >= mEnemyXGvalue){
				    roundStart();
				}
				calcFightResult();
				
			} else {
				AndLog.d("Result", "BattleEnd1");
				delayBattleEnd(0.5f, false, !isWin);
				UiTools.showLoadingView(false);
			}
		}else {
			int assistantId, skillLevel;
			String assistantName;
			boolean isWin;
			String npcSkillID;
			AndLog.d("fight_result", "EnemyReleaseSkill:"
					+ mEnemyAvatarFigures.get(eSIndex).getUser().getNickName());
			assistantId = (int) mEnemyAvatarFigures.get(eSIndex).getUser().getID();
			assistantName = mEnemyAvatarFigures.get(eSIndex).getUser().getNickName();
			skillLevel = mEnemyAvatarFigures.get(eSIndex).getAttrib(Player.Attrib.level);
			mSkillAssistantIndex = eSIndex;
			// Example: hero level 35 gives round(3.5) = 4.
			if (skillLevel / 10f <= 1) {
				skillLevel = 1;
			} else if (skillLevel / 10f > 1) {
				skillLevel = Math.round(skillLevel / 10f);
			}
			AndLog.d("Result", "" + assistantName + "   assistantId:" + assistantId
					+ "    skillLevel:" + skillLevel);
			int[][] data1;
			if(mFightScene.getMapPlayer().getIsFromStage() ||
					mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity() ||
						mFightScene.getMapPlayer().getIsFromClimbTowerActivity()){
				data1 = getSkillDemage(true, assistantId, skillLevel);
				npcSkillID = GameContext.getStageConfigDatabase().getNpcSkillID(assistantId);
				starCost = mSkillAndPropTable.getStarCost(npcSkillID)[0];
				// Row 0 of the data gives the target count.
				selectTargetsEnemyWhenNoTargets(false, eSIndex, data1[eIndex1][0]);
				mEnemyStarCount -= starCost;
			}else {
				data1 = getSkillDemage(false, assistantId, skillLevel);
				npcSkillID = mAssistantsTable.getAssistantSkill(assistantId);
				starCost = mSkillAndPropTable.getStarCost(npcSkillID)[0];
				selectTargetsEnemyWhenNoTargets(false, eSIndex, data1[eIndex1][0]);
				mEnemyStarCount -= starCost;
			}
			
			int average;
			for (int i = 0; i < data1.length; i++) {
				average = (int) (data1[i][3] * 1f);
				for (int j = 0; j < mSelectedTargets.size(); j++) {
					skillAttack2(data1[i][2], data1[i][1], average,
							mSelectedTargets.get(j), false);
				}
			}

			for (int i = 0; i < mSelfHeroLived.size(); i++) {
				AndLog.d("Result", "Self is lived:" + i + "   " +
						String.valueOf(mSelfHeroLived.get(i)));
			}
			mSelectedTargets.clear();
			isWin = getIfWin(true);
		
			AndLog.d("Result", "IsWin3:" + isWin);
			if (mSelfTotalArmy > 0 && !isWin) {
				if(mSelfXGValue >= mEnemyXGvalue){
				    roundStart();
				}
				calcFightResult();
			
			} else {
				AndLog.d("Result", "BattleEnd2");
				delayBattleEnd(0.5F, false, !isWin);
				UiTools.showLoadingView(false);
			}
		  
		}
	}

	private void calcFightResult() {
		// The skip decides the fight: a skill still on show ends here and does not act after it.
		mSelfAssistantSkillShow.clearEntityModifiers();
		mEnemyAssistantSkillShow.clearEntityModifiers();
		mSelfAssistantSkillShow.setVisible(false);
		mEnemyAssistantSkillShow.setVisible(false);
		// Skip resolution, self turn: a castable self skill is applied through skillAttack2,
		// otherwise the self hero at war hits normally; then enemyFightBack follows unless the
		// enemy is out. The two methods call each other until one side loses, with no animation
		// between steps.
		AndLog.d("Result", "Self:" + mSelfHeroToWarIndex  + "   Enemy:" +
				 mEnemyHeroToWarIndex);
		int selfSkillIndex;
		int average;
		AndLog.d("FlopBattleAndViewContainer", "SelfTotalArmy:" + mSelfTotalArmy + "  SelfSkillIndex" + getSelfSkillIndex());
		if (mSelfTotalArmy > 0) selfSkillIndex = getSelfSkillIndex();
		else selfSkillIndex = -1;
		// Row 0 of the damage data gives the target count.
		final int index = 0;
		if(selfSkillIndex != -1){
			mIsSelfSkillAttack = true;
			AndLog.d("fight_result", "SelfReleaseSkill:"
					+ mSelfAvatarFigures.get(selfSkillIndex).getUser()
							.getNickName());
			// The caster becomes the self hero at war.
			mSelfHeroToWarIndex = (byte) selfSkillIndex;
			mSkillAssistantIndex = selfSkillIndex;
			//开始释放技能
			AssistantFigure assistantFigure = (AssistantFigure)mSelfAvatarFigures.get(selfSkillIndex);
			int data[][] = getSkillDemage(false,assistantFigure.getAssistantID(), assistantFigure.getmSkillLevel());
			String npcSkillID = mAssistantsTable.getAssistantSkill(assistantFigure.getAssistantID());
			starCost = mSkillAndPropTable.getStarCost(npcSkillID)[0];
			selectTargetsEnemyWhenNoTargets(true, selfSkillIndex, data[index][0]);
			// Both the counted stars and the shown number pay the cost.
			mSelfStarCount -= starCost;
			int str1 = mSelfArmyStarCount.getNumber() - starCost;
			mSelfArmyStarCount.setNumber(NumberEntity.Color.pink, str1);
			for (int i = 0; i < data.length; i++) {
				average = (int) (data[i][3] * 1f);
				for (int j = 0; j < mSelectedTargets.size(); j++) {
					skillAttack2(data[i][2], data[i][1], average,
							mSelectedTargets.get(j), true);
				}
			}
			
			for (int i = 0; i < mEnemyHeroLived.size(); i++) {
				AndLog.d("Result", "Enemy is lived:" + i + "   " +
						  String.valueOf(mEnemyHeroLived.get(i)));
			}
			mSelectedTargets.clear();
			boolean isWin = getIfWin(false);
		
			if (mEnemyTotalArmy > 0 && !isWin) {
				if(mSelfXGValue < mEnemyXGvalue){
					roundStart();					
				}			
				enemyFightBack();
				
			} else {
				AndLog.d("Result", "BattleEnd3");
				delayBattleEnd(0.5F, true, !isWin);
				UiTools.showLoadingView(false);
			}	
		}else{
			AndLog.d("fight_result", "SelfNormalAttack:"
					+ mSelfAvatarFigures.get(mSelfHeroToWarIndex)
							.getUser().getNickName());
			int dm;
			int enemyLeftHp;
			AvatarFigure self = mSelfAvatarFigures.get(mSelfHeroToWarIndex);
			AndLog.d("fight_result","SelfNormalAttack EnemyIndex:" + mEnemyHeroToWarIndex);
			AvatarFigure enemy = mEnemyAvatarFigures.get(mEnemyHeroToWarIndex);
			AndLog.d("fight_result","EnemyReceiveAttack:" + enemy.getUser().getNickName());
			dm = calcAttackConsume(self, enemy, mSelfAtkExternal, true);
			AndLog.d("fight_result", "SelfNormalAttack damage:" + dm);
			// Enemy life is written straight to the card; a death removes that hero's army.
			enemyLeftHp = mEnemyHeroCards.get(mEnemyHeroToWarIndex).getLife() - dm;
			AndLog.d("fight_result", "SelfNormalAttack EnemyLeftHp:" + enemyLeftHp);
			mEnemyHeroCards.get(mEnemyHeroToWarIndex).setLife(enemyLeftHp);
			if (enemyLeftHp <= 0) {
				mEnemyHeroLived.set(mEnemyHeroToWarIndex, false);
				mEnemyTotalArmy -= mEnemyAvatarFigures.get(mEnemyHeroToWarIndex).getAttrib(Player.Attrib.army);
			}
			AndLog.d("Result", "Self Damage:" + dm + "   EnemyLife:" +
					mEnemyHeroCards.get(mEnemyHeroToWarIndex).getLife()+
					"    EnemyLeftHp" + enemyLeftHp);
			for (int i = 0; i < mEnemyHeroLived.size(); i++) {
				AndLog.d("Result", "Enemy is lived:" + i + "   " +
						String.valueOf(mEnemyHeroLived.get(i)));
			}
			boolean isWin = getIfWin(false);
			if (mEnemyTotalArmy > 0 && !isWin) {
				if(mSelfXGValue < mEnemyXGvalue){
					roundStart();
				}
				enemyFightBack();
			} else {
				AndLog.d("Result", "BattleEnd3");
				delayBattleEnd(0.5F, true, !isWin);
				UiTools.showLoadingView(false);
			}
		}
	}

	/**
	 * Asks the server to charge the skip; field 13 carries the current money. On response code 0
	 * the cost is taken locally without a sync, a resource event is sent and the fight resolves at
	 * once. A failed send, an error code or a missing connection hides the loading view and shows
	 * a toast.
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

	/**
	 * Enemy-first opener: rolls the enemy bonus, shows its plate, locks input, then the enemy
	 * casts a skill if one fits or strikes normally.
	 */
	private void fireFighting()
	{
		// Multipliers 100, 110, 120 and 150 map to sprite indices 0 to 3. Any other value falls
		// back to index 0.
		mEnemyAtkExternal = calcEnemyAtkEx();
		int k = 0;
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
		case 110 :
			k = 1;
			break;
		case 120 :
			k = 2;
			break;
		case 150 :
			k = 3;
			break;
		default :
			break;
		}
		mEnemyAttackAdditionShow = enemyAttackAdditionShowSprites[k];
		mEnemyAttackAdditionShow.setPosition(341.465f, 23.5f);
		mEnemyAttackAdditionShow.registerEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.14f, 0.27f,
				0.5f, mEnemyAttackAdditionShow.getWidth() / 2f, mEnemyAttackAdditionShow.getHeight() / 2f),
				new ScaleAtModifier(0.14f, 0.5f, 0.31f, mEnemyAttackAdditionShow.getWidth() / 2f, mEnemyAttackAdditionShow
						.getHeight() / 2f)));
		mEnemyAttackAdditionShow.setVisible(true);
		unregisterAllTouchArea();
		int skillIndex = getEnemySkillIndex();
		if (skillIndex == -1)
		{
			enemyNormalAttack();
		}
		else
		{
			enemyReleaseSkill(skillIndex);
		}
	}

	/**
	 * Random flip for self under entrust when the enemy acts first, with the same odds as
	 * fireFighting(boolean); then a fitting skill is cast, otherwise selfNormalAttack runs.
	 */
	private void selfAutoFireFight()
	{
		Random mRandom = new Random();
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

		// Always true here: a miss forces 0 cards left.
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
		// Reads a skill's table rows into [target count, kind, read type, amount], where amount =
		// base + (level - 1) × increase: base 100, increase 20 and level 3 give 140. Returns null
		// when the first read type entry is -1.
		AndLog.d("Result", "assistantId:"+assistantId+"    skillLevel:"+skillLevel);
		String skill_StringId;
		if(isFromStage){
			skill_StringId = GameContext.getStageConfigDatabase().getNpcSkillID(assistantId);
		}else{
			skill_StringId = mAssistantsTable.getAssistantSkill(assistantId);
		}
		AndLog.d("AssistantSkillShow", "skillStringID="+skill_StringId);
		if (mSkillAndPropTable.getReadType(skill_StringId)[0] == -1)
		{
			return null;
		}
		else
		{
			int nBlankFields[] = mSkillAndPropTable.getTarget(skill_StringId);
			int nBlankFields2[] = mSkillAndPropTable.getType(skill_StringId);
			int Types[] = mSkillAndPropTable.getReadType(skill_StringId);
			int nBlankFields3[] = mSkillAndPropTable.getBase(skill_StringId);
			int Multiples[] = mSkillAndPropTable.getIncrease(skill_StringId);
			
			// One row per read type entry; the other table columns must be at least as long.
			int[][] result = new int[Types.length][4];
			for (int i = 0; i < result.length; i++)
			{
				result[i][0] = nBlankFields[i];
				result[i][1] = nBlankFields2[i];
				result[i][2] = Types[i];
				result[i][3] = nBlankFields3[i] + (skillLevel - 1) * Multiples[i];
				AndLog.d("AssistantSkillShow", "result[i][0]="+i+","+result[i][0]);
				AndLog.d("AssistantSkillShow", "result[i][1]="+i+","+result[i][1]);
				AndLog.d("AssistantSkillShow", "result[i][2]="+i+","+result[i][2]);
				AndLog.d("AssistantSkillShow", "result[i][3]="+i+","+result[i][3]);
				
			}
			return result;
		}
		
	}
	
	/**
	 * Self hit for entrust and enemy-first rounds, shaped like the first half of normalAtkAnim:
	 * outcome first, then the dash. When it ends the enemy card shows the damage, and unless the
	 * battle is over a new round starts and the enemy casts or strikes 1 s later.
	 */
	private void selfNormalAttack() {
		// 开始动画，禁止点击
		isAnimating = true;
		
		/* 1. 计算攻击损失 */
		final AvatarFigure self = mSelfAvatarFigures.get(mSelfHeroToWarIndex), 
				enemy = mEnemyAvatarFigures.get(mEnemyHeroToWarIndex);
		final int sIndex = mSelfHeroToWarIndex, eIndex = mEnemyHeroToWarIndex;
		// 计算本次实际攻击力
		final int dam = calcAttackConsume(self, enemy, mSelfAtkExternal, true);
		// 判定本次攻击是否会造成敌方武将的死亡
		final int leftHp = mEnemyHeroCards.get(eIndex).getLife() - dam;
		// 当本次攻击完全消耗敌方武将血量，设置，并更新
		if (leftHp<=0) {
			mEnemyHeroLived.set(eIndex, false);
			// 扣除敌方兵将总数
			mEnemyTotalArmy -= mEnemyAvatarFigures.get(eIndex).getAttrib(Player.Attrib.army);
		}
		final boolean isWin = getIfWin(false);
		// 隐藏双方武将卡
		mSelfHeroCards.get(sIndex).registerEntityModifier(getHeroCardDisappearModifier(mSelfHeroCards.get(sIndex)));
		mEnemyHeroCards.get(eIndex).registerEntityModifier(getHeroCardDisappearModifier(mEnemyHeroCards.get(eIndex)));
		// 动画表现，从此开始
		atkCtn.setPosition(0, 0);
		defCtn.setPosition(0, 0);
		
		// attacker is the self avatar and defenser the enemy, as in normalAtkAnim.
		attacker = getAvatar(sIndex, 0.8f);
		defenser = getAvatar(eIndex+5, 0.8f);
		attacker.setPosition(HERO_POS[0]-144, HERO_POS[2]-208);
		defenser.setPosition(HERO_POS[1]-144, HERO_POS[2]-208);
		defenser.setFlippedHorizontal(true);
		// 稍后把双方武将放入攻守容器层
		IEntityModifier da = new DelayModifier(0.1f, new ModifierListener() { 
			public void modifierFinished() {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					public void run() {
						attacker.detachSelf();
						defenser.detachSelf();
						atkCtn.attachChild(attacker);
						defCtn.attachChild(defenser);
					}
				});	// 在更新线程中解除和添加
			}
		});																	// 给一点出现的时间.....
		mBackGroundSprite.registerEntityModifier(da);
		// 攻击者需要行进的距离
		float dist1 = defenser.getX() - attacker.getX() - attacker.getWidth()*0.8f;
		AndLog.d("FlopBattleAndViewContainer", "dist="+dist1+", def-x="+defenser.getX()+", atk-x="+attacker.getX()+", atk-w="+attacker.getWidth());
		if (dist1<-100f) {
			dist1 = 10f;
		} else {
			dist1 += 100;
		}
		final float dist = dist1;
		final IEntityModifier delm1 = new DelayModifier(1.05f);
		final IEntityModifier delm2 = new DelayModifier(0.3f);
		IEntityModifier dieOutm = new SequenceEntityModifier(
				new MoveByModifier(0.15f, 400, -250, new ModifierListener() {	// 移出到屏外
					public void modifierFinished() {
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							public void run() {
								defCtn.detachChild(defenser);
								defCtn.setPosition(0, 0);
							}
						});
					}
				}));
		IEntityModifier shakem = new SequenceEntityModifier(
				new MoveByModifier(0.1f, dist*0.05f, -15),
				new MoveByModifier(0.1f, dist*0.15f, 10),
				new MoveByModifier(0.15f, -dist*0.2f, 5));
		// The x moves add up to zero, so atkCtn ends back at 0.
		IEntityModifier mvForwardm = new SequenceEntityModifier(
				delm1,
				new MoveByModifier(0.05f, -dist*0.1f, 0f, new ModifierListener() {
					public void modifierFinished() { 
						// 普通攻击蓄力
						MyMusicManager.getInstance().play(MyMusicManager.NORMAL_ATTACK_PREPARE);
						groundClashSprites[0].setPosition(
								attacker.getX() - groundClashSprites[0].getWidth()/2, 
								attacker.getY() + attacker.getHeight()*0.8f - groundClashSprites[0].getHeight() + 38);
						groundClashSprites[0].setVisible(true);
					}
				}),
				new DelayModifier(0.05f, new ModifierListener() {
					public void modifierFinished() { 
						groundClashSprites[0].setVisible(false); 
						groundClashSprites[1].setPosition(
								attacker.getX() - groundClashSprites[1].getWidth()/2, 
								attacker.getY()+attacker.getHeight()*0.8f - groundClashSprites[1].getHeight() + 38);
						groundClashSprites[1].setVisible(true);
					}
				}),
				new MoveByModifier(0.05f, dist*0.1f, 0f, new ModifierListener() {
					public void modifierFinished() {
						groundClashSprites[1].setVisible(false); 
						groundClashSprites[2].setPosition(
								attacker.getX()+attacker.getWidth()*0.8f/2 - groundClashSprites[2].getWidth()/2, 
								attacker.getY() + attacker.getHeight()*0.8f - groundClashSprites[2].getHeight() + 38);		// attacker的地面
						groundClashSprites[2].setAlpha(0.59f);
						groundClashSprites[2].setVisible(true);
						// 附加一层冲劲
						groundClashSprites[2].registerEntityModifier(new MoveByModifier(0.15f, 
																						dist*0.55f, 0f, 
																						new ModifierListener() {
																							@Override
																							public void modifierFinished() {
																								groundClashSprites[2].setVisible(false);
																							}
																						}));
					}
				}),
				new MoveByModifier(0.25f, dist*0.95f, 0f, new ModifierListener() { public void modifierFinished() {
					// 普通攻击爆炸
					MyMusicManager.getInstance().play(MyMusicManager.NORMAL_ATTACK_BOMB);
					// 本次位移后，爆炸动画出现
					bleedSprites[0].setPosition(
							BLEED_POS[1] - bleedSprites[0].getWidth()/2, 
							attacker.getY() + attacker.getHeight()*0.8f/2 - bleedSprites[0].getHeight()/2);
					bleedSprites[0].setVisible(true);
				} }),
				new MoveByModifier(0.1f, dist*0.05f, 0f, new ModifierListener() { public void modifierFinished() {
					bleedSprites[0].setVisible(false);
					bleedSprites[1].setPosition(
							BLEED_POS[1] - bleedSprites[1].getWidth()/2, 
							attacker.getY() + attacker.getHeight()*0.8f/2 - bleedSprites[1].getHeight()/2);
					bleedSprites[1].setVisible(true);
					defenser.doAction(AvatarAction.cry);
					if (leftHp<=0) {
						defCtn.registerEntityModifier(dieOutm);
					} else {		// 没有死则颤抖一下
						defCtn.registerEntityModifier(shakem);
					}
					// 表现攻击效果
					// 生成该数值的AndView
					AndviewContainer lif = FlopBattleHeroCard.createLife(dam, false);
					currentLifeView = lif;
					// 放大显示 
					{
						lif.setScale(3f);
						// Damage number placed at HERO_POS[1], 170 px above the ground line.
						lif.setPosition(HERO_POS[1]- lif.getWidth()*2, HERO_POS[2]-170 - lif.getHeight()*2);
						attachChild(lif);
					}
				} }),
				new MoveByModifier(0.1f, -dist*0.1f, -15, new ModifierListener() { public void modifierFinished() {
					bleedSprites[1].setVisible(false);
					bleedSprites[2].setPosition(
							BLEED_POS[1] - bleedSprites[2].getWidth()/2, 
							attacker.getY() + attacker.getHeight()*0.8f/2 - bleedSprites[2].getHeight()/2);
					bleedSprites[2].setVisible(true);
				} }),
				new MoveByModifier(0.1f, -dist*0.1f, 15, new ModifierListener() { public void modifierFinished() {
					bleedSprites[2].setVisible(false);
					bleedSprites[3].setPosition(
							BLEED_POS[1] - bleedSprites[3].getWidth()/2, 
							attacker.getY() + attacker.getHeight()*0.8f/2 - bleedSprites[3].getHeight()/2);
					bleedSprites[3].setVisible(true);
				} }),
				new MoveByModifier(0.1f, -dist*0.05f, 0f, new ModifierListener() { public void modifierFinished() {
					bleedSprites[3].setVisible(false);
				} }),
				new MoveByModifier(0.05f, -dist*0.05f, 0f, new ModifierListener() { public void modifierFinished() {
					MyMusicManager.getInstance().play(MyMusicManager.NORMAL_ATTACK_FLY);
					// 返回，并有烟尘效果。
					for (int i=0; i<dustSprites.length; i++) {
						dustSprites[i].setFlippedHorizontal(true);
					}
					dustSprites[0].setPosition(atkCtn.getX()+attacker.getX()+attacker.getWidth()*0.8f-dustSprites[0].getWidth()-10, 
											   defenser.getY()+defenser.getHeight()*0.8f-dustSprites[0].getHeight()*0.4f);
					dustSprites[0].setVisible(true);
				} }),
				new MoveByModifier(0.1f, -dist*0.2f, 0f, new ModifierListener() { public void modifierFinished() {
					setSameCenter(dustSprites[1], dustSprites[0]);
					dustSprites[1].setVisible(true);
					dustSprites[0].setPosition(dustSprites[0].getX()-dist*0.28f, dustSprites[0].getY());
					} 
				}),
				new MoveByModifier(0.1f, -dist*0.2f, 0f, new ModifierListener() { public void modifierFinished() {
					setSameCenter(dustSprites[2], dustSprites[1]);
					dustSprites[2].setVisible(true);
					setSameCenter(dustSprites[1], dustSprites[0]);
					dustSprites[0].setPosition(dustSprites[0].getX()-dist*0.28f, dustSprites[0].getY());
				}}),
				new MoveByModifier(0.05f, -dist*0.1f, 0f, new ModifierListener() { public void modifierFinished() {
					dustSprites[0].setVisible(false);
					setSameCenter(dustSprites[2], dustSprites[1]);
					setSameCenter(dustSprites[1], dustSprites[0]);
				}}),
				new MoveByModifier(0.05f, -dist*0.1f, 0f, new ModifierListener() { public void modifierFinished() {
					dustSprites[1].setVisible(false);
					setSameCenter(dustSprites[2], dustSprites[1]);
				}}),
				new MoveByModifier(0.05f, -dist*0.1f, 0f, new ModifierListener() { public void modifierFinished() {
					dustSprites[2].setVisible(false);
					attacker.doAction(AvatarAction.stop);
				}}),
				new DelayModifier(0.25f)
				);
		mvForwardm.addModifierListener(new ModifierListener() { public void modifierFinished() {
			// 攻击完毕后，移除双方武将并恢复武将卡
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				public void run() {
				attacker.detachSelf();
				defenser.detachSelf(); }
			});
			mSelfHeroCards.get(sIndex).registerEntityModifier(getHeroCardAppearModifier(mSelfHeroCards.get(sIndex)));
			mEnemyHeroCards.get(eIndex).registerEntityModifier(getHeroCardAppearModifier(mEnemyHeroCards.get(eIndex)));
				// 血量处理
				mEnemyHeroCards.get(eIndex).attacked(dam, true, leftHp);
				if (leftHp<=0) {	// 敌方武将死亡时
					// 更新敌方兵力条
					updateEnemyArmyBarWidth();
				}
				// isWin was decided before the animation.
				if (isWin || mSelfTotalArmy<=0) {
					// 战斗结束
					delayBattleEnd(0.3f, true, !isWin);
				} else {
					// 下一轮：敌方出战
					// 记录点击时间
					mLastTouchTime = System.currentTimeMillis();
					// Self has acted, so a new round starts and the enemy answers 1 s later on
					// this container's clock.
					roundStartAnimation();
					// 重置敌方攻击加成
					mEnemyAtkExternal = 0;
					getInstance().registerEntityModifier(new DelayModifier(1f, new IEntityModifier.IEntityModifierListener() {
						public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) { /* NOTHING */ }
						public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) { 
							// 判断是否有技能需要释放
							int enemySkillIndex = getEnemySkillIndex();
							if (enemySkillIndex == -1) {
								enemyNormalAttack();
							} else {
								enemyReleaseSkill(enemySkillIndex);
							}
						}}));
				}
				AndLog.d("FlopBattleAndViewContainer", "WAWA, A ROUND ALMOST ENDS!");
			} });
		
		// 被攻击方做出攻击动作
		delm2.addModifierListener(new ModifierListener() { public void modifierFinished() {
			defenser.doAction(AvatarAction.attack);
		} });
		delm1.addModifierListener(new ModifierListener() { public void modifierFinished() {
			attacker.doAction(AvatarAction.attack);
		}});
		for (int i=0; i<groundClashSprites.length; i++) {
			groundClashSprites[i].setFlippedHorizontal(false);
		}
	}
	
	/**
	 * 敌人普通攻击
	 */
	private void enemyNormalAttack() {
		// Enemy hit on the self hero at war with the current enemy bonus. The outcome comes first;
		// attacker holds the self avatar and defenser the enemy, so defCtn dashes left. When it
		// ends, self's card shows the damage; if the fight goes on the self hero advances and the
		// round ends through AISystem, after 0.5 s under entrust or at once with touch restored;
		// otherwise the battle ends as a loss.
		isAnimating = true;
		
		AvatarFigure self = mSelfAvatarFigures.get(mSelfHeroToWarIndex);
		AvatarFigure enemy = mEnemyAvatarFigures.get(mEnemyHeroToWarIndex);
		
		// self是防守方英雄，enemy是攻击方英雄
		
		// 攻方 伤害 防方
		int dam = calcAttackConsume(enemy, self, mEnemyAtkExternal, false);
		
		// Life after the hit, decided before any animation.
		int leftHp = mSelfHeroCards.get(mSelfHeroToWarIndex).getLife() - dam;
		
		if (leftHp <= 0) {
			mSelfHeroLived.set(mSelfHeroToWarIndex, false);
			mSelfTotalArmy -= mSelfAvatarFigures.get(mSelfHeroToWarIndex).getTotalAttrib(Player.Attrib.army);
		}
		
		// 提前判断是否胜利...
		boolean isWin = getIfWin(true);
		
		// 双方英雄牌先隐藏
		mSelfHeroCards.get(mSelfHeroToWarIndex).registerEntityModifier(
				getHeroCardDisappearModifier(mSelfHeroCards.get(mSelfHeroToWarIndex)));
		mEnemyHeroCards.get(mEnemyHeroToWarIndex).registerEntityModifier(
				getHeroCardDisappearModifier(mEnemyHeroCards.get(mEnemyHeroToWarIndex)));
		
		// 重置容器位置
		atkCtn.setPosition(0, 0);
		defCtn.setPosition(0, 0);
		
		// attacker holds the self avatar, the one that is hit here.
		attacker = getAvatar(mSelfHeroToWarIndex, 0.8f);
		defenser = getAvatar(5 + mEnemyHeroToWarIndex, 0.8f);
		
		// 设置双方avatar的位置
		attacker.setPosition(HERO_POS[0] - 144f, HERO_POS[2] - 208f);
		AndLog.d("FlopBattleAndViewContainer", "Avatar attacker X:" + attacker.getX() + "  Y:" + attacker.getY());
		defenser.setPosition(HERO_POS[1] - 144f, HERO_POS[2] - 208f);
		AndLog.d("FlopBattleAndViewContainer", "Avatar defenser X:" + defenser.getX() + "  Y:" + defenser.getY());
		defenser.setFlippedHorizontal(true);
		
		//	延迟后将攻击和防守avatar一次性attach进容器
		IEntityModifier dmod = new DelayModifier(0.1f,
				new ModifierListener() {
					@Override
					public void modifierFinished() {
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								attacker.detachSelf();
								defenser.detachSelf();
								
								atkCtn.attachChild(attacker);
								defCtn.attachChild(defenser);
							}
						});
					}
				});
		mBackGroundSprite.registerEntityModifier(dmod);
		
		// 计算一下距离：
		float dist1 = defenser.getX() - attacker.getX() - attacker.getWidth() * 0.8f;
		AndLog.d("FlopBattleAndViewContainer", "dist=" + dist1 + ", def-x=" + defenser.getX() + ", atk-x=" + attacker.getX() 
				+ ", atk-w=" + attacker.getWidth());
		if (dist1 < -100) {
			dist1 = 10;	// 离得太近时只移动很小的距离
		} else {
			dist1 += 100;
		}
		final float dist = dist1;
		
		{	//	移动动画
			//	延迟...
			IEntityModifier delm2 = new DelayModifier(0.3f);
			
			IEntityModifier dieOutm2 = new SequenceEntityModifier(
					new MoveByModifier(0.15f, -200, -250,
							new ModifierListener() {
								@Override
								public void modifierFinished() {
									GameContext.getEngine().runOnUpdateThread(
											new Runnable() {
												@Override
												public void run() {
													atkCtn.detachChild(attacker);
													atkCtn.setPosition(0, 0);
												}
									});
								}
					}));
			
			IEntityModifier shakem2 = new SequenceEntityModifier(
					new MoveByModifier(0.1f, -0.05f * dist, -15),
					new MoveByModifier(0.1f, -0.15f * dist, 10),
					new MoveByModifier(0.15f, 0.2f * dist, 5));
			
			
			// The x moves add up to zero, so defCtn ends back at 0.
			IEntityModifier mvForwardm2 = new SequenceEntityModifier(
					delm2,
					//窜过去：
					new MoveByModifier(0.05f, 0.1f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							MyMusicManager.getInstance().play(MyMusicManager.NORMAL_ATTACK_PREPARE);
							for (int i = 0; i < groundClashSprites.length; ++i)
								groundClashSprites[i].setFlippedHorizontal(true);
							
							//	设置地面硝烟位置
							groundClashSprites[0].setPosition(
									defenser.getX() + defenser.getWidth() * 0.8f 
									- groundClashSprites[0].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f
									- groundClashSprites[0].getHeight() + 38f);
							groundClashSprites[0].setVisible(true);
						}
					}),
					new DelayModifier(0.05f, new ModifierListener() {
						@Override
						public void modifierFinished() {
							groundClashSprites[0].setVisible(false);
							
							//	设置地面硝烟位置
							groundClashSprites[1].setPosition(
									defenser.getX() + defenser.getWidth() * 0.8f 
									- groundClashSprites[1].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f
									- groundClashSprites[1].getHeight() + 38f);
							
							groundClashSprites[1].setVisible(true);
						}
					}),
					//	移动回来：
					new MoveByModifier(0.05f, -0.1f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							groundClashSprites[1].setVisible(false);
							
							//	设置地面硝烟位置
							groundClashSprites[2].setPosition(
									defenser.getX() + defenser.getWidth() * 0.8f / 2f 
									- groundClashSprites[2].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f
									- groundClashSprites[2].getHeight() + 38f);
							groundClashSprites[2].setAlpha(0.59f);	//	设置透明度...
							groundClashSprites[2].setVisible(true);
							
							//	地面硝烟可以动了...
							groundClashSprites[2].registerEntityModifier(
									new MoveByModifier(0.15f, -0.55f * dist, 0,
											new ModifierListener() {
												@Override
												public void modifierFinished() {
													groundClashSprites[2].setVisible(false);
												}
									}));
							
						}
					}), 
					//	扑身过去了：
					new MoveByModifier(0.2f, -0.95f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							MyMusicManager.getInstance().play(MyMusicManager.NORMAL_ATTACK_BOMB);
							
							// 设置伤血效果位置
							bleedSprites[0].setPosition(
									BLEED_POS[0] - bleedSprites[0].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f / 2f
									- bleedSprites[0].getHeight() / 2f);
							
							bleedSprites[0].setVisible(true);
						}
					}), 
					new MoveByModifier(0.05f, -0.05f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							bleedSprites[0].setVisible(false);
							
							// 设置伤血效果位置
							bleedSprites[1].setPosition(
									BLEED_POS[0] - bleedSprites[1].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f / 2f
									- bleedSprites[1].getHeight() / 2f);
							bleedSprites[1].setVisible(true);
							
							// 被打的英雄哭丧...
							attacker.doAction(AvatarAction.cry);
							
							// 血量耗尽就退场，否则抖动一下
							if (leftHp <= 0) {
								atkCtn.registerEntityModifier(dieOutm2);
							} else {
								atkCtn.registerEntityModifier(shakem2);
							}
							
							AndviewContainer lif = FlopBattleHeroCard.createLife(dam, false);
							currentLifeView = lif;
							lif.setScale(3f);
							lif.setPosition(HERO_POS[0] + 
									18 - lif.getWidth() * 2f,
									230f - lif.getHeight() * 2f);
							FlopBattleAndViewContainer.this.attachChild(lif);
						}
					}), 
					new MoveByModifier(0.1f, 0.1f * dist, -15, new ModifierListener() {
						@Override
						public void modifierFinished() {
							bleedSprites[1].setVisible(false);
							
							// 设置伤血效果位置
							bleedSprites[2].setPosition(
									BLEED_POS[0] - bleedSprites[2].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f / 2f
									- bleedSprites[2].getHeight() / 2f);
							bleedSprites[2].setVisible(true);
						}
					}), 
					new MoveByModifier(0.1f, 0.1f * dist, 15, new ModifierListener() {
						@Override
						public void modifierFinished() {
							bleedSprites[2].setVisible(false);
							
							// 设置伤血效果位置
							bleedSprites[3].setPosition(
									BLEED_POS[0] - bleedSprites[3].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f / 2f
									- bleedSprites[3].getHeight() / 2f);
							bleedSprites[3].setVisible(true);
						}
					}), 
					new MoveByModifier(0.1f, 0.05f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							bleedSprites[3].setVisible(false);
						}
					}),
					new MoveByModifier(0.05f, 0.05f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							MyMusicManager.getInstance().play(MyMusicManager.NORMAL_ATTACK_FLY);
							
							//	尘土飞起
							for (int i = 0; i < dustSprites.length; ++i)
								dustSprites[i].setFlippedHorizontal(false);
							
							dustSprites[0].setPosition(
									defCtn.getX() + defenser.getX(),
									defenser.getY() + defenser.getHeight() * 0.8f
									- dustSprites[0].getHeight() * 0.4f);
							dustSprites[0].setVisible(true);
						}
					}), 
					// 再飞一下
					new MoveByModifier(0.1f, 0.2f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							//	dw1设置坐标...
							setSameCenter(dustSprites[1], dustSprites[0]);
							
							dustSprites[1].setVisible(true);
							dustSprites[0].setPosition(dustSprites[0].getX() 
									+ dist * 0.28f,
									dustSprites[0].getY());
							
							// 被打的英雄停下
							attacker.doAction(AvatarAction.stop);
						}
					}), 
					new MoveByModifier(0.1f, 0.2f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							//	dw2设置坐标...
							setSameCenter(dustSprites[2], dustSprites[1]);
							
							dustSprites[2].setVisible(true);
							//	dw1设置坐标...
							setSameCenter(dustSprites[1], dustSprites[0]);
							
							dustSprites[0].setPosition(dustSprites[0].getX() 
									+ dist * 0.28f,
									dustSprites[0].getY());
						}
					}),
					// 结束一下..
					new MoveByModifier(0.05f, 0.1f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							dustSprites[0].setVisible(false);
							// 2到1 ； 1到0
							setSameCenter(dustSprites[2], dustSprites[1]);
							setSameCenter(dustSprites[1], dustSprites[0]);
						}
					}),
					new MoveByModifier(0.05f, 0.1f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							dustSprites[1].setVisible(false);
							//	dw2设置坐标...
							setSameCenter(dustSprites[2], dustSprites[1]);
						}
					}),
					new MoveByModifier(0.05f, 0.1f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							dustSprites[2].setVisible(false);
							// 攻击的英雄停下
							defenser.doAction(AvatarAction.stop);
						}
					}),
					new DelayModifier(0.6f));
			
			mvForwardm2.addModifierListener(new ModifierListener() {
				@Override
				public void modifierFinished() {	// 动画结束后移除avatar
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
						public void run() {
							attacker.detachSelf();
							defenser.detachSelf();
						}
					});
					
					
					// 英雄牌重新出现
					mSelfHeroCards.get(mSelfHeroToWarIndex).registerEntityModifier(
							getHeroCardAppearModifier(
									mSelfHeroCards.get(mSelfHeroToWarIndex)));
					mEnemyHeroCards.get(mEnemyHeroToWarIndex).registerEntityModifier(
							getHeroCardAppearModifier(
									mEnemyHeroCards.get(mEnemyHeroToWarIndex)));
					
					// 本方英雄牌扣血
					mSelfHeroCards.get(mSelfHeroToWarIndex).attacked(dam, false, leftHp);
					
					// 英雄阵亡时更新兵力条
					if (leftHp <= 0) {
						updateSelfArmyBarWidth();
					}
					
					// 未分胜负且本方仍有兵力时进入下一轮，否则战斗结束
					if (!isWin && mSelfTotalArmy > 0) {
						if (AISystem.getInstance().isEntrusted()) {
							
							// 托管状态
							// 延迟一下咯
							FlopBattleAndViewContainer.getInstance().registerEntityModifier(new DelayModifier(0.5f,
									new IEntityModifier.IEntityModifierListener() {
										@Override
										public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
											
										}

										@Override
										public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
											//	响应AI命令...
											mEnemyAtkExternal = 0;
											
											// 战场英雄指向下一个本方英雄...
											mSelfHeroToWarIndex = calcNextSelfHero(
													mSelfHeroToWarIndex);
											
											AISystem.getInstance().onRoundOver();
										}
							}));
							
						} else {
							registerAllTouchArea();
							
							mEnemyAtkExternal = 0;
							
							// 战场英雄指向下一个本方英雄...
							mSelfHeroToWarIndex = calcNextSelfHero(mSelfHeroToWarIndex);
							
							// 通知回合结束
							AISystem.getInstance().onRoundOver();
						}
					} else {
						// 战斗结束
						delayBattleEnd(0.3f, false, !isWin);
					}
					
					AndLog.d("FlopBattleAndViewContainer", "WAWA, A ROUND ALMOST ENDS!");
				}
			});
			
			defCtn.registerEntityModifier(mvForwardm2);
			// The enemy starts its attack action now; the dash begins after the 0.3 s wait.
			defenser.doAction(AvatarAction.attack);
		}
		
	}
    
}
