/*
 * Keeps an ordered list of User friends with lookup by position or by ID, removal by ID, and a
 * fresh FriendPlayer wrapper built per friend on request.
 */
package com.valmetor.game.uc.friends;

import com.valmetor.game.uc.User;

import java.util.ArrayList;

public class Friends {
	/**
	 * Each Friends instance holds its own list, created empty by the constructor.
	 */
	private ArrayList<User> friendsList = null;
	
	public Friends(){
		friendsList = new ArrayList<User>();
	}
	public void addFriend(User friend){
		friendsList.add(friend);
	}
	
	/**
	 * Removes only the first user whose ID matches and returns the index it had, or -1 when none
	 * matches.
	 */
	public int deleteFriend(long id)
	{
		int index = -1;
		for (int i = 0; i < getFriendsSize() ; i++)
		{
			if (id == getFriends(i).getID()){
				friendsList.remove(i);
				return  i;			
			}
		}
		return index;
	}
	
	public int getFriendsSize(){
		return friendsList.size();
	}
	public User getFriends(int index){
		return friendsList.get(index);
	}
	/**
	 * Linear scan by ID; returns null when no friend matches.
	 */
	public User getFriends(long id){
		for (int i = 0; i < getFriendsSize() ; i++)
			{if (id == getFriends(i).getID())
				return friendsList.get(i);}
		return null;
	}
	
	/**
	 * Each call builds new FriendPlayer objects, so state set on entries of an earlier list is not
	 * carried over.
	 */
	public ArrayList<FriendPlayer> getFriendPlayers(){
		ArrayList<FriendPlayer> list = new ArrayList<FriendPlayer>();
		for (int i = 0; i < getFriendsSize() ; i++)
			list.add(new FriendPlayer(getFriends(i)));
		
		return list;
	}
	
	/**
	 * The index must be inside the list, or ArrayList.get throws.
	 */
	public void setConnection(int index){
		friendsList.get(index).setConnection((byte)1);
	}
}
