/*
 * StyledText subclass for the commit editor that repaints the whole area after every scroll and
 * wraps action errors with the action code. On GTK, a line-up or line-down action, with or without
 * selection, that leaves the caret where it was is repeated as a move to the start or end of the
 * text.
 */
package norterex;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

class CommitStyledText extends StyledText {

    final CommitMessageEditor editor;

    CommitStyledText(CommitMessageEditor editor, Composite parent, int modifiers) {
        super(parent, modifiers);
        this.editor = editor;
    }

    @Override
    public void scroll(int destX, int destY, int x, int y, int width, int height, boolean all) {
        super.scroll(destX, destY, x, y, width, height, all);
        // A full redraw follows each scroll, so any custom painting is redone over the whole
        // client area.
        this.redraw();
    }

    @Override
    public void invokeAction(int action) {
        int caretOffset = getCaretOffset();
        try {
            super.invokeAction(action);
        } catch (RuntimeException e) {
            // The action code is added to the message, and the original exception stays attached
            // as the cause.
            throw new DetailedException("action: " + action, e);
        }

        if (!UiPlatform.isGtk()) {
            return;
        }
        // If the caret was not moved, jump to the start or end of the text instead.
        if (getCaretOffset() != caretOffset) {
            return;
        }
        // For example, pressing Up on the first line leaves the offset unchanged, so the caret
        // then goes to offset 0; other actions are not repeated.
        switch (action) {
            case ST.LINE_UP: {
                super.invokeAction(ST.TEXT_START);
                break;
            }
            case ST.LINE_DOWN: {
                super.invokeAction(ST.TEXT_END);
                break;
            }
            case ST.SELECT_LINE_UP: {
                super.invokeAction(ST.SELECT_TEXT_START);
                break;
            }
            case ST.SELECT_LINE_DOWN: {
                super.invokeAction(ST.SELECT_TEXT_END);
                break;
            }
        }
    }
}
