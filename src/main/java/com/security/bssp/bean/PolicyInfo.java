/*
 * Plain holder pairing a policy identifier with its qualifiers.
 */
package com.security.bssp.bean;

/**
 * One certificate policy with its qualifiers.
 */
public class PolicyInfo {

	private String policyIdentifier;
	/**
	 * The qualifier array is stored and returned by reference and is null when never set.
	 */
	private PolicyQualifierInfo[] policyQualifiers;

	public String getPolicyIdentifier() {
		return policyIdentifier;
	}

	public void setPolicyIdentifier(String policyIdentifier) {
		this.policyIdentifier = policyIdentifier;
	}

	public PolicyQualifierInfo[] getPolicyQualifiers() {
		return policyQualifiers;
	}

	public void setPolicyQualifiers(PolicyQualifierInfo[] policyQualifiers) {
		this.policyQualifiers = policyQualifiers;
	}
}
