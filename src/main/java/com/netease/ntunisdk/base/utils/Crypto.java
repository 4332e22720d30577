package com.netease.ntunisdk.base.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA with a base64 X.509 public key: encrypting request bodies and checking signatures. */
public class Crypto {
    private static PublicKey publicKey(String key) throws Exception {
        byte[] bytes = Base64.decode(key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
    }

    /** The data encrypted block by block (PKCS#1 padding), base64. */
    public static String rsaEncrypt(byte[] data, String key) throws Exception {
        RSAPublicKey pub = (RSAPublicKey) publicKey(key);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pub);
        int block = pub.getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += block) {
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Whether the base64 signature is the key owner's SHA256withRSA signature of the data. */
    public static boolean rsaVerify(byte[] data, String sign, String key) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey(key));
        signature.update(data);
        try {
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (SignatureException e) {
            return false;
        }
    }
}
