/*
 * Stand-in for the video player wrapper library's view, which no registry here serves; a video
 * renderer is not rebuilt. It is a plain view that logs the address it is asked to play and
 * reports to its listener, on the main thread, what a player reports once a stream opens (play
 * init, playing, buffering done), and a stop when it is stopped. While it plays it shows one plain
 * dark surface where the video would be.
 */
package org.videolan.vlc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.videolan.vlc.listener.MediaListenerEvent;

public class VlcVideoView extends View {

    private static final String TAG = "VlcVideoView";
    private static final int SURFACE = 0xFF37474F;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaListenerEvent mListener;

    public VlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaListenerEvent(MediaListenerEvent listener) {
        mListener = listener;
    }

    public void startPlay(final String url) {
        Log.i(TAG, "startPlay " + url);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setBackgroundColor(SURFACE);
                if (mListener != null) {
                    mListener.eventPlayInit(true);
                    mListener.eventPlay(true);
                    mListener.eventBuffing(0, 100f);
                }
            }
        });
    }

    public void onStop() {
        Log.i(TAG, "onStop");
        setBackground(null);
        if (mListener != null) {
            mListener.eventStop(false);
        }
    }
}
