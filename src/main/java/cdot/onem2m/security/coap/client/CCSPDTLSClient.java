package cdot.onem2m.security.coap.client;

import cdot.onem2m.common.dto.*;
import java.io.IOException;

/** Not part of this build: exists only so that OriginatorActionsBean compiles. */
public class CCSPDTLSClient {

    /**
     * The identity and key are ignored.
     */
    public CCSPDTLSClient(String pskIdentity, byte[] psk) {
    }

    public OneM2MResponse sendRequest(OneM2MRequest request, String pointOfAccess) throws IOException {
        // This always throws, so any coaps send fails with IOException.
        throw new IOException("CoAPS is not part of this build");
    }
}
