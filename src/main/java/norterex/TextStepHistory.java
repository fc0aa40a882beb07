/*
 * Keeps bounded undo and redo stacks of the edits made to a StyledText and replays them when the
 * owner calls stepBack or stepForward. Each step holds its offset, the removed text and the
 * inserted text, so one step can both undo and redo without being rebuilt; it simply moves between
 * the two stacks. An applying flag keeps the history's own replacements out of the record.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Records the edits of a text widget so they can be undone and redone. Edits while the editor
 * replaces its whole content are not recorded; the editor clears the history afterwards.
 */
final class TextStepHistory implements StepHistory {

    /**
     * The undo stack holds at most this many steps; pushing the 501st drops the oldest.
     */
    private static final int MAX_STEPS = 500;

    private final TextEditorBase editor;
    private final StyledText widget;
    private final Deque<Step> undo = new ArrayDeque<>();
    private final Deque<Step> redo = new ArrayDeque<>();
    private boolean applying;

    TextStepHistory(@NotNull TextEditorBase editor, @NotNull StyledText widget) {
        this.editor = editor;
        this.widget = widget;
        widget.addExtendedModifyListener(this::record);
    }

    private void record(@NotNull ExtendedModifyEvent event) {
        // Skips edits made by apply, and any edit made while the editor's changeTrackingEnabled
        // flag is off.
        if (applying || !editor.changeTrackingEnabled) {
            return;
        }
        // Read after the edit, when the inserted text sits at start and runs for length
        // characters.
        final String inserted = widget.getTextRange(event.start, event.length);
        undo.push(new Step(event.start, event.replacedText, inserted));
        if (undo.size() > MAX_STEPS) {
            // Push adds at the front, so the last element is the oldest step.
            undo.removeLast();
        }
        // After a new edit, the redo steps no longer fit the text, so they are dropped.
        redo.clear();
    }

    @Override
    public void stepBack() {
        if (undo.isEmpty()) {
            return;
        }
        final Step step = undo.pop();
        // Replaces what was inserted with what was removed. For Step(5, "x", "ab"), this replaces
        // two characters at 5 with "x" and puts the caret at 6; stepForward then replaces one
        // character with "ab" and puts the caret at 7.
        apply(step.offset, step.inserted.length(), step.removed);
        redo.push(step);
    }

    @Override
    public void stepForward() {
        if (redo.isEmpty()) {
            return;
        }
        final Step step = redo.pop();
        apply(step.offset, step.removed.length(), step.inserted);
        undo.push(step);
    }

    @Override
    public boolean canStepBack() {
        return !undo.isEmpty();
    }

    @Override
    public boolean canStepForward() {
        return !redo.isEmpty();
    }

    @Override
    public void clear() {
        undo.clear();
        redo.clear();
    }

    private void apply(int offset, int length, @NotNull String text) {
        applying = true;
        try {
            widget.replaceTextRange(offset, length, text);
            widget.setCaretOffset(offset + text.length());
            // Scrolls the changed spot into view.
            widget.showSelection();
        } finally {
            applying = false;
        }
    }

    private static final class Step {
        final int offset;
        final String removed;
        final String inserted;

        Step(int offset, String removed, String inserted) {
            this.offset = offset;
            this.removed = removed;
            this.inserted = inserted;
        }
    }
}
