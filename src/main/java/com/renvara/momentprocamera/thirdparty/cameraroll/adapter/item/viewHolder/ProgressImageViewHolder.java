/*
 * Image holder that lays a centered spinner over the item view and names RawImageRegionDecoder as
 * its decoder class. attachViews adds the spinner before the superclass attaches its views.
 * recycle lets the superclass run first, then marks the holder destroyed and removes the spinner.
 * The destroyed flag stops any later attachViews from adding a new spinner.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder;
import com.renvara.momentprocamera.imagedecoder.RawImageRegionDecoder;
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem;

public class ProgressImageViewHolder extends RegionDecodingViewHolder {

    private boolean destroyed = false;
    private ProgressBar progressBar;

    public ProgressImageViewHolder(MediaItem item, int position) {
        super(item, position);
    }

    private void addProgressBar() {
        // Adds at most one spinner, and none after recycle; itemView must already be a ViewGroup
        // here or the cast fails.
        if (!destroyed && progressBar == null) {
            ViewGroup vg = (ViewGroup) itemView;
            progressBar = new ProgressBar(vg.getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            vg.addView(progressBar, lp);
        }
    }

    private void removeProgressBar() {
        ViewGroup vg = (ViewGroup) itemView;
        if (progressBar != null && vg != null) {
            vg.removeView(progressBar);
            progressBar = null;
        }
    }

    @Override
    public void attachViews(View item, View subview) {
        addProgressBar();

        super.attachViews(item, subview);
    }

    @Override
    public Class<? extends ImageRegionDecoder> getDecoderClass() {
        return RawImageRegionDecoder.class;
    }

    @Override
    public void recycle() {
        super.recycle();
        destroyed = true;
        removeProgressBar();
    }
}
