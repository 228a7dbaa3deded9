package requests;

/** A custom event (name and its value). */
public class CustomRequest extends EventRequest {
    public CustomRequest(String name, String data) {
        super(name, data);
    }

    /**
     * Name and data are written exactly as EventRequest writes them, and only this type differs.
     */
    @Override
    public String getType() {
        return "custom";
    }
}
