/*
 * Holds the state of one player placed on a map: the User it wraps, where it sits on the map,
 * which kind of fight it came from, and per-mode values such as food cost, rank, stars and cakes.
 * The constructors enforce the only rule here, a non-null User that cannot be replaced later.
 * Every other field is set through plain setters, in any order. Until set, numbers read as zero,
 * strings as null, and every flag as false except mIsActive, which starts true. Stage fight data
 * is the one group written together, by the four-argument setIsFromStage.
 */
package com.valmetor.game.uc.map;

import com.valmetor.game.uc.User;
import com.valmetor.game.uc.stage.StageBattleInfo;

public class MapPlayer {
	private int mSeniorMapID;
	private byte mPositionIndex;
	private byte mFriendType;
	private int mAttackNeedFood;
	private byte mJuniorMapIndex;
	private byte mJuniorMapPosition;
	/**
	 * mBattleInfo, mDifficulty and mFightIndex are written only by the four-argument
	 * setIsFromStage, and they stay unchanged when setFromStage later flips just the flag.
	 */
	private StageBattleInfo mBattleInfo;
	private String mCityAppearance;

	/**
	 * mIsBeated has no initializer, so it starts false like the flags below.
	 */
	private boolean mIsBeated;
	private boolean mIsNpc = false;
	private boolean mIsActive = true;
	private boolean mIsFromStage = false;
	private boolean mIsFromFriend = false;
	private boolean mIsFromArmory = false;
	private boolean mIsFromActivity = false;
	private boolean mIsFromFoodie = false;
	private boolean mIsInGoldJehad = false;
	private boolean mIsInPearchGarden = false;
	private boolean mIsFromClimbTowerActivity = false;
	private boolean mIsRobingArmoryRank = false;
	private byte mDifficulty;
	private byte mFightIndex;
	private byte mFoodieFightCakeType;
	private byte mOrderInWar;
	/**
	 * isEnemy is a byte rather than a boolean, so its value is stored and returned exactly as the
	 * caller passes it.
	 */
	private byte isEnemy;
	private byte team;
	private int prizeInHalfHour;
	private int place;
	/**
	 * mUser is final and assigned once, by a constructor. Both constructors reject null, so
	 * getUser never returns null.
	 */
	private final User mUser;
    
	private int mCurrentLevel = 0;
	private int mCurrentStar = 0;
	private int mCurrentRank = 0;
	private int mMonsterStarNum = 0;
	private String packageId;
	/**
	 * win_cakenum is read through ifWinGetCakeNum and written through setIfWinGetCakeNum, not
	 * through getter and setter names of its own.
	 */
	private int win_cakenum = 0;

	
    public boolean getIsFromClimbTowerActivity() {
		return mIsFromClimbTowerActivity;
	}

	public void setIsFromClimbTowerActivity(boolean isFromClimbTowerActivity) {
		this.mIsFromClimbTowerActivity = isFromClimbTowerActivity;
	}

	public boolean getIsRobingArmoryRank(){
        return mIsRobingArmoryRank;
    }
    
    public void setIsRobingArmoryRank(boolean isRobing){
        mIsRobingArmoryRank = isRobing;
    }
	
	/**
	 * The accessors for mIsInGoldJehad and mIsInPearchGarden keep the field prefix in their names
	 * (ismIs..., setmIs...), so callers must use these exact names.
	 */
	public boolean ismIsInGoldJehad() {
		return mIsInGoldJehad;
	}
	public void setmIsInGoldJehad(boolean ismIsInGoldJehad) {
		this.mIsInGoldJehad = ismIsInGoldJehad;
	}
	public boolean ismIsInPearchGarden() {
		return mIsInPearchGarden;
	}
	public void setFoodieFightCakeType(byte mFoodieFightCakeType) {
		this.mFoodieFightCakeType = mFoodieFightCakeType;
	}
	/**
	 * Pairs with setFoodieFightCakeType and returns the stored byte, which is zero until set.
	 */
	public byte getFoodieFightCakeTyp(){
		return mFoodieFightCakeType;
	}
	public void setmIsInPearchGarden(boolean ismIsInPearchGarden) {
		this.mIsInPearchGarden = ismIsInPearchGarden;
	}
	public int getCurrentLevel() {
		return mCurrentLevel;
	}
	public void setCurrentLevel(int mCurrentLevel) {
		this.mCurrentLevel = mCurrentLevel;
	}
	public int getCurrentStar() {
		return mCurrentStar;
	}
	public void setCurrentStar(int mCurrentStar) {
		this.mCurrentStar = mCurrentStar;
	}
	public int getCurrentRank() {
		return mCurrentRank;
	}
	public void setCurrentRank(int mCurrentRank) {
		this.mCurrentRank = mCurrentRank;
	}
	public int getMonsterStarNum(){
		return mMonsterStarNum;
	}
	public void setMonsterStarNum(int starnum){
		mMonsterStarNum = starnum;
	}
	public int ifWinGetCakeNum(){
		return win_cakenum;
	}
	public void setIfWinGetCakeNum(int num){
		win_cakenum = num;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	/**
	 * Throws a RuntimeException on a null user before any field is set. mCityAppearance stays null
	 * until setCityAppearance is called.
	 */
	public MapPlayer(User user) {
        if(user == null)
        {
        	throw new RuntimeException("user can NOT be NULL!");
        }
        mUser = user;
    }
	
	/**
	 * Only user is checked; cityAppearance may be null and is stored as given.
	 */
	public MapPlayer(User user,String cityAppearance) {
        if(user == null)
        {
       	 throw new RuntimeException("user can NOT be NULL!");
        }
        mUser = user;
        mCityAppearance = cityAppearance;
    }
	   
    public User getUser() {
        return mUser;
    }
    public byte getIsEnemy(){
        return isEnemy;
    }
    public void setIsEnemy(byte isenemy){
    	isEnemy = isenemy;
    }
	public int getPlace() {
		return place;
	}
	public void setPlace(int place) {
		this.place = place;
	}
	public byte getTeam() {
		return team;
	}
	public void setTeam(byte team) {
		this.team = team;
	}
	public int getPrizeInHalfHour() {
		return prizeInHalfHour;
	}
	public void setPrizeInHalfHour(int prizeInHalfHour) {
		this.prizeInHalfHour = prizeInHalfHour;
	}
	public boolean getIsFromArmory(){
		return mIsFromArmory;
	}
	public void setIsFromArmory(boolean isFromArmory){
		mIsFromArmory = isFromArmory;
	}
	public boolean getIsFromFoodie(){
		return mIsFromFoodie;
	}
	public void setIsFromFoodie(boolean isFromFoodie ){
		mIsFromFoodie = isFromFoodie;
	}
	public void setIsFromFriend(boolean isFromFriend){
		mIsFromFriend = isFromFriend;
	}
	public boolean getIsFromFriend(){
		return mIsFromFriend;
	}
	public void setIsFromActivity(boolean isFromActivity){
		mIsFromActivity = isFromActivity;
	}
	/**
	 * Reads mIsFromActivity, the flag written by setIsFromActivity. It does not consult
	 * mIsInGoldJehad or mIsInPearchGarden.
	 */
	public boolean getIsFromGoldOrPearchActivity(){
		return mIsFromActivity;
	}
	/**
	 * The active flag starts true, so a player counts as active until this is called with false.
	 */
	public void setIfActive(boolean active) {
		mIsActive = active;
	}
	public boolean getIfActive() {
		return mIsActive;
	}
	public int getSeniorMapID() {
		return mSeniorMapID;
	}
	/**
	 * Sets the stage flag and its fight data in one call. For example, passing (true, info, 2, 5)
	 * makes getFightDifficulty return 2 and getFightIndex return 5.
	 */
	public void setIsFromStage(boolean IsFromStage, StageBattleInfo info, byte difficulty, byte fightindex){
	    mIsFromStage = IsFromStage;
	    mBattleInfo = info;
	    mDifficulty = difficulty;
	    mFightIndex = fightindex;
	}
	/**
	 * Changes only the flag. Battle info, difficulty and fight index keep whatever the
	 * four-argument setter last stored.
	 */
	public void setFromStage(boolean isFromStage){
	    mIsFromStage = isFromStage;
	}
	public byte getFightDifficulty(){
	    return mDifficulty;
	}
	public byte getFightIndex(){
	    return mFightIndex;
	}
	public StageBattleInfo getBattleInfo(){
	    return mBattleInfo;
	}
	public boolean getIsFromStage(){
        return mIsFromStage;
    }
	public byte getPositionIndex(){
	    return mPositionIndex;
	}
	public byte getFriendType(){
	    return mFriendType;
	}
	public int getAttackNeedFood(){
	    return mAttackNeedFood;
	}
	public boolean getIsBeated() {
		return mIsBeated;
	}
	public boolean getIsNPC() {
		return mIsNpc;
	}
	public byte getJuniorMapIndex(){
	    return mJuniorMapIndex;
	}
	public byte getJuniorMapPosition(){
	    return mJuniorMapPosition;
	}
	/**
	 * The order is a byte, so values fit in -128 to 127 and int values must be cast by the caller.
	 */
	public void setOrderInWar(byte orderInWar){
	    mOrderInWar = orderInWar;
	}
	public byte getOrderInWar(){
	    return mOrderInWar;
	}
	public void setSeniorMapID(int seniormapid){
	    mSeniorMapID = seniormapid;
	}
	public void setPositionIndex(byte positionindex){
	    mPositionIndex = positionindex;
	}
	public void setIsBeated(boolean isBeated) {
	    mIsBeated = isBeated;
	}
	public void setAttackNeedFood(int foodNum){
	    mAttackNeedFood = foodNum;
	}
	public void setFriendType(byte friendType){
	    mFriendType = friendType;
	}
	public void setIsNpc(boolean isNpc) {
		mIsNpc = isNpc;
	}
	public void setJuniorMapIndex(byte juniormapindex){
	    mJuniorMapIndex = juniormapindex;
	}
	public void setJuniorMapPosition(byte juniormapposition){
	    mJuniorMapPosition = juniormapposition;
	}
	public String getCityAppearance() {
		return mCityAppearance;
	}
	/**
	 * Replaces any appearance given to the two-argument constructor. Null is accepted.
	 */
	public void setCityAppearance(String cityAppearance) {
		this.mCityAppearance = cityAppearance;
	}
}
