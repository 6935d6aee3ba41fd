/*
 * Draws a content container clipped to this widget's on-screen rectangle with the OpenGL scissor
 * test, and passes updates and, optionally, touches on to that content. doDraw converts the
 * widget's scene origin to surface pixels and asks the Scissor of the outermost enclosing
 * ViewportStatic to intersect the new box with the first one on its stack. It then draws the
 * content, pops the stack and restores the previous clip. The scale setters resize the widget from
 * its construction size instead of scaling it, so the clip region follows them.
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

/**
 * 内容为静态的 Viewport，绘制时按自身区域裁剪内容。
 */
public class ViewportStatic extends AndviewContainer {
	/**
	 * Container drawn and updated by this viewport; doDraw and onManagedUpdate dereference it, so
	 * it must be set before the first frame.
	 */
	protected AndviewContainer mContent;
	/**
	 * Size given at construction; the scale setters multiply this rather than the current size, so
	 * repeated calls do not compound.
	 */
	private float mSrcWidth = 0;
	private float mSrcHeight = 0;
	/**
	 * Clip stack owned by this viewport, used only when no ancestor is a ViewportStatic.
	 */
	private Scissor mScissor = new Scissor();

	public ViewportStatic(float pWidth, float pHeight, AndviewContainer content, boolean need_ontouch) {
		super(pWidth, pHeight);
		mSrcWidth = pWidth;
		mSrcHeight = pHeight;

		mTouchEventDispacher.setOnAreaTouchTraversalBackToFront();
		setContent(content, need_ontouch);
	}

	public void setContent(AndviewContainer pContent, boolean need_ontouch) {
		// The previous content is unregistered first so the replaced container stops receiving
		// touches; a null pContent still unregisters it but leaves mContent unchanged.
		if (mContent != null) {
			// 原来有
			this.unRegisterTouchArea(mContent);// 反注册一下
		}
		if (pContent != null) {
			// 设置新的
			this.mContent = pContent;
			if (need_ontouch) {
				// 需要触摸
				this.registerTouchArea(mContent);
			}
		}

	}

	@Override
	public void setScaleX(float pScaleX) {
		// Changes width rather than a scale factor: a source width of 200 with setScaleX(1.5f)
		// gives a width of 300.
		mWidth = mSrcWidth * pScaleX;
	}

	@Override
	public void setScaleY(float pScaleY) {
		mHeight = mSrcHeight * pScaleY;
	}

	@Override
	public void setScale(float pScale) {
		mWidth = mSrcWidth * pScale;
		mHeight =  mSrcHeight * pScale;
	}

	@Override
	public void setScale(float pScaleX, float pScaleY) {
		mWidth =  mSrcWidth * pScaleX;
		mHeight =mSrcHeight * pScaleY;
	}

	@Override
	public boolean contains(float pX, float pY) {
		return RectangularShapeCollisionChecker.checkContains(this, pX, pY);
	}

	/**
	 * 坐标转换
	 * @param pSceneX
	 * @param pSceneY
	 * @param cam_x		相机x坐标
	 * @param cam_y		相机y坐标
	 * @param cam_w		相机宽度
	 * @param cam_h		相机高度
	 * @param surface_w		绘制区域宽度
	 * @param surface_h		绘制区域高度
	 */
	private float[] convertSceneCoordinateToSurface(float pSceneX, float pSceneY, 
			float cam_x, float cam_y, float cam_w, float cam_h,
			int surface_w, int surface_h) {

		// Maps a scene point to surface pixels by its fraction across the camera, e.g. camera x
		// from 0 with width 800 on a 400-pixel surface sends scene x 200 to 100.
		float rx = (pSceneX - cam_x) / cam_w;
		float ry = (pSceneY - cam_y) / cam_h;
		
		return new float[]{surface_w * rx , surface_h * ry};
	}

	/**
	 * Stack of clip rectangles shared by nested viewports; each applyScissor pushes one box and
	 * each unapplyScissor pops one, so the calls must come in pairs.
	 */
	private static final class Scissor {
		List<Rect> mRectList = new ArrayList<Rect>();

		/**
		 * 应用 裁剪
		 */
		public float[] applyScissor(GL10 pGL, int x, int y, int w,
				int h) {

			// 启用
			GLHelper.enableScissorTest(pGL);
			// r holds the x, y, width and height later handed to glScissor, while the Rect stores
			// the same box with top y-h and bottom y.
			float[] r = { x, y, w, h };
			Rect rect = new Rect(x, y - h, x + w, y);
			boolean draw = false;
			// With an empty stack the box is the outermost clip and is returned unchanged.
			if (mRectList.size() == 0) {
				// 列表中没有剪切框，直接添加
				mRectList.add(rect);
				draw = false;
			} else {
				// 列表中有剪切数据
				draw = true;
			}
			if (draw) {
				Rect r2 = new Rect(rect);
				// The new box is intersected with the first, outermost rectangle only, not the
				// most recent one.
				Rect rle = mRectList.get(0);
				boolean x_overlap = true;
				boolean y_overlap = true;
				// 考虑矩形是否相交
				if (r2.right < rle.left || r2.left > rle.right) {
					// 没有交集
					x_overlap = false;
					// A zero width (or height below) makes glScissor clip everything when the
					// boxes do not overlap on that axis.
					r[2] = 0;
				}

				if (r2.bottom > rle.bottom + rle.height() || (r2.bottom + h) < rle.bottom) {
					y_overlap = false;
					r[3] = 0;
				}
				if (x_overlap) {
					// Clamps to the outer box: outer left 50 and right 200 with new x 20 and w 100
					// gives x 50 and width 20+100-50 = 70.
					if (r2.left < rle.left) {
						r[0] = rle.left;
						r[2] = r2.left + w - rle.left;
					}

					if (r2.right > rle.right) {
						r[2] = rle.right - r[0];
					}

				}

				if (y_overlap) {

					if (r2.bottom + h > rle.bottom + rle.height()) {
						r[3] = rle.bottom + rle.height() - r2.bottom;
					}

					if (r2.bottom < rle.bottom) {
						r[1] = rle.bottom;
						r[3] = r[3] - (rle.bottom - r2.bottom);
					}
				}

				// 添加一个新的矩形（与第一个矩形相交后的区域）
				rect = new Rect((int) (r[0]), (int) (r[1] - r[3]),
						(int) (r[0] + r[2]), (int) (r[1]));
				// The clamped box is pushed so unapplyScissor can pop it and fall back to what
				// lies beneath.
				mRectList.add(rect);

			}
			return r;
		}

		/**
		 * 取消应用
		 */
		public void unapplyScissor(GL10 pGL) {
			// The test is switched off and re-enabled only if rectangles remain, so emptying the
			// stack leaves drawing unclipped.
			GLHelper.disableScissorTest(pGL);
			// 删除列表中最后一个矩形
			mRectList.remove(mRectList.size() - 1);
			if (mRectList.size() > 0) {
				// 列表中还有数据，应用
				Rect rle = mRectList.get(mRectList.size() - 1);
				GLHelper.enableScissorTest(pGL);
				// Since the stored top is y-h, adding the height gives back the y originally
				// passed in.
				pGL.glScissor(rle.left, rle.top + rle.height(), rle.width(), rle.height());
				
			}
		}
	}

	/**
	 * Recurses into the nearest ViewportStatic ancestor, so every nested viewport ends up using
	 * the outermost one's Scissor and stack.
	 */
	public Scissor getParentScissor() {
		IEntity parent = this.getParent();
		while (parent != null) {
			if (parent instanceof ViewportStatic) {
				return ((ViewportStatic) parent).getParentScissor();
			}
			
			parent = parent.getParent();
		}
		// 没有找到父类Scissor
		return mScissor;
	}

	public Scissor getScissor(){
		return mScissor;
	}
	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		pGL.glPushMatrix();

		float[] points = convertLocalToSceneCoordinates(0, 0);// 转化成场景中的坐标
		
		float cam_w = pCamera.getWidth();
		float cam_h = pCamera.getHeight();
		float cam_x = pCamera.getMinX();
		float cam_y = pCamera.getMinY();
		int sur_w = pCamera.getSurfaceWidth();
		int sur_h = pCamera.getSurfaceHeight();

		float point_x = points[0];
		float point_y = points[1];

		// Passes the bottom edge (origin y plus height), which after the flip below becomes the
		// lower-left corner glScissor expects.
		float[] screen_points = convertSceneCoordinateToSurface(point_x,
				point_y + getHeight(), cam_x, cam_y, cam_w, cam_h, sur_w, sur_h);

		screen_points[1] = sur_h - screen_points[1];// 方法内是按照 正交投影写的，因此这里需要 转换一下Y轴的坐标

		// Size uses the same camera-to-surface ratio: a 100-unit-wide widget with an 800-unit
		// camera on a 400-pixel surface clips 50 pixels.
		float[] r = getParentScissor().applyScissor(pGL, (int) screen_points[0],
				(int) screen_points[1],
				(int) (getWidth() / cam_w * sur_w),
				(int) (getHeight() / cam_h * sur_h));
		// 应用裁剪区域
		pGL.glScissor((int) r[0], (int) r[1], (int) r[2], (int) r[3]);
		
		mContent.onDraw(pGL, pCamera);
		
		// 恢复裁剪取消
		getParentScissor().unapplyScissor(pGL);
		
		pGL.glPopMatrix();

		super.doDraw(pGL, pCamera);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		mContent.onUpdate(pSecondsElapsed);
		super.onManagedUpdate(pSecondsElapsed);
	}

}
