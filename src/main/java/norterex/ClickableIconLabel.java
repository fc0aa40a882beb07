/*
 * Wraps an SWT label that shows an icon from an IconProvider and, once it has a click action,
 * reacts to left clicks. The constructor sets the first image for the given size. It then binds
 * the label so that each later IconState replaces the image, records the state's link and, for a
 * clickable label, adjusts the cursor. setLinkText feeds text into that binding, and
 * copyLinkToClipboard installs a click action that opens the last recorded link with Browser.open.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

public final class ClickableIconLabel {
    private final Label iconLabel;
    private final IconUpdater imageHolder;
    @Nullable
    private String linkTarget;
    /**
     * Set by setClickAction and never cleared; it gates the cursor update in the bound callback.
     */
    private boolean clickable;

    public ClickableIconLabel(@NotNull IconProvider imageFactory, int size, @NotNull Composite composite) {
        this.iconLabel = new Label(composite, SWT.NONE);
        this.iconLabel.setImage(imageFactory.getImage(size));
        Layouts.configureLabel(this.iconLabel);
        this.imageHolder = imageFactory.bind(this.iconLabel, size, (Consumer<IconState>)(state -> {
            this.iconLabel.setImage(state.image);
            this.linkTarget = state.link;
            // The cursor changes only after setClickAction has made the label clickable.
            if (this.clickable) {
                // hand cursor only while a link is present
                this.iconLabel.setCursor((state.link != null) ? this.iconLabel.getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
            }
        }));
    }

    public Control getControl() {
        return this.iconLabel;
    }

    public void copyLinkToClipboard() {
        setClickAction(() -> {
            if (this.linkTarget != null) {
                Browser.open(this.linkTarget);
            }
        });
    }

    public void setLinkText(@Nullable String text) {
        this.imageHolder.update(text);
    }

    public void setToolTip(@NotNull String toolTip) {
        this.iconLabel.setToolTipText(toolTip);
    }

    /**
     * Each call registers one more MouseDown listener, so the actions from earlier calls keep
     * firing as well.
     */
    public void setClickAction(Runnable action) {
        this.clickable = true;
        // left button press without modifiers
        this.iconLabel.addListener(SWT.MouseDown, event -> {
            if (event.button == 1 && event.stateMask == 0) {
                action.run();
            }
        });
    }
}
