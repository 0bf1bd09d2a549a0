/*
 * The start: builds nothing itself, but runs the app the way Android does, under Robolectric. It
 * starts the stand-ins in stubs/, points the app's settings at them, launches the manifest's
 * launcher activity and prints what the screen shows, with a picture of it under target/screens/.
 * With -Dsteps=FILE it then plays the user's steps, one a line, printing the screen after each:
 *   tap ID [right] | longpress ID | type ID TEXT | row ID N | pull ID | back | wait MS | picture
 *   | swipe ID (right to left) | link URL (a link of the web page) | turn (the user turns the new camera over)
 *   | rotate (the user turns the phone on its side, or back upright)
 *   | push IP TEXT, token TEXT (the message service delivers) | notification (tap the newest)
 * where TEXT "code:EMAIL" is the one-time code the cloud stand-in mailed to EMAIL.
 * The app's log goes to target/app-log.txt. It is run through Maven (see the README) and is not
 * one of the tests.
 */
package com.aldeza.camera.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.provider.Settings;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.aldeza.camera.services.MyFirebaseMessagingService;
import com.aldeza.camera.utils.TrustManagerSingleton;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import standin.cloud.CloudStandIn;
import standin.platform.PhoneClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int pictures;
    private String lastToast;

    @Test
    public void start() throws Exception {
        new File("target").mkdirs();
        ShadowLog.stream = new PrintStream(new FileOutputStream("target/app-log.txt"), true);
        Stands.start();
        // the app's clock keeps pace with the real one, and its frames come at their times
        PhoneClock.start();
        // the phone's media player plays whatever it is given: a second of it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        settle(2000);
        show("start");
        String steps = System.getProperty("steps", "");
        List<String> lines = steps.isEmpty() ? Collections.<String>emptyList() : Files.readAllLines(Paths.get(steps));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("\n>> " + line);
            step(line.split("\\s+", 3));
            show(line);
        }
    }

    private void step(String[] w) throws Exception {
        switch (w[0]) {
            case "tap":
            case "longpress":
                View view = find(w[1]);
                // "tap ID right" touches the right end of the view, where a field's arrow is
                float x = w.length > 2 && w[2].equals("right") ? view.getWidth() - 10 : view.getWidth() / 2f;
                PhoneClock.pass(0);
                touch(view, MotionEvent.ACTION_DOWN, x);
                // the finger's hold on the app's clock, which then waits for the real one
                PhoneClock.run(w[0].equals("tap") ? 50 : 1000);
                touch(view, MotionEvent.ACTION_UP, x);
                break;
            case "type":
                EditText field = (EditText) find(w[1]);
                field.requestFocus();
                String text = w.length > 2 ? w[2] : "";
                // "code:EMAIL" is the one-time code the cloud stand-in mailed to EMAIL, as the user reads it
                field.setText(text.startsWith("code:") ? CloudStandIn.start().oneTimeCode(text.substring(5)) : text);
                break;
            case "row":
                AdapterView<?> list = (AdapterView<?>) find(w[1]);
                int row = Integer.parseInt(w[2]);
                if (row >= list.getCount()) {
                    throw new IllegalArgumentException("no row " + row + " in " + w[1]);
                }
                list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
                break;
            case "pull":
                // the pull gesture ends in the layout's refresh listener
                View pulled = find(w[1]);
                java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(pulled)).onRefresh();
                break;
            case "back":
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "swipe":
                // a finger drawn from right to left across the view, as to the next page
                View swiped = find(w[1]);
                long down = SystemClock.uptimeMillis();
                float y = swiped.getHeight() / 2f;
                swiped.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, swiped.getWidth() * 0.9f, y, 0));
                for (int i = 1; i <= 10; i++) {
                    PhoneClock.run(10);
                    swiped.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, swiped.getWidth() * (0.9f - 0.08f * i), y, 0));
                }
                swiped.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, swiped.getWidth() * 0.1f, y, 0));
                break;
            case "push":
                // the message service delivers a push with a notification and the camera's address
                Bundle message = new Bundle();
                message.putString("gcm.n.e", "1");
                message.putString("gcm.n.body", w.length > 2 ? w[2] : "");
                message.putString("IP", w[1]);
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
                break;
            case "token":
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(w[1]);
                break;
            case "notification":
                // the user taps the newest notification
                List<Notification> shown = shadowOf(notifications()).getAllNotifications();
                shown.get(shown.size() - 1).contentIntent.send();
                break;
            case "turn":
                Stands.newCamera.turn();
                break;
            case "rotate":
                phoneOnItsSide = !phoneOnItsSide;
                break;
            case "link":
                WebView page = web();
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, w[1]);
                break;
            case "wait":
                settle(Long.parseLong(w[1]));
                break;
            case "picture":
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + w[0]);
        }
        settle(2000);
    }

    private long mTouchDown;

    /** A finger on the view, as the screen delivers it to the view. */
    private void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchDown = now;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(mTouchDown, now, action, x, view.getHeight() / 2f, 0));
    }

    /**
     * Lets the app run for a while, and on while it shows its progress dialog (as a user waits),
     * its clock keeping pace with the real one so that network threads answer in time. Meanwhile
     * it plays Android's part: it starts activities and services, answers the system's own
     * screens and permission requests as the user would, ends finished activities and hands
     * their results back.
     */
    private void settle(long millis) throws Exception {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() < start + millis || busy() && System.currentTimeMillis() < start + 15000) {
            PhoneClock.pass(20);
            orient();
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            Intent service;
            while ((service = app.getNextStartedService()) != null) {
                startService(service);
            }
            permissions();
            ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
            Intent next = app.getNextStartedActivity();
            if (forResult != null) {
                launch(forResult.intent, forResult.requestCode);
                continue;
            }
            if (next != null) {
                launch(next, -1);
                continue;
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    Object[] request = requests.remove(done);
                    if (request != null) {
                        shadowOf(top()).receiveResult((Intent) request[0], shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    }
                    stack.peek().restart().start().resume().visible();
                }
            }
        }
    }

    /** How the user holds the phone: upright, or on its side after a "rotate" step. */
    private boolean phoneOnItsSide;

    /**
     * Turns the screen when the activity on top asks for the other orientation, as Android does;
     * one that asks for neither follows the phone, as the user holds it.
     */
    private void orient() {
        int asked = top().getRequestedOrientation();
        boolean landscape = ActivityInfo.isFixedOrientationLandscape(asked)
                || !ActivityInfo.isFixedOrientationPortrait(asked) && phoneOnItsSide;
        if (landscape != landscape()) {
            RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
            stack.peek().configurationChange();
            System.out.println("== system: the screen turns to " + (landscape ? "landscape" : "portrait"));
        }
    }

    private static boolean landscape() {
        return RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<ActivityController<? extends Activity>, Object[]> requests = new HashMap<>();
    private ShadowActivity.PermissionsRequest lastPermissions;

    private void startService(Intent intent) throws Exception {
        String type = intent.getComponent().getClassName();
        if (!services.containsKey(type)) {
            services.put(type, Robolectric.buildService(Class.forName(type).asSubclass(Service.class), intent).create());
        }
        services.get(type).withIntent(intent).startCommand(0, services.size());
    }

    /** The user allows what the app asks for. */
    private void permissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request != null && request != lastPermissions) {
            lastPermissions = request;
            System.out.println("== system: the user allows " + String.join(", ", request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        Activity requester = top();
        if (intent.getComponent() == null && intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
            return; // the permission dialog, answered in permissions()
        }
        if (intent.getComponent() != null) {
            open(intent);
            if (requestCode >= 0) {
                requests.put(stack.peek(), new Object[]{intent});
            }
            return;
        }
        // one of the system's own screens: the user does what it asks and comes back
        int result = Activity.RESULT_CANCELED;
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
            shadowOf(((BluetoothManager) requester.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
            result = Activity.RESULT_OK;
        } else if (Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(intent.getAction())) {
            shadowOf((LocationManager) requester.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        }
        System.out.println("== system: " + intent.getAction() + (result == Activity.RESULT_OK ? ", allowed" : ", done"));
        if (requestCode >= 0) {
            shadowOf(requester).receiveResult(intent, result, null);
        }
    }

    private boolean busy() {
        Dialog dialog = dialog();
        return dialog != null && dialog.findViewById(com.aldeza.camera.R.id.gif_file) != null;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
            while (!stack.isEmpty() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                stack.pop().pause().stop().destroy();
            }
        }
        if (!stack.isEmpty() && !top().isFinishing()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** The dialog on the screen: the newest one showing of the activity on top. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && owner == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View find(String name) {
        Dialog dialog = dialog();
        int id = name.matches("\\d+") ? Integer.parseInt(name) : top().getResources().getIdentifier(name, "id", top().getPackageName());
        if (id == 0) {
            id = top().getResources().getIdentifier(name, "id", "android");
        }
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null || !view.isShown()) {
            throw new IllegalArgumentException("no view " + name + " on the screen");
        }
        return view;
    }

    private void show(String title) throws Exception {
        Activity activity = top();
        System.out.println("== screen: " + activity.getClass().getName() + (landscape() ? " (landscape)" : " (portrait)"));
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        browse();
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            if (notified.add(notification)) {
                System.out.println("== notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + ": "
                        + notification.extras.getString(Notification.EXTRA_TEXT) + " (" + notification.extras.getString(Notification.EXTRA_SUB_TEXT) + ")");
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("== toast: " + toast);
        }
        lastToast = toast;
        picture(activity, dialog, title);
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException generated) {
                id = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view instanceof TextView && text.isEmpty() && ((TextView) view).getHint() != null) {
            text = "(" + ((TextView) view).getHint() + ")";
        }
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            text = "page " + (((ViewPager) view).getCurrentItem() + 1) + " of " + ((ViewPager) view).getAdapter().getCount();
        }
        if (view instanceof VideoView) {
            text = "a video";
        }
        if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            text = ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax();
        }
        boolean shown = !id.isEmpty() || !text.isEmpty();
        if (shown) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + (text.isEmpty() ? "" : " \"" + text + "\"")
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), shown ? indent + "  " : indent);
            }
        }
    }

    private String loaded, evaluated;
    private final java.util.Set<Notification> notified = new java.util.HashSet<>();

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private WebView web() {
        View view = top().findViewById(com.aldeza.camera.R.id.webview);
        return view instanceof WebView ? (WebView) view : null;
    }

    /**
     * The WebView's part, which Robolectric does not play: it fetches the page the app loads, tells
     * the app it has loaded with its title, and prints its links for "link" steps; and it answers
     * the page's get_access_everywhere_parameters() from the camera's /access-everywhere, whose
     * text that function returns.
     */
    private void browse() throws Exception {
        WebView page = web();
        if (page == null) {
            return;
        }
        ShadowWebView web = shadowOf(page);
        String url = web.getLastLoadedUrl();
        if (url != null && url.startsWith("javascript:") && !url.equals(evaluated)) {
            evaluated = url;
            System.out.println("== web: the page runs " + url.substring("javascript:".length()));
        } else if (url != null && !url.startsWith("javascript:") && !url.equals(loaded)) {
            loaded = url;
            String html = fetch(url);
            if (html == null) {
                System.out.println("== web: " + url + " does not answer");
            } else {
                Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
                web.getWebViewClient().onPageStarted(page, url, null);
                if (title.find()) {
                    web.getWebChromeClient().onReceivedTitle(page, title.group(1));
                }
                web.getWebViewClient().onPageFinished(page, url);
                System.out.println("== web: " + url + " \"" + (title.find(0) ? title.group(1) : "") + "\"");
                Matcher link = Pattern.compile("<a href=\"(.*?)\">(.*?)</a>").matcher(html);
                while (link.find()) {
                    System.out.println("  link " + link.group(1) + "  (" + link.group(2) + ")");
                }
            }
            settle(500);
        }
        String script = web.getLastEvaluatedJavascript();
        if (script != null && !script.equals(evaluated)) {
            evaluated = script;
            String answer = script.startsWith("get_access_everywhere_parameters") ? fetch(loaded.replaceAll("^(https?://[^/]+).*", "$1") + "/access-everywhere") : null;
            System.out.println("== web: the page runs " + script + " -> " + answer);
            web.getLastEvaluatedJavascriptCallback().onReceiveValue(answer == null ? "null" : "\"" + answer + "\"");
            settle(500);
        }
    }

    /**
     * GETs a page as the WebView does, with the cookies the app set for it; https trusted through
     * the app's own trust store, as its SSL error handler does.
     */
    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection instanceof HttpsURLConnection) {
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(null, TrustManagerSingleton.getInstance().getTrustManagers(), null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(tls.getSocketFactory());
            }
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            connection.setConnectTimeout(3000);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void picture(Activity activity, Dialog dialog, String title) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", pictures++, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getPath());
    }
}
