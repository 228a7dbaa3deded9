package app.analytics2;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.prefs.AppState;

/** The SDK's hold on the application (kept in AppState, the app's one holder) and its two handlers. */
public class AppContext {
    /**
     * One worker thread for every caller, so its posts run one at a time, in order.
     */
    private static HandlerThread workerThread;
    private static Handler worker;
    private static Handler mainHandler;

    public static void init(Application application) {
        AppState.setApplication(application);
    }

    public static Application get() {
        return AppState.getApplication();
    }

    public static Context getAppContext() {
        Application application = AppState.getApplication();
        // Null until init has stored an application.
        return application == null ? null : application.getApplicationContext();
    }

    /** The SDK's own background thread: storing and sending run here, off the main thread. */
    public static synchronized Handler getHandler() {
        // Made on first use and again if its thread has died, so callers get a live worker.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread("analytics2");
            workerThread.start();
            worker = new Handler(workerThread.getLooper());
        }
        return worker;
    }

    public static synchronized Handler getMainHandler() {
        // Rebuilt if missing or bound to another looper, so it always posts to the main thread.
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
