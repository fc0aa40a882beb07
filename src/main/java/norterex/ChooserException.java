package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The commit chooser cannot accept its current state.
 */
public class ChooserException extends ValidationException {

    public ChooserException(@Nullable String message) {
        super(message);
    }
}
