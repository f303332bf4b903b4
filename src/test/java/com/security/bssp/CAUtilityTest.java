/*
 * JUnit checks of CAUtility and of the bssp, RSAEncrypt and P7Tool calls beside it, run against
 * one CA and one user identity. The static fields are filled once by the BeforeClass method and
 * only read afterwards, so the tests may run in any order. Helpers near the end rebuild PKCS#7
 * structures by hand with Bouncy Castle to test decoding with several certificates and several
 * signers.
 */
package com.security.bssp;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import com.security.bssp.bean.CERT_INFO;
import com.security.bssp.bean.DecP7SignOutInfo;
import com.security.bssp.bean.DecP7SignedEnvOutInfo;
import com.security.bssp.bean.KeyPairInfo;
import com.security.bssp.bean.RSAKeyPair;
import com.security.bssp.ex.CrypException;
import com.security.bssp.ex.SecurityException;
import com.security.bssp.util.DERToObj;
import com.security.bssp.util.P7Tool;
import com.security.bssp.util.RSAEncrypt;

public class CAUtilityTest {

	static final String CA = "CN=Test CA,O=Security,C=CN";
	static final String USER = "CN=User,O=Security,C=CN";
	/**
	 * getBytes uses the default charset, so the byte length of DATA varies with it. It must stay
	 * within the 117 bytes that PKCS#1 padding leaves in a 1024-bit RSA block.
	 */
	static final byte[] DATA = "签名数据, data!".getBytes();
	/**
	 * 200 'x' characters: new char[200] is all NUL, and each NUL is replaced.
	 */
	static final String LONG_EXT = new String(new char[200]).replace('\0', 'x');

	static KeyPair caKeys;
	static RSAKeyPair user;
	static byte[] pri;
	static byte[] pub;
	static X509Certificate caCert;
	static byte[] cert;

	@BeforeClass
	public static void setUp() throws Exception {
		// Built once for all tests: a self-signed CA certificate, a user key pair from CAUtility,
		// and a CA-signed user certificate with serial 2. The user certificate carries two custom
		// IA5String extensions, one short and one 200 characters long.
		caKeys = Pki.keyPair();
		caCert = Pki.cert(CA, caKeys.getPublic(), CA, 1, 30).generate(caKeys.getPrivate());
		user = CAUtility.generateRSAKeyPair(1024);
		pri = user.getPrikeyDERString();
		pub = user.getPubkeyDERString();
		org.bouncycastle.x509.X509V3CertificateGenerator g = Pki.cert(USER, user.getPubkey(), CA, 2, 30);
		g.addExtension(new DERObjectIdentifier("1.2.3.4"), false, new DERIA5String("self defined"));
		g.addExtension(new DERObjectIdentifier("1.2.3.6"), false, new DERIA5String(LONG_EXT));
		cert = g.generate(caKeys.getPrivate()).getEncoded();
	}

	@Test
	public void generateRSAKeyPairGivesPairedDerKeys() throws Exception {
		RSAKeyPair old = bssp.generateRSAKeyPair(1024);
		KeyPairInfo info = RSAEncrypt.genRSAKey(1024);
		byte[][][] pairs = { { pri, pub }, { old.getPrikeyDERString(), old.getPubkeyDERString() },
				{ info.getPrikey(), info.getPubkey() } };
		// Three key sources get the same check: the DER private key must produce a signature that
		// its DER public key accepts under id 259.
		for (byte[][] pair : pairs) {
			assertEquals(0, CAUtility.verify(259, pair[1], DATA, CAUtility.sign(259, pair[0], DATA)));
		}
		try {
			// A 100-bit key size must be refused.
			CAUtility.generateRSAKeyPair(100);
			fail();
		} catch (CrypException e) {
			assertEquals(-2147483642, e.getCode());
		}
	}

	@Test
	public void digestOfBytesAndFile() throws Exception {
		// 1027 is 0x403 and 1029 is 0x405, so the results are compared with SHA-1 and SHA-384
		// straight from the JDK.
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(DATA), CAUtility.digest(DATA, 1027));
		File f = File.createTempFile("digest", ".txt");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(DATA);
		out.close();
		assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(DATA), CAUtility.digest(f.getPath(), 1029));
	}

	@Test
	public void digestRefusesUnknownIdNullAndMissingFile() {
		// 0x400 and 0x406 are the neighbours of the first and last ids in DigestBase's table. Null
		// data and a missing file must also end in CrypException.
		Object[][] calls = { { DATA, 0x400 }, { DATA, 0x406 }, { null, 1027 }, { "no/such/file", 1027 } };
		for (Object[] c : calls) {
			try {
				if (c[0] instanceof String) {
					CAUtility.digest((String) c[0], (Integer) c[1]);
				} else {
					CAUtility.digest((byte[]) c[0], (Integer) c[1]);
				}
				fail();
			} catch (CrypException e) {
			}
		}
	}

	@Test
	public void randomStrings() throws Exception {
		// Each pattern fixes both the character class and the exact length; ASCII here means
		// printable 0x20 to 0x7e.
		assertTrue(CAUtility.generateRandomAscii(20).matches("[\\x20-\\x7e]{20}"));
		assertTrue(CAUtility.generateRandomNumeric(20).matches("[0-9]{20}"));
		assertTrue(CAUtility.generateRandomAlphabetic(20).matches("[a-zA-Z]{20}"));
		assertTrue(CAUtility.generateRandomAlphanumeric(20).matches("[a-zA-Z0-9]{20}"));
		try {
			CAUtility.generateRandomNumeric(0);
			fail();
		} catch (SecurityException e) {
		}
	}

	@Test
	public void signAndVerifyWithEachAlgorithm() throws Exception {
		byte[] changed = "changed".getBytes();
		// Each of ids 257 to 259 is checked for a good match and a changed text. The same ids are
		// also checked with Base64 keys and signature, so CAUtility must accept both raw DER and
		// Base64 input.
		for (int alg = 257; alg <= 259; alg++) {
			byte[] signed = CAUtility.sign(alg, pri, DATA);
			assertEquals(0, CAUtility.verify(alg, pub, DATA, signed));
			assertEquals(-1, CAUtility.verify(alg, pub, changed, signed));
			signed = CAUtility.sign(alg, Base64.encode(pri), DATA);
			assertEquals(0, CAUtility.verify(alg, Base64.encode(pub), DATA, Base64.encode(signed)));
		}
		// The bssp methods take 0x102 and 0x103, which equal 258 and 259.
		for (int alg = 0x102; alg <= 0x103; alg++) {
			byte[] signed = bssp.Sign(alg, pri, DATA);
			assertEquals(0, bssp.Verify(alg, pub, DATA, signed));
			assertEquals(-1, bssp.Verify(alg, pub, changed, signed));
		}
	}

	@Test
	public void signAndVerifyRefuseNullKeyUnknownAlgorithmAndWrongKey() throws Exception {
		try {
			CAUtility.sign(259, null, DATA);
			fail();
		} catch (CrypException e) {
			// Exact message texts are asserted, so rewording them breaks this test.
			assertEquals("Sign failed! Key cann't be null!", e.getMessage());
		}
		try {
			CAUtility.sign(260, pri, DATA);
			fail();
		} catch (CrypException e) {
			assertEquals(-2147483643, e.getCode());
		}
		try {
			CAUtility.verify(259, pub, DATA, null);
			fail();
		} catch (CrypException e) {
			assertEquals("Verify failed! The signed data cann't be null!", e.getMessage());
		}
		// A public key from another pair gives -1 rather than an exception.
		byte[] other = CAUtility.generateRSAKeyPair(1024).getPubkeyDERString();
		assertEquals(-1, CAUtility.verify(259, other, DATA, CAUtility.sign(259, pri, DATA)));
	}

	@Test
	public void verifyWithCert() throws Exception {
		byte[] signed = CAUtility.sign(259, pri, DATA);
		assertEquals(0, CAUtility.verifyWithCert(259, cert, DATA, signed));
		assertEquals(-1, CAUtility.verifyWithCert(259, cert, "changed".getBytes(), signed));
		assertEquals(0, bssp.VerifyWithCert(0x103, cert, DATA, signed));
		// bssp.VerifyWithCert reports a mismatch as 1, unlike the -1 from CAUtility.
		assertEquals(1, bssp.VerifyWithCert(0x103, cert, "changed".getBytes(), signed));
	}

	@Test
	public void rsaCryption() throws Exception {
		byte[] enc = CAUtility.cryption(1, pub, true, DATA);
		assertArrayEquals(DATA, CAUtility.cryption(1, pri, false, enc));
		// The second round trip uses a full 128-byte block, the size of a 1024-bit modulus.
		byte[] block = new byte[128];
		// The leading zero byte keeps the block's value below any 1024-bit modulus, and all 128
		// bytes, zero included, must come back.
		System.arraycopy(DATA, 0, block, 1, DATA.length);
		assertArrayEquals(block, CAUtility.cryption(2, pri, false, CAUtility.cryption(2, pub, true, block)));
		assertArrayEquals(DATA, bssp.Cryption(0, pri, false, bssp.Cryption(0, pub, true, DATA)));
		try {
			// Decrypting with an unrelated private key must fail rather than return other bytes.
			CAUtility.cryption(1, CAUtility.generateRSAKeyPair(1024).getPrikeyDERString(), false, enc);
			fail();
		} catch (CrypException e) {
			assertEquals(-2147483640, e.getCode());
		}
	}

	@Test
	public void symCryptoRoundTripsForEveryId() throws Exception {
		byte[] key24 = "0123456789abcdefghijklmn".getBytes();
		byte[] key8 = "01234567".getBytes();
		byte[] iv = "abcdefgh".getBytes();
		byte[] data = "sixteen bytes!!!".getBytes();
		// data is 16 bytes, a multiple of the 8-byte DES block. Ids 1313 and up, and 1282, take
		// the 24-byte key, the rest the 8-byte one, and every id gets the same iv.
		int[] ids = { 1281, 1282, 1283, 1284, 1297, 1298, 1299, 1313, 1314, 1315 };
		for (int id : ids) {
			byte[] key = id >= 1313 || id == 1282 ? key24 : key8;
			byte[] enc = CAUtility.symCrypto(id, key, true, data, iv);
			assertFalse(Arrays.equals(data, enc));
			assertArrayEquals("id " + id, data, CAUtility.symCrypto(id, key, false, enc, iv));
		}
		try {
			CAUtility.symCrypto(1285, key8, true, data, iv);
			fail();
		} catch (CrypException e) {
			assertEquals(-2147483643, e.getCode());
		}
		try {
			// Seven bytes is not a multiple of 8, and this id with no iv must reject it with
			// -2147483640.
			CAUtility.symCrypto(1297, key8, true, "seven..".getBytes(), null);
			fail();
		} catch (CrypException e) {
			assertEquals(-2147483640, e.getCode());
		}
	}

	@Test
	public void verifyCertAgainstCaAndChain() throws Exception {
		KeyPair subKeys = Pki.keyPair();
		String sub = "CN=Sub CA,O=Security,C=CN";
		X509Certificate subCert = Pki.cert(sub, subKeys.getPublic(), CA, 3, 30).generate(caKeys.getPrivate());
		byte[] leaf = Pki.cert(USER, user.getPubkey(), sub, 4, 30).generate(subKeys.getPrivate()).getEncoded();
		// The chain holds the CA and sub-CA certificates as a PKCS7 cert path. verifyCert must
		// find the leaf's issuer inside a chain as well as accept a single CA certificate.
		byte[] chain = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(caCert, subCert))
				.getEncoded("PKCS7");

		assertEquals(0, CAUtility.verifyCert(cert, caCert.getEncoded()));
		assertEquals(0, CAUtility.verifyCert(leaf, chain));
		assertEquals(0, bssp.VerifyCert(cert, caCert.getEncoded()));
		assertEquals(0, bssp.VerifyCert(leaf, chain));

		// forged reuses the CA name but is self-signed with the sub-CA key, so the user
		// certificate's signature cannot check against it. bssp answers 1, while CAUtility throws
		// -2147450875.
		byte[] forged = Pki.cert(CA, subKeys.getPublic(), CA, 5, 30).generate(subKeys.getPrivate()).getEncoded();
		assertEquals(1, bssp.VerifyCert(cert, forged));
		try {
			CAUtility.verifyCert(cert, forged);
			fail();
		} catch (CrypException e) {
			assertEquals(-2147450875, e.getCode());
		}
	}

	@Test
	public void verifyCertificateByCrl() throws Exception {
		// The CRL is built with 2, the user certificate's serial. The test expects that
		// certificate to fail and the CA certificate, serial 1, to pass.
		byte[] crl = Pki.crl(CA, caKeys.getPrivate(), 2).getEncoded();
		assertFalse(CAUtility.verifyCertificateByCrl(cert, crl));
		assertTrue(CAUtility.verifyCertificateByCrl(caCert.getEncoded(), crl));
	}

	@Test
	public void sealAndOpenEnvelop() throws Exception {
		// Each of ids 513 and 514 seals with a certificate or a DER public key and opens with the
		// DER private key.
		for (int alg = 513; alg <= 514; alg++) {
			assertArrayEquals(DATA, CAUtility.openEnvelop(alg, pri, CAUtility.sealEnvelopWithCert(alg, cert, DATA)));
			assertArrayEquals(DATA, CAUtility.openEnvelop(alg, pri, CAUtility.sealEnvelop(alg, pub, DATA)));
			assertArrayEquals(DATA, bssp.OpenEnvelop(alg, pri, bssp.SealEnvelopWithCert(alg, cert, DATA)));
		}
		try {
			CAUtility.openEnvelop(513, CAUtility.generateRSAKeyPair(1024).getPrikeyDERString(),
					CAUtility.sealEnvelop(513, pub, DATA));
			fail();
		} catch (CrypException e) {
			assertEquals(-2147483640, e.getCode());
		}
	}

	@Test
	public void getCertInfo() throws Exception {
		// Base64 input is accepted here, and serial 2 comes back as "2" through toString(16).
		CERT_INFO info = CAUtility.getCertInfo(Base64.encode(cert));
		assertEquals("2", info.getSerialNumber());
		assertTrue(info.getIssuerDN().contains("CN=Test CA"));
		assertEquals(user.getPubkey(), info.getPublicKey());
		assertEquals(info.getSubjectDN(), bssp.GetCertInfo(cert).getSubjectDN());
		assertTrue(info.getSubjectDN().contains("CN=User"));
		try {
			// DATA is not a certificate, so parsing must fail.
			CAUtility.getCertInfo(DATA);
			fail();
		} catch (CrypException e) {
		}
	}

	@Test
	public void getCertExtInfoString() throws Exception {
		// Extension values come back as text, and an absent OID gives null. The 200-character
		// value needs a long-form DER length, being over 127 bytes.
		assertEquals("self defined", new String(CAUtility.getCertExtInfoString(cert, "1.2.3.4")));
		assertNull(CAUtility.getCertExtInfoString(cert, "1.2.3.5"));
		assertEquals(LONG_EXT, new String(CAUtility.getCertExtInfoString(cert, "1.2.3.6")));
	}

	@Test
	public void macWithEachIdAndBase64() throws Exception {
		// Ids 1537 to 1541 must give these lengths in order; for example, 1539 gives 32 bytes.
		// Each mac repeats for the same key and changes with the key.
		int[] lengths = { 16, 20, 32, 48, 64 };
		for (int i = 0; i < lengths.length; i++) {
			byte[] mac = CAUtility.mac(1537 + i, "key", DATA);
			assertEquals(lengths[i], mac.length);
			assertArrayEquals(mac, CAUtility.mac(1537 + i, "key", DATA));
			assertFalse(Arrays.equals(mac, CAUtility.mac(1537 + i, "other", DATA)));
		}
		try {
			// 1542, one past the last id, must be refused.
			CAUtility.mac(1542, "key", DATA);
			fail();
		} catch (SecurityException e) {
		}
		assertArrayEquals(DATA, CAUtility.base64Decode(CAUtility.base64Encode(DATA)));
	}

	/** A set kept in the given order. */
	private static BERSet set(DEREncodable... items) {
		// A DERSet would sort its elements by encoding, so BERSet is used to put a chosen signer
		// info or certificate first.
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (DEREncodable item : items) {
			v.add(item);
		}
		return new BERSet(v);
	}

	/** The signer info of a PKCS#7 signature over data. */
	private static DEREncodable signerInfo(byte[] data) throws Exception {
		// Signs data with id 259 and takes the first signer info out of the resulting SignedData.
		return SignedData.getInstance(DERToObj.getASN1Sequence(CAUtility.PKCS7Signature(259, pri, data, cert)))
				.getSignerInfos().getObjectAt(0);
	}

	/** The signer's certificate followed by the CA's. */
	private static BERSet twoCerts() throws Exception {
		return set(DERToObj.getASN1Sequence(cert), DERToObj.getASN1Sequence(caCert.getEncoded()));
	}

	@Test
	public void pkcs7SignAndDecode() throws Exception {
		for (int alg = 258; alg <= 259; alg++) {
			DecP7SignOutInfo info = CAUtility.decodeSign(CAUtility.PKCS7Signature(alg, pri, DATA, cert));
			assertTrue(info.isFlag());
			assertArrayEquals(DATA, info.getData());
			assertEquals(alg, info.getSignAlgorithms());
			assertArrayEquals(cert, info.getSignCertificate());
		}
		try {
			// Only 258 and 259 pass PKCS7Signature here; 257 must throw.
			CAUtility.PKCS7Signature(257, pri, DATA, cert);
			fail();
		} catch (SecurityException e) {
		}
		// Rebuilds the SignedData with two certificates and a chosen signer-info set and keeps the
		// rest. This tests how decodeSign finds the signer's certificate and judges several
		// signers.
		SignedData sd = SignedData.getInstance(DERToObj.getASN1Sequence(CAUtility.PKCS7Signature(259, pri, DATA, cert)));
		DecP7SignOutInfo info = CAUtility.decodeSign(new SignedData(sd.getVersion(), sd.getDigestAlgorithms(),
				sd.getContentInfo(), twoCerts(), null, set(signerInfo(DATA))).getDEREncoded());
		assertTrue(info.isFlag());
		assertArrayEquals(cert, info.getSignCertificate());
		// A first signer info over other data makes the whole result false, even though the second
		// one matches.
		info = CAUtility.decodeSign(new SignedData(sd.getVersion(), sd.getDigestAlgorithms(), sd.getContentInfo(),
				twoCerts(), null, set(signerInfo("changed".getBytes()), signerInfo(DATA))).getDEREncoded());
		assertFalse(info.isFlag());
	}

	@Test
	public void pkcs7Envelopes() throws Exception {
		RSAKeyPair other = CAUtility.generateRSAKeyPair(1024);
		byte[] otherCert = Pki.cert("CN=Other,C=CN", other.getPubkey(), CA, 6, 30).generate(caKeys.getPrivate())
				.getEncoded();
		// Every envelope here uses id 1314, while 1298 must be refused below.
		byte[] env = CAUtility.encodeEnvelopedData(cert, 1314, DATA);
		assertArrayEquals(DATA, CAUtility.openEnvelopPkcs7(env, pri, cert));
		List<byte[]> certs = new ArrayList<byte[]>();
		// The list mixes a Base64 certificate and a raw DER one, and the second recipient can
		// still open the envelope with its own key.
		certs.add(Base64.encode(cert));
		certs.add(otherCert);
		env = CAUtility.encodeEnvelopWithEncCerts(certs, 1314, DATA);
		assertArrayEquals(DATA, CAUtility.openEnvelopPkcs7(env, other.getPrikeyDERString(), otherCert));
		try {
			CAUtility.encodeEnvelopedData(cert, 1298, DATA);
			fail();
		} catch (SecurityException e) {
		}

		// Signed envelopes are opened with P7Tool directly, which takes a PrivateKey object rather
		// than DER bytes.
		byte[] signedEnv = CAUtility.encodeSignedEnvelopWithEncCert(pri, cert, 259, otherCert, 1314, DATA);
		DecP7SignedEnvOutInfo out = P7Tool.decodeSignedEnvelop(signedEnv,
				DERToObj.getPrivateKeyFromDer(other.getPrikeyDERString()), otherCert);
		assertArrayEquals(DATA, out.getData());
		assertTrue(out.isFlag());
		// The first entry becomes raw DER, and this time the signer itself, as a recipient, opens
		// the envelope.
		certs.set(0, cert);
		signedEnv = CAUtility.encodeSignedEnvelopWithEncCerts(pri, cert, 258, certs, 1314, DATA);
		out = P7Tool.decodeSignedEnvelop(signedEnv, DERToObj.getPrivateKeyFromDer(pri), cert);
		assertArrayEquals(DATA, out.getData());
		assertEquals(258, out.getDigestAlgorithms());
		try {
			// DATA in place of the signer certificate must be refused.
			CAUtility.encodeSignedEnvelopWithEncCert(pri, DATA, 259, otherCert, 1314, DATA);
			fail();
		} catch (SecurityException e) {
		}

		// Keeps the first four elements of a real signed envelope, then appends a two-certificate
		// set and a chosen signer-info set to build variants by hand.
		ASN1Sequence parts = DERToObj.getASN1Sequence(CAUtility.encodeSignedEnvelopWithEncCert(pri, cert, 259,
				otherCert, 1314, DATA));
		DEREncodable[][] signers = { { signerInfo(DATA) }, { signerInfo("changed".getBytes()), signerInfo(DATA) } };
		for (DEREncodable[] signerInfos : signers) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			for (int i = 0; i < 4; i++) {
				v.add(parts.getObjectAt(i));
			}
			v.add(twoCerts());
			v.add(set(signerInfos));
			out = P7Tool.decodeSignedEnvelop(new DERSequence(v).getDEREncoded(),
					DERToObj.getPrivateKeyFromDer(other.getPrikeyDERString()), otherCert);
			// Only the single matching signer gives true, and the signer certificate is still
			// found among the two.
			assertEquals(signerInfos.length == 1, out.isFlag());
			assertArrayEquals(cert, out.getSignCertificate());
		}
	}
}
