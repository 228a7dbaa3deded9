/*
 * Checks the app-open ad manager under Robolectric by driving real activities in and out of the
 * foreground. The process lifecycle follows them, and the test asserts on which fake AppOpenAd is
 * showing. Each test starts a fresh event collector and points the analytics SDK at it, so ad
 * reports can be counted from the request bodies. Private fields of the manager are read by
 * reflection in one test, so renaming them breaks it.
 */
package admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appsflyer.ad.ctrl.admob.AdmobAppOpenAdManager;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.analytics2.AnalyticsSdk;
import collector.EventCollector;

@RunWith(RobolectricTestRunner.class)
public class AdmobAppOpenAdTest {
    private EventCollector collector;
    private Application app;

    @Before
    public void startSdk() throws Exception {
        // init comes before setEndpoint, so the endpoint is set on the SDK that init created and
        // every report goes to this test's collector.
        app = RuntimeEnvironment.getApplication();
        collector = EventCollector.start();
        AnalyticsSdk.init(app, "key-1");
        AnalyticsSdk.setEndpoint(collector.url(), "key-1");
    }

    @After
    public void stopCollector() {
        collector.stop();
    }

    /** The unit id is read from the map under the hidden key, which is "" in this tree. */
    private static java.util.Map<String, String> unit(String id) {
        // Builds a one-entry map, the form setup reads the unit id from.
        return Collections.singletonMap("", id);
    }

    private static ActivityController<Activity> foreground() {
        // setup runs create, start and resume. Idling then runs posted main-looper work, so the
        // process lifecycle reaches RESUMED.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void background(ActivityController<Activity> activity) {
        activity.pause().stop();
        // ProcessLifecycleOwner delays its stop by 700 ms, so idling one second lets the process
        // reach CREATED before the next foreground.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The ad reports that reached the collector for the unit (logAdEvent sends the unit as currency and user). */
    private int reportsFor(String unitId, int expected) throws Exception {
        // Reports go out asynchronously, so this polls every 50 ms for up to 5 seconds and
        // recounts all bodies on each pass. On timeout it returns the lower count, and the
        // caller's assertion then fails.
        long end = System.currentTimeMillis() + 5000;
        int count = 0;
        while (count < expected && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            count = 0;
            for (String body : collector.bodies()) {
                // The quotes around the unit id keep "unit-1" from matching "unit-10".
                if (body.contains("\"currency\":\"" + unitId + "\"")) count++;
            }
        }
        return count;
    }

    @Test
    public void foregroundFetchesThenShowsAndDismissalFetchesAgain() throws Exception {
        AdmobAppOpenAdManager.getInstance().setup(app, unit("unit-1"));
        ActivityController<Activity> first = foreground();
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // The first foreground only starts the fetch, so nothing is shown yet.
        assertNull(AppOpenAd.showing());
        background(first);
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());

        ActivityController<Activity> second = foreground();
        // Coming back to the foreground with an ad loaded shows it.
        AppOpenAd shown = AppOpenAd.showing();
        assertNotNull(shown);
        shown.click();
        ShadowLooper.idleMainLooper();
        shown.close();
        ShadowLooper.idleMainLooper();
        assertNull(AppOpenAd.showing());
        background(second);

        foreground();
        AppOpenAd again = AppOpenAd.showing();
        assertNotNull(again);
        // After the close, a new ad was fetched, so the third foreground shows a different
        // instance.
        assertNotSame(shown, again);
        again.close();
        ShadowLooper.idleMainLooper();
        // Waits for up to three reports carrying unit-1 and expects exactly three.
        assertEquals(3, reportsFor("unit-1", 3));
    }

    @Test
    public void anAdThatFailsToShowIsReplacedByANewOne() throws Exception {
        AdmobAppOpenAdManager.getInstance().setup(app, unit("unit-3"));
        background(foreground());
        // Reads the private adInstance field, then its appOpenAd field, to see which ad is loaded
        // without showing it.
        java.lang.reflect.Field adInstance = AdmobAppOpenAdManager.class.getDeclaredField("adInstance");
        adInstance.setAccessible(true);
        Object manager = adInstance.get(AdmobAppOpenAdManager.getInstance());
        java.lang.reflect.Field appOpenAd = manager.getClass().getDeclaredField("appOpenAd");
        appOpenAd.setAccessible(true);
        Object loaded = appOpenAd.get(manager);
        assertNotNull(loaded);

        // the activity in front is finishing when the ad is to be shown
        ActivityController<Activity> finishing = Robolectric.buildActivity(Activity.class).create();
        finishing.get().finish();
        // Starting an activity that is already finishing brings the app to the foreground with no
        // activity fit to show the ad on.
        finishing.start();
        ShadowLooper.idleMainLooper();
        assertNull(AppOpenAd.showing());
        assertNotNull(appOpenAd.get(manager));
        // The failed show gives up the former ad and loads another in its place.
        assertNotSame(loaded, appOpenAd.get(manager));
        finishing.stop().destroy();
    }

    @Test
    public void blankUnitIdSetsNothingUp() {
        // ProcessLifecycleOwner's lifecycle is a LifecycleRegistry, whose observer count shows
        // whether setup registered anything.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int observers = process.getObserverCount();
        AdmobAppOpenAdManager.getInstance().setup(app, unit(""));
        assertEquals(observers, process.getObserverCount());
        background(foreground());
        foreground();
        assertNull(AppOpenAd.showing());
    }

    @Test
    public void setupAgainRecyclesTheFormerAd() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int observers = process.getObserverCount();
        AdmobAppOpenAdManager.getInstance().setup(app, unit("unit-1"));
        AdmobAppOpenAdManager.getInstance().setup(app, unit("unit-2"));
        // Two setups leave exactly one more observer than before, so the second setup drops the
        // first one's observer.
        assertEquals(observers + 1, process.getObserverCount());
    }
}
