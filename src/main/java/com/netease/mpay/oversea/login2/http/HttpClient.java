package com.netease.mpay.oversea.login2.http;

import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.oversea.http.core.TlsSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * One request over HttpURLConnection (method 0 = GET, 1 = POST). A GET carries the body as its query.
 * Any answer from the server, error statuses included, comes back as an HttpResponse; only a failure
 * to reach it or read it throws HttpException.
 */
public class HttpClient {
    public static class HttpResponse {
        public final int code;
        public final String content;

        HttpResponse(int code, String content) {
            this.code = code;
            this.content = content;
        }
    }

    public static class HttpException extends Exception {
        HttpException(Throwable cause) {
            super(cause);
        }
    }

    public static HttpResponse request(int method, String url, HashMap<String, String> headers, String body,
                                       HashMap<String, String> cookies, int connectTimeout, int readTimeout) throws HttpException {
        HttpURLConnection conn = null;
        try {
            boolean post = method == 1;
            if (!post && !TextUtils.isEmpty(body)) {
                url = url + (url.contains("?") ? "&" : "?") + body;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn instanceof HttpsURLConnection && Build.VERSION.SDK_INT < 21) {
                HttpsURLConnection https = (HttpsURLConnection) conn;
                https.setSSLSocketFactory(new TlsSocketFactory(https.getSSLSocketFactory()));
            }
            conn.setRequestMethod(post ? "POST" : "GET");
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (cookies != null && !cookies.isEmpty()) {
                StringBuilder cookie = new StringBuilder();
                for (Map.Entry<String, String> entry : cookies.entrySet()) {
                    cookie.append(cookie.length() > 0 ? "; " : "").append(entry.getKey()).append('=').append(entry.getValue());
                }
                conn.setRequestProperty("Cookie", cookie.toString());
            }
            if (post) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write((body == null ? "" : body).getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    content.write(buffer, 0, n);
                }
                in.close();
            }
            return new HttpResponse(code, content.toString("UTF-8"));
        } catch (Exception e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
