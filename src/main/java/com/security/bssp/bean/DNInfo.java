/*
 * Holds one distinguished-name string, null until setDN is called.
 */
package com.security.bssp.bean;

/**
 * A distinguished name as text.
 */
public class DNInfo {

	private String DN;

	public String getDN() {
		return DN;
	}

	public void setDN(String DN) {
		this.DN = DN;
	}
}
