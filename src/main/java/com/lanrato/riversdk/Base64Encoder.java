package com.lanrato.riversdk;

import java.util.Base64;

/** Standard Base64 of bytes; decode gives an empty array for text that is not Base64. */
public class Base64Encoder {

    public static String encode(byte[] data) {
        return data == null ? "" : Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        try {
            return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
