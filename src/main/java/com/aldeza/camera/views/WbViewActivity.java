/*
 * Hosts a WebView that loads a web app from the host named by the launching intent's "IP" extra.
 * It uses HTTPS when that value contains a colon and plain HTTP otherwise. init seeds the shared
 * trust store and reads the extras, then openWeb installs the WebView clients and starts loading.
 * On the HTTPS path a background task pings the server first and loads only on success; on the
 * HTTP path loading starts at once or after LOAD_DELAY milliseconds. The flags mLoaded,
 * mLoadingError, mRetryLoading and mReceivedWebPageTitle are shared by onReceivedError,
 * onReceivedTitle and onPageFinished to decide when to hide progress and hand the WebView to
 * WebViewSinglton. Every navigation the page attempts is routed to handleUri instead.
 */
package com.aldeza.camera.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.aldeza.camera.R;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.RemoteUloPreferences;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.utils.DialogType;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.utils.MyCustomDialog;
import com.aldeza.camera.utils.TrustManagerSingleton;
import com.aldeza.camera.utils.WebViewSinglton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * Implements DialogListener so that the alert raised by presentAlert reports its button press back
 * through singleButtonClicked.
 */
public class WbViewActivity extends BaseActivity implements MyCustomDialog.DialogListener {

    private static final String TAG = "WbViewActivity";
    /**
     * Host, optionally with a port, taken from the "IP" extra. The extra is required, because
     * openWeb calls contains on it.
     */
    private String IP_URL;
    private String PROTOCOL_URL;
    /**
     * Defaults to -1 when the extra is absent; any value of zero or below means no delay. Only the
     * HTTP path uses it.
     */
    private int LOAD_DELAY;
    private WebView mWebView;
    /**
     * Static and public, so it outlives this activity. This class only ever sets it to true, so
     * once one RTSP link has started the player, handleUri launches no further player from here.
     */
    public static boolean NEED_TO_LAUNCH = false;
    private boolean mLoaded = false;
    private boolean mLoadingError = false;
    private boolean mRetryLoading = false;
    private boolean mReceivedWebPageTitle = false;
    /**
     * Remaining automatic retries for retryable main-frame errors; each retry decrements it. Once
     * it reaches zero, onPageFinished releases the page even without a title, so four failures
     * lead to the error path.
     */
    private int mRetryLoadingCounterAfterError = 4;

    @Override
    int getLayoutView() {
        return R.layout.web_activity_main;
    }

    @Override
    public void onNextClick(View view) {

    }

    @Override
    void init() {
        // Drops any live Bluetooth connection before the web app takes over.
        if (BluetoothFragment.getInstance().getConnectionStatus()) {
            BluetoothFragment.getInstance().disconnectDevice();
        }

        // Loads the bundled rootCA.pem into the singleton whose trust managers are later used by
        // onReceivedSslError and pingURL. A failure is only logged, and those checks then use
        // whatever trust managers the singleton returns.
        try {
            TrustManagerSingleton.getInstance().initTrustStore(getResources().getAssets().open("rootCA.pem"));
        } catch (Exception e) {
            Logs.showLog(TAG, "ssl - init trust store failed failed: " + e.toString());
        }

        Intent intent = getIntent();
        IP_URL = intent.getStringExtra("IP");
        LOAD_DELAY = intent.getIntExtra("LOAD_DELAY", -1);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        openWeb();
    }

    void openWeb() {
        // The progress indicator stays up until onPageFinished, onReceivedTitle on an error page
        // or reload hides it.
        showProgressNotAnimated();
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes UloInterface to page scripts under the name "android"; only its annotated method
        // onData is callable.
        mWebView.addJavascriptInterface(new UloInterface(this), "android");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logs.showLog(TAG, "onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logs.showLog(TAG, "onPageFinished - "
                        + " retryLoading=" + mRetryLoading
                        + "; receivedTitle=" + mReceivedWebPageTitle
                        + "; " + url);
                // When a retry is pending, this finish is consumed without looking at the title.
                // With no error flagged, the page counts as loaded; otherwise only mLoadingError
                // is cleared, so the next load is judged afresh.
                if (mRetryLoading) {
                    mRetryLoading = false;
                    if (!mLoadingError) {
                        mLoaded = true;
                        hideProgress();
                        BluetoothFragment.getInstance().setCheck();
                        WebViewSinglton.getInstance().setWebView(mWebView);
                        Toast.makeText(WbViewActivity.this, getString(R.string.finished_loading), Toast.LENGTH_SHORT).show();
                    } else {
                        mLoadingError = false;
                    }
                } else {
                    // A received title is taken as proof that a page rendered. That includes the
                    // generated error page, which carries its own title, so it is published too
                    // but without the "finished" toast.
                    if (mReceivedWebPageTitle) {
                        mLoaded = true;
                        hideProgress();
                        BluetoothFragment.getInstance().setCheck();
                        WebViewSinglton.getInstance().setWebView(mWebView);
                        if (!mLoadingError) {
                            Toast.makeText(WbViewActivity.this, getString(R.string.finished_loading), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Without a title the page is released only once retries are used up.
                        // mLoaded stays false here, so later main-frame errors still reach
                        // onReceivedError.
                        if (mRetryLoadingCounterAfterError <= 0) {
                            hideProgress();
                            BluetoothFragment.getInstance().setCheck();
                            WebViewSinglton.getInstance().setWebView(mWebView);
                            if (!mLoadingError) {
                                Toast.makeText(WbViewActivity.this, getString(R.string.finished_loading), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logs.showLog(TAG, "shouldOverrideUrlLoading: " + url);
                handleUri(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logs.showLog(TAG, "shouldOverrideUrlLoading: " + request.getUrl().toString());
                handleUri(request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Once the app is loaded, and for any subresource, errors are ignored, so a
                // failing image or script never replaces the app with the error page.
                if (mLoaded || !request.isForMainFrame()) {
                    Logs.showLog(TAG, "onReceivedError - but web app is loaded");
                    return;
                }

                mLoadingError = true;
                // The error's code and description are read only on API 23 and above; older
                // devices go straight to a generic error page with no retry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Logs.showLog(TAG, "onReceivedError: "
                            + error.getDescription()
                            + " + errorCode "
                            + error.getErrorCode()
                            + " + retryConnect " + mRetryLoadingCounterAfterError);
                    // Only unknown, connect and timeout errors are retried, and only while the
                    // counter is positive. Starting from 4, a server that keeps refusing gets four
                    // reloads before the error page is shown.
                    if (!mLoaded && (error.getErrorCode() == ERROR_UNKNOWN || error.getErrorCode() == ERROR_CONNECT || error.getErrorCode() == ERROR_TIMEOUT) && mRetryLoadingCounterAfterError > 0) {
                        int delay;
                        mRetryLoading = true;
                        try {
                            // Stops the failing load before scheduling a fresh one; an exception
                            // here is only logged.
                            view.stopLoading();
                        } catch (Exception e) {
                            Logs.showLog(TAG, "onReceivedError - exception stop loading");
                        }

                        // A timeout waits 2000 ms before reloading, other retryable errors 500 ms.
                        // Four timeouts in a row therefore add 8 s of waiting on top of the
                        // timeouts themselves.
                        if (error.getErrorCode() == ERROR_TIMEOUT) {
                            delay = 2000;
                        } else {
                            delay = 500;
                        }

                        mRetryLoadingCounterAfterError--;
                        Logs.showLog(TAG, "onReceivedError - retry loading in " + delay + "ms");

                        // The reload runs on the main looper and calls loadUrl directly rather
                        // than loadWebApp, so the device-info cookie is not set again.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl(PROTOCOL_URL + IP_URL);
                            }
                        }, delay);
                    } else {
                        // Non-retryable error, or retries exhausted: clears the retry flag and
                        // shows the generated page with the platform's description.
                        mRetryLoading = false;
                        Logs.showLog(TAG, "onReceivedError - no retry");
                        loadErrorWebPage(getString(R.string.failed_to_load_ulo_app), error.getDescription().toString());
                    }
                } else {
                    Logs.showLog(TAG, "onReceivedError");
                    loadErrorWebPage(getString(R.string.failed_to_load_ulo_app), "");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logs.showLog(TAG, "ssl - onReceivedSslError: " + error.toString());
                boolean passVerify = false;
                // Only an untrusted-issuer error is checked further. Any other primary error, such
                // as expiry or a host mismatch, leaves passVerify false and the load is cancelled.
                if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                    SslCertificate cert = error.getCertificate();
                    String subjectDN = cert.getIssuedTo().getDName();
                    Logs.showLog(TAG, "ssl - subjectDN: " + subjectDN);

                    try {
                        // Reads the certificate's X509 form through the private field
                        // mX509Certificate. If the field is missing or the read fails, the outer
                        // catch logs it and passVerify stays false.
                        Field f = cert.getClass().getDeclaredField("mX509Certificate");
                        f.setAccessible(true);
                        X509Certificate x509 = (X509Certificate) f.get(cert);
                        X509Certificate[] chain = new X509Certificate[1];
                        chain[0] = x509;
                        // Builds a one-element chain holding only the server certificate. The
                        // first X509TrustManager that accepts it ends the loop; the others are
                        // tried in turn after a rejection.
                        for (TrustManager trustManager : TrustManagerSingleton.getInstance().getTrustManagers()) {
                            if (trustManager instanceof X509TrustManager) {
                                X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                                try {
                                    x509TrustManager.checkServerTrusted(chain, "generic");
                                    passVerify = true;
                                    break;

                                } catch (Exception ex) {
                                    Logs.showLog(TAG, "ssl - verify trustManager failed: " + ex.toString());
                                    passVerify = false;
                                }
                            }
                        }
                        Logs.showLog(TAG, "ssl - passVerify: " + passVerify);
                    } catch (Exception ex) {
                        Logs.showLog(TAG, "ssl - verify cert fail: " + ex.toString());
                    }
                }
                // Proceeds only after a successful check. Otherwise it cancels and shows an alert
                // whose button, via singleButtonClicked, leads back to ConfigurationScreen.
                if (passVerify) {
                    handler.proceed();
                } else {
                    handler.cancel();
                    presentAlert(R.string.msg_secure_webserver_not_trusted);
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logs.showLog(TAG, "onReceivedTitle: " + title);
                Toast.makeText(WbViewActivity.this, title, Toast.LENGTH_SHORT).show();
                // Marks that a title arrived, which onPageFinished uses to decide the page is
                // ready. If an error is flagged, the error page is showing, so progress is hidden;
                // otherwise it switches to the animated "Loading Ulo..." indicator until the page
                // finishes.
                mReceivedWebPageTitle = true;
                if (mLoadingError) {
                    hideProgress();
                } else {
                    showProgress("Loading Ulo...");
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks console messages as handled after they have been sent to
                // Logs.
                Logs.showLog(TAG, "onConsoleMessage: " + consoleMessage.message() + "(source:" + consoleMessage.sourceId() + "; line: " + consoleMessage.lineNumber() + ")");
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Enables remote WebView debugging only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Hands page-started downloads to the system DownloadManager, which saves them in
                // the public Downloads folder under a name guessed from the URL, content
                // disposition and MIME type.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), getString(R.string.downloading_file), Toast.LENGTH_LONG).show(); //To notify the Client that the file is being downloaded
            }
        });

        // Resets the loading flags before the first load starts.
        mLoaded = false;
        mLoadingError = false;
        mReceivedWebPageTitle = false;

        // A colon, as in "host:port", selects HTTPS and a server ping before loading; a bare host
        // selects HTTP.
        if (IP_URL.contains(":")) {
            PROTOCOL_URL = "https://";
            wakeupServer();
        } else {
            PROTOCOL_URL = "http://";
            // With the default of -1 the HTTP path loads immediately.
            if (LOAD_DELAY <= 0) {
                Logs.showLog(TAG, "non delayed loading");
                loadWebApp();
            } else {
                Logs.showLog(TAG, "delayed loading = " + LOAD_DELAY);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadWebApp();
                    }
                }, LOAD_DELAY);
            }
        }
    }

    private void loadWebApp() {
        // Creating the CookieSyncManager supports cookie syncing on older platforms. Session
        // cookies are cleared before the device-info cookie is written.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();

        String device_ID = UloPreferences.getInstance(this).getString(Key.DEVICE_ID);
        String device_Token = UloPreferences.getInstance(this).getString(Key.FIRE_BASE_TOKEN);
        String device_name = UloPreferences.getInstance(this).getString(Key.DEVICE_NAME);

        // Cookie text has the form "deviceInfo:<token>,<id>,<name>", using values stored in
        // UloPreferences.
        String data = "deviceInfo:" + device_Token + "," + device_ID + "," + device_name;

        // Scoped to the same URL that is loaded below, so the server receives the cookie with the
        // first request.
        cookieManager.setCookie(PROTOCOL_URL + IP_URL, data);
        cookieSyncManager.sync();

        String cookie = cookieManager.getCookie(PROTOCOL_URL + IP_URL);
        // the cookie carries the device token, so only its presence is logged
        Logs.showLog(TAG, "cookie ------>" + (cookie != null ? "set" : "null"));
        Logs.showLog(TAG, "url ------>" + PROTOCOL_URL + IP_URL);

        mWebView.loadUrl(PROTOCOL_URL + IP_URL);
    }

    /**
     * Builds an inline HTML error page. Its title, taken from the loading_error string, triggers
     * onReceivedTitle, which hides progress and lets onPageFinished publish it. With an empty
     * errorCode only the heading is shown; otherwise the code follows in parentheses. retryConnect
     * is empty, so it adds nothing.
     */
    private void loadErrorWebPage(String errorMessage, String errorCode) {
        String retryConnect = "";
        String errorMsgToDisplay = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<html><head>"
                + "<title>"
                + getString(R.string.loading_error) + "</title>"
                + "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
                + "</head><body style='color:white;'>"
                + "<div><h2 style='word-wrap: break-word;'>";
        if (errorCode.isEmpty())
            errorMsgToDisplay = errorMsgToDisplay + errorMessage + "</h2></div>" + retryConnect
                    + "</body></html>";
        else
            errorMsgToDisplay = errorMsgToDisplay + errorMessage + "</h2></div>"
                    + "<div><h4>(" + errorCode + ")</h4></div>"
                    + retryConnect
                    + "</body></html>";
        mWebView.loadData(errorMsgToDisplay, "text/html; charset=UTF-8", null);
    }

    /**
     * Thirty seconds after the call, if the page is still not marked loaded, hides progress and
     * stops loading. new Handler() binds to the calling thread's looper, so it must be called from
     * a looper thread.
     */
    private void reload() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mLoaded) {
                    mLoaded = false;
                    hideProgress();
                    mWebView.stopLoading();
                }
            }
        }, 30000);

    }

    /**
     * Patterns are tested one after another rather than as alternatives, so one URL can trigger
     * several actions. A URL containing both "filesname=" and "zip", for instance, both opens
     * ImageVideoActivity and starts a download.
     */
    private void handleUri(String uri) {

        if (uri.contains("rtsp")) {
            String decodedData = null;
            try {
                decodedData = URLDecoder.decode(uri, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String[] urlParts = decodedData.split("\\?");

            String header = urlParts[1].substring(7);

            // Only the first RTSP link starts VlcPlayerActivity; later ones are decoded but
            // ignored.
            if (!NEED_TO_LAUNCH) {
                NEED_TO_LAUNCH = true;
                Intent intent = new Intent(getApplicationContext(), VlcPlayerActivity.class);
                intent.putExtra("rtsp_url", urlParts[0]);
                intent.putExtra("headers", header);
                intent.putExtra("IP_URL", IP_URL);
                intent.putExtra("PROTOCOL_URL", PROTOCOL_URL);
                startActivity(intent);
            }
        }

        // Passes the full raw URL to ImageVideoActivity along with the current host and protocol.
        if (uri.contains("filesname=")) {
            Intent i = new Intent(this, ImageVideoActivity.class);
            i.putExtra("img_video", uri);
            i.putExtra("IP_URL", IP_URL);
            i.putExtra("PROTOCOL_URL", PROTOCOL_URL);
            startActivity(i);
        }

        // Calls setCheck and opens ConfigurationScreen; this activity is not finished.
        if (uri.endsWith("discoveryPage")) {
            BluetoothFragment.getInstance().setCheck();
            Intent intent = new Intent(this, ConfigurationScreen.class);
            startActivity(intent);
        }

        if (uri.endsWith("refreshAccessEverywhere")) {
            // refresh Access Everywhere parameters
            Logs.showLog(TAG, "handleUri: refreshAccessEverywhere...");
            updateRemoteUloPreferences();
        }

        if (uri.contains("/newURL")) {
            String val[] = uri.split("/newURL");
            String[] ipArray = val[0].split("//");
            Intent intent = new Intent(this, WbViewActivity.class);
            intent.putExtra("IP", ipArray[1]);
            startActivity(intent);
        }

        // Any URL containing "zip" anywhere is downloaded. Unlike the download listener, no
        // destination is set here, so DownloadManager's default applies.
        if (uri.contains("zip")) {
            Logs.showLog(TAG, "handleUri: zip...");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm.enqueue(request);
            Toast.makeText(getApplicationContext(), getString(R.string.downloading_file), Toast.LENGTH_LONG).show();
        }
    }

    private void updateRemoteUloPreferences() {
        // Runs a page function and stores the callback's result string unchanged.
        // evaluateJavascript delivers the value JSON-encoded, and the null string if the function
        // is absent.
        mWebView.evaluateJavascript("get_access_everywhere_parameters()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String param) {
                Logs.showLog(TAG, "handleUri: refreshAccessEverywhere=" + param);
                RemoteUloPreferences.getInstance().storeRemoteUlo(param);
            }
        });

    }

    /**
     * Always uses https, matching the PROTOCOL_URL chosen for colon hosts. The "0" argument is
     * ignored by doInBackground.
     */
    public void wakeupServer() {
        String url = "https://" + IP_URL;
        Logs.showLog(TAG, "wakeupServer - url=" + url);
        WakeupServerTask mTask = new WakeupServerTask(url);
        mTask.execute("0");
    }

    /**
     * Pings the server off the main thread. onPostExecute, on the main thread, then loads the app
     * or shows the unreachable page.
     */
    public class WakeupServerTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Last response body or error text; it is only stored.
         */
        private String message = null;
        /**
         * Outcome of the most recent ping, returned by doInBackground after all attempts fail.
         */
        private boolean status;
        private String urlString;

        // checks the host name with the platform's verifier; trust is limited to the bundled
        // root CA
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String requested, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(requested, session);
            }
        };

        public WakeupServerTask(String url) {
            urlString = url;
        }

        /**
         * Sends a HEAD request through a TLS context built from the singleton's trust managers. A
         * 200 or 201 reads the body and returns true. Any other code reads the error stream and
         * takes the JSON "error" field. Any exception, including a timeout, a rejected certificate
         * or a body that is not JSON, returns false with the exception text.
         */
        private boolean pingURL(String url, int timeout) {
            try {
                URL _url = new URL(url);
                HttpsURLConnection connection = (HttpsURLConnection) _url.openConnection();

                // The socket factory is set on this connection only, so the bundled trust applies
                // here without changing the process-wide default.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, TrustManagerSingleton.getInstance().getTrustManagers(), null);
                connection.setSSLSocketFactory(sslContext.getSocketFactory());

                connection.setHostnameVerifier(hostnameVerifier);

                // The timeout applies separately to connecting and reading, so one ping can take
                // about twice the given value.
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setRequestMethod("HEAD");
                connection.setDoInput(true);
                connection.setDoOutput(false);

                connection.connect();

                int responseCode = connection.getResponseCode();
                if (responseCode == 201 || responseCode == 200) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(
                                    connection.getInputStream()
                            )
                    );
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    message = sb.toString();
                    if (message != null)
                        status = true;
                } else {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(
                                    connection.getErrorStream()
                            )
                    );
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    message = jsonObject.getString("error");
                    status = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = e.toString();
                status = false;
            }
            return status;
        }

        @Override
        protected Boolean doInBackground(String... param) {
            int i = 0;
            boolean ret = false;
            // Up to five attempts, 100 ms apart. Worst case is roughly 5 × (2 s connect + 2 s
            // read) + 0.4 s ≈ 20.4 s before the unreachable page appears.
            for (i = 0, ret = false; !ret && i < 5; i++) {
                ret = pingURL(urlString, 2000);
                if (!ret) {
                    Logs.showLog(TAG, "wakeupServer - iteration " + (i + 1) + " and ping failed");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        Logs.showLog(TAG, "wakeupServer - sleep exception");
                    }
                } else {
                    Logs.showLog(TAG, "wakeupServer - iteration " + (i + 1) + " and ping succeeded");
                    return true;
                }
            }

            // Reached only after five failures, when status holds false from the last pingURL.
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Logs.showLog(TAG, "wakeupServer - result= " + result);
            if (result) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadWebApp();
                    }
                });
            } else {
                // Flags an error so that onReceivedTitle hides progress once the error page's
                // title arrives.
                mLoadingError = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadErrorWebPage(getString(R.string.ulo_not_reachable), getString(R.string.ulo_not_reachable_explain));
                    }
                });

            }
        }
    }

    /**
     * Shows a single-message alert with id 0 and this activity as listener, so its button is
     * handled in singleButtonClicked.
     */
    private void presentAlert(int stringId) {
        MyCustomDialog myCustomDialog = new MyCustomDialog();
        myCustomDialog.registerContext(WbViewActivity.this);
        myCustomDialog.showAlertDialog(0, "OK", "cancel", DialogType.ALERT, getString(stringId), this);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = WbViewActivity.this.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_layout, null);
        EditText usernameTxt = (EditText) view.findViewById(R.id.username);


        builder.setView(view)

                .setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        hideSoft();

                        dialog.dismiss();
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel the dialog

                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Object exposed to page scripts; onData runs on a WebView background thread and only logs the
     * value.
     */
    private class UloInterface {
        private Context context;

        public UloInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void onData(String value) {
            Logs.showLog(TAG, "Returned Value=" + value);
        }
    }

    /**
     * Steps back through WebView history first. With none left, it finishes via super, drops the
     * Bluetooth connection and opens ConfigurationScreen.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
            BluetoothFragment.getInstance().disconnectDevice();
            Intent intent = new Intent(this, ConfigurationScreen.class);
            startActivity(intent);
        }
    }

    @Override
    public void singleButtonClicked(int flag, DialogInterface dialog) {
        super.singleButtonClicked(flag, dialog);
        BluetoothFragment.getInstance().disconnectDevice();
        Intent intent = new Intent(this, ConfigurationScreen.class);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
