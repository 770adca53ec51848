package com.renvara.momentprocamera.colors;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Subclasses name a color resource id, and getColor resolves that id against the given Context.
 */
public abstract class ColorResource {
    public abstract int getColorRes();

    public int getColor(Context context) {
        return resolveColor(context, getColorRes());
    }

    // Any instance of the same color class counts as equal
    @Override
    public boolean equals(Object o) {
        // Only instances of exactly this class count as equal, and null never does.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    private static int resolveColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
