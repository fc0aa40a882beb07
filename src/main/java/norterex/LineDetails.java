package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pane with the details of the selected line of a blame view: the commit that brought the
 * line in, its author, date and message.
 */
public final class LineDetails {

    /** How the blame views show the date of a commit. */
    public static final DateFormat DATE_FORMAT = DateFormats.synchronizedFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm"));

    @Nullable
    private StyledText text;

    @NotNull
    public Control createControl(@NotNull Composite parent) {
        text = Widgets.createStyledText(parent, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        return text;
    }

    /**
     * Shows the commit of the revision; null clears the pane.
     */
    public void show(@Nullable BlameRevision revision) {
        if (text == null || text.isDisposed()) {
            return;
        }
        if (revision == null) {
            text.setText("");
            return;
        }
        final GitCommitInfo commit = revision.getCommit();
        final StringBuilder details = new StringBuilder("Commit: ").append(revision.getCommitId().getValue());
        if (commit != null) {
            details.append("\nAuthor: ").append(commit.getAuthorName()).append(" <").append(commit.getAuthorEmail()).append('>');
            details.append("\nDate:   ").append(DATE_FORMAT.format(commit.getDate()));
            details.append("\n\n").append(commit.getMessage().trim());
        }
        details.append("\n\nPath:   ").append(revision.getPath());
        text.setText(details.toString());
    }
}
