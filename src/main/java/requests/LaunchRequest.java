package requests;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's launch: carries the time it was made. */
public class LaunchRequest extends EventCallback {
    @Override
    public String getType() {
        return "launch";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // This is the build time from EventCallback in epoch milliseconds, not the time of
        // sending.
        json.put("time", getCreatedAt());
        return json;
    }
}
