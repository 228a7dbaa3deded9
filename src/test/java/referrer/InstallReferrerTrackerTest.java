/*
 * Tests the singleton InstallReferrerTracker against a referrer service bound through Robolectric,
 * whose binder returns a referrer and an install timestamp. setUp registers that service with the
 * package manager and resets the tracker's static and instance state, because the singleton keeps
 * both from one test to the next. The binder counts its calls and, for the first `lost` of them,
 * imitates the service's process dying. This lets the tests follow the tracker's reconnect path:
 * an immediate retry, a delayed retry once the count passes one hundred, and no retry once the
 * count reaches one hundred and twenty.
 */
package referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.prefs.AppState;
import app.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The Play Store's referrer service is a Binder on the client's AIDL interface, bound through Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTrackerTest {
    /**
     * The component is registered with the package manager and bound to the fake binder below, so
     * the tracker's bind reaches that binder.
     */
    private static final ComponentName PLAY = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
    private static final String REFERRER = "utm_source=test&utm_medium=cpc";

    private Application app;
    private final InstallReferrerTracker tracker = InstallReferrerTracker.getInstance();
    private final List<String> received = new ArrayList<>();
    private int calls;
    private int lost; // calls during which the Play Store's process dies
    /**
     * A non-zero begin timestamp makes the answer usable; referrerWithoutTimestampIsNotUsed sets
     * it to zero to get the opposite case.
     */
    private long installBegin = 1700000000L;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppState.setApplication(app);
        PackageInfo play = new PackageInfo();
        play.packageName = PLAY.getPackageName();
        play.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(play);
        // The service needs both an entry and an intent filter for the bind action, or the
        // tracker's bind intent would resolve to nothing.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(PLAY);
        shadowOf(app.getPackageManager()).addIntentFilterForService(PLAY,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        final ShadowApplication host = shadowOf(app);
        // With this set, onServiceConnected runs inside bindService, so connect() finishes its
        // whole exchange before it returns and the tests can assert at once without idling the
        // looper.
        host.setBindServiceCallsOnServiceConnectedDirectly(true);
        // Unbinding stays silent, so the only onServiceDisconnected a connection hears is the one
        // the binder raises below.
        host.setUnbindServiceCallsOnServiceDisconnected(false);
        host.setComponentNameAndServiceForBindService(PLAY, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) throws RemoteException {
                calls++;
                // With lost = 1, call 1 takes this branch and fails, and call 2 answers normally;
                // with lost = 0 every call answers.
                if (calls <= lost) {
                    List<ServiceConnection> bound = host.getBoundServiceConnections();
                    // The last bound connection is the tracker's current one: it is told of the
                    // loss first and then sees the call fail.
                    bound.get(bound.size() - 1).onServiceDisconnected(PLAY);
                    throw new DeadObjectException();
                }
                Bundle details = new Bundle();
                details.putString("install_referrer", REFERRER);
                details.putLong("install_begin_timestamp_seconds", installBegin);
                return details;
            }
        });
        // The retry count and the received flag are static, so a previous test's values would
        // otherwise change when and whether the tracker retries.
        InstallReferrerTracker.referrerReceived = false;
        InstallReferrerTracker.retryCount = 0;
        tracker.retryTask = null;
        // The listener records every referrer handed on, so the tests can count deliveries.
        tracker.setListener(received::add);
        AppUtils.setStringPref(app, "", "");
    }

    @Test
    public void connectStoresReportsAndHandsOnTheReferrer() {
        tracker.connect(app);
        assertEquals(List.of(REFERRER), received);
        assertEquals(REFERRER, tracker.getStoredReferrer());
        assertTrue(InstallReferrerTracker.referrerReceived);
        // Sending the stored referrer must not query the service again, so the call count stays at
        // 1.
        tracker.sendStoredReferrer();
        assertEquals(1, calls);
    }

    @Test
    public void referrerWithoutTimestampIsNotUsed() {
        // With a zero timestamp the answer is dropped: the listener gets nothing and nothing is
        // stored.
        installBegin = 0L;
        tracker.connect(app);
        assertEquals(0, received.size());
        assertEquals("", tracker.getStoredReferrer());
    }

    @Test
    public void lostServiceIsReconnectedAtOnce() {
        // The first call fails, the tracker reconnects without delay, and the second call
        // delivers; this gives retryCount 1 and calls 2.
        lost = 1;
        tracker.connect(app);
        assertEquals(1, InstallReferrerTracker.retryCount);
        assertEquals(2, calls);
        assertEquals(List.of(REFERRER), received);
    }

    @Test
    public void afterHundredRetriesReconnectWaitsThreeMinutes() {
        // Starting from 100, the failure raises the count to 101, and the reconnect is then
        // scheduled on the main looper 180 s later: it has not run at 179 s and has run by 180 s.
        InstallReferrerTracker.retryCount = 100;
        lost = 1;
        tracker.connect(app);
        assertEquals(101, InstallReferrerTracker.retryCount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertEquals(1, calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, calls);
        assertEquals(List.of(REFERRER), received);
    }

    @Test
    public void retriesStopAtHundredTwenty() {
        // The failure takes the count from 119 to 120, and no reconnect follows even after ten
        // minutes, so the service is called once and nothing is delivered.
        InstallReferrerTracker.retryCount = 119;
        lost = 1;
        tracker.connect(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(120, InstallReferrerTracker.retryCount);
        assertEquals(1, calls);
        assertEquals(0, received.size());
    }
}
