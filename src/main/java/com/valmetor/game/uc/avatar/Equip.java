/*
 * Models one avatar equipment item with identity, ownership, rarity, level and experience data,
 * plus a major and a sub attribute; each attribute is a type, an initial value and a per-level
 * increase. The type byte decides the avatar position through getPosition, and that position picks
 * which animation IDs getAppearanceID returns and which anchors getAvatarAnchor returns. Attribute
 * getters grow stat values linearly with level, while getSyntheticPropertys reports gains since a
 * stored baseline level and then moves that baseline. Experience and gold figures come from the
 * level-up table fetched from GameContext in every constructor, so the config tables must be
 * loaded before any Equip is built.
 */
package com.valmetor.game.uc.avatar;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.persistance.EquipLevelUpTable;

public class Equip extends AvatarPart {
	private int mID = 0;
	private String mStringID;
	private int mPrize;
	private byte mPrizeType;
	private int mGetTime;
	private int mUsefulTime;
	private byte mIsOverdued;

	private byte mType; // 0:head,1:body...
	private int mLevel;
	private int mExp;
	private short mLeftDay;
	private int mUser;
	private byte mState;
	private AvatarFigure mEquipTarget;
	private boolean mIsInMarket;

	/**
	 * Baseline level for getSyntheticPropertys; the main constructor starts it at the given level,
	 * while the four-argument constructor leaves it at 0.
	 */
	private int mCurrentLevel;

	private EquipLevelUpTable mEquipLevelUpTable;

	/**
	 * Only experience, level and remaining days are set here; mID and mCurrentLevel stay 0, and
	 * the attribute and animation fields keep their defaults.
	 */
	public Equip(final long id, final int exp, final byte level, final short leftDay) {
		mExp = exp;
		mLevel = level;
		mLeftDay = leftDay;

		mEquipLevelUpTable = GameContext.getConfigTableFacade().EquipLevelUpTable;
	}

	public void setId(int id) {
		this.mID = id;
	}

	/**
	 * 从另一件装备复制主属性和副属性
	 * 
	 * @param equip
	 *            属性来源
	 */
	public void copyPropertyFromEquip(Equip equip) {
		// The arrays follow the layout of getMajorPropertyInfo and getSubPropertyInfo: index 0 is
		// the type, 1 the initial value, 2 the per-level increase. The byte casts lose nothing
		// because the type values came from byte fields.
		int[] majorPropertyInfo = equip.getMajorPropertyInfo();
		mMajorType = (byte) majorPropertyInfo[0];
		mMajorInial = majorPropertyInfo[1];
		mMajorIncrease = majorPropertyInfo[2];

		int[] subPropertyInfo = equip.getSubPropertyInfo();
		mSubType = (byte) subPropertyInfo[0];
		mSubInial = subPropertyInfo[1];
		mSubIncrease = subPropertyInfo[2];
	}

	public int[] getMajorPropertyInfo() {
		// A fresh array is built on each call, so a caller may change it without touching this
		// equip.
		int[] majorPropertyInfo = new int[3];
		majorPropertyInfo[0] = mMajorType;
		majorPropertyInfo[1] = mMajorInial;
		majorPropertyInfo[2] = mMajorIncrease;

		return majorPropertyInfo;
	}

	public int[] getSubPropertyInfo() {
		int[] subPropertyInfo = new int[3];
		subPropertyInfo[0] = mSubType;
		subPropertyInfo[1] = mSubInial;
		subPropertyInfo[2] = mSubIncrease;

		return subPropertyInfo;
	}

	@Override
	public AvatarFigure.Position getPosition() {
		AvatarFigure.Position ret;

		// mType holds the EquipConstants part codes 0 to 7; any other value gives null, which
		// getAvatarAnchor turns into an exception.
		switch (mType) {
			case EquipConstants.HEAD:
				ret = AvatarFigure.Position.head;
				break;
			case EquipConstants.BODY:
				ret = AvatarFigure.Position.body;
				break;
			case EquipConstants.HORSE:
				ret = AvatarFigure.Position.horse;
				break;
			case EquipConstants.WEAPON:
				ret = AvatarFigure.Position.weapon;
				break;
			case EquipConstants.HAIR:
				ret = AvatarFigure.Position.hair;
				break;
			case EquipConstants.EYE:
				ret = AvatarFigure.Position.eye;
				break;
			case EquipConstants.MOUTH:
				ret = AvatarFigure.Position.mouth;
				break;
			case EquipConstants.EYEBROW:
				ret = AvatarFigure.Position.eyebrow;
				break;
			default:
				ret = null;
		}
		return ret;
	}

	@Override
	public String[] getAppearanceID() {
		// A body always yields both animation IDs. An eye yields the second ID only when it is not
		// empty, and a head falls back to the second ID when the first is empty.
		// "".equalsIgnoreCase(null) is false, so a null ID counts as present in these checks.
		AvatarFigure.Position position = getPosition();
		if (position == AvatarFigure.Position.body) {
			return new String[] { mAnimID1, mAnimID2 };
		} else if (position == AvatarFigure.Position.eye) {
			if (!"".equalsIgnoreCase(mAnimID2)) {
				return new String[] { mAnimID1, mAnimID2 };
			} else {
				return new String[] { mAnimID1 };
			}
		} else if (position == AvatarFigure.Position.head) {
			if (!"".equalsIgnoreCase(mAnimID1)) {
				return new String[] { mAnimID1 };
			} else {
				return new String[] { mAnimID2 };
			}
		} else {
			return new String[] { mAnimID1 };
		}
	}

	@Override
	public AvatarAnchor[] getAvatarAnchor() {
		AvatarAnchor[] ret;

		// Anchors line up with the getAppearanceID entries one for one: a body maps its two IDs to
		// cloth and handguard, an eye with a second ID adds brows, and both head branches use
		// headwear.
		AvatarFigure.Position position = getPosition();
		if (position == AvatarFigure.Position.body) {
			ret = new AvatarAnchor[] { AvatarAnchor.cloth, AvatarAnchor.handguard };
		} else if (position == AvatarFigure.Position.head) {
			if (!"".equalsIgnoreCase(mAnimID1)) {
				ret = new AvatarAnchor[] { AvatarAnchor.headwear };
			} else {
				ret = new AvatarAnchor[] { AvatarAnchor.headwear };
			}
		} else if (position == AvatarFigure.Position.horse) {
			ret = new AvatarAnchor[] { AvatarAnchor.horse };
		} else if (position == AvatarFigure.Position.weapon) {
			ret = new AvatarAnchor[] { AvatarAnchor.weapon };
		} else if (position == AvatarFigure.Position.hair) {
			ret = new AvatarAnchor[] { AvatarAnchor.hair };
		} else if (position == AvatarFigure.Position.eye) {
			if (!"".equalsIgnoreCase(mAnimID2)) {
				ret = new AvatarAnchor[] { AvatarAnchor.eye, AvatarAnchor.brows };
			} else {
				ret = new AvatarAnchor[] { AvatarAnchor.eye };
			}
		} else if (position == AvatarFigure.Position.mouth) {
			ret = new AvatarAnchor[] { AvatarAnchor.mouth };
		} else if (position == AvatarFigure.Position.eyebrow) {
			ret = new AvatarAnchor[] { AvatarAnchor.brows };
		} else {
			// Reached when getPosition returned null, that is, when mType is outside 0 to 7.
			throw new RuntimeException("Equip position is WRONG!mID=" + mID + ",position=" + position);
		}

		return ret;
	}

	/**
	 * @return the mIsInMarket
	 */
	public boolean getIsInMarket() {
		return this.mIsInMarket;
	}

	/**
	 * @param mIsInMarket
	 *            the mIsInMarket to set
	 */
	public void setIsInMarket(boolean mIsInMarket) {
		this.mIsInMarket = mIsInMarket;
	}

	public int getID() {
		return mID;
	}

	public String getStringID() {
		return mStringID;
	}

	/**
	 * @return the mPrizeType
	 */
	public byte getPrizeType() {
		return mPrizeType;
	}

	/**
	 * @param mPrizeType
	 *            the mPrizeType to set
	 */
	public void setPrizeType(byte mPrizeType) {
		this.mPrizeType = mPrizeType;
	}

	public int getPrize() {
		return mPrize;
	}

	public void setPrize(int prize) {
		this.mPrize = prize;
	}

	public int getExp() {
		return mExp;
	}

	public int getUserId() {
		return mUser;
	}

	public byte getMajorType() {
		return mMajorType;
	}

	public int getMajorInial() {
		return mMajorInial;
	}

	public int getMajorIncrease() {
		return mMajorIncrease;
	}

	public byte getSubType() {
		return mSubType;
	}

	public int getSubInial() {
		return mSubInial;
	}

	public int getSubIncrease() {
		return mSubIncrease;
	}

	public int getGetTime() {
		return mGetTime;
	}

	public int getUsefulTime() {
		return mUsefulTime;
	}

	public byte getIsOverdued() {
		return mIsOverdued;
	}

	public byte getRare() {
		return mRare;
	}

	public String getName() {
		return mName;
	}

	public byte getType() {
		return mType;
	}

	public String getAnimID1() {
		return mAnimID1;
	}

	public String getAnimID2() {
		return mAnimID2;
	}

	public byte getState() {
		return mState;
	}

	/**
	 * Experience needed for the next level, looked up in the level-up table by current level and
	 * rarity.
	 */
	public int getLevelUpExp() {
		return mEquipLevelUpTable.getExpVal(mLevel, mRare);
	}

	private String mName;
	private byte mRare;

	private byte mIsOnlyOne;
	private byte mMajorType;
	private int mMajorInial;
	private int mMajorIncrease;
	private byte mSubType;
	private int mSubInial;
	private int mSubIncrease;

	private String mAnimID1;
	private String mAnimID2; // 如果两个都存在说明是同时佩戴的

	/**
	 * Ratio that getExpFromSec2Main applies to the table experience; any rarity other than 1 to 4
	 * gives 0.
	 */
	private float getRareRatio(final int rare) {
		float val = 0;
		switch (rare) {
			case 1:
				val = 0.15f;
				break;
			case 2:
				val = 0.3f;
				break;
			case 3:
				val = 0.6f;
				break;
			case 4:
				val = 0.7f;
				break;
		}

		return val;
	}

	public float getExpFromSec2Main() {
		// Experience this item gives when used as material: the table value scaled by the rarity
		// ratio, but never below the rarity number itself. For example, rarity 2 with a table
		// value of 5 gives 5 × 0.3 = 1.5, which is raised to 2. A rarity outside 1 to 4 gets ratio
		// 0 and no floor, so the result is 0.
		float val = mEquipLevelUpTable.getExpValue(this.mLevel, this.mRare);
		final float rare = getRareRatio((int) this.mRare);
		val *= rare;
		switch (mRare) {
			case 1:
				if (val < 1) {
					val = 1;
				}

				break;
			case 2:
				if (val < 2) {
					val = 2;
				}

				break;
			case 3:
				if (val < 3) {
					val = 3;
				}

				break;
			case 4:
				if (val < 4) {
					val = 4;
				}

				break;
		}

		AndLog.i("Equip1", "val2=" + val);
		return val;
	}

	public float getSyntheticGoldIncrease() {
		// The table cost increase is in hundredths, so a stored 150 becomes 1.5.
		return (float) GameContext.getConfigTableFacade().EquipLevelUpTable.getCostIncrease(mLevel) / 100;
	}

	private float getSyntheticPropertyIncrease(final int lev) {
		// Levels are grouped in tens: levels 1 to 10 read table row 1 and 11 to 20 read row 2, so
		// level 11 gives (11 - 1) / 10 + 1 = 2. Levels of 0 and below also read row 1. The table
		// value is in hundredths, so 5 becomes 0.05.
		int level = 1;
		if (lev > 1) {
			level = (lev - 1) / 10 + 1;
		}

		final float result = (float) GameContext.getConfigTableFacade().EquipLevelUpTable.getPropertyIncrease(level) / 100;
		return result;
	}

	private int getPropertyIncrease(final int base, final int lev) {
		// Each step adds the running total grown by that level's rate, so the total more than
		// doubles per level. Base 100 with a constant 0.05 rate gives 105 after the first step,
		// then 105 + 110.25 = 215.25, which rounds to 215 for lev 2. A lev of 1 or less runs no
		// loop.
		float result = getIncrease(base, 1);
		for (int i = 1; i < lev; i++) {
			result = result + getIncrease(result, i + 1);
		}

		return Math.round(result);
	}

	private float getIncrease(final float base, final int lev) {
		return base * (1.0f + getSyntheticPropertyIncrease(lev));
	}

	@Override
	public int getAtk() {
		// Linear growth from level 1: initial 10 and increase 3 at level 5 give 10 + 3 × 4 = 22.
		// The major attribute is checked first, so if both attributes share this type only the
		// major one counts. Level 0 subtracts one increase, and when neither type matches the
		// result is 0.
		if (mMajorType == EquipConstants.ATTRIB_TYPE_ATK) {
			return mMajorInial + mMajorIncrease * (mLevel - 1);
		} else if (mSubType == EquipConstants.ATTRIB_TYPE_ATK) {
			return mSubInial + mSubIncrease * (mLevel - 1);
		}
		return 0;
	}

	@Override
	public int getDef() {
		// Same formula and major-first rule as getAtk, for the defence type; the life, army and
		// XianGong getters below follow it too.
		if (mMajorType == EquipConstants.ATTRIB_TYPE_DEF) {
			return mMajorInial + mMajorIncrease * (mLevel - 1);
		} else if (mSubType == EquipConstants.ATTRIB_TYPE_DEF) {
			return mSubInial + mSubIncrease * (mLevel - 1);
		}
		return 0;
	}

	@Override
	public int getLife() {
		if (mMajorType == EquipConstants.ATTRIB_TYPE_HP) {
			return mMajorInial + mMajorIncrease * (mLevel - 1);
		} else if (mSubType == EquipConstants.ATTRIB_TYPE_HP) {
			return mSubInial + mSubIncrease * (mLevel - 1);
		}
		return 0;
	}

	@Override
	public int getArmy() {
		if (mMajorType == EquipConstants.ATTRIB_TYPE_ARMY) {
			return mMajorInial + mMajorIncrease * (mLevel - 1);
		} else if (mSubType == EquipConstants.ATTRIB_TYPE_ARMY) {
			return mSubInial + mSubIncrease * (mLevel - 1);
		}
		return 0;
	}

	@Override
	public int getXianGong() {
		if (mMajorType == EquipConstants.ATTRIB_TYPE_XIANGONG) {
			return mMajorInial + mMajorIncrease * (mLevel - 1);
		} else if (mSubType == EquipConstants.ATTRIB_TYPE_XIANGONG) {
			return mSubInial + mSubIncrease * (mLevel - 1);
		}
		return 0;
	}

	/**
	 * @return the mIsOnlyOne
	 */
	public byte getOnlyOne() {
		return this.mIsOnlyOne;
	}

	/**
	 * 五种属性依次为：攻击,防御,血量,兵法,仙攻
	 */
	public int[] getSyntheticPropertys() {
		// Reports gains since the last call: each attribute's increase times the levels gained
		// since mCurrentLevel, in slots 0 to 4 for types 1 to 5. With a baseline of 3, level 5,
		// major attack increase 4 and sub defence increase 2, the result is {8, 4, 0, 0, 0}. Call
		// it after setLevel, because every call moves the baseline.
		final int[] propertys = { 0, 0, 0, 0, 0 };
		switch (mMajorType) {
			case 1:
				propertys[0] = mMajorIncrease * (mLevel - mCurrentLevel);
				break;
			case 2:
				propertys[1] = mMajorIncrease * (mLevel - mCurrentLevel);
				break;
			case 3:
				propertys[2] = mMajorIncrease * (mLevel - mCurrentLevel);
				break;
			case 4:
				propertys[3] = mMajorIncrease * (mLevel - mCurrentLevel);
				break;
			case 5:
				propertys[4] = mMajorIncrease * (mLevel - mCurrentLevel);
				break;
		}

		// This pass runs after the major pass, so a sub attribute of the same type replaces the
		// major value instead of adding to it. A zero sub gain, including a call with no level
		// change, is reported as 1.
		switch (mSubType) {
			case 1:
				propertys[0] = mSubIncrease * (mLevel - mCurrentLevel);
				if (propertys[0] == 0) {
					propertys[0] = 1;
				}
				break;
			case 2:
				propertys[1] = mSubIncrease * (mLevel - mCurrentLevel);
				if (propertys[1] == 0) {
					propertys[1] = 1;
				}
				break;
			case 3:
				propertys[2] = mSubIncrease * (mLevel - mCurrentLevel);
				if (propertys[2] == 0) {
					propertys[2] = 1;
				}
				break;
			case 4:
				propertys[3] = mSubIncrease * (mLevel - mCurrentLevel);
				if (propertys[3] == 0) {
					propertys[3] = 1;
				}
				break;
			case 5:
				propertys[4] = mSubIncrease * (mLevel - mCurrentLevel);
				if (propertys[4] == 0) {
					propertys[4] = 1;
				}
				break;
		}

		// Moving the baseline makes a second call with no level change return 0 for the major
		// attribute.
		mCurrentLevel = mLevel;

		return propertys;
	}

	public int getLevel() {
		return mLevel;
	}

	@Override
	public short getLeftDay() {
		return mLeftDay;
	}

	public void setExp(final int val) {
		this.mExp = val;
	}

	public void setUserId(final int val) {
		this.mUser = val;
	}

	public void setState(final byte val) {
		this.mState = val;
	}

	public void setLevel(final int val) {
		this.mLevel = val;
	}

	@Override
	public AvatarFigure getEquipTarget() {
		return mEquipTarget;
	}

	@Override
	void setEquipTarget(final AvatarFigure target) {
		mEquipTarget = target;
	}

	@Override
	public String toString() {
		// Produces text such as "[id:7,name,]", keeping the trailing comma.
		final StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append("id:" + this.getID()).append(",");
		sb.append(this.getName()).append(",");
		sb.append("]");
		return sb.toString();
	}

	public int getmID() {
		return mID;
	}

	/**
	 * 装备
	 * 
	 * @param stringID 装备配置ID编号
	 * @param type 0:head,1:body...
	 * @param level 装备等级
	 * @param animID1 动画ID
	 * @param animID2 同animID1
	 * @param majorType 主属性(1:攻击,2:防御,3:血,4:兵法,5:仙攻)
	 * @param majorIntial 主属性初始值
	 * @param majorIncrease 主属性增长值
	 * @param subType 副属性(1:攻击,2:防御,3:血,4:兵法,5:仙攻)
	 * @param subIntial 副属性初始值
	 * @param subIncrease 副属性增长值
	 * @param exp 装备经验值
	 * @param leftDay 装备有效期
	 * @param used 装备使用将领
	 * @param state 装备状态:0:普通,1:新装备,2:更新,3:删除
	 * @param getTime 获得时间
	 * @param usefulTime 有效时间
	 */
	public Equip(int id, String stringID, byte type, int level, String name, byte rare, String animID1,
			String animID2, byte onlyOne, byte majorType, int majorIntial, int majorIncrease, byte subType,
			int subIntial, int subIncrease, int exp, short leftDay, int used, byte state, int getTime, int usefulTime,
			byte isOverdued) {
		this.mID = id;
		this.mStringID = stringID;
		this.mType = type;
		this.mLevel = level;
		
		// Starts the getSyntheticPropertys baseline at the initial level, so the major gain stays
		// zero until the level changes.
		this.mCurrentLevel = this.mLevel;

		this.mName = name;
		this.mRare = rare;
		this.mAnimID1 = animID1;
		this.mAnimID2 = animID2;

		this.mIsOnlyOne = onlyOne;
		this.mMajorType = majorType;
		this.mMajorInial = majorIntial;
		this.mMajorIncrease = majorIncrease;
		this.mSubType = subType;
		this.mSubInial = subIntial;
		this.mSubIncrease = subIncrease;
		this.mExp = exp;
		this.mLeftDay = leftDay;

		this.mUser = used;
		this.mState = state;

		this.mGetTime = getTime;
		this.mUsefulTime = usefulTime;
		this.mIsOverdued = isOverdued;
		
		// Cached for getLevelUpExp and getExpFromSec2Main.
		mEquipLevelUpTable = GameContext.getConfigTableFacade().EquipLevelUpTable;
	}

	public Equip(byte type, String stringID, String animID1, String animID2) {
		// Builds an appearance-only equip: id -1, level 0, no name, rarity 0 and zero attributes.
		// Every stat getter therefore returns 0, and getExpFromSec2Main returns 0 for any finite
		// table value.
		this(-1, stringID, type, 0, null, (byte) 0, animID1, animID2, (byte) 0, (byte) 0, 0, 0, (byte) 0, 0, 0, 0,
				(short) 0, 0, (byte) 0, 0, 0, (byte) 0);
	}

	/**
	 * 名称和稀有度从装备配置表中读取
	 */
	public Equip(byte type, String stringID, String animID1, String animID2, int level) {

		// Works like the appearance constructor, but uses the given level and reads the name and
		// rarity from the generation table by stringID.
		this(-1, stringID, type, level, GameContext.getConfigTableFacade().EquipGenerateTable.getEquipName(stringID),
				(byte) GameContext.getConfigTableFacade().EquipGenerateTable.getEquipRare(stringID), animID1, animID2,
				(byte) 0, (byte) 0, 0, 0, (byte) 0, 0, 0, 0, (short) 0, 0, (byte) 0, 0, 0, (byte) 0);
	}
}
