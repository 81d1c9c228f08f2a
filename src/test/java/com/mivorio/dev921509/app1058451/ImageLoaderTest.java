/*
 * Checks ImageLoader's asynchronous decoding against a fresh loader made before each test. A first
 * load() returns null and queues a background decode that later sets the drawable on the request's
 * view. The view's tag names the photo it is waiting for: a matching tag is cleared when the
 * drawable arrives, and a view whose tag has moved on is left untouched. Later loads of the same
 * path return the cached drawable directly.
 */
package com.mivorio.dev921509.app1058451;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Photos decode in the background, in GlideConfiguration's format, and are cached. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /**
     * An asset path shared by both tests.
     */
    private static final String PHOTO = "Gallery223893/gallery_0/photo_3.jpg";
    private ImageLoader loader;

    @Before
    public void newLoader() throws Exception {
        Screens.newImageLoader();
        loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void decodesOnceThenAnswersFromTheCache() throws Exception {
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setTag(PHOTO);
        // Nothing is cached yet, so load() answers null and the drawable arrives later.
        assertNull(loader.load(PHOTO, new ImageLoadRequest(view, PHOTO)));
        Screens.idleUntil(() -> view.getDrawable() != null);

        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        // The tag is cleared once the view has received its photo.
        assertNull(view.getTag());
        assertEquals(Bitmap.Config.ARGB_8888, drawable.getBitmap().getConfig());
        assertEquals(96, drawable.getBitmap().getWidth());
        // The same path now answers synchronously with the identical cached drawable.
        assertSame(drawable, loader.load(PHOTO, new ImageLoadRequest(view, PHOTO)));
    }

    @Test
    public void aViewThatMovedOnToAnotherPhotoKeepsIt() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setTag(PHOTO);
        loader.load(PHOTO, new ImageLoadRequest(view, PHOTO));
        // The view now waits for a different photo, so the result for PHOTO must not be applied to
        // it.
        view.setTag("Gallery223893/gallery_0/photo_1.jpg");
        // The loader decodes in order, so the first result is in once this later one is.
        final ImageView later = new ImageView(RuntimeEnvironment.getApplication());
        later.setTag(PHOTO);
        loader.load(PHOTO, new ImageLoadRequest(later, PHOTO));
        // The wait is on the later view, because the retagged view never receives a drawable.
        Screens.idleUntil(() -> later.getDrawable() != null);

        assertNull(view.getDrawable());
        assertEquals("Gallery223893/gallery_0/photo_1.jpg", view.getTag());
    }
}
