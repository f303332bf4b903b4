/*
 * Creates RSA key pairs, certificate generators and signed CRLs with Bouncy Castle's X509
 * generators. A test takes keys from keyPair, fills a generator with cert and signs it with the
 * issuer's private key. It then signs a CRL with crl under the same issuer name and key, so that
 * list matches the issuer's certificates. Every validity and update time is set from the current
 * clock.
 */
package com.security.bssp;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.util.Date;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Keys, certificates and CRLs made for the tests.
 */
public class Pki {

	/**
	 * Milliseconds in a day (86,400,000). Because this is a long, days * DAY is a long product, so
	 * 30 days gives 2,592,000,000 without passing the int limit.
	 */
	public static final long DAY = 24L * 3600 * 1000;

	public static KeyPair keyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// SystemOperationTest expects the hex DER public key of a key this size to be exactly 280
		// characters.
		g.initialize(1024);
		return g.generateKeyPair();
	}

	/**
	 * A certificate generator valid from two days ago to days from now; call generate(issuer's key).
	 */
	public static X509V3CertificateGenerator cert(String subject, PublicKey key, String issuer, long serial, int days) {
		X509V3CertificateGenerator g = new X509V3CertificateGenerator();
		g.setSerialNumber(BigInteger.valueOf(serial));
		g.setSubjectDN(new X509Name(subject));
		g.setIssuerDN(new X509Name(issuer));
		g.setNotBefore(new Date(System.currentTimeMillis() - 2 * DAY));
		// A negative days value puts notAfter in the past, which is how a test builds an expired
		// certificate.
		g.setNotAfter(new Date(System.currentTimeMillis() + days * DAY));
		g.setPublicKey(key);
		g.setSignatureAlgorithm("SHA1withRSA");
		return g;
	}

	public static X509CRL crl(String issuer, PrivateKey key, long... revoked) throws Exception {
		X509V2CRLGenerator g = new X509V2CRLGenerator();
		g.setIssuerDN(new X509Name(issuer));
		// thisUpdate is yesterday and nextUpdate is tomorrow, so the list is current whenever it
		// is checked.
		g.setThisUpdate(new Date(System.currentTimeMillis() - DAY));
		g.setNextUpdate(new Date(System.currentTimeMillis() + DAY));
		g.setSignatureAlgorithm("SHA1withRSA");
		for (long serial : revoked) {
			// Each serial is revoked as of yesterday with reason code 1 (keyCompromise in RFC
			// 5280); with no serials the CRL has no entries.
			g.addCRLEntry(BigInteger.valueOf(serial), new Date(System.currentTimeMillis() - DAY), 1);
		}
		return g.generate(key);
	}
}
