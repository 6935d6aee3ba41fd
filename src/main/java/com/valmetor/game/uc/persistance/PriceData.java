/*
 * Plain holder for one price entry, with public fields and no behaviour.
 */
package com.valmetor.game.uc.persistance;

public class PriceData {
    public byte type;
    public byte sub_type;
    public String value;
    public int cost_type;
    public int cost;
    public int extra_attribute;
}
