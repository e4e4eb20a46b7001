/*
 * Turns a string into the lowercase hex form of its SHA-256 digest, treating null as empty; if the
 * digest cannot be made, it logs a warning and returns an empty string.
 */
package kcenter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ProtectedStringHasher {

    private ProtectedStringHasher() {
    }

    /**
     * SHA-256 of the UTF-8 bytes of text as lowercase hex; null counts as "".
     */
    public static String hash(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashed = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            // Each digest byte becomes two hex digits, so the 32-byte digest gives 64 characters.
            StringBuilder hex = new StringBuilder(hashed.length * 2);
            for (byte b : hashed) {
                // High nibble first, masked so a negative byte cannot sign-extend; byte 0xAB
                // yields "a" then "b".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(ProtectedStringHasher.class.getName()).log(Level.WARNING, ex.toString());
            return "";
        }
    }
}
