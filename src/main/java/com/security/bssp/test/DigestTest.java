/*
 * Computes two digests with CAUtility.digest and prints each result in Base64 along with its
 * length. The first digests the UTF-8 bytes of a string with code 1027. The second passes a file
 * path string with code 1029. A CrypException is printed, and an encoding failure is ignored.
 */
package com.security.bssp.test;

import com.security.bssp.CAUtility;
import com.security.bssp.ex.CrypException;

import java.io.UnsupportedEncodingException;

public class DigestTest {

	public static void main(String[] args) {
		try {
			byte[] digestResult = CAUtility.digest("中国网通客户端测试字符串".getBytes("UTF-8"), 1027);
			System.out.println("digest result :" + new String(CAUtility.base64Encode(digestResult)));
			System.out.println("digest result length :" + digestResult.length);
		} catch (CrypException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {

		}

		String path = "F:/CA/securityAPI/controlled/CI/SRC/Code/java/v1/build/build.xml";
		try {
			// This call uses the String overload, given a file path.
			byte[] digestResult = CAUtility.digest(path, 1029);
			System.out.println("digest result :" + new String(CAUtility.base64Encode(digestResult)));
			System.out.println("digest result length :" + digestResult.length);
		} catch (CrypException e) {
			e.printStackTrace();
		}
	}

}
