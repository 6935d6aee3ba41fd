/*
 * A static helper that builds a new EquippedThumbnails for the given equip on each call.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.game.uc.avatar.Equip;

public class ThumbnailsFactory{
	
	public static EquippedThumbnails ctraseEquipEquippedThumbnails(Equip pEquip){
		EquippedThumbnails pEquippedThumbnails;
		pEquippedThumbnails = new EquippedThumbnails(pEquip);
		return pEquippedThumbnails;
	}
}
