package com.mivorio.dev921509.app1058451;

/** An interstitial ad whose state and readiness a test sets. */
class TestInterstitial extends InterstitialHelper {
    private final int state;
    private final boolean showable;

    TestInterstitial(int state, boolean showable) {
        this.state = state;
        this.showable = showable;
    }

    @Override
    protected boolean isShowable() {
        return showable;
    }

    @Override
    protected int getState() {
        return state;
    }
}
