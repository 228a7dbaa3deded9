/*
 * Checks GzipUtil: compressing and decompressing both throw UnsupportedEncodingException on its
 * charset name, while empty and null input come back unchanged.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.UnsupportedEncodingException;

import app.text.GzipUtil;

import org.junit.Test;

/** The charset names are hidden (empty) strings, which no charset answers to. */
public class GzipUtilTest {

    @Test(expected = UnsupportedEncodingException.class)
    public void compressCompressesThenFailsOnTheEmptyCharsetName() throws Exception {
        GzipUtil.compressGzip("hello");
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void decompressFailsOnTheEmptyCharsetName() throws Exception {
        GzipUtil.decompressGzip("H4sIAAAAAAAAAA==");
    }

    @Test
    public void emptyOrNullInputIsReturnedAsIs() throws Exception {
        // These return before any charset lookup: "" is returned as given, and null decompresses
        // to null.
        assertEquals("", GzipUtil.compressGzip(""));
        assertNull(GzipUtil.decompressGzip(null));
    }
}
