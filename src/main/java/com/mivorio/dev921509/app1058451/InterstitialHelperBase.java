package com.mivorio.dev921509.app1058451;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

// Base ads helper
public abstract class InterstitialHelperBase {
    private Runnable pendingAction;

    boolean enabled = true;

    static Context appContext;

    /**
     * Static, so shared by every helper; only a Paused state while awaitingPause stores the item
     * and clears the flag.
     */
    static boolean awaitingPause;
    static AudioItem currentAudioItem;
    static AudioServiceReceiver audioReceiver;
    static LocalBroadcastManager localBroadcastManager;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx,Intent intent) {
            if (intent != null) {
                final String intentAction = intent.getAction();

                if ("".equals(intentAction)) {
                    final String stateName = intent.getStringExtra("");
                    // valueOf throws for null or for a name that is not a PlaybackState constant.
                    final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                    switch (state) {
                        case Paused:
                            if (awaitingPause) {
                                currentAudioItem = intent.getParcelableExtra("");
                                awaitingPause = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    protected abstract boolean isShowable();

    /**
     * Stores the action to run and shows the ad
     *
     * @return The result of isShowable()
     */
    public final boolean showAd(Runnable action) {
        // The action runs at most once per call: runPendingAction clears it after running, so any
        // later trigger finds nothing to run.
        this.pendingAction = action;

        // Check state for current ad
        if (getState() == AdState.RUN_BEFORE_AD) {
            runPendingAction();
            // Update the ad banner
            AdBanner.update();
        }

        // Show ad if possible
        boolean result = isShowable();

        // When isShowable is false the action runs at once, whatever the state.
        if (!result || getState() == AdState.RUN_AFTER_SHOW) {
            // If ad can't be, or has already been shown then forget it and run the action
            runPendingAction();
            // Update the ad banner
            AdBanner.update();
        }

        return result;
    }

    public String getPlacementId() {
        return "developer_forgot_about_this_one";
    }

    protected abstract int getState();

    protected abstract void loadAd();

    protected abstract boolean isReady();

    protected abstract boolean isLoading();

    protected final void onAdFailed() {
        // If something is waiting to happen
        if (getState() == AdState.RUN_ON_CLOSE_OR_FAIL)
            runPendingAction();

        // Update the ad banner
        AdBanner.update();
    }

    protected final void onAdClosed() {
        // If the action should have run but hasn't happened yet
        if (getState() == AdState.RUN_ON_CLOSE || getState() == AdState.RUN_ON_CLOSE_OR_FAIL)
            runPendingAction();

        // Update the ad banner
        AdBanner.update();
    }

    protected abstract boolean show(Activity passedActivity);

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();

            pendingAction = null;
        }
    }
}
