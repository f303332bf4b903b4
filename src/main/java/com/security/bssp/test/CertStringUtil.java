/*
 * Converts certificate bytes, taken from Base64 text, a file path or an open stream, into an array
 * holding one two-digit lowercase hex string per byte. It reads the serial number by fixed offsets
 * into that array: index 14 is the serial's length byte and the value starts at index 15. Those
 * offsets fit a DER certificate whose outer and TBSCertificate sequences both use 0x82 two-byte
 * lengths and which carries the explicit version field. This layout puts the INTEGER tag at index
 * 13.
 */
package com.security.bssp.test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.bouncycastle.util.encoders.Base64;

import sun.io.ByteToCharConverter;

class CertStringUtil {

	/**
	 * Decodes the string from Base64, then tries a second decode. If that second decode throws,
	 * the once-decoded bytes are kept; if it succeeds, its result replaces them.
	 */
	private static String getStringBuffer(String file) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(file));
		StringBuffer sb = new StringBuffer();
		byte[] buff = new byte[in.available()];
		in.read(buff);
		in.close();
		try {
			buff = Base64.decode(buff);
		} catch (Exception e) {
		}
		// ISO8859-1 maps each byte to the char of the same value, 0 to 255, so each one formats as
		// at most two hex digits.
		ByteToCharConverter converter = ByteToCharConverter.getConverter("ISO8859-1");
		char[] result = converter.convertAll(buff);
		String a = "";
		for (int i = 0; i < result.length; i++) {
			a = Integer.toHexString(result[i]);
			// Pads single digits, e.g. byte 0x05 gives "5", which becomes "05".
			if (a.length() == 1)
				a = "0" + a;
			sb.append(a);
			// Separates entries so that split(";") yields one entry per byte; split drops the
			// trailing empty string.
			sb.append(";");
		}
		return sb.toString();
	}

	static String[] getCodes(String file) throws IOException {
		return getStringBuffer(file).split(";");
	}

	/**
	 * Reads the whole file named by the argument and tries one Base64 decode. If the decode
	 * throws, the raw file bytes are used.
	 */
	private static String getEncodes(String file) throws IOException {
		StringBuffer sb = new StringBuffer();
		FileInputStream fi = new FileInputStream(new File(file));
		byte[] buff = new byte[fi.available()];
		fi.read(buff);
		fi.close();
		try {
			buff = Base64.decode(buff);
		} catch (Exception e) {
		}
		ByteToCharConverter converter = ByteToCharConverter.getConverter("ISO8859-1");
		char[] result = converter.convertAll(buff);
		String a = "";
		for (int i = 0; i < result.length; i++) {
			a = Integer.toHexString(result[i]);
			if (a.length() == 1)
				a = "0" + a;
			sb.append(a);
			sb.append(";");
		}
		return sb.toString();
	}

	/**
	 * Stream variant of getEncodes, which closes the stream it is given.
	 */
	private static String getEncodeStream(FileInputStream fi) throws IOException {
		StringBuffer sb = new StringBuffer();
		byte[] buff = new byte[fi.available()];
		fi.read(buff);
		fi.close();
		try {
			buff = Base64.decode(buff);
		} catch (Exception e) {
		}
		ByteToCharConverter converter = ByteToCharConverter.getConverter("ISO8859-1");
		char[] result = converter.convertAll(buff);
		String a = "";
		for (int i = 0; i < result.length; i++) {
			a = Integer.toHexString(result[i]);
			if (a.length() == 1)
				a = "0" + a;
			sb.append(a);
			sb.append(";");
		}
		return sb.toString();
	}

	private static String[] getCerCode(String path) throws IOException {

		return getEncodes(path).split(";");
	}

	private static String[] getCerString(String path) throws IOException {
		return getStringBuffer(path).split(";");
	}

	private static String[] getCerCodeStream(FileInputStream fi) throws IOException {
		return getEncodeStream(fi).split(";");
	}

	/**
	 * Takes length bytes, the length entry read as hex (so "10" takes 16 bytes); a length of 0
	 * returns null.
	 */
	static String getResString(String[] codes, int length) {
		// Starts at index 15, where the serial's value begins, e.g. length 3 joins codes[15] to
		// codes[17] into a six-digit hex string. A length running past the array throws
		// ArrayIndexOutOfBoundsException.
		StringBuffer sb = new StringBuffer();
		if (length == 0) {
			sb = null;
		} else {
			for (int i = 15; i < length + 15; i++) {
				sb.append(codes[i]);
			}
		}
		return sb == null ? null : sb.toString();
	}

	static String getSerialNumber(String path) throws IOException {
		String[] codes = CertStringUtil.getCerCode(path);
		String temp = "";
		// At least 15 entries are needed to reach the length byte; shorter input returns the empty
		// string, and a zero length returns null.
		if (codes.length > 14) {
			temp = codes[14];
			if (temp != null)
				temp = CertStringUtil.getResString(codes, Integer.parseInt(temp, 16));
		}
		return temp;
	}

	/**
	 * Same offsets as getSerialNumber, applied to Base64 text passed in the argument.
	 */
	static String getSerialNumberCertString(String path) throws IOException {
		String[] codes = CertStringUtil.getCerString(path);
		String temp = "";
		if (codes.length > 14) {
			temp = codes[14];
			if (temp != null)
				temp = CertStringUtil.getResString(codes, Integer.parseInt(temp, 16));
		}
		return temp;
	}

	/**
	 * Same offsets, applied to an open stream, which is closed after reading.
	 */
	static String getSerialNumberStream(FileInputStream fi) throws IOException {
		String[] codes = CertStringUtil.getCerCodeStream(fi);
		String temp = "";
		if (codes.length > 14) {
			temp = codes[14];
			if (temp != null)
				temp = CertStringUtil.getResString(codes, Integer.parseInt(temp, 16));
		}
		return temp;
	}

}
