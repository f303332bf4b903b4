// Stand-in for the encryption machine (EM), the hardware signing device, which is not rebuilt:
// it signs with RSA private keys held by number, each read from the file <number>.der (a PKCS#1
// DER private key as generateRSAKeyPair gives it) in the folder named by the system property
// bssp.em.keydir.
package em;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.RSAPrivateCrtKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;

public class EncryptionMachine {

	/**
	 * @param keyIndex number of the private key
	 * @param data data to sign
	 * @return the SHA1withRSA signature
	 * @throws Exception if the machine holds no such key or the signing fails
	 */
	public static byte[] sign(int keyIndex, byte[] data) throws Exception {
		File f = new File(System.getProperty("bssp.em.keydir", "."), keyIndex + ".der");
		ASN1InputStream in = new ASN1InputStream(new FileInputStream(f));
		RSAPrivateKeyStructure k = RSAPrivateKeyStructure.getInstance(in.readObject());
		in.close();
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(k.getModulus(),
				k.getPublicExponent(), k.getPrivateExponent(), k.getPrime1(), k.getPrime2(), k.getExponent1(),
				k.getExponent2(), k.getCoefficient()));
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(key);
		s.update(data);
		return s.sign();
	}
}
