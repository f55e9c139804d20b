/*
 * Opens a TLS socket whose key and trust material both come from one keystore file, makes the
 * handshake check the server's certificate against the host name, and runs RestHttpClient.exchange
 * over it. Any failure, from loading the keystore to reading the reply, is printed and gives null
 * instead of an exception.
 */
package cdot.onem2m.protocolBinding.http.client;

import cdot.onem2m.common.dto.*;
import cdot.onem2m.protocolBinding.http.RestHttpClient;
import java.io.*;
import java.net.*;
import java.security.*;
import javax.net.ssl.*;

/** Sends a oneM2M request over HTTPS with a client certificate; null when that fails. */
public class RestHttpsCertificateBasedClient {

    public OneM2MResponse sendRequest(OneM2MRequest request, String pointOfAccess, String ksName, String ksPass, String clientKeyPass) {
        URI uri = URI.create(pointOfAccess);
        try (SSLSocket socket = (SSLSocket) sslContext(ksName, ksPass, clientKeyPass).getSocketFactory().createSocket(uri.getHost(), uri.getPort())) {
            SSLParameters parameters = socket.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(parameters);
            return RestHttpClient.exchange(request, uri, socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static SSLContext sslContext(String ksName, String ksPass, String clientKeyPass) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(new File(ksName), ksPass.toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
        keyManagers.init(keyStore, clientKeyPass.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        // The same keystore is the trust store, so the server's certificate must chain to an entry
        // in it.
        trustManagers.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }
}
