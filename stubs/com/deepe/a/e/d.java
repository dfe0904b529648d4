// Stand-in for the host engine's string helpers that com.uzmap.pkg.a.b.e calls.
package com.deepe.a.e;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class d {

    /** True for null or empty. */
    public static boolean a(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Null-safe equality. */
    public static boolean a(String x, String y) {
        return x == null ? y == null : x.equals(y);
    }

    /** The value's one-way digest, as hex MD5. */
    public static String b(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
