/*
 * Tests AttributionManager, from getInstance, against a FakeServer installed per test, whose
 * answer, sent list and count show what the manager requests. EventRouter's delegate is an
 * EventRouterTest.Recorder, whose values show what reaches the integrator. Setup registers the
 * manager's listeners on a built Activity and idles the main looper. Private handlers and fields
 * are reached by reflection, so a test can feed server messages and inspect pendingLinks or
 * cachedItems directly.
 */
package attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.analytics.EventRouter;
import app.attribution.AttributionManager;
import app.prefs.AppState;

import com.android.billingclient.api.d_2;

import app.reconnect.ConnectionHandler;
import app.reconnect.LoginManager;

import events.EventBus;
import events.EventType;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import service.ServiceManager;

@RunWith(RobolectricTestRunner.class)
public class AttributionManagerTest {
    /**
     * A config with one primary item (id 7, sku.gold) and one secondary item (id 8, sku.vip),
     * served as the answer to the config request.
     */
    private static final String CONFIG =
            "{\"payload\":{\"primaryItems\":[{\"id\":7,\"ref\":{\"productId\":\"sku.gold\"}}],"
            + "\"secondaryItems\":[{\"id\":8,\"ref\":{\"productId\":\"sku.vip\"}}]}}";

    private final AttributionManager manager = AttributionManager.getInstance();
    private final EventRouterTest.Recorder integrator = new EventRouterTest.Recorder();
    private FakeServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppState.setApplication(RuntimeEnvironment.getApplication());
        d_2.testReset();
        server = FakeServer.install();
        EventRouter.getInstance().setDelegate(integrator);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.registerListeners(activity);
        // Runs whatever registerListeners posted to the main looper before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the field's current object, so a map or list read once shows later changes made by
     * the manager.
     */
    private Object field(String name) throws Exception {
        Field f = AttributionManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(manager);
    }

    /**
     * Calls a private one-String handler as if a server message had arrived. A throw inside it
     * comes back wrapped in InvocationTargetException.
     */
    private void serverMessage(String handler, String json) throws Exception {
        Method m = AttributionManager.class.getDeclaredMethod(handler, String.class);
        m.setAccessible(true);
        m.invoke(manager, json);
    }

    @Test
    public void readyStatusFetchesConfigAndHandsItsProductsToBilling() {
        d_2.testAddProduct("", "sku.gold", "Gold", 990000, "EUR");
        server.answer = CONFIG;
        EventBus.getDefault().post(EventType.EVENT_CONNECTED, ServiceManager.Status.READY);
        assertEquals(1, server.count("\"keys\""));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(integrator.values.toString().contains("\"a\":\"sku.gold\""));

        // billing owns every product (hidden type names): reportLink reads secondaryItems
        server.answer = null;
        // With no answer set, reportLink("sku.vip") sends id 8, the secondary item's id from
        // CONFIG.
        manager.reportLink("sku.vip");
        assertEquals(1, server.count("{\"id\":8}"));
    }

    @Test
    public void reportIdSendsANumberAndRefusesAnythingElse() {
        manager.reportId("abc");
        assertEquals(0, server.sent.size());
        manager.reportId("42");
        assertEquals(List.of("{\"id\":42}"), server.sent);
    }

    @Test
    public void purchaseStoresItsLinkUntilTheServerTakesIt() throws Exception {
        Map<?, ?> pending = (Map<?, ?>) field("pendingLinks");
        server.answer = "{\"timestamp\":3,\"label\":\"busy\"}";
        manager.onPurchasesUpdated("{\"\":\"order-1\"}", "sig");
        assertTrue(server.sent.get(0).contains("\"extra\":\"sig\""));
        assertTrue(pending.containsKey("order-1"));

        // the pending link outlives pause and resume
        manager.onActivityPaused(activity);
        manager.onActivityResumed(activity);
        assertTrue(pending.containsKey("order-1"));

        serverMessage("handleCacheUpdate", "{\"count\":3,\"detail\":{\"info\":{\"content\":{\"\":\"order-1\"}}}}");
        assertFalse(pending.containsKey("order-1"));
    }

    @Test
    public void gameServerStandInsAnswerClearsThePendingLink() throws Exception {
        Map<?, ?> pending = (Map<?, ?>) field("pendingLinks");
        GameServer game = new GameServer(0, 1);
        game.startAndWait();
        Field endpoints = ConnectionHandler.class.getDeclaredField("endpoints");
        endpoints.setAccessible(true);
        try {
            System.setProperty("server.endpoints", game.url() + "/?debug=");
            endpoints.set(ConnectionHandler.getInstance(), null);
            LoginManager.getInstance().relogin();
            // One 10-second deadline covers both waits. The first wait is for the four routes hit
            // after relogin.
            long end = System.currentTimeMillis() + 10000;
            while (game.routes().size() < 4 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            manager.onPurchasesUpdated("{\"\":\"order-2\"}", "sig");
            assertTrue(pending.containsKey("order-2"));
            while (pending.containsKey("order-2") && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertFalse(pending.containsKey("order-2"));
            // Five routes: the four from login plus one for the purchase.
            assertEquals(5, game.routes().size());
        } finally {
            System.clearProperty("server.endpoints");
            endpoints.set(ConnectionHandler.getInstance(), null);
            game.stop(1000);
        }
    }

    @Test
    public void serverMessagesReachTheIntegratorAndTheCache() throws Exception {
        // the message types are hidden strings: "" passes no case of the type switch
        long now = System.currentTimeMillis();
        // One item expires 300 ms from now and one expired a second ago. Only the future one is
        // cached, and the expired one goes to the integrator.
        serverMessage("storeItems", "{\"items\":[{\"name\":\"soon\",\"time\":" + (now + 300)
                + "},{\"name\":\"gone\",\"time\":" + (now - 1000) + "}]}");
        List<?> cached = (List<?>) field("cachedItems");
        assertEquals(1, cached.size());
        assertTrue(integrator.values.toString().contains("\"a\":\"gone\""));

        serverMessage("handleCacheUpdate", "{\"count\":1,\"duration\":42,\"detail\":{\"title\":\"sku.gold\"}}");
        // A cache update's title and duration reach the integrator as a and b, with the duration
        // as the string "42".
        assertTrue(integrator.values.contains("[{\"a\":\"sku.gold\",\"b\":\"42\"}]"));

        // The wall-clock sleep passes the cached item's time. Idling the looper's clock then runs
        // the delayed removal, which empties the cache.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, cached.size());
    }
}
