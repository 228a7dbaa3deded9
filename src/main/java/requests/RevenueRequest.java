package requests;

/** A revenue event (name and its value). */
public class RevenueRequest extends EventRequest {
    public RevenueRequest(String name, String data) {
        super(name, data);
    }

    /**
     * The payload is the same as EventRequest's, and only the type sent with it differs.
     */
    @Override
    public String getType() {
        return "revenue";
    }
}
