package norterex;

/**
 * Something that looks up information about users on a remote service and can be switched off for
 * privacy, e.g. the avatar images of commit authors.
 */
public interface FileInfoProvider {
    void setEnabled(boolean enabled);
}
