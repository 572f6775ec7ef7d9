package co.app.util.common;

import androidx.core.text.HtmlCompat;

import java.security.SecureRandom;

/**
 * Text helpers: HTML to plain text, and random names.
 */
public class HtmlUtils {

    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Drops the tags and decodes the entities.
     */
    public static String stripHtml(String html) {
        // Legacy mode separates block elements with blank lines, and trim removes the ones left at
        // the start and end.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /**
     * Each character is drawn from the 62 letters and digits. Length 0 gives no characters, and a
     * negative length throws.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }
}
