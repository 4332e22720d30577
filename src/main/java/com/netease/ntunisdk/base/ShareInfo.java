package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/** What the game shares and to which channel; the channel's share reads it. */
public class ShareInfo {
    private int shareChannel;
    private String type = "";
    private String title = "";
    private String desc = "";
    private String text = "";
    private String link = "";
    private String image = "";
    private String videoUrl = "";
    private String toUser = "";
    private Bitmap shareBitmap;

    public static String obj2JsonStr(ShareInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("shareChannel", info.shareChannel);
            json.put("type", info.type);
            json.put("title", info.title);
            json.put("desc", info.desc);
            json.put("text", info.text);
            json.put("link", info.link);
            json.put("image", info.image);
            json.put("videoUrl", info.videoUrl);
            json.put("toUser", info.toUser);
        } catch (JSONException e) {
            UniSdkUtils.w("UniSDK ShareInfo", "obj2JsonStr: " + e.getMessage());
        }
        return json.toString();
    }

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    @Override
    public String toString() {
        return obj2JsonStr(this);
    }
}
