/*
 * Base for codecs that keep a key string and turn byte arrays into encrypted form and back.
 */
package com.netease.mpay.oversea.image.cache;

public abstract class BaseCodec {
    public String key;

    protected BaseCodec(String key) {
        this.key = key;
    }

    protected abstract byte[] decrypt(String key, byte[] data);

    protected abstract byte[] encrypt(String key, byte[] data);
}
