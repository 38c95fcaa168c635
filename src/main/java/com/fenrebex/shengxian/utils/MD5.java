/*
 * Hashes bytes with MD5 and writes each of the 16 digest bytes as two hex digits, so the result
 * has 32 characters. Bytes print unsigned: -1 becomes "ff" and 10 becomes "0a".
 */
package com.fenrebex.shengxian.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 摘要 */
public class MD5 {

    /** 小写十六进制的 MD5 */
    public static String getMessageDigest(byte[] buffer) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
