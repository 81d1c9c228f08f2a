package com.mivorio.dev921509.app1058451;

import com.mivorio.dev921509.app1058451.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

/**
 * Hooks into Glide and makes it decode images as ARGB_8888
 */
public class GlideConfiguration implements GlideModule {

    @Override
    public final void a(GlideBuilder builder) {
        // Only this setting is changed; every other builder setting stays as it was.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
