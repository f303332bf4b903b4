/*
 * Calls CAUtility.cryption twice with the same algorithm code. The first call passes a fixed text
 * with isPublicKey true and a short password, then prints the result in Base64. The second passes
 * a fixed Base64 text with isPublicKey false and a long Base64 password, then prints the result as
 * a string. A CrypException is printed, and the method then returns null.
 */
package com.security.bssp.test;

import com.security.bssp.CAUtility;
import com.security.bssp.ex.CrypException;

public class CryptionTest {

    public byte[] testEncrypt() {
        int algorithm = 2;
        // The bytes passed are the characters of the Base64 text itself, taken in the platform
        // charset, not the decoded data.
        byte[] plainText = "MIGJAoGBAKyJXCs/HZoCQ5prLBfcth/eZhkW3TASd6L5LwJwXKrqmFxE8sUI6VHhKNdZ1rxb8gXurG7RNGgJ9WgYKX1GUQvfqgQV/P1HV8m/1xvGqnDB3hfp4YrCm0EE6GS2j6jASQVg15PWVg+YPD6aVxicXZcxsRCpjkZDpcko9lOkSQjPAgMBAAE="
                .getBytes();
        byte[] password = "1234".getBytes();
        boolean isPublicKey = true;

        byte[] ret = null;

        try {
            ret = CAUtility.cryption(algorithm, plainText, isPublicKey, password);
            System.out.println("testEncrypt ret :" + new String(CAUtility.base64Encode(ret)));
        } catch (CrypException e) {
            e.printStackTrace();
        }

        // Null when cryption threw.
        return ret;
    }

    public byte[] testDecrypt() {
        int algorithm = 2;
        byte[] cipherText = "MIICXQIBAAKBgQCsiVwrPx2aAkOaaywX3LYf3mYZJe2kUlzc+P1GkRey2mrsSIKYNKaW5EoPQrd7T/MD9jvl9BZvBoCsFEw6KjIO32hMRek8P5hQk6ltfrwdxr3T6pFWfkuPJLtpef+taFbBLThB6kLQhDm+kehHrP7WVqQRcC4ZM4CZPLOJcTrIszTLKCYZRmUDAXI/B6fEM1NG6s2DNFqH93U7zn7hr5Xg0jS8mC3o7SjDaUuHmti0rlxPxR5z7EE7IMnmoo5f1Ypwx4UhqpdX7VARHgPOt08snFrqLomXXQ4hFA2ZSP0HhxE+uvrdeCVFhIiTE1rKLZr8h++t51/9ZoKraGtg7TasgpIH9wgt7Z2WGfXQ3DhEHQTK8Cs5FmrFLBtHOcrl+tiR6AtM88qkPXxZjRRy3TZ+PIox1M856yoLdponUNnFi4qedBQv4P5WDa6YCWLGANrqbhbm31YP/ZeGqHPPapYePxDJr2xd4e2b40dPPocPZ90s5NGNWBAqbnZvlJqtU0RT2GBuHtDuI3PO7Y0GPevDFA0MElEuIyuE+2IYdIhyz5MP3v/6XqFioxwpVbi2ZDq/cvT9mG8l1JIJfeZXk8AlD/o6bREvMb4r2ZxhIxShjaEABKNyH7wBtMNzB2L+1TusFUMCzeZljR5Pa2N9ylvLLzTn0MrHKUPyapGVpzE2UTVL9BGbnqBHKsF9/W8QbM0M++pHNEEJhKsNd1tbuHS36ZPrmglk9h5PACVur+UHbxt1INhFFzZbcK+0WhAf48vRnnoD4Snz1F/T/zx9D7wVca8eWbJX"
                .getBytes();
        // The password is likewise the raw characters of the Base64 text.
        byte[] password = "VA1xGJoLBM6Tim1HsoH87eb0xhSoPt84vpmhdsJ+KGOVSw/mYdnh5XLkqhLKSDiH5QGfGDLm4zFQcFgAg2d8pDojGkiKv9YnAhfD7W+JRGD8wvGcvslLUdVnfhjq/BRvwIReAvCqq3HtaCJPMvmovvqxcSJCnEJTp6XDJsOvIjN="
                .getBytes();

        boolean isPublicKey = false;

        byte[] ret = null;

        try {
            ret = CAUtility.cryption(algorithm, cipherText, isPublicKey, password);
            // Converted with the platform default charset.
            System.out.println("testDecrypt ret :" + new String(ret));
        } catch (CrypException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static void main(String[] args) {
        CryptionTest test = new CryptionTest();
        test.testEncrypt();

        // testDecrypt does not use testEncrypt's output; the two runs are independent.
        test.testDecrypt();
    }

}
