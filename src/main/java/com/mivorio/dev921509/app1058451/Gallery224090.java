/*
 * Shows the bundled photo assets as a thumbnail grid and offers actions on each photo. A tap opens
 * a detail screen at that position. A long press opens a context menu to set the photo as
 * wallpaper or to share it. The wallpaper path first gets the storage-write permission, carrying
 * the position in pendingItemId. It then either streams the asset straight into WallpaperManager
 * or copies it into a public Pictures subfolder and offers a "set as" chooser. wallpaperPending
 * links the direct set to WallpaperSetReceiver, which confirms the change. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev921509.app1058451;

import android.Manifest;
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

public class Gallery224090 extends MivorioActivity implements IndexListener {

    /**
     * Computed once when the class loads and shared by every instance and by the static
     * ThumbnailHolder. It decides whether a long press attaches a context menu, whether the
     * wallpaper item is added, and whether any wallpaper code runs.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    /**
     * Gates the share menu item and the share action in onContextItemSelected.
     */
    private static boolean shareEnabled = true;

    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on an
     * IOException or after WallpaperSetReceiver shows its toast. The chooser path never sets it,
     * so a wallpaper applied through another app brings no confirmation.
     */
    private boolean wallpaperPending = false;
    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    GalleryAdapter adapter;
    private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
    /**
     * White works as a "not yet resolved" marker: onCreate replaces it with the theme color only
     * while it still equals Color.WHITE.
     */
    int actionBarColor = Color.WHITE;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.matches(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery224090_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    private Uri copyAssetToPictures(int position, boolean isWallpaper)
    {
        Uri uri = null;
        String assetFilename = getPhotoPath(position);
        if (assetFilename != "") {
            Uri assetUri = Uri.parse(assetFilename);
            if (assetUri != null) {
                int extPos = -1;
                String lastSegment = assetUri.getLastPathSegment();
                // The extension is taken from the last dot of the last path segment, so
                // "Gallery224090/gallery_2/a.png" gives the segment "a.png" and ext ".png".
                extPos = lastSegment.lastIndexOf(".");
                String ext = lastSegment.substring(extPos);
                String baseFilename = "image";
                // Wallpaper copies share the base name "wallpaper" with the original extension, so
                // repeated saves become wallpaper.png, wallpaper1.png, wallpaper2.png and so on
                // through uniqueFilePath.
                if (isWallpaper) {
                    if (lastSegment != null && !"".equals(lastSegment)) {
                        lastSegment = lastSegment.substring(lastSegment.lastIndexOf("."));
                    } else {
                        lastSegment = ".jpg";
                    }
                    ext = lastSegment;
                    baseFilename = "wallpaper";
                } else if (lastSegment != null && !"".equals(lastSegment)) {
                    baseFilename = lastSegment;
                } else {
                    ext = ".jpg";
                }
                File folder;
                // From FROYO onward the platform API supplies the public Pictures directory. Older
                // builds assemble the same location by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cutie Cat Wallpaper");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cutie Cat Wallpaper");
                }
                if (!folder.exists()) {
                    // The mkdirs result is not checked; if the folder cannot be made, the copy
                    // below fails and the catch handles it.
                    folder.mkdirs();
                }
                String newWpPath = folder.getAbsolutePath();
                if (newWpPath != null) {
                    newWpPath = uniqueFilePath(newWpPath, baseFilename, ext);
                }
                File wp = null;
                if (newWpPath != null) {
                    uri = Uri.parse(newWpPath);
                    if (uri != null) {
                        wp = new File(uri.getPath());
                    }
                }
                if (wp != null) {
                    try
                    {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package. A compressed asset throws a FileNotFoundException here, which
                        // the IOException catch below handles.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(assetFilename);
                        copyStream(fd, wp);
                        // The scan broadcast lets the media provider index the new file so gallery
                        // apps can see it.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(scanIntent);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        // Removes the partly written file so a broken image does not stay in the
                        // public folder.
                        wp.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Maps a grid position to an asset path under "Gallery224090/gallery_2/". An empty array entry
     * gives "". It reads R.array.Gallery224090_photo_files, while the adapter lists
     * R.array.Gallery224090_photo_index_files, so the two arrays must keep the same order and
     * length for a position to name the same photo.
     */
    private String getPhotoPath(int pos) {
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery224090_photo_files);
        String photoFile = photoFiles[pos];
        if (!"".equals(photoFile)) {
            return "Gallery224090/gallery_2/" + photoFile;
        }
        return "";
    }

    /**
     * Returns the MediaStore content Uri for a file. It first queries the images table for a row
     * whose DATA column equals the absolute path and builds the Uri from that row's _ID. When
     * there is no row and the file exists, it inserts a row holding only the path. It returns null
     * when neither case applies.
     */
    private static Uri findOrInsertMediaUri(Context context, File outputFile)
    {
        Uri uriContent = null;
        String filePath = outputFile.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        // moveToFirst is false for an empty result, which sends control to the insert branch; a
        // null cursor is treated the same way.
        if ((c != null) && (c.moveToFirst())) {
            int idCol = c.getColumnIndex(MediaStore.Images.Media._ID);
            int id = c.getInt(idCol);
            uriContent = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (outputFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uriContent = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on every path, including when the insert branch ran.
        if (c != null) {
            c.close();
        }
        return uriContent;
    }

    private static String uniqueFilePath(String folderPath, String base, String ext) {

        String newFileName = base + ext;
        File newFile = new File(folderPath, newFileName);
        int counter = 0;
        while (newFile.exists()) {
            counter = counter + 1;
            newFileName = base + counter + ext;
            newFile = new File(folderPath, newFileName);
        }
        return "file://" + folderPath + File.separator + newFileName;
    }

    /**
     * Copies the asset through an 8 KB buffer until read returns -1, writing only the count read
     * each time. Errors are logged and rethrown so copyAssetToPictures can delete the target and
     * show a toast.
     */
    private static void copyStream(AssetFileDescriptor assetFD, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] bf = new byte[8192];
            in = new BufferedInputStream(assetFD.createInputStream());

            out = new BufferedOutputStream(new FileOutputStream(dst));
            for (;;)
            {
                int result = in.read(bf);
                if (result == -1) {
                    break;
                }
                out.write(bf, 0, result);
            }
        }
        catch (IOException e2)
        {
            e2.printStackTrace();
            throw e2;
        }
        finally {
            if (in != null) {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    throw e;
                }
            }
            if (out != null) {
                try
                {
                    // Closing the BufferedOutputStream flushes the last buffered bytes; without it
                    // the end of the image could be missing from the file.
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * Does nothing when wallpaperEnabled is false. Below GINGERBREAD, and unless WallpaperSupport
     * prefers the chooser, it streams the asset straight into WallpaperManager. Otherwise it hands
     * over to showSetAsChooser. The pending flag is raised before setStream so the
     * ACTION_WALLPAPER_CHANGED broadcast that follows leads to the success toast. A failure lowers
     * the flag again and shows an error instead.
     */
    private void setWallpaper(int pos) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.prefersChooser()) {
                String assetFilename = getPhotoPath(pos);
                if (assetFilename != "") {
                    try {
                        this.wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(assetFilename);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(in);
                        } finally {
                            // The asset stream is closed even when setStream throws.
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                showSetAsChooser(pos);
            }
        }
    }

    /**
     * Copies the asset out as a wallpaper file, resolves its MediaStore content Uri, and offers an
     * ACTION_ATTACH_DATA chooser so the user picks the app that applies it. When no app handles
     * the intent, it opens the WallpaperSupport fallback if there is one. Otherwise it sets the
     * wallpaper directly, as setWallpaper does.
     */
    private void showSetAsChooser(int pos)
    {
        if (wallpaperEnabled) {
            String assetFilename = getPhotoPath(pos);
            if (assetFilename != "") {
                // wallpaperEnabled is true here because of the check above, so the copy is named
                // "wallpaper" plus the asset's extension.
                Uri uri = copyAssetToPictures(pos, wallpaperEnabled);

                File outputFile = new File(uri.getPath());
                Uri uriContent = findOrInsertMediaUri(this, outputFile);
                // Without a content Uri no chooser is shown and nothing else happens.
                if (uriContent != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    String mime = "image/*";
                    intent.setDataAndType(uriContent, mime);
                    intent.putExtra("mimeType", mime);
                    // The grant flags let the chosen app read the content Uri even if it has no
                    // storage permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent intentChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try
                    {
                        startActivity(intentChooser);
                    } catch (ActivityNotFoundException anfe) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            try
                            {
                                if (assetFilename != "")
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream in = getResources().getAssets().open(assetFilename);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        try {
                                            wm.setStream(in);
                                        } finally {
                                            in.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                            }
                            catch (NullPointerException e)
                            {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private int selectedIndex = -1;

    /**
     * Called by ThumbnailHolder with the adapter position. It loads the detail activity class by
     * name, so if the class cannot be found the tap does nothing. CLEAR_TOP reuses an existing
     * instance of that screen in the back stack. The position travels in the "index_position"
     * extra.
     */
    @Override
    public void onIndexChanged(int pos) {
        try {
            Class detailClass = Class.forName("com.mivorio.dev921509.app1058451.Gallery224090_Content");
            Intent intent = new Intent(this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", pos);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException cnfe) {
        }
    }

    /**
     * Filled in by onCreate; columnWidth becomes the square thumbnail size passed to the adapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;

    /**
     * The menu item id carries the adapter position and the group id carries the action, both set
     * by ThumbnailHolder.onCreateContextMenu. Group 1 sets the wallpaper, group 3 shares, and
     * group 2 is consumed with no action. Other groups and NO_POSITION go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // The request code and position are stored first because the permission
                        // answer arrives later in onRequestPermissionsResult, which reads
                        // pendingItemId.
                        this.permissionRequestCode = 2;
                        this.pendingItemId = position;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Explains the permission before asking. Only the positive button
                            // sends the request; cancel leaves the wallpaper unset.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String rationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery224090.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(rationale).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                            } else {
                                // The literal 2 equals permissionRequestCode and the case handled
                                // in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // The permission is already granted, so the wallpaper is set at once
                            // with no round trip.
                            setWallpaper(this.pendingItemId);
                        }
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareChooser = null;
                        if (shareEnabled) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            // The shared stream is a content Uri under the app's asset provider
                            // authority followed by the asset path, for example
                            // ".../FileAssetProvider/Gallery224090/gallery_2/a.jpg". The type is
                            // always image/jpeg, whatever the extension. An empty path shows no
                            // chooser.
                            String resourcePath = getPhotoPath(position);
                            if (resourcePath != "") {
                                Uri uriToImage = Uri.parse("content://com.mivorio.dev921509.app1058451.provider.FileAssetProvider/" + resourcePath);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                                shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * 1 chooses the spaced grid; 0 and any other value give a single-column list.
     */
    private int layoutMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration pairs with unregisterReceiver in onDestroy, which throws
        // IllegalArgumentException for a receiver that was never registered.
        registerReceiver(this.wallpaperReceiver, filter);

        if (actionBarColor == Color.WHITE) {
            actionBarColor = ColorThemeResolver.resolve(this);
        }
        
        setToolbarTitle(R.string.Gallery224090_activity_title);

        // Setup RecyclerView with LayoutManager and adapter
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Grid column calculations: a third of the smaller screen side, columns rounded up to fill the width
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Thumbnails are a third of the smaller screen side, and the column count is rounded
            // up so the columns fill the full width. On 1080x1920: min(360, 640) = 360, 1080/360 =
            // 3 exactly, so 3 columns of 360. On 1000x1800: min(333, 600) = 333, 1000/333 = 3 but
            // 1000/333.0 ≈ 3.003, so 4 columns of 250.
            double thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / (int)thumbnailSize;
            if (this.columnCount < display.getWidth() / thumbnailSize) {
                this.columnCount++;
            }
            this.columnWidth = display.getWidth() / this.columnCount;

            // Improve performance if you know that changes in content
            // do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);


            switch (this.layoutMode){
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(this.layoutManager);

            adapter = new GalleryAdapter(this, this.columnWidth, this);
            if (this.layoutMode == 1) {
                // Spacing between cells is added only for the grid layout.
                recyclerView.addItemDecoration(new SpaceItemDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad loads the banner into the same container again.
        AdBanner.load(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver never outlives the activity.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only code 2, the wallpaper request, is handled here; a denial or an empty result
                // (an interrupted request) does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(this.pendingItemId);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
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

    /**
     * Position saved by onContextItemSelected while the permission request is pending.
     */
    private int pendingItemId;

    /**
     * Set to 2 before a permission request and read by the rationale dialog's listener.
     */
    int permissionRequestCode;

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Lists the entries of R.array.Gallery224090_photo_index_files. Each cell is a square of
     * itemSize pixels, and its image is loaded from the asset path through the shared ImageLoader.
     * Clicks go to the IndexListener passed in, which here is the activity.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        String[] photoFiles;
        int photoFilesArrayId = R.array.Gallery224090_photo_index_files;
        private final LayoutInflater inflater;
        private int itemSize;
        private ImageLoader imageLoader = null;
        private IndexListener clickListener;
        Resources resources;

        public GalleryAdapter(Context context, int thumbSize, IndexListener indexListener){
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(photoFilesArrayId);
            this.itemSize = thumbSize;
            this.clickListener = indexListener;
        }

        /**
         * Reports a tap to the listener with its adapter position. When wallpaper or share is
         * enabled, it also builds the long-press menu, whose group and item ids encode the action
         * and the position for onContextItemSelected.
         */
        public static final class ThumbnailHolder
                extends RecyclerView.ViewHolder  implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private IndexListener listener;


            public ThumbnailHolder(View itemView, int itemSize, IndexListener clickListener) {
                super(itemView);
                this.listener = clickListener;

                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell of itemSize, the column width computed by the activity.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            @Override
            public final void onClick(View v) {

                if (this.listener != null) {
                    // getAdapterPosition can be NO_POSITION while the list is being laid out
                    // again; it is passed on unchanged.
                    int pos = getAdapterPosition();
                    this.listener.onIndexChanged(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 means wallpaper and group 3 means share; the item id is the
                    // position, read back by onContextItemSelected.
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // The count comes from the index array, not from the array getPhotoPath reads.
            return this.photoFiles.length;
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflate a new grid entry view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new GalleryAdapter.ThumbnailHolder(view, this.itemSize, this.clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            GalleryAdapter.ThumbnailHolder holder = (GalleryAdapter.ThumbnailHolder) viewHolder;
            BitmapDrawable bmp;
            if (holder != null) {
                if (holder.thumbnail != null) {
                    String lazyLoadSrc = "Gallery224090/gallery_2/" + photoFiles[position];
                    ImageLoadRequest req = new ImageLoadRequest(holder.thumbnail, lazyLoadSrc);
                    // The tag records which source the view is waiting for. If the loader returns
                    // a drawable at once, it is shown and the tag is cleared; a null result leaves
                    // the tag set to the path.
                    holder.thumbnail.setTag(lazyLoadSrc);
                    bmp = this.imageLoader.load(lazyLoadSrc, req);
                    if (bmp != null) {
                        holder.thumbnail.setImageDrawable(bmp);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }
    }

    // Shows a confirmation once a wallpaper set by this activity has been applied
    final class WallpaperSetReceiver extends BroadcastReceiver {

        /**
         * Confirms only changes this activity started directly: without the pending flag,
         * wallpaper changes from other apps or from the chooser path show nothing. The flag is
         * cleared so a second broadcast does not repeat the toast.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery224090.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery224090.this.wallpaperPending = false;
            }
        }
    }
}
