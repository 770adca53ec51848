/*
 * Holder for a plain zoomable image. createView inflates the standard item view, drops its
 * subsampling child and shows a preview in the image view; bind then loads the full image into
 * that same view. attachPhotoView wraps an ImageView in a PhotoViewAttacher whose taps go through
 * onClick to the item listener. destroy cleans up the attacher before the base cleanup.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvara.momentprocamera.R;
import com.renvara.momentprocamera.gallery.media.util.ItemViewUtil;
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SubsamplingImageViewHolder extends ItemViewHolder {

    private PhotoViewAttacher photoViewAttacher;

    public SubsamplingImageViewHolder(MediaItem item, int position) {
        super(item, position);
    }

    private void loadImage() {
        // Relies on itemView set during createView; calling bind before a view exists fails on a
        // null itemView.
        ItemViewUtil.loadImage(this, (ImageView) itemView.findViewById(R.id.image), this.item);
    }

    public void attachPhotoView(ImageView v) {
        photoViewAttacher = new PhotoViewAttacher(v);
        photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
               SubsamplingImageViewHolder.this.onClick(view);
            }
        });
    }

    @Override
    public View createView(ViewGroup parent) {
        // This local shadows the field, but inflateView has already stored the same view in
        // itemView.
        ViewGroup itemView = (ViewGroup) super.inflateView(parent);
        itemView.removeView(itemView.findViewById(R.id.subsampling));
        ItemViewUtil.loadPreview((ImageView) itemView.findViewById(R.id.image), this.item);
        return itemView;
    }

    @Override
    public void bind() {
        loadImage();
    }

    @Override
    public void destroy() {
        // The null check lets destroy run twice, or before attachPhotoView, without failing.
        if (photoViewAttacher != null) {
            photoViewAttacher.cleanup();
            photoViewAttacher = null;
        }
        super.destroy();
    }
}
