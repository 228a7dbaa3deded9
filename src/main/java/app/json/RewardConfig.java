/*
 * Data holder whose payload is a single reward item with integer and string fields and no logic.
 */
package app.json;

import app.annotations.Description;
import app.model.Envelope;

public class RewardConfig extends Envelope<RewardConfig.RewardItem> {

   public static class RewardItem {
        @Description("")
        public int index;
        @Description("")
        public String title;
        @Description("")
        public int size;
        @Description("")
        public String url;
    }
}
