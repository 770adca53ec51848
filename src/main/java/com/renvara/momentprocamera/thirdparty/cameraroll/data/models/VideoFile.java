/*
 * Models a camera-roll video whose lens kind and anamorphic flags come from marker substrings in
 * its file path. Its location, duration and frame rate are read from the file with Android's media
 * retriever and extractor. Each of those reads opens its own retriever or extractor on the path
 * and releases it in a finally block, so calls share no state beyond the path. Failed reads fall
 * back to a sentinel value or to the MediaItem result instead of throwing. The exception is an
 * error from releasing the retriever in getDuration.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.data.models;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvara.base.utils.android.Logger;
import com.renvara.momentprocamera.data.domain.CameraSettings;
import com.renvara.momentprocamera.gallery.media.util.ImageSizeReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoFile extends MediaItem implements Parcelable {


  public static boolean isAnamorphic(String path){
    return path.contains("VID_A_");
  }

  public static boolean isAnamorphicDesqueezed(String path){
    return path.contains("AD_");
  }

  @Override
  public boolean isAnamorphic() {
    return isAnamorphic(this.getPath());
  }

  @Override
  public boolean isAnamorphicDesqueezed() {
    return isAnamorphicDesqueezed(this.getPath());
  }

  @Override
  public String getLensType(Context context) {
    // Checks run in a fixed order, so a path carrying several markers gets the first match.
    // Anamorphic (plain or desqueezed) wins over superfish, then fisheye, wide, tele and macro.
    // Only the no-lens label has its underscores turned into spaces.
    if (isAnamorphic() || isAnamorphicDesqueezed()) return CameraSettings.ExternalLens.ANAMORPHIC.toString();
    else if (isSuperfish()) return CameraSettings.ExternalLens.SUPERFISH.toString();
    else if (isFisheye()) return CameraSettings.ExternalLens.FISHEYE.toString();
    else if (isWide()) return CameraSettings.ExternalLens.WIDE.toString();
    else if (isTele()) return CameraSettings.ExternalLens.TELE.toString();
    else if (isMacro()) return CameraSettings.ExternalLens.MACRO.toString();
    else return CameraSettings.ExternalLens.NO_LENS.toString().replace('_', ' ');
  }

  public String getSourceName(Context context) {
    return "ANDROID CAMERA";
  }

  @Override
  public double[] getCoordinates(Context context) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      String location;
      retriever.setDataSource(context, Uri.fromFile(new File(getPath())));
      int index;
      String coords = retriever
          .extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
      // The location reads like "+12.34-056.78/"; latitude and longitude split at the last sign
      coords = coords.replace("/", "");
      // Example: "+12.34-056.78" has its last '-' at index 6 and its last '+' at 0, so index is 6,
      // giving latitude 12.34 and longitude -56.78. A missing location leaves coords null, and the
      // resulting exception lands in the catch below.
      index = Math.max(coords.lastIndexOf("-"), coords.lastIndexOf("+"));
      location = coords.substring(index);
      return new double[] { Double.valueOf(coords.substring(0, index)),
          Double.valueOf(location) };
    } catch (Exception e) {
      Logger.INSTANCE.warn(VideoFile.class.getSimpleName(), "Failed to retrieve location", e);
    } finally {
      try {
        retriever.release();
      } catch (IOException ignored) {
      }
    }
    // Reached after any failure, including absent or unparsable metadata, in which case the
    // MediaItem result is returned.
    return super.getCoordinates(context);
  }

  @Override
  protected int[] readDimensions(Context context) {
    try {
      return ImageSizeReader.readDimensions(getPath());
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      // When the file is missing, 1x1 is returned rather than zero sizes, so the dimensions are
      // never zero on this path.
      return new int[]{1, 1};
    }
  }

  @Override
  public String getMimeType(Context context) {
    return "video/mp4";
  }

  public boolean isMacro(){
    return this.getPath().contains("VID_M_");
  }

  public boolean isSuperfish(){
    return this.getPath().contains("VID_S_");
  }

  public int getMinDimension(Context context) {
    return Math.min(getDimensions(context)[0], getDimensions(context)[1]);
  }

  public boolean isWide(){
    return this.getPath().contains("VID_W_");
  }

  public int getFrameRate(){
    MediaExtractor extractor = new MediaExtractor();
    // Stays -1 when reading fails or no track reports a frame rate. If several tracks report one,
    // the last track's value is kept.
    int frameRate = -1;
    try {
      extractor.setDataSource(getPath());
      int numTracks = extractor.getTrackCount();
      for (int i = 0; i < numTracks; i++) {
        MediaFormat format = extractor.getTrackFormat(i);
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
          frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      extractor.release();
    }
    return frameRate;
  }

  @Override
  public String toString() {
    return "Video: " + super.toString();

  }

  public Boolean isDesqueezing(Context context){
   // Reads a per-video flag from the private "Desqueezing_Video_List" preferences, using the file
   // path as the key. Unknown paths give false.
   return context.getSharedPreferences("Desqueezing_Video_List", Context.MODE_PRIVATE)
        .getBoolean(this.getPath(), false);
  }


  VideoFile(){}

  VideoFile(Parcel source){
    super(source);
  }

  public boolean isTele(){
    return this.getPath().contains("VID_T_");
  }

  /**
   * Returns the container's duration in milliseconds, or -1 if reading or parsing the metadata
   * fails. The throws clause covers release() in the finally block, whose IOException is not
   * caught here.
   */
  public long getDuration(Context context) throws IOException {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(context, Uri.fromFile(new File(this.getPath())));
      long videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        return videoDuration;

    } catch (Exception e) {
      Logger.INSTANCE.error(this.getClass().getSimpleName(), "Failed to retrieve location", e);
    } finally {
      retriever.release();
    }

    return -1;
  }

  public boolean isFisheye() {
    return this.getPath().contains("VID_F_");

  }


}
