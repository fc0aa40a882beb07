/*
 * Supplies the fixed English strings for the dialog that picks conflicts, unstaged changes or
 * staged changes; only the title varies, taking the label of the item shown.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the dialog that chooses which local changes to show.
 */
final class LocalChangesTexts {

    /**
     * Private, so the class serves only as a holder of static text methods.
     */
    private LocalChangesTexts() {
    }

    @NotNull
    static String title(@NotNull String labelText) {
        // For the label src, the title reads Show Local Changes of src.
        return "Show Local Changes of " + labelText;
    }

    @NotNull
    static String message() {
        return "Which local changes do you want to see?";
    }

    @NotNull
    static String description() {
        return "Conflicts are files which still need to be resolved, unstaged changes are the changes of the working tree not yet added to the index, staged changes are the ones in the index which would be committed.";
    }

    @NotNull
    static String okText() {
        return "Show";
    }

    @NotNull
    static String conflictsLabel() {
        return "Conflicts";
    }

    @NotNull
    static String unstagedLabel() {
        return "Unstaged changes";
    }

    @NotNull
    static String stagedLabel() {
        return "Staged changes";
    }
}
