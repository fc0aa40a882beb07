// Kept out of the signed JGit packages, where an unsigned class fails to load. Stand-in for the changed JGit copy's unchecked error for an illegal config value, which the served JGit lacks (it throws IllegalArgumentException there).
package norterex;

public class ConfigIllegalValueException extends IllegalArgumentException {

    public ConfigIllegalValueException(String message) {
        super(message);
    }

    public ConfigIllegalValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
