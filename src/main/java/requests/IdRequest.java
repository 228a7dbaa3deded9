package requests;

import app.model.RequestPayload;

/** Reports a numeric id to the server. */
public class IdRequest extends RequestPayload {
    /**
     * The id is sent as given, and zero or a negative value is not refused here.
     */
    public long id;
}
