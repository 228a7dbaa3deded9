package core;

import android.content.Context;

import app.analytics2.AppContext;

/** The ads' view of the application holder (app.analytics2.AppContext, kept in app.prefs.AppState). */
public class Platform {

    public static Context getContext() {
        return AppContext.getAppContext();
    }

    /**
     * True once the application holder holds a value.
     */
    public static boolean isInitialized() {
        return AppContext.get() != null;
    }
}
