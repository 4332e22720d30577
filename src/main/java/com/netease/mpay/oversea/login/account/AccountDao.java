package com.netease.mpay.oversea.login.account;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.image.cache.PrefixedCache;
import com.netease.mpay.oversea.login.MapCodec;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;
import com.netease.mpay.oversea.login.model.LoginInfo;

import java.util.ArrayList;

/**
 * The accounts that logged in on this device, latest first, keyed by uid. A deleted account keeps
 * its record, marked deleted, until it logs in again.
 */
public class AccountDao extends PrefixedCache {
    private static AccountDao instance;

    private AccountDao(Context context, String key) {
        super(context, key);
    }

    public static AccountDao getInstance(Context context, String key) {
        synchronized (AccountDao.class) {
            if (instance == null || (key != null && !key.equals(instance.key))) {
                instance = new AccountDao(context, key);
            }
            return instance;
        }
    }

    public synchronized void save(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.uid)) {
            return;
        }
        ArrayList<AccountResult> accounts = load();
        AccountResult account = new AccountResult(info);
        AccountResult old = remove(accounts, info.uid);
        if (old != null) {
            account.updateRole(old.serverName, old.roleName);
            account.deleted = old.deleted && !info.isValid();
        }
        accounts.add(0, account);
        store(accounts);
    }

    /** Keeps an account as it is now, its role included, first in the list. */
    public synchronized void save(AccountResult account) {
        ArrayList<AccountResult> accounts = load();
        remove(accounts, account.uid);
        accounts.add(0, account);
        store(accounts);
    }

    public synchronized AccountResult find(String uid) {
        for (AccountResult account : load()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    /** The uids of the stored accounts, latest first. */
    public synchronized ArrayList<String> getAccountKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (AccountResult account : load()) {
            keys.add(account.uid);
        }
        return keys;
    }

    /** Whether an account that is not deleted is left to log in with. */
    public synchronized boolean canQuickLogin() {
        for (AccountResult account : load()) {
            if (!account.isDeleted()) {
                return true;
            }
        }
        return false;
    }

    public synchronized void delete(String uid) {
        ArrayList<AccountResult> accounts = load();
        for (AccountResult account : accounts) {
            if (account.uid.equals(uid)) {
                account.deleted = true;
                store(accounts);
                return;
            }
        }
    }

    private static AccountResult remove(ArrayList<AccountResult> accounts, String uid) {
        for (AccountResult account : accounts) {
            if (account.uid.equals(uid)) {
                accounts.remove(account);
                return account;
            }
        }
        return null;
    }

    private ArrayList<AccountResult> load() {
        ArrayList<AccountResult> accounts = new ArrayList<>();
        byte[] data = decrypt(cipherKey, CryptoUtil.decode(prefs.getString("accounts", "")));
        ArrayList<byte[]> list;
        try {
            list = MapCodec.checkedList((ArrayList) MapCodec.deserialize(data), byte[].class);
        } catch (ClassCastException e) {
            list = null;
        }
        if (list != null) {
            for (byte[] bytes : list) {
                AccountResult account = AccountResult.fromBytes(bytes);
                if (account != null) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    private void store(ArrayList<AccountResult> accounts) {
        ArrayList<byte[]> list = new ArrayList<>();
        for (AccountResult account : accounts) {
            list.add(account.toBytes());
        }
        prefs.edit().putString("accounts", CryptoUtil.encode(encrypt(cipherKey, MapCodec.serialize(list)))).apply();
    }
}
