package com.mivorio.dev921509.app1058451;

import android.widget.ImageView;

/**
 * The view that waits for a photo, and the asset path of that photo.
 */
public class ImageLoadRequest {
    final ImageView view;
    final String path;

    public ImageLoadRequest(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }
}
