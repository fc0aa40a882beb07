package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A dialog page that checks its input when OK is pressed and only then closes.
 */
public abstract class WizardPage extends AbstractDialog {

    /**
     * @param style the SWT style of the shell
     * @param key   the key the page's settings and help are stored under
     */
    protected WizardPage(int style, @Nullable String key, @Nullable DialogParent parent) {
        super(style, key, null, null, parent);
    }

    @Override
    protected void okPressed() {
        validateSelection();
    }

    /**
     * Checks the input; valid input closes the page with OK. A subclass that finds the input
     * invalid does not call this, so the page stays open.
     */
    protected void validateSelection() {
        super.okPressed();
    }
}
