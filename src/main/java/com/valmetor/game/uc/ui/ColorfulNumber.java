/*
 * Renders an integer as a row or column of digit images. Negative values get a minus image in
 * front, and zero and above can optionally get a plus image. setNumber does all the work: it
 * returns the previous digit sprites to per-digit pools, then lays out new ones and resizes the
 * container to fit them. The pools hold soft references, so a recycled sprite is reused while
 * still alive and rebuilt from its texture once the garbage collector has cleared it. Texture
 * names are the prefix given to the constructor, followed by the digit or sign and .png.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.myext.AndView;

public class ColorfulNumber extends AndviewContainer {

	private ResourceFacade mResource;
	/**
	 * There is one pool per digit value from 0 to 9, and each sprite goes back into the pool of
	 * the digit it showed.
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

	private Sprite mPlusSprite;
	private Sprite mSubtractSprite;
	/**
	 * Sprites currently shown, in draw order: an optional sign first, then the digits in reading
	 * order; freeNumberLists relies on this layout.
	 */
	private ArrayList<Sprite> mNumbers = new ArrayList<Sprite>();
	private String mNumPngNameString = "ja_avatarlvno";
	private boolean mIfShowPlus = false;
	private boolean mIsVertical = false;
	private int mNumber = 0;
	
	public ColorfulNumber(String numPngName) {
		
		// The constructor already lays out 0 with plus and vertical off, so flags set later take
		// effect only at the next setNumber.
		mResource = GameContext.mResourceFacade;

		setNumPngString(numPngName); 
	}
	
	public void setIfShowPlus(boolean ifShowPlus) {
		mIfShowPlus = ifShowPlus;
	}
	
	public void setIsVertical(boolean isVertical){
		mIsVertical = isVertical;
	}
	
	private void setNumPngString(String numPngName) {
		mNumPngNameString = numPngName;
		setNumber(mNumber);
	}

	public void setNumber(int number){
		//释放精灵
		freeNumberLists();
		// freeNumberLists has just read the old mNumber to sort sprites into pools, which is why
		// the new value is stored only afterwards.
		mNumber = number;

		if (mIfShowPlus && number >= 0){
			if (mPlusSprite == null) {
				mPlusSprite = new Sprite(0.0f, 0.0f, mResource.getTextureRegion(
						mNumPngNameString + "+.png"));
			}
			mNumbers.add(mPlusSprite);
		}
		if (number < 0){
			if (mSubtractSprite == null) {
				mSubtractSprite = new Sprite(0.0f, 0.0f, mResource
						.getTextureRegion(mNumPngNameString + "-.png"));
			}
			mNumbers.add(mSubtractSprite);
		}
		
		// Digits come from the absolute value, while the sign is handled by the separate sign
		// sprites.
		String lev = String.valueOf(Math.abs(number));
		
		//横向显示
		if(!mIsVertical){
			int xPosition = 0;
			int yPosition = 0;

			// Digits start to the right of the sign. For example, for -25 with a minus sign w
			// wide, the 2 sits at x = w, the 5 follows right after it, and the width becomes w
			// plus both digit widths.
			if (number < 0){
				xPosition += mSubtractSprite.getWidth();
			}
			if (mIfShowPlus && number >= 0){
				xPosition += mPlusSprite.getWidth();
			}
			for (int i = 0;i < lev.length(); i++) {
				int tempNum = Integer.parseInt(lev.substring(i, i+1));
				Sprite sprite = getNumberSprite(tempNum);
				sprite.setPosition(xPosition, yPosition);
				xPosition += sprite.getWidth();
				mNumbers.add(sprite);
			}
			setWidth(xPosition);
			// The last entry is always a digit, because the string of an absolute value is never
			// empty, so the height comes from a digit rather than from the sign.
			setHeight(mNumbers.get(mNumbers.size()-1).getHeight());

			if (number < 0){
				// The sign is centred vertically against the digit height; for example, a 10-high
				// minus beside 30-high digits sits at y = 10.
				mSubtractSprite.setPosition(0, getHeight()/2 - mSubtractSprite.getHeight()/2);
			}
			if (mIfShowPlus && number >= 0){
				mPlusSprite.setPosition(0, getHeight()/2 - mPlusSprite.getHeight()/2);
			}
		}
		//竖向显示
		else{
			//纵坐标
			int yPosition = 0;
			// This is the same layout turned on its side: digits stack downward below the sign,
			// the column takes the last digit's width, and the sign is centred horizontally.
			if(number < 0) {
				yPosition += mSubtractSprite.getHeight();
			}
			if (mIfShowPlus && number >= 0){
				yPosition += mPlusSprite.getHeight();
			}
			for (int i = 0;i < lev.length(); i++) {
				int tempNum = Integer.parseInt(lev.substring(i, i+1));
				Sprite sprite = getNumberSprite(tempNum);
				sprite.setPosition(0, yPosition);
				yPosition += sprite.getHeight();
				
				mNumbers.add(sprite);
			}	
			setHeight(yPosition);
			setWidth(mNumbers.get(mNumbers.size()-1).getWidth());
			
			if (number < 0){
				mSubtractSprite.setPosition(getWidth()/2 - mSubtractSprite.getWidth()/2, 0);
			}
			if (mIfShowPlus && number >= 0){
				mPlusSprite.setPosition(getWidth()/2 - mPlusSprite.getWidth()/2, 0);
			}
		}
	}
	
	public int getNumber() {
		return mNumber;
	}

	private Sprite getNumberSprite(int number){
		Sprite sprite;
		// Out-of-range values get a fresh sprite from a fixed texture instead of the prefix,
		// though setNumber only ever passes single digits.
		if (number < 0 || number > 9){
			sprite = new Sprite(0.0f, 0.0f, mResource
					.getTextureRegion("ja_avatarlvno0.png"));
		}
		else{
			//从各自链表中取出精灵
			ArrayList<SoftReference<Sprite>> tempArrayList = getListByNum(number);
			// Takes the oldest pooled entry; if its soft reference has been cleared, the sprite
			// was collected, so a new one is loaded from the same texture name.
			if (tempArrayList.size() > 0) {
				SoftReference<Sprite> tempReference = tempArrayList.get(0);
				tempArrayList.remove(0);
				//如果引用不为空，但是对象为空，则新建对象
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
			} else {
				sprite = new Sprite(0.0f, 0.0f, mResource
						.getTextureRegion(mNumPngNameString + number + ".png"));
			}
		}
		return sprite;
	}

	
	private void freeNumberLists() {
		if (mNumbers.size() < 1){
			return;
		}
		// 跳过开头的正负号精灵
		int start = 0;
		// The plus sign is recognised by identity and the minus by the old number being negative,
		// so index i plus start lands on the i-th digit sprite.
		if (mPlusSprite != null && mNumbers.get(0) == mPlusSprite){
			start++;
		}
		if (mNumber < 0){
			start++;
		}

		String lev = String.valueOf(Math.abs(mNumber));
		for (int i = 0;i < lev.length(); i++) {
			int index = i + start;
			int tempNum = -1;
			try {
				tempNum = Integer.parseInt(lev.substring(i, i+1));
			} catch(Exception e) {
				AndLog.d("battle", e.getMessage());
			}
			// A digit that failed to parse, or an index past the end of the list, is skipped, and
			// its sprite is dropped rather than pooled.
			if (tempNum != -1 && index < mNumbers.size()) {
				ArrayList<SoftReference<Sprite>> tempArrayList = getListByNum(tempNum);
				tempArrayList.add(new SoftReference<Sprite>(mNumbers.get(index)));
			}
		 }
		mNumbers.clear();
	}

	private ArrayList<SoftReference<Sprite>> getListByNum(int number){
		ArrayList<SoftReference<Sprite>> list = null;
		switch(number) {
			case 0 :  list = mNum0; break;
			case 1 :  list = mNum1; break;
			case 2 :  list = mNum2; break;
			case 3 :  list = mNum3; break;
			case 4 :  list = mNum4; break;
			case 5 :  list = mNum5; break;
			case 6 :  list = mNum6; break;
			case 7 :  list = mNum7; break;
			case 8 :  list = mNum8; break;
			case 9 :  list = mNum9; break;
			// Any other value gets a throwaway list, so adding to it discards the sprite and
			// reading from it finds nothing.
			default : list = new ArrayList<SoftReference<Sprite>>(); 
		}
		return list;
	}


	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		ArrayList<Sprite> drawlist;
		@SuppressWarnings("unchecked")
		ArrayList<Sprite> temp = (ArrayList<Sprite>) mNumbers.clone();
		drawlist = temp;
		for (AndView view : drawlist) {
			view.onDraw(pGL, pCamera);
		}
		super.doDraw(pGL, pCamera);
	}
}
