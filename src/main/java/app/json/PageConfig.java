/*
 * Data holder whose payload is a list of page ranges, each giving a start and an end page number
 * as ints.
 */
package app.json;

import app.annotations.Description;
import app.model.Envelope;

import java.util.List;

public class PageConfig extends Envelope<PageConfig.PageResponse> {

    public static class PageResponse {
        @Description("")
        public List<PageRange> ranges;
    }

    public static class PageRange {
        @Description("")
        public int startPage;
        @Description("")
        public int endPage;
    }
}
