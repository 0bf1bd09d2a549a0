/*
 * The camera's photos and videos, a page each. The "img_video" link of the camera's web app names
 * the files after "filesname=", separated by commas (up to a next "&" parameter); each is loaded
 * from the camera at PROTOCOL_URL + IP_URL.
 */
package com.aldeza.camera.views;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.aldeza.camera.adapters.ImageVideoAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getStringExtra("img_video");
        String camera = getIntent().getStringExtra("PROTOCOL_URL") + getIntent().getStringExtra("IP_URL") + "/";
        List<String> urls = new ArrayList<>();
        String names = link.substring(link.indexOf("filesname=") + "filesname=".length()).split("&")[0];
        for (String name : names.split(",")) {
            if (!name.isEmpty()) {
                urls.add(camera + name);
            }
        }
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        setContentView(pager);
        pager.setAdapter(new ImageVideoAdapter(getSupportFragmentManager(), urls));
    }
}
