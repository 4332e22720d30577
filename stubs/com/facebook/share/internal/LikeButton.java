/*
 * Stand-in for the Facebook Android SDK 4.x (a social service that is not here): the button inside
 * a LikeView; a click toggles whether the object is liked.
 */
package com.facebook.share.internal;

import android.content.Context;
import android.widget.Button;

public class LikeButton extends Button {
    public LikeButton(Context context) {
        super(context);
        setText("Like");
    }
}
