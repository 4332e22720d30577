/*
 * Keeps one saved login account in two places: an encrypted, encoded string under the preference
 * key "account", and an encrypted file holding a list of accounts, managed by AccountFileStore.
 * loadAccount reads the preference copy first and falls back to the file only when that preference
 * is empty. Any account found in the file is written back through saveAccount so both copies
 * agree. For a non-null account, saveAccount writes the preference first and then merges the
 * account into the file list by game id.
 */
package com.netease.mpay.oversea.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.image.cache.FileCache;
import com.netease.mpay.oversea.image.cache.PrefixedCache;
import com.netease.mpay.oversea.login.MapCodec;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;
import com.netease.mpay.oversea.login.model.AccountInfo2;

import java.util.ArrayList;
import java.util.HashMap;

class AccountStore extends PrefixedCache {

    /**
     * Wire format used in both directions: each account becomes its own byte array, the list of
     * those arrays is serialized and encoded into a string stored under map key "0", and that
     * one-entry map is serialized as the final bytes.
     */
    public static class AccountList {
        private ArrayList<AccountInfo2> accounts = new ArrayList<>();

        /**
         * Returns null when the bytes do not form a non-empty string-to-string map. A list entry
         * whose AccountInfo2.fromBytes result is null is dropped, and a list of the wrong type
         * yields an empty list rather than null.
         */
        public static AccountList fromBytes(byte[] bytes) {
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

            AccountList accountList = new AccountList();

            ArrayList<byte[]> encoded;
            try {
                encoded = MapCodec.checkedList((ArrayList) MapCodec.deserialize(CryptoUtil.decode(root.remove("0"))), byte[].class);
            } catch (ClassCastException e) {
                encoded = null;
            }
            accountList.accounts = new ArrayList<>();
            if (encoded != null) {
                for (byte[] oneEncoded : encoded) {
                    AccountInfo2 info = AccountInfo2.fromBytes(oneEncoded);
                    if (info != null) {
                        accountList.accounts.add(info);
                    }
                }
            }

            return accountList;
        }

        /**
         * For two accounts this produces a one-entry map whose "0" value encodes a serialized list
         * of two byte arrays; fromBytes undoes these steps in reverse order.
         */
        public byte[] toBytes() {
            ArrayList<byte[]> encoded = new ArrayList<>();
            for (AccountInfo2 accountInfo : accounts) {
                encoded.add(accountInfo.toBytes());
            }

            HashMap<String, String> root = new HashMap<>();
            root.put("0", CryptoUtil.encode(MapCodec.serialize(encoded)));

            return MapCodec.serialize(root);
        }
    }

    /**
     * File copy of all accounts, encrypted with the cipher key of the owning AccountStore, passed
     * in as accountKey; every read and write handles the whole list at once.
     */
    private static class AccountFileStore extends FileCache {
        private final String accountKey;

        public AccountFileStore(Context context, String prefsName, String accountKey) {
            super(context, prefsName, "oversea6748624719139167360", false);
            this.accountKey = accountKey;
        }

        private void saveList(AccountList accounts) {
            Logger.log("save guest account", accounts);
            if (accounts == null) {
                return;
            }

            byte[] data = encrypt(accountKey, accounts.toBytes());
            save(data);
        }

        private AccountList loadList() {
            // load() is called twice, once to test for absence and once to read; a missing file
            // gives null rather than an empty list.
            return load() != null ? AccountList.fromBytes(decrypt(accountKey, load())) : null;
        }

        /**
         * Returns the first stored account whose gameId equals the inherited key field, or null
         * when the file is missing, unreadable or has no match.
         */
        public AccountInfo2 migrateLegacyFile() {
            AccountList accounts = loadList();
            if (null != accounts && accounts.accounts != null) {
                for (AccountInfo2 account : accounts.accounts) {
                    if (account.gameId.equals(key)) {
                        return account;
                    }
                }
            }
            return null;
        }

        /**
         * Replacing keeps one entry per gameId but moves it to the end: with [A, B, C] and a new
         * B', the list becomes [A, C, B']. Returning right after the remove keeps the for-each
         * loop from advancing over the changed list.
         */
        public void updateAccount(AccountInfo2 ai) {
            AccountList accounts = loadList();
            if (null == accounts) {
                accounts = new AccountList();
            } else {
                for (AccountInfo2 a : accounts.accounts) {
                    if (a.gameId.equals(ai.gameId)) {
                        accounts.accounts.remove(a);
                        accounts.accounts.add(ai);
                        saveList(accounts);
                        return;
                    }
                }

            }
            accounts.accounts.add(ai);
            saveList(accounts);
        }
    }

    private AccountFileStore fileStore;

    protected AccountStore(Context context, String prefsName) {
        super(context, prefsName);
        // The file store is named by this store's key and encrypts with the same cipherKey as the
        // preference copy, so this line relies on both being set by the superclass constructor.
        fileStore = new AccountFileStore(context, key, cipherKey);
    }

    /**
     * Reverses saveAccount's preference encoding: decode the string, decrypt it with cipherKey,
     * then parse it; an empty string or a failed decryption gives null.
     */
    private AccountInfo2 parseAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }

        byte[] data = CryptoUtil.decode(account);
        byte[] decode = decrypt(cipherKey, data);
        if (decode == null) {
            return null;
        }
        return AccountInfo2.fromBytes(decode);
    }

    public AccountInfo2 loadAccount() {
        AccountInfo2 accountInfo;
        String loginData;
        String account = prefs.getString("account", "");
        if (TextUtils.isEmpty(account)) {
            // nothing in preferences: fall back to the file copy
            accountInfo = fileStore.migrateLegacyFile();
            if (accountInfo != null) {
                // Writing the file account back fills the preference slot, so later loads take the
                // internal branch; it also rewrites the file entry with the same account.
                saveAccount(accountInfo);
            }

            loginData = "======read sdcard=======\n";
            if (null != accountInfo) {
                loginData += accountInfo.toString();
            } else {
                loginData += "local account is null";
            }
        } else {
            accountInfo = parseAccount(account);
            loginData = "======read internal=======\n";
            if (accountInfo != null) {
                loginData += accountInfo.toString();
            } else {
                loginData += "local account is null";
            }
        }
        Logger.log("LOGIN_DATA", loginData);
        return accountInfo;
    }

    public void saveAccount(AccountInfo2 accountInfo) {
        if (null == accountInfo) {
            return;
        }

        // The preference copy stores version 1 alongside the encrypted account bytes, encoded to a
        // string because preferences hold text.
        byte[] data = encrypt(cipherKey, accountInfo.toBytes());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", 1);
        editor.putString("account", CryptoUtil.encode(data));
        editor.apply();

        // The file list is updated after the asynchronous apply, so both copies end up holding
        // this account for its gameId.
        fileStore.updateAccount(accountInfo);

        String loginData = "======write=======\n";
        loginData += accountInfo.toString();
        Logger.log("LOGIN_DATA: LocalAccountInfo", loginData);
    }
}
