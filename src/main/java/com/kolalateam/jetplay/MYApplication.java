/*
 * Starts the SDK when the process starts and forwards each activity's lifecycle events to the
 * SDK's ActivityTracker. Analytics is set up with init and then start, both before the callbacks
 * are registered. From then on, every activity created in the process reports its create, start,
 * resume, pause, stop and destroy to ActivityTracker.
 */
package com.kolalateam.jetplay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import analytics.Analytics;
import app.analytics.ActivityTracker;
import app.analytics2.AppContext;

/**
 * The game's application: starts the SDK and hands every activity's lifecycle to its ActivityTracker.
 */
public class MYApplication extends Application {
    /** The application, from the SDK's one holder of it. */
    public static Context getAppContext() {
        return AppContext.getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init runs before start on the same instance; the two calls keep this order.
        Analytics.getInstance().init(this);
        Analytics.getInstance().start(this);
        // Registered after the SDK has started, so the tracker only ever sees activities created
        // after that point.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.getInstance().onActivityCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityTracker.getInstance().onActivityStarted2(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityTracker.getInstance().onActivityResumed2(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityTracker.getInstance().onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityTracker.getInstance().onActivityStopped(activity);
            }

            // Saved instance state is not forwarded; the tracker gets no callback for it.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The destroy event goes to the tracker's onActivityDestroyed2 variant, like the
                // start and resume events.
                ActivityTracker.getInstance().onActivityDestroyed2(activity);
            }
        });
    }
}
