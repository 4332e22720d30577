/*
 * Stand-in for the Facebook Android SDK 4.x (a social service that is not here): the game request page.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends DialogBase<GameRequestContent, GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
        super(activity, 0xFB04, "GAME_REQUEST");
    }

    @Override
    Result result(String id) {
        return new Result(id);
    }

    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        @Override
        public String toString() {
            return "{GameRequestDialog.Result requestId:" + requestId + "}";
        }
    }
}
