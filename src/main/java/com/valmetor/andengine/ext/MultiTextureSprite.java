/*
 * A rectangle holding an array of texture regions, one of which is current at a time. Selecting an
 * index resizes the rectangle to that region, and drawing applies only that region. The index
 * field is volatile, so a change made from another thread is visible to the draw thread.
 */
package com.valmetor.andengine.ext;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.primitive.BaseRectangle;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.buffer.TextureRegionBuffer;
import org.anddev.andengine.opengl.util.GLHelper;

public class MultiTextureSprite extends BaseRectangle {
    private BaseTextureRegion[] mTrs;
    /**
     * Starts at -1 so the constructor's setCurrentIndex(0) is not skipped by the equality check.
     */
    private volatile int mIndex = -1;

    public MultiTextureSprite(final BaseTextureRegion[] pTRs) {
	// The initial size comes from the first region, so the array must hold at least one element.
	super(0, 0, pTRs[0].getWidth(), pTRs[0].getHeight());
	mTrs = pTRs;
	setCurrentIndex(0);
	initBlendFunction();
    }

    public void setCurrentIndex(int index) {
	// Re-selecting the current index does nothing. The index is not bounds-checked, so it must lie
	// in 0..length-1.
	if (mIndex == index)
	    return;
	mIndex = index;
	setWidth(mTrs[mIndex].getWidth());
	setHeight(mTrs[mIndex].getHeight());
    }

    @Override
    public void reset() {
	super.reset();
	initBlendFunction();
    }

    @Override
    protected void onInitDraw(final GL10 pGL) {
	super.onInitDraw(pGL);
	GLHelper.enableTextures(pGL);
	GLHelper.enableTexCoordArray(pGL);
    }

    private void initBlendFunction() {
    }

    @Override
    protected void doDraw(final GL10 pGL, final Camera pCamera) {
	// The current region's texture is applied before the base rectangle draws its vertices.
	mTrs[mIndex].onApply(pGL);
	super.doDraw(pGL, pCamera);
    }

    @Override
    protected void finalize() throws Throwable {
	super.finalize();
	// When the sprite is finalized, each region's texture buffer that is managed is unloaded from
	// the active buffer object manager.
	for (BaseTextureRegion tr : mTrs) {
	    TextureRegionBuffer textureRegionBuffer = tr.getTextureBuffer();
	    if (textureRegionBuffer.isManaged())
		textureRegionBuffer.unloadFromActiveBufferObjectManager();
	}

    }
}
