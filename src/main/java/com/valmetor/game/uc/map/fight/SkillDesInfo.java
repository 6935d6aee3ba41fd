/*
 * Renders a skill description as a row of image glyphs rather than font text. Each character is
 * mapped to a tile of a 5x3 character sheet, a tile of a 10x1 digit sheet, or a separate percent
 * image, and may be followed by an exclamation image. The glyphs are laid side by side, optionally
 * rotated and stepped upward for a slanted look. Width accumulates across glyphs, and setAlpha
 * pushes transparency down to every child.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.game.uc.GameContext;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**技能描述类*/
public class SkillDesInfo extends Entity {
	/**技能描述汉字*/
	private final String[] DESTEXT = { "命", "敌", "我", "兵", "将", "防", "生", "攻",
			"击", "士", "武", "方", "御", "+", "-", "!", "%" };
	/**
	 * Width grows with every setSkillDes call and is never reset, so calling it twice adds to the
	 * old width.
	 */
	private float width;
	private float height;
	
	public SkillDesInfo(String des){
		setSkillDes(des);
	}
	/**
	 * 
	 * @param des 描述
	 * @param hasExclamation 是否要感叹号
	 */
	public SkillDesInfo(String des,boolean hasExclamation){
		setSkillDes(des,hasExclamation);
	}
	public SkillDesInfo(String des,boolean hasExclamation, boolean isItalic){
		setSkillDes(des,hasExclamation, isItalic);
	}
	
	/**
	 * ！有感叹号结尾！
	 * 设置技能描述文本
	 * @param des 描述
	 */
	public void setSkillDes(String des) {
		setSkillDes(des,true);
	}
	
	/**
	 * 设置技能描述文本
	 * @param des 描述
	 * @param hasExclamation 是否有感叹号
	 */
	public void setSkillDes(String des,boolean hasExclamation) {
		setSkillDes(des,hasExclamation,true);
	}
	
	/**
	 * 设置技能描述文本
	 * @param des 描述
	 * @param hasExclamation 是否有感叹号
	 * @param isItalic 是否是斜体效果
	 */
	public void setSkillDes(String des,boolean hasExclamation, boolean isItalic) {
		// The row height is the exclamation image's height if one is appended, and otherwise the
		// percent image's height.
		if (hasExclamation) {
			height = getExclamation().getHeight();
		}else{
			height = getPercentRegion().getHeight();
		}
		int countLen = 0;//描述文字的宽度
		int countHeight = 0;//描述文字的高度
		// Each character becomes its own sprite. A character that getSprite cannot map yields
		// null, so descriptions must use only the mapped characters.
		for (int i = 0; i < des.length(); i++) {
			String temp = des.substring(i, i + 1);
			BaseSprite singleText = getSprite(temp);
			//斜体
			if(isItalic){
				singleText.setPosition(countLen, countHeight);
				singleText.setRotation(-10);
				countHeight-=5;
			}else{
				// Upright glyphs are vertically centred in the row height. For example, a 20-high
				// glyph in a 30-high row gets y = 5.
				singleText.setPosition(countLen, (this.height-singleText.getHeight())/2);
			}
			countLen += (singleText.getWidth());
			attachChild(singleText);
			this.width+=singleText.getWidth();
		}
		if (hasExclamation) {
			BaseSprite singleText = new Sprite(0,0,getExclamation());
			// The exclamation sits 20 units past the last glyph. Its bottom aligns with the
			// character tile height offset by the accumulated slant, so after three slanted glyphs
			// (countHeight -15) it rises by 15.
			singleText.setPosition(countLen+20, this.getTextRegion().getTileHeight()+countHeight-singleText.getHeight());
			attachChild(singleText);
			this.width+=singleText.getWidth();
		}
	}

	private BaseSprite getSprite(String str) {
		// The last table entry, "%", is drawn from its own image, not from a sheet tile.
		if(!str.equals(DESTEXT[DESTEXT.length-1])){
			int index = -1;
			// The loop stops before the last two entries, so it searches indexes 0 to 14, matching
			// the 15 tiles of the 5x3 sheet. "!" is never found here.
			for (int i = 0; i < DESTEXT.length-2; i++) {
				if (str.equals(DESTEXT[i])) {
					index = i;
					TiledTextureRegion region = getTextRegion();
					// The tile index is set on the region before the sprite is built, so the new
					// sprite shows that tile.
					region.setCurrentTileIndex(index);
					TiledSprite text = new TiledSprite(0,0,region);
					return text;
					
				}
			}
			//在汉字中没有找到则查找是否为数字
			if (index == -1) {
				// Digits 0 to 9 map directly to the 10 tiles of the digit sheet. Anything else
				// falls through to null.
				for (int i = 0; i < 10; i++) {
					if (str.equals(String.valueOf(i))) {
						index = i;
						TiledTextureRegion region = getNumberRegion();
						region.setCurrentTileIndex(index);
						TiledSprite text = new TiledSprite(0,0,region);
						return text;
					}
				}
				return null;
			}
			return null;
		}else{//百分号
			Sprite text = new Sprite(0,0,getPercentRegion());
			return text;
		}
		
	}

	private TiledTextureRegion getTextRegion() {
		return GameContext.getResourceFacade().getTileTextureRegion(
				"zd001011.png", 5, 3);
	}

	private TiledTextureRegion getNumberRegion() {
		return GameContext.getResourceFacade().getTileTextureRegion(
				"zd001012.png", 10, 1);
	}
	
	private TextureRegion getPercentRegion(){
		return GameContext.getResourceFacade().getTextureRegion(
				"zd001014.png");
	}
	
	private TextureRegion getExclamation() {
		return GameContext.getResourceFacade().getTextureRegion(
		"zd001013.png");
	}
	
	public float getWidth() {
		return this.width;
	}

	public float getHegiht(){
		return this.height;
	}

	@Override
	public void setAlpha(float pAlpha) {
		super.setAlpha(pAlpha);
		// Each glyph is a separate child, so the alpha must be applied to every child for the
		// whole description to fade.
		for (int i = 0; i < mChildren.size(); i++) {
			IEntity child = mChildren.get(i);
			child.setAlpha(pAlpha);
		}
	}
}
