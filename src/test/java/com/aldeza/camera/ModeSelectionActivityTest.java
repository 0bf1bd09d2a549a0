/*
 * Robolectric tests of the mode-choice screen. Each test builds ModeSelectionActivity through its
 * lifecycle and clicks one view. It then checks what follows: the activity started for the cloud
 * or local choice, or the dialog opened by the info icon.
 */
package com.aldeza.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.aldeza.camera.cloudViews.LoginActivity;
import com.aldeza.camera.views.ConfigurationScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ModeSelectionActivityTest {

    /**
     * setup() runs create, start and resume, so the views exist and take clicks before each test
     * touches them.
     */
    private ModeSelectionActivity start() {
        return Robolectric.buildActivity(ModeSelectionActivity.class).setup().get();
    }

    @Test
    public void cloudOpensLogin() {
        ModeSelectionActivity activity = start();
        activity.findViewById(R.id.text_mode_cloud).performClick();
        // getNextStartedActivity takes the intent recorded by the click, so the class name
        // compared below is the activity that this click launched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void localOpensCameraSearch() {
        ModeSelectionActivity activity = start();
        activity.findViewById(R.id.text_mode_local).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigurationScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void infoShowsTheModes() {
        ModeSelectionActivity activity = start();
        activity.findViewById(R.id.ic_info).performClick();
        // getLatestDialog returns the most recently shown dialog. The assert passes the actual
        // text as its message, so a failure shows what was there.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.sub_title)).getText().toString();
        assertTrue(text, text.startsWith("Cloud: sign in"));
    }
}
