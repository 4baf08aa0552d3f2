/*
 * Every text hash goes through digest and then hex, and a null text is hashed as an empty byte
 * array. computeFileHash streams the file through the same MD5 digest in 8192-byte chunks instead
 * of loading it whole.
 */
package com.lanrato.riversdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures and hashes: sign/md5/getMd5 give the lower-case hex MD5 of the UTF-8 text
 * (the signature that requests carry), hash gives the lower-case hex SHA-256.
 */
public class SignUtils2 {

    public static String sign(String text) {
        return md5(text);
    }

    public static String md5(String text) {
        return hex(digest("MD5", text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getMd5(String text) {
        return md5(text);
    }

    public static String hash(String text) {
        return hex(digest("SHA-256", text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8)));
    }

    /** MD5 of a file's content, or null when the file cannot be read. */
    public static String computeFileHash(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            return hex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-256, so this is reached only on a
            // broken runtime, and callers get an unchecked exception instead of a checked one.
            throw new IllegalStateException(algorithm + " not available", e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xF after the shift drops the sign bits, so byte -1 gives "ff", and
            // each byte always gives two digits (0x0A becomes "0a"); MD5 output is therefore
            // always 32 characters and SHA-256 output 64.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
