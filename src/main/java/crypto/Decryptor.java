package crypto;

import java.nio.charset.StandardCharsets;

/**
 * Hands back the given bytes as text. It decodes nothing: the key is not applied.
 */
public class Decryptor {
    public static String decrypt(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
