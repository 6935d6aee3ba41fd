/*
 * Lists the resource kinds, each pairing a one-byte wire key with a display string ID. A static
 * map built at class load lets get(byte) turn a key back into its type, returning null for an
 * unknown key.
 */
package com.valmetor.game.uc.gameResource;

import com.valmetor.game.uc.R;

import java.util.HashMap;

public enum GameResourceType
{
	food((byte)0x0A,R.string.food),
	army((byte)0x0B,R.string.army),
	gold((byte)0x0C,R.string.gold),
	money((byte)0x0D,R.string.money),
	zmoney((byte)0x0E,R.string.zmoney);
	
	private int mStringResID;
	private byte mFieldKey;
	private static final HashMap<Byte,GameResourceType> mMaps;
	
	static
	{
		mMaps = new HashMap<Byte,GameResourceType>();
		for(GameResourceType t:GameResourceType.values())
		{
			mMaps.put(t.getType(), t);
		}
	}
	public static GameResourceType get(byte type)
	{
		return mMaps.get(type);
	}
	
	private GameResourceType(byte b,int stringID)
	{
		mFieldKey = b;
		mStringResID = stringID;
	}
	public byte getType()
	{
		return mFieldKey;
	}

	public int getStringResID() {
		return mStringResID;
	}
	
}
