package com.mivorio.dev921509.app1058451;

import android.content.Context;
import android.content.Intent;

/**
 * How a photo becomes the wallpaper: through the "set as" chooser, else through the system's
 * wallpaper setting.
 */
public final class WallpaperSupport {
    public static boolean prefersChooser() {
        return true;
    }

    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void openFallback(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
