package com.renvara.momentprocamera.aspectratio;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SparseArrayCompat;

/**
 * Immutable class for describing proportional relationship between width and height.
 */
public class AspectRatio implements Comparable<AspectRatio>, Parcelable {

  public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
    @Override
    public AspectRatio createFromParcel(Parcel source) {
      // Reads width then height, matching writeToParcel. Java evaluates arguments left to right,
      // so this order holds.
      return AspectRatio.of(source.readInt(), source.readInt());
    }

    @Override
    public AspectRatio[] newArray(int size) {
      return new AspectRatio[size];
    }
  };

  private final static SparseArrayCompat<SparseArrayCompat<AspectRatio>> cache = new SparseArrayCompat<>(16);

  // instances created through of() hold the ratio reduced by the greatest common divisor
  private final int width;
  private final int height;

  /**
   * The constructor is private, so every instance comes from of(), which always reduces by the
   * gcd. This lets equals compare the fields directly.
   */
  private AspectRatio(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Parse the passed string as an aspect ratio.
   *
   * @param string the string to parse.
   * @return the aspect ratio.
   * @throws IllegalArgumentException if the string is formatted invalidly.
   */
  public static AspectRatio parse(String string) {
    // Only the first ':' splits the string, so "4:3:2" fails while parsing "3:2". Neither side is
    // trimmed, so " 4:3" is rejected. A null string throws NullPointerException.
    int position = string.indexOf(':');
    if (position == -1) {
      throw new IllegalArgumentException("Malformed aspect ratio: " + string);
    }

    try {
      int w = Integer.parseInt(string.substring(0, position));
      int h = Integer.parseInt(string.substring(position + 1));

      // "0:0" passes parsing, but of() then throws ArithmeticException rather than
      // IllegalArgumentException.
      return AspectRatio.of(w, h);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Malformed aspect ratio: " + string, e);
    }
  }

  /**
   * Get a new AspectRatio instance describing a ratio with the given dimensions. Note: this method
   * may return cached instances.
   *
   * @param width  the width component of the ratio.
   * @param height the height component of the ratio.
   * @return new (possibly cached) AspectRatio instance.
   */
  public static AspectRatio of(int width, int height) {
    // Reducing first turns 1920:1080 into 16:9 (gcd 120) before the cache is consulted. If both
    // components are zero, the gcd is 0 and the division throws ArithmeticException. If only one
    // is zero, the result is 1:0 or 0:1.
    int gcd = gcd(width, height);
    width /= gcd;
    height /= gcd;
    SparseArrayCompat<AspectRatio> layer = cache.get(width);
    if (layer == null) {
      AspectRatio value = new AspectRatio(width, height);
      layer = new SparseArrayCompat<>();
      layer.put(height, value);
      cache.put(width, layer);
      return value;
    } else {
      AspectRatio value = layer.get(height);
      if (value == null) {
        value = new AspectRatio(width, height);
        layer.put(height, value);
      }
      return value;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }

    if (this == o) {
      return true;
    }

    if (o instanceof AspectRatio) {
      AspectRatio ratio = (AspectRatio) o;
      // Fields are already reduced, so 8:6 and 4:3 created through of() compare equal.
      return width == ratio.width && height == ratio.height;
    }

    return false;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /**
   * For 4:3 this gives (4 << 16) ^ 3 = 262147.
   */
  @Override
  public int hashCode() {
    // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
    return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
  }

  /**
   * Get the ratio between the width and height.
   *
   * @return ratio between the width and height.
   */
  public float toFloat() {
    // This is float division, so 1:0 gives Infinity instead of throwing.
    return width / (float) height;
  }

  @Override
  public String toString() {
    return width + ":" + height;
  }

  @Override
  public int describeContents() {
    // Returns 0 because the parcel holds only two ints and no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(width);
    dest.writeInt(height);
  }

  /**
   * Euclid's algorithm. For gcd(1920, 1080), height goes 1080, 840, 240, 120, 0 and the result is
   * 120. Two zeros return 0.
   */
  private static int gcd(int width, int height) {
    while (height != 0) {
      int remainder = width % height;
      width = height;
      height = remainder;
    }
    return width;

  }

  /**
   * Check if the given size conforms to this aspect ratio.
   *
   * @param size the size to check.
   * @return true if the size conforms to this aspect ratio, false otherwise.
   */
  public boolean matches(Size2 size) {
    // 1920x1080 reduces to 16:9 and matches of(16, 9). A 0x0 size gives gcd 0 and throws
    // ArithmeticException.
    int gcd = gcd(size.getWidth(), size.getHeight());
    return width == size.getWidth() / gcd && height == size.getHeight() / gcd;
  }

  @Override
  public int compareTo(AspectRatio another) {

    if (equals(another)) {
      return 0;
    }

    // Orders by toFloat, so 4:3 (1.33) sorts before 16:9 (1.78). Unequal ratios never return 0.
    return (this.toFloat() - another.toFloat()) > 0 ? 1 : -1;
  }
}
