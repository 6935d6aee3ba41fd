/*
 * A scene that attaches a FightBackground built with 15 when it is constructed.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.animator.SingleAnimatorEntity;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.myext.AndView;

public class TestScene extends Scene
{

	AndView background = new FightBackground(15);
	
	private SingleAnimatorEntity mAnimatorEntity;
	
	public TestScene(){
		attachChild(background);
		
	}
}
