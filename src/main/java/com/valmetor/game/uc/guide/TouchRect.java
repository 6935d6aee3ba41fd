/*
 * A mutable value with public fields. The constructor copies its four arguments as given, and
 * nothing checks that w and h are positive.
 */
package com.valmetor.game.uc.guide;

/**
 * The part of the 800x480 screen the guide leaves open to touches: x and y of the top-left
 * corner, width and height. BlackRect darkens everything around it.
 */
public class TouchRect {
	public int x;
	public int y;
	public int w;
	public int h;

	public TouchRect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
}
