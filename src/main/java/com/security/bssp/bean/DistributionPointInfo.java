/*
 * Plain holder for the parts of one CRL distribution point; every field stays null until set, and
 * nothing is validated.
 */
package com.security.bssp.bean;

/**
 * One CRL distribution point.
 */
public class DistributionPointInfo {

	private String[] fullName;
	/**
	 * Raw bytes rather than text, so decoding is left to the caller.
	 */
	private byte[] nameRelativeToCRLIssuer;
	private String reasons;
	/**
	 * The arrays are stored and returned as given, not copied.
	 */
	private String[] CRLIssuer;

	public String[] getFullName() {
		return fullName;
	}

	public void setFullName(String[] fullName) {
		this.fullName = fullName;
	}

	public byte[] getNameRelativeToCRLIssuer() {
		return nameRelativeToCRLIssuer;
	}

	public void setNameRelativeToCRLIssuer(byte[] nameRelativeToCRLIssuer) {
		this.nameRelativeToCRLIssuer = nameRelativeToCRLIssuer;
	}

	public String getReasons() {
		return reasons;
	}

	public void setReasons(String reasons) {
		this.reasons = reasons;
	}

	public String[] getCRLIssuer() {
		return CRLIssuer;
	}

	public void setCRLIssuer(String[] CRLIssuer) {
		this.CRLIssuer = CRLIssuer;
	}
}
