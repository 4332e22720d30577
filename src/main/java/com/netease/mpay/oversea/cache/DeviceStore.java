/*
 * Caches one device identity (an AuthInfo) per store key in three layers: an in-memory cachedInfo,
 * an encrypted string under the preference key "dev", and an encrypted file holding a list of
 * AuthInfo entries told apart by their key field. getInstance hands out one shared DeviceStore
 * and, on every call, refreshes the permission flag that decides whether the file may be read.
 * getDeviceInfo answers from memory first, then from preferences, and reads the file only when
 * preferences are empty and the flag allows it. saveDeviceInfo writes memory, preferences and file
 * in that order, and clearDeviceInfo empties memory, preferences and this key's file entry; the
 * flag gates only reads.
 */
package com.netease.mpay.oversea.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.image.cache.FileCache;
import com.netease.mpay.oversea.image.cache.PrefixedCache;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;
import com.netease.mpay.oversea.login.model.AuthInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import com.netease.mpay.oversea.login.MapCodec;

public class DeviceStore extends PrefixedCache {

    /**
     * Same layout as the account list: one byte array per AuthInfo, serialized, encoded under map
     * key "0", and the one-entry map serialized again. fromBytes returns null for bytes that are
     * not a non-empty string map and drops entries AuthInfo.fromBytes cannot parse.
     */
    static class DeviceList {
        public ArrayList<AuthInfo> devices;

        public static DeviceList fromBytes(byte[] bytes) {
            HashMap<String, String> root;
            try {
                root = MapCodec.checkMap((HashMap) MapCodec.deserialize(bytes), String.class, String.class);
            } catch (ClassCastException e) {
                return null;
            } catch (NullPointerException e) {
                Logger.log(e);
                return null;
            }
            if (null == root || root.isEmpty()) {
                return null;
            }

            DeviceList devices = new DeviceList();

            ArrayList<byte[]> encoded;
            try {
                encoded = MapCodec.checkedList((ArrayList) MapCodec.deserialize(CryptoUtil.decode(root.remove("0"))), byte[].class);
            } catch (ClassCastException e) {
                encoded = null;
            }
            devices.devices = new ArrayList<>();
            if (encoded != null) {
                for (byte[] oneEncoded : encoded) {
                    AuthInfo deviceInfo = AuthInfo.fromBytes(oneEncoded);
                    if (deviceInfo != null) {
                        devices.devices.add(deviceInfo);
                    }
                }
            }

            return devices;
        }

        /**
         * A null devices list is written as an empty list, so toBytes also works on a freshly
         * built DeviceList.
         */
        public byte[] toBytes() {
            ArrayList<byte[]> encoded = new ArrayList<>();
            if (devices != null) {
                for (AuthInfo deviceInfo : devices) {
                    encoded.add(deviceInfo.toBytes());
                }
            }

            HashMap<String, String> root = new HashMap<>();
            root.put("0", CryptoUtil.encode(MapCodec.serialize(encoded)));

            return MapCodec.serialize(root);
        }
    }

    /**
     * File copy shared across store keys; each entry carries the key it belongs to.
     */
    static class DeviceFileStore extends FileCache {
        public DeviceFileStore(Context context, String prefsName) {
            super(context, prefsName, "oversea5649352438464028632", false);
        }

        private void saveList(DeviceList devices) {
            Logger.log("save device", devices);
            if (devices == null) {
                return;
            }

            // Encrypts with the cipherKey of the static instance rather than a key passed in, so
            // it uses whichever DeviceStore getInstance last built.
            byte[] data = encrypt(instance.cipherKey, devices.toBytes());
            save(data);
        }

        private DeviceList loadList() {
            return load() != null ? DeviceList.fromBytes(decrypt(instance.cipherKey, load())) : null;
        }

        /**
         * Never returns null. With no readable file it returns an empty AuthInfo. Otherwise it
         * copies deviceId from the entry whose key matches the inherited key, the last one winning
         * if several match, or returns an empty AuthInfo when none does.
         */
        public AuthInfo migrateLegacyFile() {
            DeviceList devices = loadList();
            if (devices != null && devices.devices != null) {
                AuthInfo rv = new AuthInfo();
                for (AuthInfo device : devices.devices) {
                    if (device.key.equals(key)) {
                        rv.deviceId = device.deviceId;
                        rv.key = key;
                    }
                }
                Logger.log("getDeviceInfo", rv);
                return rv;
            } else {
                return new AuthInfo();
            }
        }

        /**
         * Removes at most one entry with the same key before appending, so [X, Y] updated with Y'
         * becomes [X, Y']. The break right after the remove keeps the iterator from advancing over
         * the changed list.
         */
        public void updateDevice(AuthInfo deviceInfo) {
            DeviceList devices = loadList();
            if (devices == null || devices.devices == null) {
                devices = new DeviceList();
                devices.devices = new ArrayList<>();
            } else {
                Iterator<AuthInfo> iterator = devices.devices.iterator();
                while (iterator.hasNext()) {
                    AuthInfo device = iterator.next();
                    if (device.key.equals(deviceInfo.key)) {
                        devices.devices.remove(device);
                        break;
                    }
                }
            }
            devices.devices.add(deviceInfo);
            saveList(devices);
        }

        /**
         * Deletes the first entry whose key equals the inherited key and rewrites the file; when
         * nothing matches, the file is left untouched.
         */
        protected void removeDevice() {
            DeviceList devices = loadList();
            if (devices == null || devices.devices == null) {
                return;
            }
            Iterator<AuthInfo> iterator = devices.devices.iterator();
            while (iterator.hasNext()) {
                AuthInfo device = iterator.next();
                if (device.key.equals(key)) {
                    devices.devices.remove(device);
                    saveList(devices);
                    return;
                }
            }
        }
    }

    /**
     * Shared instance, also read by DeviceFileStore for its cipher key.
     */
    private static DeviceStore instance;
    /**
     * Set from the permission check on every getInstance call; it only gates reading the file
     * copy.
     */
    private boolean enabled = false;

    /**
     * Once set, getDeviceInfo returns it without touching storage. clearDeviceInfo puts an empty
     * AuthInfo here, not null, so later reads return that empty object.
     */
    private AuthInfo cachedInfo;

    private DeviceFileStore fileStore;

    private DeviceStore(Context context, String prefsName) {
        super(context, prefsName);

        fileStore = new DeviceFileStore(context, key);
    }

    /**
     * Returns an empty AuthInfo, not null, for an empty string or a failed decryption. A parsed
     * entry gets this store's key attached, since that key is what the file copy matches on.
     */
    private AuthInfo parseDeviceInfo(String devices) {
        if (TextUtils.isEmpty(devices)) {
            return new AuthInfo();
        }
        byte[] data = CryptoUtil.decode(devices);
        byte[] decode = decrypt(cipherKey, data);
        if (null == decode) {
            return new AuthInfo();
        }

        AuthInfo deviceInfo = AuthInfo.fromBytes(decode);
        deviceInfo.key = key;
        Logger.log("loadDeviceInfo", deviceInfo);
        return deviceInfo;
    }

    /**
     * The lock covers only creation: a new instance replaces the old one when prefsName is
     * non-null and differs from the current key, and a null prefsName keeps the existing instance.
     * The enabled flag is updated outside the lock on every call.
     */
    public static DeviceStore getInstance(Context context, String prefsName) {
        synchronized (DeviceStore.class) {
            if (instance == null) {
                instance = new DeviceStore(context, prefsName);
            } else if (prefsName != null && !prefsName.equals(instance.key)) {
                instance = new DeviceStore(context, prefsName);
            }
        }
        instance.enabled = PermissionChecker.hasPermission(context);
        return instance;
    }

    public AuthInfo getDeviceInfo() {
        // When the hiddenGuest setting is on, the method returns null before the cache is
        // consulted.
        if (SdkManager.getSettings().hiddenGuest) {
            return null;
        }
        if (cachedInfo != null) {
            return cachedInfo;
        }
        String deviceInfo = prefs.getString("dev", "");
        if (TextUtils.isEmpty(deviceInfo)) {
            // nothing in preferences: fall back to the file copy when permitted
            if (enabled) {
                AuthInfo migrated = fileStore.migrateLegacyFile();
                cachedInfo = migrated;
                if (cachedInfo != null) {
                    // migrateLegacyFile never returns null, so this save runs on every such read
                    // and copies even an empty AuthInfo into preferences and the file.
                    saveDeviceInfo(cachedInfo);
                }
            }
            return cachedInfo;
        } else {
            cachedInfo = parseDeviceInfo(deviceInfo);
            return cachedInfo;
        }

    }

    public void saveDeviceInfo(AuthInfo deviceInfo) {
        Logger.log("saveDeviceInfo", deviceInfo);
        if (deviceInfo == null) {
            return;
        }

        // Caching first means a later getDeviceInfo returns this object even before the
        // asynchronous apply finishes.
        cachedInfo = deviceInfo;
        byte[] data = encrypt(cipherKey, deviceInfo.toBytes());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", 1);
        editor.putString("dev", CryptoUtil.encode(data));
        editor.apply();

        // The key is set after the preference bytes are built, so the preference copy holds
        // whatever key the caller supplied while the file entry is tagged with this store's key;
        // parseDeviceInfo sets the key again on load. This also changes the caller's object.
        deviceInfo.key = key;
        fileStore.updateDevice(deviceInfo);
    }

    public void clearDeviceInfo() {
        Logger.log("wipeDevInfo");

        cachedInfo = new AuthInfo();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("dev");
        editor.apply();

        // Only this key's file entry is removed; entries for other keys stay.
        fileStore.removeDevice();
    }
}
