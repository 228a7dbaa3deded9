/*
 * Carries an event name and text value to the event sink. toJson writes them under "name" and
 * "data"; subclasses change only the type string sent with the event.
 */
package requests;

import org.json.JSONException;
import org.json.JSONObject;

/** A named event with a text value. */
public class EventRequest extends EventCallback {
    private final String name;
    private final String data;

    public EventRequest(String name, String data) {
        this.name = name;
        this.data = data;
    }

    @Override
    public String getType() {
        return "event";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("data", data);
        return json;
    }
}
