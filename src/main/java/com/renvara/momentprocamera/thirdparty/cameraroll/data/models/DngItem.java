/*
 * JPEG-based item for DNG files that reads ISO, f-number text and exposure time from key-value
 * pairs in the EXIF image description. When that read fails it falls back to JpegItem's formatted
 * EXIF values. Dimensions come from ImageSizeReader, and the MIME type is fixed as image/dng.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.data.models;

import android.content.Context;
import android.os.Parcel;

import com.renvara.base.utils.android.Logger;
import com.renvara.momentprocamera.gallery.media.util.ImageSizeReader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DngItem extends JpegItem {
    DngItem() {
        super();
    }

    @Override
    public String getFNumber(Context context) {
        String fnumber;

        // An absent key does not throw, since getExif returns a dash, which gives f/-; only read
        // or parse failures take the fallback.
        try {
            fnumber = "f/" + super.getExif("EV");

        } catch (Exception e) {
            Logger.Companion.logException(DngItem.class.getSimpleName(), "Failed to extract FNumber", e);
            fnumber = super.getFNumber(context);
        }

        return fnumber;
    }

    @Override
    public String getIso(Context context) {
        String iso;

        try {
            iso = super.getExif("ISO");
        } catch (Exception e) {
            Logger.Companion.logException(DngItem.class.getSimpleName(), "Failed to extract ISO", e);
            iso = super.getIso(context);
        }

        return iso;
    }

    @Override
    protected int[] readDimensions (Context c) {
        return ImageSizeReader.readImageSize(c, getUri(c));
    }

    @Override
    public String getMimeType(Context c) {
        return "image/dng";
    }

    @Override
    public String getShutterSpeed(Context context) {
        String shutterSpeed;

        try {
            // exposure time is stored in nanoseconds
            long nanoSeconds = Long.valueOf(super.getExif("S"));
            // Below one second the value is a rounded reciprocal: 8,000,000 ns gives
            // (1,000,000,000 + 4,000,000) / 8,000,000 = 125, so 1/125s, while 2,500,000,000 ns
            // gives 2.5s. A dash or a zero value throws and takes the fallback.
            shutterSpeed = nanoSeconds < 1000000000 ? "1/" + (1000000000 + nanoSeconds / 2) / nanoSeconds + "s"
                    : new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(nanoSeconds / 1e9) + "s";
        } catch (Exception e) {
            Logger.Companion.logException(DngItem.class.getSimpleName(), "Failed to extract SS", e);
            shutterSpeed =  super.getShutterSpeed(context);
        }

        return shutterSpeed;
    }


    // Parcelling part
    DngItem(Parcel in) {
        super(in);
    }

}
