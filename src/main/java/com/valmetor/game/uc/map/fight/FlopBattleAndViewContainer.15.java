package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.resource.ResourceFacade;
import java.util.ArrayList;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationAtModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Battle view container that plays the fire skill animations. Its fireball and explosion sprites
 * are cached in fields and reused on each call.
 */
public class FlopBattleAndViewContainer extends AndviewContainer  implements AndviewContainer.TouchEventListener,GameEventListener {
	
	/**
	 * Row indices of the attacked generals. Each value picks a row 91 px apart, and its position
	 * in the list picks a four-sprite block in fireExplosionAtkHeroSprites.
	 */
	private ArrayList<Byte> mSelectedTargets;
	
	private final ResourceFacade resource;
	
	/**
	 * Troop-attack sprites: slots 0 to 2 are the three explosion frames, and slot 3 is the
	 * fireball.
	 */
	private Sprite[] fireExplosionAtkArmySprites;
	/**
	 * Hero-attack sprites in blocks of four per target, laid out like fireExplosionAtkArmySprites.
	 * The 20 slots hold five blocks, so a sixth selected target would index past the array.
	 */
	private Sprite[] fireExplosionAtkHeroSprites;
	
	/** 
	 * 小火效果
	 * @param isUserAttack  战友方 是否是攻击方
	 * @param type 为 2 时攻击兵种，否则攻击选中的各个武将
	 */
	private void smallFireSkillAttack(boolean isUserAttack,int type){
		
		if(type==2){
			// Built once and reused, so later calls only reset visibility, scale and positions.
			if(fireExplosionAtkArmySprites==null){
				fireExplosionAtkArmySprites=new Sprite[4];
				
				for(int i=0;i<3;i++){
					fireExplosionAtkArmySprites[i]=new Sprite(0,0,resource.getTextureRegion("fireExplosion0"+(i+1)+".png"));
				}
				
				final TextureRegion smallTextRegion = resource.getTextureRegion("h03.png");
				// The fireball starts centred on (400, 240), the point every flight below begins
				// from.
				fireExplosionAtkArmySprites[3]=new Sprite(400 - smallTextRegion.getWidth() /2, 240 - smallTextRegion.getHeight() / 2,smallTextRegion);
			}
			
			// Reset on every call because a previous run can leave these sprites visible or scaled
			// by its modifiers.
			for(int i =0;i<fireExplosionAtkArmySprites.length;i++){
				fireExplosionAtkArmySprites[i].setVisible(false);
				fireExplosionAtkArmySprites[i].setScale(2.61f);
			}
			final Sprite smallFireSprite = fireExplosionAtkArmySprites[3];
			
			// 整体的飞行控制
			SequenceEntityModifier movingModi;
			
			if (isUserAttack) {// 我方攻击
				
				for(int i=0;i<3;i++){
					// When our side attacks, the frames sit on the right-hand side at y 39. The
					// other branch puts them at x 110 minus their width.
					fireExplosionAtkArmySprites[i].setPosition(800 - fireExplosionAtkArmySprites[i].getTextureRegion().getWidth()-87, 39);
				}
				
				
				IEntityModifier[] flickeModis = new IEntityModifier[3];

				// 第一阶段移动的
				IEntityModifier[] flyModis1 = new IEntityModifier[4];

				flyModis1[0] = new ScaleAtModifier(0.2f, 0.21f, 0.36f,
						smallFireSprite.getWidth() / 2,
						smallFireSprite.getHeight() / 2);

				// The flight steps right by 56, then 56 more, then 126, so x runs 400 - w/2 to
				// +56, +112 and +238. Y climbs from 240 - h/2 through 208 and 175 to 44, each
				// minus h/2.
				flyModis1[1] = new MoveXModifier(0.2f, 400 - smallFireSprite.getWidth() / 2, 400
						- smallFireSprite.getWidth() / 2 + 56);
				flyModis1[2] = new MoveYModifier(0.2f, 240-smallFireSprite.getHeight()/2, 210-smallFireSprite.getHeight()/2-2
						);
				flyModis1[3] = new RotationAtModifier(0.2f, 0, -378, smallFireSprite
						.getWidth() / 2, smallFireSprite.getWidth() / 2);
				
				flickeModis[0] = new ParallelEntityModifier(flyModis1);
				
				// 第二阶段移动的
				
				IEntityModifier[] flyModis2 = new IEntityModifier[4];

				int dis=56;
				flyModis2[0] = new MoveXModifier(0.35f, 400 - smallFireSprite.getWidth() / 2 + dis,
						400 - smallFireSprite.getWidth() / 2 +2*dis);
				flyModis2[1] = new MoveYModifier(0.35f, 210-smallFireSprite.getHeight()/2-2, 180- smallFireSprite.getHeight() / 2-5);
				flyModis2[2] = new RotationAtModifier(0.35f, -378, -806, smallFireSprite
						.getWidth() / 2, smallFireSprite.getHeight() / 2);
				flyModis2[3] = new ScaleAtModifier(0.35f, 0.36f, 0.68f, smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
				flickeModis[1] = new ParallelEntityModifier(flyModis2);
				
				// 第三阶段移动的
				
				IEntityModifier[] flyModis3=new IEntityModifier[4];
				
				flyModis3[0]=new MoveXModifier(0.2f, 400-smallFireSprite.getWidth()/2+2*dis, 400
						- smallFireSprite.getWidth() / 2 + 2*dis+126);
				
				flyModis3[1]=new MoveYModifier(0.2f, 180-smallFireSprite.getHeight()/2-5, 60 - smallFireSprite.getHeight() / 2-16);
				flyModis3[2]=new RotationAtModifier(0.2f, -819, -992, smallFireSprite
						.getWidth() / 2, smallFireSprite.getHeight() / 2);
				
				// Hides the fireball as soon as the last flight phase ends, before the explosion
				// frames play.
				ModifierListener listener=new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						smallFireSprite.setVisible(false);
						
						
					}
				};
				
				flyModis3[3] = new ScaleAtModifier(0.2f, 0.68f, 0.86f,smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2,listener);
				
				flickeModis[2]=new ParallelEntityModifier(flyModis3);
				
				movingModi = new SequenceEntityModifier(flickeModis);
				
				}
				else{
					for(int i=0;i<3;i++){
					    fireExplosionAtkArmySprites[i].setPosition(110 - fireExplosionAtkArmySprites[i].getTextureRegion().getWidth(), 39);
					}
					
					
				
					IEntityModifier[] flickeModis=new IEntityModifier[3];
					
					// 第一阶段移动的
					IEntityModifier[] flyModis1 = new IEntityModifier[4];

					flyModis1[0] = new ScaleAtModifier(0.2f, 0.21f, 0.36f,
							smallFireSprite.getWidth() / 2,
							smallFireSprite.getHeight() / 2);
					
					// Mirror of the attacking-side flight, taking the same 56, 56 and 126 px steps
					// to the left.
					flyModis1[1] = new MoveXModifier(0.2f, 400 - smallFireSprite.getWidth() / 2, 400
							- smallFireSprite.getWidth() / 2 - 56);
					flyModis1[2] = new MoveYModifier(0.2f, 240-smallFireSprite.getHeight()/2, 210-smallFireSprite.getHeight()/2-2
							);
					flyModis1[3] = new RotationAtModifier(0.2f, 0, -378, smallFireSprite
							.getWidth() / 2, smallFireSprite.getWidth() / 2);
					
					flickeModis[0] = new ParallelEntityModifier(flyModis1);
					
					// 第二阶段移动的
					
					IEntityModifier[] flyModis2 = new IEntityModifier[4];

					int dis=56;
					flyModis2[0] = new MoveXModifier(0.35f, 400 - smallFireSprite.getWidth() / 2 - dis,
							400 - smallFireSprite.getWidth() / 2 - 2*dis);
					flyModis2[1] = new MoveYModifier(0.35f, 210-smallFireSprite.getHeight()/2-2, 180- smallFireSprite.getHeight() / 2-5);
					flyModis2[2] = new RotationAtModifier(0.35f, -378, -806, smallFireSprite
							.getWidth() / 2, smallFireSprite.getHeight() / 2);
					flyModis2[3] = new ScaleAtModifier(0.35f, 0.36f, 0.68f, smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
					flickeModis[1] = new ParallelEntityModifier(flyModis2);
					
					// 第三阶段移动的
					
					IEntityModifier[] flyModis3=new IEntityModifier[4];
					
					flyModis3[0]=new MoveXModifier(0.2f, 400-smallFireSprite.getWidth()/2-2*dis, 400
							- smallFireSprite.getWidth() / 2 - 2*dis-126);
					
					flyModis3[1]=new MoveYModifier(0.2f, 180-smallFireSprite.getHeight()/2-5, 60 - smallFireSprite.getHeight() / 2-16);
					flyModis3[2]=new RotationAtModifier(0.2f, -819, -992, smallFireSprite
							.getWidth() / 2, smallFireSprite.getHeight() / 2);
					
					
					flyModis3[3] = new ScaleAtModifier(0.2f, 0.68f, 0.86f,smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
					
					flickeModis[2]=new ParallelEntityModifier(flyModis3);
					
					movingModi = new SequenceEntityModifier(flickeModis);
				
			}

				
			//目标的闪烁效果
			
			IEntityModifier[] flickeModis4=new IEntityModifier[3];
			
			// The explosion frames carry no modifiers of their own. These delays run on the
			// fireball after its flight and only switch frame visibility: frame 0 shows for 0.2 s,
			// then frame 1 and frame 2 for 0.1 s each.
			IEntityModifierListener iEntityModifier=new IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
					
					fireExplosionAtkArmySprites[0].setVisible(true);
					
				}
				
				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier,
						IEntity pItem) {
					fireExplosionAtkArmySprites[1].setVisible(true);
					fireExplosionAtkArmySprites[0].setVisible(false);
		
				}
			};

			flickeModis4[0] = new DelayModifier(0.2f, iEntityModifier);
			
			ModifierListener listener1=new ModifierListener() {
				
				@Override
				public void modifierFinished() {
					fireExplosionAtkArmySprites[2].setVisible(true);
					
					fireExplosionAtkArmySprites[1].setVisible(false);
					
				}
			};
			
			
			flickeModis4[1]=new DelayModifier(0.1f,listener1);
			
			
			ModifierListener listener2=new ModifierListener() {
				
				@Override
				public void modifierFinished() {
					
					//回收攻方将技
					fireExplosionAtkArmySprites[2].setVisible(false);
					
					for(Sprite one:fireExplosionAtkArmySprites)
						removeSpriteOnUpdateThread(one);
				}
			};
			
			flickeModis4[2]=new DelayModifier(0.1f,listener2);
			
			IEntityModifier modi4=new SequenceEntityModifier(flickeModis4);
			
			
			IEntityModifierListener ie=new IEntityModifierListener() {

				@Override
				public void onModifierFinished(IModifier<IEntity> arg0,
						IEntity arg1) {
					smallFireSprite.setVisible(true);
				}

				@Override
				public void onModifierStarted(IModifier<IEntity> arg0,
						IEntity arg1) {
					smallFireSprite.setVisible(false);
					
				}
			};
			// 火球出现前的延迟
			IEntityModifier delayModi = new DelayModifier(0.45f,ie);
			
			// Order matters here. The fireball waits 0.45 s hidden, flies for 0.75 s (0.2 + 0.35 +
			// 0.2), then plays 0.4 s of frames, about 1.6 s in all.
			IEntityModifier[] preEff=new IEntityModifier[]{delayModi,movingModi,modi4};
			
			smallFireSprite.registerEntityModifier(new SequenceEntityModifier(preEff));
			
			for(Sprite one:fireExplosionAtkArmySprites)
				this.attachChild(one);

			return;
		}
		
		
		// 熊熊大火效果
		
		if (fireExplosionAtkHeroSprites == null) {
			
			fireExplosionAtkHeroSprites = new Sprite[20];

			for (int ii = 0; ii < 5; ii++) {

				for (int i = 0; i < 3; i++) {
					fireExplosionAtkHeroSprites[ii*4+i] = new Sprite(0, 0, resource
							.getTextureRegion("fireExplosion0" + (i + 1)
									+ ".png"));
				}

				final TextureRegion smallTextRegion = resource
						.getTextureRegion("h03.png");
				fireExplosionAtkHeroSprites[ii*4+3] = new Sprite(400 - smallTextRegion.getWidth() / 2,
						240 - smallTextRegion.getHeight() / 2, smallTextRegion);

			}
		}

		
		// Each selected target gets its own fireball on its own block of four sprites, and all of
		// them start together.
		for (int m = 0; m < mSelectedTargets.size(); m++) {// 目标循环

			// Copied into a final local so the anonymous listeners below can capture it.
			final int i = m;
			SequenceEntityModifier movingModi;
			final Sprite smallFireSprite = fireExplosionAtkHeroSprites[i * 4 + 3];
			if (isUserAttack) {// 我方攻击
				
				for (int j = 0; j < 3; j++) {
					// Frames sit on the target's row, so row 2 gives y = 2 * 91 + 55 = 237.
					fireExplosionAtkHeroSprites[i * 4 + j].setPosition(800 - fireExplosionAtkHeroSprites[i * 4 + j]
							.getTextureRegion().getWidth(),
							mSelectedTargets.get(i) * 91 + 55);
				}
				
				IEntityModifier[] flickeModis = new IEntityModifier[3];

				// 第一阶段移动的
				IEntityModifier[] flyModis1 = new IEntityModifier[4];

				flyModis1[0] = new ScaleAtModifier(0.2f, 0.21f, 0.36f,
						smallFireSprite.getWidth() / 2,
						smallFireSprite.getHeight() / 2);

				// Flight for one target: x goes 400, 480, 560, then 740, each minus w/2. Y ends at
				// 60 - h/2 + 91 * row, the same 91 px row spacing as the frames.
				flyModis1[1] = new MoveXModifier(0.2f, 400 - smallFireSprite.getWidth() / 2, 480
						- smallFireSprite.getWidth() / 2);
				flyModis1[2] = new MoveYModifier(0.2f, 240-smallFireSprite.getHeight()/2,
						210-smallFireSprite.getHeight()/2
						+ mSelectedTargets.get(i)*15);
				flyModis1[3] = new RotationAtModifier(0.2f, 0, -378, smallFireSprite
						.getWidth() / 2, smallFireSprite.getWidth() / 2);
				
				flickeModis[0] = new ParallelEntityModifier(flyModis1);
				
				// 第二阶段移动的
				
				IEntityModifier[] flyModis2 = new IEntityModifier[4];

				int dis=80;
				int dis1=mSelectedTargets.get(i)*30;
				flyModis2[0] = new MoveXModifier(0.35f, 480 - smallFireSprite.getWidth() / 2,
						480 - smallFireSprite.getWidth() / 2 + dis);
				
				
				
				flyModis2[1] = new MoveYModifier(0.35f, 210-smallFireSprite.getHeight()/2+mSelectedTargets.get(i)*15, 180- smallFireSprite.getHeight() / 2+dis1);
				flyModis2[2] = new RotationAtModifier(0.35f, -378, -806, smallFireSprite
						.getWidth() / 2, smallFireSprite.getHeight() / 2);
				flyModis2[3] = new ScaleAtModifier(0.35f, 0.36f, 0.68f, smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
				flickeModis[1] = new ParallelEntityModifier(flyModis2);
				
				// 第三阶段移动的
				
				IEntityModifier[] flyModis3=new IEntityModifier[4];
				
				// This X move lasts 0.3 s against 0.2 s for the other three parts of the phase, so
				// y, rotation and scale reach their end values before x does.
				flyModis3[0]=new MoveXModifier(0.3f, 480-smallFireSprite.getWidth()/2+dis,800-smallFireSprite.getWidth()/2-60);
				
				flyModis3[1]=new MoveYModifier(0.2f, 180-smallFireSprite.getHeight()/2+mSelectedTargets.get(i)*30, 60 - smallFireSprite.getHeight() / 2+91*mSelectedTargets.get(i));
				flyModis3[2]=new RotationAtModifier(0.2f, -819, -992, smallFireSprite
						.getWidth() / 2, smallFireSprite.getHeight() / 2);
				
				flyModis3[3] = new ScaleAtModifier(0.2f, 0.68f, 0.86f,smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
				
				flickeModis[2]=new ParallelEntityModifier(flyModis3);
				
				movingModi = new SequenceEntityModifier(flickeModis);
			} else {
				
				for (int j = 0; j < 3; j++) {
					fireExplosionAtkHeroSprites[i * 4 + j].setPosition(110 - fireExplosionAtkHeroSprites[i * 4 + j]
								.getTextureRegion().getWidth(),
								mSelectedTargets.get(i) * 91 + 55);
				}
								
				
				IEntityModifier[] flickeModis = new IEntityModifier[3];

				// 第一阶段移动的
				IEntityModifier[] flyModis1 = new IEntityModifier[4];

				flyModis1[0] = new ScaleAtModifier(0.2f, 0.21f, 0.36f,
						smallFireSprite.getWidth() / 2,
						smallFireSprite.getHeight() / 2);

				flyModis1[1] = new MoveXModifier(0.2f, 400 - smallFireSprite.getWidth() / 2, 320
						- smallFireSprite.getWidth() / 2);
				flyModis1[2] = new MoveYModifier(0.2f, 240-smallFireSprite.getHeight()/2,
						210-smallFireSprite.getHeight()/2
						+ mSelectedTargets.get(i)*15);
				flyModis1[3] = new RotationAtModifier(0.2f, 0, -378, smallFireSprite
						.getWidth() / 2, smallFireSprite.getWidth() / 2);
				
				flickeModis[0] = new ParallelEntityModifier(flyModis1);
				
				// 第二阶段移动的
				
				IEntityModifier[] flyModis2 = new IEntityModifier[4];

				int dis=80;
				int dis1=mSelectedTargets.get(i)*30;
				// Mirror of the attacking-side flight: x goes 400, 320, 240, then 60, each minus
				// w/2.
				flyModis2[0] = new MoveXModifier(0.35f, 320 - smallFireSprite.getWidth() / 2,
						320 - smallFireSprite.getWidth() / 2 - dis);
				flyModis2[1] = new MoveYModifier(0.35f, 210-smallFireSprite.getHeight()/2+mSelectedTargets.get(i)*15, 180 -smallFireSprite.getHeight()/2+dis1);
				flyModis2[2] = new RotationAtModifier(0.35f, -378, -806, smallFireSprite
						.getWidth() / 2, smallFireSprite.getHeight() / 2);
				flyModis2[3] = new ScaleAtModifier(0.35f, 0.36f, 0.68f, smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
				flickeModis[1] = new ParallelEntityModifier(flyModis2);
				
				// 第三阶段移动的
				
				IEntityModifier[] flyModis3=new IEntityModifier[4];
				
				flyModis3[0]=new MoveXModifier(0.2f, 240-smallFireSprite.getWidth()/2,60
						-smallFireSprite.getWidth()/2);
				
				flyModis3[1]=new MoveYModifier(0.2f, 180-smallFireSprite.getHeight()/2+mSelectedTargets.get(i)*30, 60 -smallFireSprite.getHeight()/2+91*mSelectedTargets.get(i));
				flyModis3[2]=new RotationAtModifier(0.2f, -819, -992, smallFireSprite
						.getWidth() / 2, smallFireSprite.getHeight() / 2);
				
				flyModis3[3] = new ScaleAtModifier(0.2f, 0.68f, 0.86f,smallFireSprite.getWidth()/2,smallFireSprite.getHeight()/2);
				
				flickeModis[2]=new ParallelEntityModifier(flyModis3);
				
				movingModi = new SequenceEntityModifier(flickeModis);
				
			
			}
			
			IEntityModifierListener ie=new IEntityModifierListener() {

				@Override
				public void onModifierFinished(IModifier<IEntity> arg0,
						IEntity arg1) {
					fireExplosionAtkHeroSprites[i*4+3].setVisible(true);
				}

				@Override
				public void onModifierStarted(IModifier<IEntity> arg0,
						IEntity arg1) {
					// Hides the fireball for the 0.45 s wait, since freshly built sprites start
					// visible.
					fireExplosionAtkHeroSprites[i*4+3].setVisible(false);
					
				}
			};
			// 火球出现前的延迟
			IEntityModifier delayModi = new DelayModifier(0.45f,ie);

			
			//目标的闪烁效果
			
			IEntityModifier[] flickeModis=new IEntityModifier[3];
			
			IEntityModifierListener iEntityModifier=new IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
					
					fireExplosionAtkHeroSprites[i*4+0].setVisible(true);
					
				}
				
				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier,
						IEntity pItem) {
					fireExplosionAtkHeroSprites[i*4+1].setVisible(true);
					fireExplosionAtkHeroSprites[i*4+0].setVisible(false);
		
				}
			};

			flickeModis[0] = new DelayModifier(0.2f, iEntityModifier);
			
			ModifierListener listener1=new ModifierListener() {
				
				@Override
				public void modifierFinished() {
					
					fireExplosionAtkHeroSprites[i*4+2].setVisible(true);
					
					fireExplosionAtkHeroSprites[i*4+1].setVisible(false);
					
				}
			};
			
			
			flickeModis[1]=new DelayModifier(0.1f,listener1);
			
			
			ModifierListener listener2=new ModifierListener() {
				
				@Override
				public void modifierFinished() {
					
					//回收攻方将技
					fireExplosionAtkHeroSprites[i*4+2].setVisible(false);
					
					// The detach is queued on the engine's update thread so the scene graph is
					// only changed from that thread.
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							for(int j=0;j<4;j++)fireExplosionAtkHeroSprites[i*4+j].detachSelf();
						}
					});
					for(int j=0;j<4;j++)
						removeSpriteOnUpdateThread(fireExplosionAtkHeroSprites[i*4+j]);
				}
			};
			
			flickeModis[2]=new DelayModifier(0.1f,listener2);
			
			IEntityModifier modi=new SequenceEntityModifier(flickeModis);
			
			IEntityModifier[] preEff=new IEntityModifier[]{delayModi,movingModi,modi};
			
			smallFireSprite.registerEntityModifier(new SequenceEntityModifier(preEff));
			
			final int j = i;
			
			// The attach is queued on the update thread too, the same thread the detach at the end
			// of the animation runs on.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					for(int k=0;k<4;k++)
						attachChild(fireExplosionAtkHeroSprites[j*4+k]);
				}
			});
		}
	}
}
