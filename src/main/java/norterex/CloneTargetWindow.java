package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Window showing a single repository, into which repositories can be cloned or initialized.
 */
public interface CloneTargetWindow {
    @NotNull
    CloneContext getCloneContext();
}
