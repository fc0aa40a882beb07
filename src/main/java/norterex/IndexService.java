package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the state of the repository's index.
 */
public interface IndexService {

    @NotNull
    IndexState getIndexState();
}
