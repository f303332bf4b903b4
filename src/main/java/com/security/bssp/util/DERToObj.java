/*
 * Converts between DER bytes and JCA or Bouncy Castle objects. Certificates and CRLs go through
 * the X.509 CertificateFactory, and RSA keys are built by reading INTEGERs out of ASN.1 sequences
 * into an RSA KeyFactory; the reverse methods pull the inner DER out of encoded key objects. Most
 * methods parse the outer structure through getASN1Sequence. Every method rejects null input and
 * rewraps failures as SecurityException with the cause attached, so callers see one exception
 * type.
 */
package com.security.bssp.util;

import com.security.bssp.ex.SecurityException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;

public class DERToObj {

	// 根据证书获得X509Certificate结构对象
	public static X509Certificate getX509CertificateFromDer(byte[] der)
			throws SecurityException {
		if (der == null) {
			throw new SecurityException("DER certificate can not be null!");
		}
		X509Certificate x509Cert;
		ByteArrayInputStream bais = new ByteArrayInputStream(der);

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			x509Cert = (X509Certificate) cf.generateCertificate(bais);
		} catch (CertificateException e) {
			throw new SecurityException("Parse certificate failed!", e);
		}
		return x509Cert;
	}

	// 根据证书获得DER结构对象
	public static X509CertificateStructure getX509CertStructureFromDer(
			byte[] der) throws SecurityException {
		if (der == null) {
			throw new SecurityException("DER certificate can not be null!");
		}
		X509CertificateStructure x509CertsStruc = null;
		try {
			ASN1Sequence as = getASN1Sequence(der);
			// Unlike getX509CertificateFromDer, this gives the Bouncy Castle ASN.1 view of the
			// certificate and does not use the JCA factory.
			x509CertsStruc = new X509CertificateStructure(as);
		} catch (SecurityException se) {
			throw new SecurityException("Parse certificate failed!", se);
		} catch (Exception e) {
			throw new SecurityException("Parse certificate failed!", e);
		}
		return x509CertsStruc;
	}

	// 根据CRL获取X509CRL结构对象
	public static X509CRL getX509CrlFromDer(byte[] der)
			throws SecurityException {
		if (der == null) {
			throw new SecurityException("DER crl can not be null!");
		}

		X509CRL x509Crl = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(der);
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			x509Crl = (X509CRL) cf.generateCRL(bais);
		} catch (CertificateException e) {
			throw new SecurityException("Parse crl failed!", e);
		} catch (CRLException e) {
			throw new SecurityException("Parse crl failed!", e);
		} catch (Exception e) {
			throw new SecurityException("Parse crl failed!", e);
		}
		return x509Crl;
	}

	// 获取私钥DER编码
	public static byte[] getDerFromPrivateKey(PrivateKey key)
			throws SecurityException {
		if (key == null) {
			throw new SecurityException("PrivateKey can not be null!");
		}
		byte[] der = null;
		try {
			// getEncoded() is expected to be a PKCS#8 PrivateKeyInfo: a SEQUENCE of version,
			// algorithm identifier and OCTET STRING. Element 2 holds the PKCS#1 RSAPrivateKey that
			// getPrivateKeyFromDer reads back. A key whose getEncoded returns null fails inside
			// getASN1Sequence.
			der = DEROctetString.getInstance(getASN1Sequence(key.getEncoded())
					.getObjectAt(2)).getOctets();
		} catch (SecurityException s) {
			throw new SecurityException("Parse key failed!", s);
		} catch (Exception e) {
			throw new SecurityException("Parse key failed!", e);
		}
		return der;
	}

	/**
	 * DER格式的私钥解析为PrivateKey
	 * 
	 * @param der
	 *            DER编码私钥
	 * @return PrivateKey
	 * @throws com.security.bssp.ex.SecurityException
	 */
	public static PrivateKey getPrivateKeyFromDer(byte[] der)
			throws SecurityException {
		if (der == null) {
			throw new SecurityException("DER private key can not be null!");
		}

		PrivateKey key = null;

		BigInteger modulus = null;
		BigInteger publicExponent = null;
		BigInteger privateExponent = null;
		BigInteger prime1 = null;
		BigInteger prime2 = null;
		BigInteger exponent1 = null;
		BigInteger exponent2 = null;
		BigInteger coefficient = null;

		try {
			// der must be a PKCS#1 RSAPrivateKey SEQUENCE such as getDerFromPrivateKey returns.
			// Elements 1 and 2 supply modulus and public exponent, and elements 4 to 8 the primes
			// and CRT values.
			ASN1Sequence dp = getASN1Sequence(der);
			modulus = DERInteger.getInstance(dp.getObjectAt(1)).getValue();
			publicExponent = DERInteger.getInstance(dp.getObjectAt(2))
					.getValue();
			prime1 = DERInteger.getInstance(dp.getObjectAt(4)).getValue();
			prime2 = DERInteger.getInstance(dp.getObjectAt(5)).getValue();
			exponent1 = DERInteger.getInstance(dp.getObjectAt(6)).getValue();
			exponent2 = DERInteger.getInstance(dp.getObjectAt(7)).getValue();
			coefficient = DERInteger.getInstance(dp.getObjectAt(8)).getValue();
			// 私钥指数由公钥指数和两个素数重新计算
			privateExponent = publicExponent.modInverse(prime1.subtract(BigInteger.ONE)
					.multiply(prime2.subtract(BigInteger.ONE)));

			RSAPrivateCrtKeySpec priSpec = new RSAPrivateCrtKeySpec(modulus,
					publicExponent, privateExponent, prime1, prime2, exponent1,
					exponent2, coefficient);

			KeyFactory fact = KeyFactory.getInstance("RSA");
			key = fact.generatePrivate(priSpec);
		} catch (SecurityException e) {
			throw new SecurityException("Parse key failed!", e);
		} catch (Exception e) {
			throw new SecurityException("Parse key failed!", e);
		}

		return key;
	}

	// 获取公钥

	public static PublicKey getPublicKeyFormSPK(byte[] pubkey) throws SecurityException {
		if (pubkey == null) {
			throw new SecurityException("DER keyder can not be null!");
		}
		ASN1Sequence as = null;
		PublicKey key = null;
		BigInteger modulus = null;
		BigInteger publicExponent = null;
		try {
			// pubkey must be a full SubjectPublicKeyInfo, as returned by PublicKey.getEncoded().
			// getPublicKey() parses its BIT STRING into the PKCS#1 SEQUENCE of modulus and
			// exponent.
			SubjectPublicKeyInfo spubinfo = SubjectPublicKeyInfo
					.getInstance(getASN1Sequence(pubkey));
			as = (ASN1Sequence) spubinfo.getPublicKey();
			modulus = DERInteger.getInstance(as.getObjectAt(0)).getValue();
			publicExponent = DERInteger.getInstance(as.getObjectAt(1))
					.getValue();

			RSAPublicKeySpec pblkeySpec = new RSAPublicKeySpec(modulus,
					publicExponent);

			KeyFactory fact = KeyFactory.getInstance("RSA");
			key = fact.generatePublic(pblkeySpec);
		} catch (SecurityException s) {
			throw new SecurityException("Parse key failed!", s);
		} catch (Exception e) {
			throw new SecurityException("Parse key failed!", e);
		}
		return key;
	}

	// 获取公钥

	public static PublicKey getPublicKeyFormSPK(SubjectPublicKeyInfo spubinfo)
			throws SecurityException {
		if (spubinfo == null) {
			throw new SecurityException(
					"DER SubjectPublicKeyInfo can not be null!");
		}
		ASN1Sequence as = null;
		PublicKey key = null;
		BigInteger modulus = null;
		BigInteger publicExponent = null;
		try {
			as = (ASN1Sequence) spubinfo.getPublicKey();
			// Same extraction as the byte-array overload, starting from an already parsed
			// SubjectPublicKeyInfo.
			modulus = DERInteger.getInstance(as.getObjectAt(0)).getValue();

			publicExponent = DERInteger.getInstance(as.getObjectAt(1))
					.getValue();

			RSAPublicKeySpec pblkeySpec = new RSAPublicKeySpec(modulus,
					publicExponent);

			KeyFactory fact = KeyFactory.getInstance("RSA");
			key = fact.generatePublic(pblkeySpec);
		} catch (Exception e) {
			throw new SecurityException("Parse key failed!", e);
		}
		return key;
	}

	// 获取公钥DER编码
	public static byte[] getDerFromPublicKey(PublicKey key)
			throws SecurityException {
		if (key == null) {
			throw new SecurityException("PublicKey can not be null!");
		}
		byte[] der = null;
		try {
			// Element 1 of the SubjectPublicKeyInfo is the BIT STRING, and its bytes are the
			// PKCS#1 SEQUENCE that getPublicKeyFromDer and BaseSoft.verify accept, so the two
			// directions round-trip.
			der = DERBitString.getInstance(getASN1Sequence(key.getEncoded())
					.getObjectAt(1)).getBytes();
		} catch (Exception e) {
			throw new SecurityException("Parse key failed!", e);
		}
		return der;
	}

	/**
	 * DER格式的公钥解析为PublicKey
	 * 
	 * @param der
	 *            DER编码公钥
	 * @return PublicKey
	 * @throws com.security.bssp.ex.SecurityException
	 */
	public static PublicKey getPublicKeyFromDer(byte[] der)
			throws SecurityException {
		if (der == null) {
			throw new SecurityException("PublicKey can not be null!");
		}
		PublicKey key = null;
		BigInteger modulus = null;
		BigInteger publicExponent = null;

		try {
			// Expects the bare PKCS#1 SEQUENCE. A SubjectPublicKeyInfo fails here because its
			// element 0 is the algorithm SEQUENCE rather than an INTEGER.
			ASN1Sequence dp = getASN1Sequence(der);
			modulus = DERInteger.getInstance(dp.getObjectAt(0)).getValue();

			publicExponent = DERInteger.getInstance(dp.getObjectAt(1))
					.getValue();
			RSAPublicKeySpec pblkeySpec = new RSAPublicKeySpec(modulus,
					publicExponent);
			KeyFactory fact = KeyFactory.getInstance("RSA");
			key = fact.generatePublic(pblkeySpec);
		} catch (Exception e) {
			throw new SecurityException("Parse key failed!", e);
		}
		return key;
	}

	
	
	/**
	 * 根据DER数据获取AnsiSequence对象
	 * 
	 * @param der
	 * @return ASN1Sequence
	 * @throws com.security.bssp.ex.SecurityException
	 */
	public static ASN1Sequence getASN1Sequence(byte[] der)
			throws SecurityException {
		if (der == null) {
			throw new SecurityException("DER data can not be null!");
		}
		ASN1Sequence as = null;
		try {

			// readObject returns null for an empty array, so callers get a null sequence and fail
			// later on it. Input that is not a SEQUENCE fails the cast, and bytes after the first
			// object are ignored.
			ByteArrayInputStream bais = new ByteArrayInputStream(der);
			as = (ASN1Sequence) new ASN1InputStream(bais).readObject();

		} catch (IOException e) {
			e.printStackTrace();
			throw new SecurityException(e.getMessage(), e);
		} catch (Exception e) {

			throw new SecurityException(e.getMessage(), e);
		}
		return as;
	}
}
