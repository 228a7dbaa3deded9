package app.json;

import annotation.Description;
import base.Envelope;

public class PollConfig extends Envelope<PollConfig.PollItem> {

    public static class PollItem {
        @Description("")
        public int count;
    }
}
