/*
 * Converts strings to and from gzip form in memory. Charset names come from StringDecoder at each
 * call. Null or zero-length input is returned as is, so null stays null and zero-length input is
 * returned without compression or decompression.
 */
package app.text;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import codec.StringDecoder;

public class GzipUtil {

    public static String decompressGzip(String source) throws IOException {
        if (source == null || source.length() == 0) {
            return source;
        }
        // The input characters are encoded to bytes with the StringDecoder-supplied charset before
        // the gzip stream parses them.
        GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(source.getBytes(StringDecoder.decode(new byte[]{}, ""))));
        StringBuilder outStr = new StringBuilder();
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(gis, StringDecoder.decode(new byte[]{}, "")));
            int c;
            // Reads one char at a time until read returns -1 at end of stream.
            while ((c = bf.read()) != -1) {
                outStr.append((char) c);
            }
        } finally {
            // Closing gis in finally releases the inflater even when reading throws. bf wraps gis
            // and is not closed separately.
            gis.close();
        }
        return outStr.toString();
    }

    public static String compressGzip(String source) throws IOException {
        if (source == null || source.length() == 0) {
            return source;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(source.getBytes());
        // close must come before reading out, because it finishes deflation and writes the gzip
        // trailer into the byte stream.
        gzip.close();
        String outStr = out.toString(StringDecoder.decode(new byte[]{}, ""));
        return outStr;
    }

}
