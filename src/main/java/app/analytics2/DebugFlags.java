package app.analytics2;

/** Switches the SDK's own log on (AnalyticsSdk.setDebugMode). */
public class DebugFlags {
    /**
     * Off until debug mode is set; AppLog reads it on every call.
     */
    public static boolean debugEnabled = false;
}
