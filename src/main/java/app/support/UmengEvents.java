/*
 * Holds ad event name constants for video, interstitial and banner ads, each group with a show and
 * click event. The two logging helpers write each call at info level under a tag marked deprecated
 * instead of reporting an event. getJsonString reads one string field and returns "" on null input
 * or when the lookup fails.
 */
package app.support;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class UmengEvents {

    public static final String VIDEO_SHOW_EVENT = "AD_Video_show";
    public static final String VIDEO_CLICK_EVENT = "AD_Video_click";
    public static final String VIDEO_FAIL_EVENT = "AD_Video_fail";
    public static final String VIDEO_OVER_EVENT = "AD_Video_over";
    public static final String VIDEO_UNUSED = "";

    public static final String INTERS_SHOW_EVENT = "AD_Inters_show";
    public static final String INTERS_CLICK_EVENT = "AD_Inters_click";
    public static final String INTERS_FAIL_EVENT = "AD_Inters_fail";
    public static final String INTERS_UNUSED = "";

    public static final String BANNER_SHOW_EVENT = "AD_Banner_show";
    public static final String BANNER_CLICK_EVENT = "AD_Banner_click";
    public static final String BANNER_UNUSED = "";


    public static void logDeprecatedEvent(String page, String event) {
        // The page and event are joined with no separator, so "Home" and "AD_Video_show" give
        // "HomeAD_Video_show"; a null argument appears as "null".
        AppLog.info("[已废弃]UmengOnEvent", "" + page + event);
    }

    public static void logDeprecatedEventMap(String page, Map<String, Object> map) {
        AppLog.info("[已废弃]UmengOnEvent", "" + page + map);
    }

    public static String lastEvent;

    private static String getJsonString(JSONObject baseObj, String eventType) {
        if (baseObj == null || eventType == null) {
            return "";
        }
        String event = "";
        try {
            // getString throws when the key is missing; the exception is caught and "" is
            // returned.
            event = baseObj.getString(eventType);
        } catch (Exception e) {
            AppLog.error("JSON", "" + e.getStackTrace());
        }

        return event;
    }

    static public void init(Context context, final String baseUrl) {
    }

}
