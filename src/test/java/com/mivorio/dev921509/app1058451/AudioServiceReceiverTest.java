package com.mivorio.dev921509.app1058451;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Only a Paused state while awaitingPause takes the broadcast's item and clears the flag.
 * The receiver reads the state and the item under the same hidden extra name, so a broadcast that
 * carries the state carries no item.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceReceiverTest {
    private static void receive(AudioService.PlaybackState state) {
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("").putExtra("", state.name()));
    }

    @Test
    public void onlyPausedWhileAwaitingPauseTakesTheItem() {
        AudioItem item = new AudioItem();
        InterstitialHelperBase.currentAudioItem = item;

        InterstitialHelperBase.awaitingPause = false;
        receive(AudioService.PlaybackState.Paused);
        assertSame(item, InterstitialHelperBase.currentAudioItem);

        InterstitialHelperBase.awaitingPause = true;
        receive(AudioService.PlaybackState.Playing);
        assertSame(item, InterstitialHelperBase.currentAudioItem);
        assertTrue(InterstitialHelperBase.awaitingPause);

        receive(AudioService.PlaybackState.Paused);
        assertNull(InterstitialHelperBase.currentAudioItem);
        assertFalse(InterstitialHelperBase.awaitingPause);
    }
}
