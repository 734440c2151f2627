/*
 * Wraps BitmapFactory.decodeFileDescriptor behind one shared instance; the only addition is a
 * check of the deprecated mCancel flag before decoding.
 */
package com.belritro.recipe.libaray.cropimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

/**
 * Decodes bitmaps from file descriptors; a decode whose options are already cancelled returns null.
 */
public class BitmapDecoder {

    private static final BitmapDecoder INSTANCE = new BitmapDecoder();

    private BitmapDecoder() {
    }

    public static BitmapDecoder getInstance() {
        return INSTANCE;
    }

    /**
     * Decodes fd with options. The descriptor's offset is left where it was, so the same
     * descriptor can be decoded again (bounds first, then pixels).
     */
    @SuppressWarnings("deprecation")
    public Bitmap decode(FileDescriptor fd, BitmapFactory.Options options) {
        // A cancelled options object returns null before BitmapFactory is called, the same result
        // a failed decode gives.
        if (options.mCancel) {
            return null;
        }
        // With inJustDecodeBounds set in options this returns null and fills only the out fields.
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }
}
