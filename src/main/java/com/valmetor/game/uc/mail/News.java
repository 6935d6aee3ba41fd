/*
 * Holds one feed entry (id, related player name, entry type, read state, timestamp) and turns it
 * into display pieces. getNewsDate formats the timestamp with a formatter created on first use,
 * and getNewsContent lays out a one-line row of Text pieces whose wording depends on the type.
 * Link-styled pieces are registered with the row differently from plain text. The type and read
 * values are meant to be the byte constants declared here.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;

/**
 * 通告和邮件中的新闻条目
 * 根据条目类型，显示相应的内容
 */
public class News {

	/**
	 * 未读
	 * */
	public static final byte not_read = 0;
	/**
	 * 已读
	 * */
	public static final byte read_already = 1;
	
	/**
	 * 拜访了你
	 * */
	public static final byte see_news = 0;
	/**
	 * 向你送了礼物
	 * */
	public static final byte gift_news = 1;
	/**
	 * 乱世争霸奖励的通知
	 * */
	public static final byte prize_news = 2;
	/**
	 * 条目ID
	 * */
	private long mId;
	/**
	 * 相关玩家的名字
	 * */
	private String mName;
	/**
	 * 条目类型
	 * */
	private byte mNewsType;
	/**
	 * 是否已读
	 * */
	private byte mReadType;
	/**
	 * 条目产生的时间
	 * */
	private long mDate;
	
	/**
	 * 条目时间的显示格式
	 */
	private SimpleDateFormat mFormat;

	/**
	 * Values are stored as given, with no checks. getNewsContent builds something only for
	 * see_news, gift_news or prize_news, and getNewsDate reads date as milliseconds since the
	 * epoch.
	 */
	public News(long id, String name, byte type, byte isRead, long date){
		mId = id;
		mName = name;
		mNewsType = type;
		mReadType = isRead;
		mDate = date;
	}
	
	public String getNewsDate(){
		// The formatter is created on the first call and reused after that; it prints the month
		// and day with the 月 and 日 markers, then 24-hour time, in the default time zone.
		if(mFormat == null){
			mFormat = new SimpleDateFormat("MM月dd日 HH:mm");
		}
		return mFormat.format(new Date(mDate));
	}
	
	public AndviewContainer getNewsContent(){
		AndviewContainer content = null;
		Font linkFont = ResourceFacade.font_white_22;
		Font normalFont = ResourceFacade.font_brown_24;
		Text name;
		Text text;
		Text prize;
		// Each piece starts where the previous one ends: with a name 60 wide and text 80 wide, a
		// gift row puts the gift word at x 140 and makes the container 60 + 80 + that word's width
		// across. Any type other than the three constants leaves content null.
		switch(mNewsType){
		case see_news:
			name = new Text(0, 0, linkFont, mName);
			text = new Text(name.getWidth(), 0, normalFont, "拜访了您.");
			float visitWidth = name.getWidth() + text.getWidth();
			float visitHeight = name.getHeight() > text.getHeight() ? name.getHeight() : text.getHeight();
			
			content = new AndviewContainer(visitWidth, visitHeight);
			addChild(content, name, true);
			addChild(content, text, false);
			break;
		case gift_news:
			name = new Text(0, 0, linkFont, mName);
			text = new Text(name.getWidth(), 0, normalFont, "向您送了");
			prize = new Text(text.getX() + text.getWidth(), 0, linkFont, "礼物");
			float giftWidth = name.getWidth() + text.getWidth() + prize.getWidth();
			// This height takes the larger of the name and text pieces only.
			float giftHeight = name.getHeight() > text.getHeight() ? name.getHeight() : text.getHeight();
			
			content = new AndviewContainer(giftWidth, giftHeight);
			addChild(content, name, true);
			addChild(content, text, false);
			addChild(content, prize, true);
			break;
		case prize_news:
			text = new Text(0, 0, normalFont, "您在乱世争霸中获得丰富的");
			prize = new Text(text.getWidth(), 0, linkFont, "奖励");
			float prizeWidth = text.getWidth() + prize.getWidth();
			float prizeHeight = text.getHeight() > prize.getHeight() ? text.getHeight() : prize.getHeight();
			
			content = new AndviewContainer(prizeWidth, prizeHeight);
			addChild(content, text, false);
			addChild(content, prize, true);
			break;
		}
		return content;
	}
	
	private void addChild(Entity father, Entity child, boolean canClick){
		// Link-styled pieces (player names and the gift or reward words) are also registered as
		// update handlers on the row container; plain text is only attached.
		if(canClick){
			father.registerUpdateHandler(child);
		}
		father.attachChild(child);
	}

	public long getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public byte getNewsType() {
		return mNewsType;
	}

	public byte getReadType() {
		return mReadType;
	}

	public long getDate() {
		return mDate;
	}

}
