/*
 * Turns strings or bytes into lowercase 32-character hex MD5 digests, returning "" for null input
 * or a failed digest.
 */
package com.obrilia.kakaclean.util;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5Text(String key) {
        if (key != null) {
            // getBytes uses the platform default charset.
            return md5Hex(key.getBytes());
        }
        return "";
    }

    public static String md5Hex(byte[] input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] srcBytes = md5.digest(input);
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < srcBytes.length; i++) {
                // Masking gives 0 to 255, and values under 16 get a leading zero so each byte is
                // two characters: 0x0a becomes "0a", not "a".
                int digestInt = srcBytes[i] & 0xff;
                if (digestInt < 16) {
                    result.append("0");
                }
                result.append(Integer.toHexString(digestInt));
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
