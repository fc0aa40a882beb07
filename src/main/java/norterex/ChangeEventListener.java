package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Told about changed settings; the set holds the keys of the changed settings.
 */
public interface ChangeEventListener {

    void event(@NotNull Set changes);
}
