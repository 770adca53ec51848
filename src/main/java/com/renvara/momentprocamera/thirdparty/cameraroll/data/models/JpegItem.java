/*
 * JPEG media item that fills in camera metadata in two ways. F-number, shutter speed, ISO, camera
 * model and coordinates come from ExifFormatter over the item's ExifInterface. Flash and lens come
 * from key-value pairs in the EXIF image description, read through getExif. Each getter logs a
 * failure and falls back to a dash, or to null for coordinates. The matching RAW path is derived
 * from the JPEG path by DeviceCameraManager.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.data.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvara.base.utils.android.Logger;
import com.renvara.base.utils.data.FilesUtil;
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager;
import com.renvara.momentprocamera.gallery.media.util.ExifFormatter;
import com.renvara.momentprocamera.gallery.media.util.ImageSizeReader;

import java.io.Serializable;

public class JpegItem extends MediaItem implements Parcelable  {
    JpegItem() {
       super();
    }

    /**
     * No other method here reads it, and it is not written to the parcel, so it is lost when the
     * item is parcelled.
     */
    private Serializable exifData;

    public void setExifData(Serializable data) {
        this.exifData = data;
    }

    @Override
    public String getFNumber(Context context) {
        String fNumber = "-";

        // Only ExifInfoNotFoundException is caught, so other runtime errors from ExifFormatter
        // reach the caller; the same holds for the shutter speed, ISO and camera getters.
        try {
            fNumber = ExifFormatter.getFNumber(context, getExifInterface(context)).getValue();
        } catch (ExifInfoNotFoundException e) {
            Logger.Companion.logException(getClass().getSimpleName(), "Failed to get fNumber", e);
        }

        return fNumber ;
    }

    @Override
    public String getFlash(Context context) {
        String flash;

        // getExif returns a dash for a missing key, so the fallback runs only when the file can't
        // be read or has no image description.
        try {
           flash = super.getExif("FLASH");

        } catch (Exception e) {
            Logger.Companion.logException(getClass().getSimpleName(), "Failed to extract Flash", e);
            flash = super.getFlash(context);
        }

        return flash;
    }

    @Override
    public String getLensType(Context context) {
        String lensType;

        try {
            lensType = getExif("MOMENT_LENS");

        } catch (Exception e) {
            Logger.Companion.logException(getClass().getSimpleName(), "Failed to extract Lens", e);
            lensType = super.getLensType(context);
        }

        return lensType;
    }

    public Serializable getExifData() {
        return exifData;
    }
    // Parcelling part
    JpegItem(Parcel in) {
        super(in);
    }

    @Override
    public String getShutterSpeed (Context context) {
       String shutterSpeed ="-";

        try {
            shutterSpeed = ExifFormatter.getShutterSpeed(context,getExifInterface(context)).getValue();
        } catch (ExifInfoNotFoundException e) {
            Logger.Companion.logException(getClass().getSimpleName(), "Failed to get SS", e);
        }

        return shutterSpeed;
    }

    @Override
    public double[] getCoordinates(Context context) {
        // Unlike the other getters, this catches every Throwable, so any failure yields null
        // coordinates instead of an exception.
        try {
            return ExifFormatter.getCoordinates(context,getExifInterface(context));
        } catch (Throwable throwable) {
            Logger.Companion.error(getClass().getSimpleName(),"Failed to retrieve location");
           return null;
        }
    }

    @Override
    public String getIso(Context context) {
        String iso = "-";
        try {
            iso = ExifFormatter.getIso(context,  getExifInterface(context)).getValue();
        } catch (ExifInfoNotFoundException e) {
            Logger.Companion.logException(getClass().getSimpleName(), "Faield to get iso", e);
        }
        return iso;
    }

    @Override
    public String getCameraUsed(Context context) {
        String cameraUsed = "-";
        try {
            cameraUsed = ExifFormatter.getCameraUsed(context, getExifInterface(context)).getValue();
        } catch (ExifInfoNotFoundException e) {
            Logger.Companion.logException(getClass().getSimpleName(), "Failed to get cameraUsed", e);
        }
        return cameraUsed;
    }

    @Override
    public boolean hasRawFile() {
        String pathToFile = getRawPath();
        // Returns false when no RAW path can be derived or when that file does not exist.
        return pathToFile != null && FilesUtil.fileExists(pathToFile);
    }

    @Override
    public String getRawPath() {
        return DeviceCameraManager.toCameraPath(this.getPath());
    }

    @Override
    public String getMimeType(Context c) {
        return "image/jpeg";
    }

    @Override
    protected int[] readDimensions(Context c) {
        return ImageSizeReader.readImageSize(c, getUri(c));
    }
}
