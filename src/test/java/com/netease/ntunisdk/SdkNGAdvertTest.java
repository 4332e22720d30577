package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerProperties;
import com.netease.ntunisdk.base.LocalServer;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SdkNGAdvertTest {
    private final Game game = new Game();

    @After
    public void stop() {
        game.stop();
    }

    /** The events' reports on the run's server (SDC_UPLOAD_URL), without the ad SDKs' INIT ones from the start. */
    private List<String> reports() {
        return game.server.requests.stream().filter(r -> !r.contains("\"INIT\"")).collect(Collectors.toList());
    }

    private static String last(String tag) {
        List<String> logs = Game.logs(tag);
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1);
    }

    @Test
    public void gamesEventReachesEachAdSdkAndTheReport() throws Exception {
        SdkMgr.getInst().ntTrackCustomEvent("tutorial_done", "{\"ad_channel\":\"appsflyer;facebook\",\"step\":\"3\"}");
        assertTrue(last("AppsFlyerLib"), last("AppsFlyerLib").startsWith("trackEvent tutorial_done {step=3}"));
        assertTrue(last("AppEventsLogger"), last("AppEventsLogger").endsWith("logEvent tutorial_done valueToSum=0.0 parameters=Bundle[{step=3}]"));
        LocalServer.waitFor(() -> reports().size() == 2);
        for (int i = 0; i < 2; i++) {
            String[] request = reports().get(i).split("\n", 2);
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
        LocalServer.waitFor(() -> reports().size() == 3 && reports().get(2).contains("\"end\""));
        assertTrue(reports().get(0).contains("\"bought\"") && reports().get(1).contains("\"spent\""));
    }
}
