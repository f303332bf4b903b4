/*
 * Computes MD2, MD5 or SHA-1 hashes through the Bouncy Castle provider, which the static
 * initializer registers once when the class loads. Every public method funnels into digestGeneral,
 * which returns null instead of throwing.
 */
package com.security.bssp.util;

import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * HASH摘要算法
 */
public class Digest {

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * 摘要计算
	 * 
	 * @param indata
	 * @param alg
	 *            1-MD2, 2-MD5, 3-SHA-1，其他值返回null
	 * @return
	 */
	public static byte[] digest(byte[] indata, int alg) {
		if (alg == 1) {
			return digestGeneral("MD2", indata);
		} else if (alg == 2) {
			return digestGeneral("MD5", indata);
		} else if (alg == 3) {
			return digestGeneral("SHA-1", indata);
		} else {
			return null;
		}
	}

	/**
	 * 计算字节数组的SHA摘要
	 * 
	 * @param indata
	 * @return
	 */
	public static byte[] digestWithSHA1(byte[] indata) {
		return digestGeneral("SHA-1", indata);
	}

	/**
	 * 计算字符串的SHA摘要
	 * 
	 * @param indata
	 * @return
	 */
	public static byte[] digestWithSHA1(String indata) {
		// The String overloads use getBytes() with the platform default charset, so non-ASCII text
		// can hash differently under different defaults.
		return digestGeneral("SHA-1", indata.getBytes());
	}

	/**
	 * 计算字节数组的MD2摘要
	 * 
	 * @param indata
	 * @return
	 */
	public static byte[] digestWithMD2(byte[] indata) {
		return digestGeneral("MD2", indata);
	}

	/**
	 * 计算字符串的MD2摘要
	 * 
	 * @param indata
	 * @return
	 */
	public static byte[] digestWithMD2(String indata) {
		return digestGeneral("MD2", indata.getBytes());
	}

	/**
	 * 计算字节数组的MD5摘要
	 * 
	 * @param indata
	 * @return
	 */
	public static byte[] digestWithMD5(byte[] indata) {
		return digestGeneral("MD5", indata);
	}

	/**
	 * 计算字符串的MD5摘要
	 * 
	 * @param indata
	 * @return
	 */
	public static byte[] digestWithMD5(String indata) {
		return digestGeneral("MD5", indata.getBytes());
	}

	/**
	 * 计算通用摘要，失败时返回null
	 * 
	 * @param algo
	 * @param indata
	 * @return
	 */
	private static byte[] digestGeneral(String algo, byte[] indata) {
		try {
			// Naming "BC" depends on the registration in the static block. A missing provider or
			// algorithm, or null input, ends in the catch and returns null.
			MessageDigest md = MessageDigest.getInstance(algo, "BC");
			return md.digest(indata);
		} catch (Exception e) {
			return null;
		}
	}
}
