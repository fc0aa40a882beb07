package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The context menu entries of a text editor: undo, redo, the clipboard operations and select all.
 */
final class EditorMenuActions implements EditorContextMenu.Entries {

    private final TextEditorBase editor;

    EditorMenuActions(@NotNull TextEditorBase editor) {
        this.editor = editor;
    }

    /**
     * Adds the entries to the menu, enabled as far as the editor's state allows.
     */
    public void fillMenu(@NotNull Menu menu, @Nullable Point location) {
        final boolean editable = editor.isEditable() && editor.isEnabled()
                                 && editor.getSelectionUnit() == SelectionUnit.CHARACTERS;
        final boolean hasSelection = !editor.getSelectedText().isEmpty();

        add(menu, "Undo", editable && editor.canStepBack(), editor::stepBack);
        add(menu, "Redo", editable && editor.canStepForward(), editor::stepForward);
        new MenuItem(menu, SWT.SEPARATOR);
        add(menu, "Cut", editable && hasSelection, editor::cut);
        add(menu, "Copy", hasSelection, editor::copy);
        add(menu, "Paste", editable, editor::paste);
        new MenuItem(menu, SWT.SEPARATOR);
        add(menu, "Select All", editor.getCharCount() > 0, () -> editor.setSelectionRange(0, editor.getCharCount()));
    }

    /**
     * Removes the entries again once the menu is hidden, so the next opening shows fresh states.
     */
    public void onHide(@NotNull Menu menu) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
    }

    private static void add(@NotNull Menu menu, @NotNull String text, boolean enabled, @NotNull Runnable action) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(enabled);
        item.addListener(SWT.Selection, e -> action.run());
    }
}
