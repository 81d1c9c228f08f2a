package com.mivorio.dev921509.app1058451;

import com.bumptech.glide.load.DecodeFormat;

/**
 * The settings that a GlideModule may change before images are decoded.
 */
public class GlideBuilder {
    /** The decode format. */
    public DecodeFormat g = DecodeFormat.PREFER_RGB_565;
}
