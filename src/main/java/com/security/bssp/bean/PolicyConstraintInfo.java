/*
 * Plain holder of the two policy-constraints values as BigInteger, with no range check.
 */
package com.security.bssp.bean;

import java.math.BigInteger;

/**
 * Policy constraints extension.
 */
public class PolicyConstraintInfo {

	/**
	 * Each value stays null until set, so an unset value is told apart from zero.
	 */
	private BigInteger requireExplicitPolicy;
	private BigInteger inhibitPolicyMapping;

	public BigInteger getRequireExplicitPolicy() {
		return requireExplicitPolicy;
	}

	public void setRequireExplicitPolicy(BigInteger requireExplicitPolicy) {
		this.requireExplicitPolicy = requireExplicitPolicy;
	}

	public BigInteger getInhibitPolicyMapping() {
		return inhibitPolicyMapping;
	}

	public void setInhibitPolicyMapping(BigInteger inhibitPolicyMapping) {
		this.inhibitPolicyMapping = inhibitPolicyMapping;
	}
}
