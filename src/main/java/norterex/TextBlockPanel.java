/*
 * Action that copies one line of text per line item. Subclasses supply textOf for a commit, and
 * performAction joins the texts with newlines and passes the result, with the display, to
 * Composites.copyText.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class TextBlockPanel extends ActionBase {
    /**
     * The passed list is kept, not copied, so changes to it made later are seen the next time the
     * action runs.
     */
    private final List items;
    private final Display display;

    @Nullable
    protected abstract String textOf(@NotNull GitCommitInfo info);

    public TextBlockPanel(@NotNull String label, @NotNull List items, @NotNull Display display) {
        super(checkArguments(label, items, display));
        this.items = items;
        this.display = display;
    }

    // Java requires super() first, so the checks run while its argument is computed.
    private static String checkArguments(String label, List items, Display display) {
        if (label == null) {
            throwNullError(0);
        }

        if (items == null) {
            throwNullError(1);
        }

        if (display == null) {
            throwNullError(2);
        }

        return label;
    }

    @Override
    protected void performAction() {
        StringBuilder sb = new StringBuilder();
        for (LineItem item : (List<LineItem>) items) {
            // The separator goes before every line except the first, so there is no trailing
            // newline.
            if (sb.length() > 0) {
                sb.append("\n");
            }

            LineState state = item.getState();
            GitCommitInfo commitInfo = state != null ? state.getCommitInfo() : null;
            String text = commitInfo != null ? textOf(commitInfo) : null;
            // A missing state, commit info or text gives "<unknown>". For example, three items
            // with the middle one lacking state yield "a", "<unknown>" and "c" on separate lines.
            sb.append(text != null ? text : "<unknown>");
        }

        // An empty list copies an empty string.
        Composites.copyText(sb.toString(), display);
    }

    private static void throwNullError(int index) {
        Object[] args = new Object[1];
        switch(index) {
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
            default:
                args[0] = "0";
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
