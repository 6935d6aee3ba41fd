/*
 * Shows either a fixed placeholder picture or one preview avatar per given AssistantFigure,
 * cycling through the avatars every tenth of a second. The constructor builds the placeholder
 * container and all avatar sprites up front. resetToInial() and startChanging() only flip a flag,
 * which onManagedDraw reads to pick which of the two to draw. The index keeps advancing on every
 * update whatever the flag says, so startChanging() picks up wherever the cycle currently is.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;

public class ChangingAssistantSpriteView extends AndviewContainer{
	private ArrayList<AssistantFigure> mAssistantFigures; 
	private ArrayList<PreviewAvatarSprite> mAvatarSprites = new ArrayList<PreviewAvatarSprite>();
	private AndviewContainer mEmeptySprite;
	private int mAvatarSpritesNum = 0;
	
	private ResourceFacade mResource;
	private int mCurrentIndex = 0;
	private float mSecondsElapsed = 0;	
	/**
	 * Starts true, so the placeholder is drawn until startChanging() is called.
	 */
	private boolean mIsReset = true;
	public ChangingAssistantSpriteView(ArrayList<AssistantFigure> assistantFigures) {
		super(308, 341);
		mAssistantFigures = assistantFigures;
		mResource = GameContext.getResourceFacade();
		initEmeptySprite();
		initAssistantSprites();
	}
	
	private void initEmeptySprite() {
		mEmeptySprite = new AndviewContainer(308, 341);
		Sprite temp = new Sprite(0, 0, mResource.getTextureRegion("randomcharactor.png"));
		temp.setPosition(0, 0);
		mEmeptySprite.attachChild(temp);
		mEmeptySprite.setPosition(0, 30);
		
		Sprite mQuestionMarkSprite = new Sprite(0, 0, mResource.getTextureRegion("randomcharactor_1.png"));
		mQuestionMarkSprite.setPosition(150, 100);
		mEmeptySprite.attachChild(mQuestionMarkSprite);
	}
	
	private void initAssistantSprites() {
		for(AssistantFigure assistantFigure : mAssistantFigures) {
			PreviewAvatarSprite temp = new PreviewAvatarSprite(assistantFigure);
			temp.setPosition(0, 70);
			mAvatarSprites.add(temp);
		}
		mAvatarSpritesNum = mAvatarSprites.size();
	}
	
	public void resetToInial() {
		mIsReset = true;
	}
	
	public void startChanging() {
		mIsReset = false;
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		mSecondsElapsed += pSecondsElapsed;
		// The accumulator is zeroed rather than reduced by 0.1, so even a long frame advances only
		// one avatar. With 3 avatars the index runs 0, 1, 2, 0; with no avatars the else branch
		// keeps it at 0.
		if(mSecondsElapsed >= 0.1f) {
			if(mCurrentIndex < mAvatarSpritesNum - 1) {
				mCurrentIndex++;
			} else {
				mCurrentIndex = 0;
			}
			mSecondsElapsed = 0;
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
	
	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {
		if(mIsReset) {
			if(mEmeptySprite != null) {
				mEmeptySprite.onDraw(pGL, pCamera);
			}
		} else {
			// Only one avatar is drawn per frame, chosen by mCurrentIndex; the size check skips
			// drawing when no figures were given.
			if(mAvatarSprites.size() != 0) {
				mAvatarSprites.get(mCurrentIndex).onDraw(pGL, pCamera);
			}
		}
		super.onManagedDraw(pGL, pCamera);
	}
}
