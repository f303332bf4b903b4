/*
 * Wraps the library's cryptographic helpers as static calls: RSA key generation, digests, RSA
 * signing and verification, RSA and symmetric encryption, certificate and CRL checks, a
 * length-prefixed digital envelope, and PKCS#7 signing and enveloping. Almost every entry point
 * first passes each byte array to MiscTools.checkPEM and Base64-decodes a non-null result, so
 * callers may hand in raw binary or PEM text. Integer algorithm identifiers are turned into JCA
 * transformation names here, and the work is then passed to SignBase, EcryptBase, CertParseBase,
 * P7Tool and similar helpers. The class keeps no state. sealEnvelop and openEnvelop share one byte
 * layout and must be used as a pair.
 */
package com.security.bssp;

import com.security.bssp.base.CertParseBase;
import com.security.bssp.base.DigestBase;
import com.security.bssp.base.EcryptBase;
import com.security.bssp.base.RandomBase;
import com.security.bssp.base.SignBase;
import com.security.bssp.bean.CERT_INFO;
import com.security.bssp.bean.DecP7SignOutInfo;
import com.security.bssp.bean.RSAKeyPair;
import com.security.bssp.ex.CrypException;
import com.security.bssp.ex.SecurityException;
import com.security.bssp.key.RSAKey;
import com.security.bssp.util.BaseSoft;
import com.security.bssp.util.DERToObj;
import com.security.bssp.util.MAC;
import com.security.bssp.util.MiscTools;
import com.security.bssp.util.P7Tool;
import com.security.bssp.util.ParseCertExtUtil;
import com.security.bssp.util.ParseCertUtil;
import com.security.bssp.util.PrivateKeyFromDER;
import com.security.bssp.util.RandomTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.util.encoders.Base64;

/**
 * 
 * CAUtility 此类是ca接口的实现类
 */

public class CAUtility {

	/**
	 * Builds a new object on every call; all methods are static and there are no fields, so the
	 * instance carries nothing between calls.
	 */
	public static CAUtility getInstance() {
		return new CAUtility();
	}

	/**
	 * 功能描述：随机生成密钥对(仅对RSA)
	 * @param iKeyLen        密钥模长  
	 * @return        返回RSAKeyPair类，包括密钥对的公私钥部分
	 * @throws CrypException
	 */
	public static RSAKeyPair generateRSAKeyPair(int iKeyLen)
			throws CrypException {
		// Builds a JCA RSA pair, then strips the standard wrappers from both encodings so that the
		// bean holds the inner key structures rather than the X.509 and PKCS#8 encodings.
		RSAKeyPair rsakp = new RSAKeyPair();
		KeyPairGenerator kpg = null;
		try {
			kpg = KeyPairGenerator.getInstance("RSA");
			// An unsupported modulus length makes initialize throw InvalidParameterException,
			// which the first catch below maps to its own code and message.
			kpg.initialize(iKeyLen);
			KeyPair keyPair = kpg.generateKeyPair();
			RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
			RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
			// 得到公钥字符串
			byte[] publicKeyStr = publicKey.getEncoded();
			byte[] privateKeyStr = privateKey.getEncoded();
			ByteArrayInputStream in = new ByteArrayInputStream(publicKeyStr);
			ASN1InputStream asn1In = new ASN1InputStream(in);
			// The cast assumes the parser returns a DERSequence; any other result, or any parse
			// error, ends in the generic catch.
			DERSequence der = (DERSequence) asn1In.readObject();
			in.close();
			in = null;
			asn1In = null;

			// A SubjectPublicKeyInfo is [algorithm, subjectPublicKey], so element 1 is the BIT
			// STRING whose bytes are the PKCS#1 RSA public key.
			DERBitString bit_string = DERBitString.getInstance(der
					.getObjectAt(1));
			in = new ByteArrayInputStream(privateKeyStr);
			asn1In = new ASN1InputStream(in);
			der = (DERSequence) asn1In.readObject();
			in.close();
			in = null;
			asn1In = null;

			// A PKCS#8 PrivateKeyInfo is [version, algorithm, privateKey], so element 2 is the
			// OCTET STRING that wraps the PKCS#1 RSA private key.
			DEROctetString derOctStr = (DEROctetString) DEROctetString.getInstance(der
					.getObjectAt(2));
			// Only the public half is also kept as a JCA object; the private half is returned
			// solely as inner DER bytes.
			rsakp.setPrikeyDERString(derOctStr.getOctets());
			rsakp.setPubkeyDERString(bit_string.getBytes());
			rsakp.setPubkey(publicKey);

		} catch (InvalidParameterException e) {

			// This catch must come before the general Exception catch, or a bad key size would be
			// reported as a plain operation failure.
			throw new CrypException(-2147483642,
					"Don't Support Your Modulus Length!" + e.getMessage());
		} catch (Exception e) {

			throw new CrypException(-2147483647,
					"Operation Fail!" + e.getMessage());
		}
		return rsakp;
	}

	/**
	 * 功能：计算消息摘要值
	 * @param iAlgId   算法标识
	 * @param abyData  消息数据
	 * @return 返回消息的摘要值
	 * @throws CrypException
	 */
	public static byte[] digest(byte[] abyData, int iAlgId)
			throws CrypException {

		// Only null is rejected here; whether iAlgId is supported is decided inside
		// DigestBase.digest.
		if (abyData == null) {
			throw new CrypException(-2147450877,
					"Digest failed! Data to be digested cann't be null!");
		}
		return DigestBase.digest(abyData, iAlgId);
	}

	/**
	 * 功能描述：读取指定路径的文件并计算消息摘要
	 * @param pos      文件路径
	 * @param iAlgId   算法标识
	 * @return 返回文件内容的摘要值
	 * @throws CrypException
	 */
	public static byte[] digest(String pos, int iAlgId) throws CrypException {

		// Reads the whole file into memory before hashing, so the file size is bounded by the heap
		// and by the maximum Java array length.
		if (pos == null) {
			throw new CrypException(-2147450877,
					"Digest failed! Data to be digested cann't be null!");
		}
		byte[] abyData = null;

		try {
			InputStream is = new FileInputStream(pos);
			Collection<byte[]> al = new ArrayList<byte[]>();
			// The read buffer is 1000 * 1024 = 1,024,000 bytes; each read is copied into a chunk
			// of exactly the bytes returned, so the buffer can be reused.
			byte[] buf2 = new byte[1000 * 1024];
			int read = -1;
			int total = 0;
			while ((read = is.read(buf2)) != -1) {
				// A read that returns zero bytes adds no chunk, so the list holds only non-empty
				// pieces.
				if (read > 0) {
					byte[] newBuf = new byte[read];
					System.arraycopy(buf2, 0, newBuf, 0, read);
					al.add(newBuf);
					// The running total sizes the output stream exactly. For example, a
					// 2,500,000-byte file gives chunks of 1,024,000, 1,024,000 and 452,000 bytes.
					total += newBuf.length;
				}
			}
			is.close();

			// An empty file leaves abyData null, and that null is what DigestBase.digest receives.
			if (total > 0) {
				ByteArrayOutputStream out = null;
				try {
					out = new ByteArrayOutputStream(total);
					Iterator<byte[]> it = al.iterator();
					while (it.hasNext()) {
						byte[] temp = it.next();
						out.write(temp);
					}
					abyData = out.toByteArray();
				} finally {
					if (out != null) {
						out.close();
					}
				}
			}

		} catch (FileNotFoundException e) {
			// A missing file and a read error both produce the same code and message.
			throw new CrypException(-2147450877,
					"Digest failed! read the file fail!");
		} catch (IOException e) {
			throw new CrypException(-2147450877,
					"Digest failed! read the file fail!");
		}

		return DigestBase.digest(abyData, iAlgId);

	}

	/**
	 * 功能描述：生成一个随机ascii码字符串
	 * @param iLength   生成的长度
	 * @return 随机字符串
	 * @throws SecurityException
	 */
	public static String generateRandomAscii(int iLength) throws SecurityException {

		// Thin pass-through; length checks and the character set are left to RandomTool.
		return RandomTool.generateRandomAscii(iLength);
	}

	/**
	 * 功能描述：生成一个随机数字字符串
	 * @param iLength   生成的长度
	 * @return 随机数字字符串
	 * @throws SecurityException
	 */
	public static String generateRandomNumeric(int iLength) throws SecurityException {

		return RandomTool.generateRandomNumeric(iLength);
	}

	/**
	 * Pass-through to RandomTool, like the other random-string methods.
	 */
	public static String generateRandomAlphabetic(int iLength)
			throws SecurityException {
		
		return RandomTool.generateRandomAlphabetic(iLength);
	}

	public static String generateRandomAlphanumeric(int iLength)
			throws SecurityException {
	
		return RandomTool.generateRandomAlphanumeric(iLength);
	}

	/**
	 * Signs tbs with an RSA private key and returns what SignBase.sign produces. algID 257, 258
	 * and 259 select MD2WITHRSA, MD5WITHRSA and SHA1WITHRSA; for example, 259 becomes
	 * "SHA1WITHRSA", and any other id is rejected before any signing.
	 */
	public static byte[] sign(int algID, byte[] iKey, byte[] tbs)
			throws CrypException {

		if (iKey == null) {
			throw new CrypException(	-2147450878,
					"Sign failed! Key cann't be null!");
		}
		if (tbs == null) {
			throw new CrypException(	-2147450878,
					"Sign failed! The data to be signed cann't be null!");
		}
		
		// A non-null result from checkPEM is taken as the Base64 body to decode; a null result
		// means the key bytes are used unchanged.
		byte[] pemkey = MiscTools.checkPEM(iKey);
		if(pemkey!=null){
			iKey = Base64.decode(pemkey);
		}

		String alg = "";
		if (algID == 257) {
			alg = "MD2WITHRSA";
		} else if (algID == 258) {
			alg = "MD5WITHRSA";
		} else if (algID == 259) {
			alg = "SHA1WITHRSA";
		} else {
			throw new CrypException(	-2147483643,
					"Algorithm unsupported!");
		}

		return SignBase.sign(alg, iKey, tbs);
	}

	/**
	 * Uses the same id-to-algorithm table as sign. The key and the signature may be PEM, but tbs
	 * is always used as given. The int result comes straight from SignBase.verify.
	 */
	public static int verify(int algID, byte[] iKey, byte[] tbs, byte[] signed)
			throws CrypException {

		if (iKey == null) {
			throw new CrypException(-2147483641,
					"Verify failed! Key cann't be null!");
		}
		if (tbs == null) {
			throw new CrypException(-2147483641,
					"Verify failed! The data to be signed cann't be null!");
		}
		if (signed == null) {
			throw new CrypException(-2147483641,
					"Verify failed! The signed data cann't be null!");
		}
		
		byte[] pemkey = MiscTools.checkPEM(iKey);
		if(pemkey!=null){
			iKey = Base64.decode(pemkey);
		}
		
		byte[] pemsigned = MiscTools.checkPEM(signed);
		if(pemsigned!=null){
			signed = Base64.decode(pemsigned);
		}

		String alg = "";
		if (algID == 257) {
			alg = "MD2WITHRSA";
		} else if (algID == 258) {
			alg = "MD5WITHRSA";
		} else if (algID == 259) {
			alg = "SHA1WITHRSA";
		} else {
			throw new CrypException(-2147483643,
					"Don't Support Your Algorithms");
		}

		return SignBase.verify(alg, iKey, tbs, signed);
	}

	/**
	 * Same as verify, but the public key comes from a certificate, which may be PEM, and
	 * SignBase.verifyWithCert checks it. The first null check reuses the "Key" wording for the
	 * certificate.
	 */
	public static int verifyWithCert(int algID, byte[] cert, byte[] tbs,
			byte[] signed) throws CrypException {

		if (cert == null) {
			throw new CrypException(-2147483641,
					"Verify failed! Key cann't be null!");
		}
		if (tbs == null) {
			throw new CrypException(-2147483641,
					"Verify failed! The data to be signed cann't be null!");
		}
		if (signed == null) {
			throw new CrypException(-2147483641,
					"Verify failed! The signed data cann't be null!");
		}
		
		byte[] pemkey = MiscTools.checkPEM(cert);
		if(pemkey!=null){
			cert = Base64.decode(pemkey);
		}
		
		byte[] pemsigned = MiscTools.checkPEM(signed);
		if(pemsigned!=null){
			signed = Base64.decode(pemsigned);
		}

		String alg = "";
		if (algID == 257) {
			alg = "MD2WITHRSA";
		} else if (algID == 258) {
			alg = "MD5WITHRSA";
		} else if (algID == 259) {
			alg = "SHA1WITHRSA";
		} else {
			throw new CrypException(-2147483643,
					"Don't Support Your Algorithms");
		}
		return SignBase.verifyWithCert(alg, cert, tbs, signed);
	}

	/**
	 * RSA encrypts when op is true and decrypts when false, as sealEnvelop and openEnvelop use it.
	 * algID 1 selects PKCS#1 v1.5 padding and 2 selects no padding.
	 */
	public static byte[] cryption(int algID, byte[] iKey, boolean op,
			byte[] input) throws CrypException {

		if (iKey == null) {
			throw new CrypException(-2147483641,
					"Operation failed! Key cann't be null!");
		}
		if (input == null) {
			throw new CrypException(-2147483641,
					"Operation failed! The data to be encrypted or decrypted cann't be null!");
		}
		
		// Only ciphertext being decrypted is PEM-checked, so plaintext being encrypted is never
		// altered even if it looks like PEM.
		if(!op){
			byte[] pemdata = MiscTools.checkPEM(input);
			if(pemdata!=null){
				input = Base64.decode(pemdata);
			}
		}
		
		byte[] pemkey = MiscTools.checkPEM(iKey);
		if(pemkey!=null){
			iKey = Base64.decode(pemkey);
		}
		
		String alg = "";
		if (algID == 1) {
			alg = "RSA/ECB/PKCS1Padding";
		} else if (algID == 2) {
			alg = "RSA/ECB/NoPadding";
		} else {
			throw new CrypException(-2147483643,
					"Don't Support Your Algorithms");
		}
		return EcryptBase.crypto(alg, iKey, op, input);
	}

	/**
	 * The algID chooses both the cipher family and whether the IV is used. ECB ids (1282, 1313,
	 * 1281, 1297) always pass a null IV, and CBC ids (1314, 1315, 1298, 1299) pass the caller's
	 * IV. For example, 1314 becomes "DESede/CBC/PKCS5Padding" with IV. Unlike cryption, the key is
	 * never PEM-decoded here.
	 */
	public static byte[] symCrypto(int algID, byte[] iKey, boolean op,
			byte[] input, byte[] IV) throws CrypException {

		if (iKey == null) {
			throw new CrypException(-2147483641,
					"Operation failed! Key cann't be null!");
		}
		if (input == null) {
			throw new CrypException(-2147483641,
					"Operation failed! The data to be encrypted or decrypted cann't be null!");
		}
		
		if(!op){
			byte[] pemdata = MiscTools.checkPEM(input);
			if(pemdata!=null){
				input = Base64.decode(pemdata);
			}
		}

		byte[] rev = null;
		String alg = "";
		try {
			if (algID == 1282) {
				alg = "DESede/ECB/PKCS5Padding";
				rev = EcryptBase.symCrypto3DES(alg, iKey, op, input, null);
			} else if (algID == 1313) {
				alg = "DESede/ECB/NoPadding";
				rev = EcryptBase.symCrypto3DES(alg, iKey, op, input, null);
			} else if (algID == 1314) {
				alg = "DESede/CBC/PKCS5Padding";
				rev = EcryptBase.symCrypto3DES(alg, iKey, op, input, IV);
			} else if (algID == 1315) {
				alg = "DESede/CBC/NoPadding";
				rev = EcryptBase.symCrypto3DES(alg, iKey, op, input, IV);
			} else if (algID == 1281) {
				alg = "DES/ECB/PKCS5Padding";
				rev = EcryptBase.symCryptoDES(alg, iKey, op, input, null);
			} else if (algID == 1297) {
				alg = "DES/ECB/NoPadding";
				rev = EcryptBase.symCryptoDES(alg, iKey, op, input, null);
			} else if (algID == 1298) {
				alg = "DES/CBC/PKCS5Padding";
				rev = EcryptBase.symCryptoDES(alg, iKey, op, input, IV);
			} else if (algID == 1299) {
				alg = "DES/CBC/NoPadding";
				rev = EcryptBase.symCryptoDES(alg, iKey, op, input, IV);
			} else if (algID == 1283) {
				alg = "SDBI";
				// The SDBI path takes its key as a String built from iKey with the platform
				// default charset.
				rev = EcryptBase.SymCryptoSDBI(alg, new String(iKey), op, input);
			} else if (algID == 1284) {
				alg = "IDEA";
				rev = EcryptBase.SymCryptoIDEA(alg, iKey, op, input);
			} else {
				throw new CrypException(	-2147483643,	"Don't Support Your Algorithms");
			}
		} catch (CrypException e) {
			// An unsupported id is thrown inside the try. This catch rethrows it unchanged, so it
			// keeps its own code instead of becoming the generic encryption-failure code.
			throw e;
		} catch (Exception ex) {
			throw new CrypException(-2147483640,	"Encryption or decryption failed!" + ex.getMessage());
		}
		

		return rev;
	}

	/**
	 * Both certificates may be PEM. A new CertParseBase checks cert against ca and returns an int
	 * result.
	 */
	public static int verifyCert(byte[] cert, byte[] ca) throws CrypException {

		if (cert == null) {
			throw new CrypException(-2147483641,
					"Operation failed! certificat to be verified cann't be null!");
		}
		if (ca == null) {
			throw new CrypException(-2147483641,
					"Operation failed! The verify cert cann't be null!");
		}
		
		byte[] pemcert = MiscTools.checkPEM(cert);
		if(pemcert!=null){
			cert = Base64.decode(pemcert);
		}
		byte[] pemca = MiscTools.checkPEM(ca);
		if(pemca!=null){
			ca = Base64.decode(pemca);
		}

		CertParseBase certParse = new CertParseBase();
		return certParse.VerifyCert(cert, ca);
	}

	/**
	 * No null checks are made here; both arguments go straight to checkPEM and then to
	 * CertParseBase.verifyCertificateByCrl.
	 */
	public static boolean verifyCertificateByCrl(byte[] cert, byte[] crl)
			throws SecurityException {
		byte[] pemcert = MiscTools.checkPEM(cert);
		if(pemcert!=null){
			cert = Base64.decode(pemcert);
		}
		byte[] pemcrl = MiscTools.checkPEM(crl);
		if(pemcrl!=null){
			crl = Base64.decode(pemcrl);
		}

		return CertParseBase.verifyCertificateByCrl(cert, crl);
	}

	/**
	 * Builds an envelope for the holder of cert. A random string supplies the session key bytes:
	 * 513 uses 8 bytes for DES, 514 uses 24 for DESEDE. inData is encrypted under that key, and
	 * the whole random block is RSA-encrypted with the certificate's public key via BaseSoft. The
	 * output is int id, int data length, data, int key length, encrypted key.
	 */
	public static byte[] sealEnvelopWithCert(int iAlgId, byte[] cert,
			byte[] inData) throws CrypException {
		
		if (cert == null) {
			throw new CrypException(-2147483641,
					"Operation failed! certificat cann't be null!");
		}
		if (inData == null) {
			throw new CrypException(-2147483641,
					"Operation failed! Data to be seal envelop cann't be null!");
		}

		byte[] pemcert = MiscTools.checkPEM(cert);
		if(pemcert!=null){
			cert = Base64.decode(pemcert);
		}
		

		SecretKeySpec sk = null;
		String alg = "DES";
		int iKeyLen = 0;
		try {
			if (iAlgId == 513) {
				alg = "DES";
				iKeyLen = 8;
			} else if (iAlgId == 514) {
				alg = "DESEDE";
				iKeyLen = 24;
			} else {
				throw new CrypException(	-2147483643,"Don't Support Your Algorithms");
			}

			RandomBase rb = new RandomBase();
			String ranStr = rb.getRandomString(50);
			// getBytes uses the platform default charset. The arraycopy below needs at least
			// iKeyLen bytes, and a shorter result ends in the generic failure code.
			byte[] randomKey = ranStr.getBytes();

			byte[] keyBytes = new byte[iKeyLen];
			System.arraycopy(randomKey, 0, keyBytes, 0, iKeyLen);

			sk = new SecretKeySpec(keyBytes, alg);
			// Only the algorithm name is given, so the provider's default mode and padding apply;
			// openEnvelop asks for the same name, which keeps both sides on the same
			// transformation.
			Cipher cp = Cipher.getInstance(alg);
			cp.init(Cipher.ENCRYPT_MODE, sk);
			byte[] sealData = cp.doFinal(inData);

			X509Certificate x509Cert = null;
			PublicKey publicKey = null;
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(cert);
				CertificateFactory cf = CertificateFactory
						.getInstance("X.509");
				x509Cert = (X509Certificate) cf.generateCertificate(bais);
				bais.close();
				bais = null;
				publicKey = x509Cert.getPublicKey();
			} catch (Exception e) {
				// A certificate that cannot be parsed gets its own message; the outer
				// CrypException catch passes it through unchanged.
				throw new CrypException( -2147483647, "Operation Fail!Certificate parse failed!");
			}

			ByteArrayInputStream in = new ByteArrayInputStream(publicKey.getEncoded());
			ASN1InputStream asn1In = new ASN1InputStream(in);
			DERSequence der = (DERSequence) asn1In.readObject();

			// Element 1 of the SubjectPublicKeyInfo is the PKCS#1 key, the same form
			// generateRSAKeyPair stores, and that is what RSAKey is given.
			DERBitString bit_string = DERBitString.getInstance(der.getObjectAt(1));

			RSAKey rsaPublicKey = new RSAKey();
			rsaPublicKey.setPublickey(bit_string.getBytes());
			// the whole random block is wrapped; the receiver keeps only the leading key bytes
			byte[] iEncKey = BaseSoft.encrypt("RSAPubKey", rsaPublicKey, randomKey);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// DataOutputStream writes big-endian 4-byte ints. For example, 24 bytes of ciphertext
			// and a 128-byte wrapped key give 4 + 4 + 24 + 4 + 128 = 164 bytes.
			dos.writeInt(iAlgId);
			dos.writeInt(sealData.length);
			dos.write(sealData);
			dos.writeInt(iEncKey.length);
			dos.write(iEncKey);
			dos.flush();

			return baos.toByteArray();

		} catch (CrypException e) {
			throw e;
		} catch (Exception ex) {

			throw new CrypException(-2147483647,	"Operation Fail!" + ex.getMessage());
		}
	}

	/**
	 * Works like sealEnvelopWithCert, but takes the recipient's RSA public key directly and wraps
	 * the random block through cryption with id 1, that is RSA/ECB/PKCS1Padding.
	 */
	public static byte[] sealEnvelop(int iAlgId, byte[] devPublic, byte[] inData)
			throws CrypException {
		if (devPublic == null) {
			throw new CrypException(-2147483641,"Operation failed! Public key cann't be null!");
		}
		if (inData == null) {
			throw new CrypException(-2147483641,	"Operation failed! Data to be seal envelop cann't be null!");
		}
		
		byte[] pempubkey = MiscTools.checkPEM(devPublic);
		if(pempubkey!=null){
			devPublic = Base64.decode(pempubkey);
		}
		

		SecretKeySpec sk = null;

		String alg = "DES";
		int iKeyLen = 0;
		try {
			if (iAlgId == 513) {
				alg = "DES";
				iKeyLen = 8;
			} else if (iAlgId == 514) {
				alg = "DESEDE";
				iKeyLen = 24;
			} else {
				throw new CrypException( -2147483643,	"Don't Support Your Algorithms");
			}

			RandomBase rb = new RandomBase();
			String ranStr = rb.getRandomString(50);
			byte[] randomKey = ranStr.getBytes();

			byte[] keyBytes = new byte[iKeyLen];
			System.arraycopy(randomKey, 0, keyBytes, 0, iKeyLen);

			sk = new SecretKeySpec(keyBytes, alg);

			Cipher cp = Cipher.getInstance(alg);
			cp.init(Cipher.ENCRYPT_MODE, sk);
			byte[] sealData = cp.doFinal(inData);

			// the whole random block is wrapped; the receiver keeps only the leading key bytes
			byte[] iEncKey = cryption(1, devPublic, true, randomKey);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Writes the same layout that openEnvelop parses: id, data length, data, key length,
			// wrapped key.
			dos.writeInt(iAlgId);
			dos.writeInt(sealData.length);
			dos.write(sealData);
			dos.writeInt(iEncKey.length);
			dos.write(iEncKey);
			dos.flush();

			return baos.toByteArray();

		} catch (CrypException e) {

			throw e;
		} catch (Exception ee) {
			// The stack trace is printed before the failure is rethrown as a CrypException with
			// the generic code.
			ee.printStackTrace();
			throw new CrypException( -2147483647, 	"Operation Fail!" + ee.getMessage());
		}
	}

	/**
	 * Reverses sealEnvelop. The symmetric algorithm comes from the iAlgId argument, not from the
	 * id stored in the envelope, so the caller must pass the id that was used when sealing.
	 */
	public static byte[] openEnvelop(int iAlgId, byte[] devPrivate, byte[] envelop) throws CrypException {

		// 1.解析封装数据的组成（算法，加密数据，加密密钥）
		int version = 0;
		int algId = 0;
		byte[] sealData = null;
		String alg = "DES";
		int iKeyLen = 0;

		if (devPrivate == null) {
			throw new CrypException( -2147483641, "Operation failed! certificat cann't be null!");
		}
		if (envelop == null) {
			throw new CrypException( -2147483641,"Operation failed! Data to be open envelop cann't be null!");
		}
	
		byte[] pemdevPrivate = MiscTools.checkPEM(devPrivate);
		if(pemdevPrivate!=null){
			devPrivate = Base64.decode(pemdevPrivate);
		}
		
		byte[] pemenvelop = MiscTools.checkPEM(envelop);
		if(pemenvelop!=null){
			envelop = Base64.decode(pemenvelop);
		}
		

		// The algorithm is checked before any parsing, so an unsupported id fails even if the
		// envelope is malformed.
		if (iAlgId == 513) {
			alg = "DES";
			iKeyLen = 8;
		} else if (iAlgId == 514) {
			alg = "DESEDE";
			iKeyLen = 24;
		} else {
			throw new CrypException(-2147483643, "Don't Support Your Algorithms");
		}

		byte[] encKey = null;
		try {

			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			try {
				bais = new ByteArrayInputStream(envelop);
				dis = new DataInputStream(bais);

				// The first int of the envelope is the sealer's algorithm id; it is read into
				// version, and only the argument decides the cipher.
				version = dis.readInt();
				int sealDataLen = dis.readInt();
	
				// Each array is sized straight from its length field; a negative or very large
				// length throws and is reported as a parse failure.
				sealData = new byte[sealDataLen];
				dis.read(sealData);

				int encKeyLen = dis.readInt();
				encKey = new byte[encKeyLen];
				dis.read(encKey);
			} catch (Exception ee) {
				throw new CrypException( -2147483647, "Operation Fail!Parse envelop data failed!");
			}

			// RSA PKCS#1 decryption with the private key recovers the random block. Only its
			// leading iKeyLen bytes are used, matching the sealing side; for example, 514 keeps
			// the first 24 bytes.
			byte[] originalKey = cryption(1, devPrivate, false, encKey);

			byte[] keyBytes = new byte[iKeyLen];
			// A recovered block shorter than iKeyLen makes arraycopy throw, which ends in the
			// generic failure code.
			System.arraycopy(originalKey, 0, keyBytes, 0, iKeyLen);
			SecretKeySpec sk = new SecretKeySpec(keyBytes, alg);
			Cipher cp = Cipher.getInstance(alg);
			cp.init(Cipher.DECRYPT_MODE, sk);

			return cp.doFinal(sealData);
		} catch (CrypException e) {
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CrypException( -2147483647, "Operation Fail!");
		}
	}

	/**
	 * After PEM normalisation, all parsing happens in the CERT_INFO constructor.
	 */
	public static CERT_INFO getCertInfo(byte[] cert) throws CrypException {

		if (cert == null) {
			throw new CrypException( -2147483647,	"Operation failed! certificat cann't be null!");
		}
		byte[] pemcert = MiscTools.checkPEM(cert);
		if(pemcert!=null){
			cert = Base64.decode(pemcert);
		}

		return new CERT_INFO(cert);
	}

	/**
	 * Parses the certificate, takes its extensions and returns the raw value that ParseCertExtUtil
	 * finds for oid. Any parse error is wrapped together with its cause.
	 */
	public static byte[] getCertExtInfoString(byte[] cert, String oid) throws CrypException {

		if (cert == null) {
			throw new CrypException( -2147483647,	"Operation failed! certificat cann't be null!");
		}
		
		byte[] pemcert = MiscTools.checkPEM(cert);
		if(pemcert!=null){
			cert = Base64.decode(pemcert);
		}

		X509Extensions extension = null;
		byte[] extensionValue = null;
		try {
			ParseCertUtil pc = new ParseCertUtil(cert);
			extension = pc.getExtensions();

			ParseCertExtUtil pce = new ParseCertExtUtil(extension);
			extensionValue = pce.getExtSelfDefineExt(oid);
		} catch (Exception e) {
			throw new CrypException("Operation failed! Parse Certificate Extension error",e);
		}
		return extensionValue;
	}

	/**
	 * 消息鉴别码
	 * mac
	 * @param algId    消息鉴别码算法标识
	 * @param iKey     密钥
	 * @param inData   消息数据
	 * @return 消息鉴别码
	 * @throws SecurityException
	 */
	public static byte[] mac(int algId,String iKey, byte[] inData)throws SecurityException {
		
			// One MAC object gets a single update over the whole input, then doFinal. There are no
			// null checks or PEM handling, so MAC decides how it handles bad input.
			MAC mac = new MAC(algId, iKey);
			mac.update(inData);
		return mac.doFinal();
	}

	public static byte[] base64Encode(byte[] data) throws CrypException {
		// Plain Bouncy Castle Base64 with no PEM handling.
		return Base64.encode(data);
	}

	public static byte[] base64Decode(byte[] data) throws CrypException {
		// Plain Base64 decoding; PEM header lines are not stripped here.
		return Base64.decode(data);
	}

	/**
	 * 解析P7Sign数据。适用于本类库中的<BR>
	 * decodeSign(byte[] derP7SignedData)
	 * @param derP7SignedData DER编码的P7Sign数据
	 * @return 解析得到的结果数据结构   info.inData - 原文内容 info.signedCert - 已签名证书
	 *         info.signedAlg - 签名摘要算法
	 * @throws SecurityException
	 */
	public static DecP7SignOutInfo decodeSign(byte[] derP7SignedData)
			throws SecurityException {

		// After PEM normalisation, P7Tool.decodeSign does all of the parsing.
		if (derP7SignedData == null)
			throw new SecurityException("Operation failed! derP7SignedData cann't be null!");

		byte[] pemdata = MiscTools.checkPEM(derP7SignedData);
		if(pemdata!=null){
			derP7SignedData = Base64.decode(pemdata);
		}
		
		return P7Tool.decodeSign(derP7SignedData);
	}

	/**
	 * 功能描述：对数据进行P7信封封装。解封装请使用<BR>
	 * byte[] decodeEnvelope(byte[] in, PrivateKey key, byte[] signCert)
	 * @param encCert      加密证书
	 * @param iAlgId       对称密钥算法
	 * @param inData       待封装的数据
	 * @return 返回做成的P7Envelop数据
	 * @throws SecurityException
	 */
	public static byte[] encodeEnvelopedData(byte[] encCert, int iAlgId,byte[] inData) throws SecurityException {

		// A single certificate is wrapped in a list and sent through the multi-recipient path,
		// which runs checkPEM again on the already-decoded bytes.
		if (encCert == null)
			throw new SecurityException("Operation failed! encCertificate cann't be null!");

		if (inData == null)
			throw new SecurityException("Operation failed! inData cann't be null!");

		byte[] pemencert = MiscTools.checkPEM(encCert);
		
		if(pemencert!=null){
			encCert = Base64.decode(pemencert);
		}
		
		List<byte[]> l = new ArrayList<byte[]>(1);
		l.add(encCert);

		return encodeEnvelopWithEncCerts(l, iAlgId, inData);
	}

	/**
	 * 功能描述：对数据进行P7信封封装。解封装请使用<BR>
	 * byte[] decodeEnvelope(byte[] in, PrivateKey key, byte[] signCert)
	 * @param encCert      加密证书组
	 * @param iAlgId       对称密钥算法
	 * @param inData       待封装的数据
	 * @return 返回做成的P7Envelop数据
	 * @throws SecurityException
	 */
	public static byte[] encodeEnvelopWithEncCerts(List<byte[]> encCert,int iAlgId, byte[] inData) throws SecurityException {
		
		if (encCert == null)
			throw new SecurityException("Operation failed! encCertificate cann't be null!");

		if (inData == null)
			throw new SecurityException("Operation failed! inData cann't be null!");

		// Builds a new list so the caller's list is never changed; each entry is normalised on its
		// own, so PEM and DER certificates can be mixed.
		List<byte[]> encCerts = new ArrayList<byte[]>(encCert.size());
		
		for(int i = 0 ;i< encCert.size();i++){
			byte[] pemencert = MiscTools.checkPEM(encCert.get(i));
			if(pemencert!=null){
				encCerts.add(Base64.decode(pemencert));
			}else{
				encCerts.add(encCert.get(i));
			}
		}
		
		return P7Tool.encodeEnvelopWithEncCerts(encCerts, iAlgId, inData);
	}

	/**
	 * All four inputs are PEM-normalised, including inData, so a payload that looks like PEM is
	 * decoded before it is signed. The private key is rebuilt with PrivateKeyFromDER.getRPKS.
	 * There are no null checks, and every failure is rewrapped as a SecurityException that keeps
	 * the message.
	 */
	public static byte[] encodeSignedEnvelopWithEncCert(byte[] pkey,byte[] signCert, int digestAlgId,byte[] encCert, int dataEncryptionAlgId, byte[] inData)
			throws SecurityException {
		
		byte[] pempkey = MiscTools.checkPEM(pkey);
		if(pempkey!=null){
			pkey = Base64.decode(pempkey);
		}
		
		byte[] pemsigncert = MiscTools.checkPEM(signCert);
		if(pemsigncert!=null){
			signCert = Base64.decode(pemsigncert);
		}
		
		byte[] pemencCert = MiscTools.checkPEM(encCert);
		if(pemencCert!=null){
			encCert = Base64.decode(pemencCert);
		}
		
		byte[] peminData = MiscTools.checkPEM(inData);
		if(peminData!=null){
			inData = Base64.decode(peminData);
		}
		
		
		
		List<byte[]> encCertlist = new ArrayList<byte[]>();
		encCertlist.add(encCert);
		try {
			return P7Tool.encodeSignedEnvelopWithEncCerts(PrivateKeyFromDER.getRPKS(pkey), signCert, digestAlgId, encCertlist, dataEncryptionAlgId, inData);
		} catch (CrypException e1) {
			e1.printStackTrace();
			throw new SecurityException("encodeSignedEnvelopWithEncCert has error:"+e1.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new SecurityException("encodeSignedEnvelopWithEncCert has error:"+e.getMessage());
		}
	}

	/**
	 * Unlike the single-certificate version, the certificates in encCert are passed through
	 * without PEM checks.
	 */
	public static byte[] encodeSignedEnvelopWithEncCerts(byte[] pkey,byte[] signCert, int digestAlgId,List<byte[]> encCert, int dataEncryptionAlgId, byte[] inData)
			throws SecurityException {

		byte[] pempkey = MiscTools.checkPEM(pkey);
		if(pempkey!=null){
			pkey = Base64.decode(pempkey);
		}
		
		byte[] pemsigncert = MiscTools.checkPEM(signCert);
		if(pemsigncert!=null){
			signCert = Base64.decode(pemsigncert);
		}
		
		byte[] peminData = MiscTools.checkPEM(inData);
		if(peminData!=null){
			inData = Base64.decode(peminData);
		}
		
		try {
			return P7Tool.encodeSignedEnvelopWithEncCerts(PrivateKeyFromDER.getRPKS(pkey), signCert, digestAlgId, encCert, dataEncryptionAlgId, inData);
		} catch (Exception e) {
			e.printStackTrace();	
			throw new SecurityException("encodeSignedEnvelopWithEncCerts has error:"+e.getMessage());
		}
	}

	/**
	 * P7Envelop解封装
	 * @param in     需拆封的P7Envelop数据
	 * @param key    接收者（收信人自己）的加密私钥
	 * @param signCert接收者的加密证书
	 * @return 得到的原文数据
	 * @throws SecurityException
	 * @throws CrypException
	 */
	public static byte[] openEnvelopPkcs7(byte[] in, byte[] key,byte[] signCert) throws SecurityException, CrypException {

		// The envelope, the private key and the certificate may each be PEM. The key is rebuilt
		// from DER with DERToObj before P7Tool.decodeEnvelope runs.
		byte[] pemsigncert = MiscTools.checkPEM(signCert);
		if(pemsigncert!=null){
			signCert = Base64.decode(pemsigncert);
		}
		
		byte[] peminData = MiscTools.checkPEM(in);
		if(peminData!=null){
			in = Base64.decode(peminData);
		}
		
		byte[] pemkey = MiscTools.checkPEM(key);
		if(pemkey!=null){
			key = Base64.decode(pemkey);
		}
		
		return P7Tool.decodeEnvelope(in,
				DERToObj.getPrivateKeyFromDer(key), signCert);
	}

	/**
	 * PKCS7签名
	 * @param digestAlgId 摘要算法标识
	 * @param pkey        私钥
	 * @param inData      原文数据
	 * @param cert        证书
	 * @return 新的P7签名数据
	 * @throws SecurityException
	 */
	public static byte[] PKCS7Signature(int digestAlgId, byte[] pkey,byte[] inData, byte[] cert)  throws SecurityException {
		
		// The key and the certificate are PEM-normalised, but inData is signed exactly as given.
		// Any failure is rethrown as a SecurityException that carries only the original message.
		byte[] signdata = null;
		byte[] pempkey = MiscTools.checkPEM(pkey);
		if(pempkey!=null){
			pkey = Base64.decode(pempkey);
		}
		
		byte[] pemsigncert = MiscTools.checkPEM(cert);
		if(pemsigncert!=null){
			cert = Base64.decode(pemsigncert);
		}
		
		PrivateKey privateKey;
		try {
			privateKey = DERToObj.getPrivateKeyFromDer(pkey);
			signdata = P7Tool.encodeSign(privateKey, cert, digestAlgId, inData);					
		} catch (Exception e) {
			e.printStackTrace();		
			throw new SecurityException(e.getMessage());
		}
				
		return signdata;
	}
}
