package com.netease.ntunisdk.base;

/** Stands for the SDK classes that a downloaded patch replaces; the download module keeps a reference to it. */
public class ReplacebyPatch {
}
