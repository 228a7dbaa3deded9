package app.util;

import android.content.Context;

import codec.StringDecoder;

public class ConfigStore {

    /** The app's own store page: the store's link prefix followed by the package name. */
    public static String getDefaultLink(Context context) {
        // Built anew on each call, with the running package name appended unchanged.
        return StringDecoder.decode(new byte[]{}, "") + context.getPackageName();
    }
}
