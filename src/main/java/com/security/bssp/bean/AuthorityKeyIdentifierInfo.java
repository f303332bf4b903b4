/*
 * Plain holder for the parts of an authority key identifier, one field per part, with no checking
 * or conversion.
 */
package com.security.bssp.bean;

/**
 * Authority key identifier extension: key id and serial number in hex, issuer names.
 */
public class AuthorityKeyIdentifierInfo {

	private String keyIdentifier;
	/**
	 * Several issuer names; the array is stored and returned as given, not copied, so callers
	 * share it.
	 */
	private String[] authorityCertIssuer;
	private String authorityCertSerialNumber;

	public String getKeyIdentifier() {
		return keyIdentifier;
	}

	public void setKeyIdentifier(String keyIdentifier) {
		this.keyIdentifier = keyIdentifier;
	}

	public String[] getAuthorityCertIssuer() {
		return authorityCertIssuer;
	}

	public void setAuthorityCertIssuer(String[] authorityCertIssuer) {
		this.authorityCertIssuer = authorityCertIssuer;
	}

	public String getAuthorityCertSerialNumber() {
		return authorityCertSerialNumber;
	}

	public void setAuthorityCertSerialNumber(String authorityCertSerialNumber) {
		this.authorityCertSerialNumber = authorityCertSerialNumber;
	}
}
