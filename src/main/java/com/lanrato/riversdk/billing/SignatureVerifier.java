/*
 * Verifies a Play purchase signature. It decodes the base64 X.509 public key into an RSA key,
 * decodes the base64 signature, and checks the signature over the purchase JSON's UTF-8 bytes with
 * SHA1withRSA.
 */
package com.lanrato.riversdk.billing;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Play purchase: the purchase JSON signed with SHA1withRSA by the app's Play Console
 * licence key (base64 X.509).
 */
public class SignatureVerifier {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Static use only; the private constructor means no instances are made.
     */
    private SignatureVerifier() {
    }

    /**
     * @return true only when the signature verifies; false for empty data or signature
     * @throws IOException when the key cannot be read
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        // A null or empty argument of any of the three returns false before any decoding.
        if (signedData == null || signedData.isEmpty() || base64PublicKey == null || base64PublicKey.isEmpty()
                || signature == null || signature.isEmpty()) {
            return false;
        }
        // The key is decoded before the signature, so a bad key throws IOException even when the
        // signature is also bad.
        PublicKey key = generatePublicKey(base64PublicKey);
        byte[] signatureBytes;
        try {
            // A signature that is not valid base64 is treated as a failed check, not as an error.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // The bytes checked are the JSON string exactly as given; any change to it, even
            // whitespace, makes the check fail.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is a platform problem rather than bad input, so it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        } catch (InvalidKeyException | SignatureException e) {
            return false;
        }
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            // Bad base64 or a bad key encoding both become IOException, which is what verify's
            // throws clause names.
            throw new IOException("Invalid key specification: " + e);
        }
    }
}
