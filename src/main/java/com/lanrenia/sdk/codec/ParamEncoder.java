/*
 * Turns free text into a query-safe value by URL-encoding it as UTF-8, with null mapped to an
 * empty string.
 */
package com.lanrenia.sdk.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes a free-text parameter as UTF-8; null becomes "".
 */
public class ParamEncoder {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present on the JVM, so this only rethrows the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
