// Stand-in for the changed JGit copy's unchecked error for an illegal config value, which the served JGit lacks (it throws IllegalArgumentException there).
package org.eclipse.jgit.lib;

public class ConfigIllegalValueException extends IllegalArgumentException {

    public ConfigIllegalValueException(String message) {
        super(message);
    }

    public ConfigIllegalValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
