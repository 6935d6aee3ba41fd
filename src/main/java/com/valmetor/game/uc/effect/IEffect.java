package com.valmetor.game.uc.effect;

/**
 * 
 * All the effect must implement this interface.
 *
 */
public interface IEffect
{
    /**
     * Called once per frame by EffectManager with the elapsed seconds.
     */
    public void onEffectUpdate(float secondsElapsed);

    public void resetEffect();
    
    public void startEffect();
    
    public void stopEffect();
}
