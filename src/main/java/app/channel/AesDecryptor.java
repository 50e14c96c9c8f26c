/*
 * Turns Base64 text or raw bytes into plaintext with AES in CBC mode. The text variant takes the
 * key and IV as UTF-8 strings. The byte variant takes its key from Decryptor.
 */
package app.channel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import crypto.Decryptor;

/**
 * AES/CBC/PKCS5 decryption of the servers' Base64 replies. A blank key throws.
 */
public class AesDecryptor {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String decrypt(String data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key's UTF-8 bytes must be 16, 24 or 32 long and the IV's exactly 16, or init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        // A wrong key or corrupted data usually fails at doFinal with a padding error rather than
        // returning garbage.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /** Decrypts with the SDK's own key and a zero IV. */
    public static byte[] decryptBytes(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key is the UTF-8 bytes of the text Decryptor.decrypt returns.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Decryptor.decrypt(new byte[]{}, new byte[]{}).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }
}
