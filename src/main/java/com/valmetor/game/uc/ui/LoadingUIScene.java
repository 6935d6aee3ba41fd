/*
 * Builds a loading overlay scene: a half-transparent black mask over an 800×480 area, a pulsing
 * centre, five petal sprites that fade in and out around the centre, a bouncing row of letter
 * sprites, and a line of tip text that changes over time. The constructor runs setup in a fixed
 * order. Sprites are created, attached in draw order and hidden. A short 0.25 s modifier on the
 * red centre then gates everything else: its finish listener starts every looping petal, centre
 * and letter animation at once. All petal and centre-white loops last 10.25 s and all letter loops
 * last 5 s, so their relative timing never drifts, while the frame update swaps the tip text every
 * 4 s.
 */
package com.valmetor.game.uc.ui;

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
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.util.modifier.IModifier;

public class LoadingUIScene  extends Scene {

	//资源管理(从资源库中索取资源)
	private static ResourceFacade resource = GameContext.getResourceFacade();
	private Sprite centerRedSprite;
	private Sprite centerWhiteSprite;
	private Sprite firstFlower;
	private Sprite secondFlower;
	private Sprite thirdFlower;
	private Sprite fourthFlower;
	private Sprite fifthFlower;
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
	/**
	 * Created with a capacity equal to the longest entry in the tip list, so any later setText
	 * from that list fits.
	 */
	private ChangeableText mLoadingText;
	/**
	 * Time in milliseconds of the last tip change; starting at 0 makes the first frame update pick
	 * a tip at once, because the current time minus 0 is far beyond 4000.
	 */
	private long startTime=0L;
	/**
	 * Covers 800×480 from the origin and is attached first, so every other child draws on top of
	 * it.
	 */
	private Rectangle blackBackGroundMask;

	
	public LoadingUIScene() {
		initloading();
		
	}
	
	/**
	 * The order matters: sprites must exist before they are attached, and must be attached and
	 * hidden before the gate animation can start the loops that make them visible.
	 */
	private void initloading() {
		//初始化Sprite
		initSprites();
		
		setSpritesInitState();
		
		centerSpriteAlphaAnimation();
		
		initLoadingText();
	}
	
	/**
	 * Assumes the tip list has at least one entry, since entry 0 is the initial text.
	 */
	private void initLoadingText() {
		int maxLength = 0;
		for (String text : GameContext.mLoadingTextList) {
			maxLength = Math.max(maxLength, text.length());
		}
		mLoadingText=new ChangeableText(50, 340, ResourceFacade.font_white_18, GameContext.mLoadingTextList[0], maxLength);
		//居中显示 以后文字被改变了位置要重新居中
		mLoadingText.setPosition((800 -mLoadingText.getWidth()) / 2, mLoadingText.getY());
		attachChild(mLoadingText);
	}
	
	private void centerSpriteAlphaAnimation(){
		// A scale from 1 to 1 changes nothing visible; this modifier only serves as a 0.25 s timer
		// whose finish starts the looping animations.
		IEntityModifier fiveFrameStart = new ScaleAtModifier(0.25f, 1.0f, 1.0f, 0.0f, 0.0f);
		
		centerRedSprite.registerEntityModifier(fiveFrameStart);
		
		
		// The listener is added after registering; registration only queues the modifier, which
		// advances in later scene updates, so its finish is still caught.
		fiveFrameStart.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
				flowerAlphaRotationAnimation();
			}
		});
	
	}
	
	/**
	 * The five petal loops start together, but each holds alpha 0 for a lead of 0, 0.5, 1.0, 1.5
	 * or 2.0 s, so the petals appear one after another half a second apart.
	 */
	private void flowerAlphaRotationAnimation(){
		firstFlowerAnimation();//前一阶段花的逻辑
		
		secondFlowerAnimation();
		
		thirdFlowerAnimation();
		
		fourthFlowerAnimation();
		
		fiveFlowerAnimation();

		centerWhiteAnimation();
		
		letterAnimation();
	}

	private void letterAnimation() {
		letterAnimation(0, letterL);
		
		letterAnimation(1, letterO);
		
		letterAnimation(2, letterA);

		letterAnimation(3, letterD);

		letterAnimation(4, letterI);
		
		letterAnimation(5, letterN);
		
		letterAnimation(6, letterG);

		letterAnimation(7, letterPointA);

		letterAnimation(8, letterPonitB);

		letterAnimation(9, letterPointC);

	}
	
	/**
	 * Each letter's loop lasts 5 s whatever its index: a wait of 0.35 × interval, 0.5 s of squash,
	 * stretch and a 20-pixel hop, then 4.5 − 0.35 × interval of rest. For G (interval 6) that is
	 * 2.1 + 0.5 + 2.4 = 5.0, so the letters ripple left to right 0.35 s apart and restart
	 * together. The interval must stay at most 12 so the final wait is not negative; the largest
	 * used is 9, leaving 1.35 s.
	 */
	private void letterAnimation(int interval,final Sprite letter){
		//SequenceEntityModifier 顺序执行，各个modifier间隔
		IEntityModifier letterScrollOut = new SequenceEntityModifier(
		   //按序号延迟
		   new AlphaModifier(0.35f*interval, 1.0f, 1.0f), 
		   //二个modifier同时执行，一个Alpha 一个Scale
		   new ParallelEntityModifier(new AlphaModifier(0.15f, 1.0f, 1.0f),
				   					  new ScaleAtModifier(0.15f, 1.0f, 0.6f, letter.getWidth()/2, letter.getHeight()/2)),
		   //二个modifier同时执行
		   new ParallelEntityModifier(new ScaleAtModifier(0.2f, 0.6f, 1.0f, letter.getWidth()/2, letter.getHeight()/2),
				   					  new MoveYModifier(0.2f, 281, 281 - 20)),//Y轴移动一点
		   //二个modifier同时执行
		   new ParallelEntityModifier(new ScaleAtModifier(0.1f, 1.0f, 0.6f, letter.getWidth()/2, letter.getHeight()/2) ,
				   					  new MoveYModifier(0.1f, 281 - 20, 281)),
		   //还原大小
		   new ScaleAtModifier(0.05f, 1.0f, 1.0f, letter.getWidth()/2, letter.getHeight()/2),
		   //保持到本轮结束
		   new AlphaModifier(4.5f-0.35f*interval, 1.0f, 1.0f));
		
		//循环
		IEntityModifier lettterScrollLoopModifier = new LoopEntityModifier(letterScrollOut);				
		letter.registerEntityModifier(lettterScrollLoopModifier);
		// Visibility is turned on here because setSpritesInitState hid every letter.
		letter.setVisible(true);
	}
	
	
	private void letterLAnimation(){
		new SequenceEntityModifier(
				 //二个modifier同时执行，一个Alpha 一个Scale
				new ParallelEntityModifier(new AlphaModifier( 0.15f, 1.0f, 1.0f),
				new ScaleAtModifier(0.15f, 1.0f, 0.6f, letterL.getWidth()/2, letterL.getHeight()/2)),
			new ParallelEntityModifier(new ScaleAtModifier(0.2f, 0.6f, 1.0f, letterL.getWidth()/2, letterL.getHeight()/2), 
					   	               new MoveYModifier(0.2f, 281, 281 + 25)),//Y轴移动一点
			   //二个modifier同时执行
			   new ParallelEntityModifier(new ScaleAtModifier(0.1f, 1.0f, 0.6f, letterL.getWidth()/2, letterL.getHeight()/2), 
					   					  new MoveYModifier(0.1f, 306, 281)),
			   //还原大小
			   new ScaleAtModifier(0.05f, 1.0f, 1.0f, letterL.getWidth()/2, letterL.getHeight()/2) ,
			   new AlphaModifier(4.35f,0.0f, 0.0f));
	}
	
	/**
	 * Holds alpha 0.2 for 0.5 s, brightens to full over 1.5 s, stays at full for 4.5 s, dims over
	 * 1.5 s, then waits 2.25 s: 10.25 s in all, the same period as the petal loops.
	 */
	private void centerWhiteAnimation(){
		IEntityModifier centerWhiteLoop = new SequenceEntityModifier( 
				//Alpha 0.2 不变
				new AlphaModifier(0.5f, 0.2f, 0.2f),
			    //Alpha 0.2变为1.0
			    new AlphaModifier(1.5f, 0.2f, 1.0f),//whiteSprite
			    //Alpha 1.0 不变
			    new AlphaModifier(4.5f, 1.0f, 1.0f),//whiteSprite
			    //Alpha 1.0变回0.2
			    new AlphaModifier(1.5f, 1.0f, 0.2f),//whiteSprite
			    //Alpha 0.2 到0.2不变
			    new AlphaModifier(2.0f, 0.2f, 0.2f),
			    new AlphaModifier(0.25f, 0.2f, 0.2f));

		IEntityModifier centerWhiteModifier = new LoopEntityModifier(centerWhiteLoop);
		centerWhiteSprite.registerEntityModifier(centerWhiteModifier);
	}
	
	/**
	 * The petal is turned to 288 degrees, the fourth step of 72, about a centre taken from
	 * secondFlower's size; all petals are built from the same image name. The timing is 2 + 1 + 5
	 * + 1 + 1 + 0.25 = 10.25 s.
	 */
	private void fiveFlowerAnimation(){
		//五片
		IEntityModifier fifthLoopModifier = new SequenceEntityModifier(
				new ParallelEntityModifier(new RotationAtModifier(2.0f,288,288,secondFlower.getWidth()/2,secondFlower.getHeight()/2),
										   new AlphaModifier(2.0f,0,0)),
				//第五片出现
				new AlphaModifier(1f,0.0f,1.0f),
				//保持
				new AlphaModifier(5.0f,1.0f,1.0f),
				//消失
				new AlphaModifier(1.0f,1.0f,0),
				//消失完,等第一片
				new AlphaModifier(1f,0f,0),
				//都消失了过渡到第一片出现在循环
				new AlphaModifier(0.25f,0.0f,0.0f));

		IEntityModifier fifthFlowerModifier = new LoopEntityModifier(fifthLoopModifier);
		fifthFlower.registerEntityModifier(fifthFlowerModifier);
		fifthFlower.setVisible(true);
	}
	
	/**
	 * Turned to 216 degrees and kept hidden for 1.5 s, so it appears 1.5 s after the first petal;
	 * its 1.5 s trailing wait keeps the cycle at 10.25 s.
	 */
	private void fourthFlowerAnimation(){
		//四片
		IEntityModifier fourthLoopModifier = new SequenceEntityModifier(
				new ParallelEntityModifier(
				new RotationAtModifier(1.5f,216,216,secondFlower.getWidth()/2,secondFlower.getHeight()/2),
			    new AlphaModifier(1.5f,0.0f,0.0f)),
				//第四片出现
				new AlphaModifier(1f,0.0f,1.0f),
				//保持
				new AlphaModifier(5.0f,1.0f,1.0f),
				//消失
				new AlphaModifier(1.0f,1.0f,0.0f),
				//消失完
				new AlphaModifier(1.5f,0.0f,0.0f),
				//等第一片
				new AlphaModifier(0.25f,0.0f,0.0f));

		IEntityModifier fourthFlowerModifier = new LoopEntityModifier(fourthLoopModifier);
		fourthFlower.registerEntityModifier(fourthFlowerModifier);
		fourthFlower.setVisible(true);
	}
	
	
	/**
	 * Turned to 144 degrees with a 1.0 s lead and a 2.0 s trailing wait, again totalling 10.25 s.
	 */
	private void thirdFlowerAnimation(){
		//三片
		IEntityModifier thirdLoopModifier = new SequenceEntityModifier(
				new ParallelEntityModifier(new RotationAtModifier(1.0f,144,144,secondFlower.getWidth()/2,secondFlower.getHeight()/2),
									       new AlphaModifier(1.0f,0.0f,0.0f)),
				//第三片出现
				new AlphaModifier(1f,0.0f,1.0f),
				//保持
				new AlphaModifier(5.0f,1.0f,1.0f),
				//消失
				new AlphaModifier(1.0f,1.0f,0.0f),
				//消失完,留一个
				new AlphaModifier(2.0f,0.0f,0.0f),
				//等第一片
				new AlphaModifier(0.25f,0.0f,0.0f));

		IEntityModifier thirdFlowerModifier = new LoopEntityModifier(thirdLoopModifier);
		thirdFlower.registerEntityModifier(thirdFlowerModifier);
		thirdFlower.setVisible(true);
	}
	
	
	
	/**
	 * Turned to 72 degrees with a 0.5 s lead and a 2.5 s trailing wait; for each rotated petal the
	 * lead plus the trailing wait is 3 s, which keeps it on the shared 10.25 s cycle.
	 */
	private void secondFlowerAnimation(){
		IEntityModifier secondLoopModifier = new SequenceEntityModifier(
				new ParallelEntityModifier(
				//second Flower
				new RotationAtModifier(0.5f, 72,72 ,secondFlower.getWidth()/2, secondFlower.getHeight()/2), 
				//second Flower
				new AlphaModifier(0.5f,0.0f,0.0f)),
				//第二片出现
				new AlphaModifier(1f,0.0f,1.0f),
				//保持
				new AlphaModifier(5.0f,1.0f,1.0f),
				//消失
				new AlphaModifier(1.0f,1.0f,0.0f),
				//消失完,留两个
				new AlphaModifier(2.5f,0.0f,0.0f),
				//第二片
				new AlphaModifier(0.25f,0.0f,0.0f));

		IEntityModifier secondFlowerModifier = new LoopEntityModifier(secondLoopModifier);
		secondFlower.registerEntityModifier(secondFlowerModifier);
		secondFlower.setVisible(true);
	
	}
	
	/**
	 * The first petal needs no rotation or lead; its 3.25 s of trailing zero alpha equals the
	 * other petals' lead, trailing wait and final 0.25 s, so it also totals 10.25 s.
	 */
	private void firstFlowerAnimation(){
		IEntityModifier flowerLoopModifier = new SequenceEntityModifier(
				//第一片出现
				new AlphaModifier(1.0f,0.0f,1.0f),
				//保持
				new AlphaModifier(5.0f,1.0f,1.0f),
				//消失
				new AlphaModifier(1.0f,1.0f,0.0f),
				//消失完,留三个
				new AlphaModifier(3.0f,0.0f,0.0f),
				//留四个
				new AlphaModifier(0.25f,0.0f,0.0f));
		IEntityModifier firstFlowerModifier = new LoopEntityModifier(flowerLoopModifier);
		firstFlower.registerEntityModifier(firstFlowerModifier);
		firstFlower.setVisible(true);
	}
	
	
	/**
	 * Children draw in attach order, so the mask sits at the back, the centre sprites sit under
	 * the petals, and the letters are on top. Petals and letters are hidden until their loops
	 * start, while the two centre sprites stay visible from the start.
	 */
	private void setSpritesInitState() {
		
		attachChild(blackBackGroundMask);
		//中心红
		attachChild(centerRedSprite);
		//中心白
		attachChild(centerWhiteSprite);
		//第一片花
		attachChild(firstFlower);
		//第二片花
		attachChild(secondFlower);
		//第三片花
		attachChild(thirdFlower);
		//第四片花
		attachChild(fourthFlower);
		//第五片花
		attachChild(fifthFlower);
		//l
		attachChild(letterL);
		//o
		attachChild(letterO);
		//a
		attachChild(letterA);
		//d
		attachChild(letterD);
		//i
		attachChild(letterI);
		//n
		attachChild(letterN);
		//g
		attachChild(letterG);
		//.一号
		attachChild(letterPointA);
		//二号
		attachChild(letterPonitB);
		//三号
		attachChild(letterPointC);
		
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
	
	/**
	 * Every sprite is created at the origin and then moved. The five petals share one position and
	 * differ only by the rotation their animations apply later. The letters sit in one row at y
	 * 281, the baseline their hop modifiers return to.
	 */
	private void initSprites(){
		
		blackBackGroundMask = new Rectangle(0, 0, 800, 480);

		blackBackGroundMask.setColor(0.f, 0.f, 0.f, 0.5f);//黑色半透明
		
		//中心红 369  168
		centerRedSprite = new Sprite(0, 0, resource.getTextureRegion("centerRed.png"));
		centerRedSprite.setPosition(369,168);
		centerRedSprite.setAlpha(1f);
		
		//中心最白 378 175
		centerWhiteSprite = new Sprite(0, 0,resource.getTextureRegion("centerWhite.png"));
		centerWhiteSprite.setPosition(378,175);
		// Starts at 0.2, the same alpha its loop begins with, so there is no jump when the loop
		// starts.
		centerWhiteSprite.setAlpha(0.2f);
		
		//第一片花 379  140
		firstFlower = new Sprite(0, 0,resource.getTextureRegion("flower.png"));
		firstFlower.setPosition(379,140);
		
		//第二片花
		secondFlower = new Sprite(0, 0,resource.getTextureRegion("flower.png"));
		secondFlower.setPosition(379,140);
		
		//第三片花
		thirdFlower = new Sprite(0, 0,resource.getTextureRegion("flower.png"));
		thirdFlower.setPosition(379,140);
		
		//第四片花
		fourthFlower = new Sprite(0, 0,resource.getTextureRegion("flower.png"));
		fourthFlower.setPosition(379,140);
		
		//第五片花
		fifthFlower = new Sprite(0, 0,resource.getTextureRegion("flower.png"));
		fifthFlower.setPosition(379,140);

		//l 320  281
		letterL = new Sprite(0, 0, resource.getTextureRegion("l.png"));
		letterL.setPosition(320,281);
		
		//o 340  281
		letterO = new Sprite(0, 0, resource.getTextureRegion("o.png"));
		letterO.setPosition(340,281);

		//a 360  281

		letterA = new Sprite(0, 0, resource.getTextureRegion("a.png"));
		letterA.setPosition(360,281);
		
		//d  380  281
		letterD = new Sprite(0, 0, resource.getTextureRegion("d.png"));
		letterD.setPosition(380,281);
		
		//i  395  281
		letterI = new Sprite(0, 0, resource.getTextureRegion("i.png"));
		letterI.setPosition(395,281);
		
		//n 410 281
		letterN = new Sprite(0, 0, resource.getTextureRegion("n.png"));
		letterN.setPosition(410,281);
		
		//g  430 281
		letterG = new Sprite(0, 0, resource.getTextureRegion("g.png"));
		letterG.setPosition(430,281);
		
		//.1  450 281
		letterPointA = new Sprite(0, 0, resource.getTextureRegion("dot.png"));
		letterPointA.setPosition(450,281);
		
		//.2  470 281
		letterPonitB = new Sprite(0, 0, resource.getTextureRegion("dot.png"));
		letterPonitB.setPosition(470,281);
		
		//.3  490 281
		letterPointC = new Sprite(0, 0, resource.getTextureRegion("dot.png"));
		letterPointC.setPosition(490,281);
	}

	/**
	 * Checked every frame: once 4000 ms have passed, a random tip is chosen and re-centred, and
	 * the timer restarts. The index is the list length times a random value in [0, 1), truncated,
	 * so for 5 tips it falls in 0..4, and the same tip can come up twice in a row.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if(( System.currentTimeMillis()-startTime)>=4000L){
			int textIndex = (int)(GameContext.mLoadingTextList.length * Math.random());
			mLoadingText.setText(GameContext.mLoadingTextList[textIndex]);
			mLoadingText.setPosition((800 - mLoadingText.getWidth()) / 2, mLoadingText.getY());
			startTime=System.currentTimeMillis();
		}
		// Calling the parent keeps the children and their modifiers updating; without it no
		// animation would advance.
		super.onManagedUpdate(pSecondsElapsed);
	}
	
	
}
