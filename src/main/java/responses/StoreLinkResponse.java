package responses;

import app.model.Envelope;

/** The server's answer to the stored purchase: timestamp is the error code, label the message. */
public class StoreLinkResponse extends Envelope<Object> {
}
