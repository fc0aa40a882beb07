/*
 * A toolbar action of a compare preview that reloads the view if it is stale, enabled only while
 * its context is active. Each context change switches its display: a context with a path turns on
 * the indicator and shows a refreshing text, while one without a path restores the stored icon and
 * text. The overrides of setIcon and setText record what gets restored.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

final class ComparePreviewRefreshAction extends ToolAction<PreviewContext> {

    private final AbstractComparePreview view;
    private IndicatorBase                refreshIndicator;
    private Image                        refreshIcon;
    private String                       defaultText;

    public ComparePreviewRefreshAction(@NotNull PreviewContext context, AbstractComparePreview view) {
        super(context);
        this.view = view;
        reload();
    }

    @Override
    protected boolean isEnabled(@NotNull PreviewContext context) {
        return context.isActive();
    }

    @Override
    protected void applyTo(@NotNull PreviewContext context) {
        view.reloadIfStale();
    }

    @Override
    public void contextChanged() {
        super.contextChanged();
        updateRefreshState(getContext().getPath() != null);
    }

    @Override
    public void setIcon(Image icon) {
        super.setIcon(icon);
        // The indicator is created only once, the first time the refresh image itself is set, and
        // that icon is kept so it can be restored later.
        if (refreshIndicator == null && icon != null && icon == PreviewImages.getRefreshImage()) {
            refreshIcon = icon;
            refreshIndicator = new RefreshIndicatorControl(this, view.getControl());
        }
    }

    @Override
    public void setText(String text) {
        // The text is kept for restoring; updateRefreshState writes through super.setText so that
        // the refreshing text never replaces this value.
        defaultText = text;
        super.setText(text);
    }

    private synchronized void updateRefreshState(boolean refreshPending) {
        if (refreshPending) {
            // Show progress indicator

            if (refreshIndicator != null) refreshIndicator.setActive(true);
            super.setText(Messages.translate("Refreshing"));
        } else {
            // Restore the static icon
            if (refreshIndicator != null && refreshIcon != null) {
                refreshIndicator.setActive(false);
                super.setIcon(refreshIcon);
            }
            // Falls back to "Refresh" when setText was never called.
            super.setText(defaultText != null ? defaultText : "Refresh");
        }
    }

}
