/*
 * Sends oneM2M requests out of the platform to a point of access and returns the response. Every
 * send path first runs populateRequest, which fills in the identifier, timestamps and release
 * version and clears fields the operation does not use. The scheme prefix of the point of access
 * picks the transport: plain HTTP, CoAP or MQTT; HTTPS or CoAPS with a pre-shared key; or HTTPS
 * with a client certificate. Keys come either from the KPSA and KPSA_ID system properties or from
 * the caller. The SecurityParams overload routes to one of the other send methods. Each call
 * builds its own client, so no connection state is kept between calls.
 */
package cdot.onem2m.platform.originatorActions.business;

import cdot.onem2m.common.dto.OneM2MRequest;
import cdot.onem2m.common.dto.OneM2MResponse;
import cdot.onem2m.common.enums.M2MOperation;
import cdot.onem2m.common.enums.M2MReleaseVersion;
import cdot.onem2m.common.enums.ProtocolType;
import cdot.onem2m.common.enums.SecurityParams;
import cdot.onem2m.protocolBinding.coap.client.OneM2MCoapClient;
import cdot.onem2m.protocolBinding.http.RestHttpClient;
import cdot.onem2m.protocolBinding.http.client.RestHttpsCertificateBasedClient;
import cdot.onem2m.protocolBinding.http.client.RestHttpsPSKClient;
import cdot.onem2m.protocolBinding.mqtt.client.OneM2MMqttClient;
import cdot.onem2m.security.coap.client.CCSPDTLSClient;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 * This class send out the request from the platform
 */

public class OriginatorActionsBean implements OriginatorActions {

    static Logger logger = LogManager.getLogger(OriginatorActionsBean.class.getName());

    /**
     * Execute without secure association
     *
     * @param oneM2MRequest oneM2M request
     * @param pointOfAccess access point
     * @return response of the originator
     * @throws IOException exception
     */
    @Override
    public OneM2MResponse executeWithoutSecureAssociation(OneM2MRequest oneM2MRequest, String pointOfAccess) throws IOException {

        // Tags this thread's log lines with the request identifier; the finally block removes it
        // so a reused thread does not carry it into later requests.
        ThreadContext.put("id", oneM2MRequest.getRequestIdentifier());
        logger.info("Request identifier: " + oneM2MRequest.getRequestIdentifier());

        // Protocol Type
        String type = pointOfAccess.substring(0, 4);

        // Populate Request
        populateRequest(oneM2MRequest);

        OneM2MResponse oneM2MResponse = null;

        ProtocolType protocolType = ProtocolType.find(type);

        try {
            // Only HTTP, CoAP and MQTT are sent here; any other found type matches no case and the
            // method returns null.
            switch (protocolType) {
                case HTTP:

                    RestHttpClient restClient = new RestHttpClient();
                    oneM2MResponse = restClient.sendRequest(oneM2MRequest, pointOfAccess);
                    break;

                case COAP: {
                    OneM2MCoapClient oneM2MCoapClient = new OneM2MCoapClient();
                    oneM2MResponse = oneM2MCoapClient.sendRequest(oneM2MRequest, pointOfAccess);
                    break;
                }

                case MQTT:
                    OneM2MMqttClient mqttAEClient = new OneM2MMqttClient();
                    oneM2MResponse = mqttAEClient.sendRequest(oneM2MRequest, pointOfAccess);
                    break;

            }
        } finally {
            ThreadContext.remove("id");
        }
        return oneM2MResponse;
    }

    @Override
    public OneM2MResponse execute(OneM2MRequest oneM2MRequest, String pointOfAccess) throws IOException {

        ThreadContext.put("id", oneM2MRequest.getRequestIdentifier());
        logger.info("Request identifier: " + oneM2MRequest.getRequestIdentifier());

        String type = pointOfAccess.substring(0, 5);
        populateRequest(oneM2MRequest);

        OneM2MResponse oneM2MResponse = null;

        // The pre-shared key and its identifier are read from JVM system properties, so they must
        // be set before this overload is called.
        String kpsa = System.getProperty("KPSA");
        String kpsaId = System.getProperty("KPSA_ID");

        if (kpsa != null && kpsaId != null) {

            // KPSA holds the key as hex text; for example "0a1B" decodes to the two bytes 0x0A and
            // 0x1B.
            byte[] kpsaByteArr = DatatypeConverter.parseHexBinary(kpsa);

            ProtocolType protocolType = ProtocolType.find(type);

            // Only HTTPS and CoAPS are handled; any other scheme sends nothing and returns null.
            switch (protocolType) {

                case HTTPS:
                    logger.info("Inside execute(). Forward using System Security Credentials.");
                    RestHttpsPSKClient pskClient = new RestHttpsPSKClient();
                    logger.info("*** Sending HTTP Request over SSL PSK ***");
                    oneM2MResponse = pskClient.sendRequest(oneM2MRequest, pointOfAccess, kpsaId, kpsaByteArr);
                    break;

                case COAPS: {

                    CCSPDTLSClient ccspdtlsClient = new CCSPDTLSClient(kpsaId, kpsaByteArr);
                    System.out.println(" Request sending from here ");
                    oneM2MResponse = ccspdtlsClient.sendRequest(oneM2MRequest, pointOfAccess);
                    System.out.println("print oneM2MResponse " + oneM2MResponse);
                    break;
                }
            }

            ThreadContext.remove("id");
            return oneM2MResponse;

        }
        // Reached only when KPSA or KPSA_ID is missing; the id is cleared and an IOException is
        // thrown instead of sending the request unsecured.
        logger.info("ERROR: COULD NOT RETRIEVE SECURITY CREDENTIALS INFORMATION." +
                " PLEASE VERIFY THAT THE CREDENTIALS ARE SET CORRECTLY BEFORE SENDING REQUEST.");
        ThreadContext.remove("id");
        throw new IOException("Security Credentials Not Set Correctly.");
    }

    /**
     * Executes the originator request using a pre-shared key
     *
     * @param oneM2MRequest oneM2M request
     * @param pointOfAccess access point
     * @param kpmId key identifier
     * @param kpmStr key as hex string
     * @return response of the originator
     */
    @Override
    public OneM2MResponse execute(OneM2MRequest oneM2MRequest, String pointOfAccess, String kpmId, String kpmStr) {

        OneM2MResponse oneM2MResponse = null;

        populateRequest(oneM2MRequest);

        String type = pointOfAccess.substring(0, 5);

        ProtocolType protocolType = ProtocolType.find(type);
        // The caller passes the key as hex text; it is decoded the same way as KPSA in the
        // two-argument overload.
        byte[] kpm = DatatypeConverter.parseHexBinary(kpmStr);

        switch (protocolType) {
            case HTTPS:
                RestHttpsPSKClient pskClient = new RestHttpsPSKClient();
                logger.info("*** Sending HTTP Request over SSL PSK ***");
                oneM2MResponse = pskClient.sendRequest(oneM2MRequest, pointOfAccess, kpmId, kpm);
                break;

            case COAPS:
                CCSPDTLSClient ccspdtlsClient = new CCSPDTLSClient(kpmId, kpm);
                // An IOException from the DTLS send is printed and swallowed, so the caller gets
                // null rather than an exception.
                try {
                    oneM2MResponse = ccspdtlsClient.sendRequest(oneM2MRequest, pointOfAccess);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
        return oneM2MResponse;
    }

    @Override
    public OneM2MResponse execute(OneM2MRequest oneM2MRequest, String pointOfAccess, String KSName, String KSPass, String ClientKeyPass) {
        populateRequest(oneM2MRequest);
        // No scheme check is made here: the request always goes through the certificate-based
        // HTTPS client, using the keystore name and passwords given.
        RestHttpsCertificateBasedClient certificateBasedClient = new RestHttpsCertificateBasedClient();
        logger.info("*** Sending HTTP Request over Certificate Based TLS ***");
        OneM2MResponse oneM2MResponse = certificateBasedClient.sendRequest(oneM2MRequest, pointOfAccess, KSName, KSPass, ClientKeyPass);

        return oneM2MResponse;
    }

    /**
     * Turns each pair of hex characters into one byte, high digit first; for example "7F" gives (7
     * << 4) + 15 = 127. The input must have an even length, because each step reads the character
     * at i + 1.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Populate the request
     *
     * @param oneM2MRequest oneM2M request
     */
    private void populateRequest(OneM2MRequest oneM2MRequest) {

        // A new UUID is made on every call but is used only when the request has no identifier
        // yet, so an identifier set by the caller is kept.
        UUID resourceID = UUID.randomUUID();
        if (oneM2MRequest.getRequestIdentifier() == null) {
            oneM2MRequest.setRequestIdentifier(String.valueOf(resourceID));
        }

        // The timestamps use a compact local-time form with a literal T. The 300000 ms duration is
        // five minutes, so a request stamped 103000 gets expiration and execution times of 103500.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        Long duration = 300000L;


        Timestamp originatingTimestamp = new Timestamp(new Date().getTime());

        Timestamp resultExpirationTimestamp = new Timestamp(originatingTimestamp.getTime() + duration);
        Timestamp requestExpirationTimestamp = new Timestamp(originatingTimestamp.getTime() + duration);
        Timestamp operationExecutionTimestamp = new Timestamp(originatingTimestamp.getTime() + duration);

        // All four timestamps are overwritten on every call, even if the caller had already set
        // them.
        oneM2MRequest.setOriginatingTimestamp(simpleDateFormat.format(originatingTimestamp));

        oneM2MRequest.setResultExpirationTimestamp(simpleDateFormat.format(resultExpirationTimestamp));

        oneM2MRequest.setRequestExpirationTimestamp(simpleDateFormat.format(requestExpirationTimestamp));

        oneM2MRequest.setOperationExecutionTime(simpleDateFormat.format(operationExecutionTimestamp));

        // A release version set by the caller is kept; only a missing one defaults to RELEASE_2A.
        if (oneM2MRequest.getReleaseVersionIndicator() == null) {
            oneM2MRequest.setReleaseVersionIndicator(M2MReleaseVersion.RELEASE_2A.getReleaseVersion());
        }

        oneM2MRequest.setEventCategory("200");
        // Clears the fields that do not apply to each operation. For example, a DELETE loses its
        // resource type, content and discovery result type, while a CREATE keeps everything.
        M2MOperation m2mOperation = M2MOperation.getM2MOperation(oneM2MRequest.getOperation());
        if (m2mOperation != null) {

            switch (m2mOperation) {
                case CREATE:
                    break;
                case RETRIEVE:
                    oneM2MRequest.setResourceType(null);
                    break;
                case UPDATE:
                    oneM2MRequest.setResourceType(null);
                    oneM2MRequest.setDiscoveryResultType(null);
                    break;
                case DELETE:
                    oneM2MRequest.setResourceType(null);
                    oneM2MRequest.setPrimitiveContent(null);
                    oneM2MRequest.setDiscoveryResultType(null);
                    break;
                case NOTIFY:
                    oneM2MRequest.setResourceType(null);
                    oneM2MRequest.setResultPersistence(null);
                    oneM2MRequest.setResultContent(null);
                    oneM2MRequest.setFilterCriteria(null);
                    oneM2MRequest.setDiscoveryResultType(null);
                    break;
                default:
                    logger.info("");
                    break;
            }
        }


    }

    @Override
    public OneM2MResponse execute(OneM2MRequest oneM2MRequest, String csePOA, SecurityParams securityParams) {

        OneM2MResponse oneM2MResponse = null;

        try {
            // A null SecurityParams means a plain send chosen by the scheme prefix.
            if (securityParams == null) {
                oneM2MResponse = executeWithoutSecureAssociation(oneM2MRequest, csePOA);
            } else if (securityParams.getCertificateBasedParams() != null) {
                oneM2MResponse = execute(oneM2MRequest, csePOA, securityParams.getCertificateBasedParams().getKsName(), securityParams.getCertificateBasedParams().getKsPass(), securityParams.getCertificateBasedParams().getClientKeyPass());
            } else if (securityParams.getPskBasedParams() != null) {
                oneM2MResponse = execute(oneM2MRequest, csePOA, securityParams.getPskBasedParams().getKpmID(), securityParams.getPskBasedParams().getKpmStr());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return oneM2MResponse;
    }

}
