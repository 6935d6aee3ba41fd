/*
 * Keeps the quest definitions loaded from a QuestTable, the player's current and finished quests,
 * and a copy of each quest's state in the quest database. The constructor registers the singleton
 * and the game-event listener. init must run before anything that touches the database, because it
 * is what assigns mQuestDatabase. checkQuests then matches current quests against a check type and
 * its values, moves each match through states 1 and 3, and grants its award. The award dialog is
 * either queued at once or held in mDelayAwards. Finished quests are recorded, and checkNewQuests
 * with trigger type 1 opens the quests that follow them. Daily quests are gated by
 * DAILY_TASK_THRESHOLD_LEVEL and by the sorted daily trigger levels in dailyLevel.
 */
package com.valmetor.game.uc.quest;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.QuestTable;
import com.valmetor.game.uc.persistance.Record;
import com.valmetor.game.uc.persistance.database.QuestDatabase;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.TaskCompleteDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QuestManager implements GameEventListener{
    public final static String TAG = "Task System";
    public final static int[] FORCE_HARVEST_BUILDING_FINISH_VALUES = new int[]{ 1, 3, 2, 4 };
    public final static int[] RESOURCE_FINISH_VALUES = new int[]{ 1, 2, 3, 4 };
    public final static int[] LEVEL_UP_BUILDING_TYPES = new int[] {24, 25, 26, 27, 28, 29};
    /**
     * Minimum player level for daily tasks, and also the value getCurrentDailyLevel falls back to
     * when no daily level is at or below the player's level.
     */
    public final static int DAILY_TASK_THRESHOLD_LEVEL = 18;

    //To identify if the user has unchecked new task
    private static boolean hasUncheckedNewTask = false;
    /**
     * While init runs, this is a flag array indexed by level. After init, the distinct daily
     * trigger levels sit at the front in ascending order and every other slot holds 1000. For
     * example, daily triggers 18 and 25 give [18, 25, 1000, 1000, ...].
     */
    private static int[] dailyLevel = new int[200];	//all the openning-quest's level


    //Instance field
    private static QuestManager instance;


    /**
     * Counts award dialogs queued by showAwardDialog; it is only incremented and logged here.
     */
    public static int showingTimes = 0;

    /**
     * Stays null until init runs, and init also uses that null check as its run-once guard.
     */
    private QuestDatabase mQuestDatabase;

    private QuestTable mQuestTable;											//the QuestTable
    /**
     * Maps each daily quest id to its row index in the table, as returned by getQuestIndex; for a
     * duplicated id the first row wins.
     */
    private Map<String, Integer> mDailySortQuests = new HashMap<String, Integer>();
    /**
     * Quest definitions keyed by id string; the current-quest map holds entries taken from here.
     */
    private Map<String, QuestBase> mQuests = new HashMap<String, QuestBase>();		//all the quests
    private Map<String, QuestBase> mCurrentQuests = new HashMap<String, QuestBase>();	//current available quests
    /**
     * Ids stored as Integer; addFinishedQuest scans this list so no id is added twice.
     */
    private ArrayList<Integer> mFinishedQuests = new ArrayList<Integer>();	//the finished quests
    /**
     * Quests whose getAward already ran but whose dialog was held back until clearAllDelayAwards
     * or clearDelayAwards.
     */
    private ArrayList<QuestBase> mDelayAwards = new ArrayList<QuestBase>();	//the delay awards

    /**
     * Set to true in onEvent when the player reaches the threshold level; only
     * setDailyTaskUnlocking clears it.
     */
    private boolean unlocking = false;


    /**
     * Boss ids gathered with addKilledBoss, each checked as check type 2 by clearKilledBosses.
     */
    private ArrayList<String> killedBosses = new ArrayList<String>();

    //CTOR
    public QuestManager(){
        // Each new QuestManager replaces the static instance, so getInstance returns the one
        // created most recently.
        instance = this;

        //Register to GameEventDispatcher to receive game events
        GameContext.getGameEventDispatcher().registerListener(this);
    }

    //Update the quest state in database
    public void setQuestStateInDatabase(int id, int state){
        // Tries an update first and inserts only when the update reports failure. The other write
        // paths in this class try the insert first instead.
        if(!mQuestDatabase.setQuestState(id,state)){
            mQuestDatabase.addQuest(id,state);
        }
    }

    public boolean hasDelayAward(int id){
        // Compares by the string form of the id, because QuestBase ids are strings.
        String questId = String.valueOf(id);
        for(QuestBase qb : this.mDelayAwards){
            if(questId.equals(qb.getQuestID())){
                return true;
            }
        }
        return false;
    }

    /**
     * True when lev is one of the daily trigger levels collected by init. Before init, every slot
     * is 0, so only lev 0 matches.
     */
    public static boolean isDailyLevel(int lev){
        boolean ret = false;
        for(int l : dailyLevel){
            if(l == lev){
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static int getCurrentDailyLevel(){
        int level = GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level);
        int ret = DAILY_TASK_THRESHOLD_LEVEL;

        // Walks backward, so the 1000 fillers at the end are skipped and the first slot at or
        // below the level is the highest daily level reached. With [18, 25, 1000, ...], level 30
        // gives 25, level 20 gives 18, and level 10 finds nothing and keeps 18.
        for(int i = dailyLevel.length -1; i >= 0; i--){
            if(dailyLevel[i] <= level){
                ret = dailyLevel[i];
                break;
            }
        }

        AndLog.d(TAG, "daily level to open: " +ret);
        return ret;
    }

    public void resetAllDailyTasks(){
        AndLog.d(TAG, "to reset all daily");

        // Below the threshold, nothing is reopened or written.
        if(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) < DAILY_TASK_THRESHOLD_LEVEL){
            AndLog.w(TAG, "too low level to open daily task");
            return;
        }

        int levelToOpen = QuestManager.getCurrentDailyLevel();

        for(QuestBase qb : this.mQuests.values()){
            // Only dailies whose trigger equals the current daily level are reopened; dailies of
            // other levels are left as they are.
            if(qb.isDaily() && qb.getTriggerValue() == levelToOpen){
                qb.setQuestState(2);
                int id = Integer.parseInt(qb.getQuestID());
                //add to database
                if(!this.mQuestDatabase.addQuest(id, 2)){
                    // Insert is tried first, and an existing row is updated instead, so the stored
                    // state ends at 2 either way.
                    this.mQuestDatabase.setQuestState(id, 2);
                }
                //add to current list
                if(!mCurrentQuests.containsKey(qb.getQuestID())){
                    // Here the definition object itself becomes the current entry. If the id is
                    // already current, that entry's state is reset to 2 as well.
                    mCurrentQuests.put(qb.getQuestID(), qb);
                }else{
                    mCurrentQuests.get(qb.getQuestID()).setQuestState(2);
                }
                AndLog.d(TAG, "reset a daily task: "+qb.getQuestID() + ", " + qb.getQuestName());
            }

        }
    }

    public int getDailyThreshold(){
        return DAILY_TASK_THRESHOLD_LEVEL;
    }

    //Returns the singleton instance, throws if no QuestManager was created yet
    public final static QuestManager getInstance(){
        // Callers must construct a QuestManager before calling this.
        if( instance == null )
            throw new RuntimeException("QuestManager is not initiallized!");
        else
            return instance;
    }

    public static boolean hasUncheckedTask(){
        return hasUncheckedNewTask;
    }


    //Init from the QuestTable, only runs once
    public boolean init(QuestTable table){
        // Because mQuestDatabase is assigned only here, a second call returns false without
        // reloading the table.
        if(mQuestDatabase == null){
            AndLog.d(TAG, "init from QuestTable");
            mQuestDatabase = GameContext.getQuestDatabase();

            mQuestTable = table;
            List<Record> records = mQuestTable.getRecords();
            int num = records.size();
            // A single params array is refilled for every row before it is handed to
            // QuestBase.init.
            Object[] params = new Object[18];
            // Clears the flags so that only the daily trigger levels of this table are recorded.
            for( int i = 0; i < dailyLevel.length; i ++ ){
                dailyLevel[i] = 0;
            }

            for(int i = 0;i<num;i++){
                params[0] = mQuestTable.getQuestID(i);
                params[1] = mQuestTable.getQuestType(i);
                params[2] = mQuestTable.getQuestFinishValue(i);
                params[3] = mQuestTable.getParrentID(i);
                params[4] = mQuestTable.getQuestName(i);
                params[5] = mQuestTable.getQuestAwardType1(i);
                params[6] = mQuestTable.getQuestAwardValue1(i);
                params[7] = mQuestTable.getQuestAwardType2(i);
                params[8] = mQuestTable.getQuestAwardValue2(i);
                params[9] = mQuestTable.getQuestAwardType3(i);
                params[10] = mQuestTable.getQuestAwardValue3(i);
                params[11] = mQuestTable.getQuestSection(i);
                params[12] = mQuestTable.getQuestTriggerType(i);
                params[13] = mQuestTable.getQuestTriggerValue(i);
                params[14] = mQuestTable.getQuestOnline(i);
                params[15] = mQuestTable.getQuestGuideType(i);
                params[16] = mQuestTable.getQuestDesc(i);
                params[17] = mQuestTable.isDailyQuest(i);

                AndLog.d(TAG, "QuestId:"+params[0] + "-------->GuideId:"+params[15]);

                QuestBase quest = new QuestBase();

                // Rows whose QuestBase.init fails, and rows repeating an existing id, are not
                // added to mQuests.
                if(quest.init(params) && !mQuests.containsKey(quest.getQuestID())){
                    mQuests.put(quest.getQuestID(), quest);
                }
                //add the daily to record
                if(mQuestTable.isDailyQuest(i)){
                    // Uses the trigger value as an index into the 200-slot array, so daily trigger
                    // levels must lie in 0..199. This runs whether or not the row was kept in
                    // mQuests.
                    dailyLevel[mQuestTable.getQuestTriggerValue(i)] = 1;
                    // Records the row index i so that getQuestIndex can return it later.
                    if(!mDailySortQuests.containsKey(quest.getQuestID())){
                        mDailySortQuests.put(quest.getQuestID(), i);
                    }
                }

            }
            // Scanning indexes upward yields the daily levels in ascending order.
            ArrayList<Integer> tmpl = new ArrayList<Integer>();
            for( int i = 0; i < dailyLevel.length; i ++ ){
                if( dailyLevel[i] == 1 ){
                    tmpl.add(i);
                }
            }

            // The 1000 filler stays above any player level, so getCurrentDailyLevel's backward
            // scan passes over unused slots.
            for( int i = 0; i < dailyLevel.length; i ++ ){
                dailyLevel[i] = 1000;
            }

            String s = "";
            // Writes the sorted levels to the front, e.g. flags at 18 and 25 become
            // dailyLevel[0]=18, dailyLevel[1]=25.
            for( int i = 0; i < tmpl.size(); i ++ ){
                dailyLevel[i] = tmpl.get(i);
                s += ", " + tmpl.get(i);
            }

            AndLog.d(TAG, "daily levels: " + s);


            return true;
        }else{
            return false;
        }
    }

    public int getQuestIndex(String id){
        // Returns -1 for ids that are unknown or not daily.
        if(mDailySortQuests.containsKey(id)){
            return mDailySortQuests.get(id);
        }else{
            return -1;
        }
    }

    public void clearDailyFromDB(){
        this.mQuestDatabase.clearDailyFromDatabase();
    }

    //Init from the database instead the QuestTable
    public boolean initFromDatabase(){
        // Needs init to have run first, since it reads through mQuestDatabase.
        AndLog.d(TAG, "init from db");

        //Get the current quests from database, add to the mCurrentQuests list
        ArrayList<Integer> curquests = mQuestDatabase.getCurrentQuests(2);
        // Ids without a definition, or already current, are skipped. Each remaining id is added
        // with its stored state and newUser false. That means stored state 3 is rejected, and a
        // daily is kept only if its trigger matches the current daily level.
        for(int i = 0;i < curquests.size();i++){

            if(mQuests.containsKey(String.valueOf(curquests.get(i))) && !mCurrentQuests.containsKey(String.valueOf(curquests.get(i)))){
                addCurrentQuest(curquests.get(i), mQuestDatabase.getQuestState(curquests.get(i)), false);
            }
        }

        //Get the finished quest from database, add to the mFinishedList
        ArrayList<Integer> finishedquests = mQuestDatabase.getFinishedQuests(2);
        // Finished ids that are also current are not added to the finished list.
        for(int i = 0; i < finishedquests.size(); i++){
            if(mQuests.containsKey(String.valueOf(finishedquests.get(i))) &&
                    !mCurrentQuests.containsKey(String.valueOf(finishedquests.get(i)))){
                addFinishedQuest(finishedquests.get(i));
            }
        }

        // Returns true only if at least one current quest was restored.
        return mCurrentQuests.size() != 0;
    }

    /**
     * Add a new current quest to the mCurrentQuests and the database
     * param quest
     */
    public boolean addCurrentQuest(QuestBase quest)
    {
        // Inserts into the database with no fallback update. An id that is already current returns
        // false and leaves the database unchanged.
        if(!mCurrentQuests.containsKey(quest.getQuestID()))
        {
            mCurrentQuests.put(quest.getQuestID(),quest);
            mQuestDatabase.addQuest(Integer.parseInt(quest.getQuestID()),quest.getQuestState());
            return true;
        }
        return false;
    }

    /**
     * Add a quest with the given state to the current quests and the database
     * param id
     * param state
     */
    public boolean addCurrentQuest(int id, int state, boolean newUser){
        AndLog.d(TAG, "to add task "+id+", "+state);
        // State 3 is refused here; addFinishedQuest is the path for finished quests.
        if(state==3){
            AndLog.d(TAG, "add cur quest: bad quest state 3");
            return false;
        }
        else
        {
            // The quest must be defined in mQuests and not yet current.
            if(!mCurrentQuests.containsKey(String.valueOf(id)) && mQuests.containsKey(String.valueOf(id)))
            {
                AndLog.d(TAG, "It's not in current list");
                QuestBase quest = mQuests.get(String.valueOf(id));
                QuestBase cur_quest = quest.clone();
                cur_quest.setQuestState(state);

                // Non-daily quests are added with no level check.
                if(!cur_quest.isDaily()){
                    mCurrentQuests.put(cur_quest.getQuestID(), cur_quest);
                }
                else{
                    AndLog.d(TAG, "It's a daily. trigger="+quest.getTriggerValue());
                    // A daily is added only when newUser is false and its trigger equals
                    // getCurrentDailyLevel(). With daily levels 18 and 25 and player level 30, a
                    // trigger-18 daily is rejected and a trigger-25 one is added.
                    if(!newUser && quest.getTriggerValue()==getCurrentDailyLevel()){
                        AndLog.d(TAG, " add daily "+cur_quest.toString());
                        mCurrentQuests.put(cur_quest.getQuestID(), cur_quest);
                    }else{
                        AndLog.w(TAG, "bad daily trigger value="+ cur_quest.getTriggerValue());
                        return false;
                    }
                }

                // Insert first, then update if the insert fails, so the row ends at the given
                // state.
                if(!mQuestDatabase.addQuest(id, state)){
                    mQuestDatabase.setQuestState(id, state);
                }

                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Add the quest to the finished list
     * param id
     */
    public void addFinishedQuest(int id)
    {
        // A duplicate id returns here, before the database is touched.
        for(int i = 0;i < mFinishedQuests.size(); i++)
        {
            if(id == mFinishedQuests.get(i))
                return;
        }
        // Appends in memory before writing state 3 to the database, using insert and then update.
        mFinishedQuests.add(id);

        //Put into the database
        if(!mQuestDatabase.addQuest(id, 3)){
            mQuestDatabase.setQuestState(id, 3);
        }
    }

    public ArrayList<Integer> getFinishedQuests()
    {
        return mFinishedQuests;
    }

    /**
     * Update quest's state in database
     * param id
     */
    public boolean updateCurrentQuest(int id,int state){
        // Applies only to current quests; the database write is an update with no insert fallback.
        if(mCurrentQuests.containsKey(String.valueOf(id))){
            QuestBase quest = mCurrentQuests.get(String.valueOf(id));
            quest.setQuestState(state);
            mQuestDatabase.setQuestState(id, state);
            AndLog.d(TAG, "QuestManage.updateCurrentQuest(), (id, state)=("+id+", "+state+")");
            return true;
        }
        return false;
    }

    /**
     * Remove a quest which has already obtained the award from the mCurrentQuests list
     * param id
     */
    public boolean removeCurrentQuest(String id){
        // Order matters below. The quest is recorded as finished before the parent scan, so it
        // counts as finished among its siblings. It is removed from mCurrentQuests last, because
        // the steps in between read it from that map.
        AndLog.d(TAG, "QuestManager.removeCurrentQuest(), id="+id);
        if(mCurrentQuests.containsKey(id)){

            /**
             * Add the removed quest to the finished list
             */
            addFinishedQuest(Integer.parseInt(id));
            // Sets the current entry and its database row to state 3.
            updateCurrentQuest(Integer.parseInt(id), 3);

            //We research the quest again to get whether it's a section quest
            QuestBase q = mCurrentQuests.get(id);

            //not section quest
            if(!q.isSectionQuest()){
                // For a non-section quest, every definition sharing its parent id must be in
                // mFinishedQuests. For example, parent P has children A and B, and A finished
                // earlier; removing B finds both finished and sets P to state 1, but only if P is
                // current.
                String parentid = mCurrentQuests.get(id).getParentQuestID();
                boolean finished = true;

                Iterator<Map.Entry<String, QuestBase>> iter = mQuests.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry<String ,QuestBase> entry = iter.next();
                    QuestBase quest = entry.getValue();

                    if(parentid.equals(quest.getParentQuestID())){
                        int val = Integer.parseInt(quest.getQuestID());
                        if(!mFinishedQuests.contains(val)){
                            //Still;have unfinished sec-quest
                            AndLog.d(TAG, "unfinished section="+parentid);
                            finished = false;
                            break;
                        }
                    }
                }

                //All the section-quest are completed, so we should set the parent's state
                if(finished){
                    updateCurrentQuest(Integer.parseInt(parentid), 1);
                }
            }else{	//Is section-quest
                // A section quest is awarded here. Its dialog is shown unless the award is
                // delayed, and getAward runs in both cases.
                if(!q.isDelayGetAward()){
                    showAwardDialog(q);
                }
                q.getAward();
            }

            //remove from current list
            mCurrentQuests.remove(id);
            // Removal happens only after the award and parent handling, which read the quest from
            // mCurrentQuests.
            return true;
        }
        return false;
    }

    /**
     * 检查任务
     * @param params 参数
     * params[0]: 任务检查类型
     * params[1]: 检查任务的值 其它相关参数	//检查任务的其它相关二级参数
     * @return 完成的任务ID，params[0]为空时返回null
     */
    public ArrayList<String> checkQuests(String[] params){
        // Logging reads params[1], so params needs at least two elements.
        AndLog.d(TAG, getClass().getSimpleName()+".checkQuests(), params: {"+params[0]+", "+params[1]+"}");

        LinkedList<QuestBase> dailyCookie = new LinkedList<QuestBase>();

        ArrayList<String> questsid = new ArrayList<String>();
        // A null check type returns null and changes nothing.
        if(params[0] != null){
            int checktype = Integer.parseInt(params[0]);
            Map<String, QuestBase> currentQuests = new HashMap<String, QuestBase>();
            //Make a copy to avoid the problem and the mCurrentQuest may be changed in this method
            for(Map.Entry<String, QuestBase> entry : mCurrentQuests.entrySet()){
                if(entry.getValue()!=null){
                    currentQuests.put(entry.getKey(), entry.getValue());
                }
            }

            Iterator<Map.Entry<String, QuestBase>> iter = currentQuests.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry<String, QuestBase> entry = iter.next();
                // A quest matches only if it is not a section quest, its type equals the check
                // type, and its own checkQuest accepts params.
                QuestBase quest = entry.getValue();

                //Skip section-quests
                if(!quest.isSectionQuest()
                && quest.getQuestType() == checktype
                && quest.checkQuest(params)){
                    //daily quests are only handled while connected
                    if(quest.isDaily()){
                        // While the client is not connected, matching dailies are left current and
                        // unchanged.
                        if(GameContext.getClient().isConnected()){
                            AndLog.d(TAG, "to get daily award, cookied: "+quest.getQuestName());
                            questsid.add(quest.getQuestID());
                            updateCurrentQuest(Integer.parseInt(quest.getQuestID()), 1);
                            // Dailies are moved to state 1 now but awarded in a second pass after
                            // all the non-daily matches.
                            dailyCookie.add(quest);
                        }
                    }else{
                        // Non-daily matches are recorded, set to state 1, and awarded immediately
                        // below.
                        questsid.add(quest.getQuestID());

                        updateCurrentQuest(Integer.parseInt(quest.getQuestID()), 1);

                        //add to awards list
                        AndLog.d(TAG, "to show award: "+quest.toString());
                        // An immediate award queues the dialog, grants the award and sets state 3.
                        // A delayed award is granted now but its dialog is parked in mDelayAwards,
                        // and the state stays 1 until removeCurrentQuest sets it to 3.
                        if(!quest.isDelayGetAward()){
                            showAwardDialog(quest);
                            quest.getAward();
                            updateCurrentQuest(Integer.parseInt(quest.getQuestID()), 3);
                        }else{
                            AndLog.d(TAG, "delay award:"+quest.getQuestName());
                            quest.getAward();
                            this.mDelayAwards.add(quest);
                        }
                    }
                }

            }

            // The connection is checked again for each daily. Unlike non-dailies, delayed dailies
            // are set to state 3 here.
            for(QuestBase qb : dailyCookie){
                if(GameContext.getClient().isConnected()){
                    AndLog.d(TAG, "to show daily award: "+qb.getQuestName());
                    if(!qb.isDelayGetAward()){
                        showAwardDialog(qb);
                        qb.getAward();
                        updateCurrentQuest(Integer.parseInt(qb.getQuestID()), 3);
                    }else{
                        AndLog.d(TAG, "delay award:"+qb.getQuestName());
                        qb.getAward();
                        this.updateCurrentQuest(Integer.parseInt(qb.getQuestID()), 3);
                        this.mDelayAwards.add(qb);
                    }
                }
            }

            // For each completed id: remove it, which also records it as finished, then call
            // addFinishedQuest again, which returns early, then open the quests whose trigger type
            // 1 value is this id. The returned list keeps match order.
            for(String id : questsid){
                removeCurrentQuest(id);
                addFinishedQuest(Integer.parseInt(id));

                //Now we call the checkNewQuest to find out if new task can be added
                checkNewQuests(1, Integer.parseInt(id));
            }
            return questsid;
        }
        return null;
    }

    /**
     * Remove the quest and add to the finished quests list
     * param quest
     */
    public void removeQuest(QuestBase quest){

        // Uses the same award branch as checkQuests, but without checking the quest's conditions
        // first.
        if(!quest.isDelayGetAward()){
            showAwardDialog(quest);
            quest.getAward();
            updateCurrentQuest(Integer.parseInt(quest.getQuestID()), 3);

        }else{

            quest.getAward();
            updateCurrentQuest(Integer.parseInt(quest.getQuestID()), 3);
            this.mDelayAwards.add(quest);
        }

        // addFinishedQuest and checkNewQuests run even when the quest was not current and
        // removeCurrentQuest returned false.
        String id = quest.getQuestID();
        removeCurrentQuest(id);
        addFinishedQuest(Integer.parseInt(id));

        //Now we call the checkNewQuest to find out if new task can be added
        checkNewQuests(1, Integer.parseInt(id));
    }

    @Deprecated
    /**
     * Show the award dialogs of the delayed awards with the given quest type
     */
    public void clearDelayAwards(int type){
        AndLog.d(TAG, "getting delay award, type="+type);
        // The index advances only when nothing was removed, because remove(i) shifts the next
        // element into slot i. With [A(t1), B(t2), C(t1)] and type 1, A and C are removed and [B]
        // remains.
        for(int i=0; i<mDelayAwards.size(); ){
            QuestBase qb = mDelayAwards.get(i);

            if(qb.getQuestType()==type){
                qb.tryAssitantAward();
                showAwardDialog(qb);
                mDelayAwards.remove(i);
            }else{
                ++i;
            }

        }
    }

    public void clearAllDelayAwards(){
        AndLog.d(TAG, "clear delays");
        for(QuestBase qb : mDelayAwards){
            AndLog.d(TAG, "clear delay: "+qb.getQuestName());
            qb.tryAssitantAward();
            showAwardDialog(qb);
        }
        // Cleared after the loop, because removing inside the for-each would throw
        // ConcurrentModificationException.
        mDelayAwards.clear();
    }

    private void showAwardDialog(QuestBase qb){
        QuestAward[] awards = qb.getQuestAwards();
        int tps[] = new int[2];
        int vls[] = new int[2];

        // Expects at least three awards. Slots 1 and 2 become the type/value pairs shown, and
        // their values must parse as int.
        tps[0] = awards[1].getAwardType();
        tps[1] = awards[2].getAwardType();
        vls[0] = Integer.parseInt(awards[1].getAwardValue());
        vls[1] = Integer.parseInt(awards[2].getAwardValue());



        EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
        Object o = null;
        // Slot 0 decides the item. Type 5 generates equipment from its value, type 6 loads an
        // assistant figure by numeric id, and any other type leaves o null.
        if(awards[0].getAwardType()==5){
            o = mEquipGenerateTable.generateEquip(awards[0].getAwardValue(), false);
        }
        else if(awards[0].getAwardType()==6){
            AndLog.d("Get Ass",  "val="+awards[0].getAwardValue());
            o = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer
                .parseInt(awards[0].getAwardValue()));
        }

        AndLog.d(TAG, "show event: "+tps[0]+"-"+vls[0] + " " + tps[1]+"-"+vls[1]);
        MyMusicManager.getInstance().play(MyMusicManager.TASK_FINISH);
        // Each quest gets its own dialog, initialised before it is queued, so an award queued
        // behind another keeps its own content.
        TaskCompleteDialog dlg = new TaskCompleteDialog();
        // The daily flag is passed so the dialog knows whether the quest is daily.
        dlg.init(qb.getQuestName(), o,
                tps, vls, qb.isDaily());
        dlg.setQuest(qb);

        // The counter is only logged; the dialog waits in DialogQueue.
        ++showingTimes;
        AndLog.d(TAG, "task complete dlg show times="+showingTimes);

        DialogQueue.enqueue(dlg);
    }

    /**
     * 检查新的任务并添加到mCurrentQuests中，如果添加了，返回true
     *
     * @param type
     * @param value
     *
     * @return 如果添加了返回true
     */
    public boolean checkNewQuests(int type, int value) {
        // Only types 0 and 1 are handled; any other type returns false and dispatches no event.
        boolean retVal = false;

        switch (type) {
        case 0:
            Iterator<Map.Entry<String, QuestBase>> iter0 = mQuests.entrySet().iterator();
            while(iter0.hasNext()){
                Map.Entry<String, QuestBase> entry = iter0.next();
                QuestBase quest = entry.getValue();
                // Type 0 matches quests with trigger type 0 and an equal trigger value that are
                // not yet finished; each is added with state 2.
                if(type==quest.getTriggerType()
                        && value==quest.getTriggerValue()
                        && !mFinishedQuests.contains(Integer.parseInt(quest.getQuestID()))  //not finished
                        && ( !quest.isDaily() || value<=quest.getTriggerValue() )	//not daily or just the appropriate daily
                        ){
                    addCurrentQuest(Integer.parseInt(quest.getQuestID()), 2, false);
                    retVal = true;
                }
            }
            break;
        // Type 1 treats value as the id of a just-finished quest. For example, quest 1002 with
        // trigger type 1 and value 1001 becomes current with state 2 once 1001 completes.
        case 1:
            AndLog.d(TAG, "to add a task after a task finished. val="+value);
             Iterator<Map.Entry<String, QuestBase>> iter1 = mQuests.entrySet().iterator();
             while(iter1.hasNext()){
                 Map.Entry<String, QuestBase> entry = iter1.next();
                 QuestBase quest = entry.getValue();
                 // retVal is set on a matching definition, not on the result of addCurrentQuest.
                 if(type==quest.getTriggerType() && value==quest.getTriggerValue()){
                     addCurrentQuest(Integer.parseInt(quest.getQuestID()), 2, false);
                     retVal = true;
                 }
             }
             break;
         default:
         }

        //Send the get new task event
        if(retVal){
            // This manager is itself registered for get_new_task, and onEvent raises
            // hasUncheckedNewTask on it.
            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_task);
        }

        return retVal;
    }


    /**
     * Get the quests in the mCurrentQuests with the questid
     * @param id
     * @return
     */
    public QuestBase getQuest(String id)
    {
        // Looks only at current quests; returns null for anything else.
        if(mCurrentQuests.containsKey(id))
            return mCurrentQuests.get(id);
        else
            return null;
    }

    /**
     * Get any quests with a question id
     * @param id
     * @return
     */
    public QuestBase get(String id)
    {
        // Looks up definitions, including quests that are not current.
        return mQuests.get(id);
    }

    /**
     * Get all quests
     * @return
     */
    public Collection<QuestBase> getAll(){
        // Returns the map's live values view, which reflects later changes to mQuests.
        return this.mQuests.values();
    }

    /**
     * Get all the non-daily quests in the mCurrentQuests
     * @return
     */
    public ArrayList<QuestBase> getCurrentQuests()
    {
        // Builds a new list of the non-daily current quests; changing that list does not affect
        // the map.
        ArrayList<QuestBase> quests = new ArrayList<QuestBase>();

        Iterator<Map.Entry<String, QuestBase>> iter = mCurrentQuests.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<String, QuestBase> entry = iter.next();
            QuestBase quest = entry.getValue();
            if(!quest.isDaily()){
                quests.add(quest);
            }
        }

        return quests;
    }

    /**
     * Get all the daily quests in the mCurrentQuests
     *
     * @return
     */
    public List<QuestBase> getCurrentDaily(){
    	// Returns a fresh list holding only the daily current quests.
    	ArrayList<QuestBase> list = new ArrayList<QuestBase>();
    	for( QuestBase qb : mCurrentQuests.values() ){
            if ( qb.isDaily() ){
                AndLog.d(TAG, "getCurrentDaily(). " + qb.toString());
                list.add( qb );
            }
        }

        AndLog.d(TAG, "getCurrentDaily() daily total=" + list.size());
        return list;
    }

    @Override
    public void onEvent(GameEvent event, Object... param) {
        // These two events set and clear the flag read by hasUncheckedTask.
        if(event == GameEvent.new_task_checked)
            hasUncheckedNewTask = false;
        else if(event == GameEvent.get_new_task)
            hasUncheckedNewTask = true;
        else if(event == GameEvent.show_quest_get_prize_window){
            AndLog.d(TAG, "get show quest get prize window event");
            // param[0] must be the QuestBase whose award dialog should be queued.
            QuestBase qb = (QuestBase)param[0];
            showAwardDialog(qb);
        }
        else if(event == GameEvent.player_upgrade){
            // Only an exact level match unlocks dailies, so jumping past the threshold in one step
            // skips this branch.
            int lev = GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level);

            //open daily-task
            if(lev == QuestManager.DAILY_TASK_THRESHOLD_LEVEL){
                // Fills the daily rows from the table, then adds each id from getCurrentQuests(1)
                // with state 2. addCurrentQuest keeps only the dailies of the current daily level.
                AndLog.d(TAG, "open daily tasks!");
                this.mQuestDatabase.initDailyFromTable(this.mQuestTable);

                //Add the daily quests to current-quests list
                for(int id : this.mQuestDatabase.getCurrentQuests(1)){
                    addCurrentQuest(id, 2, false);
                }

                this.unlocking = true;
            }
            else if(isDailyLevel(lev)){	//drop the daily tasks of lower levels
                // At each later daily level, current dailies with a lower trigger are set to state
                // 3 in the database and dropped from the map. They are not added to
                // mFinishedQuests.
                ArrayList<String> ids = new ArrayList<String>();
                for(QuestBase qb : mCurrentQuests.values()){
                    // Ids are collected first, because removing from the map while iterating its
                    // values would throw ConcurrentModificationException.
                    if(qb.isDaily() && qb.getTriggerValue() < lev){
                        ids.add(qb.getQuestID());
                        //mark as finished in DB
                        this.mQuestDatabase.setQuestState(Integer.parseInt(qb.getQuestID()), 3);
                    }
                }

                //Remove from current-quests
                for(String s : ids){
                    this.mCurrentQuests.remove(s);
                }
            }
        }
    }

    /**
     * clear bosses
     *
     * @param userWin
     */
    public void clearKilledBosses(boolean userWin) {
        AndLog.d(TAG, "clear killed bosses " + userWin);

        // Only a win checks the bosses; the list is emptied in either case.
        if(userWin){
            // One array is reused, with check type 2 and each boss id placed in turn in slot 1.
            String[] params = {"2",""};
            for(String bid : this.killedBosses){
                params[1] = bid;
                this.checkQuests(params);
            }

            // The experience update event fires only when at least one boss was recorded.
            if(!this.killedBosses.isEmpty()){
                GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
            }
        }

        this.killedBosses.clear();
    }

    public void addKilledBoss(String bossId){
        this.killedBosses.add(bossId);
    }

    public boolean isDailyTaskUnlocking(){
        return this.unlocking;
    }

    public void setDailyTaskUnlocking( boolean unlock ){
        AndLog.d(TAG, "set unlock=" + unlock);
        this.unlocking = unlock;
    }

    public boolean isDailyTaskUnlocked(){
        // Reads the level from the user's avatar figure, whereas the daily methods above read it
        // from the user attribute database.
        return GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= DAILY_TASK_THRESHOLD_LEVEL;
    }

}
