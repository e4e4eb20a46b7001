package kcenter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Base64Codec {

    private Base64Codec() {
    }

    /**
     * Base64 of the UTF-8 bytes of text; null counts as "".
     */
    public static String encode(String text) {
        if (text == null) {
            text = "";
        }
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
