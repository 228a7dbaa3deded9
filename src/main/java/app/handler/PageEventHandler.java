/*
 * Builds a PageRequest for each page action, fills only the fields that action uses, and sends it
 * through RequestSender on that action's route. Each answer is posted under EventType.EVENT_RESULT
 * as a StringPair, so callers read results from the event bus; these methods return nothing.
 */
package app.handler;

import app.connection.RequestSender;
import app.model.RequestPayload;
import app.model.StringPair;
import app.protocol.ResultCallback;
import codec.StringDecoder;

import events.EventBus;
import events.EventType;

import java.util.List;
import java.util.Map;

/**
 * Page events for the server: each goes out as a request on the server session, and its answer joins the
 * server's other results on the event bus (EVENT_RESULT: the answer's JSON and its route).
 */
public class PageEventHandler {

    private static PageEventHandler instance;

    /** What a page event carries; fields left unset are not sent. */
    public static class PageRequest extends RequestPayload {
        public String id;
        public List<Integer> ids;
        public Integer code;
        public Map<String, String> params;
        public String message;
        public String text;
    }

    public static synchronized PageEventHandler getInstance() {
        if (instance == null) {
            instance = new PageEventHandler();
        }
        return instance;
    }

    /**
     * The returned boolean says whether the request went out; every public method drops it.
     */
    private boolean send(String route, PageRequest request) {
        return RequestSender.getInstance().sendWithCallback(route, request, new ResultCallback() {
            @Override
            public void onResult(StringPair data) {
                // Answers from all six routes share this one event type, so listeners tell them
                // apart by the route in the pair.
                EventBus.getInstance().post(EventType.EVENT_RESULT, data);
            }
        });
    }

    public void parsePageList(String id) {
        PageRequest request = new PageRequest();
        request.id = id;
        send(StringDecoder.decode(new byte[]{}, ""), request);
    }

    public void requestPageList() {
        // Sends a request with every field unset, so only the route identifies it.
        send(StringDecoder.decode(new byte[]{}, ""), new PageRequest());
    }

    public void requestItems(List<Integer> ids) {
        PageRequest request = new PageRequest();
        request.ids = ids;
        send(StringDecoder.decode(new byte[]{}, ""), request);
    }

    /**
     * Sets code and params together, while message and text stay null.
     */
    public void loadPageWithParams(int code, Map<String, String> params) {
        PageRequest request = new PageRequest();
        request.code = code;
        request.params = params;
        send(StringDecoder.decode(new byte[]{}, ""), request);
    }

    public void loadPage(int code, String message) {
        PageRequest request = new PageRequest();
        request.code = code;
        request.message = message;
        send(StringDecoder.decode(new byte[]{}, ""), request);
    }

    public void sendPagesRequest(String text) {
        PageRequest request = new PageRequest();
        request.text = text;
        send(StringDecoder.decode(new byte[]{}, ""), request);
    }
}
