/*
 * Gives callers one lazily built store object for each kind of persisted SDK data, all bound to
 * the same Android context and game id. Each getter maps to a DataKey. getOrCreate builds the
 * store through createStore on the first request and returns that same instance afterwards, and
 * the getter casts it to its concrete type. The cache lives in each Storage object, so two Storage
 * instances keep separate store objects.
 */
package com.netease.mpay.oversea.storage;

import android.content.Context;

import com.netease.mpay.oversea.storage.stores.DeviceStore;
import com.netease.mpay.oversea.storage.stores.HostStore;
import com.netease.mpay.oversea.storage.stores.LoginStore;
import com.netease.mpay.oversea.storage.stores.ReceiptStore;
import com.netease.mpay.oversea.storage.stores.RoleStore;
import com.netease.mpay.oversea.storage.stores.SdkConfigStore;
import com.netease.mpay.oversea.storage.stores.base.BaseStore;
import com.netease.mpay.oversea.storage.stores.base.Store;

import java.util.HashMap;

public class Storage {
    private enum DataKey {
        DEVICE,
        LOGIN,
        ROLE,
        RECEIPT,
        HOST,
        SDK_CONFIG
    }

    private Context context;
    private String gameId;
    /**
     * Holds at most one store per DataKey, and entries are never removed, so a store lives as long
     * as this Storage.
     */
    private HashMap<DataKey, Store> cache;

    public Storage(Context context, String gameId) {
        this.context = context;
        this.gameId = gameId;
        this.cache = new HashMap<DataKey, Store>();
    }

    /**
     * The first call for a key builds and caches the store, and later calls return the cached one
     * without building another.
     */
    private Store getOrCreate(DataKey key) {
        if (!cache.containsKey(key)) {
            cache.put(key, createStore(key));
        }
        return cache.get(key);
    }

    /**
     * Every DataKey constant has a case here, so the null default comes back only for a key added
     * without a case. Each getter's cast relies on its case creating the matching store class.
     */
    private Store createStore(DataKey key) {
        BaseStore result = null;
        switch (key) {
            case LOGIN:
                result =  new LoginStore(context, gameId);
                break;
            case ROLE:
                result =  new RoleStore(context, gameId);
                break;
            case DEVICE:
                result =  new DeviceStore(context, gameId);
                break;
            case RECEIPT:
                result =  new ReceiptStore(context, gameId);
                break;
            case HOST:
                result = new HostStore(context, gameId);
                break;
            case SDK_CONFIG:
                result = new SdkConfigStore(context, gameId);
                break;
        }
        return result;
    }

    public LoginStore getLoginStore() {
        return (LoginStore) getOrCreate(DataKey.LOGIN);
    }

    public DeviceStore getDeviceStore() {
        return (DeviceStore) getOrCreate(DataKey.DEVICE);
    }

    public RoleStore getRoleStore() {
        return (RoleStore) getOrCreate(DataKey.ROLE);
    }

    public ReceiptStore getReceiptStore() {
        return (ReceiptStore) getOrCreate(DataKey.RECEIPT);
    }

    public HostStore getHostStore() {
        return (HostStore) getOrCreate(DataKey.HOST);
    }

    public SdkConfigStore getSdkConfigStore() {
        return (SdkConfigStore) getOrCreate(DataKey.SDK_CONFIG);
    }
}
