// Kept out of the signed JGit packages, where an unsigned class fails to load. Stand-in for the changed JGit copy's unchecked argument error, which the served JGit lacks; it lets callers catch it beside IOException.
package norterex;

public class JGitIllegalArgumentException extends IllegalArgumentException {

    public JGitIllegalArgumentException(String message) {
        super(message);
    }

    public JGitIllegalArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
