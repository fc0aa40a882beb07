package norterex;

/**
 * Helper class for {@link SubmoduleConfig#load(SubmoduleContext, DirectoryProvider)} method. It
 * stores all the info on a single submodule that needs to be stored. It is
 * then used to build and return a {@link SubmoduleInfo} returned in a
 * {@link SubmoduleConfig}.
 * <p>
 * Flags {@code configured} and {@code active} represent capabilities
 * in the {@code .git/config} that are distinct and separate from the
 * capabilities in the {@code .gitmodules} file.
 * <p>
 * A submodule can be:
 * <ul>
 * <li>configured or not configured and
 * <li>active or not active.
 * </ul>
 */
class SubmoduleDraft {
    /**
     * url comes from .gitmodules and configUrl from the repo config; either may be null.
     */
    String url;
    boolean configured;
    boolean active;
    String configUrl;
    String ignore;
    Boolean modified;
}
