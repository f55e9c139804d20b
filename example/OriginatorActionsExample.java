/*
 * Starts the local CSE listeners, then sends the same CREATE through OriginatorActionsBean.execute
 * four times: over plain HTTP and MQTT with null security, then over HTTPS with pre-shared key
 * settings and with certificate settings. It prints each point of access beside what execute
 * returns.
 */
import cdot.onem2m.common.dto.OneM2MRequest;
import cdot.onem2m.common.enums.SecurityParams;
import cdot.onem2m.platform.originatorActions.business.OriginatorActionsBean;
import java.util.Map;

import static cse.StandInCse.*;

/** Sends one CREATE over each transport to the stand-in CSE and prints the responses. */
public class OriginatorActionsExample {

    public static void main(String[] args) throws Exception {
        start();
        SecurityParams psk = new SecurityParams(), certificate = new SecurityParams();
        psk.setPskBasedParams(new SecurityParams.PskBasedParams(PSK_IDENTITY, PSK_KEY));
        // The keystore password is passed twice, as both the keystore's password and the client
        // key's password.
        certificate.setCertificateBasedParams(new SecurityParams.CertificateBasedParams(KEYSTORE, KEYSTORE_PASSWORD, KEYSTORE_PASSWORD));
        send("http://127.0.0.1:" + HTTP_PORT, null);
        send("mqtt://127.0.0.1:" + MQTT_PORT + "/in-cse", null);
        send("https://127.0.0.1:" + PSK_PORT, psk);
        send("https://127.0.0.1:" + CERTIFICATE_PORT, certificate);
        System.exit(0); // the broker's threads keep the JVM alive
    }

    /**
     * A new request and a new bean are made for each send, so nothing set on one request is seen
     * by the next.
     */
    static void send(String pointOfAccess, SecurityParams securityParams) {
        OneM2MRequest request = new OneM2MRequest();
        request.setOperation(1);
        request.setTo("in-cse");
        request.setFrom("Cexample");
        request.setResourceType(2);
        request.setPrimitiveContent(Map.of("m2m:ae", Map.of("rn", "lamp")));
        System.out.println(pointOfAccess + " -> " + new OriginatorActionsBean().execute(request, pointOfAccess, securityParams));
    }
}
