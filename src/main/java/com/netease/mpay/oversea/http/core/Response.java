/*
 * Base for a parsed reply. Callers store the status code and headers, and storing the content
 * triggers the subclass hook process().
 */
package com.netease.mpay.oversea.http.core;

import java.util.HashMap;

public abstract class Response {
    private int code;
    private HashMap<String, String> headers;
    private String content;

    public abstract void process();

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
        // The hook runs inside this setter, so if process() reads the code, setCode must be called
        // before setContent.
        process();
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
