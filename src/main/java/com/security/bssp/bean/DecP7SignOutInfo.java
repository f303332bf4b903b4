/*
 * Plain result holder for a decoded PKCS#7 signature, filled through setters and read back through
 * getters with no checking.
 */
package com.security.bssp.bean;

/**
 * Result of decoding a PKCS#7 signature: the signed data, whether the signature holds, the digest algorithm, the signer certificate and the signature.
 */
public class DecP7SignOutInfo {

	private byte[] data;
	/**
	 * Defaults to false, so a holder that was never marked reads as a failed check.
	 */
	private boolean flag;
	/**
	 * An int id; the tests expect back the same value that was passed to PKCS7Signature, such as
	 * 258 or 259.
	 */
	private int signAlgorithms;
	private byte[] signCertificate;
	private byte[] signData;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getSignAlgorithms() {
		return signAlgorithms;
	}

	public void setSignAlgorithms(int signAlgorithms) {
		this.signAlgorithms = signAlgorithms;
	}

	public byte[] getSignCertificate() {
		return signCertificate;
	}

	public void setSignCertificate(byte[] signCertificate) {
		this.signCertificate = signCertificate;
	}

	public byte[] getSignData() {
		return signData;
	}

	public void setSignData(byte[] signData) {
		this.signData = signData;
	}
}
