/*
 * Stand-in for the Facebook Messenger share SDK (a sharing service that is not here): hands the
 * file to the Messenger app with a send intent, for a result.
 */
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;

public final class MessengerUtils {
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.facebook.orca").setType(params.mimeType)
                .putExtra(Intent.EXTRA_STREAM, params.uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
