/*
 * Creates and checks RSA signatures, choosing the digest from a numeric algorithm ID that both
 * methods map the same way. 0x0102 gives MD5withRSA, 0x0103 gives SHA1withRSA, and any other ID is
 * rejected before a Signature is created. A fresh Signature object is used per call, and each JCE
 * failure is rewrapped as SecurityException.
 */
package com.security.bssp.util;

import com.security.bssp.ex.SecurityException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * <p>Description: sign algorithms. </p>
 */
public class Sign {

	/**
	 * Returns the raw RSA signature bytes over toBeSigned; verifySign must be given the same
	 * algorithm ID to check them.
	 */
	public static byte[] sign(int signAlgID, PrivateKey signKey, byte[] toBeSigned) throws SecurityException {

		String algorithm = null;
		if (signAlgID == 0x0102)
			algorithm = "MD5withRSA";
		else if (signAlgID == 0x0103)
			algorithm = "SHA1withRSA";
		else
			throw new SecurityException("Not surpported algorithm type error! ");

		Signature sig;
		try {
			sig = Signature.getInstance(algorithm);
			sig.initSign(signKey);
			sig.update(toBeSigned);
			return sig.sign();

		} catch (InvalidKeyException e) {
			throw new SecurityException("Sign failed! ", e);
		} catch (SignatureException e) {
			throw new SecurityException("Sign failed! ", e);
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityException("Sign failed! ", e);
		}
	}

	/**
	 * Feeds signData to update as the signed content and passes toBeChecked to verify as the
	 * signature, so callers must supply the arguments in that order. A mismatch returns false,
	 * while a malformed signature throws.
	 */
	public static boolean verifySign(int signAlgID, byte[] signData, PublicKey signKey, byte[] toBeChecked)
			throws SecurityException {

		String algorithm = null;
		if (signAlgID == 0x0102)
			algorithm = "MD5withRSA";
		else if (signAlgID == 0x0103)
			algorithm = "SHA1withRSA";
		else
			throw new SecurityException("Not surpported algorithm type error! ");

		Signature sig;
		try {
			sig = Signature.getInstance(algorithm);
			sig.initVerify(signKey);
			sig.update(signData);
			return sig.verify(toBeChecked);
		} catch (InvalidKeyException e) {
			throw new SecurityException("Sign verify failed! ", e);
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityException("Sign verify failed! ", e);
		} catch (SignatureException e) {

			throw new SecurityException("Sign verify failed! ", e);
		}

	}

}
