/*
 * Builds and parses PKCS#7-style messages with BouncyCastle ASN.1 classes: attached signed data,
 * enveloped data, and a signed-and-enveloped sequence that combines the two. Encoding draws a
 * fresh 50-character alphanumeric content key and encrypts the content with it through SymmEncrypt
 * under DES-EDE3-CBC (id 1314). genRecipientInfos RSA-encrypts that key for each recipient
 * certificate, and getSignerInfo signs the raw content through Sign.sign. Each decode method
 * reverses one encode method: it finds the recipient entry whose serial number equals the given
 * certificate's, recovers the key with RSAEncrypt.privateKeyDec and decrypts; for signed forms it
 * matches each SignerInfo to an embedded certificate and calls Sign.verifySign. The class keeps no
 * state, and every failure reaches the caller as SecurityException, with other exceptions wrapped.
 */
package com.security.bssp.util;

import com.security.bssp.bean.DecP7SignOutInfo;
import com.security.bssp.bean.DecP7SignedEnvOutInfo;
import com.security.bssp.ex.SecurityException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERConstructedOctetString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;

/**
 *P7格式打包引擎类
 *
 */
public class P7Tool {

	/**
	 * 对待加密的明文的封装，即生成相应的封装结构
	 * @param signerKey  签名人私钥
	 * @param signerCert 签名人证书
	 * @param digestAlgId   摘要算法
	 * @param encCerts   加密证书
	 * @param encAlgId   加密算法
	 * @param src        加密明文
	 * @return 返回P7报文
	 * @throws SecurityException
	 */
	public static byte[] encodeSignedEnvelopWithEncCerts(PrivateKey signerKey, byte[] signerCert, int digestAlgId, List<byte[]> encCerts, int encAlgId, byte[] src) throws SecurityException {

		try {
			// One key per message: the same string goes to genRecipientInfos, which RSA-encrypts
			// its bytes for each recipient, and to genEncryptedContentInfo, which encrypts src
			// with it, so both calls must receive this identical value.
			String enckey = RandomTool.generateRandomAlphanumeric(50);
			DERInteger derVersion = new DERInteger(1);
			ASN1Set recipientInfos = genRecipientInfos(encCerts, enckey);// 收信人信息
			// getDigestAlgor accepts only 258 or 259, so an unsupported digest id fails here,
			// after the recipient keys are encrypted but before content encryption or signing.
			AlgorithmIdentifier digestAlg = getDigestAlgor(digestAlgId);
			DEREncodableVector derdigestv = new ASN1EncodableVector();// 摘要算法标识符

			derdigestv.add(digestAlg);
			DERSet digestAlgorithms = new DERSet(derdigestv);// 摘要算法标识符结合

			DEREncodableVector dercertv = new ASN1EncodableVector();
			// The signer certificate is embedded whole; decodeSignedEnvelop finds signers only
			// among these embedded certificates, so the certificate of signerKey must be the one
			// passed here.
			dercertv.add(DERToObj.getASN1Sequence(signerCert));

			DERSet certificates = new DERSet(dercertv); // 证书组
			EncryptedContentInfo encryptedContentInfo = genEncryptedContentInfo(encAlgId, src, enckey);

			// The signature algorithm is always recorded as plain rsaEncryption with NULL
			// parameters, whichever digest is used; the digest is named separately in the
			// SignerInfo.
			AlgorithmIdentifier digestEncryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull());

			// src is the plaintext, so the signature covers the unencrypted content and a receiver
			// can verify it only after decrypting.
			SignerInfo signerInfo = getSignerInfo(signerKey, digestAlgId, digestEncryptionAlgorithm, digestAlg, signerCert, src);
			DEREncodableVector derSignersv = new ASN1EncodableVector();
			derSignersv.add(signerInfo);

			DERSet signerInfos = new DERSet(derSignersv);// 签名者信息集合
			// The outer sequence is untagged and positional: decodeSignedEnvelop reads these six
			// elements back by index in exactly this order, so adding, dropping or reordering one
			// here breaks decoding.
			ASN1EncodableVector derv = new ASN1EncodableVector();
			derv.add(derVersion);
			derv.add(recipientInfos);
			derv.add(digestAlgorithms);
			derv.add(encryptedContentInfo);
			derv.add(certificates);
			derv.add(signerInfos);

			return new DERSequence(derv).getDEREncoded();

		} catch (SecurityException e) {
			throw e;

		} catch (Exception ex) {
			throw new SecurityException("encode Signed Envelop With EncCerts error!", ex);
		}

	}

	/**
	 * 底层信封序列构造
	 * @param encCerts 加密证书
	 * @param encAlgId 加密算法
	 * @param src      加密明文  
	 * @return
	 * @throws SecurityException
	 */
	public static byte[] encodeEnvelopWithEncCerts(List encCerts, int encAlgId, byte[] src) throws SecurityException {

		// Key generation, recipient encryption and content encryption run outside the try, so a
		// SecurityException from them reaches the caller unchanged; only the EnvelopedData
		// assembly is wrapped.
		String enckey = RandomTool.generateRandomAlphanumeric(50);
		ASN1Set recipientInfos = genRecipientInfos(encCerts, enckey);// 收信人信息
		EncryptedContentInfo encryptedContentInfo = genEncryptedContentInfo(encAlgId, src, enckey);

		try {
			EnvelopedData ed = new EnvelopedData(null, recipientInfos, encryptedContentInfo, null);

			// Wrapping the EnvelopedData in a DERBitString and taking its bytes gives the DER
			// encoding of the EnvelopedData itself, which decodeEnvelope parses directly as a
			// sequence.
			DERBitString derv = new DERBitString(ed);
			return derv.getBytes();
		} catch (Exception e) {
			throw new SecurityException("encode Envelop With EncCerts error!", e);
		}

	}

	/**
	 * 生成收信人信息
	 * @param encCerts 加密证书
	 * @param enckey   加密密钥
	 * @return
	 * @throws SecurityException
	 */
	private static ASN1Set genRecipientInfos(List<byte[]> encCerts, String enckey) throws SecurityException {

		try {
			// An empty list yields an empty set, which every decoder rejects with "decode envelope
			// failed!"; a null list throws NullPointerException, wrapped below.
			int n = encCerts.size();
			X509Certificate[] certs = new X509Certificate[n];

			/**
			 * 获取加密证书
			 */
			for (int m = 0; m < encCerts.size(); m++) {
				// Each certificate is parsed twice, here for its public key and below for issuer
				// and serial number; both arrays use index i, so entry i pairs the key and
				// identifier of one certificate.
				certs[m] = DERToObj.getX509CertificateFromDer(encCerts.get(m));
			}

			/**
			 * 批量处理证书
			 */
			IssuerAndSerialNumber[] issuerAndSNs = new IssuerAndSerialNumber[n];

			for (int i = 0; i < n; i++) {
				X509CertificateStructure x509Cert = DERToObj.getX509CertStructureFromDer(encCerts.get(i));
				X509Name issuer = x509Cert.getIssuer();
				DERInteger sn = x509Cert.getSerialNumber();
				issuerAndSNs[i] = new IssuerAndSerialNumber(issuer, sn);
			}

			RecipientInfo recInfos[] = new RecipientInfo[n];
			ASN1EncodableVector derrecinfosv = new ASN1EncodableVector();

			for (int i = 0; i < n; i++) {

				// The key string becomes bytes in the platform default charset, and the decoders
				// rebuild it with new String(key), so encoder and decoder must share that charset.
				byte[] data = enckey.getBytes();
				byte[] encData = RSAEncrypt.publicKeyEnc(certs[i].getPublicKey(), data);

				AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull());

				// Recipients are named by issuer and serial number, but the decoders compare only
				// the serial number when searching this set.
				RecipientIdentifier rid = new RecipientIdentifier(issuerAndSNs[i]);
				KeyTransRecipientInfo keyTransRecipientInfo = new KeyTransRecipientInfo(rid, encryptionAlgorithm, new DEROctetString(encData));

				recInfos[i] = new RecipientInfo(keyTransRecipientInfo);
				derrecinfosv.add(recInfos[i]);
			}

			return new DERSet(derrecinfosv);

		} catch (SecurityException e) {
			throw e;

		} catch (Exception ex) {
			throw new SecurityException("encode Signed Envelop With EncCerts error!", ex);
		}

	}

	/**
	 * 生成EncryptedContent信息
	 * @param encAlgId  加密算法
	 * @param src       加密明文 
	 * @param enckey    加密密钥
	 * @return
	 * @throws SecurityException
	 */
	private static EncryptedContentInfo genEncryptedContentInfo(int encAlgId, byte[] src, String enckey) throws SecurityException {

		// In encrypt mode (true), update output and doFinal output are concatenated so the final
		// block produced by doFinal is part of the ciphertext.
		SymmEncrypt symm = new SymmEncrypt(encAlgId, true, enckey);
		byte[] out;
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		try {
			out = symm.update(src);
			tmp.write(out);
			out = symm.doFinal();
			tmp.write(out);
		} catch (IOException e) {
			throw new SecurityException("Encode SignedEnvelop WithEncCerts error! ", e);
		}
		// The algorithm id is checked only after encryption: 1314 builds the result, and any other
		// id ends in the exception.
		out = tmp.toByteArray();
		// 1314: DES-EDE3-CBC
		if (encAlgId == 1314) {
			// The identifier carries no parameters, so no IV field is written; the decoders accept
			// only an identifier equal to this parameterless one, and one with parameters is
			// rejected as unsupported.
			EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(PKCSObjectIdentifiers.data,
					new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC), new BERConstructedOctetString(out));
			return encryptedContentInfo;
		}

		else {
			throw new SecurityException("Not surpported algorithm type error! ");
		}

	}

	/**
	 * 解密数字信封
	 * @param msg 加密报文
	 * @param dk  解密私钥
	 * @param dc  解密私钥对应的证书
	 * @return 解密及验签结果
	 * @throws SecurityException
	 */
	public static DecP7SignedEnvOutInfo decodeSignedEnvelop(byte[] msg, PrivateKey dk, byte[] dc) throws SecurityException {
		// decrypt

		ASN1Sequence derenvelop = DERToObj.getASN1Sequence(msg);

		try {
			// offset walks the fields in the order the encoder writes them: 0 version, 1
			// recipientInfos, 2 digestAlgorithms, 3 encryptedContentInfo, 4 certificates, 5
			// signerInfos; each read advances it, so every field must be read even when its value
			// is not used.
			int offset = 0;

			DERInteger version = (DERInteger) derenvelop.getObjectAt(offset++);
			ASN1Set recipientInfos = ASN1Set.getInstance(derenvelop.getObjectAt(offset++));
			ASN1Set digestAlgorithms = ASN1Set.getInstance(derenvelop.getObjectAt(offset++));

			// The fourth element must be a plain sequence; anything else fails the cast and is
			// wrapped below.
			EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo((ASN1Sequence) derenvelop.getObjectAt(offset++));

			ASN1Set certificates = ASN1Set.getInstance(derenvelop.getObjectAt(offset++));
			ASN1Set signerInfos = ASN1Set.getInstance(derenvelop.getObjectAt(offset++));

			// Only the serial number taken from dc takes part in the recipient search.
			X509CertificateStructure x509Cert = DERToObj.getX509CertStructureFromDer(dc);
			X509Name issuer = x509Cert.getIssuer();
			DERInteger sn = x509Cert.getSerialNumber();
			IssuerAndSerialNumber issuerAndSN = new IssuerAndSerialNumber(issuer, sn);

			ASN1OctetString encryptedContent = encryptedContentInfo.getEncryptedContent();
			AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();
			KeyTransRecipientInfo keyTransRecipientInfo = null;

			for (int i = 0; i < recipientInfos.size(); i++) {

				// A null element ends the search with keyTransRecipientInfo still null, which
				// leads to the failure below.
				if (recipientInfos.getObjectAt(i) == null)
					break;
				RecipientInfo recipientInfo = new RecipientInfo(((DERObject) recipientInfos.getObjectAt(i)));
				keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(recipientInfo.getInfo());

				// The first recipient whose serial number equals dc's wins; issuer names are not
				// compared. Every identifier is cast to IssuerAndSerialNumber, so a recipient
				// named any other way throws ClassCastException, wrapped below.
				if (((IssuerAndSerialNumber) keyTransRecipientInfo.getRecipientIdentifier().getId()).getSerialNumber().equals(issuerAndSN.getSerialNumber())) {
					break;
				}
				// Reset so that a scan ending without a match leaves null rather than the last
				// entry examined.
				keyTransRecipientInfo = null;

			}

			if (keyTransRecipientInfo == null) {
				throw new SecurityException("decode envelope failed!");
			}

			byte[] data = keyTransRecipientInfo.getEncryptedKey().getOctets();
			// The decrypted bytes are the key string sent by the encoder and are turned back into
			// a String for SymmEncrypt.
			byte[] key = RSAEncrypt.privateKeyDec(dk, data);

			byte[] plainText = null;

			if (contentEncryptionAlgorithm.equals(new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC))) {

				// Id 1314 with false selects the encoding cipher in decrypt mode; output from
				// update and doFinal is joined as on encryption.
				SymmEncrypt symmDecrypt = new SymmEncrypt(1314, false, new String(key));

				ByteArrayOutputStream tmp = new ByteArrayOutputStream();
				try {
					plainText = symmDecrypt.update(encryptedContent.getOctets());
					tmp.write(plainText);
					plainText = symmDecrypt.doFinal();
					tmp.write(plainText);
				} catch (IOException e) {
					throw new SecurityException("Encode SignedEnvelop WithEncCerts error! ", e);
				}
				plainText = tmp.toByteArray();

			} else {
				throw new SecurityException("Not surpported algorithm type error! ");
			}

			// If no SignerInfo matches any certificate, digestAlgId stays 0 and flag stays false,
			// so the result reports a failed verification.
			int digestAlgId = 0;
			boolean flag = false;
			int size1 = certificates.size();
			int size2 = signerInfos.size();
			X509Certificate[] signCertificates = new X509Certificate[size1];
			byte[] signCert = null;
			for (int i = 0; i < size1; i++) {

				// Each certificate element is re-encoded to DER through DERBitString and parsed.
				// After this loop signCert holds the last certificate's bytes, which is what is
				// returned when no signer matches.
				signCert = new DERBitString(certificates.getObjectAt(i)).getBytes();
				signCertificates[i] = DERToObj.getX509CertificateFromDer(signCert);

			}
			/**
			 * 组装signerInfo
			 */
			SignerInfo[] signerInfo = new SignerInfo[size2];
			for (int i = 0; i < size2; i++) {
				signerInfo[i] = SignerInfo.getInstance(ASN1Sequence.getInstance(signerInfos.getObjectAt(i)));
			}

			/**
			 * 验证签名
			 */
			verify: for (int i = 0; i < size2; i++) {

				// Every signer is compared with every certificate. Example: signer 0 matches
				// certificate 1 and verifies, signer 1 matches certificate 0 and fails; the
				// labelled break stops at that failure with flag false and signCert set to
				// certificate 0.
				for (int j = 0; j < size1; j++) {

					// The issuer is rebuilt from the JDK string form of getIssuerDN, so matching
					// relies on X509Name equality between that rebuilt name and the encoded one in
					// the SignerInfo.
					if (signerInfo[i].getIssuerAndSerialNumber().getName().equals(new X509Name(signCertificates[j].getIssuerDN().getName()))
							&& signerInfo[i].getIssuerAndSerialNumber().getCertificateSerialNumber().getValue().equals(signCertificates[j].getSerialNumber())) {

						// 258: MD5, 259: SHA-1
						if (signerInfo[i].getDigestAlgorithm().getObjectId().equals(PKCSObjectIdentifiers.md5)) {
							digestAlgId = 258;
						}

						else if (signerInfo[i].getDigestAlgorithm().getObjectId().equals(OIWObjectIdentifiers.idSHA1)) {
							digestAlgId = 259;
						}

						// A digest OID other than MD5 or SHA-1 leaves digestAlgId at its previous
						// value, 0 on the first match, and that value is passed to Sign.verifySign
						// unchanged.
						PublicKey signerPubKey = signCertificates[j].getPublicKey();
						byte[] encryptedDigest = signerInfo[i].getEncryptedDigest().getOctets();
						// Verification runs over the decrypted plaintext, matching getSignerInfo,
						// which signs the raw content with no signed attributes.
						flag = Sign.verifySign(digestAlgId, plainText, signerPubKey, encryptedDigest);
						signCert = signCertificates[j].getEncoded();
						// Only a failure stops the loops; after a success the scan goes on, so
						// flag and signCert reflect the last verification performed.
						if (!flag)
							break verify;
					}
				}
			}

			DecP7SignedEnvOutInfo bsspOut = new DecP7SignedEnvOutInfo();
			bsspOut.setFlag(flag);
			bsspOut.setData(plainText);
			bsspOut.setDigestAlgorithms(digestAlgId);
			bsspOut.setSignCertificate(signCert);
			return bsspOut;

		}

		catch (SecurityException e) {
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SecurityException("encode Signed Envelop With EncCerts error!", ex);
		}

	}

	/**
	 * 解密底层信封
	 * @param src       加密数据
	 * @param signerKey 解密私钥
	 * @param signerCert 解密用证书
	 * @return
	 * @throws SecurityException
	 */
	public static byte[] decodeEnvelope(byte[] src, PrivateKey signerKey, byte[] signerCert) throws SecurityException {

		// The certificate is parsed before the try, so its failures are not wrapped by this
		// method; of its fields only the serial number decides the match.
		X509CertificateStructure x509Cert = DERToObj.getX509CertStructureFromDer(signerCert);

		try {

			X509Name issuer = x509Cert.getIssuer();
			DERInteger snInt = x509Cert.getSerialNumber();
			IssuerAndSerialNumber issuerAndSN = new IssuerAndSerialNumber(issuer, snInt);

			// src must be the bare EnvelopedData encoding that encodeEnvelopWithEncCerts returns,
			// not one wrapped in a ContentInfo.
			EnvelopedData ed = EnvelopedData.getInstance(DERToObj.getASN1Sequence(src));

			EncryptedContentInfo encryptedContentInfo = ed.getEncryptedContentInfo();
			ASN1OctetString encryptedContent = encryptedContentInfo.getEncryptedContent();
			AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();

			ASN1Set recipientInfos = ed.getRecipientInfos();
			RecipientInfo recipientInfo;
			KeyTransRecipientInfo keyTransRecipientInfo = null;
			// Same serial-only search as decodeSignedEnvelop, without the null-element check; the
			// reset to null makes an unmatched scan fail below.
			for (int i = 0; i < recipientInfos.size(); i++) {
				recipientInfo = new RecipientInfo(((DERObject) recipientInfos.getObjectAt(i)));
				keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(recipientInfo.getInfo());
				RecipientIdentifier recipientIdentifier = keyTransRecipientInfo.getRecipientIdentifier();
				IssuerAndSerialNumber serialNumberAndIssuer = (IssuerAndSerialNumber) recipientIdentifier.getId();
				if (serialNumberAndIssuer.getSerialNumber().equals(issuerAndSN.getSerialNumber())) {
					break;
				}
				keyTransRecipientInfo = null;

			}

			if (keyTransRecipientInfo == null) {
				throw new SecurityException("decode envelope failed!");
			}

			byte[] encKey = keyTransRecipientInfo.getEncryptedKey().getOctets();
			byte[] key = RSAEncrypt.privateKeyDec(signerKey, encKey);

			if (contentEncryptionAlgorithm.equals(new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC))) {

				byte[] tmp = null;
				ByteArrayOutputStream plainText = null;
				// The recovered key bytes are turned back into the key string and used with id
				// 1314 in decrypt mode.
				SymmEncrypt symm = new SymmEncrypt(1314, false, new String(key));
				try {
					tmp = symm.update(encryptedContent.getOctets());
					plainText = new ByteArrayOutputStream();
					plainText.write(tmp);
					tmp = symm.doFinal();
					plainText.write(tmp);
				} catch (IOException e) {
					throw new SecurityException("Encode SignedEnvelop WithEncCerts error! ", e);
				}

				return plainText.toByteArray();

			} else {
				throw new SecurityException("Not surpported algorithm type error! ");
			}

		} catch (SecurityException e) {
			throw e;
		} catch (Exception ex) {
			throw new SecurityException("encode Signed Envelop With EncCerts error!", ex);
		}

	}

	/**
	 * 签名引用消息的封装
	 * @param signerKey 签名私钥
	 * @param signerCert 签名用证书
	 * @param digestAlgId   摘要算法
	 * @param src        待签名数据
	 * @return
	 * @throws SecurityException
	 */
	public static byte[] encodeSign(PrivateKey signerKey, byte[] signerCert, int digestAlgId, byte[] src) throws SecurityException {
		try {
			// The SignedData has a single digest algorithm and a single signer, both from the one
			// digestAlgId.
			DERInteger derVersion = new DERInteger(1);// 硬编码
			AlgorithmIdentifier digestAlg = getDigestAlgor(digestAlgId);// 摘要算法标识符
			DEREncodableVector derdigestv = new ASN1EncodableVector();
			derdigestv.add(digestAlg);
			DERSet digestAlgorithms = new DERSet(derdigestv);// 摘要算法集合

			AlgorithmIdentifier digestEncryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull());

			// The content is attached as an OCTET STRING of type data; decodeSign reads it back
			// from there and verifies the signature against it.
			DEROctetString derOContent = new DEROctetString(src);
			ContentInfo p7data = new ContentInfo(PKCSObjectIdentifiers.data, derOContent);// 组成data部分

			DEREncodableVector dercertv = new ASN1EncodableVector();
			dercertv.add(DERToObj.getASN1Sequence(signerCert));

			DERSet certificates = new DERSet(dercertv);// 证书集合

			SignerInfo signerInfo = getSignerInfo(signerKey, digestAlgId, digestEncryptionAlgorithm, digestAlg, signerCert, src);
			DEREncodableVector derSignersv = new ASN1EncodableVector();
			derSignersv.add(signerInfo);

			DERSet signerInfos = new DERSet(derSignersv);// 签名者信息集合

			// The CRL set is left out (null).
			return new SignedData(derVersion, digestAlgorithms, p7data, certificates, null, signerInfos).getDEREncoded();
		} catch (SecurityException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception ex) {
			throw new SecurityException("encode Signed Envelop With EncCerts error!", ex);
		}

	}

	// 259: SHA-1, 258: MD5
	private static AlgorithmIdentifier getDigestAlgor(int digestAlgId) throws SecurityException {
		// Each identifier carries NULL parameters; any other id throws before anything is signed,
		// and the decoders map these two OIDs back to 258 and 259.
		AlgorithmIdentifier digestAlg = null;
		if (digestAlgId == 259)
			digestAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, new DERNull());
		else if (digestAlgId == 258)
			digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5, new DERNull());
		else
			throw new SecurityException("Not surpported algorithm type error! ");

		return digestAlg;

	}

	/**
	 * 根据相应签名要素，返回SignerInfo对象
	 * @param signerKey   签名使用的私钥
	 * @param digestAlgId    摘要算法
	 * @param digestEncryptionAlgorithm 数字签名算法
	 * @param digestAlg   摘要算法标识符
	 * @param signerCert  签名者使用的证书
	 * @param src         待签名数据
	 * @return
	 * @throws SecurityException
	 */
	private static SignerInfo getSignerInfo(PrivateKey signerKey, int digestAlgId, AlgorithmIdentifier digestEncryptionAlgorithm, AlgorithmIdentifier digestAlg, byte[] signerCert,
			byte[] src) throws SecurityException {

		X509CertificateStructure x509Cert = DERToObj.getX509CertStructureFromDer(signerCert);

		X509Name issuer = x509Cert.getIssuer();
		DERInteger snInt = x509Cert.getSerialNumber();
		// The PKCS form of IssuerAndSerialNumber is used here, unlike the CMS form in
		// genRecipientInfos, because the PKCS SignerInfo takes it; the decoders match it against
		// embedded certificates by issuer and serial.
		org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber issuerAndSN = new org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber(issuer, snInt);

		// Sign.sign receives the digest id and raw src; the signature over the content itself is
		// what Sign.verifySign checks on decode.
		byte[] signdata = Sign.sign(digestAlgId, signerKey, src);

		DEROctetString derEncryptedDigest = new DEROctetString(signdata);

		DERInteger derVersion1 = new DERInteger(1);
		// Version 1 with authenticated and unauthenticated attributes both null, so nothing
		// besides the content is signed.
		SignerInfo signerInfo = new SignerInfo(derVersion1, issuerAndSN, digestAlg, null, digestEncryptionAlgorithm, derEncryptedDigest, null);

		return signerInfo;
	}

	/**
	 * 解析签名本文打包结果
	 * @param in 签名接口输入对象
	 * @return
	 */
	public static DecP7SignOutInfo decodeSign(byte[] in) throws SecurityException {

		try {

			ASN1Sequence derSequence = DERToObj.getASN1Sequence(in);
			SignedData signData = new SignedData(derSequence);
			ASN1Set certset = signData.getCertificates();
			ASN1Set signerInfoSet = signData.getSignerInfos();
			// Both sets are optional in SignedData, so a message missing either one is rejected
			// here rather than failing in the loops.
			if (certset == null || signerInfoSet == null) {
				throw new SecurityException("Invalid signed data error! ");
			}
			int size1 = certset.size();
			int size2 = signerInfoSet.size();
			// More signers than certificates is rejected; equal or fewer passes, and a signer with
			// no matching certificate is skipped by the loop without changing flag.
			if (size2 > size1) {
				throw new SecurityException("Invalid signed data error! ");
			}
			X509Certificate[] signCertificates = new X509Certificate[size1];
			byte[] signCert = null;
			for (int i = 0; i < size1; i++) {

				// Each certificate element is re-encoded to DER through DERBitString before
				// parsing; signCert ends holding the last one, returned when no signer matches.
				signCert = new DERBitString(certset.getObjectAt(i)).getBytes();
				signCertificates[i] = DERToObj.getX509CertificateFromDer(signCert);

			}
			/**
			 * 组装signerInfo
			 */
			SignerInfo[] signerInfo = new SignerInfo[size2];
			for (int i = 0; i < size2; i++) {

				// Each SignerInfo is re-encoded to DER and parsed again from those bytes.
				signerInfo[i] = SignerInfo.getInstance(DERToObj.getASN1Sequence(signerInfoSet.getObjectAt(i).getDERObject().getDEREncoded()));
			}

			ContentInfo contentInfo = signData.getContentInfo();

			// The content must be an OCTET STRING; detached content, where getContent is null,
			// throws NullPointerException, wrapped below.
			ASN1OctetString derData = ASN1OctetString.getInstance(contentInfo.getContent().getDERObject());
			byte[] data = derData.getOctets();

			/**
			 * 验证签名
			 */
			int digestAlgId = 0;
			boolean flag = false;
			byte[] encryptedDigest = null;

			verify: for (int i = 0; i < size2; i++) {

				for (int j = 0; j < size1; j++) {

					if (signerInfo[i].getIssuerAndSerialNumber().getName().equals(new X509Name(signCertificates[j].getIssuerDN().getName()))
							&& signerInfo[i].getIssuerAndSerialNumber().getCertificateSerialNumber().getValue().equals(signCertificates[j].getSerialNumber())) {

						// 258: MD5, 259: SHA-1
						if (signerInfo[i].getDigestAlgorithm().getObjectId().equals(PKCSObjectIdentifiers.md5)) {
							digestAlgId = 258;
						}

						else if (signerInfo[i].getDigestAlgorithm().getObjectId().equals(OIWObjectIdentifiers.idSHA1)) {
							digestAlgId = 259;
						}

						PublicKey signerPubKey = signCertificates[j].getPublicKey();
						// encryptedDigest keeps the signature of the last signer checked and is
						// returned as signData; it stays null when no signer matches.
						encryptedDigest = signerInfo[i].getEncryptedDigest().getOctets();
						flag = Sign.verifySign(digestAlgId, data, signerPubKey, encryptedDigest);
						signCert = signCertificates[j].getEncoded();
						if (!flag)
							break verify;

					}
				}
			}

			DecP7SignOutInfo bsspOut = new DecP7SignOutInfo();
			bsspOut.setData(data);
			bsspOut.setFlag(flag);
			bsspOut.setSignAlgorithms(digestAlgId);
			bsspOut.setSignCertificate(signCert);
			bsspOut.setSignData(encryptedDigest);
			return bsspOut;

		}

		catch (SecurityException e) {
			throw e;

		} catch (Exception e) {
			throw new SecurityException("encode Signed Envelop With EncCerts error!", e);
		}

	}

}
