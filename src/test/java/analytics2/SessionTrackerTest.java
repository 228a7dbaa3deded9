package analytics2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.analytics2.AnalyticsSdk;
import collector.EventCollector;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the parts alone, without the app's start
public class SessionTrackerTest {
    private EventCollector collector;

    @Before
    public void startSdk() throws Exception {
        Sdk.forgetStart();
        collector = EventCollector.start();
        // the address by setting: an activity's pause stores a time under the same (empty) key as the address
        System.setProperty("analytics.endpoint", collector.url());
        // The property is set before init, so init reads this test's collector address.
        AnalyticsSdk.init((Application) RuntimeEnvironment.getApplication(), "key-s");
    }

    @After
    public void stopCollector() {
        System.clearProperty("analytics.endpoint");
        collector.stop();
    }

    /** Total milliseconds and count of the timed session events the listener recorded. */
    private long[] timed() {
        long total = 0;
        long count = 0;
        Map<String, ?> all = RuntimeEnvironment.getApplication()
                .getSharedPreferences("analytics2_events", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Casts follow the stored types, Long for times and Integer for counts. Any other type
            // throws ClassCastException.
            if (entry.getKey().startsWith("time:")) total += (Long) entry.getValue();
            if (entry.getKey().startsWith("timeCount:")) count += (Integer) entry.getValue();
        }
        return new long[]{total, count};
    }

    @Test
    public void activityLifecycleProducesTimedSessionEvents() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start().resume();
        AnalyticsSdk.trackEvent("before_pause", "1");
        Sdk.idleWorker();
        // Events are held until the app goes to the background.
        assertEquals(0, collector.bodies().size());

        // Moves the main looper's clock 5 s, which is the interval the pause records.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.pause();
        // the interval since the session began
        assertEquals(5000, timed()[0]);
        assertEquals(1, timed()[1]);
        // another activity of the app comes to the front: the app is not in the background, the sink keeps its events
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).create().start().resume();
        // Stopped after the next activity resumed, so at no point was there no started activity.
        activity.stop();
        Sdk.idleWorker();
        assertEquals(0, collector.bodies().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next.pause().stop();
        // its 3 s, then the last activity stopped: the whole session, 8 s, and the background sends what was held
        assertEquals(5000 + 3000 + 8000, timed()[0]);
        assertEquals(3, timed()[1]);
        List<String> bodies = collector.awaitBodies(1, 5000);
        assertEquals("before_pause", new JSONObject(bodies.get(0)).getJSONObject("data").getString("name"));
    }

    @Test
    public void anActivityInFrontIsReportedEveryThirtySeconds() {
        Robolectric.buildActivity(Activity.class).create().start().resume();
        // 31 s covers one 30 s report and not a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(30000, timed()[0]);
        assertEquals(1, timed()[1]);
    }
}
