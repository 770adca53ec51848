/*
 * Supplies R.color.colorAccent for ColorResource to resolve into a color value.
 */
package com.renvara.momentprocamera.colors;

import com.renvara.momentprocamera.R;

public class AccentColor extends ColorResource {

    public AccentColor() {}

    @Override
    public int getColorRes() { return R.color.colorAccent; }
}
