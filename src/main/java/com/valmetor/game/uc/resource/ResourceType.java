/*
 * Kinds of downloadable resource, each naming the server subfolder that getDir supplies for
 * download URLs.
 */
package com.valmetor.game.uc.resource;

/***
 * 资源类型枚举类，定义客户端用到的资源类型
 */
public enum ResourceType {
	ani("ani"),
	texture("texture"), 
	config("config"), 
	test("test");
	private String mDir;
	
	private ResourceType(String dir){
		mDir=dir;
	}
	
	public String getDir(){
		return mDir;
	}
}
