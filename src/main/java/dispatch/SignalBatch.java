package dispatch;

/**
 * Counts the signal requests in flight: each request enters before it starts and leaves when it is answered.
 * The runnable given to whenDone runs once, when every entered request has left.
 */
public class SignalBatch {

    private int pending;
    private Runnable onDone;

    public synchronized void enter() {
        pending++;
    }

    public void leave() {
        Runnable done;
        synchronized (this) {
            // Extra leaves never take the count below zero.
            if (pending > 0) {
                pending--;
            }
            done = takeIfDone();
        }
        // Runs outside the lock, so other threads are not held while it runs.
        if (done != null) {
            done.run();
        }
    }

    /**
     * With nothing pending the runnable runs at once on this thread; a later call replaces one
     * still waiting.
     */
    public void whenDone(Runnable runnable) {
        Runnable done;
        synchronized (this) {
            onDone = runnable;
            done = takeIfDone();
        }
        if (done != null) {
            done.run();
        }
    }

    private Runnable takeIfDone() {
        // Clearing onDone means a second leave never runs the runnable again.
        if (pending > 0 || onDone == null) {
            return null;
        }
        Runnable done = onDone;
        onDone = null;
        return done;
    }
}
