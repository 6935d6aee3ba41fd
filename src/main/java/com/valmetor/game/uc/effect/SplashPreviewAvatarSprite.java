/*
 * An avatar preview that pulses its colour between min and max once EffectManager drives it. It
 * follows the same rules as SplashAnimButton.
 */
package com.valmetor.game.uc.effect;

import com.valmetor.game.uc.avatar.AvatarConfig;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;

public class SplashPreviewAvatarSprite extends PreviewAvatarSprite implements IEffect
{
	private float min = 0.7f, max = 1.0f, step = 0.02f, percent = min;
	private boolean pause = false;
	
	public SplashPreviewAvatarSprite(AvatarFigure figure)
	{
		super(figure);
	}
	
	public SplashPreviewAvatarSprite(AvatarFigure figure, AvatarConfig config)
	{
		super(figure, config);
	}

	@Override
	public void onEffectUpdate(float secondsElapsed)
	{
		if (!pause)
		{
			// Unlike SplashAnimButton, the colour is applied before the step, so the first frame
			// shows exactly min.
			setColor(percent, percent, percent, 1);
				
			percent += step;
			
			// Example: at percent 0.98 the colour 0.98 is drawn, then percent becomes 1.00, which
			// reaches max and flips step to -0.02.
			if (percent <= min || percent >= max)
			{
				step *= -1;
			}
		}
	}
	
	public void setStep(float s)
	{
		// A step not smaller than max - min is ignored, but the level still resets to min.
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
		// A min at or above max is ignored.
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
		// resetColor is inherited from PreviewAvatarSprite and is what undoes the pulse colour.
		resetColor();
	}
	
	@Override
	public void startEffect()
	{
		percent = min;
		// Only clears the pause and restarts from min; step keeps its current sign.
		pause = false;
	}
	
	@Override
	public void stopEffect()
	{
		pause = true;
		resetEffect();
	}
	
	/**
	 * True after stopEffect and until startEffect is called.
	 */
	public boolean isPause() {
		return pause;
	}
}
