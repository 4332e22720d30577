package com.netease.mpay.oversea.http;

import com.netease.mpay.oversea.http.core.Response;

import org.json.JSONObject;

/** The filepicker host's answer to an upload: the url of the stored file. */
public class FileInfoResponse extends Response {
    public String url;

    @Override
    public void process() {
        if (getCode() != 200) {
            return;
        }
        try {
            url = new JSONObject(getContent()).optString("url");
        } catch (Exception e) {
            url = null;
        }
    }
}
