/*
 * Thin wrappers over javax.crypto Cipher for RSA with DER keys and for DES and DESede with raw key
 * bytes, plus two pass-throughs to the Encrypt helper. Each public method only builds the right
 * Key. It hands that key, with the transformation, direction and optional IV, to the private
 * crypto method. That method makes a fresh Cipher per call and finishes it with doFinal, so no
 * state is kept between calls.
 */
package com.security.bssp.base;

import com.security.bssp.ex.CrypException;
import com.security.bssp.util.Encrypt;
import com.security.bssp.util.PrivateKeyFromDER;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EcryptBase {

	/**
	 * RSA encryption with the public key or decryption with the private key.
	 * @param transformation RSA/ECB/PKCS1Padding or RSA/ECB/NoPadding
	 * @param key PKCS#1 DER public key to encrypt, PKCS#1 DER private key to decrypt
	 * @param op true to encrypt, false to decrypt
	 * @param input data
	 * @return the encrypted or decrypted data
	 * @throws CrypException
	 */
	public static byte[] crypto(String transformation, byte[] key, boolean op, byte[] input) throws CrypException {
		// The key is chosen by direction: the public key to encrypt, the private key to decrypt.
		// Parsing sits outside the try, so its failures are not rewrapped with -2147483640.
		Key rsaKey = op ? (Key) PrivateKeyFromDER.getPublicKey(key) : PrivateKeyFromDER.getRPKS(key);
		try {
			return crypto(transformation, rsaKey, op, input, null);
		} catch (Exception e) {
			throw new CrypException(-2147483640, "Encryption or decryption failed!" + e.getMessage());
		}
	}

	/**
	 * DES with an 8-byte key.
	 * @param iv the IV for CBC, null for ECB
	 */
	public static byte[] symCryptoDES(String transformation, byte[] key, boolean op, byte[] input, byte[] iv) throws Exception {
		// The transformation decides mode and padding. A CBC transformation needs the 8-byte iv,
		// and ECB is used with a null iv.
		return crypto(transformation, new SecretKeySpec(key, "DES"), op, input, iv);
	}

	/**
	 * DESede with a 24-byte key.
	 * @param iv the IV for CBC, null for ECB
	 */
	public static byte[] symCrypto3DES(String transformation, byte[] key, boolean op, byte[] input, byte[] iv) throws Exception {
		return crypto(transformation, new SecretKeySpec(key, "DESede"), op, input, iv);
	}

	/**
	 * The password cipher of Encrypt.
	 */
	public static byte[] SymCryptoSDBI(String alg, String password, boolean op, byte[] input) {
		// op picks encrypt or decrypt on a new Encrypt instance, so nothing carries over between
		// calls.
		return op ? new Encrypt().encrypt(password, input) : new Encrypt().decrypt(password, input);
	}

	/**
	 * The IDEA cipher of Encrypt with a byte key.
	 */
	public static byte[] SymCryptoIDEA(String alg, byte[] key, boolean op, byte[] input) {
		return op ? new Encrypt().encrypt(key, input) : new Encrypt().decrypt(key, input);
	}

	/**
	 * Without an iv, the Cipher is initialized with the key alone, which fits ECB and RSA; with
	 * one, an IvParameterSpec is added for CBC. doFinal takes the whole input at once, so RSA
	 * input must fit one block, and NoPadding input must be a multiple of the block size.
	 */
	private static byte[] crypto(String transformation, Key key, boolean op, byte[] input, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		int mode = op ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		if (iv == null) {
			cipher.init(mode, key);
		} else {
			cipher.init(mode, key, new IvParameterSpec(iv));
		}
		return cipher.doFinal(input);
	}
}
