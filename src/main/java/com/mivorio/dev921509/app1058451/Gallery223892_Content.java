/*
 * Shows the photos bundled as assets in a swipeable pager, one fragment per page, with options to
 * share a photo or set it as wallpaper from the options menu or a context menu. The adapter builds
 * each page from three parallel string-array resources (files, titles, captions) and keeps weak
 * references to live fragments, so a caption toggle can reach pages that already exist. Sharing
 * copies the asset into internal storage and sends it through a file-provider URI. Setting a
 * wallpaper first asks for external-storage write permission. It then either copies the asset to
 * the public Pictures directory and offers its media-store URI to an attach-data chooser, or
 * streams the asset straight into WallpaperManager. A receiver registered in onCreate and
 * unregistered in onDestroy turns the wallpaperPending flag into a success toast.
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
import android.widget.LinearLayout;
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

public class Gallery223892_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so all instances share it; it is used only to decide whether the parent screen is
	 * reachable.
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
	/**
	 * Bundle key for caption visibility, written in onSaveInstanceState and read back in both
	 * onCreate and onRestoreInstanceState.
	 */
	private static final String CAPTIONS_STATE = "CaptionState";

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps page position to a weak reference so the map never keeps a destroyed fragment
		 * alive; entries are cleared rather than removed, so readers must null-check get().
		 */
		Map<Integer, WeakReference<Fragment>> photoFragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				// The three arrays are indexed by the same position but getCount uses only the
				// files array, so a shorter titles or captions array makes a late page throw
				// ArrayIndexOutOfBoundsException.
				String[] photoFiles = 
					res.getStringArray(R.array.Gallery223892_photo_files);
				String[] photoTitles = 
					res.getStringArray(R.array.Gallery223892_photo_titles);
				String[] photoCaptions = 
					res.getStringArray(R.array.Gallery223892_photo_captions);
				
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// The asset folder prefix must stay identical to the one in getPhotoAssetPath,
					// or shared and wallpaper files will differ from the displayed ones.
					String photoFile = 
						"Gallery223892/gallery_1/" + photoFiles[position];
					// Each fragment receives the caption flag current at creation time, so pages
					// built after a toggle already follow it.
					return PhotoViewerFragment.newInstance(
							photoFile, photoTitles[position], photoCaptions[position],
							Gallery223892_Content.this.captionsVisible, Gallery223892_Content.this.imageLoader);
				}	
			}
			
			return null;
		}

		@Override
		public int getCount() {
			// The resource array is read again on every call rather than cached.
			return getResources().getStringArray(R.array.Gallery223892_photo_files).length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment it still holds for this position, or builds one
			// through getItem; the cast assumes every page is a PhotoViewerFragment.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)object;
				WeakReference<Fragment> reference = photoFragments.get(position);
				if (reference != null) {
					// Clears any stale reference for this slot before recording the current
					// fragment.
					reference.clear();
				}
				photoFragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Only the referent is cleared; the map entry stays, holding a reference whose get()
			// now returns null.
			WeakReference<Fragment> reference = photoFragments.get(position);
			if (reference != null) {
				reference.clear();
			}
		}
	}

	/**
	 * Fires on any wallpaper change on the device, but shows the toast only while this activity
	 * has a direct setStream call pending.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, 
						R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	int selectedIndex = -1;
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	/**
	 * Never changed in the shown code, so onCreate always reads the starting page from the
	 * launching intent.
	 */
	private boolean restoreIndex = true;
	/**
	 * Gates the wallpaper menu entries and both wallpaper paths.
	 */
	private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;
	/**
	 * Set to 2 before a request; onRequestPermissionsResult reacts only to code 2.
	 */
	private int storageRequestCode;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set to true just before a direct setStream call; reset to false on failure or once the
	 * change broadcast arrives.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Field initializers run in declaration order, so captionsDefault is already true here.
	 */
	private boolean captionsVisible = captionsDefault;
	private ImageLoader imageLoader = null;

	/**
	 * Both buttons share one listener, so the listener must test which button was pressed.
	 */
	private void showPermissionRationale(String rationale, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(rationale)
				.setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * If permission is held, the wallpaper is set at once. Otherwise the permission is requested,
	 * first behind a rationale dialog when Android asks for one, and the result arrives in
	 * onRequestPermissionsResult. That callback then uses whichever page is current at that
	 * moment.
	 */
	private void setWallpaperWithPermission() {
		storageRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							// Cancel does nothing, so the wallpaper stays unchanged and no request
							// is made.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								ActivityCompat.requestPermissions(Gallery223892_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										storageRequestCode);
							}
						}
					});
			} else {

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			setWallpaper(viewPager.getCurrentItem());
		}
	}

	/**
	 * Positions out of range are ignored; for example, onPageScrolled passes position + 1 while on
	 * the last page. instantiateItem returns the held fragment, or creates one and records it in
	 * photoFragments.
	 */
	private void updateFragmentCaption(int position, boolean showCaption, boolean withAnimation) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(showCaption, withAnimation);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery223892_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		// Swaps the two unpinned detail styles for their pinned counterparts; any other style id
		// passes through unchanged.
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// The parent screen is reachable only when the current theme matches "material".
		return themeChecker.matches(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = viewPager.getCurrentItem();
		// Nothing is handled without a current page; the request is passed to the superclass.
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		
		// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
		// 2 is consumed with no action.
		switch (item.getGroupId()) {
		case 1:
			if (wallpaperEnabled) {
				setWallpaperWithPermission();
			}
			break;
		case 2:
			break;
		case 3:
			if (shareEnabled) {
				Intent shareIntent = createShareChooser(position);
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery223892_activity_title);

		// On recreation the saved flag is used, defaulting to true if the key is missing; a fresh
		// launch uses captionsDefault.
		captionsVisible = 
			savedInstanceState != null ? savedInstanceState.getBoolean(CAPTIONS_STATE, true) : captionsDefault;

		imageLoader = ImageLoader.getInstance(this);
		
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		viewPager = findViewById(R.id.pager);
		// Converts a 16dp gap to pixels; at density 2.0 that is 16 * 2.0 = 32 px between pages.
		viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		viewPager.setAdapter(pagerAdapter);

		// Page-change callbacks keep the visible pages' captions in line with captionsVisible.
		viewPager.setOnPageChangeListener(this);

		if (restoreIndex) {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();

			// The starting page comes from the "index_position" extra; -1, the value when the
			// extra or bundle is absent, leaves the pager on page 0. false jumps without a scroll
			// animation.
			int paramIndex = bundle != null ? bundle.getInt("index_position", -1) : -1;
			if (paramIndex != -1) {
				viewPager.setCurrentItem(paramIndex, false);
			}
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// The same banner load is repeated in onDelayedAdLoad.
		AdBanner.load(this, contentAdLayout, AdSettings.Placement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Group ids here are the ones onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// captionsDefault is true in this class, so the captions item is kept.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Share is added in code, not from the menu resource, and always shown as an action
			// icon.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdBanner.load(this, contentAdLayout, AdSettings.Placement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent shareIntent;
		switch (item.getItemId()) {
		case R.id.set_as_wallpaper:
			setWallpaperWithPermission();
			return true;
		case R.id.share:
			shareIntent = createShareChooser(viewPager.getCurrentItem());
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			return true;
		case R.id.captions:
			// Only the current page animates the change; other live pages switch instantly through
			// their weak references. Pages not yet created pick up the new flag in getItem.
			captionsVisible = !captionsVisible;
			int position = viewPager.getCurrentItem();
			updateFragmentCaption(position, captionsVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); ++i) {
				PhotoViewerFragment fragment = null;
				WeakReference<Fragment> reference = pagerAdapter.photoFragments.get(i);
				if (reference != null) {
					// A null reference or a collected fragment is skipped.
					fragment = (PhotoViewerFragment)reference.get();
				}
				if (i != position && fragment != null) {
					fragment.setCaptionVisible(captionsVisible, false);
				}
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While a swipe is in progress both partly visible pages, position and position + 1, are
		// updated without animation.
		updateFragmentCaption(position, captionsVisible, false);
		updateFragmentCaption(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		
		viewPager.activeView = null;
		// Ensures the newly selected page shows the current caption state.
		updateFragmentCaption(position, captionsVisible, false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setWallpaper(viewPager.getCurrentItem());
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key as onCreate, also defaulting to true.
			captionsVisible = savedInstanceState.getBoolean(CAPTIONS_STATE, true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Restored on recreation by onCreate and onRestoreInstanceState.
			outState.putBoolean(CAPTIONS_STATE, captionsVisible);
		}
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
	 * Looks up the media-store row whose DATA column equals the file's absolute path and returns a
	 * content URI for it. If no row is found but the file exists, it inserts a new row. Otherwise
	 * it returns null. The finally block closes the cursor on every return path.
	 */
	private static Uri findOrInsertMediaUri(Context ctx, File file) {
		String path = file.getAbsolutePath();
		Cursor cursor = ctx.getContentResolver().query(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			new String[] { MediaStore.Images.ImageColumns._ID, }, MediaStore.Images.ImageColumns.DATA + "=? ",
			new String[] { path }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int index =
					cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
				int id = cursor.getInt(index);
				// For example, id 42 yields EXTERNAL_CONTENT_URI with "/42" appended.
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			} else if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DATA, path);
				return ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private Uri savePhotoToPictures(int position, boolean isWallpaper) {
		Uri contentUri = null;
		File toFile = null;
		
		String srcName = getPhotoAssetPath(position);
		if (srcName != "") {
			Uri fromUri = Uri.parse(srcName);
			if (fromUri != null) {
				String baseName = fromUri.getLastPathSegment();
				String extension = baseName.substring(baseName.lastIndexOf("."));
				// For a wallpaper only the extension is kept: "cat_01.jpg" becomes "wallpaper" +
				// ".jpg", and uniqueFileName may then yield wallpaper1.jpg. Other saves keep the
				// asset's own name.
				if (isWallpaper) {
					if (baseName == null || "".equals(baseName)) {
						baseName = "wallpaper";
						extension = ".jpg";
					}
					else {
						extension = baseName.substring(baseName.lastIndexOf("."));
						baseName = "wallpaper";
					}
				}
				else {
					if (baseName == null || "".equals(baseName)) {
						baseName = "image";
						extension = ".jpg";
					}
				}
				File picturesDirectory;
				// Froyo and later use the public Pictures directory; older releases build the same
				// path by hand from external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Cutie Cat Wallpaper");
				}
				else {
					picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cutie Cat Wallpaper");
				}
				if (!picturesDirectory.exists()) {
					// If the directories can't be made, the failure shows up later as an
					// IOException from the copy, handled below.
					picturesDirectory.mkdirs();
				}
				String localPicturesDirectory = picturesDirectory.getAbsolutePath();
				String toFullName = uniqueFileName(localPicturesDirectory, baseName, extension);
				if (toFullName != null) {
					Uri toUri = Uri.parse(toFullName);
					if (toUri != null) {
						contentUri = toUri;
						String toFilePath = toUri.getPath();
						toFile = new File(toFilePath);
					}
				}

				if (toFile != null) {
					try {
						// openFd works only for assets stored uncompressed; a compressed asset
						// throws FileNotFoundException, an IOException handled below.
						copyAssetToFile(getResources().getAssets().openFd(srcName), toFile);
				        // The scan makes the new file visible to the media store and so to
				        // findOrInsertMediaUri.
				        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				        mediaScanIntent.setData(contentUri);
				        sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						toFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		return contentUri;
	}

	/**
	 * Tries base + extension, then base1, base2 and so on; if wallpaper.jpg and wallpaper1.jpg
	 * exist, the result is wallpaper2.jpg. The check happens only at call time.
	 */
	private static String uniqueFileName(final String directory, final String baseName, final String extension) {
		String newName = baseName + extension;
		File newFile = new File(directory, newName);
		for (int n = 1; newFile.exists(); ++n) {
			newName = baseName + n + extension;
			newFile = new File(directory, newName);
		}
		return "file://" + directory + File.separator + newName;
	}

	/**
	 * Wraps the send intent in a chooser titled with share_using; it returns null if sharing is
	 * off or the intent could not be built.
	 */
	private Intent createShareChooser(int position) {
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(position);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Copies the asset into the app's internal files directory, named after the current time in
	 * milliseconds with the asset's extension (for example <millis>.jpg). It then exposes the copy
	 * through a file-provider content URI. Any exception makes it return null, so callers skip
	 * starting an activity.
	 */
	private Intent createShareIntent(int position) {
		if (shareEnabled) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String srcName = getPhotoAssetPath(position);
			if (srcName != "") {
				Uri sendUri = null;
				int idx = srcName.lastIndexOf(".");
				String extension = srcName.substring(idx);
				long currentTime = System.currentTimeMillis();
				String fileName = currentTime + extension;

				File outFile = new File(getFilesDir(), fileName);

				try {
					InputStream in = getAssets().open(srcName);
					try {
						byte[] buffer = new byte[1024];
						int read;
						FileOutputStream output = new FileOutputStream(outFile);
						try {
							while((read = in.read(buffer, 0, buffer.length)) > 0){
								output.write(buffer, 0, read);
							}
						} finally {
							output.close();
						}
					} finally {
						in.close();
					}

					// This authority must match the provider declared for this package, or
					// getUriForFile fails and the method returns null.
					String authority = getPackageName() + ".provider";
					sendUri = FileProviderWrapper.getUriForFile(getApplicationContext(), authority, outFile);

					// Lets the receiving app read the content URI without holding any storage
					// permission of its own.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, sendUri);

					return intent;
				}
				catch(Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns "" for a position out of range or a blank entry; every caller checks for "" before
	 * using the path.
	 */
	private String getPhotoAssetPath(int position) {
    	String photoAssetPath = "";
    	String[] photoFiles = getResources().getStringArray(R.array.Gallery223892_photo_files);
		if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
			photoAssetPath = "Gallery223892/gallery_1/" + photoFiles[position]; 
		}
		return photoAssetPath;
	}

	/**
	 * Streams the asset to the file through an 8 KB buffer, logs and rethrows any IOException, and
	 * closes both streams in finally.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buffer = new byte[1024 * 8];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private void setWallpaper(int position) {
		if (wallpaperEnabled) {
			// The chooser path runs on Gingerbread and later, or when WallpaperSupport prefers it;
			// only older releases reach the direct setStream branch.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD ||
				WallpaperSupport.prefersChooser()) {

				setWallpaperViaIntent(position);
			}
			else {
				String photoAssetPath = getPhotoAssetPath(position);
				if(photoAssetPath != ""){
					try {
						// Set before setStream so that the change broadcast finds the flag true
						// and shows the success toast.
						wallpaperPending = true;
						InputStream photoStream = getResources().getAssets().open(photoAssetPath);
						try {
							WallpaperManager.getInstance(this).setStream(photoStream);
						} finally {
							photoStream.close();
						}

						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	private void setWallpaperViaIntent(int position) {
		if (wallpaperEnabled) {
			String srcName = getPhotoAssetPath(position);
			if (srcName != "") {
				// wallpaperEnabled is true on this path, so the saved copy is named "wallpaper"
				// plus its extension.
				Uri toUri = savePhotoToPictures(position, wallpaperEnabled);
				File file = new File(toUri.getPath());
				// The chooser is offered a media-store content URI; if the lookup returns null,
				// nothing further happens.
				Uri localUri = findOrInsertMediaUri(this, file);
				if (localUri != null) {
					// ATTACH_DATA with an image type lists the apps that can use the image, such
					// as a wallpaper or contact-photo setter.
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);  
					intent.setDataAndType(localUri, "image/*");  
					intent.putExtra("mimeType", "image/*");
		            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	            	Intent chooserIntent =  Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            		chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        getActivityTitleForAnalytics();
	        		try {
	        			startActivity(chooserIntent);  
	        		} catch (ActivityNotFoundException e) {
						if (WallpaperSupport.hasFallback()) {
							WallpaperSupport.openFallback(this);
						}
						else {
							// No app handles the chooser: set the wallpaper directly instead
							try {
								String photoAssetPath = getPhotoAssetPath(position);
								if(photoAssetPath != ""){
									try {
										wallpaperPending = true;
										InputStream photoStream = getResources().getAssets().open(photoAssetPath);
										try {
											WallpaperManager.getInstance(this).setStream(photoStream);
										} finally {
											photoStream.close();
										}

										getActivityTitleForAnalytics();
									} catch (IOException e1) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException x) {
							}
						}
	        		}
				}
			}
		}
	}
}
