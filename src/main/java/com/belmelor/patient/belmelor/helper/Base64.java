package com.belmelor.patient.belmelor.helper;

/**
 * The text form of the encrypted payloads: standard Base64 on one line, as the server reads and
 * writes it.
 */
public class Base64 {

    public static String encode(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
