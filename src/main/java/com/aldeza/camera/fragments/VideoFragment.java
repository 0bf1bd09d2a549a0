/*
 * Builds its whole view in code: a VideoView with a MediaController, pointed at the URI held under
 * the "url" argument and told to start at once. The fragment must be created with an arguments
 * bundle holding that key, because getArguments() is read here without a check.
 */
package com.aldeza.camera.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * One page of the media viewer: plays the ".mp4" video of its "url" argument.
 */
public class VideoFragment extends Fragment {

    private static final String URL = "url";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        VideoView videoView = new VideoView(getActivity());
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.setVideoURI(Uri.parse(getArguments().getString(URL)));
        videoView.start();
        return videoView;
    }
}
