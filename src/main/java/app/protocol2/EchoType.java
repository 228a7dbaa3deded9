/*
 * Holds c2sEcho, decoded by StringDecoder once when the class initializes.
 */
package app.protocol2;

import codec.StringDecoder;

public class EchoType {

    public static final String c2sEcho;

    static {
        c2sEcho = StringDecoder.decode(new byte[]{}, "");
    }

}
