/*
 * Thin wrappers pass a length straight to CAUtility's four random-string generators: ASCII,
 * numeric, alphanumeric and alphabetic. main asks each for 10 characters in turn and prints the
 * results.
 */
package com.security.bssp.test;

import com.security.bssp.CAUtility;
import com.security.bssp.ex.SecurityException;

public class GetRandomStringTest {

	public String testGenerateRandomAscii(int length) throws SecurityException {
		return CAUtility.generateRandomAscii(length);
	}

	public String testGenerateRandomNumeric(int length)
			throws SecurityException {
		return CAUtility.generateRandomNumeric(length);
	}

	public String testGenerateRandomAlphanumeric(int length)
			throws SecurityException {
		return CAUtility.generateRandomAlphanumeric(length);
	}

	public String testGenerateRandomAlphabetic(int length)
			throws SecurityException {
		return CAUtility.generateRandomAlphabetic(length);
	}

	public static void main(String[] args) {
		GetRandomStringTest test = new GetRandomStringTest();
		int length = 10;

		// One try block covers all four calls, so the first SecurityException skips the generators
		// after it.
		try {
			String sequenceAscii = test.testGenerateRandomAscii(length);
			System.out.println("sequenceAscii :" + sequenceAscii);

			String sequenceNumeric = test.testGenerateRandomNumeric(length);
			System.out.println("sequenceNumeric :" + sequenceNumeric);

			String sequenceAlphanumeric = test.testGenerateRandomAlphanumeric(length);
			System.out.println("sequenceAlphanumeric :" + sequenceAlphanumeric);

			String sequenceAlphabetic = test.testGenerateRandomAlphabetic(length);
			System.out.println("sequenceAlphabetic :" + sequenceAlphabetic);

		} catch (SecurityException e) {
			e.printStackTrace();
		}

	}

}
