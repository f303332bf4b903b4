/*
 * Plain holder of the two basic-constraints values, with no checks.
 */
package com.security.bssp.bean;

import java.math.BigInteger;

/**
 * Basic constraints extension.
 */
public class BasicConstraintInfo {

	/**
	 * A primitive, so it reads false until set.
	 */
	private boolean CA;
	/**
	 * Stays null until set, which tells an unset value apart from a set zero.
	 */
	private BigInteger pathLenConstraint;

	public boolean isCA() {
		return CA;
	}

	public void setCA(boolean CA) {
		this.CA = CA;
	}

	public BigInteger getPathLenConstraint() {
		return pathLenConstraint;
	}

	public void setPathLenConstraint(BigInteger pathLenConstraint) {
		this.pathLenConstraint = pathLenConstraint;
	}
}
