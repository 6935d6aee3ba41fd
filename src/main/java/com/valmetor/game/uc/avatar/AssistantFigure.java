/*
 * Models a companion character on top of AvatarFigure. Most constructors take a table id and look
 * up its name, country group, type and skill id in the config AssistantsTable, then dress the
 * figure with default face parts through initDefault. The two byte-group constructors instead take
 * the group and nickname from their arguments. Orders, equipment slot ids and skill values are
 * plain fields that callers set. takeOff removes a matching equip and records the change in the
 * equip and assistant databases and an event, while takeOffWithoutDatabaseVary only removes it.
 * setAttrib keeps mQuanlity in step with the level attribute.
 */
package com.valmetor.game.uc.avatar;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.FightingTeam;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;

import java.util.ArrayList;

/**
 * 伙伴形象.
 * 
 */
public class AssistantFigure extends AvatarFigure implements Cloneable {

    /** 伙伴类型 */
    public enum Type {
        /** 普通 */
        common,

        /** 知名 */
        famous,

        /**
         * getTypeId maps this value to 2.
         */
        murder,
        
        /** 首领 */
        chief
    }

    /////////////////////////////////////////////////////////

    private final int mGroup;

    /** 伙伴id */
    private int mAssistantID;

    /** 技能等级 */
    private int mSkillLevel = 0;

    /** 当前熟练度 */
    private int mCurrentSkillExperence = 0;

    /** 等级主要体现在伙伴的 装扮品质上面.伙伴的升阶 */
    private int mQuanlity = 1;

    /** 名字 */
    private String mNickName;

    /** 伙伴在战场上的顺序 */
    private int mOrder;

    /** 伙伴在护送中的顺序 */
    private byte mEscortOrder;

    /** 伙伴是否处在护送状态 */
    private byte mIsEscort;

    /** 伙伴默认装备 */
    private String mDefaultHead;

    /**
     * Filled from ani[1] by setDefaultEquip.
     */
    private String mDefaultCloth1;

    /**
     * Filled from ani[2] by setDefaultEquip.
     */
    private String mDefaultCloth2;

    /** 坐骑 */
    private int mHorseID;

    /** 头盔 */
    private int mHeadId;

    /** 武器 */
    private int mWeaponID;

    /**
     * Filled from ani[3] by setDefaultEquip.
     */
    private String mDefaultWeapon;

    /**
     * Filled from ani[4] by setDefaultEquip.
     */
    private String mDefaulthorse;

    /**
     * Clothing slot id, written only by setEquipCloth and read by getEquipCloth.
     */
    private int mClothID;

    private boolean mIsShowEquips;

    /** 伙伴类型 */
    private AssistantFigure.Type mType;

    /**
     * Written only by setState; stays 0 until a caller sets it.
     */
    private byte mState;

    private String mPropID;
    /** 立绘名称 */
    private String mCG;
    /** 武将技能ID */
    private String mSkillID;

    private int mSkillInialStar;

    private int mSkillCondition;

    private int mSkillRate;

    private int mPopCondition;

    private int mPropRate;

    /** 是否来自关卡 */
    private boolean mIsFromStage = false;

    /**
     * Set only by the NPC constructor and null for every other figure.
     */
    private String mNpcID;

    public int getmSkillLevel() {
        return mSkillLevel;
    }

    public void setmSkillLevel(int mSkillLevel) {
        this.mSkillLevel = mSkillLevel;
    }

    public int getmCurrentSkillExperence() {
        return mCurrentSkillExperence;
    }

    public void setmCurrentSkillExperence(int mCurrentSkillExperence) {
        this.mCurrentSkillExperence = mCurrentSkillExperence;
    }

    /** 对象与相应伙伴表里的ID对应*/
    public AssistantFigure(FightingTeam user,int id) {
        // The superclass gets the same country value that is stored in mGroup a few lines later,
        // so the two always agree for id-based figures.
        super(user, GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantCountry(id));
        mAssistantID = id;
        mNickName = GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantName(id);
        mGroup = GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantCountry(id);
        mType = GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantType(id);
        mSkillID = GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantSkill(id);
        // Runs after mAssistantID is assigned, because initDefault looks up face parts by that id.
        initDefault();
        mIsFromStage = false;
    }

    /** 对象与相应伙伴表里的ID对应， firstget 为 true 时不初始化默认装扮*/
    public AssistantFigure(FightingTeam user,int id, boolean firstget) {
        super(user, GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantCountry(id));
        mAssistantID = id;
        mNickName = GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantName(id);
        mGroup = GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantCountry(id);
        mType = GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantType(id);
        mSkillID = GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantSkill(id);
        // With firstget true the figure gets no hair, brow, eye or mouth parts until initDefault
        // is called.
        if(!firstget)
        initDefault();
        mIsFromStage = false;
    }
    
    /**from NPC*/
    public AssistantFigure(FightingTeam user,String id,byte group) {
        super(user, group);
        // Only this constructor marks the figure as from a stage; mType and mSkillID stay null, so
        // toString prints "type:null".
        mNpcID=id;
        mNickName=user.getNickName();
        mAssistantID= 0;
        mGroup = group;
        mIsFromStage = true;
    }

    /**
     * Leaves mAssistantID at 0, mNpcID and mType null and mIsFromStage false.
     */
    public AssistantFigure(FightingTeam user,byte group) {
        super(user, group);
        mNickName=user.getNickName();
        mGroup = group;
    }

    /** isShowDefaultEquip 为 true 时穿上伙伴表里的默认装备*/
    public AssistantFigure(boolean isShowDefaultEquip, FightingTeam user,
            int id) {
        super(user, GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantCountry(id));
        mAssistantID = id;
        mNickName = GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantName(id);
        mGroup = GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantCountry(id);
        mType = GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantType(id);
        mSkillID = GameContext.getConfigTableFacade().AssistantsTable
                .getAssistantSkill(id);
        initDefault();

        // The table array must hold at least five entries. Entry 0 goes in with code 0, entries 1
        // and 2 together with code 1, entry 3 with code 3 and entry 4 with code 2, and the same
        // array is then kept by setDefaultEquip.
        if (isShowDefaultEquip) {
            String[] defaultEquips = GameContext.getConfigTableFacade().AssistantsTable
                    .getAssistantDefaultEquip(mAssistantID);
            putonEquip(new Equip((byte) 0,"",defaultEquips[0], ""));
            putonEquip(new Equip((byte) 1, "", defaultEquips[1],
                    defaultEquips[2]));
            putonEquip(new Equip((byte) 3, "", defaultEquips[3], ""));
            putonEquip(new Equip((byte) 2, "", defaultEquips[4], ""));
            setDefaultEquip(defaultEquips);
        }

        mIsFromStage = false;
    }

    /** 初始化默认装备.hair, etc */
    public void initDefault() {
        // The looked-up array must hold at least four entries; they are put on with codes 4, 5, 7
        // and 6 in that order.
        AssistantsTable mTable = GameContext.getConfigTableFacade().AssistantsTable;
        String[] dressup = mTable.getAssistantHairEyeBrowsMouth(mAssistantID);
        putonEquip(new Equip((byte) 4,"",dressup[0], ""));
        putonEquip(new Equip((byte) 5,"",dressup[1], ""));
        putonEquip(new Equip((byte) 7,"",dressup[2], ""));
        putonEquip(new Equip((byte) 6,"",dressup[3], ""));
    }

    /**
     * Example: chief gives 3 and common gives 0; null or any value not listed falls through every
     * test and gives -1.
     */
    public byte getTypeId(Type type){
        return type==Type.chief?(byte)3:(type==Type.murder?(byte)2:(type==Type.famous?(byte)1:(type==Type.common?(byte)0:(byte)-1)));
    }
    /** 是否来自关卡 */
    public boolean getIsFromStage() {
        return mIsFromStage;
    }

    public void setEquipHead(int id) {
        mHeadId = id;
    }

    public void setEquipCloth(int id) {
        mClothID = id;
    }

    public void setEquipWeapon(int id) {
        mWeaponID = id;
    }

    public void setEquipHorse(int id) {
        mHorseID = id;
    }

    public int getEquipHead() {
        return mHeadId;
    }

    public int getEquipCloth() {
        return mClothID;
    }

    public int getEquipWeapon() {
        return mWeaponID;
    }

    public int getEquipHorse() {
        return mHorseID;
    }

    public void setIsShowEquips(boolean isShowEquips) {
        mIsShowEquips = isShowEquips;
    }

    public boolean getIsShowEquips() {
        return mIsShowEquips;
    }

    public byte getState() {
        return mState;
    }

    public byte getIsEscort() {
        return mIsEscort;
    }

    public void setIsEscort(byte isEscort) {
        mIsEscort = isEscort;
    }

    /**
     * Needs at least five elements; a shorter array throws ArrayIndexOutOfBoundsException after
     * the earlier fields are already written.
     */
    public void setDefaultEquip(String[] ani) {
        mDefaultHead = ani[0];
        mDefaultCloth1 = ani[1];
        mDefaultCloth2 = ani[2];
        mDefaultWeapon = ani[3];
        mDefaulthorse = ani[4];
    }

    /**
     * Null until setAssistantEquips is called; the getter returns this same list, so changes by
     * callers affect this figure.
     */
    private ArrayList<Equip> assistantEquips;

    public ArrayList<Equip> getAssistantEquips() {
        return assistantEquips;
    }

    public void setAssistantEquips(ArrayList<Equip> assistantEquips) {
        this.assistantEquips = assistantEquips;
    }

    public int getQuanlity() {
        return mQuanlity;
    }

    @Override
    public int getGroup() {
        return mGroup;
    }

    public int getAssistantID() {
        return mAssistantID;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nam) {
        mNickName = nam;
    }

    public int getOrderInWar() {
        return mOrder;
    }

    public void setOrderInWar(int order) {
        mOrder = order;
    }

    public int getOrderInEscort() {
        return mEscortOrder;
    }

    public void setOrderInEscort(byte escortOrder) {
        mEscortOrder = escortOrder;
    }

    /**
     * Every level change, including one made through the superclass path, is copied into
     * mQuanlity, so getQuanlity always reflects the last level set here.
     */
    @Override
    public void setAttrib(Player.Attrib attrib, int value) {
        super.setAttrib(attrib, value);
        if (attrib == Player.Attrib.level) {
            mQuanlity = value;
        }
    }

    public void setQuanlity(int quanlity) {
        AndLog.d("Assistant", mNickName + ": set level=" + quanlity);
        setAttrib(Player.Attrib.level, quanlity);
        mQuanlity = quanlity;
    }

    @Override
    public String toString() {
        // Example output: "[Name,id:5,group:1,type:famous,skillID:s1,userid:7,quality:2,]",
        // including the trailing comma before the closing bracket.
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(getNickName()).append(",");
        sb.append("id:" + getAssistantID()).append(",");
        sb.append("group:" + getGroup()).append(",");
        sb.append("type:" + getType()).append(",");
        sb.append("skillID:" + getSkillID()).append(",");
        sb.append("userid:" + getUser().getID()).append(",");
        sb.append("quality:" + getQuanlity()).append(",");
        sb.append("]");
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see com.valmetor.game.uc.avatar.AvatarFigure#takeOff(com.valmetor.game.uc.avatar.AvatarPart)
     */
    @Override
    public boolean takeOff(AvatarPart equip) {
        boolean ret;
        // Looks up whatever part occupies the slot of the given equip. Both that part and the
        // argument must be Equip instances, or the casts throw ClassCastException.
        Position pos = equip.getPosition();
        AvatarPart part = mAvatarParts.get(pos);
        if (part == null) {
            // The slot is empty, so nothing changes and false is returned.
            ret = false;
        }
        else if (((Equip)part).getID() == ((Equip)equip).getID()) {
            // Only an item with the same id as the one in the slot is removed. A different item in
            // that slot leaves everything unchanged and returns false.
            mAvatarParts.remove(pos);
            ret = true;
            ((Equip) equip).setUserId(10000);
            ((Equip) equip).setState((byte) 2);
            equip.setEquipTarget(null);
            // The equip is saved with its new owner id and state and a null target before any
            // assistant records change.
            GameContext.getEquipDatabase().saveEquip((Equip) equip);

            // 保存伙伴脱下装备到数据库
            AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
            // Marks this assistant's slot for the equip's type as empty (-1), then sets the
            // assistant's stored state to 2.
            mAssistantsDatabase.updateAssistantEquip(getAssistantID(), ((Equip) equip).getType(), -1);
            // 改变伙伴状态
            mAssistantsDatabase.changeAssistantState(getAssistantID(), (byte) 2);

            // Sends the equip id, the equip itself, false and the owning team's id, so listeners
            // can redraw the card after the data above is saved.
            GameContext.getGameEventDispatcher().dispatchEvent(
                    GameEvent.refresh_equip_card, ((Equip) equip).getID(),
                    ((Equip) equip), false, (int) this.mUser.getID());
        }
        else {
            ret = false;
        }
        return ret;
    }
    
	/** 只脱下，不在database里操作 */
	public void takeOffWithoutDatabaseVary(AvatarPart equip) {
		// Uses the same id match as takeOff but touches no database and sends no event, and the
		// caller gets no result to tell whether anything was removed.
		Position pos = equip.getPosition();
		AvatarPart part = mAvatarParts.get(pos);
		if (part == null) {
		} else {
			if (((Equip) part).getID() == ((Equip) equip).getID()) {
				mAvatarParts.remove(pos);
			}
		}
	}

    public void setState(byte state) {
        mState = state;
    }
    
    public String getmNpcID() {
        return mNpcID;
    }

    /** 立绘名称*/
    public String getmCG() {
        return mCG;
    }

    public void setmCG(String cg) {
        mCG = cg;
    }

    public String getSkillID() {
        return mSkillID;
    }

    public void setSkillID(String skillID) {
        mSkillID = skillID;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public String getmPropID() {
        return mPropID;
    }

    public void setmPropID(String mPropID) {
        this.mPropID = mPropID;
    }

    public int getmSkillInialStar() {
        return mSkillInialStar;
    }

    public void setmSkillInialStar(int mSkillInialStar) {
        this.mSkillInialStar = mSkillInialStar;
    }

    public int getmSkillCondition() {
        return mSkillCondition;
    }

    public void setmSkillCondition(int mSkillCondition) {
        this.mSkillCondition = mSkillCondition;
    }

    public int getmSkillRate() {
        return mSkillRate;
    }

    public void setmSkillRate(int mSkillRate) {
        this.mSkillRate = mSkillRate;
    }

    public int getmPopCondition() {
        return mPopCondition;
    }

    public void setmPopCondition(int mPopCondition) {
        this.mPopCondition = mPopCondition;
    }

    public int getmPropRate() {
        return mPropRate;
    }

    public void setmPropRate(int mPropRate) {
        this.mPropRate = mPropRate;
    }

    @Override
    public Object clone() {
        AssistantFigure mAssistantFigure = null;
        try {
            // If super.clone throws, the stack trace is printed and null is returned, so callers
            // must check for null.
            mAssistantFigure = (AssistantFigure) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return mAssistantFigure;
    }
}
