/*
 * Base for dialogs that let the user pick commits. It builds a ChooserController for the
 * repository and forwards the dialog's life-cycle events to it. Subclasses supply
 * validate(controller), which runs at initialize and again on each later validate after the base
 * checks. Showing the dialog hands the controller its empty action, and an index change makes the
 * controller update its selection. createChooserArea builds the controller's control and attaches
 * the body.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

public abstract class CommitChooserDialog extends AbstractDialog {
    /**
     * Created once in the constructor and used by every hook below; subclasses reach it through
     * getController.
     */
    private final ChooserController controller;

    /**
     * Throws ValidationException to reject the current choice. It is called at initialize and
     * again on every later validate.
     */
    protected abstract void validate(ChooserController controller) throws ValidationException;

    protected CommitChooserDialog(
            @NotNull RepositoryRef repositoryRef,
            @NotNull String title,
            @NotNull String message,
            @Nullable Image image,
            @NotNull ChooserServices services,
            @Nullable RootsSettings rootsSettings,
            @NotNull DialogParent informationProvider) {
        // Java requires the super call first, so it runs before the null checks below and receives
        // the arguments unchecked.
        super(SWT.DIALOG_TRIM | SWT.RESIZE, "shLogCommitChooser", title, message, image, informationProvider);
        if (repositoryRef == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else if (title == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        } else if (message == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        } else if (services == null) {
            // Argument numbers count the image and the roots settings, which may be null, so 3 and
            // 5 are never checked.
            throw new IllegalArgumentException("Argument 4 for @NotNull parameter must not be null");
        } else if (informationProvider == null) {
            throw new IllegalArgumentException("Argument 6 for @NotNull parameter must not be null");
        } else {
            // The dialog's shell only comes with open(); it will be on the default display, whose
            // colours are taken here.
            this.controller = new ChooserController(repositoryRef, services, rootsSettings,
                    new ColorSettings(Display.getDefault()),
                    new DialogCallbacks(this),
                    informationProvider);
        }
    }

    @Override
    protected final void initialize() throws ValidationException {
        // Only the subclass check runs at initialize; the base validate is not called here.
        validate(this.controller);
    }

    @Override
    protected void validate() throws ValidationException {
        // Base checks run first; if they throw, the subclass check is skipped.
        super.validate();
        validate(this.controller);
    }

    @Override
    protected final void onShow() {
        super.onShow();
        // The empty action is fetched after the base onShow on every show, so an overriding
        // getEmptyAction takes effect here.
        this.controller.setEmptyAction(getEmptyAction());
    }

    @Override
    protected final void onIndexChanged(int i) {
        super.onIndexChanged(i);
        this.controller.updateSelection();
    }

    protected final ChooserController getController() {
        return this.controller;
    }

    protected final void setCommitFilter(TabOrderGroup focusGroup) {
        // This overload only hands the tab-order group to the controller as its focus group.
        this.controller.setFocusGroup(focusGroup);
    }

    /** The listener hears of every change of the chosen commits. */
    protected final void setCommitFilter(InputListener listener) {
        // Adapts the listener to the tree model's row-selection callback through inputChanged.
        this.controller.getTreeModel().addRowSelectionListener(listener::inputChanged);
    }

    protected Composite createChooserArea(Composite composite) {
        Composite control = this.controller.createControl(composite);
        // setBody must come after the controller's createControl, since the body is attached to
        // the control that was just created.
        this.controller.setBody(getBody());
        // Activating a row (double click or Enter) confirms the dialog straight away through
        // okPressed; selecting one only revalidates it.
        this.controller.getTreeModel().addActivationListener(this::onCommitSelected);
        return control;
    }

    protected void onCommitSelected() {
        // By default an activated row confirms the dialog; subclasses may override this to do
        // something else.
        okPressed();
    }

    @NotNull
    protected Runnable getEmptyAction() {
        // The default is a do-nothing action; subclasses override this to give the controller
        // something else.
        Runnable action = NoOp.INSTANCE;
        if (action == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return action;
    }
}
