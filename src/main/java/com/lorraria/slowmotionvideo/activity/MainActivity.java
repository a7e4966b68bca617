/*
 * Serves as the home screen. Each feature button or drawer entry opens MyVideoActivity with a
 * VideoUtils edit-type extra, opens saved work, the privacy page or the store page, shares the
 * app, or starts a camera capture. A finished capture comes back through onActivityResult, which
 * resolves the file path and hands it to VideoTrimmerActivity as a slow-motion edit. onCreate
 * loads an interstitial when online, picking the loader from a stored preference, then shows the
 * banner, wires the views and may show the rate dialog. Permissions are requested on every resume,
 * and Back opens an exit dialog rather than closing at once.
 */
package com.lorraria.slowmotionvideo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.lorraria.slowmotionvideo.ads.AdHelper;
import com.lorraria.slowmotionvideo.adapter.DrawerListAdapter;
import com.lorraria.slowmotionvideo.effect.VideoUtils;
import com.lorraria.slowmotionvideo.listeners.TripleCallback;
import com.videoeditor.slowmotionvideo.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class MainActivity extends BaseAdActivity {


    /**
     * Log tag, the simple class name "MainActivity".
     */
    private final String tag = MainActivity.class.getSimpleName();

    private ImageView btnMenu;
    private ImageView btnCamera;
    private ImageView btnGallery;
    private ImageView btnReverseVideo;
    private ImageView btnLoopVideo;
    private ImageView btnMyCreation;
    private ImageView btnRateApp;
    private ImageView btnShareApp;
    private ImageView btnPrivacyPolicy;




    private final WeakReference<MainActivity> activityRef = new WeakReference<>(this);


    private DrawerListAdapter drawerAdapter;
    private RecyclerView drawerMenuList;
    private DrawerLayout drawerLayout;

    /**
     * Needs drawerMenuList already found, so it runs at the end of initViews.
     */
    private void setupDrawerMenu() {
        this.drawerAdapter = new DrawerListAdapter(this);
        this.drawerMenuList.setLayoutManager(new LinearLayoutManager(this));
        this.drawerMenuList.setAdapter(this.drawerAdapter);
        this.drawerAdapter.setListener(new TripleCallback<Integer, String, String>() {

            @Override
            public void accept(Integer position, String icon, String text) {
                // Position 0 and any unlisted position do nothing here but still reach the toggle
                // below. Positions 1 and 2 open the video picker with the trimmer and compress
                // edit types.
                switch ( position.intValue() ) {
                    case 1:
                        MainActivity.this.openMyVideo(VideoUtils.trimmerType);
                        break;
                    case 2:
                        MainActivity.this.openMyVideo(VideoUtils.compressType);
                        break;
                    case 3:
                        VideoUtils.openAppPage(MainActivity.this);
                        break;
                    case 4:
                        VideoUtils.shareApp(MainActivity.this);
                        break;
                    case 5:
                        VideoUtils.openDeveloperPage(MainActivity.this);
                        break;
                    case 6:
                        MainActivity.this.startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
                        break;

                    default:
                        break;
                }
                // Runs after every selection, so a pick made from the open drawer closes it.
                MainActivity.this.toggleDrawer();
            }
        });
    }

    // Closes the left drawer when it is open, otherwise opens it
    private void toggleDrawer() {
        if ( this.drawerLayout.isDrawerOpen(Gravity.LEFT) ) {
            this.drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            this.drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    private void openMyWork() {
        startActivity(new Intent(this, MyWorkVideoActivity.class));
        // Applied straight after startActivity so the slide animation belongs to this launch.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Passes editType under VideoUtils.editTypeKey in the intent to MyVideoActivity, then applies
     * the same slide transition as openMyWork.
     */
    private void openMyVideo(String editType) {
        Intent intent = new Intent(this, MyVideoActivity.class);
        intent.putExtra(VideoUtils.editTypeKey, editType);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    private void initViews() {
        this.btnMenu = findViewById(R.id.btnMenu);
        this.btnCamera = findViewById(R.id.btnCamera);
        this.btnGallery = findViewById(R.id.btnGallery);
        this.btnReverseVideo = findViewById(R.id.btnReverseVideo);
        this.btnLoopVideo = findViewById(R.id.btnLoopVideo);
        this.btnMyCreation = findViewById(R.id.btnMyCreation);
        this.btnRateApp = findViewById(R.id.btnRateApp);
        this.btnShareApp = findViewById(R.id.btnShareApp);
        this.btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy);
        this.drawerLayout = findViewById(R.id.drawerLayout);
        this.drawerMenuList = findViewById(R.id.drawerMenuRecyclerview);
        // The gallery, reverse, loop, my-creation and privacy buttons run only when isClickAllowed
        // agrees. The menu, camera, rate and share buttons run without that check.
        this.btnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.toggleDrawer();
            }
        });
        this.btnCamera.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                MainActivity.this.captureVideo();
            }
        });
        this.btnGallery.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if ( MainActivity.this.isClickAllowed() ) {
                    // The gallery button opens the picker for the slow-motion edit.
                    MainActivity.this.openMyVideo(VideoUtils.slowmotionType);
                }
            }
        });
        this.btnReverseVideo.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if ( MainActivity.this.isClickAllowed() ) {
                    MainActivity.this.openMyVideo(VideoUtils.reverseType);
                }
            }
        });
        this.btnLoopVideo.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if ( MainActivity.this.isClickAllowed() ) {
                    MainActivity.this.openMyVideo(VideoUtils.loopType);
                }
            }
        });
        this.btnMyCreation.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if ( MainActivity.this.isClickAllowed() ) {
                    MainActivity.this.openMyWork();
                }
            }
        });

        this.btnRateApp.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                VideoUtils.openAppPage(MainActivity.this);
            }
        });
        this.btnShareApp.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                VideoUtils.shareApp(MainActivity.this);
            }
        });
        this.btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if ( MainActivity.this.isClickAllowed() ) {
                    MainActivity.this.startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
                }
            }
        });
        setupDrawerMenu();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Request code 2 matches the camera capture started in captureVideo.
        if ( resultCode == RESULT_OK ) {
            if ( requestCode == 2 ) {
                try {
                    Uri videoUri = data.getData();
                    // A null data intent or an unresolved path throws here, and the catch below
                    // shows the toast.
                    File mVideoFile = new File( getRealPathFromUri(getApplicationContext(), videoUri));
                    // A path that resolves to a missing file is dropped without a toast.
                    if ( mVideoFile.exists() ) {
                        Uri file = Uri.fromFile(new File(mVideoFile.getPath()));
                        startActivity(new Intent(this, VideoTrimmerActivity.class).putExtra(VideoUtils.editTypeKey, VideoUtils.slowmotionType).setData(file));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Video Error", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void onBackPressed() {
        // Back never finishes from here; only the dialog's Exit button calls the base
        // implementation.
        showExitDialog();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        if ( isNetworkConnected( getApplicationContext()) ) {
            // A stored type of 0 or 1 selects the first interstitial loader and 2 selects the
            // second; any other value loads none. Without a network, no interstitial is loaded at
            // all.
            if ( prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 0 ||
                    prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 1 ) {
                loadGoogleInterstitial();
            } else if (prefs.getIntPref(AdHelper.fullscreenTypeKey, 0) == 2) {
                loadFacebookInterstitial();
            }
        }
        showBannerAd();
        initViews();
        // The rate dialog shows only when the stored flag is true; a missing flag counts as false.
        if ( prefs.getBooleanPref(AdHelper.showRateDialogKey, false) ) {
            showRateDialog();
        }


    }

    public void onResume() {
        // Runs before super.onResume on every resume, so returning from any screen checks the four
        // permissions again.
        requestPermissions();
        super.onResume();
    }

    public void captureVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The duration limit is given in seconds, so captures stop at 30 s; quality 0 asks the
        // camera app for low quality.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, 2);
    }



    public void requestPermissions() {
        // Storage, camera and audio permissions are checked together, with no rationale text and
        // no options. Only the granted case is handled here, and it only logs.
        Permissions.check( this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, null, null, new PermissionHandler(){

            @Override
            public void onGranted() {
                Log.e( MainActivity.this.tag, "onGranted: " );
            }
        } );
    }


    public void showExitDialog() {
        // A new dialog is built on each Back press, styled by dialogStyle and without a title bar.
        Dialog dialog = new Dialog(this, R.style.dialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        TextView btnExit = dialog.findViewById(R.id.btnExit);
        TextView btnRate = dialog.findViewById(R.id.btnRate);
        TextView btnNothanks = dialog.findViewById(R.id.btnNothanks);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store listing opens first and then the dialog closes; the activity stays
                // open.
                openPlayStoreListing();
                dialog.dismiss();
            }
        });
        btnNothanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Calling the superclass version skips this class's onBackPressed, which would
                // only open another exit dialog, and so lets the activity close.
                MainActivity.super.onBackPressed();
            }
        });
        // Tapping outside dismisses the dialog, the same as No thanks.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
