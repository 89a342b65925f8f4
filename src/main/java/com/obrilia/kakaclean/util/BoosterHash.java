/*
 * Derives MD5-based keys from strings. hashKey lowercases its input, appends "booster" and hashes
 * the result to hex through Md5Util, and the two join methods apply it across an array of
 * segments. hashToLong hashes the suffixed string with its own digest and packs the first eight
 * bytes into a long.
 */
package com.obrilia.kakaclean.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BoosterHash {

    /**
     * Null or empty input gives null rather than a hash, so the join methods below append the text
     * "null" for such segments. Lowercasing happens only here, not in hashToLong: "ABC" and "abc"
     * share a hashKey but not a hashToLong value.
     */
    public static String hashKey(String key) {
        String hashKey = null;
        if (!TextUtils.isEmpty(key)) {
            key = key.toLowerCase();
            key = key + "booster";
            hashKey = Md5Util.md5Text(key);
        }
        return hashKey;
    }

    /**
     * Joined layout is the first segment's hash, "+", the second's hash, "+", the third segment
     * unhashed, then "/" before each later unhashed segment. For example {a, b, c, d} gives
     * hashKey(a) + "+" + hashKey(b) + "+c/d".
     */
    public static String combineHashes(String[] originGroups) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < originGroups.length; i++) {
            String segment = originGroups[i];
            String hash = hashKey(segment);

            if (i == 1) {
                sb.append("+");
                sb.append(hash);
            } else if (i == 0) {
                sb.append(hash);
            } else if (i == 2) {
                sb.append("+");
                sb.append(segment);
            } else {
                sb.append("/").append(segment);
            }
        }

        return sb.toString();
    }

    private static byte[] md5Digest(byte[] bytes) {

        byte[] result = null;

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (md5 != null) {
            md5.update(bytes);
            result = md5.digest();
        }

        return result;
    }

    /**
     * A null key becomes "nullbooster" through string concatenation, and getBytes uses the
     * platform default charset. If MD5 is unavailable the result is 0.
     */
    public static long hashToLong(String key) {
        long result = 0;
        key = key + "booster";
        byte[] bytes = md5Digest(key.getBytes());
        if (bytes != null) {
            result = bytesToLong(bytes);
        }
        return result;
    }

    /**
     * Packs bytes 0 to 7 big-endian, so byte 0 ends in the top eight bits. The & 0xFF keeps a
     * negative byte from sign-extending over bits already shifted in. Any length other than 16
     * yields 0.
     */
    private static long bytesToLong(byte[] bytes) {
        if (bytes != null && bytes.length == 16) {
            long result = 0;
            for (int i = 0; i < 8; i++) {
                result = result << 8;
                result = result | (bytes[i] & 0xFF);
            }
            return result;
        }
        return 0;
    }


    /**
     * Hashes are joined with commas in input order, and an empty array yields "".
     */
    public static String hashAllCsv(String[] originGroups) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < originGroups.length; i++) {
            String segment = originGroups[i];
            String hash = hashKey(segment);

            if (i > 0) {
                sb.append(",");
            }
            sb.append(hash);
        }

        return sb.toString();
    }
}
