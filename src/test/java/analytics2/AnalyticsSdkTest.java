/*
 * Tests, under Robolectric, that the analytics SDK sends what is tracked to a local HTTP collector
 * and refuses bad input. Before each test the SDK's static state is cleared, a new EventCollector
 * is started, and the SDK is initialised with the app and a key and pointed at the collector. Each
 * test tracks through static AnalyticsSdk calls and drains the background handler with
 * Sdk.idleWorker. It then reads the posted bodies, which are JSON objects carrying key, type and
 * data.
 */
package analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.analytics2.AnalyticsSdk;
import app.prefs.Prefs;
import collector.EventCollector;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSdkTest {
    private EventCollector collector;

    @Before
    public void startSdk() throws Exception {
        // Must run before init: it clears the SDK instance, the session flag and the Prefs cache,
        // so init starts fresh rather than reusing what an earlier test left.
        Sdk.forgetStart();
        collector = EventCollector.start();
        AnalyticsSdk.init((Application) RuntimeEnvironment.getApplication(), "key-1");
        AnalyticsSdk.setEndpoint(collector.url(), "key-1");
        // Drains the worker so the work posted by init and setEndpoint has run before a test
        // tracks anything.
        Sdk.idleWorker();
    }

    @After
    public void stopCollector() {
        collector.stop();
    }

    /**
     * Waits up to 5000 ms for count bodies and parses each one as a JSONObject. It returns
     * whatever awaitBodies gives, so callers still assert the size.
     */
    private List<JSONObject> received(int count) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        for (String body : collector.awaitBodies(count, 5000)) bodies.add(new JSONObject(body));
        return bodies;
    }

    @Test
    public void eventsReachTheCollectorBuiltFromWhatWasPassed() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("item", "sword");
        AnalyticsSdk.trackEvent("level_up", "7");
        AnalyticsSdk.trackMap("shop", map);
        AnalyticsSdk.trackJsonObject("profile", new JSONObject().put("age", 30));
        AnalyticsSdk.trackMetric("coins", 5);
        AnalyticsSdk.trackRevenue("ad_rev", "0.25");
        AnalyticsSdk.trackCustom("gem_pack", "1");
        AnalyticsSdk.trackPurchaseDetailed("ord-1", "gem_pack", "USD", "card", "play", 1.99, "Gems", "pack",
                "dev-1", "user-1");
        AnalyticsSdk.trackLaunch();

        // nine: the purchase also goes out as a JSON event
        List<JSONObject> bodies = received(9);
        assertEquals(9, bodies.size());
        Map<String, JSONObject> byType = new HashMap<>();
        for (JSONObject body : bodies) {
            assertEquals("key-1", body.getString("key"));
            JSONObject data = body.getJSONObject("data");
            byType.put(body.getString("type") + data.optString("name"), data);
        }
        // trackEvent's value arrives as a string under data, next to the name.
        assertEquals("7", byType.get("customlevel_up").getString("data"));
        assertEquals("sword", byType.get("mapshop").getJSONObject("data").getString("item"));
        assertEquals(30, byType.get("jsonprofile").getJSONObject("data").getInt("age"));
        // A metric's number arrives as count, not under data.
        assertEquals(5, byType.get("metriccoins").getInt("count"));
        assertEquals("0.25", byType.get("revenuead_rev").getString("data"));
        // The purchase body names no event, so it is keyed by its type alone.
        assertEquals("gem_pack", byType.get("purchase").getString("productId"));
        assertEquals("ord-1", byType.get("purchaseDetail").getString("orderId"));
        // A delta of 0 demands exactly 1.99.
        assertEquals(1.99, byType.get("purchaseDetail").getDouble("payAmount"), 0);
        assertTrue(byType.containsKey("launch"));
    }

    @Test
    public void anEndpointIsStoredWithoutItsTrailingSlash() {
        // Both the address and the key are passed with a trailing slash, and the drain lets the
        // store run.
        AnalyticsSdk.setEndpoint(collector.url() + "/", "key-1/");
        Sdk.idleWorker();
        // the hidden keys are all "": the endpoint, stored last, is the address the tracker posts to
        assertEquals(collector.url(), Prefs.getString(RuntimeEnvironment.getApplication(), "", null));
    }

    @Test
    public void emptyNamesAndRepeatedMapsAreRefused() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("slot", 2);
        AnalyticsSdk.trackEvent("", "x");
        AnalyticsSdk.trackMetric("", 1);
        AnalyticsSdk.trackRevenue("", "1");
        AnalyticsSdk.trackMap("", map);
        AnalyticsSdk.trackMap("equip", map);
        AnalyticsSdk.trackMap("equip", map);
        AnalyticsSdk.trackLaunch();

        // Gives any refused event time to arrive, so the count below would see it.
        Thread.sleep(300);
        Set<String> types = new HashSet<>();
        for (JSONObject body : received(2)) types.add(body.getString("type"));
        // received(2) returns as soon as two bodies arrive, so this exact count is what proves
        // nothing more was sent.
        assertEquals(2, collector.bodies().size());
        assertEquals(new HashSet<>(java.util.Arrays.asList("map", "launch")), types);
    }

    @Test
    public void flushSendsWhatTheSinkHoldsAndEmptiesIt() throws Exception {
        AnalyticsSdk.trackEvent("held", "1");
        Sdk.idleWorker();
        assertEquals(0, collector.bodies().size());

        AnalyticsSdk.flush();
        Sdk.idleWorker();
        assertEquals("held", received(1).get(0).getJSONObject("data").getString("name"));

        AnalyticsSdk.trackLaunch();
        // Two, because the collector keeps every body: the flushed event plus the launch.
        assertEquals(2, received(2).size());
    }

    @Test
    public void trackingOffSendsNothingUntilSwitchedOn() throws Exception {
        AnalyticsSdk.setTrackingEnabled(false);
        assertFalse(AnalyticsSdk.isTrackingEnabled());
        AnalyticsSdk.trackEvent("while_off", "1", true);

        AnalyticsSdk.setTrackingEnabled(true);
        assertTrue(AnalyticsSdk.isTrackingEnabled());
        AnalyticsSdk.trackEvent("while_on", "1", true);

        Sdk.idleWorker();
        List<JSONObject> bodies = received(1);
        assertEquals(1, bodies.size());
        assertEquals("while_on", bodies.get(0).getJSONObject("data").getString("name"));
    }

    @Test
    public void aStartWithTrackingOffSendsNothing() throws Exception {
        AnalyticsSdk.setTrackingEnabled(false);
        Sdk.forgetSdk();
        AnalyticsSdk.init((Application) RuntimeEnvironment.getApplication(), "key-1");
        AnalyticsSdk.setEndpoint(collector.url(), "key-1");
        AnalyticsSdk.trackEvent("off_start", "1", true);
        AnalyticsSdk.trackLaunch();
        AnalyticsSdk.flush();
        Sdk.idleWorker();
        Thread.sleep(300);
        assertEquals(0, collector.bodies().size());

        // switched on again, the next start sends
        AnalyticsSdk.setTrackingEnabled(true);
        // With tracking back on, a fresh start sends the launch.
        Sdk.forgetSdk();
        AnalyticsSdk.init((Application) RuntimeEnvironment.getApplication(), "key-1");
        AnalyticsSdk.setEndpoint(collector.url(), "key-1");
        AnalyticsSdk.trackLaunch();
        assertEquals(1, received(1).size());
    }

    @Test
    public void storeValueAndSaveSessionAreReadBackByGetUserId() {
        AnalyticsSdk.storeValue("user-7");
        assertEquals("user-7", AnalyticsSdk.getUserId());

        AnalyticsSdk.saveSession(0, "sess-9", "http://127.0.0.1:1/s/");
        AnalyticsSdk.saveSession(1000, "", "http://127.0.0.1:1/s/");
        Sdk.idleWorker();
        assertEquals("user-7", AnalyticsSdk.getUserId());

        // the hidden keys all come out "": the last thing saveSession stores there is the session id
        AnalyticsSdk.saveSession(1000, "sess-9", "http://127.0.0.1:1/s/");
        Sdk.idleWorker();
        // A saveSession with a non-zero time and a session id makes getUserId return that session
        // id.
        assertEquals("sess-9", AnalyticsSdk.getUserId());
    }
}
