/*
 * Displays an item's image with a region-decoding view. createView inflates the layout and hands
 * the region view to attachViews, bind loads imagePath() with getDecoderClass(), recycle frees the
 * loaded image, and destroy recycles and then forgets the view. Subclasses override the path and
 * decoder methods and call recycle then bind to reload.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder;
import com.davemorrissey.labs.subscaleview.decoder.SkiaImageRegionDecoder;
import com.renvara.momentprocamera.R;
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem;

import java.io.File;

/**
 * Shows the image through the region-decoding view, tile by tile, with the decoder class the
 * subclass names.
 */
public class RegionDecodingViewHolder extends ItemViewHolder {

    /**
     * Null until attachViews runs and again after destroy; bind and recycle do nothing while it is
     * null.
     */
    private SubsamplingScaleImageView regionView;

    public RegionDecodingViewHolder(MediaItem item, int position) {
        super(item, position);
    }

    @Override
    public View createView(ViewGroup parent) {
        ViewGroup view = inflateView(parent);
        attachViews(view, view.findViewById(R.id.subsampling));
        return view;
    }

    /**
     * The plain image view gives way to the region view, whose taps reach the item listener.
     */
    public void attachViews(View item, View subview) {
        item.findViewById(R.id.image).setVisibility(View.GONE);
        regionView = (SubsamplingScaleImageView) subview;
        // Taps on the region view go to the holder's own onClick.
        regionView.setOnClickListener(this::onClick);
    }

    /**
     * The file the region view shows.
     */
    protected String imagePath() {
        // By default this is the item's own path.
        return getPath();
    }

    @Override
    public void bind() {
        if (regionView != null) {
            // The decoder class is set before the image because the view uses it when the image is
            // set.
            regionView.setRegionDecoderClass(getDecoderClass());
            regionView.setImage(ImageSource.uri(Uri.fromFile(new File(imagePath()))));
        }
    }

    public Class<? extends ImageRegionDecoder> getDecoderClass() {
        return SkiaImageRegionDecoder.class;
    }

    public void recycle() {
        if (regionView != null) {
            regionView.recycle();
        }
    }

    @Override
    public void destroy() {
        // The image is recycled before the reference is dropped, so its decoded tiles are
        // released.
        recycle();
        regionView = null;
        super.destroy();
    }
}
