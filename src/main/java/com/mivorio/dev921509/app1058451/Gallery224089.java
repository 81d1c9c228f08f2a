/*
 * Shows a grid of photo thumbnails drawn from asset paths listed in string arrays. Tapping a
 * thumbnail opens a detail activity at that position, and a long press offers a menu to set the
 * photo as wallpaper or share it. The nested adapter binds each cell and passes taps back to the
 * activity through IndexListener. Menu items carry the action in their group id and the adapter
 * position in their item id. Setting a wallpaper first secures write-storage permission, copies
 * the asset into the public pictures folder, registers it with MediaStore and sends an attach-data
 * chooser.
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

public class Gallery224089 extends MivorioActivity implements IndexListener {
  /**
   * -1 marks the colour as not yet resolved; onCreate resolves it only while it still holds -1.
   */
  int themeColor = -1;
  /**
   * Static flags shared by every instance; the view holder reads them to decide whether to attach
   * a context menu and which entries to add, and wallpaperEnabled is fixed once when the class
   * loads.
   */
  static private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
  static private boolean shareEnabled = true;
  static private ThemeChecker parentChecker = new ThemeChecker();

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery224089_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.matches(this, "material");
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  private int savedPosition = -1;

  /**
   * Supplies one square thumbnail per entry of the photo index array, so the item count is that
   * array's length.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private final LayoutInflater inflater;

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;

      private IndexListener clickListener;


      /**
       * Sizes the thumbnail to thumbWidth by thumbWidth and listens for taps; the context menu
       * listener is attached only when wallpaper or share is enabled, so with both off a long
       * press shows no menu.
       */
      public PhotoViewHolder(View view, int thumbWidth, IndexListener clickListener) {
        super(view);
        this.clickListener = clickListener;
        view.setOnClickListener(this);
        if (wallpaperEnabled || shareEnabled)
          view.setOnCreateContextMenuListener(this);

        thumbnail = view.findViewById(R.id.thumbnail);
        if (thumbnail != null)
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbWidth, thumbWidth));
      }

      public void onClick(View view) {
        if (clickListener != null) {
          // getAdapterPosition may return NO_POSITION while the holder is being removed; the value
          // is passed on unchanged.
          int position = getAdapterPosition();
          clickListener.onIndexChanged(position);
        }
      }

      /**
       * The item id carries the adapter position and the group id the action (1 wallpaper, 3
       * share); onContextItemSelected decodes both.
       */
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
          menu.add(3, position, 0, R.string.photo_context_menu_share);
      }

    }

    /**
     * Thumbnails come from this array while wallpaper and share read
     * R.array.Gallery224089_photo_files by the same position, so the two arrays must line up entry
     * for entry.
     */
    int photoFilesId = R.array.Gallery224089_photo_index_files;

    private IndexListener clickListener;
    private int thumbWidth;

    private ImageLoader imageLoader = null;
    Resources resources;
    String[] photoFiles;

    public PhotoAdapter(Context context, int thumbWidth, IndexListener clickListener) {
      this.inflater = LayoutInflater.from(context);
      this.imageLoader = ImageLoader.getInstance(context);
      this.resources = context.getResources();
      this.photoFiles = resources.getStringArray(photoFilesId);
      this.thumbWidth = thumbWidth;
      this.clickListener = clickListener;
    }

    @Override
    public PhotoAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View view = LayoutInflater.from(viewGroup.getContext())
          .inflate(R.layout.index_grid_entry, viewGroup, false);
      return new PhotoViewHolder(view, thumbWidth, clickListener);
    }

    @Override
    public void onBindViewHolder(PhotoAdapter.PhotoViewHolder viewHolder, int position) {
      if (viewHolder != null && viewHolder.thumbnail != null) {
        // An entry "a.jpg" becomes "Gallery224089/gallery_3/a.jpg", the same prefix getPhotoPath
        // uses.
        String thumbnailUrl = "Gallery224089/gallery_3/" + photoFiles[position];
        ImageLoadRequest request = new ImageLoadRequest(viewHolder.thumbnail, thumbnailUrl);
        // The view is tagged with the URL before loading; when the loader returns a drawable at
        // once it is set directly and the tag is cleared, otherwise the tag stays and the request
        // holds the view.
        viewHolder.thumbnail.setTag(thumbnailUrl);
        BitmapDrawable drawable = imageLoader.load(thumbnailUrl, request);
        if (drawable != null) {
          viewHolder.thumbnail.setImageDrawable(drawable);
          viewHolder.thumbnail.setTag(null);
        }
      }
    }

    @Override
    public int getItemCount() {
      return photoFiles.length;
    }
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  PhotoAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Listens for system wallpaper-change broadcasts for the whole activity lifetime; onDestroy
    // unregisters the receiver.
    final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, wallpaperFilter);

    if (themeColor == -1)
      themeColor = ColorThemeResolver.resolve(this);

    setToolbarTitle(R.string.Gallery224089_activity_title);

    recyclerView = findViewById(R.id.recycler);

    if (recyclerView != null) {
      Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

      // The thumbnail is a third of the shorter screen side, e.g. 1080x1920 gives min(360, 640) =
      // 360.
      int thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

      // These lines take the ceiling of width / thumbnailSize, so the columns fill the width without
      // leaving a gap on the right.
      columnCount = display.getWidth() / thumbnailSize;
      if (columnCount < (double) display.getWidth() / thumbnailSize)
        columnCount++;

      // Dividing by the rounded-up count can make columns narrower than thumbnailSize: a 1920x1080
      // screen gives size 360, 1920/360 = 5.33 rounded to 6 columns, so each column is 1920/6 =
      // 320.
      columnWidth = display.getWidth() / columnCount;

      recyclerView.setHasFixedSize(true);

      // layoutType is 1 by its initializer, so the grid branch runs; 0 and any other value give a
      // single-column list.
      switch (layoutType) {
        case 0:
          // Menu view
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:

          // Grid view
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
      }

      recyclerView.setLayoutManager(layoutManager);

      // The adapter receives columnWidth so each square thumbnail fills exactly one column, and
      // the activity as the tap listener.
      adapter = new PhotoAdapter(this, columnWidth, this);

      if (layoutType == 1) {
        // Spacing between cells is added only in grid mode.
        recyclerView.addItemDecoration(new SpaceItemDecoration(this, 4.0f));
      }

      recyclerView.setAdapter(adapter);
    }

    // The banner is loaded again from onDelayedAdLoad.
    AdBanner.load(this, findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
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
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    AdBanner.load(this, findViewById(R.id.contentAdLayout));
  }

  /**
   * The detail activity is looked up by name at run time; if that class is absent the tap does
   * nothing. CLEAR_TOP closes any activities above an existing instance of it in the task.
   */
  @Override
  public void onIndexChanged(int position) {
    try {
      Class activityClass = Class.forName("com.mivorio.dev921509.app1058451.Gallery224089_Content");
      Intent intent = new Intent(this, activityClass);

      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);

      ActivityLauncher.launch(this, intent);
    } catch (ClassNotFoundException e) {
      // No content activity to open
    }
  }

  private Uri copyImageToGallery(int index, boolean asWallpaper) {
    String path = getPhotoPath(index);
    if (path == "")
      return null;

    String extension = ".jpg";

    Uri uri = Uri.parse(path);

    if (uri == null)
      return null;

    String lastSegment = uri.getLastPathSegment();
    // The extension runs from the last dot of the final path segment, e.g. "gallery_3/cat.png"
    // gives ".png".
    extension = lastSegment.substring(lastSegment.lastIndexOf("."));

    // For wallpaper the base name becomes "wallpaper" and the extension is kept, so repeated
    // copies become wallpaper.png, wallpaper1.png and so on through uniqueFileUri.
    if (asWallpaper) {
      if (lastSegment != null && !"".equals(lastSegment)) {
        extension = lastSegment.substring(lastSegment.lastIndexOf("."));
      } else {
        extension = ".jpg";
      }
      lastSegment = "wallpaper";
    } else if (lastSegment == null || "".equals(lastSegment)) {
      lastSegment = "image";
      extension = ".jpg";
    }

    String savedFile = null;

    File saveDir;

    // getExternalStoragePublicDirectory exists from FROYO on; older releases build the same
    // Pictures path by hand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
      saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cutie Cat Wallpaper");
    else
      saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cutie Cat Wallpaper");

    if (!saveDir.exists())
      saveDir.mkdirs();

    String saveDirPath = saveDir.getAbsolutePath();

    if (saveDirPath != null)
      savedFile = uniqueFileUri(saveDirPath, lastSegment, extension);

    Uri mediaUri = null;
    File destination = null;
    if (savedFile != null) {
      mediaUri = Uri.parse(savedFile);
      if (mediaUri != null)
        destination = new File(mediaUri.getPath());
      else
        mediaUri = null;
    } else
      mediaUri = null;

    if (destination != null) {
      try {
        AssetFileDescriptor fd = getResources().getAssets().openFd(path);
        copyAsset(fd, destination);
        // Asks the media scanner to index the new file so gallery apps can see it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri));
      } catch (IOException e) {
        e.printStackTrace();
        destination.delete();
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
    }

    return mediaUri;
  }

  /**
   * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
   * content Uri with the id appended; with no row it inserts one for an existing file, and returns
   * null if the file is missing. The cursor is closed in finally on every path.
   */
  private static Uri getMediaUri(Context context, File file) {
    String filePath = file.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] { MediaStore.Images.Media._ID },
        MediaStore.Images.Media.DATA + "=? ",
        new String[] { filePath }, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      } else {
        if (file.exists()) {
          ContentValues values = new ContentValues();
          values.put(MediaStore.Images.Media.DATA, filePath);
          return context.getContentResolver().insert(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
          return null;
        }
      }
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  private static String uniqueFileUri(String path, String filename, String extension) {
      String fileTitle = filename + extension;

      File fileCheck = new File(path, fileTitle);
      int counter = 0;

      while (fileCheck.exists()) {
        counter++;
        fileTitle = filename + counter + extension;
        fileCheck = new File(path, fileTitle);
      }

      return "file://" + path + File.separator + fileTitle;
  }

  /**
   * Streams the asset in 8192-byte chunks and closes both streams in finally; any IOException is
   * printed and rethrown so copyImageToGallery deletes the partial file and shows a toast.
   */
  private static void copyAsset(AssetFileDescriptor source, File destination) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new BufferedInputStream(source.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(destination));

      byte[] buffer = new byte[8192];
      int bytesRead = 0;
      // read returns -1 at end of stream; only bytesRead bytes are written because the last chunk
      // may be short.
      while ((bytesRead = in.read(buffer)) != -1) {
        out.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * An empty array entry maps to "", which callers treat as no photo; index must lie within the
   * array or the lookup throws.
   */
  private String getPhotoPath(int index) {
    String[] paths = getResources().getStringArray(R.array.Gallery224089_photo_files);
    return !"".equals(paths[index]) ? ("Gallery224089/gallery_3/" + paths[index]) : "";
  }

  /**
   * Set just before a direct setStream and cleared on failure or by the receiver, so the success
   * toast appears only after a direct write started here.
   */
  private boolean wallpaperPending = false;

  private class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  private int columnWidth = 0;
  private int columnCount = 0;
  /**
   * 1 selects the grid layout, 0 a plain list.
   */
  private int layoutType = 1;

  /**
   * Code 2 is used for the storage request, and onRequestPermissionsResult matches on 2.
   */
  int permissionRequestCode;
  /**
   * Keeps the chosen position across the permission dialog so the wallpaper can be set once access
   * is granted.
   */
  private int pendingPosition;

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int position = item.getItemId();
    // NO_POSITION means the holder was no longer bound when the menu opened, so the item is left
    // to the superclass.
    if (position == RecyclerView.NO_POSITION)
      return super.onContextItemSelected(item);

    // Group 1 sets a wallpaper, 3 shares, and 2 is consumed without any action.
    switch (item.getGroupId()) {
      case 1:
        if (wallpaperEnabled) {
          permissionRequestCode = 2;
          pendingPosition = position;

          if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog uses one callback for both buttons; only OK requests
            // permission, while Cancel just closes the dialog and no wallpaper is set.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              String message = getString(R.string.file_save_permission_request);

              DialogInterface.OnClickListener permissionCb = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  if (which == DialogInterface.BUTTON_POSITIVE)
                    ActivityCompat.requestPermissions(Gallery224089.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                }
              };

              new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, permissionCb)
                .setNegativeButton(android.R.string.cancel, permissionCb)
                .create()
                .show();

              return true;
            }

            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);

            return true;
          }

          // Reached only when permission is already granted.
          setWallpaper(position);
        }
        return true;

      case 2:
        return true;

      case 3:
        if (shareEnabled)
          doShare(position);

        return true;

      default:
        break;
    }

    return super.onContextItemSelected(item);
  }

  /**
   * Builds an ACTION_SEND intent of type image/jpeg whose stream Uri is the app's asset provider
   * authority followed by the asset path, wrapped in a chooser; nothing starts when the position
   * has no path.
   */
  private void doShare(int position) {
    Intent shareIntent = null;

    if (shareEnabled) {
      shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/jpeg");

      String file = getPhotoPath(position);

      if (file != "") {
        Uri uri = Uri.parse("content://com.mivorio.dev921509.app1058451.provider.FileAssetProvider/" + file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
      } else {
        shareIntent = null;
      }
    }

    if (shareIntent != null)
      startActivity(shareIntent);
  }

  /**
   * When the chooser is not used, the asset stream is written straight to the system wallpaper.
   */
  private void setWallpaper(int position) {
    if (!wallpaperEnabled) return;

    // On API 9 and above the chooser is always used. Direct setStream runs only on older releases
    // where prefersChooser() is false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser()) {
      openWallpaperChooser(position);
      return;
    }

    String path = getPhotoPath(position);

    if (path != "") {
      try {
        // Set before writing so the wallpaper-change broadcast finds it true and shows the success
        // toast.
        wallpaperPending = true;

        InputStream ins = getResources().getAssets().open(path);
        try {
          WallpaperManager.getInstance(this).setStream(ins);
        } finally {
          ins.close();
        }
        getActivityTitleForAnalytics();
      } catch (IOException e) {
        wallpaperPending = false;

        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Copies the asset into the gallery, resolves its MediaStore Uri and offers it through an
   * attach-data chooser with read and write grants. If no activity handles the chooser, a
   * WallpaperSupport fallback is tried, then a direct stream write as in setWallpaper.
   */
  private void openWallpaperChooser(int position) {
    if (!wallpaperEnabled) return;

    String path = getPhotoPath(position);

    if (path == "")
      return;

    // The early return means wallpaperEnabled is true here, so the copy is always named
    // "wallpaper".
    Uri outUri = copyImageToGallery(position, wallpaperEnabled);
    Uri imageUri = getMediaUri(this, new File(outUri.getPath()));

    if (imageUri == null)
      return;

    try {
      Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
      intent.setDataAndType(imageUri, "image/*");
      intent.putExtra("mimeType", "image/*");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

      // NEW_TASK is added to the chooser intent itself, after wrapping.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      getActivityTitleForAnalytics();

      startActivity(intent);

      return;
    } catch (ActivityNotFoundException ex) {
      // No activity handles the chooser; fall back below
    }

    // Reached only when starting the chooser threw ActivityNotFoundException.
    if (WallpaperSupport.hasFallback()) {
      WallpaperSupport.openFallback(this);
      return;
    }

    try {
      if (path != "") {
        try {
          wallpaperPending = true;

          InputStream ins = getResources().getAssets().open(path);
          try {
            WallpaperManager.getInstance(this).setStream(ins);
          } finally {
            ins.close();
          }
          getActivityTitleForAnalytics();
        } catch (IOException e) {
          wallpaperPending = false;

          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    } catch (NullPointerException ex) {
      // Ignored; the wallpaper is simply not set
    }
  }

  /**
   * For code 2, setWallpaper is retried with the remembered position only when the first result is
   * a grant; a denial does nothing, and other codes go to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
          setWallpaper(pendingPosition);
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }
}
