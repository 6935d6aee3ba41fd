/*
 * Turns AnimationData into drawable sprites and renders its frames with OpenGL. Construction loads
 * one texture region per image through the TextureFactory, then cuts one Module per data module
 * out of those regions. drawAnimationFrame maps an animation's frame index to a frame id, and
 * drawFrame places each of that frame's modules by offset, rotation and mirror bits, with the
 * whole-animator flips on top. Modules are shared by every frame that uses them, so their flip
 * flags are restored after each module is drawn.
 */
package com.valmetor.andengine.ext.animator;

import com.valmetor.andengine.ext.AndLog;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Animator {
	private final String TAG="Animator";
	/**
	 * 图片目录
	 */
	private final String TEXTURE_DIR = "";
	
	/**
	 * Bit flags in the value from getFModuleMirror: 2 flips horizontally, 1 vertically, so 3 flips
	 * both.
	 */
	public final byte MIRROR_HORI = 2; // flipped horizontally
	public final byte MIRROR_VER = 1; // flipped vertically
	
	private AnimationData mParser;
	private TextureFactory mTFactory;
	/**
	 * Indexed by the module id that getFModuleID returns; mTexture is indexed by getModuleImage.
	 */
	private Module[] mModules;
	private BaseTextureRegion[] mTexture;
	
	private boolean mFlippedHorizontal;
	private boolean mFlippedVertical;
	
	/**
	 * When non-empty, this single image replaces the parser's image list, so every module must
	 * then name image 0.
	 */
	private String realAniName="";
	
	public Animator(AnimationData parser, TextureFactory textureFactory) throws TextureNotFoundException{
		mParser = parser;
		mTFactory = textureFactory;
		load(realAniName);
	}
	
	public Animator(AnimationData parser, TextureFactory textureFactory,String realAniName) throws TextureNotFoundException{
		mParser = parser;
		mTFactory = textureFactory;
		this.realAniName=realAniName;
		load(realAniName);
	}
	
	 public AnimationData getmParser() {
		return mParser;
	}

	/**
	 * Textures must load first, because loadModule cuts its regions out of mTexture.
	 */
	private void load(String realAniName) throws TextureNotFoundException {
		loadTexture(realAniName);
		loadModule();
	}
	
	private void loadTexture(String realAniName) throws TextureNotFoundException {
		String[] images=new String[1];
		if(!"".equals(realAniName))
			images[0]=realAniName;
		else
			images = mParser.getImageID();
        mTexture = new BaseTextureRegion[images.length];
        for (int i = 0; i < images.length; i++) {
            String textureID = images[i];
            textureID=handlerImageID(textureID);
            mTexture[i] = mTFactory.getTextureRegion(textureID);
            // A missing region is logged and then thrown.
            if(mTexture[i]==null){
            	AndLog.e(TAG, "loadTexture() error ---mTexture[i] "+mTexture[i]+":"+textureID);
            	throw new TextureNotFoundException(textureID);
            }
        }
	}

	/**
	 * Adds TEXTURE_DIR in front when absent and .png at the end when absent; a null id throws from
	 * startsWith.
	 */
	private String handlerImageID(String imageID) {
		if (!imageID.startsWith(TEXTURE_DIR)) {
			imageID = TEXTURE_DIR + imageID;
		}
		if (!imageID.endsWith(".png")) {
			imageID += ".png";
		}
		return imageID;
	}
	
	private void loadModule(){
		// Module rectangles are relative to their image, so the image region's own texture
		// position is added: a region at (64, 0) and a 32x32 module at (10, 5) yield a 32x32
		// region at (74, 5) on the same texture.
		TextureRegion[] trs = new TextureRegion[mParser.getModuleCount()];
		mModules = new Module[trs.length];
        for (int i = 0; i < trs.length; i++) {
        	int mx = mParser.getModuleX(i);
        	int my = mParser.getModuleY(i);
        	int w = mParser.getModuleW(i);
        	int h = mParser.getModuleH(i);
        	int imageIndex = mParser.getModuleImage(i);
        	trs[i] = new TextureRegion(mTexture[imageIndex].getTexture(), mTexture[imageIndex].getTexturePositionX() + mx, mTexture[imageIndex].getTexturePositionY() + my, w, h);
            mModules[i] = new Module(trs[i]);
        }
	}
	
	public void drawAnimationFrame(GL10 gl, int animationIndex,int framIndex, int x, int y) {
		int frameID=mParser.getAFrameID(animationIndex, framIndex);
		drawFrame(gl, frameID, x, y);
    }

	public void drawFrame(GL10 gl, int frameID, int x, int y) {
		// The push and pop keep the frame's translation from leaking into later drawing; module
		// positions below are relative to it.
		gl.glPushMatrix();
        gl.glTranslatef(x-25, y+15, 0f);
        int moduleCount = mParser.getFModuleCount(frameID);
        for (int i = 0; i < moduleCount; i++) {
        	int offsetx = mParser.getFModuleX(frameID, i);
        	int offsety = mParser.getFModuleY(frameID, i);
        	int moduleID = mParser.getFModuleID(frameID, i);
        	mParser.getFModuleRotationX(frameID, i);
        	mParser.getFModuleRotationY(frameID, i);
        	float rotate = mParser.getFModuleRotation(frameID, i);
        	int mirror = mParser.getFModuleMirror(frameID, i);
        	mParser.getFModuleScale(frameID, i);
        	Module module = mModules[moduleID];
        	
        	/**
        	 * 记录原始翻转，设置翻转
        	 * 
        	 */
        	boolean rawFlippedVertical=module.getTextureRegion().isFlippedVertical();
        	boolean rawFlippedHorizontal=module.getTextureRegion().isFlippedHorizontal();
        	
            // Mirror 3 sets both flips and 0 clears both; each flag is set both ways so only this
            // module's own bits decide it.
            if ((mirror & MIRROR_VER) != 0) {
            	module.setFlippedVertical(true);
            }else{
            	module.setFlippedVertical(false);
            }
            
            if ((mirror & MIRROR_HORI) != 0) {
            	module.setFlippedHorizontal(true);
            }else{
            	module.setFlippedHorizontal(false);
            }
            /**
             * 翻转角度
             * 翻转偏移
             */
            if(mFlippedHorizontal){
            	module.setFlippedHorizontal((mirror & MIRROR_HORI) == 0);
            	double arc=Math.PI/180*rotate;
            	double sin=Math.sin(arc);
            	double cos=Math.cos(arc);
            	module.setPosition(-offsetx-(int)(module.getWidth()*cos), (int)(module.getWidth()*sin)+offsety); 
            	
            	module.setRotation(-rotate);
            }else{
            	module.setPosition(offsetx, offsety); 
            	module.setRotation(rotate);
            }
            // Mirrors the placement above across y = 0: the rotated bottom-left corner becomes the
            // top-left one, and the rotation turns the other way.
            if(mFlippedVertical){
            	module.setFlippedVertical((mirror & MIRROR_VER) == 0);
            	double arc=Math.PI/180*module.getRotation();
            	module.setPosition(module.getX()-(int)(module.getHeight()*Math.sin(arc)), -module.getY()-(int)(module.getHeight()*Math.cos(arc)));
            	module.setRotation(-module.getRotation());
            }
            
            // Rotation pivots on the module's top-left corner, which the sine and cosine offsets
            // above assume.
            module.setRotationCenter(0, 0);
            module.onDraw(gl, null);
            
            /**
             * 恢复原始值
             */
            module.setFlippedHorizontal(rawFlippedHorizontal);
            module.setFlippedVertical(rawFlippedVertical);
        }
        gl.glPopMatrix();
	}
	 
	
	/**
	 * Durations come back in the units of getDuration; Animation scales them by 1,000,000 into
	 * nanoseconds.
	 */
	public long[] getAnimationDurations(int animationID) {
		int count = mParser.getAFrameCount(animationID);
		long[] durations = new long[count];
		for (int i = 0; i < durations.length; i++) {
			durations[i] = mParser.getDuration(animationID, i);
		}
        return durations;
	}
    
    public int getFrameCount(int animationID) {
		return mParser.getAFrameCount(animationID);
	}

    public int getAnimationCount() {
		return mParser.getAnimationCount();
	}
    
    /**
     * Color, alpha, reset and blend calls apply to every module, so they change every frame drawn
     * by this Animator.
     */
    public void setAlpha(float alpha){
    	for(Module m:mModules){
    		m.setAlpha(alpha);
    	}
    }
    
    public void setColor(float pRed, float pGreen, float pBlue, float pAlpha){
    	for(Module m:mModules){
    		m.setColor(pRed, pGreen, pBlue, pAlpha);
    	}
    }
    
    public void resetColor(){
    	for(Module m:mModules){
    		m.reset();
    	}
    }

	public boolean isFlippedVertical() {
		return mFlippedVertical;
	}

	public void setFlippedVertical(boolean mFlippedVertical) {
		this.mFlippedVertical = mFlippedVertical;
	}

	public boolean isFlippedHorizontal() {
		return mFlippedHorizontal;
	}

	public void setFlippedHorizontal(boolean mFlippedHorizontal) {
		this.mFlippedHorizontal = mFlippedHorizontal;
	}
	
	
	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
		for(Module module:mModules){
			module.setBlendFunction(pSourceBlendFunction, pDestinationBlendFunction);
		}
	}



	/**
	 * Supplies a region for each image id after the prefix and .png suffix are applied; returning
	 * null makes loadTexture throw.
	 */
	public interface TextureFactory {
        public BaseTextureRegion getTextureRegion(final String textureID);
    }
	
	/**
	 * Carries the image id that failed to resolve, with prefix and suffix already applied.
	 */
	public static class TextureNotFoundException extends Exception {
		private static final long serialVersionUID = -9023525795114804366L;
		
		private final String mTextureID;
		
		public TextureNotFoundException(final String textureID) {
			this.mTextureID = textureID;
		}
		
		public String getTextureID() {
			return mTextureID;
		}
		
	}
	

	
}
