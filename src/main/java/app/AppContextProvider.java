/*
 * Gives the ad code the application context, the main handler and the activity in front. Every
 * getter first calls watch, which registers lifecycle callbacks once for each Application that
 * AppContext returns. Those callbacks replace the remembered activity when one is created or
 * resumed, and clear it when that activity is destroyed. The activity is held weakly, so a
 * finished activity can still be collected.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;

import app.analytics2.AppContext;

/**
 * The ads' view of the application holder (app.analytics2.AppContext) and of the activity in front, which it
 * follows through the application's activity callbacks from the first time it is used.
 */
public class AppContextProvider {
    /**
     * Starts empty, so getCurrentActivity returns null until an activity has been seen or set.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * The Application already registered, so repeated calls don't add the callbacks twice.
     */
    private static Application watched;

    public static Context getContext() {
        watch();
        return AppContext.getAppContext();
    }

    public static Handler getMainHandler() {
        watch();
        return AppContext.getMainHandler();
    }

    public static Activity getCurrentActivity() {
        watch();
        return currentActivity.get();
    }

    /** Remembers the activity the ads were set up with, before the callbacks have seen it. */
    public static void setCurrentActivity(Activity activity) {
        watch();
        currentActivity = new WeakReference<>(activity);
    }

    private static synchronized void watch() {
        Application application = AppContext.get();
        // With no application yet, nothing is registered and the next call tries again.
        if (application == null || application == watched) {
            return;
        }
        watched = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the remembered one; a newer activity
                // that has already resumed stays.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }
}
