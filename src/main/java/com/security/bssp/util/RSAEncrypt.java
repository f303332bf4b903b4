/*
 * Wraps the JCE RSA operations used by the rest of the package: encrypting with a public key,
 * decrypting with a private key, and generating a key pair that is returned as DER encodings. Each
 * method builds its own Cipher or KeyPairGenerator per call, so the methods share no state and can
 * be called in any order. Each checked JCE failure is rethrown as the package's SecurityException
 * with the original exception as its cause.
 */
package com.security.bssp.util;

import com.security.bssp.bean.KeyPairInfo;
import com.security.bssp.ex.SecurityException;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
* Class RSAEncrypt provide rsa encrypt algorithm
*/

public class RSAEncrypt {

	/**
	 * Encrypts a single block only. With PKCS#1 v1.5 padding the input may be at most the key size
	 * in bytes minus 11, so a 2048-bit key allows 245 bytes. Longer input ends in the Illegal
	 * Block Size error, and a null source is rejected before any cipher work.
	 */
	public static byte[] publicKeyEnc(PublicKey pubkey, byte[] source) throws SecurityException {
		if (source == null) {
			throw new SecurityException("Null input data!");
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubkey);
			return cipher.doFinal(source);
		} catch (NoSuchAlgorithmException ex) {
			throw new SecurityException("No Such Algorithm!", ex);
		} catch (NoSuchPaddingException ex) {
			throw new SecurityException("No Such Padding!", ex);
		} catch (InvalidKeyException ex) {
			throw new SecurityException("Invalid Key!", ex);
		} catch (IllegalBlockSizeException ex) {
			throw new SecurityException("Illegal Block Size!", ex);
		} catch (BadPaddingException ex) {
			throw new SecurityException("Bad Padding!", ex);
		}

	}

	/**
	 * Reverses publicKeyEnc, so the source must be one whole ciphertext block produced with the
	 * matching public key.
	 */
	public static byte[] privateKeyDec(PrivateKey prikey, byte[] source) throws SecurityException {
		
		if (source == null) {
			throw new SecurityException("Null input data!"); 			
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, prikey);
			return cipher.doFinal(source);
		} catch (NoSuchAlgorithmException ex) {			
			throw new SecurityException("No Such Algorithm!", ex);
		} catch (NoSuchPaddingException ex) {
			throw new SecurityException("No Such Padding!", ex);
		} catch (InvalidKeyException ex) {
			throw new SecurityException("Invalid Key!", ex);
		} catch (IllegalBlockSizeException ex) {
			throw new SecurityException("Illegal Block Size!", ex);
		} catch (BadPaddingException ex) {
			// A wrong key or corrupted ciphertext surfaces here as a padding failure, so the
			// message points at the input data. The trace is also printed to standard error.
			ex.printStackTrace();
			throw new SecurityException("Bad Padding,input data error!", ex);
		}
	}

	/**
	 * length is the modulus size in bits passed to the generator. An unsupported size fails inside
	 * initialize and is wrapped by the general catch below.
	 */
	public static KeyPairInfo genRSAKey(int length) throws SecurityException {

		try {
			KeyPairInfo keyPairInfo = new KeyPairInfo();
			KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");
			keygen.initialize(length);
			KeyPair keypair = keygen.generateKeyPair();
			PublicKey key = keypair.getPublic();
			keyPairInfo.setPrikey(DERToObj.getDerFromPrivateKey(keypair.getPrivate()));
			keyPairInfo.setPubkey(DERToObj.getDerFromPublicKey(key));
			return keyPairInfo;

		} catch (NoSuchAlgorithmException ex) {
			throw new SecurityException("No Such Algorithm!", ex);
		} catch (Exception e) {
			throw new SecurityException("Generate RSA keypair error!", e);

		}

	}

}
