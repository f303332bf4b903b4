// Stand-in for the encryption machine (EM), the hardware signing device, which is not rebuilt:
// it signs with RSA private keys held by number, each read from the file <number>.der (a PKCS#1
// DER private key as generateRSAKeyPair gives it) in the folder named by the system property
// bssp.em.keydir.
package em;

import java.io.File;
import java.nio.file.Files;
import java.security.Signature;

import com.security.bssp.util.PrivateKeyFromDER;

public class EncryptionMachine {

	/**
	 * @param keyIndex number of the private key
	 * @param data data to sign
	 * @return the SHA1withRSA signature
	 * @throws Exception if the machine holds no such key or the signing fails
	 */
	public static byte[] sign(int keyIndex, byte[] data) throws Exception {
		File f = new File(System.getProperty("bssp.em.keydir", "."), keyIndex + ".der");
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(PrivateKeyFromDER.getRPKS(Files.readAllBytes(f.toPath())));
		s.update(data);
		return s.sign();
	}
}
