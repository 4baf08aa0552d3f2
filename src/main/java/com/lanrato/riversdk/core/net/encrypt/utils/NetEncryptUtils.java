/*
 * Gives callers byte-array helpers over Android Base64 and the JCE Cipher. The four public AES
 * overloads only pick the mode and whether an IV is passed, then call one private helper. That
 * helper builds a fresh key and Cipher on every call, so no cipher state is kept between calls.
 */
package com.lanrato.riversdk.core.net.encrypt.utils;

import android.util.Base64;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64 (no line breaks) and AES for request bodies. The key is the UTF-8 bytes of the given
 * text (16, 24 or 32 of them). Without an IV, AES/ECB/PKCS5Padding; with one, AES/CBC/PKCS5Padding.
 * A cipher failure is thrown as IllegalStateException.
 */
public final class NetEncryptUtils {

    private NetEncryptUtils() {
    }

    public static byte[] base64Encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * Null input gets a checked exception before decoding. Malformed Base64, which Base64.decode
     * reports as IllegalArgumentException, is rethrown as Base64DecoderException with the same
     * message.
     */
    public static byte[] base64Decode(byte[] data) throws Base64DecoderException {
        if (data == null) {
            throw new Base64DecoderException("nothing to decode");
        }
        try {
            return Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }

    public static byte[] encryptAES(byte[] data, String key) {
        return aes(Cipher.ENCRYPT_MODE, data, key, null);
    }

    public static byte[] decryptAES(byte[] data, String key) {
        return aes(Cipher.DECRYPT_MODE, data, key, null);
    }

    public static byte[] encryptAES(byte[] data, String key, String iv) {
        return aes(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decryptAES(byte[] data, String key, String iv) {
        return aes(Cipher.DECRYPT_MODE, data, key, iv);
    }

    /**
     * A key whose UTF-8 bytes are not 16, 24 or 32 long, or a CBC IV that is not 16 bytes, fails
     * in init and reaches the caller as IllegalStateException. A null key throws
     * NullPointerException, which is not caught.
     */
    private static byte[] aes(int mode, byte[] data, String key, String iv) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher;
            if (iv == null) {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(mode, keySpec);
            } else {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(mode, keySpec, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            }
            // Encryption pads to the next multiple of 16 bytes: 20 bytes in give 32 out, and 16
            // bytes in also give 32.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES failed: " + e.getMessage(), e);
        }
    }
}
