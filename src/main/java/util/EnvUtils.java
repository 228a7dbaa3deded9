package util;

import android.content.Context;

import app.prefs.Prefs;

public class EnvUtils {

    /** A debuggable build talks to the alternate (test) endpoint. */
    public static boolean useAlternateEndpoint(Context context) {
        // A null context selects the normal endpoint and never throws.
        return context != null && Prefs.isDebuggable(context);
    }
}
