/*
 * Checked exception with a message and optional cause. It shares its simple name with
 * java.lang.SecurityException, so users must import this one explicitly.
 */
package com.security.bssp.ex;

/**
 * Error of the util, P7 and ext layers.
 */
public class SecurityException extends Exception {

	public SecurityException(String message) {
		super(message);
	}

	public SecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
