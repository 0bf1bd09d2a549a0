/*
 * Keeps one Picasso for the whole process, built on the first getInstance(context, https) call.
 * The downloader captures that first call's https flag, and later calls' flags are ignored. While
 * the flag is set, each https connection the downloader opens gets a socket factory from a TLS
 * context initialised with TrustManagerSingleton's trust managers. The no-argument getInstance
 * returns null until the other one has run.
 */
package com.aldeza.camera.utils;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The one Picasso that loads the camera's photos. For a camera on https it trusts the camera's CA
 * from TrustManagerSingleton, as the app's other https calls do.
 */
public class PicassoSingleton {

    private static Picasso sPicasso;

    public static Picasso getInstance(Context context, final boolean https) {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new UrlConnectionDownloader(context) {
                        @Override
                        protected HttpURLConnection openConnection(Uri path) throws IOException {
                            HttpURLConnection connection = super.openConnection(path);
                            if (https && connection instanceof HttpsURLConnection) {
                                try {
                                    SSLContext sslContext = SSLContext.getInstance("TLS");
                                    sslContext.init(null, TrustManagerSingleton.getInstance().getTrustManagers(), null);
                                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
                                } catch (Exception e) {
                                    // A failure to set up TLS becomes an IOException, which
                                    // Picasso reports as a failed load for that image.
                                    throw new IOException(e);
                                }
                            }
                            return connection;
                        }
                    })
                    .build();
        }
        return sPicasso;
    }

    public static Picasso getInstance() {
        return sPicasso;
    }
}
