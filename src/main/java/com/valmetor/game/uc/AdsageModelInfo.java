/*
 * Holds the last Soqu login answer in one lazily made shared instance; the synchronized
 * getInstance keeps two threads from creating two. Fields are written only through setters, and
 * only success and reason are read back. The fields are never reset, so a field that a new answer
 * does not set keeps its old value.
 */
package com.valmetor.game.uc;

/**
 * The Soqu login answer (JSON) as LRSGGame.parseJsonStrings reads it. One shared instance.
 */
public class AdsageModelInfo {

	private static AdsageModelInfo sInstance;

	private String mSign;
	/** 1 means the login succeeded. */
	private int mSuccess;
	private String mErrorCode;
	private int mUser_id;
	private String mReason;
	private String mToken;
	private String mExpiration_time;
	private int mCode;
	private int mCheck_type;
	private String mEmail;
	private String mMobile;
	private String mUsername;
	/**
	 * Separate from mUsername; the two setters differ only in letter case.
	 */
	private String mUserName;

	private AdsageModelInfo() {
	}

	/**
	 * Synchronized, so concurrent first calls still share one instance.
	 */
	public static synchronized AdsageModelInfo getInstance() {
		if (sInstance == null) {
			sInstance = new AdsageModelInfo();
		}
		return sInstance;
	}

	public void setSign(String sign) {
		mSign = sign;
	}

	public int getSuccess() {
		return mSuccess;
	}

	public void setSuccess(int success) {
		mSuccess = success;
	}

	public void setErrorCode(String errorCode) {
		mErrorCode = errorCode;
	}

	public void setUser_id(int user_id) {
		mUser_id = user_id;
	}

	public String getReason() {
		return mReason;
	}

	public void setReason(String reason) {
		mReason = reason;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public void setExpiration_time(String expiration_time) {
		mExpiration_time = expiration_time;
	}

	public void setCode(int code) {
		mCode = code;
	}

	public void setCheck_type(int check_type) {
		mCheck_type = check_type;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public void setMobile(String mobile) {
		mMobile = mobile;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}
}
