/*
 * A Sprite that pulses its own colour once EffectManager drives it. Each onEffectUpdate draws the
 * current grey level, moves it by step, and reverses direction at min or max. The setters and
 * stopEffect return it to its base look through Sprite.reset.
 */
package com.valmetor.game.uc.effect;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public class SplashSprite extends Sprite implements IEffect
{
	/**
	 * Defaults: level from 0.7 to 1.0, changing by 0.02 on each update, starting at 0.7.
	 */
	private float min = 0.7f, max = 1.0f, step = 0.02f, percent = min;
	private boolean pause = false;

	/**
	 * The four constructors only pass their arguments to Sprite; the pulse settings always start
	 * at the defaults.
	 */
	public SplashSprite(float pX, float pY, float pWidth, float pHeight,
			TextureRegion pTextureRegion,
			RectangleVertexBuffer pRectangleVertexBuffer)
	{
		super(pX, pY, pWidth, pHeight, pTextureRegion,
				pRectangleVertexBuffer);
	}
	
	public SplashSprite(float pX, float pY, float pWidth, float pHeight, TextureRegion pTextureRegion)
	{
		super(pX, pY, pWidth, pHeight, pTextureRegion);
	}
	
	public SplashSprite(float pX, float pY, TextureRegion pTextureRegion)
	{
		super(pX, pY, pTextureRegion);
	}
	
	public SplashSprite(float pX, float pY,
			TextureRegion pTextureRegion,
			RectangleVertexBuffer pRectangleVertexBuffer)
	{
		super(pX, pY,
				pTextureRegion, pRectangleVertexBuffer);
	}

	@Override
	public void onEffectUpdate(float secondsElapsed)
	{
		if (!pause)
		{
			// The colour is drawn before the level moves, so the first frame uses min.
			setColor(percent, percent, percent, 1);
				
			percent += step;
			
			// The check runs after the step. With defaults, 0.7 plus 15 steps is about 1.0, so the
			// direction turns there.
			if (percent <= min || percent >= max)
			{
				step *= -1;
			}
		}
	}
	
	public void setStep(float s)
	{
		// Only a step smaller than the range is kept. A negative value also passes, and starts the
		// pulse moving down.
		if(s < (max - min))
			step = s;
		resetEffect();
	}
	
	public float getStep()
	{
		return step;
	}
	
	public void setMin(float m)
	{
		// min must stay below max, and max above min, so the range stays non-empty.
		if(m < max)
			min = m;
		resetEffect();
	}
	
	public float getMin()
	{
		return min;
	}
	
	public void setMax(float m)
	{
		if(m > min)
			max = m;
		resetEffect();
	}
	
	public float getMax()
	{
		return max;
	}
 
	@Override
	public void resetEffect()
	{
		percent = min;
		// Sprite.reset restores the entity's default state, which includes white colour, and
		// undoes the pulse.
		reset();
	}
	
	@Override
	public void startEffect()
	{
		percent = min;
		// Resumes from min without resetting the sprite; the next update draws min.
		pause = false;
	}
	
	@Override
	public void stopEffect()
	{
		// Pausing comes first so the following updates leave the restored colour alone.
		pause = true;
		resetEffect();
	}
}
