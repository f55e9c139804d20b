/*
 * Pairs each numeric operation code with the HTTP method used to send it; CREATE and NOTIFY both
 * use POST.
 */
package cdot.onem2m.common.enums;

import java.util.Arrays;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** The oneM2M operations, with their codes and HTTP methods. */
@Getter
@AllArgsConstructor
public enum M2MOperation {
    CREATE(1, "POST"), RETRIEVE(2, "GET"), UPDATE(3, "PUT"), DELETE(4, "DELETE"), NOTIFY(5, "POST");

    private final int code;
    private final String httpMethod;

    /**
     * A null or unknown code, such as 7, gives null; the null test stops a null code from being
     * unboxed.
     */
    public static M2MOperation getM2MOperation(Integer code) {
        return Arrays.stream(values()).filter(operation -> code != null && operation.code == code).findFirst().orElse(null);
    }
}
