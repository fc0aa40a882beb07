package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * The row of buttons at the bottom of a dialog. Buttons are created when added; {@link #build()}
 * arranges them: other buttons and links at the left, then the confirming buttons, then the
 * cancel buttons (on macOS cancel comes before the confirming buttons).
 */
public final class ButtonBar {

    private static final int MIN_BUTTON_WIDTH = 80;

    private final Composite composite;
    private final List<Control> others = new ArrayList<>();
    private final List<Control> affirmations = new ArrayList<>();
    private final List<Control> cancels = new ArrayList<>();

    public ButtonBar(@NotNull Composite parent) {
        composite = new Composite(parent, SWT.NONE);
    }

    @NotNull
    public Composite getComposite() {
        return composite;
    }

    /**
     * Adds a button for a dialog button action.
     */
    @NotNull
    public Button addButton(@NotNull ButtonAction action, @NotNull ButtonKind kind) {
        final Button button = new Button(composite, SWT.PUSH);
        action.bind(button);
        button.addListener(SWT.Selection, e -> action.invoke());
        return register(button, kind);
    }

    /**
     * Adds a button for an action; the button follows the action's text and enabled state.
     */
    @NotNull
    public Button addButton(@NotNull ActionBase action, @NotNull ButtonKind kind) {
        return register(MenuItemFactory.createButton(action, composite), kind);
    }

    @NotNull
    public Button add(@NotNull ButtonAction action, @NotNull ButtonKind kind) {
        return addButton(action, kind);
    }

    @NotNull
    public Button add(@NotNull ActionBase action, @NotNull ButtonKind kind) {
        return addButton(action, kind);
    }

    @NotNull
    public Button createButton(@NotNull ActionBase action, @NotNull ButtonKind kind) {
        return addButton(action, kind);
    }

    /**
     * Adds a check box with the text, placed with the other buttons at the left.
     */
    @NotNull
    public Button addButton(@NotNull String text) {
        final Button button = new Button(composite, SWT.CHECK);
        button.setText(text);
        others.add(button);
        return button;
    }

    /**
     * Adds a link, placed with the other buttons at the left.
     */
    @NotNull
    public Link addLink(@NotNull String text, @NotNull Listener listener) {
        final Link link = new Link(composite, SWT.NONE);
        link.setText(text);
        link.addListener(SWT.Selection, listener);
        others.add(link);
        return link;
    }

    /**
     * Arranges the buttons and returns the bar's control.
     */
    @NotNull
    public Control build() {
        final List<Control> ordered = new ArrayList<>(others);
        final List<Control> right = new ArrayList<>();
        if (UiPlatform.isMac()) {
            right.addAll(cancels);
            right.addAll(affirmations);
        } else {
            right.addAll(affirmations);
            right.addAll(cancels);
        }

        // a filler pushes the confirming and cancel buttons to the right edge
        final Label filler = new Label(composite, SWT.NONE);
        ordered.add(filler);
        ordered.addAll(right);

        Control previous = null;
        for (Control control : ordered) {
            if (previous == null) {
                control.moveAbove(null);
            } else {
                control.moveBelow(previous);
            }
            previous = control;
        }

        final GridLayout layout = new GridLayout(ordered.size(), false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        filler.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (Control control : ordered) {
            if (control instanceof Button) {
                final GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
                data.widthHint = Math.max(MIN_BUTTON_WIDTH * Composites.getScaleFactor(control),
                                          control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
                control.setLayoutData(data);
            }
        }
        return composite;
    }

    @NotNull
    private Button register(@NotNull Button button, @NotNull ButtonKind kind) {
        switch (kind) {
            case AFFIRMATION:
            case AFFIRMATION_DANGEROUS:
                affirmations.add(button);
                break;
            case CANCEL:
                cancels.add(button);
                break;
            default:
                others.add(button);
                break;
        }
        return button;
    }
}
