/*
 * Follows the player's events for a live screen: once the stream has buffered fully, the snapshot
 * controls (the frame, where one is given) are shown and ConstantStrings.buffingValue is set,
 * which the screen's root tap reads; a stop clears it again.
 */
package com.aldeza.camera.streaming;

import android.view.View;
import android.widget.FrameLayout;

import com.aldeza.camera.utils.ConstantStrings;

import org.videolan.vlc.VlcVideoView;
import org.videolan.vlc.listener.MediaListenerEvent;

public class MediaControl implements MediaListenerEvent {

    private final VlcVideoView mVideoView;
    private final FrameLayout mControls;

    public MediaControl(VlcVideoView videoView) {
        this(videoView, null);
    }

    public MediaControl(VlcVideoView videoView, FrameLayout controls) {
        mVideoView = videoView;
        mControls = controls;
    }

    @Override
    public void eventPlayInit(boolean openClose) {
    }

    @Override
    public void eventPlay(boolean isPlaying) {
    }

    @Override
    public void eventStop(boolean isPlayError) {
        ConstantStrings.buffingValue = false;
    }

    @Override
    public void eventError(int error, boolean show) {
    }

    @Override
    public void eventBuffing(int event, float buffing) {
        if (buffing >= 100f) {
            ConstantStrings.buffingValue = true;
            if (mControls != null) {
                mControls.setVisibility(View.VISIBLE);
            }
        }
    }
}
