/*
 * Keeps one static, non-cancelable progress dialog that shows a Glide-loaded animation or still
 * image. The dialog is rebuilt whenever show is called with a different context. show and hide act
 * on the same dialog, so the last show decides what hide dismisses.
 */
package com.aldeza.camera.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.aldeza.camera.R;

/**
 * Manages Progress dialog box Displaying Spinner or Gif
 */
public class ProgressBarDialogBox {

    //Progress Dialog box
    private static Dialog sProgressDialog = null;
    //To hold the reference of context to check if context is changed
    private static Context sContext = null;


    /**
     * Blocks instantiation, so all use goes through the static methods.
     */
    private ProgressBarDialogBox() {
        sProgressDialog = null;
        sContext = null;
    }


    /**
     * Brings up the progress dialog load view
     *
     * @param context the context within which the dialog is brought up
     */
    public static void show(Context context, boolean animated) {

        /*
         * This will check for first time when there is no progress dialog
         * In that case new dialog instance is created and set to progress dialog
         */
        if (sProgressDialog == null) {
            //Get new progress dialog instance with current context
            createNewDialog(context);

        } else if (context != null) {
            /*
             * As well if this is not null and is not same as previous context
             * new Dialog instance is returned
             */
            if (context != sContext) {
                //Get new progress dialog instance with current context, the old one hidden first
                hide();
                createNewDialog(context);

            }
        }


        // By this point the dialog belongs to the latest non-null context. A different context
        // replaced it once the old dialog was hidden, and a null context reused the existing one.
        try {
            ImageView loadingImageView = (ImageView) sProgressDialog.findViewById(R.id.gif_file);
            // When animated is true the drawable loads as a GIF; otherwise asBitmap decodes a
            // single still frame. SOURCE caches the undecoded source data on disk.
            if (animated) {
                Glide.with(context)
                        .load(R.drawable.search_animation)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(loadingImageView);

            } else {
                Glide.with(context)
                        .load(R.drawable.search_animation)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(loadingImageView);
            }

            //Show the progress dialog
            sProgressDialog.show();

        } catch (Exception e) {
            // Failures during loading or show are only printed, so the dialog may not appear and
            // callers are not told.
            e.printStackTrace();
        }
    }


    /**
     * To Hide the Progress dialog
     */
    public static void hide() {
        // Clearing the Glide request after dismiss stops any running load or animation. The dialog
        // itself is kept for reuse.
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            ImageView loadingImageView = (ImageView) sProgressDialog.findViewById(R.id.gif_file);
            Glide.clear(loadingImageView);
        }
    }


    /**
     * Creates new Dialog with the specific context and style
     *
     * @param context current context
     */
    private static void createNewDialog(Context context) {
        //Update the context to hold the current instance
        sContext = context;
        sProgressDialog = new Dialog(context, R.style.MyTheme);
        Window window = sProgressDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        sProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sProgressDialog.setContentView(R.layout.custom_progress_dialog);
        sProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Neither a back press nor an outside touch closes it, so hide is the only way to remove
        // it.
        sProgressDialog.setCancelable(false);
        sProgressDialog.setCanceledOnTouchOutside(false);
    }
}
