/*
 * Two shared string constants for the reconnect package, produced by StringDecoder when the class
 * loads.
 */
package app.reconnect;

import codec.StringDecoder;

public class ReconnectConstants {

    public static final String reloginMustDelay =
            StringDecoder.decode(new byte[]{}, "");
    public static final String cfcMismatch =
            StringDecoder.decode(new byte[]{}, "");
}
