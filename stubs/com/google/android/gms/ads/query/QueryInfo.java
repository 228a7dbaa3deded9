// Stand-in for Google Mobile Ads' QueryInfo (com.google.android.gms:play-services-ads), which is not built here.
// generate answers on the main looper through the given callback: a query made from what it was asked for (the
// format, the app's package and the request), or an error while no network is connected.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAdsNetwork;

public class QueryInfo {

    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public static void generate(final Context context, final AdFormat format, final AdRequest request,
                                final QueryInfoGenerationCallback callback) {
        MobileAdsNetwork.answer(new Runnable() {
            @Override
            public void run() {
                if (format == null || request == null) {
                    callback.onFailure("invalid request");
                } else if (!MobileAdsNetwork.isConnected(context)) {
                    callback.onFailure("network unavailable");
                } else {
                    // This query is readable, unlike the encoded signal string the SDK returns.
                    String query = new Uri.Builder()
                            .appendQueryParameter("format", format.name().toLowerCase())
                            .appendQueryParameter("app", context.getPackageName())
                            .appendQueryParameter("request", String.valueOf(MobileAdsNetwork.serialOf(request)))
                            .build().getEncodedQuery();
                    callback.onSuccess(new QueryInfo(query));
                }
            }
        });
    }

    public String getQuery() {
        return query;
    }
}
