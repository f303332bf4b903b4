/*
 * Plain holder of a usage period as two java.sql.Timestamp values.
 */
package com.security.bssp.bean;

import java.sql.Timestamp;

/**
 * Private key usage period extension.
 */
public class PrivateKeyUsagePeriodInfo {

	/**
	 * Either bound stays null until set; Timestamp extends java.util.Date, so callers can compare
	 * the bounds as dates.
	 */
	private Timestamp notBefore;
	private Timestamp notAfter;

	public Timestamp getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(Timestamp notBefore) {
		this.notBefore = notBefore;
	}

	public Timestamp getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(Timestamp notAfter) {
		this.notAfter = notAfter;
	}
}
