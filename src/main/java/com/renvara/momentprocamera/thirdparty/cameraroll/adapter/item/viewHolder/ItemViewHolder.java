/*
 * Wraps one MediaItem and its adapter position and creates the view lazily. getView calls the
 * subclass's createView once and caches the result in itemView, which subclasses usually fill
 * through inflateView or inflateThumbnailView. Clicks come in through onClick and go to the
 * listener set by setListener. destroy detaches the click handler and drops both view and item,
 * after which getPath would dereference a null item.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder;

import android.view.View;
import android.view.ViewGroup;

import com.renvara.base.utils.android.Logger;
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.ItemAdapter;
import com.renvara.momentprocamera.gallery.media.util.ItemViewUtil;
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem;

public abstract class ItemViewHolder {

    /**
     * Public, and set to null by destroy, so code that reads it after destroy must check for null.
     */
    public MediaItem item;
    View itemView;
    private int position;
    private ItemAdapter.OnItemClickListener listener;

    ItemViewHolder(MediaItem item, int position) {
        this.item = item;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    ViewGroup inflateView(ViewGroup parent) {
        ViewGroup view = ItemViewUtil.inflateItemView(parent);
        // The view is tagged with the item's path. It is also stored in itemView, so getView
        // returns it without inflating again.
        view.setTag(item.getPath());
        itemView = view;
        return view;
    }

    ViewGroup inflateThumbnailView(ViewGroup parent) {
        ViewGroup view = ItemViewUtil.inflateThumbnailView(parent);
        view.setTag(item.getPath());
        itemView = view;
        return view;
    }

    public void destroy() {
        Logger.Companion.debug(getClass().getSimpleName(), "View Holder Destroyed " + this);
        if (itemView != null) {
            itemView.setOnClickListener(null);
        }
        itemView = null;
        item = null;
    }

    /**
     * The click is passed on only when a listener was set; a ClassCastException from the listener
     * is printed rather than propagated.
     */
    void onClick(View v) {
        try {
            Logger.Companion.debug(this.getClass().getSimpleName(), "Image on click!");
            if (listener != null) {
                listener.onItemClick(this);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public String getPath() {
        return item.getPath();
    }

    public abstract View createView(ViewGroup parent);

    public abstract void bind();

    /**
     * createView runs only while itemView is null, so repeated calls return the same view until
     * destroy clears it.
     */
    public View getView(ViewGroup parent) {
        if (itemView == null) {
            itemView = createView(parent);
        }
        return itemView;
    }

    public void setListener(ItemAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The default does nothing, matching isSelectable reporting false.
     */
    public void setSelected(boolean selected) {

    }

    public boolean isSelectable() {
        return false;
    }

    public void onRecycled() {

    }
}
