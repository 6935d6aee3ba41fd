/*
 * Keyed integer counters backed by a HashMap, where an absent key reads as 0.
 */
package com.valmetor.game;

import java.util.HashMap;
import java.util.Map;

/**
 * 按键管理整数游戏数据
 */
public class IntegerAttribute<T> {
	private Map<T, Integer> maps = new HashMap<T, Integer>();
	
	public int get(T key) {
		Integer i = maps.get(key);
		return i == null ?0 : i ;
	}
	public int set(T key,int value) {
		 maps.put(key, value); 
		 return value;
	}
	
	/**
	 * On a new key this starts from 0, so offset(k, 3) stores and returns 3.
	 */
	public int offset(T key,int offset) {
		int v = get(key);
		v += offset;
		maps.put(key, v);
		return v;
	}
	public void clear() {
		maps.clear();
	}
	
}
