/*
 * Data holder whose payload carries just one integer count.
 */
package app.json;

import app.annotations.Description;
import app.model.Envelope;

public class PollConfig extends Envelope<PollConfig.PollItem> {

    public static class PollItem {
        @Description("")
        public int count;
    }
}
