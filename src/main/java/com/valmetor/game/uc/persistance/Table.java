/*
 * Holds records in insertion order and answers equality queries on their text columns; subclasses
 * name the columns and wrap these queries.
 */
package com.valmetor.game.uc.persistance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Table {
	protected final List<Record> mDatas = new ArrayList<Record>();
	/**
	 * A read-only view of mDatas, so records added later show up through getRecords while callers
	 * cannot change the list.
	 */
	protected final List<Record> mUnmodifiedDatas = Collections
			.unmodifiableList(mDatas);

	public void addRecord(Record record) {
		mDatas.add(record);
	}

	public List<Record> getRecords() {
		return mUnmodifiedDatas;
	}

	public Record getRecordFromIndex(int index) {
		return index >= 0 && index < mDatas.size() ? mDatas.get(index) : null;
	}

	/**
	 * A record matches only if every listed column exists in it and equals the paired text; an
	 * empty column array matches every record.
	 */
	public Record[] select(int[] column, String[] selects) {
		List<Record> rst = new ArrayList<Record>();
		for (Record r : mDatas)
			if (match(r, column, selects))
				rst.add(r);
		return rst.toArray(new Record[rst.size()]);
	}

	public Record selectOne(int column, String select) {
		Record[] rs = select(column, select);
		return rs.length <= 0 ? null : rs[0];
	}

	public Record[] select(int column, String select) {
		return select(new int[] { column }, new String[] { select });
	}

	private boolean match(Record record, int[] column, String[] selects) {
		boolean rst = false;
		for (int i = 0; i < column.length; i++) {
			if (record.getColumnCount() <= column[i]
					|| !record.getString(column[i]).equals(selects[i]))
				return rst;
		}
		rst = true;
		return rst;
	}
}
