/*
 * Checked exception carrying an int error code; unlike CrypException, it has no constructor taking
 * a cause.
 */
package com.security.bssp.ex;

/**
 * Error of the RSA operations in BaseSoft, with its error code.
 */
public class CryptionException extends Exception {

	private int code;

	public CryptionException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
