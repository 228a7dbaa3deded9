package app.model;

/**
 * The body of a request to the server (RequestSender.sendWithCallback), sent as its JSON.
 */
public class RequestPayload {
}
