/*
 * Keeps only a file path and reads and parses the DER certificate from it on every getCert call.
 * Changes to the file show up, and each call pays for the read and the parse.
 */
package com.security.bssp.ext;

import java.io.File;
import java.security.cert.X509Certificate;

import com.security.bssp.ex.SecurityException;
import com.security.bssp.util.DERToObj;

/**
 * The certificate in a DER file.
 */
public class CACrtCertTool {

	private String certPath;

	public CACrtCertTool(String certPath) {
		this.certPath = certPath;
	}

	public X509Certificate getCert() throws SecurityException {
		return DERToObj.getX509CertificateFromDer(SystemOperation.getBytesFromFile(new File(certPath)));
	}
}
