/*
 * Exposes files bundled in the app's assets through a content provider, where the URI path without
 * its leading slash names the asset. query returns one row with a display name, the asset length
 * when known, a fixed JPEG type and a data column. openAssetFile and openTypedAssetFile return the
 * asset's descriptor from the AssetManager and turn any failure into FileNotFoundException.
 * insert, update and delete change nothing.
 */
package com.mivorio.dev921509.app1058451;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider
{
    /**
     * Set in onCreate and read by query and both open methods, so those calls depend on onCreate
     * having run first.
     */
    private AssetManager assetManager;

    @Override
    public boolean onCreate()
    {
        this.assetManager = getContext().getAssets();

        return true;
    }

    @Override
    public Cursor query(Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
    {
        long size = 0;
        // Drops the leading slash, so a URI path "/img/photo.jpg" becomes the asset name
        // "img/photo.jpg".
        final String assetName = uri.getPath().substring(1);
        if (assetName != null)
            try
            {
                // Any IOException here, such as a missing asset, is swallowed and leaves size at
                // 0.
                final AssetFileDescriptor assetFileDescriptor = assetManager.openFd(assetName);
                if (assetFileDescriptor != null)
                {
                    size = assetFileDescriptor.getLength();
                    try
                    {
                        // The descriptor is opened only to read its length, so it is closed at
                        // once, and a failed close is ignored.
                        assetFileDescriptor.close();
                    }
                    catch (IOException e)
                    {}
                }
            }
            catch (IOException e)
            {}

        // The size column is only reported when the asset length is known
        final String[] columnNames = (size == 0 ? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA});

        final MatrixCursor cursor = new MatrixCursor(columnNames);
        // Both name and data use the last path segment, so "/img/photo.jpg" with length 2048 gives
        // the row photo.jpg, 2048, image/jpeg, photo.jpg.
        cursor.addRow(size == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
                : new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});

        return cursor;
    }

    @Override
    public String getType(final Uri uri)
    {
        // Every URI is reported as JPEG, whatever the asset actually holds.
        return "image/jpeg";
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues)
    {
        // Not supported.
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs)
    {
        // Not supported.
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs)
    {
        // Not supported.
        return 0;
    }

    /**
     * Formats the application's string resource with the URI, giving both open methods the same
     * message.
     */
    private static String getOpenErrorMessage(final Uri uri)
    {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode)
    {
        // Asset descriptors come from openAssetFile and openTypedAssetFile, which this class
        // overrides, not from this method.
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException
    {
        final String assetName = uri.getPath().substring(1);
        if (assetName != null)
            try
            {
                // The descriptor is returned open, and the caller owns it and must close it.
                return assetManager.openFd(assetName);
            }
            catch (IOException e)
            {
                // Any IOException, such as a missing asset, reaches the caller as
                // FileNotFoundException.
                throw new FileNotFoundException(getOpenErrorMessage(uri));
            }

        throw new FileNotFoundException(getOpenErrorMessage(uri));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException
    {
        final String assetName = uri.getPath().substring(1);
        if (assetName != null)
            try
            {
                // mimeTypeFilter and opts are ignored, so this does the same lookup as
                // openAssetFile.
                return assetManager.openFd(assetName);
            }
            catch (IOException e)
            {
                throw new FileNotFoundException(getOpenErrorMessage(uri));
            }

        throw new FileNotFoundException(getOpenErrorMessage(uri));
    }
}
