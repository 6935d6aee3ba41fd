/*
 * Builds and runs an animated loading overlay: a half-transparent black mask, a red and a white
 * center sprite, five copies of one flower image turned to five angles, a row of letter and dot
 * sprites that bounce in turn, and a line of text below them. The constructor registers the
 * container as a touch area of the engine scene, then creates, attaches and hides the sprites. A
 * 0.25-second timer on the red center then starts every looping modifier in the same callback.
 * onManagedUpdate swaps the text for a random entry of GameContext.mLoadingTextList every four
 * seconds, and unregistTouchareaAndDetachSelf undoes the scene registration.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.resource.ResourceFacade;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationAtModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;

public class LoadingUIAndviewContainer extends AndviewContainer {
	
	/**
	 * Covers the whole 800 by 480 area and is attached first, so every other child is drawn over
	 * it.
	 */
	private Rectangle blackBackGroundMask;
	private Sprite centerRedSprite;
	private Sprite centerWhiteSprite;
	/**
	 * All five flowers share position 379,140 and differ only in the fixed rotation set by their
	 * own animation method.
	 */
	private Sprite firstFlower;
	private Sprite secondFlower;
	private Sprite thirdFlower;
	private Sprite fourthFlower;
	private Sprite fifthFlower;
	/**
	 * Letters and dots sit on y 281, which the MoveYModifier steps in letterAnimation(int, Sprite)
	 * use as their rest height.
	 */
	private Sprite letterL;
	private Sprite letterO;
	private Sprite letterA;
	private Sprite letterD;
	private Sprite letterI;
	private Sprite letterN;
	private Sprite letterG;
	private Sprite letterPointA;
	private Sprite letterPonitB;
	private Sprite letterPointC;
	
	private ChangeableText mLoadingText;
	
	/**
	 * Field initializers run after super(...) returns and before the constructor body, so this is
	 * set when initSprites reads textures.
	 */
	private ResourceFacade resource = GameContext.getResourceFacade();
	
	private final int LOADING = 1;
	private final int END_LOADING = 2;
	private int loadingState = LOADING;
	
	/**
	 * Starting at 0 makes the first onManagedUpdate pass the four-second test, so the initial
	 * entry [0] is replaced by a random one on the first frame.
	 */
	private long startTime = 0;
	
	public LoadingUIAndviewContainer() {
		// 800 by 480 matches the mask rectangle and the 800 used to center the text.
		super(800, 480);	
		initloading();
		
	}
	
	private void initloading(){
		// The order matters: the sprite fields are null until initSprites runs, and the text is
		// attached last so it draws above the sprites.
		GameContext.getEngine().getScene().registerTouchArea(this);
		initSprites();
		setSpritesInitState();
		centerSpriteAlphaAnimation();
		initLoadingText();
	}
	
	private void initLoadingText(){
		// The longest entry sets the character capacity of the ChangeableText, since later setText
		// calls pick only from this same list. The list needs at least one entry because index 0
		// is read below.
		int maxLength = 0;
		for (String text : GameContext.mLoadingTextList) {
			maxLength = Math.max(maxLength, text.length());
		}
		mLoadingText = new ChangeableText(50, 340, ResourceFacade.font_white_18, GameContext.mLoadingTextList[0], maxLength);
		// Centers horizontally using the measured width. For example, a text 200 pixels wide gets
		// x = (800 - 200) / 2 = 300, while y keeps the 340 given above.
		mLoadingText.setPosition((800 - mLoadingText.getWidth())/2, mLoadingText.getY());
		attachChild(mLoadingText);
	}
	
	private void centerSpriteAlphaAnimation(){
		// Scaling from 1 to 1 changes nothing visible, so this modifier only works as a
		// 0.25-second timer whose finish starts the other animations.
		IEntityModifier fiveFrameStart = new ScaleAtModifier(1/4f,1,1,0,0);
		centerRedSprite.registerEntityModifier(fiveFrameStart);
		fiveFrameStart.addModifierListener(new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				flowerAlphaRotationAnimation();
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}
		});
	}
	/**
	 * Every sprite's loop starts in this same frame, so each one keeps its stagger as a leading
	 * delay inside its own sequence.
	 */
	private void flowerAlphaRotationAnimation(){
		
		firstFlowerAnimation();
		secondFlowerAnimation();
		thirdFlowerAnimation();
		fourthFlowerAnimation();
		fiveFlowerAnimation();
		centerWhiteAnimation();
		letterAnimation();
		
	}
	
	private void letterAnimation(){
		letterAnimation(0,letterL);
		letterAnimation(1,letterO);
		letterAnimation(2,letterA);
		letterAnimation(3,letterD);
		letterAnimation(4,letterI);
		letterAnimation(5,letterN);
		letterAnimation(6,letterG);
		letterAnimation(7,letterPointA);
		letterAnimation(8,letterPonitB);
		letterAnimation(9,letterPointC);
	}
	private void letterAnimation(int i,Sprite letter){
		// One cycle takes a delay of 0.35*i, a 0.15 s squash to 0.6 scale, a 0.2 s rise from y 281
		// to 261 while scaling back, a 0.1 s fall while squashing, 0.05 s at scale 1, then a 4.5 -
		// 0.35*i wait. Every cycle therefore lasts 5.0 s. For i = 9, the letter waits 3.15 s and
		// rests 1.35 s.
		IEntityModifier animation = new SequenceEntityModifier(new AlphaModifier(0.35f*i, 1, 1),
				new ParallelEntityModifier(new AlphaModifier(15/100f, 1, 1),new ScaleAtModifier(15/100f,1,0.6f,letter.getWidth()/2,letter.getHeight()/2)),
				new ParallelEntityModifier(new ScaleAtModifier(20/100f,0.6f,1,letter.getWidth()/2,letter.getHeight()/2),new MoveYModifier(20/100f,281,261)),
				new ParallelEntityModifier(new ScaleAtModifier(10/100f,1,0.6f,letter.getWidth()/2,letter.getHeight()/2),new MoveYModifier(10/100f,261,281)),
				new ScaleAtModifier(5/100f,1,1,letter.getWidth()/2,letter.getHeight()/2),
				new AlphaModifier(9/2f-0.35f*i, 1, 1));
		IEntityModifier letterModifier = new LoopEntityModifier(animation);
		letter.registerEntityModifier(letterModifier);
		letter.setVisible(true);
	}
	
	private void letterLAnimation(){
		SequenceEntityModifier letterAnimation = new SequenceEntityModifier(
				new ParallelEntityModifier(new AlphaModifier(15/100f, 1, 1),new ScaleAtModifier(15/100f,1,0.6f,letterL.getWidth()/2,letterL.getHeight()/2)),
				new ParallelEntityModifier(new ScaleAtModifier(20/100f,0.6f,1,letterL.getWidth()/2,letterL.getHeight()/2),new MoveYModifier(20/100f,281,306)),
				new ParallelEntityModifier(new ScaleAtModifier(10/100f,1,0.6f,letterL.getWidth()/2,letterL.getHeight()/2),new MoveYModifier(10/100f,306,281)),
				new ScaleAtModifier(5/100f,1,1,letterL.getWidth()/2,letterL.getHeight()/2),
				new AlphaModifier(87/20f, 0, 0));
	}
	
	private void centerWhiteAnimation(){
		// The steps are 0.5 s at 0.2 alpha, a 1.5 s fade up, 4.5 s at full, a 1.5 s fade down, and
		// 2 + 0.25 s at 0.2. Each loop therefore lasts 10.25 s.
		IEntityModifier centerWhiteSeqModifier = new SequenceEntityModifier(new AlphaModifier(1/2f,0.2f,0.2f),new AlphaModifier(3/2f,0.2f,1),
				new AlphaModifier(9/2f,1,1),new AlphaModifier(3/2f,1,0.2f),new AlphaModifier(4/2f,0.2f,0.2f),new AlphaModifier(1/4f,0.2f,0.2f));
		IEntityModifier centerWhiteModifier = new LoopEntityModifier(centerWhiteSeqModifier);
		centerWhiteSprite.registerEntityModifier(centerWhiteModifier);
	}
	private void fiveFlowerAnimation(){
		// 288 is 4 x 72, so with the others at 0, 72, 144 and 216 the five copies are spread
		// evenly around a full turn.
		int angle = 288;
		// The parallel step lasts as long as its longer child, here the 2 s rotation that holds a
		// fixed angle while alpha stays 0. The cycle is 2 + 0.5 + 2.5 + 0.5 + 0 + 0.12 = 5.62 s.
		// That is the same length as the other flowers, whose leading delays differ by 0.5 s each
		// and whose trailing waits shrink to match.
		SequenceEntityModifier fiveModifier = new SequenceEntityModifier(
				new ParallelEntityModifier(new RotationAtModifier(2f, angle, angle,secondFlower.getWidth()/2,secondFlower.getHeight()/2),new AlphaModifier(1, 0, 0)),
			new AlphaModifier(1/2f, 0, 1),new AlphaModifier(10/4f, 1, 1),new AlphaModifier(1/2f,1,0),new AlphaModifier(0,0,0),
			new AlphaModifier(3/25f, 0, 0));
		IEntityModifier fifthFlowerModifier = new LoopEntityModifier(fiveModifier);
		fifthFlower.registerEntityModifier(fifthFlowerModifier);
		fifthFlower.setVisible(true);
	}
	private void fourthFlowerAnimation(){
		int angle = 216;
		SequenceEntityModifier fourthModifier = new SequenceEntityModifier(
			new ParallelEntityModifier(new RotationAtModifier(3/2f, angle, angle,secondFlower.getWidth()/2,secondFlower.getHeight()/2),new AlphaModifier(3/4f, 0, 0)),
			new AlphaModifier(1/2f, 0, 1),new AlphaModifier(10/4f, 1, 1),new AlphaModifier(1/2f,1,0),new AlphaModifier(1/2f,0,0),
			new AlphaModifier(3/25f, 0, 0));
		IEntityModifier fourthFlowerModifier = new LoopEntityModifier(fourthModifier);
		fourthFlower.registerEntityModifier(fourthFlowerModifier);
		fourthFlower.setVisible(true);
	}
	private void thirdFlowerAnimation(){
		int angle = 144;
		SequenceEntityModifier thirdModifier = new SequenceEntityModifier(
				new ParallelEntityModifier(new RotationAtModifier(1f, angle, angle,secondFlower.getWidth()/2,secondFlower.getHeight()/2),new AlphaModifier(1/2f, 0, 0)),
			new AlphaModifier(1/2f, 0, 1),new AlphaModifier(10/4f,1,1),new AlphaModifier(1/2f,1,0),new AlphaModifier(1,0,0),
			new AlphaModifier(3/25f, 0, 0));
		IEntityModifier thirdFlowerModifier = new LoopEntityModifier(thirdModifier);
		thirdFlower.registerEntityModifier(thirdFlowerModifier);
		thirdFlower.setVisible(true);
	}
	private void secondFlowerAnimation(){
		int angle = 72;
		SequenceEntityModifier secondModifier = new SequenceEntityModifier(
				new ParallelEntityModifier(new RotationAtModifier(1/2f, angle, angle,secondFlower.getWidth()/2,secondFlower.getHeight()/2),new AlphaModifier(1/4f, 0, 0)),
			new AlphaModifier(1/2f, 0, 1),new AlphaModifier(10/4f, 1, 1),new AlphaModifier(1/2f,1,0),new AlphaModifier(3/2f,0,0),
			new AlphaModifier(3/25f, 0, 0));
		IEntityModifier secondFlowerModifier = new LoopEntityModifier(secondModifier);
		secondFlower.registerEntityModifier(secondFlowerModifier);
		secondFlower.setVisible(true);
	}
	private void firstFlowerAnimation(){
		// The first flower has no rotation step and no lead-in, and its 2 s hidden wait brings the
		// cycle to 0.5 + 2.5 + 0.5 + 2 + 0.12 = 5.62 s.
		SequenceEntityModifier firstFlowerModifier = new SequenceEntityModifier(
			new AlphaModifier(1/2f, 0, 1),new AlphaModifier(10/4f, 1, 1),new AlphaModifier(1/2f,1,0),new AlphaModifier(2,0,0),
			new AlphaModifier(3/25f, 0, 0));
		IEntityModifier flowerModifier = new LoopEntityModifier(firstFlowerModifier);
		firstFlower.registerEntityModifier(flowerModifier);
		firstFlower.setVisible(true);
	}
	
	private void setSpritesInitState(){
		// Attach order is draw order: mask, centers, flowers, then letters on top.
		attachChild(blackBackGroundMask);
		attachChild(centerRedSprite);
		attachChild(centerWhiteSprite);
		attachChild(firstFlower);
		attachChild(secondFlower);
		attachChild(thirdFlower);
		attachChild(fourthFlower);
		attachChild(fifthFlower);
		
		attachChild(letterL);
		attachChild(letterO);
		attachChild(letterA);
		attachChild(letterD);
		attachChild(letterI);
		attachChild(letterN);
		attachChild(letterG);
		attachChild(letterPointA);
		attachChild(letterPonitB);
		attachChild(letterPointC);
		
		// The flowers and letters stay hidden until the red-center timer finishes and their
		// animation methods set them visible.
		firstFlower.setVisible(false);
		secondFlower.setVisible(false);
		thirdFlower.setVisible(false);
		fourthFlower.setVisible(false);
		fifthFlower.setVisible(false);
		
		letterL.setVisible(false);
		letterO.setVisible(false);
		letterA.setVisible(false);
		letterD.setVisible(false);
		letterI.setVisible(false);
		letterN.setVisible(false);
		letterG.setVisible(false);
		letterPointA.setVisible(false);
		letterPonitB.setVisible(false);
		letterPointC.setVisible(false);
		
		
		
	}
	private void initSprites(){
		blackBackGroundMask = new Rectangle(0,0,800,480);
		// Black at 0.5 alpha dims what lies under the overlay rather than hiding it.
		blackBackGroundMask.setColor(0, 0, 0, 0.5f);
		centerRedSprite = new Sprite(0,0,resource.getTextureRegion("centerRed.png"));
		centerRedSprite.setPosition(369, 168);
		centerRedSprite.setAlpha(1);
		centerWhiteSprite = new Sprite(0,0,resource.getTextureRegion("centerWhite.png"));
		centerWhiteSprite.setPosition(378, 175);
		centerWhiteSprite.setAlpha(0.2f);
		firstFlower = new Sprite(0,0,resource.getTextureRegion("flower.png"));
		firstFlower.setPosition(379, 140);
		secondFlower = new Sprite(0,0,resource.getTextureRegion("flower.png"));
		secondFlower.setPosition(379, 140);
		thirdFlower = new Sprite(0,0,resource.getTextureRegion("flower.png"));
		thirdFlower.setPosition(379, 140);
		fourthFlower = new Sprite(0,0,resource.getTextureRegion("flower.png"));
		fourthFlower.setPosition(379, 140);
		fifthFlower = new Sprite(0,0,resource.getTextureRegion("flower.png"));
		fifthFlower.setPosition(379, 140);
		letterL = new Sprite(0,0,resource.getTextureRegion("l.png"));
		letterL.setPosition(320, 281);
		letterO = new Sprite(0,0,resource.getTextureRegion("o.png"));
		letterO.setPosition(340, 281);
		letterA = new Sprite(0,0,resource.getTextureRegion("a.png"));
		letterA.setPosition(360, 281);
		letterD = new Sprite(0,0,resource.getTextureRegion("d.png"));
		letterD.setPosition(380, 281);
		letterI = new Sprite(0,0,resource.getTextureRegion("i.png"));
		letterI.setPosition(395, 281);
		letterN = new Sprite(0,0,resource.getTextureRegion("n.png"));
		letterN.setPosition(410, 281);
		letterG = new Sprite(0,0,resource.getTextureRegion("g.png"));
		letterG.setPosition(430, 281);
		letterPointA = new Sprite(0,0,resource.getTextureRegion("dot.png"));
		letterPointA.setPosition(450, 281);
		letterPonitB = new Sprite(0,0,resource.getTextureRegion("dot.png"));
		letterPonitB.setPosition(470, 281);
		letterPointC = new Sprite(0,0,resource.getTextureRegion("dot.png"));
		letterPointC.setPosition(490, 281);
	}
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// This uses wall-clock time instead of pSecondsElapsed, so the four-second swap keeps to
		// real time whatever the frame rate.
		if(System.currentTimeMillis()-startTime>=4*1000){
			// Math.random() is in [0,1), so the truncated index runs from 0 to length - 1. The
			// same entry can be picked twice in a row.
			int index = (int)(Math.random()*GameContext.mLoadingTextList.length);
		mLoadingText.setText(GameContext.mLoadingTextList[index]);
		mLoadingText.setPosition((800 - mLoadingText.getWidth())/2, mLoadingText.getY());
		startTime =  System.currentTimeMillis();
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Returning true reports every touch on the overlay as handled.
		return true;
	}
	
	public void unregistTouchareaAndDetachSelf(){
		
		// Undoes the registration made in initloading; once detached, the container and its
		// children are no longer drawn or updated by the scene.
		GameContext.getEngine().getScene().unregisterTouchArea(this);
		GameContext.getEngine().getScene().detachChild(this);
	}
}
