package requests;

import app.model.RequestPayload;

/** Reports the config product (by its id) that a link was made for. */
public class LinkRequest extends RequestPayload {
    /**
     * The id of a ConfigResponse product, sent as given and not checked.
     */
    public long id;
}
