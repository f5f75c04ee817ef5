// Stand-in for the Instaply chat SDK's SHA1Util (com.instaply.sdk.util), which no registry serves:
// SHA-1 of a text, as lower-case hex.
package com.instaply.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] hash = digest.digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
