/*
 * Signs text with a key held by EncryptionMachine and verifies such signatures in software. Text
 * becomes bytes through the platform default charset, and signatures travel as upper-case hex.
 * Signer and verifier must therefore run with the same charset.
 */
package com.security.bssp.ext;

import java.security.PublicKey;

import com.security.bssp.ex.SecurityException;
import com.security.bssp.util.DERToObj;

import em.EncryptionMachine;

/**
 * Signing with the private keys that the encryption machine (EM) holds, and checks of its signatures.
 */
public class CAEMTool {

	/**
	 * @param priIndex number of the machine's private key
	 * @return the hex SHA1withRSA signature of indata
	 */
	public String getSignData(String priIndex, String indata) throws SecurityException {
		try {
			// priIndex must be a decimal int; a NumberFormatException or a machine error is
			// wrapped as SecurityException.
			return HexStringByte.byteToHex(EncryptionMachine.sign(Integer.parseInt(priIndex), indata.getBytes()));
		} catch (Exception e) {
			throw new SecurityException("EM sign error!", e);
		}
	}

	public boolean verfiySignature(String hexPublicKey, String hexSignData, String indata) throws SecurityException {
		// Hex.decode reads both letter cases, so the upper-case hex from getSignData decodes back
		// to the same bytes.
		return new SignatureExt().verifySignature(getPublicKey(hexPublicKey), HexStringByte.hexToByte(hexSignData.getBytes()),
				indata.getBytes());
	}

	/**
	 * @param hexPublicKey hex of the PKCS#1 DER public key
	 */
	public PublicKey getPublicKey(String hexPublicKey) throws SecurityException {
		return DERToObj.getPublicKeyFromDer(HexStringByte.hexToByte(hexPublicKey.getBytes()));
	}
}
