/*
 * Builds a fixed-size card for one hero slot: a tinted background, a clipped portrait, a coloured
 * name strip, an order badge and four glow frames that can be switched on as a looping highlight.
 * The constructor does all the work, first piecenHeroCard for the static layout and then
 * initModifierForSkillReady for the frames, which are attached last so they sit over everything
 * else. With a null figure the card shows a placeholder picture and a gray strip, with no name or
 * badge. For another player's assistant, the portrait may be rebuilt from the assistants database
 * with default equipment merged in, depending on that assistant's show-equips flag.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.layout.LayoutUtil;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.util.StringUtil;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class AvatarCard extends AndviewContainer 
{
	private static final String TAG = "AvatarCard";
	private float[] bgcolor = new float[]{21,21,21,0.62f};
	private int width;
	private int height;
	/**
	 * May be null; piecenHeroCard then builds the placeholder card instead of a portrait, name and
	 * badge.
	 */
	private AvatarFigure mAvatarFigure;
	/**
	 * True selects the red strip and the extra marker text beside the name; false colours the
	 * strip by the assistant's type.
	 */
	private boolean isAvatarFigure;
	/**
	 * Zero-based slot index that getOrderSprite turns into a badge image, so 0 shows 1.png.
	 */
	private int order;
	private AndviewContainer mBackGround;
	private AndviewContainer heroDescription;
	private Viewport mViewport;
	private ChangeableText mHeroNameChangeableText;
	private Sprite bottomDevideLine;
	private AvatarSprite mAvaterSprite;
	private ChangeableTextureSprite mOrderSprite;
	
	/**
	 * Four overlay frames that showEnableAnimation makes visible together; their looping alpha
	 * sequences make them light up one after another.
	 */
	private Sprite g01;
	private Sprite g02;
	private Sprite g03;
	private Sprite g04;
	private IEntityModifier g01Modifier;
	private IEntityModifier g02Modifier;
	private IEntityModifier g03Modifier;
	private IEntityModifier g04Modifier;
	private ResourceFacade resource = GameContext.getResourceFacade();
	
	public AvatarCard(int width,int height,AvatarFigure avatar,boolean isAvatarFigure,int order)
	{
		super(width,height);
		this.width = width;
		this.height = height;
		this.mAvatarFigure = avatar;
		this.isAvatarFigure = isAvatarFigure;
		this.order = order;
		piecenHeroCard();
		initModifierForSkillReady();
	}
	
	
	/**
	 * Each frame starts hidden at (-10,-10) and gets its endless modifier straight away, so
	 * showing or hiding the highlight later only changes visibility.
	 */
	private void initModifierForSkillReady()
	{
		TextureRegion textRegion = resource.getTextureRegion("g01.png");
		g01 = new Sprite(0, 0, textRegion);
		g01.setPosition(-10, -10);
		this.attachChild(g01);
		g01.setVisible(false);
		
		TextureRegion textRegion02 = resource.getTextureRegion("g02.png");
		g02 = new Sprite(0, 0, textRegion02);
		g02.setPosition(-10, -10);
		this.attachChild(g02);
		g02.setVisible(false);
		
		TextureRegion textRegion03 = resource.getTextureRegion("g03.png");
		g03 = new Sprite(0, 0, textRegion03);
		g03.setPosition(-10, -10);
		this.attachChild(g03);
		g03.setVisible(false);
		
		TextureRegion textRegion04 = resource.getTextureRegion("g04.png");
		g04 = new Sprite(0, 0, textRegion04);
		g04.setPosition(-10, -10);
		this.attachChild(g04);
		g04.setVisible(false);
		
		// Every sequence lasts 0.8 s and holds alpha 1 for only one 0.2 s slot: g01 at 0–0.2 s,
		// g02 at 0.2–0.4 s, g03 at 0.4–0.6 s, g04 at 0.6–0.8 s, so the frames flash in turn.
		IEntityModifier firstModifier = new SequenceEntityModifier(new AlphaModifier(0.2f, 1.0f, 1.0f),
				new AlphaModifier(0.6f, 0.0f, 0.0f));
		IEntityModifier secondModifier = new SequenceEntityModifier(new AlphaModifier(0.2f, 0.0f, 0.0f),
				new AlphaModifier(0.2f, 1.0f, 1.0f),new AlphaModifier(0.4f, 0.0f, 0.0f));
		IEntityModifier thirdModifier = new SequenceEntityModifier(new AlphaModifier(0.4f, 0.0f, 0.0f),
				new AlphaModifier(0.2f, 1.0f, 1.0f),new AlphaModifier(0.2f, 0.0f, 0.0f));
		IEntityModifier fourModifier = new SequenceEntityModifier(new AlphaModifier(0.6f, 0.0f, 0.0f),
				new AlphaModifier(0.2f, 1.0f, 1.0f));
		
		
		g01Modifier = new LoopEntityModifier(firstModifier);
		g02Modifier = new LoopEntityModifier(secondModifier);
		g03Modifier = new LoopEntityModifier(thirdModifier);
		g04Modifier = new LoopEntityModifier(fourModifier);
		
		g01.registerEntityModifier(g01Modifier);
		g02.registerEntityModifier(g02Modifier);
		g03.registerEntityModifier(g03Modifier);
		g04.registerEntityModifier(g04Modifier);
		
	}
	
	public void showEnableAnimation()
	{
		g01.setVisible(true);
		g02.setVisible(true);
		g03.setVisible(true);
		g04.setVisible(true);
	}
	
	public void cancelEnableAnimation()
	{
		g01.setVisible(false);
		g02.setVisible(false);
		g03.setVisible(false);
		g04.setVisible(false);
	}
	
	public AvatarFigure getAvatarFigure()
	{
		return mAvatarFigure;
	}
	
	/**
	 * Lays the card out from back to front, because the order of the attachChild calls is the
	 * drawing order: the background goes first and the divider line last.
	 */
	private void piecenHeroCard()
	{
		mBackGround = UiTools.getRect(width,height,
				"gfx/ui/whitegray3.png",
				"gfx/ui/whitegray3_x.png",
				"gfx/ui/whitegray3_y.png",
				bgcolor);
		this.attachChild(mBackGround);
		
		if(mAvatarFigure != null)
		{
            //装备显示
            AssistantFigure assistant = GameContext.getUser().getAssistant((int)mAvatarFigure.getUser().getID());
            // Only a figure that belongs to another user and is also one of the current user's
            // assistants takes this path; the user's own figure, or a figure with no matching
            // assistant, is drawn as given.
            if(mAvatarFigure.getUser().getID() != GameContext.getUser().getID() && assistant != null){
                AvatarFigure af = GameContext.getAssistantsDatabase().getAssistantFigureById((int)mAvatarFigure.getUser().getID());
                // When the assistant hides its equipment, each slot starts from the config table's
                // defaults, and the properties of any equipment af already holds in that slot are
                // copied on top.
                if(!assistant.getIsShowEquips()){
                    AssistantsTable assistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
                    // Indexes 0 to 4 are read below (head, suit using two strings, weapon, horse),
                    // so the table must return at least five entries.
                    String [] defaultequip = assistantsTable.getAssistantDefaultEquip((int)mAvatarFigure.getUser().getID());
                    Equip head = new Equip((byte) 0, "", defaultequip[0], "");
                    Equip equiphead = af.getEquip(AvatarFigure.Position.head);
                    if(equiphead != null){
                        head.copyPropertyFromEquip(equiphead);
                    }
                    // The merged head equipment is applied to af; the same steps repeat for body,
                    // weapon and horse, with slot bytes 1, 3 and 2.
                    af.changeWithoutDatabaseVary(head);
                    Equip suit = new Equip((byte) 1, "", defaultequip[1], defaultequip[2]);
                    Equip equipsuit = af.getEquip(AvatarFigure.Position.body);
                    if(equipsuit != null){
                        suit.copyPropertyFromEquip(equipsuit);
                    }
                    af.changeWithoutDatabaseVary(suit);
                    Equip weapon = new Equip((byte) 3, "", defaultequip[3], "");
                    Equip equipweapon = af.getEquip(AvatarFigure.Position.weapon);
                    if(equipweapon != null){
                        weapon.copyPropertyFromEquip(equipweapon);
                    }
                    af.changeWithoutDatabaseVary(weapon);
                    Equip horse = new Equip((byte) 2, "", defaultequip[4], "");
                    Equip equiphorse = af.getEquip(AvatarFigure.Position.horse);
                    if(equiphorse != null){
                        horse.copyPropertyFromEquip(equiphorse);
                    }
                    af.changeWithoutDatabaseVary(horse);
                    // This portrait is built from af, the copy fetched from the assistants
                    // database, not from mAvatarFigure.
                    mAvaterSprite = new AvatarSprite(af);
                    mAvaterSprite.doAction(AvatarAction.stop);
                }else{
                    mAvaterSprite = new AvatarSprite(mAvatarFigure);
                    mAvaterSprite.showDefaultEquipIfNot();
                    mAvaterSprite.doAction(AvatarAction.stop);
                }
            }else{
                mAvaterSprite = new AvatarSprite(mAvatarFigure);
                mAvaterSprite.doAction(AvatarAction.stop);    
            }
            
			// The sprite is moved and scaled to 0.55 inside a viewport 8 pixels smaller than the
			// card in each dimension; alignCenter leaves a 4-pixel margin on every side, and only
			// the part of the sprite inside that window shows.
			mAvaterSprite.setPosition(-50, -5);
			mAvaterSprite.setScale(0.55f);
			mViewport = new Viewport(width - 8, height - 8,mAvaterSprite,false);
			LayoutUtil.alignCenter(mViewport, getWidth(), getHeight());
			this.attachChild(mViewport);
			

	        if(isAvatarFigure)
	        {
	        	heroDescription = UiTools.getThreePartsAndviewContainer(85, 19,
		                "gfx/ui/red.png",
		                "gfx/ui/red_x.png");
	        	heroDescription.setPosition(3,69);
	        }
	        else
	        {
	        	String resource1 = "gray1.png";
	        	String resource2 = "gray1_x.png";
	        	
	        	AssistantsTable assistanttable = GameContext.getConfigTableFacade().AssistantsTable;
	        	// The assistant type picks the strip colour: 0 gray, 1 green, 2 blue, 3 purple;
	        	// any other value keeps the gray defaults set above.
	        	int id = assistanttable.getType((int)mAvatarFigure.getUser().getID());
	        	switch(id)
	                {
	        	      case 0:
	        		    resource1 = "gray1.png";
	        		    resource2 = "gray1_x.png";
	        		    break;
	        	      case 1:
	        		    resource1 = "green.png";
		        		resource2 = "green_x.png";
		        		break;
	        	      case 2:
	        		    resource1 = "blue.png";
		        		resource2 = "blue_x.png";
		        		break;
	        	      case 3:
	        		    resource1 = "purple1.png";
		        		resource2 = "purple1_x.png";
		        		break;
	                }
	        	heroDescription = UiTools.getThreePartsAndviewContainer(85, 19,
		                resource1,
		                resource2);
	        	heroDescription.setPosition(3,69);
	        }

			this.attachChild(heroDescription);
			
			// The name is placed at the left edge of the 85x19 strip, which sits at (3,69).
			mHeroNameChangeableText = new ChangeableText(4, 69, ResourceFacade.font_yellow_15, getHeroName());
			this.attachChild(mHeroNameChangeableText);
			
			if(isAvatarFigure)
			{
				ChangeableText heroMark = new ChangeableText( 68, 70, ResourceFacade.font_yellow_15,"将");
				this.attachChild(heroMark);
			}
			
			// mOrderSprite is created only on this path, so setOrderSprite depends on the card
			// having a figure.
			mOrderSprite = getOrderSprite(order);
			this.attachChild(mOrderSprite);
		}
		else
		{
			// Placeholder for a card with no figure: the picture is scaled to 0.53 from its
			// top-left corner and wrapped in a container sized from the sprite's own width and
			// height, then put into the same inset viewport.
			Sprite emptySprite = new Sprite(0, 0,resource.getTextureRegion("randomcharactor.png"));
			emptySprite.setScaleCenter(0, 0);
			emptySprite.setScale(0.53f);
			emptySprite.setPosition(-53, -6);
			AndviewContainer content = new AndviewContainer(emptySprite.getWidth(),emptySprite.getHeight());
			content.attachChild(emptySprite);
			mViewport = new Viewport(width - 8, height - 8,content,false);
			LayoutUtil.alignCenter(mViewport, getWidth(), getHeight());
			this.attachChild(mViewport);
			
			heroDescription = UiTools.getThreePartsAndviewContainer(85, 19,
	                "gray1.png",
	                "gray1_x.png");
			heroDescription.setPosition(3,69);
			this.attachChild(heroDescription);
		}	
		
		// The 85x4 divider at y 67 overlaps the top of the strip at y 69, and it is added after
		// everything else in both branches.
		bottomDevideLine = new Sprite(3, 67,85,4, resource.getTextureRegion("whitegray3_line.png"));
		this.attachChild(bottomDevideLine);
	}
	
	/**
	 * Swaps the badge image in place; this works only on cards built with a figure (see the note
	 * at mOrderSprite).
	 */
	public void setOrderSprite(TextureRegion mTextureRegion)
	{
		mOrderSprite.setTextureRegion(mTextureRegion);
	}
	
	/**
	 * Maps slots 0 to 4 to the images 1.png to 5.png, placed at (60,10); for any other order, this
	 * method returns the sprite without setting a region.
	 */
	private ChangeableTextureSprite getOrderSprite(int order)
	{
		ChangeableTextureSprite orderSprite = new ChangeableTextureSprite();
		orderSprite.setPosition(60,10);
		
		switch(order)
		{
			case 0:
				orderSprite.setTextureRegion(resource.getTextureRegion("1.png"));
				break;
			case 1:
				orderSprite.setTextureRegion(resource.getTextureRegion("2.png"));
				break;
			case 2:
				orderSprite.setTextureRegion(resource.getTextureRegion("3.png"));
				break;
			case 3:
				orderSprite.setTextureRegion(resource.getTextureRegion("4.png"));
				break;
			case 4:
				orderSprite.setTextureRegion(resource.getTextureRegion("5.png"));
				break;
		}
		
		return orderSprite;
	}
	
	/**
	 * A name longer than 8, as StringUtil.getStringLength measures it, is cut with
	 * getStringFromHanziString over the range 0 to 6 and gets a trailing "..."; a name of length 8
	 * or less stays whole.
	 */
	private String getHeroName()
	{
		String name = mAvatarFigure.getUser().getNickName();
		if(StringUtil.getStringLength(name) > 8)
		{
			name = StringUtil.getStringFromHanziString(name, 0, 6);
			name = name + "...";
		}
		return name;
	}
	
}
