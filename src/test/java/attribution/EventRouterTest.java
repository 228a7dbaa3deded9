/*
 * Checks that EventRouter keeps the values its current delegate refuses and replays them to a
 * later delegate once ActivityTracker is initialized. The test is one ordered scenario on shared
 * singletons. First AppLog refuses a purchase list and a referrer. A Recorder then set as delegate
 * hears only an empty value before initialization, and both held values after it. Finally, a
 * referrer accepted afresh stops the older refused one from being replayed.
 */
package attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import app.analytics.ActivityTracker;
import app.analytics.AppLog;
import app.analytics.BaseEventTracker;
import app.analytics.EventRouter;

import com.appsflyer.PurchaseEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventRouterTest {

    /** The integrator's tracker: accepts and records each value. */
    static class Recorder extends BaseEventTracker {
        /**
         * Every value send receives, in arrival order, including the empty string delivered before
         * initialization.
         */
        final List<String> values = new ArrayList<>();

        @Override
        protected boolean send(String eventName, String value) {
            values.add(value);
            // Returning true accepts each value, so setReferrer returns true while this tracker is
            // the delegate.
            return true;
        }
    }

    @Test
    public void valuesTheDefaultTrackerRefusedAreReplayedToTheIntegratorsTracker() {
        EventRouter router = EventRouter.getInstance();
        router.setDelegate(new AppLog());
        // ActivityTracker.getInstance() returns shared state, so the flag is cleared to make the
        // first flush run before initialization.
        ActivityTracker.getInstance().initialized = false;
        PurchaseEntry purchase = new PurchaseEntry();
        purchase.a = "sku.gold";
        purchase.b = "42";
        // the default tracker only logs and refuses: the router keeps the values
        assertFalse(router.setPurchases(Collections.singletonList(purchase)));
        assertFalse(router.setReferrer("utm_source=test"));

        Recorder integrator = new Recorder();
        router.setDelegate(integrator);
        router.flushPending();
        // not initialized yet: only the error is logged, nothing is replayed
        assertEquals(Collections.singletonList(""), integrator.values);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initializing the tracker with the Recorder is what lets the next flush replay the held
        // values.
        ActivityTracker.getInstance().init(activity, integrator, new FrameLayout(activity));
        router.flushPending();
        // The purchase list arrives as a JSON array holding one object with the entry's two
        // fields.
        assertTrue(integrator.values.contains("[{\"a\":\"sku.gold\",\"b\":\"42\"}]"));
        assertTrue(integrator.values.contains("utm_source=test"));

        // a value refused once and then taken anew is not replayed over the newer one
        router.setDelegate(new AppLog());
        router.setReferrer("utm_source=old");
        router.setDelegate(integrator);
        // The newer referrer is accepted directly, so the flush below must not bring back the
        // older refused one.
        assertTrue(router.setReferrer("utm_source=new"));
        router.flushPending();
        assertFalse(integrator.values.contains("utm_source=old"));
    }
}
