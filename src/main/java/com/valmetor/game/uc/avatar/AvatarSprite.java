/*
 * Builds a layered avatar from part sprites, one list slot per AvatarAnchor index, and animates
 * them as a MultiAnimatorEntity. refresh fills the slots in three passes: the figure's own
 * equipment, then config defaults for anchors still empty, then assistant default equipment. Every
 * pass goes through change, which fetches or creates a cached part sprite and sets busy flags on
 * the incoming and displaced sprites. doAction swaps the expression part and sets the running
 * flag. setPartProperties pushes that flag and the horizontal flip to every part, and an
 * avatar_update event for the figure's user triggers refresh again.
 */
package com.valmetor.game.uc.avatar;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.animator.Animation;
import com.valmetor.andengine.ext.animator.Animator;
import com.valmetor.andengine.ext.animator.MultiAnimatorEntity;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.persistance.AssistantsTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AvatarSprite extends MultiAnimatorEntity implements GameEventListener {
	public static final String TAG = "AvatarSprite";
	/**
	 * The constructor's drawing offsets (180, 130) are half of WIDTH and HEIGHT: 360 / 2 and 260 /
	 * 2.
	 */
	public static final int WIDTH = 360;
	public static final int HEIGHT = 260;
	/**
	 * refresh uses this fallback only for anchors that the figure's equipment left empty.
	 */
	private final AvatarConfig mDefault;
	/**
	 * 与每个部件相关联的锚点spirite列表
	 */
	private List<AvatarPartSprite> mParts;
	
	/**
	 * May be null; refresh then uses only the defaults, and onEvent ignores every update.
	 */
	protected AvatarFigure mFigure;
	
	/**
	 * setPartProperties copies this to each part.
	 */
	private boolean flippedHorizontal;

	// 默认装备
	static final DefaultAvatarConfig DEFAULT = new DefaultAvatarConfig(
			// headwear - cloth - handguard - mount - weapon - hair -
			// eye- mouth
			GameContext.getConfigTableFacade().PlayerInitialTable
					.getHeadwear(),
			GameContext.getConfigTableFacade().PlayerInitialTable
					.getCloth(),
			GameContext.getConfigTableFacade().PlayerInitialTable
					.getHandguard(),
			GameContext.getConfigTableFacade().PlayerInitialTable
					.getMount(),
			GameContext.getConfigTableFacade().PlayerInitialTable
					.getWeapon(),
			GameContext.getConfigTableFacade().PlayerInitialTable
					.getHair(),
			GameContext.getConfigTableFacade().PlayerInitialTable
					.getEye(),
			GameContext.getConfigTableFacade().PlayerInitialTable
					.getMouth());

	/**
	 * Uses DEFAULT, which is built once when the class is initialised from PlayerInitialTable, so
	 * that table must be loaded before the first AvatarSprite is created.
	 */
	public AvatarSprite(AvatarFigure figure) {
		this(figure, DEFAULT);
	}
	
	// 资源不足
	private boolean mLackForResource;

	public AvatarSprite(AvatarFigure figure, AvatarConfig config) {
		super(WIDTH, HEIGHT);
		super.setmDrawOffsetX(180);
		super.setmDrawOffsetY(130);
		// Registered so that avatar_update events reach onEvent.
		GameContext.getGameEventDispatcher().registerListener(this);
		mDefault = config;
		mFigure = figure;
		// Filled with nulls because change and refresh use List.set, which throws
		// IndexOutOfBoundsException unless the slot already exists; this must happen before
		// refresh.
		mParts = new ArrayList<AvatarPartSprite>(AvatarAnchor.AVATAR_PART_COUNT);
		for (int i = 0; i < AvatarAnchor.AVATAR_PART_COUNT; i++) {
			mParts.add(null);
		}
		refresh();
		// Static count of constructed sprites, used only for the debug log.
		instances++;
		AndLog.d(TAG, "instance: " + instances);
	}
	
	/**
	 * Empties every slot and sets each removed part's busy flag back to false.
	 */
	public void releaseParts() {
		for (int i = 0; i < AvatarAnchor.AVATAR_PART_COUNT; i++) {
			AvatarPartSprite part = mParts.get(i);
			if (part != null) {
				part.setBusy(false);
			}
			mParts.set(i, null);
		}
	}

	/**
	 * Calls reset on every filled slot without changing which parts are assigned.
	 */
	public void synchParts() {
		for(int i = 0 ; i < mParts.size();i++)
		{
			AvatarPartSprite tmp = mParts.get(i);
			if(tmp!=null)
				tmp.reset();
		}
	}

	/**
	 * 根据装备改变外形
	 */
	public void refresh() {
		// Existing parts are released first so each refresh starts from empty slots; change then
		// marks each newly placed part busy.
		AndLog.d(TAG, "refresh");
		// 先全部设置为null
		for (int i = 0; i < mParts.size(); i++) {
			AvatarPartSprite tmp = mParts.get(i);
			if (tmp != null) {
				tmp.setBusy(false);
			}
			mParts.set(i, null);
		}
		if(mFigure!=null){
			AndLog.d(TAG, "hide equip? "+mFigure.hideEqiup());
			// When the figure hides equipment, its parts are skipped and only config and assistant
			// defaults appear.
			if(!mFigure.hideEqiup()){
				AndLog.d("Card", mFigure.getUser().getNickName()+"拥有"+mFigure.getAllParts().size()+"装备");
				// Parts are applied in list order, so a later part on the same anchor replaces an
				// earlier one; anchors and appearance IDs are paired by position, with the count
				// taken from the anchors array.
				for(AvatarPart part:mFigure.getAllParts()){
					AvatarAnchor[] anchors = part.getAvatarAnchor();
					String[] animIDs = part.getAppearanceID();
					int count = anchors.length;
					for (int i = 0; i < count; i++) {
						change(anchors[i], animIDs[i]);
					}
				}
			}
		}
		// 默认的装备，设置默认外形
		for (AvatarAnchor anchor : AvatarAnchor.values()) {
			// Only anchors still empty after the equipment pass get a default; a null or empty
			// appearance ID leaves the slot null.
			int index = AvatarAnchor.getAnchorIndex(anchor);
			if (mParts.get(index) != null) {
				// 已经设定外形
				continue;
			}
			String animID = mDefault.getDefaultAppearance(anchor);
			if(null == animID || "".equalsIgnoreCase(animID)) continue;
			change(anchor, animID);
		}
		// Runs last, so its assistant defaults overwrite config defaults on the same anchors.
		showDefaultEquipIfNot();
	}
	
	/**
	 * 查询装备，没有则加默认装备    
	 */
	public void showDefaultEquipIfNot() {
		// Skipped for the logged-in user's own figure. For other figures, each of the four
		// positions with no equip takes appearance IDs from the assistant table entry for that
		// user's ID: head from entry 0, body from 1 and 2, weapon from 3 and horse from 4. Any
		// exception is swallowed, such as an entry array shorter than five or a null figure user,
		// and changes already made stay in place.
		try {
			if (mFigure != null && GameContext.getUser() != null) {
				if (mFigure.getUser().getID() == GameContext.getUser()
						.getID()) {
					return;
				}
				AssistantsTable mTable = GameContext.getConfigTableFacade().AssistantsTable;
				if (mTable != null) {
					String[] defaultEquips = mTable
							.getAssistantDefaultEquip((int) mFigure.getUser().getID());

					if (mFigure.getEquip(AvatarFigure.Position.head) == null) {
						Equip part = new Equip((byte) 0, "", defaultEquips[0], ""); 

						AvatarAnchor[] anchors = part.getAvatarAnchor();
						String[] animIDs = part.getAppearanceID();
						int count = anchors.length;
						for (int i = 0; i < count; i++) {
							change(anchors[i], animIDs[i]);
						}
					    
					}

					if (mFigure.getEquip(AvatarFigure.Position.body) == null) {
						Equip part = new Equip((byte) 1, "", defaultEquips[1],
								defaultEquips[2]); 

						AvatarAnchor[] anchors = part.getAvatarAnchor();
						String[] animIDs = part.getAppearanceID();
						int count = anchors.length;
						for (int i = 0; i < count; i++) {
							change(anchors[i], animIDs[i]);
						}
					}

					if (mFigure.getEquip(AvatarFigure.Position.weapon) == null) {
						Equip part = new Equip((byte) 3, "", defaultEquips[3],
								""); 

						AvatarAnchor[] anchors = part.getAvatarAnchor();
						String[] animIDs = part.getAppearanceID();
						int count = anchors.length;
						for (int i = 0; i < count; i++) {
							change(anchors[i], animIDs[i]);
						}
					}

					if (mFigure.getEquip(AvatarFigure.Position.horse) == null) {

						Equip part = new Equip((byte) 2, "", defaultEquips[4],
								""); 

						AvatarAnchor[] anchors = part.getAvatarAnchor();
						String[] animIDs = part.getAppearanceID();
						int count = anchors.length;
						for (int i = 0; i < count; i++) {
							change(anchors[i], animIDs[i]);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void change(AvatarAnchor anchor, String animID) {
		AndLog.d(TAG, "change avatar part!anchor=" + anchor + ",animID="
				+ animID);
		// Looks up the sprite for animID in AvatarCache and, if it is absent, creates one from the
		// resource animator and caches it. If no animator is found, the slot is set to null.
		int index = AvatarAnchor.getAnchorIndex(anchor);
		// 判断缓存中是否已经存在
		AvatarPartSprite apart = (AvatarPartSprite) AvatarCache.get(animID);

		if (apart == null) {
			Animator animator = GameContext.mResourceFacade
					.getAnimator(animID);
			if (animator != null) {
				apart = new AvatarPartSprite(animator);
				AvatarCache.cache(animID, apart);
			} else {
				// Only set here and never cleared in this class, so after one missing animator
				// every later doAction returns at once.
				mLackForResource = true;				
				AndLog.w(TAG, "animator is not found!animID="
						+ animID);
			}
		}
		if (apart != null) {
			apart.setBusy(true);
		}
		// 添加
		AvatarPartSprite old = mParts.set(index, apart);
		if (old != null) {
			old.setBusy(false);
		}
	}

	/**
	 * 设置回家动画结束监听
	 * 
	 * @param listener
	 *            回家动画结束监听
	 */
	public void setGoHomeListener(Animation.IAnimationListenr listener) {
		// The listener goes on the hair part only; if the hair slot is empty, the call has no
		// effect.
		int idx = AvatarAnchor.getAnchorIndex(AvatarAnchor.hair);
		AvatarPartSprite part = mParts.get(idx);
		// 监听设置在头发部件上
		if (part != null) {
			part.setmAnimationListener(listener);
		}
	}

	public void doAction(AvatarAction action) {
		if (mLackForResource) {
			AndLog.d(TAG, "lack for resource ");
			return;
		}
		
		String str = null;
		// Chooses an expression animation for the action; prepare and fear leave the expression
		// unchanged.
		if(action == AvatarAction.none){
			str = "bqall001001.ani";
		}
		else if (action == AvatarAction.attack) {
			str = bqallFactory[3];
		}
		else if(action == AvatarAction.stop){
			// Stop clears slot 13 directly instead of going through change.
			mParts.set(13, null);
		}
		else if(action == AvatarAction.skillAttack){
			// Uses the field random, not the local declared below; an index of 0 to 5 covers all
			// of bqallFactory.
			int i = random.nextInt(6);
			str = bqallFactory[i];
		}
		else if(action == AvatarAction.assistantLottery){
			str = "bqall001014.ani";
		}
		else if (action == AvatarAction.cry) {
			str = "bqall001013.ani";
		}
		else if (action == AvatarAction.prepare) {
		}
		else if (action == AvatarAction.fear) {
		}
		else if (action == AvatarAction.sos) {
			str = "bqall001013.ani";
		}

		if (str != null) {
			change(AvatarAnchor.expression, str);
		}
		
		// rand.nextInt(3) + 2 gives 2, 3 or 4, and that value is passed to every part along with
		// the action.
		int random = rand.nextInt(3) + 2;
		if (action == AvatarAction.stop) {
			// The parts pick up running through setPartProperties.
			running = false;
		} else {
			running = true;
			for (AvatarPartSprite part : mParts) {
				if (part != null) {
					part.doSpecialAction(action, random);
				}
			}
		}	
	}
	
	/**
	 * Behaves like doAction(action) with an extra shy case; index is not read.
	 */
	public void doAction(AvatarAction action, int index) {
		
		if (mLackForResource) {
			AndLog.d(TAG, "lack for resource ");
			return;
		}
		
		String str = null;
		if(action == AvatarAction.none){
			str = "bqall001001.ani";
		}
		else if (action == AvatarAction.attack) {
			str = bqallFactory[3];
		}
		else if(action == AvatarAction.stop){
			mParts.set(13, null);
		}
		else if(action == AvatarAction.skillAttack){
			int i = random.nextInt(6);
			str = bqallFactory[i];
		}
		else if(action == AvatarAction.assistantLottery){
			str = "bqall001014.ani";
		}
		else if (action == AvatarAction.cry) {
			str = "bqall001013.ani";
		}
		else if (action == AvatarAction.prepare) {
		}
		else if (action == AvatarAction.fear) {
		}
		else if (action == AvatarAction.sos) {
			str = "bqall001013.ani";
		}
		else if (action == AvatarAction.shy) {
			new AvatarPartSprite(GameContext.mResourceFacade.getAnimator("bqall001010.ani"));
			// Shy clears slot 13 and then runs the special action on the remaining parts with
			// running set to true.
			mParts.set(13, null);
		}

		if (str != null) {
			change(AvatarAnchor.expression, str);
		}
		
		int random = rand.nextInt(3) + 2;
		if (action == AvatarAction.stop) {
			running = false;
		} else {
			running = true;
			for (AvatarPartSprite part : mParts) {
				if (part != null) {
					part.doSpecialAction(action, random);
				}
			}
		}	
	}
	
	/**
	 * Expression animations: entry 3 for attack, and a random entry for skillAttack.
	 */
	private final String bqallFactory[] = {
			"bqall001001.ani",
			"bqall001002.ani", "bqall001004.ani", "bqall001007.ani",
			"bqall001009.ani", "bqall001014.ani" };
	
	private final Random random = new Random();

	private static int instances = 0;

	@Override
	public void setColor(float pRed, float pGreen, float pBlue, float pAlpha) {
		// Tints every assigned part and skips empty slots.
		for(Animation anim : mParts){
			if(anim!=null){
				anim.setColor(pRed, pGreen, pBlue, pAlpha);
			}
		}
	};

	public void resetColor() {
		for(Animation anim : mParts){
			if(anim!=null){
				anim.resetColor();
			}
		}
	};

	public void setFlippedHorizontal(boolean flipped) {
		flippedHorizontal = flipped;
	}
	
	public boolean getFlippedHorizontal() {
		return flippedHorizontal;
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// param[0] must be an Integer user ID; only a figure whose user has that ID refreshes.
		if (event == GameEvent.avatar_update) {
			int id = (Integer) param[0];
			if (mFigure != null && mFigure.getUser().getID() == id) {
				AndLog.d(TAG, mFigure.getUser()
						.getNickName());
				refresh();
			}
		}
	}

	@Override
	protected Animation getAnimations(int index) {
		// The index is an anchor index, and the slot may be null.
		return mParts.get(index);
	}

	@Override
	protected int getAnimationCount() {
		return mParts.size();
	}
	
	public AvatarFigure getAvatarFigure(){
		return mFigure;
	}
	
	public void setAvatarFigure(AvatarFigure mAvatarFigure){
		this.mFigure = mAvatarFigure;
	}

	public List<AvatarPartSprite> getParts() {
		return mParts;
	}

	private Random rand = new Random();
	
	private boolean running = false;
	
	@Override
	protected void setPartProperties(Animation anim) {
		// 设置部件的翻转和动画运行状态
		if (anim instanceof AvatarPartSprite) {
			// Applied per part so that flip and running state set on this entity reach each layer.
			AvatarPartSprite apart = (AvatarPartSprite) anim;
			apart.setFlippedHorizontal(flippedHorizontal);
			apart.setAnimationRunning(running);
		}
	}
}
