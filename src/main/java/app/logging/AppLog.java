package app.logging;

/** A server log record as data.Report carries it. */
public class AppLog {

    /**
     * Holds one record; content stays an Object and is not parsed here.
     */
    public static class Info {
        /** The record's JSON object. */
        public Object content;
    }
}
