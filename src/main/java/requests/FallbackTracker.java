package requests;

import app.model.RequestPayload;

/** Hands a purchase the config does not cover to the server as it came. */
public class FallbackTracker extends RequestPayload {
    public Entry entry;

    /**
     * The purchase goes out unparsed under payload, exactly as it came.
     */
    public static class Entry {
        public String payload;
    }
}
