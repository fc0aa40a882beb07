package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tool bar of a view. Its items come from an ItemVisitor and are built anew on each refresh.
 */
public final class ControlWrapper {

    @NotNull
    private final ToolBar toolBar;
    @Nullable
    private ActionContext actionContext;
    private final List<Runnable> releasers = new ArrayList<>();
    /** The menu of the trailing drop-down button, null without one. */
    @Nullable
    private ContextMenuBuilder contextMenu;

    private ControlWrapper(@NotNull Composite parent) {
        toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        toolBar.addListener(SWT.Dispose, e -> release());
    }

    @NotNull
    public static ControlWrapper create(@NotNull Composite parent) {
        return new ControlWrapper(parent);
    }

    /**
     * A panel with the title and an (empty) tool bar above the content the function creates.
     */
    @NotNull
    public static Control create(@NotNull Composite parent, @Nullable String title, @NotNull Function<Composite, Control> content) {
        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        final Label label = new Label(panel, SWT.NONE);
        label.setText(title != null ? title : "");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final ControlWrapper wrapper = new ControlWrapper(panel);
        wrapper.getControl().setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        final Control control = content.apply(panel);
        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        return panel;
    }

    @NotNull
    public Control getControl() {
        return toolBar;
    }

    /** Shows or hides the tool bar; a hidden one takes no space in a grid layout. */
    public void setVisible(boolean visible) {
        toolBar.setVisible(visible);
        if (toolBar.getLayoutData() instanceof GridData) {
            ((GridData) toolBar.getLayoutData()).exclude = !visible;
        }
    }

    /** The context menu of the tool bar, e.g. the one that customizes it. */
    public void setToolbar(@NotNull Menu menu) {
        if (!toolBar.isDisposed()) {
            toolBar.setMenu(menu);
        }
    }

    /** Fills the tool bar from the visitor. */
    public void setContent(@NotNull ItemVisitor visitor) {
        refresh(true, visitor);
    }

    /**
     * Builds the tool bar anew from the visitor; with layout set, the parent is laid out as well.
     */
    public void refresh(boolean layout, @NotNull ItemVisitor visitor) {
        if (toolBar.isDisposed()) {
            return;
        }
        release();
        for (ToolItem item : toolBar.getItems()) {
            item.dispose();
        }
        visitor.build(new Builder());
        if (layout) {
            toolBar.getParent().layout(true, true);
        }
    }

    /**
     * Shows the context's actions for the group's commands; the context is also the one the
     * text buttons run in.
     */
    public void fill(@NotNull ActionGroup group, @NotNull ActionContext context) {
        actionContext = context;
        fillActions(group, context);
    }

    /**
     * Shows the map's actions for the group's commands.
     */
    public void fill(@NotNull ActionGroup group, @NotNull ActionMap actions) {
        fillActions(group, actions);
    }

    private void fillActions(@NotNull ActionGroup group, @NotNull ActionMap context) {
        setContent(acceptor -> {
            int separator = 0;
            for (Action id : group.getEntries()) {
                if (id == null) {
                    acceptor.addItem(group.isSeparatorVisible(separator++));
                } else {
                    acceptor.addItem(context.getAction(id));
                }
            }
        });
    }

    /** The menu of the trailing drop-down button, which the view also offers as its context menu; null without one. */
    @Nullable
    public ContextMenuBuilder getContextMenu() {
        return contextMenu;
    }

    private void release() {
        for (Runnable releaser : releasers) {
            releaser.run();
        }
        releasers.clear();
    }

    private final class Builder implements TargetAcceptor {
        /** The updates of the radio items built. */
        private final List<Runnable> radios = new ArrayList<>();

        @Override
        public void addItem(@Nullable ActionBase action) {
            if (action == null || !action.isVisible()) {
                return;
            }
            final int style = MenuItemFactory.styleOf(action);
            final ToolItem item = new ToolItem(toolBar, style);
            final Runnable update = () -> {
                if (item.isDisposed()) {
                    return;
                }
                if (action.getIcon() != null) {
                    item.setImage(action.getIcon());
                } else {
                    item.setText(action.getText() != null ? action.getText() : "");
                }
                item.setToolTipText(action.getToolTip() != null ? action.getToolTip() : action.getText());
                item.setEnabled(action.isEnabled());
                if (style != SWT.PUSH) {
                    item.setSelection(action.isChecked());
                }
            };
            update.run();
            if (style == SWT.RADIO) {
                radios.add(update);
            }
            // a change of a radio action's state also moves the mark off the other radio items
            final PropertyListener listener = property -> toolBar.getDisplay().asyncExec(style == SWT.RADIO ? () -> radios.forEach(Runnable::run) : update);
            action.addPropertyListener(listener);
            releasers.add(() -> action.removePropertyListener(listener));
            item.addListener(SWT.Selection, e -> {
                // a radio item is also told when it loses its mark to another one
                if (style != SWT.RADIO || item.getSelection()) {
                    action.invoke();
                }
            });
        }

        @Override
        public void addItem(boolean visible) {
            final ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
            if (!visible) {
                item.setWidth(4);
            }
        }

        @Override
        public void addItem(@NotNull String text, @NotNull Consumer<ActionContext> handler) {
            final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setText(text);
            item.setToolTipText(text);
            item.setEnabled(actionContext != null);
            item.addListener(SWT.Selection, e -> {
                if (actionContext != null) {
                    handler.accept(actionContext);
                }
            });
        }

        @Override
        public void addMenu(@NotNull ContextMenuBuilder populator) {
            final ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
            item.addListener(SWT.Selection, e -> {
                final Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
                final ActionMenuBuilder builder = new ActionMenuBuilder(false, menu);
                populator.fillMenu(builder);
                // Removes submenus that stayed empty.
                builder.getMenu();
                PopupMenus.disposeOnHide(menu);
                final Rectangle bounds = item.getBounds();
                menu.setLocation(toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
                menu.setVisible(true);
            });
        }

        @Override
        public void accept(@Nullable ContextMenuBuilder builder) {
            contextMenu = builder;
            if (builder == null) {
                return;
            }
            final ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
            item.setToolTipText("More");
            item.addListener(SWT.Selection, e -> PopupMenus.showFromProvider(item, builder, toolBar.getShell()));
        }
    }
}
