/*
 * Sends a named map of values as an event. toJson rebuilds the map entry by entry into a fresh
 * JSON object under "data", so the caller's map is read only when toJson is called.
 */
package requests;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A named event with a map of values (none when the map is null). */
public class MapRequest extends EventCallback {
    private final String name;
    private final Map<String, Object> map;

    public MapRequest(String name, Map<String, Object> map) {
        this.name = name;
        this.map = map;
    }

    @Override
    public String getType() {
        return "map";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        JSONObject values = new JSONObject();
        // A null map still writes "data", as an empty object.
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // JSONObject.wrap turns each value, such as a nested map, list or array, into its
                // JSON form before it is stored.
                values.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
        }
        json.put("data", values);
        return json;
    }
}
