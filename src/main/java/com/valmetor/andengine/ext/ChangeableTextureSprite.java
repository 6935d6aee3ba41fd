/*
 * A textured rectangle whose texture region can be swapped at runtime; each swap resizes the
 * rectangle to match the new region. Drawing applies the current region's texture before the base
 * rectangle draws its vertices. With a null region the size drops to 0x0 and no region is applied.
 */
package com.valmetor.andengine.ext;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.primitive.BaseRectangle;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;

public class ChangeableTextureSprite extends BaseRectangle {

	protected BaseTextureRegion mTextureRegion;

	public ChangeableTextureSprite() {
		super(0.0f, 0.0f, 0.0f, 0.0f);
	}

	public void setTextureRegion(BaseTextureRegion baseTextureRegion) {
		this.mTextureRegion = baseTextureRegion;
		if (baseTextureRegion != null) {
			float height;
			float width;
			// A tiled region is sized by a single tile rather than the whole sheet, so the
			// rectangle shows one frame.
			if (baseTextureRegion instanceof TiledTextureRegion) {
				width = ((TiledTextureRegion) baseTextureRegion).getTileWidth();
				height = ((TiledTextureRegion) baseTextureRegion).getTileHeight();
			} else {
				width = baseTextureRegion.getWidth();
				height = baseTextureRegion.getHeight();
			}
			this.setWidth(width);
			this.setHeight(height);
		} else {
			// Clearing the region also collapses the rectangle so it covers no area.
			this.setWidth(0.0f);
			this.setHeight(0.0f);
		}
	}

	public BaseTextureRegion getTextureRegion() {
		return mTextureRegion;
	}

	@Override
	protected void onInitDraw(final GL10 pGL) {
		super.onInitDraw(pGL);
		// Texturing and the texture-coordinate array are switched on for every draw of this shape,
		// because the base rectangle only sets up vertex state.
		GLHelper.enableTextures(pGL);
		GLHelper.enableTexCoordArray(pGL);
	}

	@Override
	protected void doDraw(final GL10 pGL, final Camera pCamera) {
		if (mTextureRegion != null) {
			// The region must be applied before super.doDraw, so its texture and coordinates are
			// in place when the vertices are drawn.
			mTextureRegion.onApply(pGL);
		}

		super.doDraw(pGL, pCamera);
	}

}
