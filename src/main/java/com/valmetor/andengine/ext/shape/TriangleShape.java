/*
 * Draws a single untextured triangle whose three vertex positions and per-vertex RGBA colors can
 * be changed at any time. Setting vertices stores them in fields and triggers the base class's
 * vertex update, which this class answers in onUpdateVertexBuffer by writing them into the nested
 * TriangleVertexBuffer. Setting a color rewrites the packed color buffer from the mColors table.
 * For drawing, texturing is switched off and one three-vertex draw call is issued. Size,
 * collision, hit testing and culling give fixed answers that do not depend on the vertices.
 */
package com.valmetor.andengine.ext.shape;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.util.FastFloatBuffer;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.opengl.vertex.VertexBuffer;

/**
 * 三角形形状的控件，可以控制每个点的颜色
 */
public class TriangleShape extends Shape {

	/**
	 * All coordinates start at 0, so the triangle is a single point at the origin until
	 * setTriangleVertext is called.
	 */
	private float mX1;
	private float mX2;
	private float mX3;
	private float mY1;
	private float mY2;
	private float mY3;
	
	/**
	 * Holds 3 vertices × 4 channels (r, g, b, a) = 12 floats, refilled from mColors by
	 * updateColorBuffer.
	 */
	FastFloatBuffer mColorBuffer = new FastFloatBuffer(4 * 3);
	private FloatBuffer colorBuffer = FloatBuffer.wrap(new float[] {
		1.0f, 0.0f, 0.0f, 1.0f,
		0.0f, 1.0f, 0.0f, 1.0f,
		0.0f, 0.0f, 1.0f, 1.0f,
	});
	private TriangleVertexBuffer mVertexBuffer;
	/**
	 * Per-vertex colors indexed [vertex][channel], white and opaque by default; three rows of four
	 * values fill the 12-float buffer exactly.
	 */
	private float[][] mColors = new float[][] {
		{ 1, 1, 1, 1 },
		{ 1, 1, 1, 1 },
		{ 1, 1, 1, 1 }
	};
	
	public TriangleShape(float pX, float pY) {
		super(pX, pY);
		mVertexBuffer = new TriangleVertexBuffer();
		
		// 48 bytes in native byte order hold 12 floats, and the flip leaves position 0 and limit
		// 12 for reading.
		colorBuffer = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder()).asFloatBuffer(); 
		colorBuffer.put(new float[] {  
		        1.0f, 0.0f, 0.0f, 1.0f, 
		        0.0f, 1.0f, 0.0f, 1.0f, 
		        0.0f, 0.0f, 1.0f, 1.0f, 
		        }); 
	    ((Buffer)colorBuffer).flip(); 
	    
		// Runs while every coordinate is still 0 and fills the color buffer from the default white
		// table, so a new shape has both buffers filled.
		updateVertexBuffer();
		updateColorBuffer();
	}

    @Override
	protected void onUpdateVertexBuffer() {
		// Writes the six coordinates as x,y pairs in vertex order 1, 2, 3.
		this.mVertexBuffer.update(this.mX1, this.mY1, this.mX2, this.mY2, this.mX3, this.mY3);
	}

	@Override
	protected VertexBuffer getVertexBuffer() {
		return this.mVertexBuffer;
	}

	//设置第一个点的颜色
	public void setColor0(float r, float g, float b, float a) {
		setTriangleColor(r, g, b, a, 0);
	}
	
	//设置第二个点的颜色
	public void setColor1(float r, float g, float b, float a) {
		setTriangleColor(r, g, b, a, 1);
	}
	
	//设置第三个点的颜色
	public void setColor2(float r, float g, float b, float a) {
		setTriangleColor(r, g, b, a, 2);
	}
	
	/**
	 * index selects vertex 0, 1 or 2. Any other value throws ArrayIndexOutOfBoundsException on the
	 * first write, before anything changes. The whole 12-float buffer is then rebuilt, not just
	 * the changed vertex.
	 */
	public void setTriangleColor(float r, float g, float b, float a, int index) {
		mColors[index][0] = r;
		mColors[index][1] = g;
		mColors[index][2] = b;
		mColors[index][3] = a;
		updateColorBuffer();
	}
	
	private void updateColorBuffer() {
		// clear restarts writing at position 0, and flip afterwards sets the limit to the 12
		// floats written and rewinds for reading.
		mColorBuffer.clear();
        for(int i = 0; i < mColors.length; i ++) {
        	for(int j = 0; j < mColors[i].length; j ++) {
        		mColorBuffer.put(mColors[i][j]);
        	}
        }
        mColorBuffer.flip();
	}
	
	@Override
	protected void drawVertices(GL10 pGL, Camera pCamera) {
		// Draws three vertices starting at index 0.
		pGL.glDrawArrays(5, 0, 3);
	}
	
	/**
	 * 初始化绘图
	 */
	@Override
	protected void onInitDraw(GL10 pGL) {
		super.onInitDraw(pGL);
		// The triangle has no texture, so texturing and the texture-coordinate array are turned
		// off before drawing.
		GLHelper.disableTextures(pGL);
		GLHelper.disableTexCoordArray(pGL);
	}

	/**
	 * 设置顶点坐标
	 */
	public void setTriangleVertext(float x1, float y1, float x2, float y2, float x3, float y3) {
		this.mX1 = x1;
		this.mX2 = x2;
		this.mX3 = x3;
		
		this.mY1 = y1;
		this.mY2 = y2;
		this.mY3 = y3;
		
		// This must follow the field writes, because the buffer is filled from these fields.
		updateVertexBuffer();
	}

	public float getX1() {
		return this.mX1;
	}
	
	public float getY1() {
		return this.mY1;
	}

	public float getX2() {
		return this.mX2;
	}

	public float getY2() {
		return this.mY2;
	}
	public float getX3() {
		return this.mX3;
	}

	public float getY3() {
		return this.mY3;
	}
	
	@Override
	public float getWidth() {
		// The size is fixed at 100, whatever the vertices are; the height and base sizes below
		// return the same value.
		return 100;
	}

	@Override
	public float getHeight() {
		return 100;
	}

	@Override
	public float getBaseWidth() {
		return 100;
	}

	@Override
	public float getBaseHeight() {
		return 100;
	}
	
	@Override
	public boolean collidesWith(IShape pOtherShape) {
		// Collision and point tests always answer false, whatever the vertices.
		return false;
	}
	
	@Override
	public boolean contains(float pX, float pY) {
		return false;
	}

	@Override
	protected boolean isCulled(Camera pCamera) {
		// The shape is never culled, so it is drawn regardless of where the camera is.
		return false;
	}
	
	private static class TriangleVertexBuffer extends VertexBuffer {
		public TriangleVertexBuffer() {
			// The buffer has room for 8 values; update writes the first six.
			super(8 , GL11.GL_STATIC_DRAW, true);
		}
		public void update(float x1, float y1, float x2, float y2, float x3, float y3) {
			// Each coordinate is stored as its raw float bit pattern, because mBufferData holds
			// ints.
			this.mBufferData[0] = (Float.floatToRawIntBits(x1));
			this.mBufferData[1] = (Float.floatToRawIntBits(y1));

			this.mBufferData[2] = (Float.floatToRawIntBits(x2));
			this.mBufferData[3] = (Float.floatToRawIntBits(y2));

			this.mBufferData[4] = (Float.floatToRawIntBits(x3));
			this.mBufferData[5] = (Float.floatToRawIntBits(y3));
			
			// clear, put and flip copy the whole array and leave the buffer readable from 0; the
			// hardware buffer is then marked as needing an update.
			this.mFloatBuffer.clear();
			this.mFloatBuffer.put(this.mBufferData);
			this.mFloatBuffer.flip();
			this.setHardwareBufferNeedsUpdate();
		}
	}
}
