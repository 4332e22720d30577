/*
 * Hands out persistence stores for one Context and product id. Each public getter passes a
 * ServiceType to create and casts the BaseCodec it returns. LOGIN, QUICK_LOGIN and DEVICE go
 * through their class's getInstance. ROLE, HOST and SDK_CONFIG construct a new object on every
 * call, and RECEIPT falls to the default branch and yields null.
 */
package com.netease.mpay.oversea.service;

import android.content.Context;

import com.netease.mpay.oversea.login.account.AccountDao;
import com.netease.mpay.oversea.cache.DeviceStore;
import com.netease.mpay.oversea.cache.HostCache;
import com.netease.mpay.oversea.cache.LoginStore;
import com.netease.mpay.oversea.cache.PersistentLoginStore;
import com.netease.mpay.oversea.cache.SdkConfigStore;
import com.netease.mpay.oversea.image.cache.BaseCodec;

public class AccountDatabase {
    private enum ServiceType {
        DEVICE,
        LOGIN,
        QUICK_LOGIN,
        ROLE,
        RECEIPT,
        HOST,
        SDK_CONFIG
    }

    private Context context;
    private String productId;

    public AccountDatabase(Context context, String productId) {
        this.context = context;
        this.productId = productId;
    }

    /**
     * Every branch must return a BaseCodec subtype, because the getters cast the result back to
     * the concrete store type.
     */
    private BaseCodec create(ServiceType serviceType) {
        switch (serviceType) {
            case LOGIN:
                return LoginStore.getInstance(context, productId);
            case QUICK_LOGIN:
                return AccountDao.getInstance(context, productId);
            case ROLE:
                return new PersistentLoginStore(context, productId);
            case DEVICE:
                return DeviceStore.getInstance(context, productId);
            case HOST:
                return new HostCache(context, productId);
            case SDK_CONFIG:
                return new SdkConfigStore(context, productId);
            default:
                return null;
        }
    }

    /**
     * Goes through LoginStore.getInstance with this object's context and product id.
     */
    public LoginStore getLogin() {
        return (LoginStore) create(ServiceType.LOGIN);
    }

    public DeviceStore getDevice() {
        return (DeviceStore) create(ServiceType.DEVICE);
    }

    /**
     * Returns the cache-package HostCache imported above, not the model class of the same simple
     * name, and builds a new one per call.
     */
    public HostCache getHost() {
        return (HostCache) create(ServiceType.HOST);
    }

    /**
     * Builds a new SdkConfigStore on each call.
     */
    public SdkConfigStore getSdkConfig() {
        return (SdkConfigStore) create(ServiceType.SDK_CONFIG);
    }

    /**
     * QUICK_LOGIN maps to AccountDao.getInstance, so the quick-login store is the account DAO.
     */
    public AccountDao getQuickLogin() {
        return (AccountDao) create(ServiceType.QUICK_LOGIN);
    }
}
