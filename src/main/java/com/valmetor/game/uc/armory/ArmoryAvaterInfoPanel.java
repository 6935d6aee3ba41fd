/*
 * Shows a popup with another figure's four total attributes and its head, body, weapon and horse
 * slots, each slot drawn as a rarity icon, a level number and a name. refresh() fills the
 * attributes and slots from a figure. setEquip() can then append the stat change one piece would
 * bring compared with the current user's own gear in that slot. Every text or icon change is
 * followed by layout(), which recenters each element inside its fixed rectangle. show() puts the
 * panel in a new overlay scene that swallows touches, and the close button leaves that scene
 * again.
 */
package com.valmetor.game.uc.armory;

import android.graphics.Rect;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.layout.LayoutUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulSigns;
import com.valmetor.game.uc.ui.UiTools;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;

public class ArmoryAvaterInfoPanel extends AndviewContainer {
	private final String TAG = "ArmoryAvaterInfoPanel";

	/**
	 * Rectangles are in panel coordinates (left, top, right, bottom), and layout() centers each
	 * attribute value inside one; RECT_ARMY, for example, spans x 90 to 228 and y 99 to 135.
	 */
	private final Rect RECT_ARMY = new Rect(90, 99, 228, 135);
	private final Rect RECT_DEF = new Rect(90, 132, 228, 168);
	private final Rect RECT_ATK = new Rect(90, 168, 228, 202);
	private final Rect RECT_LIFE = new Rect(90, 198, 228, 239);
	
	/**
	 * Name areas for the four slots; each starts just right of its RECT_ICON_* area, since the
	 * icons end at x 296 and the names begin at 297.
	 */
	private final Rect RECT_HEAD = new Rect(297, 96, 405, 144);
	private final Rect RECT_BODY = new Rect(297, 130, 405, 178);
	private final Rect RECT_WEAPON = new Rect(297, 165, 405, 213);
	private final Rect RECT_HORSE = new Rect(297, 198, 405, 246);
	
	/**
	 * Both the slot's icon button and its level number view are centered in these areas, so the
	 * number lands on top of the icon.
	 */
	private final Rect RECT_ICON_HEAD = new Rect(275, 90, 296, 144);
	private final Rect RECT_ICON_BODY = new Rect(275, 124, 296, 178);
	private final Rect RECT_ICON_WEAPON = new Rect(275, 159, 296, 213);
	private final Rect RECT_ICON_HORSE = new Rect(275, 191, 296, 246);
	
	/**
	 * Panel size, passed to the container constructor and used by show() to center the panel on
	 * screen.
	 */
	private static final int WIDTH = 433;
	private static final int HEIGHT = 289;
	
	private AndviewContainer mBackground;
	private AndButton3 mCloseButton;
	
	/**
	 * The last argument caps the text at 30 characters, and that room must hold the base value
	 * plus any suffix such as "(+10)" added by setEquip().
	 */
	private ChangeableText mAtk = new ChangeableText(0, 0, ResourceFacade.font_white_18, "", 30);
	private ChangeableText mDef = new ChangeableText(0, 0, ResourceFacade.font_white_18, "", 30);
	private ChangeableText mLife = new ChangeableText(0, 0, ResourceFacade.font_white_18, "", 30);
	private ChangeableText mArmy = new ChangeableText(0, 0, ResourceFacade.font_white_18, "", 30);
	
	/**
	 * The icon buttons are created here, so they exist before any layout; a rarity sprite is later
	 * set as each one's normal background.
	 */
	private AndButton3 mHeadIcon = new AndButton3(32, 32);
	private AndButton3 mBodyIcon = new AndButton3(32, 32);
	private AndButton3 mHorseIcon = new AndButton3(32, 32);
	private AndButton3 mWeaponIcon = new AndButton3(32, 32);
	/**
	 * Level number views are indexed 0 head, 1 body, 2 weapon, 3 horse. Each stays hidden until
	 * its slot gets an equip and is hidden again by clearEquips().
	 */
	private ColorfulSigns[] mEquipNumViews = new ColorfulSigns[4];
	
	/**
	 * The name texts stay null until refresh() or setEquip() assigns them, and layout() and
	 * doDraw() skip the null ones.
	 */
	private Text mHeadText;
	private Text mBodyText;
	private Text mWeaponText;
	private Text mHorseText;
	
	/**
	 * userName selects the background through UiTools. The four level views must exist before the
	 * final layout() call, because that call centers them.
	 */
	public ArmoryAvaterInfoPanel(final String userName){
		super(WIDTH, HEIGHT);
		
		mBackground = UiTools.getAssistantInfoBackground(userName);
		
		mCloseButton = new AndButton3(55, 54){
			@Override
			protected void onClick(AndButton3 me) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				
				// mScene is assigned only in show(), so this handler relies on show() having run.
				// It leaves the overlay scene first, then detaches the panel and removes its touch
				// area from whatever scene the engine holds after back().
				mScene.back();
				ArmoryAvaterInfoPanel.this.detachSelf();
				GameContext.getEngine().getScene().unregisterTouchArea(ArmoryAvaterInfoPanel.this);
			}
		};
		
		mCloseButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		mCloseButton.setPosition(375, 5);
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);
		
		
		for(int i = 0; i < 4; i++){
			 mEquipNumViews[i] = new ColorfulSigns("jm_equipmentlv_");
			 mEquipNumViews[i].setVisible(false);
		}
		
		layout();
	}
	
	/**
	 * Each setter relayouts because a new string changes the text's width and therefore its
	 * centered position.
	 */
	private void setAtkText(String text){
		mAtk.setText(text);
		layout();
	}
	private void setDefText(String text){
		mDef.setText(text);
		layout();
	}
	private void setLifeText(String text){
		mLife.setText(text);
		layout();
	}
	private void setArmyText(String text){
		mArmy.setText(text);
		layout();
	}
	
	/**
	 * Appends to each attribute the difference this equip would make. If army shows "120", the
	 * equip gives 30 and the user's current piece in that slot gives 20, army becomes "120(+10)";
	 * a piece giving 15 yields "120(-5)". A difference of zero appends nothing.
	 */
	public void setEquip(Equip equip) {
		// A "(" means a bonus was already appended, so the preview is applied at most once until
		// refresh() resets the texts.
		if(mArmy.getText().contains("(") || mDef.getText().contains("(") 
				|| mAtk.getText().contains("(") || mLife.getText().contains("(")){
			return;
		}
		String name = equip.getName();
		int level = equip.getLevel();
		int armyb = 0,defb = 0,atkb = 0,lifeb = 0;
		boolean vest = true;
		// Compares against the current user's avatar, not the figure on display. If several equips
		// share the position, the last one found sets the differences.
		for(Equip e : GameContext.getUser().getAvatarFigure().getEquips()){
			if(equip.getPosition() == e.getPosition()){
				armyb = equip.getArmy() - e.getArmy();
				defb = equip.getDef() - e.getDef();
				atkb = equip.getAtk() - e.getAtk();
				lifeb = equip.getLife() - e.getLife();
				
				vest = false;
			}
		}
		// With nothing in that slot, the piece's full stats count as the bonus.
		if(vest){
			armyb = equip.getArmy();
			defb = equip.getDef();
			atkb = equip.getAtk();
			lifeb = equip.getLife();
		}
		// For negative values the minus sign comes from the number itself, so -5 gives "(-5)".
		String armyBonus = (armyb >= 0?"(+":"(") + armyb + ")";
		String defBonus = (defb >= 0?"(+":"(") + defb + ")";
		String atkBonus = (atkb >= 0?"(+":"(") + atkb + ")";
		String lifeBonus = (lifeb >= 0?"(+":"(") + lifeb + ")";
		setArmyText(mArmy.getText() + (armyb == 0 ? "" : armyBonus));
		setDefText(mDef.getText() + (defb == 0 ? "" : defBonus));
		setAtkText(mAtk.getText() + (atkb == 0 ? "" : atkBonus));
		setLifeText(mLife.getText() + (lifeb == 0 ? "" : lifeBonus));
		Font nameFont = ResourceFacade.font_white_18;
		Sprite rareIcon = null;
		// Rarity values 1 to 4 each pick their own texture. Any other value leaves rareIcon null,
		// and that null is passed as the icon background.
		switch (equip.getRare()) {
		case 1:
			rareIcon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce1.png"));
			break;
		case 2:
			rareIcon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce3.png"));
			break;
		case 3:
			rareIcon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce2.png"));
			break;
		case 4:
			rareIcon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce0.png"));
			break;
		}
		Text text = new Text(0, 0, nameFont, name);
		AvatarFigure.Position position = equip.getPosition();

		// An equip whose position matches none of these four changes only the attribute texts.
		if (position == AvatarFigure.Position.body) {
			mBodyText = text;
			mBodyIcon.setNormalBg(rareIcon);
			
			mEquipNumViews[1].setNumber(level);
			mEquipNumViews[1].setVisible(true);
		} else if (position == AvatarFigure.Position.horse) {
			mHorseText = text;
			mHorseIcon.setNormalBg(rareIcon);
			
			mEquipNumViews[3].setNumber(level);
			mEquipNumViews[3].setVisible(true);
		} else if (position == AvatarFigure.Position.head) {
			mHeadText = text;
			mHeadIcon.setNormalBg(rareIcon);
			
			mEquipNumViews[0].setNumber(level);
			mEquipNumViews[0].setVisible(true);
		} else if (position == AvatarFigure.Position.weapon) {
			mWeaponText = text;
			mWeaponIcon.setNormalBg(rareIcon);
			
			mEquipNumViews[2].setNumber(level);
			mEquipNumViews[2].setVisible(true);
		}
		
		layout();
	}
	
	/**
	 * Resets all four slots to "not equipped" plus the slot's name, gives each icon a sprite from
	 * the same texture, and hides every level number. One empty Text instance is shared as the
	 * content of all four icons.
	 */
	private void clearEquips(){
		Text textLevel = new Text(0, 0, ResourceFacade.font_white_22, "");
		String notEquipedStr = International.getString(R.string.not_equiped);
		mBodyText = new Text(0, 0, ResourceFacade.font_white_18, notEquipedStr+International.getString(R.string.armour));
		mHorseText = new Text(0, 0, ResourceFacade.font_white_18, notEquipedStr+International.getString(R.string.mount));
		mHeadText = new Text(0, 0, ResourceFacade.font_white_18, notEquipedStr+International.getString(R.string.helmet));
		mWeaponText = new Text(0, 0, ResourceFacade.font_white_18, notEquipedStr+International.getString(R.string.weapon));
		Sprite[] rareIcon = new Sprite[4];
		for(int i = 0; i < rareIcon.length; i++){
			rareIcon[i] = new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("jm_totalforce1.png"));
		}
		for(int i = 0; i < 4; i++){
			mEquipNumViews[i].setVisible(false);
		}
		mBodyIcon.setNormalBg(rareIcon[0]);
		mHorseIcon.setNormalBg(rareIcon[1]);
		mHeadIcon.setNormalBg(rareIcon[2]);
		mWeaponIcon.setNormalBg(rareIcon[3]);
		mBodyIcon.setContent(textLevel);
		mHorseIcon.setContent(textLevel);
		mHeadIcon.setContent(textLevel);
		mWeaponIcon.setContent(textLevel);
		layout();
	}
	
	/**
	 * With a figure, fills the attributes from its totals, clears the slots, then fills each slot
	 * that has an equip. clearEquips() must come first so that empty slots read "not equipped".
	 * With null, only the attributes change to "????" and the slots keep their previous contents.
	 */
	public void refresh(AssistantFigure other){
		if(other != null){
			setAtkText(other.getTotalAttrib2(Player.Attrib.atk)+"");
			setDefText(other.getTotalAttrib2(Player.Attrib.def)+"");
			setLifeText(other.getTotalAttrib2(Player.Attrib.life)+"");
			setArmyText(other.getTotalAttrib2(Player.Attrib.army)+"");
			clearEquips();
			for(Equip e : other.getEquips()){
				setInitEquip(e);
			}
		} else {
			setAtkText("????");
			setDefText("????");
			setLifeText("????");
			setArmyText("????");
		}
	}
	/**
	 * Same slot update as the second half of setEquip(), but without the stat comparison. An equip
	 * with a null name is skipped, leaving its slot as clearEquips() set it.
	 */
	private void setInitEquip(Equip equip) {
		String name = equip.getName();
		if(name != null){
		int level = equip.getLevel();
		Font nameFont = ResourceFacade.font_white_18;
		Sprite rareIcon = null;
		switch (equip.getRare()) {
		case 1:
			rareIcon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce1.png"));
			break;
		case 2:
			rareIcon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce3.png"));
			break;
		case 3:
			rareIcon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce2.png"));
			break;
		case 4:
			rareIcon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce0.png"));
			break;
		}
		Text text = new Text(0, 0, nameFont, name);
		AvatarFigure.Position position = equip.getPosition();

		if (position == AvatarFigure.Position.body) {
			mBodyText = text;
			mBodyIcon.setNormalBg(rareIcon);
			
			mEquipNumViews[1].setNumber(level);
			mEquipNumViews[1].setVisible(true);
		} else if (position == AvatarFigure.Position.horse) {
			mHorseText = text;
			mHorseIcon.setNormalBg(rareIcon);
			
			mEquipNumViews[3].setNumber(level);
			mEquipNumViews[3].setVisible(true);
		} else if (position == AvatarFigure.Position.head) {
			mHeadText = text;
			mHeadIcon.setNormalBg(rareIcon);
			
			mEquipNumViews[0].setNumber(level);
			mEquipNumViews[0].setVisible(true);
		} else if (position == AvatarFigure.Position.weapon) {
			mWeaponText = text;
			mWeaponIcon.setNormalBg(rareIcon);
			
			mEquipNumViews[2].setNumber(level);
			mEquipNumViews[2].setVisible(true);
		}
		
		layout();
		}
	}

	/**
	 * Runs after every change and recenters each element in its rectangle. Icons and level views
	 * share rectangles, so the level numbers sit on the icons.
	 */
	private void layout(){
		LayoutUtil.alignCenter(mAtk, RECT_ATK);
		LayoutUtil.alignCenter(mDef, RECT_DEF);
		LayoutUtil.alignCenter(mLife, RECT_LIFE);
		LayoutUtil.alignCenter(mArmy, RECT_ARMY);
		
		
		if(mHeadIcon != null){
			LayoutUtil.alignCenter(mHeadIcon, RECT_ICON_HEAD);
		}
		LayoutUtil.alignCenter(mEquipNumViews[0], RECT_ICON_HEAD); 
		if(mBodyIcon != null) {
			LayoutUtil.alignCenter(mBodyIcon, RECT_ICON_BODY);
		}
		LayoutUtil.alignCenter(mEquipNumViews[1], RECT_ICON_BODY);
		if(mHorseIcon != null) {
			LayoutUtil.alignCenter(mHorseIcon, RECT_ICON_HORSE);
		}
		LayoutUtil.alignCenter(mEquipNumViews[3], RECT_ICON_HORSE);
		if(mWeaponIcon != null){
			LayoutUtil.alignCenter(mWeaponIcon, RECT_ICON_WEAPON);
		}
		LayoutUtil.alignCenter(mEquipNumViews[2], RECT_ICON_WEAPON);
		if(mHeadText != null){
			LayoutUtil.alignCenter(mHeadText, RECT_HEAD);
		}
		if(mBodyText != null){
			LayoutUtil.alignCenter(mBodyText, RECT_BODY);
		}
		if(mHorseText != null){
			LayoutUtil.alignCenter(mHorseText, RECT_HORSE);
		}
		if(mWeaponText != null){
			LayoutUtil.alignCenter(mWeaponText, RECT_WEAPON);
		}
		
	}

	/**
	 * The draw order sets the stacking: the background goes first and the level numbers last, so
	 * they stay on top of the icons.
	 */
	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		mBackground.onDraw(pGL, pCamera);
		mAtk.onDraw(pGL, pCamera);
		mDef.onDraw(pGL, pCamera);
		mLife.onDraw(pGL, pCamera);
		mArmy.onDraw(pGL, pCamera);
		if(mHeadIcon != null){
			mHeadIcon.onDraw(pGL, pCamera);
		}
		if(mBodyIcon != null) {
			mBodyIcon.onDraw(pGL, pCamera);
		}
		if(mHorseIcon != null) {
			mHorseIcon.onDraw(pGL, pCamera);
		}
		if(mWeaponIcon != null){
			mWeaponIcon.onDraw(pGL, pCamera);
		}
		if(mHeadText != null){
			mHeadText.onDraw(pGL, pCamera);
		}
		if(mBodyText != null){
			mBodyText.onDraw(pGL, pCamera);
		}
		if(mHorseText != null){
			mHorseText.onDraw(pGL, pCamera);
		}
		if(mWeaponText != null){
			mWeaponText.onDraw(pGL, pCamera);
		}
		for(int i = 0; i < 4; i++){
			mEquipNumViews[i].onDraw(pGL, pCamera);
		}
	}
	
	private Scene mScene;
	/**
	 * Detaching first prevents a repeated show() from attaching the panel twice. The position
	 * centers the panel on screen using integer division of the leftover width and height.
	 */
	public void show() {
		detachSelf();
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(),
				(LRSGApplication.SCREEN_WIDTH - getWidth()) / 2, (LRSGApplication.SCREEN_HEIGHT - getHeight()) / 2);
		mScene.setBackgroundEnabled(false); //背景透明
		
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				//消耗掉事件，不让下面的scene获得touch事件
				return true;
			}
		});
	}
	
	
}
