/*
 * Fetches the image URL held in a ShareInfo off the main thread, decodes it to a Bitmap and writes
 * it as PNG into the app's external files directory, then points the ShareInfo at that local path
 * and reports through Callback. A progress dialog is shown in onPreExecute and dismissed in
 * onPostExecute. Cancelling the dialog sets the shared canceled flag and reports failure at once,
 * so onPostExecute calls back only when no cancel happened.
 */
package com.netease.ntunisdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.netease.ntunisdk.base.ShareInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadImageAsyncTask extends AsyncTask<Void, Integer, String> {
    interface Callback
    {
        void done(boolean bSusess, ShareInfo shareInfo);
    }

    private static String getSuffix(String url)
    {
        String ext = ".jpg";
        int dotPos = url.lastIndexOf(".");
        if(dotPos > 0 && dotPos < url.length() && url.indexOf('/', dotPos) < 0) {
            ext = url.substring(dotPos);
        }
        return ext;
    }

    Context myCtx = null;
    ShareInfo shareInfo = null;
    Callback callback = null;
    File filePath = null;

    ProgressDialog progressDialog;
    boolean canceled = false;

    DownloadImageAsyncTask(Context ctx, ShareInfo shareInfo, Callback callback) {
        this.shareInfo = shareInfo;
        this.myCtx = ctx;
        this.callback = callback;
        // Every task whose URL ends in the same suffix writes the same file, so each download
        // overwrites the previous one.
        this.filePath = new File(myCtx.getExternalFilesDir(null), "fbcached" + getSuffix(shareInfo.getImage()));
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(myCtx);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Set before cancel so that onPostExecute, if it still runs, does not call back a
                // second time.
                canceled = true;
                cancel(true);
                if(callback != null)
                {
                    callback.done(false, shareInfo);
                }
            }
        });
        progressDialog.show();
    }


    @Override
    protected String doInBackground(Void... params) {
        try
        {
            URL url = new URL(shareInfo.getImage());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            Bitmap myBitmap;
            try {
                InputStream input = connection.getInputStream();
                try {
                    myBitmap = BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
            // decodeStream yields null for data it cannot decode, and the empty string is the
            // failure result.
            if (myBitmap == null) {
                return "";
            }

            FileOutputStream out = new FileOutputStream(filePath);
            try {
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            myBitmap.recycle();
            return filePath.getPath();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if(!canceled)
        {
            shareInfo.setImage(result);
            if(callback != null)
            {
                // Success means a non-empty path, and on failure the ShareInfo image has just been
                // set to the empty string.
                callback.done(!result.isEmpty(), shareInfo);
            }
        }
        progressDialog.dismiss();
    }
}
