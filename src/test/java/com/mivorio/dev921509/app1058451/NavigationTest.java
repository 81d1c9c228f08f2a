/*
 * Checks that the gallery screen shows an up arrow and that pressing it starts the first activity
 * named in activity_000_classes, with clear-top set, and finishes the gallery. It also checks
 * which theme names ThemeChecker accepts for that activity.
 */
package com.mivorio.dev921509.app1058451;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Up navigation to the screen that activity_000_classes names. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Test
    public void upArrowReturnsToTheStartScreen() {
        Gallery224089 gallery = Robolectric.buildActivity(Gallery224089.class).setup().get();
        assertTrue((gallery.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(gallery).getNextStartedActivity();
        assertEquals(gallery.getResources().getStringArray(R.array.activity_000_classes)[0], up.getComponent().getClassName());
        // With clear-top set, the start screen is brought back instead of being stacked on top of
        // the gallery.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void parentIsReachableOnlyUnderTheNamedTheme() {
        // The activity is only constructed, with no lifecycle call, which is all the theme check
        // needs.
        Gallery224089 gallery = Robolectric.buildActivity(Gallery224089.class).get();
        assertTrue(new MivorioActivity.ThemeChecker().matches(gallery, "material"));
        assertFalse(new MivorioActivity.ThemeChecker().matches(gallery, "holo"));
    }
}
