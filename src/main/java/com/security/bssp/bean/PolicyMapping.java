/*
 * Plain holder of one policy-mapping pair as two strings, with no check on their format.
 */
package com.security.bssp.bean;

/**
 * One policy mapping: issuer domain policy and subject domain policy.
 */
public class PolicyMapping {

	/**
	 * Both fields stay null until set, and any text is taken as given.
	 */
	private String issuerDomainPolicyId;
	private String subjectDomainPolicy;

	public String getIssuerDomainPolicyId() {
		return issuerDomainPolicyId;
	}

	public void setIssuerDomainPolicyId(String issuerDomainPolicyId) {
		this.issuerDomainPolicyId = issuerDomainPolicyId;
	}

	public String getSubjectDomainPolicy() {
		return subjectDomainPolicy;
	}

	public void setSubjectDomainPolicy(String subjectDomainPolicy) {
		this.subjectDomainPolicy = subjectDomainPolicy;
	}
}
