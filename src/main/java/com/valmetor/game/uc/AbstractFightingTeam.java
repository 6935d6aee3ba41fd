/*
 * Models a fighting team: a chief figure built by the subclass, a list of assistant figures, and a
 * map from battle slot to figure. Reordering methods write each new slot to AssistantsDatabase,
 * dispatch change_assistant_order events, and update either GameConfigs (user ID 0) or the
 * AssistantFigure and the user's assistant record. chiefIndex caches the chief's slot; -1 means it
 * is unknown and will be recomputed by scanning slots.
 */
package com.valmetor.game.uc;

import android.annotation.SuppressLint;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public abstract class AbstractFightingTeam implements FightingTeam {
	private static final String TAG = "AbstractUser";

	protected final long mID;

	protected AvatarFigure mAvatarfigure;

	/**
	 * Holds only AssistantFigure instances, in insertion order.
	 */
	private List<AssistantFigure> mAllAssistans = new ArrayList<AssistantFigure>(
			4);

	
	protected int chiefIndex=-1;
	
	/**
	 * Keys are slot numbers; addAssistant only fills slots 0–4, while setChiefOrder accepts any
	 * index.
	 */
	private Map<Integer, AvatarFigure> mPosition2Avatar = new HashMap<Integer, AvatarFigure>();

	public AbstractFightingTeam(long id) {
		mID = id;
		mAvatarfigure = createChief();
	}

	/**
	 * The duplicate check looks only at the list, so a figure that is not an AssistantFigure can
	 * be slotted twice. An index outside 0–4 still adds an assistant to the list, but gives it no
	 * slot.
	 */
	public void addAssistant(int index, AvatarFigure npc) {
		if (mAllAssistans.contains(npc)) {
			throw new RuntimeException("npc " + npc
					+ " is allready in this team!");
		}
		AndLog.d("AbstractUser", "add " + npc + " in team!index = " + index);
		if (npc instanceof AssistantFigure)
			mAllAssistans.add((AssistantFigure) npc);
		if (0 <= index && index <= 4)
			mPosition2Avatar.put(index, npc);
	}

	/**
	 * Example: slots {0:A,1:B,2:C}; removing 1 drops B, then C moves from 2 to 1, giving
	 * {0:A,1:C}.
	 */
	public void removeAssistant(int index) {
		if (!(0 <= index && index <= 4))
			return;
		AvatarFigure fig = mPosition2Avatar.get(index);
		if (fig == null)
			return;
		mAllAssistans.remove(fig);
		mPosition2Avatar.remove(index);
		// Later slots move down one place. Empty slots are left without a key, so size() counts
		// only filled slots.
		for (int i = index; i < 4; i++) {
			AvatarFigure next = mPosition2Avatar.remove(i + 1);
			if (next != null)
				mPosition2Avatar.put(i, next);
		}
	}

	public void clearAssistant() {
		mAllAssistans.clear();
	}

	/**
	 * 设置主角所处的位置
	 * 
	 * @param index
	 *            一共有五个位置，为0-4
	 */
	public void setChiefOrder(int index) {
		// getOrder matches by user ID, so this frees whatever slot holds a figure with the chief's
		// user ID.
		if (getOrder(mAvatarfigure) != -1) {
			mPosition2Avatar.remove(getOrder(mAvatarfigure));
		}
		// Any figure already in that slot is overwritten and only logged, so it loses its slot.
		AvatarFigure old = mPosition2Avatar.put(index, mAvatarfigure);
		if (old != null) {
			AndLog.e(TAG, "There has allready bean a avatarfigure in index "
					+ index + " which is " + old);
		}
		chiefIndex = index;
	}
	
	@Override
	public int getChiefIndex() {
		// Scans slots 0–4 by identity; if the chief has no slot, -1 stays and the scan repeats on
		// the next call.
		if(chiefIndex == -1){
		 long mID = this.mID;
		for(int i=0;i<5;i++){
			AvatarFigure fig = mPosition2Avatar.get(i);
			if(fig!=null&&fig==mAvatarfigure){
				chiefIndex =i;
				break;
			}
		}	
		}
		return chiefIndex;
	}

	public int getHerosInWarNum(){
		return mPosition2Avatar.size();
	}

	public void switchOrder(AvatarFigure f1, AvatarFigure f2) {
		AndLog.d(TAG, "switch order of " + f1 + " and " + f2);
		AssistantsDatabase mDatabase = GameContext.getAssistantsDatabase();
		// Either order is -1 if that figure has no slot; the slot updates below are then skipped
		// for it.
		int o1 = getOrder(f1);
		int o2 = getOrder(f2);
		AndLog.d("AssistantsInfo", "SwitchAssistantOrder_o1:"+o1);
		AndLog.d("AssistantsInfo", "SwitchAssistantOrder_o2:"+o2);
		
		if (f1 == mAvatarfigure) {
			chiefIndex = o2;
		} else if (f2 == mAvatarfigure) {
			chiefIndex = o1;
		}

		mDatabase.setOrderInWar((int) f1.getUser().getID(), o2);
		mDatabase.changeAssistantState((int) f1.getUser().getID(), (byte) 2);

		mDatabase.setOrderInWar((int) f2.getUser().getID(), o1);
		mDatabase.changeAssistantState((int) f2.getUser().getID(), (byte) 2);

		AndLog.d("Assistant",
				"to dispatch event: change_assistant_order. id1="+f1.getUser().getID()+", order1="+o2+"; id2="+f2.getUser().getID()+", order2="+o1);
		GameContext.getGameEventDispatcher().dispatchEvent(
				GameEvent.change_assistant_order, (int) f1.getUser().getID(),
				o2);
		GameContext.getGameEventDispatcher().dispatchEvent(
				GameEvent.change_assistant_order, (int) f2.getUser().getID(),
				o1);

		// Any figure whose user ID is not 0 must be an AssistantFigure, or the casts below throw.
		if(f1.getUser().getID()==0){
			GameConfigs.setChiefOrder(o2);
		}else{
			((AssistantFigure) f1).setOrderInWar(o2);
			GameContext.getUser().getAssistant(((AssistantFigure) f1).getAssistantID()).setOrderInWar(o2);
		}
		if(f2.getUser().getID()==0){
			GameConfigs.setChiefOrder(o1);
		}else{
			((AssistantFigure) f2).setOrderInWar(o1);
			GameContext.getUser().getAssistant(((AssistantFigure) f2).getAssistantID()).setOrderInWar(o1);
		}
		// The database, events and config are updated before the slot map.
		if(o2!=-1){
			mPosition2Avatar.remove(o2);
			mPosition2Avatar.put(o2, f1);
		}
		if(o1!=-1){
			mPosition2Avatar.remove(o1);
			mPosition2Avatar.put(o1, f2);
		}

		GameContext.getGameEventDispatcher().dispatchEvent(
				GameEvent.avatar_order_inwar_changed, f1, f2, o2, o1);
	}

	/**
	 * newOrder[i] is the new slot for the figure now at slot i, so slots 0 to size-1 must all be
	 * filled. Example: {1,0,2} swaps the first two figures, and slot 2 gets no database write.
	 */
	public void setAvatarFigureOrder(int[] newOrder) {
		AssistantsDatabase mDatabase = GameContext.getAssistantsDatabase();
		for (int i = 0; i < mPosition2Avatar.size(); i++) {
			if (newOrder[i] != i) {
				int id = (int) getAvatarFigure(i).getUser().getID();
				mDatabase.setOrderInWar(id, newOrder[i]);
				mDatabase.changeAssistantState(id, (byte) 2);
				
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.change_assistant_order, id, newOrder[i]);
				
				if(id==0){
					GameConfigs.setChiefOrder(newOrder[i]);
					chiefIndex = newOrder[i];
				}
			}

		}
		Map<Integer, AvatarFigure> m = new HashMap<Integer, AvatarFigure>();
		// The size is read once, because each remove shrinks the map.
		for (int i = 0, sz = mPosition2Avatar.size(); i < sz; i++) {
			AvatarFigure af = mPosition2Avatar.remove(i);
			m.put(newOrder[i], af);
		}
		mPosition2Avatar = m;
	}

	/**
	 * Linear search by user ID; returns null if no assistant matches.
	 */
	public AssistantFigure getAssistant(int assistantID) {
		for (AssistantFigure a : mAllAssistans) {
			if (a.getUser().getID() == assistantID)
				return a;
		}
		return null;
	}

	@Override
	public List<AssistantFigure> getAllAssistant() {
		// A read-only view, so later changes to the team still show through it.
		return Collections.unmodifiableList(mAllAssistans);
	}

	@Override
	public AvatarFigure getAvatarFigure() {
		return mAvatarfigure;
	}

	@Override
	public long getID() {
		return mID;
	}

	@Override
	public AvatarFigure getAvatarFigure(int index) {
		return mPosition2Avatar.get(index);
	}

	/**
	 * 获得某个武侠的次序
	 */
	public int getOrder(AvatarFigure figure) {
		// Iterates in HashMap order and returns the first slot whose figure has the same user ID.
		for (Integer position : mPosition2Avatar.keySet()) {
			AvatarFigure fig = mPosition2Avatar.get(position);
			if (fig != null) {
				if (fig.getUser().getID() == figure.getUser().getID()) {
					return position;
				}
			}
		}
		return -1;
	}

	/**
	 * Called from the constructor, before subclass field initializers run.
	 */
	protected abstract AvatarFigure createChief();
}
