/*
 * Reads individual extensions out of one X509Extensions object, supplied to the constructor, and
 * turns each into a bean, string, string array or byte array. Every public getter looks up one
 * extension by object identifier, returns null when it is absent, decodes the value as ASN.1 and
 * copies fields across. Authority key identifier and CRL distribution point names share the
 * private parseGeneralName helper. Three getters rethrow a SecurityException unchanged; the others
 * wrap every exception in a SecurityException whose message names the extension.
 */
package com.security.bssp.util;

import com.security.bssp.bean.AuthorityKeyIdentifierInfo;
import com.security.bssp.bean.BasicConstraintInfo;
import com.security.bssp.bean.DistributionPointInfo;
import com.security.bssp.bean.PolicyConstraintInfo;
import com.security.bssp.bean.PolicyInfo;
import com.security.bssp.bean.PolicyMapping;
import com.security.bssp.bean.PolicyQualifierInfo;
import com.security.bssp.bean.PrivateKeyUsagePeriodInfo;
import com.security.bssp.ex.SecurityException;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PrivateKeyUsagePeriod;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * 解析证书扩展项
 */
public class ParseCertExtUtil {
    /**
     * Set once by the constructor and only read afterwards, so the getters may be called in any
     * order and any number of times.
     */
    private X509Extensions extensions=null;

	/**
	 * Null is rejected here so no getter meets a null field; a non-null argument of another type
	 * fails the cast below with ClassCastException, not SecurityException.
	 */
	public ParseCertExtUtil(Object extensionsObject) throws SecurityException {
        if(extensionsObject==null)
            throw new SecurityException("Parameter input can't be null!");

        extensions=(X509Extensions)extensionsObject;
    }

	/**
	 * Each of the three optional parts is set only when it is encoded, so fields of the returned
	 * bean may stay null even though the bean itself is not.
	 */
	public AuthorityKeyIdentifierInfo getExtAuthorityKeyId() throws SecurityException {
        try {
            X509Extension extAuthId=extensions.getExtension(X509Extensions.AuthorityKeyIdentifier);
            if(extAuthId==null)
                return null;

            // The cast needs the decoded value to be a sequence; any other shape throws
            // ClassCastException, which the generic catch wraps.
            ASN1Sequence seqAuthorityKeyId=(ASN1Sequence)(extAuthId.convertValueToObject(extAuthId));

            AuthorityKeyIdentifier aki=new AuthorityKeyIdentifier(seqAuthorityKeyId);

            AuthorityKeyIdentifierInfo authorityKeyIdentifierInfo=new AuthorityKeyIdentifierInfo();

            byte[] keyIdentifier=aki.getKeyIdentifier();
            if(keyIdentifier!=null){
                // DERInteger plus getPositiveValue reads the bytes as an unsigned big-endian
                // number, and toString(16) gives lowercase hex without leading zeros: bytes 0x00
                // 0x1A 0xFF become "1aff".
                String keyIdHex=(new DERInteger(keyIdentifier)).getPositiveValue().toString(16);
                authorityKeyIdentifierInfo.setKeyIdentifier(keyIdHex);
            }

            GeneralNames issuerGns= aki.getAuthorityCertIssuer();
            if(issuerGns!=null){
                GeneralName[] gns=issuerGns.getNames();
                String[] authIssuerArray=new String[gns.length];
                for (int i=0;i<authIssuerArray.length;i++)
                {
                    // Names of a type parseGeneralName does not handle are stored as null, so
                    // positions still match the encoded order.
                    authIssuerArray[i]=parseGeneralName(gns[i]);
                }
                authorityKeyIdentifierInfo.setAuthorityCertIssuer(authIssuerArray);
            }

            BigInteger serialNumber=aki.getAuthorityCertSerialNumber();
            if(serialNumber!=null){
                // The BigInteger is turned back into its encoded bytes and read as unsigned, so a
                // negative serial prints as its two's-complement form: -1 encodes as 0xFF and
                // prints "ff".
                String serialNumberHex=(new DERInteger(serialNumber)).getPositiveValue().toString(16);
                authorityKeyIdentifierInfo.setAuthorityCertSerialNumber(serialNumberHex);
            }
            return authorityKeyIdentifierInfo;
        } catch (SecurityException e){
            throw e;
        }
        catch (Exception e) {
            throw new SecurityException("get Ext AuthorityKeyId error!",e);
        }
    }

    /**
     * Tag 4 (directoryName) is parsed as an X509Name and formatted by ParseCertUtil; tags 1, 2 and
     * 6 (rfc822Name, dNSName, uniformResourceIdentifier) are IA5 strings returned as text; any
     * other tag, such as iPAddress (7), yields null.
     */
    private String parseGeneralName(GeneralName gn) throws SecurityException {
        if(gn.getTagNo()==4){
            // The name is re-encoded to DER and read back so that X509Name receives an
            // ASN1Sequence.
            ASN1Sequence x509nameSeq= DERToObj.getASN1Sequence(gn.getName().getDERObject().getDEREncoded());
            X509Name x509Name=new X509Name(x509nameSeq);
            return ParseCertUtil.getDnFromX509name(x509Name).getDN();
        }else if (gn.getTagNo()==1 ||
                gn.getTagNo()==2 ||
                gn.getTagNo()==6 ){
            return DERIA5String.getInstance(gn.getName()).getString();
        }
        return null;
    }


    /**
     * Returns the subject key identifier as unsigned lowercase hex, computed as in
     * getExtAuthorityKeyId, so leading zero bytes do not appear; null only when the extension is
     * absent.
     */
    public String getExtSubjectKeyId() throws SecurityException {
        try {

            X509Extension extSubjectKeyId=extensions.getExtension(X509Extensions.SubjectKeyIdentifier);
            if(extSubjectKeyId==null)
                return null;

            SubjectKeyIdentifier subjectKeyId=SubjectKeyIdentifier.getInstance(extSubjectKeyId.convertValueToObject(extSubjectKeyId));

            byte[] keyIdentifier=subjectKeyId.getKeyIdentifier();

            String keyIdHex=(new DERInteger(keyIdentifier)).getPositiveValue().toString(16);

            return keyIdHex;
        } catch (Exception e) {
            throw new SecurityException("get Ext SubjectKeyId error!",e);
        }
    }

    /**
     * Returns the data bytes of the key usage bit string rather than decoded flags; bit 0
     * (digitalSignature) is the high bit of the first byte, and callers test positions themselves.
     */
    public byte[] getExtKeyUsage() throws SecurityException {
        try {

            X509Extension extKeyUsage=extensions.getExtension(X509Extensions.KeyUsage);
            if(extKeyUsage==null)
                return null;

            KeyUsage keyUsage=(KeyUsage)KeyUsage.getInstance(extKeyUsage.convertValueToObject(extKeyUsage));

            return keyUsage.getBytes();
        } catch (Exception e) {
            throw new SecurityException("get Ext KeyUsage error!",e);
        }
    }

    /**
     * A bean is returned whenever the extension exists, even when it holds neither date.
     */
    public PrivateKeyUsagePeriodInfo getExtPriKeyUsagePeriod() throws SecurityException {
        try {

            X509Extension extPriKeyUsagePeriod=extensions.getExtension(X509Extensions.PrivateKeyUsagePeriod);
            if(extPriKeyUsagePeriod==null)
                return null;

            PrivateKeyUsagePeriod privateKeyUsagePeriod=PrivateKeyUsagePeriod.getInstance(extPriKeyUsagePeriod.convertValueToObject(extPriKeyUsagePeriod));

            Timestamp notBefore=null;
            Timestamp notAfter=null;

            // A ParseException from either date is wrapped here. The outer handler then rethrows
            // that SecurityException unchanged instead of wrapping it again.
            // A date that is absent stays null.
            try {
                if (privateKeyUsagePeriod.getNotBefore()!=null) {
                    // getDate parses the GeneralizedTime text and may throw ParseException; its
                    // milliseconds become a java.sql.Timestamp for the bean.
                    long notBeforeLong=privateKeyUsagePeriod.getNotBefore().getDate().getTime();
                    notBefore=new Timestamp((notBeforeLong));
                }
                if (privateKeyUsagePeriod.getNotAfter()!=null) {
                    long notAfterLong=privateKeyUsagePeriod.getNotAfter().getDate().getTime();
                    notAfter=new Timestamp(notAfterLong);
                }
            } catch (ParseException e) {
                throw new SecurityException("get Ext PriKeyUsagePeriod error!",e);
            }

            PrivateKeyUsagePeriodInfo privateKeyUsagePeriodInfo=new PrivateKeyUsagePeriodInfo();
            privateKeyUsagePeriodInfo.setNotAfter(notAfter);
            privateKeyUsagePeriodInfo.setNotBefore(notBefore);

            return privateKeyUsagePeriodInfo;
        } catch (SecurityException e){
            throw e;
        }
        catch (Exception e) {
            throw new SecurityException("get Ext PriKeyUsagePeriod error!",e);
        }
    }

    /**
     * Yields one PolicyInfo per PolicyInformation in encoded order; an extension whose sequence is
     * empty gives a zero-length array, not null.
     */
    public PolicyInfo[] getExtCertPolicies() throws SecurityException {
        try {
            X509Extension extPolicies=extensions.getExtension(X509Extensions.CertificatePolicies);

            if (extPolicies==null)
                return null;
            ASN1Sequence seq=(ASN1Sequence)(extPolicies.convertValueToObject(extPolicies));                    //证书策略扩展项

            int seqSize=seq.size();
            PolicyInfo[] policyInfoArray=new PolicyInfo[seqSize];
            for (int i=0;i<seqSize;i++) {
                PolicyInfo policyInfo=new PolicyInfo();

                // Each element is re-encoded and re-read so PolicyInformation is built from an
                // ASN1Sequence.
                ASN1Sequence seq1= DERToObj.getASN1Sequence(seq.getObjectAt(i).getDERObject().getDEREncoded());
                PolicyInformation pi=new PolicyInformation(seq1);
                String piId=pi.getPolicyIdentifier().getId();
                policyInfo.setPolicyIdentifier(piId);

                ASN1Sequence seqPolicyQualifiers=pi.getPolicyQualifiers();
                // Substituting an empty sequence makes the qualifier array zero-length instead of
                // null, so callers can loop over it without a null check.
                if (seqPolicyQualifiers==null)
                    seqPolicyQualifiers=new DERSequence();      //无限定符的策略
                PolicyQualifierInfo[] policyQualifierInfoArray=new PolicyQualifierInfo[seqPolicyQualifiers.size()];

                for (int j=0;j<seqPolicyQualifiers.size();j++) {
                    PolicyQualifierInfo policyQualifierInfo=new PolicyQualifierInfo();

                    ASN1Sequence seq2= DERToObj.getASN1Sequence(seqPolicyQualifiers.getObjectAt(j).getDERObject().getDEREncoded());     //将ASN1Encodable转换成ASN1Sequence
                    org.bouncycastle.asn1.x509.PolicyQualifierInfo pqi=new org.bouncycastle.asn1.x509.PolicyQualifierInfo(seq2);

                    policyQualifierInfo.setPolicyQualifierId(pqi.getPolicyQualifierId().getId());
                    // The qualifier is kept as its full DER encoding, tag and length included,
                    // whatever its type.
                    policyQualifierInfo.setQualifier(pqi.getQualifier().getDERObject().getDEREncoded());

                    policyQualifierInfoArray[j]=policyQualifierInfo;
                }

                policyInfo.setPolicyQualifiers(policyQualifierInfoArray);
                policyInfoArray[i]=policyInfo;
            }
            return policyInfoArray;
        } catch (Exception e) {
            throw new SecurityException("get Ext CertPolicies error!",e);
        }


    }

    /**
     * Each mapping is read by position, issuer domain policy first and subject domain policy
     * second; any elements after the second are not read.
     */
    public PolicyMapping[] getExtPolicyMappings() throws SecurityException {
        try {

            X509Extension extPolicyMappings=extensions.getExtension(X509Extensions.PolicyMappings);

            if (extPolicyMappings==null)
                return null;
            ASN1Sequence seq=(ASN1Sequence)(extPolicyMappings.convertValueToObject(extPolicyMappings));                    //策略映射扩展项

            int seqSize=seq.size();
            PolicyMapping[] policyMappingArray=new PolicyMapping[seqSize];
            for (int i=0;i<seqSize;i++) {
                PolicyMapping policyMapping=new PolicyMapping();

                // The element is cast directly rather than re-encoded, so it must already be an
                // ASN1Sequence object or the cast fails and is wrapped.
                ASN1Sequence seqMapping=(ASN1Sequence)(seq.getObjectAt(i));

                int seqNo=0;
                String issuerDomainPolicy=((DERObjectIdentifier)(seqMapping.getObjectAt(seqNo++))).getId();
                policyMapping.setIssuerDomainPolicyId(issuerDomainPolicy);
                String subjectDomainPolicy=((DERObjectIdentifier)(seqMapping.getObjectAt(seqNo++))).getId();
                policyMapping.setSubjectDomainPolicy(subjectDomainPolicy);

                policyMappingArray[i]=policyMapping;
            }

            return policyMappingArray;
        } catch (Exception e) {
            throw new SecurityException("get Ext PolicyMappings error!",e);
        }

    }

    /**
     * The CA flag and path length are copied as decoded; the path length stays null when none is
     * encoded.
     */
    public BasicConstraintInfo getExtBasicConstraints() throws SecurityException {
        try {
            X509Extension extBasicConstraints=extensions.getExtension(X509Extensions.BasicConstraints);
            if (extBasicConstraints==null)
                return null;

            ASN1Sequence seqBasicConstraints=(ASN1Sequence)(extBasicConstraints.convertValueToObject(extBasicConstraints));

            BasicConstraints basicConstraints=new BasicConstraints(seqBasicConstraints);

            BasicConstraintInfo basicConstraintInfo=new BasicConstraintInfo();

            basicConstraintInfo.setCA(basicConstraints.isCA());
            basicConstraintInfo.setPathLenConstraint(basicConstraints.getPathLenConstraint());

            return basicConstraintInfo;

        } catch (Exception e) {
            throw new SecurityException("get Ext BasicConstraints error!",e);
        }

    }

    /**
     * Each integer found is stored as a BigInteger; an empty sequence yields a bean with both
     * fields null.
     */
    public PolicyConstraintInfo getExtPolicyConstraints() throws SecurityException {
        try {
            X509Extension extPolicyConstraints=extensions.getExtension(X509Extensions.PolicyConstraints);
            if (extPolicyConstraints==null)
                return null;

            ASN1Sequence seqPolicyConstraints=(ASN1Sequence)(extPolicyConstraints.convertValueToObject(extPolicyConstraints));

            PolicyConstraintInfo policyConstraintInfo=new PolicyConstraintInfo();

            // Both integers are optional: requireExplicitPolicy is tagged [0] and comes first,
            // inhibitPolicyMapping follows it. An absent one stays null.
            int seqNo=0;
            // The tag check casts the first element to ASN1TaggedObject, so an untagged element
            // fails here; a sequence holding only [1] skips this branch and is read by the next
            // block as inhibitPolicyMapping.
            if (seqNo<seqPolicyConstraints.size() && ((ASN1TaggedObject)seqPolicyConstraints.getObjectAt(seqNo)).getTagNo()==0) {
                DERInteger explicitPolicy=DERInteger.getInstance(seqPolicyConstraints.getObjectAt(seqNo++));
                policyConstraintInfo.setRequireExplicitPolicy(explicitPolicy.getValue());
            }

            // The element at seqNo is taken as inhibitPolicyMapping without checking its tag; with
            // [0] and [1] both present seqNo is 1 here.
            if (seqNo<seqPolicyConstraints.size()) {
                DERInteger inhibitPolicyMapping=DERInteger.getInstance(seqPolicyConstraints.getObjectAt(seqNo++));
                policyConstraintInfo.setInhibitPolicyMapping(inhibitPolicyMapping.getValue());
            }

            return policyConstraintInfo;
        } catch (Exception e) {
            throw new SecurityException("get Ext Policy Constraints error!",e);
        }

    }

    /**
     * Returns the key purpose OIDs in dotted-decimal form, in the order getUsages supplies them;
     * an empty list gives an empty array.
     */
    public String[] getExtExtKeyUsage() throws SecurityException {
        try {

            X509Extension extExtendedKeyUsage=extensions.getExtension(X509Extensions.ExtendedKeyUsage);
            if (extExtendedKeyUsage==null)
                return null;

            ASN1Sequence seqExtendedKeyUsage=(ASN1Sequence)(extExtendedKeyUsage.convertValueToObject(extExtendedKeyUsage));

            ExtendedKeyUsage extKeyUsage=new ExtendedKeyUsage(seqExtendedKeyUsage);

            Vector usages=extKeyUsage.getUsages();
            // Each usage is cast to DERObjectIdentifier, so a non-OID entry throws and is wrapped
            // as SecurityException.
            String[] oids=new String[usages.size()];
            for(int i=0;i<usages.size();i++){
                oids[i]=((DERObjectIdentifier)usages.get(i)).getId();
            }
            return oids;
        } catch (Exception e) {
            throw new SecurityException("get Ext ExtKeyUsage error!",e);
        }

    }

    /**
     * One DistributionPointInfo per distribution point; CRL issuer, distribution point name and
     * reasons are each set only when present, so bean fields may stay null.
     */
    public DistributionPointInfo[] getExtCrlDistributionPoint() throws SecurityException {
        try {
            X509Extension extCrlDistributionPoint=extensions.getExtension(X509Extensions.CRLDistributionPoints);
            if (extCrlDistributionPoint==null)
                return null;
            ASN1Sequence seq=(ASN1Sequence)(extCrlDistributionPoint.convertValueToObject(extCrlDistributionPoint));

            int seqSize=seq.size();

            DistributionPointInfo[] distributionPointInfoArray=new DistributionPointInfo[seqSize];

            for (int i=0;i<seqSize;i++) {
                DistributionPointInfo distributionPointInfo=new DistributionPointInfo();

                // Re-encoding gives DistributionPoint an ASN1Sequence regardless of the element's
                // concrete class.
                ASN1Sequence seq1= DERToObj.getASN1Sequence(seq.getObjectAt(i).getDERObject().getDEREncoded());     //将ASN1Encodable转换成ASN1Sequence
                DistributionPoint dp=new DistributionPoint(seq1);

                GeneralNames crlIssuerGns= dp.getCRLIssuer();
                if(crlIssuerGns!=null){
                    GeneralName[] gns=crlIssuerGns.getNames();
                    String[] crlIssuerArray=new String[gns.length];

                    for (int j=0;j<crlIssuerArray.length;j++){
                        crlIssuerArray[j]=parseGeneralName(gns[j]);
                    }
                    distributionPointInfo.setCRLIssuer(crlIssuerArray);
                }

                DistributionPointName distPointName= dp.getDistributionPoint();
                if (distPointName!=null){
                    // A full name is a list of GeneralNames resolved through parseGeneralName; a
                    // name relative to the CRL issuer is kept only as the DER encoding of the
                    // whole DistributionPointName, its tag included.
                    if(distPointName.getType()==DistributionPointName.FULL_NAME){
                        GeneralName[] genNames=((GeneralNames)distPointName.getName()).getNames();
                        String[] fullNameArray=new String[genNames.length];

                        for (int k=0;k<genNames.length;k++){
                            fullNameArray[k]=parseGeneralName(genNames[k]);
                        }
                        distributionPointInfo.setFullName(fullNameArray);
                    }else if (distPointName.getType()== DistributionPointName.NAME_RELATIVE_TO_CRL_ISSUER){
                        distributionPointInfo.setNameRelativeToCRLIssuer(distPointName.getDEREncoded());
                    }
                }

                // ReasonFlags is a bit string, and getString gives the library's text form of it
                // rather than a list of reason names.
                ReasonFlags reasonFlags=dp.getReasons();
                if(reasonFlags!=null)
                    distributionPointInfo.setReasons(reasonFlags.getString());

                distributionPointInfoArray[i]=distributionPointInfo;

            }
            return distributionPointInfoArray;
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            throw new SecurityException("get Ext Crl Distribution Point error!",e);
        }

    }

    /**
     * Fetches any extension by dotted OID string and returns its value with the outer tag and
     * length removed; a malformed OID string makes the DERObjectIdentifier constructor throw,
     * which is wrapped like any other error.
     */
    public byte[] getExtSelfDefineExt(String oid) throws SecurityException {
        try {
            DERObjectIdentifier doi=new DERObjectIdentifier(oid);
            X509Extension extSelfDefineExt=extensions.getExtension(doi);
            if (extSelfDefineExt==null)
                return null;

            // convertValueToObject parses the extension's octet string content; re-encoding it
            // gives the full tag-length-value bytes stripped below.
            byte[] selfDefineExt=extSelfDefineExt.convertValueToObject(extSelfDefineExt).getDEREncoded();

            // 去掉标签和长度
            int header=2+((selfDefineExt[1]&0x80)!=0 ? selfDefineExt[1]&0x7f : 0);
            // For an encoding 0x04 0x81 0xC8 followed by 200 bytes, byte 1 has its high bit set
            // with low bits 1, so header is 3 and b receives the 200 content bytes; a short form
            // such as 0x30 0x05 gives header 2.
            byte[] b=new byte[selfDefineExt.length-header];
            // A one-byte tag is assumed; a long-form length adds its length octets to the header.
            // An empty value gives an empty array.
            System.arraycopy(selfDefineExt,header,b,0,b.length);

            return b;

        } catch (Exception e) {
            throw new SecurityException("get Ext SelfDefineExt error!",e);
        }
    }
}
