// Stand-in for a minified platform logger PublicSuffixList calls (d().a(level, message, error));
// hands on to java.util.logging.
package k;

import java.util.logging.Level;
import java.util.logging.Logger;

public class c_2 {
    private static final c_2 PLATFORM = new c_2();
    private static final int WARN = 5;

    private final Logger logger = Logger.getLogger(c_2.class.getName());

    public static c_2 d() {
        return PLATFORM;
    }

    /** Logs the message and error, at warning level for level 5 and info below. */
    public void a(int level, String message, Throwable error) {
        logger.log(level == WARN ? Level.WARNING : Level.INFO, message, error);
    }
}
