/*
 * Shows a swipeable pager of photos bundled as app assets and lets the user toggle captions, share
 * a photo, or set it as wallpaper. Each page index maps to an asset path through a string array of
 * file names, and the same index drives the pager adapter, sharing and wallpaper code. Sharing
 * copies the asset into internal storage and sends a provider URI. Setting a wallpaper first
 * checks the storage write permission, then either streams the asset to WallpaperManager or saves
 * a gallery copy, resolves its MediaStore URI and offers a "set as" chooser. Caption visibility is
 * one activity-wide flag, pushed to live fragments through weak references kept by the adapter.
 * The wallpaperPending flag links a wallpaper attempt to the broadcast receiver, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev921509.app1058451;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
 * The activity is its own page change listener, so every scroll or selection reapplies the shared
 * caption flag to the pages involved.
 */
public class Gallery223893_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one instance serves every instance of this screen; it is used only by
     * isParentReachable.
     */
    private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingPosition = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" extra of the launching
     * intent.
     */
    private boolean restorePosition = true;
    /**
     * Set once from BuildFlags; it gates the wallpaper menu entries and both wallpaper methods,
     * each of which returns early when it is false.
     */
    private boolean canSetWallpaper = !BuildFlags.isWallpaperDisabled();
    private boolean canShare = true;
    private boolean captionsEnabled = true;
    /**
     * Starts equal to captionsEnabled; the captions menu item flips it, and it is saved and
     * restored under "CaptionState".
     */
    private boolean captionsVisible = captionsEnabled;
    private ImageLoader imageLoader = null;
    /**
     * Set to 2 before a request so the dialog's request uses the same code that
     * onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before the asset is streamed to the WallpaperManager and cleared on failure or by
     * the receiver after its success toast, so only changes started here produce a toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Copies the asset for a page into a Pictures subfolder under a free name and asks the media
     * scanner to index it. Example: asset "Gallery223893/gallery_0/cat.png" with forWallpaper true
     * becomes wallpaper.png, or wallpaper1.png if that name is taken; with forWallpaper false it
     * keeps the name cat.png.
     */
    private Uri saveImageToGallery(int photoIndex, boolean forWallpaper) {
        String path = this.getPhotoPath(photoIndex);
        Uri imageSaveUri = null;
        File saveImageFile = null;
        if (path == "")
            return imageSaveUri;
        Uri imageAssetUri = Uri.parse(path);
        if (imageAssetUri == null)
            return imageSaveUri;
        String defaultSaveImageName = imageAssetUri.getLastPathSegment();
        // The extension keeps its leading dot, e.g. ".png", because substring starts at the last
        // dot.
        String fileExtension = defaultSaveImageName.substring(defaultSaveImageName.lastIndexOf("."));
        String wallpaperName = "wallpaper";
        String imageName = "image";
        if (forWallpaper) {
            if (defaultSaveImageName == null || "".equals(defaultSaveImageName)) {
                defaultSaveImageName = wallpaperName;
                fileExtension = ".jpg";
            } else {
                fileExtension = defaultSaveImageName.substring(defaultSaveImageName.lastIndexOf("."));
                defaultSaveImageName = wallpaperName;
            }
        } else {
            if (defaultSaveImageName == null || "".equals(defaultSaveImageName)) {
                defaultSaveImageName = imageName;
                fileExtension = ".jpg";
            }
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        File folder = null;
        // From FROYO on, the public pictures directory comes from the platform; older builds join
        // the external storage root and "Pictures" by hand.
        if (sdkVersion >= Build.VERSION_CODES.FROYO)
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cutie Cat Wallpaper");
        else
            folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cutie Cat Wallpaper");
        // Creates the folder and any missing parents so the unique-name search and the copy have a
        // directory to work in.
        if (!folder.exists())
            folder.mkdirs();
        String saveDir = folder.getAbsolutePath();
        String imageSaveUriString = null;
        if (saveDir != null)
            imageSaveUriString = uniqueFileUri(saveDir, defaultSaveImageName, fileExtension);
        if (imageSaveUriString != null) {
            imageSaveUri = Uri.parse(imageSaveUriString);
            if (imageSaveUri != null)
                saveImageFile = new File(imageSaveUri.getPath());
        }
        if (saveImageFile != null) {
            try {
                // openFd only works for assets stored uncompressed in the package; for any other
                // asset it throws an IOException, which goes to the catch below.
                AssetFileDescriptor imageAssetDescriptor = this.getResources().getAssets().openFd(path);
                copyAssetToFile(imageAssetDescriptor, saveImageFile);
                // The scan broadcast lets gallery apps see the new file and gives it a MediaStore
                // row that findOrInsertMediaUri can look up.
                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageSaveUri);
                sendBroadcast(mediaScannerIntent);
            } catch (IOException exception) {
                exception.printStackTrace();
                // Deletes the partly written file so no broken image is left behind and the name
                // is free for the next attempt.
                saveImageFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        // This is null when the path is empty or no target file could be built. Otherwise it is
        // the target URI, even when the copy threw; a failed copy is deleted.
        return imageSaveUri;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content URI, e.g. the images URI with "/42" appended for _ID 42. With no row but
     * an existing file, it inserts a row holding only the path and returns the new URI; otherwise
     * it returns null. The cursor is closed whichever branch ran.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String imagePath = imageFile.getAbsolutePath();
        String[] projection = {MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = {imagePath};
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs, null);
        Uri result = null;
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int imageId = cursor.getInt(columnIndex);
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(imageId));
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imagePath);
            result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    private static String uniqueFileUri(String directoryName, String imageName, String extension) {
        int count = 0;
        String imageFileName = imageName + extension;
        File imageFile = new File(directoryName, imageFileName);
        while (imageFile.exists()) {
            count++;
            imageFileName = imageName + count + extension;

            imageFile = new File(directoryName, imageFileName);
        }
        return "file://" + directoryName + File.separator + imageFileName;
    }

    /**
     * With write permission already granted, the current page is set as wallpaper at once.
     * Otherwise the request is made either directly or after a rationale dialog; the answer
     * arrives in onRequestPermissionsResult under code 2, which calls setWallpaper on a grant.
     */
    private void requestStorageThenSetWallpaper() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // The same listener serves both dialog buttons, so only the OK
                                // button leads to the permission request and Cancel simply closes
                                // the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery223893_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }
    
    /**
     * The bounds check matters because onPageScrolled passes position + 1, which on the last page
     * equals the count. instantiateItem returns the fragment the adapter already holds for that
     * position or creates one, and in both cases records it in fragmentRefs.
     */
    private void applyFragmentState(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null)
                fragment.setCaptionVisible(visible, animate);
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Closing in finally flushes the
     * buffered output, and errors are rethrown so the caller can delete the target file and show a
     * toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {

        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener clickHandler) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickHandler)
                .setNegativeButton(android.R.string.cancel, clickHandler)
                .create()
                .show();
    }

    /**
     * Copies the page's asset into the app's internal files directory under a timestamp name that
     * keeps the extension, then wraps it in a content URI from FileProviderWrapper with authority
     * package name + ".provider". Returns null when sharing is off, the path is empty, or any step
     * throws.
     */
    private Intent buildShareIntent(int photoIndex) {
        if (!canShare)
            return null;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String path = getPhotoPath(photoIndex);
        if (path == "")
            return null;

        String fileExtension = path.substring(path.lastIndexOf("."));
        // A millisecond timestamp prefix gives each share its own cache file, e.g. "<millis>.jpg".
        String shareCacheFileName = System.currentTimeMillis() + fileExtension;
        File shareCacheFile = new File(getFilesDir(), shareCacheFileName);
        try {
            InputStream is = getAssets().open(path);
            try {
                byte[] buffer = new byte[1024];
                int length;
                FileOutputStream fos = new FileOutputStream(shareCacheFile);
                try {
                    // The nested finally blocks close the output and then the input even when a
                    // write throws partway through.
                    while ((length = is.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                } finally {
                    fos.close();
                }
            } finally {
                is.close();
            }
            Uri shareAssetUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareCacheFile);
            // The read grant lets the receiving app open the provider URI without holding storage
            // permissions.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareAssetUri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return shareIntent;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null from buildShareIntent
     * passes through, so callers start nothing.
     */
    private Intent createShareChooser(int photoIndex) {
        if (!canShare)
            return null;
        Intent shareIntent = buildShareIntent(photoIndex);
        if (shareIntent != null)
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        else
            return null;
    }

    /**
     * Maps a page index to an asset path by prefixing the file name from the photo_files array.
     * Example: index 0 with entry "a.jpg" gives "Gallery223893/gallery_0/a.jpg". An out-of-range
     * index or an empty entry gives "", which every caller treats as "nothing to do".
     */
    private String getPhotoPath(int photoIndex) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery223893_photo_files);
        if (photoIndex < 0 || photoIndex >= photoFiles.length)
            return "";
        if ("".equals(photoFiles[photoIndex]))
            return "";

        // The adapter's getItem builds the same path, so both must use the same directory for a
        // page to show and share the same file.
        String directoryPath = "Gallery223893/gallery_0/";
        return directoryPath + photoFiles[photoIndex];
    }

    /**
     * Only builds before GINGERBREAD where WallpaperSupport does not prefer a chooser stream the
     * asset straight to the WallpaperManager; all other builds go through attachAsWallpaper and
     * its chooser.
     */
    private void setWallpaper(int photoIndex) {
        if (!canSetWallpaper)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser())
        {
            // Old API, simple stream operation
            String path = getPhotoPath(photoIndex);
            if (path == "")
                return;
            try {
                // Set wallpaper via Stream
                wallpaperPending = true;
                InputStream is = getResources().getAssets().open(path);
                try {
                    WallpaperManager.getInstance(this).setStream(is);
                } finally {
                    is.close();
                }
                getActivityTitleForAnalytics();
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        } else {
            attachAsWallpaper(photoIndex);
        }
    }

    /**
     * Saves a gallery copy, resolves its MediaStore content URI and offers an ACTION_ATTACH_DATA
     * chooser so the user picks the app that applies it. If no activity can take the chooser, it
     * opens the WallpaperSupport fallback when there is one, or else streams the asset directly.
     */
    private void attachAsWallpaper(int photoIndex) {
        if (!canSetWallpaper)
            return;

        String path = getPhotoPath(photoIndex);
        if (path == "")
            return;
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // forWallpaper receives canSetWallpaper, which is always true here because of the early
        // return above, so the saved copy is always named "wallpaper" plus a counter and the
        // asset's extension.
        Uri imageSaveUri = saveImageToGallery(photoIndex, canSetWallpaper);

        // Other apps receive the MediaStore content URI, not the file URI; when none can be found
        // or inserted, nothing is launched.
        Uri mediaUri = findOrInsertMediaUri(this, new File(imageSaveUri.getPath()));
        if (mediaUri != null) {
            intent.setDataAndType(mediaUri, "image/*");
            // The type is also put in a "mimeType" extra for receivers that read it from there
            // instead of from the intent type.
            intent.putExtra("mimeType", "image/*");
            // Read and write grants let the chosen app open, and if it wants edit, the shared
            // image.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent,
                    getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try

            {
                startActivity(chooser);

            } catch (
            ActivityNotFoundException ex)

            {
                // Reached only when starting the chooser throws ActivityNotFoundException.
                if (WallpaperSupport.hasFallback()) {
                    WallpaperSupport.openFallback(this);
                } else {
                    // Set wallpaper via Stream
                    try {
                        if (path != "") {
                            // Same streaming path as in setWallpaper, so the receiver's toast
                            // works in this fallback too.
                            wallpaperPending = true;
                            InputStream is = getResources().getAssets().open(path);
                            try {
                                WallpaperManager.getInstance(this).setStream(is);
                            } finally {
                                is.close();
                            }
                            getActivityTitleForAnalytics();
                        }
                    } catch (
                            IOException e)

                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    } catch (
                            NullPointerException e)

                    {
                    }
                }
            }
        }
    }


    @Override
    public final void onPageScrollStateChanged(int state) {
        // Do nothing
    }

    /**
     * While swiping, the current page and the next one are both on screen, so both get the caption
     * state without animation and match when the swipe settles.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Hide or display selected PhotoViewerFragment and adjacent
        applyFragmentState(position, captionsVisible, false);
        applyFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Refresh the caption state of the newly selected PhotoViewerFragment
        viewPager.activeView = null;
        // The newly selected page is brought in line with the shared caption flag without
        // animation.
        applyFragmentState(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery223893_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts; any other id from the
     * superclass is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int resId = super.getDetailOverridesResId();
        /* Photo activities always use the pinned detail styles */
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
            resId = R.style.DetailOverrides_PinnedNoImage;
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Decided by navigationHelper matching this activity against "material".
        return navigationHelper.matches(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids that onCreateContextMenu passes to menu.add: 1 sets the
     * wallpaper and 3 shares. Group 2 is consumed with no action, and any other group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int selectedPhotoIndex = viewPager.getCurrentItem();
        // The pager's current item is checked against -1 before any action uses it as a photo
        // index.
        if (selectedPhotoIndex == -1)
            return super.onContextItemSelected(item);

        Intent shareIntent = null;
        switch (item.getGroupId()) {
            case 1:
                // Set as wallpaper
                if (canSetWallpaper)
                    requestStorageThenSetWallpaper();
                break;
            case 2:
                break;
            case 3:
                if (canShare) {
                    // Share
                    shareIntent = createShareChooser(selectedPhotoIndex);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * The caption flag is read before the adapter is built, so fragments created by getItem start
     * with the saved state. The adapter is attached before setCurrentItem so the requested page
     * exists when the pager jumps to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery223893_activity_title);

        // Grab caption visibility state from the bundle
        captionsVisible = captionsEnabled;
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        imageLoader = ImageLoader.getInstance(this);

        // Set up wallpaper change receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperChangeReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);

        // Define the size in DP
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMarginPx);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Jump to the position passed in the launching intent
        if (restorePosition) {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                // -1 is both the default and the "no jump" marker, so without the extra the pager
                // stays on its first page.
                position = extras.getInt("index_position", -1);
            }

            if (position != -1) {
                viewPager.setCurrentItem(position, false);
            }
        }

        AdBanner.load(this,
                findViewById(R.id.contentAdLayout),
                AdSettings.Placement.CONTENT);
    }

    /**
     * The group ids 1 and 3 given here are the values onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (canShare)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    /**
     * Inflates the menu, removes the caption and wallpaper items when those features are off, and
     * adds a share action that is always shown in the bar with its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);

            if (!canSetWallpaper)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (canShare) {
            item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content banner again when the superclass reports a delayed ad load, with the
        // same arguments as in onCreate.
        AdBanner.load(this,
                findViewById(R.id.contentAdLayout),
                AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver is registered exactly while the
        // activity exists.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent shareIntent = null;
        switch (item.getItemId()) {
            case R.id.captions:
                // Caption visibility toggled
                captionsVisible = !captionsVisible;

                // Show or hide PhotoViewerFragments.
                int selectedPhotoIndex = viewPager.getCurrentItem();
                applyFragmentState(selectedPhotoIndex, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment loadedFragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null)
                        loadedFragment = ref.get();
                    PhotoViewerFragment fragment = (PhotoViewerFragment) loadedFragment;
                    if (i != selectedPhotoIndex && fragment != null)
                        fragment.setCaptionVisible(captionsVisible, false);
                }
                return true;
            case R.id.set_as_wallpaper:
                // Set as wallpaper
                requestStorageThenSetWallpaper();
                return true;
            case R.id.share:
                // Share
                shareIntent = createShareChooser(viewPager.getCurrentItem());
                if (shareIntent != null)
                    startActivity(shareIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 2: {
                // Code 2 is the one requestStorageThenSetWallpaper uses. A denial, or an empty
                // result from a cancelled request, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(viewPager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Grab caption visibility state from the bundle
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Toasts only when wallpaperPending is set, then clears it, so wallpaper changes not started
     * by this screen stay silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per entry of the photo_files array. fragmentRefs maps each
     * position to a weak reference, so the activity can reach fragments that are alive without
     * keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The weak reference is cleared but the map entry stays, so the caption loop in
            // onOptionsItemSelected finds a null and skips that position.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null)
                ref.clear();
        }

        @Override
        public final int getCount() {
            // Rereads the string array on each call, so the count always matches the array that
            // getPhotoPath and getItem index.
            return getResources().getStringArray(R.array.Gallery223893_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;

            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery223893_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery223893_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery223893_photo_captions);

                // Titles and captions are indexed by the same position as files, so each of the
                // three arrays needs at least as many entries as the pager has pages.
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    String directoryPath = "Gallery223893/gallery_0";
                    String assetPath = directoryPath + "/" + photoFiles[position];
                    fragment = PhotoViewerFragment.newInstance(assetPath, photoTitles[position], photoCaptions[position], captionsVisible, imageLoader);
                }
            }

            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass either returns the fragment it already holds for this position or
            // creates it through getItem; the old reference is cleared and replaced either way.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null)
                    ref.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }
    }
}
