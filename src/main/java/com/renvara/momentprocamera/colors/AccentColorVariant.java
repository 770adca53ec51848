/*
 * A separate color class that also returns R.color.colorAccent but is unequal to AccentColor.
 */
package com.renvara.momentprocamera.colors;

import com.renvara.momentprocamera.R;

public class AccentColorVariant extends ColorResource {

    public AccentColorVariant() {}

    @Override
    public int getColorRes() { return R.color.colorAccent; }
}
