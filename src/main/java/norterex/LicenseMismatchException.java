package norterex;

/**
 * Thrown when license content does not belong to any of the expected license sources.
 */
public class LicenseMismatchException extends LicenseException {

    public LicenseMismatchException() {
        super("The license does not match.");
    }
}
