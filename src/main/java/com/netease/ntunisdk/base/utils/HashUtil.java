package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Digests of files. */
public class HashUtil {
    /** The file's digest by the named algorithm (MD5, SHA-1, …) in lower-case hex, or "" if it can't be read. */
    public static String calculateHash(String algorithm, String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            UniSdkUtils.w("UniSDK HashUtil", "calculateHash " + path + ": " + e);
            return "";
        }
    }
}
