/*
 * Reads a certificate file from a fixed path and prints the fields that CAUtility.getCertInfo
 * extracts from it. It then prints the serial-number hex that CertStringUtil takes from a fixed
 * Base64 certificate string.
 */
package com.security.bssp.test;

import com.security.bssp.CAUtility;
import com.security.bssp.bean.CERT_INFO;

import java.io.FileInputStream;

public class CertInfoTest {

	public void testGetCertInfo() {
		try {
			FileInputStream in = new FileInputStream(
					"c:/a.cer");
			// The buffer is sized from available() and filled by a single read call.
			byte[] cert = new byte[in.available()];
			in.read(cert);
			in.close();
			CERT_INFO certInfo = CAUtility.getCertInfo(cert);
			System.out.println(certInfo.getSerialNumber());
			System.out.println(certInfo.getIssuerDN());
			System.out.println(certInfo.getNotAfter());
			System.out.println(certInfo.getNotBefore());
			System.out.println(certInfo.getSubjectDN());
			System.out.println(certInfo.getPublicKey());
			// The argument is Base64 text rather than a file path; the method decodes it and
			// returns the serial number's bytes as concatenated hex pairs.
			System.out.println(CertStringUtil.getSerialNumberCertString("MIICqzCCAhSgAwIBAgIDAMM8MA0GCSqGSIb3DQEBBQUAMGsxCzAJBgNVBAYTAkNOMRAwDgYDVQQIDAdCZWlqaW5nMRAwDgYDVQQHDAdCZWlqaW5nMR0wGwYDVQQKDBRDaGluYSBNb2JpbGUgQ29tcGFueTEZMBcGA1UEAwwQTW9iaWxlIENsYXNzNiBDQTAeFw0wODA4MDcwNzUyNDhaFw0wOTA4MDcwNzUyNDhaMF8xCzAJBgNVBAYTAkNOMQ8wDQYDVQQIDAbljJfkuqwxDzANBgNVBAcMBuWMl+S6rDENMAsGA1UEAwwEcXltYzEfMB0GCSqGSIb3DQEJARYQY29kZUBjY2l0LmNvbS5jbjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA3hho9bUjF6PzGh9QL0vhSsiM7PJ5b3657S2yz1Xrh8dM4083hH2DTELLeLPrG9ghmBnOOaDKbh9VVePzexuZV8qHFaj2BYKf48gvu31ZTwT2U+ZQIgMuhP1MczYKlPynlAt73z+8uHoZTOZUqa1i3VkHxnyGnqqeNANRF+LOt6UCAwEAAaNpMGcwDgYDVR0PAQH/BAQDAgTwMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDAzAcBgorBgEEAalDZAUCBA4WDDFRMlczRTRSNVQ2WTAYBgorBgEEAalDZAUNBAoWCHF5enpqZ2RtMA0GCSqGSIb3DQEBBQUAA4GBAFSUBzoMcxfK60L3gAVlPIvE4tK9eL1P43qVwDnT3vkflbashPcf2ORMBKEVf6X2Ex+20IzFePGU/faKpfxj7yOWRpIHBfIMpViKveTP3RgeRTa8iyViyWy74aw90yF5WFVpyWW9XrtlC08AwsaXSo0Bhb79muUTr9+xEZSZz1BP"));
		} catch (Exception e) {
			// All failures, from file I/O to parsing, are printed only, so main returns normally.
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		new CertInfoTest().testGetCertInfo();
	}
}
