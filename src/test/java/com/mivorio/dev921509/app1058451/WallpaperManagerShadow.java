package com.mivorio.dev921509.app1058451;

import android.app.WallpaperManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the bytes last set as the wallpaper. Robolectric's own WallpaperManager shadow cannot load
 * on SDK 35: it names a class that SDK 35 lacks.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    static byte[] wallpaper;

    @Implementation
    protected void setStream(InputStream data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = data.read(buffer)) != -1; )
            out.write(buffer, 0, read);
        wallpaper = out.toByteArray();
    }
}
