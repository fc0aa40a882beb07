/*
 * Copy action whose text for each commit is one tab-separated row: short commit id, committer
 * name, formatted date and shortened message.
 */
package norterex;

import java.text.DateFormat;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class DetailTextPanel extends TextBlockPanel {
    final DateFormat dateFormat;
    final BlameController owner;

    DetailTextPanel(BlameController owner, String label, List items, Display display, DateFormat dateFormat) {
        super(label, items, display);
        this.owner = owner;
        this.dateFormat = dateFormat;
    }

    @Override
    protected String textOf(@NotNull GitCommitInfo info) {
        if (info == null) {
            throwNullError(0);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(CommitIdFormat.shorten(info.getCommitId()));
        PersonInfo committer = info.getCommitter();
        sb.append("\t");
        // Without a committer, the name and date columns stay empty. The extra tab keeps the row
        // at four columns, so the message still follows the third tab.
        if (committer != null) {
            sb.append(StringHelpers.nullToEmpty(GitCommitInfo.getCommitterName(info)));
            sb.append("\t");
            sb.append(dateFormat.format(info.getDate()));
        } else {
            sb.append("\t");
        }

        sb.append("\t");
        sb.append(StringHelpers.trimToEmpty(CommitMessageShortener.toMediumMessage(info.getMessage())));
        return sb.toString();
    }

    /**
     * Only one parameter is checked, so every call reports argument 0.
     */
    private static void throwNullError(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}
