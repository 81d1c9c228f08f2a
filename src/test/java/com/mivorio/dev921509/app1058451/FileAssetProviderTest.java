/*
 * Reads a bundled photo through the provider's content URI, the way another app would. query must
 * report the name, size, type and data columns, and getType and both open calls must match the
 * asset. A path with no asset must report no size and fail to open with the formatted
 * unable_to_open_file message.
 */
package com.mivorio.dev921509.app1058451;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import java.io.FileNotFoundException;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled photos, read by other apps through the provider's authority. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String ASSET = "Gallery224089/gallery_3/photo_2.jpg";
    /**
     * Everything after the authority is taken as the asset path, so this URI names the same file
     * as ASSET.
     */
    private static final Uri PHOTO = Uri.parse("content://com.mivorio.dev921509.app1058451.provider.FileAssetProvider/" + ASSET);
    private static final Uri MISSING = Uri.parse("content://com.mivorio.dev921509.app1058451.provider.FileAssetProvider/Gallery224089/none.jpg");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesTheAssetNamedByThePath() throws Exception {
        // The expected bytes come straight from the asset, so size and content are checked against
        // the real file.
        byte[] photo = Screens.asset(ASSET);
        try (Cursor row = resolver.query(PHOTO, null, null, null, null)) {
            row.moveToFirst();
            assertEquals("photo_2.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, row.getLong(row.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            // DATA holds only the last path segment, the same as DISPLAY_NAME, not a file system
            // path.
            assertEquals("photo_2.jpg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        }
        assertEquals("image/jpeg", resolver.getType(PHOTO));
        assertArrayEquals(photo, Screens.readAll(resolver.openAssetFileDescriptor(PHOTO, "r").createInputStream()));
        assertArrayEquals(photo, Screens.readAll(resolver.openTypedAssetFileDescriptor(PHOTO, "image/*", null).createInputStream()));
    }

    @Test
    public void aMissingAssetHasNoSizeAndCannotBeOpened() {
        try (Cursor row = resolver.query(MISSING, null, null, null, null)) {
            assertFalse(Arrays.asList(row.getColumnNames()).contains(OpenableColumns.SIZE));
        }
        // The message is the string resource formatted with the URI, so both open calls must throw
        // FileNotFoundException carrying exactly that text.
        String message = RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, MISSING);
        try {
            resolver.openAssetFileDescriptor(MISSING, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(MISSING, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
