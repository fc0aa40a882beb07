/*
 * Base for template actions of a CommitMessageSection. Executing the action calls applyTo with the
 * action itself as the consumer, and each string it accepts is written into the section's text
 * widget. The action is enabled only when the base allows it and the section reports itself
 * available.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

public abstract class TemplateAction extends ActionBase implements Consumer {

    private final CommitMessageSection panel;

    protected abstract void applyTo(@NotNull Consumer consumer);

    protected abstract void runAction();

    protected TemplateAction(@NotNull String name, @NotNull CommitMessageSection panel) {
        this.panel = panel;
        this.setLabel(name);
        initialize();
    }

    @Override
    protected final boolean isEnabled() {
        return super.isEnabled() && this.panel.isAvailable();
    }

    @Override
    protected final void execute() {
        applyTo(this);
    }

    /**
     * If the text was just set programmatically and nothing is selected, the whole content is
     * replaced and then selected; otherwise the text goes in at the selection. For example, with
     * 10 characters and the caret at 4, inserting "abc" makes the count 13 and selects 4 to 7.
     */
    public final void insertText(@NotNull String text) {
        StyledText styledText = this.panel.getStyledText();
        Point selection = styledText.getSelection();
        // caretOffset holds the character count before the change, and the difference from the new
        // count gives the inserted length.
        int caretOffset = styledText.getCharCount();
        if (this.panel.isTextSetPending() && selection.x == selection.y) {
            selection.x = 0;
            selection.y = caretOffset;
            styledText.setText(text);
        } else {
            styledText.insert(text);
        }

        int newCharCount = styledText.getCharCount();
        styledText.setSelection(selection.x, selection.y + newCharCount - caretOffset);
        styledText.setFocus();
    }

    @Override
    public void accept(@NotNull Object value) {
        this.insertText((String) value);
    }
}
