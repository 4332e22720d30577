package com.netease.unisdk.gmbridge5.provider;

import android.support.v4.content.FileProvider;

public class GmFileProvider extends FileProvider {
}
