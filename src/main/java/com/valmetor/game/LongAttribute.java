/*
 * Keyed long counters backed by a HashMap; an absent key reads as 0, so offset(k, 5) on a new key
 * stores and returns 5.
 */
package com.valmetor.game;

import java.util.HashMap;
import java.util.Map;

public class LongAttribute<T> {
	private Map<T, Long> maps = new HashMap<T, Long>();
	
	public long get(T key) {
		Long i = maps.get(key);
		return i == null ?0 : i ;
	}
	public long set(T key,long value) {
		maps.put(key, value); 
		 return value;
	}
	
	public long offset(T key,long offset) {
		long v = get(key);
		v += offset;
		maps.put(key, v);
		return v;
	}
	public void clear() {
		maps.clear();
	}
	
}
