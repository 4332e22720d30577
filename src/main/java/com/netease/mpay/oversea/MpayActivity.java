package com.netease.mpay.oversea;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.ui.ActivityHandler;
import com.netease.mpay.oversea.ui.HandlerFactory;
import com.netease.mpay.oversea.ui.TransmissionData;

/**
 * The SDK's own activity, whose resources a skin replaces. ActivityLauncher starts it with a
 * "launch_type", the caller's orientation and the page's data; HandlerFactory makes the page for
 * the launch type, and every life-cycle, key, touch, result and permission call goes on to it.
 */
public class MpayActivity extends FragmentActivity {
    private ActivityHandler handler;

    protected ActivityHandler createHandler(Intent intent, HandlerFactory.TransmissionDataWrapper wrapper) {
        return HandlerFactory.create(this, intent.getIntExtra("launch_type", -1), wrapper);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page's texts come in the SDK's language.
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(PermissionChecker.getLocale());
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        Intent intent = getIntent();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(intent.getIntExtra("activity_orientation", -1));
        Bundle bundle = intent.getBundleExtra("data");
        TransmissionData.BaseData data = bundle == null ? null : (TransmissionData.BaseData) bundle.getParcelable("data");
        HandlerFactory.TransmissionDataWrapper wrapper = new HandlerFactory.TransmissionDataWrapper(data);
        handler = createHandler(intent, wrapper);
        if (handler == null) {
            // No page for this launch: the caller hears of it, and the screen closes.
            wrapper.notifyFailure(-1, null);
            finish();
            return;
        }
        handler.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (handler != null) {
            handler.onActivityResult2(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (handler != null) {
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (handler != null) {
            handler.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (handler != null) {
            handler.onMotionEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (handler != null) {
            handler.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onBackPressed() {
        if (handler == null || !handler.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (handler != null) {
            handler.onSaveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (handler != null) {
            handler.onRestoreState(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            handler.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (handler != null) {
            handler.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            handler.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.onDestroy();
        }
    }
}
