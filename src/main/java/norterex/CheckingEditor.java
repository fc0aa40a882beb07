package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the value of an editor it was registered for; a value that cannot be accepted raises a
 * {@link ValidationException} with the message shown to the user.
 */
@FunctionalInterface
public interface CheckingEditor {

    void checkEditor(@NotNull Editor editor) throws ValidationException;
}
