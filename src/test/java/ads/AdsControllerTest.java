/*
 * Drives the ad controller end to end under Robolectric against fake mediation demand. Each test
 * offers fill per unit through MaxDemand, wires the three helpers to its units, runs init on a
 * real activity, then steps the main looper. It asserts on the callbacks recorded in heard, on
 * EventLog and AttributionLog calls, on the collector's request bodies and on per-placement counts
 * in shared preferences. setUp resets singletons and flags first, so each test starts with no
 * loaded ads and no applied config.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxDemand;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxAdView;
import com.appsflyer.ad.mediation.misc.MediationMiscSdk;
import com.appsflyer.EventLog;
import com.appsflyer.AttributionLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads.AdsController;
import app.ads.TaskManager;
import app.analytics2.AnalyticsSdk;
import app.lifecycle.SessionTracker;
import app.prefs.Prefs;
import callback.AdCallback;
import collector.EventCollector;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsControllerTest {
    /**
     * Static so it grows across tests and gives each test its own unit ids, for example "int-3" in
     * the third test, so offers and reports from an earlier test cannot match.
     */
    private static int run = 0;
    /**
     * Each callback as "kind what network", such as "banner ready NetC".
     */
    private final List<String> heard = new ArrayList<>();
    private EventCollector collector;
    private Activity activity;
    private FrameLayout bannerLayout;
    private String interstitialUnit;
    private String rewardedUnit;
    private String bannerUnit;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static state between tests: start the singletons afresh
        set(AnalyticsSdk.class, null, "sdkImpl", null);
        set(Prefs.class, null, "prefs", null);
        set(SessionTracker.class, null, "initialized", false);
        set(TaskManager.class, null, "instance", null);
        // Clears the three config-loaded flags so a config applied in an earlier test does not
        // carry over.
        for (String flag : new String[]{"priorityConfigLoaded", "interstitialConfigLoaded", "iconConfigLoaded"}) {
            set(AdsController.class, AdsController.getInstance(), flag, false);
        }
        set(RequestStore.class, RequestStore.getInstance(), "ad", null);
        set(BannerHelper.class, BannerHelper.getInstance(), "ad", null);
        InterstitialHelper.getInstance().release();
        MaxDemand.clear();
        // An ad count of 1 keeps ads wanted. The banner test later sets it to 0 to hide the
        // banner.
        AdsController.getInstance().setAdCount(1);
        // The fake SDK logs are static lists, so they are cleared for each test's counts.
        EventLog.calls.clear();
        AttributionLog.calls.clear();

        collector = EventCollector.start();
        // init comes before setEndpoint, so reports from the new SDK go to this test's collector.
        AnalyticsSdk.init((Application) RuntimeEnvironment.getApplication(), "key-1");
        AnalyticsSdk.setEndpoint(collector.url(), "key-1");

        run++;
        interstitialUnit = "int-" + run;
        rewardedUnit = "rew-" + run;
        bannerUnit = "ban-" + run;
        // Offers give unit, network, slot, revenue and an optional reward. The banner's 0.001 is
        // the payAmount checked later.
        MaxDemand.offer(interstitialUnit, "NetA", "slot-i", 0.02, null);
        MaxDemand.offer(rewardedUnit, "NetB", "slot-r", 0.05, new MaxReward("coins", 10));
        MaxDemand.offer(bannerUnit, "NetC", "slot-b", 0.001, null);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bannerLayout = new FrameLayout(activity);
        // bannerLayout becomes the only child of the content view, which is why a shown fullscreen
        // ad makes two.
        activity.setContentView(bannerLayout);
        AdsController ads = AdsController.getInstance();
        ads.setInterstitialCallback(recorder("interstitial"));
        ads.setRewardCallback(recorder("reward"));
        ads.setBannerCallback(recorder("banner"));
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    /**
     * RequestStore gets the interstitial unit, BannerHelper the rewarded and InterstitialHelper
     * the banner unit, and the assertions below follow this mapping, such as BannerHelper.isReady
     * for the rewarded ad.
     */
    private void initWithUnits() {
        RequestStore.getInstance().withAdUnitId(interstitialUnit);
        BannerHelper.getInstance().withAdUnitId(rewardedUnit);
        InterstitialHelper.getInstance().withAdUnitId(bannerUnit);
        AdsController.getInstance().init(activity, bannerLayout);
        // Idling runs the loads that init posted, so ads are ready when the test asserts.
        idle();
    }

    @Test
    public void interstitialAndRewardedLoadShowRewardAndClose() {
        initWithUnits();
        AdsController ads = AdsController.getInstance();
        assertTrue(ads.isInterstitialReady("level_end"));
        assertTrue(ads.isAnyAdReady("bonus"));
        // a loaded interstitial is ready; a loaded rewarded ad reaches onRewardClosed -> onAdClosed
        assertTrue(heard.contains("interstitial ready"));
        assertTrue(heard.contains("reward closed"));
        heard.clear();
        EventLog.calls.clear();

        ads.loadAd("level_end");
        idle();
        // Showing uses up the loaded interstitial until the close triggers a reload.
        assertFalse(ads.isInterstitialReady("level_end"));
        // displayed and paid: each reported to AdRevenueReporter
        assertEquals(2, EventLog.calls.size());
        fullscreenAd().performClick();
        // A click on the overlay reaches no callback.
        assertTrue(heard.isEmpty());
        closeFullscreenAd();
        // The close is heard as expired first. The reload's ready comes only after the next idle.
        assertEquals("interstitial expired", heard.get(0));
        idle();
        assertTrue(ads.isInterstitialReady("level_end"));
        assertEquals("interstitial ready", heard.get(1));
        heard.clear();

        ads.showRewardedAd("bonus");
        idle();
        // The shown rewarded ad is no longer ready once it is on screen.
        assertFalse(BannerHelper.getInstance().isReady("bonus"));
        closeFullscreenAd();
        assertEquals("reward rewarded", heard.get(0));
        assertEquals("reward expired", heard.get(1));
        // interstitial display, revenue, click, close; rewarded display, revenue, reward, close
        assertEquals(4 + 4, EventLog.calls.size());
        // the hidden event name is "": only the network comes through
        assertTrue(AttributionLog.calls.contains("event  NetA"));
        assertTrue(AttributionLog.calls.contains("event  NetB"));
    }

    @Test
    public void rewardedShowWithoutRewardedAdFallsBackToInterstitial() {
        // With no rewarded fill, init's load fails and no task is available for "bonus".
        MaxDemand.withdraw(rewardedUnit);
        initWithUnits();
        assertFalse(TaskManager.getInstance().isTaskAvailable("bonus"));
        heard.clear();
        AdsController.getInstance().showRewardedAd("bonus");
        idle();
        // the interstitial shown instead: the next one to load pays the pending reward, once
        closeFullscreenAd();
        idle();
        assertEquals("interstitial expired", heard.get(0));
        assertEquals("reward rewarded", heard.get(1));
        assertEquals("reward ready", heard.get(2));
        assertEquals("interstitial ready", heard.get(3));
        // A new unit with fill, set after the fallback, loads again but must not pay the reward a
        // second time.
        MaxDemand.offer(interstitialUnit + "b", "NetA", "slot-i", 0.02, null);
        RequestStore.getInstance().setAdUnitId(interstitialUnit + "b");
        idle();
        assertEquals("interstitial ready", heard.get(heard.size() - 1));
        assertEquals(1, Collections.frequency(heard, "reward rewarded"));
    }

    @Test
    public void failedLoadsAreRetriedAfterSecondsAndTheFailureIsTold() {
        // Both units fail at init, so the failures are heard at once, and fill is then restored
        // for the retry.
        MaxDemand.withdraw(interstitialUnit);
        MaxDemand.withdraw(rewardedUnit);
        initWithUnits();
        assertTrue(heard.contains("interstitial failed"));
        assertTrue(heard.contains("reward failed"));
        MaxDemand.offer(interstitialUnit, "NetA", "slot-i", 0.02, null);
        MaxDemand.offer(rewardedUnit, "NetB", "slot-r", 0.05, new MaxReward("coins", 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // At 900 ms the retry has not run. At 1100 ms it has, so the delay lies between the two.
        assertFalse(AdsController.getInstance().isInterstitialReady("level_end"));
        assertFalse(TaskManager.getInstance().isTaskAvailable("bonus"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(AdsController.getInstance().isInterstitialReady("level_end"));
        assertTrue(TaskManager.getInstance().isTaskAvailable("bonus"));
    }

    @Test
    public void rewardedConfigRebuildsPlacementsAndHonoursTheirLimits() throws Exception {
        initWithUnits();
        // the hidden JSON keys are all "": one key holds the placement id and both limits
        JSONArray placements = new JSONArray().put(new JSONObject().put("", "1")).put(new JSONObject().put("", "2"));
        AdsController.getInstance().applyRewardedConfig(new JSONObject().put("", placements).toString());
        idle();

        // Each showRewarded shows, closes and idles, so the shows count against the placements one
        // after another.
        showRewarded();
        assertFalse(heard.contains("reward expired 1"));
        // "1" allows one show a session: the second goes to "2", and "1" is told it has expired
        showRewarded();
        assertTrue(heard.contains("reward expired 1"));
        heard.clear();
        showRewarded();
        // "2" has now had its two shows: both are told
        assertTrue(heard.contains("reward expired 1"));
        assertTrue(heard.contains("reward expired 2"));
        // Per-placement show counts are kept in the "mediation.placements" preferences under the
        // task class name and placement id.
        assertEquals(1, prefsCount("app.ads2.DefaultTask:1"));
        assertEquals(2, prefsCount("app.ads2.DefaultTask:2"));
        // the same hidden key hands the array to the second mediation SDK as its priorities
        assertEquals(placements.toString(), MediationMiscSdk.getSdkPriority().toString());
        JSONArray icons = new JSONArray().put(new JSONObject().put("", "icon"));
        AdsController.getInstance().applyIconConfig(new JSONObject().put("", icons).toString());
        assertEquals(icons.toString(), MediationMiscSdk.getIconAdConfig().toString());
    }

    @Test
    public void interstitialConfigRebuildsPlacementsAndHonoursTheirLimits() throws Exception {
        initWithUnits();
        JSONArray placements = new JSONArray().put(new JSONObject().put("", "1")).put(new JSONObject().put("", "3"));
        AdsController.getInstance().applyInterstitialConfig(new JSONObject().put("", placements).toString());
        idle();
        // Two show-and-close cycles spread over the two placements.
        for (int i = 0; i < 2; i++) {
            AdsController.getInstance().loadAd("level_end");
            idle();
            closeFullscreenAd();
            idle();
        }
        assertTrue(heard.contains("interstitial expired 1"));
        // Each placement was shown once, and the first has used its limit.
        assertEquals(1, prefsCount("app.ads2.DefaultRequest:1"));
        assertEquals(1, prefsCount("app.ads2.DefaultRequest:3"));
    }

    @Test
    public void bannerAttachesReportsRevenueAndIsReleased() throws Exception {
        initWithUnits();
        assertEquals(1, bannerLayout.getChildCount());
        MaxAdView banner = (MaxAdView) bannerLayout.getChildAt(0);
        assertTrue(heard.contains("banner ready NetC"));
        banner.performClick();
        assertTrue(heard.contains("banner clicked NetC"));
        // displayed, paid and clicked: each one a detailed purchase in AnalyticsSdk
        int purchases = 0;
        // Reports go out asynchronously, so this polls every 50 ms for up to 5 seconds, recounting
        // from all bodies on each pass.
        for (long end = System.currentTimeMillis() + 5000; purchases < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            purchases = 0;
            for (String body : collector.bodies()) {
                // Every collected body must parse as JSON with a "type" key, or the test throws.
                JSONObject json = new JSONObject(body);
                if (json.getString("type").equals("purchaseDetail")) {
                    purchases++;
                    // A delta of 0 demands exactly the offered banner revenue.
                    assertEquals(0.001, json.getJSONObject("data").getDouble("payAmount"), 0);
                }
            }
        }
        assertEquals(3, purchases);

        // refreshed every 30 seconds while wanted; an ad count of 0 hides it and stops the refresh
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // One refresh in 30 seconds gives a second ready.
        assertEquals(2, Collections.frequency(heard, "banner ready NetC"));
        AdsController.getInstance().setAdCount(0);
        assertEquals(android.view.View.GONE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After the count drops to 0, another 60 seconds bring no third ready, so the refresh has
        // stopped.
        assertEquals(2, Collections.frequency(heard, "banner ready NetC"));
        AdsController.getInstance().release();
        assertEquals(0, bannerLayout.getChildCount());
        // Release removes the banner view and reports it expired, with the banner unit as the
        // network argument.
        assertTrue(heard.contains("banner expired " + bannerUnit));
    }

    @Test
    public void emptyAdUnitIdIsRefused() {
        // Empty unit ids are refused, so init loads nothing and attaches no banner.
        RequestStore.getInstance().withAdUnitId("");
        BannerHelper.getInstance().withAdUnitId("");
        InterstitialHelper.getInstance().withAdUnitId("");
        AdsController.getInstance().init(activity, bannerLayout);
        idle();
        AdsController ads = AdsController.getInstance();
        assertFalse(ads.isAnyAdReady("level_end"));
        assertEquals(0, bannerLayout.getChildCount());
        RequestStore.getInstance().setAdUnitId("");
        idle();
        assertFalse(ads.isInterstitialReady("level_end"));
        ads.loadAd("level_end");
        idle();
        // A refused id gives no callback at all, not even a failure.
        assertTrue(heard.isEmpty());

        // a real id set later loads with the activity in front
        RequestStore.getInstance().setAdUnitId(interstitialUnit);
        idle();
        assertTrue(ads.isInterstitialReady("level_end"));
    }

    private void showRewarded() {
        AdsController.getInstance().showRewardedAd("bonus");
        idle();
        closeFullscreenAd();
        idle();
    }

    private int prefsCount(String key) {
        // -1 means the key was never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mediation.placements", 0).getInt(key, -1);
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private ViewGroup fullscreenAd() {
        ViewGroup content = content();
        // A fullscreen ad is added as the last child of the content view.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private void closeFullscreenAd() {
        // Exactly two children, bannerLayout and the ad overlay, so this fails when no ad is
        // shown.
        assertEquals(2, content().getChildCount());
        // The overlay's first child acts as its close control.
        fullscreenAd().getChildAt(0).performClick();
    }

    private static void idle() {
        // Runs only tasks due now. Delayed retries and refreshes need idleFor to move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdCallback recorder(final String kind) {
        return new AdCallback() {
            private void hear(String what, String network) {
                // trim drops the trailing space when the network is empty, giving entries such as
                // "interstitial ready".
                heard.add((kind + " " + what + " " + network).trim());
            }

            @Override
            public void onAdClosed(String network) {
                hear("closed", network);
            }

            @Override
            public void onAdFailed(String network) {
                hear("failed", network);
            }

            @Override
            public void onAdReady(String network) {
                hear("ready", network);
            }

            @Override
            public void onAdExpired(String network) {
                hear("expired", network);
            }

            @Override
            public void onAdClicked(String network) {
                hear("clicked", network);
            }

            @Override
            public void onAdRewarded(String network) {
                hear("rewarded", network);
            }
        };
    }

    /**
     * Writes a private field by reflection. A null target is used for static fields.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
