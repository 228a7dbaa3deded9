package requests;

import app.model.RequestPayload;

/** Stores a purchase with the server: the purchase JSON, its signature and the app's package. */
public class AppLog extends RequestPayload {
    /**
     * The stored purchase travels nested under this field, and nothing here fills or checks it.
     */
    public Entry entry;

    /**
     * Each field holds the string it was given, and none is checked here.
     */
    public static class Entry {
        public String json;
        public String extra;
        public String packageName;
    }
}
