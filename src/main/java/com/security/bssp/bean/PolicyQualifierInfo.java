/*
 * Plain holder of one policy qualifier.
 */
package com.security.bssp.bean;

/**
 * One policy qualifier: its id and the DER encoding of the qualifier.
 */
public class PolicyQualifierInfo {

	private String policyQualifierId;
	/**
	 * The qualifier stays as encoded bytes that nothing here parses, and the array is kept by
	 * reference.
	 */
	private byte[] qualifier;

	public String getPolicyQualifierId() {
		return policyQualifierId;
	}

	public void setPolicyQualifierId(String policyQualifierId) {
		this.policyQualifierId = policyQualifierId;
	}

	public byte[] getQualifier() {
		return qualifier;
	}

	public void setQualifier(byte[] qualifier) {
		this.qualifier = qualifier;
	}
}
