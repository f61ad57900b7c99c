/*
 * Hashes a string's UTF-8 bytes with MD5 into lowercase hex.
 */
package com.melberel.util;

import java.security.MessageDigest;

public class Md5Utils {

    /**
     * 小写十六进制的MD5（UTF-8），失败时返回""
     */
    public static String toMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, so -1 prints "ff"; "%02x" pads, so 10
                // prints "0a". The result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
