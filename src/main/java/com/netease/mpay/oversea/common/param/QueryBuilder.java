package com.netease.mpay.oversea.common.param;

import com.netease.mpay.oversea.login.crypto.CryptoUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Builds a url-encoded query from the params, signed: "sign" is the MD5 (hex) of the params sorted
 * by name, as name=value pairs joined by "&", before encoding. Params without a value are left out.
 */
public class QueryBuilder {
    public static String build(ArrayList<RequestParam> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        TreeMap<String, String> sorted = new TreeMap<>();
        StringBuilder query = new StringBuilder();
        for (RequestParam param : params) {
            String value = param.getValue();
            if (value == null) {
                continue;
            }
            sorted.put(param.name, value);
            query.append(encode(param.name)).append('=').append(encode(value)).append('&');
        }
        query.append("sign=").append(sign(sorted));
        return query.toString();
    }

    private static String sign(TreeMap<String, String> sortedParams) {
        StringBuilder plain = new StringBuilder();
        for (String name : sortedParams.keySet()) {
            if (plain.length() > 0) {
                plain.append('&');
            }
            plain.append(name).append('=').append(sortedParams.get(name));
        }
        return CryptoUtil.toHex(CryptoUtil.digest(plain.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
