/*
 * Holds one process-wide trust manager factory built from a single CA certificate. initTrustStore
 * must run before getTrustManagers. It reads an X.509 certificate from the stream into an empty
 * in-memory key store and initializes the default trust manager algorithm with that store.
 */
package com.aldeza.camera.utils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class TrustManagerSingleton {

    private static final String TAG = "TrustManagerSingleton";

    private static TrustManagerSingleton ourInstance = new TrustManagerSingleton();

    public static TrustManagerSingleton getInstance() {
        return ourInstance;
    }

    private TrustManagerSingleton() {
    }

    private TrustManagerFactory mTmf = null;


    public void initTrustStore(InputStream inputStream) throws CertificateException, FileNotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException {

        String type = KeyStore.getDefaultType();
        KeyStore trustedKeyStore = KeyStore.getInstance(type);
        // Loading with a null stream and null password creates an empty key store instead of
        // reading one.
        trustedKeyStore.load(null, null);

        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream caInput;
        try {
            caInput = new BufferedInputStream(inputStream);
        } catch (Exception e) {
            Logs.showLog(TAG, "ssl - open root CA failed: " + e.toString());
            throw new IOException("Could not open rootCa file");
        }

        Certificate ca;
        try {
            // generateCertificate reads only the first certificate in the stream. The finally
            // block closes the stream even when parsing fails.
            ca = cf.generateCertificate(caInput);

            Logs.showLog(TAG, "ssl - ca-root DN=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

        trustedKeyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        mTmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Each call replaces the factory, so the certificate loaded last is the one trusted.
        mTmf.init(trustedKeyStore);
    }

    public TrustManager[] getTrustManagers() {
        // Throws NullPointerException if initTrustStore has not completed successfully.
        return mTmf.getTrustManagers();
    }


}
