/*
 * Opens a PKCS#12 file once in the constructor and keeps the first certificate and private key it
 * finds. Later calls sign with that key without touching the file again.
 */
package com.security.bssp.ext;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import com.security.bssp.ex.SecurityException;
import com.security.bssp.util.Sign;

/**
 * The certificate and private key of a PKCS#12 file.
 */
public class CAP12CertTool {

	private X509Certificate cert;
	private PrivateKey key;

	public CAP12CertTool(String p12Path, String password) throws FileNotFoundException, SecurityException {
		// The stream is opened outside the try, so a missing file surfaces as
		// FileNotFoundException rather than SecurityException.
		FileInputStream in = new FileInputStream(p12Path);
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, password.toCharArray());
			in.close();
			Enumeration<String> aliases = ks.aliases();
			// Aliases come in the key store's order, and the first key entry wins; its key is
			// unlocked with the file password.
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (ks.isKeyEntry(alias)) {
					cert = (X509Certificate) ks.getCertificate(alias);
					key = (PrivateKey) ks.getKey(alias, password.toCharArray());
					return;
				}
			}
		} catch (Exception e) {
			throw new SecurityException("open PKCS#12 file error!", e);
		}
		// Reached only when the loop ends without finding a key entry.
		throw new SecurityException("no private key in the PKCS#12 file!");
	}

	public X509Certificate getCert() {
		return cert;
	}

	/**
	 * @return the SHA1withRSA signature of data made with the private key
	 */
	public byte[] getSignData(byte[] data) throws SecurityException {
		return Sign.sign(SignatureExt.SIGN_ALG, key, data);
	}
}
