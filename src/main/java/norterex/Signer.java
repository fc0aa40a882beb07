package norterex;

/**
 * Signs commits and tags created for the repositories of a root.
 */
public interface Signer {
}
