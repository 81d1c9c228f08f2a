package com.mivorio.dev921509.app1058451;

/**
 * When InterstitialHelperBase runs the action that waits on an ad.
 */
public final class AdState {
    public static final int RUN_BEFORE_AD = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_CLOSE = 2;
    public static final int RUN_ON_CLOSE_OR_FAIL = 3;
}
