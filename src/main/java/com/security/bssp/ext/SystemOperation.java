/*
 * Verifies signed data carried in a MobileData, and builds or parses the certificate data it
 * carries. verify decodes the hex signature and checks it against a hex certificate: first the
 * signature, then expiry, then the optional serial, issuer, root, CRL and EM checks in
 * commonVerify. Without a certificate it checks against a hex public key instead. The result is a
 * negative code for the failing check. Certificates and CRLs are read from hex or Base64 strings
 * with CertificateFactory, or from files. getSignPack signs with a p12 file through CAP12CertTool
 * and returns a MobileData that verify can take directly.
 */
package com.security.bssp.ext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.util.encoders.Base64;

import com.security.bssp.ex.SecurityException;

public class SystemOperation {

	private static Log log = LogFactory.getLog("SystemOperation.class");

	/**
	 * Decodes the hex string to DER bytes and parses it as an X.509 CRL; parse errors are only
	 * logged, so the caller gets null rather than an exception.
	 */
	private X509CRL getCRL(String hexCRL) {
		log.info("enter into getCRL of SystemOperation ");
		X509CRL x509crl = null;
		ByteArrayInputStream bi = null;
		try {
			byte[] c =  HexStringByte.hexToByte(hexCRL.getBytes());
			bi = new ByteArrayInputStream(c);
			CertificateFactory cf;

			cf = CertificateFactory.getInstance("X.509");
			CRL crl = cf.generateCRL(bi);
			x509crl = (X509CRL) crl;
		} catch (CertificateException e1) {
			log.error(e1.getMessage());
		} catch (CRLException e) {
			log.error(e.getMessage());
		} finally {
			try {
				if (bi != null) {
					bi.close();
				}
			} catch (IOException e) {
			}
		}
		return x509crl;
	}


	 /**
	* @param f
	* @return the file content, or null if the file is null or cannot be read
	*/
	public static byte[] getBytesFromFile(File f) {
	if (f == null) {
	return null;
	}
	try {
	FileInputStream stream = new FileInputStream(f);
	ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
	// Copies the file in 1000-byte chunks until read returns -1; an IOException is logged and the
	// method falls through to return null.
	byte[] b = new byte[1000];
	int n;
	while ((n = stream.read(b)) != -1){
	out.write(b, 0, n);
	}
	stream.close();
	out.close();
	return out.toByteArray();
	  	} catch (IOException e) {
	        log.error("error is : ", e);
	  	}
	return null;
	}

	/**
	 * Same as getCRL but reads the CRL from a file path; a missing file or parse error is logged
	 * and gives null.
	 */
	private X509CRL getCRLFromPath(String crlPath) {
		X509CRL x509crl = null;
		FileInputStream bIn = null;
		try {
			bIn = new FileInputStream(new File(crlPath));
			CertificateFactory cf;

			cf = CertificateFactory.getInstance("X.509");
			CRL crl = cf.generateCRL(bIn);
			x509crl = (X509CRL) crl;
		} catch (CertificateException e1) {
			log.error(e1.getMessage());
		} catch (CRLException e) {
			log.error(e.getMessage());
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
		} finally {
			try {
				if (bIn != null) {
					bIn.close();
				}
			} catch (IOException e) {
			}
		}
		return x509crl;
	}

	/**
	 * Parses a hex-encoded DER certificate; unlike the CRL readers, it turns parse failures into
	 * SecurityException.
	 */
	private X509Certificate getCert(String hexCert)throws SecurityException {
		ByteArrayInputStream bIn = null;
		X509Certificate certobj = null;
		try {

			byte[] cert = HexStringByte.hexToByte(hexCert.getBytes());
			CertificateFactory fact = CertificateFactory.getInstance("X.509");
			bIn = new ByteArrayInputStream(cert);
			certobj = (X509Certificate) fact.generateCertificate(bIn);
			bIn.close();
			bIn = null;
		} catch (CertificateException e1) {
			log.error(e1.getMessage());
			throw new SecurityException("the certificate has error" +e1.getMessage());
		} catch (IOException e) {
			log.error(e.getMessage());
			throw new SecurityException("the certificate has error" +e.getMessage());
		} finally {
			try {
				if (bIn != null) {
					bIn.close();
				}
			} catch (IOException e) {
			}
		}
		return certobj;
	}
	
	
	/**
	 * Same as getCert, but the input is Base64 text that Bouncy Castle's Base64 decodes before
	 * parsing.
	 */
	public X509Certificate getBase64Cert(String certs)throws SecurityException {
		ByteArrayInputStream bIn = null;
		X509Certificate certobj = null;
		try {

			byte[] cert = Base64.decode(certs.getBytes());
			CertificateFactory fact = CertificateFactory.getInstance("X.509");
			bIn = new ByteArrayInputStream(cert);
			certobj = (X509Certificate) fact.generateCertificate(bIn);
			bIn.close();
			bIn = null;
		} catch (CertificateException e1) {
			log.error(e1.getMessage());
			throw new SecurityException("the certificate has error" +e1.getMessage());
		} catch (IOException e) {
			log.error(e.getMessage());
			throw new SecurityException("the certificate has error" +e.getMessage());
		} finally {
			try {
				if (bIn != null) {
					bIn.close();
				}
			} catch (IOException e) {
			}
		}
		return certobj;
	}
	


	private X509Certificate getCertFromPath(String path) {
		X509Certificate certobj = null;
		// The file's bytes are treated as Base64 text, so the file must hold Base64 rather than
		// raw DER; a read or parse failure gives null.
		byte[] cert = getBytesFromFile(new File(path));
		if (cert == null) {
			return null;
		}
		try {
			certobj = this.getBase64Cert(new String(cert));
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return certobj;
	}

	/**
	 * @param md
	 * @return 0:ok -2:sign verify failed
	 *         -3:chain verify failed -4:CRL verify failed -5:cert has expired
	 *         -7:serialNumber error -8:IssuerDN error -9:EM sign verify failed
	 * @throws SecurityException
	 */
	public int verify(MobileData md)
			throws SecurityException {
		// r holds the result code and stays 0 until a check fails; res holds the outcome of the
		// most recent boolean check.
		int r = 0;
		boolean res = false;
		if ((md.getHexCert() == null || "".equals(md.getHexCert()))
				&& (md.getHexPublicKey() == null || "".equals(md.getHexPublicKey()))) {
			throw new SecurityException(
					"cert or publicKey is null!");
		}
		if (md.getHexSignData() == null) {
			throw new SecurityException(
					"signData is null!");
		}
		if (md.getIndata() == null) {
			throw new SecurityException(
					"indata is null!");
		}
		byte[] signData = HexStringByte.hexToByte(md.getHexSignData().getBytes());
		// indata is turned into bytes with the default charset, the same call getSignPack uses
		// when signing, so signer and verifier must run with the same platform charset.
		byte[] indata = md.getIndata().getBytes();
		SignatureExt se = new SignatureExt();
		if (md.getHexCert() != null && !"".equals(md.getHexCert())) {
			X509Certificate cert = getCert(md.getHexCert());
			if (cert != null) {
				res = se.verifySignatureWithCert(cert, signData, indata);
				if (!res) {
					r = -2;
				}
				// Expiry is checked whatever the signature result was; an expired certificate
				// overwrites -2 with -5, and res now holds only the expiry outcome.
				res = new Date().before(cert.getNotAfter());
				if (!res) {
					r = -5;
				}
			// commonVerify runs its further checks only while r is still 0.
			r = commonVerify(md, cert, se, r);

			}
	}
		// fall back to the public key when the certificate checks did not pass
		if (md.getHexPublicKey() != null && !res
				&& !"".equals(md.getHexPublicKey())) {
			// The condition reads res, which after the certificate branch holds the expiry result,
			// so with a certificate this runs only when it has expired; with no certificate res is
			// still false and the key is always tried. A passing key check leaves an earlier r
			// unchanged, so -5 stays -5.
			PublicKey pubKey=new CAEMTool().getPublicKey(md.getHexPublicKey());
			
			res = se.verifySignature(pubKey, signData, indata);
			if (!res) {
				r = -2;
			}
		}
		return r;
	}

	/**
	 * Runs the optional serial number, issuer, root, CRL and EM checks.
	 *
	 * @param md
	 * @param cert
	 * @param se
	 * @param r the result so far; further checks run only when it is 0
	 * @return the verify result code
	 * @throws SecurityException
	 */
	private int commonVerify(MobileData md, X509Certificate cert,
			SignatureExt se, int r) throws SecurityException {
		// res starts true only when r is 0, and each check below is gated on res, so the first
		// failing check skips the rest and its code is returned.
		boolean res;
		if (r == 0) {
			res = true;
		}else {
			res = false;
		}
		if (md.getSerialNumber() != null && res
				&& !"".equals(md.getSerialNumber())) {
			// BigInteger.toString(16) gives lowercase hex without leading zeros, so the expected
			// serial must match that apart from case; 0a1f fails where a1f or A1F passes.
			if (md.getSerialNumber().equalsIgnoreCase(cert.getSerialNumber().toString(16).replace(" ","")))  {				
				res = true;
			} else {
				res = false;
			}
			if (!res) {
				r = -7;
			}
		}
		if (md.getIssuerDN() != null && res
				&& !"".equals(md.getIssuerDN())) {
			// A substring test after removing spaces and upper-casing both sides: the issuer
			// CN=Test CA, O=Org becomes CN=TESTCA,O=ORG, which the expected value o=org (becoming
			// O=ORG) matches.
			if(cert.getIssuerDN().getName().replace(" ", "").trim().toUpperCase().indexOf(md.getIssuerDN().replace(" ", "").toUpperCase())!=-1) {
				res = true;
			} else {
				res = false;
			}
			if (!res) {
				r = -8;
			}
		}

		if (md.getHexRoot() != null && res && !"".equals(md.getHexRoot())) {
			X509Certificate root = getCert(md.getHexRoot());
			try {
				res = se.verifyCert(cert, root);
			}catch(Exception e) {
				log.error(new StringBuilder("root cert verify exception:")
				.append(e.getMessage()).toString());
				 // On an exception res is not reassigned and stays true, so the CRL and path
				 // checks still run, and a later failure code can replace -3.
				 r = -3;
				e.printStackTrace();
			}
			if (!res) {
				r = -3;
			}
		}
		if (md.getHexCRL() != null && res && !"".equals(md.getHexCRL())) {
			// getCRL returns null on a parse error, and that null is passed straight to verifyCRL.
			X509CRL x509crl = getCRL(md.getHexCRL());
			try {
				res = se.verifyCRL(cert, x509crl);
			}catch(Exception e) {
				log.error(new StringBuilder("crl verify exception: ")
				.append(e.getMessage()).toString());
				r = -4;
				e.printStackTrace();
			}
			if (!res) {
				r = -4;
			}
		}
		if (md.getRootPath() != null && res
				&& !"".equals(md.getRootPath())) {
			// When both hex data and file paths are set, the root and CRL checks run twice, first
			// from the hex data and then from the files.
			X509Certificate root = getCertFromPath(md.getRootPath());
			try {
				res = se.verifyCert(cert, root);
			}catch(Exception e) {
				log.error(new StringBuilder("root cert verify exception:")
				.append(e.getMessage()).toString());
				 r = -3;
				e.printStackTrace();
			}
			if (!res) {
				r = -3;
			}
		}
		if (md.getCrlPath() != null && res
				&& !"".equals(md.getCrlPath())) {
			X509CRL x509crl = getCRLFromPath(md.getCrlPath());
			try {
				res = se.verifyCRL(cert, x509crl);
			}catch(Exception e) {
				log.error(new StringBuilder("crl verify exception: ")
				.append(e.getMessage()).toString());
				r = -4;
			}
			if (!res) {
				r = -4;
			}

		}
		if (md.isEMVerify() && res) {
			// The EM check also needs a hex public key; without one it is skipped and r is left as
			// it is.
			if (md.getHexPublicKey() != null) {
				CAEMTool c =new CAEMTool();
				res = c.verfiySignature(md.getHexPublicKey(), md.getHexSignData(), md.getIndata());
				if (!res) {
					r = -9;
				}

			}

		}
		return r;
	}

	public String signFromEm(MobileData md)throws SecurityException {
		String s = null;
		if (md.getIndata() == null) {
			throw new SecurityException(
					"indata is null!");
		}
		// Without a private key index nothing is signed and null is returned.
		if (md.getPriIndex() != null) {
			CAEMTool ct = new CAEMTool();
			s = ct.getSignData(md.getPriIndex(), md.getIndata());
		}
		return s;
	}

	public String getHexPubKyFromFile(String pkFile) {
		String str = null;
		FileReader r = null;
		try {
			char[] data = new char[280];
			r = new FileReader(pkFile);

			// A single read of at most 280 characters; on an empty file read returns -1, new
			// String throws, and the catch leaves str null.
			int n = r.read(data);
			str = new String(data, 0, n);
		} catch (Exception e) {
			log.error(
					e.getMessage());
		} finally {
			try {
				if (r != null) {
					r.close();
				}
			} catch (IOException e) {
			}
		}
		return str;
	}
	
	public MobileData getSignPack(String indata,String p12Path,String keyPass)throws SecurityException {
		MobileData md = new MobileData();
		try {
		CAP12CertTool c =new 	CAP12CertTool(p12Path,keyPass);
		X509Certificate cert = c.getCert();
		byte[] si= c.getSignData(indata.getBytes());
		byte[] cr = cert.getEncoded();
		md.setHexCert(HexStringByte.byteToHex(cr));
		md.setHexSignData(HexStringByte.byteToHex(si));
		md.setIndata(indata);
		md.setIssuerDN(cert.getIssuerDN().getName());
		md.setSerialNumber(cert.getSerialNumber().toString(16));
		md.setSubjectDN(cert.getSubjectDN().getName());
		// The CRL and root paths come from the bssp.crlpath and bssp.rootpath system properties or
		// fall back to the fixed defaults, so a later verify on this pack also runs the file-based
		// root and CRL checks.
		md.setCrlPath(System.getProperty("bssp.crlpath", "c:/11/CRL2.crl"));
		md.setRootPath(System.getProperty("bssp.rootpath", "c:/11/1.cer"));
	
	
		
		return md;
		}catch(Exception e) {
			// Any exception from loading, signing or encoding is rethrown as a SecurityException
			// with the original message.
			e.printStackTrace();
			throw new SecurityException(e.getMessage());
		}
	}

	/**
	 * Fills issuer, serial (lowercase hex) and subject from a hex certificate; getCert throws on
	 * bad input, so a MobileData is never half filled.
	 */
	public MobileData parseHexCert(String hexCert)throws SecurityException {
		MobileData md = new MobileData();
			X509Certificate cert = getCert(hexCert);
			md.setIssuerDN(cert.getIssuerDN().getName());
			md.setSerialNumber(cert.getSerialNumber().toString(16));
			md.setSubjectDN(cert.getSubjectDN().getName());
			return md;
		
		
	}
	
	/**
	 * Base64 counterpart of parseHexCert, with the same fields and the same failure behaviour.
	 */
	public MobileData parseBase64Cert(String base64Cert)throws SecurityException {
		MobileData md = new MobileData();
			X509Certificate cert = getBase64Cert(base64Cert);
			md.setIssuerDN(cert.getIssuerDN().getName());
			md.setSerialNumber(cert.getSerialNumber().toString(16));
			md.setSubjectDN(cert.getSubjectDN().getName());
			return md;
		
		
	}
	
	public static void main(String[] args) {
		SystemOperation so = new SystemOperation();
		MobileData md = new MobileData();
		try {
			md = so.getSignPack("中国人abc123ABC", "c:/11/Sign.p12", "11111111");
		} catch (SecurityException e1) {
			e1.printStackTrace();
		}
		// flag keeps this starting value only if verify throws.
		int flag = 1000000;
		try {
			flag = so.verify(md);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
}
}
