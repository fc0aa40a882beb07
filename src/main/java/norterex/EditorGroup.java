package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Choice editors of which at most one is selected: selecting one clears the others. The first
 * choice of a group starts selected, as the group's default.
 */
public final class EditorGroup {

    private final List<ChoiceEditor> editors = new ArrayList<>();

    void add(@NotNull ChoiceEditor editor) {
        if (editors.isEmpty()) {
            editor.setButtonSelection(true);
        }
        editors.add(editor);
    }

    @Nullable
    public ChoiceEditor getSelected() {
        for (ChoiceEditor editor : editors) {
            if (editor.isSelected()) {
                return editor;
            }
        }
        return null;
    }

    /**
     * Selects the editor and clears the others; each editor whose state changed tells its
     * listeners.
     */
    void select(@NotNull ChoiceEditor selected) {
        List<ChoiceEditor> changed = new ArrayList<>();
        for (ChoiceEditor editor : editors) {
            boolean select = editor == selected;
            if (editor.setButtonSelection(select)) {
                changed.add(editor);
            }
        }
        for (ChoiceEditor editor : changed) {
            editor.fireChanged();
        }
    }
}
