/*
 * Holds an RSA key's size, public exponent, public key bytes, private key bytes and certificate
 * bytes in plain settable fields with no validation. setPrivatekey can decrypt the incoming
 * private key with a password through Encrypt. setCert accepts DER or PEM input and, when no
 * public key is set yet, pulls the key out of the certificate's SubjectPublicKeyInfo. Call order
 * matters: a public key set before setCert is kept, while one set afterwards replaces the derived
 * value.
 */
package com.security.bssp.key;

import com.security.bssp.util.Encrypt;
import com.security.bssp.util.MiscTools;

import java.io.ByteArrayInputStream;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.util.encoders.Base64;

public class RSAKey implements KeyData {
	private int keySizeInBits;
	private int publicExponent;

	private byte[] publickey = null;
	private byte[] privatekey = null;
	private byte[] cert = null;

	public int getKeySizeInBits() {
		return keySizeInBits;
	}

	public void setKeySizeInBits(int keySizeInBits) {
		this.keySizeInBits = keySizeInBits;
	}

	public byte[] getPublickey() {
		return publickey;
	}

	public void setPublickey(byte[] publickey) {
		this.publickey = publickey;
	}

	public byte[] getPrivatekey() {
		return privatekey;
	}

	/**
	 * A null password stores the bytes as given. Otherwise they are decrypted first, and a null
	 * result from decrypt sets the field to null and then throws.
	 */
	public void setPrivatekey(byte[] privatekey, String password)
			throws Exception {
		if (password == null) {
			this.privatekey = privatekey;
		} else {
			this.privatekey = new Encrypt().decrypt(password, privatekey);
			if (this.privatekey == null) {
				throw new Exception("wrong password!");
			}
		}
	}

	public byte[] getCert() {
		return cert;
	}

	public void setCert(byte[] cert) {
		// When checkPEM yields bytes, they are Base64-decoded and stored in place of the argument;
		// otherwise the argument is stored unchanged.
		byte[] pemBytes = MiscTools.checkPEM(cert);
		if (pemBytes != null) {
			cert = Base64.decode(pemBytes);
		}
		this.cert = cert;
		// The key is derived only when none was set earlier, so an explicit setPublickey call made
		// first wins.
		if (publickey == null) {
			// Any parse failure, including bytes that are not an ASN.1 sequence
			// (ClassCastException), is printed and swallowed; cert stays stored and publickey
			// stays null.
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(cert);
				ASN1InputStream ain = new ASN1InputStream(bis);

				ASN1Sequence seq = (ASN1Sequence) ain.readObject();
				ain.close();
				bis.close();

				bis = null;
				ain = null;

				X509CertificateStructure certStruct = new X509CertificateStructure(seq);

				SubjectPublicKeyInfo pkInfo = certStruct.getSubjectPublicKeyInfo();

				DERObject pk = pkInfo.getPublicKey();

				// getPublicKey parses the contents of the certificate's key bit string;
				// re-wrapping that object in a DERBitString and taking its bytes yields its DER
				// encoding, not the whole SubjectPublicKeyInfo.
				this.setPublickey(new DERBitString(pk).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getPublicExponent() {
		return publicExponent;
	}

	public void setPublicExponent(int publicExponent) {
		this.publicExponent = publicExponent;
	}

}
