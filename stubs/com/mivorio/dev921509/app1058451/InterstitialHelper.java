// Stand-in for the ad network's interstitial ad: none is ever ready, so the action runs at once.
package com.mivorio.dev921509.app1058451;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase {
    @Override
    protected boolean isShowable() {
        return false;
    }

    @Override
    protected int getState() {
        return AdState.RUN_AFTER_SHOW;
    }

    @Override
    protected void loadAd() {
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected boolean isLoading() {
        return false;
    }

    @Override
    protected boolean show(Activity passedActivity) {
        return false;
    }
}
