/*
 * A button that pulses its background, and its content when that is a Sprite, between a dim and a
 * full grey level once it is registered with EffectManager. The level moves by step on each update
 * and reverses at min and max. stopEffect pauses the pulse and restores the normal look.
 */
package com.valmetor.game.uc.effect;

import com.valmetor.andengine.ext.RunnableDispatcher;
import com.valmetor.andengine.ext.widget.AnimButton;

import org.anddev.andengine.entity.sprite.Sprite;

public class SplashAnimButton extends AnimButton implements IEffect
{
	/**
	 * percent is the current grey level, starting at min.
	 */
	private float min = 0.7f, max = 1.0f, step = 0.02f, percent = min;
	private boolean pause = false;
	
	public SplashAnimButton(float width, float height)
	{
		super(width, height);
	}
	
	public SplashAnimButton(float width, float height,
			RunnableDispatcher dispathcer)
	{
		super(width, height, dispathcer);
	}

	@Override
	public void onEffectUpdate(float secondsElapsed)
	{
		// Skipped when no background is set.
		if (!pause && mNormalBg != null)
		{
			// The level is raised before it is applied, so the first colour is 0.72. From 0.7 it
			// reaches about 1.0 after 15 updates, and then step turns to -0.02.
			percent += step;
			((Sprite) mNormalBg).setColor(percent, percent, percent, 1);
			if (mContent != null && mContent instanceof Sprite)
			{
				((Sprite) mContent).setColor(percent, percent, percent, 1);
			}
			if (percent <= min || percent >= max)
			{
				step *= -1;
			}
		}
	}
	
	public void setStep(float s)
	{
		// A step not smaller than the range (0.3 by default) is ignored. Either way the effect is
		// reset to min.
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
		// min is only accepted below max, so the range never inverts.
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
		((Sprite) mNormalBg).reset();
		if(mContent != null && mContent instanceof Sprite)
		{
			((Sprite) mContent).setColor(1, 1, 1, 1);
		}
	}
	
	@Override
	public void startEffect()
	{
		// The sign of step is kept. If it was negative, the next update drops below min and flips
		// it back.
		percent = min;
		pause = false;
	}
	
	@Override
	public void stopEffect()
	{
		pause = true;
		resetEffect();
	}
	
	/**
	 * Casts mContent without a check, so the content must be a Sprite.
	 */
	public void setColor(float percent)
	{
		((Sprite) mNormalBg).setColor(percent, percent, percent, 1);
		((Sprite) mContent).setColor(percent, percent, percent, 1);
	}
}
