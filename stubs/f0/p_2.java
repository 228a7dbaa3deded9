// Stand-in for Okio's GzipSource under the minified name PublicSuffixList calls; hands on to the served
// okio-jvm package.
package f0;

import java.io.IOException;

import okio.Buffer;
import okio.GzipSource;
import okio.Source;
import okio.Timeout;

public final class p_2 implements Source {
    private final GzipSource gzip;

    public p_2(Source source) {
        this.gzip = new GzipSource(source);
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        return gzip.read(sink, byteCount);
    }

    @Override
    public Timeout timeout() {
        return gzip.timeout();
    }

    @Override
    public void close() throws IOException {
        gzip.close();
    }
}
