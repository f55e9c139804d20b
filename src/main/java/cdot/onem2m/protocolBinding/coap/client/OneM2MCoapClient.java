package cdot.onem2m.protocolBinding.coap.client;

import cdot.onem2m.common.dto.*;
import java.io.IOException;

/** Not part of this build: exists only so that OriginatorActionsBean compiles. */
public class OneM2MCoapClient {

    public OneM2MResponse sendRequest(OneM2MRequest request, String pointOfAccess) throws IOException {
        // This always throws, so any coap point of access fails with IOException.
        throw new IOException("CoAP is not part of this build");
    }
}
