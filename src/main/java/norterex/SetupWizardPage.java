package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A page of the setup wizard, editing a part of the setup model; the wizard goes on only after the
 * page verified its input.
 */
abstract class SetupWizardPage {

    @NotNull
    private final String title;
    @NotNull
    private final Object model;
    @NotNull
    private final EditorRegistry editorRegistry = new EditorRegistry();

    protected SetupWizardPage(@NotNull String title, @NotNull Object model) {
        this.title = title;
        this.model = model;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The part of the setup that this page edits.
     */
    @NotNull
    public final Object getModel() {
        return model;
    }

    /**
     * The page's editors are checked through this registry.
     */
    @NotNull
    protected final EditorRegistry getWizardContext() {
        return editorRegistry;
    }

    @NotNull
    public abstract Control createContents(@NotNull Composite parent);

    /**
     * Checks the input and runs onSuccess when the wizard may go on.
     */
    protected abstract void verifyAndContinue(@NotNull Runnable onSuccess);

    /**
     * The control that status messages of the page refer to, or null.
     */
    @Nullable
    public Control getStatusControl() {
        return null;
    }
}
