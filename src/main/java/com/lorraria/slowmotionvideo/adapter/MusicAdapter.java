/*
 * Backs a ListView of audio tracks, showing each AudioItem's display name, formatted duration and
 * album in a recycled row. setItems copies the given list into a new ArrayList before redrawing,
 * so later changes to the caller's list do not reach the rows. A row tap first asks the list to
 * redraw and then passes (true, item, position) to the TripleCallback given to setListener.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorraria.slowmotionvideo.model.AudioItem;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.listeners.TripleCallback;
import com.lorraria.slowmotionvideo.widget.MyTextViewNormal;
import com.videoeditor.slowmotionvideo.R;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {
    private TripleCallback<Boolean, AudioItem, Integer> listener;
    protected Activity activity;
    /**
     * Starts empty, so getCount returns 0 until setItems is first called.
     */
    protected ArrayList<AudioItem> items = new ArrayList<>();
    protected LayoutInflater inflater;

    private static class MusicViewHolder {
        private ImageView thumb;
        private MyTextViewNormal duration;
        private MyTextViewNormal album;
        private MyTextViewNormal title;

        private MusicViewHolder() {
        }
    }

    public MusicAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
    }

    public void setListener(TripleCallback listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<AudioItem> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is not replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MusicViewHolder holder;
        // A null convertView means no row is available for reuse, so one is inflated and its child
        // views are cached in a holder stored as the view's tag; a reused row gets that holder
        // back from its tag and skips the lookups.
        if (vi == null) {
            vi = this.inflater.inflate(R.layout.music_list_row, null);
            holder = new MusicViewHolder();
            holder.thumb = vi.findViewById(R.id.autioThumb);
            holder.title = vi.findViewById(R.id.txtTitle);
            holder.album = vi.findViewById(R.id.txtAlbum);
            holder.duration = vi.findViewById(R.id.txtDuration);
            vi.setTag(holder);
        } else {
            holder = (MusicViewHolder) vi.getTag();
        }
        holder.title.setText(this.items.get(position).getDisplayName());
        holder.duration.setText(VideoUtils.formatDuration(this.items.get(position).getDuration()));
        Log.e("MusicAdapter", "getView: " + this.items.get(position).getDuration());
        holder.album.setText(this.items.get(position).getAlbum());
        // The listener is replaced on each call, so the captured position always matches the item
        // now shown in this row.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicAdapter.this.notifyDataSetChanged();
                // The listener must be set through setListener before a row is tapped, because it
                // is called directly here.
                MusicAdapter.this.listener.accept(Boolean.valueOf(true), MusicAdapter.this.items.get(position), Integer.valueOf(position));
            }
        });
        return vi;
    }
}
