package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the cherry-pick dialogs and tasks.
 */
public final class Captions {
    private Captions() {
    }

    @NotNull
    public static String title() {
        return "Cherry-Pick";
    }

    @NotNull
    public static String taskName() {
        return "Cherry-Pick";
    }

    /** Label of the button that picks without committing. */
    @NotNull
    public static String yesLabel() {
        return "Cherry-Pick";
    }

    /** Label of the button that picks and commits. */
    @NotNull
    public static String commitLabel() {
        return "Cherry-Pick & Commit";
    }

    /** Label of the append-SHA checkbox. */
    @NotNull
    public static String editorLabel() {
        return "Append source commit SHA to the commit message";
    }

    @NotNull
    public static String dialogTitle() {
        return "Cherry-Pick Commits";
    }

    @NotNull
    public static String dialogSubtitle() {
        return "Select the commits which should be applied to the Working Tree.";
    }

    @NotNull
    public static String missingCommitsMessage() {
        return "Some of the selected commits are not available.";
    }
}
