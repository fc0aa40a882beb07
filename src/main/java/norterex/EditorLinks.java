package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes editors depend on a choice: they are enabled only while the choice is selected.
 */
public final class EditorLinks {

    private EditorLinks() {
    }

    @NotNull
    public static EditorLink link(@NotNull Editor editor) {
        return new EditorLink(editor);
    }

    public static void dependsOn(@NotNull ChoiceEditor choice, @NotNull EditorLink[] links) {
        update(choice, links);
        choice.addListener(editor -> update(choice, links));
    }

    private static void update(@NotNull ChoiceEditor choice, @NotNull EditorLink[] links) {
        boolean enabled = choice.isSelected() && choice.isEnabled();
        for (EditorLink link : links) {
            link.apply(enabled);
        }
    }
}
