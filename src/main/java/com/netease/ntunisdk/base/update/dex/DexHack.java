package com.netease.ntunisdk.base.update.dex;

/** Stands for the SDK's own classes: the loader that loaded it is the parent of the patches' loaders. */
class DexHack {
}
