package com.netease.unisdk.dctool;

/**
 * 基于大数据采集SDK需要用到的回调接口
 */
public interface unisdkdctoolListener {

    /**
     * 
     * 游戏实现回调，SDK通过此回调通知游戏UploadID的结果
     * @param info 回调返回的信息
     */
    public void onUploadID(String info);
}
