/*
 * Holds a send's certificate settings, its pre-shared key settings, or neither. The example and
 * test fill certificate settings with a keystore path and password, and key settings with an
 * identity and a hex key string.
 */
package cdot.onem2m.common.enums;

import lombok.AllArgsConstructor;
import lombok.Data;

/** A send's client certificate or pre-shared key settings. */
@Data
public class SecurityParams {
    private CertificateBasedParams certificateBasedParams;
    private PskBasedParams pskBasedParams;

    @Data
    @AllArgsConstructor
    public static class CertificateBasedParams {
        private String ksName;
        private String ksPass;
        private String clientKeyPass;
    }

    @Data
    @AllArgsConstructor
    public static class PskBasedParams {
        private String kpmID;
        private String kpmStr;
    }
}
