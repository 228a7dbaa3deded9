package app.request;

import app.model.Envelope;
import codec.StringDecoder;

/** Hands a purchase no campaign covers to the server, four of its fields; label is the route. */
public class FeatureFlags extends Envelope<FeatureFlags.Body> {

    public FeatureFlags() {
        label = StringDecoder.decode(new byte[]{}, "");
        // The body is made here, so payload is never null on a new request; its fields start null.
        payload = new Body();
    }

    public static class Body {
        public String name;
        public String value;
        public String detail;
        public String extra;
    }
}
