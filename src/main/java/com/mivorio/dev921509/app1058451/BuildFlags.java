package com.mivorio.dev921509.app1058451;

/**
 * Features this build leaves out.
 */
public final class BuildFlags {
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
