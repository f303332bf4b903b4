/*
 * Example call sequences for the ext tools. SystemOperation signs data with a key file and
 * password and returns a MobileData; it can also sign through signFromEm and verify a filled
 * MobileData. Certificates are opened from a file, from a key file with a password, or from a
 * keystore by alias. Hex and Base64 certificate strings are parsed into MobileData. Every input is
 * an empty string and every getter result is discarded, so the methods show which calls to make
 * and in what order rather than producing output.
 */
package com.security.bssp.test;

import com.security.bssp.ex.SecurityException;
import com.security.bssp.ext.CACrtCertTool;
import com.security.bssp.ext.CAKeyStoreTool;
import com.security.bssp.ext.CAP12CertTool;
import com.security.bssp.ext.MobileData;
import com.security.bssp.ext.SystemOperation;

import java.io.FileNotFoundException;
import java.security.cert.X509Certificate;

public class Demo {

	public void testSignature() {
		String indata = "";
		String p12Path = "";
		String keyPass = "";
		try {
			SystemOperation so = new SystemOperation();
			// The returned MobileData carries the certificate, signature, issuer, subject and
			// serial number read below.
			MobileData md = so.getSignPack(indata, p12Path, keyPass);
			md.getHexCert();
			md.getHexSignData();
			md.getIssuerDN();
			md.getSubjectDN();
			md.getSerialNumber();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void testSignatureByEM() {
		// The private key index and the data to sign are set on MobileData before signFromEm is
		// called.
		MobileData md = new MobileData();
		md.setPriIndex("");
		md.setIndata("");
		String hexSignData = null;
		try {
			SystemOperation so = new SystemOperation();
			hexSignData = so.signFromEm(md);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void testVerifySignature() {
		// All verification inputs go in through MobileData setters before verify is called: CRL
		// path, EM flag, root certificate, serial, both DNs and the hex public key.
		MobileData md = new MobileData();
		md.setCrlPath("");
		md.setEMVerify(false);
		md.setHexRoot("");
		md.setSerialNumber("");
		md.setSubjectDN("");
		md.setIssuerDN("");
		md.setHexPublicKey("");
		int res = 0;
		try {
			SystemOperation so = new SystemOperation();
			res = so.verify(md);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike its neighbours, this method declares SecurityException instead of catching it, so
	 * callers handle failures from CACrtCertTool.
	 */
	public void openDerCodeCert() throws SecurityException {
		String certPath = "";
		CACrtCertTool cc = new CACrtCertTool(certPath);
		X509Certificate cert = cc.getCert();
		cert.getSerialNumber();
		cert.getIssuerDN();
		cert.getNotAfter();
		cert.getNotBefore();
		cert.getSubjectDN();
	}

	public void openPFXCert() {
		String p12Path = "";
		String keyPass = "";
		try {
			// The constructor can throw FileNotFoundException as well as SecurityException, and
			// each is caught separately.
			CAP12CertTool cc = new CAP12CertTool(p12Path, keyPass);
			X509Certificate cert = cc.getCert();
			cert.getSerialNumber();
			cert.getIssuerDN();
			cert.getNotAfter();
			cert.getNotBefore();
			cert.getSubjectDN();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void openKeyStoreCert() {
		String keyStorePath = "";
		String keyStorePass = "";
		String certAlias = "";
		// No checked exception is declared here; the certificate is looked up by alias.
		CAKeyStoreTool cc = new CAKeyStoreTool(keyStorePath, keyStorePass);
		X509Certificate cert = cc.getCert(certAlias);
		cert.getSerialNumber();
		cert.getIssuerDN();
		cert.getNotAfter();
		cert.getNotBefore();
		cert.getSubjectDN();
	}

	public void paseHexCert() {
		String cert = "";
		try {
			SystemOperation so = new SystemOperation();
			// parseHexCert and parseBase64Cert both return a MobileData with issuer, subject and
			// serial number.
			MobileData md = so.parseHexCert(cert);
			md.getIssuerDN();
			md.getSubjectDN();
			md.getSerialNumber();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void paseBase64Cert() {
		String cert = "";
		try {
			SystemOperation so = new SystemOperation();
			MobileData md = so.parseBase64Cert(cert);
			md.getIssuerDN();
			md.getSubjectDN();
			md.getSerialNumber();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

}
