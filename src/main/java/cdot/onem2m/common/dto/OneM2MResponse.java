/*
 * Carries a reply's status code, request identifier and content; keys it does not know are skipped
 * when Jackson reads an MQTT reply.
 */
package cdot.onem2m.common.dto;

import com.fasterxml.jackson.annotation.*;
import lombok.Data;

/** A oneM2M response primitive. */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class OneM2MResponse {
    @JsonProperty("rsc") private Integer responseStatusCode;
    @JsonProperty("rqi") private String requestIdentifier;
    @JsonProperty("pc") private Object primitiveContent;
}
