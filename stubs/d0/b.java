// Stand-in for a minified utility class PublicSuffixList calls (its UTF-8 charset and closeQuietly);
// hands on to the JDK.
package d0;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class b {
    public static final Charset j = StandardCharsets.UTF_8;

    /** Closes, ignoring any failure but a runtime one. */
    public static void a(Closeable closeable) {
        try {
            closeable.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ignored) {
        }
    }
}
