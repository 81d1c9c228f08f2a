/*
 * Runs once per gallery against its grid screen, with a fresh grid built in openGrid for each
 * test. Thumbnails must come through ImageLoader, and a tap must go through ActivityLauncher to
 * the matching _Content viewer at that position. Setting a wallpaper must ask for storage with
 * request code 2, then copy the photo and offer it to set-as apps, or else fall back to the system
 * setting or stream it to WallpaperManager. Share must hand out a FileAssetProvider URI, and the
 * recycler must drop its adapter on destroy.
 */
package com.mivorio.dev921509.app1058451;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The grid screen of each of the four galleries: thumbnails, opening a photo, wallpaper, share and the list view. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class GalleryGridTest {
    /**
     * Each row holds the gallery's activity name, its asset folder and the string array listing
     * its photo files. The name also labels the run.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        return Arrays.asList(new Object[][]{
                {"Gallery223892", "gallery_1", R.array.Gallery223892_photo_index_files},
                {"Gallery223893", "gallery_0", R.array.Gallery223893_photo_index_files},
                {"Gallery224089", "gallery_3", R.array.Gallery224089_photo_index_files},
                {"Gallery224090", "gallery_2", R.array.Gallery224090_photo_index_files}});
    }

    private final String gallery;
    private final String folder;
    private final int indexFiles;
    private ActivityController<? extends Activity> controller;
    private Activity grid;
    private RecyclerView recycler;

    public GalleryGridTest(String gallery, String folder, int indexFiles) {
        this.gallery = gallery;
        // Prefix for asset paths, such as Gallery223892/gallery_1/, to which a file name from the
        // index array is appended.
        this.folder = gallery + "/" + folder + "/";
        this.indexFiles = indexFiles;
    }

    @Before
    public void openGrid() throws Exception {
        Screens.newImageLoader();
        controller = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + gallery)
                .asSubclass(Activity.class)).setup();
        grid = controller.get();
        // Lets tasks posted during creation run before the recycler is read.
        Screens.idle();
        recycler = grid.findViewById(R.id.recycler);
    }

    @Test
    public void gridShowsEachThumbnailThroughImageLoader() throws Exception {
        String[] files = grid.getResources().getStringArray(indexFiles);
        // One child per file, so the whole grid is laid out on screen and every cell can be
        // checked.
        assertEquals(files.length, recycler.getChildCount());
        // 320 x 470 px: a third of the shorter side is 106 px, and 320 / 106 rounds up to 4 columns.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertTrue(recycler.getItemDecorationAt(0) instanceof SpaceItemDecoration);

        final ImageView last = recycler.getChildAt(files.length - 1).findViewById(R.id.thumbnail);
        // ImageLoader decodes on a single thread and posts results in queue order. Once the last
        // cell has a drawable, the cells queued before it have theirs.
        Screens.idleUntil(() -> last.getDrawable() != null);
        for (int i = 0; i < files.length; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // A null tag shows the loader applied its result, since it clears the tag after
            // setting the drawable.
            assertNull(thumbnail.getTag());
            // A null request works here because the path is cached and load returns before
            // touching it. assertSame proves the cell shows the cached drawable itself.
            assertSame(ImageLoader.getInstance(grid).load(folder + files[i], null), thumbnail.getDrawable());
        }
    }

    @Test
    public void tapOpensTheViewerOnThatPhotoThroughActivityLauncher() throws Exception {
        // RUN_ON_CLOSE holds the launch until onAdClosed, so the tap alone must start nothing.
        TestInterstitial ad = new TestInterstitial(AdState.RUN_ON_CLOSE, true);
        // The helper is a static shared by every test, so it is restored in finally even if an
        // assertion fails.
        InterstitialHelperBase launcherHelper = ActivityLauncher.interstitialHelper;
        ActivityLauncher.interstitialHelper = ad;
        try {
            recycler.getChildAt(2).performClick();
            assertNull(shadowOf(grid).getNextStartedActivity());
            ad.onAdClosed();
        } finally {
            ActivityLauncher.interstitialHelper = launcherHelper;
        }
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(getClass().getPackage().getName() + "." + gallery + "_Content", opened.getComponent().getClassName());
        // The tapped position travels in the index_position extra; -1 would show that the extra is
        // absent.
        assertEquals(2, opened.getIntExtra("index_position", -1));

        // Building the viewer from the recorded intent checks that the pager opens on the same
        // position.
        Activity viewer = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                .asSubclass(Activity.class), opened).setup().get();
        assertEquals(2, ((PhotoViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void setAsWallpaperAsksForStorageWithRequestCode2() {
        Screens.chooseFromContextMenu(recycler.getChildAt(1), R.string.photo_context_menu_wallpaper);
        // Choosing the wallpaper item without the permission held must request
        // WRITE_EXTERNAL_STORAGE with request code 2, the code that the results below answer.
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // A denial sets nothing.
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(Screens.wallpaperCopy("wallpaper.jpg").exists());
    }

    @Test
    public void rationaleDialogAsksOnlyFromItsPositiveButton() {
        // With a rationale due, a dialog comes first, and its negative button must close it
        // without sending any request.
        shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Screens.chooseFromContextMenu(recycler.getChildAt(1), R.string.photo_context_menu_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertNull(shadowOf(grid).getLastRequestedPermission());

        Screens.chooseFromContextMenu(recycler.getChildAt(1), R.string.photo_context_menu_wallpaper);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second dialog must show the file_save_permission_request text, and only its positive
        // button sends the request with code 2.
        assertEquals(grid.getString(R.string.file_save_permission_request), ((android.widget.TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedWallpaperIsCopiedToPicturesAndOfferedToSetAsApps() throws Exception {
        Screens.chooseFromContextMenu(recycler.getChildAt(1), R.string.photo_context_menu_wallpaper);
        // Pops the oldest recorded start, so the checks below read what the granted request
        // produces.
        shadowOf(grid).getNextStartedActivity();
        Screens.grantStorage();
        // Granting answers the pending request: photo 1 is copied to wallpaper.jpg, that path is
        // inserted into MediaStore, and a chooser for ACTION_ATTACH_DATA opens.
        grid.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        String asset = folder + grid.getResources().getStringArray(indexFiles)[1];
        assertArrayEquals(Screens.asset(asset), Screens.readAll(new java.io.FileInputStream(Screens.wallpaperCopy("wallpaper.jpg"))));
        ShadowContentResolver.InsertStatement row = shadowOf(grid.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(Screens.wallpaperCopy("wallpaper.jpg").getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        Intent setAs = Screens.chosen(grid);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        // The set-as intent carries a MediaStore URI, not a FileAssetProvider one.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), setAs.getData().getAuthority());

        // With the permission held the next set runs at once and keeps the first copy.
        Screens.chooseFromContextMenu(recycler.getChildAt(2), R.string.photo_context_menu_wallpaper);
        // The second copy is named wallpaper1.jpg, so it leaves wallpaper.jpg in place.
        assertArrayEquals(Screens.asset(folder + grid.getResources().getStringArray(indexFiles)[2]),
                Screens.readAll(new java.io.FileInputStream(Screens.wallpaperCopy("wallpaper1.jpg"))));
        assertEquals(Intent.ACTION_ATTACH_DATA, Screens.chosen(grid).getAction());
    }

    @Test
    public void withoutSetAsAppsTheFallbackOrTheDirectStreamSetsIt() throws Exception {
        Screens.grantStorage();
        // With activity checking on, a start that resolves to nothing fails. Neither the chooser
        // nor the system setting can then be used, so the photo must go to WallpaperManager
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Cleared so the assertion below sees only this test's write.
        WallpaperManagerShadow.wallpaper = null;

        // A change made by another app shows no toast.
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Screens.idle();
        assertEquals(0, ShadowToast.shownToastCount());

        Screens.chooseFromContextMenu(recycler.getChildAt(0), R.string.photo_context_menu_wallpaper);
        assertArrayEquals(Screens.asset(folder + grid.getResources().getStringArray(indexFiles)[0]), WallpaperManagerShadow.wallpaper);
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Screens.idle();
        // Two change broadcasts after one set give a single toast: only the first change after
        // this app's own set is announced.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(grid.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        WallpaperManagerShadow.wallpaper = null;
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.example.wallpaper";
        settings.activityInfo.name = "Picker";
        // Once an activity resolves ACTION_SET_WALLPAPER, the fallback opens it instead of
        // streaming, so nothing is written.
        shadowOf(grid.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), settings);
        Screens.chooseFromContextMenu(recycler.getChildAt(0), R.string.photo_context_menu_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(grid).getNextStartedActivity().getAction());
        assertNull(WallpaperManagerShadow.wallpaper);
    }

    @Test
    public void shareOffersThePhotoThroughFileAssetProvider() throws Exception {
        Screens.chooseFromContextMenu(recycler.getChildAt(2), R.string.photo_context_menu_share);
        Intent send = Screens.chosen(grid);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String asset = folder + grid.getResources().getStringArray(indexFiles)[2];
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Share uses the provider URI built from the asset path, and reading that URI through the
        // content resolver returns the asset's bytes.
        assertEquals("content://com.mivorio.dev921509.app1058451.provider.FileAssetProvider/" + asset, stream.toString());
        assertArrayEquals(Screens.asset(asset), Screens.readAll(grid.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void recyclerDropsItsAdapterWhenTheScreenCloses() {
        // Destroying the activity must leave getAdapter null; the grid's recycler must be a
        // DetachingRecyclerView for this.
        assertTrue(recycler instanceof DetachingRecyclerView);
        controller.pause().stop().destroy();
        assertNull(recycler.getAdapter());
    }
}
