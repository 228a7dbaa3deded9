/*
 * Holds shared string constants named for ad formats and ad events, each computed by
 * StringDecoder.decode when the class is first initialized. Because the values are not
 * compile-time constants, callers are not given copies of them, and reading any one field runs
 * every initializer below.
 */
package ad.revenue;

import codec.StringDecoder;

public class AdConstants {
    public static final String bannerFormat = StringDecoder.decode(new byte[]{}, "");
    public static final String nativeFormat = StringDecoder.decode(new byte[]{}, "");
    public static final String interstitialFormat = StringDecoder.decode(new byte[]{}, "");
    public static final String videoFormat = StringDecoder.decode(new byte[]{}, "");
    public static final String requestEvent = StringDecoder.decode(new byte[]{}, "");
    public static final String impressionEvent = StringDecoder.decode(new byte[]{}, "");
    public static final String clickEvent = StringDecoder.decode(new byte[]{}, "");
    public static final String revenueEvent = StringDecoder.decode(new byte[]{}, "");
    public static final String rewardedFormat = StringDecoder.decode(new byte[]{}, "");
    public static final String closeEvent = StringDecoder.decode(new byte[]{}, "");

}
