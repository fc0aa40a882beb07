/*
 * Only textChanging acts: it rewrites event.newText before the content applies it, so NUL
 * characters never reach the stored text, and the changed and set callbacks are empty.
 */
package norterex;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

/**
 * Filters the \000 character out of inserted text.
 */
 class NulCharFilter implements TextChangeListener {

     final CommitMessageEditor editor;

    NulCharFilter(CommitMessageEditor editor) {
        this.editor = editor;
    }

    @Override
    public void textChanging(TextChangingEvent event) {
        event.newText = StringHelpers.removeChar(event.newText, '\000');
    }

    @Override
    public void textChanged(TextChangedEvent event) {
    }

    @Override
    public void textSet(TextChangedEvent event) {
    }
}
