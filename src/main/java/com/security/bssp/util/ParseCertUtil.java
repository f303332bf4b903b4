/*
 * Parses a DER certificate through DERToObj and keeps only the extensions block of its TBS part. A
 * static helper turns an X509Name into a DNInfo.
 */
package com.security.bssp.util;

import com.security.bssp.bean.DNInfo;
import com.security.bssp.ex.SecurityException;

import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * 解析证书
 */
public class ParseCertUtil {

	private X509Extensions extensions;

	/**
	 * @param derCert DER encoded certificate
	 * @throws SecurityException if the certificate cannot be parsed
	 */
	public ParseCertUtil(byte[] derCert) throws SecurityException {
		// The rest of the parsed structure is discarded, so only extensions can be read from an
		// instance.
		extensions = DERToObj.getX509CertStructureFromDer(derCert).getTBSCertificate().getExtensions();
	}

	/**
	 * @return the certificate's extensions, null for a certificate without any
	 */
	public X509Extensions getExtensions() {
		return extensions;
	}

	/**
	 * @return the name as a DN string, e.g. "C=CN,O=org,CN=user"
	 */
	public static DNInfo getDnFromX509name(X509Name name) {
		DNInfo dn = new DNInfo();
		dn.setDN(name.toString());
		return dn;
	}
}
