/*
 * Container that shows one content container clipped to its own rectangle by an OpenGL scissor
 * test. While drawing children, it converts its bounds from scene coordinates to surface pixels,
 * hands them to a Scissor, and undoes the scissor afterwards. Nested viewports use the scissor of
 * the outermost Viewport ancestor. Its stack of rectangles clips each inner rectangle against the
 * outermost one and restores the previous one on exit.
 */
package com.valmetor.andengine.ext.widget;

import android.graphics.Rect;

import com.valmetor.andengine.ext.AndviewContainer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.collision.RectangularShapeCollisionChecker;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.opengl.util.GLHelper;

public class Viewport extends AndviewContainer {

	private static final String TAG = "Viewport";
	protected AndviewContainer mContent;
	private float mSrcWidth = 0;
	private float mSrcHeight = 0;
	private Scissor mScissor = new Scissor();

	public Viewport(float width, float height, AndviewContainer content, boolean touch) {
		super(width, height);
		mSrcWidth = width;
		mSrcHeight = height;
		this.mTouchEventDispacher.setOnAreaTouchTraversalBackToFront();
		setContent(content, touch);
	}

	/**
	 * The old content is detached and unregistered; the new one is attached and registered as a
	 * touch area only when touch is true.
	 */
	public void setContent(AndviewContainer content, boolean touch) {
		if (mContent != null) {
			mContent.detachSelf();
			this.unRegisterTouchArea(mContent);
		}
		if (content != null) {
			mContent = content;
			super.attachChild(mContent);
			if (touch) {
				this.registerTouchArea(mContent);
			}
		}
	}

	@Override
	public void setScaleX(float pScaleX) {
		// The scale overrides change only the stored width and height, relative to the size given
		// at construction, without calling the inherited scaling; 0.5 halves the clip area.
		mWidth = mSrcWidth * pScaleX;
	}

	@Override
	public void setScaleY(float pScaleY) {
		mHeight = mSrcHeight * pScaleY;
	}

	@Override
	public void setScale(float pScale) {
		mWidth = mSrcWidth * pScale;
		mHeight = mSrcHeight * pScale;
	};

	@Override
	public void setScale(float pScaleX, float pScaleY) {
		mWidth = mSrcWidth * pScaleX;
		mHeight = mSrcHeight * pScaleY;
	};

	@Override
	public boolean contains(final float pX, final float pY) {
		return RectangularShapeCollisionChecker.checkContains(this, pX, pY);
	}

	@Override
	public void onManagedDrawChildren(final GL10 pGL, final Camera pCamera) {

		pGL.glPushMatrix();

		float[] sceneCoor = this.convertLocalToSceneCoordinates(0, 0);

		float realFrustumWidth = pCamera.getWidth();
		float realFrustumHeight = pCamera.getHeight();
		float realCameraMinX = pCamera.getMinX();
		float realCameraMinY = pCamera.getMinY();

		int realSurfaceWidth = pCamera.getSurfaceWidth();
		int realSurfaceHeight = pCamera.getSurfaceHeight();

		// Takes the bottom-left corner (y plus height, since scene y grows downward) and maps it
		// to pixels: a camera of 800x480 on a 1600x960 surface puts scene y 250 at pixel 500.
		float[] coord = convertSceneCoordinateToSurface(sceneCoor[0], sceneCoor[1] + this.getHeight(), realCameraMinX, realCameraMinY, realFrustumWidth, realFrustumHeight, realSurfaceWidth, realSurfaceHeight);

		float mFinalLeft = coord[0];
		float mFinalBottom = coord[1];

		float right = mFinalLeft + this.getWidth() / realFrustumWidth * realSurfaceWidth;
		float top = mFinalBottom - this.getHeight() / realFrustumHeight * realSurfaceHeight;
		// GL window y grows upward, so the row is flipped: 960 - 500 = 460 becomes the scissor's
		// bottom edge.
		coord[1] = realSurfaceHeight - coord[1];

		// Width and height scale the same way; in that example a 300-unit-wide viewport is 600
		// pixels wide.
		coord = getParentScissor().applyScissor(pGL, (int) coord[0], (int) coord[1], (int) (this.getWidth() / realFrustumWidth * realSurfaceWidth), (int) (this.getHeight() / realFrustumHeight * realSurfaceHeight));
		pGL.glScissor((int) coord[0], (int) coord[1], (int) coord[2], (int) coord[3]);


		// Children draw between applyScissor and unapplyScissor, which must stay paired because
		// each apply pushes a rectangle that the unapply pops.
		super.onManagedDrawChildren(pGL, pCamera);
		this.getParentScissor().unapplyScissor(pGL);
		pGL.glPopMatrix();

	}


	private float[] convertSceneCoordinateToSurface(float pSceneX, float pSceneY, float realCameraMinX, float realCameraMinY, float realFrustumWidth, float realFrustumHeight, int realSurfaceWidth, int realSurfaceHeight) {
		float xPercent = (pSceneX - realCameraMinX) / realFrustumWidth;
		float yPercent = (pSceneY - realCameraMinY) / realFrustumHeight;

		return new float[] { realSurfaceWidth * xPercent, realSurfaceHeight * yPercent };
	}

	/**
	 * Recurses to the outermost Viewport ancestor and returns its scissor, so a whole nest of
	 * viewports shares one rectangle stack. A viewport with no Viewport ancestor uses its own.
	 */
	public Scissor getParentScissor() {
		IEntity parent = this.getParent();
		while (parent != null) {
			if ((parent instanceof Viewport)) {
				return ((Viewport) parent).getParentScissor();
			}
			parent = parent.getParent();
		}

		return mScissor;
	}

	public Scissor getScissor() {
		return mScissor;
	}

	private final static class Scissor {
		/**
		 * Holds GL window pixels, with the bottom edge in the bottom field and bottom minus height
		 * in top. Entry 0 is the outermost viewport's area.
		 */
		List<Rect> mRectList = new ArrayList<Rect>();

		public float[] applyScissor(GL10 pGL, int pLeft, int pBottom, int pWidth, int pHeight) {
			GLHelper.enableScissorTest(pGL);

			float[] answer = new float[] { pLeft, pBottom, pWidth, pHeight };

			boolean needToClip = false;

			Rect thisRect = new Rect(pLeft, pBottom - pHeight, pLeft + pWidth, pBottom);

			// The first rectangle is used unclipped. Later ones are clipped against entry 0 only,
			// not against the rectangle just below them.
			if (mRectList.size() == 0) {
				mRectList.add(thisRect);
			} else {
				needToClip = true;
			}

			if (needToClip) {
				// clip against the outermost scissor rectangle
				Rect tRect = new Rect(thisRect);
				Rect targetRect = mRectList.get(0);

				// left & right
				if (tRect.right >= targetRect.left && tRect.left <= targetRect.right) {
					// Trims the part past the outer edges: inner left -50 with width 200, against
					// outer left 0, gives left 0 and width 150. No overlap gives width 0.
					if (tRect.left < targetRect.left) {
						answer[0] = targetRect.left;
						answer[2] = tRect.left + pWidth - targetRect.left;
					}
					if (tRect.right > targetRect.right) {
						answer[2] = targetRect.right - answer[0];
					}
				} else {
					answer[2] = 0;
				}

				// top & bottom
				if (tRect.bottom <= targetRect.bottom + targetRect.height() && tRect.bottom + pHeight >= targetRect.bottom) {
					if (tRect.bottom < targetRect.bottom) {
						answer[1] = targetRect.bottom;
						answer[3] = pHeight - (targetRect.bottom - tRect.bottom);
					}

					if (tRect.bottom + pHeight > targetRect.bottom + targetRect.height()) {
						answer[3] = targetRect.bottom + targetRect.height() - answer[1];
					}
				} else {
					answer[3] = 0;
				}

				Rect tempRect = new Rect((int) answer[0], (int) (answer[1] - answer[3]), (int) (answer[0] + answer[2]), (int) answer[1]);
				mRectList.add(tempRect);
			}

			return answer;
		}

		public void unapplyScissor(GL10 pGL) {
			GLHelper.disableScissorTest(pGL);

			// Pops this viewport's rectangle. If an outer one remains, scissoring is turned back
			// on with it, and its top field plus its height gives back the stored bottom edge.
			Rect removedRect = mRectList.remove(mRectList.size() - 1);
			if (mRectList.size() > 0) {
				Rect previousRect = mRectList.get(mRectList.size() - 1);
				GLHelper.enableScissorTest(pGL);
				pGL.glScissor(previousRect.left, previousRect.top + previousRect.height(), previousRect.width(), previousRect.height());
			}
		}

	}

}
