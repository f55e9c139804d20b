/*
 * Runs the HTTP exchange inside a TLS-PSK session set up by Bouncy Castle's blocking
 * TlsClientProtocol over a plain socket, sending the identity as UTF-8 bytes; any failure is
 * printed and gives null.
 */
package cdot.onem2m.protocolBinding.http.client;

import cdot.onem2m.common.dto.*;
import cdot.onem2m.protocolBinding.http.RestHttpClient;
import java.net.*;
import java.security.SecureRandom;
import org.bouncycastle.tls.*;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Sends a oneM2M request over HTTPS with TLS-PSK through Bouncy Castle; null when that fails. */
public class RestHttpsPSKClient {

    public OneM2MResponse sendRequest(OneM2MRequest request, String pointOfAccess, String pskIdentity, byte[] psk) {
        URI uri = URI.create(pointOfAccess);
        try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
            TlsClientProtocol protocol = new TlsClientProtocol(socket.getInputStream(), socket.getOutputStream());
            protocol.connect(new PSKTlsClient(new BcTlsCrypto(new SecureRandom()), pskIdentity.getBytes(UTF_8), psk));
            // After connect has finished the handshake, the exchange must use the protocol's
            // streams, which encrypt and decrypt, not the socket's.
            return RestHttpClient.exchange(request, uri, protocol.getInputStream(), protocol.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
