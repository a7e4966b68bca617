/*
 * Shows the user's saved videos in a grid, with a banner ad and a close button that acts as back.
 * MyWorkAdapter both supplies the file list, through its own loadVideoFiles, and displays it. That
 * list is loaded once in onCreate, after the adapter is attached to the grid.
 */
package com.lorraria.slowmotionvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorraria.slowmotionvideo.adapter.MyWorkAdapter;
import com.videoeditor.slowmotionvideo.R;

public class MyWorkVideoActivity extends BaseAdActivity {

    private ImageView closeImage;
    private GridView workGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myvideo_activity);

        showBannerAd();

        closeImage = findViewById(R.id.close_btn_images);
        workGrid = findViewById(R.id.gridview);

        MyWorkAdapter adapter = new MyWorkAdapter(this);
        workGrid.setAdapter(adapter);
        adapter.setFiles(adapter.loadVideoFiles());

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
