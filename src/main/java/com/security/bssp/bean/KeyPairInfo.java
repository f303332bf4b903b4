/*
 * Holds the two DER key byte arrays by reference; the tests get one from RSAEncrypt.genRSAKey and
 * sign and verify with it.
 */
package com.security.bssp.bean;

/**
 * RSA key pair as PKCS#1 DER private and public key.
 */
public class KeyPairInfo {

	private byte[] prikey;
	private byte[] pubkey;

	public byte[] getPrikey() {
		return prikey;
	}

	public void setPrikey(byte[] prikey) {
		this.prikey = prikey;
	}

	public byte[] getPubkey() {
		return pubkey;
	}

	public void setPubkey(byte[] pubkey) {
		this.pubkey = pubkey;
	}
}
