package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the commits chosen for a cherry-pick before anything is run.
 */
public final class CherryPickValidator {
    private CherryPickValidator() {
    }

    /**
     * Fails with a message for the user when there is nothing to pick.
     */
    public static void validate(@NotNull List commits) throws ValidationException {
        if (commits.isEmpty()) {
            throw new ValidationException("Please select at least one commit to cherry-pick.");
        }
    }
}
