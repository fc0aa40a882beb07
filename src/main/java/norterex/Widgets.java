/*
 * Static helpers that create SWT widgets in a parent composite and set them up in one step; they
 * keep no state. Several composite methods differ only in name and all end in
 * Layouts.createComposite. Styled texts go through createStyledText, then configureStyledText,
 * then install, which adds an edit menu whose items are re-enabled each time it is shown.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the plain widgets of dialogs and panels.
 */
public final class Widgets {

    /**
     * No instances; only the static methods are used.
     */
    private Widgets() {
    }

    // ---- composites --------------------------------------------------------------------------

    /**
     * A plain composite without margins; a grid builder usually takes over its layout.
     */
    @NotNull
    public static Composite createComposite(@NotNull Composite parent) {
        return Layouts.createComposite(parent);
    }

    @NotNull
    public static Composite createPanel(@NotNull Composite parent) {
        // Returns the same as createComposite under another name, as do createContainer,
        // createBody and newComposite.
        return createComposite(parent);
    }

    @NotNull
    public static Composite createContainer(@NotNull Composite parent) {
        return createComposite(parent);
    }

    @NotNull
    public static Composite createBody(@NotNull Composite parent) {
        return createComposite(parent);
    }

    @NotNull
    public static Composite newComposite(@NotNull Composite parent) {
        return createComposite(parent);
    }

    /**
     * A composite whose only child fills it.
     */
    @NotNull
    public static Composite createFillComposite(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        // A FillLayout stretches its children over the whole client area; with a single child,
        // that child fills it.
        composite.setLayout(new FillLayout());
        return composite;
    }

    @NotNull
    public static SplitPanel createSplitPanel(@NotNull Composite parent) {
        return new SplitPanel(parent);
    }

    @NotNull
    public static SplitPane createSplitPane(@NotNull Composite parent) {
        return new SplitPane(parent);
    }

    // ---- labels and links --------------------------------------------------------------------

    @NotNull
    public static Label createLabel(@NotNull Composite parent) {
        return new Label(parent, SWT.NONE);
    }

    @NotNull
    public static Label createLabel(@NotNull String text, @NotNull Composite parent) {
        return createLabel(text, SWT.NONE, parent);
    }

    @NotNull
    public static Label createLabel(@NotNull String text, int style, @NotNull Composite parent) {
        final Label label = new Label(parent, style);
        label.setText(text);
        return label;
    }

    @NotNull
    public static Label createLabel(@NotNull Image image, @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        label.setImage(image);
        return label;
    }

    /**
     * An empty label for a text that is set later.
     */
    @NotNull
    public static Label createText(@NotNull Composite parent) {
        return createLabel(parent);
    }

    /**
     * A wrapping label in the font that wraps at the width, given in tenths of a pixel (callers pass
     * 400 * the character width for 40 characters).
     */
    @NotNull
    public static Label createHelpText(@NotNull String text, @NotNull Font font, int width, @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.WRAP);
        label.setFont(font);
        label.setText(text);
        // Fills the cell horizontally and grabs extra width, while staying vertically centered and
        // not grabbing height.
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The hint is in pixels, so the tenths are divided by ten, e.g. 400 * 7 = 2800 gives a
        // wrap width of 280 pixels.
        data.widthHint = width / 10;
        label.setLayoutData(data);
        return label;
    }

    /**
     * A link whose anchors call the listener on selection.
     */
    @NotNull
    public static Link createLink(@NotNull String text, @NotNull Listener listener, @NotNull Composite parent) {
        final Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        // The listener is called for a click on any anchor of the link's text.
        link.addListener(SWT.Selection, listener);
        return link;
    }

    @NotNull
    public static Button createCheckButton(boolean selected, @NotNull Composite parent) {
        final Button button = new Button(parent, SWT.CHECK);
        button.setSelection(selected);
        return button;
    }

    // ---- styled texts ------------------------------------------------------------------------

    @NotNull
    public static StyledText createStyledText(@NotNull Composite parent, int style) {
        final StyledText text = new StyledText(parent, style);
        // Passing false means Tab and Shift+Tab move the focus instead of being typed into the
        // text.
        configureStyledText(text, false);
        return text;
    }

    /**
     * Small margins, the Select All key and the edit menu; unless the text takes tabs, Tab and
     * Shift+Tab move the focus.
     */
    public static void configureStyledText(@NotNull StyledText text, boolean acceptTabs) {
        // A base margin of two pixels is multiplied by the factor Scaling reports, e.g. a factor
        // of 2 gives 4 pixels on each side.
        final int margin = Scaling.instance().factor() * 2;
        text.setMargins(margin, margin, margin, margin);
        // MOD1 is Ctrl on most platforms and Command on macOS, so that key together with A selects
        // all text.
        text.setKeyBinding('a' | SWT.MOD1, ST.SELECT_ALL);
        if (!acceptTabs) {
            text.addListener(SWT.Traverse, event -> {
                // Setting doit lets the traversal go ahead, so the key moves the focus to the next
                // or previous control instead of being handled by the text.
                if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                    event.doit = true;
                }
            });
        }
        install(text);
    }

    /**
     * The edit menu of a text: Cut, Copy, Paste and Select All, enabled as the text allows.
     */
    public static void install(@NotNull StyledText text) {
        // A text that already has a menu keeps it, so calling install a second time adds nothing.
        if (text.getMenu() != null) {
            return;
        }
        final Menu menu = new Menu(text);
        final MenuItem cut = createMenuItem(menu, "Cut", text::cut);
        final MenuItem copy = createMenuItem(menu, "Copy", text::copy);
        final MenuItem paste = createMenuItem(menu, "Paste", text::paste);
        new MenuItem(menu, SWT.SEPARATOR);
        createMenuItem(menu, "Select All", text::selectAll);
        // Enablement is worked out each time the menu opens, so it matches the current selection
        // and editability; e.g. a read-only text with a selection gets only Copy and Select All
        // enabled.
        menu.addListener(SWT.Show, event -> {
            final boolean selection = text.getSelectionCount() > 0;
            cut.setEnabled(selection && text.getEditable());
            copy.setEnabled(selection);
            paste.setEnabled(text.getEditable());
        });
        text.setMenu(menu);
    }

    @NotNull
    private static MenuItem createMenuItem(@NotNull Menu menu, @NotNull String text, @NotNull Runnable action) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        // The selection event is dropped and only the given text method runs.
        item.addListener(SWT.Selection, event -> action.run());
        return item;
    }
}
