package com.netease.androidcrashhandler.net;

public interface NetCallbackImpl {
}
