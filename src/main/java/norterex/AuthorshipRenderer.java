package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Shows each commit as "date - author" (the short id when the author is unknown), with the date in the user's date-time format.
 */
class AuthorshipRenderer extends ComboBase {

    final SquashDialog dialog;

    AuthorshipRenderer(SquashDialog dialog, String title, Composite parent) {
        super(title, parent);
        this.dialog = dialog;
    }

    @NotNull
    protected String formatLabel(@NotNull EditableCommit commit) {
        final String dateString = dialog.settings.getDateFormats().getDateTimeFormat().format(commit.getDate());
        final PersonInfo author = commit instanceof Change ? ((Change) commit).getAuthor() : null;
        final String authorship = dateString + " - " + (author != null ? author.getName() : commit.getDisplayName());

        return authorship;
    }

    @NotNull
    @Override
    protected String getLabel(@NotNull Object value) {
        // The items are the commits passed to setItems, so the cast holds.
        return formatLabel((EditableCommit) value);
    }
}
