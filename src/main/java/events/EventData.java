package events;

/** An event's name and the product (sku) it is about. */
public class EventData {
    /**
     * Both fields start null and are set independently.
     */
    public String name;
    public String sku;
}
