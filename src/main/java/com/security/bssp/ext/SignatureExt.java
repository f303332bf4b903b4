/*
 * Turns the Sign utility and JDK certificate calls into boolean checks for data signatures, issuer
 * signatures and CRL listing. Each method stands alone and keeps no state.
 */
package com.security.bssp.ext;

import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import com.security.bssp.ex.SecurityException;
import com.security.bssp.util.Sign;

/**
 * Checks of the sign-pack layer; signatures are SHA1withRSA (0x0103) throughout.
 */
public class SignatureExt {

	/**
	 * Package-private, so CAP12CertTool signs with the same id these checks use.
	 */
	static final int SIGN_ALG = 0x0103;

	public boolean verifySignatureWithCert(X509Certificate cert, byte[] signature, byte[] data) throws SecurityException {
		return verifySignature(cert.getPublicKey(), signature, data);
	}

	public boolean verifySignature(PublicKey key, byte[] signature, byte[] data) throws SecurityException {
		return Sign.verifySign(SIGN_ALG, data, key, signature);
	}

	/**
	 * @return true if root signed cert
	 */
	public boolean verifyCert(X509Certificate cert, X509Certificate root) {
		try {
			// Only the signature is checked, not validity dates or names; a wrong key or any other
			// failure gives false.
			cert.verify(root.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return true while the CRL does not list the certificate
	 */
	public boolean verifyCRL(X509Certificate cert, X509CRL crl) {
		// Only membership is checked here; the CRL's own signature and dates are left to the
		// caller.
		return !crl.isRevoked(cert);
	}
}
