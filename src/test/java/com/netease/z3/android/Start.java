package com.netease.z3.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.stub.AccountServer;
import com.netease.mpay.oversea.R;
import com.netease.ntunisdk.base.LocalServer;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The program's start under Robolectric (README): sets the run's addresses (DOMAIN the account server's
 * stand-in on loopback, the ad reports a server on this machine), launches the manifest's launcher activity,
 * follows the activities it starts, makes the game's first call, its login through the SDK, prints the
 * screen's activity and visible texts and saves it as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountServer server = AccountServer.start(0);
        // The config names no DOMAIN; this run's is the stand-in, in place before the channels' init.
        LocalServer.run("DOMAIN", server.url());
        Activity activity = follow(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        // What the game does first: it asks the SDK whether to log in by itself (the SDK loads its config
        // from the stand-in), then makes its login call; a dialog on the way is read and confirmed as a user would.
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"shouldAutoLogin\"}");
        settle();
        SdkMgr.getInst().ntLogin();
        activity = follow(app, next(app, activity), activity);
        settle();
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        server.stop();
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View confirm = dialog == null ? null : dialog.findViewById(R.id.netease_mpay_oversea__positive_button);
            if (confirm != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
                confirm.performClick();
            }
        }
    }

    private static Activity follow(Application app, Intent intent, Activity activity) throws Exception {
        while (intent != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = next(app, activity);
        }
        return activity;
    }

    private static Intent next(Application app, Activity activity) {
        ShadowActivity.IntentForResult forResult = activity == null ? null : shadowOf(activity).getNextStartedActivityForResult();
        return forResult != null ? forResult.intent : shadowOf(app).getNextStartedActivity();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
