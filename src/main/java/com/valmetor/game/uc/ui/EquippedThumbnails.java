/*
 * Builds and draws a fixed 132x152 thumbnail card for one piece of equipment: a rarity background,
 * a picture chosen by equipment type, the name, the level with up to two stats, and either a
 * market price and banner or the name of the figure wearing it. The constructor copies the stats
 * into the property array and builds the parts, and refreshEquippedThumbnails repeats those steps
 * for a new item. doDraw paints the held sprites itself in a fixed order each frame, while a few
 * nodes (LV text, market banner, sell overlay) are attached as children. Touch releases are
 * debounced to 500 ms and forwarded to a listener. Game events re-run the refresh when the same
 * equipment id changes, or relabel the card when the wearing assistant's battle order changes.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.animator.Animator;
import com.valmetor.andengine.ext.animator.SingleAnimatorEntity;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarPart;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * 显示卡牌的缩略图，组件。
 * 如卡牌背景，卡牌缩略图，如果卡牌有名字，则显示名字，底部显示 属性。
 */
public class EquippedThumbnails extends AndviewContainer implements AndviewContainer.TouchEventListener, GameEventListener{
		
	/**
	 * Log tag used by every AndLog call in this class.
	 */
	private final String TAG="EquippedThumbnails";
	//装备信息
	private Equip mEquip;
	
	/** 装备头像 **/
	private Sprite mEquipSprite;
	/** 装备特殊缩略图  **/
	private Sprite[] mEquipSprites = new Sprite[4];
	/**
	 * Picture used for types outside 0 to 6; together with mEquipSprite it decides whether
	 * createEquip builds anything.
	 */
	private SingleAnimatorEntity mEquipAnimatorEntity;
	/**
	 * Appearance ids of the item; only the first entry is used to pick the picture.
	 */
	private String[] Equipani;
	
	/** 装备等级数字图 **/
	private Sprite[] mLevelSprite = new Sprite[10];
		
	private Sprite mPropertyBg;
	
	private ChangeableText mPriceText;
	
	/**
	 * Created only by createPrice for market items; doDraw uses it as the sign that mMoneySprite
	 * exists too.
	 */
	private NumberEntity costAmount;
	private Sprite mMoneySprite;
	
	/** 剩余天数 **/
	private ChangeableText mTextEquipOverDay;
	/** LV**/
	private ChangeableText mLvText;
		
	private Sprite[] mPropertySprite = new Sprite[4];
	
	private ChangeableText[] mTextProperty = new ChangeableText[4];
	/**
	 * Slot 0 holds the level, 1 army, 2 attack, 3 defence, 4 life and 5 XianGong; slots 1 to 5
	 * match the icon ids in createPropertySprite.
	 */
	private int[] property = new int[6];
	private Text mStrokeText;
	/**
	 * Wearer label holding up to 20 characters; an empty text means "not labelled yet", which
	 * equipmentingSprite checks before writing.
	 */
	private ChangeableText mEquipTapText = new ChangeableText(0, 0, ResourceFacade.font_brown_18, "", 20);
	private byte[] id ={0,1};
	private int mRare = 0;
	
	private Sprite selectedSprite;
	private Sprite mBackgroudSprite;
	
	/**
	 * Set once in the constructor; refreshEquippedThumbnails uses it to skip the wearer label on
	 * market cards.
	 */
	private boolean mIsInMarket = false;
	
	/**
	 * Time of the last touch release, starting at construction, so a release within 500 ms of
	 * creation is ignored.
	 */
	private long mCurrentTime = 0;
	
	/**
	 * When false, onEvent ignores both refresh and battle-order events.
	 */
	private boolean mIfRefresh = true;
	
	/**
	 * Sell selection, flipped by onClickedToSellOrUnsell and shown by selectedSprite.
	 */
	private boolean isSeletedToSell = false;
	private boolean isInSellEquip = false;
	
	public boolean isSelectedToSell(){
		return isSeletedToSell;
	}
	/**
	 * 构造函数
	 */
	public EquippedThumbnails(Equip equip)
	{
		// The 132x152 size is the box that later code centres in, using 66 and 76 as the half
		// sizes.
		super(132,152);
		// With a null equip only the empty tb049 background is made, and no touch listener or
		// event registration happens.
		if(equip != null && equip.getIsInMarket()){
			mIsInMarket = true;
		}
		mEquip=equip;
		if(mEquip!=null)
		{
			mRare=mEquip.getRare();
			AndLog.d(TAG, "mRare=" + mRare + "  EquipName:" + mEquip.getName());
			setTouchEventListener(this);
			// Both branches store the level, so the type does not change slot 0.
			switch (mEquip.getType()) {
			case 0:
			case 1:
			case 2:
			case 3:
				property[0] = mEquip.getLevel();
				
				break;
			default:
				property[0] = mEquip.getLevel();
				
				break;
			}
						
			property[1] = mEquip.getArmy();
			property[2] = mEquip.getAtk();//attack
			property[3] = mEquip.getDef();//defence
			property[4] = mEquip.getLife();//hp
			property[5] = mEquip.getXianGong();//气攻
			createEquippedThumbnails();
			// Registering here is what lets onEvent receive refresh and battle-order events for
			// this card.
			GameContext.getGameEventDispatcher().registerListener(this);
		}else{
			mBackgroudSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb049.png"));
		}
		mCurrentTime = System.currentTimeMillis();
	}
	
	/**
	 * 创建EquippedThumbnails组件
	 */
	private void createEquippedThumbnails(){
		
		//创建背景图
		createBackground(mRare);
		//创建图片
		Equipani = mEquip.getAppearanceID();
		// Only the first appearance id is used to build the picture.
		createEquip(Equipani[0]);
		createEquipName(mEquip.getName(),(byte)mRare);
		//创建能力值
		createPropertyV2();
		if(mEquip.getIsInMarket())
		{
			createPrice(mEquip.getPrizeType(), mEquip.getPrize());
			// Equipment types 0 to 3 also get a banner with a centred market label over the
			// picture.
			if(mEquip.getType() == 0 || mEquip.getType() == 1 || mEquip.getType() == 3 || mEquip.getType() == 2)
			{
				Sprite mText = new Sprite(6, 60, GameContext.getResourceFacade().getTextureRegion("card_2.png"));
				mText.setScaleY(1.2f);
				this.attachChild(mText);
				ChangeableText text = new ChangeableText(0, 0, ResourceFacade.font_yellow_15, "", 50);
				// The prices 19, 45, 95 and 145 pick the form of the market string that takes an
				// argument, passed as 100; any other price uses the plain string.
				if(mEquip.getPrize()==19)
					text.setText(International.getString(R.string.equip_thumbnail_text_in_market,100));
				else if(mEquip.getPrize()==45)
					text.setText(International.getString(R.string.equip_thumbnail_text_in_market,100));
				else if(mEquip.getPrize()==95)
					text.setText(International.getString(R.string.equip_thumbnail_text_in_market,100));
				else if(mEquip.getPrize()==145)
					text.setText(International.getString(R.string.equip_thumbnail_text_in_market,100));
				else
					text.setText(International.getString(R.string.equip_thumbnail_text_in_market));
				// Centres the label in the banner: a 40-wide text in a 120-wide banner at x 6
				// lands at 6 + 60 - 20 = 46.
				text.setPosition(mText.getX()+mText.getWidth()/2-text.getWidth()/2, mText.getY()+mText.getHeight()/2-text.getHeight()/2);
				this.attachChild(text);
			}
			
		}
		else
		{
			// Cards outside the market show who wears the item.
			equipmentingSprite(mEquip.getUserId());
		}
		
	}
	
	private void createPropertyBg()
	{
		if(mPropertyBg == null)
		{
			int num = 0;
			// Counts how many of the six stored values are non-zero.
			for(int i=0;i<property.length;i++)
			{
				if(property[i]!=0)
				{
					num ++;
				}
			}
			if(num==0)
			{
				mPropertyBg.setVisible(false);
			}
			
			mPropertyBg.setPosition(5, 112);
		}
	}
	
	public void equipmentingSprite(int userId)
	{
		// A user id of 10000 clears the label; any other id writes it only when the label is
		// empty, so onEvent clears it before refreshing to get a new wearer shown.
		if(userId != 10000)
		{
			AndLog.d(TAG, "ChangeableText:"+mEquipTapText.getText());
			if(mEquipTapText.getText().equals(""))
			{
				AndLog.d(TAG, "Equipmenting   UserId:"+userId);
				// User id 0 is labelled as the main figure with the battle marker; other ids are
				// looked up as assistants.
				if(userId == 0)
				{
					AndLog.d(TAG, "chief");
					mEquipTapText.setText("主将(出战)");
					mEquipTapText.setPosition(5, 25);
				}
				else
				{
					AndLog.d(TAG, "Assistant");
					String nBuffer="";
					AssistantFigure assistantFigure = GameContext.getUser().getAssistant(userId);
					AndLog.d(TAG, "Nmae:"+assistantFigure.getNickName() + "    Order:"+assistantFigure.getOrderInWar());
					// Assistants whose battle order is zero or more get the battle marker appended
					// to their nickname.
					if(assistantFigure.getOrderInWar()>=0)
					{
						nBuffer=assistantFigure.getNickName()+"(出战)";
					}
					else
					{
						nBuffer=assistantFigure.getNickName();
					}
					mEquipTapText.setText(nBuffer);
					mEquipTapText.setPosition(5, 25);
				}
			}
		}
		else
		{
			mEquipTapText.setText("");
			AndLog.d(TAG, "未装备");
		}
	}
	
	/**
	 * 用于更新装备
	 * @param avatarPart
	 */
	public void refreshEquippedThumbnails(AvatarPart avatarPart){
		// The cast needs the caller to pass an Equip.
		this.mEquip = (Equip) avatarPart;
		mRare = mEquip.getRare();
		switch (mEquip.getType()) {
		case 0:
		case 1:
		case 2:
		case 3:
			property[0] = mEquip.getLevel();
			break;
		default:
			property[0] = mEquip.getLevel();
			break;
		}
					
		property[1] = mEquip.getArmy();
		property[2] = mEquip.getAtk();//attack
		property[3] = mEquip.getDef();//defence
		property[4] = mEquip.getLife();//hp
		property[5] = mEquip.getXianGong();//气攻
		//背景图
		createBackground(mRare);
		//创建图片
		 Equipani = avatarPart.getAppearanceID();
		createEquip(Equipani[0]);
		createEquipName(mEquip.getName(),(byte)mRare);
		//创建能力值
		createPropertyV2();
		
		if(!mIsInMarket)
		{
			AndLog.d(TAG, "RefreshEquip:"+mEquip.getUserId()+"   "+mEquip.getName());
			equipmentingSprite(mEquip.getUserId());
		}
		
		// mPriceText exists only after createSellEquipContent, so the sell price is updated only
		// on sell cards.
		if(mPriceText != null)
		{
			mPriceText.setText(String.valueOf(getEquipPrice()));
		}
	}
	
	
	
	private void createPrice(byte priceType,int price)
	{
		// Price type 2 uses the tb047 icon at y 33 with a green number; other types use tb013 at y
		// 36 with an orange number.
		if(priceType==2)
		{
			mMoneySprite=new Sprite(9,33,GameContext.getResourceFacade().getTextureRegion("tb047.png"));
			costAmount = new NumberEntity(NumberEntity.Color.green, price, false);
		}
		else
		{
			mMoneySprite=new Sprite(9,36,GameContext.getResourceFacade().getTextureRegion("tb013.png"));
			costAmount = new NumberEntity(NumberEntity.Color.orange, price, false);
		}
		// The icon scales from its top-left corner so it stays at (9, y) when shrunk to 40
		// percent.
		mMoneySprite.setScaleCenter(0,0);
		mMoneySprite.setScale(0.4f);
		costAmount.setScale(0.6f);
		costAmount.setPosition(33,36);
	}
	
	/**
	 * 创建背景图
	 */
	private void createBackground(int Rare){
		if(mBackgroudSprite == null)
		{
		// Rarity outside 1 to 7 falls back to 1: rarity 0 or 9 loads jm_rare1.png, rarity 5 loads
		// jm_rare5.png.
		if(Rare<1||Rare>7)
			Rare = 1;
		mBackgroudSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_rare"+Rare+".png"));
		// This moves the whole container to the origin, not the background sprite.
		setPosition(0, 0);
		}
	
	}
	
	/**
	 * 创建装备图片
	 */
	private void createEquip(String name){
		// Runs once per card; a later call with another name changes nothing.
		if(mEquipSprite==null&&mEquipAnimatorEntity==null)
		{
			AndLog.d(TAG, "NAME="+name);
			int width;
			int height;
			// Swaps the last four characters for ".png", so "sw0101.abc" gives "sw0101.png"; a
			// name shorter than four characters makes substring throw.
			String pngName = name.substring(0, name.length()-4) + ".png";
			// Type 0 reads the first module of the animator only for its scale (a percentage),
			// size and offset, then draws the static png: scale 80 with a 100x50 module gives an
			// 80x40 sprite at (offsetX + 66, offsetY + 86).
			if(mEquip.getType() == 0){
				Animator anim = GameContext.getResourceFacade().getAnimator("tb_"+name);
				float mEquipScale=anim.getmParser().getFModuleScale(0, 0)/100.0f;
		 width=anim.getmParser().getModuleW(0);
		 height=anim.getmParser().getModuleH(0);
		int offsetX = anim.getmParser().getFModuleX(0, 0);
		int offsetY = anim.getmParser().getFModuleY(0, 0);
		String s = name.substring(0, name.length()-4) + ".png";
		mEquipSprite=new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion(s));
		mEquipSprite.setPosition(offsetX + 66, offsetY + 86);
		mEquipSprite.setWidth(width*mEquipScale);
		mEquipSprite.setHeight(height*mEquipScale);
		}else if(mEquip.getType() == 4){
			// Type 4 layers the common tb.png frame and the item picture, both shrunk to 45
			// percent from their top-left corners.
			mEquipSprites[0] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb.png"));
			mEquipSprites[0].setScale(0.45f);
			mEquipSprites[0].setScaleCenter(0, 0);
			mEquipSprites[0].setPosition(42,42);
			mEquipSprites[1] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(pngName));
			mEquipSprites[1].setScale(0.45f);
			mEquipSprites[1].setScaleCenter(0, 0);
			mEquipSprites[1].setPosition(11,27);
		}else if(mEquip.getType() == 5)
		{
			mEquipSprites[0] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb.png"));
			mEquipSprites[0].setPosition(0,-2);
			mEquipSprites[1] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(pngName));
			mEquipSprites[1].setPosition(30,56);
			// The third layer is "mm" plus the png name from its third character; pngName has the
			// same length as name, so "ab12.xyz" gives "mm12.png".
			mEquipSprites[2] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("mm"+pngName.substring(2, name.length())));
			mEquipSprites[2].setPosition(36,45);
		}else if(mEquip.getType() == 6)
		{
			mEquipSprites[0] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb.png"));
			mEquipSprites[0].setPosition(0,-2);
			mEquipSprites[1] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(pngName));
			mEquipSprites[1].setPosition(50,87);
		}else if(mEquip.getType() == 1)
		{
			// Type 1 stacks four layers at fixed positions, the last named "hs" plus the png name
			// from its third character, each at 60 percent.
			mEquipSprites[0] = new Sprite(54, 30, GameContext.getResourceFacade().getTextureRegion("st001001.png"));
			mEquipSprites[1] = new Sprite(34, 42, GameContext.getResourceFacade().getTextureRegion("ys001001.png"));
			mEquipSprites[2] = new Sprite(41, 29, GameContext.getResourceFacade().getTextureRegion(pngName));
			mEquipSprites[3] = new Sprite(19, 27, GameContext.getResourceFacade().getTextureRegion("hs"+pngName.substring(2, name.length())));
			mEquipSprites[0].setScale(0.6f);
			mEquipSprites[1].setScale(0.6f);
			mEquipSprites[2].setScale(0.6f);
			mEquipSprites[3].setScale(0.6f);
		}else if(mEquip.getType() == 2)
		{
			// Types 2 and 3 draw only the item picture, at 27 and 33 percent.
			mEquipSprites[0] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(pngName));
			mEquipSprites[0].setScale(0.27f);
			mEquipSprites[0].setScaleCenter(0, 0);
			mEquipSprites[0].setPosition(15,37);
		}else if(mEquip.getType() == 3)
		{
			mEquipSprites[0] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(pngName));
			mEquipSprites[0].setScale(0.33f);
			mEquipSprites[0].setScaleCenter(0, 0);
			mEquipSprites[0].setPosition(20,37);
		}else{
		// Remaining types use the looping animation, scaled by the first module's percentage.
		Animator anim = GameContext.getResourceFacade().getAnimator("tb_"+name);
				mEquipAnimatorEntity = new SingleAnimatorEntity(anim, 132, 152);
		float mEquipScale=anim.getmParser().getFModuleScale(0, 0)/100.0f;
		int offsetX = anim.getmParser().getFModuleX(0, 0);
		int offsetY = anim.getmParser().getFModuleY(0, 0);
		int ModuleW = anim.getmParser().getModuleW(0);
		int ModuleH = anim.getmParser().getModuleH(0);
				
		mEquipAnimatorEntity.setScale(mEquipScale);
		if(mEquip.getType() == 4)
		{
			mEquipAnimatorEntity.setPosition(offsetX + 66 + 5, offsetY + 71);
		}
		else
		{
			// Centres the scaled module on (66, 76) and shifts it by (53, 29): a 100x80 module at
			// scale 0.5 lands at x 66 - 25 + 53 = 94, y 76 - 20 + 29 = 85.
			mEquipAnimatorEntity.setPosition((66-ModuleW*mEquipScale/2)+53,(76-ModuleH*mEquipScale/2)+29);
		}
		mEquipAnimatorEntity.animateLoop(0);
		
		}
	}
	}
	
	public void createSellEquipContent()
	{
		// Turns the card into a sell entry: a centred panel with a title, gold icon, price and a
		// hidden tick mark, all attached as children.
		isInSellEquip = true;
		Sprite bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("eq_bg.png"));
		bg.setPosition(getWidth()/2-bg.getWidth()/2, getHeight()/2-bg.getHeight()/2);
		attachChild(bg);
		Text text = new Text(0, 0, ResourceFacade.font_white_18, International.getString(R.string.sell_equip_thumbnail_title));
		text.setPosition(bg.getX()+bg.getWidth()/2-text.getWidth()/2, bg.getY());
		attachChild(text);
		Sprite gold = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb059.png"));
		gold.setScale(0.8f);
		gold.setPosition(bg.getX()+5, text.getY()+text.getHeight()-5);
		attachChild(gold);
		
		// Holds getEquipPrice as text; refreshEquippedThumbnails rewrites it for the new item.
		mPriceText = new ChangeableText(0, 0, ResourceFacade.font_white_18, String.valueOf(getEquipPrice()), 50);
		mPriceText.setPosition(gold.getX()+gold.getWidth(), gold.getY()+8);
		attachChild(mPriceText);
		
		// The tick stays hidden until onClickedToSellOrUnsell, which needs this method to have run
		// first because selectedSprite is null otherwise.
		selectedSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_ok.png"));
		selectedSprite.setPosition(getWidth()-selectedSprite.getWidth(),3);
		selectedSprite.setVisible(false);
		selectedSprite.setScale(0.8f);
		attachChild(selectedSprite);
	}
	
	
	/**
	 * The sell price is the rarity's base times the level, with bases 500, 1000, 3000 and 6000 for
	 * rarity 1 to 4: rarity 3 at level 4 gives 3000 + 3 * 3000 = 12000; other rarities give 0.
	 */
	public int getEquipPrice()
	{
		int price = 0;
		switch(mEquip.getRare())
		{
		case 1:
			price = 500+(mEquip.getLevel()-1)*500;
			break;
		case 2:
			price = 1000+(mEquip.getLevel()-1)*1000;
			break;
		case 3:
			price = 3000+(mEquip.getLevel()-1)*3000;
			break;
		case 4:
			price = 6000+(mEquip.getLevel()-1)*6000;
			break;
		}
		return price;
	}
	
	
	/**
	 * 创建卡牌名字
	 */
	private void createEquipName(String Name,byte Rare) {
		// Built once at (6, 6); a null name shows as an empty string.
		if(mStrokeText==null)
		{
			float offsetLen = 6;
			float descOffsetY = 6;
			String show_name;
			if(Name==null)
			{
				show_name = "";
			}
			else
				show_name = Name;
			mStrokeText = new Text(offsetLen, descOffsetY, ResourceFacade.font_brown_18, show_name);
		}
	}

	/** 创建卡牌的剩余时间 */
	private void createEquipOverDay(short day)
	{
		String str="";
		// The name and the day count sit on one line at y 127, centred as a pair around x 66; a
		// negative day gives an empty day text. mStrokeText must exist before this runs.
		float posY=152-25;
		if(day >= 0)
		{
			str = "("+day+"天)";
		}
		mTextEquipOverDay = new ChangeableText(0, 0, ResourceFacade.font_white_22, str, HorizontalAlign.LEFT, 6);
		mStrokeText.setPosition(66 - mStrokeText.getWidth()/2-mTextEquipOverDay.getWidth()/2, posY);
		mTextEquipOverDay.setPosition(mStrokeText.getX() + mStrokeText.getWidth() + 2, posY);
	}
	
	/**
	 * 创建装备属性
	 * 根据卡牌属性数量显示背景和内容
	 */
	private void createPropertyV2()
	{
	    float offsetX;
		// With a level of zero or less no stat row is built at all.
		if(property[0] > 0)
		{
			int count = 0;
			int[] pro = new int[5];
			// Collects, in index order, the slots 1 to 5 whose value is positive; pro has room for
			// all five.
			for(int i=1;i<6;i++)
			{
				if(property[i] > 0)
				{
						pro[count] = i;
					 count++;
				}
			}
			// One stat: a single-row background at y 127 with LV, the level right after it, then
			// one icon at x 56 and its value at x 73.
			if(count == 1)
			{
				mPropertyBg = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("card_1.png"));
				mPropertyBg.setPosition(7,127);
				mLvText = new ChangeableText(13, 126, ResourceFacade.font_yellow_15, "LV");
				attachChild(mLvText);
				offsetX = mLvText.getX() + mLvText.getWidth() + 2;
				mTextProperty[0] = createPropertyText("" + property[0], (int)offsetX, 127);
				mPropertySprite[1] = createPropertySprite((byte)pro[0], 56, 129);
				mTextProperty[1] = createPropertyText("" + property[pro[0]], 73, 127); 
			}
			else if(count == 2)
			{
				// Two stats: a taller background from y 111, with the level on the top row and the
				// two stats below it at x 8 and x 63.
				mPropertyBg = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("card_2.png"));
				mPropertyBg.setPosition(7,111);
				mLvText = new ChangeableText(13, 111, ResourceFacade.font_yellow_15, "LV");
				attachChild(mLvText);
				mTextProperty[0] = createPropertyText("" + property[0], 39, 112);
				if(mEquip.getType() == 0 || mEquip.getType() == 1 || mEquip.getType() == 3 || mEquip.getType() == 2)
				{
					mPropertySprite[1] = createPropertySprite((byte)pro[0], 8, 129);
					mTextProperty[1] = createPropertyText("" + property[pro[0]], 30, 127);
					mPropertySprite[2] = createPropertySprite((byte)pro[1], 63, 129);
					mTextProperty[2] = createPropertyText("" + property[pro[1]], 83, 127);
					// 按权重比较两项属性，较大的一项显示在左边
					float[] q = {1,30,4,4,5.2f,5.2f};
					// Worked example: army 60 weighs 60 / 30 = 2 and attack 20 weighs 20 / 4 = 5;
					// since 2 < 5 the icons and values swap places and attack moves left.
					float zl1 = (float)property[pro[0]]/q[pro[0]];
					float zl2 = (float)property[pro[1]]/q[pro[1]];
					if(zl1<zl2)
					{
						float x,y;
						x = mTextProperty[1].getX();
						y = mTextProperty[1].getY();
						mTextProperty[1].setPosition(mTextProperty[2].getX(), mTextProperty[2].getY());
						mTextProperty[2].setPosition(x, y);
						x = mPropertySprite[1].getX();
						y = mPropertySprite[1].getY();
						mPropertySprite[1].setPosition(mPropertySprite[2].getX(), mPropertySprite[2].getY());
						mPropertySprite[2].setPosition(x, y);
					}
				}
				else 
				{
					// Types 4 and up put the second stat on the left and the first on the right,
					// with no weighing.
					mPropertySprite[2] = createPropertySprite((byte)pro[1], 8, 129);
					mTextProperty[2] = createPropertyText("" + property[pro[1]], 30, 127);
				mPropertySprite[1] = createPropertySprite((byte)pro[0], 63, 129);
				
					mTextProperty[1] = createPropertyText("" + property[pro[0]], 83, 127);
				}
			}else
			{
				// No positive stat, or three or more, shows only the level on a single row.
				mPropertyBg = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("card_1.png"));
				mPropertyBg.setPosition(7,127);
				mLvText = new ChangeableText(13, 126, ResourceFacade.font_yellow_15, "LV");
				attachChild(mLvText);
				mTextProperty[0] = createPropertyText("" + property[0], 39, 127);
			}
			
		}
	}
	

	/**
	 * 创建属性图标
	 * @param id 属性编号
	 * @param x
	 * @param y
	 * @return
	 */
	private Sprite createPropertySprite(byte id,int x,int y)
	{
				 // Ids outside 0 to 5 fall back to the army icon at half size.
				 String str = "army32.png";
				 float scale_time =0.5f;
				switch(id)
				{
					// The level icon is shrunk to 35 percent and the XianGong icon drawn at 84
					// percent; the rest use 50 percent.
					case 0:
						str="jm_avatarlv.png";
						scale_time =0.35f;
						break;
					case 1:
						str= "army32.png";
						break;
				    case 2://攻击
				        str = "atk32.png";
				        break;
				    case 3://防御
				    	str = "def32.png";
				        break;
				    case 4://HP（血量）
				    	str = "hp32.png";
				        break;
				    case 5://气攻
				    	str = "mr06.png";
				    	scale_time =0.84f;
				    	break;
				}
				Sprite mPropertySprite;
				mPropertySprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(str));
				mPropertySprite.setScaleCenter(0, 0);
				mPropertySprite.setScale(scale_time);
				mPropertySprite.setPosition(x,y);
				return mPropertySprite;
	}
	
	/**
	 * 创建属性值文字
	 * @param property
	 * @param x
	 * @param y
	 * @return
	 */
	private ChangeableText createPropertyText(String property,int x,int y)
	{
		property.length();
		// Left-aligned text with room for 10 characters.
		ChangeableText mTextProperty = new ChangeableText(x, y, ResourceFacade.font_yellow_15, property, HorizontalAlign.LEFT, 10);
		return mTextProperty;
	}
	public Equip getEquip(){
		return mEquip;
	}
	
	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
		// Only a release acts; the sound and guide update happen on every release, even one that
		// the debounce ignores.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
			GuideSystem.getInstance().update();
			if (mListener != null) {
				// 500毫秒内的重复点击不响应
				if(System.currentTimeMillis() - mCurrentTime > 500){
					mCurrentTime = System.currentTimeMillis();
					mListener.onClickedEquippedThumbnails();
					GuideSystem.getInstance().show();
				}else{
					mCurrentTime = System.currentTimeMillis();
				}
			}
		}
		// The event is consumed in every case, including non-release actions.
		return true;
	}
	
	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		// Parts are painted in order so later ones lie on top: background, picture and layers, day
		// text, stat background, level digits, icons, values, price, name, wearer label; the
		// background exists on both constructor paths.
		mBackgroudSprite.onDraw(pGL, pCamera);
		
		if(mEquipSprite!=null)
		{
			mEquipSprite.onDraw(pGL, pCamera);
		}
		if (mEquipAnimatorEntity != null) {
			mEquipAnimatorEntity.onDraw(pGL, pCamera);
		}
		
		for(int i=0; i<mEquipSprites.length; i++)
		{
			if(mEquipSprites[i]!=null)
			{
				mEquipSprites[i].onDraw(pGL, pCamera);
			}
		}
		
		if(mTextEquipOverDay!=null)
		{
			mTextEquipOverDay.onDraw(pGL, pCamera);
		}
		
		if(mPropertyBg!=null)
		{
			mPropertyBg.onDraw(pGL, pCamera);
		}
		
		if (mEquip != null && mEquip.getType() < 4) {
			for (int i = 0; i < mLevelSprite.length; i++) {
				if (mLevelSprite[i] != null) {
					mLevelSprite[i].onDraw(pGL, pCamera);
				}
			}
		}
		
		// Slot 0 of the icon array is skipped; icons are only stored in slots 1 and 2.
		for(int i=1;i<mPropertySprite.length;i++)
		{
			if(mPropertySprite[i]!=null)
			{
				mPropertySprite[i].onDraw(pGL, pCamera);
			}
		}
		for(int i=0;i<mTextProperty.length;i++)
		{
			if(mTextProperty[i]!=null)
			{
				mTextProperty[i].onDraw(pGL, pCamera);
			}
		}
		
		// mMoneySprite is drawn under the costAmount check because createPrice sets both together.
		if(costAmount!=null)
		{
			costAmount.onDraw(pGL, pCamera);
			mMoneySprite.onDraw(pGL, pCamera);
		}
		
		if(mStrokeText!=null)
		{
			mStrokeText.onDraw(pGL, pCamera);
		}
		
		if (mEquipTapText!=null) {
			mEquipTapText.onDraw(pGL, pCamera);
		}
	}
	
	
	private EquippedThumbnailsListener mListener = null;
	public interface EquippedThumbnailsListener {
		 void onClickedEquippedThumbnails();
	}
	
	public void setListener(EquippedThumbnailsListener l) {
		mListener = l;
	}
	
	public void setIfRefresh(boolean flag){
		mIfRefresh = flag;
	}
	
	public void onClickedToSellOrUnsell(){
		if(isSeletedToSell)
		{
			isSeletedToSell = false;
			selectedSprite.setVisible(false);
		}
		else
		{
			isSeletedToSell = true;
			selectedSprite.setVisible(true);
		}
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// A refresh event carries the equipment id in param[0] and the new Equip in param[1]; it
		// is ignored for market cards or when refreshing is switched off. Clearing the label first
		// lets equipmentingSprite write the new wearer.
		if(event == GameEvent.refresh_equip_card && mEquip.getID()==(Integer)param[0]){
			if(!mEquip.getIsInMarket() && mIfRefresh){
				mEquip = (Equip) param[1];
				AndLog.d(TAG, "EquipUserId:"+((Equip) param[1]).getUserId()+"   EquipName:"+((Equip) param[1]).getName());
				mEquipTapText.setText("");
				refreshEquippedThumbnails((Equip)param[1]);
			}
		}else if(event == GameEvent.change_assistant_order && mIfRefresh){
			// This event carries the assistant id and its new battle order; the order from the
			// event, not the stored one, picks the marker, and id 0 (the main figure) is left
			// alone.
			int id = (Integer) param[0];
			int order = (Integer) param[1];
			if(id==mEquip.getUserId()&&id!=0){
				String nBuffer="";
				AssistantFigure assistantFigure = GameContext.getUser().getAssistant(id);
				AndLog.d(TAG, "Nmae:"+assistantFigure.getNickName() + "    Order:"+assistantFigure.getOrderInWar());
				if(order>=0)
				{
					nBuffer=assistantFigure.getNickName()+"(出战)";
				}
				else
				{
					nBuffer=assistantFigure.getNickName();
				}
				mEquipTapText.setText(nBuffer);
			}
		}
	}
}
