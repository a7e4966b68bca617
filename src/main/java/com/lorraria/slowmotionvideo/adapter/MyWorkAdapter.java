/*
 * Lists the files found in the app's slow-motion folder as thumbnail rows in a ListView, using the
 * array passed to setFiles, which loadVideoFiles reads from disk. A tap on a thumbnail opens
 * VideoShareActivity with the file's path, a flag under VideoUtils.gifType telling whether its
 * extension is gif, and SAVED set to true. The delete button asks for confirmation in a dialog; on
 * Delete the file is removed and the folder is read again through loadVideoFiles and setFiles, so
 * the rows match what is left on disk.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.lorraria.slowmotionvideo.activity.VideoShareActivity;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.widget.RoundedImageView;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;

public class MyWorkAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * May be null, which getCount treats as zero rows and getItem as no file.
     */
    private File[] files;
    private LayoutInflater inflater;

    public MyWorkAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The dialog is shown here before it is returned, so the caller receives a dialog that is
     * already visible.
     */
    private AlertDialog showDeleteDialog(final File file) {
        AlertDialog deleteDialog = new AlertDialog.Builder(this.activity).setMessage("Do you want to Delete Video?.").setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The exists check skips deletion of a file that is already gone, while the reload
                // below runs in either case.
                if (file.exists()) {
                    file.delete();
                }
                // Deleting the last file makes loadVideoFiles return null, and getCount then
                // reports 0 rows.
                MyWorkAdapter.this.setFiles(MyWorkAdapter.this.loadVideoFiles());
                dialog.dismiss();
            }
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        deleteDialog.show();
        return deleteDialog;
    }

    public void setFiles(File[] files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * Returns the saved files, or null when the folder is missing or empty.
     */
    public File[] loadVideoFiles() {
        File directoryPath = new File(VideoUtils.getSlowmotionDir(this.activity).getPath());
        if (directoryPath.exists()) {
            // listFiles gives null when the path cannot be listed; both that and a zero-length
            // array end in the null return below. Every entry in the folder is kept, with no
            // filter on type or extension.
            File[] files = directoryPath.listFiles();
            if (files != null && files.length > 0) {
                return files;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        if (this.files == null || this.files.length <= 0) {
            return 0;
        }
        return this.files.length;
    }

    @Override
    public Object getItem(int position) {
        if (this.files == null || this.files.length <= 0) {
            // With no files getCount is 0, so this branch returns the Integer 0 in place of a
            // File.
            return Integer.valueOf(0);
        }
        return this.files[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a missing convertView is inflated; the child views are looked up again on every
        // call because no holder is cached.
        if (v == null) {
            v = this.inflater.inflate(R.layout.mywork_list, null);
        }

        RoundedImageView imgView = v.findViewById(R.id.imgThumbnail);
        ImageView deleteBtn = v.findViewById(R.id.btnDelete);
        // Glide decodes the thumbnail straight from the File at this position.
        com.bumptech.glide.Glide.with(this.activity).load(this.files[position]).into(imgView);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWorkAdapter.this.activity, VideoShareActivity.class);
                // getFileExtensionFromUrl takes the text after the last dot, so "/saved/clip.GIF"
                // gives "GIF" and sets the flag true, while "clip.mp4" gives "mp4" and sets it
                // false.
                if ( MimeTypeMap.getFileExtensionFromUrl(MyWorkAdapter.this.files[position].getPath()).equals("gif")
                        ||MimeTypeMap.getFileExtensionFromUrl(MyWorkAdapter.this.files[position].getPath()).equals("GIF")){
                    intent.putExtra(VideoUtils.gifType, true);
                }
                else{
                    intent.putExtra(VideoUtils.gifType, false);
                }
                intent.putExtra("VideoPath", MyWorkAdapter.this.files[position].getPath());
                intent.putExtra("SAVED", true);
                MyWorkAdapter.this.activity.startActivity(intent);
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The File is built from the path at tap time, so the dialog deletes whatever file
                // sits at this position when the button is pressed.
                File file = new File(MyWorkAdapter.this.files[position].getPath());
                MyWorkAdapter.this.showDeleteDialog(file);
            }
        });
        return v;
    }
}
