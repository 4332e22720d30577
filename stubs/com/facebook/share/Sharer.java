/*
 * Stand-in for the Facebook Android SDK 4.x (a sharing service that is not here): what a finished
 * share answers.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "{Sharer.Result postId:" + postId + "}";
        }
    }
}
