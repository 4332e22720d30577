/*
 * Decides whether an APK file may be used as a skin by reading its package metadata, requiring a
 * minimum version and checking its signing certificate. The constructor reads the package and
 * version names through PackageManager. isSupported compares the version and calls checkSignature.
 * checkSignature accepts the file only if a certificate on the manifest entry has its digest in
 * SIGNATURES and also signs every non-META-INF entry.
 */
package com.netease.mpay.oversea.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SkinVerifier {
    String packageName;
    String versionName;
    /**
     * Hex digests of the encoded form of accepted signing certificates, compared
     * case-insensitively.
     */
    private static final String[] SIGNATURES = new String[]{
            "d88039b97a993573bb6a2eccefbbe205",
            "e54eb91a3c7e3493bf3fa0d739dd56f3"
    };

    public SkinVerifier(Context c, String path) {
        PackageManager pm = c.getPackageManager();
        try {
            // If the archive cannot be parsed, packageInfo is null and the resulting exception
            // leaves both names null.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            packageName = packageInfo.packageName;
            versionName = packageInfo.versionName;
        } catch (Throwable e) {
            Logger.logError(e);
            packageName = null;
            versionName = null;
        }
        Logger.log( "skin version:" + versionName + ", packagename:" + packageName);
    }

    /**
     * Returns false when the file is missing, has no manifest entry, has no matching certificate,
     * or when any read fails.
     */
    private static boolean checkSignature(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        JarFile jar = null;
        try {
            jar = new JarFile(file);
            JarEntry je = jar.getJarEntry("AndroidManifest.xml");
            byte[] readBuffer = new byte[2048];
            if (je != null) {
                InputStream is = jar.getInputStream(je);
                // certificates are only available once the entry has been read to the end
                while (is.read(readBuffer, 0, readBuffer.length) != -1) {
                }
                is.close();
                Certificate[] ce = je.getCertificates();
                if (ce != null) {
                    // Each certificate on the manifest is hashed, and the first one that matches a
                    // listed digest and also covers every entry makes the check pass.
                    for (Certificate c : ce) {
                        byte[] signatureByte = c.getEncoded();
                        if (signatureByte != null) {
                            Logger.log("skin signature:" + CryptoUtil.toHex(CryptoUtil.digest(signatureByte)));
                            String signature = CryptoUtil.toHex(CryptoUtil.digest(signatureByte));
                            for (String s : SIGNATURES) {
                                if (signature.equalsIgnoreCase(s) && allEntriesSignedBy(jar, c, readBuffer)) {
                                    Logger.log("skin checkSignature:true");
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (IOException ignored) {
                }
            }
        }
        Logger.log( "skin checkSignature:false");
        return false;
    }

    /**
     * Each entry is read to the end so that getCertificates returns its signers. One entry that is
     * unsigned or not signed by cert rejects the whole file. Directories and META-INF entries are
     * skipped, since they hold the signature data itself.
     */
    private static boolean allEntriesSignedBy(JarFile jar, Certificate cert, byte[] buffer) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                continue;
            }
            InputStream in = jar.getInputStream(entry);
            try {
                while (in.read(buffer, 0, buffer.length) != -1) {
                }
            } finally {
                in.close();
            }
            Certificate[] certs = entry.getCertificates();
            if (certs == null || !Arrays.asList(certs).contains(cert)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares dot-separated numeric parts and treats missing parts as zero. For example, "2.9"
     * against "2.11.0" compares 9 with 11 at the second part and returns -1, and "2.11" against
     * "2.11.0" returns 0. A non-numeric part throws NumberFormatException, and a null version
     * throws NullPointerException.
     */
    private static int compareVersion(String version, String other) {
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    @Nullable
    public String getVersion() {
        return versionName;
    }

    public boolean isSupported(String path) {
        boolean isVersionSupport;
        try {
            String minVersion = "2.11.0";
            isVersionSupport = compareVersion(getVersion(), minVersion) >= 0;
            Logger.log( "skin isSupport:" + isVersionSupport + ",minVersion:" + minVersion);
        } catch (Exception e) {
            e.printStackTrace();
            isVersionSupport = TextUtils.equals("2.12.0", getVersion());
        }
        // The signature is checked even when the version fails, and both must pass.
        return checkSignature(path) && isVersionSupport;
    }

    @Nullable
    public String getPackageName() {
        return packageName;
    }
}
