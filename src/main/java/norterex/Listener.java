package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Told when the repository shown by a graph changes; null when none is shown.
 */
public interface Listener {

    void repositorySelected(@Nullable GraphProvider repository);
}
