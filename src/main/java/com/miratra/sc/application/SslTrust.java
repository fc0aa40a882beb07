/*
 * Replaces the process-wide SSL defaults with a TLS context whose trust manager accepts every
 * certificate chain. It also sets a host name verifier that accepts every host. HTTPS connections
 * and SSL sockets created after the call use these defaults.
 */
package com.miratra.sc.application;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Turns off the checks of SSL certificates and host names for the whole process, for the
 * "http.ssl.noVerify" setting.
 */
final class SslTrust {
    private SslTrust() {
    }

    static void trustAll() {
        // The client and server checks return without throwing, so any chain is accepted; no
        // issuers are listed as accepted.
        final TrustManager[] trustAll = {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustAll, new SecureRandom());
            // Sets both the SSLContext default and the HttpsURLConnection defaults, since
            // connections take their socket factory from the latter.
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        } catch (GeneralSecurityException e) {
            // A missing TLS algorithm or a failed init stops the call with an unchecked exception;
            // the defaults may already be partly replaced.
            throw new IllegalStateException("SSL verification could not be turned off", e);
        }
    }
}
