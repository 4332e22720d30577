package com.netease.ntunisdk.base;

/** Told when a channel has finished its init; 0 is success. */
public interface OnFinishInitListener {
    void finishInit(int code);
}
