/*
 * Shows the photos bundled as APK assets in a swipeable pager, one fragment per entry in the
 * photo-files string array, with titles and captions taken from parallel arrays. The options and
 * context menus toggle captions, share the current photo, or set it as wallpaper. Sharing copies
 * the asset into internal storage and exposes it through a FileProvider Uri. Setting a wallpaper
 * first passes a storage-permission check, then either copies the asset into the public Pictures
 * folder and opens an "attach data" chooser on its MediaStore Uri, or streams the asset straight
 * to WallpaperManager. Caption visibility is kept in captionsVisible and saved across recreation
 * under "CaptionState". A receiver registered in onCreate and removed in onDestroy shows a success
 * toast only when wallpaperPending was set by a direct stream.
 */
package com.mivorio.dev921509.app1058451;

import android.Manifest.permission;
import android.annotation.TargetApi;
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class Gallery224089_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;

  /**
   * Static, so every instance of this activity shares one checker; only isParentReachable uses it.
   */
  private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
  int lastIndex = -1;
  private boolean restorePosition = true;
  /**
   * Fixed when the activity is constructed; it gates the wallpaper menu items and both wallpaper
   * methods.
   */
  private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  /**
   * Set just before a direct WallpaperManager stream and cleared on failure or by
   * WallpaperSetReceiver. The chooser path never sets it, so that path gets no success toast.
   */
  private boolean wallpaperPending = false;
  /**
   * Only a starting value; onCreate and onRestoreInstanceState overwrite it from saved state.
   */
  private boolean captionsVisible = captionsEnabled;
  /**
   * Assigned in onCreate and handed to each fragment that getItem builds.
   */
  private ImageLoader imageLoader = null;

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
      return getString(R.string.Gallery224089_activity_title);
  }

  private Uri copyImageToGallery(int position, boolean wallpaper) {
    File targetFile = null;
    Uri target = null;

    String src = getPhotoPath(position);
    if (!src.equals("")) {
      Uri srcUri = Uri.parse(src);
      if (srcUri != null) {
        String srcFileName = srcUri.getLastPathSegment();
        // The extension keeps its dot: "cat.png" yields ".png".
        String srcExt = srcFileName.substring(srcFileName.lastIndexOf("."));
        String targetName = "";
        String targetExt = "";
        if (wallpaper) {
          if (srcFileName == null || "".equals(srcFileName)) {
            targetName = "wallpaper";
            targetExt = ".jpg";
          } else {
            targetExt = srcExt;
            targetName = "wallpaper";
          }
        } else {
          if (srcFileName == null || "".equals(srcFileName)) {
            targetName = "image";
            targetExt = ".jpg";
          } else {
            targetName = srcFileName;
            targetExt = srcExt;
          }
        }

        File targetFolder = null;
        // Pre-Froyo builds assemble the Pictures path by hand; later builds ask Environment for
        // the public directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
          targetFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Cutie Cat Wallpaper");
        } else {
          targetFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cutie Cat Wallpaper");
        }
        // The folder must exist before uniqueFileUri probes it for name clashes and before the
        // copy opens its output file.
        if (!targetFolder.exists()) {
          targetFolder.mkdirs();
        }
        String uri = targetFolder.getAbsolutePath();
        if (uri != null) {
          uri = uniqueFileUri(uri, targetName,  targetExt);

          if (uri != null) {
            target = Uri.parse(uri);
            if (target != null) {
              targetFile = new File(target.getPath());
            }
          }
        }

        if (targetFile != null) {
          try {
            // openFd only works on assets stored uncompressed in the APK. A compressed asset fails
            // here with an IOException, which is logged and shown; any partial copy is deleted.
            AssetFileDescriptor fd = getResources().getAssets().openFd(src);
            copyAsset(fd, targetFile);
            // Asks the media scanner to index the new file so it appears in galleries; getMediaUri
            // then looks for its MediaStore row.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, target);
            this.sendBroadcast(intent);
          } catch (IOException e) {
            // On failure the partial file is removed, but target stays set, so the caller still
            // receives the Uri.
            e.printStackTrace();
            targetFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }

    return target;
  }

  @Nullable
  private static Uri getMediaUri(Context ctx, File file) {
    String filePath = file.getAbsolutePath();
    Cursor cursor = ctx.getContentResolver().query(
      MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
      new String[]{ MediaStore.Images.Media._ID },
      MediaStore.Images.Media.DATA + "=? ",
      new String[] { filePath },
      null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return Uri.withAppendedPath(baseUri, String.valueOf(id));
      } else {
        if (file.exists()) {
          ContentValues values = new ContentValues();
          values.put(MediaStore.Images.Media.DATA, filePath);
          return ctx.getContentResolver().insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
          return null;
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private static String uniqueFileUri(String folder, String name, String ext) {
    String targetName = name + ext;
    File file = new File(folder, targetName);
    int counter = 0;
    while (file.exists()) {
      counter++;
      targetName = name + counter + ext;
      file = new File(folder, targetName);
    }

    return "file://" + folder + File.separator + targetName;
  }

  /**
   * Always 2 by the time it is used, matching the literal 2 in the direct request and the case
   * handled in onRequestPermissionsResult.
   */
  private int permissionRequestCode;

  @TargetApi(23)
  private void ensureStoragePermission() {
    this.permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Gallery224089_Content.this, new String[] { permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                break;
              // Cancel dismisses without requesting, so nothing further happens until the user
              // picks the menu item again.
              case DialogInterface.BUTTON_NEGATIVE:
                break;
            }
          }
        });
      } else {
        ActivityCompat.requestPermissions(this, new String[] { permission.WRITE_EXTERNAL_STORAGE }, 2);
      }
    } else {
      setWallpaper(pager.getCurrentItem());
    }
  }

  /**
   * Force refresh the specified index (caption/title visibility).
   */
  private void refreshFragment(int position, boolean showCaption, boolean animate) {
    // The bounds check lets onPageScrolled pass position + 1 on the last page without effect.
    if (position >= 0 && position < pagerAdapter.getCount()) {
      // Routing through instantiateItem returns the fragment the pager already holds for that
      // position, and it also refreshes the weak reference kept in the adapter's map.
      PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
      if (frag != null) {
        frag.setCaptionVisible(showCaption, animate);
      }
    }
  }

  /**
   * Streams the asset into targetFile in 8 KB chunks. I/O errors are logged and rethrown, so
   * copyImageToGallery can delete the file and show its toast.
   */
  private static void copyAsset(AssetFileDescriptor source, File targetFile) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new BufferedInputStream(source.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(targetFile));
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) != -1)
      {
        out.write(buffer, 0, count);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (in != null) in.close();
        if (out != null) out.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Besides serving fragments, it keeps a weak reference to each live fragment by position so a
   * caption toggle can reach pages that are off screen without keeping them in memory.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keys are never removed; a destroyed page's entry is only cleared, so get() returns null for
     * it.
     */
    Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // Photo count comes from the file array. The titles and captions arrays must be at least as
      // long, because getItem indexes all three with the same position.
      return getResources().getStringArray(R.array.Gallery224089_photo_files).length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment newFrag = (PhotoViewerFragment) obj;

        // Clears any reference left from an earlier fragment at this position before recording the
        // new one.
        WeakReference<Fragment> stale = fragments.get(position);
        if (stale != null) {
          stale.clear();
        }
        fragments.put(position, new WeakReference<Fragment>(newFrag));
      }

      return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);

      // After clearing, the caption loop in onOptionsItemSelected finds null for this position and
      // skips it.
      WeakReference<Fragment> stale = fragments.get(position);
      if (stale != null) {
        stale.clear();
      }
    }

    @Override
  public Fragment getItem(int position) {
      Resources resources = getResources();
      if (resources != null) {
        String[] photos = resources.getStringArray(R.array.Gallery224089_photo_files);
        String[] photoTitles = resources.getStringArray(R.array.Gallery224089_photo_titles);
        String[] photoCaptions = resources.getStringArray(R.array.Gallery224089_photo_captions);
        if (photos != null && photoTitles != null && photoCaptions != null) {
          return PhotoViewerFragment.newInstance(
            "Gallery224089/gallery_3/" + photos[position],
            photoTitles[position],
            photoCaptions[position],
            captionsVisible,
            imageLoader);
        }
      }

      return null;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The caption state is read before the adapter exists, so the first fragments getItem creates
    // already use the restored value.
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery224089_activity_title);

    // After recreation the saved flag wins, defaulting to true if the key is absent; on a fresh
    // start captionsEnabled is used.
    captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
    this.imageLoader = ImageLoader.getInstance(this);

    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registration here is paired with unregisterReceiver in onDestroy.
    registerReceiver(wallpaperReceiver, filter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);

    // Converts 16 dp to pixels; at density 2.0 this is 32 px between pages.
    int pageMargin = (int)TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());
    pager.setPageMargin(pageMargin);

    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    int position = -1;

    // The caller may pass the starting photo as the "index_position" extra; -1 means none given,
    // and the pager stays on page 0.
    if (this.restorePosition) {
      Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
        position = bundle.getInt("index_position", -1);
      }
    }

    if (position != -1) {
      // smoothScroll false jumps straight to the page without animating through the earlier ones.
      pager.setCurrentItem(position, false);
    }

    AdBanner.load(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * During a swipe both the page leaving and the page entering are visible, so both are brought to
   * the current caption state without animation.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    refreshFragment(position, captionsVisible, false);
    refreshFragment(position + 1, captionsVisible, false);
  }

  @Override
  public void onPageSelected(int position) {
    pager.activeView = null;
    refreshFragment(position, captionsVisible, false);
  }

  @Override
  protected int getDetailOverridesResId() {
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
      resId = R.style.DetailOverrides_PinnedNoImage;
    }

    return resId;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable() {
    return themeChecker.matches(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
  @Override
  public void onPause() {
    super.onPause();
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
    // Unregisters the receiver added in onCreate so it does not outlive the activity.
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public void onDelayedAdLoad() {
    // Loads the same content banner again once the base class signals a delayed ad load.
    super.onDelayedAdLoad();

    AdBanner.load(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (this.shareEnabled) {
      MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.captions:
        // The current page animates its caption change. Other pages still held by the adapter
        // switch at once; pages whose reference is missing or cleared are skipped, and they pick
        // up the new flag from getItem when rebuilt.
        this.captionsVisible = !this.captionsVisible;
        int currentPosition = pager.getCurrentItem();
        refreshFragment(currentPosition, this.captionsVisible, true);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          Fragment fragment = null;
          WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
          if (reference != null) {
            fragment = reference.get();
          }
          PhotoViewerFragment f = (PhotoViewerFragment) fragment;
          if (i != currentPosition && f != null) {
            f.setCaptionVisible(this.captionsVisible, false);
          }
        }
        return true;

      case R.id.share:
        Intent intent = createShareChooser(pager.getCurrentItem());
        if (intent != null) {
          startActivity(intent);
        }
        return true;

      case R.id.set_as_wallpaper:
        // Wallpaper always goes through the permission check, which calls setWallpaper itself once
        // access is confirmed.
        ensureStoragePermission();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The same listener serves both buttons; it tells them apart by the which argument.
   */
  private void showPermissionRationale(String message, DialogInterface.OnClickListener onYes) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message);
    builder.setPositiveButton(android.R.string.ok, onYes);
    builder.setNegativeButton(android.R.string.cancel, onYes);
    builder.create().show();
  }

  /**
   * Copies the asset into the app's files directory under the current time in milliseconds plus
   * the source extension, for example "1234567890.jpg". It then wraps the file in a FileProvider
   * Uri with the authority "<package>.provider" and grants read access to the receiver. Any
   * exception is logged and yields null.
   */
  private Intent createShareIntent(int currentItem) {
    if (shareEnabled) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");

      String src = this.getPhotoPath(currentItem);
      if (!src.equals("")) {
        String ext = src.substring(src.lastIndexOf("."));

        String fileName = Long.toString(System.currentTimeMillis()) + ext;
        File file = new File(getFilesDir(), fileName);

        try {
          InputStream is = getAssets().open(src);
          try {
            byte[] buf = new byte[1024];
            int len;
            FileOutputStream out = new FileOutputStream(file);
            try {
              // Copies in 1 KB chunks and stops at the first read that returns no bytes.
              while ((len = is.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, len);
              }
            } finally {
              out.close();
            }
          } finally {
            is.close();
          }

          Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), (getPackageName() + ".provider"), file);

          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

          return shareIntent;
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return  null;
  }

  /**
   * Null from createShareIntent passes through, so both callers check before calling
   * startActivity.
   */
  private Intent createShareChooser(int currentItem) {
    if (shareEnabled) {
      Intent intent = createShareIntent(currentItem);
      if (intent != null) {
        return Intent.createChooser(intent, getString(R.string.share_using));
      }
    }

    return null;
  }

  private String getPhotoPath(int currentPosition) {
    String[] photos = getResources().getStringArray(R.array.Gallery224089_photo_files);
    String filePath = "";
    if (currentPosition >= 0 && currentPosition < photos.length) {
      if (!"".equals(photos[currentPosition])) {
        filePath = "Gallery224089/gallery_3/" + photos[currentPosition];
      }
    }

    return filePath;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written under the same key that onCreate and onRestoreInstanceState read.
    if (outState != null) {
      outState.putBoolean("CaptionState", this.captionsVisible);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // The flag is restored before the superclass restores saved views.
    if (savedInstanceState != null) {
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int currentPosition = pager.getCurrentItem();
    // Groups 1, 2 and 3 are consumed here; any other group falls through to the superclass.
    if (currentPosition != -1) {
      switch (item.getGroupId()) {
        case 1:
          // set as wallpaper
          if (wallpaperEnabled) {
            ensureStoragePermission();
          }
          break;

        case 2:
          // save
          break;

        case 3:
          // share
          if (shareEnabled) {
            Intent shareChooser = createShareChooser(currentPosition);
            if (shareChooser != null) {
              startActivity(shareChooser);
            }
          }
          break;

        default:
          return super.onContextItemSelected(item);
      }
     return true;
    }

    return super.onContextItemSelected(item);
  }

  /**
   * On Gingerbread and later, or when WallpaperSupport prefers a chooser, it delegates to
   * openWallpaperChooser. Otherwise it streams the asset straight into WallpaperManager, setting
   * wallpaperPending first so the broadcast triggers the success toast. An IOException clears the
   * flag and shows a failure toast instead.
   */
  private void setWallpaper(int position) {
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser()) {
        openWallpaperChooser(position);
      } else {
        String filePath = getPhotoPath(position);
        if (!filePath.equals("")) {
          try {
            wallpaperPending = true;
            AssetManager assetManager = getResources().getAssets();
            InputStream is = assetManager.open(filePath);
            try {
              WallpaperManager.getInstance(this).setStream(is);
            } finally {
              is.close();
            }

            getActivityTitleForAnalytics();
          } catch (IOException e) {
            // Couldn't set as wallpaper.
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Copies the photo into the public gallery, resolves its MediaStore Uri and opens an
   * ACTION_ATTACH_DATA chooser with read and write grants. When no activity can handle it, it
   * opens WallpaperSupport's fallback if one exists; otherwise it streams the asset directly, as
   * setWallpaper does. A null media Uri ends the method with no visible result.
   */
  private void openWallpaperChooser(int position) {
    if (wallpaperEnabled) {
      String src = getPhotoPath(position);
      if (!src.equals("")) {
        Uri uri = copyImageToGallery(position, wallpaperEnabled);
        Uri mediaUri = getMediaUri(this, new File(uri.getPath()));

        if (mediaUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(mediaUri,  "image/*");
          intent.putExtra("mimeType", "image/*");
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // The chooser is started with FLAG_ACTIVITY_NEW_TASK, so the chosen app runs in its own
          // task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException e) {
            if (WallpaperSupport.hasFallback()) {
              WallpaperSupport.openFallback(this);
            } else {
              try {
                if (src != "") {
                  try {
                    wallpaperPending = true;
                    AssetManager assetManager = getResources().getAssets();
                    InputStream is = assetManager.open(src);
                    try {
                      WallpaperManager.getInstance(this).setStream(is);
                    } finally {
                      is.close();
                    }

                    getActivityTitleForAnalytics();
                  } catch (IOException ioe) {
                    // Couldn't set as wallpaper.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (NullPointerException npe) {
              }
            }
          }
        }
      }
    }
  }

  @TargetApi(23)
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only request code 2, the storage request, is handled here. A denial or an empty result array
    // leaves the wallpaper unset with no message.
    switch (requestCode) {
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setWallpaper(pager.getCurrentItem());
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  /**
   * ACTION_WALLPAPER_CHANGED arrives for any wallpaper change, so the toast is shown only while
   * wallpaperPending is set. The flag is then cleared, giving one toast per direct set.
   */
  final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }
}
