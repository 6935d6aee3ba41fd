/*
 * Displays one avatar's level, experience, attack score, four stats (army, defence, attack, life),
 * faction badge and four equipment slots (head, body, weapon, horse). refresh(fig) rebuilds
 * everything from an AvatarFigure: it writes plain stat numbers, hides the change arrows, swaps
 * the badge, resets every slot through clearEquips and then fills each equipped slot through
 * setInitEquip. setEquip previews a candidate item on top of that state by appending signed
 * differences such as "(+12)" to the stat texts and showing arrow sprites; only a later refresh
 * removes the preview. Each setter calls layout() to re-centre its changed text, and doDraw paints
 * the members in a fixed order. On the player's own panel, experience events can run a level-up
 * that writes the new attributes to the user's AvatarFigure and UserAttribDatabase, refreshes the
 * panel and dispatches player_upgrade.
 */
package com.valmetor.game.uc.ui;

import android.graphics.Rect;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.layout.LayoutUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarFigure.Position;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.persistance.LevelUpTable;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;

public class AvatarInfoPanel extends AndviewContainer implements GameEventListener{
	private static final String TAG = "AvatarInfoPanel";
	private static final int WIDTH = 406;
	private static final int HEIGHT = 251;
	
	/**
	 * Boxes are android.graphics.Rect (left, top, right, bottom) in panel coordinates; layout()
	 * centres each text inside its box, so a longer string grows outward from the box centre.
	 */
	private final Rect RECT_EXP = new Rect(132, 53, 340, 96);
	private final Rect RECT_ATK_SCORE = new Rect(225, 16, 371, 52);
	private final Rect RECT_ARMY = new Rect(97, 99, 235, 135);
	private final Rect RECT_DEF = new Rect(97, 132, 235, 168);
	private final Rect RECT_ATK = new Rect(97, 168, 235, 202);
	private final Rect RECT_LIFE = new Rect(97, 198, 235, 239);
	private final Rect RECT_HEAD = new Rect(302, 96, 410, 144);
	private final Rect RECT_BODY = new Rect(302, 130, 410, 178);
	private final Rect RECT_WEAPON = new Rect(302, 165, 410, 213);
	private final Rect RECT_HORSE = new Rect(302, 198, 410, 246);
	/**
	 * Narrow boxes where the slot frame icons and their level badges are centred, to the left of
	 * the matching name boxes.
	 */
	private final Rect RECT_ICON_HEAD = new Rect(280, 90, 301, 144);
	private final Rect RECT_ICON_BODY = new Rect(280, 124, 301, 178);
	private final Rect RECT_ICON_WEAPON = new Rect(280, 159, 301, 213);
	private final Rect RECT_ICON_HORSE = new Rect(280, 191, 301, 246);
	/**
	 * Change arrows, created on first use by setEquip: indices 0–3 are up arrows and 4–7 are down
	 * arrows for army, defence, attack and life, in that order.
	 */
	private final SplashSprite[] propChgArraySprites = new SplashSprite[8];
	
	private AndviewContainer mBackground;
	private ColorfulNumber mLevel;
	private ChangeableText mExp;
	private ChangeableText mAtkScore;
	private ChangeableText mAtk;
	private ChangeableText mDef;
	private ChangeableText mLife;
	private ChangeableText mArmy;
	
	private AndButton3 mHeadIcon = new AndButton3(32,32);
	private AndButton3 mBodyIcon = new AndButton3(32,32);
	private AndButton3 mHorseIcon = new AndButton3(32,32);
	private AndButton3 mWeaponIcon = new AndButton3(32,32);
	private Text mHeadText;
	private Text mBodyText;
	private Text mHorseText;
	private Text mWeaponText;
	/**
	 * Level badges per slot, indexed 0 head, 1 body, 2 weapon, 3 horse; they stay hidden until an
	 * equip is placed in the slot.
	 */
	private ColorfulSigns[] mEquipNumViews = new ColorfulSigns[4];
		
	/**
	 * Only when true is the experience line filled in and are the game events in onEvent acted on.
	 */
	private boolean mIsMyself;
	/**
	 * Faction badge; refresh detaches it and attaches a new sprite, so this field always points to
	 * the current one.
	 */
	private Sprite groupText;
	
	/**
	 * Each ChangeableText is created empty with room for 30 characters, enough for a number plus
	 * an appended preview such as "(+123)".
	 */
	public AvatarInfoPanel(boolean myself) {
		super(WIDTH, HEIGHT);
		mLevel = new ColorfulNumber("jm_avatarlvno");
		mExp = new ChangeableText(0,0,ResourceFacade.font_white_18,"",30);
		mAtkScore = new ChangeableText(0,0,ResourceFacade.font_white_18,"",30);
		mAtk = new ChangeableText(0,0,ResourceFacade.font_white_18,"",30);
		mDef = new ChangeableText(0,0,ResourceFacade.font_white_18,"",30);
		mLife = new ChangeableText(0,0,ResourceFacade.font_white_18,"",30);
		mArmy = new ChangeableText(0,0,ResourceFacade.font_white_18,"",30);
		this.mIsMyself = myself;
		// The background differs between the player's own panel and another player's.
		mBackground = UiTools.getAvatarInfoBackground(myself);
		// 默认方位（0，头盔；1，战袍；2，武器；3，坐骑；）
		for(int i=0; i<4; ++i){
			mEquipNumViews[i] = new ColorfulSigns("jm_equipmentlv_");
			mEquipNumViews[i].setVisible(false);
		}
		// Default badge shown until the first refresh with a figure chooses one by group.
		groupText = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_ta.png"));
		groupText.setPosition(345, 37);
		groupText.setWidth(34);
		groupText.setHeight(37);
		
		this.attachChild(groupText);
		
		// Slot texts are still null here, so layout() positions only the stat texts, icons and
		// badges.
		layout();
		// After this registration onEvent can be called for any dispatched game event.
		GameContext.getGameEventDispatcher().registerListener(this);
		mLevel.setScale(1.3f);
	}
	
	/**
	 * Negative levels, such as the -1 passed by refresh(null), are shown as 0.
	 */
	private void setLevel(int val) {
		if(val>=0){
			mLevel.setNumber(val);
		}else
		{
			mLevel.setNumber(0);
		}
		
		layout();
	}
	
	/**
	 * -1 is the "unknown" marker and is shown as "????".
	 */
	private void setAtkScore(int val) {
		if(val!=-1){
			mAtkScore.setText(String.valueOf(val));
		}else{
			mAtkScore.setText("????");
		}
		layout();
	}
	/**
	 * Shows current/threshold, e.g. 40 and 120 give "40/120"; if either is -1 the line reads
	 * "????".
	 */
	private void setExp(int val,int totalExpVal) {
		if(val!=-1 && totalExpVal!=-1){
			mExp.setText(new StringBuilder().append(val).append("/").append(totalExpVal).toString());
		}else{
			mExp.setText("????");
		}
		
		layout();
	}
	/**
	 * Each stat setter re-runs layout() because a new text width changes where centring places it.
	 */
	private void setAtkText(String val) {
		mAtk.setText(val);
		layout();
	}

	private void setDefText(String val) {
		mDef.setText(val);
		layout();
	}
	private void setLifeText(String val) {
		mLife.setText(val);
		layout();
	}
	private void setArmyText(String val) {
		mArmy.setText(val);
		layout();
	}		
	
	
	/**
	 * Previews a candidate equip against what the current user wears. If any stat text already
	 * contains "(", a preview is already showing and the call does nothing, so differences never
	 * stack; refresh clears this by writing plain numbers.
	 */
	public void setEquip(Equip equip){
		if(mArmy.getText().contains("(")){
			return;
		}
		if(mDef.getText().contains("(")){
			return;
		}
		if(mAtk.getText().contains("(")){
			return;
		}
		if(mLife.getText().contains("(")){
			return;
		}
		String equipName = equip.getName();
		int level = equip.getLevel();
		AndLog.d(TAG, "equip-level="+level);
		boolean isDiffPosition = true;//不同位置
		int ArmyAdd = 0;//兵力变化
		int DefAdd = 0;//防御变化
		int AtkAdd = 0;//攻击变化
		int LifeAdd = 0;//生命变化
		// Compares with the user's own equips, not the figure last shown; a worn item in the same
		// position turns each value into candidate minus worn, e.g. candidate atk 30 against worn
		// 18 gives +12.
		for(Equip eq: GameContext.getUser().getAvatarFigure().getEquips()){
			if(equip.getPosition() == eq.getPosition()){
				isDiffPosition = false;
				ArmyAdd = equip.getArmy() - eq.getArmy();
				DefAdd = equip.getDef() - eq.getDef();
				AtkAdd = equip.getAtk() - eq.getAtk();
				LifeAdd = equip.getLife() - eq.getLife();
			}
		}
		// Nothing worn in that position, so the candidate's full stats are the change.
		if(isDiffPosition){
			ArmyAdd = equip.getArmy();
			DefAdd = equip.getDef();
			AtkAdd = equip.getAtk();
			LifeAdd = equip.getLife();
		}
		
		// Formats a signed change: 12 becomes "(+12)" and -5 becomes "(-5)"; the minus sign comes
		// from the number itself.
		StringBuilder sb = new StringBuilder();
		sb.append(ArmyAdd >=0 ? "(+" :"(" ).append(ArmyAdd).append(")");
		String ArmyString = sb.toString();
		
		StringBuilder sb0 = new StringBuilder();
		sb0.append(DefAdd >=0 ? "(+" :"(" ).append(DefAdd).append(")");
		String DefString = sb0.toString();
		
		StringBuilder sb1 = new StringBuilder();
		sb1.append(AtkAdd >=0 ? "(+" :"(" ).append(AtkAdd).append(")");
		String AtkString = sb1.toString();
		
		StringBuilder sb2 = new StringBuilder();
		sb2.append(LifeAdd >=0 ? "(+" :"(" ).append(LifeAdd).append(")");
		String LifeString = sb2.toString();
		
		// A zero change appends nothing, so "350" with ArmyAdd 12 becomes "350(+12)", while DefAdd
		// 0 leaves the defence text as it was.
		setArmyText(mArmy.getText() + (ArmyAdd==0 ? "":ArmyString));
		setDefText(mDef.getText() + (DefAdd ==0 ? "":DefString));
		setAtkText(mAtk.getText() + (AtkAdd ==0 ? "":AtkString));
		setLifeText(mLife.getText() + (LifeAdd ==0 ? "":LifeString));
		
		
		
		//闪动箭头
		if(ArmyAdd > 0){
			if(propChgArraySprites[0] == null){
				propChgArraySprites[0] = new SplashSprite(
						224, 98, GameContext.getResourceFacade().getTextureRegion("zd_jiantou.png"));
			}else{
				propChgArraySprites[0].setVisible(true);
			}
		}else if(ArmyAdd < 0){
			if(propChgArraySprites[4] == null){
				propChgArraySprites[4] = new SplashSprite(
						224, 98, GameContext.getResourceFacade().getTextureRegion("zd_jiantoudown.png"));
			}else{
				propChgArraySprites[4].setVisible(true);
			}
		}
		if(DefAdd > 0){
			if(propChgArraySprites[1] == null){
				propChgArraySprites[1] = new SplashSprite(
						224, 134, GameContext.getResourceFacade().getTextureRegion("zd_jiantou.png"));
			}else{
				propChgArraySprites[1].setVisible(true);
			}
		}else if(DefAdd < 0){
			if(propChgArraySprites[5] == null){
				propChgArraySprites[5] = new SplashSprite(
						224, 134, GameContext.getResourceFacade().getTextureRegion("zd_jiantoudown.png"));
			}else{
				propChgArraySprites[5].setVisible(true);
			}
		}
		if(AtkAdd > 0){
			if(propChgArraySprites[2] == null){
				propChgArraySprites[2] = new SplashSprite(
						224, 170, GameContext.getResourceFacade().getTextureRegion("zd_jiantou.png"));
			}else{
				propChgArraySprites[2].setVisible(true);
			}
		}else if(AtkAdd < 0){
			if(propChgArraySprites[6] == null){
				propChgArraySprites[6] = new SplashSprite(
						224, 170, GameContext.getResourceFacade().getTextureRegion("zd_jiantoudown.png"));
			}else{
				propChgArraySprites[6].setVisible(true);
			}
		}
		if(LifeAdd > 0){
			if(propChgArraySprites[3] == null){
				propChgArraySprites[3] = new SplashSprite(
						224, 200, GameContext.getResourceFacade().getTextureRegion("zd_jiantou.png"));
			}else{
				propChgArraySprites[3].setVisible(true);
			}
		}else if(LifeAdd < 0){
			if(propChgArraySprites[7] == null){
				propChgArraySprites[7] = new SplashSprite(
						224, 200, GameContext.getResourceFacade().getTextureRegion("zd_jiantoudown.png"));
			}else{
				propChgArraySprites[7].setVisible(true);
			}
		}
		
		// Every arrow created so far goes to EffectManager on each preview, including ones refresh
		// hid and this call did not re-show.
		for(int i=0;i<propChgArraySprites.length;i++){
			if(propChgArraySprites[i]!=null)
				EffectManager.getInstance().addEffect(propChgArraySprites[i]);
		}
		
		// Rarity 1–4 picks the name font and a slot frame; any other rarity leaves bg null, which
		// is then passed to setNormalBg.
		Font font = LRSGUtil.getFont25ByEquipRare(equip.getRare());
		Sprite bg = null;
		switch (equip.getRare()) {
		case 1:
			bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce1.png"));
			break;
		case 2:
			bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce3.png"));
			break;
		case 3:
			bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce2.png"));
			break;
		case 4:
			bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce0.png"));
			break;
		default:
			break;
		}
		// Puts the candidate's name and level into its slot, replacing the shown item until the
		// next refresh.
		Text t = new Text(0, 0, font, equipName);
		Position pos = equip.getPosition();
		if(pos == Position.body){
			mBodyText = t;
			mBodyIcon.setNormalBg(bg);
			mEquipNumViews[1].setNumber(level);
			mEquipNumViews[1].setVisible(true);
		}else if(pos == Position.horse){
			mHorseText = t;
			mHorseIcon.setNormalBg(bg);
			mEquipNumViews[3].setNumber(level);
			mEquipNumViews[3].setVisible(true);
		}else if(pos == Position.head){
			mHeadText = t;
			mHeadIcon.setNormalBg(bg);
			mEquipNumViews[0].setNumber(level);
			mEquipNumViews[0].setVisible(true);
		}else if(pos == Position.weapon){
			mWeaponText = t;
			mWeaponIcon.setNormalBg(bg);
			mEquipNumViews[2].setNumber(level);
			mEquipNumViews[2].setVisible(true);
		}
		layout();
	}
	
	/**
	 * Resets all four slots to "not equipped" plus the slot label in the white 18 font, gives each
	 * icon its own default frame sprite, hides every level badge and sets one empty text as
	 * content of all four icons.
	 */
	private void clearEquips(){
		Text t = new Text(0, 0, ResourceFacade.font_white_22, "");
		String not_equiped = International.getString(R.string.not_equiped);
		mBodyText = new Text(0, 0, ResourceFacade.font_white_18, not_equiped+International.getString(R.string.armour));
		mHorseText = new Text(0, 0, ResourceFacade.font_white_18, not_equiped+International.getString(R.string.mount));
		mHeadText = new Text(0, 0, ResourceFacade.font_white_18, not_equiped+International.getString(R.string.helmet));
		mWeaponText = new Text(0, 0, ResourceFacade.font_white_18, not_equiped+International.getString(R.string.weapon));
		Sprite[] bgs = new Sprite[4];
		for(int i=0; i<bgs.length; ++i){
			bgs[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce1.png"));
		}
		for(int i=0; i<4; ++i){
			mEquipNumViews[i].setVisible(false);
		}
		mBodyIcon
		.setNormalBg(bgs[0]);
		mHorseIcon
		.setNormalBg(bgs[1]);
		mHeadIcon
		.setNormalBg(bgs[2]);
		mWeaponIcon
		.setNormalBg(bgs[3]);
		mBodyIcon.setContent(t);
		mHorseIcon.setContent(t);
		mHeadIcon.setContent(t);
		mWeaponIcon.setContent(t);
		layout();
	}
	/**
	 * 刷新（当前主视角不为自己时，刷新其他玩家信息）
	 * @param fig
	 */
	public void refresh(AvatarFigure fig) {
		// Figure present: fill every field from it; a null figure falls to the placeholder branch
		// below.
		if(fig!=null){
			
			setLevel(fig.getAttrib(Attrib.level));
			if(mIsMyself){
				// The threshold for the next level comes from LevelUpTable for the figure's
				// current level.
				LevelUpTable mLevelUpTable = GameContext.getConfigTableFacade().LevelUpTable;
				int nextLevelExp = mLevelUpTable.getNextLevelExp(fig.getAttrib(Attrib.level));
				setExp(fig.getAttrib(Attrib.exp),nextLevelExp);
			}
			setAtkScore(fig.getAtkScore());
			// Stats use getTotalAttrib, while the level-up code reads and writes getAttrib values.
			setAtkText(String.valueOf(fig.getTotalAttrib(Attrib.atk)));
			setDefText(String.valueOf(fig.getTotalAttrib(Attrib.def)));
			setLifeText(String.valueOf(fig.getTotalAttrib(Attrib.life)));
			setArmyText(String.valueOf(fig.getTotalAttrib(Attrib.army)));
			// Hides all arrows; together with the plain numbers written above this ends any
			// setEquip preview.
			for(int i=0; i<propChgArraySprites.length; ++i){
				if(propChgArraySprites[i] != null){
					propChgArraySprites[i].setVisible(false);
				}
			}
			
			// Groups 0, 1 and 2 have their own badge image; any other value uses the default one.
			groupText.detachSelf();
			int group = fig.getGroup();
			if(group==0){
				groupText = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_wei.png"));
			}else if(group==1){
				groupText = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_shu.png"));
			}else if(group==2){
				groupText = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_wu.png"));
			}else{
				groupText = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_ta.png"));
			}
			// The offsets use the texture's natural width before the sprite is resized to 34×37.
			groupText.setPosition(387-groupText.getWidth()/2, 59-groupText.getWidth()/2);
			groupText.setWidth(34);
			groupText.setHeight(37);
			
			this.attachChild(groupText);
			
			// Slots are cleared first so that any position the figure has no equip for still reads
			// "not equipped".
			clearEquips();
			for(Equip equip : fig.getEquips()){
				setInitEquip(equip);
				if(equip.getPosition() == Position.head) {
					mEquipNumViews[0].setNumber(equip.getLevel());
				} else if(equip.getPosition() == Position.body) {
					mEquipNumViews[1].setNumber(equip.getLevel());
				} else if(equip.getPosition() == Position.weapon) {
					mEquipNumViews[2].setNumber(equip.getLevel());
				} else if(equip.getPosition() == Position.horse) {
					mEquipNumViews[3].setNumber(equip.getLevel());
				}
			}
			
		}else{
			// No figure: every value becomes "????", with the experience line only on the player's
			// own panel.
			setLevel(-1);
			if(mIsMyself){
				setExp(-1,-1);
			}
			
			setAtkScore(-1);
			setAtkText("????");
			setDefText("????");
			setLifeText("????");
			setArmyText("????");
		}
		
		
		
	}

	/**
	 * Shows one worn equip in its slot: font and frame by rarity as in setEquip, the name text and
	 * a visible level badge, with no differences or arrows.
	 */
	private void setInitEquip(Equip equip) {
		String equipName = equip.getName();
		int level = equip.getLevel();
		Font font = LRSGUtil.getFont25ByEquipRare(equip.getRare());
		Sprite bg = null;
		switch (equip.getRare()) {
		case 1:
			bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce1.png"));
			break;
		case 2:
			bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce3.png"));
			break;
		case 3:
			bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce2.png"));
			break;
		case 4:
			bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce0.png"));
			break;
		default:
			break;
		}
		Text t = new Text(0, 0, font, equipName);
		Position pos = equip.getPosition();
		if(pos == Position.body){
			mBodyText = t;
			mBodyIcon.setNormalBg(bg);
			mEquipNumViews[1].setNumber(level);
			mEquipNumViews[1].setVisible(true);
		}else if(pos == Position.horse){
			mHorseText = t;
			mHorseIcon.setNormalBg(bg);
			mEquipNumViews[3].setNumber(level);
			mEquipNumViews[3].setVisible(true);
		}else if(pos == Position.head){
			mHeadText = t;
			mHeadIcon.setNormalBg(bg);
			mEquipNumViews[0].setNumber(level);
			mEquipNumViews[0].setVisible(true);
		}else if(pos == Position.weapon){
			mWeaponText = t;
			mWeaponIcon.setNormalBg(bg);
			mEquipNumViews[2].setNumber(level);
			mEquipNumViews[2].setVisible(true);
		}
		layout();
	}
	
	/**
	 * Recomputes every position from the fixed boxes; the level number is placed at a fixed point
	 * instead of being centred.
	 */
	private void layout() {
		
		mLevel.setPosition(100, 16);
		LayoutUtil.alignCenter(mExp, RECT_EXP);
		LayoutUtil.alignCenter(mAtkScore, RECT_ATK_SCORE);
		LayoutUtil.alignCenter(mAtk, RECT_ATK);
		LayoutUtil.alignCenter(mDef, RECT_DEF);
		LayoutUtil.alignCenter(mLife, RECT_LIFE);
		LayoutUtil.alignCenter(mArmy, RECT_ARMY);
		if(mHeadIcon != null){
			LayoutUtil.alignCenter(mHeadIcon, RECT_ICON_HEAD);
		}
		LayoutUtil.alignCenter(mEquipNumViews[0], RECT_ICON_HEAD);
		if(mBodyIcon != null){
			LayoutUtil.alignCenter(mBodyIcon, RECT_ICON_BODY);
		}
		LayoutUtil.alignCenter(mEquipNumViews[1], RECT_ICON_BODY);
		if(mHorseIcon != null){
			LayoutUtil.alignCenter(mHorseIcon, RECT_ICON_HORSE);
		}
		LayoutUtil.alignCenter(mEquipNumViews[3], RECT_ICON_HORSE);
		if(mWeaponIcon != null){
			LayoutUtil.alignCenter(mWeaponIcon, RECT_ICON_WEAPON);
		}
		LayoutUtil.alignCenter(mEquipNumViews[2], RECT_ICON_WEAPON);
		// Slot texts stay null until clearEquips or an equip assigns them, so they are skipped
		// before then.
		if(mHeadText != null)
			LayoutUtil.alignCenter(mHeadText,RECT_HEAD);
		if(mBodyText != null)
			LayoutUtil.alignCenter(mBodyText,RECT_BODY);
		if(mHorseText != null)
			LayoutUtil.alignCenter(mHorseText,RECT_HORSE);
		if(mWeaponText != null)
			LayoutUtil.alignCenter(mWeaponText,RECT_WEAPON);
	}

	
	/**
	 * Draws back to front: background, level and stat texts, slot frames, slot names, level
	 * badges, and the change arrows last so they sit above the stat rows.
	 */
	@Override
	protected void doDraw(GL10 gl, Camera camera) {
		mBackground.onDraw(gl, camera);
		mLevel.onDraw(gl, camera);
		mExp.onDraw(gl, camera);
		mAtkScore.onDraw(gl, camera);
		mAtk.onDraw(gl, camera);
		mDef.onDraw(gl, camera);
		mLife.onDraw(gl, camera);
		mArmy.onDraw(gl, camera);
		
		if(mHeadIcon != null){
			mHeadIcon.onDraw(gl, camera);
		}
		if(mBodyIcon != null){
			mBodyIcon.onDraw(gl, camera);
		}
		if(mHorseIcon != null){
			mHorseIcon.onDraw(gl, camera);
		}
		if(mWeaponIcon != null){
			mWeaponIcon.onDraw(gl, camera);
		}
		if(mHeadText != null)
			mHeadText.onDraw(gl, camera);
		if(mBodyText != null)
			mBodyText.onDraw(gl, camera);
		if(mHorseText != null)
			mHorseText.onDraw(gl, camera);
		if(mWeaponText != null)
			mWeaponText.onDraw(gl, camera);
		for(int i=0; i<4; ++i){
			mEquipNumViews[i].onDraw(gl, camera);
		}

		for(int i=0; i<8; ++i){
			if(propChgArraySprites[i] != null){
				propChgArraySprites[i].onDraw(gl, camera);
			}
		}
	}

	/**
	 * Starting from level and exp, each loop pass spends one level's threshold and adds that
	 * level's gains. With thresholds 100 at level 10 and 120 at level 11, level 10 with 250 exp
	 * gives 150 after level 11 and 30 after level 12, stopping once 30 is below level 12's
	 * threshold.
	 */
	private void updateAvatarLevel(int level,int exp){
		LevelUpTable mLevelUpTable = GameContext.getConfigTableFacade().LevelUpTable;
		AvatarFigure mAvatarFigure = GameContext.getUser().getAvatarFigure();
		// 升级
		int tempLevel = level;
		int mCurrentExp = exp;
		int mill_LifeUpNum = 0;//军队数量上调值
		int life_LifeUpNum = 0;//生命上调值
		int atk_LifeUpNum = 0;//攻击上调值
		int def_LifeUpNum = 0;//防御上调值
		int next = mLevelUpTable.getNextLevelExp(tempLevel);
		while(mCurrentExp >= next){
			mCurrentExp -= next;
			// Below level 50 each level gives life 10, army 23, attack 5 and defence 3; levels
			// 50–149 give 15, 39, 8 and 4.
			if(tempLevel<29){
				life_LifeUpNum += 10;
				mill_LifeUpNum += 23;
				atk_LifeUpNum += 5;
				def_LifeUpNum += 3;
			}else if(tempLevel<50){
				life_LifeUpNum += 10;
				mill_LifeUpNum += 23;
				atk_LifeUpNum += 5;
				def_LifeUpNum += 3;
			}else if(tempLevel<150){
				life_LifeUpNum += 15;
				mill_LifeUpNum += 39;
				atk_LifeUpNum += 8;
				def_LifeUpNum += 4;
			}
			tempLevel++;
			// Reaching level 150 ends the loop with exp set to 0 and a toast, whatever exp was
			// left.
			if(tempLevel>=150){
				//toast
				GameContext.toast(International.getString(R.string.hint_player_level_highest));
				// 设置满级
				mCurrentExp = 0;
				break;
			}
			next = mLevelUpTable.getNextLevelExp(tempLevel);
		}
		// 生命
		int lifeWan = mAvatarFigure.getAttrib(Player.Attrib.life);
		// 兵力
		int mill = mAvatarFigure.getAttrib(Player.Attrib.army);
		// 攻击
		int atk = mAvatarFigure.getAttrib(Player.Attrib.atk);
		// 防御
		int def = mAvatarFigure.getAttrib(Player.Attrib.def);
		// update AvatarFigure
		mAvatarFigure.setAttrib(Player.Attrib.level, tempLevel);
		mAvatarFigure.setAttrib(Player.Attrib.exp, mCurrentExp);
		mAvatarFigure.setAttrib(Player.Attrib.life, lifeWan+life_LifeUpNum);
		mAvatarFigure.setAttrib(Player.Attrib.army,  mill+mill_LifeUpNum);
		mAvatarFigure.setAttrib(Player.Attrib.atk, atk+atk_LifeUpNum);
		mAvatarFigure.setAttrib(Player.Attrib.def, def+def_LifeUpNum);
		// update UserAttribDatabase
		UserAttribDatabase mAttribDatabase = GameContext.getUserAttribDatabase();
		mAttribDatabase.setAttrib(Player.Attrib.level, tempLevel);
		mAttribDatabase.setAttrib(Player.Attrib.exp, mCurrentExp);
		mAttribDatabase.setAttrib(Player.Attrib.life, lifeWan+life_LifeUpNum);
		mAttribDatabase.setAttrib(Player.Attrib.army,  mill+mill_LifeUpNum);
		mAttribDatabase.setAttrib(Player.Attrib.atk, atk+atk_LifeUpNum);
		mAttribDatabase.setAttrib(Player.Attrib.def, def+def_LifeUpNum);
	
		// Redraws the panel from the updated figure before listeners hear of the upgrade.
		refresh(mAvatarFigure);// set text
		
		//dispatch
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_upgrade, life_LifeUpNum,mill_LifeUpNum,atk_LifeUpNum,def_LifeUpNum);
	}
	@Override
	public void onEvent(GameEvent event, Object... params) {
		// Experience changed: only the player's own panel reacts, reading level and exp from the
		// user's figure.
		if(event == GameEvent.player_update_exp) {
			if(mIsMyself){
				LevelUpTable mLevelUpTable = GameContext.getConfigTableFacade().LevelUpTable;
				AvatarFigure mAvatarFigure = GameContext.getUser().getAvatarFigure();
				int level = mAvatarFigure.getAttrib(Player.Attrib.level);
				AndLog.d(TAG, "CurrentLevel:"+level);
				// At level 150 or above, experience is zeroed in both the figure and the database
				// and nothing is shown.
				if(level>=150){
					mAvatarFigure.setAttrib(Player.Attrib.exp, 0);
					GameContext.getUserAttribDatabase().setAttrib(Player.Attrib.exp, 0);
					//toast提示
					GameContext.toast(International.getString(R.string.hint_player_level_highest));
					return;
				}
				int totalExp = mLevelUpTable.getNextLevelExp(level);
				int exp = mAvatarFigure.getAttrib(Player.Attrib.exp);
				AndLog.d(TAG, "Level:"+exp+"/"+totalExp);
				setExp(exp,totalExp);
				// Experience at or over the threshold triggers the level-up; otherwise only the
				// "exp/threshold" line changes.
				if(exp>=totalExp){//升级
					updateAvatarLevel(mAvatarFigure.getAttrib(Player.Attrib.level),exp);
				}
			}
		}else if(event == GameEvent.refresh_equip_card) {
			if(mIsMyself){
				boolean shuldDelete = (Boolean)params[2];
				if(shuldDelete){
					return;
				}
				int fromBagToEquipPos = (Integer)params[3];
				if(fromBagToEquipPos!=-2){
					return;
				}
				Equip equip = (Equip)params[1];
				// Refreshes from the user's figure only when the equip belongs to one of the four
				// slots this panel shows.
				if(equip.getPosition()==Position.head
						||equip.getPosition()==Position.body
						||equip.getPosition()==Position.weapon
						||equip.getPosition()==Position.horse){
					refresh(GameContext.getUser().getAvatarFigure());
				}
			}
		}
	}
	
	
}
