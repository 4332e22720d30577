/*
 * Mutable outcome of a load: either success with data, or failure with a code and an ErrorInfo.
 */
package com.netease.mpay.oversea.login2;

public class ApiResult {
    public static final class TaskResult<T> {
        public boolean success;

        public T data;
        public int code;
        public ErrorInfo error;

        /**
         * Both setters return this for chaining; neither clears the other outcome's fields.
         */
        public TaskResult<T> fail(int code, ErrorInfo error) {
            success = false;
            this.code = code;
            this.error = error;
            return this;
        }

        public TaskResult<T> succeed(T data) {
            success = true;
            this.data = data;
            return this;
        }
    }
}
