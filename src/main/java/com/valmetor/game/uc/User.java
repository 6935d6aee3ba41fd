/*
 * Represents a player account built on the fighting-team base. It keeps a nickname, an item
 * package created once with the user, a connection byte, and an optional NPC figure. The user
 * counts as an NPC exactly when that figure is set, so clearing it with null turns the NPC status
 * off. Its chief is an AvatarFigure bound to this user.
 */
package com.valmetor.game.uc;

import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.item.GamePackage;
import com.valmetor.game.uc.stage.NpcFigure;

public class User extends AbstractFightingTeam{
	
	protected String mNickName;
	private NpcFigure npcFigure;
	
	// 游戏内的包裹，包含各种牌。
	private final GamePackage mGamePackage;
	
	public User(long ID, String nickName) {
		super(ID);
		mNickName = nickName;
		mGamePackage = new GamePackage();
	}

	public GamePackage getGamePackage() {
		return mGamePackage;
	}

	@Override
	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}
	
	public void setConnection(byte connection) {
		mConnection = connection;
	}
	public byte getConnection() {
		return mConnection;
	}

	private byte mConnection;
	
	@Override
	protected AvatarFigure createChief() {
		return new AvatarFigure(this);
	}

	public NpcFigure getNpcFigure() {
		return npcFigure;
	}

	public void setNpcFigure(NpcFigure npcFigure) {
		this.npcFigure = npcFigure;
	}

	public boolean isNPC() {
		return npcFigure != null;
	}
}
