/*
 * Reads a CRL from a fixed file path with the JDK X.509 CertificateFactory and prints each revoked
 * entry's serial number, issuer and revocation time. It then prints pairs of hex conversions of
 * negative numbers, comparing Integer.toHexString with the local toHexString2. Parse and file
 * errors are printed, and the stream is closed in finally.
 */
package com.security.bssp.test;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.text.SimpleDateFormat;

public class CRLTest {

	public static void main(String[] args) {
		CRLTest crlTest = new CRLTest();
		FileInputStream br = null;
		try {
			br = new FileInputStream("C:/CCIT/CCITCont1/DE63EAEF761510719C9DA6A4766A5738/1.crl");
			X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509")
					.generateCRL(br);
			int count = 0;
			// getRevokedCertificates returns null for a CRL with no entries, so this guard skips
			// the loop instead of throwing.
			if (crl.getRevokedCertificates() != null)
			for (X509CRLEntry x509CRLEntry : crl.getRevokedCertificates()) {
				// Gives uppercase hex without leading zeros, e.g. serial 255 gives "FF".
				String snc = x509CRLEntry.getSerialNumber().toString(16)
						.toUpperCase();
				String Issuer = crl.getIssuerDN().toString();
				// Formatted in the JVM's default time zone.
				String Date = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(x509CRLEntry.getRevocationDate());
				count++;
				System.out.println("sn="+snc);
				// Prints only the low byte of the serial: intValue keeps the low 32 bits and the
				// mask keeps 8, e.g. 0x1234 gives "34".
				System.out.println("sn="+Integer.toHexString(x509CRLEntry.getSerialNumber().intValue() & 0xff));
				System.out.println(Issuer);
				System.out.println(Date);
				System.out.println("***************************");
			}
			// Integer.toHexString shows the full 32-bit two's complement, e.g. -10 gives
			// "fffffff6", while toHexString2 gives the shortest width, "6".
			System.out.println(Integer.toHexString(-100));
			System.out.println(toHexString2(-100000));
			System.out.println(Integer.toHexString(-10));
			System.out.println(toHexString2(-10));
			System.out.println(Integer.toHexString(-255));
			System.out.println(toHexString2(-255));
			System.out.println(Integer.toHexString(-256));
			System.out.println(toHexString2(-256));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (CRLException e) {
			e.printStackTrace();
		} finally {
			// A failure on close is ignored.
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * 负十进制转16进制：负数加上不小于其绝对值的最小16的幂，即得其补码形式的十六进制表示。
	 *
	 * @param number
	 * @return
	 */
	private static String toHexString2(int number) {
		String hexString = "0";
		if (number < 0) { // 非负数直接转换，不用处理
			// Appends f digits until the value reaches -number - 1. For -10, "0f" (15) stops the
			// loop and 15 - 10 + 1 gives "6". For -256, "0ff" (255) stops and the sum is 0, giving
			// "0". Below -268435456, nine f digits are needed and parseInt throws
			// NumberFormatException.
			for (; Integer.parseInt(hexString, 16) < (-number - 1);) {
				hexString += "f";
			}
		}
		return Integer.toHexString(number + Integer.parseInt(hexString, 16)
				+ 1);
	}

}
