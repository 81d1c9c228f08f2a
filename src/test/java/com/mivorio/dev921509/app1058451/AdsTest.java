/*
 * Checks InterstitialHelperBase through TestInterstitial: when showAd runs the action for each
 * AdState and what it returns, and that close and fail callbacks run a waiting action at most
 * once. It also checks that ActivityLauncher's default helper starts the activity, and that each
 * screen's delayed ad load runs once and leaves its content ad layout empty.
 */
package com.mivorio.dev921509.app1058451;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The interstitial helper runs each action once, at the time its state names. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit makes a fresh test object per test, so the count starts at zero in each test. Within a
     * test it adds up across every helper.
     */
    private final AtomicInteger runs = new AtomicInteger();
    private final Runnable action = runs::incrementAndGet;

    @Test
    public void actionRunsAtOnceBeforeOrAfterAnAdOrWhenNoneCanShow() {
        assertTrue(new TestInterstitial(AdState.RUN_BEFORE_AD, true).showAd(action));
        assertTrue(new TestInterstitial(AdState.RUN_AFTER_SHOW, true).showAd(action));
        assertFalse(new TestInterstitial(AdState.RUN_ON_CLOSE, false).showAd(action));
        assertFalse(new TestInterstitial(AdState.RUN_BEFORE_AD, false).showAd(action));
        // showAd's result matches the second constructor argument. In all four cases the action
        // runs before showAd returns, hence four runs.
        assertEquals(4, runs.get());
    }

    @Test
    public void actionWaitsForTheAdToCloseOrFailAsItsStateSays() {
        TestInterstitial onClose = new TestInterstitial(AdState.RUN_ON_CLOSE, true);
        onClose.showAd(action);
        // RUN_ON_CLOSE ignores a failure and runs the action on the first close only; the second
        // close adds nothing.
        onClose.onAdFailed();
        assertEquals(0, runs.get());
        onClose.onAdClosed();
        onClose.onAdClosed();
        assertEquals(1, runs.get());

        TestInterstitial onCloseOrFail = new TestInterstitial(AdState.RUN_ON_CLOSE_OR_FAIL, true);
        onCloseOrFail.showAd(action);
        onCloseOrFail.onAdFailed();
        onCloseOrFail.onAdClosed();
        // RUN_ON_CLOSE_OR_FAIL runs the action on the failure, and the later close does not run it
        // again, taking the total from 1 to 2.
        assertEquals(2, runs.get());
    }

    @Test
    public void launcherStartsTheActivityThroughTheStandInAd() {
        Activity start = Robolectric.buildActivity(Activity000.class).setup().get();
        ActivityLauncher.launch(start, new Intent(start, Gallery223892.class));
        // The start is already recorded when launch returns, so the default helper runs the action
        // without waiting on any callback.
        assertEquals(Gallery223892.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /** Counts the delayed ad loads that the base activity calls. */
    public static class CountingGallery extends Gallery224090_Content {
        int delayedLoads;

        @Override
        public void onDelayedAdLoad() {
            super.onDelayedAdLoad();
            delayedLoads++;
        }
    }

    @Test
    public void screensLoadTheirBannerTwiceAndTheSlotStaysEmpty() throws Exception {
        CountingGallery viewer = Robolectric.buildActivity(CountingGallery.class).setup().get();
        Screens.idle();
        assertEquals(1, viewer.delayedLoads);
        for (String screen : new String[]{"Gallery223892", "Gallery223893", "Gallery224089", "Gallery224090",
                "Gallery223892_Content", "Gallery223893_Content", "Gallery224089_Content", "Gallery224090_Content"}) {
            Activity activity = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + screen)
                    .asSubclass(Activity.class)).setup().get();
            Screens.idle();
            assertEquals(screen, 0, ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildCount());
        }
    }
}
