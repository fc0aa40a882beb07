package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A diff could not be computed, e.g. because its hunks do not fit the texts.
 */
public class DiffException extends Exception {

    public DiffException(@Nullable String message) {
        super(message);
    }
}
