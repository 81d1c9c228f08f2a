package com.mivorio.dev921509.app1058451;

public final class AdSettings {
    /** Where on a screen a banner goes. */
    public enum Placement {
        CONTENT
    }
}
