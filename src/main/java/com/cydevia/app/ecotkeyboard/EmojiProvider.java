/*
 * Serves emoji images from the app's assets through content URIs. openAssetFile takes the URI's
 * last path segment as the asset name and returns that asset's file descriptor, so a resolver's
 * openInputStream reads the asset's bytes. getType answers image/png for every URI. query, insert,
 * delete and update store nothing and return null or zero.
 */
package com.cydevia.app.ecotkeyboard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves content://com.example.ecotkeyboard/[asset name], the stream KeyboardBase.emojiSelection
 * sends, as the bytes of that emoji asset. Nothing here is stored, so the other calls do nothing.
 */
public class EmojiProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded; there is no setup here that could fail.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            return getContext().getAssets().openFd(uri.getLastPathSegment());
        } catch (IOException e) {
            // A name with no asset comes out as FileNotFoundException, the only checked exception
            // this method may throw. The resolver's openInputStream passes it on, as EmojiTest
            // expects for missing.png.
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
