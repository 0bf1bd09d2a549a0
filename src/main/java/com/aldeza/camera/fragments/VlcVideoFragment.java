/*
 * Shows a live camera stream in a VlcVideoView and drives a camera HTTP API for snapshots and
 * recording from a single button, reporting failures back through a shared WebView. The
 * getInstance factory puts the stream URL, host, bearer token and protocol prefix into the
 * fragment's arguments, and onCreate copies them into static fields. onStart then wires the views,
 * starts playback after one second and installs the touch handling. A tap sends a snapshot POST, a
 * long press sends a record-start PUT and a tap during recording sends a record-stop PUT, each
 * through SendPostRequestTask, whose onPostExecute updates the button, progress bar and labels.
 * After recording starts, a 20-second countdown, a progress animation and a delayed auto-stop run
 * side by side and are kept in step by the lessThan20Sec, equalTo20Sec and alreadyStop flags.
 */
package com.aldeza.camera.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.camera.R;
import com.aldeza.camera.fonts.TextViewFontBold;
import com.aldeza.camera.interfaces.NetworkStateInterface;
import com.aldeza.camera.receiver.NetworkChangeReceiver;
import com.aldeza.camera.streaming.MediaControl;
import com.aldeza.camera.utils.ConstantStrings;
import com.aldeza.camera.utils.OnSwipeTouchListener;
import com.aldeza.camera.utils.TrustManagerSingleton;
import com.aldeza.camera.utils.WebViewSinglton;
import com.aldeza.camera.views.VlcPlayerActivity;
import com.aldeza.camera.views.WbViewActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.VlcVideoView;

public class VlcVideoFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener, NetworkStateInterface {

    /**
     * Argument keys shared by getInstance, which writes them, and onCreate, which reads them back.
     */
    public static final String PROTOCOL = "protocol";
    public static final String IP = "ip";
    public static final String HEADER = "header";
    public static final String URI = "uri";
    /**
     * Request type codes. They are passed as a string parameter to SendPostRequestTask and decide
     * its HTTP method (POST only for HIT_SNAP_REQ, PUT otherwise), which JSON field is read from
     * the response, and which branch of onPostExecute runs.
     */
    private static final int START_REC_REQ = 1;
    private static final int STOP_REC_REQ = 2;
    private static final int HIT_SNAP_REQ = 0;
    /**
     * These are static, so all instances share them: the most recent onCreate overwrites the
     * values for every live fragment and for any request task still running.
     */
    private static String IP_URL, HEADERS, PROTOCOL_URL, RTSP_URL;
    VlcVideoView vlcVideoView;
    private View view;
    private Button mSnapShotRecord;
    /**
     * singleClick and isRecording are both true only after a record-start request succeeds, and a
     * tap treats that case as a stop request. Any other combination makes a tap take a snapshot.
     */
    private boolean singleClick = false, isRecording = false;
    private TextViewFontBold mLive, mRecordText;
    private TextView mRecord;
    private ImageView cancelRecording, mImgActionFullscreen;
    private Activity context;
    private ProgressBar progressBar;
    private RecordCountDown recordCountDown;
    /**
     * Button scale captured in initialiseComponents. Every animation scales between this value and
     * this value plus 0.2, so a base of 1.0 grows to 1.2.
     */
    private float x = 0f, y = 0f;
    private int mRecoButtonHeight;
    /**
     * lessThan20Sec is set when the user stops recording by tapping before the 20-second auto-stop
     * fires. equalTo20Sec is set when the auto-stop fires first. Each flag is checked by the other
     * path so that exactly one stop request is sent.
     */
    private boolean lessThan20Sec = false, equalTo20Sec = false;
    /**
     * Tells onAnimationEnd whether to keep the enlarged recording scale (true, set by a long
     * press) or to restore the idle button (false).
     */
    private boolean isLong;
    private ScaleAnimation scaleAnimation;
    /**
     * Set only by the auto-stop. onAnimationEnd uses it to re-enable the button, because in that
     * case no stop response arrives later to do so.
     */
    private boolean alreadyStop = false;
    private static final int VideoSizeChanged = -1;
    private String TAG = VlcVideoFragment.class.getSimpleName();
    private int mVideoHeight;
    private int mVideoWidth;
    private LibVLC libvlc;
    private SurfaceHolder holder;
    private SurfaceView mSurface;
    public boolean isFullscreen;
    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout and keeps the root view. All lookups and listeners are set in
        // initialiseComponents from onStart, after this view exists.
        view = inflater.inflate(R.layout.fragment_video, container, false);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only when the fragment is built through getInstance, so
        // creating it any other way makes these reads fail.
        Bundle data = getArguments();
        RTSP_URL = data.getString(URI);
        HEADERS = data.getString(HEADER);
        IP_URL = data.getString(IP);
        PROTOCOL_URL = data.getString(PROTOCOL);

    }

    /**
     * Factory that packs the four values into an arguments Bundle. Because they live in the
     * arguments, the framework hands them back to onCreate when it recreates the fragment.
     */
    public static VlcVideoFragment getInstance(String rtspUrl, String ip, String headers, String protocol) {

        VlcVideoFragment mainFragment = new VlcVideoFragment();
        Bundle data = new Bundle();
        data.putString(URI, rtspUrl);
        data.putString(HEADER, headers);
        data.putString(IP, ip);
        data.putString(PROTOCOL, protocol);
        mainFragment.setArguments(data);
        return mainFragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host activity is kept for registering the receiver, building dialogs and toasts,
        // reaching system services, and finishing the screen.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so the views, the network receiver and the touch
        // listener are rebuilt, and a new delayed playback start is queued on each return to the
        // foreground.
        initialiseComponents();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Depends on onStart having already created networkChangeReceiver; the lifecycle always
        // calls onStart before onResume.
        context.registerReceiver(networkChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters the same receiver instance that onResume registered, keeping the register
        // and unregister calls paired across pause and resume.
        context.unregisterReceiver(networkChangeReceiver);

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_action_toggle_fullscreen:
                // Toggles between a full-screen, sensor-landscape window and a normal portrait
                // window. The video is resized by onConfigurationChanged, not here.
                isFullscreen = !isFullscreen;
                if (isFullscreen) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.cancel_recording:
                // Tells the page in the shared WebView that the session is closing, then stops
                // playback and finishes the host activity.
                closeRecording();
                vlcVideoView.onStop();
                context.finish();

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static WbViewActivity.NEED_TO_LAUNCH flag whenever this fragment is
        // destroyed.
        WbViewActivity.NEED_TO_LAUNCH = false;
    }

    private void initialiseComponents() {
        // Stores this fragment in a static slot, so the most recently started instance replaces
        // any earlier one as the NetworkStateInterface.
        ConstantStrings.mNetworkStateInterface = this;
        networkChangeReceiver = new NetworkChangeReceiver();
        vlcVideoView = (VlcVideoView) view.findViewById(R.id.player);
        vlcVideoView.setMediaListenerEvent(new MediaControl(vlcVideoView));
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        final Handler handler = new Handler();
        // Playback starts one second after setup and uses VlcPlayerActivity.RTSP_URL, not this
        // fragment's own RTSP_URL field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vlcVideoView.startPlay(VlcPlayerActivity.RTSP_URL);

            }
        }, 1000);


        mLive = (TextViewFontBold) view.findViewById(R.id.live);
        mRecordText = (TextViewFontBold) view.findViewById(R.id.recording_text);
        mRecord = (TextView) view.findViewById(R.id.recording);
        mSnapShotRecord = (Button) view.findViewById(R.id.record_snap_button);
        cancelRecording = (ImageView) view.findViewById(R.id.cancel_recording);


        cancelRecording.setOnClickListener(this);
        view.findViewById(R.id.img_action_toggle_fullscreen).setOnClickListener(this);


        x = mSnapShotRecord.getScaleX();
        y = mSnapShotRecord.getScaleY();
        // Height recorded here so onAnimationEnd can put the button back to its idle size after
        // recording.
        mRecoButtonHeight = mSnapShotRecord.getHeight();

        mSnapShotRecord.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onSwipeRight() {
                super.onSwipeRight();
            }

            public void onSwipeLeft() {
                super.onSwipeLeft();
            }

            public void onSwipeDown() {
                super.onSwipeDown();
            }

            public void onSwipeUp() {
                super.onSwipeUp();
            }

            @Override
            public void onClick() {
                super.onClick();
                // The condition is false only when singleClick and isRecording are both true, that
                // is, while a recording is running. In every other state a tap takes a snapshot.
                if (!singleClick || !isRecording) {
                    checkSnapShot();
                    // The button stays disabled and half-transparent until the snapshot response
                    // in onPostExecute re-enables it.
                    mSnapShotRecord.setEnabled(false);
                    mSnapShotRecord.setAlpha(0.5f);
                    isLong = false;
                    mSnapShotRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_button));
                    // Grows the button from its base scale to base plus 0.2 around a pivot at 20%
                    // of its own width and height, over 100 ms after a 100 ms delay. Because
                    // isLong is false, onAnimationEnd resets the button when the animation
                    // finishes.
                    scaleAnimation = new ScaleAnimation(x, x + 0.2f, y, y + 0.2f, Animation.RELATIVE_TO_SELF,
                            0.2f, Animation.RELATIVE_TO_SELF, 0.2f);
                    scaleAnimation.setDuration(100);
                    scaleAnimation.setStartOffset(100);
                    scaleAnimation.setInterpolator(new OvershootInterpolator());
                    mSnapShotRecord.startAnimation(scaleAnimation);
                    scaleAnimation.setAnimationListener(VlcVideoFragment.this);
                    mSnapShotRecord.setPressed(true);
                    shootSound();
                    singleClick = true;
                    isRecording = false;

                } else {
                    mSnapShotRecord.setAlpha(0.5f);
                    singleClick = false;

                    if (isRecording) {
                        // If the auto-stop has not fired yet, mark the stop as manual so the
                        // pending 20-second runnable skips its own stop request. If it already
                        // fired, only reset the flag, since a stop request was already sent.
                        if (!equalTo20Sec) {
                            lessThan20Sec = true;
                            checkStopRec();
                        } else {
                            equalTo20Sec = false;
                        }

                        isLong = false;
                    }
                    // Reverse animation from the enlarged scale back to the base scale. The
                    // countdown is cancelled, and the recording labels are swapped back to the
                    // live label right away.
                    scaleAnimation = new ScaleAnimation(x + 0.2f, x, y + 0.2f, y,
                            Animation.RELATIVE_TO_SELF,
                            0.2f, Animation.RELATIVE_TO_SELF, 0.2f);
                    scaleAnimation.setDuration(100);
                    scaleAnimation.setStartOffset(100);
                    scaleAnimation.setInterpolator(new OvershootInterpolator());
                    mSnapShotRecord.startAnimation(scaleAnimation);
                    scaleAnimation.setAnimationListener(VlcVideoFragment.this);
                    if (recordCountDown != null) recordCountDown.cancel();


                    mSnapShotRecord.setVisibility(View.VISIBLE);

                    progressBar.setVisibility(View.GONE);

                    mRecord.setVisibility(View.GONE);
                    mRecordText.setVisibility(View.GONE);
                    mLive.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onDoubleClick() {
                super.onDoubleClick();
            }

            public void onLongClick() {
                super.onLongClick();
                // Blocks further taps while the start request is in flight. The timer is only
                // created here and is started in onPostExecute once the camera reports that
                // recording is running.
                mSnapShotRecord.setFocusable(false);
                mSnapShotRecord.setClickable(false);

                checkStartRec();
                recordCountDown = new RecordCountDown(20000, 1000);
                isLong = true;

            }

        });

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // During recording the enlarged scale is kept by setting it directly, because a
        // ScaleAnimation does not leave its end scale on the view.
        if (isLong) {
            mSnapShotRecord.setScaleX(x + 0.2f);
            progressBar.setScaleX(x + 0.2f);
            mSnapShotRecord.setScaleY(y + 0.2f);
            progressBar.setScaleY(y + 0.2f);
        } else {
            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);
            mSnapShotRecord.setVisibility(View.VISIBLE);

            mSnapShotRecord.setScaleX(x);
            mSnapShotRecord.setScaleY(y);
            mSnapShotRecord.setHeight(mRecoButtonHeight);

            mSnapShotRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.circular_button));
            mRecord.setVisibility(View.GONE);
            mRecordText.setVisibility(View.GONE);
            mLive.setVisibility(View.VISIBLE);

            // Only the auto-stop path re-enables the button here. After a snapshot or a manual
            // stop, the button stays disabled until the matching response in onPostExecute turns
            // it back on.
            if (alreadyStop) {
                alreadyStop = false;
                mSnapShotRecord.setFocusable(true);
                mSnapShotRecord.setEnabled(true);
                mSnapShotRecord.setClickable(true);
                mSnapShotRecord.setAlpha(1.0f);
            } else {
                alreadyStop = false;
                mSnapShotRecord.setEnabled(false);
                mSnapShotRecord.setClickable(false);
                mSnapShotRecord.setAlpha(0.5f);
            }

        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onNetworkAvailable() {

    }

    @Override
    public void onNetworkNotAvailable() {
        // Any loss of connectivity reported through NetworkStateInterface shows the
        // slow-connection dialog. Confirming it ends the session.
        showErrorDialog(getString(R.string.internet_slow_msg));
    }

    private void showErrorDialog(String errorMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(errorMessage);
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming notifies the WebView page via closeRecording and then
                        // finishes the host activity. Dismissing the dialog without pressing Ok
                        // leaves the screen open.
                        closeRecording();
                        context.finish();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Counts down the 20-second recording limit in one-second steps, updating the seconds label on
     * each tick and resetting the recording UI when it finishes.
     */
    private class RecordCountDown extends CountDownTimer {

        public RecordCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Takes the seconds left within the current minute as two digits. For 15400 ms:
            // toSeconds gives 15 and toMinutes gives 0, so the label reads 15. Partial seconds are
            // truncated, so 19999 ms reads 19.
            String hms = String.format("%02d",
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES
                            .toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            mRecord.setText("" + hms);

        }

        @Override
        public void onFinish() {
            mRecord.setText("");
            mRecordText.setVisibility(View.GONE);
            mRecord.setVisibility(View.GONE);
            mLive.setVisibility(View.VISIBLE);
            mSnapShotRecord.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Plays the system camera click sound on the music stream without blocking. Preparation is
     * asynchronous, and playback starts from the prepared callback.
     */
    public void shootSound() {

        AudioManager meng = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        Uri defaultRingtoneUri = Uri.parse("file:///system/media/audio/ui/camera_click.ogg");
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(context, defaultRingtoneUri);

            mediaPlayer.prepareAsync();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The MediaPlayer has moved to the Error state, must be reset!
                    if (mediaPlayer == mp) {

                        mediaPlayer.reset();
                        mediaPlayer.release();

                    }
                    return true;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mediaPlayer == mp) {

                        mediaPlayer.start();

                    }
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // Frees the player once the click has finished playing, so each call creates
                    // and releases its own MediaPlayer.
                    mediaPlayer.release();

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // If the data source cannot be set, the player is released right away and no sound
            // plays.
            mediaPlayer.release();
        }
    }

    private void checkStopRec() {
        String url = PROTOCOL_URL + IP_URL + "/api/v1/record";

        JSONObject jsonObject = new JSONObject();
        try {
            // A body with running set to false asks the camera to stop. The response is expected
            // to echo running as false, which onPostExecute checks.
            jsonObject.put("running", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new SendPostRequestTask(url, HEADERS, jsonObject.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(STOP_REC_REQ));

    }

    private void checkSnapShot() {
        String url = PROTOCOL_URL + IP_URL + "/api/v1/snapshot";

        JSONObject jsonObject = new JSONObject();
        try {
            // The snapshot request body. A successful response carries a filename field, and
            // onPostExecute treats it as saved only when that name starts with media.
            jsonObject.put("savePicture", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new SendPostRequestTask(url, HEADERS, jsonObject.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(HIT_SNAP_REQ));

    }


    private void checkStartRec() {
        String url = PROTOCOL_URL + IP_URL + "/api/v1/record";

        JSONObject jsonObject = new JSONObject();
        try {
            // Sent as a PUT by SendPostRequestTask. A response with running true starts the
            // countdown, the progress animation and the 20-second auto-stop.
            jsonObject.put("running", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new SendPostRequestTask(url, HEADERS, jsonObject.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(START_REC_REQ));

    }

    /**
     * Runs the page function close_calling_native in the shared WebView held by WebViewSinglton.
     */
    public void closeRecording() {
        WebView webview = WebViewSinglton.getInstance().getWebView();
        String myJavaScriptCallback = "javascript:close_calling_native()";
        webview.loadUrl(myJavaScriptCallback);
    }

    /**
     * Runs one camera API call off the main thread and applies its result to the UI in
     * onPostExecute. The result string is a filename, the text true or false, a server error
     * message, or an exception's toString.
     */
    public class SendPostRequestTask extends AsyncTask<String, Void, String> {

        /**
         * Holds the same value that doInBackground returns, so onPostExecute can read it as either
         * s or message.
         */
        private String message = null;
        private String body;
        private String header;
        private String urlString;
        private int reqType;

        HostnameVerifier hostnameVerifier = new HostnameVerifier() {

            // Every hostname check is handed to the platform's default HttpsURLConnection
            // verifier.
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv
                        = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };

        public SendPostRequestTask(String url, String mHeader, String mBody) {
            urlString = url;
            header = mHeader;
            body = mBody;
        }


        /**
         * Sends the JSON body and turns the response into a single string. Any exception,
         * including a missing JSON field or a null error stream, becomes the exception's text
         * instead of being thrown.
         */
        private String doTransaction(HttpURLConnection conn) {

            try {


                // The 60-second limit covers only connecting; reads have no explicit timeout here.
                conn.setConnectTimeout(60000);
                if (reqType == HIT_SNAP_REQ)
                    conn.setRequestMethod("POST");
                else conn.setRequestMethod("PUT");

                conn.setDoInput(true);

                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                // HEADERS is sent as a bearer token on every request.
                conn.setRequestProperty("Authorization", "Bearer " + header);


                conn.connect();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(body);

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                // Both 200 and 201 count as success. The body is read line by line with the line
                // breaks dropped and then parsed as a single JSON object.
                if (responseCode == HttpsURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    StringBuffer response = new StringBuffer();
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                    in.close();

                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (reqType == HIT_SNAP_REQ)
                        message = jsonObject.getString("filename");
                    else {
                        // Record requests turn the running boolean into the text true or false,
                        // which is what onPostExecute compares against.
                        message = String.valueOf(jsonObject.getBoolean("running"));
                    }

                } else {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                    String line;
                    StringBuffer response = new StringBuffer();
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                    in.close();
                    final JSONObject jsonObject = new JSONObject(response.toString());
                    // On any other status the body is read from the error stream and its error
                    // field becomes the result, which onPostExecute passes on to errorMessage.
                    message = jsonObject.getString("error");


                }

            } catch (Exception e) {
                e.printStackTrace();
                message = e.toString();


            }
            return message;
        }

        @Override
        protected String doInBackground(String... params) {
            // reqType must be set before doTransaction runs, because it picks the HTTP method. The
            // single parameter is one of the request codes written as a string, for example 2 for
            // a stop.
            reqType = Integer.valueOf(params[0]);
            try {
                URL url = new URL(urlString);
                if (PROTOCOL_URL.equals("https://")) {
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // The TLS context uses the trust managers supplied by TrustManagerSingleton
                    // instead of the platform defaults, and a fresh context is built for each
                    // request.
                    sslContext.init(null, TrustManagerSingleton.getInstance().getTrustManagers(), null);
                    conn.setSSLSocketFactory(sslContext.getSocketFactory());
                    conn.setHostnameVerifier(hostnameVerifier);
                    return doTransaction(conn);
                } else {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    return doTransaction(conn);
                }

            } catch (Exception e) {
                e.printStackTrace();
                message = e.toString();

            }
            return message;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            if (reqType == HIT_SNAP_REQ) {
                // Success is recognised only by the media prefix on the returned filename. Any
                // other non-null result is sent to errorMessage, which also closes the screen.
                if (s != null && s.startsWith("media")) {

                    mSnapShotRecord.setEnabled(true);
                    mSnapShotRecord.setAlpha(1.0f);
                    Toast.makeText(context, getString(R.string.snapshot_saved), Toast.LENGTH_LONG).show();
                } else if (message != null) {
                    errorMessage(message);

                } else {

                    mSnapShotRecord.setEnabled(true);
                    mSnapShotRecord.setAlpha(1.0f);
                    Toast.makeText(context, getString(R.string.snapshot_save_failed), Toast.LENGTH_LONG).show();
                }
            } else if (reqType == START_REC_REQ) {
                if (s != null && s.equals("true")) {
                    mRecordText.setVisibility(View.VISIBLE);
                    mRecord.setVisibility(View.VISIBLE);
                    mLive.setVisibility(View.GONE);
                    mSnapShotRecord.setAlpha(0.5f);
                    mSnapShotRecord.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    // Fills the progress bar from 0 to 100 over the same 20 seconds as the
                    // countdown and the auto-stop, slowing down as it nears the end.
                    ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
                    animation.setDuration(20000); //in milliseconds
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                    animation.setAutoCancel(true);

                    // Enlarges the progress bar. Because isLong is true after a long press,
                    // onAnimationEnd keeps the bar and the button at base plus 0.2.
                    scaleAnimation = new ScaleAnimation(x, x + 0.2f, y, y + 0.2f,
                            Animation.RELATIVE_TO_SELF,
                            0.2f, Animation.RELATIVE_TO_SELF, 0.2f);
                    scaleAnimation.setDuration(100);
                    scaleAnimation.setStartOffset(100);
                    scaleAnimation.setInterpolator(new OvershootInterpolator());
                    progressBar.startAnimation(scaleAnimation);
                    scaleAnimation.setAnimationListener(VlcVideoFragment.this);
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);

                    // From here on, the next tap takes the stop branch of onClick instead of
                    // taking a snapshot.
                    isRecording = true;
                    singleClick = true;

                    // recordCountDown was created in onLongClick just before the start request was
                    // sent, so it is non-null here.
                    recordCountDown.start();


                    // Stop the recording automatically once the 20 second limit is reached
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Fires 20 seconds after the start response. If the user has not
                            // already stopped, the stop request is sent here and the flags are set
                            // so that the next tap and onAnimationEnd skip their own stop
                            // handling. Otherwise only the manual-stop flag is reset.
                            if (!lessThan20Sec) {
                                equalTo20Sec = true;
                                alreadyStop = true;
                                checkStopRec();
                            } else {
                                lessThan20Sec = false;
                            }

                        }
                    }, 20000);

                } else if (s != null) {
                    // Any other non-null result, such as false or an exception's text, is handed
                    // to errorMessage, which finishes the activity.
                    errorMessage(s);

                } else {

                    mSnapShotRecord.setClickable(true);
                    mSnapShotRecord.setEnabled(true);
                    mSnapShotRecord.setFocusable(true);
                    Toast.makeText(context, getString(R.string.recording_start_failed), Toast.LENGTH_LONG).show();
                }
            } else if (reqType == STOP_REC_REQ) {
                // The camera confirming running as false re-enables the button. The recording
                // labels were already hidden by the tap or by the countdown finishing.
                if (s != null && s.equals("false")) {
                    mSnapShotRecord.setAlpha(1.0f);
                    mSnapShotRecord.setEnabled(true);
                    mSnapShotRecord.setFocusable(true);
                    mSnapShotRecord.setClickable(true);


                } else if (s != null) {
                    errorMessage(s);
                } else {

                    mSnapShotRecord.setClickable(true);
                    mSnapShotRecord.setVisibility(View.VISIBLE);
                    mSnapShotRecord.setAlpha(1.0f);
                    mSnapShotRecord.setEnabled(true);
                    mSnapShotRecord.setFocusable(true);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, getString(R.string.recording_stop_failed), Toast.LENGTH_LONG).show();
                }
            }
        }


    }

    /**
     * Passes msg to the WebView page's error_response function as a JSON-quoted string literal, so
     * quotes and backslashes in the text keep the JavaScript call well-formed, and then closes the
     * host activity.
     */
    public void errorMessage(String msg) {
        WebView webview = WebViewSinglton.getInstance().getWebView();
        String myJavaScriptCallback = "javascript:error_response(" + JSONObject.quote(msg) + ")";
        webview.loadUrl(myJavaScriptCallback);
        context.finish();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the fragment's current resources and leaves the size
        // unchanged for any value other than landscape or portrait.
        int screenChange = getResources().getConfiguration().orientation;
        if (screenChange == Configuration.ORIENTATION_LANDSCAPE) {
            LandscapeModeFullScreen();
        } else if (screenChange == Configuration.ORIENTATION_PORTRAIT) {
            PortraitModeScreen();
        }
    }

    private void LandscapeModeFullScreen() {
        // Hides the status bar and sets the player's layout size to the full display size in
        // pixels.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ViewGroup.LayoutParams videoOuterLayoutParams = vlcVideoView.getLayoutParams();
        videoOuterLayoutParams.width = displayMetrics.widthPixels;
        videoOuterLayoutParams.height = displayMetrics.heightPixels;

        ViewGroup.LayoutParams videoLayoutParams = vlcVideoView.getLayoutParams();
        videoLayoutParams.width = displayMetrics.widthPixels;
        videoLayoutParams.height = displayMetrics.heightPixels;


    }

    private void PortraitModeScreen() {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        // Clears FLAG_FULLSCREEN through the window attributes and also removes
        // FLAG_LAYOUT_NO_LIMITS, so the window lays out inside the system bars again.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attrs);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        // The portrait player is as wide as the display and 240 dp tall. At 480 dpi that height is
        // 240 × 3 = 720 px.
        float widthdp = (float) convertDpToPixel(240f, getActivity());
        ViewGroup.LayoutParams videoOuterLayoutParams = vlcVideoView.getLayoutParams();
        videoOuterLayoutParams.width = width;
        videoOuterLayoutParams.height = (int) widthdp;

        ViewGroup.LayoutParams videoLayoutParams = vlcVideoView.getLayoutParams();
        videoLayoutParams.width = width;
        videoLayoutParams.height = (int) widthdp;


    }

    /**
     * Converts using 160 dpi as the baseline: px = dp × densityDpi / 160, truncated toward zero.
     * For example, 240 dp at 240 dpi gives 360 px.
     */
    private static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }


}
