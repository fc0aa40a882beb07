package norterex;

import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Status bar field showing one of several texts: each text is put under a key, and the text of the
 * smallest key is shown. May be called from any thread.
 */
public final class StatusTextField {
    private final CLabel label;
    private final TreeMap<Comparable, String> texts = new TreeMap<>();

    public StatusTextField(@NotNull Composite parent, @NotNull TextFieldStyle style) {
        label = new CLabel(parent, SWT.NONE);
        label.setAlignment(style.getAlignment());
    }

    /**
     * Sets the text of the slot; null or an empty text clears the slot.
     */
    public void putText(@NotNull Comparable key, @Nullable String text) {
        synchronized (texts) {
            if (text == null || text.isEmpty()) {
                texts.remove(key);
            } else {
                texts.put(key, text);
            }
        }

        if (label.isDisposed()) {
            return;
        }
        Display display = label.getDisplay();
        if (Display.getCurrent() == display) {
            refresh();
        } else {
            display.asyncExec(this::refresh);
        }
    }

    @NotNull
    public Control getControl() {
        return label;
    }

    private void refresh() {
        if (label.isDisposed()) {
            return;
        }
        String text;
        synchronized (texts) {
            text = texts.isEmpty() ? "" : texts.firstEntry().getValue();
        }
        label.setText(text);
    }
}
