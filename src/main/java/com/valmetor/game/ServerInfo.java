/*
 * Plain holder for one game server: name, state, IP with separate HTTP and TCP ports, and id, plus
 * whether the account has a character there, with its nickname and level.
 */
package com.valmetor.game;

public class ServerInfo {
	/**
	* 服务器名称
	*/
	public String name;
	/**
	* 服务器状态
	*/
	public int state;
  
	/**
	* 是否有角色
	*/
	public boolean hasplayer;
  
	/**
	* 角色昵称
	*/
	public String nick;
  
	/**
	* 角色等级
	*/
	public int level;

	/**
	* 服务器的IP
	*/
	public String serverip;

	/**
	* 服务器的HTTP端口
	*/
	public int http_port;
	
	/**
	* 服务器的TCP端口
	*/
	public int tcp_port;
	/**
	* 服务器id
	*/
	public String serverid;
	public ServerInfo(String name, int state,
			boolean hasplayer, String nick,
			int level,String serverip,
			int http_port,int tcp_port,
			String serverid) {
		this.name = name;
		this.state = state;
		this.hasplayer = hasplayer;
		this.nick = nick;
		this.level = level;
		this.serverip = serverip;
		this.http_port = http_port;
		this.tcp_port = tcp_port;
		this.serverid = serverid;
	}
}
