package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A window's pane that shows a file's lines in a text editor, e.g. the blame of a file.
 */
abstract class TextViewerPane {
    @NotNull
    final Shell shell;

    protected TextViewerPane(@NotNull Shell shell) {
        this.shell = shell;
    }

    /** The editor showing the lines; its items are the {@link LineInfo} of each line. */
    @NotNull
    abstract TextEditorBase getTextEditor();
}
