/*
 * Wraps one lazily opened SharedPreferences file with typed getters and setters, and adds helpers
 * that put values into a JSONObject. Each preference getter returns the caller's default and each
 * setter does nothing when the Context is null. The first non-null Context opens the file, and
 * later calls reuse that instance whatever Context they pass.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import org.json.JSONException;
import org.json.JSONObject;

import codec.StringDecoder;

/**
 * Suppressed because every setter uses commit instead of apply, so each write blocks the calling
 * thread until it is stored.
 */
@SuppressLint("ApplySharedPref")
public class Prefs {
	/**
	 * Set once by getPrefs and reused for the rest of the process.
	 */
	private static SharedPreferences prefs;

	public static void putBoolean(Context context, String key, boolean value){
        if(context == null) return;
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

    /**
     * Synchronized so that threads racing while prefs is null open the file only once; the file
     * name is the package name plus a decoded suffix.
     */
    private static synchronized SharedPreferences getPrefs(Context context){
        if(prefs == null){
            prefs = context.getSharedPreferences(context.getPackageName() + StringDecoder.buildStringWithKey(new byte[]{}, ""), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static int getInt(Context context, String key, int defaultValue){
        if(context == null) return defaultValue;
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static float getFloat(Context context, String key, float defaultValue){
        if(context == null) return defaultValue;
        return getPrefs(context).getFloat(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue){
        if(context == null) return defaultValue;
        return getPrefs(context).getLong(key, defaultValue);
    }

	public static void putInt(Context context, String key, int value){
        if(context == null) return;
		getPrefs(context).edit().putInt(key, value).commit();
	}

    public static String getString(Context context, String key, String defaultValue){
        if(context == null) return defaultValue;
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value){
        if(context == null) return;
        getPrefs(context).edit().putFloat(key, value).commit();
    }

    /**
     * When a Context is given, defaultValue is unboxed for the lookup, so it must not be null
     * then.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defaultValue){
        if(context == null) return defaultValue;
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value){
        if(context == null) return;
        getPrefs(context).edit().putLong(key, value).commit();
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit in the application flags; unlike the preference methods,
     * context is used without a null check.
     */
    public static boolean isDebuggable(Context context){
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

	public static void putString(Context context, String key, String value){
	    if(context == null) return;

		getPrefs(context).edit().putString(key, value).commit();
	}

    /**
     * Each putJson helper catches JSONException from put and only prints its stack trace, so the
     * caller gets no signal of the failure.
     */
    public static void putJsonObject(JSONObject jsonObject, String key, Object value){
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonString(JSONObject jsonObject, String key, String value){
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonBoolean(JSONObject jsonObject, String key, boolean value){
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonLong(JSONObject jsonObject, String key, long value){
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonInt(JSONObject jsonObject, String key, int value){
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSONObject.put throws JSONException for NaN or infinite doubles, which is caught and printed
     * here.
     */
    public static void putJsonDouble(JSONObject jsonObject, String key, double value){
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
