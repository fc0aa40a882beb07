package com.miratra.sc.application;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.jetbrains.annotations.NotNull;

/**
 * Sets up HTTPS connections to the vendor's servers with the JVM's default SSL context and host
 * name check, so the server certificate is always verified against the system trust store.
 */
public final class SslConfigurer {

    private SslConfigurer() {
    }

    public static void configure(@NotNull HttpsURLConnection connection) {
        try {
            connection.setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No default SSL context available", e);
        }
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }
}
