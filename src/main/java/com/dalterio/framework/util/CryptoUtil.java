package com.dalterio.framework.util;

import android.content.Context;

import com.dalterio.framework.config.AppPrefs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's payload encoding: AES (ECB, PKCS5 padding) under the MD5 of the key string, as
 * Base64 text. The (Context, String) forms use the app key given to doInit; the server encodes
 * its payloads with the same key.
 */
public class CryptoUtil {

    public static String encrypt(Context context, String data) {
        return encrypt(data, AppPrefs.getAppKey(context));
    }

    public static String decrypt(Context context, String data) {
        return decrypt(data, AppPrefs.getAppKey(context));
    }

    public static String encryptWithKey(String data, String key) {
        return encrypt(data, key);
    }

    public static String encrypt(String data, String key) {
        try {
            // Output is the UTF-8 length rounded up to the next 16 bytes. For example, 20 bytes
            // become 32, which is 44 Base64 characters; 16 bytes become 32.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure gives "". A real encoding is never empty, since padding always adds at least
            // one block.
            return "";
        }
    }

    /** Gives "" when data is not an encoding made with this key. */
    public static String decrypt(String data, String key) {
        try {
            // trim() drops surrounding whitespace or a trailing newline, which the basic Base64
            // decoder would reject.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // MD5 always yields 16 bytes, so the cipher is always AES-128. A null key is hashed as the
        // empty string.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
