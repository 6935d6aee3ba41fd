/*
 * Holds one table row as an array of strings and converts a column on demand; init must run before
 * any getter, since the array stays null until then.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.andengine.ext.AndLog;

import java.util.Arrays;

public class Record {
	private static final String TAG = "Record";
	private String [] mValues;
	
	Record() {
		
	}
	
	void init(String [] values) {
		mValues = values;
	}
	
	public String getString(int column) {
		return mValues[column];
	}
	
	/**
	 * Returns -1 and logs when the text is not an integer, so callers cannot tell a stored "-1"
	 * from unparsable text.
	 */
	public int getInt(int column) {
		int rst = -1;
		try {
			rst = Integer.parseInt(getString(column));
		}catch(Exception e) {
			AndLog.d(TAG,"this column is not an integer!column="+column+",return -1 instead!");
		}
		return rst;
	}
	
	public long getLong(int column) {
		long rst = -1;
		try {
			rst = Long.parseLong(getString(column));
		}catch(Exception e){
			AndLog.d(TAG,"this column is not a long!column="+column+",return -1 instead!");
		}
		return rst;
	}
	
	/**
	 * Unlike getInt and getLong, returns -1 on a parse failure without logging.
	 */
	public float getFloat(int column) {
		float rst = -1f;
		try {
			rst = Float.parseFloat(getString(column));
		}catch(Exception e){
		}
		return rst;
	}
	
	public int getColumnCount() {
		return mValues.length;
	}
	
	@Override
	public String toString() {
		return Arrays.toString(mValues);
	}
}
