package norterex;

/**
 * Texts of the edition choices on the license page of the setup.
 */
public final class Placement {

    public static final RegisterLabels DEFAULT = new RegisterLabels(
            "Commercial use (evaluation)",
            "Evaluate all features; to continue afterwards a license has to be purchased.",
            "Non-commercial use",
            "Free for non-commercial use, e.g. for open source projects or private use.",
            "Register a purchased license",
            "Provide the license file you have received by email after purchase.");

    private Placement() {
    }
}
