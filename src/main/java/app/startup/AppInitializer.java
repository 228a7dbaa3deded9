package app.startup;

import android.app.Application;

import app.analytics2.AppContext;
import app.model.StringPair;
import app.reconnect.ReconnectManager;
import app.session.RemoteConfig;

import events.EventBus;
import events.EventListener;
import events.EventType;

/**
 * Starts the SDK's parts with the application: the application holder; the reconnect manager, which opens the
 * server session once an activity is in front and the network is up; and the server's answers to the session's
 * reports (RequestSender's raw results), which RemoteConfig reads as its settings answer.
 */
public class AppInitializer {
    /**
     * Created with the class, so getInstance never returns null and needs no lock.
     */
    private static final AppInitializer instance = new AppInitializer();

    private final EventListener settingsListener = new EventListener() {
        @Override
        public void onEvent(EventType type, Object data) {
            // EVENT_RAW_RESULT data must be a StringPair whose name holds the answer's JSON; any
            // other type throws ClassCastException here.
            RemoteConfig.getInstance().update(((StringPair) data).name);
        }
    };

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(Application app) {
        AppContext.init(app);
        ReconnectManager.getInstance().register();
        EventBus.getInstance().register(settingsListener, EventType.EVENT_RAW_RESULT);
    }
}
