/*
 * Bouncy Castle hex codec with upper-case output, so bytes 0x0a and 0xff give "0AFF".
 */
package com.security.bssp.ext;

import org.bouncycastle.util.encoders.Hex;

/**
 * Hex text to bytes and back.
 */
public class HexStringByte {

	public static byte[] hexToByte(byte[] hexText) {
		return Hex.decode(hexText);
	}

	public static String byteToHex(byte[] b) {
		return new String(Hex.encode(b)).toUpperCase();
	}
}
