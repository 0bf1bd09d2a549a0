/*
 * Pages through a list of media URLs, building an ImageFragment for ".jpg" entries and a
 * VideoFragment for ".mp4" entries. Each fragment receives its URL, and videos also receive their
 * position, through arguments. deleteItem removes an entry, and getItemPosition forces every page
 * to be rebuilt so that removal shows.
 */
package com.aldeza.camera.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.aldeza.camera.fragments.ImageFragment;
import com.aldeza.camera.fragments.VideoFragment;
import com.aldeza.camera.utils.Logs;

import java.util.List;

public class ImageVideoAdapter extends FragmentStatePagerAdapter {
    private static final String URL = "url";
    private static final String POSITION = "position";
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;

    private FragmentManager fragmentManager;
    /**
     * Same list object the caller passed in, so removals here also change the caller's list.
     */
    public List<String> imgVideoList;

    public ImageVideoAdapter(FragmentManager fm, List<String> url) {
        super(fm);
        fragmentManager = fm;
        imgVideoList = url;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for URLs that are neither ".jpg" nor ".mp4", since type -1 matches no case.
        Fragment fragment = null;

        switch (getItemViewType(position)) {
            case IMAGE:
                Bundle bundle = new Bundle();
                bundle.putString(URL, imgVideoList.get(position));
                fragment = new ImageFragment();
                fragment.setArguments(bundle);
                break;
            case VIDEO:
                Logs.showLog(ImageVideoAdapter.class.getSimpleName(), "Video view called  :");
                Bundle videoBundle = new Bundle();
                videoBundle.putString(URL, imgVideoList.get(position));
                videoBundle.putInt(POSITION, position);
                fragment = new VideoFragment();
                fragment.setArguments(videoBundle);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return imgVideoList.size();
    }

    private int getItemViewType(int position) {
        // A substring test, so ".jpg" anywhere in the URL wins even when ".mp4" is also present.
        return imgVideoList.get(position).contains(".jpg") ? IMAGE
                : imgVideoList.get(position).contains(".mp4") ? VIDEO : -1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged,
        // so fragments for shifted positions are recreated with the right URL.
        return POSITION_NONE;
    }

    public void deleteItem(int position) {
        // A position equal to the size is treated as the last item. For example, with 3 entries,
        // position 3 removes index 2. Any larger position throws IndexOutOfBoundsException.
        if (position == imgVideoList.size()) {
            imgVideoList.remove(position - 1);
        } else {
            imgVideoList.remove(position);
        }
        notifyDataSetChanged();
    }
}
