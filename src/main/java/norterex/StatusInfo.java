package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state of an SVN submodule as a status scan found it.
 */
public interface StatusInfo {

    @NotNull
    SvnSubmoduleState getKind();

    /** Whether the submodule is set to be ignored, so that scans leave it out. */
    boolean isIgnored();
}
