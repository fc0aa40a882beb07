/*
 * A preferences page with three check boxes, one each for background polling, fetching the
 * repositories of open windows and fetching the other repositories. createControl builds the boxes
 * and must run before load or save, since both read the fields it sets. load copies the
 * RepositoryOptions into the boxes, and save copies the selections back.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page for fetching in the background, for open and for closed repositories.
 */
final class KeymapPanel implements ConfigurationPage {
    private Button poll;
    private Button fetchOpen;
    private Button fetchClosed;

    @Override
    public String getTitle() {
        return "Background Fetch";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        // One column puts each check box on its own row.
        composite.setLayout(new GridLayout(1, false));
        poll = createCheckBox(composite, "Check the remotes for new commits in the background");
        fetchOpen = createCheckBox(composite, "Fetch the repositories of open windows");
        fetchClosed = createCheckBox(composite, "Fetch the other known repositories");
        return composite;
    }

    /**
     * Calling this before createControl would fail, since the buttons are still null until then.
     */
    void load(@NotNull RepositoryOptions options) {
        poll.setSelection(options.isBackgroundPoll());
        fetchOpen.setSelection(options.isBackgroundFetchOpen());
        fetchClosed.setSelection(options.isBackgroundFetchClosed());
    }

    /**
     * Writes every box, so a box the user left unchanged rewrites its current value.
     */
    void save(@NotNull RepositoryOptions options) {
        options.setBackgroundPoll(poll.getSelection());
        options.setBackgroundFetchOpen(fetchOpen.getSelection());
        options.setBackgroundFetchClosed(fetchClosed.getSelection());
    }

    @NotNull
    private static Button createCheckBox(@NotNull Composite parent, @NotNull String text) {
        final Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        return button;
    }
}
