package responses;

import app.model.Envelope;

/** The server's answer to the handed-on purchase: timestamp is the error code, label the message. */
public class HandleLinkResponse extends Envelope<Object> {
}
