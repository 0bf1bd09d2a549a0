package com.aldeza.camera;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldeza.camera.manager.MyApplication;
import com.aldeza.camera.utils.ConstantStrings;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.utils.ProgressBarDialogBox;
import com.aldeza.camera.views.BluetoothFragment;
import com.aldeza.camera.views.WbViewActivity;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudStandIn;
import standin.platform.PhoneClock;

/**
 * Runs the app's screens against the cloud stand-in, waiting for its answers as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected static CloudStandIn cloud;
    private static int sAccounts;
    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
    }

    /**
     * The app's clock keeps pace with the real one as it waits, its frames at their times, as on a
     * phone; the phone's media player plays whatever it is given, a second of it.
     */
    @Before
    public void phoneLikeTiming() {
        PhoneClock.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Each test ends once the app has handled what it asked for, so nothing of it reaches the next:
     * its requests answered, its own threads ended and its main thread idle. Then it is a new run of
     * the app: its dialogs, services and the Bluetooth state it keeps in statics go.
     */
    @After
    public void endTheRun() {
        waitFor("the app to handle what it asked for", () -> requestsInFlight() == 0 && !appCodeRunsOffTheMainThread()
                && shadowOf(Looper.getMainLooper()).isIdle());
        DialogUtils.dismissDialog();
        ProgressBarDialogBox.hide();
        sServices.clear();
        ConstantStrings.language_gattCharacterstics = null;
        ConstantStrings.wifiList_gattCharacterstics = null;
        BluetoothFragment.instance = null;
        WbViewActivity.NEED_TO_LAUNCH = false;
    }

    /** The app's Volley requests not yet answered and handled; its queue is counted, none cancelled. */
    private static int requestsInFlight() {
        try {
            Field field = MyApplication.class.getDeclaredField("mRequestQueue");
            field.setAccessible(true);
            RequestQueue queue = (RequestQueue) field.get(MyApplication.getInstance());
            int[] count = {0};
            if (queue != null) {
                queue.cancelAll(request -> ++count[0] < 0);
            }
            return count[0];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a thread other than the main one is in the app's code, as its search or its tasks are. */
    private static boolean appCodeRunsOffTheMainThread() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey() != Thread.currentThread()
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.aldeza.camera.")));
    }

    /** A new account on the stand-in, its e-mail unique in this run. */
    protected static String newAccount(String password) {
        String email = "user" + (++sAccounts) + "." + System.nanoTime() + "@example.com";
        cloud.account(email, password);
        return email;
    }

    /** Waits for the condition while the app's clock runs as the real one does. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        PhoneClock.inStep();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            try {
                PhoneClock.pass(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            runStartedServices();
        }
    }

    /** The message of the app's alert dialog, once one shows. */
    protected static String dialogMessage() {
        TextView[] message = new TextView[1];
        waitFor("a dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return false;
            }
            message[0] = dialog.findViewById(R.id.title);
            if (message[0] == null) {
                message[0] = dialog.findViewById(android.R.id.message);
            }
            return message[0] != null;
        });
        return message[0].getText().toString();
    }

    protected static void tapDialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static android.app.Application application() {
        return RuntimeEnvironment.getApplication();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent());
    }

    protected static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    protected static void tap(Activity activity, int view) {
        activity.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the middle of the view for this long, then lifted; the app's clock moves on a little after. */
    protected static void touch(View view, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        PhoneClock.run(holdMillis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        PhoneClock.run(400);
    }

    protected CloudStandIn.Account account;
    protected CloudStandIn.Camera camera;

    /** A new account with one live camera, "Hall", signed in. */
    protected void signInWithACamera() {
        String email = newAccount("secret1!");
        account = cloud.account(email, "secret1!");
        camera = cloud.register(account.userToken, "Hall", "A4:5E:60:00:00:01");
        signIn(email, "secret1!");
    }

    /** Signs in through the login screen, as a user would, and waits for the camera list to open. */
    protected static void signIn(String email, String password) {
        Activity login = open(com.aldeza.camera.cloudViews.LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        tap(login, R.id.log_in);
        started(login);
    }

    /** Runs the services the app started, as Android does: created once, then each start handed on. */
    protected static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(application()).getNextStartedService()) != null) {
            String type = intent.getComponent().getClassName();
            if (!sServices.containsKey(type)) {
                try {
                    sServices.put(type, Robolectric.buildService(Class.forName(type).asSubclass(Service.class), intent).create());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            sServices.get(type).withIntent(intent).startCommand(0, sServices.size());
        }
    }

    /** On a time zone screen: once the zones are in, picks this one and taps Next. */
    protected static void chooseZone(Activity screen, String zone, int next) {
        EditText field = screen.findViewById(R.id.country_spinner_timezone);
        waitFor("the time zones", () -> field.getText().length() > 0);
        field.setText(zone);
        tap(screen, next);
    }

    /** On a Wi-Fi screen: once the camera's networks are in, picks one, types the password and submits. */
    protected static void chooseWifi(Activity screen, int network, String password) {
        ListView networks = screen.findViewById(R.id.ssid_list);
        waitFor("the camera's Wi-Fi list", () -> networks.getAdapter() != null && networks.getAdapter().getCount() == 2);
        networks.performItemClick(null, network, network);
        type(screen, R.id.input_password, password);
        tap(screen, R.id.btn_submit);
    }

    /** The activity this one started, once it has. */
    protected static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }
}
