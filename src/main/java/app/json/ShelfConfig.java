/*
 * Data holders for a shelf response: an integer code plus rows, each with an index, a list of
 * string-valued tags and one timer reused from AdConfig.
 */
package app.json;

import app.annotations.Description;
import app.model.Envelope;

import java.util.List;

public class ShelfConfig extends Envelope<ShelfConfig.ShelfResponse> {

    public static class ShelfResponse {
        @Description("")
        public int code;
        @Description("")
        public List<ShelfRow> rows;
    }

    public static class ShelfRow {
        @Description("")
        public int rowIndex;
        @Description("")
        public List<ShelfTag> tags;
        /**
         * AdConfig.AdTimer is an inner class, so creating one needs an AdConfig instance.
         */
        @Description("")
        public AdConfig.AdTimer timer;
    }

    public static class ShelfTag {
        @Description("")
        public String tagKey;
        @Description("")
        public String tagTitle;
        @Description("")
        public String tagColor;
    }
}
