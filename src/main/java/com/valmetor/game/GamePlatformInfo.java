/*
 * Mutable holder for platform login results: success flag, game, session and open ids, custom
 * parameters and the chosen server.
 */
package com.valmetor.game;

public class GamePlatformInfo {

    /**
    * 登陆成功
    */
    public boolean isLoginSuccessed = false;
    /**
    * 游戏id
    * 
    */
    public String gameid;
    /**
    * 授权码
    */
    public String sessionid;
    public String openid;
    
    public String custom_params;


    /**
    * 服务器信息
    */
    public ServerInfo serverinfo;
}
