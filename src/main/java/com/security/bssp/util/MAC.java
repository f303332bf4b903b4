/*
 * Computes an HMAC over data fed in pieces. The constructor maps a numeric code to a JCA HMAC
 * algorithm and keys a Mac instance, update() appends bytes, and doFinal() returns the tag. Every
 * failure is rethrown as SecurityException.
 */
package com.security.bssp.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.security.bssp.ex.SecurityException;

public class MAC {
	private Mac mac = null;
	/**
	 *
	 * @param algorithmType 算法类型
	 * @param key 密钥
	 * @throws com.security.bssp.ex.SecurityException
	 */
	public MAC(int algorithmType, String key)
			throws SecurityException {
		if (null == key) {
			throw new SecurityException("Null input data error!");
		}
		// Codes 1537 to 1541 select HmacMD5, HmacSHA1, HmacSHA256, HmacSHA384 and HmacSHA512 in
		// that order; any other code is rejected before a Mac is created.
		String keyAlgorithm = null;
		if(algorithmType == 1537){
			keyAlgorithm="HmacMD5";
		}
		else if(algorithmType == 1538){
			keyAlgorithm="HmacSHA1";
		}
		else if(algorithmType == 1539){
			keyAlgorithm="HmacSHA256";
		}
		else if(algorithmType == 1540){
			keyAlgorithm="HmacSHA384";
		}
		else if(algorithmType == 1541){
			keyAlgorithm="HmacSHA512";
		}
		else{
			throw new SecurityException("Not supported algorithmType error!");
		}
		try {
			mac = Mac.getInstance(keyAlgorithm);
			// The key bytes come from the platform default charset, so one key string can give
			// different tags on different JVMs; an empty key makes SecretKeySpec throw, which
			// lands in the generic catch.
			SecretKeySpec eks = new SecretKeySpec(key.getBytes(),keyAlgorithm);
			mac.init(eks);
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
			throw new SecurityException("Not supported algorithmType error!",nsae);
		} catch (InvalidKeyException ike) {
			ike.printStackTrace();
			throw new SecurityException("InvalidKey error!",ike);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SecurityException("Systerm error!",e);
		}
	}
	/**
	 *
	 * @param input 待计算数据
	 * @return 始终返回true
	 * @throws com.security.bssp.ex.SecurityException
	 */
	public boolean update(byte[] input) throws SecurityException {
		try {
			mac.update(input);
			return true;
		} catch (Exception e) {
            throw new SecurityException("MAC has not been initialized error!",e);
        }

	}
	/**
	 *
	 * @return MAC值
	 * @throws com.security.bssp.ex.SecurityException
	 */
	public byte[] doFinal() throws SecurityException {
		try {
			// Mac.doFinal also resets the instance to its keyed state, so later update calls start
			// a new tag with the same key.
			return mac.doFinal();
		} catch (Exception e) {
            throw new SecurityException("MAC has not been initialized error!",e);
        }
	}
	
}
