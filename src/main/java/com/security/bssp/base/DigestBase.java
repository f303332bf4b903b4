/*
 * Maps a numeric algorithm id onto a JDK MessageDigest name and hashes a whole byte array in one
 * call. Every failure comes back as a CrypException with a numeric code.
 */
package com.security.bssp.base;

import com.security.bssp.ex.CrypException;

import java.security.MessageDigest;

public class DigestBase {

	// 0x401 MD2, 0x402 MD5, 0x403 SHA-1, 0x404 SHA-256, 0x405 SHA-384
	private static final String[] ALGORITHMS = { "MD2", "MD5", "SHA-1", "SHA-256", "SHA-384" };

	/**
	 * Digests data.
	 * @param data data to digest
	 * @param algId 0x401 MD2, 0x402 MD5, 0x403 SHA-1, 0x404 SHA-256, 0x405 SHA-384
	 * @return the digest
	 * @throws CrypException for an unknown algorithm or when the digest fails
	 */
	public static byte[] digest(byte[] data, int algId) throws CrypException {
		// Accepted ids run from 0x401 up to 0x400 plus the table length. For example, 0x403 gives
		// index 2, SHA-1, while 0x400 and 0x406 fall outside and get -2147483643.
		if (algId < 0x401 || algId > 0x400 + ALGORITHMS.length) {
			throw new CrypException(-2147483643, "Algorithm unsupported!");
		}
		try {
			return MessageDigest.getInstance(ALGORITHMS[algId - 0x401]).digest(data);
		} catch (Exception e) {
			// The cause's message is appended with no separator, and the cause itself is not kept.
			throw new CrypException(-2147483647, "Operation Fail!" + e.getMessage());
		}
	}
}
