/*
 * One-shot action; BaseTask2 runs it from dismissDialog.
 */
package com.netease.mpay.oversea.login2;

public interface Showable {
    void execute();
}
