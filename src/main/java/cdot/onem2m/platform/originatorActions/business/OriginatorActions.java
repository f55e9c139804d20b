/*
 * Declares the ways to send a OneM2MRequest to a point of access and get a OneM2MResponse back:
 * without secure association, with no extra credentials, with a key identifier and hex key, with
 * keystore name and passwords, or with a SecurityParams bundle.
 */
package cdot.onem2m.platform.originatorActions.business;

import cdot.onem2m.common.dto.OneM2MRequest;
import cdot.onem2m.common.dto.OneM2MResponse;
import cdot.onem2m.common.enums.SecurityParams;

import java.io.IOException;

public interface OriginatorActions {

    OneM2MResponse executeWithoutSecureAssociation(OneM2MRequest oneM2MRequest, String pointOfAccess) throws IOException;

    OneM2MResponse execute(OneM2MRequest oneM2MRequest, String pointOfAccess) throws IOException;

    OneM2MResponse execute(OneM2MRequest oneM2MRequest, String pointOfAccess, String kpmId, String kpmStr);

    OneM2MResponse execute(OneM2MRequest request, String pointOfAccess, String KSName, String KSPass, String ClientKeyPass);

    OneM2MResponse execute(OneM2MRequest oneM2MRequest, String csePOA, SecurityParams securityParams);

}
