/*
 * Dialog that loads Git settings from a GitConfig into editors, checks the name and email, and
 * writes every value back on save. These are user name and email, the pull, merge, rebase and
 * force options, push submodule handling, GPG program, signing key, sign-all-commits and a chooser
 * value. Each section builder reads the current values from settings and hooks its editor to the
 * shared listener, and createControl stacks the sections in rows. saveSettings uses the
 * save-as-user button to choose global scope for every value, then saves the config and reports a
 * GitException instead of throwing it. The editor fields stay null until createControl and
 * createButtons run, and validate and saveSettings rely on them.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class RepositorySettingsDialog extends AbstractDialog implements CheckingEditor {
    /**
     * Built with the dialog; createUserSection fills it from CHOOSER_VALUE and saveSettings writes
     * it back.
     */
    private final ValueChooser valueChooser = new ValueChooser();
    private final GitConfig settings;
    private final boolean userScope;
    private LabeledTextInput nameField;
    private LabeledTextInput emailField;
    private FileField gpgProgramField;
    private LabeledTextInput signingKeyField;
    private AgreementEditor signAllCommitsCheck;
    private AgreementEditor pullCheck;
    private AgreementEditor mergeCheck;
    private AgreementEditor rebaseCheck;
    private AgreementEditor forceCheck;
    private ComboField signingModeCombo;
    /**
     * Index shown when the dialog was built; saveSettings compares against it so an unchanged
     * submodule choice is not rewritten.
     */
    private int readSigningModeIndex;
    private Button saveAsUserButton;

    public RepositorySettingsDialog(@NotNull GitConfig settings, boolean userScope, @NotNull DialogParent parent) {
        super(SWT.SHEET | SWT.DIALOG_TRIM, "sgRepositorySettings", "Edit the effective repository settings", "Here you can see and edit the effective Git settings for the user config file and the repository. To save the options as user settings, select '" + Messages.getSaveAsUserText() + "'.", parent);
        this.settings = settings;
        this.userScope = userScope;
        setTitle("Repository Settings");
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite composite = Widgets.createComposite(parent);
        final GridBuilder builder = GridBuilder.create(composite);

        builder.startGrid();
        builder.setSpacing();
        builder.place(this.createUserSection(composite), builder.row(), 0, 1, 2);
        builder.endRow();
        builder.place("User", builder.row(), 0, 1, 2);
        builder.place(this.createNameEmailSection(composite), builder.row(), 1);
        builder.endRow();
        builder.place(SettingsLabels.getPullHeading(), builder.row(), 0, 1, 2);
        builder.place(this.createCheckboxes(composite), builder.row(), 1);
        builder.endRow();
        builder.place(PushTexts.getPushDisplayName(), builder.row(), 0, 1, 2);
        builder.place(this.createSigningModeSection(composite), builder.row(), 1);
        builder.endRow();
        builder.place("Signing", builder.row(), 0, 1, 2);
        builder.place(this.createSigningSection(composite), builder.row(), 1);
        builder.endRow();
        return composite;
    }

    @Override
    protected void createButtons(@NotNull ButtonBar buttonBar) {
        // The button's selection state later decides the scope that saveSettings writes to.
        this.saveAsUserButton = buttonBar.addButton(Messages.getSaveAsUserText());
        this.listener.registerButton(this.saveAsUserButton);
        super.createButtons(buttonBar);
    }

    @Override
    public void checkEditor(@NotNull Editor editor) {
    }

    @Override
    protected void validate() {
        // Passes the first failing rule's message, or null when name and email both pass.
        this.setErrorMessage(this.validationMessage());
    }

    /**
     * In user scope the name field first applies its own value; then saveSettings is reached
     * through super.onApply.
     */
    @Override
    protected void onApply() {
        if (this.userScope) {
            this.nameField.applyValue();
        }
        super.onApply();

    }

    @Override
    protected void saveSettings() {
        // When selected, every setValue below writes at user scope rather than repository scope.
        boolean global = this.saveAsUserButton.getSelection();
        this.settings.setValue(ConfigKey.USER_NAME, this.nameField.getText(), global);
        this.settings.setValue(ConfigKey.USER_EMAIL, this.emailField.getText(), global);
        this.settings.setValue(ConfigKey.GPG_PROGRAM, this.gpgProgramField.getValue(), global);
        this.settings.setValue(ConfigKey.SIGNING_KEY, this.signingKeyField.getText(), global);
        this.settings.setValue(ConfigKey.GPG_SIGN, this.signAllCommitsCheck.isChecked(), global);
        this.settings.setValue(ConfigKey.PULL_OPTION, this.pullCheck.isChecked(), global);
        this.settings.setValue(ConfigKey.MERGE_OPTION, this.mergeCheck.isChecked(), global);
        this.settings.setValue(ConfigKey.REBASE_OPTION, this.rebaseCheck.isChecked(), global);
        this.settings.setValue(ConfigKey.FORCE_OPTION, this.forceCheck.isChecked(), global);
        // Index 0 maps to "off", 1 to "check" and 2 to "on-demand". Index 3, the extra entry for
        // an unrecognized value, leaves mode null, so nothing is written.
        String mode = null;
        int selectedIndex = this.signingModeCombo.getSelectedIndex();
        if (selectedIndex == 0) {
            mode = "off";
        } else if (selectedIndex == 1) {
            mode = "check";
        } else if (selectedIndex == 2) {
            mode = "on-demand";
        }

        // A value read as "no" shows as index 0 and stays "no" if left alone; picking index 1
        // writes "check".
        if (mode != null && selectedIndex != this.readSigningModeIndex) {
            this.settings.setValue(ConfigKey.PUSH_RECURSE_SUBMODULES, mode, global);
        }

        this.settings.setValue(ConfigKey.CHOOSER_VALUE, this.valueChooser.getValue(), global);

        try {
            // If save throws, super.saveSettings is skipped and the error is reported against the
            // parent shell.
            this.settings.save();
            super.saveSettings();
        } catch (GitException ex) {
            ErrorReporter.report(ex, false, this.getParentShell());
        }
    }

    @Nullable
    private String validationMessage() {
        String name = this.nameField.getText();
        if (name == null) {
            return "Without setting your name, you won't be able to commit.";
        } else if (StringHelpers.containsChar(name, '@')) {
            return "The name should not contain an email address.";
        } else {
            String email = this.emailField.getText();
            return email == null ? "It is recommended to set an email address used for committing." : (!email.matches("^[\\w_.+-]+@[\\w-]+\\.[\\w-.]+$") ? "The entered email address does not look like a valid one." : null);
        }
    }

    private Composite createUserSection(Composite parent) {
        // The chooser's control must be created before its listener and value are set.
        Composite group = this.valueChooser.create(parent);
        this.valueChooser.setListener(this.listener);
        this.valueChooser.setValue(this.settings.getValue(ConfigKey.CHOOSER_VALUE));
        return group;
    }

    private GridBuilder createNameEmailSection(Composite parent) {
        this.nameField = LabeledTextInput.create("Name", parent);
        // Name and email are both marked required and registered as checking editors with this
        // dialog.
        this.nameField.setRequired();
        this.nameField.setText(this.settings.getValue(ConfigKey.USER_NAME));
        this.setUnusedDefaultHint(this.nameField, ConfigKey.USER_NAME);

        this.emailField = LabeledTextInput.create("Email", parent);
        this.emailField.setRequired();
        this.emailField.setText(this.settings.getValue(ConfigKey.USER_EMAIL));
        this.setUnusedDefaultHint(this.emailField, ConfigKey.USER_EMAIL);

        this.getEditorRegistry().registerCheckingEditor(this.nameField, this);
        this.getEditorRegistry().registerCheckingEditor(this.emailField, this);
        this.nameField.setListener(this.listener);
        this.emailField.setListener(this.listener);
        GridBuilder builder = new GridBuilder(parent);
        builder.startRowGroup();
        builder.startColumnGroup();
        builder.setSpacing();
        builder.place(this.nameField, builder.row(), 0);
        builder.endRowGroup();
        builder.place(this.emailField, builder.row(), 0);
        return builder;
    }

    private GridBuilder createCheckboxes(Composite parent) {
        this.pullCheck = new AgreementEditor(SettingsLabels.getPullLabel(), parent);
        // Each checkbox starts from the boolean read from settings for its key.
        this.pullCheck.setChecked(this.settings.getBoolean(ConfigKey.PULL_OPTION));
        this.mergeCheck = new AgreementEditor(SettingsLabels.getMergeLabel(), parent);
        this.mergeCheck.setChecked(this.settings.getBoolean(ConfigKey.MERGE_OPTION));
        this.rebaseCheck = new AgreementEditor(SettingsLabels.getRebaseLabel(), parent);
        this.rebaseCheck.setChecked(this.settings.getBoolean(ConfigKey.REBASE_OPTION));
        this.forceCheck = new AgreementEditor(SettingsLabels.getForceLabel(), parent);
        this.forceCheck.setChecked(this.settings.getBoolean(ConfigKey.FORCE_OPTION));
        this.pullCheck.setListener(this.listener);
        this.mergeCheck.setListener(this.listener);
        this.rebaseCheck.setListener(this.listener);
        this.forceCheck.setListener(this.listener);
        GridBuilder builder = new GridBuilder(parent);
        builder.startGrid();
        builder.setSpacing();
        builder.row();
        builder.endRow();
        builder.row();
        builder.endRowGroup();
        builder.row();
        builder.endRowGroup();
        builder.row();
        builder.place(this.pullCheck, 0, 0, 1, 2);
        builder.place(this.mergeCheck, 2, 0, 1, 2);
        builder.place(this.rebaseCheck, 4, 0, 1, 2);
        builder.place(this.forceCheck, 6, 1);
        return builder;
    }

    private GridBuilder createSigningModeSection(Composite parent) {
        this.signingModeCombo = new ComboField(PushTexts.getSubmoduleHandlingLabel(), parent);
        // An unset key gives null here, which matches none of the known values and falls to the
        // extra entry.
        String mode = this.settings.getValue(ConfigKey.PUSH_RECURSE_SUBMODULES);
        List<String> items = new ArrayList<>();
        items.add(PushTexts.getIgnoreSubmodulesLabel());
        items.add(PushTexts.getAbortIfUnpushedLabel());
        items.add(PushTexts.getPushSubmodulesFirstLabel());
        int selectedIndex;
        // "no" and "false" are read as "off", and "demand" as "on-demand"; saveSettings writes a
        // changed choice in canonical form.
        if ("off".equals(mode) || "no".equals(mode) || "false".equals(mode)) {
            selectedIndex = 0;
        } else if ("check".equals(mode)) {
            selectedIndex = 1;
        } else if ("on-demand".equals(mode) || "demand".equals(mode)) {
            selectedIndex = 2;
        } else {
            // an unrecognized configured value gets its own extra entry
            items.add(PushTexts.describeUnsupported(mode));
            // Index 3 has no mapping in saveSettings, so keeping this entry writes nothing.
            selectedIndex = 3;
        }

        this.signingModeCombo.setItems(items);
        this.signingModeCombo.setSelectedIndex(selectedIndex);
        // Kept for the comparison in saveSettings.
        this.readSigningModeIndex = selectedIndex;
        this.signingModeCombo.setListener(this.listener);
        GridBuilder builder = new GridBuilder(parent);
        builder.startRowGroup();
        builder.startColumnGroup();
        builder.setSpacing();
        builder.place(this.signingModeCombo, builder.row(), 0);
        builder.endRowGroup();
        // The submodule note is placed under the combo with an info icon.
        builder.place(FieldFactory.create(PushTexts.getSubmoduleNote(), ResourceManager.getIcons().getInfoIcon(), parent), builder.row(), 0, 1, 3);
        return builder;
    }

    private GridBuilder createSigningSection(Composite parent) {
        // The field is built with the default GPG program location from ProgramLocator, and its
        // value is then set from the config.
        this.gpgProgramField = FileField.create("GPG Program", ProgramLocator.defaultGpgProgram(), this.getParentShell(), parent);
        this.gpgProgramField.setValue(this.settings.getValue(ConfigKey.GPG_PROGRAM));
        // Assumes the file field's text field is a LabeledTextInput; the cast fails otherwise.
        this.setUnusedDefaultHint((LabeledTextInput) this.gpgProgramField.getTextField(), ConfigKey.GPG_PROGRAM);

        this.signingKeyField = LabeledTextInput.create("Signing Key", parent);
        this.signingKeyField.setText(this.settings.getValue(ConfigKey.SIGNING_KEY));
        this.setUnusedDefaultHint(this.signingKeyField, ConfigKey.SIGNING_KEY);

        this.signAllCommitsCheck = new AgreementEditor("Sign all commits", parent);
        this.signAllCommitsCheck.setChecked(this.settings.getBoolean(ConfigKey.GPG_SIGN));
        this.gpgProgramField.setListener(this.listener);
        this.signingKeyField.setListener(this.listener);
        this.signAllCommitsCheck.setListener(this.listener);
        GridBuilder builder = new GridBuilder(parent);
        builder.startRowGroup();
        builder.startColumnGroup();
        builder.setSpacing();
        builder.startColumnGroup();
        builder.startRowGroup();
        builder.place(this.gpgProgramField.getTextField(), builder.row(), 0);
        builder.place(this.gpgProgramField.getBrowseButton(), builder.column(), 4);
        builder.endRowGroup();
        builder.place(this.signingKeyField, builder.row(), 0, 1, 3);
        builder.endRowGroup();
        builder.place(this.signAllCommitsCheck, builder.row(), 2, 1, 3);
        return builder;
    }

    private void setUnusedDefaultHint(LabeledTextInput field, ConfigKey key) {
        // Shows the user-level value as a hint only when it is non-empty. A global value "dev"
        // gives "Unused user default: dev", while an empty or missing one clears the hint.
        String value = this.settings.getGlobalValue(key);
        String defaultValue = StringHelpers.emptyToNull(value);
        field.setHint(defaultValue != null ? "Unused user default: " + defaultValue : null);
    }
}
