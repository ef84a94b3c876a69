/*
 * Routes process lifecycle events to BackgroundInterstitial: ON_START calls onStart and ON_PAUSE
 * calls onPause on the receiver given at construction. Every other event, including the on-any
 * pass, does nothing.
 */
package com.dorrerex.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BackgroundInterstitial_LifecycleAdapter implements GeneratedAdapter {

    final BackgroundInterstitial mReceiver;

    BackgroundInterstitial_LifecycleAdapter(BackgroundInterstitial receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is passed, the method runs only if the logger approves the call for
            // this name; without a logger it always runs.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                this.mReceiver.onStart();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                this.mReceiver.onPause();
            }
            return;
        }
    }
}
