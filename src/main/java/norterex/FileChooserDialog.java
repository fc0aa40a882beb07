/*
 * Builds a path field with proposals and a Browse button that opens the SWT directory or file
 * dialog. Browse starts from the path in the field, or from the initial path when the field is
 * empty or invalid. A chosen path is dropped if the optional filter, built for that path's parent
 * directory, rejects it; otherwise it goes into the field through setPath. When a filter factory
 * is set, setPath also lists the accepted entries of the same directory and offers them as the
 * field's proposals. The getters return the same panel and the same button under several names.
 */
package norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.miratra.common.io.FileRoot;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path field with proposals and a button that opens the system's file or directory chooser.
 * An optional filter decides which chosen paths are taken.
 */
public final class FileChooserDialog {

    /** Shows a path in the field. */
    public interface Formatter {
        @NotNull
        String format(@NotNull Path path);
    }

    @NotNull
    private final FileListPanel pathPanel;
    @NotNull
    private final Button browseButton;
    private final boolean directory;
    @NotNull
    private final String prompt;
    @Nullable
    private final Function<FileRoot, FileFilter> filterFactory;
    @Nullable
    private Path initialPath;

    /**
     * The field is created before the button, so the button follows it in the parent composite's
     * child order and therefore in its layout.
     */
    private FileChooserDialog(@NotNull String label, boolean directory, @NotNull String prompt,
                              @Nullable Function<FileRoot, FileFilter> filterFactory, @NotNull Composite parent) {
        this.directory = directory;
        this.prompt = prompt;
        this.filterFactory = filterFactory;
        this.pathPanel = new FileListPanel(label, parent, true);
        this.browseButton = new Button(parent, SWT.PUSH);
        this.browseButton.setText("Browse...");
        // Each press runs browse, which blocks while the system dialog is open and changes the
        // field only when a path was chosen and accepted.
        this.browseButton.addListener(SWT.Selection, e -> browse());
    }

    /**
     * @param directory whether a directory is chosen, else a file
     * @param prompt    the message of the system chooser
     */
    @NotNull
    public static FileChooserDialog create(@NotNull String label, boolean directory, @NotNull String prompt,
                                           @Nullable DialogParent parent, @NotNull Composite composite) {
        // Without a filter factory, browse takes any chosen path and setPath offers no proposals.
        return new FileChooserDialog(label, directory, prompt, null, composite);
    }

    /** A chooser that takes only paths which the filter made for the path's parent accepts. */
    @NotNull
    public static FileChooserDialog create(@NotNull String label, boolean directory, @NotNull String prompt,
                                           @Nullable DialogParent parent, @NotNull Function<FileRoot, FileFilter> filterFactory,
                                           @NotNull Composite composite) {
        return new FileChooserDialog(label, directory, prompt, filterFactory, composite);
    }

    @NotNull
    public static FileChooserDialog create(@NotNull String label, boolean directory, @NotNull String prompt,
                                           @Nullable Shell shell, @NotNull Composite composite) {
        return new FileChooserDialog(label, directory, prompt, null, composite);
    }

    @NotNull
    public FileListPanel getPanel() {
        return pathPanel;
    }

    @NotNull
    public FileListPanel getEditor() {
        return pathPanel;
    }

    @NotNull
    public FileListPanel getPathEditor() {
        return pathPanel;
    }

    @NotNull
    public Control getTextControl() {
        return pathPanel.getTextControl();
    }

    @NotNull
    public Button getButton() {
        return browseButton;
    }

    @NotNull
    public Button getBrowseButton() {
        return browseButton;
    }

    @NotNull
    public Button getBrowseControl() {
        return browseButton;
    }

    @NotNull
    public Formatter getFormatter() {
        // Each call returns a new lambda that delegates to PathFormatter, so the field text and
        // the proposal items show paths in the same form.
        return path -> PathFormatter.format(path);
    }

    /** The entered path, null when the field is empty or holds no valid path. */
    @Nullable
    public Path getSelectedPath() {
        // Both an empty field (null text) and a text that Paths.get rejects with
        // InvalidPathException give null, so callers never see the exception.
        final String text = pathPanel.getText();
        if (text == null) {
            return null;
        }
        try {
            return Paths.get(text);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    public void setPath(@Nullable Path path) {
        // A null path clears the field. Proposals are refreshed only for a non-null path, so
        // clearing the field leaves the earlier proposals in place.
        pathPanel.setText(path != null ? getFormatter().format(path) : null);
        if (path != null) {
            proposeSiblings(path);
        }
    }

    /** Where the system chooser starts while the field is empty. */
    public void setInitialPath(@Nullable Path path) {
        this.initialPath = path;
    }

    public void addChangeListener(@NotNull EditorListener listener) {
        pathPanel.addListener(listener);
    }

    public void setFocusGroup(@NotNull TabOrderGroup focusGroup) {
        focusGroup.add(pathPanel.getControl());
        focusGroup.add(browseButton);
    }

    public void addTo(@NotNull TabOrderGroup focusGroup) {
        setFocusGroup(focusGroup);
    }

    /**
     * With a filter, offers the accepted entries beside the path as proposals; the directory is
     * listed off the UI thread.
     */
    private void proposeSiblings(@NotNull Path path) {
        // A path without a parent, such as a root or a bare relative name like "a.txt", gets no
        // proposals.
        final Path parent = path.getParent();
        if (filterFactory == null || parent == null) {
            return;
        }
        // The listing reports back through a callback, which can run after the widgets were
        // disposed. The disposed check on the button stops it from touching the panel in that
        // case.
        filterFactory.apply(new FileRoot(parent)).listAccepted(paths -> {
            if (browseButton.isDisposed()) {
                return;
            }
            // Each accepted sibling is formatted the same way as the field text, and setItems
            // replaces the panel's proposal list with these items.
            final List<String> items = new ArrayList<>(paths.size());
            for (Path sibling : paths) {
                items.add(getFormatter().format(sibling));
            }
            pathPanel.setItems(items, null);
        });
    }

    private void browse() {
        final Path current = getSelectedPath();
        // The field's path comes first. Invalid text counts as no path, so the chooser then starts
        // at the initial path.
        final Path start = current != null ? current : initialPath;
        final String chosen;
        if (directory) {
            final DirectoryDialog dialog = new DirectoryDialog(browseButton.getShell(), SWT.NONE);
            // The directory dialog shows the prompt as its message, while the file dialog below
            // shows it as its window title.
            dialog.setMessage(prompt);
            if (start != null) {
                dialog.setFilterPath(start.toString());
            }
            chosen = dialog.open();
        } else {
            final FileDialog dialog = new FileDialog(browseButton.getShell(), SWT.OPEN);
            dialog.setText(prompt);
            if (start != null) {
                // The file dialog treats the start path as a file and opens its directory:
                // "/work/src/a.txt" gives the filter path "/work/src". A path without a parent is
                // used as it is.
                dialog.setFilterPath(start.getParent() != null ? start.getParent().toString() : start.toString());
            }
            chosen = dialog.open();
        }
        // A null result means the user cancelled, and the field keeps its value.
        if (chosen == null) {
            return;
        }
        final Path path = Paths.get(chosen);
        // A new filter is built for the chosen path's own parent. A rejected choice is dropped
        // without notice, and a path without a parent skips the check.
        if (filterFactory != null && path.getParent() != null
            && !filterFactory.apply(new FileRoot(path.getParent())).accept(path)) {
            return;
        }
        // setPath formats the path, writes it to the field and refreshes the proposals for the
        // chosen path's directory.
        setPath(path);
    }
}
