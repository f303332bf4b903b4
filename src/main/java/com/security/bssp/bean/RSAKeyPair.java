/*
 * Holds one RSA key pair in two forms: DER bytes for the byte-based sign, verify and cryption
 * calls, and an RSAPublicKey for APIs that need a key object.
 */
package com.security.bssp.bean;

import java.security.interfaces.RSAPublicKey;

/**
 * RSA key pair: PKCS#1 DER private key, PKCS#1 DER public key and the public key object.
 */
public class RSAKeyPair {

	private byte[] prikeyDERString;
	private byte[] pubkeyDERString;
	/**
	 * The tests expect this to equal the public key read back from a certificate built on it.
	 */
	private RSAPublicKey pubkey;

	public byte[] getPrikeyDERString() {
		return prikeyDERString;
	}

	public void setPrikeyDERString(byte[] prikeyDERString) {
		this.prikeyDERString = prikeyDERString;
	}

	public byte[] getPubkeyDERString() {
		return pubkeyDERString;
	}

	public void setPubkeyDERString(byte[] pubkeyDERString) {
		this.pubkeyDERString = pubkeyDERString;
	}

	public RSAPublicKey getPubkey() {
		return pubkey;
	}

	public void setPubkey(RSAPublicKey pubkey) {
		this.pubkey = pubkey;
	}
}
