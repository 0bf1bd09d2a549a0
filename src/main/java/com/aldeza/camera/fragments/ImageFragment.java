/*
 * Shows one image, fetched from a URL passed in the fragment arguments, with a progress spinner
 * while it loads. onCreate reads the URL and sets up the shared Picasso instance. onCreateView
 * inflates the layout, and onStart finds the views and starts the load, whose callback hides the
 * spinner.
 */
package com.aldeza.camera.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.aldeza.camera.R;
import com.aldeza.camera.utils.PicassoSingleton;

/**
 * A simple {@link Fragment} subclass.
 */
public class ImageFragment extends Fragment {
    /**
     * Argument key under which callers must put the image URL string.
     */
    private static final String URL = "url";
    private String url;
    private ImageView imgView;
    private View view;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initViews looks up its children later; false leaves attaching to
        // the parent to the fragment manager.
        view = inflater.inflate(R.layout.img_video_item,container,false);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must hold a non-null string under URL, since contains is called on it
        // directly.
        Bundle data = getArguments();
        if(data != null) {
            url = data.getString(URL);
            PicassoSingleton.getInstance(getActivity(),url.contains("https://"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the views are looked up again and the image is reloaded each
        // time the fragment starts.
        initViews();
    }

    private void initViews(){

        imgView = (ImageView) view.findViewById(R.id.img_view);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        // The spinner is shown before the request so it covers the whole load.
        progressBar.setVisibility(View.VISIBLE);
        loadImage();
    }

    private void loadImage(){

        imgView.setVisibility(View.VISIBLE);
        // Uses the no-argument getInstance, which comes after the two-argument call made in
        // onCreate.
        PicassoSingleton.getInstance().load(url).into(imgView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            // On failure the launcher icon replaces the image, and the spinner is hidden just as
            // on success.
            @Override
            public void onError() {
                //error handling
                imgView.setImageResource(R.mipmap.ic_launcher);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
