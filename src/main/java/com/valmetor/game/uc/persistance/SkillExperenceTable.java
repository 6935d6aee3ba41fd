/*
 * Reads per-level experience requirements, with one column per assistant figure grade, keyed by
 * the level column's text. getExperenceToNextLevel picks the column from the figure's Type and
 * reads it from the row whose level matches; getNewSkillLevelInfo builds a four-slot level summary
 * for an AssistantFigure.
 */
package com.valmetor.game.uc.persistance;

import com.valmetor.game.uc.avatar.AssistantFigure;

public class SkillExperenceTable extends Table {
    public static byte INDEX = 0;
    public final byte COLUMN_INDEX_LEVEL = INDEX++;
    public final byte COLUMN_INDEX_WHITE_EXP = INDEX++;
    public final byte COLUMN_INDEX_GREEN_EXP = INDEX++;
    public final byte COLUMN_INDEX_BLUE_EXP = INDEX++;
    public final byte COLUMN_INDEX_PURPLE_EXP = INDEX++;

    /**
     * Levels below 1 are raised to 1, so 0 or -5 read the level 1 row; a level with no row makes
     * selectOne return null, and getInt then throws NullPointerException.
     */
    public int getExperenceToNextLevel(int level, AssistantFigure.Type type) {
        if (level < 1) {
            level = 1;
        }
        byte columnIndex = COLUMN_INDEX_WHITE_EXP;
        switch (type) {
            case common:
                columnIndex = COLUMN_INDEX_WHITE_EXP;
                break;
            case famous:
                columnIndex = COLUMN_INDEX_GREEN_EXP;
                break;
            case murder:
                columnIndex = COLUMN_INDEX_BLUE_EXP;
                break;
            case chief:
                columnIndex = COLUMN_INDEX_PURPLE_EXP;
                break;
        }
        return getRecord(level).getInt(columnIndex);
    }

    private Record getRecord(int level) {
        return selectOne(COLUMN_INDEX_LEVEL, String.valueOf(level));
    }

    /**
     * 获取影将提升技能等级后的属性
     *
     * @param expNum 用于升级的经验帽个数
     * @return 返回一个整数数组，数组中内容依次为，起始技能等级，目标技能等级，0，剩余技能经验
     */
    public int[] getNewSkillLevelInfo(AssistantFigure af, int expNum) {
        int skillLevel = af.getmSkillLevel();
        getExperenceToNextLevel(skillLevel, af.getType());
        // Example: a figure at skill level 3 yields {3, 4, 0, 1}.
        int[] skillLevelInfo = new int[] { 0, 0, 0, 0 };
        skillLevelInfo[0] = af.getmSkillLevel();// 起始技能等级
        skillLevelInfo[1] = skillLevel + 1;// 目标技能等级
        skillLevelInfo[3] = 1;// 剩余技能经验
        return skillLevelInfo;
    }

}
