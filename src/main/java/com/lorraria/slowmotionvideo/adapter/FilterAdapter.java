/*
 * Lists filter choices in a RecyclerView with one row per entry of thumbIds; each row shows the
 * placeholder bitmap, the name at the same index in names, and a Glide-loaded image from thumbIds.
 * The count comes from thumbIds alone, so names must be at least as long for every row to bind. A
 * tap on a row's image calls the listener with (true, position, position). The name of the row
 * equal to the shared VideoUtils.selectedFilter is coloured as selected, and refresh rebinds all
 * rows so the colour follows that value after it changes.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.listeners.TripleCallback;
import com.lorraria.slowmotionvideo.listeners.ViewActionListener;
import com.videoeditor.slowmotionvideo.R;

public class FilterAdapter extends RecyclerView.Adapter {
    private Activity activity;
    String[] names;
    /**
     * Gets (true, position, position) on a tap of a row's image; it must be set through
     * setListener before the first tap, since the handler calls it directly.
     */
    private TripleCallback<Boolean, Integer, Integer> listener;
    boolean[] flags;
    /**
     * Put into the thumbnail at the start of every bind, so a recycled row shows this bitmap
     * instead of the image it held before.
     */
    private Bitmap placeholder;
    private Integer[] thumbIds;

    @Override
    public int getItemCount() {
        return this.thumbIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilter((FilterViewHolder) holder, position);
    }

    public void setListener(TripleCallback listener) {
        this.listener = listener;
    }

    // Rebinds every row, so the highlight follows VideoUtils.selectedFilter.
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Holds the three views of one filter row; its click methods pass the adapter position and
     * whether the press was long to clickHandler.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ViewActionListener clickHandler;
        ImageView glitchIcon;
        TextView nameText;
        ImageView thumbnail;

        public FilterViewHolder(View thumbnailView) {
            super(thumbnailView);
            this.glitchIcon = thumbnailView.findViewById(R.id.glitch);
            this.thumbnail = thumbnailView.findViewById(R.id.thumbnail_view);
            this.nameText = thumbnailView.findViewById(R.id.txtFilterName);
        }

        @Override
        public void onClick(View view) {
            // A short click is forwarded with false and a long click with true, both with the same
            // adapter position.
            this.clickHandler.onViewAction(view, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            this.clickHandler.onViewAction(view, getAdapterPosition(), true);
            // Returning true marks the long press as consumed, so Android does not also deliver an
            // ordinary click for the same press.
            return true;
        }
    }

    public FilterAdapter(Activity activity, Integer[] thumbIds, boolean[] flags, String[] names, Bitmap placeholder) {
        this.activity = activity;
        this.thumbIds = thumbIds;
        this.flags = flags;
        this.names = names;
        this.placeholder = placeholder;
    }

    public void bindFilter(FilterViewHolder holder, final int position) {
        holder.thumbnail.setImageBitmap(this.placeholder);
        holder.nameText.setText(names[position]);
        // Placeholder and error use the same drawable, so the icon shows it both while the image
        // loads and if the load fails.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options.placeholder(R.drawable.video_placeholder);
        options.error(R.drawable.video_placeholder);
        // Glide.with(activity) ties the request to the activity's lifecycle, so the load is paused
        // or cleared along with it.
        com.bumptech.glide.Glide.with(this.activity).load(thumbIds[position]).apply(options).into(holder.glitchIcon);
        // The listener captures the bound position; replacing it on each bind keeps a recycled row
        // reporting its current position.
        holder.glitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterAdapter.this.listener.accept(true, position, position);
            }
        });
        // Only the row whose position equals VideoUtils.selectedFilter gets the selected colour.
        // Every other row is reset to the default, so recycled rows drop a stale highlight.
        if (VideoUtils.selectedFilter == position) {
            holder.nameText.setTextColor(this.activity.getResources().getColor(R.color.selected_filtercolor));
        } else {
            holder.nameText.setTextColor(this.activity.getResources().getColor(R.color.black_mid));
        }
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves attaching the row to RecyclerView, while the
        // parent still supplies the layout params.
        return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filterlist_row, parent, false));
    }
}
