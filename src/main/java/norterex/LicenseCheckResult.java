package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Outcome of checking a license file, or the kind of license a setup step starts from.
 */
public enum LicenseCheckResult {
    VALID("valid"),
    EVALUATION("evaluation"),
    NON_COMMERCIAL("non-commercial"),
    EXPIRED("expired"),
    EVALUATION_EXPIRED("evaluation expired"),
    UPDATES_EXPIRED("free updates expired"),
    INVALID("invalid"),
    MISSING("missing"),
    SETUP_REQUIRED("setup required"),
    LICENSED("licensed"),
    UNLICENSED("unlicensed"),
    UNKNOWN("unknown"),
    NONE("none");

    /**
     * The same result as UPDATES_EXPIRED.
     */
    public static final LicenseCheckResult FREE_UPDATES_EXPIRED = UPDATES_EXPIRED;

    private final String label;

    LicenseCheckResult(@NotNull String label) {
        this.label = label;
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    /**
     * True for a license that may be used: a valid commercial license, a running evaluation or a
     * non-commercial license.
     */
    public boolean isValid() {
        return this == VALID || this == EVALUATION || this == NON_COMMERCIAL;
    }

    /**
     * Whether a license file with this result is taken over as it is.
     */
    public boolean isAccepted() {
        return isValid();
    }
}
