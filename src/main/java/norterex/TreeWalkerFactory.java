package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates walkers set up alike, for nested walks.
 */
public interface TreeWalkerFactory {

    @NotNull
    TreeWalker create();
}
