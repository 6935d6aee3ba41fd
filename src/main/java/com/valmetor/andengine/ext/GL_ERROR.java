/*
 * Maps OpenGL error codes, such as those from glGetError, to named constants, with a reverse
 * lookup built once when the class loads.
 */
package com.valmetor.andengine.ext;

import java.util.HashMap;

public enum GL_ERROR {
    NO_ERROR(0), INVALID_VALUE(1281), INVALID_ENUM(1280), INVALID_OPERATION(1282), STACK_OVERFLOW(
	    1283), STACK_UNDERFLOW(1284), OUT_OF_MEMORY(1285);
    private static HashMap<Integer, GL_ERROR> maps = new HashMap<Integer, GL_ERROR>();
    static {
	for (GL_ERROR err : GL_ERROR.values()) {
	    maps.put(err.mCode, err);
	}
    }

    /**
     * Looks a code up in the static map and returns null for any code not listed; for example,
     * getERROR(1282) gives INVALID_OPERATION.
     */
    public static final GL_ERROR getERROR(int code) {
	return maps.get(code);
    }

    private int mCode = 0;

    GL_ERROR(int i) {
	mCode = i;
    }
}
