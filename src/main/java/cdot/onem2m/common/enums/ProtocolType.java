/*
 * Finds a transport by URI scheme, ignoring case, so "HTTPS" gives HTTPS, while an unknown or null
 * scheme gives null.
 */
package cdot.onem2m.common.enums;

import java.util.Arrays;
import lombok.AllArgsConstructor;

/** The transports, by URI scheme. */
@AllArgsConstructor
public enum ProtocolType {
    HTTP("http"), HTTPS("https"), COAP("coap"), COAPS("coaps"), MQTT("mqtt");

    private final String scheme;

    public static ProtocolType find(String scheme) {
        return Arrays.stream(values()).filter(type -> type.scheme.equalsIgnoreCase(scheme)).findFirst().orElse(null);
    }
}
