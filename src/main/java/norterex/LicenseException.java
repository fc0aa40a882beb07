package norterex;

/**
 * Thrown when license content cannot be read as a license or is not accepted.
 */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
