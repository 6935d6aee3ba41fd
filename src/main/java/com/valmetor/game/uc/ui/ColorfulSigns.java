/*
 * Renders an integer as a row of digit sprites whose textures are named from a prefix plus the
 * digit, e.g. prefix + "7.png". setNumber first returns the previous sprites to per-digit pools
 * held by soft references. It then takes each digit's sprite from its pool or builds a new one,
 * lays them left to right and sizes the container to fit. Static one-shot flags, shared by every
 * instance, make the next sprite built for an empty pool use a symbol texture instead, and each
 * flag is cleared once used. doDraw draws the current row.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.myext.AndView;

/**
 * 根据组件中的数字与图片名称，显示不同的效果。
 */

public class ColorfulSigns extends AndviewContainer {
	
	/**
	 * Set these before setNumber. The first digit whose pool is empty consumes the first set flag,
	 * in the order colon, left bracket, percent, right bracket, plus, gang.
	 */
	private static boolean mIfShowPlus = false;
	private static boolean mIfShowPercent = false;
	private static boolean mIfShowLeftBracket = false;
	private static boolean mIfShowRightBracket = false;
	private static boolean mIfShowColon = false;      ///< 冒号
	private static boolean mIfShowGang = false;
	
	/**
	 * Per-digit pools of idle sprites; soft references let the collector reclaim them, and a
	 * cleared reference leads to a freshly built sprite.
	 */
	private ArrayList<SoftReference<Sprite>> mNum0 = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNum1 = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNum2 = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNum3 = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNum4 = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNum5 = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNum6 = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNum7 = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNum8 = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNum9 = new ArrayList<SoftReference<Sprite>>();
	
	/**
	 * Looked up for digit 0 while the matching flag is set; freeNumberLists never adds to them.
	 */
	private ArrayList<SoftReference<Sprite>> mNumPercent = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNumLeftBracket = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNumRightBracket = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNumPlus = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNumColon = new ArrayList<SoftReference<Sprite>>();
	private ArrayList<SoftReference<Sprite>> mNumGang = new ArrayList<SoftReference<Sprite>>();   
	
	/**
	 * Sprites of the current number in display order; an index matches the digit position after
	 * any minus sign.
	 */
	private ArrayList<Sprite> mNumbers = new ArrayList<Sprite>();
	/**
	 * Symbol sprites built for the current number; they are dropped rather than pooled.
	 */
	private ArrayList<Sprite> mSymbolSprites = new ArrayList<Sprite>();
	
	private String mNumPngNameString = "jm_equipmentlv_";
	private int mNumber = 0;
	
	private ResourceFacade mResource = GameContext.mResourceFacade;
	
	
	public static void setIfShowPlus(boolean ifShowPlus) {
		mIfShowPlus = ifShowPlus;
	}

	public static void setIfShowPercent(boolean ShowPercent) {
		mIfShowPercent = ShowPercent;
	}


	public static void setIfShowLeftBracket(boolean ShowLeftBracket) {
		mIfShowLeftBracket = ShowLeftBracket;
	}


	public static void setIfShowRightBracket(boolean ShowRightBracket) {
		mIfShowRightBracket = ShowRightBracket;
	}
	
	public static void setIfShowColon(boolean showColon) {
		mIfShowColon = showColon;
	}
	
	public static void setIfShowGang(boolean showGang) {
		mIfShowGang = showGang;
	}
	
	
	/**
	 * 构造函数
	 * 
	 * @param numPngName
	 *            图片名称中，除去数字的部分。数字为从0至9的数字。
	 */
	public ColorfulSigns(String numPngName) {
		super();
		// This calls setNumber(0), so a new instance already shows one digit and has a size.
		setNumPngString(numPngName);
	}

	/**
	 * 设置图片中除数字外的名称
	 * 
	 * @param numPngName
	 */
	private void setNumPngString(String numPngName) {
		mNumPngNameString = numPngName;
		setNumber(mNumber);
	}

	/**
	 * 设置要显示的数字
	 * 
	 * @param number
	 *            输入数字
	 */
	public void setNumber(int number) {
		int xPosition = 0;

		// Must run before mNumber is replaced, since it reads the old value to know which pool
		// each sprite belongs to.
		freeNumberLists();

		mNumber = number;
		// The sign is dropped, so -42 shows as "42". String.valueOf always yields at least one
		// character, so mNumbers is non-empty when the height is read below.
		String lev = String.valueOf(Math.abs(number));
			
		for (int i = 0; i < lev.length(); i++) {
			int tempNum = Integer.parseInt(lev.substring(i, i + 1));
			Sprite sprite = getNumberSprite(tempNum);
				
		    sprite.setPosition(xPosition,  0);
		    
			// Example: for 305 with sprite widths 10, 12 and 10, the sprites sit at x 0, 10 and
			// 22, and the width becomes 32.
			xPosition += sprite.getWidth();
			mNumbers.add(sprite);
		} 

		setWidth(xPosition);
		// The height comes from the last sprite only.
		setHeight(mNumbers.get(mNumbers.size() - 1).getHeight());		
					
	}


	public int getNumber() {
		return mNumber;
	}

	/**
	 * 返回数字对应的Sprite
	 * 
	 * @param number
	 *            输入数字，必须为0-9
	 * @return 返回数字对应的Sprite
	 */
	private Sprite getNumberSprite(int number) {
		Sprite sprite = null;
		
		// setNumber only passes single digits, so this branch is not reached from it; it uses a
		// fixed texture name that ignores the prefix.
		if (number < 0 || number > 9) {
			sprite = new Sprite(0.0f, 0.0f, mResource.getTextureRegion("jm_equipmentlv_0.png"));

		} else {
			ArrayList<SoftReference<Sprite>> tempArrayList = getListByNum(number);

			if (tempArrayList.size() > 0) {
				SoftReference<Sprite> tempReference = tempArrayList.get(0);
				// Removing the reference hands the sprite to this row, and freeNumberLists returns
				// it later.
				tempArrayList.remove(0);

				if (tempReference != null) {
					if (tempReference.get() == null) {
						sprite = new Sprite(0.0f, 0.0f, mResource
								.getTextureRegion(mNumPngNameString + number
										+ ".png"));
					} else {
						sprite = tempReference.get();
					}
				} else {
					sprite = new Sprite(0.0f, 0.0f, mResource
							.getTextureRegion(mNumPngNameString + number
									+ ".png"));
				} 
			} else { //  没有能用的精灵
				// With the pool empty, the first set flag picks a symbol texture whatever the
				// digit is. Example: with only the percent flag set and empty pools, setNumber(50)
				// shows "%" then "0", because the 5 consumes the flag.
				if (mIfShowColon) {	
	                sprite = new Sprite(0.0f, 0.0f, mResource.getTextureRegion(mNumPngNameString + "oo.png"));
	                mIfShowColon = false;	
				}else if (mIfShowLeftBracket) {
					sprite = new Sprite(0.0f, 0.0f, mResource.getTextureRegion(mNumPngNameString + "(.png"));
					mIfShowLeftBracket = false;
				} else if (mIfShowPercent) {
					sprite = new Sprite(0.0f, 0.0f, mResource.getTextureRegion(mNumPngNameString + "%.png"));
					mIfShowPercent = false;
				} else if (mIfShowRightBracket) {
					sprite = new Sprite(0.0f, 0.0f,  mResource.getTextureRegion(mNumPngNameString + ").png"));
					mIfShowRightBracket = false;
				} else if (mIfShowPlus) {
					sprite = new Sprite(0.0f, 0.0f,  mResource.getTextureRegion( mNumPngNameString +  "+.png"));
					mIfShowPlus = false;
				} else if(mIfShowGang) {
					sprite = new Sprite(0.0f, 0.0f,  mResource.getTextureRegion(mNumPngNameString +  "gang.png"));
					mIfShowGang = false;
				} else {
					// Returned early, so the sprite is not marked as a symbol and goes back to its
					// pool on the next setNumber.
					sprite =  new Sprite(0.0f, 0.0f, mResource.getTextureRegion(mNumPngNameString + number + ".png"));
					return sprite;
				}
				// Recorded so that freeNumberLists drops the sprite instead of pooling it under
				// the digit it replaced.
				mSymbolSprites.add(sprite);
			}
		}
		return sprite;
	}

	/**
	 * 回收Sprite
	 */
	private void freeNumberLists() {
		if( mNumbers.size() >= 1 )
		{
			int startIndex = 0;
			// The old value's string includes the '-', so index 0 is skipped and i - startIndex
			// maps back into mNumbers.
			if ( mNumber < 0) {// 如果是负数
				startIndex = 1;
			}

			String lev = String.valueOf(mNumber);
			for (int i =  startIndex; i < lev.length(); i++) {
				int tempNum = Integer.parseInt(lev.substring(i, i + 1));
				Sprite tempSprite = mNumbers.get(i - startIndex);
				// Zeros go straight to mNum0, so flags already set for the next number cannot
				// route them into a symbol pool.
				if (!mSymbolSprites.contains(tempSprite)) {
					(tempNum == 0 ? mNum0 : getListByNum(tempNum)).add(new SoftReference<Sprite>(tempSprite));
				}
			}

			mNumbers.clear();
			mSymbolSprites.clear();
		}		
	}

	/**
	 * 返回存放Sprite对应的ArrayList
	 * 
	 * @param number
	 *            数字
	 * @return 存放Sprite对应的ArrayList
	 */
	private ArrayList<SoftReference<Sprite>> getListByNum(int number) {
		ArrayList<SoftReference<Sprite>> list;
		switch (number) {
		// While a flag is set, digit 0 is looked up in the symbol's list, checked in the same order
		// that symbol creation uses.
		case 0: // 显示冒号，或 0，或 括号，或 加号
			if (mIfShowColon) {
                list = mNumColon;            
            } else if (mIfShowLeftBracket) {
				list = mNumLeftBracket;
			}else if (mIfShowPercent) {
				list = mNumPercent;
			}else if (mIfShowRightBracket) {
				list = mNumRightBracket;
			}else if (mIfShowPlus) {
				list = mNumPlus;
			}else if (mIfShowGang) {
				list = mNumGang;
			} else {
				list = mNum0;
			}
			break;
		case 1:
			list = mNum1;
			break;
		case 2:
			list = mNum2;
			break;
		case 3:
			list = mNum3;
			break;
		case 4:
			list = mNum4;
			break;
		case 5:
			list = mNum5;
			break;
		case 6:
			list = mNum6;
			break;
		case 7:
			list = mNum7;
			break;
		case 8:
			list = mNum8;
			break;
		case 9:
			list = mNum9;
			break;
		default:
			// A fresh empty list means the caller finds no pooled sprite and anything added is
			// discarded.
			list = new ArrayList<SoftReference<Sprite>>();
			break;
		}
		return list;
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		// The digits are drawn before the container's own drawing.
		for (AndView sprite : mNumbers) {
			sprite.onDraw(pGL, pCamera);
		}
		super.doDraw(pGL, pCamera);
	}

}
