package com.netease.unisdk.gmbridge5.imgupload;

public interface IUploadFinishListener {
    /**
     * @param info 服务器的回复，失败时为null
     * @param callback 网页的js回调函数名
     */
    void onFinish(String info, String callback);
}
