/*
 * Shows a grid of photo thumbnails read from app assets, opens a viewer activity when one is
 * tapped, and offers a long-press menu to set the photo as wallpaper or share it. onCreate sizes
 * square cells from the display and builds a PhotoAdapter whose ThumbnailHolder reports taps back
 * through IndexListener and builds the context menu, using the item position as the menu item id.
 * onContextItemSelected dispatches on the menu group. For wallpaper it first checks the storage
 * write permission, keeping selectedPosition so onRequestPermissionsResult can resume the action.
 * setWallpaperFromAsset then either writes the asset stream to WallpaperManager or copies the file
 * to public Pictures, registers it in MediaStore and offers a chooser. The shared wallpaperPending
 * flag lets a broadcast receiver show a success toast only after a direct write started here.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery223892 extends MivorioActivity implements IndexListener {

    /**
     * Static, so ThumbnailHolder can read it. Wallpaper actions are on exactly when
     * BuildFlags.isWallpaperDisabled() is false.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    /**
     * No code in this file reassigns it, so the share entry and the share branch of
     * onContextItemSelected stay active. It is static for the same reason as wallpaperEnabled.
     */
    private static boolean shareEnabled = true;

    /**
     * Used only by isParentReachable, which asks it to match this activity against "material".
     */
    private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();

    /**
     * Opens the photo viewer at the given position.
     */
    @Override
    public final void onIndexChanged(int position) {
        // The viewer class is looked up by name at run time. If it cannot be found, the
        // ClassNotFoundException is swallowed and the tap does nothing.
        try {
            Class<?> contentClass = Class.forName("com.mivorio.dev921509.app1058451.Gallery223892_Content");

            Intent intent = new Intent(this, contentClass);

            // With CLEAR_TOP, if the viewer is already in this task, the activities above it are
            // finished instead of a second copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The viewer gets the adapter position under this key. It can be NO_POSITION (-1) if
            // the tap came while the list was changing.
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // ignore
        }
    }

    /**
     * -1 marks the theme as not yet resolved, so onCreate calls ColorThemeResolver at most once
     * per instance.
     */
    int colorTheme = -1;
    private int lastColumnHint = -1;

    Gallery223892.PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;


    /**
     * Set to true just before a direct WallpaperManager.setStream and reset on failure. The
     * chooser path leaves it false, so only direct writes from this activity produce the success
     * toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy. As an inner class it reads and clears
     * this activity's wallpaperPending.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery223892.WallpaperReceiver();
    /**
     * itemWidth and columnCount are computed in onCreate from the display size. layoutType is
     * never changed here, so the grid branch is the one used.
     */
    private int itemWidth = 0;
    private int columnCount = 0;
    private int layoutType = 1; // 0: linear, 1: grid


    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Without the flag, a wallpaper change made by any other app would also show the
            // toast. Clearing it means only one toast follows each direct write.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri saveToPictures(int position, boolean wallpaper) {
        String path = getPhotoPath(position);


        if (path != "") {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                String lastSegment = uri.getLastPathSegment();
                // The extension keeps its dot and is taken from the last dot of the final segment:
                // "cat.jpg" yields ".jpg".
                String ext = lastSegment.substring(lastSegment.lastIndexOf("."));
                String baseName = null;

                if (wallpaper) {
                    if (lastSegment == null || "".equals(lastSegment)) {
                        baseName = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = lastSegment.substring(lastSegment.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                } else {
                    if (lastSegment == null || "".equals(lastSegment)) {
                        baseName = "image";
                        ext = ".jpg";
                    } else {
                        baseName = lastSegment;
                    }
                }

                String wallpapersPath = "";
                File saveDir;
                // API 8 and later ask Environment for the public Pictures directory. Older builds
                // join the same Pictures path by hand. Both end in the same named subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cutie Cat Wallpaper");
                } else {
                    saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cutie Cat Wallpaper");
                }

                // The result of mkdirs is not checked. If the folder cannot be created, opening
                // the output file later throws an IOException, which the catch below handles.
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                // Directory the copy is saved into
                wallpapersPath = saveDir.getAbsolutePath();

                if (wallpapersPath != null) {
                    String fileName = uniqueFileName(wallpapersPath, baseName, ext);
                    File file = null;

                    if (fileName != null) {
                        uri = Uri.parse(fileName);
                        if (uri != null) {
                            file = new File(uri.getPath());
                        }
                    } else {
                        uri = null;
                    }

                    if (file != null) {
                        try {
                            // openFd works only on assets stored uncompressed in the APK. A
                            // compressed asset throws here. That exception is logged, any partial
                            // copy is deleted and the failure is shown; the URI is still returned.
                            copyAssetToFile(getResources().getAssets().openFd(path), file);
                            // The media scanner broadcast makes the new copy visible to gallery
                            // apps. It is sent only when the copy finished without an exception.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        } catch (IOException e) {
                            e.printStackTrace();
                            file.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    uri = null;
                }
                return uri;
            }
        }
        return null;
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
     * its content URI; for example, _ID 42 gives the images URI with "/42" appended. If there is
     * no row and the file exists, it inserts a row holding only DATA and returns the insert
     * result. Otherwise it returns null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{BaseColumns._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
        } finally {
            // The finally closes the cursor even when the early return inside try is taken.
            if (cursor != null) {
                cursor.close();
            }
        }

        // does not exist in media store, insert it
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    private static String uniqueFileName(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File outputFile = new File(directory, fileName);
        int suffix = 0;
        while (outputFile.exists()) {
            suffix++;
            fileName = baseName + suffix + extension;
            outputFile = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset into the file in 8 KB chunks until read returns -1. Any IOException is
     * printed and rethrown, so saveToPictures can delete the partial file. Closing the buffered
     * output stream in the finally also flushes its last chunk to disk.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            int read;
            is = new BufferedInputStream(asset.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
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

    /**
     * Returns the asset path of the photo at the given position, or an empty string.
     */
    private String getPhotoPath(int position) {
        // The array is read from resources on every call. position must be a valid index into it,
        // or the array access throws. The adapter indexes a different array, photo_index_files,
        // with the same position, so the two arrays correspond entry by entry.
        String[] photoPathsList = getResources().getStringArray(R.array.Gallery223892_photo_files);

        if (!"".equals(photoPathsList[position])) {
            // An entry such as "cat.jpg" becomes "Gallery223892/gallery_1/cat.jpg", the same
            // prefix the adapter uses for thumbnails.
            return "Gallery223892" + "/" + "gallery_1" + "/" + photoPathsList[position];
        } else {
            return "";
        }
    }

    /**
     * These fields carry state across the asynchronous permission request. onContextItemSelected
     * sets both before asking, and onRequestPermissionsResult reads selectedPosition back when
     * request code 2 is granted.
     */
    private int selectedPosition; // Used to remember the position of the image that user has selected
                                    // used by set wallpaper
    int pendingRequestCode; // Request code used when asking for the storage permission

    /**
     * Sets the device's wallpaper
     */
    private void setWallpaperFromAsset(int position) {

        if (wallpaperEnabled) {
            // The stream is written directly only below Gingerbread, and only when
            // WallpaperSupport does not prefer the chooser. Every other case hands the image to another app
            // through a chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperSupport.prefersChooser()) {
                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // The flag is raised before setStream because the resulting
                        // ACTION_WALLPAPER_CHANGED broadcast is what shows the success toast. It
                        // is lowered again in the catch.
                        wallpaperPending = true;
                        // AssetManager.open returns a stream that also works for compressed
                        // assets, unlike the openFd used in saveToPictures.
                        InputStream in = getResources().getAssets().open(path);
                        final WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(in);
                        } finally {
                            // Closing in finally releases the asset stream even when setStream
                            // throws.
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setWallpaperViaIntent(position);
            }
        }
    }

    /**
     * Copies the asset to Pictures, resolves a MediaStore content URI for the copy, and sends
     * ACTION_ATTACH_DATA through a chooser so the user picks the app that applies it. If no
     * activity can take the chooser, WallpaperSupport's fallback is opened when one exists.
     * Otherwise the asset is written to WallpaperManager directly, as in setWallpaperFromAsset.
     */
    private void setWallpaperViaIntent(int position) {
        if (wallpaperEnabled) {
            String path = getPhotoPath(position);
            if (path != "") {
                Uri uri = saveToPictures(position, wallpaperEnabled);
                Uri newUri = findOrInsertMediaUri(this, new File(uri.getPath()));
                if (newUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(newUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let the chosen app open the content URI without holding
                    // storage permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            try {
                                if (path != "") {
                                    try {
                                        // Same direct write as in setWallpaperFromAsset: the flag
                                        // is raised so the change broadcast shows the toast, and
                                        // cleared on an IOException.
                                        wallpaperPending = true;
                                        InputStream in = getResources().getAssets().open(path);
                                        final WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(in);
                                        } finally {
                                            in.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (java.lang.NullPointerException ex) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery223892_activity_title); }

    @Override
    protected String getActivityTypeForAnalytics() { return "Photo Index"; }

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
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isParentReachable() {
        // The parent is reachable only when activityHelper matches this activity against
        // "material".
        return activityHelper.matches(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register wallpaper receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity instance.
        registerReceiver(wallpaperReceiver, filter);

        if (colorTheme == -1)
            colorTheme = ColorThemeResolver.resolve(this);

        setToolbarTitle(R.string.Gallery223892_activity_title);

        // If the layout has no recycler, the grid setup is skipped but the ad banner below is
        // still loaded.
        this.recyclerView = findViewById(R.id.recycler);

        if (this.recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Calculate the width of each item we wish to display on the grid
            this.itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            this.columnCount = display.getWidth() / this.itemWidth;
            if (this.columnCount < (double) display.getWidth() / this.itemWidth) {
                columnCount++;
            }
            itemWidth = display.getWidth() / columnCount;

            // Fixed size tells RecyclerView that adapter changes do not change its own dimensions,
            // so it can skip relayout of the parent.
            this.recyclerView.setHasFixedSize(true);

            switch (this.layoutType) {
                case 0:
                    // create a linear layout view manager instance
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // create a grid view manager instance
                    this.layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    // default to a linear layout view manager instance
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);

            // The activity is passed as the IndexListener, so thumbnail taps reach onIndexChanged.
            photoAdapter = new PhotoAdapter(this, this.itemWidth, this);


            // Spacing is added only in grid mode.
            if (this.layoutType == 1) {
                // add a padding decorator
                this.recyclerView.addItemDecoration(new SpaceItemDecoration(this, 4.0F));
            }
            this.recyclerView.setAdapter(photoAdapter);

        }

        // The banner is loaded here and loaded again in onDelayedAdLoad.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, contentAdLayout);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads the thumbnail file names once, in the constructor, and reports one item per name. Each
     * holder's thumbnail is set to a square of itemSize pixels.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        private int itemSize;
        private IndexListener clickListener;
        Resources res;
        String[] photoFiles;
        /**
         * Field initializers run before the constructor body, so this id is already set when the
         * constructor reads the array.
         */
        int fileArrayId = R.array.Gallery223892_photo_index_files;

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private IndexListener listener;
            ImageView thumbnail = null;

            public ThumbnailHolder(View view, int size, IndexListener listener) {
                super(view);

                this.listener = listener;
                view.setOnClickListener(this);

                // The context menu listener is attached only when wallpaper or share is enabled,
                // so a long press never opens a menu that has only a title.
                if (Gallery223892.wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // The thumbnail is forced to size by size pixels, so every cell is square with
                    // the width computed in onCreate.
                    LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(size, size);
                    this.thumbnail.setLayoutParams(thumbParams);
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can be NO_POSITION while the layout is changing. It is
                    // passed on unchanged.
                    int pos = getAdapterPosition();
                    listener.onIndexChanged(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as the menu item id and the action as the group id, 1 for
                // wallpaper and 3 for share. The activity's onContextItemSelected reads both back.
                int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }

            }


        }

        public PhotoAdapter(Context context, int itemWidth, IndexListener listener) {
            inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.res = context.getResources();
            this.photoFiles = res.getStringArray(fileArrayId);

            this.itemSize = itemWidth;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // Built with the same folder prefix as getPhotoPath, but the file names come from
                // the thumbnail array.
                String path = "Gallery223892" + "/" + "gallery_1" + "/" + photoFiles[position];
                ImageLoadRequest request = new ImageLoadRequest(holder.thumbnail, path);
                // The tag holds the requested path until a drawable is set. When load
                // returns one immediately, it is applied here and the tag is cleared. A null
                // result leaves the tag on the view.
                holder.thumbnail.setTag(path);
                final BitmapDrawable bitmap = imageLoader.load(path, request);
                if (bitmap != null) {
                    holder.thumbnail.setImageDrawable(bitmap);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);

            // Every holder gets the same cell size and the activity as its click listener.
            return new ThumbnailHolder(v, this.itemSize, this.clickListener);
        }
    }


    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id carries the adapter position set in ThumbnailHolder.onCreateContextMenu.
        // NO_POSITION falls through to the superclass.
        int pos = item.getItemId();
        if (pos != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        pendingRequestCode = 2; // Request code for set wallpaper
                        selectedPosition = pos;
                        // Without the storage write permission, the rationale dialog or the system
                        // request is shown, and the result arrives in onRequestPermissionsResult
                        // with code 2. If the permission is already held, the wallpaper is set at
                        // once.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String requestMessage = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {

                                        // Only the positive button asks for the permission. Cancel
                                        // just dismisses the dialog and the action is dropped.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // Requesting the permission
                                            ActivityCompat.requestPermissions(Gallery223892.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    pendingRequestCode);

                                        }
                                    }

                                };
                                new AlertDialog.Builder(this).setMessage(requestMessage)
                                        .setPositiveButton(android.R.string.ok, clickListener)
                                        .setNegativeButton(android.R.string.cancel, clickListener)
                                        .create().show();

                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                            }

                        } else {

                            setWallpaperFromAsset(selectedPosition);
                        }
                    }
                    return true;
                // ThumbnailHolder never adds group 2. It is consumed here without any action.
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {

                            // Create the share Intent
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String photoPath = getPhotoPath(pos);
                            if (photoPath != "") {
                                // The stream extra is a content URI of the app's asset provider
                                // with the asset path appended, for example ending in
                                // "/Gallery223892/gallery_1/cat.jpg".
                                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev921509.app1058451.provider.FileAssetProvider/" + photoPath));

                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                // An empty asset path leaves no intent, so nothing is started.
                                shareIntent = null;
                            }
                        }

                        // Start sharing activity
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    break;
            }
        }

        // Groups other than 1, 2 and 3, and a NO_POSITION id, are left to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // Reloads the banner into the same layout used in onCreate once the superclass has run its
        // delayed ad hook.
        AdBanner.load(this, contentAdLayout);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is granted, try setting the wallpaper again
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the wallpaper action for the position kept before the request.
                    setWallpaperFromAsset(selectedPosition);
                }
                break;
            }
            default: {
                // Request codes other than 2 are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, the receiver would outlive the
        // destroyed activity.
        unregisterReceiver(wallpaperReceiver);
    }
}
