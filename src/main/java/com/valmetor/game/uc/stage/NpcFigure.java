/*
 * Holds an NPC's configured data on top of AvatarFigure: cg name, attack, defence, hp, army, skill
 * id with its conditions and rate, dropped prop id and rate, quality and Type. The id and nickname
 * are fixed at construction, with the nickname copied from the FightingTeam. Every other value
 * keeps its default until a setter is called.
 */
package com.valmetor.game.uc.stage;

import com.valmetor.game.uc.FightingTeam;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.map.fight.Player;

public class NpcFigure extends AvatarFigure{
	
	// npc形象的cg图
	private String mCG;
	//属性
	private int mAtk;
	private int mDef;
	private int mHp;
	private int mArmy;
	//技能
	private String mSkillID;
	//技能出现的条件
	private int mSkillInialStar;
	private int mSkillCondition;
	//技能出现的概率
	private int mSkillRate;
	//弹出对话框的发生条件
	private int mPopCondition;
	
	//道具id
	private String mPropID;
	//掉落概率
	private int mPropRate;
	
	private final String mNpcID;
	private final String mNickName; //npc名字
	/**
	 * Defaults to 1, but the level attribute is only set to match when setQuanlity is called.
	 */
	private int mQuanlity = 1;//品质

	public static enum Type {
		common,
		famous,
		murder,
		chief;//首领
	}	
	/**
	 * Null until setmType is called.
	 */
	private Type mType;

	

	public void setmType(Type mType) {
		this.mType = mType;
	}

	public NpcFigure(FightingTeam user, String id, byte group) {
		
		super(user, group);
		this.mNpcID = id;
		// Read once here, so later changes to the team's name do not reach this figure.
		this.mNickName = user.getNickName();
	}
	
	// 设置品质，同时将等级设为该品质
	public void setQuanlity(int quanlity){
		// Level and quality are set together, so setQuanlity(3) gives level 3 and quality 3.
		this.setAttrib(Player.Attrib.level, quanlity);
		this.mQuanlity = quanlity;
	}
	
	public int getQuanlity() {
		return mQuanlity;
	}
	
	public String getNickName(){
		return mNickName;
	}

	public String getSkillID() {
		return mSkillID;
	}

	public void setSkillID(String skillID) {
		this.mSkillID = skillID;
	}

	public int getmAtk() {
		return mAtk;
	}

	public void setmAtk(int mAtk) {
		this.mAtk = mAtk;
	}

	public int getmDef() {
		return mDef;
	}

	public void setmDef(int mDef) {
		this.mDef = mDef;
	}

	public int getmHp() {
		return mHp;
	}

	public void setmHp(int mHp) {
		this.mHp = mHp;
	}

	public int getmArmy() {
		return mArmy;
	}

	public void setmArmy(int mArmy) {
		this.mArmy = mArmy;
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

	public String getmPropID() {
		return mPropID;
	}

	public void setmPropID(String mPropID) {
		this.mPropID = mPropID;
	}

	public String getmCG() {
		return mCG;
	}

	public void setmCG(String mCG) {
		this.mCG = mCG;
	}

	/**
	 * Reads the same field as getQuanlity.
	 */
	public int getmQuanlity() {
		return mQuanlity;
	}

	/**
	 * Unlike setQuanlity, this leaves the level attribute unchanged, so level and quality can
	 * differ after it.
	 */
	public void setmQuanlity(int mQuanlity) {
		this.mQuanlity = mQuanlity;
	}

	public String getmNpcID() {
		return mNpcID;
	}

	public String getmNickName() {
		return mNickName;
	}

	public Type getmType() {
		return mType;
	}	
	
	

}
