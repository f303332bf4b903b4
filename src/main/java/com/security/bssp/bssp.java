/*
 * Static entry points for RSA key generation, signing and verification, and raw RSA encryption.
 * They also cover certificate checks and a simple digital envelope. Sign, Verify and
 * VerifyWithCert turn integer algorithm codes into JCA names or BaseSoft codes.
 * SealEnvelopWithCert and OpenEnvelop share one byte layout and one session-key derivation, so an
 * envelope opens only with the same algorithm code and the private key matching the certificate.
 * RSA keys travel as raw DER: PKCS#1 key bodies lifted out of the standard X.509 and PKCS#8
 * wrappers.
 */
package com.security.bssp;

import com.security.bssp.bean.CERT_INFO;
import com.security.bssp.bean.RSAKeyPair;
import com.security.bssp.key.RSAKey;
import com.security.bssp.util.BaseSoft;
import com.security.bssp.util.Digest;
import com.security.bssp.util.PrivateKeyFromDER;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

public class bssp {

	/**
	 * Generates an RSA key pair.
	 * 
	 * @param nKeyLen
	 *            RSA key length in bits
	 * @return RSAKeyPair holding the raw DER private key, the raw DER public key and the public key object
	 * @throws Exception
	 */
	public static RSAKeyPair generateRSAKeyPair(int nKeyLen) throws Exception {
		RSAKeyPair kp=new RSAKeyPair();
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
			keyPairGen.initialize(nKeyLen);
			KeyPair keyPair = keyPairGen.generateKeyPair();
			// The casts hold because the generator was requested for "RSA".
			RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
			RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
			byte[] pub = publicKey.getEncoded();  
			byte[] pri = privateKey.getEncoded();  
			// the bit string inside SubjectPublicKeyInfo holds the raw public key
			ByteArrayInputStream  bis = new ByteArrayInputStream(pub);
			ASN1InputStream bil = new ASN1InputStream(bis);
			DERSequence sequence=(DERSequence) bil.readObject();
			bis.close();
			bil=null;
			bis=null;
			DERBitString s=DERBitString.getInstance(sequence.getObjectAt(1));
			// the octet string inside PrivateKeyInfo holds the raw private key
			ByteArrayInputStream  bis2 = new ByteArrayInputStream(pri);
			ASN1InputStream bil2 = new ASN1InputStream(bis2);
			DERSequence sequence2=(DERSequence) bil2.readObject();
			bis2.close();
			bil2=null;
			bis=null;
			DEROctetString s2=(DEROctetString)DEROctetString.getInstance(sequence2.getObjectAt(2));
			kp.setPrikeyDERString(s2.getOctets());
			kp.setPubkeyDERString(s.getBytes());
			kp.setPubkey(publicKey);
		return kp;
	}

	/**
	 * Signs data with an RSA private key.
	 * 
	 * @param nAlgorithm
	 *            0x00000101 MD2, 0x00000102 MD5, 0x00000103 SHA1; anything else uses SHA1
	 * @param baKeyValue
	 *            DER encoded private key
	 * @param btPlainText
	 *            data to sign
	 * @return byte[] the signature
	 * @throws Exception
	 */
	public static byte[] Sign(int nAlgorithm, byte[] baKeyValue,
			byte[] btPlainText) throws Exception {
		String algorithm = "SHA1WITHRSA";
		// The key is parsed before the algorithm is chosen, so a bad key fails even when the
		// algorithm code is valid.
		RSAPrivateKey rpk = PrivateKeyFromDER.getRPKS(baKeyValue);
		if (nAlgorithm == 0x00000101) {
			algorithm = "MD2WITHRSA";
		} else if (nAlgorithm == 0x00000102) {
			algorithm = "MD5WITHRSA";
		} else if (nAlgorithm == 0x00000103) {
			algorithm = "SHA1WITHRSA";
		}
		// Any code other than the three listed keeps the SHA1WITHRSA default rather than failing.
		Signature sgr = Signature.getInstance(algorithm);
		sgr.initSign(rpk);
		sgr.update(btPlainText);
		return sgr.sign();
	}

	/**
	 * Verifies a signature with an RSA public key.
	 * 
	 * @param nAlgorithm
	 *            0x00000101 MD2, 0x00000102 MD5, 0x00000103 SHA1; anything else uses SHA1
	 * @param baKeyValue
	 *            DER encoded public key
	 * @param btPlainText
	 *            signed data
	 * @param btSignedData
	 *            the signature
	 * @return 0 if the signature is valid, -1 otherwise
	 * @throws Exception
	 */
	public static int Verify(int nAlgorithm, byte[] baKeyValue, byte[]btPlainText, byte[] btSignedData) throws Exception {
		int nRet = -1;
		// The mapping matches Sign's, so data signed with one code verifies with the same code.
		String algo = "SHA1WITHRSA";
		if (nAlgorithm == 0x00000101) {
			algo = "MD2WITHRSA";
		} else if (nAlgorithm == 0x00000102) {
			algo = "MD5WITHRSA";
		} else if (nAlgorithm == 0x00000103) {
			algo = "SHA1WITHRSA";
		}
		// A false result from BaseSoft becomes -1; exceptions from it propagate to the caller
		// instead.
		if (BaseSoft.verify(algo, baKeyValue, btPlainText, btSignedData)) {
			nRet = 0;
		} else {
			nRet = -1;
		}

		return nRet;
	}

	/**
	 * RSA encryption with the public key or decryption with the private key.
	 * 
	 * @param nAlgorithm
	 *            not used
	 * @param baKeyValue
	 *            DER encoded key
	 * @param bIsEncrypt
	 *            true to encrypt, false to decrypt
	 * @param btInput
	 *            input data
	 * @return the encrypted or decrypted data
	 * @throws Exception
	 */
	public static byte[] Cryption(int nAlgorithm, byte[] baKeyValue, boolean bIsEncrypt, byte[] btInput) throws Exception {
		byte[] out = null;
		RSAKey key = new RSAKey();
		// The same key bytes are handed to both setters; encryption then goes through the
		// public-key path and decryption through the private-key path.
		key.setPrivatekey(baKeyValue, null);
		key.setPublickey(baKeyValue);
		if (bIsEncrypt) {
			out = BaseSoft.encrypt("RSAPubKey", key, btInput);

		} else {
			out = BaseSoft.decrypt("RSAPriKey", key, btInput);
		}
		return out;
	}

	/**
	 * Verifies a signature with the public key of a certificate.
	 * 
	 * @param nAlgorithm
	 *            0x00000102 MD5, 0x00000103 SHA1
	 * @param btCert
	 *            signer certificate
	 * @param btSourceData
	 *            signed data
	 * @param btSignData
	 *            the signature
	 * @return the result of BaseSoft.VerifySignature
	 * @throws Exception
	 */
	public static int VerifyWithCert(int nAlgorithm, byte[] btCert,
			byte[] btSourceData, byte[] btSignData) throws Exception {
		// 0x103 maps to 1 and 0x102 to 2; any other code passes 0 through to
		// BaseSoft.VerifySignature.
		int nEncryptAlgo = 0;
		if (nAlgorithm == 0x00000103) {
			nEncryptAlgo = 1;
		} else if (nAlgorithm == 0x00000102) {
			nEncryptAlgo = 2;
		}
		return BaseSoft.VerifySignature(btSignData, btSourceData, btCert,
				nEncryptAlgo);
	}

	/**
	 * Verifies a certificate against its CA certificate.
	 * 
	 * @param btCert
	 *            certificate to verify
	 * @param btCaCert
	 *            CA certificate
	 * @return int the result of BaseSoft.VerifyCert
	 */
	public static int VerifyCert(byte[] btCert, byte[] btCaCert) {
		return BaseSoft.VerifyCert(btCert, btCaCert);
	}

	/**
	 * Seals a digital envelope for the owner of a certificate.
	 * 
	 * @param nAlgorithm
	 *            513 DES, 514 3DES
	 * @param btCert
	 *            recipient certificate
	 * @param btMsg
	 *            message to seal
	 * @return the envelope, or null on failure
	 */
	public static byte[] SealEnvelopWithCert(int nAlgorithm, byte[] btCert,
			byte[] btMsg) {
		int nKeyLen = 0;
		byte[] btEnvelop = null;
		String algo = "DES";
		// nKeyLen is the symmetric key length in bytes
		if (nAlgorithm == 0x00000201) {
			nKeyLen = 8;
			algo = "DES";
		} else if (nAlgorithm == 0x00000202) {
			nKeyLen = 16;
			algo = "DESede";
		}
		try {
			// the session key is taken from the MD5 digest of a random key
			byte[] skey = BaseSoft.creatRandomKey();
			// MD5 yields 16 bytes: DES takes the first 8, and DESede takes all 16, a two-key
			// triple-DES key. The random key itself, not this digest, is sent, and the opener
			// repeats the digest to get the same session key.
			byte[] sKeyDigest = Digest.digestWithMD5(skey);
			byte[] sessionKey = new byte[nKeyLen];
			System.arraycopy(sKeyDigest, 0, sessionKey, 0, nKeyLen);
			// encrypt the message with the session key
			SecretKeySpec skeySpec = new SecretKeySpec(sessionKey, algo);
			// Only the algorithm name is given, so the provider's default mode and padding apply,
			// and OpenEnvelop must rely on the same defaults.
			Cipher cipher = Cipher.getInstance(algo);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] out = cipher.doFinal(btMsg);
			byte[] encryptkey;
			// encrypt the random key with the certificate's RSA public key
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream bis = new ByteArrayInputStream(btCert);
			X509Certificate x509cert = (X509Certificate) cf.generateCertificate(bis);
			PublicKey pubkey = x509cert.getPublicKey();
			// The raw PKCS#1 public key is lifted out of the certificate key's
			// SubjectPublicKeyInfo, the same form generateRSAKeyPair stores.
			ByteArrayInputStream  bis2 = new ByteArrayInputStream(pubkey.getEncoded());
			ASN1InputStream bil = new ASN1InputStream(bis2);
			DERSequence sequence=(DERSequence) bil.readObject();
			bis.close();
			bil=null;
			bis=null;
			DERBitString s=DERBitString.getInstance(sequence.getObjectAt(1));
			RSAKey encrypKey = new RSAKey();
			encrypKey.setPublickey(s.getBytes());
			encryptkey = BaseSoft.encrypt("RSAPubKey", encrypKey, skey);
			// envelope layout: algorithm, length + encrypted message, length + encrypted key
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(o);
			dout.writeInt(nAlgorithm);
			dout.writeInt(out.length);
			dout.write(out);
			dout.writeInt(encryptkey.length);
			dout.write(encryptkey);
			dout.flush();
			btEnvelop = o.toByteArray();
		} catch (Exception e) {
			// Any failure is only printed, and the caller sees null.
			e.printStackTrace();
		}
		return btEnvelop;
	}

	/**
	 * Opens a digital envelope.
	 * 
	 * @param nAlgorithm
	 *            513 DES, 514 3DES
	 * @param baKeyValue
	 *            DER encoded private key of the recipient
	 * @param btEnvelop
	 *            the envelope
	 * @return byte[] the message, or null on failure
	 */
	public static byte[] OpenEnvelop(int nAlgorithm, byte[] baKeyValue,
			byte[] btEnvelop) {
		int keyLen = 0;
		int EnvelopFlag = 0;
		byte[] btMsg = null;
		String algo = "DES";
		try {
			// keyLen is the symmetric key length in bytes
			if (nAlgorithm == 0x00000201) {
				keyLen = 8;
				algo = "DES";
			} else if (nAlgorithm == 0x00000202) {
				keyLen = 16;
				algo = "DESede";
			}
			ByteArrayInputStream bIn = new ByteArrayInputStream(btEnvelop);
			DataInputStream din = new DataInputStream(bIn);
			// algorithm written by the sealer, not used
			EnvelopFlag = din.readInt();
			// encrypted message
			int msgLength = din.readInt();
			byte[] btMsgKey = new byte[msgLength];
			din.read(btMsgKey);
			// encrypted random key
			int keyLength = din.readInt();
			byte[] btKey = new byte[keyLength];
			din.read(btKey);

			// recover the random key with the private key and derive the session key from it
			RSAKey encryptkey = new RSAKey();
			encryptkey.setPrivatekey(baKeyValue, null);
			// Recovering the random key and hashing it again rebuilds exactly the session key the
			// sealer took from the same digest.
			byte[] randomKey = BaseSoft.decrypt("RSAPriKey", encryptkey, btKey);
			byte[] sKeyDigest = Digest.digestWithMD5(randomKey);
			byte[] sessionKey = new byte[keyLen];
			System.arraycopy(sKeyDigest, 0, sessionKey, 0, keyLen);
			SecretKeySpec newkey = new SecretKeySpec(sessionKey, algo);
			Cipher cipher = Cipher.getInstance(algo);
			cipher.init(Cipher.DECRYPT_MODE, newkey);
			btMsg = cipher.doFinal(btMsgKey);
		} catch (Exception e) {
			// Wrong key, truncated envelope or padding errors all end here, giving null rather
			// than an exception.
			e.printStackTrace();
		}
		return btMsg;
	}

	/**
	 * Parses certificate information.
	 * @param btCert 
	 * @return CERT_INFO 
	 */
	public static CERT_INFO GetCertInfo(byte[] btCert) throws Exception {
		return new CERT_INFO(btCert);
	}
}
