// Stand-in for Okio's BufferedSource under the minified name PublicSuffixList calls; hands on to the
// served okio-jvm package.
package f0;

import java.io.Closeable;
import java.io.IOException;

import okio.BufferedSource;

public final class q_2 implements Closeable {
    private final BufferedSource source;

    q_2(BufferedSource source) {
        this.source = source;
    }

    public int readInt() throws IOException {
        return source.readInt();
    }

    public void readFully(byte[] sink) throws IOException {
        source.readFully(sink);
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
