/*
 * Empty marker interface that RSAKey implements as a common key-holder type.
 */
package com.security.bssp.key;

public interface KeyData {

}
