package cdot.onem2m.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** oneM2M release versions, as the indicator writes them. */
@Getter
@AllArgsConstructor
public enum M2MReleaseVersion {
    /**
     * This string is what goes into rvi; the test expects "2a".
     */
    RELEASE_2A("2a");

    private final String releaseVersion;
}
