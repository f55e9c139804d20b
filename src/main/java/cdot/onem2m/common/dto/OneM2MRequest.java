/*
 * Holds one request's parameters. Lombok's @Data adds accessors, equals and hashCode, and each
 * @JsonProperty gives the short JSON key, so the MQTT client can publish the object as it is while
 * the HTTP client copies fields into headers, query and body.
 */
package cdot.onem2m.common.dto;

import com.fasterxml.jackson.annotation.*;
import java.util.Map;
import lombok.Data;

/** A oneM2M request primitive; its JSON uses oneM2M's short names and leaves unset fields out. */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OneM2MRequest {
    @JsonProperty("op") private Integer operation;
    /**
     * With no annotation, the JSON key is the field name, "to".
     */
    private String to;
    @JsonProperty("fr") private String from;
    @JsonProperty("rqi") private String requestIdentifier;
    @JsonProperty("ty") private Integer resourceType;
    @JsonProperty("pc") private Object primitiveContent;
    @JsonProperty("ot") private String originatingTimestamp;
    @JsonProperty("rqet") private String requestExpirationTimestamp;
    @JsonProperty("rset") private String resultExpirationTimestamp;
    @JsonProperty("oet") private String operationExecutionTime;
    @JsonProperty("rvi") private String releaseVersionIndicator;
    @JsonProperty("ec") private String eventCategory;
    @JsonProperty("rp") private String resultPersistence;
    @JsonProperty("rcn") private Integer resultContent;
    @JsonProperty("drt") private Integer discoveryResultType;
    @JsonProperty("fc") private Map<String, Object> filterCriteria;
}
