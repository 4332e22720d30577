/*
 * Adds nothing to GMWebviewActivity; started on API 26 when the target SDK is 27 or higher.
 */
package com.netease.unisdk.gmbridge5.activity;

public class GMWebviewActivityEx extends GMWebviewActivity {

}
