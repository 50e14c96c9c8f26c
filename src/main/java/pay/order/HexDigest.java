/*
 * Turns bytes into a fixed 32-character lowercase hex string: hexDigest hashes the data with a
 * MessageDigest found by name in getMessageDigest, and bytesToHex encodes the first 16 bytes of
 * that digest. All methods are static and keep no state.
 */
package pay.order;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HexDigest {
    public static String hexDigest(byte[] data) {
        return digestToHex("", data);
    }

    private static String digestToHex(String algorithm, byte[] data) {
        return new String(computeHex(algorithm, data));
    }

    private static byte[] digestBytes(String algorithm, byte[] data) {
        MessageDigest digest = getMessageDigest(algorithm);
        return digest.digest(data);
    }

    private static final char[] HEX_CHARS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    // Encodes the first 16 bytes as 32 lowercase hex characters.
    private static char[] bytesToHex(byte[] bytes) {
        // A digest shorter than 16 bytes makes the loop throw ArrayIndexOutOfBoundsException.
        char[] hexChars = new char[32];
        for (int i = 0; i < 32; i += 2) {
            int byteIndex = i / 2;
            // The shift works on the byte widened to a signed int, so the mask is what keeps only
            // the high nibble: byte 0xA7 (-89) gives 0xA, written as 'a', and the low mask below
            // gives 7, so the pair is "a7".
            int byteValue = bytes[byteIndex] >>> 4 & 0x0f;
            hexChars[i] = HEX_CHARS[byteValue];
            byteValue = bytes[byteIndex] & 0x0f;
            hexChars[i + 1] = HEX_CHARS[byteValue];
        }
        return hexChars;
    }

    private static MessageDigest getMessageDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes an unchecked IllegalStateException that keeps the
            // cause, so hexDigest needs no throws clause.
            throw new IllegalStateException(
                    "Could not find MessageDigest with algorithm \"" + algorithm + '\"', e);
        }
    }

    private static char[] computeHex(String algorithm, byte[] data) {

        byte[] digest = digestBytes(algorithm, data);

        return bytesToHex(digest);
    }

}
