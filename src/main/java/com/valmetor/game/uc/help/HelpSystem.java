/*
 * Loads help entries from a HelpTable into a map keyed by help ID, and returns them by ID or as a
 * list. The constructor stores itself as the static instance, and init() must then fill the map.
 * getInstance() throws until a constructor has run.
 */
package com.valmetor.game.uc.help;

import com.valmetor.game.uc.persistance.HelpTable;
import com.valmetor.game.uc.persistance.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HelpSystem {
	private HelpTable mHelpTable;
	private static HelpSystem instance;
	//帮助信息容器，元素可以方便地按ID快速访问
	private Map<String,HelpBase> mHelps = new HashMap<String, HelpBase>(); 
	
	public HelpSystem()
	{
		instance = this;
	}
	
	public final static HelpSystem getInstance() {
		if (instance == null) {
			throw new RuntimeException("HelpSystem is not initiallized!");
		}
		return instance;
	}
	
	/**
	 * Always returns true, and entries loaded by earlier calls stay in the map.
	 */
	public boolean init(HelpTable table)
	{
		mHelpTable = table;
		List<Record> records = mHelpTable.getRecords();
		int num = records.size();
		for(int i = 0;i<num;i++){
			// Skips rows with an empty ID. When IDs repeat, the first row wins, because later
			// duplicates fail the containsKey check.
			if(!mHelpTable.getHelpID(i).equals("")){
				HelpBase help = new HelpBase();
				help.setHelpID(mHelpTable.getHelpID(i));
				help.setHelpName(mHelpTable.getHelpName(i));
				help.setParentID(mHelpTable.getHelpParentID(i));
				help.setHelpDesc(mHelpTable.getHelpDesc(i));
				help.setHelpLink(mHelpTable.getHelpLink(i));
			
				if (!mHelps.containsKey(help.getHelpID())) 
				{
					mHelps.put(help.getHelpID(), help);
				} 
			}
		}
		return true;
	}
	
	/**
	 * 返回特定的帮助实体
	 * @param data:帮助ID
	 * @return 帮助实体,没有发现对应实体时返回null
	 * */
	public HelpBase getHelp(String data){
		return mHelps.containsKey(data)? mHelps.get(data) : null;
	}
	/**
	 * 返回帮助实体列表
	 * @return 帮助实体列表,没有时返回空
	 * */
	public ArrayList<HelpBase> getHelpList(){
		ArrayList<HelpBase> helps = new ArrayList<HelpBase>();
		// The list follows HashMap iteration order, not table order.
		Iterator<Map.Entry<String, HelpBase>> iter = mHelps.entrySet().iterator();
		
		while(iter.hasNext()){
			Map.Entry<String, HelpBase> entry = iter.next();
			HelpBase help = entry.getValue();
			helps.add(help);
		}
		
		// Returns null rather than an empty list when nothing is loaded, so callers must check for
		// null.
		return helps.size() > 0 ? helps : null;
	}
}
