/*
 * Holds process-wide static state: the Application, a string parameter map and a set of known
 * keys, each reached through static accessors.
 */
package app.prefs;

import android.app.Application;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import codec.StringDecoder;

public class AppState {
    private static Application application;
    private static Map<String, String> params = new HashMap<>();
    private static Set<String> knownKeys = new HashSet<>();

    /**
     * Removes every occurrence of one decoded string from input; a null input throws
     * NullPointerException.
     */
    public static String stripDecodedValue(String input){
        return input.replace(StringDecoder.buildStringWithKey(new byte[]{}, ""), "");
    }

    /**
     * Returns the live map itself, so changes made by a caller are seen by every other reader.
     */
    public static Map<String, String> getParams() {
        return params;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        AppState.application = application;
    }

    /**
     * A null map is ignored and the current one is kept; otherwise the given map replaces it by
     * reference.
     */
    public static void setParams(Map<String, String> params) {
        if(params != null){
            AppState.params = params;
        }
    }

    public static Set<String> getKnownKeys() {
        return knownKeys;
    }

}
