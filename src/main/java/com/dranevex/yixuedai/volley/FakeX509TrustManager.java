/*
 * Trust manager that hands every client and server certificate check to the platform's default
 * X509 trust manager. That manager is looked up once, on first use, and then reused. If the lookup
 * fails, each check throws CertificateException, while getAcceptedIssuers returns an empty array
 * because it cannot throw.
 */
package com.dranevex.yixuedai.volley;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class FakeX509TrustManager implements X509TrustManager {

    private static final X509Certificate[] EMPTY_CERTIFICATES = new X509Certificate[0];

    private X509TrustManager platformTrustManager;

    /**
     * Synchronized so that concurrent first calls build only one delegate; later calls still take
     * the lock but skip the lookup.
     */
    private synchronized X509TrustManager platformTrustManager() throws CertificateException {
        if (platformTrustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trust store.
                factory.init((KeyStore) null);
                // The first X509 manager the factory lists is used; any others are ignored.
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        platformTrustManager = (X509TrustManager) trustManager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Wrapped so that setup failures surface as the checked exception the check
                // methods already declare.
                throw new CertificateException(e);
            }
            if (platformTrustManager == null) {
                throw new CertificateException("no default X509TrustManager available");
            }
        }
        return platformTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            return EMPTY_CERTIFICATES;
        }
    }

}
