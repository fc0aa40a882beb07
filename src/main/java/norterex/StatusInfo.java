package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state of an SVN submodule as a status scan found it.
 */
public interface StatusInfo extends SubmoduleHeadInfo {

    @NotNull
    SvnSubmoduleState getKind();

    /** The same state among the states of all submodules. */
    @Override
    @NotNull
    default SubmoduleState getState() {
        return SubmoduleState.valueOf(getKind().name());
    }
}
