/*
 * Checks Encrypt's public-key envelope and its password cipher by round-tripping data and by
 * opening it with the wrong key or password.
 */
package com.security.bssp.util;

import static org.junit.Assert.*;

import java.security.KeyPair;

import org.junit.Test;

import com.security.bssp.Pki;

public class EncryptTest {

	@Test
	public void envelopSealedWithPublicKeyOpensWithPrivateKey() throws Exception {
		KeyPair keys = Pki.keyPair();
		Encrypt e = new Encrypt();
		// Mode 0 seals the string with a DER public key and mode 1 opens it with a DER private
		// key; the wrong private key is expected to give null rather than throw.
		byte[] envelop = e.EnvelopProc(DERToObj.getDerFromPublicKey(keys.getPublic()), 0, "123");
		assertEquals("123", new String(e.EnvelopProc(DERToObj.getDerFromPrivateKey(keys.getPrivate()), 1, envelop)));
		assertNull(e.EnvelopProc(DERToObj.getDerFromPrivateKey(Pki.keyPair().getPrivate()), 1, envelop));
	}

	@Test
	public void passwordCipherRoundTripsAcrossBlocks() throws Exception {
		Encrypt e = new Encrypt();
		for (int len : new int[] { 7, 8, 9000 }) {
			byte[] data = new byte[len];
			for (int i = 0; i < len; i++) {
				data[i] = (byte) (i * 7 + 1);
			}
			byte[] enc = e.encrypt("password", data);
			assertArrayEquals("length " + len, data, e.decrypt("password", enc));
			// A wrong password is expected to decrypt to different bytes rather than throw.
			assertFalse(java.util.Arrays.equals(data, e.decrypt("wrong", enc)));
		}
	}
}
