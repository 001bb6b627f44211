/*
 * Saves the last account and password encrypted, and reads them back. dataCrypto writes both as a
 * JSON array, encrypts it with AES-CBC under a fresh random IV and stores "iv:data" in Base64 in
 * ECache. deCrypto splits that text, rebuilds the same cipher and parses the array, giving null on
 * any failure. Both go through cipher(), whose key is derived from the Android ID and the package
 * name, so a value saved on another device or by another app does not decrypt.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 账号密码加密保存: the last MBean credentials, AES-encrypted with a key of this device and app,
 * kept in ECache and read back to prefill the login screen.
 */
public class UserCrypto {
    private static final String KEY = "mf_user";

    public static void dataCrypto(Context context, String account, String password) {
        try {
            byte[] iv = new byte[16];
            // A new 16-byte IV for each save, so the same credentials give different stored text.
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(context, Cipher.ENCRYPT_MODE, iv)
                    .doFinal(JSON.toJSONString(new String[]{account, password}).getBytes(StandardCharsets.UTF_8));
            // The Base64 alphabet has no ':', so the colon splits IV from data without ambiguity.
            ECache.get(context).put(KEY, Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(data, Base64.NO_WRAP));
        } catch (Exception e) {
            SDKLogger.e("UserCrypto", e.getMessage());
        }
    }

    /**
     * The saved {account, password}, or null when none is saved or it cannot be read.
     */
    public static String[] deCrypto(Context context) {
        String saved = ECache.get(context).getAsString(KEY);
        if (saved == null) {
            return null;
        }
        try {
            String[] parts = saved.split(":");
            byte[] data = cipher(context, Cipher.DECRYPT_MODE, Base64.decode(parts[0], Base64.NO_WRAP))
                    .doFinal(Base64.decode(parts[1], Base64.NO_WRAP));
            // A key that does not match usually fails on padding and lands in the catch, giving
            // null.
            return JSON.parseObject(new String(data, StandardCharsets.UTF_8), String[].class);
        } catch (Exception e) {
            SDKLogger.e("UserCrypto", e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(Context context, int mode, byte[] iv) throws Exception {
        // SHA-256 yields 32 bytes; only the first 16 are used, giving an AES-128 key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest((AndroidUtil.getAndroidId(context) + context.getPackageName())
                .getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
