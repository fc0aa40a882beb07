/*
 * Wraps a StyledTextContent and forwards every text operation to it except the line delimiter,
 * which it keeps itself. The delimiter starts as the wrapped content's and may then be changed, so
 * a styled text widget inserts that delimiter while line splitting, offsets and storage stay with
 * the wrapped content.
 */
package norterex;

import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;
import org.jetbrains.annotations.NotNull;

/**
 * Text content whose line delimiter, used for inserted line breaks, can be set. Storage is left to
 * the wrapped content.
 */
final class DelimiterTextContent implements StyledTextContent {

    private final StyledTextContent delegate;
    @NotNull
    private String lineDelimiter;

    DelimiterTextContent(@NotNull StyledTextContent delegate) {
        this.delegate = delegate;
        // Read once here; later changes to the wrapped content's delimiter are not followed.
        this.lineDelimiter = delegate.getLineDelimiter();
    }

    void setLineDelimiter(@NotNull String lineDelimiter) {
        // Only changes what getLineDelimiter reports from now on; text already stored keeps its
        // line breaks, and the wrapped content is not told.
        this.lineDelimiter = lineDelimiter;
    }

    @Override
    public String getLineDelimiter() {
        return lineDelimiter;
    }

    @Override
    public void addTextChangeListener(TextChangeListener listener) {
        delegate.addTextChangeListener(listener);
    }

    @Override
    public void removeTextChangeListener(TextChangeListener listener) {
        delegate.removeTextChangeListener(listener);
    }

    @Override
    public int getCharCount() {
        return delegate.getCharCount();
    }

    @Override
    public String getLine(int lineIndex) {
        return delegate.getLine(lineIndex);
    }

    @Override
    public int getLineAtOffset(int offset) {
        return delegate.getLineAtOffset(offset);
    }

    @Override
    public int getLineCount() {
        return delegate.getLineCount();
    }

    @Override
    public int getOffsetAtLine(int lineIndex) {
        return delegate.getOffsetAtLine(lineIndex);
    }

    @Override
    public String getTextRange(int start, int length) {
        return delegate.getTextRange(start, length);
    }

    @Override
    public void replaceTextRange(int start, int replaceLength, String text) {
        delegate.replaceTextRange(start, replaceLength, text);
    }

    @Override
    public void setText(String text) {
        delegate.setText(text);
    }
}
