/*
 * Shows a fixed drawer menu as a RecyclerView list whose rows come from the parallel static arrays
 * VideoUtils.menuTitles and VideoUtils.menuIcons. The row count is taken from menuTitles, so
 * menuIcons needs at least as many entries for every row to bind. A tap on a row reports its
 * position through the TripleCallback given to setListener, with both string arguments passed as
 * empty strings.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.listeners.TripleCallback;
import com.lorraria.slowmotionvideo.widget.MyTextViewBold;
import com.videoeditor.slowmotionvideo.R;

public class DrawerListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Receives (position, "", "") on a row tap, and must be set through setListener before any row
     * is tapped, because the click handler calls it directly.
     */
    private TripleCallback<Integer, String, String> listener;

    @Override
    public int getItemCount() {
        return VideoUtils.menuTitles.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDrawerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDrawerRow((DrawerViewHolder) holder, position);
    }

    public DrawerListAdapter(Activity a) {
        this.inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = a;
    }

    public class DrawerViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private LinearLayout rowLayout;
        private MyTextViewBold nameText;

        DrawerViewHolder(View view) {
            super(view);
            this.rowLayout = view.findViewById(R.id.main);
            this.icon = view.findViewById(R.id.imgMenuIcon);
            this.nameText = view.findViewById(R.id.txtMenuName);
        }
    }

    public void bindDrawerRow(DrawerViewHolder holder, final int position) {
        // Concatenating with "" turns the menuTitles element into a String before it reaches
        // setText.
        holder.nameText.setText(VideoUtils.menuTitles[position] + "");
        holder.icon.setImageResource(VideoUtils.menuIcons[position]);
        // The click listener is replaced on every bind, so a recycled row reports the position it
        // was last bound to, not one from an earlier bind.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerListAdapter.this.listener.accept(position, "", "");
            }
        });
    }

    public void setListener(TripleCallback listener) {
        this.listener = listener;
    }

    public DrawerViewHolder createDrawerViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while the
        // parent still supplies the layout params for the row's root.
        return new DrawerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_row, parent, false));
    }
}
