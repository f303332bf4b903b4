/*
 * Keeps a JKS path and password and reloads the whole key store on every getCert call, so no key
 * store object is held between lookups.
 */
package com.security.bssp.ext;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The certificates of a Java key store.
 */
public class CAKeyStoreTool {

	private static Log log = LogFactory.getLog(CAKeyStoreTool.class);

	private String keyStorePath;
	private String password;

	public CAKeyStoreTool(String keyStorePath, String password) {
		this.keyStorePath = keyStorePath;
		this.password = password;
	}

	/**
	 * @return the certificate under alias, or null if there is none or the key store cannot be read
	 */
	public X509Certificate getCert(String alias) {
		try {
			FileInputStream in = new FileInputStream(keyStorePath);
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(in, password.toCharArray());
			in.close();
			return (X509Certificate) ks.getCertificate(alias);
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
	}
}
