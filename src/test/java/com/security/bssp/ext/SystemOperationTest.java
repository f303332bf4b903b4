/*
 * Drives SystemOperation's sign-and-verify flow end to end. setUp makes a CA and a user
 * certificate and stores the user key with its chain in a PKCS#12 file in a fresh temp folder.
 * Each test then signs TEXT through getSignPack and changes one field of the returned MobileData
 * to check the code verify returns. The root certificate and CRL reach SystemOperation through the
 * bssp.rootpath and bssp.crlpath system properties, which pack resets before every signing. All
 * tests share the static keys, files and SystemOperation instance, so setUp must run first.
 */
package com.security.bssp.ext;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import com.security.bssp.Pki;
import com.security.bssp.ex.SecurityException;
import com.security.bssp.util.DERToObj;

public class SystemOperationTest {

	static final String CA = "CN=Test CA,O=Security,C=CN";
	/**
	 * Mixes Chinese characters with ASCII, so the signed bytes depend on the text encoding that
	 * signing and verifying use.
	 */
	static final String TEXT = "中国人abc123ABC";

	static File dir;
	static KeyPair caKeys;
	static KeyPair userKeys;
	static X509Certificate caCert;
	static X509Certificate cert;
	static String p12;
	static String hexPub;
	static SystemOperation so = new SystemOperation();

	/**
	 * Writes content to a file in the temp folder and returns its path, which the callers pass on
	 * as a system property or a MobileData field.
	 */
	static String write(String name, byte[] content) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(content);
		out.close();
		return f.getPath();
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// createTempFile reserves a unique name; deleting that file and making a folder under the
		// same name gives a private directory.
		dir = File.createTempFile("bssp", "");
		dir.delete();
		dir.mkdir();
		caKeys = Pki.keyPair();
		userKeys = Pki.keyPair();
		caCert = Pki.cert(CA, caKeys.getPublic(), CA, 1, 30).generate(caKeys.getPrivate());
		cert = Pki.cert("CN=User,C=CN", userKeys.getPublic(), CA, 2, 30).generate(caKeys.getPrivate());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// The chain is ordered user certificate then CA. The same password guards both the entry
		// and the store, and getSignPack receives that password.
		ks.setKeyEntry("user", userKeys.getPrivate(), "11111111".toCharArray(), new Certificate[] { cert, caCert });
		FileOutputStream out = new FileOutputStream(new File(dir, "Sign.p12"));
		ks.store(out, "11111111".toCharArray());
		out.close();
		p12 = new File(dir, "Sign.p12").getPath();
		hexPub = HexStringByte.byteToHex(DERToObj.getDerFromPublicKey(userKeys.getPublic()));
	}

	private MobileData pack() throws Exception {
		// The root certificate is written as Base64 text. The CRL is raw DER and revokes only
		// serial 99, so the user certificate (serial 2) passes the revocation check.
		System.setProperty("bssp.rootpath", write("1.cer", Base64.encode(caCert.getEncoded())));
		System.setProperty("bssp.crlpath", write("CRL2.crl", Pki.crl(CA, caKeys.getPrivate(), 99).getEncoded()));
		return so.getSignPack(TEXT, p12, "11111111");
	}

	@Test
	public void signPackFromPkcs12Verifies() throws Exception {
		// 0 is the result expected when every check passes.
		assertEquals(0, so.verify(pack()));
	}

	@Test
	public void verifyReportsEachFailedCheck() throws Exception {
		KeyPair otherKeys = Pki.keyPair();
		// This CA has the same name as CA but a different key, so only a signature check can tell
		// it from the real root.
		X509Certificate otherCa = Pki.cert(CA, otherKeys.getPublic(), CA, 1, 30).generate(otherKeys.getPrivate());
		byte[] revoking = Pki.crl(CA, caKeys.getPrivate(), 2).getEncoded();

		// Each case starts from a fresh pack, so only the one changed field differs from a pack
		// that verifies.
		MobileData md = pack();
		md.setIndata("changed");
		assertEquals(-2, so.verify(md));
		md = pack();
		// The certificate is rebuilt with the same serial and key but expired yesterday; verify is
		// expected to return -5.
		md.setHexCert(HexStringByte.byteToHex(Pki.cert("CN=User,C=CN", userKeys.getPublic(), CA, 2, -1)
				.generate(caKeys.getPrivate()).getEncoded()));
		assertEquals(-5, so.verify(md));
		md = pack();
		md.setSerialNumber("3");
		assertEquals(-7, so.verify(md));
		md = pack();
		md.setIssuerDN("CN=Other CA");
		assertEquals(-8, so.verify(md));
		md = pack();
		// A wrong root is expected to give -3 whether it comes as hex in the pack or as a file
		// path.
		md.setHexRoot(HexStringByte.byteToHex(otherCa.getEncoded()));
		assertEquals(-3, so.verify(md));
		md = pack();
		md.setRootPath(write("other.cer", Base64.encode(otherCa.getEncoded())));
		assertEquals(-3, so.verify(md));
		md = pack();
		// This CRL revokes serial 2; verify is expected to give -4 from hex or from a file.
		md.setHexCRL(HexStringByte.byteToHex(revoking));
		assertEquals(-4, so.verify(md));
		md = pack();
		md.setCrlPath(write("revoking.crl", revoking));
		assertEquals(-4, so.verify(md));
		// Both a null and an empty certificate string are expected to throw with the same message,
		// not to return a code.
		for (String hexCert : new String[] { null, "" }) {
			md = pack();
			md.setHexCert(hexCert);
			try {
				so.verify(md);
				fail();
			} catch (SecurityException e) {
				assertEquals("cert or publicKey is null!", e.getMessage());
			}
		}
	}

	@Test
	public void packWithPublicKeyOnlyVerifies() throws Exception {
		// The pack holds only the public key, the signature and the data, with no certificate, and
		// it is still expected to verify.
		MobileData md = new MobileData();
		md.setHexPublicKey(hexPub);
		md.setHexSignData(pack().getHexSignData());
		md.setIndata(TEXT);
		assertEquals(0, so.verify(md));
		md.setIndata("changed");
		assertEquals(-2, so.verify(md));
	}

	@Test
	public void signFromEmAndVerifyWithEmCheck() throws Exception {
		// Saves the user's private key as 7.der in the folder that bssp.em.keydir names, where the
		// EncryptionMachine stub looks up key index 7.
		write("7.der", DERToObj.getDerFromPrivateKey(userKeys.getPrivate()));
		System.setProperty("bssp.em.keydir", dir.getPath());
		MobileData md = new MobileData();
		md.setPriIndex("7");
		md.setIndata(TEXT);
		md.setHexSignData(so.signFromEm(md));
		md.setHexCert(HexStringByte.byteToHex(cert.getEncoded()));
		md.setHexPublicKey(hexPub);
		md.setEMVerify(true);
		assertEquals(0, so.verify(md));
		// With EMVerify set, a public key that does not match the signing key is expected to give
		// -9.
		md.setHexPublicKey(HexStringByte.byteToHex(DERToObj.getDerFromPublicKey(caKeys.getPublic())));
		assertEquals(-9, so.verify(md));
		// No 8.der exists, so signing with index 8 is expected to throw SecurityException.
		md.setPriIndex("8");
		try {
			so.signFromEm(md);
			fail();
		} catch (SecurityException e) {
		}
	}

	@Test
	public void parseCertsAndReadHexPublicKey() throws Exception {
		MobileData md = so.parseHexCert(HexStringByte.byteToHex(cert.getEncoded()));
		assertEquals("2", md.getSerialNumber());
		assertTrue(md.getIssuerDN().contains("CN=Test CA"));
		md = so.parseBase64Cert(new String(Base64.encode(cert.getEncoded())));
		assertTrue(md.getSubjectDN().contains("CN=User"));
		// hexPub is two hex characters per DER byte, so 280 characters is 140 bytes.
		assertEquals(280, hexPub.length());
		assertEquals(hexPub, so.getHexPubKyFromFile(write("pub.txt", hexPub.getBytes())));
	}

	@Test
	public void openCertFromDerPkcs12AndKeyStore() throws Exception {
		assertEquals(cert, new CACrtCertTool(write("user.cer", cert.getEncoded())).getCert());
		assertEquals(cert, new CAP12CertTool(p12, "11111111").getCert());
		try {
			// A missing PKCS#12 file is expected to throw FileNotFoundException, while a wrong
			// password gives SecurityException.
			new CAP12CertTool(new File(dir, "none.p12").getPath(), "11111111");
			fail();
		} catch (FileNotFoundException e) {
		}
		try {
			new CAP12CertTool(p12, "wrong");
			fail();
		} catch (SecurityException e) {
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		ks.setCertificateEntry("ca", caCert);
		FileOutputStream out = new FileOutputStream(new File(dir, "keystore.jks"));
		ks.store(out, "changeit".toCharArray());
		out.close();
		CAKeyStoreTool tool = new CAKeyStoreTool(new File(dir, "keystore.jks").getPath(), "changeit");
		assertEquals(caCert, tool.getCert("ca"));
		// An alias that is not in the keystore gives null, not an exception.
		assertNull(tool.getCert("none"));
	}
}
