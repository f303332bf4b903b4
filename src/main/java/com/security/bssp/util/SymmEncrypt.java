/*
 * Wraps one javax.crypto Cipher for DES or triple-DES in CBC mode with PKCS5 padding, fixed at
 * construction to either encrypt or decrypt. The constructor turns a string key into a SecretKey,
 * builds the cipher and initialises it with an 8-byte IV. Callers then stream data through update,
 * finish with doFinal, and concatenate every returned chunk. The instance holds that cipher as
 * mutable state, so one object handles one stream at a time.
 */
package com.security.bssp.util;

import com.security.bssp.ex.SecurityException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * <p>Description: Symmetric encrypt algorithms (DES/3DES). </p>
 */
public class SymmEncrypt {

	/**
	 * Initialised in the constructor. doFinal returns it to that initial state, so the object can
	 * process a further message with the same key and IV.
	 */
	private Cipher cipher = null;

	public SymmEncrypt(int mode, boolean isEncrypt, String secretKey) throws SecurityException {
		String transformation = null;
		SecretKey key = null;

		// Mode 1298 selects single DES and 1314 selects triple-DES; any other value throws below.
		if (mode == 1298) {
			transformation = "DES/CBC/PKCS5Padding";
			try {
				
				 // The key comes from the string's bytes in the platform default charset.
				 // DESKeySpec needs at least 8 bytes and uses the first 8; fewer bytes end in the
				 // Invalid Key error.
				 DESKeySpec deskeySpec = new DESKeySpec(secretKey.getBytes()); 
				 SecretKeyFactory factory = SecretKeyFactory.getInstance("DES"); 
				  key = factory.generateSecret(deskeySpec); 

			} catch (InvalidKeyException e) {
				throw new SecurityException("Invalid Key error! ", e);// Generate
																		// Key
																		// error!
			} catch (NoSuchAlgorithmException e) {
				throw new SecurityException("Invalid Key error! ", e);// Generate
																		// Key
																		// error!
			} catch (InvalidKeySpecException e) {
				throw new SecurityException("Invalid Key error! ", e);// Generate
																		// Key
																		// error!
			}
		} else if (mode == 1314) {
			transformation = "DESede/CBC/PKCS5Padding";
			try {

				// DESedeKeySpec needs at least 24 bytes and uses the first 24, for example a
				// 24-character ASCII string.
				DESedeKeySpec deskeySpec = new DESedeKeySpec(secretKey.getBytes());
				SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
				key = factory.generateSecret(deskeySpec);

			} catch (InvalidKeyException e) {
				throw new SecurityException("Invalid Key error! ", e);// Generate
																		// Key
																		// error!
			} catch (NoSuchAlgorithmException e) {
				throw new SecurityException("Invalid Key error! ", e);// Generate
																		// Key
																		// error!
			} catch (InvalidKeySpecException e) {
				throw new SecurityException("Invalid Key error! ", e);// Generate
																		// Key
																		// error!
			}
		} else
			throw new SecurityException("Not surpported algorithm type error! ");

		try {
			cipher = Cipher.getInstance(transformation);
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityException("SymmEncrypt init error! ", e);// Generate
																		// Cipher
																		// error!
		} catch (NoSuchPaddingException e) {
			throw new SecurityException("SymmEncrypt init error! ", e);// Generate
																		// Cipher
																		// error!
		}

		try {
			// The IV length matches the 8-byte block of both algorithms. Encrypt and decrypt
			// instances build the same IV, so a pair built with the same key works together.
			final byte[] iv = new byte[8];
			IvParameterSpec ivspec = new IvParameterSpec(iv);

			if (isEncrypt)
				cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
			else
				cipher.init(Cipher.DECRYPT_MODE, key, ivspec);

		} catch (InvalidKeyException e) {
			throw new SecurityException("SymmEncrypt init error! ", e); // set
																		// Key
																		// error!
		} catch (InvalidAlgorithmParameterException e) {
			throw new SecurityException("SymmEncrypt init error! ", e);// set
																		// Key
																		// error!
		}

	}

	/**
	 * Returns output for each complete 8-byte block available so far and may return null when too
	 * little input has built up. For example, encrypting 13 bytes gives 8 bytes here, and doFinal
	 * gives the remaining 8 bytes (5 data plus 3 padding).
	 */
	public byte[] update(byte[] data) throws SecurityException {
		try {
			return cipher.update(data);
		} catch (IllegalStateException e) {
			throw new SecurityException("SymmEncrypt do not correct init error! ", e);
		}

	}
	
	
	/**
	 * Flushes the buffered tail: encryption adds padding and decryption strips it. Ciphertext
	 * whose total length is not a multiple of 8, or whose padding is wrong, ends in the doFinal
	 * error.
	 */
	public byte[] doFinal() throws SecurityException {
		try {
			return cipher.doFinal();
		} catch (IllegalStateException e) {
			throw new SecurityException("SymmEncrypt do not correct init error! ", e);
		} catch (IllegalBlockSizeException e) {
			throw new SecurityException("SymmEncrypt doFinal error! ", e);
		} catch (BadPaddingException e) {
			throw new SecurityException("SymmEncrypt doFinal error! ", e);
		}

	}
}
