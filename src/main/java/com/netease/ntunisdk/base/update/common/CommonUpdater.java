package com.netease.ntunisdk.base.update.common;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the updater's files. */
public class CommonUpdater {
    /** Saves what the URL answers with 200 at path; false when that fails. */
    public static boolean download(String url, String path) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            UniSdkUtils.w("UniSDK CommonUpdater", "download " + url + ": " + e);
            return false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
