/*
 * Drives automatic re-login: it subscribes to network, login-state, connection-check and idle
 * events and, when conditions allow, calls LoginManager.relogin. Timers run on a main-looper
 * Handler. A disconnect posts checkConnectionTask with growing delays, while scheduleDelay sets a
 * pause during which every relogin path returns early. register subscribes and snapshots network
 * state; reset clears the backoff after a login or a network change.
 */
package app.reconnect;

import android.os.Handler;
import android.os.Looper;

import com.appsflyer.SdkState;

import events.Event;
import events.EventBus;
import events.EventObserver;
import features.FeatureFlags;
import app.analytics2.AnalyticsSdk;
import app.util.DeviceUtils;

public class ReconnectManager implements EventObserver {
    private static ReconnectManager instance;

    /**
     * Last known network availability and type, compared in onNetworkChanged to detect a change.
     */
    private boolean networkAvailable;
    private int lastNetworkType;
    Runnable checkConnectionTask = new Runnable() {
        @Override
        public void run() {
            tryRelogin();
        }
    };
    /**
     * Ends a scheduleDelay pause. pendingDelay is cleared first so that tryRelogin's delay check
     * passes, then the backoff is reset.
     */
    Runnable delayedReloginTask = new Runnable() {
        @Override
        public void run() {
            pendingDelay = 0;
            reset();
            tryRelogin();
        }
    };
    /**
     * Seconds of the current pause; any nonzero value blocks scheduleReconnect and tryRelogin.
     */
    private int pendingDelay;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean retryScheduled = false;
    private int attempts = 0;
    private int backoffSeconds = 1;

    public ReconnectManager() {
    }

    private void recheckConnection() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            tryRelogin();
        }
    }

    public static ReconnectManager getInstance() {
        if (instance == null) {
            instance = new ReconnectManager();
        }
        return instance;
    }

    private void scheduleReconnect() {
        if (this.isDelayActive()) {
            return;
        }
        LoginManager.State state = LoginManager.getInstance().getState();
        // Only DISCONNECTED, or a state not listed, schedules a check; connected and in-progress
        // states do nothing.
        switch (state) {
            case LOGGED_IN:
                break;
            case CONNECTING:
                break;
            case LOGGING_IN:
                break;
            case DISCONNECTED:
            default: {
                // Exponential backoff, capped at 60 seconds
                ++attempts;
                // Successive disconnects wait 1, 2, 4, 8, 16 and 32 seconds; the seventh would be
                // 64 and is clamped to 60.
                if (attempts > 1) {
                    backoffSeconds *= 2;
                    if (backoffSeconds > 60) {
                        backoffSeconds = 60;
                    }
                }
                // Removing first keeps at most one check pending, so a new disconnect restarts the
                // timer instead of stacking another.
                handler.removeCallbacks(checkConnectionTask);
                handler.postDelayed(checkConnectionTask, backoffSeconds * 1000);
            }
        }
    }

    /**
     * Returns without rescheduling during a pause, in background or with no network, so a later
     * event must start it again.
     */
    private void tryRelogin() {
        if (this.isDelayActive()) {
            return;
        }
        if (!SdkState.foreground) {
            return;
        }
        if (!DeviceUtils.isNetworkAvailable(SdkState.getContext())) {
            return;
        }
        // The pending backoff check is cancelled because a relogin is being attempted now.
        handler.removeCallbacks(checkConnectionTask);
        LoginManager.getInstance().relogin();
    }

    boolean isDelayActive() {
        return pendingDelay != 0;
    }

    public void register() {
        EventBus.getInstance().subscribe(this, Event.NETWORK_CHANGED);
        EventBus.getInstance().subscribe(this, Event.LOGIN_STATE_CHANGED);
        EventBus.getInstance().subscribe(this, Event.CONNECTION_CHECK);
        EventBus.getInstance().subscribe(this, Event.IDLE);
        this.networkAvailable = DeviceUtils.isNetworkAvailable(SdkState.getContext());
        // Snapshot taken here so that the first network event compares against real values.
        this.lastNetworkType = DeviceUtils.getNetworkType(SdkState.getContext());
        this.reset();
    }

    public void onResume() {
        if (networkAvailable) {
            reset();
            tryRelogin();
        }
    }

    public void reset() {
        handler.removeCallbacks(checkConnectionTask);
        retryScheduled = false;
        attempts = 0;
        backoffSeconds = 1;
    }

    @Override
    public void onEvent(Event event, Object data) {
        switch (event) {
            case LOGIN_STATE_CHANGED:
                // The casts assume the payload types these events are posted with.
                handleState((LoginManager.State) data);
                break;
            case NETWORK_CHANGED:
                onNetworkChanged((Boolean) data);
                break;
            case CONNECTION_CHECK:
                recheckConnection();
                break;
            case IDLE:
                onIdle();
                break;
            default:
                break;
        }
    }

    private void onIdle() {
    }

    private void handleState(LoginManager.State state) {
        switch (state) {
            case LOGGED_IN:
                reset();
                // A login also ends any pause, but a posted delayedReloginTask is not removed and
                // still runs.
                pendingDelay = 0;
                break;
            case DISCONNECTED:
                // In debug mode, analytics tracking is turned off on disconnect.
                if (FeatureFlags.getInstance().isDebug()) {
                    AnalyticsSdk.setTrackingEnabled(false);
                }
                scheduleReconnect();
                break;
            default:
                break;
        }
    }

    private void onNetworkChanged(boolean enabled) {
        int currentType = DeviceUtils.getNetworkType(SdkState.getContext());
        boolean changed = enabled != networkAvailable;

        // Relogs only when the network is up and either availability flipped, the network type
        // changed or LoginManager requires a relogin; staying online while the type changes also
        // triggers it.
        if (enabled && (changed || currentType != lastNetworkType || LoginManager.getInstance().isReloginRequired())) {
            reset();
            tryRelogin();
        }

        // Cached after the check, so each comparison uses the values from the previous event.
        networkAvailable = enabled;
        lastNetworkType = DeviceUtils.getNetworkType(SdkState.getContext());
    }

    public void scheduleDelay(int delaySeconds) {
        // Replaces any earlier pause instead of extending it; with 0 no pause is active and the
        // task runs on the next loop.
        pendingDelay = delaySeconds;
        handler.removeCallbacks(delayedReloginTask);
        handler.postDelayed(delayedReloginTask, pendingDelay * 1000);
    }
}
