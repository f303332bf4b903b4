/*
 * Checked exception carrying an int error code next to its message.
 */
package com.security.bssp.ex;

/**
 * Error of the CA interface (CAUtility and its base classes), with its error code.
 */
public class CrypException extends Exception {

	private int code;

	public CrypException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * This constructor sets no code, so getCode returns 0.
	 */
	public CrypException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getCode() {
		return code;
	}
}
