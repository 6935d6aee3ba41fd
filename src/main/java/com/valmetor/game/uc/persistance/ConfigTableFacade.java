/*
 * Loads each game configuration table from packaged asset files into public fields, one after
 * another, and then fills the stage configuration database from further tables. Each table goes
 * through the shared loadTable helper, which opens an asset, parses it with TableFileReader and
 * builds the table and its rows by reflection from the given classes. loadConfigTable must run
 * before any of the fields is read, and it logs the milliseconds each timed load takes.
 * loadNpcData runs last because it needs the chapter table already loaded; it sets
 * GameContext.mLoadConfigOk to false while it runs and back to true only once every stage step has
 * finished.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.help.HelpSystem;
import com.valmetor.game.uc.persistance.database.StageConfigDatabase;
import com.valmetor.game.uc.quest.QuestManager;

import java.io.IOException;
import java.io.InputStream;

public class ConfigTableFacade {
    private static final String TAG = "ConfigTableFacade";

    /**
     * Paths are relative to the application's asset folder and are opened through the asset
     * manager in loadTable.
     */
    private static final String TABLE_FILE_BUILDING = "cfg/building1.dat";
    private static final String TABLE_FILE_PLAYER = "cfg/player.dat";
    private final String TABLE_FILE_NPC = "cfg/npc.dat";
    private final String TABLE_FILE_EQUIP_LEVEL_UP = "cfg/equiplevelup.dat";
    private final String TABLE_FILE_LEVEL_UP = "cfg/levelup.dat";
    private final String TABLE_FILE_GENERATE_EQUIP = "cfg/equipgenerate.dat";
    private final String TABLE_FILE_MONSTER_PRIZE_DATA = "cfg/monsterprizedata.dat";
    private final String TABLE_FILE_ASSISTANT = "cfg/assistants.dat";
    private final String TABLE_FILE_SKILL_PROP = "cfg/skillandprop.dat";
    private final String TABLE_FILE_DROPED_PRIZE = "cfg/dropedprize.dat";
    private final String TABLE_FILE_MARKET_GOODS = "cfg/shop.dat";
    private final String TABLE_FILE_QUEST = "cfg/quest.dat";
    private final String TABLE_FILE_HELP = "cfg/help.dat";
    private final String TABLE_FILE_LUCKYEGGAWARD = "cfg/luckyeggaward.dat";
    private final String TABLE_FILE_STAGECHAPTERINFO = "cfg/stageChapterInfo.dat";
    private final String TABLE_FILE_SKILLEXPERENCE = "cfg/skillExperence.dat";
    private final String TABLE_FILE_CAKEDROP = "cfg/cakedrop.dat";
    private final String TABLE_FILE_TEACH_SOFTSISTER= "cfg/softSisterInfo.dat";
    private final String TABLE_FILE_DAILY_LOGIN = "cfg/dailylogindrop.dat";
    private final String TABLE_FILE_TREASUREHUNTAWARD = "cfg/treasurehuntaward.dat";
    private final String TABLE_FILE_SKILL_TEACH_TABLE = "cfg/skillTeachCostTable.dat";
    private final String TABLE_FILE_ASSISTANT_GROUP_TABLE = "cfg/assistantGroupTable.dat";
    private final String TABLE_FILE_REFRESH_FOODIE_ASSISTANT_TABLE = "cfg/refreshFoodieAssistant.dat";

    /**
     * Each public table stays null until loadConfigTable assigns it, and callers read these fields
     * directly rather than through getters.
     */
    public PlayerInitialTable PlayerInitialTable;
    public LevelUpTable LevelUpTable;
    public EquipLevelUpTable EquipLevelUpTable;
    public MonsterPrizeDataTable MonsterPrizeDataTable;
    public EquipGenerateTable EquipGenerateTable;
    public HelpTable HelpTable;
    public AssistantsTable AssistantsTable;
    public QuestTable QuestTable;
    public MarketTable MarketTable;
    public SkillAndPropTable SkillAndPropTable;
    public DropedPrizeTable DropedPrizeTable;
    public LuckyEggAwardTable luckyEggAwardTable;
    public StageChapterTable stageChapterTable;
    public DailyLoginDropTable DailyLoginDropTable;
    public SkillExperenceTable skillExperenceTable;
    public CakeDropTable cakeDropTable;
    public TeachSoftSisterInfoTable teachSoftSisterInfoTable;
    public TreasureHuntAwardTable treasureHuntAwardTable;
    public SkillTeachCostTable skillTeachCostTable;
    public AssistantGroupTable assistantGroupTable;
    public RefreshFoodieAssistantsTable refreshFoodieAssistantsTable;
    /**
     * 建筑数据
     */
    public BuildingTable BuildingTable;

    private QuestManager mQuestManager;

    private HelpSystem mHelpSystem;



    /**
     * Tables load in a fixed order, and an IOException from any asset ends the sequence there:
     * tables earlier in the order stay loaded, later ones stay null, and loadNpcData is not
     * reached. Each timed block resets start, loads the table, reads end and logs the difference
     * in milliseconds.
     */
    public void loadConfigTable() throws IOException {
        // A new quest manager is created on every call and replaces any earlier one.
        mQuestManager = new QuestManager();
        long start = System.currentTimeMillis();
        //建筑数据
        BuildingTable = (BuildingTable) loadTable(BuildingTable.class, TABLE_FILE_BUILDING);
        long end = System.currentTimeMillis();
        AndLog.d("ConfigTableFacade","加载建筑配置文件时间:"+String.valueOf((end - start)));

        start = System.currentTimeMillis();
        //装备升级数据
        EquipLevelUpTable = (EquipLevelUpTable) loadTable(EquipLevelUpTable.class, TABLE_FILE_EQUIP_LEVEL_UP);
        end = System.currentTimeMillis();
        AndLog.d("ConfigTableFacade","加载装备升级配置文件时间:"+String.valueOf((end - start)));

        start = System.currentTimeMillis();
        PlayerInitialTable = (PlayerInitialTable)loadTable(PlayerInitialTable.class,TABLE_FILE_PLAYER);
        end = System.currentTimeMillis();
        AndLog.d("ConfigTableFacade","加载玩家默认属性时间:"+String.valueOf((end - start)));

        start = System.currentTimeMillis();
        LevelUpTable = (LevelUpTable)loadTable(LevelUpTable.class,TABLE_FILE_LEVEL_UP);
        end = System.currentTimeMillis();
        AndLog.d("ConfigTableFacade","加载玩家升级属性时间:"+String.valueOf((end - start)));

        start = System.currentTimeMillis();
        //装备生成数据
        EquipGenerateTable = (EquipGenerateTable)loadTable(EquipGenerateTable.class,TABLE_FILE_GENERATE_EQUIP);
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade","加载装备属性时间:"+String.valueOf((end - start)));

        start = System.currentTimeMillis();
        MonsterPrizeDataTable = (MonsterPrizeDataTable)loadTable(MonsterPrizeDataTable.class,TABLE_FILE_MONSTER_PRIZE_DATA);
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade","加载怪物奖励数据时间:"+String.valueOf((end - start)));

        start = System.currentTimeMillis();
        AssistantsTable = (AssistantsTable)loadTable(AssistantsTable.class,TABLE_FILE_ASSISTANT);
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade","加载副将数据时间:"+String.valueOf((end - start)));

        start = System.currentTimeMillis();
        SkillAndPropTable = (SkillAndPropTable)loadTable(SkillAndPropTable.class,TABLE_FILE_SKILL_PROP);
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade","加载技能属性数据时间:"+String.valueOf((end - start)));

        start = System.currentTimeMillis();
        DropedPrizeTable = (DropedPrizeTable)loadTable(DropedPrizeTable.class,TABLE_FILE_DROPED_PRIZE);
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade","加载掉落奖励数据时间:"+String.valueOf((end - start)));
              
        start = System.currentTimeMillis();
        luckyEggAwardTable = (LuckyEggAwardTable)loadTable(LuckyEggAwardTable.class,this.TABLE_FILE_LUCKYEGGAWARD);
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade","加载扭蛋数据时间:"+String.valueOf((end - start)));

        // This timing window covers both the stage chapter load and the quest load, so the logged
        // figure is their sum. The chapter table loaded here is used later by loadNpcData to fill
        // the chapter info.
        start = System.currentTimeMillis();
        stageChapterTable = (StageChapterTable)loadTable(StageChapterTable.class,this.TABLE_FILE_STAGECHAPTERINFO);
        QuestTable = (QuestTable)loadTable(QuestTable.class,this.TABLE_FILE_QUEST);
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade","加载任务数据时间:"+String.valueOf((end - start)));
        
        
        start = System.currentTimeMillis();
        HelpTable = (HelpTable)loadTable(HelpTable.class,this.TABLE_FILE_HELP);
        
        // The loaded help table is passed to the help system's shared instance, so the table load
        // above must come first.
        mHelpSystem = new HelpSystem();
        HelpSystem.getInstance().init(HelpTable);
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade","加载帮助数据时间:"+String.valueOf((end - start)));
		
		start = System.currentTimeMillis();
		skillExperenceTable = (SkillExperenceTable)loadTable(SkillExperenceTable.class,TABLE_FILE_SKILLEXPERENCE);
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade","加载技能经验数据时间:"+String.valueOf((end - start)));

        // The remaining tables load without timing logs.
        DailyLoginDropTable = (DailyLoginDropTable) loadTable(DailyLoginDropTable.class,TABLE_FILE_DAILY_LOGIN);
        cakeDropTable = (CakeDropTable) loadTable(CakeDropTable.class, this.TABLE_FILE_CAKEDROP);
        teachSoftSisterInfoTable = (TeachSoftSisterInfoTable) loadTable(TeachSoftSisterInfoTable.class,TABLE_FILE_TEACH_SOFTSISTER);
        skillTeachCostTable = (SkillTeachCostTable) loadTable(SkillTeachCostTable.class,TABLE_FILE_SKILL_TEACH_TABLE);
        treasureHuntAwardTable = (TreasureHuntAwardTable) loadTable(TreasureHuntAwardTable.class,TABLE_FILE_TREASUREHUNTAWARD);
        assistantGroupTable = (AssistantGroupTable) loadTable(AssistantGroupTable.class,TABLE_FILE_ASSISTANT_GROUP_TABLE);
        refreshFoodieAssistantsTable = (RefreshFoodieAssistantsTable) loadTable(RefreshFoodieAssistantsTable.class,TABLE_FILE_REFRESH_FOODIE_ASSISTANT_TABLE);
        // Must stay after the stage chapter load above, because loadNpcData passes
        // stageChapterTable to the stage database.
        loadNpcData();


    }

    /**
     * 加载NPC配置表和其它副本相关到内存
     * @throws IOException
     */
    private void loadNpcData() throws IOException{
        // The flag is cleared here and set again only at the end, so an IOException in any step
        // leaves it false.
        GameContext.mLoadConfigOk = false;
        StageConfigDatabase stageConfigDatabase = GameContext.getStageConfigDatabase();
        long start = System.currentTimeMillis();
        //NPC
        long step1=System.currentTimeMillis();
        // Both step markers start at the current time so that they hold a value even when a block
        // below is skipped.
        long step2=System.currentTimeMillis();
        // Each stage section reads its asset and fills the database only when the database holds
        // no entries of that kind (count below 1), so a database that is already populated skips
        // the file entirely. The NPC load log measures from start, which is set before this check.
        if(stageConfigDatabase.getNpcNum() < 1){
            NpcTable npcTable = (NpcTable) loadTable(NpcTable.class,TABLE_FILE_NPC);
            step1 = System.currentTimeMillis();
            AndLog.d("ConfigTableFacade","加载NPC时间:"+String.valueOf((step1 - start)));
            stageConfigDatabase.initNpcTable(npcTable);
            step2 = System.currentTimeMillis();
            AndLog.d("ConfigTableFacade","初始化NPC时间:"+String.valueOf((step2-step1)));
        }

        //副本掉落奖励
        if(stageConfigDatabase.getDropPackageNum() < 1){
            start = System.currentTimeMillis();
            StagePackageTable stagePackageTable = (StagePackageTable)loadTable(StagePackageTable.class,"cfg/stagepackage.dat");
            step1 = System.currentTimeMillis();
            AndLog.d("ConfigTableFacade","加载掉落时间:"+String.valueOf((step1 - start)));
            stageConfigDatabase.initPackageTable(stagePackageTable);
            step2 = System.currentTimeMillis();
            AndLog.d("ConfigTableFacade","初始化掉落时间:"+String.valueOf((step2-step1)));
        }

        //副本战斗信息
        if(stageConfigDatabase.getBattleInfoNum() < 1){
            start = System.currentTimeMillis();
            StageBattleTable stageBattleTable = (StageBattleTable)loadTable(StageBattleTable.class,"cfg/stagebattle.dat");
            step1 = System.currentTimeMillis();
            AndLog.d("ConfigTableFacade","加载副本战斗时间:"+String.valueOf((step1 - start)));
            stageConfigDatabase.initBattleTable(stageBattleTable);
            step2 = System.currentTimeMillis();
            AndLog.d("ConfigTableFacade","初始化副本战斗时间:"+String.valueOf((step2 -step1)));
        }

        //章节信息
        AndLog.d("ConfigTableFacade","获得章节信息数量"+stageConfigDatabase.getChapterInfoNum());
        // Chapter info has no asset read here; it is copied from the table that loadConfigTable
        // loaded earlier.
        if(stageConfigDatabase.getChapterInfoNum() < 1){
            stageConfigDatabase.initChapterInfoTable(stageChapterTable);
        }


        /**乱世信息*/
        if (stageConfigDatabase.getLuanShiBossNum() < 1) {
            start = System.currentTimeMillis();
            LuanShiBossTable luanShiBossTable = (LuanShiBossTable) loadTable(LuanShiBossTable.class, "cfg/luanshiBoss.dat");
            step1 = System.currentTimeMillis();
            AndLog.d("ConfigTableFacade", "加载乱世时间:" + String.valueOf((step1 - start)));
            stageConfigDatabase.initLuanShiBossTable(luanShiBossTable);
            step2 = System.currentTimeMillis();
            AndLog.d("ConfigTableFacade", "初始化乱世时间:" + String.valueOf((step2 - step1)));
        }
        // Reached only when every section above finished without throwing.
        GameContext.mLoadConfigOk = true;
    }

    /**
     * Reads rows as plain Record objects, and every call in this class uses this form.
     */
    private Table loadTable(final Class<? extends Table> tableClass, String filePath) throws IOException {
        return loadTable(tableClass, Record.class, filePath);
    }

	/**
	 * Opens the asset at filePath and lets TableFileReader parse it, supplying a factory that
	 * creates the table and each row by reflection, so tableClass and recordClass need accessible
	 * no-argument constructors.
	 */
	private Table loadTable(final Class<? extends Table> tableClass, final Class<? extends Record> recordClass, String filePath) throws IOException {
		InputStream in = LRSGApplication.getInstance().getAssets().open(filePath);
		final Table rst;
		rst = TableFileReader.parse(in, 
				new TableFactory<Table, Record>() {

					@Override
					public Table createTable() {
						try {
							// If reflection fails, the stack trace is printed and null is returned
							// instead of an exception being thrown.
							return tableClass.newInstance();
						}
						catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						catch (InstantiationException e) {
							e.printStackTrace();
						}

						return null;
					}

					@Override
					public Record createRecord(String[] values) {
						try {
							Record record = recordClass.newInstance();
							// Each row's column strings go to init on a newly built record.
							record.init(values);
							return record;
						}
						catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						catch (InstantiationException e) {
							e.printStackTrace();
						}

						return null;
					}
				});

		// After parsing, each record is written to the debug log under TAG.
		for (Record record : rst.getRecords()) {
			AndLog.d(TAG, record.toString());
		}
		return rst;
	}
}
