/*
 * Holds one help entry's string fields, set one by one. HelpSystem copies each table row into one
 * of these.
 */
package com.valmetor.game.uc.help;

/**
 * 帮助实体类
 * */
public class HelpBase {
	protected String mHelpID; //帮助ID
	protected String mHelpName; //帮助名称
	protected String mParentID; //父ID
	protected String mHelpDesc; //帮助描述
	protected String mHelpLink; //帮助链接
	
	public void setHelpID(String str){
		mHelpID = str;
	}
	public String getHelpID(){
		return mHelpID;
	}
	/**
	 * Parses mParentID as an int, and parent -1 marks a section. A null or non-numeric parent
	 * throws NumberFormatException.
	 */
	public boolean isSectionHelp(){
		return Integer.parseInt(mParentID) == -1;
	}
	public void setHelpName(String str){
		mHelpName = str;
	}
	public String getHelpName(){
		return mHelpName;
	}
	public void setParentID(String str){
		mParentID = str;
	}
	public String getParentID(){
		return mParentID;
	}
	public void setHelpDesc(String str){
		mHelpDesc = str;
	}
	public String getHelpDesc(){
		return mHelpDesc;
	}
	public void setHelpLink(String str){
		mHelpLink = str;
	}
	public String getHelpLink(){
		return mHelpLink;
	}
}
