/*
 * Calls CAUtility.generateRSAKeyPair(1024) and prints the Base64 of the private-key and public-key
 * DER bytes taken from the returned RSAKeyPair, each followed by its byte length.
 */
package com.security.bssp.test;

import com.security.bssp.CAUtility;
import com.security.bssp.bean.RSAKeyPair;
import com.security.bssp.ex.CrypException;

public class GenerateRSAKeyPairTest {

	public static void main(String[] args) {
		try {
			RSAKeyPair keypair = CAUtility.generateRSAKeyPair(1024);

			byte[] privateKey = keypair.getPrikeyDERString();
			System.out.println("privateKey==" + new String(CAUtility.base64Encode(privateKey)));
			System.out.println(privateKey.length);

			byte[] publicKey = keypair.getPubkeyDERString();
			System.out.println("publicKey==" + new String(CAUtility.base64Encode(publicKey)));
			System.out.println(publicKey.length);
		} catch (CrypException e) {
			e.printStackTrace();
		}
	}

}
