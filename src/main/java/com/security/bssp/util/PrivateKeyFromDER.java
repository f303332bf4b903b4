/*
 * Builds JDK RSA key objects from DER bytes using Bouncy Castle's ASN.1 reader and the JDK's RSA
 * KeyFactory. One method reads a PKCS#1 private key sequence, two read a SubjectPublicKeyInfo,
 * from bytes or from a parsed object, and one reads a bare RSA public key sequence. Each method
 * takes INTEGERs from a sequence by position, builds a key spec and has the KeyFactory produce the
 * key. Failures become CrypException with one shared code, except the SubjectPublicKeyInfo-object
 * overload, which prints the stack trace and returns null.
 */
package com.security.bssp.util;

import com.security.bssp.ex.CrypException;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class PrivateKeyFromDER {
    /**
     * 解析PKCS#1格式的RSA私钥（version,n,e,d,p,q,dP,dQ,qInv），
     * 私钥指数由e、p、q重新计算得到。
     */
    public static RSAPrivateKey getRPKS(byte[] der) throws CrypException {
        try {

            ByteArrayInputStream  bIn=new ByteArrayInputStream(der);
            ASN1InputStream aIn=new ASN1InputStream(bIn);

            ASN1Sequence seq = (ASN1Sequence) aIn.readObject();

            // Index 0 holds the version, which is skipped; reading starts at index 1 with the
            // modulus.
            int seqNo = 1;
            BigInteger n = DERInteger.getInstance(seq.getObjectAt(seqNo++)).getValue();
            BigInteger e = DERInteger.getInstance(seq.getObjectAt(seqNo++)).getValue();
            BigInteger d = DERInteger.getInstance(seq.getObjectAt(seqNo++)).getValue();
            BigInteger p = DERInteger.getInstance(seq.getObjectAt(seqNo++)).getValue();
            BigInteger q = DERInteger.getInstance(seq.getObjectAt(seqNo++)).getValue();
            BigInteger pd1 = DERInteger.getInstance(seq.getObjectAt(seqNo++)).getValue();
            BigInteger pd2 = DERInteger.getInstance(seq.getObjectAt(seqNo++)).getValue();
            BigInteger coeff = DERInteger.getInstance(seq.getObjectAt(seqNo++)).getValue();

            if(aIn!=null)
                aIn.close();
            if(bIn!=null)
                bIn.close();

            RSAPrivateCrtKeySpec keySpec;

            // Worked example: p=61, q=53, e=17 give (p-1)(q-1)=3120, and the inverse of 17 modulo
            // 3120 is 2753, since 17×2753 = 15×3120 + 1.
            BigInteger privateExponent = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
            // 设置RSA私钥规格
            keySpec = new RSAPrivateCrtKeySpec(n, e, privateExponent, p, q, pd1, pd2, coeff);

            // 获取RSA算法的密钥工厂
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        }
        catch(Exception e){
            e.printStackTrace();
            // Any parse or key-generation failure, including a sequence with fewer than nine
            // elements, ends here with the same code and message after the stack trace is printed.
            throw new CrypException(-2147450874,"Parse key failed!");
        }
    }

    /*
    SubjectPublicKeyInfo ::= SEQUENCE{
            algorithm AlgorithmIdentifier,
    subjectPublicKey BIT STRING}

    AlgorithmIdentifier ::= SEQUENCE{
            algorithmi ALGORITHM.&id({IOSet}),
    parameters ALGORITHM.&Params({IOSet}{@algorithm})OPTIONAL}
    说明：
    1）algorithm为ID值，用于表示加密算法。
    例如：PKCS #1中RSA加密标准的对象ID为rsaEncryption而DSA的数字签名标准算法则用idDSA。
    2）subjectPublicKey表示公钥值。


    RSAPublicKey ::= SEQUENCE{

            modulus INTEGER,--n
    publicExponent INTEGER --e }
*/
    public static RSAPublicKey getPublicKeyFormSPK(byte[] der) throws CrypException {
        // Expects a complete SubjectPublicKeyInfo encoding; unlike getRPKS it throws without
        // printing the stack trace.
        ByteArrayInputStream  in=new ByteArrayInputStream(der);
        try {
            ASN1InputStream aIn=new ASN1InputStream(in);
            // Closing a ByteArrayInputStream has no effect, so aIn can still read from it
            // afterwards.
            in.close();

            DERObject derpkpub=aIn.readObject();

            aIn.close();

            //获取模和公钥指数
            SubjectPublicKeyInfo info =SubjectPublicKeyInfo.getInstance((ASN1Sequence)derpkpub);

            // getPublicKey parses the bit string's contents as ASN.1, which for RSA is the
            // modulus-then-exponent sequence read below.
            ASN1Sequence seq = (ASN1Sequence) info.getPublicKey();

            //n,e
            BigInteger n = DERInteger.getInstance(seq.getObjectAt(0)).getValue();
            BigInteger e = DERInteger.getInstance(seq.getObjectAt(1)).getValue();

            RSAPublicKeySpec rsaPublicKeySpec=new RSAPublicKeySpec(n,e);

            // 获取RSA算法的密钥工厂
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            return (RSAPublicKey) keyFactory.generatePublic(rsaPublicKeySpec);
        } catch (Exception e){
            throw new CrypException(-2147450874,"Parse key failed!");
        }
    }
    /**
     * Same extraction from an already parsed SubjectPublicKeyInfo, but any failure only prints the
     * stack trace and the method returns null, so callers must check the result.
     */
    public static RSAPublicKey getPublicKeyFormSPK(SubjectPublicKeyInfo info){
        try {
            ASN1Sequence seq = (ASN1Sequence) info.getPublicKey();

            //n,e
            BigInteger n = DERInteger.getInstance(seq.getObjectAt(0)).getValue();
            BigInteger e = DERInteger.getInstance(seq.getObjectAt(1)).getValue();

            RSAPublicKeySpec rsaPublicKeySpec=new RSAPublicKeySpec(n,e);

            // 获取RSA算法的密钥工厂
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            return (RSAPublicKey) keyFactory.generatePublic(rsaPublicKeySpec);
        } catch (Exception e){
           e.printStackTrace();
        }
        return null;
    }

    /*
    RSAPublicKey ::= SEQUENCE{

            modulus INTEGER,--n
    publicExponent INTEGER --e }
    */
    public static RSAPublicKey getPublicKey(byte[] der) throws CrypException {
        // Takes the bare RSAPublicKey sequence shown above, with no algorithm identifier around
        // it, so the modulus sits at index 0.
        try {

            ByteArrayInputStream  bIn=new ByteArrayInputStream(der);
            ASN1InputStream aIn=new ASN1InputStream(bIn);

            ASN1Sequence seq = (ASN1Sequence) aIn.readObject();

            if(aIn!=null)
                aIn.close();
            if(bIn!=null)
                bIn.close();

            int seqNo=0;
            BigInteger n = DERInteger.getInstance(seq.getObjectAt(seqNo++)).getValue();
            BigInteger e = DERInteger.getInstance(seq.getObjectAt(seqNo++)).getValue();

            RSAPublicKeySpec rsaPublicKeySpec=new RSAPublicKeySpec(n,e);

            // 获取RSA算法的密钥工厂
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            return (RSAPublicKey) keyFactory.generatePublic(rsaPublicKeySpec);
        } catch (Exception e){
            e.printStackTrace();
            // Failures are reported with the same code and message as the other parsers here.
            throw new CrypException(-2147450874,"Parse key failed!");
        }
    }
}
