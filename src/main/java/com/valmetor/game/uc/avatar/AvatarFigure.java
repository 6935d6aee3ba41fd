/*
 * Models one character's outfit as at most one AvatarPart per Position, all held in mAvatarParts,
 * and totals the character's combat attributes from it. change, putonEquip and takeOff are the
 * mutating paths: each updates the map, writes the owner and state to EquipDatabase, links or
 * unlinks the part's equip target, and dispatches refresh_equip_card events. These paths cast
 * parts to Equip, so they need Equip instances. The attribute totals add the base attributes from
 * getAttrib, the part bonuses, an SST teach bonus and an assistant group bonus; Calculator then
 * turns four of these totals into a score.
 */
package com.valmetor.game.uc.avatar;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.Calculator;
import com.valmetor.game.uc.FightingTeam;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.EquipDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代表一个游戏人物装备对象，单一职责主义：不做具体动画的事情。
 */
public class AvatarFigure extends Player {
	
    private static final String TAG = "AvatarFigure";

	/**
	 * Slot keys for mAvatarParts; a part is always stored under its own getPosition(), so a new
	 * part in a slot replaces the old one.
	 */
	public enum Position {
		head,   // 帽
		body,   // 衣
		horse,  // 坐骑
		weapon, // 武器
		hair, // 头发
		eye, // 眼睛
		mouth, // 嘴巴
		eyebrow, // 眉毛
	}
	
	// 人物所在组
	private int mGroup = 0;

	private int mXGValue = 0;
	
	
	public int getmXGValue() {
		return mXGValue;
	}

	public void setmXGValue(int mXGValue) {
		this.mXGValue = mXGValue;
	}

	/**
	 * 判断是不是一个人物。
	 * 最基本判断：group一致，部件一致
	 * @param fig
	 * @return
	 */
	public boolean equals(AvatarFigure fig){
		// Takes an AvatarFigure, so it overloads rather than overrides Object.equals. The check is
		// group, then part count, then containment: groups 1 and 1 with parts {hat A, weapon B}
		// and {weapon B, hat A} give true. A null fig throws NullPointerException.
		boolean ret = false;
		if (mGroup==fig.getGroup()){
			Collection<AvatarPart> coll= fig.getAllParts();
			if (mAvatarParts.size()==coll.size()){
				ret = true;
				for(AvatarPart part: mAvatarParts.values()){ // 存在一个不等，即不相同。
					if (!coll.contains(part)){
						ret = false;
						break;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Shared by every method here; each part's bonuses are summed by getExtra* while it stays in
	 * the map.
	 */
	protected Map<Position,AvatarPart> mAvatarParts = new HashMap<Position, AvatarPart>();
	
	private boolean mHideEquip = false;
	
	/**
	 * Owner whose getID(), cast to int, is written as the equip user ID and picks the VIP grade
	 * source in getXianGong.
	 */
	protected final FightingTeam mUser;
	
	
	public AvatarFigure(FightingTeam user, int group) {
		super();
		mUser = user;
		mGroup = group;
	}

	public AvatarFigure(FightingTeam user){
		this(user, 0);
	}
	
	public void setGroup(int group) {
		mGroup = group;
	}

	/**
	 * Replaces the slot in memory only, with no database write, event or equip target link.
	 */
	public void updateEquip(AvatarPart part){
		Position position = part.getPosition();
		mAvatarParts.put(position, part);
	}
	/**
	 * Same map-only replacement as updateEquip.
	 */
	public void changeWithoutDatabaseVary(AvatarPart part){
		Position position=part.getPosition();
		mAvatarParts.put(position, part);
	}
	/**
	 * Returns the part previously in the slot, or null. The new part gets the owner ID, the old
	 * one gets 10000, and both get state 2, in the database and in memory.
	 */
	public AvatarPart change(AvatarPart part) {
		EquipDatabase mEquipDatabase=GameContext.getEquipDatabase();
		
		Position position=part.getPosition();
		// put hands back the replaced part, which the rest of the method releases.
		AvatarPart old=mAvatarParts.put(position, part);
		mEquipDatabase.setEquipUserId((Equip)part, (int)mUser.getID());
		mEquipDatabase.setEquipUserId((Equip)old, 10000);
		mEquipDatabase.setEquipState((Equip)part, (byte)2);
		mEquipDatabase.setEquipState((Equip)old, (byte)2);
		
		Equip target=(Equip)part;
		target.setUserId((int)mUser.getID());
		target.setState((byte)2);
		
		part.setEquipTarget(this);
		GameContext.getGameEventDispatcher().dispatchEvent(
				GameEvent.refresh_equip_card, 
				((Equip)part).getID(), 
				part,
				false,
				(int)mUser.getID());
		// The in-memory release and its event happen only when the slot was occupied.
		if (old!=null){
			Equip target2=(Equip)old;
			target2.setUserId(10000);
			target2.setState((byte)2);
			
			old.setEquipTarget(null);
			GameContext.getGameEventDispatcher().dispatchEvent(
					GameEvent.refresh_equip_card, 
					((Equip)old).getID(), 
					old,
					false,
					(int)mUser.getID());
		}
		
		// Assistant bookkeeping runs only for positive owner IDs. Equip type 0 to 3 selects the
		// head, cloth, horse or weapon setter; any other type updates only the database.
		if(mUser.getID()>0){
			AssistantsDatabase mDatabase=GameContext.getAssistantsDatabase();
			mDatabase.updateAssistantEquip((int)mUser.getID(), target.getType(), target.getID());
			mDatabase.changeAssistantState((int)mUser.getID(), (byte)2);
			switch(target.getType()){
			case 0:
				GameContext.getUser().getAssistant((int)mUser.getID()).setEquipHead(target.getID());
				break;
			case 1:
				GameContext.getUser().getAssistant((int)mUser.getID()).setEquipCloth(target.getID());
				break;
			case 2:
				GameContext.getUser().getAssistant((int)mUser.getID()).setEquipHorse(target.getID());
				break;
			case 3:
				GameContext.getUser().getAssistant((int)mUser.getID()).setEquipWeapon(target.getID());
				break;
			}
		}
		return old;
	}

	/**
	 * Does nothing when the slot already holds an equip with the same ID. An ID of -1 skips the
	 * database owner write and the release of the old part.
	 */
	public void putonEquip(AvatarPart part){
		Equip other=(Equip)part;
		Equip old=(Equip)mAvatarParts.get(part.getPosition());
		if(old==null||other.getID()!=old.getID()){
			EquipDatabase mEquipDatabase=GameContext.getEquipDatabase();
			if(((Equip)part).getID()!=-1) mEquipDatabase.setEquipUserId((Equip)part,(int)mUser.getID());
			other.setUserId((int)mUser.getID());
			Position position=part.getPosition();
			AvatarPart old2=mAvatarParts.put(position, part);

			part.setEquipTarget(this);
			if (((Equip)part).getID()!=-1&&old2!=null){
				// old and old2 are the same object, since old was read from the slot just before
				// the put.
				old.setUserId(10000);
				mEquipDatabase.setEquipUserId(old, 10000);
				mEquipDatabase.setEquipState(old, (byte)2);
				old2.setEquipTarget(null);
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.refresh_equip_card, 
						((Equip)old2).getID(), 
						old2,
						false,
						(int)mUser.getID());
			}
		}
	}
	
	public int getGroup(){
		return mGroup;
	}
	
	/**
	 * Matches by equip ID, not identity. Returns false when the slot is empty or holds a different
	 * ID; in the second case it also logs the mismatch.
	 */
	public boolean takeOff(AvatarPart avatarPart){
		Position position=avatarPart.getPosition();
		AvatarPart current=mAvatarParts.get(position);
		if (current==null){
			return false;
		}
		if (((Equip)current).getID()==((Equip)avatarPart).getID()){
			mAvatarParts.remove(position);
			
			Equip target=(Equip)avatarPart;
			target.setUserId(10000);
			target.setState((byte)2);
			
			avatarPart.setEquipTarget(null);
			EquipDatabase mEquipDatabase=GameContext.getEquipDatabase();
			// Persists the whole equip, including the 10000 user ID and state 2 just set.
			mEquipDatabase.saveEquip(target);
			GameContext.getGameEventDispatcher().dispatchEvent(
					GameEvent.refresh_equip_card, 
					target.getID(), 
					target,
					false,
					(int)mUser.getID());
			return true;
		}
		AndLog.e(TAG, "avatarpart to take off is not on this avatar!current="+current+", you want to take off "+avatarPart+",this="+this);
		return false;
	}
	
	/**
	 * 返回所有部件。
	 * @return 一个不可修改的集合。
	 */
	public Collection<AvatarPart> getAllParts(){
		// A read-only view backed by the map, so later equip changes show through it.
		return Collections.unmodifiableCollection(mAvatarParts.values());
	}
	
	public List<Equip> getEquips(){
		List<Equip> rst = new ArrayList<Equip>();
		for(AvatarPart part : mAvatarParts.values()){
			if (part instanceof Equip){
				rst.add((Equip)part);
			}
		}
		return rst;
	}
	
	/**
	 * Scans every part and returns null when the slot is empty or its part is not an Equip.
	 */
	public Equip getEquip(Position position) {
		for(AvatarPart part : mAvatarParts.values()){
			if(part instanceof Equip){
				if(part.getPosition()==position) return (Equip)part;
			}
		}
		return null;
	}
	
	public String getInfo(){
		StringBuffer sb = new StringBuffer();
		sb.append("attack:").append(getAttrib(Attrib.atk)).append("\n");
		sb.append("defence:").append(getAttrib(Attrib.def)).append("\n");
		sb.append("life:").append(getAttrib(Attrib.life)).append("\n");
		sb.append("army:").append(getAttrib(Attrib.army)).append("\n");
		sb.append("maxArmy:").append(getAttrib(Attrib.maxArmy)).append("\n");
		
		return sb.toString();
	}
	
	
	/**
	 * Attributes without an extra getter, such as maxArmy, get no part bonus (0).
	 */
	public int getExtraAttrib(Attrib attrib){
		return attrib==Attrib.atk?getExtraAtk():attrib ==Attrib.def?
			getExtraDef():attrib==Attrib.life?
			getExtraLife():attrib ==Attrib.army?
			getExtraArmy():attrib ==Attrib.xianGong?
			getExtraXianGong():0;
	}
	
	/**
	 * 只计算总计战力，不包括仙攻。
	 * @return
	 */
	public int getAtkScore(){
		return Calculator.getAtkScore(getTotalAttrib(Attrib.atk), getTotalAttrib(Attrib.def), getTotalAttrib(Attrib.life), getTotalAttrib(Attrib.army));
	}
	/**
	 * 总计战力，不包括武将组合加成。
	 */
	public int getAtkScore2(){
		return Calculator.getAtkScore(getTotalAttrib2(Attrib.atk), getTotalAttrib2(Attrib.def), getTotalAttrib2(Attrib.life), getTotalAttrib2(Attrib.army));
	}
	
	/**
	 * 只计算总计战力，不包括仙攻。
	 * @return
	 */
	public int getAtkScoreWithoutSSTAttrib(){
		return Calculator.getAtkScore(getTotalAttribWithoutSSTAttrib(Attrib.atk), getTotalAttribWithoutSSTAttrib(Attrib.def), getTotalAttribWithoutSSTAttrib(Attrib.life), getTotalAttribWithoutSSTAttrib(Attrib.army));
	}
	
	/**
	 * xianGong goes through getXianGong. Otherwise the SST bonus applies only if this exact
	 * instance is among the first getHerosInWarNum figures. For example, base 100 + parts 30 + SST
	 * 20 + group 10 gives 160.
	 */
	public int getTotalAttrib(Attrib attrib){
		if(attrib==Attrib.xianGong){
			return getXianGong();
		}else{
			int heros=GameContext.getUser().getHerosInWarNum();
			int SSTAttrib=0;
			for(int i=0;i<heros;i++){
				if(this==GameContext.getUser().getAvatarFigure(i)){
					SSTAttrib=GameContext.getSSTTeachAttrib(attrib);
					break;
				}
			}
			return getAttrib(attrib)+getExtraAttrib(attrib)+SSTAttrib+getAssistantGroupAttrib(attrib);
		}
	}
	
	/**
	 * Same as getTotalAttrib but without the assistant group addition.
	 */
	public int getTotalAttrib2(Attrib attrib){
		if(attrib==Attrib.xianGong){
			return getXianGong();
		}else{
			int heros=GameContext.getUser().getHerosInWarNum();
			int SSTAttrib=0;
			for(int i=0;i<heros;i++){
				if(this==GameContext.getUser().getAvatarFigure(i)){
					SSTAttrib=GameContext.getSSTTeachAttrib(attrib);
					break;
				}
			}
			return getAttrib(attrib)+getExtraAttrib(attrib)+SSTAttrib;
		}
	}
	
	private int getAssistantGroupAttrib(Attrib attrib){
		return attrib ==Attrib.xianGong?
				0:GameContext.getAssistantsDatabase()
				.getAssistantGroupAddition(attrib);
	}
	
	/**
	 * Adds 100 to base plus part bonuses, then scales by 100 + 5 per VIP grade. For example, base
	 * 50 and parts 10 give 160; at VIP 3 the result is 160 * 115 / 100 = 184. Owner ID 0 uses the
	 * current VIP grade, and other IDs use that friend's grade.
	 */
	public int getXianGong(){
		int oriXianGong=getAttrib(Attrib.xianGong)+100+getExtraAttrib(Attrib.xianGong);
		int vip;
		if((int)getUser().getID()==0){
			vip=GameContext.mCurrentVipGrade;
		}else{
			vip=GameContext.getFriendVipGrade((int)getUser().getID());
		}
		AndLog.d("AvatarFigure", "UID:"+getUser().getID()+"   VIP:"+vip);
		int vipAddition=vip*5+100;
		return (int) (1f*oriXianGong*vipAddition/100f);
	}
	
	/**
	 * No SST bonus here. xianGong takes getAttrib plus part bonuses plus 0, without getXianGong's
	 * +100 and VIP scaling.
	 */
	public int getTotalAttribWithoutSSTAttrib(Attrib attrib){
		return getAttrib(attrib)+getExtraAttrib(attrib)+getAssistantGroupAttrib(attrib);
	}
	
	
	/**
	 * Sum over all parts; an empty map gives 0. The four methods below follow the same pattern for
	 * their own attribute.
	 */
	private int getExtraAtk(){
		int count=0;
		for(AvatarPart part : mAvatarParts.values()){
			count+=part.getAtk();
		}
		return count;
	}
	
	private int getExtraDef(){
		int count=0;
		for(AvatarPart part : mAvatarParts.values()){
			count+=part.getDef();
		}
		return count;
	}
	private int getExtraLife(){
		int count=0;
		for(AvatarPart part : mAvatarParts.values()){
			count+=part.getLife();
		}
		return count;
	}
	private int getExtraArmy(){
		int count=0;
		for(AvatarPart part : mAvatarParts.values()){
			count+=part.getArmy();
		}
		return count;
	}
	private int getExtraXianGong(){
		int count=0;
		for(AvatarPart part : mAvatarParts.values()){
			count+=part.getXianGong();
		}
		return count;
	}


	public FightingTeam getUser() {
		return mUser;
	}

	/**
	 * Package-private flag, only stored and read back here.
	 */
	void setHideEquip(boolean b) {
		mHideEquip = b;
	}

	boolean hideEqiup() {
		return mHideEquip;
	}
}
