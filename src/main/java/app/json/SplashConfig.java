/*
 * Data holder whose payload is a single splash item carrying only a name.
 */
package app.json;

import app.annotations.Description;
import app.model.Envelope;

public class SplashConfig extends Envelope<SplashConfig.SplashItem> {

    public static class SplashItem {
        @Description("")
        public String name;
    }
}
