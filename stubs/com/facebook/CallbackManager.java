/*
 * Stand-in for the Facebook Android SDK 4.x (a sign-in and sharing service that is not here):
 * keeps, per request code, what a started login or share page does with the activity result that
 * the caller hands on. The result code is the page's answer: RESULT_OK succeeds, RESULT_CANCELED
 * cancels, any other code is an error.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** Makes the value a successful page hands to its callback. */
    public interface Answer<RESULT> {
        RESULT answer(Intent data);
    }

    private final Map<Integer, Handler<?>> handlers = new HashMap<>();

    private static final class Handler<RESULT> {
        final FacebookCallback<RESULT> callback;
        final Answer<RESULT> answer;

        Handler(FacebookCallback<RESULT> callback, Answer<RESULT> answer) {
            this.callback = callback;
            this.answer = answer;
        }

        void handle(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(answer.answer(data));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("The page ended with result " + resultCode));
            }
        }
    }

    public <RESULT> void register(int requestCode, FacebookCallback<RESULT> callback, Answer<RESULT> answer) {
        handlers.put(requestCode, new Handler<>(callback, answer));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler<?> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.handle(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
