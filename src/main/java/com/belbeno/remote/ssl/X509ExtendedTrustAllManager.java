/*
 * Accepts every certificate chain offered by a client or a server, so an SSL stream can finish a
 * handshake with any peer, including one whose certificate is self-signed.
 */
package com.belbeno.remote.ssl;

import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Trusts every client and server certificate chain, self-signed ones included, and accepts no
 * issuers, so an SSL stream can talk to any server.
 */
public class X509ExtendedTrustAllManager extends X509ExtendedTrustManager
{
    /**
     * Returning without throwing CertificateException is what accepts a chain; every check method
     * below does the same.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    {}

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
    {}

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
    {}

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
    {}

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
    {}

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
    {}

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        // An empty array rather than null, naming no issuer.
        return new X509Certificate[0];
    }
}
