/*
 * Starts the local CSE once and drives OriginatorActionsBean against it. Plain sends must get 2001
 * with identifier and content echoed, and the bean must fill release version, event category and
 * expiration time into the caller's request. System properties or SecurityParams decide the
 * secured path, and caller-set fields must be kept.
 */
package cdot.onem2m.platform.originatorActions.business;

import cdot.onem2m.common.dto.OneM2MRequest;
import cdot.onem2m.common.enums.SecurityParams;
import java.io.IOException;
import java.util.Map;
import org.junit.jupiter.api.*;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static cse.StandInCse.*;
import static org.junit.jupiter.api.Assertions.*;

/** Sends through OriginatorActionsBean to the stand-in CSE. */
class OriginatorActionsBeanTest {

    static final String HTTP = "http://127.0.0.1:" + HTTP_PORT, PSK = "https://127.0.0.1:" + PSK_PORT;
    final OriginatorActionsBean originator = new OriginatorActionsBean();

    @BeforeAll
    static void startCse() throws Exception {
        start();
    }

    static OneM2MRequest request(int operation) {
        OneM2MRequest request = new OneM2MRequest();
        request.setOperation(operation);
        request.setTo("in-cse");
        request.setFrom("Ctest");
        request.setResourceType(2);
        request.setPrimitiveContent(Map.of("m2m:ae", Map.of("rn", "lamp")));
        return request;
    }

    @ParameterizedTest
    @ValueSource(strings = {HTTP, "mqtt://127.0.0.1:" + MQTT_PORT + "/in-cse"})
    void sendsWithoutSecurity(String pointOfAccess) throws IOException {
        OneM2MRequest request = request(1);
        var response = originator.executeWithoutSecureAssociation(request, pointOfAccess);
        assertEquals(2001, response.getResponseStatusCode());
        // These read the request after the call, so they check what the bean wrote into the
        // caller's object.
        assertEquals(request.getRequestIdentifier(), response.getRequestIdentifier());
        // The echoed JSON comes back as a map, which equals the Map.of content by Map equality.
        assertEquals(request.getPrimitiveContent(), response.getPrimitiveContent());
        assertEquals("2a", request.getReleaseVersionIndicator());
        assertEquals("200", request.getEventCategory());
        assertTrue(request.getRequestExpirationTimestamp().matches("\\d{8}T\\d{6}"));
    }

    @Test
    void systemPreSharedKeyIsNeeded() throws IOException {
        // Without the KPSA properties, the two-argument execute to an https point throws; only
        // KPSA is cleared afterwards, so KPSA_ID stays set.
        assertThrows(IOException.class, () -> originator.execute(request(1), PSK));
        System.setProperty("KPSA", PSK_KEY);
        System.setProperty("KPSA_ID", PSK_IDENTITY);
        assertEquals(2001, originator.execute(request(1), PSK).getResponseStatusCode());
        System.clearProperty("KPSA");
    }

    @Test
    void securityParamsChooseThePath() {
        SecurityParams params = new SecurityParams();
        // Params with neither setting give null. With both set, the certificate port still
        // answers, so certificate settings are expected to win.
        assertNull(originator.execute(request(1), PSK, params));
        assertEquals(2001, originator.execute(request(1), HTTP, null).getResponseStatusCode());
        params.setPskBasedParams(new SecurityParams.PskBasedParams(PSK_IDENTITY, PSK_KEY));
        assertEquals(2001, originator.execute(request(1), PSK, params).getResponseStatusCode());
        params.setCertificateBasedParams(new SecurityParams.CertificateBasedParams(KEYSTORE, KEYSTORE_PASSWORD, KEYSTORE_PASSWORD));
        assertEquals(2001, originator.execute(request(1), "https://127.0.0.1:" + CERTIFICATE_PORT, params).getResponseStatusCode());
        // Replacing the first two hex digits with ff makes the key wrong, so the handshake fails
        // and null comes back.
        assertNull(originator.execute(request(1), PSK, PSK_IDENTITY, "ff" + PSK_KEY.substring(2)));
    }

    @Test
    void requestRules() throws IOException {
        OneM2MRequest retrieve = request(2), delete = request(4);
        // A caller's identifier and release version are kept, a RETRIEVE loses its resource type,
        // and a DELETE loses its content.
        retrieve.setRequestIdentifier("given");
        retrieve.setReleaseVersionIndicator("3");
        assertEquals("given", originator.executeWithoutSecureAssociation(retrieve, HTTP).getRequestIdentifier());
        assertEquals("3", retrieve.getReleaseVersionIndicator());
        assertNull(retrieve.getResourceType());
        originator.executeWithoutSecureAssociation(delete, HTTP);
        assertNull(delete.getPrimitiveContent());
        assertArrayEquals(new byte[]{0x1a, (byte) 0xff}, OriginatorActionsBean.hexStringToByteArray("1aff"));
    }
}
