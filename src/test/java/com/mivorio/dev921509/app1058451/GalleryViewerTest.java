/*
 * Runs every test once for each gallery row from viewers(), driving that gallery's photo viewer
 * activity in Robolectric. The constructor turns a row into the viewer class, an asset folder
 * prefix and three parallel string-array ids, and the @Before step clears FileProvider's root
 * cache. Each test then opens the viewer through open(), which sets it up and drains the main
 * looper. Pages are reached through the pager adapter's fragments, and photo bytes are compared
 * against the assets they came from. The tests cover the start page, the caption toggle, sharing,
 * the wallpaper, receiver clean-up and the window style.
 */
package com.mivorio.dev921509.app1058451;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The photo viewer of each of the four galleries: pages, captions, share, wallpaper and styles. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class GalleryViewerTest {
    /**
     * The name pattern takes the first column, so each run is labelled with its gallery name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> viewers() {
        // Each row holds the gallery name, its asset subfolder and the resource ids of the file
        // name, title and caption arrays, which are read in parallel by page position.
        return Arrays.asList(new Object[][]{
                {"Gallery223892", "gallery_1", R.array.Gallery223892_photo_files, R.array.Gallery223892_photo_titles, R.array.Gallery223892_photo_captions},
                {"Gallery223893", "gallery_0", R.array.Gallery223893_photo_files, R.array.Gallery223893_photo_titles, R.array.Gallery223893_photo_captions},
                {"Gallery224089", "gallery_3", R.array.Gallery224089_photo_files, R.array.Gallery224089_photo_titles, R.array.Gallery224089_photo_captions},
                {"Gallery224090", "gallery_2", R.array.Gallery224090_photo_files, R.array.Gallery224090_photo_titles, R.array.Gallery224090_photo_captions}});
    }

    private final Class<? extends Activity> viewerClass;
    private final String folder;
    private final int files;
    private final int titles;
    private final int captions;

    public GalleryViewerTest(String gallery, String folder, int files, int titles, int captions) throws Exception {
        // For example, "Gallery223892" resolves to Gallery223892_Content in this package. A
        // missing class or a non-Activity class throws here, so that row's tests fail before any
        // of them runs.
        this.viewerClass = Class.forName(getClass().getPackage().getName() + "." + gallery + "_Content").asSubclass(Activity.class);
        // For example, "Gallery223892/gallery_1/", which asset() prefixes to a file name.
        this.folder = gallery + "/" + folder + "/";
        this.files = files;
        this.titles = titles;
        this.captions = captions;
    }

    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps the roots of the first app it served; each test has new folders.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it has to be made accessible and is read with a null
        // instance.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private ActivityController<? extends Activity> open(Intent intent) {
        // setup() runs create, start, resume and visible. The idle that follows runs posted work
        // so the pager's pages exist before a test looks them up.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(viewerClass, intent).setup();
        Screens.idle();
        return controller;
    }

    private static PhotoViewPager pager(Activity viewer) {
        return viewer.findViewById(R.id.pager);
    }

    /** The page's fragment, as the viewer itself reaches it. */
    private static View page(Activity viewer, int position) {
        PhotoViewPager pager = pager(viewer);
        return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /**
     * Reads only the target visibility, so a panel that is still fading already counts as hidden.
     */
    private static boolean captionShown(Activity viewer, int position) {
        return page(viewer, position).findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds the asset path of the photo at that position, for example the folder prefix followed
     * by files[2] for position 2.
     */
    private String asset(Activity viewer, int position) {
        return folder + viewer.getResources().getStringArray(files)[position];
    }

    @Test
    public void opensOnIndexPositionWithThatPhotoTitleAndCaption() throws Exception {
        // Starts from a fresh ImageLoader so this test's photo decode is not tied to state left by
        // another test.
        Screens.newImageLoader();
        Activity viewer = open(new Intent().putExtra("index_position", 2)).get();
        assertEquals(2, pager(viewer).getCurrentItem());
        View page = page(viewer, 2);
        assertEquals(viewer.getResources().getStringArray(titles)[2], ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(viewer.getResources().getStringArray(captions)[2], ((TextView) page.findViewById(R.id.caption)).getText().toString());
        final ImageView photo = page.findViewById(R.id.photo);
        // idleUntil gives up silently after five seconds, so a decode that never arrives shows up
        // as a failure of the next assertion.
        Screens.idleUntil(() -> photo.getDrawable() != null);
        // A load with no request answers from the cache. assertSame proves the page shows the
        // loader's cached drawable and not a separate decode.
        assertSame(ImageLoader.getInstance(viewer).load(asset(viewer, 2), null), photo.getDrawable());

        // Without the extra the viewer opens on the first page.
        assertEquals(0, pager(open(new Intent()).get()).getCurrentItem());
    }

    @Test
    public void captionsItemTogglesEveryLivePageAndSurvivesRecreation() {
        // Opening on page 1 keeps its neighbours 0 and 2 alive, so the toggle can be checked on
        // three pages at once.
        ActivityController<? extends Activity> controller = open(new Intent().putExtra("index_position", 1));
        Activity viewer = controller.get();
        assertTrue(captionShown(viewer, 0) && captionShown(viewer, 1) && captionShown(viewer, 2));

        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertFalse(captionShown(viewer, 0) || captionShown(viewer, 1) || captionShown(viewer, 2));
        // Only the current page fades.
        assertNotNull(page(viewer, 1).findViewById(R.id.caption_panel).getAnimation());
        assertNull(page(viewer, 0).findViewById(R.id.caption_panel).getAnimation());

        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertTrue(captionShown(viewer, 0) && captionShown(viewer, 1) && captionShown(viewer, 2));

        // The third click leaves captions hidden, so after recreation they must come back hidden
        // and not in their default shown state.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        viewer = controller.recreate().get();
        Screens.idle();
        assertFalse(captionShown(viewer, 1));

        // A page that went out of step is brought to the viewer's state when it is selected.
        ((PhotoViewerFragment) pager(viewer).getAdapter().instantiateItem(pager(viewer), 2)).setCaptionVisible(true, false);
        // Passing false selects the page without a scroll animation, so one idle is enough to
        // settle it.
        pager(viewer).setCurrentItem(2, false);
        Screens.idle();
        assertFalse(captionShown(viewer, 2));
    }

    @Test
    public void shareSendsAPrivateCopyThroughTheFileProvider() throws Exception {
        Activity viewer = open(new Intent().putExtra("index_position", 1)).get();
        shadowOf(viewer).clickMenuItem(R.id.share);
        Screens.chooseFromContextMenu(page(viewer, 1).findViewById(R.id.photo), R.string.photo_context_menu_share);

        // The menu item and the context menu each start a chooser, and the loop reads the two in
        // the order they were started.
        for (int i = 0; i < 2; i++) {
            Intent send = Screens.chosen(viewer);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(viewer.getPackageName() + ".provider", stream.getAuthority());
            // The URI's last segment is expected to be the copy's name in the files folder, a run
            // of digits followed by .jpg.
            File copy = new File(viewer.getFilesDir(), stream.getLastPathSegment());
            assertTrue(copy.getName(), copy.getName().matches("\\d+\\.jpg"));
            byte[] photo = Screens.asset(asset(viewer, 1));
            assertArrayEquals(photo, Screens.readAll(new FileInputStream(copy)));
            assertArrayEquals(photo, Screens.readAll(viewer.getContentResolver().openInputStream(stream)));
        }
    }

    @Test
    public void shareThatCannotCopyStartsNothing() throws Exception {
        Activity viewer = open(new Intent()).get();
        // A file where the files folder should be: the private copy cannot be written.
        File files = viewer.getFilesDir();
        // delete() succeeds only because the folder is empty at this point. Putting a plain file
        // in its place makes any write of the copy fail.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(viewer).clickMenuItem(R.id.share);
        Screens.chooseFromContextMenu(page(viewer, 0).findViewById(R.id.photo), R.string.photo_context_menu_share);
        // A null result means neither action started a chooser or any other activity.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperFromMenuAndContextMenuUsesTheCurrentPage() throws Exception {
        Activity viewer = open(new Intent().putExtra("index_position", 2)).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // Without the storage permission the click only asks for it, with request code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        // Discards what the click started, so the later chosen() reads the chooser that follows
        // the grant.
        shadowOf(viewer).getNextStartedActivity();

        Screens.grantStorage();
        // A result of 0 is PackageManager.PERMISSION_GRANTED, which lets the pending wallpaper
        // action go ahead.
        viewer.onRequestPermissionsResult(2, shadowOf(viewer).getLastRequestedPermission().requestedPermissions, new int[]{0});
        assertArrayEquals(Screens.asset(asset(viewer, 2)), Screens.readAll(new FileInputStream(Screens.wallpaperCopy("wallpaper.jpg"))));
        assertEquals(Intent.ACTION_ATTACH_DATA, Screens.chosen(viewer).getAction());

        Screens.chooseFromContextMenu(page(viewer, 2).findViewById(R.id.photo), R.string.photo_context_menu_wallpaper);
        // The second save lands in wallpaper1.jpg because wallpaper.jpg already exists from the
        // first.
        assertArrayEquals(Screens.asset(asset(viewer, 2)), Screens.readAll(new FileInputStream(Screens.wallpaperCopy("wallpaper1.jpg"))));
        assertEquals(Intent.ACTION_ATTACH_DATA, Screens.chosen(viewer).getAction());
    }

    @Test
    public void closingTheViewerUnregistersItsWallpaperReceiver() {
        open(new Intent()).pause().stop().destroy();
        // After destroy no receiver is left registered on the application.
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void viewerRunsWithThePinnedDetailStyle() {
        Activity viewer = open(new Intent()).get();
        // The style is read from the running activity's theme: index 0 is the action bar overlay
        // flag and index 1 is the window background.
        TypedArray style = viewer.obtainStyledAttributes(new int[]{R.attr.windowActionBarOverlay, android.R.attr.windowBackground});
        // The default is true, so a false result comes from the theme and not from the fallback.
        assertFalse(style.getBoolean(0, true));
        // The cast fails if the background is anything other than a plain color.
        assertEquals(viewer.getColor(android.R.color.black), ((ColorDrawable) style.getDrawable(1)).getColor());
        style.recycle();
    }
}
