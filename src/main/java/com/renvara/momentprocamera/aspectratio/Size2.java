/*
 * Immutable width and height pair that sorts by area and is equal to another only when both
 * components match; AspectRatio.matches divides both components by their greatest common divisor
 * to test a size against a ratio.
 */
package com.renvara.momentprocamera.aspectratio;

public class Size2 implements Comparable<Size2> {
  private final int width;
  private final int height;

  /**
   * With no arguments, both components are -1.
   */
  public Size2() {
    width = -1;
    height = -1;
  }

  public Size2(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public int compareTo(Size2 another) {
    // Returns the area difference, so 4x3 against 2x2 gives 12 - 4 = 8 and sorts after it.
    return width * height - another.width * another.height;
  }

  @Override
  public boolean equals(Object o) {

    if (o == null) {
      return false;
    }
    if (this == o) {
      return true;
    }
    if (o instanceof Size2) {
      Size2 size2 = (Size2) o;
      return width == size2.width && height == size2.height;
    }
    return false;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  @Override
  public int hashCode() {
    //noinspection PointlessBitwiseExpression
    return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
  }

  @Override
  public String toString() {
    return width + "x" + height;
  }

}
