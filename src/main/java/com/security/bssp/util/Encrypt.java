/*
 * Encrypts and decrypts byte arrays with the IDEA block cipher in ECB mode, and wraps a secret in
 * an RSA envelope. The public encrypt and decrypt hash their key bytes with Digest.digestWithMD5
 * into the IDEA key. CSP_DAEncrypt and CSP_DADecrypt then cut the data into 4096-byte chunks
 * tagged FIRST, MID, LAST or ONLY, and Enc_Message_DA and Dec_Message_DA check each chunk's
 * length. ecb_encry_proc and ecb_decry_proc run cip over every 8-byte block, using the subkey
 * schedule from gen_i_enckey or gen_i_deckey. Only the final chunk gets a 1 byte plus zeros as
 * padding, and only the final chunk has it stripped. EnvelopProc seals a key under an RSA public
 * key with PKCS#1 v1.5 padding, or opens such an envelope with the private key; the class keeps no
 * instance state and its static fields are only read.
 */
package com.security.bssp.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUnknownTag;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * 数据加密工具
 */
public class Encrypt {
    /**
     * Modulus 2^16 + 1 used by inv; mul works in the same modulus, with word 0 standing for 65536.
     */
    private static int maxim = 65537;
    /**
     * Written into header word msc[1] of a LAST chunk, but subset(msc, 2) drops that word before
     * encryption, so it never reaches the ciphertext.
     */
    private static char ENC_MSG_LAST_ECB = 's'; // 用于结尾
    /**
     * Chunk position tags passed as mtl: FIRST and MID chunks must be exactly 2 * MAX_TEXT_LEN
     * bytes and are not padded, while LAST and ONLY may be shorter and carry the padding.
     */
    private static final int FIRST = 1;
    private static final int MID = 2;
    private static final int LAST = 3;
    private static final int ONLY = 4;
    /**
     * 2048, so one full chunk is 2 * MAX_TEXT_LEN = MAX_BLOCK_LEN = 4096 bytes, which is
     * MAX_TEXT_LEN / 4 = 512 blocks of 8 bytes.
     */
    private static int MAX_TEXT_LEN = 2 * 1024;
    private static int MAX_BLOCK_LEN = 2 * MAX_TEXT_LEN;

    // 分组长度（字节）
    private static final int BLKSIZE = 8;
    // 密钥长度（字节）
    private static final int KEY_LENGTH = 16;

    /**
     * Selectors for EnvelopProc: SEAL (0) builds an envelope with a public key, and OPEN (1) reads
     * one with a private key.
     */
    private static int OPEN = 1;
    private static int SEAL = 0;
    

    /**
     * Derives a key from the password with CreateKeyFromPassword, and decrypt(byte[], byte[])
     * hashes that key once more; the same password through encrypt(String, byte[]) gives the
     * matching key.
     */
    public byte[] decrypt(String Password, byte[] x) {
        return decrypt(CreateKeyFromPassword(Password), x);
    }

    protected byte[] decrypt(String Password, String text) {
        // The text is turned into bytes with the platform default charset, then decrypted like
        // byte input.
        return decrypt(Password, text.getBytes());

    }

    public byte[] encrypt(String Password, byte[] x) {
        // Same key derivation as decrypt(String, byte[]), so one password serves both directions.
        return encrypt(CreateKeyFromPassword(Password), x);
    }

    protected byte[] encrypt(String Password, String text) {
        return encrypt(Password, text.getBytes());
    }

    /* 将unsigned char数组转化为unsigned short数组 */
    private char[] idea_uchar_to_ushort(byte[] uch) {
        // Packs bytes big-endian into 16-bit words, so bytes {0x12, 0x34} give 0x1234. An odd
        // trailing byte is dropped, because only uch.length / 2 words are made.
        int ui_p = 0;
        char ush[] = new char[uch.length / 2];
        int mark = uch.length / 2;
        for (int i = 0; i < mark; i++) {
            // Casting a negative byte to char sign-extends it (0x80 becomes 0xFF80), but the shift
            // and the char cast keep only 0x8000, so the high byte comes out right; the low byte
            // needs the & 0xff mask instead.
            ush[i] = (char) (((char) uch[ui_p]) << 8);
            ush[i] = (char) (((char) uch[ui_p + 1] & 0xff) + ((char) ush[i]));
            ui_p = ui_p + 2;
        }
        return ush;
    }

    /* 将unsigned short数组转化为unsigned char数组 */
    private byte[] idea_ushort_to_uchar(char[] ush) {
        // Reverse of idea_uchar_to_ushort: each word is written high byte first, so the output is
        // twice as long as the word count.
        int mark = ush.length;
        byte[] uch = new byte[mark * 2];
        int us_p = 0;
        int ui_p = 0;
        for (int i = 0; i < mark; i++) {
            uch[ui_p++] = (byte) (ush[us_p] / 256);
            uch[ui_p++] = (byte) (ush[us_p]);
            us_p++;
        }
        return uch;
    }

    /* 产生IDEA加密密钥 */
    private byte[] gen_i_enckey(byte key[]) {
        // Builds the IDEA encryption subkeys from a 16-byte key and returns null for any other
        // length. The first 8 words are the key itself.
        int key_len = 8;
        char user_key[] = new char[key_len];
        // Sized 56 rather than 52 because the k < 52 test runs only before each group of 8. The
        // group that starts at k = 48 writes up to index 55, and the returned 112 bytes hold all
        // 56 words; cip and gen_i_deckey read only the first 52.
        char i_enckey[] = new char[56];
        int i, j, first_part, second_part;
        int k = 0;

        if (key.length != KEY_LENGTH) {
            return null;
        }
        user_key = idea_uchar_to_ushort(key);

        for (i = 0; i < key_len; i++) {
            i_enckey[k++] = user_key[i];
        }
        // Group j rotates the previous 8 words, i_enckey[j*8 .. j*8+7], left by 25 bits as one
        // 128-bit value. New word m joins the low 7 bits of old word m+1 with the high 9 bits of
        // old word m+2, with index 8 wrapping to 0; the char cast drops the bits shifted past 16.
        for (j = 0; k < 52; j++) {
            first_part = i_enckey[j * 8 + 1];
            second_part = i_enckey[j * 8 + 2];

            i_enckey[k++] = (char) ((first_part << 9) | (second_part >> 7));
            first_part = second_part;
            second_part = i_enckey[j * 8 + 3];

            i_enckey[k++] = (char) ((first_part << 9) | (second_part >> 7));
            first_part = second_part;
            second_part = i_enckey[j * 8 + 4];

            i_enckey[k++] = (char) ((first_part << 9) | (second_part >> 7));
            first_part = second_part;
            second_part = i_enckey[j * 8 + 5];

            i_enckey[k++] = (char) ((first_part << 9) | (second_part >> 7));
            first_part = second_part;
            second_part = i_enckey[j * 8 + 6];

            i_enckey[k++] = (char) ((first_part << 9) | (second_part >> 7));
            first_part = second_part;
            second_part = i_enckey[j * 8 + 7];

            i_enckey[k++] = (char) ((first_part << 9) | (second_part >> 7));
            first_part = second_part;
            second_part = i_enckey[j * 8 + 0];

            i_enckey[k++] = (char) ((first_part << 9) | (second_part >> 7));
            first_part = second_part;
            second_part = i_enckey[j * 8 + 1];

            i_enckey[k++] = (char) ((first_part << 9) | (second_part >> 7));
        }

        return idea_ushort_to_uchar(i_enckey);
    }

    /* 求m关于maxim的乘法逆 */
    private char inv(char m) {
        // Multiplicative inverse modulo 65537 by the extended Euclidean algorithm. 0 maps to 0
        // because mul treats word 0 as 65536, and 65536 ≡ −1 is its own inverse.
        int a, result;
        int x0 = 0;
        int t0, q, r, temp;

        if (m == 0)
            result = 0;
        else {
            a = m;
            result = 1;
            t0 = maxim;
            // Traced for m = 2: r = 1 and q = 32768 give result = −32768. The next step finds r =
            // 0 and stops, and adding 65537 gives 32769; 2 × 32769 = 65538 ≡ 1.
            do {
                r = t0 % a;
                q = t0 / a;
                if (r != 0) {
                    t0 = a;
                    a = r;
                    temp = result;
                    result = x0 - (q) * result;
                    x0 = temp;
                }  
            } while (r != 0);
            
            
            if (result < 0) {
                result = result + maxim;
            }
        }
        return (char) result;
    }

    /* 产生IDEA解密密钥 */
    private byte[] gen_i_deckey(byte key[]) {
        // Turns an encryption schedule from gen_i_enckey into the decryption schedule. Rounds are
        // taken in reverse, multiplicative keys are replaced by inv, additive keys by their
        // negation mod 65536 (through the char cast), and the multiply-add keys are reused
        // unchanged.
        char i_enckey[], j, i_deckey[] = new char[52];
        int i = 0;
        i_enckey = idea_uchar_to_ushort(key);

        // The first decryption round undoes the output transform (words 48–51), with additive keys
        // in order, and takes the multiply-add keys 46 and 47 of the last encryption round.
        i_deckey[i++] = (inv(i_enckey[48]));
        i_deckey[i++] = ((char) (-i_enckey[49]));
        i_deckey[i++] = ((char) (-i_enckey[50]));
        i_deckey[i++] = (inv(i_enckey[51]));
        i_deckey[i++] = i_enckey[46];
        i_deckey[i++] = i_enckey[47];

        // For j = 0 the base 40 selects the input keys 42–45 of zero-based encryption round 7 and
        // the multiply-add keys 40–41 of round 6; j = 5 reaches 12–15 and 10–11. The additive keys
        // are swapped (+4 before +3) to match the middle-word swap in cip.
        for (j = 0; j < 6; j++) {
            i_deckey[i++] = (inv(i_enckey[40 - 6 * j + 2]));
            i_deckey[i++] = (char) (-i_enckey[40 - 6 * j + 4]);
            i_deckey[i++] = (char) (-i_enckey[40 - 6 * j + 3]);
            i_deckey[i++] = (inv(i_enckey[40 - 6 * j + 5]));
            i_deckey[i++] = i_enckey[40 - 6 * j + 0];
            i_deckey[i++] = i_enckey[40 - 6 * j + 1];
        }
        // Eighth decryption round, still swapped: keys 6–9 with multiply-add keys 4–5. The output
        // transform that follows uses keys 0–3 in order, since cip's final step already undoes the
        // swap.
        i_deckey[i++] = (inv(i_enckey[6]));
        i_deckey[i++] = (char) (-i_enckey[8]);
        i_deckey[i++] = (char) (-i_enckey[7]);
        i_deckey[i++] = (inv(i_enckey[9]));
        i_deckey[i++] = i_enckey[4];
        i_deckey[i++] = i_enckey[5];
        i_deckey[i++] = (inv(i_enckey[0]));
        i_deckey[i++] = (char) (-i_enckey[1]);
        i_deckey[i++] = (char) (-i_enckey[2]);
        i_deckey[i++] = (inv(i_enckey[3]));
        return idea_ushort_to_uchar(i_deckey);
    }

    /* 取出从off字节之后的所有数据 */
    private byte[] subset(byte[] first, int off) {
        // Returns the bytes after the first off. off <= 0 returns the same array, not a copy, and
        // off >= length returns null. That null is what the ECB loops leave in message after their
        // last block.
        if (off <= 0) {
            return first;
        } else if (off >= first.length) {
            return null;
        } else {
            byte[] result = new byte[first.length - off];
            for (int i = off; i < first.length; i++)
                result[i - off] = first[i];
            return result;
        }
    }

    /* 取出从off字节之后的所有数据 */
    private char[] subset(char[] first, int off) {

        // Same rules for words; cip uses it to step past the 6 subkeys of each finished round.
        if (off <= 0) {
            return first;
        } else if (off >= first.length) {
            return null;
        } else {
            char[] result = new char[first.length - off];
            for (int i = off; i < first.length; i++)
                result[i - off] = first[i];
            return result;
        }
    }

    /* 从indx字节开始取数据，长度为off */
    protected byte[] subset(byte[] first, int indx, int off) {
        // off is a length, not an end index; indx + off must not pass first.length, or the array
        // access throws.
        byte[] result = new byte[off];
        for (int i = indx; i < (indx + off); i++) {
            result[i - indx] = first[i];
        }
        return result;
    }

    /* 数据合并 */
    private byte[] append(byte[] first, byte[] second) {
        // Concatenates into a new array. If either side is null the other is returned as it is, so
        // the null accumulators in the chunk loops start the chain; two nulls give null.
        byte[] result = null;
        if (first == null) {
            result = second;
        } else if (second == null) {
            result = first;
        } else {
            result = new byte[first.length + second.length];
            for (int i = 0; i < first.length; i++) {
                result[i] = first[i];
            }
            for (int i = 0; i < second.length; i++) {
                result[i + first.length] = second[i];
            }
        }
        return result;
    }

    /* IDEA算法中的mul(乘)运算 */
    private char mul(char a, char b) {
        // IDEA multiplication modulo 65537, with word 0 standing for 65536.
        char q;
        char p;
        char result;
        if (a != 0) {
            if (b != 0) {
                // a * b can overflow int, but the int still holds the product's low 32 bits, and &
                // 0xffff and >> 16 with the char cast read them correctly. With product = q·65536
                // + p and 65536 ≡ −1, the result is p − q. When p < q the char wrap adds 65536,
                // and the +1 makes it +65537.
                int result0 = a * b;
                p = (char) (result0 & 0xffff);
                q = (char) (result0 >> 16);
                result = (char) (p - q);
                if (p < q) {
                    result += 1;
                }

            } else {
                // b = 0 means 65536 ≡ −1, so the product is 65537 − a, which as a char equals 1 −
                // a. For a = b = 0 the other branch gives 1, matching 65536² ≡ 1.
                result = (char) (1 - a);
            }
        } else {
            result = (char) (1 - b);
        }
        return result;
    }

    /* IDEA算法加解密核心函数 */
    private byte[] cip(byte in[], byte ks[]) {
        // Transforms one 8-byte block with whichever schedule ks holds, so the same code encrypts
        // and decrypts. The first 8 bytes of in become 4 words and pass through 8 rounds of 6
        // subkeys, then an output transform of 4 more; any bytes after the first 8 are ignored.
        char i;
        char[] x = new char[4], r = new char[4], block = new char[52];
        char round;
        char[] subkeys = new char[4];
        block = idea_uchar_to_ushort(subset(in, 0, 8));
        subkeys = idea_uchar_to_ushort(ks);
        x[0] = block[0];
        x[1] = block[1];
        x[2] = block[2];
        x[3] = block[3];

        for (round = 0; round < 8; round++) {
            x[0] = mul(x[0], subkeys[0]);
            x[1] = (char) ((x[1]) + (subkeys[1]));
            x[2] = (char) ((x[2]) + (subkeys[2]));
            x[3] = mul(x[3], subkeys[3]);
            // Multiply-add layer: the XORs of the opposite words pass through mul with subkeys 4
            // and 5, and the results are XORed back into all four words.
            r[0] = (char) (x[0] ^ x[2]);
            r[1] = (char) (x[1] ^ x[3]);
            r[0] = mul(r[0], subkeys[4]);
            r[1] = (char) (r[1] + r[0]);
            r[1] = mul(r[1], subkeys[5]);
            r[0] = (char) (r[0] + r[1]);
            x[0] = (char) (x[0] ^ r[1]);
            x[3] = (char) (x[3] ^ r[0]);
            // 中间两个子块交换位置
            r[0] = (char) (r[0] ^ x[1]);
            x[1] = (char) (x[2] ^ r[1]);
            x[2] = r[0];
            // After 8 rounds 4 subkeys remain from the 52-word decryption schedule, or 8 from the
            // 56-word encryption one; the output transform uses the first 4.
            subkeys = subset(subkeys, 6);
        }
        for (i = 0; i < 4; i++) {
            block[i] = x[i];
        }
        // block[2] goes to position 1 and block[1] to position 2, undoing the swap of the last
        // round.
        x[0] = mul(block[0], subkeys[0]);
        x[1] = (char) ((block[2]) + (subkeys[1]));
        x[2] = (char) ((block[1]) + (subkeys[2]));
        x[3] = mul(block[3], subkeys[3]);

        return idea_ushort_to_uchar(x);
    }

    // 处理数据解密的过程
    private byte[] Dec_Message_DA(int mtl, byte[] message, byte[] keys) {
        // 密文长度须为8的倍数
        if ((message.length % (BLKSIZE)) != 0) {
            return null;
        }
        // 密文分中间或者第一个时，应填满数据
        if (((mtl == MID) || (mtl == FIRST))
                && (message.length != (2 * MAX_TEXT_LEN))) {
            return null;
        }
        // 密文长度过长时也返回空
        if (((mtl == LAST) || (mtl == ONLY))
                && (message.length > (2 * MAX_TEXT_LEN))) {
            return null;
        }
        // dec_message_da repeats the chunk-length checks; the multiple-of-8 rule is tested only
        // here, because every block is decrypted whole.
        return dec_message_da(mtl, message, keys);
    }

    // 对加密后的数据进行解密
    public byte[] decrypt(byte[] b, byte[] data) {
        // The digest of b becomes the IDEA key, so any byte string, such as a derived password key
        // or an envelope's random key, can serve as b. A null digest gives null.
        byte[] r = Digest.digestWithMD5(b);
        if (r == null)
            return null;
        return CSP_DADecrypt(data, r);
    }

    // 对数据进行加密
    public byte[] encrypt(byte[] b, byte[] data) {
        // CSP_DAEncrypt rejects a digest that is not KEY_LENGTH bytes.
        byte[] r = Digest.digestWithMD5(b);
        if (r == null)
            return null;
        return CSP_DAEncrypt(data, r);
    }

    // 根据用户提供的密钥产生加密密钥
    private byte[] Create_PKCS5_PasswordKey(int idnum, String cszPassword,
            byte[] rnd, int iteration) {
        // Salted, iterated hashing: digest(password bytes + 8 salt bytes, idnum), then iteration −
        // 1 further digests of the result. CreateKeyFromPassword's values (idnum 2, iteration 3)
        // make three digest calls, and an iteration of 1 or less makes one. rnd must hold at least
        // 8 bytes.
        int j, passlen, sec_len, final_len;
        byte[] sec_data;
        final_len = 1024;
        passlen = cszPassword.length();
        sec_len = passlen + 8;
        // sec_len is the password length + 8, so passwords longer than 1016 characters give null.
        if (sec_len > final_len)
            return null;
        // 将用户口令和盐值组合在一起存于sec_data
        sec_data = new byte[sec_len];
        for (j = 0; j < passlen; j++) {
            // Each char keeps only its low 8 bits.
            sec_data[j] = (byte) cszPassword.charAt(j);
        }
        for (j = 0; j < 8; j++) {
            sec_data[passlen + j] = rnd[j];
        }

        // 将口令和盐值的组合进行HASH
        byte[] result = Digest.digest(sec_data, idnum);

        if (result == null) {
            return null;
        }
        byte[] p = result, r = null;
        iteration--;
        // 对HASH的结果再进行iteration-1次HASH
        // 循环内部分别用p和r来对数据进行交换存储
        while (iteration > 0) {
            r = Digest.digest(p, idnum);
            if (r == null) {
                return null;
            }
            p = r;
            r = null;
            iteration--;
        }
        return p;
    }

    // 创建用户密钥
    protected byte[] CreateKeyFromPassword(String csz) {
        // The salt is derived from the password itself rather than stored random bytes, so
        // decryption needs only the password to rebuild the key.
        byte[] rnd = Digest.digestWithMD5(csz);
        if (rnd == null)
            return null;
        return Create_PKCS5_PasswordKey(2, csz, rnd, 3);
    }

    // 读文件
    private byte[] readfile(String filename) {
        // The array is sized from File.length and filled with a single read call; a file that
        // cannot be opened or read gives null.
        FileInputStream fin;
        File file = new File(filename);
        byte[] context = new byte[(int) file.length()];
        try {
            fin = new FileInputStream(file);
            fin.read(context);
            fin.close();
        } catch (Exception e) {
            return null;
        }
        return context;
    }

    // 写文件
    private boolean writefile(String filename, byte[] context) {
        // Overwrites the file; it returns true on success and false if any exception is thrown.
        FileOutputStream fout;
        boolean result = false;
        File file = new File(filename);
        try {
            fout = new FileOutputStream(file);
            fout.write(context);
            fout.close();
            result = true;
        } catch (Exception e) {
            result = false;
            return result;
        }
        return result;
    }

    // 做ECB加密
    private byte[] ecb_encry_proc(byte[] message, int message_len, byte[] keys) {
        // 结果缓冲区
        byte[] result = null;
        // 加密密钥
        byte[] BNen_key = null;
        // 单块加密结果缓冲区
        byte[] lcprt = null;
        // message_len counts 8-byte blocks, not bytes. Each pass encrypts the first block of
        // message and cuts 8 bytes off it, so message must hold at least 8 × message_len bytes;
        // zero blocks return null.
        BNen_key = gen_i_enckey(keys);
        // 标志当前加密块在加密消息中的位置，0开始
        for (int i = 0; i < message_len; i++) {

            lcprt = cip(message, BNen_key);
            message = subset(message, BLKSIZE);
            // result不空，合并，否则直接赋值
            result = append(result, lcprt);
            lcprt = null;
        }
        return result;
    }

    // 做ECB解密
    private byte[] ecb_decry_proc(byte[] message, int message_len, byte[] keys) {
        // 结果缓冲区
        byte[] result = null;
        // 加密密钥
        byte[] i_enckey = null;
        // 解密密钥
        byte[] i_deckey = null;
        // 单块解密结果缓冲区
        byte[] lcprt = null;
        // The decryption schedule is derived from the encryption schedule, so keys is the same
        // 16-byte key used to encrypt.
        i_enckey = gen_i_enckey(keys);
        i_deckey = gen_i_deckey(i_enckey);
        // 标志当前解密块在密文中的位置，0开始
        for (int i = 0; i < message_len; i++) {
            lcprt = cip(message, i_deckey);
            message = subset(message, BLKSIZE);
            // result不空，合并，否则直接赋值
            result = append(result, lcprt);
            lcprt = null;
        }
        return result;
    }

    protected byte[] dec_message_da(int mtl, byte[] cprt, byte[] keys) {
        switch (mtl) {
        case FIRST:
            if (cprt.length != (2 * MAX_TEXT_LEN)) {
                return null;
            }

            // FIRST and MID chunks decrypt as exactly 512 blocks, and no padding is removed.
            return ecb_decry_proc(cprt, MAX_TEXT_LEN / 4, keys);

        case MID:
            if (cprt.length != (2 * MAX_TEXT_LEN)) {
                return null;
            }

            return ecb_decry_proc(cprt, MAX_TEXT_LEN / 4, keys);
        case LAST: {
            if (cprt.length > (2 * MAX_TEXT_LEN)) {
                return null;
            }
            // 解密后去掉填充
            byte[] plaintext = ecb_decry_proc(cprt, cprt.length
                    / BLKSIZE, keys);
            // Scans backwards for the 1 byte that encryption put after the data, and takes
            // everything after it as zero padding. Only the last 8 bytes are checked; when j
            // reaches 8 the result is null. For example {a,b,c,d,e,1,0,0} gives onelocate 5 and a
            // 5-byte result.
            int j = 0;
            int onelocate = cprt.length - 1;
            while (plaintext[onelocate] != 1) {
                j++;
                onelocate--;
                if (j > 7) {
                    return null;
                }
            }
            byte[] result = new byte[onelocate];
            int i = 0;
            for (i = 0; i < onelocate; i++) {
                result[i] = plaintext[i];
            }
            return result;
        }
        case ONLY: {
            if (cprt.length > 2 * MAX_TEXT_LEN) {
                return null;
            }
            // Same padding removal as LAST; a ciphertext that is one block of pure padding
            // {1,0,…,0} gives onelocate 0 and an empty array.
            byte[] plaintext = ecb_decry_proc(cprt, cprt.length
                    / BLKSIZE, keys);
            int j = 0;
            int onelocate = cprt.length - 1;
            while (plaintext[onelocate] != 1) {
                j++;
                onelocate--;
                if (j > 7) {
                    return null;
                }
            }
            byte[] result = new byte[onelocate];
            int i = 0;
            for (i = 0; i < onelocate; i++) {
                result[i] = plaintext[i];
            }
            return result;
        }
        default:
            return null;
        }
    }

    // 对消息块进行加密
    protected byte[] enc_message_da(int mtl, byte[] message, byte[] keys) {
        int len = message.length;

        switch (mtl) {
        case FIRST:
            if (len != MAX_TEXT_LEN + MAX_TEXT_LEN) {
                return null;
            }
            // 512 blocks × 8 give exactly 4096 bytes of ciphertext for each full chunk.
            return ecb_encry_proc(message, MAX_TEXT_LEN / 4, keys);

        case MID:
            if (len != MAX_TEXT_LEN + MAX_TEXT_LEN) {
                return null;
            }
            return ecb_encry_proc(message, MAX_TEXT_LEN / 4, keys);

        case LAST: {
            if (len > MAX_TEXT_LEN + MAX_TEXT_LEN) {
                return null;
            }
            // 把消息填充
            int r = BLKSIZE;

            // t ranges from 1 to 8. A message that is already a multiple of 8 still gets a whole
            // block of padding, so decryption finds the 1 marker in the final block.
            int t = r - (message.length % r);// 填充字节数
            // Worked for len = 5: t = 3, newlen = 2, oldplalen = 2 words, oldptpadlen = 4, pclen =
            // 6 and pcpadlen = 1 + 8/2 = 5. The block is the 5 bytes followed by 1, 0, 0.
            int newlen = t - 1;
            int oldplalen = message.length / 2;
            int oldptpadlen = oldplalen + (t + 1) / 2;
            int pclen = 2 + oldptpadlen;
            char pcpadlen = (char) (1 + ((message.length + t) / 2));
            char[] plclpad;
            char[] msc = new char[pclen];// 填充块缓冲区

            // msc[0] holds 1 + (padded length) / 2, so (kk − 1) / 4 below is the padded length /
            // 8, the block count. msc[0] and msc[1] are removed by subset(msc, 2) and never
            // encrypted.
            msc[0] = pcpadlen;

            msc[1] = ENC_MSG_LAST_ECB;
            plclpad = idea_uchar_to_ushort(message);
            for (int i = 0; i < oldplalen; i++) {
                msc[i + 2] = plclpad[i];
            }
            byte[] tuchpad2;
            // message为偶数长度时填充块以1开始，奇数长度时以末字节和1开始
            if ((message.length % 2) == 1) {
                // An odd length leaves its last byte out of the len/2 words copied above, so that
                // byte leads the pad. t is then odd, and the t + 1 pad bytes form (t + 1) / 2
                // whole words. For an even length t is even, and t bytes make t/2 = (t + 1)/2
                // words.
                tuchpad2 = new byte[newlen + 2];
                tuchpad2[0] = message[len - 1];
                tuchpad2[1] = 1;
                for (int i = 0; i < newlen; i++) {
                    tuchpad2[i + 2] = 0;
                }
            } else {
                tuchpad2 = new byte[newlen + 1];
                tuchpad2[0] = 1;
                for (int i = 0; i < newlen; i++) {
                    tuchpad2[i + 1] = 0;
                }
            }
            plclpad = idea_uchar_to_ushort(tuchpad2);
            for (int i = oldplalen; i < oldplalen + (t + 1) / 2; i++) {
                msc[i + 2] = plclpad[i - oldplalen];
            }
            int kk = msc[0];
            // For len = 5, kk = 5 and (5 − 1) / 4 = 1 block, so 8 bytes come out.
            return ecb_encry_proc(idea_ushort_to_uchar(subset(msc, 2)),
                    (kk - 1) / 4, keys);
        }
        case ONLY: {
            if (len > MAX_TEXT_LEN + MAX_TEXT_LEN) {
                return null;
            }
            // 把消息填充
            int r = BLKSIZE;

            // Same padding as LAST, except msc[1] stays 0. subset(msc, 2) drops that word, so ONLY
            // and LAST give the same bytes for the same message.
            int t = r - (message.length % r);// 填充字节数
            int newlen = t - 1;
            int oldplalen = message.length / 2;
            int oldptpadlen = oldplalen + (t + 1) / 2;
            int pclen = 2 + oldptpadlen;
            char pcpadlen = (char) (1 + ((message.length + t) / 2));
            char[] plclpad;
            char[] msc = new char[pclen];// 填充块缓冲区

            msc[0] = pcpadlen;
            plclpad = idea_uchar_to_ushort(message);
            for (int i = 0; i < oldplalen; i++) {
                msc[i + 2] = plclpad[i];
            }
            byte[] tuchpad2;
            // message为偶数长度时填充块以1开始，奇数长度时以末字节和1开始
            if ((message.length % 2) == 1) {
                tuchpad2 = new byte[newlen + 2];
                tuchpad2[0] = message[len - 1];
                tuchpad2[1] = 1;
                for (int i = 0; i < newlen; i++) {
                    tuchpad2[i + 2] = 0;
                }
            } else {
                tuchpad2 = new byte[newlen + 1];
                tuchpad2[0] = 1;
                for (int i = 0; i < newlen; i++) {
                    tuchpad2[i + 1] = 0;
                }
            }
            plclpad = idea_uchar_to_ushort(tuchpad2);
            for (int i = oldplalen; i < oldplalen + (t + 1) / 2; i++) {
                msc[i + 2] = plclpad[i - oldplalen];
            }
            int kk = msc[0];
            return ecb_encry_proc(idea_ushort_to_uchar(subset(msc, 2)),
                    (kk - 1) / 4, keys);
        }
        default:
            return null;
        }
    }

    private byte[] Enc_Message_DA(int mtl, byte[] message, byte[] keys) {

        // 第一块和中间块需填满
        if (((mtl == MID) || (mtl == FIRST))
                && (message.length != (2 * MAX_TEXT_LEN))) {
            return null;
        }
        // 消息块大小不超
        if (((mtl == LAST) || (mtl == ONLY))
                && (message.length > (2 * MAX_TEXT_LEN))) {
            return null;
        }
        return enc_message_da(mtl, message, keys);
    }

    private byte[] CSP_DADecrypt(byte[] crpt_text, byte[] key) {
        byte[] plain_text = null;
        // Up to 4096 bytes is one ONLY chunk. Longer ciphertext is cut into 4096-byte FIRST and
        // MID slices while more than 4096 bytes remain, and the rest goes to LAST, which strips
        // the padding. Any null piece makes the whole result null.
        if (crpt_text.length <= MAX_BLOCK_LEN) {
            return Dec_Message_DA(ONLY, crpt_text, key);
        }
        // Encrypting exactly 4096 bytes as ONLY yields 4104 bytes, which this splits into a
        // 4096-byte FIRST slice and an 8-byte LAST slice of pure padding. That slice decrypts to
        // an empty array, so the plaintext comes back whole; ECB lets slices be cut at different
        // points than at encryption.
        int left_len = crpt_text.length;
        byte[] encrypt_piece = subset(crpt_text, 0, MAX_BLOCK_LEN);
        int pointer = 0;
        byte[] plainpiece;
        plainpiece = Dec_Message_DA(FIRST, encrypt_piece, key);
        if (plainpiece == null) {

            return null;
        }

        left_len -= MAX_BLOCK_LEN;
        pointer += MAX_BLOCK_LEN;

        plain_text = append(plain_text, plainpiece);
        plainpiece = null;
        while (left_len > MAX_BLOCK_LEN) {
            encrypt_piece = subset(crpt_text, pointer,
                    MAX_BLOCK_LEN);
            plainpiece = Dec_Message_DA(MID, encrypt_piece, key);
            if (plainpiece == null) {
                return null;
            }
            left_len -= MAX_BLOCK_LEN;
            pointer += MAX_BLOCK_LEN;
            plain_text = append(plain_text, plainpiece);
        }
        encrypt_piece = subset(crpt_text, pointer, left_len);
        plainpiece = Dec_Message_DA(LAST, encrypt_piece, key);
        if (plainpiece == null) {
            return null;
        }
        plain_text = append(plain_text, plainpiece);
        plainpiece = null;
        return plain_text;
    }

    private byte[] CSP_DAEncrypt(byte[] plain_text, byte[] key) {
        // Plaintext of up to 4096 bytes is ONLY. Worked for 10000 bytes: FIRST takes 4096 and MID
        // takes 4096, since 5904 > 4096. LAST takes 1808, which pads to 1816, giving 10008 bytes
        // in all.
        if (key.length != KEY_LENGTH) {
            return null;
        }
        byte[] crpt_text = null;
        int left_len;
        int pointer;
        if (plain_text.length <= MAX_BLOCK_LEN) {
            return Enc_Message_DA(ONLY, plain_text, key);
        }
        left_len = plain_text.length;
        pointer = 0;
        byte[] plain_piece = subset(plain_text, pointer, MAX_BLOCK_LEN);
        byte[] cipherpiece;
        cipherpiece = Enc_Message_DA(FIRST, plain_piece, key);
        if (cipherpiece == null) {
            return null;
        }
        left_len = left_len - MAX_BLOCK_LEN;
        pointer += MAX_BLOCK_LEN;
        crpt_text = append(crpt_text, cipherpiece);
        cipherpiece = null;
        while (left_len > MAX_BLOCK_LEN) {
            plain_piece = subset(plain_text, pointer, MAX_BLOCK_LEN);
            cipherpiece = Enc_Message_DA(MID, plain_piece, key);
            if (cipherpiece == null) {
                return null;
            }
            left_len -= MAX_BLOCK_LEN;
            pointer += MAX_BLOCK_LEN;
            crpt_text = append(crpt_text, cipherpiece);
        }
        plain_piece = subset(plain_text, pointer, left_len);
        cipherpiece = Enc_Message_DA(LAST, plain_piece, key);
        if (cipherpiece == null) {
            return null;
        }
        crpt_text = append(crpt_text, cipherpiece);// 完成离开循环后将简短的消息块附加到密文的末尾
        cipherpiece = null;
        return crpt_text;
    }

    public byte[] creatRandomKey() {
        // Digest of 100 SecureRandom bytes; encrypt hashes it again before it becomes an IDEA key.
        byte[] randomByte = new byte[100];

        SecureRandom r = new SecureRandom();
        r.nextBytes(randomByte);
        return Digest.digestWithMD5(randomByte);

    }

    /**
     * For SEAL, data is a DER sequence that starts with a modulus and a public exponent, and keys
     * is the secret to wrap. For OPEN, data is an RSA private key sequence read as elements 1–8 in
     * PKCS#1 RSAPrivateKey order, and keys is the envelope that SEAL returned.
     */
    protected byte[] EnvelopProc(byte[] data, int method, byte[] keys) {
        // 封装：产生随机密钥，用公钥加密随机密钥，用随机密钥加密keys；
        // 拆封：用私钥解密出随机密钥，再用随机密钥解密。
        byte[] result = null;

        ASN1Sequence envlop;
        DEREncodableVector allinfo = new DEREncodableVector();
        try {

            if (method == SEAL) {

                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                ASN1InputStream ain = new ASN1InputStream(bais);
                envlop = (ASN1Sequence) ain.readObject();
                bais.close();

                DERInteger N1 = DERInteger.getInstance(envlop.getObjectAt(0));
                BigInteger modulus = N1.getValue();
                DERInteger e1 = DERInteger.getInstance(envlop.getObjectAt(1));
                BigInteger pubExponent = e1.getValue();

                byte[] randomByte = creatRandomKey();

                // rsa加密 randomByte
                RSAKeyParameters publicKey = new RSAKeyParameters(false,
                        modulus, pubExponent);
                AsymmetricBlockCipher engine = new RSAEngine();
                // 采用PKCS 1.5填充方案
                engine = new PKCS1Encoding(engine);
                engine.init(true, publicKey);

                // PKCS#1 v1.5 needs 11 bytes of room in the modulus. If the random key does not
                // fit, processBlock throws and the catch leaves result null.
                byte[] cipherByte = engine.processBlock(randomByte, 0, randomByte.length);
                // 用随机密钥加密keys
                byte[] cipherKey = encrypt(randomByte, keys);

                
                // Envelope layout: INTEGER 1, a tag-7 object holding these bytes, the
                // RSA-encrypted random key as an OCTET STRING, then the encrypted keys as an OCTET
                // STRING. OPEN reads elements 2 and 3 by position.
                byte[] oid = { 73, 68, 69, 65, 45, 82, 83, 65 };
                DERInteger version = new DERInteger(1);
                allinfo.add(version);
                DERUnknownTag oid1 = new DERUnknownTag(0x07, oid);
                allinfo.add(oid1);
                allinfo.add(new DEROctetString(cipherByte));
                allinfo.add(new DEROctetString(cipherKey));
                DERSequence allinfo1 = new DERSequence(allinfo);

                // The sequence is wrapped as a bit string and its content bytes are returned; OPEN
                // parses the returned bytes directly as that sequence.
                DERBitString carray = new DERBitString(allinfo1);
                result = carray.getBytes();

            } else if (method == OPEN) {
                // read private key

                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                ASN1InputStream ain = new ASN1InputStream(bais);
                envlop = (ASN1Sequence) (ain.readObject());
                // Element 0 of the private key sequence is skipped.
                DERInteger N1 = DERInteger.getInstance(envlop.getObjectAt(1));
                BigInteger modulus = N1.getValue();

                DERInteger e1 = DERInteger.getInstance(envlop.getObjectAt(2));
                BigInteger pubExponent = e1.getValue();
                DERInteger d1 = DERInteger.getInstance(envlop.getObjectAt(3));
                BigInteger privExponent = d1.getValue();
                DERInteger p1 = DERInteger.getInstance(envlop.getObjectAt(4));
                BigInteger p = p1.getValue();
                DERInteger q1 = DERInteger.getInstance(envlop.getObjectAt(5));
                BigInteger q = q1.getValue();
                DERInteger dmp11 = DERInteger.getInstance(envlop.getObjectAt(6));
                BigInteger dmp = dmp11.getValue();
                DERInteger dmq11 = DERInteger.getInstance(envlop.getObjectAt(7));
                BigInteger dmq = dmq11.getValue();
                DERInteger iqmp1 = DERInteger.getInstance(envlop.getObjectAt(8));
                BigInteger iqmp = iqmp1.getValue();
                bais.close();
  
                // read envolope
              
                ByteArrayInputStream bais1 = new ByteArrayInputStream(keys);
                ASN1InputStream ain1 = new ASN1InputStream(bais1);
                ASN1Sequence envlop1 = (ASN1Sequence) ain1.readObject();
                byte[] cipherByte = ASN1OctetString.getInstance(envlop1.getObjectAt(2)).getOctets();
                byte[] cipherKey = ASN1OctetString.getInstance(envlop1.getObjectAt(3)).getOctets();

                // rsa解密
                
                BigInteger d = pubExponent.modInverse((p.subtract(BigInteger.ONE))
                        .multiply(q.subtract(BigInteger.ONE)));

                // d passed here is e⁻¹ mod (p−1)(q−1), computed above from e, p and q, not the
                // exponent read from element 3.
                RSAPrivateCrtKeyParameters privKey = new RSAPrivateCrtKeyParameters(
                        modulus, pubExponent, d, p, q, dmp, dmq, iqmp);

                AsymmetricBlockCipher engine = new RSAEngine();
                // 采用PKCS 1.5填充方案
                engine = new PKCS1Encoding(engine);
                engine.init(false, privKey);

                // Recovers the random key; decrypt then hashes it into the IDEA key, just as
                // SEAL's call to encrypt did.
                byte[] randomKey = engine.processBlock(cipherByte, 0, cipherByte.length);
                // 用随机密钥解密得到keys
            
                result = decrypt(randomKey, cipherKey);

            } else {
                result = null;
            }
        } catch (Exception e) {

            // result is set only at the end of each branch, so any parse, cast or cipher failure
            // yields null after the trace is printed.
            e.printStackTrace();
        }
        return result;
    }

    // 信封的加密解密，即具有公钥和随机密钥两种
    protected byte[] EnvelopProc(byte[] inform, int methed, String password) {
        // The string is converted with the platform default charset, and the byte[] overload does
        // the work.
        return EnvelopProc(inform, methed, password.getBytes());
    }

    public static void main(String[] args) {

        // Sample run: reads a public key file, a private key file and one more file, each with a
        // single read into an array sized by the file length. It then seals the bytes of "123"
        // under the public key, opens the envelope with the private key, and writes both results
        // to files.
        Encrypt e = new Encrypt();

         File envolopFile = new File("e:/envolop.der");//加密后的信封
         File answerFile = new File("e:/openenvo.txt");//解密出给定原始数据
         File c_file = new File("e:/zhengshu/示例机构pubkey.der");//加密用的公钥
         File publicFile = new File("E:/zhengshu/示例机构私钥.der");//解密用的私钥文件
         File randomKeyFile = new File("E:\\envo.der");

         byte[] b_randomKey = new byte[(int) randomKeyFile.length()];
         byte[] b_publicKey = new byte[(int) publicFile.length()];
         byte[] b_certKey = new byte[(int) c_file.length()];
         try {
         FileInputStream fin = new FileInputStream(randomKeyFile);
         fin.read(b_randomKey);
         fin.close();
         FileInputStream fin1 = new FileInputStream(publicFile);
         fin1.read(b_publicKey);
         fin1.close();
         FileInputStream fin2 = new FileInputStream(c_file);
         fin2.read(b_certKey);
         fin2.close();
            
         byte[] b_envo = e.EnvelopProc(b_certKey, SEAL, "123");
         // With a matching key pair, b_answer holds the bytes of "123".
         byte[] b_answer = e.EnvelopProc(b_publicKey, OPEN, b_envo);

         FileOutputStream fout = new FileOutputStream(envolopFile);
         fout.write(b_envo);
         fout.close();
         FileOutputStream fout1 = new FileOutputStream(answerFile);
         fout1.write(b_answer);
         fout1.close();

         } catch (Exception ee) {
            
        
         // Failures from file access or from using a null envelope result end here, and only the
         // message is printed.
         System.out.println(ee.getMessage());
         }
    }
}
