/*
 * Holds the player's equipment and building image names in two lists, logging each add and delete.
 * The getters return read-only views, so all changes go through the add and delete methods.
 * Indexes come from list position, so they shift after a delete.
 */
package com.valmetor.game.uc.item;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.avatar.Equip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GamePackage {
    private static final String TAG = "GamePackage";
    private List<Equip> mEquips;//装备的包容器
    private List<String> mBuildingPng;//建筑图片容器
    public GamePackage(){
        mEquips = new ArrayList<Equip>();
        mBuildingPng = new ArrayList<String>();
    }
    
    public List<String> getBuildingPng(){
        return Collections.unmodifiableList(mBuildingPng);
    }
    public boolean deleteBuildingPng(String png){
    	AndLog.d(TAG,"删除建筑"+png);
    	// Removes only the first equal name and returns false when there is none.
    	return mBuildingPng.remove(png);
    }
    public void addBuildingPng(String png){
    	AndLog.d(TAG,"增加装备"+png);
    	mBuildingPng.add(png);
    }
    public List<Equip> getEqiups(){
        return Collections.unmodifiableList(mEquips);
    }
    public short getBuildingPngindex(String png){
        // Gives -1 when the name is absent. The cast to short wraps indexes above 32767 to
        // negative values.
        return (short) mBuildingPng.indexOf(png);
    }
    public boolean deleteEquip(Equip equip){
    	AndLog.d(TAG,"删除装备 "+equip);
        // Matching uses Equip.equals, and only the first match is removed.
        return mEquips.remove(equip);
    }
    public void addEquip(Equip equip){
    	AndLog.d(TAG,"添加装备 "+equip);
    	mEquips.add(equip);
       
    }
    
    public short getEquipIndex(Equip equip){
        return (short) mEquips.indexOf(equip);
    }
    
}
