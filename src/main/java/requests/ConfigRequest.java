package requests;

import app.model.RequestPayload;

import java.util.List;

/** Asks the server for the attribution config under the given keys. */
public class ConfigRequest extends RequestPayload {
    /**
     * The keys go out as given, and nothing here refuses a null or empty list.
     */
    public List<String> keys;
}
