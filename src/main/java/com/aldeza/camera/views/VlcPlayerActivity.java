/*
 * Hosts a VlcVideoFragment for a stream whose URL, headers, IP and protocol arrive as intent
 * extras. onCreate stores the extras in static fields and puts the fragment into fl_container. The
 * action bar hides in landscape and shows in portrait. Stopping or going back calls closeRecording
 * on the fragment, and stopping also finishes the activity.
 */
package com.aldeza.camera.views;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.aldeza.camera.R;
import com.aldeza.camera.fragments.VlcVideoFragment;

public class VlcPlayerActivity extends AppCompatActivity {

    private static final String TAG = "VlcPlayerActivity";
    private static final String FRAGMENT_TAG = "video_player";
    /**
     * Public and static, so the last URL stays set after this activity ends and is shared by every
     * instance.
     */
    public static String RTSP_URL = null;
    private static String HEADERS = null, IP_URL = null, PROTOCOL_URL = null;
    private VlcVideoFragment vlcVideoFragment;

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RTSP_URL = getIntent().getStringExtra("rtsp_url");
        HEADERS = getIntent().getStringExtra("headers");
        IP_URL = getIntent().getStringExtra("IP_URL");
        PROTOCOL_URL = getIntent().getStringExtra("PROTOCOL_URL");
        setContentView(R.layout.activity_vlc_player);
        addPlayer();
    }

    /**
     * Finishing here means the activity is not kept in the back stack once it stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        vlcVideoFragment.closeRecording();
        finish();
    }

    private void addPlayer() {
        vlcVideoFragment = VlcVideoFragment.getInstance(RTSP_URL, IP_URL, HEADERS, PROTOCOL_URL);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.fl_container, vlcVideoFragment, FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    /**
     * super finishes the activity first; closeRecording also runs from onStop once the finishing
     * activity stops.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        vlcVideoFragment.closeRecording();
    }
}
