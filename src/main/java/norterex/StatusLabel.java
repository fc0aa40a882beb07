package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Status bar label with an image and a text; the details are shown as its tool tip. Must be used on
 * the UI thread.
 */
public final class StatusLabel {
    private final CLabel label;
    @Nullable
    private final String defaultToolTip;
    private boolean busy;

    /**
     * The sample text gives the label its width.
     */
    public StatusLabel(@NotNull Composite parent, @NotNull String sampleText, @Nullable String toolTip) {
        label = new CLabel(parent, SWT.NONE);
        label.setText(sampleText);
        label.setToolTipText(toolTip);
        defaultToolTip = toolTip;
    }

    public void setText(@Nullable String text) {
        label.setText(text != null ? text : "");
    }

    public void setImage(@Nullable Image image) {
        busy = false;
        label.setImage(image);
    }

    /**
     * Shows an image of the busy animation.
     */
    public void setBusyImage(@Nullable Image image) {
        busy = true;
        label.setImage(image);
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Null restores the tool tip the label was created with.
     */
    public void setDetailText(@Nullable String detail) {
        label.setToolTipText(detail != null ? detail : defaultToolTip);
    }

    public void setDetails(@Nullable TextBuffer details) {
        setDetailText(details != null ? details.toString() : null);
    }

    @NotNull
    public Control getControl() {
        return label;
    }
}
