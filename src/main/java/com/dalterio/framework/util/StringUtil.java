/*
 * Encodes and decodes text in form-URL style with UTF-8, and returns the input unchanged if that
 * charset is not supported.
 */
package com.dalterio.framework.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL-style (UTF-8) encoding of names that may hold any characters.
 */
public class StringUtil {

    public static String encode(String s) {
        try {
            // Form encoding turns a space into + rather than %20, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
