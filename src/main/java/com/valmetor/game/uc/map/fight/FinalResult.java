/*
 * Builds a horizontal banner of character tiles cut from one tiled texture, with one tile for each
 * character of the result text. The byte constructor turns a result code into a two-character
 * word, while the string constructor takes the text directly. Both place the tiles and then size
 * the container to fit them.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;

import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * 战斗最终结果
 */
public class FinalResult extends AndviewContainer {
    private TiledTextureRegion mResultRegion;
    /**
     * Each character's position in this array is its tile index in the texture.
     */
    private final String[] mStrResult = {"胜", "完", "大", "败", "乐", "战", "险"};
    private int mLength;
    public FinalResult(byte byResult){
        String strResult = getStringResult(byResult);
        mResultRegion = getRegion();     
        mLength = strResult.length();
        addSprite(strResult);           
        
        setSize();
    }
    public FinalResult(String strResult){
        mResultRegion = getRegion();     
        mLength = strResult.length();
        addSprite(strResult);           
        
        setSize();
    }
    /**
     * 添加文字精灵
     */
    private void addSprite(String strResult){
        TiledSprite tempSprite;       
        int startX = 0;
        // Tiles sit edge to edge. With tile width w, a two-character word puts its tiles at x = 0
        // and x = w.
        for(int i = 0; i < mLength; i++){
            tempSprite = getSingleSprite(strResult.substring(i, i + 1));
            tempSprite.setPosition(startX, 0);
            startX += mResultRegion.getTileWidth();
            attachChild(tempSprite);
        }
    }
    
    private String getStringResult(byte byResult){
        String strResult = null;
        // Codes 0 to 5 each map to a two-character word, and code 2 gives the defeat word.
        switch(byResult){
            case 0:
                strResult = "完胜";
                break;
            case 1:
                strResult = "战胜";
                break;
            case 2:
                strResult = "战败";
                break;
            case 3:
                strResult = "险胜";
                break;
            case 4:
                strResult = "大胜";
                break;
            case 5:
                strResult = "乐胜";
                break;
        }        
        return strResult;
    }
    
    private TiledSprite getSingleSprite(String strSingle){
        TiledTextureRegion singleRegion = getRegion(); 
        // The tile index is set on the region before the sprite is built from it.
        singleRegion.setCurrentTileIndex(getIndex(strSingle));
        TiledSprite singleSprite = new TiledSprite(0, 0, singleRegion);
        return singleSprite;
    }
    
    private int getIndex(String strSingle){
        // Returns the position of the first matching entry in mStrResult; for example, the
        // character at position 3 yields index 3.
        int index = 0;
        for(String temp : mStrResult){
            if(strSingle.equals(temp)){
                break;
            }
            index++;
        }
        return index;
    }
    
    private TiledTextureRegion getRegion(){
        return GameContext.getResourceFacade().getTileTextureRegion("zd001008.png", 4, 2);
    }
    
    private void setSize(){
        // The width spans every tile in the row and the height is one tile.
        mWidth = mResultRegion.getTileWidth() * mLength;
        mHeight = mResultRegion.getTileHeight();
    }
}
