package app.network;

import app.connection.SessionManager;
import app.events.EventBus;
import app.events.EventType;
import app.message.Event;
import app.model.Envelope;
import app.protocol.ProtocolClient;

import codec.MessageCodec.Message;

import com.appsflyer.JsonHelper;

import pomelo.client.ResponseCallback;

/**
 * Sends the new path's requests over the server session: the envelope goes as its JSON to the route in its
 * label, and the server's answer is posted as an {@link Event} (route, JSON) under
 * ANALYTICS_EVENT_ATTRIBUTION_AND_CONVERSION_STATUS.
 */
public class RequestDispatcher {

    private static RequestDispatcher instance;

    public static synchronized RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    /**
     * False only when there is no client; otherwise returns what client.request returns.
     */
    public boolean dispatch(final Envelope envelope) {
        ProtocolClient client = SessionManager.getInstance().getClient();
        if (client == null) {
            return false;
        }
        // Taken once, so the answer carries the label at send time even if the envelope changes
        // later.
        final String route = envelope.label;
        return client.request(route, JsonHelper.getInstance().toJson(envelope), new ResponseCallback() {
            @Override
            public void onResponse(Message message) {
                // An answer with no message or no data is dropped, and nothing is posted.
                if (message == null || message.getData() == null) {
                    return;
                }
                // The data's text, not the object, goes into the Event.
                EventBus.getInstance().post(EventType.ANALYTICS_EVENT_ATTRIBUTION_AND_CONVERSION_STATUS,
                        new Event(route, message.getData().toString()));
            }
        });
    }
}
