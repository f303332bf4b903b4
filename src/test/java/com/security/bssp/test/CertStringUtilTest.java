/*
 * Checks that getSerialNumberCertString reads the serial of a Base64 certificate back as lowercase
 * hex, for an 8-byte and a 10-byte serial.
 */
package com.security.bssp.test;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPair;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

import com.security.bssp.Pki;

public class CertStringUtilTest {

	@Test
	public void serialNumberOfBase64Cert() throws Exception {
		KeyPair keys = Pki.keyPair();
		// Both serials start with 01, so no leading zero or sign byte can change the expected
		// string.
		for (String serial : new String[] { "0102030405060708", "0102030405060708090a" }) {
			X509V3CertificateGenerator g = Pki.cert("CN=User,C=CN", keys.getPublic(), "CN=CA,C=CN", 1, 30);
			// Replaces the serial 1 that Pki.cert set before the certificate is signed.
			g.setSerialNumber(new BigInteger(serial, 16));
			String cert = new String(Base64.encode(g.generate(keys.getPrivate()).getEncoded()));
			assertEquals(serial, CertStringUtil.getSerialNumberCertString(cert));
		}
	}
}
