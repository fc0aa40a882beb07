package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Told which repository, and the graph context in it, is selected; both null when nothing is.
 */
public interface ObjectSelection {

    void setSelection(@Nullable RootedRepository repository, @Nullable GraphContext context);
}
