/*
 * Wraps data in random padding and a digest, then encrypts the result with CipherUtil under the
 * given key; decrypt reverses this. For 9 data bytes, third is 3, so the 73-byte packed array
 * holds head 0-14, data[0..3) at 15-17, middle 18-34, data[3..9) at 35-40, tail 41-56 and digest
 * 57-72.
 */
package com.netease.mpay.oversea.image.cache;

import com.netease.mpay.oversea.login.crypto.CipherUtil;
import com.netease.mpay.oversea.login.crypto.CryptoUtil;

import java.util.Arrays;

// Layout before encryption: 15 random bytes, first third of the data, 17 random bytes,
// rest of the data, 16 random bytes, 16-byte digest of the data.
class InterleaveCodec extends BaseCodec {
    public InterleaveCodec(String key) {
        super(key);
    }

    /**
     * Copies src[start..end) to dest starting at destPos. An empty range copies nothing and
     * returns null, which happens for the first data part when the data is shorter than 3 bytes.
     */
    private byte[] copy(byte[] src, int start, int end, byte[] dest, int destPos) {
        if (end - start <= 0) {
            return null;
        }
        int i = start;
        while (i < end) {
            dest[(i - start) + destPos] = src[i];
            i++;
        }
        return dest;
    }

    @Override
    protected byte[] decrypt(String key, byte[] data) {
        byte[] decoded = CipherUtil.decrypt(data, key);
        if (decoded == null) {
            return null;
        }
        // Removes the 64 padding and digest bytes, so 73 decoded bytes give 9 data bytes. A result
        // of zero or less returns null, which means an empty payload also decodes to null.
        int length = (((decoded.length - 15) - 17) - 16) - 16;
        if (length <= 0) {
            return null;
        }
        int third = length / 3;
        byte[] plain = new byte[length];
        copy(decoded, 15, third + 15, plain, 0);
        copy(decoded, (third + 15) + 17, (decoded.length - 16) - 16, plain, third);
        byte[] digest = new byte[16];
        copy(decoded, decoded.length - 16, decoded.length, digest, 0);
        byte[] expected = CryptoUtil.digest(plain);
        // Returns the data only when the stored 16-byte digest matches a fresh digest of the
        // rebuilt data; otherwise returns null.
        return !Arrays.equals(digest, expected) ? null : plain;
    }

    @Override
    protected byte[] encrypt(String key, byte[] data) {
        byte[] digest = CryptoUtil.digest(data);
        byte[] packed = new byte[((((data.length + 15) + 16) + 17) + 16)];
        byte[] head = CryptoUtil.randomBytes(15);
        byte[] tail = CryptoUtil.randomBytes(16);
        byte[] middle = CryptoUtil.randomBytes(17);
        int third = data.length / 3;
        copy(head, 0, 15, packed, 0);
        copy(data, 0, third, packed, 15);
        copy(middle, 0, 17, packed, third + 15);
        copy(data, third, data.length, packed, (third + 15) + 17);
        copy(tail, 0, 16, packed, (data.length + 15) + 17);
        copy(digest, 0, 16, packed, ((data.length + 15) + 17) + 16);
        return CipherUtil.encrypt(packed, key);
    }
}
