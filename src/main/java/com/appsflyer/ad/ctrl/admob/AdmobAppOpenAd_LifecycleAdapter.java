/*
 * Routes process lifecycle events to AdmobAppOpenAd the way androidx lifecycle generated adapters
 * do: ON_START calls onStart, ON_STOP calls onAppBackgrounded, and other events are ignored.
 */
package com.appsflyer.ad.ctrl.admob;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

import codec.StringDecoder;

public class AdmobAppOpenAd_LifecycleAdapter implements GeneratedAdapter {

    final AdmobAppOpenAd mReceiver;

    AdmobAppOpenAd_LifecycleAdapter(AdmobAppOpenAd pReceiver) {
        this.mReceiver = pReceiver;
    }

    @Override
    public void callMethods(LifecycleOwner pOwner, Lifecycle.Event event, boolean pOnAny, MethodCallsLogger pLogger) {
        boolean hasLogger = pLogger != null;
        // The receiver has no ON_ANY handlers, so the pass for any-event handlers does nothing.
        if (pOnAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, approveCall with call type 1 lets each method run at most
            // once per event dispatch; without a logger the call always goes through.
            if (!hasLogger || pLogger.approveCall(StringDecoder.decode(new byte[]{}, ""), 1)) {
                this.mReceiver.onStart();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || pLogger.approveCall(StringDecoder.decode(new byte[]{}, ""), 1)) {
                this.mReceiver.onAppBackgrounded();
            }
            return;
        }
    }
}
