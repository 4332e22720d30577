package com.netease.unisdk.gmbridge5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.LocalServer;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridgelib.R;
import com.netease.z3.android.Launcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GmBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the GM bridge hands the game through extendFuncCall. */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private ActivityController<Launcher> game;
    private GamerInterface sdk;

    @Before
    public void startGame() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LocalServer.run();
        game = Robolectric.buildActivity(Launcher.class, main).setup();
        SdkMgr.setListener((name, result) -> {
            if ("extendFuncCall".equals(name)) calls.add((String) result);
        });
        sdk = SdkMgr.getInst();
        GmSettings.ORIENTATION = 0;
    }

    private void call(String methodId, String key, Object value) {
        try {
            sdk.ntExtendFunc(new JSONObject().put("methodId", methodId).put(key, value).toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Intent nextPage() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(game.get()).getNextStartedActivity()) != null);
        return started[0];
    }

    private GMWebviewActivity openPage(String url) {
        Intent intent = new Intent(app, GMWebviewActivity.class).putExtra(GMWebviewActivity.GM_WEBVIEW_URL, url);
        return Robolectric.buildActivity(GMWebviewActivity.class, intent).setup().get();
    }

    private View floatButton() {
        return game.get().getWindow().getDecorView().findViewById(R.id.uni_gm_float_btn);
    }

    @Test
    public void gmPageOpensWithItsUrlAskingForTheTokenFirst() throws Exception {
        call("ntSetRoleId", "roleId", "r1");
        call("ntOpenGMPage", "refer", "faq");
        waitFor(() -> calls.contains("{\"methodId\":\"genToken\"}"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        call("ntSetGenTokenResponse", "response", "{\"url\":\"https://gm.test/page\",\"token\":\"t1\"}");
        Intent page = nextPage();
        assertEquals(GMWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://gm.test/page?token=t1&role_id=r1&refer=faq", page.getStringExtra(GMWebviewActivity.GM_WEBVIEW_URL));
        assertFalse(loading.isShowing());

        // with the token known, and for a full address, the page opens at once
        call("ntOpenGMPage", "refer", "bug");
        assertEquals("https://gm.test/page?token=t1&role_id=r1&refer=bug", nextPage().getStringExtra(GMWebviewActivity.GM_WEBVIEW_URL));
        call("ntOpenGMPage", "refer", "https://gm.test/direct");
        assertEquals("https://gm.test/direct", shadowOf(game.get()).getNextStartedActivity().getStringExtra(GMWebviewActivity.GM_WEBVIEW_URL));
        assertEquals(1, calls.size());

        Robolectric.buildActivity(GMWebviewActivity.class, page).setup().destroy();
        assertEquals("{\"methodId\":\"onWebClose\"}", calls.get(1));
    }

    @Test
    public void barsCloseGoBackAndRefresh() {
        GMWebviewActivity page = openPage("https://gm.test/page");
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web));
        assertEquals("https://gm.test/page", web.getLastLoadedUrl());
        assertTrue(page.findViewById(R.id.top_navigation_bar).isShown());

        page.findViewById(R.id.t_close).performClick();
        assertEquals("javascript:gmbridge_close('')", web.getLastEvaluatedJavascript());
        assertFalse(page.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(page.isFinishing());

        web.setCanGoBack(true);
        page.findViewById(R.id.t_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals("javascript:gmbridge_back('')", web.getLastEvaluatedJavascript());

        page.findViewById(R.id.t_refresh).performClick();
        page.findViewById(R.id.t_refresh).performClick();
        assertEquals(1, web.getReloadInvocations());
        assertEquals("javascript:gmbridge_refresh('')", web.getLastEvaluatedJavascript());
    }

    @Test
    public void extendLinkReachesTheGame() throws Exception {
        GMWebviewActivity page = openPage("https://gm.test/page");
        WebView web = page.findViewById(R.id.web);
        String link = "unisdk://extend/openShop?params=" + Uri.encode("{\"item\":\"gem\"}");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals("{\"item\":\"gem\",\"methodId\":\"gmopenShop\"}", calls.get(0));

        // params that are no JSON: the query parameters are handed on one by one
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "unisdk://extend/rate?stars=5"));
        JSONObject plain = new JSONObject(calls.get(1));
        assertEquals("gmrate", plain.getString("methodId"));
        assertEquals("5", plain.getString("stars"));

        // a link without a query still reaches the game
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "unisdk://extend/close"));
        assertEquals("{\"methodId\":\"gmclose\"}", calls.get(2));

        // a page of another site, that a link led to, is served nothing
        web.loadUrl("https://elsewhere.test/page");
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "unisdk://extend/close"));
        assertEquals(3, calls.size());
    }

    @Test
    public void floatButtonShowsAndHides() {
        call("ntSetFloatBtnVisible", "visible", true);
        assertTrue(floatButton().isShown());
        game.pause();
        assertFalse(floatButton().isShown());
        game.resume();
        assertTrue(floatButton().isShown());

        call("ntSetFloatBtnVisible", "visible", false);
        assertFalse(floatButton().isShown());
        game.pause().resume();
        assertFalse(floatButton().isShown());
    }

    @Test
    public void textsComeFromTheLanguageAsset() throws Exception {
        call("ntSetGMProp", "language", "en");
        call("ntSetGenTokenResponse", "response", "{\"url\":\"https://gm.test/page\",\"token\":\"t1\",\"menus\":[]}");
        call("ntSetFloatBtnVisible", "visible", true);
        waitFor(() -> I18nManager.getI18nInfo() != null);
        floatButton().performClick();
        LinearLayout menus = game.get().getWindow().getDecorView().findViewById(R.id.uni_gm_float_menus);
        TextView hide = (TextView) menus.getChildAt(menus.getChildCount() - 1);
        assertEquals("Hide button", hide.getText().toString());

        hide.performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hide the customer service button?", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(floatButton().isShown());
    }

    @Test
    public void menusAndRedDots() {
        call("ntSetFloatBtnVisible", "visible", true);
        View red = game.get().getWindow().getDecorView().findViewById(R.id.uni_gm_float_red);
        call("ntReceiveMessage", "message", "not json");
        call("ntReceiveMessage", "message", "");
        assertFalse(red.isShown());
        call("ntReceiveMessage", "message", "{\"msgs\":[{\"menu_id\":\"10001\"},{\"menu_id\":\"10002\"}]}");
        assertTrue(red.isShown());

        // no token yet: the button asks for it and shows the menus when it comes
        floatButton().performClick();
        waitFor(() -> calls.contains("{\"methodId\":\"genToken\"}"));
        call("ntSetGenTokenResponse", "response", "{\"url\":\"https://gm.test/page\",\"token\":\"t1\",\"menus\":["
                + "{\"menu_id\":\"10001\",\"name\":\"Orders\",\"refer\":\"orders\"},{\"menu_id\":\"10003\",\"name\":\"FAQ\",\"refer\":\"faq\"}]}");
        LinearLayout menus = game.get().getWindow().getDecorView().findViewById(R.id.uni_gm_float_menus);
        waitFor(menus::isShown);
        assertEquals(3, menus.getChildCount());
        TextView orders = (TextView) menus.getChildAt(0);
        assertNotNull(orders.getCompoundDrawables()[2]);
        assertNull(((TextView) menus.getChildAt(1)).getCompoundDrawables()[2]);

        orders.performClick();
        assertEquals("https://gm.test/page?token=t1&refer=orders", nextPage().getStringExtra(GMWebviewActivity.GM_WEBVIEW_URL));
        assertTrue(red.isShown());
        floatButton().performClick();
        assertNull(((TextView) menus.getChildAt(0)).getCompoundDrawables()[2]);
    }

    @Test
    public void pageAnswersItsCommands() throws Exception {
        GMWebviewActivity page = openPage("https://gm.test/page");
        WebView web = page.findViewById(R.id.web);
        ShadowWebView shadow = shadowOf(web);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://gm.test/csa/info?callback=onInfo"));
        String js = shadow.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:onInfo('{"));
        JSONObject info = new JSONObject(js.substring("javascript:onInfo('".length(), js.length() - 2));
        assertEquals(15, info.getInt("battery_level"));
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, info.getInt("battery_status"));

        GmSettings.ORIENTATION = 1;
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://gm.test/csa/set_screen_orientation?orientation=1"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(0, GmSettings.ORIENTATION);

        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://gm.test/other"));
        assertTrue(calls.isEmpty());
    }
}
