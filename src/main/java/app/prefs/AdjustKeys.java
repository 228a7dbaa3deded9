/*
 * Exposes three key strings as constants, each built once by StringDecoder.buildStringWithKey in
 * the static initializer when the class is first initialized.
 */
package app.prefs;

import codec.StringDecoder;

public class AdjustKeys {

    public static final String noOrganicNetworkKey;
    public static final String networkKey;
    public static final String attributionTimeKey;

    // Values are decoded at class initialization
    static {
        noOrganicNetworkKey = StringDecoder.buildStringWithKey(new byte[]{}, "");
        networkKey = StringDecoder.buildStringWithKey(new byte[]{}, "");
        attributionTimeKey = StringDecoder.buildStringWithKey(new byte[]{}, "");
    }

}
