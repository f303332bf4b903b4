/*
 * Extracts the inner PKCS#1 key bytes from a private key's PKCS#8 encoding by taking the OCTET
 * STRING at element 2. It matches DERToObj.getDerFromPrivateKey but lets failures propagate
 * unwrapped, and a null key throws NullPointerException.
 */
package com.security.bssp.util;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

public class KeyToDERUtil {
	
	/**
	 * 私钥KEY转为DER格式
	 * 
	 * @param key PrivateKey
	 * @return
	 * @throws Exception
	 */
	public static byte[] getPrivateKeyDER(PrivateKey key) throws Exception{
		byte[] ikeyder = null;
		
		try {
			ikeyder = key.getEncoded();
			ByteArrayInputStream bai = new ByteArrayInputStream(ikeyder);
			DERSequence dp = (DERSequence)(new ASN1InputStream(bai)).readObject();
		
			bai.close();
			bai = null;
			ikeyder = DEROctetString.getInstance(dp.getObjectAt(2)).getOctets();
		} catch (Exception e) {
			throw e;
		}
		
		return ikeyder;		
	}

	
}
