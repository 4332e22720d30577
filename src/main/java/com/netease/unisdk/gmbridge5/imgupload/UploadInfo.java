package com.netease.unisdk.gmbridge5.imgupload;

import com.netease.unisdk.gmbridge5.utils.UriUtil;

/**
 * 网页发起的图片上传请求（csa/upload/image?callback=...）：图片上传到该地址，结果交给callback
 */
public class UploadInfo {
    public String url;
    public String callback;

    public static UploadInfo obtain(String url) {
        UploadInfo info = new UploadInfo();
        info.url = url;
        info.callback = UriUtil.getQueryParameter(url, "callback");
        return info;
    }

    @Override
    public String toString() {
        return "UploadInfo{url='" + url + "', callback='" + callback + "'}";
    }
}
