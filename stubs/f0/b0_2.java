// Stand-in for Okio's entry points (source of a stream, buffered source) under the minified names
// PublicSuffixList calls; hands on to the served okio-jvm package.
package f0;

import java.io.InputStream;

import okio.Okio;
import okio.Source;

public final class b0_2 {

    /** A source reading the stream. */
    public static Source a(InputStream in) {
        return Okio.source(in);
    }

    /** A buffered source over the source. */
    public static q_2 a(Source source) {
        return new q_2(Okio.buffer(source));
    }
}
