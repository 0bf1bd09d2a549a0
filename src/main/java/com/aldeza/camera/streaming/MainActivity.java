/*
 * Plays one device's live camera stream in a VLC-backed view and drives a single capture button: a
 * tap asks for a snapshot, and a long press starts a recording that stops on the next tap or by
 * itself after 20 seconds. onCreate asks the live-streaming API for stream details, and the XML
 * reply yields the RTSP address the player opens. The button handlers, the API reply parsers, the
 * scale-animation callback and the countdown share boolean flags. Those flags decide which request
 * a tap sends and when the button is enabled again. onPause stops playback and streaming and marks
 * the activity so that its next onResume recreates it.
 */
package com.aldeza.camera.streaming;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.camera.R;
import com.aldeza.camera.cloudViews.AboutActivity;
import com.aldeza.camera.cloudViews.CustomizationActivity;
import com.aldeza.camera.cloudViews.DeviceListActivity;
import com.aldeza.camera.cloudViews.Fota;
import com.aldeza.camera.cloudViews.LoginActivity;
import com.aldeza.camera.cloudViews.ResetPassword;
import com.aldeza.camera.fonts.TextViewFontBold;
import com.aldeza.camera.iHelper.WebAPIResponseListener;
import com.aldeza.camera.interfaces.AlertDialogClickListener;
import com.aldeza.camera.interfaces.NetworkStateInterface;
import com.aldeza.camera.parser.XmlVolleyXMLParser;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.receiver.NetworkChangeReceiver;
import com.aldeza.camera.utils.ConstantStrings;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.utils.OnSwipeTouchListener;
import com.aldeza.camera.webServicesHandler.AlertModeAPIHandler;
import com.aldeza.camera.webServicesHandler.LiveStreamingAPIHandler;
import com.aldeza.camera.webServicesHandler.SnapshotAPIHandler;
import com.aldeza.camera.webServicesHandler.StartRecordingAPIHandler;
import com.aldeza.camera.webServicesHandler.StopRecordingAPIHandler;
import com.aldeza.camera.webServicesHandler.StopStreamingAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.videolan.vlc.VlcVideoView;
import org.videolan.vlc.listener.MediaListenerEvent;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This class is responsible for providing Live Streaming of selected camera and to perform recording and video actions for that camera.
 */
public class MainActivity extends AppCompatActivity implements NetworkStateInterface, Animation.AnimationListener,MediaListenerEvent {

    /**
     * Player for the live stream; playback starts in parseXMLToString after the stream reply, and
     * both onPause and onStop stop it.
     */
    VlcVideoView mVlcVideoView;
    /**
     * Device id from the launching intent's "deviceId" extra; every API request receives it, as do
     * the profile, settings, about and customization screens opened from the menu.
     */
    private String mDeviceId;
    String selectedCamera = "rtsp://184.72.239.149/vod/mp4:BigBuckBunny_175k.mov";
    private String TAG = MainActivity.class.getSimpleName();
    private TextView live, recording,text_alert_mode;
    private ImageView cancel_recording, menu, ic_profile, ic_setting, ic_about, ic_customization,
            ic_logout, ic_my_ulo, ic_alert_mode;
    private Button mSnapShotRecord;
    /**
     * Scale of the capture button when initView runs. Every button animation grows from x,y to
     * x+0.2,y+0.2 or shrinks back, so with a starting scale of 1.0 the button moves between 1.0
     * and 1.2.
     */
    private float x = 0, y = 0;
    /**
     * Button height read in initView and written back by onAnimationEnd when an animation ends
     * with no long press active.
     */
    private int mRecoButtonHeight = 0;
    private Activity mActivity;
    /**
     * Flags shared by the tap handler, the reply parsers and onAnimationEnd. isLong is set by a
     * long press, and isRecording only by a successful start reply. singleClick picks the snapshot
     * or stop branch of a tap. lessThan20Sec tells the 20-second runnable that a tap already
     * stopped the recording. alreadyStop tells onAnimationEnd that the automatic stop ran and the
     * button may be enabled again.
     */
    private boolean isLong, isRecording, singleClick, lessThan20Sec, alreadyStop;
    /**
     * Set when the 20-second runnable has itself sent the stop request, so the next stopping tap
     * clears it instead of sending a second stop.
     */
    private boolean equalTo20Sec = false;
    private FrameLayout root, local_snap;
    private ScaleAnimation scaleAnimation;
    private ProgressBar progress_bar;
    private TextViewFontBold recording_text;
    private ScrollView rl_menu;
    /**
     * Timer of twenty seconds with one-second ticks, built on each long press and started only
     * after a successful start reply. It must exist before that reply arrives, because the parser
     * calls start on it directly.
     */
    private RecordCountDown mRecordCountDown;
    /**
     * Stays empty until the live-stream reply sets "1" (mode "alert") or "0"; after that, each
     * successful alert-mode reply flips it between those two values.
     */
    private String alertMode = "";
    private boolean startRecordingCalled = false;
    /**
     * Set when a tap arrives after a long press but before the start reply. The next successful
     * start reply is then ignored and this flag is cleared, so only one reply is dropped.
     */
    private boolean noNeedToHandelStartRecording = false;
    /**
     * Set by eventBuffing once buffering reaches 100; the root tap handler reads the shared
     * ConstantStrings.buffingValue, not this field.
     */
    private boolean buffingValue = false;
    private boolean noNeedToCheckBuffer = false;
    /**
     * Created anew in each onResume and unregistered in onPause, so each registration is paired
     * with one unregistration across pause and resume cycles.
     */
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Static so that it outlives the instance. onPause sets it, onResume then calls recreate, and
     * initView clears it in the new instance so the recreated activity does not recreate itself
     * again.
     */
    private static boolean isReCreating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_streaming);
        mActivity = this;
        // Reset to false so a value left by an earlier stream does not make the root tap handler
        // show local_snap.
        ConstantStrings.buffingValue = false;

        Intent mIntent = getIntent();
        // getExtras is dereferenced directly, so this activity must be started with an intent that
        // carries extras; initView reads the same extra again.
        mDeviceId = mIntent.getExtras().getString("deviceId");
        Logs.showLog(TAG, "onCreate called :" + ConstantStrings.URL);
        // Registers this activity in a shared static field that holds the network-state callback;
        // onNetworkNotAvailable is the callback that acts.
        ConstantStrings.mNetworkStateInterface = this;
        // initView must run before assignClicks, because the listeners are attached to the views
        // it looks up.
        initView();
        assignClicks();
        // Unspecified orientation leaves the choice to the system; rotation is handled in
        // onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Asks for stream details; the reply reaches parseXMLToString, which sets the alert mode
        // and starts the player.
        new LiveStreamingAPIHandler(mActivity, mDeviceId, LiveStreamingAPIResponseListener(), true);
    }

    /**
     * method to assign click listeners to the views used in this activity.
     */
    private void assignClicks() {

        // The menu button switches between the menu list and the local_snap overlay, so after each
        // tap exactly one of the two is visible.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_menu.getVisibility() == View.GONE) {
                    rl_menu.setVisibility(View.VISIBLE);
                    local_snap.setVisibility(View.GONE);
                } else {
                    local_snap.setVisibility(View.VISIBLE);
                    rl_menu.setVisibility(View.GONE);
                }
            }
        });
        // Each menu icon below repeats the same switch, then opens its screen and finishes this
        // activity; leaving the screen runs onPause, which sends the stop-streaming request.
        ic_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_menu.getVisibility() == View.GONE) {
                    rl_menu.setVisibility(View.VISIBLE);
                    local_snap.setVisibility(View.GONE);
                } else {
                    local_snap.setVisibility(View.VISIBLE);
                    rl_menu.setVisibility(View.GONE);
                }
                Intent mIntent = new Intent(mActivity, ResetPassword.class);
                mIntent.putExtra("deviceId", mDeviceId);
                startActivity(mIntent);
                finish();
            }
        });
        ic_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_menu.getVisibility() == View.GONE) {
                    rl_menu.setVisibility(View.VISIBLE);
                    local_snap.setVisibility(View.GONE);
                } else {
                    local_snap.setVisibility(View.VISIBLE);
                    rl_menu.setVisibility(View.GONE);
                }
                Intent mIntent = new Intent(mActivity, Fota.class);
                mIntent.putExtra("deviceId", mDeviceId);
                startActivity(mIntent);
                finish();
            }
        });
        ic_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_menu.getVisibility() == View.GONE) {
                    rl_menu.setVisibility(View.VISIBLE);
                    local_snap.setVisibility(View.GONE);
                } else {
                    local_snap.setVisibility(View.VISIBLE);
                    rl_menu.setVisibility(View.GONE);
                }
                Intent mIntent = new Intent(mActivity, AboutActivity.class);
                mIntent.putExtra("deviceId", mDeviceId);
                startActivity(mIntent);
                finish();
            }
        });
        ic_customization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_menu.getVisibility() == View.GONE) {
                    rl_menu.setVisibility(View.VISIBLE);
                    local_snap.setVisibility(View.GONE);
                } else {
                    local_snap.setVisibility(View.VISIBLE);
                    rl_menu.setVisibility(View.GONE);
                }
                Intent mIntent = new Intent(mActivity, CustomizationActivity.class);
                mIntent.putExtra("deviceId", mDeviceId);
                startActivity(mIntent);
                finish();
            }
        });

        // Taps, long presses, and the swipe and double-tap overrides that only call super all go
        // through this one touch listener on the capture button.
        mSnapShotRecord.setOnTouchListener(new OnSwipeTouchListener(mActivity) {

            @Override
            public void onClick() {
                // super.onClick runs first; the work is posted through runOnUiThread so that the
                // view changes happen on the main thread.
                super.onClick();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tap with no recording on takes a snapshot. The button is disabled and
                        // dimmed until the snapshot response re-enables it.
                        if (!isLong) {
                            // With isLong false this branch is taken unless isRecording and
                            // singleClick are both true; after a successful start reply both are
                            // true, so the next tap goes to the stop branch instead.
                            if (!singleClick || !isRecording) {
                                checkSnapShot();
                                mSnapShotRecord.setEnabled(false);
                                mSnapShotRecord.setAlpha(0.5f);

                                isLong = false;
                                mSnapShotRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_button));
                                // Grows the button from its base scale by 0.2 over 100 ms after a
                                // 100 ms delay; onAnimationEnd then sees isLong false, resets the
                                // scale and dims the button.
                                scaleAnimation = new ScaleAnimation(
                                        x, x + 0.2f,
                                        y, y + 0.2f,
                                        Animation.RELATIVE_TO_SELF, 0.2f,
                                        Animation.RELATIVE_TO_SELF, 0.2f);
                                scaleAnimation.setDuration(100);
                                scaleAnimation.setStartOffset(100);
                                scaleAnimation.setInterpolator(new OvershootInterpolator());
                                mSnapShotRecord.startAnimation(scaleAnimation);
                                scaleAnimation.setAnimationListener(MainActivity.this);
                                mSnapShotRecord.setPressed(true);
                                // The shutter sound plays at tap time, before the server has
                                // replied.
                                Logs.shootSound(mActivity);

                                // A snapshot is no recording, so the next tap takes one again; only
                                // a recording sends a tap to the else branch, which ends it.
                                singleClick = true;
                                isRecording = false;
                            } else {
                                // Stop branch, reached while a recording runs. It clears
                                // singleClick, so the tap after this one takes a snapshot.
                                mSnapShotRecord.setAlpha(0.5f);
                                singleClick = false;
                                if (isRecording) {
                                    // If the 20-second runnable has not yet sent a stop, this tap
                                    // sends it and sets lessThan20Sec so that the runnable skips
                                    // its own stop. Otherwise the stop was already sent, and only
                                    // the flag is cleared.
                                    if (!equalTo20Sec) {
                                        lessThan20Sec = true;
                                        checkStopRec();
                                    } else {
                                        equalTo20Sec = false;
                                    }
                                    isLong = false;

                                }
                                // The reverse animation shrinks the button from base+0.2 back to
                                // base.
                                scaleAnimation = new ScaleAnimation(
                                        x + 0.2f, x,
                                        y + 0.2f, y,
                                        Animation.RELATIVE_TO_SELF, 0.2f,
                                        Animation.RELATIVE_TO_SELF, 0.2f);
                                scaleAnimation.setDuration(100);
                                scaleAnimation.setStartOffset(100);
                                scaleAnimation.setInterpolator(new OvershootInterpolator());
                                mSnapShotRecord.startAnimation(scaleAnimation);
                                scaleAnimation.setAnimationListener(MainActivity.this);
                                // Halts the on-screen countdown so that its onFinish does not run
                                // later.
                                if (mRecordCountDown != null) {
                                    mRecordCountDown.cancel();
                                }
                                mSnapShotRecord.setVisibility(View.VISIBLE);
                                // Restores the idle view at once instead of waiting for the
                                // countdown to finish.
                                progress_bar.setVisibility(View.GONE);
                                recording.setVisibility(View.GONE);
                                recording_text.setVisibility(View.GONE);
                            }
                        } else if (isLong && isRecording) {
                            if (!singleClick) {
                                checkSnapShot();
                                mSnapShotRecord.setEnabled(false);
                                mSnapShotRecord.setAlpha(0.5f);

                                isLong = false;
                                mSnapShotRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_button));
                                scaleAnimation = new ScaleAnimation(
                                        x, x + 0.2f,
                                        y, y + 0.2f,
                                        Animation.RELATIVE_TO_SELF, 0.2f,
                                        Animation.RELATIVE_TO_SELF, 0.2f);
                                scaleAnimation.setDuration(100);
                                scaleAnimation.setStartOffset(100);
                                scaleAnimation.setInterpolator(new OvershootInterpolator());
                                mSnapShotRecord.startAnimation(scaleAnimation);
                                scaleAnimation.setAnimationListener(MainActivity.this);
                                mSnapShotRecord.setPressed(true);
                                Logs.shootSound(mActivity);

                                singleClick = true;
                                isRecording = false;
                            } else {
                                mSnapShotRecord.setAlpha(0.5f);
                                singleClick = false;
                                if (isRecording) {
                                    if (!equalTo20Sec) {
                                        lessThan20Sec = true;
                                        checkStopRec();
                                    } else {
                                        equalTo20Sec = false;
                                    }
                                    isLong = false;

                                }
                                scaleAnimation = new ScaleAnimation(
                                        x + 0.2f, x,
                                        y + 0.2f, y,
                                        Animation.RELATIVE_TO_SELF, 0.2f,
                                        Animation.RELATIVE_TO_SELF, 0.2f);
                                scaleAnimation.setDuration(100);
                                scaleAnimation.setStartOffset(100);
                                scaleAnimation.setInterpolator(new OvershootInterpolator());
                                mSnapShotRecord.startAnimation(scaleAnimation);
                                scaleAnimation.setAnimationListener(MainActivity.this);
                                if (mRecordCountDown != null) {
                                    mRecordCountDown.cancel();
                                }
                                mSnapShotRecord.setVisibility(View.VISIBLE);
                                progress_bar.setVisibility(View.GONE);
                                recording.setVisibility(View.GONE);
                                recording_text.setVisibility(View.GONE);
                            }
                        } else {
                            // Long press whose start reply has not come back yet. The button is
                            // disabled, the pending start reply is marked to be ignored, and a
                            // stop request is sent 2 seconds later.
                            isLong = false;
                            mSnapShotRecord.setEnabled(false);
                            mSnapShotRecord.setAlpha(0.5f);

                            noNeedToHandelStartRecording = true;
                            // This Handler is bound to the main looper, because the code runs
                            // inside runOnUiThread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkStopRec();
                                }
                            }, 2000);

                        }
                    }

                });
            }

            @Override
            public void onDoubleClick() {
                super.onDoubleClick();
            }

            @Override
            public void onLongClick() {
                // A long press starts a recording. The button stops taking focus and clicks, a new
                // countdown is built before the start request so that the reply can start it, and
                // isLong marks the press for the tap handler and for onAnimationEnd.
                super.onLongClick();
                mSnapShotRecord.setFocusable(false);
                mSnapShotRecord.setClickable(false);
                // 20000 ms in total with 1000 ms ticks, the same length as the auto-stop that the
                // start reply parser schedules.
                mRecordCountDown = new RecordCountDown(20000, 1000);
                checkStartRec();
                isLong = true;
            }


            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
            }

            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
            }
        });

        // Tapping the video area closes the menu, and shows local_snap only while the shared
        // buffering flag is true.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_menu.setVisibility(View.GONE);
                if (ConstantStrings.buffingValue) {
                    local_snap.setVisibility(View.VISIBLE);
                }
            }
        });

        ic_alert_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the current alert mode. "0" sends "1", and any other
                // value, including the empty string before the live reply, sends "0"; the local
                // value flips only when the reply succeeds.
                String alert = "";
                if (alertMode.equals("0")) {
                    alert = "1";

                } else {
                    alert = "0";

                }
                new AlertModeAPIHandler(mActivity, mDeviceId, alert, AlertModeAPIResponseListener(), true);
            }
        });
        ic_my_ulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_menu.getVisibility() == View.GONE) {
                    rl_menu.setVisibility(View.VISIBLE);
                    local_snap.setVisibility(View.GONE);
                } else {
                    local_snap.setVisibility(View.VISIBLE);
                    rl_menu.setVisibility(View.GONE);
                }
                // Opens the device list without the device id extra.
                startActivity(new Intent(mActivity, DeviceListActivity.class));
                finish();
            }
        });
        ic_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_menu.getVisibility() == View.GONE) {
                    rl_menu.setVisibility(View.VISIBLE);
                    local_snap.setVisibility(View.GONE);
                } else {
                    local_snap.setVisibility(View.VISIBLE);
                    rl_menu.setVisibility(View.GONE);
                }
                // Logout asks for confirmation first, and the negative label is empty. OK starts
                // the login screen with NEW_TASK and CLEAR_TASK, which removes every activity in
                // the task, this one included.
                DialogUtils.showDialog(mActivity, getString(R.string.do_you_want_to_logout), getString(R.string.ok)
                        , "", new AlertDialogClickListener() {
                            @Override
                            public void onClickOfPositive() {
                                Intent inten = new Intent(mActivity, LoginActivity.class);
                                inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(inten);
                                DialogUtils.dismissDialog();
                            }

                            @Override
                            public void onClickOfNegative() {
                                DialogUtils.dismissDialog();
                            }
                        });
            }
        });
    }

    /**
     * method to declare highpriority views objects for our forther reference
     */
    private void initView() {

        // Sets the same two fields again; getStringExtra reads the same "deviceId" that onCreate
        // read.
        mActivity = this;
        mDeviceId = getIntent().getStringExtra("deviceId");

        mSnapShotRecord = (Button) findViewById(R.id.record_snap_button);
        mSnapShotRecord.bringToFront();
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        recording_text = (TextViewFontBold) findViewById(R.id.recording_text);
        recording = (TextView) findViewById(R.id.recording);
        cancel_recording = (ImageView) findViewById(R.id.cancel_recording);

        menu = (ImageView) findViewById(R.id.menu);
        rl_menu = (ScrollView) findViewById(R.id.rl_menu);
        ic_profile = (ImageView) findViewById(R.id.ic_profile);
        ic_setting = (ImageView) findViewById(R.id.ic_setting);
        ic_about = (ImageView) findViewById(R.id.ic_about);
        ic_customization = (ImageView) findViewById(R.id.ic_customization);
        ic_alert_mode = (ImageView) findViewById(R.id.ic_alert_mode);
        ic_my_ulo = (ImageView) findViewById(R.id.ic_my_ulo);
        ic_logout = (ImageView) findViewById(R.id.ic_logout);
        live = (TextView) findViewById(R.id.live);
        text_alert_mode = (TextView) findViewById(R.id.text_alert_mode);

        // Base scale captured before any animation runs; every later scale change is relative to
        // it.
        x = mSnapShotRecord.getScaleX();
        y = mSnapShotRecord.getScaleY();
        mRecoButtonHeight = mSnapShotRecord.getHeight();

        root = (FrameLayout) findViewById(R.id.root);
        local_snap = (FrameLayout) findViewById(R.id.local_snap);

        mVlcVideoView = (VlcVideoView) findViewById(R.id.player);

        // Player events go to a MediaControl that also receives local_snap; the listener set here
        // is not this activity.
        mVlcVideoView.setMediaListenerEvent(
                new MediaControl(mVlcVideoView, local_snap));

        MediaControl mediaControl = new MediaControl(mVlcVideoView);

        // Clearing the static flag in the new instance stops the onResume that follows from
        // calling recreate again.
        if (isReCreating) {
            isReCreating = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After super, the current resources reflect the new configuration. Landscape gets the
        // full-screen layout and portrait the 240 dp layout; any other value changes nothing.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logs.showLog(TAG, "ORIENTATION_LANDSCAPE");
            LandscapeModeFullScreen();

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            PortraitModeScreen();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set by the last onPause, so a resume after a pause rebuilds the activity; the first
        // resume after onCreate skips this because initView cleared the flag.
        if(isReCreating) {
            recreate();
        }

        // The connectivity receiver is registered on every resume and released in onPause.
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // A stored color of 0 counts as unset, and the default text color is used in its place, so
        // a preference value of 0 is never applied.
        if (UloPreferences.getInstance(this).getInt(Key.COLOR) != 0) {
            setColor(UloPreferences.getInstance(this).getInt(Key.COLOR));
        } else
            setColor(getResources().getColor(R.color.text_color));
    }

    /**
     * Paints the same color behind each of the menu icons; text views keep their colors.
     */
    private void setColor(int color) {
        ic_profile.setBackgroundColor(color);
        ic_customization.setBackgroundColor(color);
        ic_alert_mode.setBackgroundColor(color);
        ic_setting.setBackgroundColor(color);
        ic_about.setBackgroundColor(color);
        ic_my_ulo.setBackgroundColor(color);
        ic_logout.setBackgroundColor(color);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stops the player; onPause has already made the same call, so in a normal pause then stop
        // it runs twice.
        mVlcVideoView.onStop();
    }


    /**
     * Same orientation dispatch as onConfigurationChanged, with the orientation passed in as a
     * parameter.
     */
    private void ConfigurationManaged(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LandscapeModeFullScreen();

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            PortraitModeScreen();
        }
    }

    private void LandscapeModeFullScreen() {
        // Runs 50 ms later on a Handler bound to the calling thread, then sets the fullscreen
        // window flag and sizes the player to the whole display, for example 1920 by 1080 pixels
        // in landscape.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                ViewGroup.LayoutParams videoOuterLayoutParams = mVlcVideoView.getLayoutParams();
                videoOuterLayoutParams.width = width;
                videoOuterLayoutParams.height = height;
                Logs.showLog(TAG, "videoOuterLayoutParams.width :" + videoOuterLayoutParams.width);
                Logs.showLog(TAG, "videoOuterLayoutParams.height :" + videoOuterLayoutParams.height);
                // Both variables hold the params object of the same player view, so these
                // assignments write the same width and height again.
                ViewGroup.LayoutParams videoLayoutParams = mVlcVideoView.getLayoutParams();
                videoLayoutParams.width = width;
                videoLayoutParams.height = height;
                Logs.showLog(TAG, "videoLayoutParams.width :" + videoLayoutParams.width);
                Logs.showLog(TAG, "videoLayoutParams.height :" + videoLayoutParams.height);
            }
        }, 50);

    }

    private void PortraitModeScreen() {

        // Clears the fullscreen window flag, then gives the player the display width and a fixed
        // height of 240 dp, which is 720 pixels on a 480 dpi screen.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        float height = convertDpToPixel(240, MainActivity.this);
        ViewGroup.LayoutParams videoOuterLayoutParams = mVlcVideoView.getLayoutParams();
        videoOuterLayoutParams.width = width;
        videoOuterLayoutParams.height = (int) height;
        ViewGroup.LayoutParams videoLayoutParams = mVlcVideoView.getLayoutParams();
        videoLayoutParams.width = width;
        videoLayoutParams.height = (int) height;
    }

    private static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales dp by densityDpi/160 and the int cast truncates toward zero: 240 dp at 160 dpi is
        // 240 px, and at 420 dpi it is 240 * 2.625 = 630 px.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }


    public void onClick(View v) {

        // Public handler taking a View; it opens the device list and finishes this activity, as
        // the back key does.
        startActivity(new Intent(mActivity, DeviceListActivity.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the static flag so that the next onResume calls recreate.
        isReCreating = true;
        mVlcVideoView.onStop();
        Logs.showLog(TAG, "onPause called");
        // The receiver is unregistered only when one is set; after any onResume the field is
        // non-null.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        // Tells the server to stop streaming for this device; the reply goes to
        // parseStopXMLToString.
        new StopStreamingAPIHandler(mActivity, mDeviceId, StopStreamingAPIResponseListener(), true);
    }

    @Override
    public void onBackPressed() {
        // Back always opens the device list and finishes this activity, instead of returning to
        // whatever screen came before.
        startActivity(new Intent(mActivity, DeviceListActivity.class));
        finish();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Shared end callback for every scale animation on the button and the progress bar. While
        // isLong is set, it holds both views at the enlarged base+0.2 scale; otherwise it restores
        // the idle button and hides the recording views.
        if (isLong) {
            mSnapShotRecord.setScaleX(x + 0.2f);
            progress_bar.setScaleX(x + 0.2f);
            mSnapShotRecord.setScaleY(y + 0.2f);
            progress_bar.setScaleY(y + 0.2f);
        } else {
            progress_bar.clearAnimation();
            progress_bar.setVisibility(View.GONE);
            mSnapShotRecord.setVisibility(View.VISIBLE);
            mSnapShotRecord.setScaleX(x);
            mSnapShotRecord.setScaleY(y);
            mSnapShotRecord.setHeight(mRecoButtonHeight);
            mSnapShotRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.circular_button));
            recording.setVisibility(View.GONE);
            recording_text.setVisibility(View.GONE);
            // Only the 20-second auto-stop sets alreadyStop. When it is set, the button is enabled
            // again here and the flag cleared; otherwise the button stays disabled and dimmed
            // until a stop or snapshot reply enables it.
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
    public void eventPlayInit(boolean show) {

    }

    @Override
    public void eventPlay(boolean show) {
    }

    @Override
    public void eventStop(boolean isPlayError) {

    }

    @Override
    public void eventError(int event, boolean setError) {

    }

    @Override
    public void eventBuffing(int event, float buffing) {
        Logs.showLog(TAG, "buffingValue: called:" + buffing);
        // Acts only when buffering reports exactly 100.0. It then records this in buffingValue and
        // shows local_snap; lower values are only logged.
        if (buffing == 100.0) {
            buffingValue = true;
            Logs.showLog(TAG, "eventBuffing: called:" + buffingValue);
                    if (local_snap!= null) {
                        local_snap.setVisibility(View.VISIBLE);
                    }

        }
    }
    /**
     * method to called api for taking snapshot of camera, which is currently selected
     */
    private void checkSnapShot() {
        // The capture-related requests pass false as the last argument, while the stream,
        // stop-stream and alert-mode requests pass true.
        new SnapshotAPIHandler(mActivity, mDeviceId, SnapshotAPIResponseListener(), false);
    }

    /**
     * method to called api for starting camera recording, which is currently selected
     */
    private void checkStartRec() {
        // The reply reaches parseXMLToStringOfStartRecording unless noNeedToHandelStartRecording
        // is set.
        new StartRecordingAPIHandler(mActivity, mDeviceId, StartRecordingAPIResponseListener(), false);
    }

    /**
     * method to called api for stopping camera recording, which is currently selected
     */
    private void checkStopRec() {

        // Sent by a stopping tap, by the stop delayed 2 s after a pending start, and by the
        // 20-second runnable.
        new StopRecordingAPIHandler(mActivity, mDeviceId, StopRecordingAPIResponseListener(), false);

    }

    /**
     * Below method is used to called for taking SnapshotAPIHandler, and response come of above called class handle on this.
     */
    private WebAPIResponseListener SnapshotAPIResponseListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... args) {
                // A failure or offline reply re-enables the button too, as the parsed reply does.
                if (args != null && args.length > 0) {

                    parseXMLToStringOfSnapshot(args);
                }
            }

            @Override
            public void onFailureResponse(Object... args) {
                mSnapShotRecord.setEnabled(true);
                mSnapShotRecord.setAlpha(1.0f);
            }

            @Override
            public void onOfflineResponse(Object... args) {
                mSnapShotRecord.setEnabled(true);
                mSnapShotRecord.setAlpha(1.0f);
            }

        };
        return mListener;
    }

    private void parseXMLToStringOfSnapshot(Object[] args) {


        try {
            // The reply string is fed to a SAX reader whose content handler, XmlVolleyXMLParser,
            // fills its message and status fields; every parser below repeats these steps.
            BufferedReader br = new BufferedReader(new StringReader(args[0].toString()));
            InputSource is = new InputSource(br);

            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();

            myXMLReader.setContentHandler(mXmlVolleyXMLParser);
            myXMLReader.parse(is);

            String msg = mXmlVolleyXMLParser.message;
            String status = mXmlVolleyXMLParser.status;
            // Status "1" is success. Any other value also enables the button again but shows the
            // failure toast; a null status throws inside the try, the catch only prints the trace,
            // and the button stays disabled.
            if (status.equalsIgnoreCase("1")) {
                ///Yes it is 1
                mSnapShotRecord.setVisibility(View.VISIBLE);
                mSnapShotRecord.bringToFront();
                mSnapShotRecord.setEnabled(true);
                mSnapShotRecord.setAlpha(1.0f);
                Toast.makeText(mActivity, getString(R.string.snapshot_captured_successfully), Toast.LENGTH_LONG).show();
            } else {
                ///No it is  0
                mSnapShotRecord.setVisibility(View.VISIBLE);
                mSnapShotRecord.setEnabled(true);
                mSnapShotRecord.setAlpha(1.0f);
                Toast.makeText(mActivity, getString(R.string.snapshot_captured_fail), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below method is used to called for taking StartRecordingAPIHandler, and response come of above called class handle on this.
     */
    private WebAPIResponseListener StartRecordingAPIResponseListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... args) {
                if (args != null && args.length > 0) {
                    Logs.showLog(TAG, "onSuccessResponse: " + noNeedToHandelStartRecording);
                    if (!noNeedToHandelStartRecording) {
                        parseXMLToStringOfStartRecording(args);

                    } else {
                        // Clearing the flag here means only the one reply that arrived after the
                        // cancelling tap is dropped.
                        noNeedToHandelStartRecording = false;
                    }
                }
            }

            @Override
            public void onFailureResponse(Object... args) {
            }

            @Override
            public void onOfflineResponse(Object... args) {
            }

        };
        return mListener;
    }

    private void parseXMLToStringOfStartRecording(Object[] args) {


        try {
            BufferedReader br = new BufferedReader(new StringReader(args[0].toString()));
            InputSource is = new InputSource(br);

            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();

            myXMLReader.setContentHandler(mXmlVolleyXMLParser);
            myXMLReader.parse(is);

            String msg = mXmlVolleyXMLParser.message;
            String status = mXmlVolleyXMLParser.status;
            // On success the button is hidden behind a progress ring that fills from 0 to 100 over
            // 20000 ms on a decelerating curve, the same length as the countdown and the
            // auto-stop.
            if (status.equalsIgnoreCase("1")) {
                ///Yes it is 1
                recording_text.setVisibility(View.VISIBLE);
                recording.setVisibility(View.VISIBLE);
                mSnapShotRecord.setAlpha(0.5f);
                mSnapShotRecord.setVisibility(View.GONE);

                progress_bar.setVisibility(View.VISIBLE);
                ObjectAnimator animation = ObjectAnimator.ofInt(progress_bar, "progress", 0, 100);

                animation.setDuration(20000); //in milliseconds
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
                animation.setAutoCancel(true);

                scaleAnimation = new ScaleAnimation(
                        x, x + 0.2f,
                        y, y + 0.2f,
                        Animation.RELATIVE_TO_SELF, 0.2f,
                        Animation.RELATIVE_TO_SELF, 0.2f);
                scaleAnimation.setDuration(100);
                scaleAnimation.setStartOffset(100);
                scaleAnimation.setInterpolator(new OvershootInterpolator());
                // Scaling the progress bar with this activity as listener makes onAnimationEnd run
                // while isLong is still true, which holds both views at the enlarged scale.
                progress_bar.startAnimation(scaleAnimation);
                scaleAnimation.setAnimationListener(this);
                Vibrator myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Vibrates for 500 ms; Android requires the app to declare the vibrate permission
                // for this call.
                myVib.vibrate(500);
                // With both flags true, the next tap goes to a stop branch.
                isRecording = true;
                singleClick = true;
                // onLongClick must have built mRecordCountDown before this point.
                mRecordCountDown.start();

                // Auto-stop after 20000 ms. If no tap stopped the recording, it sets equalTo20Sec
                // and alreadyStop and sends the stop; if a tap did, it only clears lessThan20Sec
                // for the next recording.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!lessThan20Sec) {
                            equalTo20Sec = true;
                            alreadyStop = true;
                            checkStopRec();
                        } else {
                            lessThan20Sec = false;
                        }

                    }
                }, 20000);


            } else {
                ///No it is  0

                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", dialogButtonClickListener());

            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Below method is used to called for taking StopRecordingAPIHandler, and response come of above called class handle on this.
     */
    private WebAPIResponseListener StopRecordingAPIResponseListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... args) {
                if (args != null && args.length > 0) {

                    parseXMLToStringOfStopRecording(args);
                }
            }

            @Override
            public void onFailureResponse(Object... args) {
            }

            @Override
            public void onOfflineResponse(Object... args) {
            }

        };
        return mListener;
    }

    private void parseXMLToStringOfStopRecording(Object[] args) {


        try {
            BufferedReader br = new BufferedReader(new StringReader(args[0].toString()));
            InputSource is = new InputSource(br);

            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();

            myXMLReader.setContentHandler(mXmlVolleyXMLParser);
            myXMLReader.parse(is);

            String msg = mXmlVolleyXMLParser.message;
            String status = mXmlVolleyXMLParser.status;
            // Either outcome gives the button back full opacity, focus and clicks; a failure also
            // shows the server's message.
            if (status.equalsIgnoreCase("1")) {
                mSnapShotRecord.setAlpha(1.0f);
                mSnapShotRecord.setEnabled(true);
                mSnapShotRecord.setFocusable(true);
                mSnapShotRecord.setClickable(true);
            } else {
                mSnapShotRecord.setAlpha(1.0f);
                mSnapShotRecord.setEnabled(true);
                mSnapShotRecord.setFocusable(true);
                mSnapShotRecord.setClickable(true);
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", dialogButtonClickListener());

            }
            // Removes any scale animation still attached to the button.
            mSnapShotRecord.clearAnimation();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Below method is used to called for taking LiveStreamingAPIHandler, and response come of above called class handle on this.
     */
    private WebAPIResponseListener LiveStreamingAPIResponseListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... args) {
                if (args != null && args.length > 0) {
                    parseXMLToString(args);

                }
            }

            @Override
            public void onFailureResponse(Object... args) {
            }

            @Override
            public void onOfflineResponse(Object... args) {
            }

        };
        return mListener;
    }

    private void parseXMLToString(Object... args) {


        try {
            BufferedReader br = new BufferedReader(new StringReader(args[0].toString()));
            InputSource is = new InputSource(br);

            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();

            myXMLReader.setContentHandler(mXmlVolleyXMLParser);
            myXMLReader.parse(is);

            String msg = mXmlVolleyXMLParser.message;
            String status = mXmlVolleyXMLParser.status;
            // The mode is applied before the status is checked, so even a failed reply updates the
            // alert icon. Only "alert" turns it on, the off branch leaves the label text as it
            // was, and a null mode throws here, so nothing after it runs.
            if (mXmlVolleyXMLParser.mode.equals("alert")) {
                alertMode = "1";
                text_alert_mode.setText(getString(R.string.alert_mode_on));
                ic_alert_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert_on));
            } else {
                alertMode = "0";
                ic_alert_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert_off));
            }
            if (status.equalsIgnoreCase("1")) {
                ///Yes it is 1

                final String URL =
                        "rtsp://" +
                                mXmlVolleyXMLParser.proxy_ip +
                                ":" +
                                mXmlVolleyXMLParser.proxy_port + "/" + UloPreferences.getInstance(this).getString(Key.USER_TOKEN) + "/" +
                                mXmlVolleyXMLParser.device_token;

                // Playback starts 2000 ms later; the log line prints ConstantStrings.URL, not this
                // address.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logs.showLog(MainActivity.class.getSimpleName(), "URL :" + ConstantStrings.URL);
                        mVlcVideoView.startPlay(URL);
                    }
                }, 2000);


            } else if (msg.equals("Session Expired")) {
                ///No it is  0
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {
                        // For the exact message "Session Expired", OK opens the login screen and
                        // clears the whole task.
                        Intent inten = new Intent(mActivity, LoginActivity.class);
                        inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(inten);
                        DialogUtils.dismissDialog();
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });
            } else {
                ///No it is  0
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {
                        // For any other failure message, OK ends this screen without opening
                        // another.
                        finish();
                        DialogUtils.dismissDialog();
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Below method is used to called for taking StopStreamingAPIHandler, and response come of above called class handle on this.
     */
    private WebAPIResponseListener StopStreamingAPIResponseListener() {
        // The stop-stream reply is parsed only when it has content; failure and offline replies
        // are ignored.
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... args) {
                if (args != null && args.length > 0) {
                    parseStopXMLToString(args);

                }
            }

            @Override
            public void onFailureResponse(Object... args) {
            }

            @Override
            public void onOfflineResponse(Object... args) {
            }

        };
        return mListener;
    }

    private void parseStopXMLToString(Object... args) {


        try {
            BufferedReader br = new BufferedReader(new StringReader(args[0].toString()));
            InputSource is = new InputSource(br);

            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();

            myXMLReader.setContentHandler(mXmlVolleyXMLParser);
            myXMLReader.parse(is);

            String msg = mXmlVolleyXMLParser.message;
            String status = mXmlVolleyXMLParser.status;

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Below method is used to called for taking AlertModeAPIHandler, and response come of above called class handle on this.
     */
    private WebAPIResponseListener AlertModeAPIResponseListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... args) {
                if (args != null && args.length > 0) {

                    parseAlertXMLToString(args);
                }
            }

            @Override
            public void onFailureResponse(Object... args) {
            }

            @Override
            public void onOfflineResponse(Object... args) {
            }

        };
        return mListener;
    }

    private void parseAlertXMLToString(Object... args) {


        try {
            BufferedReader br = new BufferedReader(new StringReader(args[0].toString()));
            InputSource is = new InputSource(br);

            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();

            myXMLReader.setContentHandler(mXmlVolleyXMLParser);
            myXMLReader.parse(is);

            String msg = mXmlVolleyXMLParser.message;
            String status = mXmlVolleyXMLParser.status;
            String deviceLiveStatus = mXmlVolleyXMLParser.deviceLiveStatus;
            // On success the local mode is flipped, not read from the reply. "0" becomes "1" and
            // any other value, including "", becomes "0", the same rule the click handler used to
            // choose the value it sent.
            if (status.equalsIgnoreCase("1")) {
                ///Yes it is 1
                if (alertMode.equals("0")) {
                    alertMode = "1";
                    text_alert_mode.setText(getString(R.string.alert_mode_on));
                    ic_alert_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert_on));
                } else {
                    alertMode = "0";
                    text_alert_mode.setText(getString(R.string.alert_mode_off));
                    ic_alert_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert_off));
                }
            } else if (msg.equals("Session Expired")) {
                ///No it is  0
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {
                        // Handled the same way as in the live-stream reply: OK opens the login
                        // screen and clears the task.
                        Intent inten = new Intent(mActivity, LoginActivity.class);
                        inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(inten);
                        DialogUtils.dismissDialog();
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });
            } else {
                ///No it is  0
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", dialogButtonClickListener());
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkAvailable() {

    }

    @Override
    public void onNetworkNotAvailable() {
        Logs.showLog(TAG, "onNetworkNotAvailable");
        // Shows the slow-internet message; OK dismisses it, returns to the device list and
        // finishes this activity.
        DialogUtils.showDialog(mActivity, getString(R.string.internet_slow_msg),
                getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {
                        DialogUtils.dismissDialog();
                        startActivity(new Intent(mActivity, DeviceListActivity.class));
                        finish();
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });
    }

    /**
     * Below method is used to handle click listener of dialog buttons.
     */
    private AlertDialogClickListener dialogButtonClickListener() {
        // Default listener for plain error dialogs: OK only dismisses, the negative callback does
        // nothing, and every caller passes an empty negative label.
        return new AlertDialogClickListener() {
            @Override
            public void onClickOfPositive() {
                DialogUtils.dismissDialog();

            }

            @Override
            public void onClickOfNegative() {

            }
        };
    }

    /**
     * Countdown shown in the recording label; onLongClick creates it with 20000 ms and 1000 ms
     * ticks, and a stopping tap cancels it.
     */
    private class RecordCountDown extends CountDownTimer {
        public RecordCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long millis = millisUntilFinished;
            // Shows the seconds within the current minute as two digits: 12400 ms gives 12 - 0 =
            // "12", 7900 ms gives "07", and 65000 ms would give 65 - 60 = "05".
            String hms = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            recording.setText("" + hms);
        }

        @Override
        public void onFinish() {
            // When the countdown runs out, it clears and hides the recording labels, hides the
            // progress ring and shows the button again; enabling the button is left to the stop
            // reply and onAnimationEnd.
            recording.setText("");
            recording_text.setVisibility(View.GONE);
            recording.setVisibility(View.GONE);
            mSnapShotRecord.setVisibility(View.VISIBLE);
            progress_bar.setVisibility(View.GONE);
        }
    }
}
