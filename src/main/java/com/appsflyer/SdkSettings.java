package com.appsflyer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's switches, read from the app's settings (sdk.properties on the classpath; a system property of the
 * same name overrides one).
 */
public class SdkSettings {
    private static Properties settings;

    public static synchronized String setting(String key, String defaultValue) {
        // Loaded once, on the first call. A missing file leaves only defaults, and a read error
        // keeps whatever was loaded so far.
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = SdkSettings.class.getClassLoader().getResourceAsStream("sdk.properties")) {
                if (in != null) settings.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Precedence: system property first, then sdk.properties, then defaultValue.
        return System.getProperty(key, settings.getProperty(key, defaultValue));
    }

    private static boolean on(String key) {
        // Only "true", in any case, turns a switch on; a missing or other value means off.
        return Boolean.parseBoolean(setting(key, "false"));
    }

    /** The remote config may rebuild the ad placements. */
    public static boolean remoteAdConfig() {
        return on("ads.remoteConfig");
    }

    /** The new SDK path rather than the legacy one. */
    public static boolean newSdkPath() {
        return on("sdk.new");
    }

    /** The server's debug flag, sent with each endpoint. */
    public static boolean serverDebug() {
        return on("server.debug");
    }

    /** The network optimiser follows the activities. */
    public static boolean netOptEnabled() {
        return on("netopt.enabled");
    }
}
