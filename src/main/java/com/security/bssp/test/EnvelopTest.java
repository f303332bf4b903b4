/*
 * Calls CAUtility.sealEnvelop with code 513, a null recipient certificate and four input bytes. A
 * CrypException is printed and the result is discarded.
 */
package com.security.bssp.test;

import com.security.bssp.CAUtility;
import com.security.bssp.ex.CrypException;

public class EnvelopTest {

	public static void main(String[] args) {
		int sealAlgorithm = 513;
		byte[] recipientCERT = null;
		byte[] input = "1234".getBytes();
		try {
			CAUtility.sealEnvelop(sealAlgorithm, recipientCERT, input);
		} catch (CrypException e) {
			e.printStackTrace();
		}
	}

}
