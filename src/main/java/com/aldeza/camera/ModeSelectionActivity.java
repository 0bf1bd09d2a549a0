/*
 * Lets the user choose between cloud and local use of the camera. The onClick handler switches on
 * the clicked view's id: cloud opens LoginActivity, local opens ConfigurationScreen, and the info
 * icon shows an explanatory dialog. Back closes the whole task instead of returning to an earlier
 * screen.
 */
package com.aldeza.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.aldeza.camera.cloudViews.LoginActivity;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.views.ConfigurationScreen;

public class ModeSelectionActivity extends Activity {

    /**
     * Bound in initViews after setContentView, so they are null before onCreate has run.
     */
    private TextView text_mode_cloud, text_mode_local;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_selection_screen);
        initViews();
    }

    private void initViews() {
        text_mode_cloud = findViewById(R.id.text_mode_cloud);
        text_mode_local = findViewById(R.id.text_mode_local);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // set the stroke color for the border
    private void setColor(int color){
        // Both casts throw ClassCastException unless the layout gives these views shape drawables;
        // the stroke width of 2 is in pixels.
        GradientDrawable text_mode_cloudBackground = (GradientDrawable)text_mode_cloud.getBackground();
        text_mode_cloudBackground.setStroke(2, color);
        GradientDrawable text_mode_localBackground = (GradientDrawable)text_mode_local.getBackground();
        text_mode_localBackground.setStroke(2, color);
    }

    /**
     * Ids that match no case, such as an unexpected view, fall through and do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_mode_cloud:
                startActivity(new Intent(this, LoginActivity.class));
                break;

            case R.id.text_mode_local:
                startActivity(new Intent(this, ConfigurationScreen.class));
                break;

            case R.id.ic_info:
                DialogUtils.infoDialog(this, getString(R.string.mode_selection_info));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity also finishes the activities below this one in the task, so back leaves
        // the app.
        finishAffinity();
    }
}
