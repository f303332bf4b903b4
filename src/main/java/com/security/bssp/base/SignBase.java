/*
 * Signs and verifies with the JDK Signature API, using RSA keys given as DER bytes or taken from a
 * certificate. Both public verify methods only obtain a PublicKey and share the private verify,
 * which answers 0 or -1 rather than a boolean.
 */
package com.security.bssp.base;

import com.security.bssp.bean.CERT_INFO;
import com.security.bssp.ex.CrypException;
import com.security.bssp.util.PrivateKeyFromDER;

import java.security.PublicKey;
import java.security.Signature;

public class SignBase {

	/**
	 * Signs data with an RSA private key.
	 * @param alg MD2WITHRSA, MD5WITHRSA or SHA1WITHRSA
	 * @param priKey PKCS#1 DER private key
	 * @param tbs data to sign
	 * @return the signature
	 * @throws CrypException if the key cannot be parsed or the signing fails
	 */
	public static byte[] sign(String alg, byte[] priKey, byte[] tbs) throws CrypException {
		try {
			Signature sgr = Signature.getInstance(alg);
			sgr.initSign(PrivateKeyFromDER.getRPKS(priKey));
			sgr.update(tbs);
			return sgr.sign();
		} catch (CrypException e) {
			throw e;
		} catch (Exception e) {
			throw new CrypException(-2147450878, "Sign failed!" + e.getMessage());
		}
	}

	/**
	 * Verifies a signature with an RSA public key.
	 * @param pubKey PKCS#1 DER public key
	 * @return 0 if the signature holds, -1 otherwise
	 */
	public static int verify(String alg, byte[] pubKey, byte[] tbs, byte[] signed) throws CrypException {
		// Key parsing runs before the shared try, so its CrypException reaches the caller
		// unchanged.
		return verify(alg, PrivateKeyFromDER.getPublicKey(pubKey), tbs, signed);
	}

	/**
	 * Verifies a signature with the public key of a certificate.
	 * @param cert DER encoded certificate of the signer
	 * @return 0 if the signature holds, -1 otherwise
	 */
	public static int verifyWithCert(String alg, byte[] cert, byte[] tbs, byte[] signed) throws CrypException {
		return verify(alg, new CERT_INFO(cert).getPublicKey(), tbs, signed);
	}

	private static int verify(String alg, PublicKey key, byte[] tbs, byte[] signed) throws CrypException {
		try {
			Signature sgr = Signature.getInstance(alg);
			sgr.initVerify(key);
			sgr.update(tbs);
			// A mismatch gives -1, but a signature that Signature.verify cannot process throws and
			// becomes -2147483641.
			return sgr.verify(signed) ? 0 : -1;
		} catch (Exception e) {
			throw new CrypException(-2147483641, "Verify failed!" + e.getMessage());
		}
	}
}
