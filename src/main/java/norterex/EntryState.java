package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A conflicting entry of a repository and what is known about its conflict.
 */
public interface EntryState {

    @NotNull
    FileNode getFileNode();

    @NotNull
    Info getInfo();

    /** How the entry conflicts. */
    interface Info {
        /** Whether the conflict is resolved without looking at the file's content. */
        boolean isSimple();
    }
}
