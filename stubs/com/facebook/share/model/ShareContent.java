/*
 * Stand-in for the Facebook Android SDK 4.x (a sharing service that is not here): the content of a
 * share, kept as the extras that the share page is started with.
 */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    private final Bundle values;

    ShareContent(Bundle values) {
        this.values = values;
    }

    public Bundle getValues() {
        return values;
    }
}
