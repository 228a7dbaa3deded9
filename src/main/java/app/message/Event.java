package app.message;

/**
 * A server answer on the new path: the route it answers (name) and its JSON (data).
 */
public class Event {
    public String name;
    /**
     * The JSON as text, not parsed.
     */
    public String data;

    public Event(String name, String data) {
        this.name = name;
        this.data = data;
    }
}
