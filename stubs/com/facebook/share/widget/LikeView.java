/*
 * Stand-in for the Facebook Android SDK 4.x (a social service that is not here): a view holding a
 * like button for one object; a click toggles the like, kept as the button's selected state.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.share.internal.LikeButton;

public class LikeView extends FrameLayout {
    public enum Style { STANDARD }

    public enum AuxiliaryViewPosition { INLINE }

    public enum ObjectType { OPEN_GRAPH }

    private final LikeButton likeButton;
    private String objectId;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        likeButton = new LikeButton(context);
        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                likeButton.setSelected(!likeButton.isSelected());
                Log.i("LikeView", (likeButton.isSelected() ? "liked " : "unliked ") + objectId);
            }
        });
        addView(likeButton);
    }

    public void setLikeViewStyle(Style style) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
    }
}
