/*
 * Holds a single process-wide AdmobAppOpenAd, created from the argument map passed to setup. Each
 * setup with a usable unit id recycles the previous instance first, so only one set of lifecycle
 * registrations is active.
 */
package com.appsflyer.ad.ctrl.admob;

import android.app.Application;
import android.text.TextUtils;

import java.util.Map;

import codec.StringDecoder;

public class AdmobAppOpenAdManager {

    private static AdmobAppOpenAdManager instance = null;

    private final String name = StringDecoder.decode(new byte[]{}, "");

    private AdmobAppOpenAdManager() {}

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static AdmobAppOpenAdManager getInstance() {

        if (AdmobAppOpenAdManager.instance == null) {
            AdmobAppOpenAdManager.instance = new AdmobAppOpenAdManager();
        }
        return AdmobAppOpenAdManager.instance;
    }

    private AdmobAppOpenAd adInstance = null;
    public void setup(Application pApplication, Map<String, String> pArgs) {
        if (pArgs != null) {

            String unitId = pArgs.get(StringDecoder.decode(new byte[]{}, ""));
            // A null map, a missing or empty id, or the reserved value leaves any existing
            // instance untouched.
            if (TextUtils.isEmpty(unitId) ||
                    TextUtils.equals(unitId, StringDecoder.decode(new byte[]{}, ""))) {
                return;
            }
            if (adInstance != null) {
                adInstance.recycle();
            }
            // The new instance does not load on its own; its first load starts when onStart runs
            // showAdIfAvailable.
            adInstance = new AdmobAppOpenAd(pApplication, unitId);
        }
    }
}
