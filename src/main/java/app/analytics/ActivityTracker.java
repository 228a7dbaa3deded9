/*
 * Keeps one shared record of the host activity and lifecycle flags, and fans activity lifecycle
 * callbacks out to the Analytics singleton and, whenever SdkSettings.netOptEnabled() returns true,
 * to NetOptCtrl. init must run first: it installs the caller's EventTracker as the EventRouter
 * delegate, stores the activity, sets initialized (which EventRouter.flushPending checks before
 * replaying anything) and attaches the overlay with the splash view. The lifecycle methods also
 * flip SdkState.foreground and the stopped flag. The first resume shows the overlay over the
 * activity's content view.
 */
package app.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.SdkState;
import com.appsflyer.SdkSettings;
import com.appsflyer.netopt.netopt.NetOptCtrl;

import analytics.Analytics;

/**
 * Handles app activity life cycle events and routes them to the analytics and network components
 *
 */
public class ActivityTracker {
    /**
     * Eagerly created singleton; the private constructor makes getInstance the only way to reach
     * it, so the fields below are process-wide state.
     */
    private static ActivityTracker instance = new ActivityTracker();
    public Activity activity = null;
    /**
     * Set by init and read by EventRouter.flushPending, which only logs an error and returns while
     * this is false.
     */
    public boolean initialized = false;
    /**
     * Guards the one-time overlay display in onActivityResumed2; it becomes true after the first
     * attempt even if showing the overlay threw.
     */
    private boolean sdkStarted = false;
    /**
     * Set true by onActivityStopped and cleared again by onActivityStarted2.
     */
    public boolean stopped = false;
    public int resultCode = 0;
    public String token = "";

    public interface EventSender {
        void send(String name, String value);
    }

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void setResult(int resultCode, String message, String token) {
        this.resultCode = resultCode;
        this.token = token;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Pausing, not stopping, is what clears the foreground flag and reaches Analytics as onStop.
     */
    public void onActivityPaused(@NonNull Activity activity) {
        SdkState.foreground = false;
        Analytics.getInstance().onStop(activity);
    }

    public void onActivityResumed2(@NonNull Activity activity) {
        SdkState.foreground = true;
        codec.StringDecoder.decode(new byte[]{}, "");
        String SimpleNameLabel = codec.StringDecoder.decode(new byte[]{}, "") + activity.getClass().getSimpleName();
        // First resume only: the overlay is shown over android.R.id.content, and any exception is
        // printed and swallowed so Analytics and NetOptCtrl still get the resume.
        if (!sdkStarted) {
            try {
                overlay.OverlayManager.getInstance().show(activity, (ViewGroup) (activity.getWindow().getDecorView().findViewById(android.R.id.content)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            sdkStarted = true;
        }
        Analytics.getInstance().onResume(activity);
        // The setting is checked on every callback, so toggling it takes effect on the next
        // lifecycle event.
        if (SdkSettings.netOptEnabled())
            NetOptCtrl.getInstance().onActivityResumed(activity);


    }

    public void onActivityStarted2(@NonNull Activity activity) {
        stopped = false;
        if (SdkSettings.netOptEnabled())
            NetOptCtrl.getInstance().onActivityStarted(activity);
    }

    public String getToken() {
        return token;
    }

    /**
     * Replaces EventRouter's default AppLog delegate with eventTracker, so events logged before
     * this call went to AppLog; setting initialized here is what later lets flushPending replay
     * stored values.
     */
    public void init(final Activity activity, EventTracker eventTracker, ViewGroup splashView) {
        EventRouter.getInstance().setDelegate(eventTracker);
        this.activity = activity;
        this.initialized = true;
        overlay.OverlayManager.getInstance()
                .attach(activity, splashView);
    }

    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        Analytics.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    public void onActivityDestroyed2(@NonNull Activity activity) {
        Analytics.getInstance().onActivityStarted(activity);
        if (SdkSettings.netOptEnabled())
            NetOptCtrl.getInstance().onActivityDestroyed(activity);
    }

    public void onActivityResult2(
            @NonNull Activity activity, int requestCode, int resultCode1, Intent data
    ) {
        if (SdkSettings.netOptEnabled())
            NetOptCtrl.getInstance().onActivityResult(activity, requestCode, resultCode1, data);
    }

    public void onActivityStopped(@NonNull Activity activity) {
        stopped = true;
    }
}
