package requests;

import org.json.JSONException;
import org.json.JSONObject;

/** One event handed to the SDK's sink: it carries what it was built with and writes it out when sent. */
public abstract class EventCallback {
    /**
     * Set once when the object is built, so it records when the event was made, not when it was
     * sent.
     */
    private final long createdAt = System.currentTimeMillis();

    /** What kind of request this is, sent with it. */
    public abstract String getType();

    /** When the request was made. */
    public long getCreatedAt() {
        return createdAt;
    }

    /** What the request was built with, as JSON. */
    public abstract JSONObject toJson() throws JSONException;
}
