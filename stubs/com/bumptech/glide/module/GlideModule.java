// Stand-in for Glide's module hook, whose published shape differs from the one this app calls.
package com.bumptech.glide.module;

import com.mivorio.dev921509.app1058451.GlideBuilder;

public interface GlideModule {
    void a(GlideBuilder builder);
}
