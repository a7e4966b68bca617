/*
 * Shows videos in a RecyclerView, each row with the video's formatted duration and a thumbnail
 * that Glide loads from its path. A tap on the thumbnail passes that row's VideoItem to the
 * OnVideoSelectedListener, when one has been set. setItems clears and refills the same internal
 * list and redraws, and all rows share one view type.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorraria.slowmotionvideo.model.VideoItem;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.widget.MyTextViewNormal;
import com.lorraria.slowmotionvideo.widget.RoundedImageView;
import com.videoeditor.slowmotionvideo.R;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter {
    private Context context;
    public OnVideoSelectedListener listener;
    /**
     * The same list instance is kept for the adapter's lifetime; setItems empties and refills it
     * rather than replacing it.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        MyTextViewNormal duration;
        RoundedImageView thumb;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.thumb = itemView.findViewById(R.id.videoThumb);
            this.duration = itemView.findViewById(R.id.txtDuration);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning a constant puts every row in one view type, so any recycled holder can be
        // bound to any position.
        return 1;
    }

    public interface OnVideoSelectedListener {
        void onVideoSelected(VideoItem videoItem);
    }

    public VideoAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideo((VideoViewHolder) holder, position);
    }

    public void setListener(OnVideoSelectedListener listener) {
        this.listener = listener;
    }

    public void bindVideo(VideoViewHolder holder, final int position) {
        holder.duration.setText(VideoUtils.formatDuration(this.items.get(position).getDuration()));
        // The thumbnail is reset to a solid colour before Glide starts, so a recycled row does not
        // keep the previous video's image while the new one loads.
        holder.thumb.setImageResource(R.color.cardview_dark_background);
        com.bumptech.glide.Glide.with(this.context).load(this.items.get(position).getPath()).into(holder.thumb);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; taps do nothing until setListener has been called.
                if (VideoAdapter.this.listener != null) {
                    VideoAdapter.this.listener.onVideoSelected(VideoAdapter.this.items.get(position));
                }
            }
        });
    }

    /**
     * The elements are copied into the internal list, so later changes to the caller's list are
     * not shown until setItems is called again.
     */
    public void setItems(ArrayList<VideoItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        VideoViewHolder viewHolder = new VideoViewHolder(view);
        // The holder is also stored as the view's tag, so code that has only the row view can get
        // back its holder.
        view.setTag(viewHolder);
        return viewHolder;
    }
}
