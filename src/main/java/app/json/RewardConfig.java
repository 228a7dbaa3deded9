package app.json;

import annotation.Description;
import base.Envelope;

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
