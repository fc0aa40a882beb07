package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The editor a repository session is opened for.
 */
public interface EditorContext {
    /** How processes for this editor are launched. */
    @NotNull
    DialogParent getLaunchContext();
}
