/*
 * Plain carrier of a sign pack and the material used to check it. It holds strings and one flag
 * and does no decoding or checking. Every field stays null, or false, until set.
 */
package com.security.bssp.ext;

/**
 * A sign pack: the signed text, the signature, the signer's certificate or public key in hex,
 * and what verify checks them against.
 */
public class MobileData {

	/**
	 * Fields named hex hold their values as hex text; decoding them is left to the code that reads
	 * this object.
	 */
	private String hexCert;
	private String hexPublicKey;
	private String hexSignData;
	private String indata;
	private String serialNumber;
	private String issuerDN;
	private String subjectDN;
	private String hexRoot;
	private String hexCRL;
	/**
	 * File paths and hex values can be set side by side; nothing here prefers one over the other.
	 */
	private String rootPath;
	private String crlPath;
	/**
	 * Kept as text; CAEMTool.getSignData takes its key number in this string form and parses it as
	 * a decimal int.
	 */
	private String priIndex;
	/**
	 * A primitive, so it reads false until set.
	 */
	private boolean EMVerify;

	public String getHexCert() {
		return hexCert;
	}

	public void setHexCert(String hexCert) {
		this.hexCert = hexCert;
	}

	public String getHexPublicKey() {
		return hexPublicKey;
	}

	public void setHexPublicKey(String hexPublicKey) {
		this.hexPublicKey = hexPublicKey;
	}

	public String getHexSignData() {
		return hexSignData;
	}

	public void setHexSignData(String hexSignData) {
		this.hexSignData = hexSignData;
	}

	public String getIndata() {
		return indata;
	}

	public void setIndata(String indata) {
		this.indata = indata;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getIssuerDN() {
		return issuerDN;
	}

	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}

	public String getSubjectDN() {
		return subjectDN;
	}

	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

	public String getHexRoot() {
		return hexRoot;
	}

	public void setHexRoot(String hexRoot) {
		this.hexRoot = hexRoot;
	}

	public String getHexCRL() {
		return hexCRL;
	}

	public void setHexCRL(String hexCRL) {
		this.hexCRL = hexCRL;
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getCrlPath() {
		return crlPath;
	}

	public void setCrlPath(String crlPath) {
		this.crlPath = crlPath;
	}

	public String getPriIndex() {
		return priIndex;
	}

	public void setPriIndex(String priIndex) {
		this.priIndex = priIndex;
	}

	public boolean isEMVerify() {
		return EMVerify;
	}

	public void setEMVerify(boolean EMVerify) {
		this.EMVerify = EMVerify;
	}
}
