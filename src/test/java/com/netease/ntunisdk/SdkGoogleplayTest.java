package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.LocalServer;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.util.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkGoogleplayTest {
    private Game game;

    @After
    public void stop() {
        OrderInfo.getProductList().clear();
        game.stop();
    }

    /** A purchase the store made before this start and that the game hasn't consumed (the test's paid purchase). */
    private static void paidBefore(String sku, String payload) throws Exception {
        ArrayList<Purchase> purchases = new ArrayList<>();
        purchases.add(new Purchase("inapp", "{\"orderId\":\"GPA.7\",\"productId\":\"" + sku
                + "\",\"developerPayload\":\"" + payload + "\"}", "signed"));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SdkGoogleplayPurchaseOrder");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(purchases);
        }
    }

    private static void product(String id, String googlePlayId) {
        OrderInfo.ProductInfo product = new OrderInfo.ProductInfo();
        product.sdkPids.put("google_play", googlePlayId);
        OrderInfo.getProductList().put(id, product);
    }

    @Test
    public void skuDetails() throws Exception {
        game = new Game();
        SdkMgr.getInst().querySkuDetails("inapp", List.of("z3.gem", "z3.pass"));
        String done = Game.heard().get(Game.heard().size() - 1);
        assertTrue(done, done.startsWith("querySkuDetailsDone: [SkuDetailsInfo{sku=z3.gem, type=inapp,"));
        assertTrue(done, done.contains("SkuDetailsInfo{sku=z3.pass, type=inapp,"));
    }

    @Test
    public void emptyInventory() throws Exception {
        game = new Game();
        SdkGoogleplay play = game.channel("google_play");
        try (LocalServer server = new LocalServer()) {
            server.answer = uri -> "ok";
            SdkMgr.getInst().setPropStr("JF_CLIENT_LOG_URL", server.url("/log"));
            play.queryInventory();
            LocalServer.waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("QueryInventoryFinishedListener_writeObject")));
        }
        assertTrue(play.getCheckedOrders().isEmpty());
        assertFalse(Game.heard().stream().anyMatch(h -> h.startsWith("checkOrderDone")));
    }

    @Test
    public void purchaseIsUnpaid() throws Exception {
        game = new Game();
        product("gem", "z3.gem");
        OrderInfo order = new OrderInfo("gem");
        order.setOrderId("o2");
        // The game pays through its channel; the login channel hands the order to Google Play.
        SdkGoogle google = game.channel("google");
        google.checkOrder(order);
        assertEquals(3, order.getOrderStatus());
        assertTrue(order.toString().contains("no store to pay z3.gem"));
        assertEquals("checkOrderDone: " + order, Game.heard().get(Game.heard().size() - 1));
        assertTrue(game.<SdkGoogleplay>channel("google_play").getCheckedOrders().isEmpty());
    }

    @Test
    public void consumeCheckedOrders() throws Exception {
        paidBefore("z3.gem", "o1");
        game = new Game();
        GamerInterface sdk = SdkMgr.getInst();
        List<OrderInfo> checked = sdk.getCheckedOrders();
        assertEquals(1, checked.size());
        assertEquals("o1", checked.get(0).getOrderId());
        assertEquals(2, checked.get(0).getOrderStatus());
        sdk.removeCheckedOrders("o9"); // not this one
        assertEquals(1, sdk.getCheckedOrders().size());
        sdk.consume(checked.get(0));
        assertTrue(sdk.getCheckedOrders().isEmpty());
        // Consumed for good: the next start has nothing left to check.
        game.stop();
        game = new Game();
        assertTrue(game.<SdkGoogleplay>channel("google_play").getCheckedOrders().isEmpty());
    }

    @Test
    public void inventoryHandsOnWhatWasPaidUnderTheGamesProductId() throws Exception {
        paidBefore("z3.gem", "");
        game = new Game();
        product("gem", "z3.gem");
        game.<SdkGoogleplay>channel("google_play").queryInventory();
        String done = Game.heard().get(Game.heard().size() - 1);
        // Status 10: paid, still to be checked by the game's server; with no payload the store's order id.
        assertTrue(done, done.startsWith("checkOrderDone: {\"productId\":\"gem\",\"orderId\":\"GPA.7\""));
        assertTrue(done, done.contains("\"orderStatus\":10"));
    }
}
