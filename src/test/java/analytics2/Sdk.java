package analytics2;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import app.analytics2.AnalyticsSdk;
import app.analytics2.AppContext;
import app.lifecycle.SessionTracker;
import app.prefs.Prefs;

/** Test setup: Robolectric keeps static state between tests, so each test starts the SDK afresh. */
final class Sdk {
    private Sdk() {
    }

    /**
     * Also clears the static prefs field of Prefs, which forgetSdk keeps, so a test's first start
     * reads nothing cached.
     */
    static void forgetStart() throws Exception {
        forgetSdk();
        set(Prefs.class, "prefs", null);
    }

    /** As at the app's next start: the SDK not started, what it stored kept. */
    static void forgetSdk() throws Exception {
        set(AnalyticsSdk.class, "sdkImpl", null);
        set(SessionTracker.class, "initialized", false);
    }

    /** Waits until the SDK's background handler has run what was posted to it. */
    static void idleWorker() {
        // Runs only tasks already due on the handler's looper. Delayed tasks stay queued.
        shadowOf(AppContext.getHandler().getLooper()).idle();
    }

    /**
     * Static fields only, because the value is set with a null receiver.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
