/*
 * Builds certificates carrying chosen X.509 extensions and reads them back through
 * ParseCertUtil.getExtensions and ParseCertExtUtil's getters, checking the string, byte and number
 * forms each getter returns. Extensions with no ready Bouncy Castle type are written as DER
 * sequences with seq. The tests cover every supported extension together, extensions with only
 * their second optional field, and absent extensions and an invalid OID.
 */
package com.security.bssp.util;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyMappings;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

import com.security.bssp.Pki;
import com.security.bssp.bean.DistributionPointInfo;
import com.security.bssp.bean.PolicyInfo;

public class ParseCertExtUtilTest {

	/**
	 * Wraps the given items, in order, in a DER SEQUENCE; this is used where an extension has no
	 * Bouncy Castle class to encode it.
	 */
	private static DERSequence seq(org.bouncycastle.asn1.DEREncodable... items) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (org.bouncycastle.asn1.DEREncodable item : items) {
			v.add(item);
		}
		return new DERSequence(v);
	}

	@Test
	public void eachGetterReadsItsExtension() throws Exception {
		KeyPair keys = Pki.keyPair();
		X509V3CertificateGenerator g = Pki.cert("CN=User,C=CN", keys.getPublic(), "CN=CA,C=CN", 2, 30);
		// Key id bytes {0, 10} are expected back as "a" and serial 255 as "ff", so the getter
		// gives lowercase hex without leading zeros. The directory-name issuer is expected back as
		// "CN=CA,C=CN".
		g.addExtension(X509Extensions.AuthorityKeyIdentifier, false, new AuthorityKeyIdentifier(new byte[] { 0, 10 },
				new GeneralNames(new GeneralName(new X509Name("CN=CA,C=CN"))), BigInteger.valueOf(255)));
		g.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifier(new byte[] { 0x12, 0x34 }));
		// digitalSignature is bit 0x80 and keyEncipherment is 0x20, so the getter is expected to
		// return the single byte 0xa0.
		g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
		// Both instants are whole seconds, so they compare equal after encoding as
		// GeneralizedTime.
		Date start = new Date(1200000000000L);
		Date end = new Date(1300000000000L);
		// Implicit tags 0 and 1 hold notBefore and notAfter, as in the RFC 5280
		// PrivateKeyUsagePeriod.
		g.addExtension(X509Extensions.PrivateKeyUsagePeriod, false, seq(new DERTaggedObject(false, 0,
				new DERGeneralizedTime(start)), new DERTaggedObject(false, 1, new DERGeneralizedTime(end))));
		// The first policy carries a CPS URI qualifier, whose id is 1.3.6.1.5.5.7.2.1. The second
		// has no qualifiers, which is expected to give an empty array rather than null.
		g.addExtension(X509Extensions.CertificatePolicies, false, seq(new PolicyInformation(new DERObjectIdentifier(
				"1.2.3.1"), seq(new PolicyQualifierInfo("http://cps"))), new PolicyInformation(new DERObjectIdentifier(
				"1.2.3.5"))));
		Hashtable<String, String> mappings = new Hashtable<String, String>();
		mappings.put("1.2.3.1", "1.2.3.2");
		g.addExtension(X509Extensions.PolicyMappings, false, new PolicyMappings(mappings));
		// BasicConstraints(0) marks a CA with path length 0, read back as isCA true and
		// BigInteger.ZERO.
		g.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(0));
		// Implicit tag 0 is requireExplicitPolicy (1) and tag 1 is inhibitPolicyMapping (2).
		g.addExtension(X509Extensions.PolicyConstraints, false, seq(new DERTaggedObject(false, 0, new DERInteger(1)),
				new DERTaggedObject(false, 1, new DERInteger(2))));
		Vector<KeyPurposeId> usages = new Vector<KeyPurposeId>();
		usages.add(KeyPurposeId.id_kp_serverAuth);
		usages.add(KeyPurposeId.id_kp_clientAuth);
		g.addExtension(X509Extensions.ExtendedKeyUsage, false, new ExtendedKeyUsage(usages));
		// GeneralName tag 6 is a URI. The point has no reasons and no CRL issuer, so getCRLIssuer
		// is expected to be null.
		g.addExtension(X509Extensions.CRLDistributionPoints, false, seq(new DistributionPoint(new DistributionPointName(
				DistributionPointName.FULL_NAME, new GeneralNames(new GeneralName(6, "http://crl"))), null, null)));
		byte[] cert = g.generate(keys.getPrivate()).getEncoded();

		ParseCertExtUtil p = new ParseCertExtUtil(new ParseCertUtil(cert).getExtensions());
		assertEquals("a", p.getExtAuthorityKeyId().getKeyIdentifier());
		assertEquals("ff", p.getExtAuthorityKeyId().getAuthorityCertSerialNumber());
		assertEquals("CN=CA,C=CN", p.getExtAuthorityKeyId().getAuthorityCertIssuer()[0]);
		assertEquals("1234", p.getExtSubjectKeyId());
		assertArrayEquals(new byte[] { (byte) 0xa0 }, p.getExtKeyUsage());
		assertEquals(start.getTime(), p.getExtPriKeyUsagePeriod().getNotBefore().getTime());
		assertEquals(end.getTime(), p.getExtPriKeyUsagePeriod().getNotAfter().getTime());
		PolicyInfo[] policies = p.getExtCertPolicies();
		assertEquals("1.2.3.1", policies[0].getPolicyIdentifier());
		assertEquals("1.3.6.1.5.5.7.2.1", policies[0].getPolicyQualifiers()[0].getPolicyQualifierId());
		assertEquals("1.2.3.5", policies[1].getPolicyIdentifier());
		assertEquals(0, policies[1].getPolicyQualifiers().length);
		assertEquals("1.2.3.1", p.getExtPolicyMappings()[0].getIssuerDomainPolicyId());
		assertEquals("1.2.3.2", p.getExtPolicyMappings()[0].getSubjectDomainPolicy());
		assertTrue(p.getExtBasicConstraints().isCA());
		assertEquals(BigInteger.ZERO, p.getExtBasicConstraints().getPathLenConstraint());
		assertEquals(BigInteger.valueOf(1), p.getExtPolicyConstraints().getRequireExplicitPolicy());
		assertEquals(BigInteger.valueOf(2), p.getExtPolicyConstraints().getInhibitPolicyMapping());
		String[] oids = p.getExtExtKeyUsage();
		// Sorted so the check does not depend on the order the getter returns the OIDs in.
		java.util.Arrays.sort(oids);
		assertArrayEquals(new String[] { "1.3.6.1.5.5.7.3.1", "1.3.6.1.5.5.7.3.2" }, oids);
		DistributionPointInfo dp = p.getExtCrlDistributionPoint()[0];
		assertEquals("http://crl", dp.getFullName()[0]);
		assertNull(dp.getCRLIssuer());
		// An OID that is not among the extensions gives null.
		assertNull(p.getExtSelfDefineExt("1.2.3.4"));
	}

	@Test
	public void extensionsWithOneOptionalField() throws Exception {
		KeyPair keys = Pki.keyPair();
		X509V3CertificateGenerator g = Pki.cert("CN=User,C=CN", keys.getPublic(), "CN=CA,C=CN", 2, 30);
		Date end = new Date(1300000000000L);
		// Only tag 1 is present in each extension, so the getters must leave the first field null
		// rather than shift the second into it.
		g.addExtension(X509Extensions.PrivateKeyUsagePeriod, false, seq(new DERTaggedObject(false, 1,
				new DERGeneralizedTime(end))));
		g.addExtension(X509Extensions.PolicyConstraints, false, seq(new DERTaggedObject(false, 1, new DERInteger(2))));
		ParseCertExtUtil p = new ParseCertExtUtil(new ParseCertUtil(g.generate(keys.getPrivate()).getEncoded())
				.getExtensions());
		assertNull(p.getExtPriKeyUsagePeriod().getNotBefore());
		assertEquals(end.getTime(), p.getExtPriKeyUsagePeriod().getNotAfter().getTime());
		assertNull(p.getExtPolicyConstraints().getRequireExplicitPolicy());
		assertEquals(BigInteger.valueOf(2), p.getExtPolicyConstraints().getInhibitPolicyMapping());
	}

	@Test
	public void absentExtensionGivesNullAndBadInputIsRefused() throws Exception {
		KeyPair keys = Pki.keyPair();
		X509V3CertificateGenerator g = Pki.cert("CN=User,C=CN", keys.getPublic(), "CN=CA,C=CN", 2, 30);
		// BasicConstraints(false) is read back as isCA false. KeyUsage and CertificatePolicies are
		// absent, so their getters give null.
		g.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(false));
		ParseCertExtUtil p = new ParseCertExtUtil(new ParseCertUtil(g.generate(keys.getPrivate()).getEncoded())
				.getExtensions());
		assertNull(p.getExtKeyUsage());
		assertNull(p.getExtCertPolicies());
		assertFalse(p.getExtBasicConstraints().isCA());
		try {
			// A string that is not an OID is expected to throw SecurityException rather than
			// return null.
			p.getExtSelfDefineExt("not an oid");
			fail();
		} catch (com.security.bssp.ex.SecurityException e) {
		}
	}
}
