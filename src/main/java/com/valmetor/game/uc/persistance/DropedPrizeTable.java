/*
 * Reads the drop rows that share a package id and picks distinct row indexes at random, each
 * weighted by its rate column.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.andengine.ext.AndLog;

import java.util.ArrayList;
import java.util.Random;

/**
 * @Classname DropedPrizeTable
 */
public class DropedPrizeTable extends Table {
	private static final String TAG = "DropedPrizeTable";
	private static byte INDEX = 0;
	/**
	 * Columns take the static counter's value in declaration order, 0 to 6 for the first instance.
	 */
	private final byte COLUMN_INDEX_SID = INDEX ++;
	private final byte COLUMN_INDEX_TYPE = INDEX ++;
	private final byte COLUMN_INDEX_ID = INDEX ++;
	private final byte COLUMN_INDEX_LEVEL = INDEX ++;
	private final byte COLUMN_INDEX_NUM = INDEX ++;
	private final byte COLUMN_INDEX_RATE = INDEX ++;
	private final byte COLUMN_INDEX_OPEN_ALL = INDEX ++;
	
	public byte[] getPrizeType(String sid) {
		Record[] records = getRecords(sid);
		byte[] results = new byte[records.length];

		for (int i = 0; i < records.length; i++) {
			results[i] = (byte)records[i].getInt(COLUMN_INDEX_TYPE);
		}
		
		return results;
	}
	
	public String[] getPrizeID(String sid) {
		Record[] records = getRecords(sid);
		String[] results = new String[records.length];

		for (int i = 0; i < records.length; i++) {
			results[i] = records[i].getString(COLUMN_INDEX_ID);
		}
		
		return results;
	}
	
	public int[] getPrizeLevel(String sid) {
		Record[] records = getRecords(sid);
		int[] results = new int[records.length];
		
		for (int i = 0; i < records.length; i++) {
			results[i] = records[i].getInt(COLUMN_INDEX_LEVEL);
		}
		
		return results;
	}
	
	public int[] getPrizeNum(String sid) {
		Record[] records = getRecords(sid);
		int[] results = new int[records.length];
		
		for (int i = 0; i < records.length; i++) {
			results[i] = records[i].getInt(COLUMN_INDEX_NUM);
		}
		
		return results;
	}
    /**
     * Returns the open-all value of the first matching row; with no rows the array is empty and
     * the indexing throws ArrayIndexOutOfBoundsException.
     */
    public int getPrizeOpenAll(String sid) {
        Record[] records = getRecords(sid);
        int[] results = new int[records.length];

        for (int i = 0; i < records.length; i++) {
            results[i] = records[i].getInt(COLUMN_INDEX_OPEN_ALL);
        }
        return results[0];
    }
	
	public int[] getPrizeRate(String sid) {
		Record[] records = getRecords(sid);
        AndLog.d("DropedPrizeTable","PackageID:"+sid+"    RecordLength:"+records.length);
		int[] results = new int[records.length];
		
		for (int i = 0; i < records.length; i++) {
			results[i] = records[i].getInt(COLUMN_INDEX_RATE);
		}
		
		return results;
	}
	
	/**
	 * Holds the rates of the rows chosen by the latest getRandomIndexs call, in pick order; any
	 * slots not filled stay 0.
	 */
	private int[] mRates ;
	public int[] getRates(){
		return mRates;
	}
	/**
	 * 根据传入的掉落机率返回specialLevel个索引，不重复的!!!!!
	 */
	public ArrayList<Integer> getRandomIndexs(int specialLevel,String sid) {
		// The array is replaced on each call, so getRates reflects only the most recent draw.
		mRates = new int[specialLevel];
		Random mRandom = new Random();
		int[] rates = getPrizeRate(sid);
		int totalRate = 0;
		int pickableCount = 0;
		ArrayList<Integer> results = new ArrayList<Integer>();

		for (int i = 0; i < rates.length; i++) {
			totalRate += rates[i];
			if (rates[i] > 0) {
				pickableCount++;
			}
		}
        AndLog.d(TAG,"TotalRate:"+totalRate );

		// Draws up to specialLevel distinct indexes and stops early once every row with a positive
		// rate has been taken. If all rates are 0, pickableCount is 0 and the loop never calls
		// nextInt(0).
		for (int i = 0; i< specialLevel && results.size() < pickableCount; i++) {
			int temp = 0;
			int random = mRandom.nextInt(totalRate);
			
			// Walks the running sum until it passes the draw. Example: with rates {50,0,30} the
			// total is 80, and a draw of 60 passes 50, stays at 50 for the zero row and stops at
			// 80, choosing index 2. A zero-rate row is never chosen.
			for (int j = 0; j < rates.length; j++) {
				temp += rates[j];
                AndLog.d(TAG,"temp:"+temp );
				
				if (random < temp) {
					if(results.contains(j)){
						// A repeated pick decrements i, so the same slot is drawn again until a
						// new index comes up.
						i--;
					}else{
						mRates[i] = rates[j];
						results.add(j);
					}
					break;
				}
			}
		}
		return results;
	}
	
	private Record[] getRecords(String sid) {
		return select(COLUMN_INDEX_SID, sid);
	}
}
