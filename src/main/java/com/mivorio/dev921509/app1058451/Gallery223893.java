/*
 * Shows a grid of photo thumbnails read from the app's assets and lets the user open, share or set
 * a photo as wallpaper. PhotoAdapter binds one cell per entry of an index string array, and each
 * PhotoViewHolder reports taps to the activity through IndexListener. A long press builds a
 * context menu whose item ID carries the adapter position, and onContextItemSelected routes that
 * position to sharing or to the wallpaper flow. For a wallpaper, the storage permission is checked
 * first and the position is parked in pendingPosition until the permission result arrives. The
 * asset is then copied to the public pictures folder, registered with MediaStore and offered
 * through an ACTION_ATTACH_DATA chooser, or streamed directly to WallpaperManager. The
 * wallpaperPending flag is shared with a receiver, registered in onCreate and unregistered in
 * onDestroy, that confirms the change with a toast.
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

/**
 * The activity is its own IndexListener, so cell taps from the adapter end up in onIndexChanged
 * below.
 */
@SuppressWarnings("FieldCanBeLocal")
public class Gallery223893 extends MivorioActivity implements IndexListener
{

    // Context menu support flags
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    /**
     * Both flags are static so the static nested PhotoViewHolder can read them when it decides
     * whether to attach a context menu and which items to add.
     */
    private static boolean shareEnabled = true;

    /**
     * One checker is shared by every instance; it is only consulted by isParentReachable.
     */
    private static ThemeChecker themeChecker = new ThemeChecker();

    // Theme color, resolved on create
    int themeColor = -1;

    // Recycler view
    PhotoAdapter adapter;
    /**
     * Stays null when the layout has no R.id.recycler, in which case onCreate skips all grid
     * setup.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    private int restorePosition = -1;

    // Wallpaper setup coordination.
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; being an inner class, it reads and
     * clears wallpaperPending on this activity.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperResultReceiver();

    // Adaptive size support
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * A value of 1 selects the grid layout and item spacing in onCreate; nothing in this class
     * changes it.
     */
    private int layoutType = 1;
    
    // Request code for permissions
    int permissionRequestCode;
    /**
     * Remembers the long-pressed position while a permission request is outstanding, so
     * onRequestPermissionsResult can resume with the same photo.
     */
    private int pendingPosition;

    private Uri saveImageToStorage(int position, boolean forWallpaper) {

        // Gets an empty string when the photo array has no entry text at this position.
        String photoPath = getPhotoPath(position);

        if (photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            Uri fileUri = null;

            File destination = null;
            if (photoUri != null) {

                String fileName = photoUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. "cat.jpg" gives ".jpg", so it can be
                // appended straight to a new base name.
                String extension = fileName.substring(fileName.lastIndexOf("."));

                if (forWallpaper) {

                    // Generate our suggested name for the wallpaper image
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                        fileName = "wallpaper";

                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {    // Save Image

                    // Generate our suggested name for the saved image
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                        fileName = "image";
                    }

                }

                File destFolder;
                // getExternalStoragePublicDirectory exists from API 8; older systems build the
                // same Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Cutie Cat Wallpaper");
                } else {
                    destFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cutie Cat Wallpaper");
                }
                if (!destFolder.exists()) {
                    // The mkdirs result is not checked; if the folder cannot be made, opening the
                    // output file later throws an IOException, and the catch below handles it.
                    destFolder.mkdirs();
                }
                String destFolderPath = destFolder.getAbsolutePath();

                if (destFolderPath != null) {
                    destFolderPath = uniqueFileUri(destFolderPath, fileName, extension);
                }

                if (destFolderPath != null) {
                    fileUri = Uri.parse(destFolderPath);
                    if (fileUri != null) {
                        destination = new File(fileUri.getPath());
                    }
                }

                if (destination != null) {
                    AssetFileDescriptor photoFd;

                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package; otherwise it throws, and the same catch path runs.
                        photoFd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(photoFd, destination);

                        // The scan broadcast asks the media scanner to pick up the new file so
                        // other apps can see it.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The destination is deleted so that no half-written image is left under
                        // the chosen name.
                        destination.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // The URI is returned whether or not the copy succeeded; a failed copy is deleted, so
            // no file is found at it. It is null only when no destination could be built.
            return fileUri;
        }
        return null;
    }

    /**
     * Locate the {@link MediaStore.Images.Media#EXTERNAL_CONTENT_URI} for the specified file
     * if an index entry exists, otherwise create an entry.
     *
     * @param context Current context
     * @param imageFile The File containing the image
     * @return Media URI for the row entry.
     */
	private static Uri findOrInsertMediaUri(Context context, File imageFile) {
		// The row is matched on the DATA column by the file's absolute path, so the lookup depends
		// on the exact string saveImageToStorage produced.
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.ImageColumns.DATA + "=? ",
				new String[] { filePath }, null);
		Uri result;
		// The first matching row wins, and its _ID is appended to the content URI; e.g. ID 42
		// gives EXTERNAL_CONTENT_URI/42.
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else if (imageFile.exists()) {
			// The new row carries only the DATA path; insert returns the URI of the created row.
			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.DATA, filePath);
			result = context.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image );
		}
		else {
			result = null;
		}
		// The cursor is closed on every branch before returning, including the insert and
		// not-found cases.
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
    /**
     * Creates a unique filename for the supplied path, name and extension by appending an increasing
     * number to the base name until a unique value is found.
     *
     * @param path Destination folder
     * @param name Base file name
     * @param extension File extension
     */
    private static String uniqueFileUri(String path, String name, String extension)
    {
        String result = name + extension;
        File f = new File(path, result);

        int sequence = 0;

        // Existence is only checked here; the file is created later by the copy, not by this loop.
        while (f.exists()) {
            sequence++;
            result = name + sequence + extension;
            f = new File(path, result);
        }

        return "file://" + path + File.separator + result;
    }

    /**
     * Streams the asset into dest through an 8 KB buffer. Errors are logged and rethrown so the
     * caller can delete the partial file, and both streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int count;
            // read returns -1 at end of stream; a short read writes only count bytes, so the last
            // chunk is not padded.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * Maps a position to an asset path under Gallery223893/gallery_0/ from the photo file array,
     * returning "" for an empty entry. The position must be a valid index into that array.
     */
    private String getPhotoPath(int position) {
        Resources r = getResources();
        String[] fileNames = r.getStringArray(R.array.Gallery223893_photo_files);

        String photoPath = "";
        if (!"".equals(fileNames[position]))
            photoPath = "Gallery223893/gallery_0/" + fileNames[position];

        return photoPath;
    }

    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            // From API 9, or when the chooser is preferred, the image is copied to storage and
            // offered through ACTION_ATTACH_DATA. Otherwise the asset stream goes straight to
            // WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser()) {
                attachAsWallpaper(position);
            } else {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // The flag is raised before setStream so that the ACTION_WALLPAPER_CHANGED
                        // broadcast triggered by the change finds it and shows the success toast.
                        wallpaperPending = true;
                        InputStream wallpaperData = getResources().getAssets().open(photoPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(wallpaperData);
                        } finally {
                            // The asset stream is closed in finally, so it is released even when
                            // setStream throws.
                            wallpaperData.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {

                        // The flag is cleared on failure so that a later unrelated wallpaper
                        // change does not show a success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo to storage, turns the copy into a MediaStore content URI and lets the user
     * pick an app to set it through ACTION_ATTACH_DATA. If no activity can take the chooser, this
     * falls back to WallpaperSupport, or else to the direct WallpaperManager stream.
     */
    private void attachAsWallpaper(int position) {

        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            Uri fileUri;
            Uri imageUri = null;

            if (photoPath != "") {

                // wallpaperEnabled is true inside this branch, so the copy is always named as a
                // wallpaper (wallpaper.jpg, wallpaper1.jpg, ...).
                fileUri = saveImageToStorage(position, wallpaperEnabled);

                File file = new File(fileUri.getPath());
                // A content URI is used rather than the file URI so that the receiving app can be
                // granted access through the flags below.
                imageUri = findOrInsertMediaUri(this, file);

                if (imageUri != null) {

                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let whichever app the user picks open the MediaStore row
                    // behind imageUri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chosen app in its own task instead of this activity's.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.openFallback(this);
                        } else {
                            try
                            {
                                if (photoPath != "")
                                {
                                    try {
                                        // This repeats the direct path of setWallpaper: raise the
                                        // pending flag, stream the asset to WallpaperManager, and
                                        // clear the flag and warn if that fails.
                                        wallpaperPending = true;
                                        InputStream wallpaperData = getResources().getAssets().open(photoPath);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(wallpaperData);
                                        } finally {
                                            wallpaperData.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ee) {

                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException npe)
                            {

                            }
                        }
                    }
                }
            }
        }
    }

    // Builds a chooser intent sharing the photo through the asset content provider.
    private Intent shareImage(int position) {
        // The stream URI points at the app's asset provider followed by the asset path, so no copy
        // to storage and no storage permission are needed for sharing.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://com.mivorio.dev921509.app1058451.provider.FileAssetProvider/"
                            .concat(photoPath)));
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        // A null return tells the caller there is nothing to share for an empty entry.
        return null;
    }

    @Override
    public final void onIndexChanged(int position)
    {
        try
        {
            // The detail activity is looked up by name at run time; if that class is absent, the
            // tap is silently ignored.
            Class<?> cls = Class.forName("com.mivorio.dev921509.app1058451.Gallery223893_Content");

            final Intent detailIntent = new Intent(this, cls);
            // CLEAR_TOP brings back an existing detail activity in this task instead of stacking
            // another one; the tapped position travels in the "index_position" extra.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, detailIntent);
        }
        catch (ClassNotFoundException ex)
        {

        }
    }

    // Methods
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery223893_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent class names come from a resource array rather than code, so the navigation chain
        // is changed in resources.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Parent navigation is offered only when the current theme matches "material".
        return themeChecker.matches(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // onCreateContextMenu stores the adapter position as the item ID, and the group ID selects
        // the action: 1 for wallpaper, 2 for save, 3 for share.
        int position = item.getItemId();

        // NO_POSITION (-1) appears when the holder had no adapter position as the menu was built;
        // such items fall through to the superclass.
        if (position != RecyclerView.NO_POSITION) {

            switch (item.getGroupId()) {

                case 1:     // Wallpaper

                    if  (wallpaperEnabled) {
                        // Request code 2 is the one onRequestPermissionsResult acts on, and the
                        // position is stored for it because the result arrives in a separate
                        // callback.
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Need to set the wallpaper.  Check if we need to show a rationale.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // The rationale dialog asks again only when the positive button is
                                // pressed; cancel drops the request and pendingPosition is never
                                // used.
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery223893.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    }
                                };

                                AlertDialog.Builder alert = new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener);
                                alert.create().show();

                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }

                        } else {
                            // Permission has already been granted
                            setWallpaper(position);
                        }
                    }

                    // The item counts as handled even when wallpapers are disabled, so it never
                    // reaches the superclass.
                    return true;

                case 2:      // Save Image

                    // Save is accepted and consumed here without any action.
                    return true;

                case 3:     //Share Image

                    if (shareEnabled)
                    {
                        Intent sendIntent = shareEnabled ? shareImage(position): null;
                        if (sendIntent != null)
                            startActivity(sendIntent);
                    }

                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        // This is paired with unregisterReceiver in onDestroy; the two must stay in matching
        // lifecycle methods.
        registerReceiver(wallpaperChangeReceiver, filter);

        // -1 marks the color as not yet resolved.
        if (themeColor == -1)
            themeColor = ColorThemeResolver.resolve(this);

        setToolbarTitle(R.string.Gallery223893_activity_title);

        // Binding declarations
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null)
        {
            // findViewById above depends on the layout already being set; this class supplies it
            // only through the setContentView() hook.
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Adaptive size code

            // Calculate desired size
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Find the closest number of columns
            columnCount = display.getWidth() / thumbnailSize;
            // Rounding the column count up makes cells shrink to fill the width rather than leave
            // a gap. For a 1000x1800 display: min(333, 600) = 333, 1000 / 333 = 3, 3 < 3.003 so 4
            // columns, and cells become 1000 / 4 = 250 px.
            if (columnCount < display.getWidth() / ((double)thumbnailSize)) columnCount += 1;
            //finally calculate the real size
            thumbnailSize = display.getWidth() / columnCount;

            // The grid's own size does not depend on its contents, which lets RecyclerView skip
            // relayout when items change.
            recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager lm;

            // The default layoutType, 1, gives a grid of columnCount columns. 0 and any other value
            // give a single-column list.
            switch (this.layoutType)
            {
                case 0:
                    lm = new LinearLayoutManager(this);
                    break;
                case 1:
                    lm = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    lm = new LinearLayoutManager(this);
                    break;
            }

            layoutManager = lm;
            recyclerView.setLayoutManager(layoutManager);

            // Passing this activity as the listener routes every cell tap to onIndexChanged.
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            // Spacing is added only for the grid layout, matching the layoutType choice above.
            if (this.layoutType == 1)
                recyclerView.addItemDecoration(new SpaceItemDecoration(this, 4.0F));

            recyclerView.setAdapter(adapter);
        }

        // Call the default ad loader
        LinearLayout bannerAdLayout = findViewById(R.id.contentAdLayout);
        // The banner is loaded into contentAdLayout here and again by onDelayedAdLoad.
        AdBanner.load(this, bannerAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout bannerAdLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, bannerAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this call the receiver registered in onCreate would stay bound to a destroyed
        // activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // Only request code 2 is handled here; any other code falls through to the superclass.
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // The result carries no position, so pendingPosition, stored before the
                    // request, says which photo to use.
                    setWallpaper(pendingPosition);
                }
                return;
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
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
    protected void setContentView()
    {
        // The layout given here must contain R.id.recycler and R.id.contentAdLayout, which
        // onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Main class for our recycler adapter
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        // Constants
        int fileListResId = R.array.Gallery223893_photo_index_files;

        // Fields
        private final LayoutInflater inflater;
        /**
         * One shared loader instance comes from getInstance for this context.
         */
        private ImageLoader imageLoader = null;

        private int thumbnailSize;
        private IndexListener listener;

        Resources resources;
        /**
         * The names are read once in the constructor, so the item count is fixed for the adapter's
         * lifetime.
         */
        String[] fileNames;

        public PhotoAdapter(Context a_context, int a_thumbnailSize, IndexListener listener)
        {
            this.inflater = LayoutInflater.from(a_context);
            this.imageLoader = ImageLoader.getInstance(a_context);
            this.resources = a_context.getResources();
            this.fileNames = this.resources.getStringArray(this.fileListResId);
            this.thumbnailSize = a_thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount()
        {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder a_viewHolder, int a_position)
        {
            PhotoViewHolder vh = (PhotoViewHolder)a_viewHolder;
            if (vh != null)
            {
                if (vh.thumbnail != null)
                {
                    String photoPath;
                    // Thumbnails use the index file array under the same folder prefix that
                    // getPhotoPath uses for the photo array.
                    photoPath = "Gallery223893/gallery_0/" + this.fileNames[a_position];

                    ImageLoadRequest request = new ImageLoadRequest(vh.thumbnail, photoPath);

                    // The view is tagged with its path before loading; when the loader returns a
                    // drawable at once, it is shown and the tag is cleared, otherwise the tag
                    // stays while the request holds the view.
                    vh.thumbnail.setTag(photoPath);
                    BitmapDrawable img = this.imageLoader.load(photoPath, request);

                    if (img != null)
                    {
                        vh.thumbnail.setImageDrawable(img);
                        vh.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            // Inflates the cell layout from xml when needed
            View cell = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            // Each holder gets the square thumbnail size computed in onCreate, plus the listener
            // for taps.
            return new PhotoViewHolder(cell, this.thumbnailSize, this.listener);
        }

        /**
         * Holds a reference to each cell in the view. Prevents superfluous findViewById() calls
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            /**
             * This stays null if the cell layout lacks R.id.thumbnail, and binding then leaves the
             * cell empty.
             */
            ImageView thumbnail = null;
            private IndexListener indexListener;

            public PhotoViewHolder(View itemView, int a_thumbnailSize, IndexListener listener) {
                super(itemView);
                this.indexListener = listener;
                itemView.setOnClickListener(this);

                // With both actions disabled, no context menu is registered, so a long press does
                // nothing.
                if (wallpaperEnabled || shareEnabled)
                    itemView.setOnCreateContextMenuListener(this);

                this.thumbnail = itemView.findViewById(R.id.thumbnail);

                if (this.thumbnail != null)
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(a_thumbnailSize, a_thumbnailSize));
            }

            @Override
            public final void onClick(View view) {
                if (this.indexListener != null)
                {
                    // The position is read at click time, so it reflects the holder's current
                    // place in the adapter.
                    int position = getAdapterPosition();
                    this.indexListener.onIndexChanged(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // The position goes into the item ID and the action into the group ID;
                // onContextItemSelected reads both back.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if  (wallpaperEnabled)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                if  (shareEnabled)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);

            }
        }
    }

    /**
     * An inner class rather than a static one, so it can read and reset the enclosing activity's
     * wallpaperPending.
     */
    final class WallpaperResultReceiver extends BroadcastReceiver
    {
        private WallpaperResultReceiver() {}

        @Override
        public final void onReceive(Context a_context, Intent a_intent) {
            // The toast shows only after this activity started a change; wallpaper changes from
            // elsewhere find the flag false and are ignored.
            if (wallpaperPending) {
                Toast.makeText(a_context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
