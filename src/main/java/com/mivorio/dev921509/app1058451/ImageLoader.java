/*
 * Decodes asset photos at full size through Glide on one background thread and keeps them in a
 * memory cache. load answers from the cache at once; otherwise it returns null and queues a
 * decode. Later, on the main thread, the result is cached and set on the request's ImageView, but
 * only if that view is still tagged with the path.
 */
package com.mivorio.dev921509.app1058451;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads asset photos off the main thread through Glide, in the decode format that
 * GlideConfiguration sets, and keeps the decoded ones in a memory cache.
 */
public class ImageLoader {
    static ImageLoader instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capacity is an eighth of the heap limit in bytes, and sizeOf counts each bitmap's bytes, so
     * both sides use the same unit. With a 256 MB limit, up to 32 MB of photos stay cached.
     */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    /**
     * Synchronized so that concurrent first calls build only one loader. The application context
     * keeps the long-lived instance from holding an activity.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null)
            instance = new ImageLoader(context.getApplicationContext());
        return instance;
    }

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns the cached photo at once. Otherwise returns null, decodes the photo in the background
     * and sets it on the request's view if the view's tag still names the path.
     */
    public BitmapDrawable load(final String path, final ImageLoadRequest request) {
        BitmapDrawable cached = cache.get(path);
        if (cached != null)
            return cached;

        // When the path is not cached, request must not be null, because the posted callback reads
        // request.view.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(path);
                if (drawable == null)
                    return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cache.put(path, drawable);
                        // The tag check skips views that were rebound to another path while the
                        // decode ran. Clearing the tag marks the view as served.
                        if (path.equals(request.view.getTag())) {
                            request.view.setImageDrawable(drawable);
                            request.view.setTag(null);
                        }
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String path) {
        try {
            Bitmap bitmap = Glide.with(context).load(Uri.parse("file:///android_asset/" + path)).asBitmap()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // Nothing is cached on failure, so a later load of the same path tries again.
            return null;
        }
    }
}
