/*
 * Inherits colorAccent unchanged, yet compares unequal to plain AccentColor instances.
 */
package com.renvara.momentprocamera.colors;

public class DefaultAccentColor extends AccentColor {
}
