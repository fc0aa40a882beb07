/*
 * Embeds a Pane into a PaneFolder tab and keeps the two in sync. The constructor places the pane's
 * main control in a margin-free wrapper composite, creates its optional side control, and
 * registers focus. attach moves both controls into the folder, adds a tab item, wires the folder's
 * Selection, DefaultSelection and Close events to the owner, and installs a PaneAdapter that
 * pushes info and selection changes. host and content are set only while attached; reparent or
 * disposal of the folder clears them, and attach asserts that host is null.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ALL")
final class EmbeddedPane {

    final Pane  pane;

    final Control wrapper, sideControl;

    /**
     * Non-<code>null</code> when this pane is attached.
     */
    PaneFolderItem content;
    /**
     * Must be set before the tab is selected, since the selection handler saves layout.getState()
     * through layout.getStore().
     */
    protected PaneLayout layout;

    final PaneContainer owner;
    private PaneFolder host;
    private PaneListener paneListener;

    EmbeddedPane(PaneContainer dialog, @NotNull Pane pane, @NotNull Composite entry) {
        this.owner = dialog;
        this.pane = pane;

        final Composite wrapper = new Composite(entry, SWT.NO_BACKGROUND);

        // Copies the entry's "miratra.border" data onto the wrapper, so code reading it from the
        // pane control's parent finds the same value.
        wrapper.setData("miratra.border", entry.getData("miratra.border"));
        final Control paneControl = pane.buildControl(wrapper);
        final GridBuilder builder = GridBuilder.create(wrapper);
        builder.noMargins();
        builder.noSpacing();
        builder.add(paneControl, 0, 0);
        this.wrapper = wrapper;

        // Created on the entry rather than on the wrapper. It may be null, which reparent and
        // attach check for.
        final Control sideControl = pane.createControl(entry);
        // Runs after both controls exist, because FocusablePane's override hands the pane's
        // control sets to a FocusGroupTracker.
        pane.registerFocus();
        this.sideControl = sideControl;
    }

    @Override
    public String toString() {
        return pane.getId();
    }

    /**
     * Detaches the pane: moves its controls to parent, stops listening to the pane, and clears
     * content and host so attach can be called again.
     */
    protected void reparent(Composite parent) {
        if (wrapper.getParent() != parent) {
            wrapper.setParent(parent);
        }
        if (sideControl != null && sideControl.getParent() != parent) {
            sideControl.setParent(parent);
        }
        if (paneListener != null) {
            pane.removeListener(paneListener);
            paneListener = null;
        }
        { content = null; }
        { host = null; }
    }

    protected void attach(@NotNull final PaneFolder host, final boolean make_active) {
        {
            // A pane can be attached to only one folder at a time.
            Assertions.assertTrue(this.host == null);
            this.host = host;
        }

        wrapper.setParent(host);
        if (sideControl != null) {
            sideControl.setParent(host);
        }

        content = host.addItem(pane.getTitle(), wrapper, sideControl,  !pane.isCompact(), pane.isCloseable());
        {
            content.setInfo(pane.getInfo());
        }
        if (make_active) {
            host.setSelection(content);
        }
        {
            final Listener listener = (event) -> {
                // The folder's listeners are shared by all its tabs; event.data tells which tab
                // the event is for, and events of other tabs are ignored.
                if (event.data != content) {
                    return;
                }
                else if (event.type == SWT.Selection) {
                    host.setSelection(content);
                    {
                        // The layout state is saved before the owner is told about the selection.
                        layout.getStore().save(layout.getState());
                        owner.paneSelected();
                    }
                }
                else if (event.type == SWT.DefaultSelection) {
                    // Toggles maximizing. If any pane is maximized, this clears it, even when it
                    // is another pane; otherwise this pane becomes the maximized one.
                    owner.setMaximizedPane(owner.maximizedPane != null ? null : pane.getId());
                }
                else if (event.type == SWT.Close) {
                    // Close requests on a pane that is not closeable are ignored, and the tab
                    // stays open.
                    if (!pane.isCloseable()) {
                        return;
                    }

                    {
                        owner.closePane(pane.getId());
                        if (owner.closeListener != null) {
                            owner.closeListener.paneClosed(pane);
                        }
                    }
                }
            };

            host.addListener(SWT.Selection, listener);
            host.addListener(SWT.Close, listener);
            host.addListener(SWT.DefaultSelection, listener);
        }
        {
            // Synchronize model with view
            final PaneListener item = new PaneAdapter(this);

            // Pushes the current info and selection state once, before listening for later
            // changes.
            item.infoChanged();
            item.selectionChanged();

            pane.addListener(item);
            paneListener = item;
            host.addListener(SWT.Dispose, (evt) -> {
                // A listener left over from an earlier folder does nothing once the pane has moved
                // to another host.
                if (this.host != host) {
                    return;
                }
                pane.removeListener(item);
                {
                    content = null;
                    { this.host = null; }
                }
            });
        }
    }

    @NotNull
    protected Control getHost() {
        // Returns the folder set by attach; outside attach it is null.
        return this.host;
    }

    protected void activate() {
        // Needs an attached pane, because host and content are used directly.
        host.setSelection(content);
        pane.setInitialFocus(wrapper);
        updateSelection();
    }

    @SuppressWarnings("CastToConcreteClass")
    final void updateSelection() {
        host.setActive(pane.isSelected());

        // The folder carries theme class "selected" while the pane is selected, and none
        // otherwise.
        com.miratra.q.gui.theme.ThemeClasses.setThemeClass(
                pane.isSelected() ? "selected" : null,
                host
        );
    }
}
