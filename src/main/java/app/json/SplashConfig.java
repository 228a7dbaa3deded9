package app.json;

import annotation.Description;
import base.Envelope;

public class SplashConfig extends Envelope<SplashConfig.SplashItem> {

    public static class SplashItem {
        @Description("")
        public String name;
    }
}
