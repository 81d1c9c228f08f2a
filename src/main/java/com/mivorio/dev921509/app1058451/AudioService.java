package com.mivorio.dev921509.app1058451;

public final class AudioService {
    /** The states that the audio player broadcasts. */
    public enum PlaybackState {
        Playing,
        Paused
    }
}
