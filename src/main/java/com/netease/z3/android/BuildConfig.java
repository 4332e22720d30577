package com.netease.z3.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
