/*
 * Shows a swipeable full-screen gallery of bundled asset photos, building one PhotoViewerFragment
 * per entry of the photo file, title and caption string arrays, and lets the user set the current
 * photo as wallpaper or share it. A single captionsVisible flag is shared by every page: the pager
 * callbacks and the captions menu item push it into live fragments, getItem bakes it into new
 * ones, and it survives recreation under the "CaptionState" key. A wallpaper request first passes
 * a storage permission check. It then either streams the asset straight into WallpaperManager, or
 * copies it into the public pictures folder, registers it with MediaStore and offers it through an
 * ACTION_ATTACH_DATA chooser. Sharing copies the asset into the app's files folder and attaches a
 * FileProvider Uri to an ACTION_SEND chooser, while a receiver registered in onCreate and removed
 * in onDestroy confirms direct wallpaper writes.
 */
package com.mivorio.dev921509.app1058451;

import android.Manifest.permission;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Photo Viewer fragment activity, hosts photo viewer fragments
 *
 * Potential intent variables:
 * index_position _ the index of the photo to display
 *
 */
public class Gallery224090_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable is
     * its only user here.
     */
    private static ThemeChecker reachabilityChecker = new ThemeChecker();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * Holds the request code that the rationale dialog's listener passes to requestPermissions;
     * checkPermissionAndSetWallpaper sets it to 2, the code onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate opens the pager at the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once per instance from BuildFlags; when false the wallpaper menu entries are
     * removed and setWallpaper and setAsWallpaperIntent do nothing.
     */
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Serves both as the initial caption state on a fresh start and as the switch that keeps or
     * removes the captions menu item.
     */
    private boolean captionsDefault = true;
    /**
     * Created with the activity so the same instance can be registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared when that write fails or when
     * the receiver shows its confirmation, so wallpaper changes that did not come from such a
     * write raise no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * The caption state every page should show; flipped by the captions menu item and written to
     * the saved state bundle.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Fetched in onCreate, before the adapter exists, and handed to every fragment that getItem
     * creates.
     */
    private ImageLoader imageLoader = null;

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.matches(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery224090_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps the two unpinned detail styles to their pinned twins and passes any other style
        // through; for example a super result of DetailOverrides_UnpinnedNoImage comes back as
        // DetailOverrides_PinnedNoImage.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery224090_activity_title);
        int initialIndex = -1;

        // A saved bundle wins over captionsDefault, and a bundle lacking the key yields true.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy, so the receiver lives exactly as
        // long as the activity.
        registerReceiver(wallpaperReceiver, filter);

        // The adapter reads the photo arrays on demand and records weak references to the
        // fragments it instantiates, which the captions toggle relies on.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // When paging pictures, leave (about) a 16dp gap between each pair of adjacent pictures
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
        pager.setPageMargin(margin);

        pager.setAdapter(pagerAdapter);

        // Make the pager report page changes to this activity
        pager.setOnPageChangeListener(this);

        // A value of -1 marks a missing extra, so the pager stays on its first page unless an
        // index was passed; setCurrentItem with false jumps there without a scroll animation.
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                initialIndex = extras.getInt("index_position", -1);

            if (initialIndex != -1)
                pager.setCurrentItem(initialIndex, false);
        }

        // Show an ad
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * During a drag pageNum is the left page and pageNum + 1 the page sliding in, so both get the
     * current caption state without animation; setFragmentCaptions ignores pageNum + 1 when it
     * passes the last page.
     */
    @Override
    public final void onPageScrolled(final int pageNum, final float ratio, final int ratioPixels) {
        // Update the current and next pages so both show the current caption state
        setFragmentCaptions(pageNum, captionsVisible, false);
        setFragmentCaptions(pageNum + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(final int index) {
        // Forget the view the pager held for the previous page
        pager.activeView = null;
        // Update the current photo fragment's captions
        setFragmentCaptions(index, captionsVisible, false);
    }

    // Handle option menu creation
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is trimmed to the enabled features before the share action is
        // appended.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        // Add menu item share button
        if (shareEnabled){
            // Added in code with the R.id.share id, so selecting it reaches the share case of
            // onOptionsItemSelected; SHOW_AS_ACTION_ALWAYS keeps it as a toolbar icon rather than
            // in the overflow.
            MenuItem itemShare = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (itemShare != null){
                itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                itemShare.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    // Handle option menu selections
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int currentItem;
        switch (item.getItemId()) {
            case R.id.captions:
                // Only the visible page animates its change; every other page recorded in
                // pagerAdapter.fragments switches without animation, entries whose fragment was
                // destroyed or collected return null and are skipped, and pages created later take
                // captionsVisible from getItem.
                captionsVisible = !captionsVisible;

                // Update the visible page's captions and toggle switch icon
                currentItem = pager.getCurrentItem();
                setFragmentCaptions(currentItem, captionsVisible, true);
                // Update all other known fragments' captions so that they behave properly when scrolled to
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    final WeakReference<Fragment> weakFragment = pagerAdapter.fragments.get(i);
                    final PhotoViewerFragment fragment;
                    if (weakFragment != null) {
                        fragment = (PhotoViewerFragment)(weakFragment.get());
                        if (i != currentItem && fragment != null)
                            fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                // createShareChooser returns null when sharing is disabled or the asset could not
                // be copied; the item is still reported as handled.
                Intent shareIntent = createShareChooser(pager.getCurrentItem());
                if (shareIntent != null)
                    startActivity(shareIntent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // The group ids tell onContextItemSelected() which action was picked
        if (wallpaperEnabled)
            menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int currentItem = pager.getCurrentItem();

        // A pager with no current item leaves the choice to the superclass.
        if (currentItem == -1)
            return super.onContextItemSelected(item);

        // Group 1 starts the wallpaper flow and group 3 the share flow, and each re-checks its
        // feature flag before acting.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled)
                    checkPermissionAndSetWallpaper();
                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = createShareChooser(currentItem);
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Loads the banner into the same layout and placement that onCreate uses.
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the flag with the same key and default of true as onCreate, ahead of the
        // superclass call.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the captions state of the gallery (is the state of shown captions)
        if (outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
    }

    /*
     * Helper functions
     */

    /**
     * Builds the asset path of the photo at the given index from the photo files resource string array
     *
     * @return A string path leading to a photo in the asset folder, or an empty string
     */
    private String getPhotoPath(int index) {
        // Looks the index up in the photo files array and prefixes the asset folder; for example
        // an entry "a.jpg" at index 0 gives "Gallery224090/gallery_2/a.jpg", while an index
        // outside the array or an empty entry gives "", which the callers check for.
        final Resources r = getResources();
        final String[] photos = r.getStringArray(R.array.Gallery224090_photo_files);

        if (index < 0 || index >= photos.length)
            return "";
        final String photo = photos[index];

        if ("".equals(photo))
            return "";

        return "Gallery224090/gallery_2/" + photo;
    }

    private void setFragmentCaptions(final int index, final boolean captionsVisible, final boolean animated) {
        // Guards the index so that a negative value, or pageNum + 1 from onPageScrolled past the
        // last page, never reaches the adapter.
        if (index < 0 || index >= pagerAdapter.getCount())
            return;

        // FragmentStatePagerAdapter.instantiateItem hands back the fragment already held for that
        // position, or creates one through getItem; the override below also records it in
        // pagerAdapter.fragments.
        final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);

        if (fragment != null)
            fragment.setCaptionVisible(captionsVisible, animated);
    }

    /*
     * WALLPAPER
     */

    private void checkPermissionAndSetWallpaper() {
        permissionRequestCode = 2;
        // Without the storage permission the method only asks for it and returns: with a rationale
        // the dialog's OK button triggers the request, otherwise the request goes out at once, and
        // the wallpaper is then set from onRequestPermissionsResult once the grant arrives.
        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
                showDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                            ActivityCompat.requestPermissions(Gallery224090_Content.this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                });
            }
            else
                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 2);

            return;
        }

        // With the permission already granted, the photo on the page shown now is used.
        setWallpaper(pager.getCurrentItem());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array, which arrives when the request is interrupted, or a
                // denial leaves the wallpaper unchanged; a grant sets the photo on the page that
                // is current when the result arrives.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setWallpaper(pager.getCurrentItem());
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void setWallpaper(int index) {
        // Devices below Gingerbread, unless WallpaperSupport prefers a chooser, write the asset
        // directly through WallpaperManager; every other case goes through setAsWallpaperIntent.
        if (wallpaperEnabled) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                String resourcePath = getPhotoPath(index);

                if (resourcePath != "") {
                    try {
                        // Flag the request so the wallpaper-changed receiver can confirm it
                        wallpaperPending = true;

                        InputStream input = getResources().getAssets().open(resourcePath);
                        // The asset stream is closed in the finally block even when setStream
                        // throws, and that IOException still reaches the catch below.
                        try {
                            WallpaperManager.getInstance(this).setStream(input);
                        } finally {
                            input.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Turn off the flag because something went wrong anyway
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
                setAsWallpaperIntent(index);
        }
    }

    /*
     * Saves the photo to the public pictures folder and offers it, through MediaStore,
     * to the apps that can set it as wallpaper.
     */
    private void setAsWallpaperIntent(int index) {
        if (wallpaperEnabled) {
            // Like setWallpaper, nothing happens when the photo path is empty.
            String path = getPhotoPath(index);
            if (path != "") {
                // saveToPictures copies the asset into the public pictures folder and returns its
                // file Uri; findOrInsertMediaUri turns that file into a MediaStore content Uri,
                // inserting a row when the file exists but is not yet listed.
                Uri fileUri = saveToPictures(index, wallpaperEnabled);
                Uri mediaUri = findOrInsertMediaUri(this, new File(fileUri.getPath()));

                // With no content Uri nothing is launched.
                if (mediaUri != null) {
                    // ACTION_ATTACH_DATA with an image type asks other apps to use the picture,
                    // for example as wallpaper; the "mimeType" extra repeats the type for
                    // receivers that read it there.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grant permission to read the file
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    // Launch application selector
                    try {
                        // When no app can take the image, WallpaperSupport's fallback opens if it
                        // has one; otherwise the asset is written directly through
                        // WallpaperManager as in setWallpaper, with the same pending flag and
                        // failure toast.
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // No app can take the image, so fall back
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            try {
                                if (path != "") {
                                    try {
                                        wallpaperPending = true;

                                        InputStream input = getResources().getAssets().open(path);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(input);
                                        } finally {
                                            input.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e2) {
                                // Give up silently
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri saveToPictures(int index, boolean forWallpaper) {
        // Returns null when there is no asset path, and otherwise the Uri of the target file, even
        // when the copy later fails and the file is deleted.
        final String assetName = getPhotoPath(index);

        if (assetName != "") {
            final Uri asset = Uri.parse(assetName);
            File wallpaper = null;
            Uri wallpaperUri = null;
            String ext = null;
            String name = null;

            if (asset != null) {
                // The saved name comes from the asset's last path segment; for a wallpaper it
                // becomes "wallpaper" plus the asset's extension, so ".../gallery_2/cat.png" saves
                // as "wallpaper.png", or "wallpaper1.png" if that already exists.
                name = asset.getLastPathSegment();
                ext = name.substring(name.lastIndexOf("."));

                if (forWallpaper) {
                    if (name != null && !"".equals(name)) {
                        ext = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        name = "image";
                        ext = ".jpg";
                    }
                }

                File saveLocation;
                // Froyo and later use the system public Pictures directory; older versions build
                // the same Pictures subfolder under the external storage root by hand.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    saveLocation = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Cutie Cat Wallpaper");
                else
                    saveLocation = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cutie Cat Wallpaper");

                // mkdirs also creates any missing parent folders.
                if (!saveLocation.exists())
                    saveLocation.mkdirs();

                final String path = saveLocation.getAbsolutePath();
                final String uniqueFileUri;

                if (path != null) {
                    // uniqueFileUri picks the first unused numbered name, so an earlier saved copy
                    // is not overwritten.
                    uniqueFileUri = uniqueFileUri(path, name, ext);

                    if (uniqueFileUri != null) {
                        wallpaperUri = Uri.parse(uniqueFileUri);

                        if (wallpaperUri != null)
                            wallpaper = new File(wallpaperUri.getPath());
                    }
                }

                if (wallpaper != null) {
                    try {
                        // The asset is opened as a file descriptor and copied in full before the
                        // media scanner is told about the file.
                        copyAssetToFile(getResources().getAssets().openFd(assetName), wallpaper);

                        // Tell the media scanner about the new file
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
                    } catch (IOException e) {
                        // On a failed copy the partial file is deleted and a toast shown, but the
                        // Uri below is still returned.
                        e.printStackTrace();
                        wallpaper.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return wallpaperUri;
            }
        }

        return null;
    }

    /*
     * Shows a confirmation once a requested wallpaper change has been broadcast.
     */
    private class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /*
     * CONTENT URI
     */

    /**
     * Obtains the content Uri from MediaStore.Images given the path to an image file,
     * adding the file to MediaStore when it exists but isn't listed yet
     *
     * @param context
     * @param imageFile
     * @return The content Uri, or null when the file is neither listed nor exists
     */
    private static Uri findOrInsertMediaUri(Context context, final File imageFile) {
        // The absolute path must match the DATA column exactly for the query to find the row.
        final String path = imageFile.getAbsolutePath();

        // Create objects
        ContentResolver resolver = context.getContentResolver();
        Uri media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        String whereClause = MediaStore.Images.Media.DATA+"=? ";
        String[] whereArgs = new String[]{path};
        ContentValues values = new ContentValues();
        // Query the media store for media with the same absolute file path
        Cursor c = resolver.query(media,projection,whereClause,whereArgs,null);

        if (c != null) {
            // Close the cursor once done
            try {
                // The first matching row's _ID is appended to the collection Uri, so an id of 42
                // gives EXTERNAL_CONTENT_URI followed by "/42"; the finally block closes the
                // cursor even on this early return.
                if (c.moveToFirst()) {
                    int idInt = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                    // Build the content Uri from the row's ID
                    return Uri.withAppendedPath(media, String.valueOf(idInt));
                }
            } finally {
                c.close();
            }
        }

        // A file on disk that MediaStore does not list yet gets a new row holding only its path,
        // and the insert's Uri is returned; a missing file yields null.
        if (imageFile.exists()) {
            // Add an entry to MediaStore and return a valid Uri
            values.put(MediaStore.Images.Media.DATA,path);
            return resolver.insert(media,values);
        }

        return null;
    }

    /**
     * Appends an increasing number to a base file name, keeping the extension, until no file of that name exists
     *
     * @param folderPath Absolute path to the folder containing the file
     * @param fileBaseName A name for the file without an extension
     * @param extensionWithDot The extension with a dot
     * @return A unique file URI
     */
    private static String uniqueFileUri(final String folderPath, String fileBaseName, String extensionWithDot) {
        // Tries the plain name first, then numbers from 1; for example with "wallpaper", ".jpg"
        // and both wallpaper.jpg and wallpaper1.jpg present, it returns a file Uri ending in
        // /wallpaper2.jpg. The file itself is not created here.
        int trialNumber = 0;
        String fileName = fileBaseName + extensionWithDot;
        File f = new File(folderPath, fileName);

        while (f.exists()) {
            trialNumber ++;
            fileName = fileBaseName + trialNumber + extensionWithDot;
            f = new File(folderPath, fileName);
        }

        return "file://"+folderPath + File.separator + fileName;
    }

    /**
     * Copies an asset into a file, closing both streams afterwards
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        OutputStream output = null;
        InputStream input = null;
        // Copies through an 8 KiB buffer until read returns -1; errors are logged and rethrown so
        // saveToPictures can delete the file.
        byte[] buffer = new byte[8192];
        int size;

        try {
            input = new BufferedInputStream(assetFileDescriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));

            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Input is closed before output; closing the buffered output flushes its last bytes,
            // so a failure there is rethrown like a copy error.
            try {
                if (input!=null) {
                    input.close();
                }

                if (output!=null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /*
     * SHARE
     */
    private void showDialog(String dialogText,DialogInterface.OnClickListener dialogClick) {
        // The same listener receives both OK and Cancel, so it has to check which button was
        // pressed, as the permission dialog's listener does with BUTTON_POSITIVE.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(dialogText).setPositiveButton(android.R.string.ok, dialogClick)
                .setNegativeButton(android.R.string.cancel, dialogClick).create().show();
    }

    /**
     * Uses the asset manager to copy the photo into the app's files folder and runs FileProvider on it to get a Uri
     *
     * @param photoIndex The index of the photo to create a Share Intent for
     * @return A configured Share Intent
     */
    private Intent createShareIntent(int photoIndex) {

        // Returns null when sharing is off, when the photo path is empty, or when any step of the
        // copy or the Uri lookup throws.
        if (!shareEnabled)
            return null;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri uri;
        final String photoAssetName = getPhotoPath(photoIndex);
        File file;
        String temporaryFileName;
        String fileExtension;

        if (photoAssetName != "") {
            // Copy the file to the files folder and then use a FileProvider to get a Uri that can be attached to the ACTION_SEND intent
            fileExtension = photoAssetName.substring(photoAssetName.lastIndexOf("."));
            // Select a file name from the system clock
            temporaryFileName = System.currentTimeMillis() + fileExtension;

            file = new File(getFilesDir(), temporaryFileName);
            try {
                InputStream inputStream = getAssets().open(photoAssetName);
                try {
                    int read;
                    byte[] bytes = new byte[1024];

                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // Copies in 1 KiB chunks until read returns -1; both streams are closed in
                        // finally blocks, the output first.
                        while ((read = inputStream.read(bytes, 0, 1024)) > 0) {
                            out.write(bytes, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    inputStream.close();
                }
                // The authority passed is the package name plus ".provider"; the read grant lets
                // the receiving app open the content Uri.
                uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName()+".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (Exception ex) {
                ex.printStackTrace();
                intent = null;
            }
        } else {
            intent = null;
        }

        return intent;
    }

    /**
     * Wraps the share Intent in a chooser Intent
     *
     * @param photoIndex The index of the photo to create a Share Intent for
     * @return The chooser Intent, or null when no share Intent could be made
     */
    private Intent createShareChooser(int photoIndex) {
        // Delegates to createShareIntent and passes its null through, so callers need a single
        // null check.
        if (!shareEnabled)
            return null;

        Intent shareIntent = createShareIntent(photoIndex);
        Intent intent = null;

        if (shareIntent != null)
            intent = Intent.createChooser(shareIntent, getString(R.string.share_using));

        return intent;
    }
    /*
     * Adapter Class
     */

    /**
     * Pager adapter that also keeps weak references to the fragments it instantiated.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to a weak reference, so the map does not keep fragments alive after
         * the pager releases them; the captions toggle walks it to update pages off screen.
         */
        Map<Integer, WeakReference<Fragment>> fragments;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new HashMap<>();
        }

        @Override
        public final int getCount() {
            // Size the pager based on the number of photos in the resources
            return getResources().getStringArray(R.array.Gallery224090_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            final Resources resources = getResources();

            if (resources != null) {
                // The position indexes all three arrays in parallel, so the title and caption
                // arrays need at least as many entries as the photo array; captionsVisible is read
                // now so a new page starts in the current caption state.
                String[] photos = resources.getStringArray(R.array.Gallery224090_photo_files);
                final String[] titles = resources.getStringArray(R.array.Gallery224090_photo_titles);
                final String[] captions = resources.getStringArray(R.array.Gallery224090_photo_captions);

                if (photos != null && titles != null && captions != null) {
                    // Build the photo file name
                    String photoFileName = "Gallery224090/gallery_2/" + photos[position];
                    // Build the fragment
                    return PhotoViewerFragment.newInstance(photoFileName, titles[position], captions[position], captionsVisible, imageLoader);
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the existing fragment or a new one from getItem; any older
            // reference at this position is cleared and replaced.
            Object obj = super.instantiateItem(container, position);

            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> reference = fragments.get(position);

                if (reference != null)
                    reference.clear();

                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The map entry stays but its reference is cleared, so later lookups get null from
            // get() and skip the page.
            WeakReference<Fragment> reference = fragments.get(position);

            if (reference != null)
                reference.clear();
        }
    }
}
