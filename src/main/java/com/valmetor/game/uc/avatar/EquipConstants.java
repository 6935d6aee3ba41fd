/*
 * Shared codes for equipment: usage markers, record states, rarity grades, attribute types and
 * part positions. Equip compares its type, attribute and rarity fields against these values.
 */
package com.valmetor.game.uc.avatar;

public class EquipConstants {
    public final static byte USEING = 1;
    public final static int NOT_USEING = 10000;

    public final static byte STATE_NORMAL = 0; // 通常
    public final static byte STATE_NEW = 1; // 新装备
    public final static byte STATE_UPDATE = 2; // 更新
    public final static byte STATE_DELETE = 3; // 删除

    /**
     * The same numbers as the rarity cases in Equip's experience ratio and minimum.
     */
    public final static byte RARE_1 = 1; 
    public final static byte RARE_2 = 2; 
    public final static byte RARE_3 = 3; 
    public final static byte RARE_4 = 4; 

    /**
     * Attribute code n fills slot n - 1 of the array from getSyntheticPropertys.
     */
    public final static byte ATTRIB_TYPE_ATK = 1;
    public final static byte ATTRIB_TYPE_DEF = 2;
    public final static byte ATTRIB_TYPE_HP = 3;
    public final static byte ATTRIB_TYPE_ARMY = 4;
    public final static byte ATTRIB_TYPE_XIANGONG = 5;

    /**
     * Part codes read by Equip.getPosition; the POSITION_ constants below repeat the same values 0
     * to 7.
     */
    public final static byte HEAD = 0;
    public final static byte BODY = 1;
    public final static byte HORSE = 2;
    public final static byte WEAPON = 3;
    public final static byte HAIR = 4;
    public final static byte EYE = 5;
    public final static byte MOUTH = 6;
    public final static byte EYEBROW = 7;
    
    public final static byte POSITION_HEAD = 0;
    public final static byte POSITION_BODY = 1;
    public final static byte POSITION_HORSE = 2;
    public final static byte POSITION_WEAPON = 3;
    public final static byte POSITION_HAIR = 4;
    public final static byte POSITION_EYE = 5;
    public final static byte POSITION_MOUTH = 6;
    public final static byte POSITION_EYEBROW = 7;
}
