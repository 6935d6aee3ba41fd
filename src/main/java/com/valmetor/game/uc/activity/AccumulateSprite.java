/*
 * Builds one fixed-size panel (641 by 300) that shows a single tier of an accumulated reward list,
 * picked by a zero-based position. The constructor first lays out two framed backgrounds with a
 * plus sign between them and a header sprite on each frame. It then fills the tier content. Both
 * header sprites get the tier number. The right frame gets reward items built from the
 * AccumulateInfo values: gold and food cards, avatar previews or an equipment thumbnail. The left
 * frame gets a per-tier banner image and sometimes a short text. The order is required, because
 * initContent positions everything against the sprites that initBackground stores in fields.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.gameResource.QuickBuyCard;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.main.GameResourceItem;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

/**
 * Panel container for one reward tier; all children are attached during construction and nothing
 * is changed afterwards within this class.
 */
public class AccumulateSprite extends AndviewContainer {
	
	private NumberEntity mEntity;
	/**
	 * Kept as a field because every tier banner in initContent is centered horizontally on this
	 * frame and anchored to its bottom edge.
	 */
	private Sprite bg1;
	/**
	 * Header sprites over the two frames; initContent reads their positions to place the two tier
	 * numbers.
	 */
	private Sprite mAwardSprite,mTequanSprite;
	/**
	 * Only assigned in the cases that add a caption; it keeps the single Text created for this
	 * panel and stays null for tiers without one.
	 */
	private Text mText;
	/**
	 * Both numbers show the same one-based tier value, one over each frame header.
	 */
	private ColorfulNumber mNumber1 = new ColorfulNumber("g_");  
	private ColorfulNumber mNumber2 = new ColorfulNumber("g_"); 
	/**
	 * position selects the tier layout in initContent; values 0 through 22 have content, and
	 * anything else yields only frames, headers and numbers.
	 */
	public AccumulateSprite(AccumulateInfo accumulateInfo, int position){
		// Container size is fixed; all child coordinates below are absolute within this 641 by 300
		// area.
		super(641, 300);
		// Must run before initContent, which dereferences bg1, mTequanSprite and mAwardSprite for
		// its positioning.
		initBackground();
		initContent(accumulateInfo, position);
	}
	
	/**
	 * Places the static frame art: left frame at (45,100), right frame at (300,100), the plus sign
	 * between them, and a header sprite centered at the top of each frame.
	 */
	private void initBackground(){
		bg1 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_kuang_1.png"));
		bg1.setPosition(45, 100);
		attachChild(bg1);
		// The right frame is a local because nothing later positions against it except the award
		// header set up in this method.
		Sprite bg2 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_kuang_2.png"));
		bg2.setPosition(300, 100);
		attachChild(bg2);
		Sprite mPlusSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_plus.png"));
		// The plus sits between the frames, in the 205 px gap from the left frame's x of 45 to the
		// right frame's x of 300, lowered to y 153.
		mPlusSprite.setPosition(250, 153);
		mPlusSprite.setScale(0.6f);
		// The scale center is the sprite's midpoint, so the 0.6 shrink keeps the plus centered on
		// the same spot instead of collapsing toward its top-left corner.
		mPlusSprite.setScaleCenter(mPlusSprite.getWidth()/2, mPlusSprite.getHeight()/2);
		attachChild(mPlusSprite);
		mTequanSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_tequan.png"));
		// Centers the header over bg1: x = bg1.x + bg1.width/2 - header.width/2, y 10 below the
		// frame top; e.g. a 200 wide frame and an 80 wide header give x = 45 + 100 - 40 = 105.
		mTequanSprite.setPosition(bg1.getX()+bg1.getWidth()/2-mTequanSprite.getWidth()/2, bg1.getY()+10);
		attachChild(mTequanSprite);
		mAwardSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_libao.png"));
		// Same centering rule as the left header, applied to the right frame and its header.
		mAwardSprite.setPosition(bg2.getX()+bg2.getWidth()/2-mAwardSprite.getWidth()/2, bg2.getY()+10);
		attachChild(mAwardSprite);
	}
	
	
	/**
	 * Attaches the tier numbers, then uses a switch on position to add that tier's rewards in the
	 * right frame and its banner in the left frame. Reward cards go to a left slot at x 310 and a
	 * right slot at x 443. Reward values come from accumulateInfo as strings.
	 */
	private void initContent(AccumulateInfo accumulateInfo, int position){
		// Shows position+1 so the first tier (position 0) reads as 1.
		mNumber1.setNumber(position+1);
		// Centers the number on a point 85 px right of the header's left edge and 5 px below its
		// top; the width is read after setNumber so the centering uses the width of the value just
		// set.
		mNumber1.setPosition(mTequanSprite.getX()+65 + 20 - mNumber1.getWidth()/2 , mTequanSprite.getY()+5);
		mNumber2.setNumber(position+1);
		mNumber2.setPosition(mAwardSprite.getX()+65 + 20 - mNumber2.getWidth()/2, mAwardSprite.getY()+5);
		attachChild(mNumber1);
		attachChild(mNumber2);
		// There is no default branch, so a position above 22 or below 0 silently adds no rewards
		// or banner.
		switch (position) {
			case 0:
				// value1 is parsed with Integer.parseInt and passed as both amount arguments; a
				// non-numeric string throws NumberFormatException and the panel is never built.
				QuickBuyCard goldCard1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				// Tier 0 differs from the others: gold takes the right slot (443) and food the
				// left slot (310); from tier 1 on gold is always in the left slot.
				goldCard1.setPosition(443, 142);
				// Scale center set to the card's middle so the 0.9 shrink keeps it centered in its
				// slot.
				goldCard1.setScaleCenter(goldCard1.getWidth()/2, goldCard1.getHeight()/2);
				goldCard1.setScale(0.9f);
				attachChild(goldCard1);
				// The food card reads its amount from value2, in the same way the gold card uses
				// value1, and passes a byte of 4 where gold passes 1.
				QuickBuyCard foodCard = new QuickBuyCard(GameResourceItem.Type.food, Integer.parseInt(accumulateInfo.getValue2()),
						(byte) 4,Integer.parseInt(accumulateInfo.getValue2()),false);
				foodCard.setPosition(310, 142);
				foodCard.setScaleCenter(foodCard.getWidth()/2, foodCard.getHeight()/2);
				foodCard.setScale(0.9f);
				attachChild(foodCard);
				// Banner texture for this tier, bottom-centered in bg1; y = bg1.y + bg1.height -
				// banner.height - 20, so a 180 high frame and 40 high banner give 100 + 180 - 40 -
				// 20 = 220.
				Sprite hd01Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip1.png"));
				hd01Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd01Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd01Sprite.getHeight() - 20);
				attachChild(hd01Sprite);
			break;
			case 1:
				// From here on every tier through 20 starts with the same gold card from value1 in
				// the left slot.
				QuickBuyCard goldCard2 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard2.setPosition(310, 142);
				goldCard2.setScaleCenter(goldCard2.getWidth()/2, goldCard2.getHeight()/2);
				goldCard2.setScale(0.9f);
				attachChild(goldCard2);
				// value2 is treated as an assistant figure id; the preview sits at y 162, 20 lower
				// than the cards' 142.
				PreviewAvatarSprite horseSprite = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				// Overrides the 0.5 scale applied inside generateAvatarSprite, so avatar previews
				// end up at 0.4.
				horseSprite.setScale(0.4f);
				attachChild(horseSprite);
				
				Sprite hd02Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip2.png"));
				hd02Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd02Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd02Sprite.getHeight() - 20);
				attachChild(hd02Sprite);
			break;
			case 2:
				QuickBuyCard goldCard3 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard3.setPosition(310, 142);
				goldCard3.setScaleCenter(goldCard3.getWidth()/2, goldCard3.getHeight()/2);
				goldCard3.setScale(0.9f);
				attachChild(goldCard3);
				// Same layout as tier 1, differing only in the banner texture.
				PreviewAvatarSprite horseSprite2 = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				horseSprite2.setScale(0.4f);
				attachChild(horseSprite2);
			
				Sprite hd03Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip3.png"));
				hd03Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd03Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd03Sprite.getHeight() - 20);
				attachChild(hd03Sprite);
			break;
			case 3:
				QuickBuyCard goldCard4 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard4.setPosition(310, 142);
				goldCard4.setScaleCenter(goldCard4.getWidth()/2, goldCard4.getHeight()/2);
				goldCard4.setScale(0.9f);
				attachChild(goldCard4);
				// Same layout again; only the banner texture changes for this tier.
				PreviewAvatarSprite horseSprite3 = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				horseSprite3.setScale(0.4f);
				attachChild(horseSprite3);
				Sprite hd04Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip4.png"));
				hd04Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd04Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd04Sprite.getHeight() - 20);
				attachChild(hd04Sprite);
			break;
			case 4:
				QuickBuyCard goldCard5 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard5.setPosition(310, 142);
				goldCard5.setScaleCenter(goldCard5.getWidth()/2, goldCard5.getHeight()/2);
				goldCard5.setScale(0.9f);
				attachChild(goldCard5);
				// Avatar preview from the value2 id, laid out as in tiers 1 to 3.
				PreviewAvatarSprite musheSprite = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				musheSprite.setScale(0.4f);
				attachChild(musheSprite);
				Sprite hd05Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip5.png"));
				hd05Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd05Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd05Sprite.getHeight() - 20);
				attachChild(hd05Sprite);
				// First tier with a caption; the text is placed at a fixed offset from the
				// banner's top-left (105, 47), so its spot moves with the banner's size and
				// position.
				mText = new Text(hd05Sprite.getX() + 105, hd05Sprite.getY() + 47, ResourceFacade.font_white_22, "2");
				attachChild(mText);
			break;
			case 5:
				QuickBuyCard goldCard6 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard6.setPosition(310, 142);
				goldCard6.setScaleCenter(goldCard6.getWidth()/2, goldCard6.getHeight()/2);
				goldCard6.setScale(0.9f);
				attachChild(goldCard6);
				// Same structure as tier 4, but with no caption.
				PreviewAvatarSprite musheSprite2 = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				musheSprite2.setScale(0.4f);
				attachChild(musheSprite2);
				Sprite hd06Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip6.png"));
				hd06Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd06Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd06Sprite.getHeight() - 20);
				attachChild(hd06Sprite);
			break;
			case 6:
				QuickBuyCard goldCard7 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard7.setPosition(310, 142);
				goldCard7.setScaleCenter(goldCard7.getWidth()/2, goldCard7.getHeight()/2);
				goldCard7.setScale(0.9f);
				attachChild(goldCard7);
				PreviewAvatarSprite bingSprite = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				bingSprite.setScale(0.4f);
				attachChild(bingSprite);
				Sprite hd07Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip7.png"));
				hd07Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd07Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd07Sprite.getHeight() - 20);
				attachChild(hd07Sprite);
				// Caption at the same offsets as tier 4; mText now references this new Text.
				mText = new Text(hd07Sprite.getX() + 105, hd07Sprite.getY() + 47, ResourceFacade.font_white_22, "2");
				attachChild(mText);
			break;
			case 7:
				QuickBuyCard goldCard8 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard8.setPosition(310, 142);
				goldCard8.setScaleCenter(goldCard8.getWidth()/2, goldCard8.getHeight()/2);
				goldCard8.setScale(0.9f);
				attachChild(goldCard8);
				// Unlike the avatar tiers, value2 is passed as a raw string to generateEquip2 and
				// is not parsed as an integer here.
				Equip mEquip8 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
				// Assigns the fixed id 99999 to the generated equip before the thumbnail is built
				// from it.
				mEquip8.setId(99999);
				EquippedThumbnails mEquippedThumbnails8 = new EquippedThumbnails(mEquip8);
				// The thumbnail uses the card slot (443,142), not the avatar offset, and is shrunk
				// to 0.9 about its center like the cards.
				mEquippedThumbnails8.setPosition(443, 142);
				mEquippedThumbnails8.setScaleCenter(mEquippedThumbnails8.getWidth() / 2, mEquippedThumbnails8.getHeight() / 2);
				mEquippedThumbnails8.setScale(0.9f);
				attachChild(mEquippedThumbnails8);
				Sprite hd08Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip8.png"));
				hd08Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd08Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd08Sprite.getHeight() - 20);
				attachChild(hd08Sprite);
				// The caption offset here is 153 px rather than 105; each tier has its own
				// hand-tuned offsets to fit its banner.
				mText = new Text(hd08Sprite.getX() + 153, hd08Sprite.getY() + 47, ResourceFacade.font_white_22, "2");
				attachChild(mText);
			break;
			case 8:
				QuickBuyCard goldCard9 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard9.setPosition(310, 142);
				goldCard9.setScaleCenter(goldCard9.getWidth()/2, goldCard9.getHeight()/2);
				goldCard9.setScale(0.9f);
				attachChild(goldCard9);
				// Equipment tiers continue through position 14 with the same build steps.
				Equip mEquip9 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
				mEquip9.setId(99999);
				EquippedThumbnails mEquippedThumbnails9 = new EquippedThumbnails(mEquip9);
				mEquippedThumbnails9.setPosition(443, 142);
				mEquippedThumbnails9.setScaleCenter(mEquippedThumbnails9.getWidth() / 2, mEquippedThumbnails9.getHeight() / 2);
				mEquippedThumbnails9.setScale(0.9f);
				attachChild(mEquippedThumbnails9);
				Sprite hd09Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip9.png"));
				hd09Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd09Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd09Sprite.getHeight() - 20);
				attachChild(hd09Sprite);
				// Two-digit caption with offsets (136, 50); the x offset is smaller than tier 7's
				// 153.
				mText = new Text(hd09Sprite.getX() + 136, hd09Sprite.getY() + 50, ResourceFacade.font_white_22, "10");
				attachChild(mText);
			break;
			case 9:
				QuickBuyCard goldCard10 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard10.setPosition(310, 142);
				goldCard10.setScaleCenter(goldCard10.getWidth()/2, goldCard10.getHeight()/2);
				goldCard10.setScale(0.9f);
				attachChild(goldCard10);
				// Same equipment build as tiers 7 and 8.
				Equip mEquip10 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
				mEquip10.setId(99999);
				EquippedThumbnails mEquippedThumbnails10 = new EquippedThumbnails(mEquip10);
				mEquippedThumbnails10.setPosition(443, 142);
				mEquippedThumbnails10.setScaleCenter(mEquippedThumbnails10.getWidth() / 2, mEquippedThumbnails10.getHeight() / 2);
				mEquippedThumbnails10.setScale(0.9f);
				attachChild(mEquippedThumbnails10);
				Sprite hd10Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip10.png"));
				hd10Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd10Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd10Sprite.getHeight() - 20);
				attachChild(hd10Sprite);
				// Caption returns to the (105, 47) offsets used by tiers 4 and 6.
				mText = new Text(hd10Sprite.getX() + 105, hd10Sprite.getY() + 47, ResourceFacade.font_white_22, "3");
				attachChild(mText);
			break;
			case 10:
				QuickBuyCard goldCard11 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard11.setPosition(310, 142);
				goldCard11.setScaleCenter(goldCard11.getWidth()/2, goldCard11.getHeight()/2);
				goldCard11.setScale(0.9f);
				attachChild(goldCard11);
				// Equipment reward as before; this tier adds no caption after its banner.
				Equip mEquip11 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
				mEquip11.setId(99999);
				EquippedThumbnails mEquippedThumbnails11 = new EquippedThumbnails(mEquip11);
				mEquippedThumbnails11.setPosition(443, 142);
				mEquippedThumbnails11.setScaleCenter(mEquippedThumbnails11.getWidth() / 2, mEquippedThumbnails11.getHeight() / 2);
				mEquippedThumbnails11.setScale(0.9f);
				attachChild(mEquippedThumbnails11);
				Sprite hd11Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip11.png"));
				hd11Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd11Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd11Sprite.getHeight() - 20);
				attachChild(hd11Sprite);
			break;
			case 11:
				QuickBuyCard goldCard12 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				// From this tier on, scale center and scale are set before setPosition. The scale
				// center is local to the card, so the result matches the earlier order.
				goldCard12.setScaleCenter(goldCard12.getWidth()/2, goldCard12.getHeight()/2);
				goldCard12.setScale(0.9f);
				goldCard12.setPosition(310, 142);
				attachChild(goldCard12);
				// Equipment reward built the same way as tiers 7 to 10.
				Equip mEquip12 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
				mEquip12.setId(99999);
				EquippedThumbnails mEquippedThumbnails12 = new EquippedThumbnails(mEquip12);
				mEquippedThumbnails12.setPosition(443, 142);
				mEquippedThumbnails12.setScaleCenter(mEquippedThumbnails12.getWidth() / 2, mEquippedThumbnails12.getHeight() / 2);
				mEquippedThumbnails12.setScale(0.9f);
				attachChild(mEquippedThumbnails12);
				Sprite hd12Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip12.png"));
				hd12Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd12Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd12Sprite.getHeight() - 20);
				attachChild(hd12Sprite);
				// The x offset is 106 here, one pixel off from the 105 used elsewhere, which
				// shifts the caption by that pixel.
				mText = new Text(hd12Sprite.getX() + 106, hd12Sprite.getY() + 47, ResourceFacade.font_white_22, "3");
				attachChild(mText);
			break;
			case 12:
				QuickBuyCard goldCard13 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard13.setScaleCenter(goldCard13.getWidth()/2, goldCard13.getHeight()/2);
				goldCard13.setScale(0.9f);
				goldCard13.setPosition(310, 142);
				attachChild(goldCard13);
				// Equipment reward, same construction as the preceding tiers.
				Equip mEquip13 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
				mEquip13.setId(99999);
				EquippedThumbnails mEquippedThumbnails13 = new EquippedThumbnails(mEquip13);
				mEquippedThumbnails13.setPosition(443, 142);
				mEquippedThumbnails13.setScaleCenter(mEquippedThumbnails13.getWidth() / 2, mEquippedThumbnails13.getHeight() / 2);
				mEquippedThumbnails13.setScale(0.9f);
				attachChild(mEquippedThumbnails13);
				Sprite hd13Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip13.png"));
				hd13Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd13Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd13Sprite.getHeight() - 20);
				attachChild(hd13Sprite);
				// Caption at the standard (105, 47) offsets.
				mText = new Text(hd13Sprite.getX() + 105, hd13Sprite.getY() + 47, ResourceFacade.font_white_22, "4");
				attachChild(mText);
			break;
			case 13:
				QuickBuyCard goldCard14 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard14.setScaleCenter(goldCard14.getWidth()/2, goldCard14.getHeight()/2);
				goldCard14.setScale(0.9f);
				goldCard14.setPosition(310, 142);
				attachChild(goldCard14);
				// Equipment reward, same construction as tiers 7 to 12.
				Equip mEquip14 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
				mEquip14.setId(99999);
				EquippedThumbnails mEquippedThumbnails14 = new EquippedThumbnails(mEquip14);
				mEquippedThumbnails14.setPosition(443, 142);
				mEquippedThumbnails14.setScaleCenter(mEquippedThumbnails14.getWidth() / 2, mEquippedThumbnails14.getHeight() / 2);
				mEquippedThumbnails14.setScale(0.9f);
				attachChild(mEquippedThumbnails14);
				Sprite hd14Sprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip14.png"));
				hd14Sprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd14Sprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd14Sprite.getHeight() - 20);
				attachChild(hd14Sprite);
				// Same caption offsets and text as tier 12.
				mText = new Text(hd14Sprite.getX() + 105, hd14Sprite.getY() + 47, ResourceFacade.font_white_22, "4");
				attachChild(mText);
			break;
			case 14:
				QuickBuyCard goldCard15 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard15.setScaleCenter(goldCard15.getWidth()/2, goldCard15.getHeight()/2);
				goldCard15.setScale(0.9f);
				goldCard15.setPosition(310, 142);
				attachChild(goldCard15);
				// Last equipment tier; tiers after this go back to avatar previews.
				Equip mEquip15 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
				mEquip15.setId(99999);
				EquippedThumbnails mEquippedThumbnails15 = new EquippedThumbnails(mEquip15);
				mEquippedThumbnails15.setPosition(443, 142);
				mEquippedThumbnails15.setScaleCenter(mEquippedThumbnails15.getWidth() / 2, mEquippedThumbnails15.getHeight() / 2);
				mEquippedThumbnails15.setScale(0.9f);
				attachChild(mEquippedThumbnails15);
				// Banner for tier 15; like every banner it is bottom-centered in bg1 with a 20 px
				// margin.
				Sprite hd15iSprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip15.png"));
				hd15iSprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd15iSprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd15iSprite.getHeight() - 20);
				attachChild(hd15iSprite);
				// Caption raised to y offset 37 instead of 47 and pushed right to 151 for this
				// banner.
				mText = new Text(hd15iSprite.getX() + 151, hd15iSprite.getY() + 37, ResourceFacade.font_white_22, "50");
				attachChild(mText);
			break;
			case 15:
				QuickBuyCard goldCard16 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard16.setScaleCenter(goldCard16.getWidth()/2, goldCard16.getHeight()/2);
				goldCard16.setScale(0.9f);
				goldCard16.setPosition(310, 142);
				attachChild(goldCard16);
				// Avatar reward tiers resume, again reading the figure id from value2 and
				// overriding scale to 0.4.
				PreviewAvatarSprite guanyuSprite = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				guanyuSprite.setScale(0.4f);
				attachChild(guanyuSprite);
				Sprite hd16iSprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip16.png"));
				hd16iSprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd16iSprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd16iSprite.getHeight() - 20);
				attachChild(hd16iSprite);
				// Caption at (155, 47), further right than the earlier avatar tiers.
				mText = new Text(hd16iSprite.getX() + 155, hd16iSprite.getY() + 47, ResourceFacade.font_white_22, "3");
				attachChild(mText);
			break;
			case 16:
				QuickBuyCard goldCard17 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard17.setScaleCenter(goldCard17.getWidth()/2, goldCard17.getHeight()/2);
				goldCard17.setScale(0.9f);
				goldCard17.setPosition(310, 142);
				attachChild(goldCard17);
				// Avatar preview at the right slot, same as tier 15.
				PreviewAvatarSprite zhangSprite = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				zhangSprite.setScale(0.4f);
				attachChild(zhangSprite);
				Sprite hd17iSprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip17.png"));
				hd17iSprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd17iSprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd17iSprite.getHeight() - 20);
				attachChild(hd17iSprite);
				// Two-digit caption at (136, 47).
				mText = new Text(hd17iSprite.getX() + 136, hd17iSprite.getY() + 47, ResourceFacade.font_white_22, "15");
				attachChild(mText);
			break;
			case 17:
				QuickBuyCard goldCard18 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard18.setScaleCenter(goldCard18.getWidth()/2, goldCard18.getHeight()/2);
				goldCard18.setScale(0.9f);
				goldCard18.setPosition(310, 142);
				attachChild(goldCard18);
				// Avatar preview built from the value2 id.
				PreviewAvatarSprite houSprite = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				houSprite.setScale(0.4f);
				attachChild(houSprite);
				Sprite hd18iSprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip18.png"));
				hd18iSprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd18iSprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd18iSprite.getHeight() - 20);
				attachChild(hd18iSprite);
				// Caption at (155, 37), combining the x offset of tier 15 with the raised y of
				// tier 14.
				mText = new Text(hd18iSprite.getX() + 155, hd18iSprite.getY() + 37, ResourceFacade.font_white_22, "50");
				attachChild(mText);
			break;
			case 18:
				QuickBuyCard goldCard19 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard19.setScaleCenter(goldCard19.getWidth()/2, goldCard19.getHeight()/2);
				goldCard19.setScale(0.9f);
				goldCard19.setPosition(310, 142);
				attachChild(goldCard19);
				// Avatar preview built from the value2 id.
				PreviewAvatarSprite chiSprite = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				chiSprite.setScale(0.4f);
				attachChild(chiSprite);
				Sprite hd19iSprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip19.png"));
				hd19iSprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd19iSprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd19iSprite.getHeight() - 20);
				attachChild(hd19iSprite);
				// Three-digit caption at (153, 47).
				mText = new Text(hd19iSprite.getX() + 153, hd19iSprite.getY() + 47, ResourceFacade.font_white_22, "100");
				attachChild(mText);
			break;
			case 19:
				QuickBuyCard goldCard20 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard20.setScaleCenter(goldCard20.getWidth()/2, goldCard20.getHeight()/2);
				goldCard20.setScale(0.9f);
				goldCard20.setPosition(310, 142);
				attachChild(goldCard20);
				// Avatar preview built from the value2 id.
				PreviewAvatarSprite jiaSprite = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				jiaSprite.setScale(0.4f);
				attachChild(jiaSprite);
				Sprite hd20iSprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip20.png"));
				hd20iSprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd20iSprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd20iSprite.getHeight() - 20);
				attachChild(hd20iSprite);
				// Caption at (153, 37).
				mText = new Text(hd20iSprite.getX() + 153, hd20iSprite.getY() + 37, ResourceFacade.font_white_22, "4");
				attachChild(mText);
			break;
			case 20:
				QuickBuyCard goldCard21 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()),
						(byte) 1,Integer.parseInt(accumulateInfo.getValue1()),false);
				goldCard21.setScaleCenter(goldCard21.getWidth()/2, goldCard21.getHeight()/2);
				goldCard21.setScale(0.9f);
				goldCard21.setPosition(310, 142);
				attachChild(goldCard21);
				// Last tier with a gold card; the avatar preview follows the same pattern.
				PreviewAvatarSprite dianSprite = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				dianSprite.setScale(0.4f);
				attachChild(dianSprite);
				Sprite hd21iSprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip21.png"));
				hd21iSprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd21iSprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd21iSprite.getHeight() - 20);
				attachChild(hd21iSprite);
				// Caption at (136, 37).
				mText = new Text(hd21iSprite.getX() + 136, hd21iSprite.getY() + 37, ResourceFacade.font_white_22, "20");
				attachChild(mText);
			break;
			case 21:
				// Tiers 21 and 22 have no gold card, so value1 is not read. Both slots hold avatar
				// previews built from the same value2 id, one at x 310 and one at x 443.
				PreviewAvatarSprite zhSprite1 = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 310, 162);
				zhSprite1.setScale(0.4f);
				attachChild(zhSprite1);
				// A second, separate PreviewAvatarSprite is built rather than reusing the first,
				// because an entity can only be attached under one parent position.
				PreviewAvatarSprite zhSprite2 = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				zhSprite2.setScale(0.4f);
				attachChild(zhSprite2);
				// This case loads vip22.png, so from here on the banner number runs one ahead of
				// the case label.
				Sprite hd21iiSprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip22.png"));
				hd21iiSprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd21iiSprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd21iiSprite.getHeight() - 20);
				attachChild(hd21iiSprite);
				// Caption at (153, 37).
				mText = new Text(hd21iiSprite.getX() + 153, hd21iiSprite.getY() + 37, ResourceFacade.font_white_22, "100");
				attachChild(mText);
			break;
			case 22:
				// Same two-avatar layout as tier 21, both previews from the value2 id.
				PreviewAvatarSprite diSprite1 = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 310, 162);
				diSprite1.setScale(0.4f);
				attachChild(diSprite1);
				PreviewAvatarSprite diSprite2 = generateAvatarSprite(Integer.parseInt(accumulateInfo.getValue2()), 443, 162);
				diSprite2.setScale(0.4f);
				attachChild(diSprite2);
				// Banner vip23.png for the final tier handled by the switch.
				Sprite hd22iiSprite = new Sprite(0.0f, 0.0f,GameContext.getResourceFacade().getTextureRegion("vip23.png"));
				hd22iiSprite.setPosition(bg1.getX() + bg1.getWidth()/2  - hd22iiSprite.getWidth()/2,  bg1.getY() + bg1.getHeight() - hd22iiSprite.getHeight() - 20);
				attachChild(hd22iiSprite);
				// Caption at (153, 47); this is the last value mText can take for any position.
				mText = new Text(hd22iiSprite.getX() + 153, hd22iiSprite.getY() + 47, ResourceFacade.font_white_22, "5");
				attachChild(mText);
			break;

		}
	}
	
	
	/**
	 * Looks up the assistant figure for id, loads its default equipment, wraps it in a preview
	 * sprite at (x, y) and returns it with scale 0.5. The caller attaches it and, in this class,
	 * always rescales it to 0.4. The id comes from Integer.parseInt at every call site.
	 */
	private PreviewAvatarSprite generateAvatarSprite(int id, int x, int y){
		AssistantFigure mAssistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(id);
		// Debug log of the requested id, useful when a tier shows the wrong or no avatar.
		AndLog.d("Accumulate","AssistantID:" + id);
		// Runs before the preview is constructed, so the figure handed to PreviewAvatarSprite
		// already carries its default equipment.
		LRSGUtil.loadDefaultEquip(mAssistantFigure);
		PreviewAvatarSprite mPreviewAvatarSprite = new PreviewAvatarSprite(mAssistantFigure);
		mPreviewAvatarSprite.setPosition(x, y);
		// Default scale of the preview; every caller here replaces it with setScale(0.4f) after
		// return.
		mPreviewAvatarSprite.setScale(0.5f);
		return mPreviewAvatarSprite;
	}
}
