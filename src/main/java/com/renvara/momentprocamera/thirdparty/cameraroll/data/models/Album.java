/*
 * Folder of media items addressed by a filesystem path. setPath derives the error and camera flags
 * from that path, and the sort date is the newest item date. getItems returns the live list rather
 * than a copy, so changes made through it alter the album. Hidden status is worked out on first
 * request and then cached. The album is parcelled as its path, hidden state and items.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvara.momentprocamera.gallery.media.data.provider.PathMatcher;
import com.renvara.momentprocamera.gallery.media.util.SortUtil;

import java.io.File;
import java.util.ArrayList;

public class Album implements Parcelable, SortUtil.Sortable {
    private ArrayList<MediaItem> items;
    private String path;
    // -1 not checked yet, 1 visible, 2 hidden
    private int hiddenState = -1;

    public boolean hasError;
    public boolean hasCameraMedia;

    public Album() {
        items = new ArrayList<>();
        hasError = false;
        hasCameraMedia = false;
    }

    /**
     * Must run before getName, isHidden or toString, because those build a File from the path and
     * a null path throws; both flags are recomputed on every call.
     */
    public Album setPath(String path) {
        this.path = path;
        hasError = PathMatcher.matchesAny(this.getPath(), PathMatcher.getErrorPaths());
        hasCameraMedia = PathMatcher.containsAny(this.getPath(), PathMatcher.getCameraPaths());
        return this;
    }

    @Override
    public long getLastModified() {
        // The newest item date wins and an empty album returns -1; for items dated 100 and 250 the
        // result is 250.
        long date = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getLastModified() > date) {
                date = items.get(i).getLastModified();
            }
        }
        return date;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }
    public String getPath() {
        return path;
    }

    /**
     * Distinct from MediaItem's ERROR marker: an album counts as an error only when its path is
     * ERROR_ALBUM.
     */
    public boolean isError() {
        return "ERROR_ALBUM".equals(this.path);
    }

    public boolean isHidden() {
        if (hiddenState != -1) {
            return hiddenState == 2;
        }
        if (getName().startsWith(".")) {
            hiddenState = 2;
            return true;
        }

        // listFiles yields null when the path is not a readable directory, and the album then
        // counts as visible; the answer is cached, so a .nomedia file added later goes unnoticed.
        File[] dirFiles = (new File(getPath())).listFiles();
        if(dirFiles != null) {
            for (int fileNum = 0; fileNum < dirFiles.length; fileNum++) {
                if(dirFiles[fileNum].getName().equals(".nomedia")) {
                    hiddenState = 2;
                    return true;
                }
            }
        }
        hiddenState = 1;
        return false;
    }

    public String getName() {
        return new File(getPath()).getName();
    }

    @Override
    public boolean hasCameraMedia() {
        return hasCameraMedia;
    }

    @Override
    public String toString() {
        return this.getName() + ": " + this.getItems().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
            // The order must match Album(Parcel): path, hidden state, then the items, each written
            // with its own type tag.
            dest.writeString(path);
        dest.writeInt(hiddenState);
            MediaItem [] array = new MediaItem[items.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = items.get(i);
        }
        dest.writeTypedArray(array, 0);
    }


    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                @Override
                public Album createFromParcel(Parcel in) {
                    return new Album(in);
                }

                @Override
                public Album[] newArray(int size) {
                    return new Album[size];
                }
            };

    /**
     * hasError and hasCameraMedia are not restored here and stay false until setPath runs again.
     */
    public Album(Parcel in) {
        path = in.readString();
        hiddenState = in.readInt();
        items = new ArrayList<MediaItem>();
        items = in.createTypedArrayList(MediaItem.CREATOR);
    }
}
