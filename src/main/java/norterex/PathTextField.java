/*
 * Adds Ctrl+Space completion to a drop-down text field: a key listener cancels the space and calls
 * complete, which splits the text at its last slash or backslash, lists the subdirectories of the
 * part before it and extends the name after it as far as all matching names agree.
 */
package norterex;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Combo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text field for a directory path. With auto-completion enabled, Ctrl+Space completes the last
 * name of the path as far as the existing directories agree.
 */
public class PathTextField extends Combo {

    private boolean autoCompletion;

    public PathTextField(@NotNull Composite parent, int style) {
        super(parent, style);
    }

    public void enableAutoCompletion() {
        // A second call returns early, so no second listener is added that would complete twice
        // per key press.
        if (autoCompletion) {
            return;
        }
        autoCompletion = true;
        addListener(SWT.KeyDown, e -> {
            // SWT.MOD1 is Ctrl, or Command on macOS; clearing doit keeps the space out of the
            // text.
            if (e.character == ' ' && (e.stateMask & SWT.MOD1) != 0) {
                e.doit = false;
                complete();
            }
        });
    }

    private void complete() {
        final String text = getText();
        // Text without a slash or backslash names no directory to list, so nothing happens.
        final int separator = Math.max(text.lastIndexOf('/'), text.lastIndexOf('\\'));
        if (separator < 0) {
            return;
        }
        final String prefix = text.substring(separator + 1);
        final Path parent;
        try {
            parent = Paths.get(text.substring(0, separator + 1));
        } catch (InvalidPathException e) {
            return;
        }
        final String common = commonChildPrefix(parent, prefix);
        // Only a longer name replaces the text: "/home/us" with directories "user1" and "user2"
        // gives "user", so the text becomes "/home/user" and the caret goes to its end.
        if (common != null && common.length() > prefix.length()) {
            setText(text.substring(0, separator + 1) + common);
            setSelection(new Point(getText().length(), getText().length()));
        }
    }

    /** The longest start shared by the names of the directories below parent that start with prefix. */
    @Nullable
    private static String commonChildPrefix(@NotNull Path parent, @NotNull String prefix) {
        String common = null;
        try (DirectoryStream<Path> children = Files.newDirectoryStream(parent, Files::isDirectory)) {
            for (Path child : children) {
                final String name = child.getFileName().toString();
                if (!name.startsWith(prefix)) {
                    continue;
                }
                if (common == null) {
                    common = name;
                } else {
                    // Cuts common to the start it shares with name, e.g. "project-a" and
                    // "project-b" leave "project-"; with an empty prefix every directory counts.
                    int length = 0;
                    while (length < common.length() && length < name.length() && common.charAt(length) == name.charAt(length)) {
                        length++;
                    }
                    common = common.substring(0, length);
                }
            }
        } catch (IOException | SecurityException e) {
            // A parent directory that can't be read gives no completion.
            return null;
        }
        return common;
    }

    @Override
    protected void checkSubclass() {
        // a plain drop-down text field with an extra key listener
    }
}
