/*
 * Keeps one AES key per install and uses it for AES-GCM. init loads the key from private
 * preferences, or makes a 256-bit key and saves it there. encrypt and decrypt then add or split
 * off a fresh 12-byte IV. init must run first: until it sets the key, both methods return an empty
 * string, as they also do when any step fails.
 */
package com.lanrato.riversdk.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the SDK stores on the device (saved passwords, login cache files) with AES-GCM
 * under a key made once per install and kept in the app's private preferences. Text is
 * Base64(iv || ciphertext). Without a key (before {@link #init}) or on bad input, results are "".
 */
public class CryptoHelper {

    private static final String TAG = "CryptoHelper";
    private static final String SP_FILE = "RIVERSDK_CRYPTO_SP_FILE";
    private static final String KEY_NAME = "storage_key";
    /**
     * 12 bytes is the IV length GCM is built around.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends a 128-bit (16-byte) authentication tag to the ciphertext.
     */
    private static final int TAG_BITS = 128;

    private static volatile CryptoHelper instance;
    /**
     * Volatile so a key set by init is seen by threads that call encrypt or decrypt without the
     * lock.
     */
    private volatile SecretKey key;

    private CryptoHelper() {
    }

    public static CryptoHelper getInstance() {
        if (instance == null) {
            synchronized (CryptoHelper.class) {
                if (instance == null) {
                    instance = new CryptoHelper();
                }
            }
        }
        return instance;
    }

    /** Loads the install's key, making and saving it the first time. */
    public synchronized void init(Context context) {
        // Once a key is loaded, later calls keep it, so all data stays readable with the same key.
        if (key != null || context == null) {
            return;
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        String saved = sp.getString(KEY_NAME, null);
        try {
            if (saved != null) {
                key = new SecretKeySpec(Base64.decode(saved, Base64.NO_WRAP), "AES");
            } else {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                SecretKey made = generator.generateKey();
                // commit writes synchronously, so the key is on disk before anything is encrypted
                // with it.
                sp.edit().putString(KEY_NAME, Base64.encodeToString(made.getEncoded(), Base64.NO_WRAP)).commit();
                key = made;
            }
        } catch (Exception e) {
            // On failure the key stays null and both encrypt and decrypt return an empty string.
            LogHelper.e(TAG, "init failed", e);
        }
    }

    public String encrypt(String plain) {
        if (plain == null || key == null) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV each call makes the same text encrypt differently each time; reusing
            // an IV under one key would break GCM.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte text gives 5 + 16 tag bytes = 21, plus 12 IV bytes = 33 bytes
            // before Base64.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            LogHelper.e(TAG, "encrypt failed", e);
            return "";
        }
    }

    public String decrypt(String encoded) {
        if (encoded == null || encoded.isEmpty() || key == null) {
            return "";
        }
        try {
            byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
            // Anything of 12 bytes or fewer holds no ciphertext after the IV.
            if (data.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            // doFinal checks the tag, so altered data or a different key throws and the catch
            // returns an empty string.
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogHelper.e(TAG, "decrypt failed", e);
            return "";
        }
    }
}
