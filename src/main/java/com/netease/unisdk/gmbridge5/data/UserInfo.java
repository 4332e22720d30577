/*
 * Declares UserInfo, an empty class with no fields or methods.
 */
package com.netease.unisdk.gmbridge5.data;

public class UserInfo {
}
