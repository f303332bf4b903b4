/*
 * Instance wrapper that passes the requested length to RandomTool.generateRandomAlphanumeric and
 * returns its result unchanged; it holds no state.
 */
package com.security.bssp.base;

import com.security.bssp.ex.SecurityException;
import com.security.bssp.util.RandomTool;

public class RandomBase {

	/**
	 * @param length length of the string
	 * @return a random alphanumeric string
	 * @throws SecurityException if length is not positive
	 */
	public String getRandomString(int length) throws SecurityException {
		return RandomTool.generateRandomAlphanumeric(length);
	}
}
