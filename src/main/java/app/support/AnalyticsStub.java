/*
 * Offers a static analytics interface whose methods all have empty bodies. Every call accepts its
 * arguments and returns at once, with no effect. Nothing is sent or stored, and no state is kept
 * between calls.
 */
package app.support;

import android.app.Application;

public class AnalyticsStub {

    /**
     * The application, key and channel are ignored, and null values are accepted.
     */
    public static void initialize(Application application, String appKey, String channel) {
        // no-op
    }

    public static void initialize() {
        // no-op
    }

    public static void start() {
        // no-op
    }

    public static void stop() {
        // no-op
    }

    public static void reset() {
        // no-op
    }

    public static void trackPage(String pageName) {
        // no-op
    }

    public static void trackError(String message) {
        // no-op
    }

    public static void trackEvent(String eventName) {
        // no-op
    }

    public static void trackStart(String eventName) {
        // no-op
    }

    public static void trackEnd(String eventName) {
        // no-op
    }

    public static void onResume() {
        // no-op
    }

    public static void trackValue(String value) {
        // no-op
    }

    public static void flush() {
        // no-op
    }

    public static void refresh() {
        // no-op
    }

    public static void sync() {
        // no-op
    }

    public static void shutdown() {
        // no-op
    }
}
