/*
 * Reports ad revenue from a MaxAd to several back ends. reportAdRevenue casts the ad and hands it
 * to trackAdRevenue, which normalizes the network name, sends a detailed record to AnalyticsSdk,
 * then has sendAdEvent log a combined unit and type string through two loggers in the
 * com.appsflyer package, and finally, for one revenue type only, posts a small JSON record through
 * ReportLog. All members are static, and the only field is the tag used when a network name is not
 * recognized.
 */
package ad.revenue;

import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.appsflyer.AttributionLog;
import com.appsflyer.ReportLog;

import app.analytics2.AnalyticsSdk;

import app.AppContextProvider;

import codec.StringDecoder;

import org.json.JSONObject;

public class AdRevenueReporter {



    /**
     * Tag for the error logged by normalizeNetworkName when a network name matches no known entry.
     */
    private static String logTag = StringDecoder.decode(new byte[]{}, "");


    /**
     * This function could be used for different networks, currently supports Max !
     */

    public static void reportAdRevenue(String revenueType, String id, Object networkAd) {
        // The cast throws ClassCastException for any object that is not a MaxAd, so only Max ads
        // get through this entry point.
        trackAdRevenue(revenueType, id, (MaxAd) networkAd);
    }

    /**
     * Steps run in a fixed order: analytics record, event logs, then the conditional ReportLog
     * record. Only the logger calls and the last step are guarded, so a null ad, a failed
     * normalization or an exception from trackPurchaseDetailed reaches the caller and skips every
     * later step. The caller's adUnitId and ad.getAdUnitId() are separate values, and both are
     * forwarded.
     */
    public static void trackAdRevenue(String revenueType, String adUnitId, MaxAd ad) {

        // Passed as the first argument to trackPurchaseDetailed; it is decoded again on every
        // call.
        String sourceKey = StringDecoder.decode(new byte[]{}, "");


        // normalizeNetworkName calls hashCode on this value, so a null network name throws
        // NullPointerException here, before anything is reported. The normalized name feeds both
        // the analytics record and the attribution log.
        String networkName = normalizeNetworkName(ad.getNetworkName());


        // Forwarded unchanged as the last argument, with no normalization.
        String placement = ad.getNetworkPlacement();
        // Passed as the fourth argument to trackPurchaseDetailed.
        String unitKey = StringDecoder.decode(new byte[]{}, "");

        // Report ad revenue
        AnalyticsSdk.trackPurchaseDetailed(sourceKey, adUnitId, ad.getAdUnitId(), unitKey, revenueType, ad.getRevenue(), StringDecoder.decode(new byte[]{}, ""), ad.getAdUnitId(), networkName, placement);


        // Runs only after the AnalyticsSdk call returns normally, and it receives the normalized
        // network name rather than the raw one.
        sendAdEvent(adUnitId, revenueType, networkName);

        try {
            // TextUtils.equals handles null, so a null revenueType simply fails the match. Only
            // the matching type builds the JSON record with the caller's unit id and the revenue.
            // Any exception from building or sending it is swallowed, so the method still returns
            // normally.
            if (TextUtils.equals(revenueType, StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(StringDecoder.decode(new byte[]{}, ""), adUnitId);
                jsonObject.put(StringDecoder.decode(new byte[]{}, ""), ad.getRevenue());
                ReportLog.report(jsonObject.toString());
            }
        } catch (Exception e) {
        }

    }

    /**
     * Builds one event string from the unit id and type and sends it to two loggers. Each logger
     * call sits in its own try block, so a failure in the first does not stop the second. Failures
     * are printed, not rethrown.
     */
    private static void sendAdEvent(String adUnitId, String adType, String currentNetwork) {

        // Called before either logger and outside their try blocks, so anything added to
        // recordEvent runs first and its exceptions would propagate.
        recordEvent(adType, adUnitId);


        // The order is unit id, a decoded separator, then type. For example, unit "u1" and type
        // "t" give "u1", the separator, then "t". A null id or type becomes the text "null"
        // instead of failing.
        String value = adUnitId + StringDecoder.decode(new byte[]{}, "") + adType;
        // send event to AppsFlyer
        try {
            com.appsflyer.EventLog.logEvent(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getContext is inside the try, so a failure to obtain the context is caught as well.
            // The network name travels as its own argument, not inside value.
            AttributionLog.logEvent(AppContextProvider.getContext(), value, currentNetwork);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Intentionally does nothing.
    private static void recordEvent(String adType, String adUnitId) {
    }

    /**
     * This function is used to normalize network name because the network name returned
     * by Max adapters has many different names.
     */

    public static String normalizeNetworkName(String networkName) {

        // position of the network name among the known names, -1 if unknown
        int index = -1;
        // Two-step lookup: the hash switch narrows the input to one candidate, and equals confirms
        // it, because different strings can share a hash. A hash that matches but fails equals
        // leaves index at -1. To add a name, add a hash case that sets a new index and a matching
        // return in the switch below.
        switch (networkName.hashCode()) {
            // Each case label must equal the hashCode() of the string decoded in the same case, or
            // that name can never match.
            case -2118473762:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 7;
                }
                break;
            case -2101398755:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 1;
                }
                break;
            case -2101048242:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 8;
                }
                break;
            case -1911674237:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 16;
                }
                break;
            case -1841273621:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 29;
                }
                break;
            case -1815097323:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 17;
                }
                break;
            case -1797095055:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 19;
                }
                break;
            case -1721428911:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 22;
                }
                break;
            case -1654014959:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 23;
                }
                break;
            case -1483680708:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 27;
                }
                break;
            case -1207509743:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 26;
                }
                break;
            case -1164953351:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 12;
                }
                break;
            case -885611305:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 5;
                }
                break;
            case -795510179:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 13;
                }
                break;
            case -792031545:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 4;
                }
                break;
            case -513187163:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 2;
                }
                break;
            case 2336756:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 10;
                }
                break;
            case 2390490:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 11;
                }
                break;
            case 2424269:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 14;
                }
                break;
            case 2581482:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 18;
                }
                break;
            case 63078704:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 24;
                }
                break;
            case 82545010:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 25;
                }
                break;
            case 149942051:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 9;
                }
                break;
            case 561774310:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 3;
                }
                break;
            case 822154038:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 6;
                }
                break;
            case 1214795319:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 0;
                }
                break;
            case 1536087374:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 15;
                }
                break;
            case 1550256801:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 28;
                }
                break;
            case 1553154373:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 20;
                }
                break;
            case 2015979731:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 21;
                }
                break;
            default:
                break;
        }

        // Maps the index found above to the canonical name. The indices only link the two
        // switches, and nothing in this code depends on their order.
        switch (index) {
            case 0:
                return StringDecoder.decode(new byte[]{}, "");
            case 1:
                return StringDecoder.decode(new byte[]{}, "");
            case 2:
                return StringDecoder.decode(new byte[]{}, "");
            case 3:
                return StringDecoder.decode(new byte[]{}, "");
            case 4:
                return StringDecoder.decode(new byte[]{}, "");
            case 5:
                return StringDecoder.decode(new byte[]{}, "");
            case 6:
                return StringDecoder.decode(new byte[]{}, "");
            case 7:
                return StringDecoder.decode(new byte[]{}, "");
            case 8:
                return StringDecoder.decode(new byte[]{}, "");
            case 9:
                return StringDecoder.decode(new byte[]{}, "");
            case 10:
                return StringDecoder.decode(new byte[]{}, "");
            case 11:
                return StringDecoder.decode(new byte[]{}, "");
            case 12:
                return StringDecoder.decode(new byte[]{}, "");
            case 13:
                return StringDecoder.decode(new byte[]{}, "");
            case 14:
                return StringDecoder.decode(new byte[]{}, "");
            case 15:
                return StringDecoder.decode(new byte[]{}, "");
            case 16:
                return StringDecoder.decode(new byte[]{}, "");
            case 17:
                return StringDecoder.decode(new byte[]{}, "");
            case 18:
                return StringDecoder.decode(new byte[]{}, "");
            case 19:
                return StringDecoder.decode(new byte[]{}, "");
            case 20:
                return StringDecoder.decode(new byte[]{}, "");
            case 21:
                return StringDecoder.decode(new byte[]{}, "");
            case 22:
                return StringDecoder.decode(new byte[]{}, "");
            case 23:
                return StringDecoder.decode(new byte[]{}, "");
            case 24:
                return StringDecoder.decode(new byte[]{}, "");
            case 25:
                return StringDecoder.decode(new byte[]{}, "");
            case 26:
                return StringDecoder.decode(new byte[]{}, "");
            case 27:
                return StringDecoder.decode(new byte[]{}, "");
            case 28:
                return StringDecoder.decode(new byte[]{}, "");
            case 29:
                return StringDecoder.decode(new byte[]{}, "");

            // Reached for index -1, meaning an unknown name or a shared hash that failed equals.
            // The error is logged with the raw name appended, and the input is returned unchanged,
            // so a non-null input always yields a non-null result.
            default:
                Log.e(logTag, StringDecoder.decode(new byte[]{}, "") + networkName);
                return networkName;
        }
    }

}
