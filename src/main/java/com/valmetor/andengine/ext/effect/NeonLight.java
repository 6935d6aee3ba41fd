/*
 * Entity that draws a fan of triangles radiating from its origin, one per triangleCount. Each
 * triangle narrows its angle by a random step every 0.01 s. When the angle reaches zero, the
 * triangle restarts with a new random angle, step, color and rotation, so the fan keeps changing.
 */
package com.valmetor.andengine.ext.effect;

import com.valmetor.andengine.ext.shape.AlterTriangle;

import java.util.Random;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.Entity;

public class NeonLight extends Entity {

	public NeonLight(int triangleCount) {
	
		for (int i = 0; i < triangleCount; i++) {
			attachChild(new AutoAlterTriangle());
		}
		
	}

	public class AutoAlterTriangle extends AlterTriangle {

		public AutoAlterTriangle() {
			super(0, 0);
			// Rotating about the local origin makes every triangle turn around the same shared
			// point.
			setRotationCenter(0, 0);
			resetTriangle();

			// Fixed-step timer: elapsed time accumulates, and each frame runs at most one update
			// once 0.01 s has built up, keeping the remainder. Example: a 0.016 s frame runs one
			// update and leaves 0.006 in timeCount.
			registerUpdateHandler(new IUpdateHandler() {
				float timeCount = 0;
				final float span = 0.01f;

				@Override
				public void reset() {

				}

				@Override
				public void onUpdate(float pSecondsElapsed) {
					timeCount += pSecondsElapsed;
					if (timeCount >= span) {
						timeCount -= span;
						update();
					}

				}
			});

		}

		void update() {
			// Example: a 30 degree start angle with a 3 degree step narrows for about 10 steps,
			// roughly 0.1 s, then resets on the step that reaches zero.
			float newAngle = getAngle() - angleDelta;
			if (newAngle <= 0) {
				resetTriangle();
			} else {
				setAngle(newAngle);
			}

		}

		private float angleDelta;

		void resetTriangle() {
			// The step is 1 to 5 degrees, the start angle 15 to 44 degrees, both converted to
			// radians, and the rotation 0 to 359 degrees.
			angleDelta = (float) Math.toRadians(random.nextInt(5) + 1);
			setAngle((float) Math.toRadians(random.nextInt(30) + 15));
			setLength(800);
			setColor(random.nextFloat(), random.nextFloat(),
					random.nextFloat());
			setRotation(random.nextInt(360));

		}

	}

	/**
	 * A single Random per NeonLight, reached by every inner triangle through the enclosing
	 * instance.
	 */
	Random random = new Random();
}
