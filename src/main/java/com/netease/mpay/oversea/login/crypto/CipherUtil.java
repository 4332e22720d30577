package com.netease.mpay.oversea.login.crypto;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a key made from the given text; the random IV leads the output. Null on any failure.
 */
public class CipherUtil {
    public static byte[] encrypt(byte[] data, String key) {
        try {
            byte[] iv = CryptoUtil.randomBytes(16);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decrypt(byte[] data, String key) {
        if (data == null || data.length < 32) {
            return null;
        }
        try {
            return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] keyBytes = CryptoUtil.digest(String.valueOf(key).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
