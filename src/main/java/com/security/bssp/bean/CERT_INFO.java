/*
 * Parses a DER certificate once in the constructor and answers each field from the held
 * X509Certificate. Every getter is therefore a cheap lookup, and none can fail on parsing later.
 */
package com.security.bssp.bean;

import com.security.bssp.ex.CrypException;
import com.security.bssp.util.DERToObj;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * The basic fields of a certificate: serial number (hex), issuer, subject, validity and public key.
 */
public class CERT_INFO {

	private X509Certificate cert;

	/**
	 * @param derCert DER encoded certificate
	 * @throws CrypException if the certificate cannot be parsed
	 */
	public CERT_INFO(byte[] derCert) throws CrypException {
		try {
			cert = DERToObj.getX509CertificateFromDer(derCert);
		} catch (Exception e) {
			// The parse error's cause and message are dropped; callers see only this fixed text
			// and code.
			throw new CrypException(-2147483647, "Operation Fail!Certificate parse failed!");
		}
	}

	public String getSerialNumber() {
		// Base 16 without padding, in lower case: serial 2 gives "2" and serial 255 gives "ff".
		return cert.getSerialNumber().toString(16);
	}

	public String getIssuerDN() {
		return cert.getIssuerDN().getName();
	}

	public String getSubjectDN() {
		return cert.getSubjectDN().getName();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}
}
