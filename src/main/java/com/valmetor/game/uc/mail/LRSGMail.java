/*
 * Holds one mail or dynamic record. The constructor fixes the mail ID, sender ID and name,
 * content, send, read and mail types and the send time. Gift type, gift number and gift info are
 * filled in afterwards through setters, and read type is the only constructor field that can
 * change later.
 */
package com.valmetor.game.uc.mail;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LRSGMail {

	/** 普通类型邮件：邮件ID */
	private int mMailID;

	// -----------------------------------------------------------------------------------------

	/** onLine 邮件：playerID */
	private long mUserID;

	/** playerName */
	private String mName;

	/** 邮件内容 */
	private String mContent;

	/** 邮件发送类型 */
	private byte mSendType;

	/** 邮件阅读类型 */
	private byte mReadType;

	/** 发送时间 */
	private long mTime;

	/** 邮件类型 */
	private byte mType;

	/** 礼品类型 */
	private byte mGiftType;

	/** 礼品卡号 */
	private String mGiftNumber;

	/** 礼品数据 */
	private String mGiftInfo;

	/**
	 * Created on the first getTimeForString call and reused afterwards, so a mail that is never
	 * displayed never builds a formatter.
	 */
	private SimpleDateFormat format;

	// 构造onLine 邮件
	public LRSGMail(int mailId, long id, String name, String content, byte sendType, byte readType, long time,
			byte type) {
		this.mUserID = id;
		this.mMailID = mailId;
		this.mName = name;
		this.mContent = content;
		this.mSendType = sendType;
		this.mReadType = readType;
		this.mTime = time;
		this.mType = type;
	}

	public void setGiftType(byte gifttype) {
		mGiftType = gifttype;
	}

	public byte getGiftType() {
		return mGiftType;
	}

	/** 卡的代码 */
	public void setGiftNumber(String giftnumber) {
		mGiftNumber = giftnumber;
	}

	public String getGiftNumber() {
		return mGiftNumber;
	}

	public void setGiftInfo(String giftInfo) {
		mGiftInfo = giftInfo;
	}

	public String getGiftInfo() {
		return mGiftInfo;
	}

	public String getTimeForString() {
		if (format == null) {
			format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		}
		// mTime is treated as milliseconds since the epoch, as Date(long) expects, and is
		// formatted in the default time zone as year.month.day hour:minute.
		return format.format(new Date(mTime));
	}

	public long getTime() {
		return this.mTime;
	}

	public int getMailID() {
		return this.mMailID;
	}

	public String getContent() {
		return this.mContent;
	}

	public byte getSendType() {
		return this.mSendType;
	}

	public long getUserID() {
		return this.mUserID;
	}

	public String getName() {
		return this.mName;
	}

	public byte getReadType() {
		return this.mReadType;
	}

	/**
	 * MailDynamicListItem writes 0 here after a gift is claimed, so its button logic switches to
	 * delete.
	 */
	public void setReadType(byte type) {
		this.mReadType = type;
	}

	public byte getType() {
		return this.mType;
	}
}
