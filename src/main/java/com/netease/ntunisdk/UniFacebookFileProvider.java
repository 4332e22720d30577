/*
 * A support-library FileProvider subclass with no added behavior.
 */
package com.netease.ntunisdk;

import android.support.v4.content.FileProvider;

public class UniFacebookFileProvider extends FileProvider {
}
