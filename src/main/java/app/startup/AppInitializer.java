package app.startup;

import android.app.Application;

import app.analytics2.AppContext;
import app.reconnect.ReconnectManager;

/**
 * Starts the SDK's parts with the application: the application holder, then the reconnect manager, which opens the
 * server session once an activity is in front and the network is up.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(Application app) {
        AppContext.init(app);
        ReconnectManager.getInstance().register();
    }
}
