package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Told which items (e.g. settings keys) changed.
 */
public interface SetListener extends ChangeEventListener {

    void setChanged(Set changes);

    @Override
    default void event(@NotNull Set changes) {
        setChanged(changes);
    }
}
