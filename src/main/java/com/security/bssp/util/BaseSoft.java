/*
 * Static RSA helpers built on Bouncy Castle. They generate random bytes, encrypt and decrypt one
 * PKCS#1 v1.5 block with keys held in an RSAKey as DER sequences, check signatures against a
 * certificate or a bare public key, and validate a user certificate against a CA certificate taken
 * from a second input. Each crypto method parses its key bytes with ASN1InputStream, builds the
 * key parameters and runs a single operation, so no state is shared between calls. VerifySignature
 * and VerifyCert report outcomes as int codes, while encrypt, decrypt and verify throw.
 */
package com.security.bssp.util;

import com.security.bssp.ex.CryptionException;
import com.security.bssp.key.KeyData;
import com.security.bssp.key.RSAKey;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.jce.provider.JDKDigestSignature;
import org.bouncycastle.util.encoders.Base64;

public class BaseSoft {
	// 获取随机字符串_16字节
	public static byte[] creatRandomKey1() {
		// The result is the 16-byte MD5 of 100 fresh random bytes. Digest.digestWithMD5 catches
		// its own errors and returns null, so a provider failure makes this method return null and
		// the preset array is never returned.
		byte[] randomkey = new byte[16];
		byte[] randomBytes = new byte[100];
		SecureRandom rd = new SecureRandom();
		rd.nextBytes(randomBytes);
		try {
			randomkey = Digest.digestWithMD5(randomBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return randomkey;
	}

	// 获取随机字符串_100字节
	public static byte[] creatRandomKey() {
		// Returns the 100 random bytes directly, with no hashing step, unlike creatRandomKey1.
		byte[] randomkey = new byte[100];
		SecureRandom rd = new SecureRandom();
		rd.nextBytes(randomkey);
		return randomkey;
	}

	// 使用非对称密钥加密数据
	public static byte[] encrypt(String halg, KeyData key, byte[] data)
			throws Exception {
		// Only the exact, case-sensitive string "RSAPubKey" passes; a null halg throws
		// NullPointerException instead of CryptionException.
		if (!halg.equals("RSAPubKey")) {
			throw new CryptionException(2006, "wrong alg or key type not adopt"
					+ " to the alg");
		}
		if (!(key instanceof RSAKey && ((RSAKey) key).getPublickey() != null)) {
			throw new CryptionException(2006, "wrong alg or key type not adopt"
					+ " to the alg");
		}
		// The public key bytes must be a PKCS#1 RSAPublicKey SEQUENCE whose elements 0 and 1 are
		// the modulus and the public exponent, not a SubjectPublicKeyInfo wrapper; any other
		// top-level type fails the cast.
		byte[] publicKey = ((RSAKey) key).getPublickey();
		ByteArrayInputStream bai = new ByteArrayInputStream(publicKey);
		ASN1Sequence rsa = (ASN1Sequence) new ASN1InputStream(bai)
				.readObject();// SEQUENCE
		bai.close();
		bai = null;
		BigInteger modulus = DERInteger.getInstance(rsa.getObjectAt(0))
				.getValue();
		BigInteger pubExponent = DERInteger.getInstance(rsa.getObjectAt(1))
				.getValue();

		RSAKeyParameters rsaParams = new RSAKeyParameters(false, modulus,
				pubExponent);

		RSAEngine e = new RSAEngine();
		AsymmetricBlockCipher rsa1 = new PKCS1Encoding(e);
		// init(true, ...) selects encryption, and PKCS1Encoding adds type 2 padding. The input can
		// therefore be at most the modulus length minus 11 bytes, for example 117 bytes for a
		// 1024-bit key; longer data makes processBlock throw.
		rsa1.init(true, rsaParams);

		return rsa1.processBlock(data, 0, data.length);
	}

	// 使用非对称密钥解密数据
	public static byte[] decrypt(String halg, KeyData key, byte[] data)
			throws Exception {
		if (!halg.equals("RSAPriKey")) {
			throw new CryptionException(2006, "wrong alg or key type not adopt"
					+ " to the alg");
		}
		if (!(key instanceof RSAKey && ((RSAKey) key).getPrivatekey() != null)) {
			throw new CryptionException(2006, "wrong alg or key type not adopt"
					+ " to the alg");
		}
		// Expects a PKCS#1 RSAPrivateKey SEQUENCE: element 0 is the version and is skipped, and
		// elements 1 to 8 are modulus, public exponent, private exponent, the two primes and the
		// three CRT values.
		byte[] privateKey = ((RSAKey) key).getPrivatekey();
		ByteArrayInputStream bai = new ByteArrayInputStream(privateKey);
		ASN1Sequence rsa = (ASN1Sequence) new ASN1InputStream(bai)
				.readObject();// SEQUENCE
		BigInteger modulus = DERInteger.getInstance(rsa.getObjectAt(1))
				.getValue();
		BigInteger publicExponent = DERInteger.getInstance(rsa.getObjectAt(2))
				.getValue();
		BigInteger privateExponent = DERInteger.getInstance(rsa.getObjectAt(3))
				.getValue();
		BigInteger prime1 = DERInteger.getInstance(rsa.getObjectAt(4))
				.getValue();
		BigInteger prime2 = DERInteger.getInstance(rsa.getObjectAt(5))
				.getValue();
		BigInteger exponent1 = DERInteger.getInstance(rsa.getObjectAt(6))
				.getValue();
		BigInteger exponent2 = DERInteger.getInstance(rsa.getObjectAt(7))
				.getValue();
		BigInteger coefficient = DERInteger.getInstance(rsa.getObjectAt(8))
				.getValue();
		bai.close();
		bai = null;

		// 私钥指数由公钥指数和两个素数重新计算
		BigInteger exp = publicExponent
				.modInverse(prime1.subtract(BigInteger.ONE).multiply(prime2.subtract(BigInteger.ONE)));

		RSAPrivateCrtKeyParameters par = new RSAPrivateCrtKeyParameters(
				modulus, publicExponent, exp, prime1, prime2, exponent1,
				exponent2, coefficient);

		RSAEngine e = new RSAEngine();
		AsymmetricBlockCipher ab = new PKCS1Encoding(e);

		// init(false, ...) selects decryption, and PKCS1Encoding strips the padding. Input must be
		// a single ciphertext block, such as the output of encrypt, and processBlock throws if the
		// padding does not decode.
		ab.init(false, par);

		return ab.processBlock(data, 0, data.length);
	}

	// 验证签名
	public static int VerifySignature(byte[] cipherdata, byte[] indata,
			byte der[], int algid) {
		// der must hold one X.509 certificate; only its public key is used, and its dates and
		// issuer are not checked here. Returns 0 when the signature matches, 1 when it does not, 4
		// for an unsupported algid and 5 for any exception, such as an unparseable certificate.
		ByteArrayInputStream certByteStream = new ByteArrayInputStream(der);
		PublicKey pubKey;
		boolean ciphertag = false;
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory
					.getInstance("X.509")
					.generateCertificate(certByteStream);
			pubKey = cert.getPublicKey();
			certByteStream.close();
			certByteStream = null;

			// algid 2 selects MD5withRSA and 1 selects SHA1withRSA. This numbering differs from
			// Digest.digest, where 1 is MD2, 2 is MD5 and 3 is SHA-1.
			if (algid == 2) {
				JDKDigestSignature.MD5WithRSAEncryption mj = new JDKDigestSignature.MD5WithRSAEncryption();
				mj.initVerify(pubKey);
				mj.update(indata);
				ciphertag = mj.verify(cipherdata);

			} else if (algid == 1) {
				JDKDigestSignature.SHA1WithRSAEncryption sj = new JDKDigestSignature.SHA1WithRSAEncryption();
				sj.initVerify(pubKey);
				sj.update(indata);
				ciphertag = sj.verify(cipherdata);
			} else
				return 4;
			if (ciphertag) {
				return 0;
			} else
				return 1;
		} catch (Exception e) {
			// The stream is still open here only if parsing failed before it was nulled; after
			// closing, control falls through to return 5.
			try {
				if (certByteStream != null) {
					certByteStream.close();
					certByteStream = null;
				}
			} catch (Exception ex) {
			}
			e.printStackTrace();
		}
		return 5;
	}

	// 验证ASCII格式签名
	public static boolean verify(String halg, byte[] pubkey, byte[] data,
			byte[] signature) throws Exception {
		boolean ciphertag = false;
		// pubkey must be the bare PKCS#1 SEQUENCE of modulus and exponent, the same layout encrypt
		// reads and DERToObj.getDerFromPublicKey produces.
		ByteArrayInputStream bai = new ByteArrayInputStream(pubkey);
		ASN1Sequence sq = (ASN1Sequence) new ASN1InputStream(bai).readObject();
		bai.close();
		bai = null;
		BigInteger modulus = DERInteger.getInstance(sq.getObjectAt(0))
				.getValue();
		BigInteger exponent = DERInteger.getInstance(sq.getObjectAt(1))
				.getValue();
		RSAPublicKeySpec puk = new RSAPublicKeySpec(modulus, exponent);
		KeyFactory fact = KeyFactory.getInstance("RSA");
		PublicKey pubKey = fact.generatePublic(puk);
		// Base64 decode
		byte[] res = MiscTools.checkPEM(signature);
		// When MiscTools.checkPEM returns non-null, that result is Base64-decoded into the raw
		// signature; when it returns null, signature is used unchanged.
		if (res != null) {
			signature = Base64.decode(res);
		}

		// Algorithm names match case-sensitively in upper case; any other name throws
		// CryptionException before verification starts.
		if (halg.equals("MD5WITHRSA")) {
			JDKDigestSignature.MD5WithRSAEncryption mj = new JDKDigestSignature.MD5WithRSAEncryption();

			mj.initVerify(pubKey);
			mj.update(data);
			ciphertag = mj.verify(signature);
		} else if (halg.equals("SHA1WITHRSA")) {
			JDKDigestSignature.SHA1WithRSAEncryption sj = new JDKDigestSignature.SHA1WithRSAEncryption();
			sj.initVerify(pubKey);
			sj.update(data);
			ciphertag = sj.verify(signature);
		} else {
			throw new CryptionException(4,
					"wrong sign algorithm or key type not match");
		}
		return ciphertag;
	}

	// 获取P7b证书和证书链的验证结果
	public static int VerifyCert(byte[] cert, byte[] chain) {
		// Both inputs may come as text or DER; each is Base64-decoded only when MiscTools.checkPEM
		// returns non-null. Return codes: 0 valid, 1 bad signature, 2 outside the validity period,
		// 3 issuer differs from the CA subject, 5 factory or unexpected error, 6 no CA certificate
		// found in chain, 7 user certificate unparseable.
		byte[] res = MiscTools.checkPEM(cert);
		if (res != null) {
			cert = Base64.decode(res);
		}

		res = MiscTools.checkPEM(chain);
		if (res != null) {
			chain = Base64.decode(res);
		}

		ByteArrayInputStream Certstream = new ByteArrayInputStream(cert);
		CertificateFactory cf = null;
		PublicKey caKey = null;
		X509Certificate usercert = null;
		X509Certificate cacert = null;
		boolean resFlag = false; // 标志变量，代表是否是单证书验证形式
		boolean chainFlag = false; // 标志变量，代表是否是p7b的证书链验证形式
		try {
			// X509证书工厂类，以后大多数的操作都需要它
			cf = CertificateFactory.getInstance("X.509");
		} catch (Exception e) {
			e.printStackTrace();
			return 5;
		}
		try {
			usercert = (X509Certificate) cf.generateCertificate(Certstream);
			Certstream.close();
			Certstream = null;
		} catch (Exception e1) {
			try {
				if (Certstream != null) {
					Certstream.close();
					Certstream = null;
				}
			} catch (Exception e) {
			}
			return 7;
		}
		// 单证书验证形式：只要能从入参的第二个证书实例化一个证书即可（流程3）
		try {
			Certstream = new ByteArrayInputStream(chain);
			cacert = (X509Certificate) cf.generateCertificate(Certstream);
			caKey = cacert.getPublicKey();
			resFlag = true;
			Certstream.close();
			Certstream = null;
		} catch (Exception e) {
			// A parse failure here is expected when chain is a bundle, and it is swallowed so that
			// the PKCS#7 and sequence formats are tried next.
			try {
				if (Certstream != null) {
					Certstream.close();
					Certstream = null;
				}
			} catch (Exception ex) {
			}
		}

		// 如果单证书验证失败，假设第一种可能：p7b的证书链形式（流程2）
		if (resFlag == false) {
			/* 将输入的p7b证书解析成证书链数组 */
			X509Certificate[] chainCert = null;
			try {
				// 解析p7b结构，取出其中的证书集合
				Certstream = new ByteArrayInputStream(chain);
				ASN1Sequence cs = (ASN1Sequence) new ASN1InputStream(Certstream)
						.readObject();
				ContentInfo sd = new ContentInfo(cs);
				SignedData sig = SignedData.getInstance(sd.getContent());
				// Any exception from here on leaves chainFlag false so that the plain sequence
				// format is tried. An empty certificate set leads there too: certsnum is 0, the
				// loops do nothing, and chainCert[0] throws.
				ASN1Set certSet = sig.getCertificates();
				Certstream.close();
				Certstream = null;
				int certsnum = certSet.size();
				chainCert = new X509Certificate[certsnum];
				// 提取证书
				for (int i = 0; i < certsnum; i++) {
					// Wrapping the element in a DERBitString and taking getBytes() gives that
					// certificate's DER encoding, which CertificateFactory can parse.
					DERBitString localDERBitString = new DERBitString(
							certSet.getObjectAt(i));
					Certstream = new ByteArrayInputStream(
							localDERBitString.getBytes());
					chainCert[i] = (X509Certificate) cf
							.generateCertificate(Certstream);
					Certstream.close();
					Certstream = null;
				}
				// 找出不是链中任何证书颁发者的证书
				int i = 0, j = 0;
				// cacertIndex是CA证书的所在位置
				int cacertIndex = 0;
				for (i = 0; i < chainCert.length; i++) {
					for (j = 0; j < chainCert.length; j++) {
						if (chainCert[i].getSubjectDN().equals(
								chainCert[j].getIssuerDN()))
							// break只退出内循环，继续外循环
							break;
						if (j == chainCert.length - 1)
							cacertIndex = i;
					}
				}

				// This certificate's key is what usercert.verify checks against below, and its
				// subject must equal the user certificate's issuer.
				cacert = chainCert[cacertIndex];
				caKey = cacert.getPublicKey();
				chainFlag = true;
			} catch (Exception e1) {
				try {
					if (Certstream != null) {
						Certstream.close();
						Certstream = null;
					}
				} catch (Exception e) {
				}
			}
		}
		/*
		 * 如果单证书验证和p7b的证书链验证形式都失败了，假设第二种可能：证书序列形式的证书链（流程1）
		 */

		if ((resFlag == false) && (chainFlag == false)) {
			/* 将输入的证书序列解析成证书链数组 */
			X509Certificate[] chainCert = null;
			try {
				// Third format: chain is a plain DER SEQUENCE of certificates, and the CA is
				// picked by the same rule. If this also fails, cacert stays null and the method
				// returns 6.
				Certstream = new ByteArrayInputStream(chain);
				ASN1Sequence cs = (ASN1Sequence) new ASN1InputStream(Certstream)
						.readObject();
				Certstream.close();
				Certstream = null;
				int certsnum = cs.size();
				chainCert = new X509Certificate[certsnum];
				// 提取证书
				for (int i = 0; i < certsnum; i++) {
					DERBitString localDERBitString = new DERBitString(
							cs.getObjectAt(i));
					Certstream = new ByteArrayInputStream(
							localDERBitString.getBytes());
					chainCert[i] = (X509Certificate) cf
							.generateCertificate(Certstream);
					Certstream.close();
					Certstream = null;
				}
				// 找出不是链中任何证书颁发者的证书
				int i = 0, j = 0;
				// cacertIndex是CA证书的所在位置
				int cacertIndex = 0;
				for (i = 0; i < chainCert.length; i++) {
					for (j = 0; j < chainCert.length; j++) {
						if (chainCert[i].getSubjectDN().equals(
								chainCert[j].getIssuerDN()))
							// break只退出内循环，继续外循环
							break;
						if (j == chainCert.length - 1)
							cacertIndex = i;
					}
				}
				cacert = chainCert[cacertIndex];
				caKey = cacert.getPublicKey();
			} catch (Exception e) {
				try {
					if (Certstream != null) {
						Certstream.close();
						Certstream = null;
					}
				} catch (Exception ex) {
				}
			}
		}

		/**************** 所有参数都处理完毕，我们已经获得了用户证书和CA证书(是CA证书中的公钥) *****************/
		if (cacert == null) {
			return 6;
		}

		// checkValidity tests only the user certificate against the current time. The issuer name
		// comparison runs before the signature check, so a mismatched CA returns 3 without any
		// verification.
		try {
			// 验证用户证书时间的有效性
			usercert.checkValidity();

			// 验证用户证书是否在证书链里面的CA的有效范围内
			if (!usercert.getIssuerDN().equals(cacert.getSubjectDN())) {
				return 3;
			}

			// 验证用户证书的签名
			usercert.verify(caKey);
			return 0;
		} catch (CertificateExpiredException e) {
			return 2;
		} catch (CertificateNotYetValidException e) {
			return 2;
		} catch (SignatureException e) {
			// verify signals a bad signature with SignatureException. Other failures, such as a
			// key of the wrong type, reach the generic catch and return 5.
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 5;
	}

}
