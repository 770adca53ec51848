/*
 * Base model for one media file, identified by its path. fromPath picks a subclass from the file
 * type, and subclasses supply the MIME type, dimension reading and any camera metadata; by default
 * the metadata getters return dashes, null or false. Dimensions and the content Uri are computed
 * on first use and cached. Items are equal and hash by path alone, whatever their subclass.
 * Parcelling writes a numeric type tag first so CREATOR can rebuild the right subclass, and the
 * Glide options tie cached images to the file's modification time.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.data.models;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.renvara.base.utils.android.Logger;
import com.renvara.base.utils.data.KeyValueStringUtil;
import com.renvara.momentprocamera.gallery.media.util.ExifReader;
import com.renvara.momentprocamera.gallery.media.util.ImageSizeReader;
import com.renvara.momentprocamera.gallery.media.util.MediaTypes;
import com.renvara.momentprocamera.gallery.media.util.SortUtil;
import com.renvara.momentprocamera.gallery.media.util.UriUtil;

import java.io.File;
import java.util.Objects;

public abstract class MediaItem implements Parcelable, SortUtil.Sortable {
    private String name = "";
    private String path = "";
    private int[] dimensions;

    private long dateTaken = -1;
    private Uri uri;

    public boolean favorite = false;
    public boolean selected = false;

    public static MediaItem fromPath(String path) {
        MediaItem newItem = null;

        // The first matching check decides the class; a path matching none of the four types
        // returns null, which callers must handle.
        if (MediaTypes.isGif(path)) {
            newItem = new GifItem();
        } else if (MediaTypes.isDng(path)) {
            newItem = new DngItem();
        } else if(MediaTypes.isJpeg(path)) {
            newItem = new JpegItem();
        } else if (MediaTypes.isVideo((path))) {
            newItem = new VideoFile();
        }

        if (newItem != null) {
           newItem.setPath(path);
           newItem.setName((new File(path)).getName());
        }

        return newItem;
    }

    public MediaItem() {}

    private MediaItem setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Error marker item: a JpegItem whose path and name are both ERROR, which isError recognises.
     */
    public static MediaItem errorItem() {
        MediaItem item = new JpegItem();
        return item.setPath("ERROR").setName("ERROR");
    }

    /**
     * Uses the file's last-modified time as the Glide signature, so an edited file gets a new
     * cache key; a missing file reports 0.
     */
    private Key glideKey() {
        String time = String.valueOf((new File(getPath())).lastModified());
        return new ObjectKey(time);
    }

    public void setDateTaken(long dateTaken) {
       this.dateTaken = dateTaken;
    }

    public MediaItem setName(String name) {
        this.name = name;
        return this;
    }

    public boolean isError() {
        return this.path.equals("ERROR");
    }

    /**
     * Only paths are compared, so a GifItem and a JpegItem built for the same path are equal,
     * consistent with hashCode.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if ( !(obj instanceof MediaItem)) {
            return false;
        }
        final MediaItem other = (MediaItem) obj;
        return this.getPath().equals(other.getPath());
    }


    /**
     * readDimensions must return at least two values. The first result is cached, and each call
     * returns a fresh two-element copy so callers can't change the cache.
     */
    public int[] getDimensions(Context c) {
        if (dimensions == null) {
            Logger.Companion.warn(getClass().getSimpleName(), "WARNING! media dimensions not cached, executing expensive call.");
            dimensions = readDimensions(c);
            Logger.Companion.warn(getClass().getSimpleName(), String.format("WARNING! media dimensions are now %s %s", dimensions[0], dimensions[1]));
        }

        int [] result = new int[2];
        result[0] = dimensions[0];
        result[1] = dimensions[1];
        return result;
    }

    protected abstract int[] readDimensions(Context c);

    @Override
    public String getName() {
        return name;
    }

    public abstract String getMimeType(Context c);

    public String getRawPath() {
        return null;
    }

    /**
     * The Uri is resolved once through UriUtil and then reused; setUri or a parcel can set it in
     * advance.
     */
    public Uri getUri(Context context) {
        if (uri == null) {
            setUri(UriUtil.getUri(context, this));
        }

        return uri;
    }
  public String getCameraUsed(Context c) {return "-";}
  public boolean hasCameraMedia() {return false;};
  public String getIso(Context c) {return "-";};
  public String getFNumber(Context c) { return "-"; };
  public String getShutterSpeed(Context c) { return "-"; };
  public String getFlash(Context c) { return "-"; };
  public String getLensType(Context c) { return "-";};
  public double[] getCoordinates(Context context){return null;};
  public boolean hasRawFile() { return false; }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    public boolean isAnamorphic() {
        return false;
    }
    public boolean isDng() {
        return this instanceof DngItem;
    }
    public boolean isVideo() { return this instanceof VideoFile; }
    public boolean isAnamorphicDesqueezed() { return false; };

    /**
     * Bytes are divided by 1,048,576, so a 3,145,728-byte file gives 3.0 and a missing file gives
     * 0.0.
     */
    public final double getSizeMb() {
        return ( (new File(getPath())).length() / (1024.0 * 1024.0));
    }

    @Override
    public String toString () {
        return this.getName()  + ", " + this.getPath();
    }

    /**
     * For parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag values must match CREATOR's switch: 4 for DNG, 2 for GIF, 3 for video, and 1 for
        // JpegItem or any other subclass.
        if(this instanceof DngItem) {
            dest.writeInt(4);
        } else if(this instanceof GifItem) {
            dest.writeInt(2);
        } else if (this instanceof VideoFile) {
            dest.writeInt(3);
        } else {
            dest.writeInt(1);
        }

        // Only name, path, favorite and uri follow the tag; dimensions, dateTaken and selected are
        // not written and come back at their defaults.
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(String.valueOf(this.favorite));
        dest.writeString(this.uri == null ? null : this.uri.toString());
    }

    MediaItem(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        // A null path becomes an empty string so that equals, hashCode and isError do not fail on
        // it.
        this.path = this.path == null ? "" : this.path;
        this.favorite = Boolean.valueOf(in.readString());
        String uri = in.readString();
        this.uri = uri == null ? null : Uri.parse(uri);
    }

    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                @Override
                public MediaItem createFromParcel(Parcel in) {
                    MediaItem item;
                    // Consumes the tag that writeToParcel wrote first, so the subclass
                    // constructors read the name next; an unknown tag is read as a JpegItem.
                    switch(in.readInt()) {
                        case 2:
                            item = new GifItem(in);
                            break;

                        case 3:
                            item = new VideoFile(in);
                            break;

                        case 4:
                            item = new DngItem(in);
                            break;

                        case 1:
                        default:
                            item = new JpegItem(in);
                            break;
                    }

                    return item;
                }

                @Override
                public MediaItem[] newArray(int size) {
                    return new MediaItem [size];
                }
            };

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public long getLastModified() {
        // A positive taken date wins; otherwise the file's modification time is used, which is 0
        // for a missing file.
        if (dateTaken > 0) return dateTaken;
        return new File(getPath()).lastModified();
    }

    public String getPath() {
        return path;
    }

    /**
     * DATA caches the original source data on disk, and the glideKey signature changes that cache
     * entry whenever the file's modification time changes.
     */
    public RequestOptions glideOptions(Context context) {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .format(ImageSizeReader.getLoadOption(context))
                .signature(glideKey());
    }

    public boolean isLandscape(Context context) {
        // Compares the first dimension with the second: 4000 by 3000 is landscape, while a square
        // image is not.
        int[] dims = getDimensions(context);
        return dims[0] > dims[1];
    }

    /**
     * Opens the file's EXIF, parses the image description as key-value text and returns the tag's
     * value or a dash. An unreadable file throws IOException, and a missing description throws
     * NullPointerException.
     */
    String getExif(String exifTag) throws java.io.IOException {
        ExifInterface exifInterface = new ExifInterface(getPath());
        String descriptionString = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
        String ev =  KeyValueStringUtil.parseKeyValueString(Objects.requireNonNull(descriptionString)).get(exifTag);
        return ev == null ? "-" : ev;
    }

    /**
     * Every failure, including a null reader result turned into an IllegalStateException, is
     * rethrown as the checked ExifInfoNotFoundException.
     */
    ExifInterface getExifInterface(Context c) throws ExifInfoNotFoundException {
        ExifInterface exif;

        try {
            exif = ExifReader.read(c, this);

            if (exif == null) throw new IllegalStateException("Could not get exif interface for this album item " + this);
        } catch (Exception e) {
            throw new ExifInfoNotFoundException(e);
        }

        return exif;
    }
}
