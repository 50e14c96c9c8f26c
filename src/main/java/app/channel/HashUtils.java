/*
 * Hashes text with MD5 into fixed-length hex.
 */
package app.channel;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashUtils {
    /** The MD5 digest of the text, as 32 lower-case hex characters. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x pads leading zeros so the result is
            // always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // A null text fails inside the try and also ends up here, as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
