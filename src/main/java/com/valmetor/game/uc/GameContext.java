/*
 * Keeps process-wide game client state in static fields: session flags and counters, scenes and
 * dialogs handed in through setters, and local databases created lazily on first use.
 * registerEngine must run once before any event dispatch, toast or main-handler post, because it
 * builds the engine runnable dispatcher, the game event dispatcher, the resource facade, the
 * shared Toast and the main-thread Handler. Server actions build a Request with RequestFactory and
 * send it on the shared LRSGClient. Their callbacks update static fields, dispatch GameEvents and
 * post UI work to the main looper. Reward, skill-teach and escort helpers compute from small fixed
 * tables.
 */
package com.valmetor.game.uc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndengineRunableDispatcher;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.RunnableDispatcher;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.game.GamePlatformInfo;
import com.valmetor.game.IGameResourceManager;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.activity.AccumulateInfo;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.armory.ArmoryScene;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.assistants.AvatarInfoScene;
import com.valmetor.game.uc.assistants.GetTenAssistants;
import com.valmetor.game.uc.assistants.SkillTeachDialog;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.BasicInfoScene;
import com.valmetor.game.uc.building.ArmyInfoScene;
import com.valmetor.game.uc.building.BankInfoScene;
import com.valmetor.game.uc.building.DressUpScene;
import com.valmetor.game.uc.building.FarmInfoScene;
import com.valmetor.game.uc.escort.FriendMapScene;
import com.valmetor.game.uc.escort.SelfEscortDatas;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventDispatcher;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FindFriendsScene;
import com.valmetor.game.uc.friends.Friends;
import com.valmetor.game.uc.friends.FriendsListSprite;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.PayChooseDialog;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.getAssistantViaCake.RefreshAssistantDialogInFoodie;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.item.EquipSyntheticView;
import com.valmetor.game.uc.login.LoginScene;
import com.valmetor.game.uc.luckyegg.TenPumpingResult;
import com.valmetor.game.uc.mail.MailScene;
import com.valmetor.game.uc.map.MapScene;
import com.valmetor.game.uc.map.fight.FightingPropScene;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.net.LRSGClient.NotConnectedException;
import com.valmetor.game.uc.persistance.ConfigTableFacade;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.database.AnalysisDatabase;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.BuildingDatabase;
import com.valmetor.game.uc.persistance.database.EmailDatabase;
import com.valmetor.game.uc.persistance.database.EquipDatabase;
import com.valmetor.game.uc.persistance.database.FriendsDatabase;
import com.valmetor.game.uc.persistance.database.GameResourceDatabase;
import com.valmetor.game.uc.persistance.database.LuanShiPlayersDatabase;
import com.valmetor.game.uc.persistance.database.QuestDatabase;
import com.valmetor.game.uc.persistance.database.ResourceDatabase;
import com.valmetor.game.uc.persistance.database.SkillOrPropDatabase;
import com.valmetor.game.uc.persistance.database.StageConfigDatabase;
import com.valmetor.game.uc.persistance.database.StageInfoDatabase;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.stage.StageScene;
import com.valmetor.game.uc.ui.AnnouncementDialog;
import com.valmetor.game.uc.ui.AnnouncementInfo;
import com.valmetor.game.uc.ui.AnnouncementView;
import com.valmetor.game.uc.ui.AvatarInfoPanel;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.DressUpPack;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.LoadingUIScene;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;
import com.garbevia.android.SoquManager;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Every member is static, so these fields live for the whole process and are shared by every
 * scene, engine runnable and network callback that touches them. Nothing here locks around reads
 * or writes.
 */
public class GameContext {
	
	private static String TAG = "GameContext";
	public static boolean  isStateGuide = false;
	public static boolean mIfShowStageGuideView = false;
	public static boolean isSendSMSSuccess = false;
	public static boolean isFightWithLiQue1 = false;
	public static boolean isNoMoney= false;
	public static boolean isCanClickPeach = true;
	public static boolean isCanClickFarm = true; 
	public static boolean isCanClickBank = true; 
	public static boolean isCanClickBarrack = true;
	public static boolean isCanClickLevelUp = true;
	public static boolean isCanClick = true;
	public static boolean isCanGetPrice = false;
	public static boolean isFightResultClose=false;
	public static boolean isArmyNotEnoughShow = false;
	public static boolean isShowingGuideDialog = false;
	public static boolean isAutoSkipToRobView = false;
	
	public static int mGuideType = -1;
	
	public static int firstChargeAssistantID = 0;
	public static int firstChargeMoney = 0;
	
	public static int mAccumualteChargeNum = 0;
	public static List<AccumulateInfo> mAccumulateInfos = null;
	
	public static SoquManager manager;
	
	public static int 		mCurrentVipGrade = 0;
	
	public static int  		mBarrackTimeLeft;
	public static int 		mFarmTimeLeft;
	public static int 		mPeachTimeLeft;
	public static int 		mBankTimeLeft;
	public static int 		mArmyRecoverTimeLeft;
	public static int 		mFoodRecoverTimeLeft;
	
	public static int 		mTreasureHuntLeftTime = 0;
	public static int 		mTotalHuntTimes = 0;

	public static long 		mGoldAllianceLeftTime;

	public static int 		mBarrackTimeSum;
	public static int 		mFarmTimeSum;
	public static int 		mPeachTimeSum;
	public static int 		mBankTimeSum;
	
	public static int 		mNewPlayerPrivilegeLeftTime;
	
	public static int 		mBarrackTimes;
	public static int 		mBarrackTimesAll;

	public static int 		mFarmTimes;
	public static int 		mFarmTimesAll;

	public static int 		mPeachTimes;
	public static int 		mPeachTimesAll;

	public static int 		mBankTimes;
	public static int 		mBankTimesAll;
	
	public static short     mLoginCount;
	
	public static short     mIsCanRescue;
	
	public static int 		mAddArmyLeftTimes;
	public static int 		mAddFoodLeftTimes;
	
	public static int		mCurrentBarrackHarvestNum;
	public static int		mCurrentFarmHarvestNum;
	public static int		mCurrentPeachHarvestNum;
	public static int		mCurrentBankHarvestNum;
	
	public static int		mStageLastestChapter;
	
	public static int 		mLeiJiRMB;
    public static byte		moneyChargeState;
	public static byte 		mStageDifficulty; //当前难度
	
	public static AvatarFigure mCurrentRobAvatarFigure;
	
	public static String mAssistantGetViewBgName;
	
	public static String[] mPlayersName = {"\u6bb7\u96c1\u6885", "\u9ec4\u7d2b\u840d", "\u5bb6\u521d\u96ea",
			"\u7518\u9756\u513f", "\u6ee1\u6620\u5929", "\u90d1\u5bd2\u6885", "\u9146\u601d\u67ab",
			"\u59ec\u95ee\u6625", "\u59dc\u60dc\u7389", "\u7f8a\u91c7\u6ce2", "\u4e4c\u68a6\u5bd2",
			"\u5b87\u6587\u96e8\u5357", "\u97a0\u51dd\u65cb", "\u81e7\u5929\u66fc", "\u7c4d\u51dd\u7eff",
			"\u94b1\u7eff\u7af9", "\u90fd\u89c5\u590f", "\u5ed6\u4ee3\u5bb9", "\u5355\u542c\u83b2",
			"\u55bb\u5bc4\u7075", "\u5b54\u96ea\u5bb9", "\u8212\u521d\u9633", "\u9f50\u521d\u4e4b",
			"\u79cb\u5bc4\u6ce2", "\u5d14\u53cb\u69d0", "\u8d56\u5fc6\u6587", "\u9c81\u542b\u53cc",
			"\u6613\u51dd\u73cd", "\u97e9\u96e8\u65cb", "\u891a\u767d\u68a6", "\u65f6\u5e7c\u8377",
			"\u6853\u5e7b\u7af9", "\u76ae\u5bfb\u7eff", "\u8d3e\u53c8\u4ea6", "\u55bb\u4e66\u6587",
			"\u5d47\u6000\u5c71", "\u6bb3\u51e1\u6843", "\u90b9\u6068\u7af9", "\u677e\u60dc\u513f",
			"\u5b89\u4ece\u971c", "\u7504\u5143\u7eff", "\u6bb3\u4e39\u5bd2", "\u6731\u7075\u677e",
			"\u851a\u5ff5\u7476", "\u5ba3\u542c\u7b60", "\u84df\u5357\u83b2", "\u660e\u7eff\u51dd",
			"\u95fb\u590f\u70df", "\u8d1d\u6c34\u7476", "\u8a3e\u5b64\u840d", "\u8f69\u8f95\u79cb\u6625",
			"\u4e01\u5c71\u6885", "\u7afa\u5de7\u4e91", "\u9146\u4f9d\u8587", "\u6ee1\u6c34\u4e39",
			"\u4ec7\u51e1\u6843"};
	
	public static String[] mLoadingTextList = {"\u4eb2~\u3010\u4efb\u52a1\u754c\u9762\u3011\u4e2d\u7684\u3010\u653b\u7565\u3011\u542b\u6709\u6e38\u620f\u4ecb\u7ecd\uff0c\u662f\u6211\u7684\u5fc3\u8840\u55b5\uff01",
			"\u4eb2~\u3010\u57ce\u95e8\u3011\u4e2d\u7684\u3010\u82f1\u96c4\u699c\u3011\u53ef\u4ee5\u3010\u514d\u8d39\u3011\u9886\u5230\u597d\u591a\u3010\u91d1\u5e01\u3011\u55b5\uff01",
			"\u4eb2~\u3010\u65e5\u5e38\u4efb\u52a1\u3011\u4f1a\u5956\u52b1\u5f88\u591a\u3010\u7ecf\u9a8c\u3011\uff0c\u5343\u4e07\u8868\u9519\u8fc7\u55b5\uff01",
			"\u4eb2~\u3010\u6d3b\u52a8\u3011\u91cc\u9762\u6709\u5f88\u591a\u597d\u5eb7\u7684\u3010\u5956\u52b1\u3011\uff0c\u4e0a\u7ebf\u5148\u53bb\u8f6c\u8f6c\u55b5\uff01",
			"\u4eb2~\u3010\u8ba8\u4f10\u3011\u7684\u3010\u7ae0\u8282\u5956\u52b1\u3011\u4e2d\u6709\u5f88\u591a\u5efa\u7b51\uff0c\u4e00\u5b9a\u522b\u5fd8\u4e86\u9886\u53d6\u55b5\uff01",
			"\u4eb2~\u3010S\u7ea7\u88c5\u5907\u3011\u4f1a\u968f\u673a\u9644\u5e26\u3010\u7b2c2\u5c5e\u6027\u3011\u55b5\uff01",
			"\u4eb2~\u3010S\u7ea7\u6b66\u5c06\u3011\u4e00\u4e2a\u4e2a\u90fd\u8eab\u6000\u7edd\u6280\uff0c\u3010\u79d2\u6740\u5168\u573a\u3011\u55b5\uff01",
			"\u4eb2~\u3010\u5e02\u96c6\u3011\u4e2d\u7684\u3010\u5e78\u8fd0\u5f69\u86cb\u3011\u53ef\u4ee5\u83b7\u5f97\u3010S\u7ea7\u88c5\u5907\u3011\u55b5\uff01",
			"\u4eb2~\u3010\u6843\u56ed\u3011\u4e2d\u7684\u3010\u62db\u52df\u3011\u53ef\u4ee5\u514d\u8d39\u83b7\u5f97\u3010S\u7ea7\u6b66\u5c06\u3011\u55b5\uff01",
			"\u4eb2~\u3010\u5175\u8425\u3011\u4e2d\u7684\u3010\u5f3a\u5316\u3011\u529f\u80fd\u53ef\u4ee5\u63d0\u5347\u3010\u88c5\u5907\u7b49\u7ea7\u3011\u55b5\uff01",
			"\u4eb2~\u3010\u6bcf\u5929\u3011\u53ef\u4ece\u3010\u8ba8\u4f10\u3011\u7684\u3010\u5404\u4e2a\u57ce\u6c60\u3011\u9886\u53d6\u30103\u6b21\u3011\u6218\u5f79\u5956\u52b1\u55b5\uff01",
			"\u4eb2~\u3010\u6218\u6597\u3011\u4e2d\u6309\u3010\u624b\u673a\u8fd4\u56de\u952e\u3011\u53ef\u4ee5\u9009\u62e9\u3010\u8ba4\u8f93\u3011\u6218\u6597\u55b5\uff01",
			"\u4eb2~\u3010\u6ca1\u7cae\u8349\u3011\u4e86\u55b5\uff1f\u3010\u82f1\u96c4\u699c\u3011\u3001\u3010\u8fd0\u9556\u3011\u65e0\u9700\u7cae\u8349\uff0c\u53bb\u6218\u6597\u5427\uff01",
			"\u4eb2~\u3010\u62dc\u8bbf\u597d\u53cb\u3011\u53ef\u4ee5\u83b7\u5f97\u3010\u58eb\u5175\u3011\u548c\u3010\u7cae\u8349\u3011\u5956\u52b1\u55b5\uff01",
			"\u4eb2~\u3010\u82f1\u96c4\u6551\u7f8e\u3011\u6d3b\u52a8\u53ef\u4ee5\u3010\u514d\u8d39\u3011\u83b7\u5f97\u3010A\u7ea7\u5750\u9a91\u3011\u55b5\uff01",
			"\u4eb2~\u301019\u7ea7\u3011\u4f1a\u5f00\u653e\u3010\u52ab\u9556\u3011\uff0c\u8868\u62a2\u6211\u7684\u3010\u91d1\u5e01\u3011\u4eb2~\uff01",
			"\u4eb2~\u301019\u7ea7\u3011\u4f1a\u5f00\u653e\u3010\u8fd0\u9556\u3011\uff0c\u80fd\u591f\u83b7\u5f97\u5927\u91cf\u3010\u91d1\u5e01\u3011\u55b5\uff01",
			"\u4eb2~\u3010\u5f3a\u5316\u3011\u53ef\u4ee5\u63d0\u5347\u3010\u88c5\u5907\u3011\u7b49\u7ea7\uff0c\u5927\u5e45\u63d0\u5347\u3010\u5b9e\u529b\u3011\u55b5\uff01",
			"\u4eb2~\u3010\u654c\u65b9\u58eb\u5175\u5168\u706d\u3011\u4e5f\u53ef\u3010\u6218\u80dc\u3011\u654c\u4eba~\u8981\u6d3b\u7528\u55b5\uff01",
			"\u4eb2~\u3010\u5934\u76d4\u3011\u53ef\u4ee5\u589e\u52a0\u5e26\u5175\u91cf\uff0c\u5c31\u4e0d\u6015\u522b\u4eba\u3010\u6740\u5175\u3011\u53d6\u80dc\u4e86\u55b5\uff01",
			"\u4eb2~\u3010\u94e0\u7532\u3011\u53ef\u4ee5\u589e\u52a0\u9632\u5fa1\u529b\uff0c\u53d7\u5230\u3010\u666e\u901a\u653b\u51fb\u3011\u5b8c\u5168\u65e0\u611f\u4e86\u55b5\uff01",
			"\u4eb2~\u3010\u6b66\u5668\u3011\u53ef\u4ee5\u589e\u52a0\u653b\u51fb\u529b\uff0c\u3010\u4e00\u51fb\u5fc5\u6740\u3011\u597d\u723d\u5feb\u7684\u4eb2~",
			"\u4eb2~\u3010\u5750\u9a91\u3011\u53ef\u4ee5\u589e\u52a0\u751f\u547d\u503c\uff0c\u53d7\u5230\u3010\u6280\u80fd\u653b\u51fb\u3011\u4e5f\u4e0d\u6015\u4e86\u55b5\uff01",
			"\u4eb2~\u3010\u6b66\u5c06\u6280\u80fd\u3011\u5206\u4e3a\u3010\u653b\u51fb\u6b66\u5c06\u3011\u548c\u3010\u653b\u51fb\u58eb\u5175\u30112\u7c7b\u54e6\uff01",
			"\u4eb2~\u3010\u6b66\u5c06\u7b49\u7ea7\u3011\u63d0\u5347\uff0c\u3010\u6280\u80fd\u6548\u679c\u3011\u4e5f\u4f1a\u63d0\u5347\u55b5\uff01",
			"\u4eb2~\u3010\u5927\u5c0f\u59d0\u7684\u7b49\u7ea7\u3011\u51b3\u5b9a\u5f3a\u5316\u7b49\u7ea7\u3010\u4e0a\u9650\u3011\uff0c\u8981\u52aa\u529b\u5347\u7ea7\u55b5\uff01",
			"\u4eb2~\u6bcf\u5929\u53ef\u4ee5\u5e2e\u52a9\u301010\u4e2a\u3011\u597d\u53cb\uff0c\u5343\u4e07\u8868\u9519\u8fc7\u55b5\uff01"};
	
	public static String GameChannel;	
	
	public static String GameVersion;	
	
	public static int   mCurrentFriendHomeUid = -1;
	
	public static int 	mIsOpenFirstRecharge = 0;
	public static int   mOpenFirstRechargeSync = 0;
	
	public static int  isShowActivityBubble = 0;
	
	public static int  hasGetAllAward = 0;
	
	public static boolean mIsTimeBegin = false;
	
	public static int 	mIsGetDataFromServer = 0;
	
	public static int mMonthCardState = 0;
	public static int zmoney = 0;

	public static final float SCREENWIDTH = 800;
	
	public static final float SCREENHEIGHT = 480;
	
	public static final int CITYWALL_OPEN_LEVEL = 22;
	
	public static final int DRESSUP_SCENE_OPEN_LEVEL = 25;
	
	public static final int SST_OPEN_LEVEL = 22;
	
	public static final int MAX_AVATAR_LEVEL = 150;
	
	public static int mEnemySkillAddition = 0;
	
	private static int mSSTLevel;
	/**
	 * Index 0 holds the atk teach level, 1 def, 2 army and 3 life, matching the switches in
	 * getSSTTeachLevel, setSSTTeachLevel and getSSTTeachAttrib. setSSTInfo can swap in a caller's
	 * array, after which writes land in that array.
	 */
	private static int[] mSSTTeachLevel = new int[4];
	 
	public static GamePlatformInfo mGamePlatformInfo = new GamePlatformInfo();
	
	/**
	 * Slot 0 holds the bag tab host and slot 1 the store tab host, as filled by setEquipTabHosts.
	 * getEquipTabHosts returns this same array, so callers see later replacements;
	 * mDressUpTabHosts below uses the same two-slot layout.
	 */
	private static AndTabHost[] mEquipAndTabHosts = new AndTabHost[2];
	private static AndTabHost[] mDressUpTabHosts = new AndTabHost[2];
	
	public static boolean mIsSkipToVip = false;
	public static boolean mIsSkipToFirstCharge = false;
	public static boolean mIsSkipToGoldOrPeach = false;
	
	public static boolean isCanShowFriendList = false;

	public static boolean isWaitAllFreeEquipsLoading = false;
	
	public static boolean isWaitAllQuestLoading = false;
	
	public static boolean isRegisterProcedure = false;
	
	public static boolean isNewUser = false;
	
	/**
	 * Caps used by the add-army and add-food flows. The dialogs print current/max, and a
	 * successful refill offsets the resource up to exactly this value; foodMax below plays the
	 * same role for food.
	 */
	public static int armyMax = 12;
	
	public static int foodMax = 30;
	
	public static boolean isCanClickFriendIcon = true;
	
	public static boolean isCanGetAward = false;
	
	public static boolean isLoadDailySalary = true;
	
	public static boolean mLoadConfigOk = true;

	private static StageScene mStageScene;
	
	private static RunnableDispatcher mEngineRunnableDispatcher;
	
	private static StageConfigDatabase mNpcDatabase;
	
	private static StageInfoDatabase mStageInfoDatabase;
	
	public static boolean mIsFightWithZhangbao = false;
	
	private static SkillTeachDialog mSkillTeachDialog;
	

	public static boolean mIfHaveGoldAllianceClimable = false;
	
	public static int mAccumulateIsCanGetAward = 0;
	
	public static LoadingScene mLoadingScene;
	
	public static AbstractHomeScene mHomeScene;

	public static LoginScene mLoginScene;

	public static LRSGProcedure mLrsgProcedure;

	public static AvatarInfoScene mAvatarInfoScene;
	public static BankInfoScene mBankInfoScene;
	public static FarmInfoScene mFarmInfoScene;
	public static ArmyInfoScene mArmyInfoScene;
	public static BasicInfoScene mBasicInfoScene;
	public static AnnouncementView mAnnouncementView;
	
	public static DressUpPack mDressUpPack;
	
	public static LRSGDialog mAssistantUpgradeDialog = null;
	
	public static Scene mScene;
	
	private static Engine sEngine = null;
	
	public static LRSGGame mContext;
	
	public static ResourceFacade mResourceFacade;
	
	private static Handler mMainHandler;

	private static ResourceDatabase mResourceDB;
	private static GameResourceDatabase mGameResourceDB;
	
	private static BuildingDatabase mBuildingDB;
	
	private static UserAttribDatabase mUserAttribDB;
	
	private static EquipDatabase mEquipDB;
	
	private static LuanShiPlayersDatabase mLuanShiPlayersDatabase;
	
	private static SkillOrPropDatabase mSkillOrPropDatabase;
		
	private static QuestDatabase mQuestDatabase;
	
	private static FriendsDatabase mFriendsDatabase;
	
	private static EmailDatabase mEmailDatabase;
	
	private static AssistantsDatabase mAssistantsDatabase;
	
	private static AnalysisDatabase mAnalysisDatabase;
	
	private static ArrayList<Integer> mRechargeMoneyStageNums;
	
	private static Friends mFriends;

	public static final int MAX_HARVEST_TIME = 43200;
	
	/**
	 当前的用户对象
	 */
	private static User mUser;
	/**
	  大分支ID
	 */
	private static int mSeniorMapID;
	
	/**
	  小分枝地图ID
	 */
	private static byte mJuniorMapIndex;
	
	/**
	  小分枝地图位置
	 */
	private static byte mJuniorMapPosition;
	
    private static MapScene mMapScene;
    /**
     * 日常任务
     */
    private static int lastTimestamp;
	
    /**
     * Returns the cached quest timestamp, loading it on first use. It reads the mQuestDatabase
     * field directly rather than through getQuestDatabase, so that getter must have created the
     * database before the first call, or a NullPointerException follows.
     */
    public static int getTimestamp() {
    	if(lastTimestamp == 0)
    		lastTimestamp = mQuestDatabase.getGameTimestamp();
    	return lastTimestamp;
    }
    
    public static AndTabHost[] getEquipTabHosts() {
    	return mEquipAndTabHosts;
    }
    
    public static void setEquipTabHosts(AndTabHost bagTabHost, AndTabHost storeTabHost) {
    	mEquipAndTabHosts[0] = bagTabHost;
    	mEquipAndTabHosts[1] = storeTabHost;
    }
    
    public static AndTabHost[] getDressUpTabHosts() {
    	return mDressUpTabHosts;
    }
    
    public static void setDressUpTabHosts(AndTabHost bagTabHost, AndTabHost storeTabHost) {
    	mDressUpTabHosts[0] = bagTabHost;
    	mDressUpTabHosts[1] = storeTabHost;
    }
    
    
    /**
     * Writes through to the quest database only when the value actually changes, so repeated calls
     * with the same stamp cost one log line and no database write.
     */
    public static void setTimestamp(int stamp) {
    	AndLog.d("Task System", "set timestamp:" + lastTimestamp + "->" + stamp);
    	if(lastTimestamp != stamp) {
    		lastTimestamp = stamp;
    		mQuestDatabase.setGameTimestamp(stamp);
    	}
    }
    
    
    /**
     * 英雄榜信息
     */
    private static HashMap<Integer, Integer> mFriendArmoryRank = new HashMap<Integer, Integer>();
    /**
     * Stores the rank for a friend id, replacing any earlier entry. Nothing in this class removes
     * entries, so the map grows with every distinct id stored.
     */
    public static void setFriendArmoryRank(int friendId, int rank) {
    	mFriendArmoryRank.put(friendId, rank);
    }
    /**
     * Unknown ids read as rank 0, so callers cannot tell an unranked friend from one never
     * fetched.
     */
    public static int getFriendArmoryRank(int friendId) {
    	return mFriendArmoryRank.containsKey(friendId) ? mFriendArmoryRank.get(friendId) : 0;
    }
    
    public static void setEnemySkillAddition(int addition) {
    	mEnemySkillAddition = addition;
    }
    public static int getEnemySkillAddition() {
    	return mEnemySkillAddition;
    }
    
    
    /**
     * 好友Vip等级
     */
    private static HashMap<Integer, Integer> mFriendVipGrade = new HashMap<Integer, Integer>();
    public static void setFriendVipGrade(int friendid, int vipGrade) {
    	mFriendVipGrade.put(friendid, vipGrade);
    }
    /**
     * Same default as getFriendArmoryRank: an id with no stored grade reads as 0.
     */
    public static int getFriendVipGrade(int friendid) {
    	return mFriendVipGrade.containsKey(friendid) ? mFriendVipGrade.get(friendid) : 0;
    }
	/**
	 * 英雄榜信息
	 */
    private static int mArmoryRank = 0;
    /**
     * Stores the player's own rank and, when a home scene is registered, refreshes its display.
     * The cast requires mHomeScene to be a HomeScene; any other AbstractHomeScene subclass would
     * throw ClassCastException here.
     */
    public static void setArmoryRank(int armoryRank) {
    	mArmoryRank = armoryRank;
    	if(mHomeScene != null)
    		((HomeScene)mHomeScene).refreshArmoryRank();
    }
    public static int getArmoryRank() {
    	return mArmoryRank;
    }
    
    
    
	private static LoadingUIScene loadingUIScene;
	/**
	 * Created on first request and then reused for the rest of the process; nothing here discards
	 * it.
	 */
	public static LoadingUIScene getLoadingUIScene(){
		if(loadingUIScene == null){
			loadingUIScene = new LoadingUIScene();
		}
		return loadingUIScene;
	}
    
    public static AvatarInfoPanel AvatarInfoPanel;
    
    public static Thread loadGameConfigThread;
    
    public static boolean loadGameConfigOver=false;
    
    private static GetTenAssistants mGetTenAssistants;
    private static TenPumpingResult mGetTenEquipView;
    private static EquipSyntheticView mEquipSyntheticView;
    
    public static AvatarInfoScene getAvatarInfoScene(){
    	return mAvatarInfoScene;
    }
    
    public static void setAvatarInfoScene(AvatarInfoScene as){
    	mAvatarInfoScene = as;
    }
    
    public static BankInfoScene getBankInfoScene(){
    	return mBankInfoScene;
    }
    
    public static void setBankInfoScene(BankInfoScene bs){
    	mBankInfoScene = bs;
    }
    
    public static FarmInfoScene getFarmInfoScene(){
    	return mFarmInfoScene;
    }
    
    public static void setFarmInfoScene(FarmInfoScene fs){
    	mFarmInfoScene = fs;
    }
    
    public static ArmyInfoScene getArmyInfoScene(){
    	return mArmyInfoScene;
    }
    
    public static void setArmyinfoScene(ArmyInfoScene as){
    	mArmyInfoScene = as;
    }
    
    public static EquipSyntheticView getEquipSyntheticView(){
    	return mEquipSyntheticView;
    }
    
    public static void setGetTenAssistantsView(GetTenAssistants as) {
    	mGetTenAssistants = as;
    }
    
    public static GetTenAssistants getGetTenAssistantsView() {
    	return mGetTenAssistants;
    }
    
    public static void setTenPumpingView(TenPumpingResult tpr) {
    	mGetTenEquipView = tpr;
    }
    
    public static TenPumpingResult getTenPumpingResult() {
    	return mGetTenEquipView;
    }
    
    public static void setEquipSyntheticView(EquipSyntheticView esv){
    	mEquipSyntheticView = esv;
    }
    
    /**
     * Logs the native heap's allocated byte count under the given label and returns it, so callers
     * can compare two readings taken around an operation.
     */
    public static long logMemoryInfo(String text) {
    	long time = Debug.getNativeHeapAllocatedSize();
    	AndLog.d("MemoryInfo", text + ":" + time);
    	return time;
    }
    
	public static boolean mLoadingAssistant = false;
	public static boolean mIsDressUpListInBackPack = false;
	public static boolean mLoadingEquips = false;
	public static boolean mLoadingDressups = false;
	private static boolean mIsEquipListInBackPack = false;
	/**
	 * One flag shared by every quick-buy and not-enough getter below. While any of them is running
	 * a constructor, all of them return null, so a constructor that calls back into these getters
	 * gets null instead of recursing.
	 */
	private static boolean mIsLoadingResourceNotEnoughView = false;
	private static boolean mIsLoadingPayChooseView = false;


	/**
	 * Builds the shared avatar info panel from the current user's figure and leaves it hidden.
	 * setUser must have run first, since getUser() is dereferenced here.
	 */
	public static final void loadGlobalUI(){
	    AvatarInfoPanel = new AvatarInfoPanel(true);
	    AvatarInfoPanel.refresh(getUser().getAvatarFigure());
	    AvatarInfoPanel.setVisible(false);
	}

	public static LRSGClient getClient(){
		return mClient;
	}
	
	/**
	 * Created during class initialisation, so getClient never returns null; connection state lives
	 * inside the client itself.
	 */
	private static LRSGClient mClient = new LRSGClient();
	
	public static final Engine getEngine(){
		return sEngine;
	}
	/**
	 * Returns the application-level Context from LRSGApplication, not the game object held in
	 * mContext.
	 */
	public static Context getGame(){
		return LRSGApplication.getInstance();
	}
	
	public static ResourceFacade getResourceFacade(){
		return mResourceFacade;
	}
	
	public static Handler getMainHandler(){
		return mMainHandler;
	}

	/**
	 * Like each database getter below, builds the instance with the application context on the
	 * first call and returns that cached instance afterwards. There is no reset, so each instance
	 * lasts for the process.
	 */
	public static ResourceDatabase getResourceDatabase(){
		if(mResourceDB==null) 
			mResourceDB=new ResourceDatabase(LRSGApplication.getInstance());
		return mResourceDB;
	}
	
	
	public static BuildingDatabase getBuildingDatabase(){
		// Hands the config facade's BuildingTable to the database at construction, so the table as
		// it stands at the first call is the one captured; later calls reuse that instance.
		if(mBuildingDB==null)
			mBuildingDB=new BuildingDatabase(LRSGApplication.getInstance(), mConfigTableFacade.BuildingTable);
		return mBuildingDB;
		
	}
	
	public static GameResourceDatabase getGameResourceDatabase(){
		if(mGameResourceDB == null) {
			mGameResourceDB = new GameResourceDatabase(LRSGApplication.getInstance());
		}
		return mGameResourceDB;
	}
	
	public static QuestDatabase getQuestDatabase() {
		if(mQuestDatabase == null) {
			mQuestDatabase = new QuestDatabase(LRSGApplication.getInstance());
		}
		return mQuestDatabase;
	}
	
	public static UserAttribDatabase getUserAttribDatabase(){
		if(mUserAttribDB==null)
			mUserAttribDB=new UserAttribDatabase(LRSGApplication.getInstance());
		return mUserAttribDB;
		
	}
	
	public static EquipDatabase getEquipDatabase(){
		if(mEquipDB==null)
			mEquipDB=new EquipDatabase(LRSGApplication.getInstance());
		return mEquipDB;
		
	}
	
	public static LuanShiPlayersDatabase getLuanShiPlayersDatabase(){
		if(mLuanShiPlayersDatabase==null)
			mLuanShiPlayersDatabase=new LuanShiPlayersDatabase(LRSGApplication.getInstance());
		return mLuanShiPlayersDatabase;
		
	}
	
	public static SkillOrPropDatabase getSkillOrPropDatabase(){
		if(mSkillOrPropDatabase==null)
			mSkillOrPropDatabase=new SkillOrPropDatabase(LRSGApplication.getInstance());
		return mSkillOrPropDatabase;
		
	}
	
	public static AssistantsDatabase getAssistantsDatabase(){
		if(mAssistantsDatabase == null){
			AndLog.d("AssistantDatabase", "begin create object");
			mAssistantsDatabase = new AssistantsDatabase(LRSGApplication.getInstance());
		}
		return mAssistantsDatabase;
		
	}
	
	public static StageConfigDatabase getStageConfigDatabase(){
		if(mNpcDatabase == null){
			mNpcDatabase = new StageConfigDatabase(LRSGApplication.getInstance());
		}
		return mNpcDatabase;
	}
	
	public static StageInfoDatabase getStageInfoDatabase(){
		if(mStageInfoDatabase == null){
			mStageInfoDatabase = new StageInfoDatabase(LRSGApplication.getInstance());
		}
		return mStageInfoDatabase;
	}
	
	public static FriendsDatabase getFriendsDatabase() {
		if(mFriendsDatabase == null){
			mFriendsDatabase = new FriendsDatabase(LRSGApplication.getInstance());
		}
		return mFriendsDatabase;
	}
	
	public static EmailDatabase getEmailDatabase() {
		if(mEmailDatabase == null) {
			mEmailDatabase = new EmailDatabase(LRSGApplication.getInstance());
		}
		return mEmailDatabase;
	}

	public static AnalysisDatabase getAnalysisDatabase() {
		if(mAnalysisDatabase == null) {
			mAnalysisDatabase = new AnalysisDatabase(LRSGApplication.getInstance());
		}
		return mAnalysisDatabase;
	}
	
	private static MailScene mMailScene;
	public static MailScene getMailScene() {
		return mMailScene;
	}
	
	public static void setMailScene(MailScene ms) {
		mMailScene = ms;
	}
	
	private static ActivityScene mActivityScene;
	public static ActivityScene getActivityScene() {
		return mActivityScene;
	}
	
	public static void setActivityScene(ActivityScene as) {
		mActivityScene = as;
	}
	
	/**
	 * Lazily created like the databases, but constructed without a context.
	 */
	public static Friends getFriendsData() {
		if(mFriends == null) mFriends = new Friends();
		return mFriends;
	}
	
	/**
	 * 游戏事件派发对象
	 */
	private static GameEventDispatcher mGameEventDispatcher;
	/**
	 * Null until registerEngine runs; dispatch, registerGameEventListener and
	 * unRegisterGameEventListener all go through this instance and need it set.
	 */
	public static GameEventDispatcher getGameEventDispatcher(){
		return mGameEventDispatcher;
	}
	
	/**
	 * 派发事件
	 * @param ev
	 */
	public static void dispatch(GameEvent ev){
		mGameEventDispatcher.dispatchEvent(ev);
	}
	
	/**
	 * 注册事件监听器
	 * @param l
	 */
	@Deprecated
	public static void registerGameEventListener(GameEventListener l){
		mGameEventDispatcher.registerListener(l);
	}
	
	/**
	 * 反注册事件监听器
	 * @param l
	 */
	@Deprecated
	public static void unRegisterGameEventListener(GameEventListener l){
		mGameEventDispatcher.unRegisterListener(l);
	}
	
	public static RunnableDispatcher getEngineRunnableDispatcher(){
		return mEngineRunnableDispatcher;
	}
	
	/**
	 * One-time wiring of the engine into this context. It rejects null and a second call with
	 * RuntimeException, so it must run once per process before any code uses dispatch, toast,
	 * cancelToast, getMainHandler, getResourceFacade or getEngineRunnableDispatcher.
	 */
	public static final void registerEngine(Engine engine){
		if(engine == null)
			throw new RuntimeException("engine Can NOT be NULL!");
		if(sEngine!=null)
			throw new RuntimeException("sEngine is Not NULL!This method should not be invoke twice!");
		sEngine=engine;

		// The event dispatcher is handed the engine runnable dispatcher, so it must be created
		// second. The resource facade draws on the engine's texture and font managers.
		mEngineRunnableDispatcher = new AndengineRunableDispatcher(engine);
		mGameEventDispatcher = new GameEventDispatcher(mEngineRunnableDispatcher);
		mResourceFacade=new ResourceFacade(LRSGApplication.getInstance(),
				engine.getTextureManager(),engine.getFontManager());
		
		
		AndLog.d(TAG, "init Game Context");
		// A single Toast is reused by toast() and cancelToast(). Reusing it lets a new message
		// replace the one on screen instead of stacking another toast.
		mToast = Toast.makeText(LRSGApplication.getInstance(), "", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		// Handler bound to the main looper, so posts from engine or network threads run on the UI
		// thread.
		mMainHandler = new Handler(Looper.getMainLooper());
	}
	
	public static final User getUser(){
		return mUser;
	}	
	
	public static final void setUser(User user){
		mUser = user;
	}	
	
	
	/**
	  设置大分支地图ID.
	  @var id ID编号.
	 */
	public static final void setSeniorMapID(int id){
		mSeniorMapID = id;
	}	
	
	/**
	  获取大分支地图ID.
	 */
	public static final int getSeniorMapID(){
		return mSeniorMapID;
	}	
	
	/**
	 * 显示Toast
	 * @param message
	 */
	public static final void toast(final String message){
		// Posts to the main handler, so this may be called from any thread. The shared Toast gets
		// the new text and is shown again, replacing any message still visible.
		getMainHandler().post(new Runnable() {
			
			@Override
			public void run() {
				mToast.setText(message);
				mToast.show();
				
			}
		});
	}
	
	public static final void cancelToast(){
		getMainHandler().post(new Runnable() {
			
			@Override
			public void run() {
				mToast.cancel();
				
			}
		});
	}
	
	
	/**
	 * Same as toast, with a DEBUG# prefix on the message.
	 */
	public static final void debugToast(String message) {
		toast("DEBUG# "+ message);
	}
	
	private static Toast mToast = null;
	
	public static ConfigTableFacade mConfigTableFacade = new ConfigTableFacade();
	///<访问配置表的门面类
	public static ConfigTableFacade getConfigTableFacade(){
		return mConfigTableFacade;
	}
	
	private static String sToken = null;
	public static String getToken(){
		// Caches the telephony device id on first success. A null id is not cached, so every later
		// call queries TelephonyManager again, and callers get the literal "pad" meanwhile.
		if(sToken == null) {
			TelephonyManager tm = (TelephonyManager) LRSGApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			sToken = tm.getDeviceId();
		}		
		return sToken == null? "pad" : sToken;
	}
	
	private static SelfMapScene mSelfMapScene;
	public static SelfMapScene getSelfMapScene(){
		return mSelfMapScene;
	}
	public static void setSelfMapScene(SelfMapScene sms){
		mSelfMapScene= sms;
	}
	
	private static FriendMapScene mFriendMapScene;
	public static FriendMapScene getFriendMapScene(){
		return mFriendMapScene;
	}
	public static void setFriendMapScene(FriendMapScene fms){
		mFriendMapScene = fms;
	}
	
	private static ArmoryScene mArmoryScene;
	public static ArmoryScene getArmoryScene() {
		return mArmoryScene;
	}
	public static void setArmoryScene(ArmoryScene scene) {
		mArmoryScene = scene;
	}
	
	//城墙
	private static CityWallScene mCityWallScene;
	public static void setCityWallScene(CityWallScene scene) {
		mCityWallScene = scene;
	}
	public static CityWallScene getCityWallScene() {
		return mCityWallScene;
	}
	
	
	//衣橱
	public static DressUpScene mDressUpScene;
	public static DressUpScene getDressUpScene() {
		return mDressUpScene;
	}
	public static void setDressUpScene(DressUpScene scene) {
		mDressUpScene = scene;
	}
	
	//整个游戏内的地图场景
	public static MapScene getMapScene(){
		return mMapScene;
	}
	public static void setMapScene(MapScene ms){
		mMapScene = ms;
	}
	
	public static StageScene getStageScene(){
		return mStageScene;
	}
	public static void setStageScene(StageScene ss){
		mStageScene = ss;
	}
	
	/**
	 * Switches the engine to a new scene in a fixed order. The outgoing scene releases its
	 * resources first, then the incoming one prepares its own, the loading overlay is hidden, and
	 * only then is the scene set. After the switch, delayed quest awards are cleared, the guide
	 * system is shown and the announcement view is moved onto the new scene tree.
	 */
	public static void setCurrentScene(Scene scene){
		Scene currentScene = GameContext.getEngine().getScene();
		if(currentScene != null && currentScene instanceof IGameResourceManager){
			IGameResourceManager man = (IGameResourceManager)currentScene;
			man.releaseResource();
		}
		
		// Only scenes implementing IGameResourceManager take part in the resource hand-off; any
		// other scene is switched without release or prepare calls. Prepare runs before setScene,
		// so resources are in place by the time the engine holds the scene.
		if(scene instanceof IGameResourceManager){
			IGameResourceManager man = (IGameResourceManager)scene;
			man.prepareResource();
		}
		
		// Hides the loading view only when it is currently showing, leaving it untouched
		// otherwise.
		if(UiTools.isShowLoadingView())
			UiTools.showLoadingView(false);

		getEngine().setScene(scene);
		
		AndLog.i("Scene", "currentscene=" + scene);
		
		// Runs on every switch, so any delayed quest awards still pending from the previous scene
		// are dropped.
		QuestManager.getInstance().clearAllDelayAwards();
		GuideSystem.getInstance().show();
		
		// Moves the announcement view so it stays on top of the new scene; see showAnnouncement.
		showAnnouncement();
	}
	
	public static AssistantScene getAssistantScene() {
		return mAssistantScene;
	}
	public static void setAssistantScene(AssistantScene as) {
		mAssistantScene = as;
	}
	
	public static byte getJuniorMapIndex() {
		return mJuniorMapIndex;
	}

	public static void setJuniorMapIndex(byte mJuniorMapIndex) {
		GameContext.mJuniorMapIndex = mJuniorMapIndex;
	}

	public static byte getJuniorMapPosition() {
		return mJuniorMapPosition;
	}

	public static void setJuniorMapPosition(byte mJuniorMapPosition) {
		GameContext.mJuniorMapPosition = mJuniorMapPosition;
	}

	private static AssistantScene mAssistantScene;

	private static FindFriendsScene mFindFriendsScene;
	
	/**
	 * Returns the constant 100 regardless of any stored mail.
	 */
	public static int getEmailNumbers(){
		return 100;
	}

	public static ArrayList<Integer> getRechargeMoneyStageNums() {
		return mRechargeMoneyStageNums;
	}
	
	public static void setRechargeMoneyStageNums(ArrayList<Integer> rechargeMoneyStageNums) {
		mRechargeMoneyStageNums = rechargeMoneyStageNums;
	}
	
	public static void setIsEquipListInBackpack(boolean isInback) {
		mIsEquipListInBackPack = isInback;
	}
	public static boolean getIsEquipListInBackpack() {
		return mIsEquipListInBackPack;
	}
	
	/**
	 * Returns Settings.Secure.ANDROID_ID read through mContext's content resolver, so mContext
	 * must be set before the call.
	 */
	public static  String getIMEINumber()
	{
		String imeiStr = Settings.Secure.getString(GameContext.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return imeiStr;
	}
	/**
	 * Reports whether an active network exists and is connected. Any exception, including one from
	 * a null mContext, is logged and read as offline, so this never throws.
	 */
	public static boolean isConnectInternet() {
		
		boolean result = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				result = true;
			}
		} catch (Exception e) {
			AndLog.e(TAG, e.toString());
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Blocking HTTP GET against the game server's HTTP port; the calling thread waits for the
	 * reply. The body is split on semicolons and the first two parts are joined with an
	 * underscore: a body of "A;B;C" yields "A_B". A non-200 status or any exception returns the
	 * empty string.
	 */
	public static String getOrderId(int id){
		AndLog.d("Order", "serverip=" + mGamePlatformInfo.serverinfo.serverip);
		AndLog.d("Order", "serverip=" + mGamePlatformInfo.serverinfo.http_port);
		String path = "http://" + mGamePlatformInfo.serverinfo.serverip + ":" + mGamePlatformInfo.serverinfo.http_port + "/lrsgtradenoquery?type="
				+ id + "&uid=" + GameConfigs.getUserId(); 
		String ts="";
		HttpGet httpGetRequest = new HttpGet(path);
        try {  
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGetRequest);  
            if ( httpResponse.getStatusLine().getStatusCode() == 200)  
            {  
            	String strResult = EntityUtils.toString(httpResponse.getEntity());  
            	// EntityUtils decodes the body as ISO-8859-1 when no charset is given. Turning
            	// those chars back into bytes and decoding them as UTF-8 recovers UTF-8 text sent
            	// by the server.
            	strResult = new String(strResult.getBytes("ISO-8859-1"),"UTF-8");
            	AndLog.e("Order", "orderAndTime=" + strResult);
            	// A body with fewer than two parts throws ArrayIndexOutOfBoundsException on the
            	// next line, which the catch below turns into an empty result.
            	String[] strs = strResult.split(";");
            	ts = strs[0] + "_" + strs[1];
            	AndLog.e("Order", "orderId=" + ts);
            }  
            else  
            {  
            	AndLog.e("Order", "获取时间戳失败!");
            }  
        } catch (Exception e) {  
        	e.printStackTrace();
        	AndLog.e("Order", e.toString());
        } 
        return ts;
	}
	
	public static byte 		mPlaceInArmoryWithHundred;
	
	/**
	 * Parallel four-entry tables indexed by quality 0 to 3: a reward buffer, a base gold amount
	 * and a quality factor. mZhuJiangGoldRewards is a shared output buffer that getRewardGoldArray
	 * overwrites on every call.
	 */
	public static float[] mZhuJiangGoldRewards = new float[4];
	public static int[] mZhuJiangBaseGolds = {1000,1600,3300,10000};
	public static float[] mZhuJiangQualitys = {(float) 2.5,(float) 3.0,(float) 3.3,(float) 3.7};
	
	/**
	 * Reward formula (q + level)^2 * q^2 + base, where q and base come from index quality. For
	 * level 10 and quality 0: q is 2.5, (12.5)^2 = 156.25, times 6.25 gives 976.5625, plus 1000
	 * gives 1976.5625. A quality outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public static float getRewardGold(int level,int quality) {
		return (mZhuJiangQualitys[quality]+level)*(mZhuJiangQualitys[quality]+level)*mZhuJiangQualitys[quality]*mZhuJiangQualitys[quality]
				+mZhuJiangBaseGolds[quality];
	}
	
	/**
	 * Applies the same formula as getRewardGold to all four qualities at the player's stored
	 * level. It writes into and returns the shared mZhuJiangGoldRewards buffer, so a caller
	 * holding an earlier result sees it change on the next call.
	 */
	public static float[] getRewardGoldArray() {
		int level = getUserAttribDatabase().getAttrib(Player.Attrib.level);
		for(int i = 0;i < mZhuJiangGoldRewards.length ; i++) {
			mZhuJiangGoldRewards[i]
					= (mZhuJiangQualitys[i]+level)*(mZhuJiangQualitys[i]+level)*mZhuJiangQualitys[i]*mZhuJiangQualitys[i]
							+mZhuJiangBaseGolds[i];
		}
		return mZhuJiangGoldRewards;
	}
	
	public static float[] mRobRewardOne = new float[4];
	/**
	 * One quarter of the full reward, base included, times three, which is 0.75 of getRewardGold.
	 * Level 10 and quality 0 give 1976.5625 * 0.75, about 1482.42.
	 */
	public static float getRobReward(int level,int quality) {
		float robWard =(((mZhuJiangQualitys[quality]+level)*(mZhuJiangQualitys[quality]+level)*mZhuJiangQualitys[quality]*mZhuJiangQualitys[quality])+
				mZhuJiangBaseGolds[quality])*(float)0.25;
		return robWard*3;
	}
	/**
	 * Unlike getRobReward, this drops the base gold and takes one quarter of the level part only:
	 * at level 10, entry 0 is (1976.5625 - 1000) * 0.25, about 244.14. It refreshes
	 * mZhuJiangGoldRewards first and overwrites the shared mRobRewardOne buffer.
	 */
	public static float[] getRobRewardArray() {
		int level = getUserAttribDatabase().getAttrib(Player.Attrib.level);
		float[] rewardGold = getRewardGoldArray();
		for(int i = 0; i < mRobRewardOne.length;i++) {
			mRobRewardOne[i] = (rewardGold[i] - mZhuJiangBaseGolds[i])*(float)0.25;
		}
		return mRobRewardOne;
	}
	
	public static float[] mRobConsumeArmy = new float[4];
	public static int mRefreshConsumeArmy = 500;
	public static int mRobConsumeArmyNum = 1;
	/**
	 * Returns 1 for any level passed.
	 */
	public static float getRobConsumeArmy(int level) {
		return 1;
	}
	/**
	 * Each entry is 1.2 times the matching getRobRewardArray entry, so at level 10 entry 0 is
	 * about 292.97. It refreshes both earlier buffers before overwriting mRobConsumeArmy.
	 */
	public static float[] getRobConsumeArmyArray() {
		float[] robReward = getRobRewardArray();
		for(int i = 0;i < mRobConsumeArmy.length; i++) {
			mRobConsumeArmy[i] = robReward[i]*(float)1.2;
		}
		return mRobConsumeArmy;
	}
	
	//夺回需要的将令
	public static float[] mRecaptureConsumeArmy = new float[4];
	public static float getRecaptureConsumeArmy(int level) {
		return 1;
	}
	/**
	 * Every entry is set to 1. The getRobConsumeArmyArray call still runs first, so the reward and
	 * rob buffers are recomputed as a side effect.
	 */
	public static float[] getRecaptureConsumeArmyArray() {
		float[] robConsumeArmy = getRobConsumeArmyArray();
		for(int i = 0;i < mRecaptureConsumeArmy.length; i++) {
			mRecaptureConsumeArmy[i] = 1;
		}
		return mRecaptureConsumeArmy;
	}
	

	public static final int MAX_VIP_LEVEL = 23;
	
	private static final int TOTAL_TIME_TYPE1 = 14400;
	private static final int TOTAL_TIME_TYPE2 = 14400;
	private static final int TOTAL_TIME_TYPE3 = 14400;
	private static final int TOTAL_TIME_TYPE4 = 14400;
	
	/**
	 * The four listed ids and any other id all map to the same 14400 total, so every input returns
	 * one value.
	 */
	public static int getEscortLongTime(int uid) {
		int longTime;
		switch(uid) {
		case 8001:longTime = TOTAL_TIME_TYPE1;break;
		case 8002:longTime = TOTAL_TIME_TYPE2;break;
		case 8003:longTime = TOTAL_TIME_TYPE3;break;
		case 8004:longTime = TOTAL_TIME_TYPE4;break;
		default: longTime = TOTAL_TIME_TYPE1;break;
		}
		return longTime;
	}
	
	/**
	 * Total for the id minus the amount already gone. The result is not clamped, so it turns
	 * negative once escortGoneTimes exceeds 14400.
	 */
	public static int getLeftTime(int generalID,int escortGoneTimes) {
		int leftTime;
		switch(generalID) {
		case 8001:leftTime = TOTAL_TIME_TYPE1-escortGoneTimes;break;
		case 8002:leftTime = TOTAL_TIME_TYPE2-escortGoneTimes;break;
		case 8003:leftTime = TOTAL_TIME_TYPE3-escortGoneTimes;break;
		case 8004:leftTime = TOTAL_TIME_TYPE4-escortGoneTimes;break;
		default: leftTime = TOTAL_TIME_TYPE1-escortGoneTimes;break;
		}
		return leftTime;
	}
	
	/**
	 * Maps ids 8001 to 8004 onto 1 to 4, and any other id onto 1.
	 */
	public static int getZhujiangQuality(int uid) {
		int mGeneralLevel;
		switch(uid) {
		case 8001:mGeneralLevel = 1;break;
		case 8002:mGeneralLevel = 2;break;
		case 8003:mGeneralLevel = 3;break;
		case 8004:mGeneralLevel = 4;break;
		default: mGeneralLevel = 1;break;
		}
		return mGeneralLevel;
	}
	
	/**
	 * Fixed display name per id 8001 to 8004; unknown ids get the name used for 8001.
	 */
	public static String getEscortName(int uid) {
		String name;
		switch(uid) {
		case 8001:name = "\u8463\u516c\u4e3b";break;
		case 8002:name = "\u5f20\u592a\u5983";break;
		case 8003:name = "\u7518\u592b\u4eba";break;
		case 8004:name = "\u90ed\u7687\u540e";break;
		default: name = "\u8463\u516c\u4e3b";break;
		}
		return name;
	}
	
	//玩家护送队信息，公用
	public static SelfEscortDatas mSelfEscortDatas = new SelfEscortDatas();
	/**
	 * Integer-keyed escort state bytes; this class only creates the two maps and leaves filling
	 * them to others.
	 */
	public static HashMap<Integer, Byte> mFriendEscortState = new HashMap<Integer, Byte>();
	public static HashMap<Integer, Byte> mAssistantEscortState = new HashMap<Integer, Byte>();
	
    /**
     * Enemy skill-teach levels keyed by assistant id, filled by setEnemySkillTeachLevelInfo and
     * emptied by clearEnemySkillTeachLevelInfo.
     */
    public static Map<Integer,Integer> mEnemySkillTeachLevelInfoMap = new HashMap<Integer,Integer>();
    public static void clearEnemySkillTeachLevelInfo() {
    	mEnemySkillTeachLevelInfoMap.clear();
    }
    /**
     * Uses the same tier table as getSkillTeachLevels, but reads from the enemy map. An id with no
     * entry is treated as raw level 0, giving {0, 0, 100, 0}.
     */
    public static int[] getEnemySkillTeachLevels(int assistantID) {
		int oriSkillTeachLevel=0;
		int[] result={0,0,100,0};
		if(mEnemySkillTeachLevelInfoMap.get(assistantID)!=null){
			oriSkillTeachLevel = mEnemySkillTeachLevelInfoMap.get(assistantID).intValue();
			AndLog.d(TAG, "Enemy teach level:" + oriSkillTeachLevel);
		}

		// Raw levels split into tiers of 11. result[0] is the tier, result[1] the level within it,
		// and result[2] is 100 + 3 * raw minus 3 per completed tier. Raw 15 gives tier 1, inner 4
		// and 100 + 45 - 3 = 142.
		if(oriSkillTeachLevel < 11){
			result[0] = 0;
			result[1] = oriSkillTeachLevel;
			result[2] = 100 + oriSkillTeachLevel*3 ;
		}else if(oriSkillTeachLevel < 22){
			result[0] = 1;
			result[1] = oriSkillTeachLevel - 11;
			result[2] = 100 + oriSkillTeachLevel*3 - 3;
		}else if(oriSkillTeachLevel < 33){
			result[0] = 2;
			result[1] = oriSkillTeachLevel - 22;
			result[2] = 100 + oriSkillTeachLevel*3 - 6;
		}else if(oriSkillTeachLevel < 44){
			result[0] = 3;
			result[1] = oriSkillTeachLevel - 33;
			result[2] = 100 + oriSkillTeachLevel*3 - 9;
		}else{
			result[0] = 3;
			result[1] = 10;
			result[2] = 220;
		}
		AndLog.d(TAG, "Enemy teach extra:" + result[2]);
		// The raw level rides along in the last slot, so callers keep it next to the derived
		// values.
		result[3] = oriSkillTeachLevel;
		return result;
		
    }
	public static void setEnemySkillTeachLevelInfo(int assistantID,int skillTeachLevel) {
		AndLog.d(TAG, "Set Enemy Skill Teach:" + assistantID + "   " + skillTeachLevel);
		mEnemySkillTeachLevelInfoMap.put(assistantID, skillTeachLevel);
    }
	public static SkillTeachDialog getSkillTeachDialog() {
		return mSkillTeachDialog;
	}
	public static void setSkillTeachDialog(SkillTeachDialog skillTeachDialog) {
		mSkillTeachDialog = skillTeachDialog;
	}
	
    /**
     * Own-side skill-teach levels keyed by assistant id. The map setter swaps in the caller's map
     * as is, so the single-entry setter then writes into that caller's map.
     */
    private static Map<Integer,Integer> mAssistantSkillTeachLevelInfoMap = new HashMap<Integer,Integer>();
	public static void setSkillTeachLevelInfo(Map<Integer,Integer> skillTeachLevelInfo) {
		mAssistantSkillTeachLevelInfoMap = skillTeachLevelInfo;
    }
	
	public static boolean isUserHeroSkill = true;
	
	/**
	 * Own-side twin of getEnemySkillTeachLevels: same four-slot result and same tiers, read from
	 * mAssistantSkillTeachLevelInfoMap. An unknown id yields {0, 0, 100, 0}.
	 */
	public static int[] getSkillTeachLevels(int assistantID){
		int oriSkillTeachLevel=0;
		int[] result={0,0,100,0};
		if(mAssistantSkillTeachLevelInfoMap.get(assistantID)!=null){
			oriSkillTeachLevel = mAssistantSkillTeachLevelInfoMap.get(assistantID).intValue();
			AndLog.d(TAG, "Self teach level:" + oriSkillTeachLevel);
		}

		if(oriSkillTeachLevel < 11){
			result[0] = 0;
			result[1] = oriSkillTeachLevel;
			result[2] = 100 + oriSkillTeachLevel*3 ;
		}else if(oriSkillTeachLevel < 22){
			result[0] = 1;
			result[1] = oriSkillTeachLevel - 11;
			result[2] = 100 + oriSkillTeachLevel*3 - 3;
		}else if(oriSkillTeachLevel < 33){
			result[0] = 2;
			result[1] = oriSkillTeachLevel - 22;
			result[2] = 100 + oriSkillTeachLevel*3 - 6;
		}else if(oriSkillTeachLevel < 44){
			result[0] = 3;
			result[1] = oriSkillTeachLevel - 33;
			result[2] = 100 + oriSkillTeachLevel*3 - 9;
		}else{
			result[0] = 3;
			result[1] = 10;
			result[2] = 220;
		}
		AndLog.d(TAG, "Self teach extra:" + result[2]);
		result[3] = oriSkillTeachLevel;
		return result;
	}
	
	/**
	 * Returns the tier only, using the same boundaries: below 11 is 0, below 22 is 1, below 33 is
	 * 2, and 33 or more is 3, so raw 50 still gives 3. Negative input falls into tier 0.
	 */
	public static int getSkillTeachLevel(int oriSkillTeachLevel) {
		int result = 0;
		if(oriSkillTeachLevel < 11)
			result = 0;
		else if(oriSkillTeachLevel < 22)
			result = 1;
		else if(oriSkillTeachLevel < 33)
			result = 2;
		else if(oriSkillTeachLevel < 44)
			result = 3;
		else result = 3;
		return result;
	}
	
	public static void setSkillTeachLevelInfo(int assistantID,int skillTeachLevel){

		mAssistantSkillTeachLevelInfoMap.put(assistantID,skillTeachLevel);
	}
	
	/**
	 * Keeps the passed array itself, not a copy. It must hold at least four entries, since
	 * getSSTInfo reads indexes 0 to 3, and later setSSTTeachLevel calls write into it.
	 */
	public static void setSSTInfo(int ssLevel, int[] teachLevel) {
		mSSTLevel = ssLevel;
		mSSTTeachLevel = teachLevel;
	}
	 
	/**
	 * Returns a fresh five-slot array: the level, then the atk, def, army and life teach levels in
	 * storage order. Changing the result does not touch stored state.
	 */
	public static int[] getSSTInfo() {
		int[] result = new int[5];
		result[0] = mSSTLevel;
		for(int i = 0 ; i < 4 ; i++) {
			result[i+1] = mSSTTeachLevel[i];
		}
		return result;
	}
	
	/**
	 * Returns {level, teach level} for one attribute. Life reads slot 3 and army reads slot 2; any
	 * attribute outside the four falls back to the atk slot.
	 */
	public static int[] getSSTTeachLevel(Attrib teachAttrib) {
		int[] result = new int[2];
		result[0] = mSSTLevel;
		int teachLevel = mSSTTeachLevel[0];
		switch(teachAttrib) {
		case atk:teachLevel = mSSTTeachLevel[0];break;
		case def:teachLevel = mSSTTeachLevel[1];break;
		case life:teachLevel = mSSTTeachLevel[3];break;
		case army:teachLevel = mSSTTeachLevel[2];break;
		default:break;
		}
		result[1] = teachLevel;
		return result;
	}
	
	/**
	 * Updates the level and one attribute's teach slot using the same mapping. An attribute
	 * outside atk, def, life and army still updates the level but leaves every slot unchanged.
	 */
	public static void setSSTTeachLevel
	(int ssLevel, int teachLevel, Attrib teachAttrib)
	{
		mSSTLevel = ssLevel;
		switch(teachAttrib) {
		case atk:mSSTTeachLevel[0] = teachLevel;break;
		case def:mSSTTeachLevel[1] = teachLevel;break;
		case life:mSSTTeachLevel[3] = teachLevel;break;
		case army:mSSTTeachLevel[2] = teachLevel;break;
		default:break;
		}
	}

	/**
	 * Returns the configured bonus for one of the four teachable attributes, looked up in the
	 * teach table by the stored level and that attribute's teach level. Every other attribute
	 * yields 0 without a table lookup.
	 */
	public static int getSSTTeachAttrib
	(Attrib teachAttrib)
	{
	    int sstTeachAddition = 0;
		if(teachAttrib == Attrib.atk
			||teachAttrib == Attrib.def
			||teachAttrib == Attrib.life
			||teachAttrib == Attrib.army)
		{
			int teachLevel = mSSTTeachLevel[0];
			switch(teachAttrib) {
			case atk:teachLevel = mSSTTeachLevel[0];break;
			case def:teachLevel = mSSTTeachLevel[1];break;
			case life:teachLevel = mSSTTeachLevel[3];break;
			case army:teachLevel = mSSTTeachLevel[2];break;
			default:break;
			}
			sstTeachAddition = GameContext.getConfigTableFacade().teachSoftSisterInfoTable.getAttribAddition(mSSTLevel,teachLevel,teachAttrib);
		}
		return sstTeachAddition;
	}
	
	public static void setGoldAllianceInfo(long leftTime){
		mGoldAllianceLeftTime = leftTime;
	}
	
	public static long getGoldAllianceLeftTime(){
		return mGoldAllianceLeftTime;
	}
	
	/**
	 * Parses eleven ints from the reader in a fixed order and recomputes
	 * mIfHaveGoldAllianceClimable. Each read advances the reader, so removing or reordering any
	 * getInt would shift every later value. Slots 1 to 3 each carry a count, a taken flag
	 * (positive means taken) and one more int that is read only to step past it.
	 */
	public static void refreshIfHaveGoldAssistantClimable(ByteStreamReader sstreader) {
		int[] goldAllianceInfo = new int[4];
		boolean isAlreadyGetAssistant[] = new boolean[4];
		goldAllianceInfo[0] = sstreader.getInt();
		// The second int is the milestone counter passed to getSkillLevelForTenPumping along with
		// slot 0's count.
		int mHaveLiuBeiTimes = sstreader.getInt();
		goldAllianceInfo[1] = sstreader.getInt();
		if(sstreader.getInt() > 0) {
			isAlreadyGetAssistant[1] = true;
		} else {
			isAlreadyGetAssistant[1] = false;
		}
		sstreader.getInt();
		goldAllianceInfo[2] = sstreader.getInt();
		if(sstreader.getInt() > 0) {
			isAlreadyGetAssistant[2] = true;
		} else {
			isAlreadyGetAssistant[2] = false;
		}
		sstreader.getInt();
		goldAllianceInfo[3] = sstreader.getInt();
		if(sstreader.getInt() > 0) {
			isAlreadyGetAssistant[3] = true;
		} else {
			isAlreadyGetAssistant[3] = false;
		}
		sstreader.getInt();
		
		// Cleared first so the flag reflects only this reply; any one of the checks below can set
		// it again.
		mIfHaveGoldAllianceClimable = false;
		int[] levelsForTenPumping = getSkillLevelForTenPumping(mHaveLiuBeiTimes,goldAllianceInfo[0]);

		// Slot 0 counts as claimable once the ten-pumping milestone is reached.
		if(levelsForTenPumping[2] == 1) {
			mIfHaveGoldAllianceClimable = true;
		}
		// Slots 1 and 2 need a count of 4 or more while still untaken.
		if(goldAllianceInfo[1] >= 4 && !isAlreadyGetAssistant[1]) {
			mIfHaveGoldAllianceClimable = true;
		}
		if(goldAllianceInfo[2] >= 4 && !isAlreadyGetAssistant[2]) {
			mIfHaveGoldAllianceClimable = true;
		}
		// Slot 3 needs only 3. If it is already taken, the gold alliance time left is reset to 0
		// instead of anything being marked claimable.
		if(goldAllianceInfo[3] >= 3) {
			if(isAlreadyGetAssistant[3]) {
				setGoldAllianceInfo(0L);
			} else {
				mIfHaveGoldAllianceClimable = true;
			}
		}
		
	}
	
	/**
	 * Returns {progress, goal, reached} for the milestone selected by mHaveLiuBeiTimes. The first
	 * goal is 150, the second is 500 counted from 150, and each later one is 1000. With
	 * mHaveLiuBeiTimes 1 and 400 pumps the result is {250, 500, 0}. Once a goal is met, progress
	 * is pinned to the goal and reached is 1.
	 */
	private static int[] getSkillLevelForTenPumping(int mHaveLiuBeiTimes, int timesOfTenPumping) {
		int[] result = new int[3];
		if(mHaveLiuBeiTimes == 0) {
			if(timesOfTenPumping < 150) {
				result[0] = timesOfTenPumping;
				result[1] = 150;
				result[2] = 0;
			} else {
				result[0] = 150;
				result[1] = 150;
				result[2] = 1;
			}
		} else if(mHaveLiuBeiTimes == 1){
			if(timesOfTenPumping < 650) {
				result[0] = timesOfTenPumping - 150;
				result[1] = 500;
				result[2] = 0;
			} else {
				result[0] = 500;
				result[1] = 500;
				result[2] = 1;
			}
		} else{
			// For the third and later milestones the limit is (n - 1) * 1000 + 650 and the start
			// is (n - 2) * 1000 + 650. With n = 3 and 2000 pumps, the limit is 2650 and progress
			// is 2000 - 650 - 1000 = 350, giving {350, 1000, 0}.
			if(timesOfTenPumping < (mHaveLiuBeiTimes - 1) * 1000 + 650) {
				result[0] = timesOfTenPumping - 650 - (mHaveLiuBeiTimes - 2) * 1000;
				result[1] = 1000;
				result[2] = 0;
			} else {
				result[0] = 1000;
				result[1] = 1000;
				result[2] = 1;
			}
		}
		return result;
	}
	
	/**
	 * With tier data loaded, returns true when any tier whose lower limit the accumulated charge
	 * has reached still has state 0; a reached tier with any other state does not count. Without
	 * tier data it falls back to the server flag mAccumulateIsCanGetAward being 1.
	 */
	public static boolean isCanGetAccumulateAward() {
		boolean isCanGetAward = false;
		if(mAccumulateInfos != null) {
			Iterator<AccumulateInfo> it = mAccumulateInfos.iterator();
			while(it.hasNext()) {
				AccumulateInfo info = it.next();
				if(mAccumualteChargeNum >= info.getDown_limit()){
					if(info.getState() == 0) {
						isCanGetAward = true;
					} 
				}
			}
		} else {
			if(mAccumulateIsCanGetAward == 1) {
				isCanGetAward = true;
			}
		}
		
		return isCanGetAward;
	}
	
	/**
	 * Asks the server for one user's rank record, with the uid in field 10. On success the record
	 * is decoded and a dialog showing the nickname is posted to the main thread. A failed send or
	 * a not-connected client only leads to a log or stack trace.
	 */
	public static void requestUserRank(final int uid) {
		LRSGClient client = GameContext.getClient();
		Request request = RequestFactory.createRequest(CommandID.request_user_rank);
		request.addField(new Field((byte) 10, uid));
		request.Callback = new Request.Callback() {


			@Override
			public void onSendFailed(Transaction transaction) {
				
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				
				Response response = transaction.getResponse();
				String cmdId = response.getField(FieldType.Command).getString();
				// Keeps only the last three characters of the command string, for the log line.
				cmdId = cmdId.substring(cmdId.length()-3, cmdId.length());
				AndLog.d("request_user_rank", cmdId);
				byte responseCode = response.getField(FieldType.ResponseCode).getByte();
				if(responseCode == 0) {
					AndLog.d(TAG, "请求英雄榜成功!");
					Field field = response.getField(FieldType.Rank);
					byte[] bytes = field.getValue();
					
					// The record is read in order: a string nickname, an int uid, a short level, a
					// 260-byte fixed string that is skipped, then a short rank. Each read advances
					// the reader, so the skip is needed to reach the rank.
					ByteStreamReader reader = new ByteStreamReader(bytes);
					final String nickName = reader.getString();
					int uid = reader.getInt();
					int level = reader.getShort();
					reader.getFixedString(260);
					int rank = reader.getShort();
					
					AndLog.d(TAG, "nickName:" + nickName);
					AndLog.d(TAG, "uid:" + uid);
					AndLog.d(TAG, "level:" + level);
					AndLog.d(TAG, "rank:" + rank);
					
					
					// Dialog construction and show are posted to the main-looper handler rather
					// than run inside the response callback; the nickname is captured as a final
					// local for that runnable.
					GameContext.getMainHandler().post(new Runnable() {
						
						@Override
						public void run() {
							LRSGDialog dialog = new LRSGDialog("英雄榜信息",
									new Text(0, 0, ResourceFacade.font_brown_24, nickName),
									"确定",
									"取消",
									true);
							
							dialog.show();
						}
					});

				} else {
					AndLog.d(TAG, "英雄榜信息查询失败!");
				}
				
			}
		};
				
		try {
			client.sendRequest(request);
		} catch (NotConnectedException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Uploads locally changed assistants when the database reports any needing sync. Only figures
	 * in state 1 or 2 with quality above 0 are packed, each as its own field 80 built by
	 * mLrsgProcedure, which must be set. A success reply returns the database's assistants to
	 * normal state; an error code or failed send leaves them unchanged for the next call.
	 */
	public static void syncAssistants() {
		final LRSGClient client = getClient();
		Request request = RequestFactory.createRequest(CommandID.request_sync_assistants);
		final AssistantsDatabase mAssistantsDatabase = getAssistantsDatabase();
		if(mAssistantsDatabase.getNeedSyncAssistantsNum() > 0) {
			
			
			for(AssistantFigure figure : mAssistantsDatabase.getAssistantFigures()) {
				if(figure.getState() == 1 || figure.getState() == 2) {
					//空获得武将不保存
					if(figure.getQuanlity() > 0) {
						request.addField(new Field((byte) 80, GameContext.mLrsgProcedure.getBytesFromAssistant(figure)));
					}
				}
			}
			
			request.Callback = new Request.Callback() {

				@Override
				public void onSendFailed(Transaction transaction) {
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					if(responseCode == 0) {
						mAssistantsDatabase.changeAssistantsStateToNormal();
					}
					
				}
			};
			
			try {
				client.sendRequest(request);
			} catch (NotConnectedException e) {
				e.printStackTrace();
			}
		} else {
			AndLog.d("HomeScene", "不需要同步"); 
		}
		
	}
	
	/**
	 * Acts only when the announcement view exists and is already attached. On the engine thread it
	 * detaches the view and reattaches it to the innermost child scene, so it sits above any child
	 * scene layered over the current one.
	 */
	public static void showAnnouncement(){
		if(mAnnouncementView != null && mAnnouncementView.hasParent()){
			getEngineRunnableDispatcher().post(new Runnable() {
				
				@Override
				public void run() {
					mAnnouncementView.detachSelf();
					
					Scene currentscene = getEngine().getScene();
					// Walks the child-scene chain down to the innermost scene.
					while(currentscene.hasChildScene()){
						currentscene = currentscene.getChildScene();
					}
					currentscene.attachChild(mAnnouncementView);
				}
			});
			
		}
	}
	
	/**
	 * Opens the activity scene, but only for players at level 5 or above; lower levels get
	 * nothing. Without a connection it shows the reconnect dialog instead. Otherwise it shows the
	 * loading view and requests activity info, and every path (send failure, error code, not
	 * connected, success) hides the loading view again.
	 */
	public static void showActivityWhenFirstLoginEveryday() {
		long startTime;
		if(getUser().getAvatarFigure().getAttrib(Attrib.level)>=5) 
		{
			if(GameContext.getClient().isConnected()){
				// The start time feeds the TimeCost log written on success.
				startTime = System.currentTimeMillis();
				UiTools.showLoadingView(true);
				Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);
				mRequest.Callback = new Request.Callback() {

					@Override
					public void onSendFailed(Transaction transaction) {
						GameContext.toast("获取活动信息失败failed");
						AndLog.d(TAG, "获取活动信息失败failed");
						UiTools.showLoadingView(false);
					}

					@Override
					public void onResponseReceived(Transaction transaction) {

						Response mResponse = transaction.getResponse();
						byte responseCode = mResponse.getField(FieldType.ResponseCode).getByte();

						if(responseCode == 0){

							AndLog.d(TAG, "获取活动信息成功");
							List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
							// Each field 10 holds one activity record: twelve ints followed by a
							// state byte, read in this exact order.
							ArrayList<Field> mFields = mResponse.getFields((byte) 10);
							for (Field mField : mFields) {
								ByteStreamReader mByteStreamReader = new ByteStreamReader(mField.getValue());
								int mActivityType = mByteStreamReader.getInt();
								int mNormalFreeLeftTimes = mByteStreamReader.getInt();
								int mHeroFreeLeftTimes = mByteStreamReader.getInt();
								int mLengendFreeLeftTimes = mByteStreamReader.getInt();
								int mNormalCostLeftTimes = mByteStreamReader.getInt();
								int mHeroCostLeftTimes = mByteStreamReader.getInt();
								int mLengendCostLeftTimes = mByteStreamReader.getInt();
								int mTabType = mByteStreamReader.getInt();
								int mGroupId = mByteStreamReader.getInt();
								int start = mByteStreamReader.getInt();
								int end = mByteStreamReader.getInt();
								int current = mByteStreamReader.getInt();
								byte state = mByteStreamReader.getByte();
								ActivityInfo mActivityInfo = new ActivityInfo(
										mActivityType,
										mNormalFreeLeftTimes,
										mHeroFreeLeftTimes,
										mLengendFreeLeftTimes,
										mNormalCostLeftTimes,
										mHeroCostLeftTimes,
										mLengendCostLeftTimes,
										mTabType,
										mGroupId,
										start, 
										end, 
										current,
										state
										);

								mActivityInfos.add(mActivityInfo);
								AndLog.d(TAG, "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes
										+ "  Hero:" + mHeroFreeLeftTimes + "   " + mHeroCostLeftTimes
										+ "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
								AndLog.d(TAG, "ActivityType:" + mActivityType + "TabType:" + mTabType + "GroupId:" + mGroupId
										+ "  start_time:" + start +"  end_time:" + end + " current:" + current + "  state:" + state);
							}


							//活动公告
							List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
							// Each field 80 holds one announcement: int id, string title, int
							// start, int end, strings for summary and progress, int skip index,
							// string icon and int state, in that order.
							ArrayList<Field> mFields2 = mResponse.getFields((byte) 80);
							for (Field mField : mFields2) {
								ByteStreamReader mByteStreamReader = new ByteStreamReader(mField.getValue());
								int id = mByteStreamReader.getInt();//活动Id
								String titleName = mByteStreamReader.getString();//标题
								int announceStartTime = mByteStreamReader.getInt(); //公告展示开始时间
								int endTime = mByteStreamReader.getInt(); //公告展示结束时间
								String activitySummary = mByteStreamReader.getString(); //活动说明
								String currentProgress = mByteStreamReader.getString(); //当前进度
								// The detail text is not read from the stream. It stays empty and
								// is not passed to ActivityAnnounceInfo, so the skip-index read
								// comes straight after the progress string.
								String detailContent = ""; //详细说明
								int skipIndex= mByteStreamReader.getInt(); //跳转索引
								String iconName = mByteStreamReader.getString(); //小图标路径
								int state = mByteStreamReader.getInt(); //该活动状态
								AndLog.d(TAG, "Id:" + id + "   TitleName:" + titleName +"   Start:" + announceStartTime + "   End:" + endTime 
										+ "   ActivitySummary:" + activitySummary  + "   CurrentProgress:" + currentProgress 
										+ "DetailContent:" + detailContent  + "SkipIndex:" + skipIndex
										+ "   IconName:" + iconName + "   State:" + state);
										
								ActivityAnnounceInfo mActivityAnnounceInfo = new ActivityAnnounceInfo(
										id,
										titleName,
										announceStartTime,
										endTime,
										activitySummary,
										currentProgress,
										skipIndex,
										iconName,
										state
										);
								
								mActivityAnnounceInfos.add(mActivityAnnounceInfo);
							}



							// The scene is built from the parsed lists only the first time, with
							// the home scene as its back target, and then cached. Later calls
							// switch to the cached scene, and the freshly parsed lists are not
							// applied to it.
							ActivityScene mActivityScene = GameContext.getActivityScene();
							if(mActivityScene == null){
								mActivityScene = new ActivityScene(mActivityInfos,mActivityAnnounceInfos);

								mActivityScene.setBackScene(mHomeScene);
								
								GameContext.setActivityScene(mActivityScene);

								GameContext.setCurrentScene(mActivityScene);
							}else{
								GameContext.setCurrentScene(mActivityScene);
							}
							long endTime = System.currentTimeMillis();
							AndLog.d(TAG, "TimeCost:" + (endTime - startTime));
							UiTools.showLoadingView(false);
						}else {
							UiTools.showLoadingView(false);
							AndLog.d(TAG, "获取活动信息失败");
							GameContext.toast("获取活动信息失败");
						}
					}
				};

				try {
					getClient().sendRequest(mRequest);
				} catch (NotConnectedException e) {
					e.printStackTrace();
					GameContext.toast("网络连接失败");
					UiTools.showLoadingView(false);
				}
			}else{
				showNetWorkConnectionDialog();
			}


		}
		
	}
	
    ///<获取活动展示公告
	public static String getActivityAnnouncementFromServer() {
		// Blocking GET of the login notice from the game server's HTTP port, re-decoded from
		// ISO-8859-1 to UTF-8 as in getOrderId. A non-200 status returns a fixed failure message,
		// while a network or protocol exception returns the empty string.
		String mMessageStr = "";
		HttpGet mHttpGet = new HttpGet("http://" + mGamePlatformInfo.serverinfo.serverip 
		                        + ":" + mGamePlatformInfo.serverinfo.http_port 
		                          + "/login_notice");

		try {
			HttpResponse mHttpResponse = new DefaultHttpClient().execute(mHttpGet);
			if(mHttpResponse.getStatusLine().getStatusCode() == 200 ){
			   mMessageStr = EntityUtils.toString(mHttpResponse.getEntity());
			   mMessageStr= new String(mMessageStr.getBytes("ISO-8859-1"),"UTF-8");
			}else {
				mMessageStr = "获取公告信息失败!";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mMessageStr;
	}
	
    /**
     * Wraps the given text in an AnnouncementDialog under the activity center title and shows it
     * at once.
     */
    public static void showActivityDialog(String Content) {
    	
    	AnnouncementDialog mActivityDialog = new AnnouncementDialog(International.getString(R.string.activity_center_announcement), Content);
    	mActivityDialog.show();
    }
    
    private static FriendsListSprite mFriendsListSprite;
    
    /**
     * Queues a reconnect dialog through DialogQueue rather than showing it directly. Both the OK
     * path and the dismiss path set isCanClickFriendIcon back to true, and OK also asks
     * mLrsgProcedure to try connecting again.
     */
    public static void showNetWorkConnectionDialog() {
		final LRSGDialog mDialog = new LRSGDialog(
				International.getString(R.string.connect_net_dialog_title), 
				new Text(0,
						 0,
						 ResourceFacade.font_brown_24,
						 International.getString(R.string.connect_net_dialog_message1)),
				 		 International.getString(R.string.try_connect_net),
				 		 true);
		mDialog.setListener(new LRSGDialog.DialogListener(){
			@Override
			public void onOkClicked() {
				GameContext.isCanClickFriendIcon = true;
				mLrsgProcedure.tryConnectToServer(true);
			}
			@Override
			public void onDismissed2(){
				super.onDismissed2();
				GameContext.isCanClickFriendIcon = true;
			}
		});
		DialogQueue.enqueue(mDialog);
	}
		
    public static FriendsListSprite getFriendsListSprite() {
    	return mFriendsListSprite;
    }
    
		
    public static FindFriendsScene getFindFriendsScene() {
    	return mFindFriendsScene;
    }
    
	public static void setFindFriendsScene(FindFriendsScene ffs) {
		mFindFriendsScene = ffs;
	}
    
    public static void setFriendsListSprite(FriendsListSprite fls) {
    	mFriendsListSprite = fls;
    }
    
    private static PayChooseDialog mPayChooseDialog;
    /**
     * Builds the pay dialog once, with the amounts from the first successful call; later calls
     * return the cached dialog whatever amounts they pass. Returns null while that construction is
     * in progress.
     */
    public static PayChooseDialog getPayChooseDialog(int resourceNum, int moneyNum){
    	if(mIsLoadingPayChooseView){
    		return null;
    	}
    	if(mPayChooseDialog == null) {
    		mIsLoadingPayChooseView = true;
    		mPayChooseDialog = new PayChooseDialog(resourceNum, moneyNum);
    		mIsLoadingPayChooseView = false;
    	}
    	return mPayChooseDialog;
    }
    
    private static QuickBuyResourceDialog mArmyQuickBuyDialog;
    /**
     * Lazily built single army quick-buy dialog. Like the food, gold, sstCorn and cake getters
     * below, it returns null while any dialog guarded by mIsLoadingResourceNotEnoughView is being
     * built, so callers must handle null.
     */
    public static QuickBuyResourceDialog getArmyQuickBuyDialog() {
    	if(mIsLoadingResourceNotEnoughView){
    		return null;
    	}
    	if(mArmyQuickBuyDialog == null) {
    		mIsLoadingResourceNotEnoughView = true;
    		mArmyQuickBuyDialog = new QuickBuyResourceDialog(GameResourceItem.Type.army);
    		mIsLoadingResourceNotEnoughView = false;
    	}
    	return mArmyQuickBuyDialog;
    }
    
    private static QuickBuyResourceDialog mFoodQuickBuyDialog;
    public static QuickBuyResourceDialog getFoodQuickBuyDialog() {
    	if(mIsLoadingResourceNotEnoughView){
    		return null;
    	}
    	if(mFoodQuickBuyDialog == null) {
    		mIsLoadingResourceNotEnoughView = true;
    		mFoodQuickBuyDialog = new QuickBuyResourceDialog(GameResourceItem.Type.food);
    		mIsLoadingResourceNotEnoughView = false;
    	}
    	return mFoodQuickBuyDialog;
    }
    
    private static QuickBuyResourceDialog mGoldQuickBuyDialog;
    public static QuickBuyResourceDialog getGoldQuickBuyDialog() {
    	if(mIsLoadingResourceNotEnoughView){
    		return null;
    	}
    	if(mGoldQuickBuyDialog == null) {
    		mIsLoadingResourceNotEnoughView = true;
    		mGoldQuickBuyDialog = new QuickBuyResourceDialog(GameResourceItem.Type.gold);
    		mIsLoadingResourceNotEnoughView = false;
    	}
    	return mGoldQuickBuyDialog;
    }
    
    private static QuickBuyResourceDialog mSstCornQuickBuyDialog;
    public static QuickBuyResourceDialog getSstCornQuickBuyDialog() {
    	if(mIsLoadingResourceNotEnoughView){
    		return null;
    	}
    	if(mSstCornQuickBuyDialog == null) {
    		mIsLoadingResourceNotEnoughView = true;
    		mSstCornQuickBuyDialog = new QuickBuyResourceDialog(GameResourceItem.Type.sstCorn);
    		mIsLoadingResourceNotEnoughView = false;
    	}
    	return mSstCornQuickBuyDialog;
    }
    
    private static QuickBuyResourceDialog mCakeNotEnoughDialog;
    /**
     * The cached cake dialog is reconfigured on every call with the given cake type and refresh
     * dialog, and is marked as being in the assistant scene, so the last caller's settings win.
     */
    public static QuickBuyResourceDialog getCakeNotEnoughDialog(int cakeType, RefreshAssistantDialogInFoodie refreshAssistantDialog) {
    	if(mIsLoadingResourceNotEnoughView){
    		return null;
    	}
    	if(mCakeNotEnoughDialog == null) {
    		mIsLoadingResourceNotEnoughView = true;
    		mCakeNotEnoughDialog = new QuickBuyResourceDialog(GameResourceItem.Type.cake);
    		mIsLoadingResourceNotEnoughView = false;
    	}
    	mCakeNotEnoughDialog.setCakeType(cakeType);
    	mCakeNotEnoughDialog.setRefreshAssistantDialog(refreshAssistantDialog);
    	mCakeNotEnoughDialog.setIsInAssistantScene(true);
    	return mCakeNotEnoughDialog;
    }
      
    private static GameResourceNotEnoughView mArmyNotEnoughView;
    /**
     * Lazily built single army not-enough view, sharing the construction guard with the quick-buy
     * dialogs; the food, gold, money and zmoney getters below follow the same pattern.
     */
    public static GameResourceNotEnoughView getArmyNotEnoughView() {
    	if(mIsLoadingResourceNotEnoughView){
    		return null;
    	}
    	if(mArmyNotEnoughView == null) {
    		mIsLoadingResourceNotEnoughView = true;
    		mArmyNotEnoughView = new GameResourceNotEnoughView(GameResourceItem.Type.army);
    		mIsLoadingResourceNotEnoughView = false;
    	}
    	return mArmyNotEnoughView;
    }
    
    private static GameResourceNotEnoughView mFoodNotEnoughView;
    public static GameResourceNotEnoughView getFoodNotEnoughView() {
    	if(mIsLoadingResourceNotEnoughView){
    		return null;
    	}
    	if(mFoodNotEnoughView == null) {
    		mIsLoadingResourceNotEnoughView = true;
    		mFoodNotEnoughView = new GameResourceNotEnoughView(GameResourceItem.Type.food);
    		mIsLoadingResourceNotEnoughView = false;
    	}
    	return mFoodNotEnoughView;
    }
    
    private static GameResourceNotEnoughView mGoldNotEnoughView;
    public static GameResourceNotEnoughView getGoldNotEnoughView() {
    	if(mIsLoadingResourceNotEnoughView){
    		return null;
    	}
    	if(mGoldNotEnoughView == null) {
    		mIsLoadingResourceNotEnoughView = true;
    		mGoldNotEnoughView = new GameResourceNotEnoughView(GameResourceItem.Type.gold);
    		mIsLoadingResourceNotEnoughView = false;
    	}
    	return mGoldNotEnoughView;
    }
    
    private static GameResourceNotEnoughView mMoneyNotEnoughView;
    public static GameResourceNotEnoughView getMoneyNotEnoughView() {
    	if(mIsLoadingResourceNotEnoughView){
    		return null;
    	}
    	if(mMoneyNotEnoughView == null) {
    		mIsLoadingResourceNotEnoughView = true;
    		mMoneyNotEnoughView = new GameResourceNotEnoughView(GameResourceItem.Type.money);
    		mIsLoadingResourceNotEnoughView = false;
    	}
    	return mMoneyNotEnoughView;
    }
    private static GameResourceNotEnoughView mZMoneyNotEnoughView;
    public static GameResourceNotEnoughView getZMoneyNotEnoughView() {
    	if(mIsLoadingResourceNotEnoughView){
    		return null;
    	}
    	if(mZMoneyNotEnoughView == null) {
    		mIsLoadingResourceNotEnoughView = true;
    		mZMoneyNotEnoughView = new GameResourceNotEnoughView(GameResourceItem.Type.zmoney);
    		mIsLoadingResourceNotEnoughView = false;
    	}
    	return mZMoneyNotEnoughView;
    }
    
    private static SoftReference<FightingPropScene> mFightingPropReference;
    /**
     * Held through a SoftReference, so the garbage collector may reclaim the scene under memory
     * pressure; this then returns null, as it does before any scene is set.
     */
    public static FightingPropScene getFightingPropScene() {
    	return mFightingPropReference!=null? mFightingPropReference.get() : null;
    }
    
    public static void setFightingPropScene(FightingPropScene fps) {
    	mFightingPropReference = new SoftReference<FightingPropScene>(fps);
    }
	
	public static boolean mCanUpdateVersion = false;
	public static boolean mUpdateVersionDialogShowing = false;
	/**
	 * Set back to true after each successful food or army refill.
	 */
	private static boolean mCanConsumeMoney = true;
	public static void setIfCanConsumeMoney(boolean canConsume){
		mCanConsumeMoney = canConsume;
	}
	public static boolean getIfCanConsumeMoney(){
		return mCanConsumeMoney;
	}
    /**
     * Shared FIFO of announcements; this class only creates the queue.
     */
    public static Queue<AnnouncementInfo> mAnnounceQueue = new LinkedList<AnnouncementInfo>();
    
    /**
     * Builds and shows the food refill dialog: a text block with current/max food, VIP grade and
     * refills left, plus the refill price and a coin icon. OK refills unless food is already at
     * foodMax, and the second button opens the money info view.
     */
    public static void showAddFoodDialog() {
    	String title = International.getString(R.string.basic_info_complete_food);
    	AndviewContainer mContent = new AndviewContainer(433, 289);
    	int curFoodNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
    	int leftTimes = mAddFoodLeftTimes;
    	Text mText1;
    	// A grade below MAX_VIP_LEVEL selects the text that also names grade + 1; at 23 or above
    	// the next-grade argument is left out.
    	if(mCurrentVipGrade < MAX_VIP_LEVEL) {
    		int nextVipLevel = mCurrentVipGrade + 1;
    		mText1 = new Text(0, 0, ResourceFacade.font_brown_18,
    				International.getString(R.string.basic_info_complete_food_content_below_23,
    						curFoodNum + "/" + foodMax, mCurrentVipGrade, leftTimes, nextVipLevel));
    	} else {
    		mText1 = new Text(0, 0, ResourceFacade.font_brown_18,
    				International.getString(R.string.basic_info_complete_food_content_equal_23,
    						curFoodNum + "/" + foodMax, mCurrentVipGrade, leftTimes));
    	}
    	AndLog.d(TAG, "AddFoodPrice:" + PriceManager.getInstance().getAddFoodCost());
    	NumberEntity mMoneyEntity = new NumberEntity(NumberEntity.Color.green,
    			PriceManager.getInstance().getAddFoodCost(), false);
    	Sprite mMoneySprite = new Sprite(0, 0, getResourceFacade().getTextureRegion("tb047.png"));
    	// Centres the text on x = 216 inside the 433-wide container. The price goes right of that
    	// centre line and the icon just left of it, both below the text.
    	mText1.setPosition(216 - mText1.getWidth() / 2, 70);
    	mMoneyEntity.setPosition(216, mText1.getY() + mText1.getHeight() + 20);
    	mMoneySprite.setPosition(216 - mMoneySprite.getWidth(), mText1.getY() + mText1.getHeight() + 10);
    	mContent.attachChild(mText1);
    	mContent.attachChild(mMoneyEntity);
    	mContent.attachChild(mMoneySprite);
    	LRSGDialog mAddFoodDialog = new LRSGDialog(title, mContent,
    			International.getString(R.string.basic_info_complete),
    			International.getString(R.string.fight_elevate_vip), true);
    	mAddFoodDialog.setListener(new LRSGDialog.DialogListener() {
    		@Override
    		public void onOkClicked() {
    			// Re-reads food at click time, since it may have changed while the dialog was
    			// open.
    			if(GameResourceProxy.getInstance().getGameResource(GameResourceType.food) >= foodMax) {
    				toast("\u7cae\u8349\u5df2\u7ecf\u6ee1\u4e86\uff0c\u65e0\u6cd5\u8865\u6ee1\u3002");
    			} else {
    				addFoodFull();
    			}
    		}
    		
    		@Override
    		public void onOkClicked1() {
    			super.onOkClicked1();
    			GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
    			mGameResourceInfo.show();
    		}
    		
    		@Override
    		public void onDismissed2() {
    			super.onDismissed();
    		}
    	});
    	if(mAddFoodLeftTimes == 0) {
    		// no refills left today: grey out the confirm button
    		mAddFoodDialog.getOkButton().setNormalBg(new Sprite(0, 0, getResourceFacade().getTextureRegion("graybutton.png")));
    	}
    	mAddFoodDialog.show();
    }
    
    /**
     * Spends money to fill food to foodMax. It stops early with a toast when no refills are left,
     * or opens the money info view when the balance is below the price. Otherwise it sends
     * consume_money_new and keeps the loading view up until a reply, a failed send or a
     * not-connected error.
     */
    public static void addFoodFull() {
    	if(mAddFoodLeftTimes == 0) {
    		toast("\u4eca\u65e5\u8865\u6ee1\u6b21\u6570\u5df2\u7528\u5c3d");
    		return;
    	}
    	final int cost = PriceManager.getInstance().getAddFoodCost();
    	if(GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < cost) {
    		GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
    		mGameResourceInfo.show();
    		return;
    	}
    	UiTools.showLoadingView(true);
    	Request mRequest = RequestFactory.createRequest(CommandID.consume_money_new);
    	// Fields in order: 10 carries 40 here where addArmyFull sends 41, 11 and 12 carry 1 as an
    	// int and as a string, and 13 carries the current balance.
    	mRequest.addField(new Field((byte) 10, (byte) 40));
    	mRequest.addField(new Field((byte) 11, 1));
    	mRequest.addField(new Field((byte) 12, String.valueOf(1)));
    	mRequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
    	mRequest.setStateObject(Boolean.FALSE);
    	mRequest.Callback = new Request.Callback() {
    		
    		@Override
    		public void onSendFailed(Transaction transaction) {
    			AndLog.d(TAG, "\u6d88\u8d39\u7f8e\u949e\u5931\u8d25MoneyFailed");
    			toast("\u6d88\u8d39\u7f8e\u949e\u5931\u8d25MoneyFailed");
    			UiTools.showLoadingView(false);
    		}
    		
    		@Override
    		public void onResponseReceived(Transaction transaction) {
    			Response mResponse = transaction.getResponse();
    			if(mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
    				// The reply supplies the new refill count in field -62; it replaces the local
    				// value rather than being decremented locally.
    				mAddFoodLeftTimes = mResponse.getField((byte) -62).getInt();
    				getGameEventDispatcher().dispatchEvent(GameEvent.food_left_times_changed);
    				// Money is reduced locally without a separate sync, then an update event
    				// carries the negative amount to listeners.
    				GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, cost * -1);
    				getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, cost * -1, 0, 0, 0);
    				// Offsets food by the gap to the cap: with foodMax 30 and 12 in stock the
    				// offset is +18, leaving exactly 30.
    				GameResourceProxy.getInstance().offset(GameResourceType.food,
    						foodMax - GameResourceProxy.getInstance().getGameResource(GameResourceType.food));
    				getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
    				UiTools.showLoadingView(false);
    				setIfCanConsumeMoney(true);
    			} else {
    				UiTools.showLoadingView(false);
    				AndLog.d(TAG, "\u6d88\u8d39\u7f8e\u949e\u5931\u8d25Money");
    				toast("\u6d88\u8d39\u7f8e\u949e\u5931\u8d25Money");
    			}
    		}
    	};
    	try {
    		getClient().sendRequest(mRequest);
    	} catch (NotConnectedException e) {
    		e.printStackTrace();
    		UiTools.showLoadingView(false);
    		toast("网络连接失败");
    	}
    }
    
    /**
     * Army twin of addFoodFull: same guards and request, but field 10 carries 41, the new refill
     * count comes from field -61, and army is topped up to armyMax.
     */
    public static void addArmyFull() {
    	if(mAddArmyLeftTimes == 0) {
    		toast("\u4eca\u65e5\u8865\u6ee1\u6b21\u6570\u5df2\u7528\u5c3d");
    		return;
    	}
    	final int cost = PriceManager.getInstance().getAddArmyCost();
    	if(GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < cost) {
    		GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
    		mGameResourceInfo.show();
    		return;
    	}
    	UiTools.showLoadingView(true);
    	Request mRequest = RequestFactory.createRequest(CommandID.consume_money_new);
    	mRequest.addField(new Field((byte) 10, (byte) 41));
    	mRequest.addField(new Field((byte) 11, 1));
    	mRequest.addField(new Field((byte) 12, String.valueOf(1)));
    	mRequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
    	mRequest.setStateObject(Boolean.FALSE);
    	mRequest.Callback = new Request.Callback() {
    		
    		@Override
    		public void onSendFailed(Transaction transaction) {
    			AndLog.d(TAG, "\u6d88\u8d39\u7f8e\u949e\u5931\u8d25MoneyFailed");
    			toast("\u6d88\u8d39\u7f8e\u949e\u5931\u8d25MoneyFailed");
    			UiTools.showLoadingView(false);
    		}
    		
    		@Override
    		public void onResponseReceived(Transaction transaction) {
    			Response mResponse = transaction.getResponse();
    			if(mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
    				mAddArmyLeftTimes = mResponse.getField((byte) -61).getInt();
    				getGameEventDispatcher().dispatchEvent(GameEvent.army_left_times_changed);
    				GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, cost * -1);
    				getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, cost * -1, 0, 0, 0);
    				// With armyMax 12 and 5 on hand, the offset is +7, leaving exactly 12.
    				GameResourceProxy.getInstance().offset(GameResourceType.army,
    						armyMax - GameResourceProxy.getInstance().getGameResource(GameResourceType.army));
    				getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
    				UiTools.showLoadingView(false);
    				setIfCanConsumeMoney(true);
    			} else {
    				UiTools.showLoadingView(false);
    				AndLog.d(TAG, "\u6d88\u8d39\u7f8e\u949e\u5931\u8d25Money");
    				toast("\u6d88\u8d39\u7f8e\u949e\u5931\u8d25Money");
    			}
    		}
    	};
    	try {
    		getClient().sendRequest(mRequest);
    	} catch (NotConnectedException e) {
    		e.printStackTrace();
    		UiTools.showLoadingView(false);
    		toast("网络连接失败");
    	}
    }
    
    /**
     * Army twin of showAddFoodDialog, with the same layout and VIP-dependent text; OK calls
     * addArmyFull unless army is already at armyMax.
     */
    public static void showAddArmyDialog() {
    	String title = International.getString(R.string.basic_info_complete_army);
    	AndviewContainer mContent = new AndviewContainer(433, 289);
    	int curArmyNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
    	int leftTimes = mAddArmyLeftTimes;
    	Text mText1;
    	if(mCurrentVipGrade < MAX_VIP_LEVEL) {
    		int nextVipLevel = mCurrentVipGrade + 1;
    		mText1 = new Text(0, 0, ResourceFacade.font_brown_18,
    				International.getString(R.string.basic_info_complete_army_content_below_23,
    						curArmyNum + "/" + armyMax, mCurrentVipGrade, leftTimes, nextVipLevel));
    	} else {
    		mText1 = new Text(0, 0, ResourceFacade.font_brown_18,
    				International.getString(R.string.basic_info_complete_army_content_equal_23,
    						curArmyNum + "/" + armyMax, mCurrentVipGrade, leftTimes));
    	}
    	AndLog.d(TAG, "AddArmyPrice:" + PriceManager.getInstance().getAddArmyCost());
    	NumberEntity mMoneyEntity = new NumberEntity(NumberEntity.Color.green,
    			PriceManager.getInstance().getAddArmyCost(), false);
    	Sprite mMoneySprite = new Sprite(0, 0, getResourceFacade().getTextureRegion("tb047.png"));
    	mText1.setPosition(216 - mText1.getWidth() / 2, 70);
    	mMoneyEntity.setPosition(216, mText1.getY() + mText1.getHeight() + 20);
    	mMoneySprite.setPosition(216 - mMoneySprite.getWidth(), mText1.getY() + mText1.getHeight() + 10);
    	mContent.attachChild(mText1);
    	mContent.attachChild(mMoneyEntity);
    	mContent.attachChild(mMoneySprite);
    	LRSGDialog mAddArmyDialog = new LRSGDialog(title, mContent,
    			International.getString(R.string.basic_info_complete),
    			International.getString(R.string.fight_elevate_vip), true);
    	mAddArmyDialog.setListener(new LRSGDialog.DialogListener() {
    		@Override
    		public void onOkClicked() {
    			// Re-reads army at click time, since it may have changed while the dialog was
    			// open.
    			if(GameResourceProxy.getInstance().getGameResource(GameResourceType.army) >= armyMax) {
    				toast("\u5c06\u4ee4\u5df2\u7ecf\u6ee1\u4e86\uff0c\u65e0\u6cd5\u8865\u6ee1\u3002");
    			} else {
    				addArmyFull();
    			}
    		}
    		
    		@Override
    		public void onOkClicked1() {
    			super.onOkClicked1();
    			GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
    			mGameResourceInfo.show();
    		}
    		
    		@Override
    		public void onDismissed2() {
    			super.onDismissed();
    		}
    	});
    	if(mAddArmyLeftTimes == 0) {
    		// no refills left today: grey out the confirm button
    		mAddArmyDialog.getOkButton().setNormalBg(new Sprite(0, 0, getResourceFacade().getTextureRegion("graybutton.png")));
    	}
    	mAddArmyDialog.show();
    }
    
}
