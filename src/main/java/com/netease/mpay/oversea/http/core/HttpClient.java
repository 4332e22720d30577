package com.netease.mpay.oversea.http.core;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts a Packet (its header, body and footer, under its headers) to the url that is its path, and
 * fills a Response with the answer. A failed connection leaves the response with code -1.
 */
public class HttpClient {
    private final Packet packet;

    public HttpClient(Packet packet) {
        this.packet = packet;
    }

    public Response execute(Response response) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(packet.getPath()).openConnection();
            if (conn instanceof HttpsURLConnection && Build.VERSION.SDK_INT < 21) {
                HttpsURLConnection https = (HttpsURLConnection) conn;
                https.setSSLSocketFactory(new TlsSocketFactory(https.getSSLSocketFactory()));
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            HashMap<String, String> headers = packet.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            packet.writeHeader(out);
            packet.writeBody(out);
            packet.writeFooter(out);
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            HashMap<String, String> responseHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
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
            response.setCode(code);
            response.setHeaders(responseHeaders);
            response.setContent(content.toString("UTF-8"));
        } catch (Exception e) {
            response.setCode(-1);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
}
