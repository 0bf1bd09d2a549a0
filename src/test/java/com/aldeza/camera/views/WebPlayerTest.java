package com.aldeza.camera.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.aldeza.camera.AppTest;
import com.aldeza.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;

import standin.camera.CameraStandIn;

public class WebPlayerTest extends AppTest {

    /**
     * Counts the cameras set up in this run. It gives each one a distinct MAC, formatted as two
     * hex digits: for example, the 11th camera ends in ":0B".
     */
    private static int sCameras;
    private CameraStandIn camera;
    private WbViewActivity web;

    /** The camera's web app, loaded as the WebView loads it. */
    @Before
    public void openTheCamerasWebApp() throws Exception {
        camera = new CameraStandIn("Ulo Den", String.format("A4:5E:60:00:30:%02X", ++sCameras), cloud).serve();
        web = open(WbViewActivity.class, new Intent().putExtra("IP", camera.webAddress));
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webview));
        // The title is reported before onPageFinished, as a WebView would report them, so the
        // activity sees a fully loaded page.
        page.getWebChromeClient().onReceivedTitle(web.findViewById(R.id.webview), camera.name);
        page.getWebViewClient().onPageFinished(web.findViewById(R.id.webview), page.getLastLoadedUrl());
    }

    /**
     * The app handles the link itself in shouldOverrideUrlLoading. The activity that this starts
     * is returned as its intent, so the caller can check its target before opening it.
     */
    private Intent follow(String link) {
        WebView view = web.findViewById(R.id.webview);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        return started(web);
    }

    private VlcPlayerActivity player() {
        Intent intent = follow("rtsp://127.0.0.1:8554/live?header=" + camera.key());
        assertEquals(VlcPlayerActivity.class.getName(), intent.getComponent().getClassName());
        VlcPlayerActivity player = open(VlcPlayerActivity.class, intent);
        waitFor("the stream", () -> ShadowLog.getLogsForTag("VlcVideoView").stream()
                .anyMatch(log -> log.msg.equals("startPlay rtsp://127.0.0.1:8554/live")));
        return player;
    }

    private static void press(VlcPlayerActivity player, long millis) {
        View button = player.findViewById(R.id.record_snap_button);
        // A press is only made once the button is enabled and visible, so it is not lost while the
        // stream is still starting.
        waitFor("the button", () -> button.isEnabled() && button.getVisibility() == View.VISIBLE);
        touch(button, millis);
    }

    private String pageScript() {
        // Error scripts reach the page as javascript: URLs, so the last loaded URL is the last
        // script run.
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void thePlayerTakesASnapshotAndRecordsThroughTheCamerasApi() {
        VlcPlayerActivity player = player();
        press(player, 50);
        waitFor("the snapshot", () -> player.getString(R.string.snapshot_saved).equals(ShadowToast.getTextOfLatestToast()));
        // The card starts with two files, photo1 and clip2, so the first snapshot is named
        // snapshot3 (size 2 + 1) and the next is snapshot4.
        assertTrue(camera.media.containsKey("media/snapshot3.jpg"));
        press(player, 50);
        waitFor("a second snapshot", () -> camera.media.containsKey("media/snapshot4.jpg"));
        press(player, 1000);
        waitFor("the recording", () -> camera.recording && player.findViewById(R.id.recording_text).getVisibility() == View.VISIBLE);
        // A clip is only saved when a PUT with running false reaches the camera. The clip
        // therefore appears only if the player stops the recording on its own within these 21
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // The card holds four files by then, so the clip is named clip5.
        waitFor("the saved recording", () -> camera.media.containsKey("media/clip5.mp4"));
    }

    @Test
    public void theCamerasRefusalsGoBackToTheWebApp() {
        // With a full card, the snapshot POST is answered 507, and that error text must reach the
        // page.
        camera.storageFull = true;
        VlcPlayerActivity player = player();
        press(player, 50);
        waitFor("the refusal", player::isFinishing);
        assertEquals("javascript:error_response(\"The camera's card is full\")", pageScript());

        camera.storageFull = false;
        camera.recording = true;
        // The player is opened directly, with the extras the web screen would pass, because the
        // first player has already finished.
        VlcPlayerActivity again = open(VlcPlayerActivity.class, new Intent(web, VlcPlayerActivity.class)
                .putExtra("rtsp_url", "rtsp://127.0.0.1:8554/live").putExtra("headers", camera.key())
                .putExtra("IP_URL", camera.webAddress).putExtra("PROTOCOL_URL", "http://"));
        press(again, 1000);
        waitFor("the refusal", again::isFinishing);
        assertEquals("javascript:error_response(\"The camera is recording already\")", pageScript());
    }

    /** Back goes back in the page's history, a download keeps its name, and a failed part of a loading page leaves it be. */
    @Test
    public void theWebAppKeepsItsPageThroughBackDownloadsAndFailedParts() {
        WebView view = web.findViewById(R.id.webview);
        // Because the page can go back, Back must call goBack and not finish the activity.
        shadowOf(view).setCanGoBack(true);
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(view).getGoBackInvocations());

        shadowOf(view).getDownloadListener().onDownloadStart("http://" + camera.webAddress + "/media/clip2.mp4", "",
                "attachment; filename=\"clip2.mp4\"", "video/mp4", 1000);
        DownloadManager downloads = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(downloads).getRequest(0));
        assertTrue(download.getDestination().getPath().endsWith("/clip2.mp4"));

        // A second screen is opened without onPageFinished, so its page is still loading.
        WbViewActivity loading = open(WbViewActivity.class, new Intent().putExtra("IP", camera.webAddress));
        WebView page = loading.findViewById(R.id.webview);
        // Every method of this proxy answers false, so isForMainFrame is false and the error is
        // for a sub-resource, not the page.
        WebResourceRequest picture = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(page).getWebViewClient().onReceivedError(page, picture, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // No error page may replace the page.
        assertNull(shadowOf(page).getLastLoadData());
    }

    @Test
    public void theViewerPagesThroughTheCamerasPhotosAndVideos() {
        // The two comma-separated names in the link become two pages in the viewer.
        Intent intent = follow("http://" + camera.webAddress + "/media?filesname=media/photo1.jpg,media/clip2.mp4");
        assertEquals(ImageVideoActivity.class.getName(), intent.getComponent().getClassName());
        ImageVideoActivity viewer = open(ImageVideoActivity.class, intent);
        // The pager is the only child of the content view.
        ViewPager pages = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        // The image is set after it has loaded, so its drawable is awaited.
        waitFor("the photo", () -> viewer.findViewById(R.id.img_view) != null
                && ((ImageView) viewer.findViewById(R.id.img_view)).getDrawable() != null);
    }
}
