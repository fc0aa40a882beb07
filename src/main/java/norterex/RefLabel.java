package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled node of a log graph, which knows the log record it stands for. The footer of a log
 * window is such a label too: it shows the notices of the window's place.
 */
public interface RefLabel {

    /** The record of the commit the node stands for, null while it is not loaded. */
    @Nullable
    LogEntry getRecord();

    /**
     * A footer line that shows the first notice still pending at the place with the links of its
     * actions (e.g. to run its task), and the next once that one is dropped; hidden while there is
     * none, and once one of its links was followed.
     */
    @NotNull
    static Control create(@NotNull NoticePlace place, @NotNull AppContext.Notices notices, @NotNull Composite parent) {
        final Link label = new Link(parent, SWT.NONE);
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.exclude = true;
        label.setLayoutData(data);
        label.setVisible(false);
        final ReminderAction[] shown = new ReminderAction[1];
        final Map<String, ReminderAction> pending = new LinkedHashMap<>();
        label.addListener(SWT.Selection, event -> {
            data.exclude = true;
            label.setVisible(false);
            label.getParent().layout(true);
            shown[0].performAction(event.text);
        });
        notices.attach(place, changed -> UiThread.invokeLater(() -> {
            // A notice comes when it is shown and again when it is dropped (followed, put off or its
            // repository closed); the line shows the first one still pending.
            if (pending.remove(changed.getKey()) != changed) {
                pending.put(changed.getKey(), changed);
            }
            if (pending.isEmpty()) {
                data.exclude = true;
                label.setVisible(false);
                label.getParent().layout(true);
                return;
            }
            final ReminderAction notice = shown[0] = pending.values().iterator().next();
            // The notice's text goes to the tool tip, its actions follow its label as links.
            final StringBuilder links = new StringBuilder(notice.getLabel());
            final TextRenderer text = new TextRenderer() {
                @Override
                public void appendLink(@NotNull String value, @NotNull String target) {
                    super.appendLink(value, target);
                    links.append("  <a href=\"").append(target).append("\">").append(value).append("</a>");
                }
            };
            notice.execute(text);
            label.setText(links.toString());
            label.setToolTipText(text.getText());
            data.exclude = false;
            label.setVisible(true);
            label.getParent().layout(true);
        }, label));
        return label;
    }
}
