/*
 * Turns settings secrets into Base64 AES text and back with a fixed built-in key, mapping empty
 * input and every failure to an empty string, so callers never see an exception. Separately, a
 * static table maps a product name to four strings of its backup form, read by column through
 * lookup.
 */
package kcenter;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets kept in pcntrcnf.xml (AES, Base64 text), and knows each product's
 * configuration backup form.
 */
public final class ConfigCipher {

    /**
     * Sixteen ASCII bytes, which makes this an AES-128 key.
     */
    private static final byte[] KEY = "kcenter-settings".getBytes(StandardCharsets.US_ASCII);

    // product name, upgrade path, form action key, backup action, kconfig action
    private static final String[][] PRODUCTS = {
        {"KVM-IP1", "/cgi-bin/upgrade_conf", "action", "backup", "kconfig"},
        {"KVM-IP4", "/cgi-bin/upgrade_conf", "action", "backup", "kconfig"},
    };

    /**
     * Null or empty text gives "".
     */
    public final String encrypt(String clearText) {
        // Empty input skips the cipher, so decrypting the result also gives back an empty string.
        if (clearText == null || clearText.isEmpty()) {
            return "";
        }
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(clearText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(bytes);
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(ConfigCipher.class.getName()).log(Level.WARNING, ex.toString());
            return "";
        }
    }

    /**
     * Null, empty or unreadable text gives "".
     */
    public final String decrypt(String encryptedText) {
        if (encryptedText == null || encryptedText.isEmpty()) {
            return "";
        }
        try {
            // Non-Base64 input makes the decoder throw IllegalArgumentException, and a wrong key
            // or bad padding throws a GeneralSecurityException; both end in an empty string.
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encryptedText));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            Logger.getLogger(ConfigCipher.class.getName()).log(Level.WARNING, ex.toString());
            return "";
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // A new Cipher is made per call, so callers on different threads share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }

    public static String getUpgradeConfPath(String productName) {
        // For example "KVM-IP4" gives "/cgi-bin/upgrade_conf".
        return lookup(productName, 1);
    }

    public static String getFormActionKey(String productName) {
        return lookup(productName, 2);
    }

    public static String getBackupAction(String productName) {
        return lookup(productName, 3);
    }

    public static String getKconfigAction(String productName) {
        return lookup(productName, 4);
    }

    // An unknown product gives null.
    private static String lookup(String productName, int column) {
        for (String[] product : PRODUCTS) {
            // Matching is exact and case-sensitive, and a null name matches nothing.
            if (product[0].equals(productName)) {
                return product[column];
            }
        }
        return null;
    }
}
