package com.mivorio.dev921509.app1058451;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts activities as the action of an interstitial ad, so the ad may show first.
 */
public final class ActivityLauncher {
    static InterstitialHelperBase interstitialHelper = new InterstitialHelper();

    public static void launch(final Activity activity, final Intent intent) {
        interstitialHelper.showAd(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
