package norterex;

/**
 * Where the passwords of hosting accounts and other logins are kept.
 */
public interface HostingContext {
    /**
     * Whether the passwords are written to disk without encryption.
     */
    boolean isStoredInPlainText();
}
