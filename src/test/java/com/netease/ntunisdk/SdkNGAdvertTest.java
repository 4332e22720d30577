package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerProperties;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.ntunisdk.base.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkNGAdvertTest {
    private final Game game = new Game();
    private LocalServer server;

    @Before
    public void reportServer() throws Exception {
        server = new LocalServer();
        server.answer = uri -> "ok";
        AdvertMgr.getInst().setPropStr("SDC_UPLOAD_URL", server.url("/sdc"));
    }

    @After
    public void stop() {
        AdvertMgr.getInst().setPropStr("SDC_UPLOAD_URL", null);
        game.stop();
        server.close();
    }

    private static String last(String tag) {
        List<String> logs = Game.logs(tag);
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1);
    }

    @Test
    public void customEventReachesEachAdSdkAndTheReport() throws Exception {
        SdkNGAdvert ads = game.channel("ngadvert");
        ads.trackCustomEvent("tutorial_done", "{\"ad_channel\":\"appsflyer;facebook\",\"step\":\"3\"}");
        assertTrue(last("AppsFlyerLib"), last("AppsFlyerLib").startsWith("trackEvent tutorial_done {step=3}"));
        assertTrue(last("AppEventsLogger"), last("AppEventsLogger").endsWith("logEvent tutorial_done valueToSum=0.0 parameters=Bundle[{step=3}]"));
        LocalServer.waitFor(() -> server.requests.size() == 2);
        for (int i = 0; i < 2; i++) {
            String[] request = server.requests.get(i).split("\n", 2);
            assertEquals("POST /sdc", request[0]);
            JSONObject report = new JSONObject(request[1]);
            assertEquals("tutorial_done", report.getString("eventName"));
            assertEquals("z3", report.getString("game_project"));
            assertEquals("{\"step\":\"3\"}", report.getString("param"));
            assertEquals(i == 0 ? "appsflyerlog" : "facebooklog", report.getString("source"));
        }
    }

    @Test
    public void routingValuesAndWhatIsReported() throws Exception {
        SdkNGAdvert ads = game.channel("ngadvert");
        // Without ad_channel only the known ad SDKs' own values go on, each to its SDK.
        ads.trackCustomEvent("bought", "{\"appsflyer\":\"{\\\"sku\\\":\\\"gem\\\"}\",\"other\":\"x\"}");
        assertTrue(last("AppsFlyerLib"), last("AppsFlyerLib").startsWith("trackEvent bought {sku=gem}"));
        assertTrue(Game.logs("AppEventsLogger").stream().noneMatch(l -> l.contains("bought")));
        // Facebook sums FB_VALUE2SUM and leaves it out of the parameters.
        ads.trackCustomEvent("spent", "{\"ad_channel\":\"facebook\",\"FB_VALUE2SUM\":2.5,\"k\":\"v\"}");
        assertTrue(last("AppEventsLogger"), last("AppEventsLogger").endsWith("logEvent spent valueToSum=2.5 parameters=Bundle[{k=v}]"));
        // A local event isn't reported, nor one for an ad SDK that isn't configured, nor one without values.
        ads.trackCustomEvent("AD_SDK_CUSTOM_USERID", "{\"appsflyer\":\"u7\"}");
        assertEquals("u7", AppsFlyerProperties.getInstance().getString("AppUserId"));
        ads.trackCustomEvent("bought", "{\"ad_channel\":\"adjust\"}");
        ads.trackCustomEvent("bought", "");
        ads.trackCustomEvent("end", "{\"ad_channel\":\"appsflyer\"}");
        LocalServer.waitFor(() -> server.requests.size() == 3 && server.requests.get(2).contains("\"end\""));
        assertTrue(server.requests.get(0).contains("\"bought\"") && server.requests.get(1).contains("\"spent\""));
    }
}
