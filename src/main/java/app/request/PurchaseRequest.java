package app.request;

import app.model.Envelope;
import codec.StringDecoder;

/** Stores a purchase with the server: its JSON, signature and the app's package; label is the route. */
public class PurchaseRequest extends Envelope<PurchaseRequest.Body> {

    public PurchaseRequest() {
        label = StringDecoder.decode(new byte[]{}, "");
        // payload starts as an empty Body; its three fields are null until set.
        payload = new Body();
    }

    public static class Body {
        public String data;
        public String signature;
        public String packageName;
    }
}
