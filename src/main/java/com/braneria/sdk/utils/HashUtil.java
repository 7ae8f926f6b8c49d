/*
 * Produces lowercase hex MD5 or SHA-1 digests of strings through MessageDigest.
 */
package com.braneria.sdk.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public enum Algorithm {
        MD5("MD5"), SHA1("SHA-1");

        private String name;

        Algorithm(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Any name other than exactly "MD5" or "SHA-1" falls back to MD5.
         */
        public static Algorithm toEnum(String algorithm) {
            return algorithm.equals("MD5") ? MD5 : algorithm.equals("SHA-1") ? SHA1 : MD5;
        }
    }

    /**
     * A null id is hashed as the empty string; its bytes come from the platform default charset.
     */
    public static String hash(String id, Algorithm algorithm) {
        try {
            if (id == null){
                id = "";
            }
            MessageDigest digest = MessageDigest.getInstance(algorithm.toString());
            byte[] hashedByte = digest.digest(id.getBytes());
            // Signum 1 makes the digest read as a non-negative number, so no minus sign is
            // printed.
            BigInteger biggie = new BigInteger(1, hashedByte);
            // pad with zeros if it is shy...
            return String.format("%0" + (hashedByte.length << 1) + "x", biggie);
        } catch (NoSuchAlgorithmException e) {
            // this is impossible since we only allow ones supported by
            // java.security.MessageDigest
            throw new AssertionError(e);
        }

    }

    public static String hashMd5(String id) {
        return hash(id, Algorithm.MD5);
    }

    public static String hashSha1(String id) {
        return hash(id, Algorithm.SHA1);
    }

}
