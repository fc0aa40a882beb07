/*
 * Preferences page with three checkboxes for log options: allowing all commands on stash and pull
 * request commits, hosting-provider integration, and multiple log windows per repository or file.
 * createControl builds the checkboxes, so it has to run before setFocusGroup, loadOptions or
 * saveOptions, which all use those fields.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class LogPreferencesPage implements ConfigurationPage {

    private AgreementEditor allowAllCheckbox;
    private AgreementEditor integrationCheckbox;
    private AgreementEditor multiWindowCheckbox;

    @Override
    public String getTitle() {
        return "Log";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull final Composite parent) {
        final Composite composite = Widgets.createComposite(parent);

        allowAllCheckbox =
                new AgreementEditor("Allow all commands on stash and pull request commits", composite);
        integrationCheckbox =
                new AgreementEditor("Enable integration for configured hosting providers (pull requests," +
                                    " comments)", composite);
        multiWindowCheckbox = new AgreementEditor("Allow to open multiple Log windows for the same repository/file",
                                                  composite);

        // Each checkbox spans the full grid width, with a gap between rows.
        final GridBuilder gridBuilder = GridBuilder.create(composite);
        gridBuilder.begin();
        gridBuilder.add(allowAllCheckbox, gridBuilder.fullSpan(), 0);
        gridBuilder.gap();
        gridBuilder.add(integrationCheckbox, gridBuilder.fullSpan(), 0);
        gridBuilder.gap();
        gridBuilder.add(multiWindowCheckbox, gridBuilder.fullSpan(), 0);
        return composite;
    }

    @Override
    public void setFocusGroup(@NotNull final TabOrderGroup focus) {
        // The three checkboxes are added to one subgroup in the order they appear on the page.
        final TabOrderGroup group = focus.createSubGroup();
        allowAllCheckbox.addTo(group);
        integrationCheckbox.addTo(group);
        multiWindowCheckbox.addTo(group);
    }

    /**
     * Copies each option into its checkbox. saveOptions writes the same three values back, so the
     * two methods must stay paired when an option is added.
     */
    public void loadOptions(final LogOptions options) {
        allowAllCheckbox.setSelected(options.isAllowAllCommands());
        integrationCheckbox.setSelected(options.isHostingIntegration());
        multiWindowCheckbox.setSelected(options.isMultipleLogWindows());
    }

    public void saveOptions(final LogOptions options) {
        options.setAllowAllCommands(allowAllCheckbox.isSelected());
        options.setHostingIntegration(integrationCheckbox.isSelected());
        options.setMultipleLogWindows(multiWindowCheckbox.isSelected());
    }
}
