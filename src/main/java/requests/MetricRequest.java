/*
 * Reports a counted metric as an event of type "metric". toJson writes the caller's metric type
 * under "name", as other named events do, with the count beside it.
 */
package requests;

import org.json.JSONException;
import org.json.JSONObject;

/** A counted metric: its type and how many. */
public class MetricRequest extends EventCallback {
    private final String type;
    private final int count;

    public MetricRequest(String type, int count) {
        this.type = type;
        this.count = count;
    }

    @Override
    public String getType() {
        return "metric";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", type);
        json.put("count", count);
        return json;
    }
}
