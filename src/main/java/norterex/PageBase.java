package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A page of a wizard. The wizard creates its control when it opens (a page made later: when it
 * is first shown) and calls the hooks as the user moves through the pages; the hooks do nothing
 * unless a page overrides them.
 */
public abstract class PageBase {

    private final String title;
    private final WizardBase wizard;

    protected PageBase(@NotNull String title, @NotNull WizardBase wizard) {
        this.title = title;
        this.wizard = wizard;
        wizard.registerPage(this);
    }

    /**
     * For wizards that also take the style choice; every such container is a wizard.
     */
    protected PageBase(@NotNull String title, @NotNull PageContainer container) {
        this(title, (WizardBase) container);
    }

    @NotNull
    public abstract Control createControl(@NotNull Composite parent);

    public String getTitle() {
        return title;
    }

    /**
     * Shown below the title; null shows nothing.
     */
    @Nullable
    public String getDescription() {
        return null;
    }

    @NotNull
    public final WizardBase getWizard() {
        return wizard;
    }

    @NotNull
    public final EditorRegistry getEditorRegistry() {
        return wizard.getEditorRegistry();
    }

    /**
     * Called each time the page becomes the current one.
     */
    public void onShow() {
    }

    /**
     * The control that takes the focus when the page is shown; null leaves the focus as it is.
     */
    @Nullable
    public Control getEditorControl() {
        return null;
    }

    /**
     * Called before the wizard leaves the page forward.
     */
    public void validate() {
    }

    /**
     * Called before the wizard leaves the page forward (with next or finish). A page that
     * overrides it calls it once the page may be left, so that next or finish goes on.
     */
    public void onNext() {
        wizard.leaveAllowed(this);
    }

    public void onApply() {
    }

    /**
     * Applies the page when the wizard finishes, then lets the wizard go on with the finisher.
     */
    protected void applyAndRun(@NotNull Runnable finisher) {
        onApply();
        finisher.run();
    }
}
