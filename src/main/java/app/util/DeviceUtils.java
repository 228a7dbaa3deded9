package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appsflyer.SdkState;

import java.util.UUID;

import app.prefs.Prefs;

public class DeviceUtils {
    private static final String INSTALL_ID_KEY = "install_identifier";

    /** A random id made on first use and kept for the install's life. */
    public static synchronized String getInstallIdentifier() {
        // Synchronized so that two first calls cannot each make and store a different id.
        Context context = SdkState.getContext();
        String id = Prefs.getString(context, INSTALL_ID_KEY, "");
        // An empty stored value counts as missing, and clearing the prefs yields a new id.
        if (id == null || id.isEmpty()) {
            // With the hyphens dropped, the id is 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            Prefs.putString(context, INSTALL_ID_KEY, id);
        }
        return id;
    }

    /** A host suffix is one or more letters, digits or hyphens. */
    public static boolean isValidSuffix(String suffix) {
        // An empty string fails because + needs at least one character; "eu-1" passes, but "a.b"
        // fails on the dot.
        return suffix != null && suffix.matches("[A-Za-z0-9-]+");
    }

    private static NetworkInfo activeNetwork(Context context) {
        // A null context reads as no network: not available, and type -1.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The active network's ConnectivityManager type, or -1 when there is none. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }
}
