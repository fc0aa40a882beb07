package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A ref node of the branches tree that has child nodes of its own, e.g. the stashes.
 */
public interface StashSourceNode {

    @NotNull
    List getChildren();
}
