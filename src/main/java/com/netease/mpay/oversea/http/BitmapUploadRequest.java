package com.netease.mpay.oversea.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.http.core.Packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/** A picture posted as a multipart form, with the user and the upload token, to the game's filepicker host. */
public class BitmapUploadRequest extends Packet {
    private static final String BOUNDARY = "----MpayUploadBoundary";
    private final String userId;
    private final String token;
    private final Bitmap bitmap;

    public BitmapUploadRequest(String userId, String token, String imagePath, Bitmap bitmap) {
        super(TextUtils.isEmpty(imagePath) ? userId + ".jpg" : new File(imagePath).getName(), SdkManager.getSession().getUploadUrl());
        this.userId = userId;
        this.token = token;
        this.bitmap = bitmap;
        headers.put("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
    }

    private static void write(DataOutputStream dos, String text) {
        try {
            dos.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String field(String name, String value) {
        return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
    }

    @Override
    public void writeHeader(DataOutputStream dos) {
        write(dos, field("user_id", userId) + field("token", token) + "--" + BOUNDARY
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
    }

    @Override
    public void writeBody(DataOutputStream dos) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, dos);
    }

    @Override
    public void writeFooter(DataOutputStream dos) {
        write(dos, "\r\n--" + BOUNDARY + "--\r\n");
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        writeHeader(dos);
        writeBody(dos);
        writeFooter(dos);
        return bytes.toByteArray();
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
