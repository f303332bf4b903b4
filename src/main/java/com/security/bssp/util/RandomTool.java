/*
 * Produces random strings of a requested length in one of four alphabets, all driven by one shared
 * SecureRandom. Each public method validates the length first and then delegates to
 * RandomStringUtils.
 */
package com.security.bssp.util;

import com.security.bssp.ex.SecurityException;

import java.security.SecureRandom;

import org.apache.commons.lang.RandomStringUtils;

/**
* Class RandomTool can make the random string of different Parameters.
*/

public class RandomTool {

	/**
	 * One generator shared by all four methods.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generateRandomAscii(int length) throws SecurityException {

		checkLength(length);
		// Code points are drawn from 32 inclusive to 127 exclusive, so only printable ASCII from
		// space to tilde appears.
		return RandomStringUtils.random(length, 32, 127, false, false, null, RANDOM);

	}

	public static String generateRandomNumeric(int length) throws SecurityException {

		checkLength(length);
		// With start and end both 0, the library uses its default range and keeps only characters
		// that match the letters and numbers flags, which here means digits only.
		return RandomStringUtils.random(length, 0, 0, false, true, null, RANDOM);
	}

	public static String generateRandomAlphabetic(int length) throws SecurityException {

		checkLength(length);
		return RandomStringUtils.random(length, 0, 0, true, false, null, RANDOM);
	}

	public static String generateRandomAlphanumeric(int length) throws SecurityException {

		checkLength(length);
		return RandomStringUtils.random(length, 0, 0, true, true, null, RANDOM);
	}

	private static void checkLength(int length) throws SecurityException {

		// Zero and negative lengths are rejected, so callers never receive an empty string.
		if (length <= 0) {
			throw new SecurityException("Random Length must be bigger than 0!");
		}
	}

}
