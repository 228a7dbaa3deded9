/*
 * Sends a named JSON object as an event. toJson copies the object by reparsing its text, so later
 * changes to the caller's object do not reach the written request.
 */
package requests;

import org.json.JSONException;
import org.json.JSONObject;

/** A named event with a JSON object (none when it is null). */
public class JsonRequest extends EventCallback {
    private final String name;
    private final JSONObject json;

    public JsonRequest(String name, JSONObject json) {
        this.name = name;
        this.json = json;
    }

    @Override
    public String getType() {
        return "json";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject out = new JSONObject();
        out.put("name", name);
        // A null object becomes an empty object under "data", not a JSON null.
        out.put("data", json == null ? new JSONObject() : new JSONObject(json.toString()));
        return out;
    }
}
