/*
 * Media item for GIF files that reports image/gif as its MIME type and reads pixel dimensions
 * through ImageSizeReader; everything else uses MediaItem defaults.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.data.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvara.momentprocamera.gallery.media.util.ImageSizeReader;

public class GifItem extends MediaItem implements Parcelable {
    GifItem() {}

    @Override
    public String getMimeType(Context c) {
        return "image/gif";
    }

    /**
     * Reading through the content Uri makes getUri resolve and cache it first.
     */
    @Override
    protected int[] readDimensions(Context c) {
        return ImageSizeReader.readImageSize(c, getUri(c));
    }

    @Override
    public String toString() {
        return "Gif: " + super.toString();
    }

    // Parcelling part
    GifItem(Parcel in) {
        super(in);
    }
}
