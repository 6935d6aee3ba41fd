/*
 * Looks up one day's login reward by the day column and returns its type, id and count as strings.
 */
package com.valmetor.game.uc.persistance;

public class DailyLoginDropTable extends Table {
    private static byte INDEX = 0;
    private final byte COLUMN_INDEX_DAY = INDEX++;
    private final byte COLUMN_INDEX_TYPE = INDEX++;
    private final byte COLUMN_INDEX_ID = INDEX++;
    private final byte COLUMN_INDEX_NUM  = INDEX++;

    //通过指定的天获取指定的奖励
    public String[] getAwardByDay(int day) {
        // The day is matched as its decimal string form.
        Record record = selectOne(COLUMN_INDEX_DAY, String.valueOf(day));

        String type = record.getString(COLUMN_INDEX_TYPE);
        String id = record.getString(COLUMN_INDEX_ID);
        String num = record.getString(COLUMN_INDEX_NUM);

        return new String[]{type,id,num};
    }
}
