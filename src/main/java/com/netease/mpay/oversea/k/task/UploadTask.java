/*
 * Background task that uploads a bitmap for a user. load builds a BitmapUploadRequest from the
 * values captured at construction, sends it through a new HttpClient, and returns the
 * FileInfoResponse to BaseTask2.
 */
package com.netease.mpay.oversea.k.task;

import android.app.Activity;
import android.graphics.Bitmap;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.http.BitmapUploadRequest;
import com.netease.mpay.oversea.http.FileInfoResponse;
import com.netease.mpay.oversea.http.core.HttpClient;

public class UploadTask extends BaseTask2 {
    private String userId;
    private String token;
    private String imagePath;
    private Bitmap bitmap;

    public UploadTask(Activity activity, String userId, String token, String imagePath, Bitmap bitmap, Callback2<FileInfoResponse> callback) {
        // The game id comes from the SdkManager singleton, not a parameter. An empty string fills
        // the slot where the other tasks pass the user id.
        super(activity, SdkManager.getInstance().getGameId(), "", callback);
        this.userId = userId;
        this.token = token;
        this.imagePath = imagePath;
        this.bitmap = bitmap;
    }

    protected FileInfoResponse runUpload(TaskArgs args) {
        BitmapUploadRequest request = new BitmapUploadRequest(userId, token, imagePath, bitmap);
        FileInfoResponse response = new FileInfoResponse();
        HttpClient client = new HttpClient(request);
        return (FileInfoResponse) client.execute(response);
    }

    @Override
    protected Object load(TaskArgs taskArgs) {
        return runUpload(taskArgs);
    }
}
