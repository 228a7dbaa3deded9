package responses;

import app.model.Envelope;

/** The server's answer to the reported id: timestamp is the error code, label the message. */
public class ReportIdResponse extends Envelope<Object> {
}
