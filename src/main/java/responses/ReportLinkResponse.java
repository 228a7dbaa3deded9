package responses;

import app.model.Envelope;

/** The server's answer to the reported link: timestamp is the error code, label the message. */
public class ReportLinkResponse extends Envelope<Object> {
}
