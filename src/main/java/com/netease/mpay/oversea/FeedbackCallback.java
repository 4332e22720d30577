package com.netease.mpay.oversea;

/** What the feedback page ends in. */
public interface FeedbackCallback {
    void onSuccess();

    void onFailure();
}
