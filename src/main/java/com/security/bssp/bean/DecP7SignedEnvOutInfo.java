/*
 * Plain result holder for an opened PKCS#7 signed envelope, filled and read through setters and
 * getters with no checks.
 */
package com.security.bssp.bean;

/**
 * Result of opening a PKCS#7 signed envelope: the data, whether the signature holds, the digest algorithm and the signer certificate.
 */
public class DecP7SignedEnvOutInfo {

	private byte[] data;
	/**
	 * False until set; the tests expect false when any signer info fails to match the data.
	 */
	private boolean flag;
	/**
	 * The tests expect back the id the envelope was made with, such as 258.
	 */
	private int digestAlgorithms;
	private byte[] signCertificate;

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

	public int getDigestAlgorithms() {
		return digestAlgorithms;
	}

	public void setDigestAlgorithms(int digestAlgorithms) {
		this.digestAlgorithms = digestAlgorithms;
	}

	public byte[] getSignCertificate() {
		return signCertificate;
	}

	public void setSignCertificate(byte[] signCertificate) {
		this.signCertificate = signCertificate;
	}
}
