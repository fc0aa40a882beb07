/*
 * Gives a StyledText undo and redo by recording each modification together with the text it
 * replaced, then replaying recorded changes when the shortcut keys are pressed. Undoing a change
 * pushes its inverse onto the redo stack, and redoing pushes the inverse back onto the undo stack,
 * so the two stacks mirror each other. Any new edit clears the redo stack.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Undo and redo for a text widget (Ctrl+Z, Ctrl+Y or Ctrl+Shift+Z). Each change is recorded with
 * the text it replaced; reset forgets all of them, e.g. after the text was set by the program.
 */
public final class TextStateTracker {
    private final StyledText text;
    private final Deque<Change> undoStack = new ArrayDeque<>();
    private final Deque<Change> redoStack = new ArrayDeque<>();
    /**
     * True while apply edits the widget itself, so the modify listener neither records that edit
     * nor clears the redo stack.
     */
    private boolean applying;

    public TextStateTracker(@NotNull StyledText text) {
        this.text = text;
        text.addExtendedModifyListener(event -> {
            if (applying) {
                return;
            }
            // Stores the start, the length of the inserted text and the text it replaced: typing
            // "ab" over "x" at 5 gives Change(5, 2, "x").
            undoStack.push(new Change(event.start, event.length, event.replacedText));
            redoStack.clear();
        });
        text.addListener(SWT.KeyDown, event -> {
            // MOD1 is SWT's main command modifier for the platform; keys pressed without it are
            // left to the widget.
            if ((event.stateMask & SWT.MOD1) == 0) {
                return;
            }
            final boolean shift = (event.stateMask & SWT.SHIFT) != 0;
            if (event.keyCode == 'z' && !shift) {
                apply(undoStack, redoStack);
                // Setting doit to false stops the widget from also handling the key itself.
                event.doit = false;
            } else if (event.keyCode == 'y' || (event.keyCode == 'z' && shift)) {
                apply(redoStack, undoStack);
                event.doit = false;
            }
        });
    }

    /**
     * Forgets all recorded changes.
     */
    public void reset() {
        undoStack.clear();
        redoStack.clear();
    }

    private void apply(@NotNull Deque<Change> from, @NotNull Deque<Change> to) {
        final Change change = from.poll();
        if (change == null) {
            return;
        }
        // Read before the replacement, so the inverse change can restore it.
        final String current = text.getTextRange(change.start, change.length);
        applying = true;
        try {
            text.replaceTextRange(change.start, change.length, change.replacedText);
            text.setSelection(change.start + change.replacedText.length());
        } finally {
            applying = false;
        }
        // Pushes the inverse of the change: undoing Change(5, 2, "x") puts "x" back, leaves the
        // caret at 6 and pushes Change(5, 1, "ab") for redo.
        to.push(new Change(change.start, change.replacedText.length(), current));
    }

    private static final class Change {
        final int start;
        final int length;
        final String replacedText;

        Change(int start, int length, String replacedText) {
            this.start = start;
            this.length = length;
            this.replacedText = replacedText;
        }
    }
}
