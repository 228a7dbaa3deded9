package app.request;

import app.model.Envelope;
import codec.StringDecoder;

/** Reports an id to the server once (ConversionSync.markIdSent); label is the route it goes to. */
public class SourceRequest extends Envelope<SourceRequest.Body> {

    /**
     * payload starts as a new Body with id null; label is set here, the same for every instance.
     */
    public SourceRequest() {
        label = StringDecoder.decode(new byte[]{}, "");
        payload = new Body();
    }

    public static class Body {
        public String id;
    }
}
