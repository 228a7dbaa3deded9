/*
 * Groups the message-type string constants. Every field is final and assigned exactly once in the
 * static block, so all of them are set before any field can be read.
 */
package app.protocol2;

import codec.StringDecoder;

public class MessageTypes {

    public static final String s2cEcho;

    public static final String s2cRegLogin;

    public static final String s2cInfo;

    public static final String s2cHeartbeat;

    public static final String s2cVerifyToken;

    public static final String s2cIapVerifyToken;

    public static final String s2cConsumeIapItem;

    /**
     * c2sCreateOrder and s2cCreateOrder share a suffix, as do c2sGetOrder/s2cGetOrder and
     * c2sGetPMaxConfig/s2cGetPMaxConfig. s2cEcho pairs with EchoType.c2sEcho, and the other s2c
     * fields have no c2s partner here.
     */
    public static final String c2sCreateOrder;

    public static final String s2cCreateOrder;

    public static final String c2sGetOrder;

    public static final String s2cGetOrder;

    public static final String s2cPushGiftCardInfo;

    public static final String c2sGetPMaxConfig;

    public static final String s2cGetPMaxConfig;

    public static final String s2cUpdateOrderState;

    static {
        // Every value comes from StringDecoder.decode during class initialization. An unchecked
        // exception thrown there surfaces as ExceptionInInitializerError on first access, and the
        // class then stays unusable.
        s2cEcho = StringDecoder.decode(new byte[]{}, "");
        s2cRegLogin = StringDecoder.decode(new byte[]{}, "");
        s2cInfo = StringDecoder.decode(new byte[]{}, "");
        s2cHeartbeat = StringDecoder.decode(new byte[]{}, "");
        s2cVerifyToken = StringDecoder.decode(new byte[]{}, "");
        s2cIapVerifyToken = StringDecoder.decode(new byte[]{}, "");
        s2cConsumeIapItem = StringDecoder.decode(new byte[]{}, "");
        c2sCreateOrder = StringDecoder.decode(new byte[]{}, "");
        s2cCreateOrder = StringDecoder.decode(new byte[]{}, "");
        c2sGetOrder = StringDecoder.decode(new byte[]{}, "");
        s2cGetOrder = StringDecoder.decode(new byte[]{}, "");
        s2cPushGiftCardInfo = StringDecoder.decode(new byte[]{}, "");
        c2sGetPMaxConfig = StringDecoder.decode(new byte[]{}, "");
        s2cGetPMaxConfig = StringDecoder.decode(new byte[]{}, "");
        s2cUpdateOrderState = StringDecoder.decode(new byte[]{}, "");
    }

}
