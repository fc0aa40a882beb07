/*
 * Holds the subtree dialog texts as static methods; the private constructor prevents instances.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the subtree dialogs.
 */
public final class SubtreeMessages {

    private SubtreeMessages() {
    }

    @NotNull
    public static String missingBranch() {
        return "Please enter the subtree branch to update.";
    }
}
