/*
 * Tests ConversionSync, from getInstance, with the same harness: a FakeServer, a Recorder as
 * EventRouter's delegate, and listeners registered on a built Activity. Work is triggered by
 * pushing config through RemoteConfig.update. The settings helper builds that config with two tags
 * and two campaign entries, whose ttl in epoch seconds each test sets relative to now.
 */
package attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import account.AccountManager;

import app.analytics.EventRouter;
import app.billing.BillingState;
import app.handler.ConversionSync;
import app.prefs.AppState;
import app.session.RemoteConfig;

import codec.StringDecoder;

import com.android.billingclient.api.d_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversionSyncTest {
    /** The key ConversionSync.onPurchased reads the product under. */
    private static final String SKU_KEY = StringDecoder.decode(new byte[]{18, 74, 11, 87, 69, 83, 22, 113, 0}, "");

    private final ConversionSync sync = ConversionSync.getInstance();
    private final EventRouterTest.Recorder integrator = new EventRouterTest.Recorder();
    private FakeServer server;

    @Before
    public void setUp() throws Exception {
        AppState.setApplication(RuntimeEnvironment.getApplication());
        d_2.testReset();
        server = FakeServer.install();
        EventRouter.getInstance().setDelegate(integrator);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sync.registerListeners(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ttlOld and ttlNew are epoch seconds for sku.old (source s1) and sku.new (source s2). tag.a
     * is a primary tag and tag.b a secondary one.
     */
    private static String settings(long ttlOld, long ttlNew) {
        return "{\"payload\":{\"placement\":{\"group\":{\"primaryTags\":[{\"tagName\":\"tag.a\"}],"
                + "\"secondaryTags\":[{\"tagName\":\"tag.b\"}]}},\"rule\":{\"entries\":["
                + "{\"key\":\"sku.old\",\"ttl\":" + ttlOld + ",\"source\":\"s1\"},"
                + "{\"key\":\"sku.new\",\"ttl\":" + ttlNew + ",\"source\":\"s2\"}]}}}";
    }

    /**
     * Puts the sku under SKU_KEY, the shape onPurchased reads.
     */
    private String purchase(String sku) throws Exception {
        return new org.json.JSONObject().put(SKU_KEY, sku).toString();
    }

    @Test
    public void configReadyHandsTheAdGroupsTagsToBilling() {
        d_2.testAddProduct("", "tag.a", "Tag A", 990000, "EUR");
        AccountManager.getInstance().getAccount().accountId = "1001";
        long now = System.currentTimeMillis() / 1000;
        RemoteConfig.getInstance().update(settings(now - 60, now + 3600));
        assertEquals("1001", BillingState.accountId);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(integrator.values.toString().contains("\"a\":\"tag.a\""));
        // billing owns both campaigns (hidden type names): both are attributions
        assertTrue(integrator.values.contains("[{\"a\":\"sku.old\",\"b\":" + (now - 60) * 1000
                + "},{\"a\":\"sku.new\",\"b\":" + (now + 3600) * 1000 + "}]"));
    }

    @Test
    public void campaignTtlDecidesBetweenAttributionAndPurchase() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        RemoteConfig.getInstance().update(settings(now - 60, now + 3600));
        // Drops what update itself sent, so the counts cover only the purchases.
        server.sent.clear();
        sync.onPurchased(purchase("sku.new"));
        assertEquals(0, server.sent.size());
        sync.onPurchased(purchase("sku.old"));
        sync.onPurchased(purchase("sku.none"));
        assertEquals(2, server.sent.size());
        assertTrue(server.sent.get(0).contains("\"payload\":{\"name\":"));
    }

    @Test
    public void purchaseIsDispatchedAndKeptUntilAnswered() {
        sync.onPurchasesUpdated("{\"\":\"order-9\"}", "sig");
        assertEquals(1, server.count("\"data\":\"{\\\"\\\":\\\"order-9\\\"}\",\"signature\":\"sig\""));
        // the answer event name is hidden: nothing clears it; the next CONFIG_READY resends it
        RemoteConfig.getInstance().update("{\"payload\":{}}");
        assertEquals(2, server.count("order-9"));
    }

    @Test
    public void markIdSentSendsTheId() {
        sync.markIdSent("src-1");
        assertEquals(1, server.count("\"payload\":{\"id\":\"src-1\"}"));
    }
}
