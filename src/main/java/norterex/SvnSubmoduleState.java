package norterex;

/**
 * The state of a Subversion external checked out as a submodule.
 */
public enum SvnSubmoduleState {
    /** Its state could not be told. */
    UNKNOWN,
    /** Not cloned yet. */
    NOT_INITIALIZED,
    /** Cloned, but without a HEAD commit. */
    NO_HEAD,
    /** HEAD is the commit the external names. */
    OK,
    /** HEAD is another commit of the same remote. */
    SWITCHED,
    /** The clone's remote differs from the external's URL. */
    URL_MISMATCH
}
