package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells a compare view what it does after a change has been applied to one of its nodes, e.g. that
 * the focus goes to the editor.
 */
@FunctionalInterface
public interface PostChangeBehaviorSource {

    @NotNull
    PostChangeBehavior getPostChangeBehavior();
}
