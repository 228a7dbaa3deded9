package app.reconnect;

import events.Event;
import events.EventBus;
import events.EventListener;
import events.EventObserver;
import events.EventType;

/**
 * The session's login state: CONNECTING while a connection is being made, LOGGED_IN once the server session's
 * handshake is done, DISCONNECTED when the socket closes or fails. Each change is posted as
 * {@link Event#LOGIN_STATE_CHANGED} with the new state.
 */
public class LoginManager implements EventObserver, EventListener {
    private static LoginManager instance;

    public enum State {
        DISCONNECTED,
        CONNECTING,
        LOGGING_IN,
        LOGGED_IN
    }

    /**
     * volatile, because event callbacks and callers may run on different threads.
     */
    private volatile State state = State.DISCONNECTED;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
            // Subscribed once, when the instance is made. Closed and failed sockets both lead to
            // DISCONNECTED, and EVENT_CONNECTED leads to LOGGED_IN.
            EventBus.getInstance().subscribe(instance, Event.SOCKET_CLOSED);
            EventBus.getInstance().subscribe(instance, Event.SOCKET_FAILED);
            EventBus.getInstance().register(instance, EventType.EVENT_CONNECTED);
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return state == State.LOGGED_IN;
    }

    public State getState() {
        return state;
    }

    /** Nothing is connected and nothing is being connected. */
    public boolean isReloginRequired() {
        return state == State.DISCONNECTED;
    }

    /** Connects again to the first reachable endpoint. */
    public void relogin() {
        // CONNECTING is posted before connect is called, so listeners see it before any result.
        setState(State.CONNECTING);
        ConnectionHandler.getInstance().connect();
    }

    private void setState(State newState) {
        // A repeated state posts nothing, so a close followed by a failure posts DISCONNECTED
        // once.
        if (state == newState) {
            return;
        }
        state = newState;
        EventBus.getInstance().post(Event.LOGIN_STATE_CHANGED, newState);
    }

    @Override
    public void onEvent(Event event, Object data) {
        // Both socket events lead here, whatever their data.
        setState(State.DISCONNECTED);
    }

    @Override
    public void onEvent(EventType type, Object data) {
        // Any EVENT_CONNECTED means logged in, whatever its data.
        setState(State.LOGGED_IN);
    }
}
