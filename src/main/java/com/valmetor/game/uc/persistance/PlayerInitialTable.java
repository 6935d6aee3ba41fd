/*
 * Exposes a player's starting appearance from the first row of its Table, with one getter per
 * part. Each getter reads row 0 afresh and returns the cell text unchanged, without the ".ani"
 * suffix that NpcTable adds.
 */
package com.valmetor.game.uc.persistance;

public class PlayerInitialTable extends Table {
    /**
     * Assigned once at class initialisation, in declaration order: NAME 0, EYE 1, HAIR 2, MOUTH 3,
     * HEAD_WEAR 4, CLOTH 5, HAND_GUARD 6, WEAPON 7, MOUNT 8. Reordering these fields changes which
     * column each getter reads.
     */
    private static byte index = 0;
    private static final byte COLUMN_INDEX_PLAYER_NAME = index++;
    private static final byte COLUMN_INDEX_PLAYER_EYE = index++;
    private static final byte COLUMN_INDEX_PLAYER_HAIR = index++;
    private static final byte COLUMN_INDEX_PLAYER_MOUTH = index++;
    private static final byte COLUMN_INDEX_PLAYER_HEAD_WEAR = index++;
    private static final byte COLUMN_INDEX_PLAYER_CLOTH = index++;
    private static final byte COLUMN_INDEX_PLAYER_HAND_GUARD = index++;
    private static final byte COLUMN_INDEX_PLAYER_WEAPON = index++;
    private static final byte COLUMN_INDEX_PLAYER_MOUNT = index++;
    
    public final String getEye() {
        return getInitialRecord().getString(COLUMN_INDEX_PLAYER_EYE);
    }
    
    public final String getHair() {
        return getInitialRecord().getString(COLUMN_INDEX_PLAYER_HAIR);
    }
    
    public final String getMouth() {
        return getInitialRecord().getString(COLUMN_INDEX_PLAYER_MOUTH);
    }
    
    public final String getHeadwear() {
        return getInitialRecord().getString(COLUMN_INDEX_PLAYER_HEAD_WEAR);
    }
    
    public final String getCloth() {
        return getInitialRecord().getString(COLUMN_INDEX_PLAYER_CLOTH);
    }
    
    public final String getHandguard() {
        return getInitialRecord().getString(COLUMN_INDEX_PLAYER_HAND_GUARD);
    }
    
    public final String getWeapon() {
        return getInitialRecord().getString(COLUMN_INDEX_PLAYER_WEAPON);
    }
    
    public final String getMount() {
        return getInitialRecord().getString(COLUMN_INDEX_PLAYER_MOUNT);
    }
    
    /**
     * Always the first element of getRecords(), so the getters here consult only one row of this
     * table.
     */
    private Record getInitialRecord() {
        return getRecords().get(0);
    }
}
