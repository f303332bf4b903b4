/*
 * Checks X.509 certificates against a CA certificate and against a CRL. VerifyCert parses the
 * subject certificate first. It then reads the CA bytes in one of three forms: a single
 * certificate, a PKCS#7 SignedData chain, or a plain ASN.1 sequence of certificates. From a chain
 * it takes one certificate as the issuer. It then checks the validity period, the issuer name and
 * the signature, in that order, reporting every failure as a CrypException with the same code.
 * verifyCertificateByCrl is a stand-alone static check that leans on DERToObj for all parsing.
 */
package com.security.bssp.base;

import com.security.bssp.ex.CrypException;
import com.security.bssp.util.DERToObj;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;

public class CertParseBase {
	/**
	 * Verifies a certificate against its CA certificate.
	 * @param btCert certificate to verify
	 * @param cacert CA certificate
	 * @return int 0 on success, 6 if no CA certificate is available
	 * @throws CrypException if the verification fails
	 */
	public int VerifyCert(byte[] btCert, byte[] cacert)
			throws CrypException {
		// set once the CA was taken from a PKCS#7 chain
		int chainFound = 0;
		// The outer catches give distinct messages for expiry, not-yet-valid and signature
		// failures and wrap any other exception with its message. A CrypException raised inside is
		// rethrown unchanged, so the messages built below are not wrapped twice.
		try {
			ByteArrayInputStream bryin = null;
			// One factory parses the subject certificate, the single CA certificate and every
			// chain element.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert;
			try {
				bryin = new ByteArrayInputStream(btCert);
				cert = (X509Certificate) cf.generateCertificate(bryin);
				bryin.close();
				bryin = null;
			} catch (Exception e) {
				if (bryin != null) {
					bryin.close();
				}
				// A subject certificate that cannot be parsed ends the call here, before the CA
				// bytes are even looked at.
				throw new CrypException(-2147450875,
						"Certificate verify failed!" + e.getMessage());
			}
			X509Certificate caCert = null;
			PublicKey cakey = null;
			int caParsed = 0;
			// This first attempt reads the CA bytes as one certificate; each later form is tried
			// only when every earlier one failed.
			try {
				bryin = new ByteArrayInputStream(cacert);
				caCert = (X509Certificate) cf.generateCertificate(bryin);
				cakey = caCert.getPublicKey();
				caParsed = 1;
				if (bryin != null) {
					bryin.close();
				}
				bryin = null;
			} catch (Exception e) {
				// The failure is swallowed on purpose: caParsed stays 0, so the chain forms below
				// get their turn.
				if (bryin != null) {
					bryin.close();
				}
			}
			if (caParsed == 0) {
				// CA given as a PKCS#7 chain
				try {
					bryin = new ByteArrayInputStream(cacert);
					ASN1Sequence asn1 = (ASN1Sequence) new ASN1InputStream(bryin).readObject();
					ASN1Set certset = SignedData.getInstance(new ContentInfo(asn1).getContent())
							.getCertificates();
					bryin.close();
					bryin = null;
					int size = certset.size();
					int n = 0;
					X509Certificate[] certs = new X509Certificate[size];
					for (int i = 0; i < size; i++) {
						// Each element's DER encoding is got by wrapping it in a DERBitString and
						// reading back its bytes, which the factory then parses as a certificate.
						DERBitString derstr = new DERBitString(certset.getObjectAt(i));
						bryin = new ByteArrayInputStream(derstr.getBytes());
						certs[i] = (X509Certificate) cf.generateCertificate(bryin);
						bryin.close();
						bryin = null;
					}
					// take the certificate that issued none of the others
					for (int i = 0; i < size; i++) {
						for (int j = 0; j < size
								&& !certs[i].getSubjectDN().equals(certs[j].getIssuerDN()); j++) {
							if (j == size - 1) {
								n = i;
							}
						}
					}
					caCert = certs[n];
					cakey = caCert.getPublicKey();
					chainFound = 1;
				} catch (Exception e) {
					// A PKCS#7 parse failure is not reported; chainFound stays 0 so the plain
					// sequence form below is tried next.
					if (bryin != null) {
						bryin.close();
					}
					bryin = null;
				}
				if (chainFound == 0 && caParsed == 0) {
					// CA given as a plain sequence of certificates
					try {
						bryin = new ByteArrayInputStream(cacert);
						ASN1Sequence asn1 = (ASN1Sequence) new ASN1InputStream(bryin).readObject();
						bryin.close();
						bryin = null;
						int size = asn1.size();
						// An empty sequence gives an empty array, so certs[n] throws and the catch
						// reports it as a verify failure.
						int n = 0;
						X509Certificate[] certs = new X509Certificate[size];
						for (int i = 0; i < size; i++) {
							DERBitString derstr = new DERBitString(asn1.getObjectAt(i));
							bryin = new ByteArrayInputStream(derstr.getBytes());
							certs[i] = (X509Certificate) cf.generateCertificate(bryin);
							bryin.close();
							bryin = null;
						}
						// take the certificate that issued none of the others
						for (int i = 0; i < size; i++) {
							for (int j = 0; j < size
									&& !certs[i].getSubjectDN().equals(certs[j].getIssuerDN()); j++) {
								if (j == size - 1) {
									n = i;
								}
							}
						}
						caCert = certs[n];
						cakey = caCert.getPublicKey();
					} catch (Exception e) {
						if (bryin != null) {
							bryin.close();
						}
						// Only a failure of this last form is reported; the errors from the
						// earlier two forms are lost.
						throw new CrypException(-2147450875,
								"Certificate verify failed!" + e.getMessage());
					}
				}
			}
			if (caCert == null) {
				return 6;
			}
			// Validity is checked against the current clock before anything else, so an expired
			// certificate gets the expiry message even if its issuer does not match.
			cert.checkValidity();
			// Issuer and subject names are compared before the costly signature check, so a
			// certificate from another CA fails without any crypto being run.
			if (!cert.getIssuerDN().equals(caCert.getSubjectDN())) {
				throw new CrypException(-2147450875,
						"Certificate verify failed!");
			}
			// A bad signature throws SignatureException, which becomes a CrypException below;
			// falling through means every check passed.
			cert.verify(cakey);
			return 0;
		} catch (CertificateExpiredException e) {
			throw new CrypException(-2147450875,
					"Certificate verify failed!The certificate are expired!");
		} catch (CertificateNotYetValidException e) {
			throw new CrypException(-2147450875,
					"Certificate verify failed!The certificate are not yet valid!");
		} catch (SignatureException e) {
			throw new CrypException(-2147450875,
					"Certificate verify failed!" + e.getMessage());
		} catch (CrypException e) {
			throw e;
		} catch (Exception e) {
			throw new CrypException(-2147450875,
					"Certificate verify failed!" + e.getMessage());
		}
	
	}
	/**
	 * Checks a certificate against a CRL.
	 * @param certBuff DER encoded certificate
	 * @param crlBuff DER encoded CRL
	 * @return false if the certificate is revoked, true otherwise
	 * @throws com.security.bssp.ex.SecurityException
	 */
	public static boolean verifyCertificateByCrl(byte[] certBuff, byte[] crlBuff) throws com.security.bssp.ex.SecurityException {
		// The result rests only on isRevoked: a certificate that the CRL does not list yields
		// true.
		X509Certificate cert = DERToObj.getX509CertificateFromDer(certBuff);
		if (DERToObj.getX509CrlFromDer(crlBuff).isRevoked(cert)) {
			return false;
		}
		return true;
	}
}
