/*
 * Starts, once per JVM, a plain HTTP listener, a client-certificate HTTPS listener, a TLS-PSK
 * HTTPS listener and an embedded MQTT broker with a responder, all on loopback, each socket
 * listener serving one connection at a time. answer checks four fields and echoes identifier and
 * content, storing nothing.
 */
package cse;

import cdot.onem2m.common.dto.*;
import cdot.onem2m.common.enums.M2MOperation;
import cdot.onem2m.protocolBinding.http.RestHttpClient;
import cdot.onem2m.protocolBinding.http.client.RestHttpsCertificateBasedClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.moquette.broker.Server;
import java.io.*;
import java.net.*;
import java.security.SecureRandom;
import java.util.*;
import javax.net.ssl.SSLServerSocket;
import javax.xml.bind.DatatypeConverter;
import org.bouncycastle.tls.*;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;
import org.eclipse.paho.client.mqttv3.*;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/** A stand-in for the CSE, not a real one: it answers on 127.0.0.1 over HTTP, HTTPS and MQTT, keeping no resources. */
public class StandInCse {

    public static final int HTTP_PORT = 18080, PSK_PORT = 18443, CERTIFICATE_PORT = 18444, MQTT_PORT = 18883;
    public static final String PSK_IDENTITY = "stand-in-originator", PSK_KEY = "00112233445566778899aabbccddeeff";
    public static final String KEYSTORE = "stubs/cse/stand-in-cse.p12", KEYSTORE_PASSWORD = "changeit";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static boolean started;

    /** Starts every listener; a second call does nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        listen(new ServerSocket(HTTP_PORT, 50, loopback), null);
        SSLServerSocket certificateServer = (SSLServerSocket) RestHttpsCertificateBasedClient.sslContext(KEYSTORE, KEYSTORE_PASSWORD, KEYSTORE_PASSWORD)
                .getServerSocketFactory().createServerSocket(CERTIFICATE_PORT, 50, loopback);
        certificateServer.setNeedClientAuth(true);
        listen(certificateServer, null);
        listen(new ServerSocket(PSK_PORT, 50, loopback), new TlsPSKIdentityManager() {
            public byte[] getHint() {
                return null;
            }

            // A new copy each time: Bouncy Castle wipes it after the handshake.
            public byte[] getPSK(byte[] identity) {
                return Arrays.equals(identity, PSK_IDENTITY.getBytes()) ? DatatypeConverter.parseHexBinary(PSK_KEY) : null;
            }
        });
        Properties properties = new Properties();
        properties.putAll(Map.of("host", "127.0.0.1", "port", "" + MQTT_PORT, "persistence_enabled", "false", "telemetry_enabled", "false"));
        new Server().startServer(properties);
        MqttClient responder = new MqttClient("tcp://127.0.0.1:" + MQTT_PORT, "stand-in-cse", new MemoryPersistence());
        responder.connect();
        responder.subscribe("/oneM2M/req/+/+/json", (topic, message) -> responder.publish(topic.replace("/req/", "/resp/"),
                new MqttMessage(MAPPER.writeValueAsBytes(answer(MAPPER.readValue(message.getPayload(), OneM2MRequest.class))))));
    }

    /** Serves each connection in turn, inside TLS-PSK when given keys. */
    private static void listen(ServerSocket server, TlsPSKIdentityManager keys) {
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    if (keys == null) {
                        serve(socket.getInputStream(), socket.getOutputStream());
                    } else {
                        TlsServerProtocol protocol = new TlsServerProtocol(socket.getInputStream(), socket.getOutputStream());
                        protocol.accept(new PSKTlsServer(new BcTlsCrypto(new SecureRandom()), keys));
                        serve(protocol.getInputStream(), protocol.getOutputStream());
                        protocol.close();
                    }
                } catch (Exception e) {
                    System.err.println(e);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(InputStream in, OutputStream out) throws IOException {
        RestHttpClient.HttpMessage message = RestHttpClient.readMessage(in);
        Map<String, String> headers = message.headers();
        OneM2MRequest request = new OneM2MRequest();
        request.setFrom(headers.get("x-m2m-origin"));
        request.setRequestIdentifier(headers.get("x-m2m-ri"));
        request.setReleaseVersionIndicator(headers.get("x-m2m-rvi"));
        request.setOperation(switch (message.startLine().split(" ")[0]) {
            case "GET" -> 2;
            case "PUT" -> 3;
            case "DELETE" -> 4;
            default -> headers.getOrDefault("content-type", "").contains("ty=") ? 1 : 5;
        });
        request.setPrimitiveContent(message.body().length == 0 ? null : MAPPER.readValue(message.body(), Object.class));
        OneM2MResponse response = answer(request);
        // The HTTP status is the code's first digit times 100, so 2001 gives 200, where a oneM2M
        // CSE sends 201 Created for it.
        RestHttpClient.writeMessage(out, "HTTP/1.1 " + response.getResponseStatusCode() / 1000 * 100 + " oneM2M", MAPPER.writeValueAsBytes(response.getPrimitiveContent()),
                "X-M2M-RSC", response.getResponseStatusCode(), "X-M2M-RI", response.getRequestIdentifier());
    }

    /** 4000 without originator, request identifier, release version or known operation, else its success code; echoes rqi and content. */
    static OneM2MResponse answer(OneM2MRequest request) {
        M2MOperation operation = M2MOperation.getM2MOperation(request.getOperation());
        OneM2MResponse response = new OneM2MResponse();
        response.setResponseStatusCode(request.getFrom() == null || request.getRequestIdentifier() == null || request.getReleaseVersionIndicator() == null
                || operation == null ? 4000 : new int[]{2001, 2000, 2004, 2002, 2000}[operation.ordinal()]);
        response.setRequestIdentifier(request.getRequestIdentifier());
        // The content is echoed, where a CSE answers a CREATE with the resource it made.
        response.setPrimitiveContent(request.getPrimitiveContent());
        return response;
    }
}
