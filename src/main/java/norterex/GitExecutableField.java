/*
 * Builds and drives the controls for choosing the Git executable: a path field with a browse
 * button, a label listing the other executables found, and, when enabled at construction, a
 * checkbox for accepting older Git versions. createControls must run before the other methods that
 * use the path field, since that field is only assigned there. The relaxed flag is kept in a field
 * until the checkbox exists and seeds its initial state; after that the checkbox is the source of
 * truth. setExecutable stores the list of alternatives and refreshes the label from it.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The path of the command-line Git executable with a browse button, the other executables found
 * and, where offered, the option to accept a Git version that is older than supported.
 */
final class GitExecutableField {

    /**
     * Decides whether the checkbox is created; when false, relaxedCheckbox stays null and the
     * plain field answers isRelaxedVersionCheck.
     */
    private final boolean showRelaxedVersionCheck;
    private FileField pathField;
    private AgreementEditor relaxedCheckbox;
    private Label alternativesLabel;
    private boolean relaxedVersionCheck;
    /**
     * Executables shown in the label; setExecutable removes the current executable from it before
     * showing it.
     */
    private final List<Path> alternatives = new ArrayList<>();

    GitExecutableField(boolean showRelaxedVersionCheck) {
        this.showRelaxedVersionCheck = showRelaxedVersionCheck;
    }

    @NotNull
    GridBuilder createControls(@NotNull EditorRegistry registry, @Nullable DialogParent parent, @NotNull EditorListener listener,
                               @NotNull Composite composite) {
        final String title = "Select Git Executable";
        pathField = FileField.create("Git Executable", FileChoosers.create(new FileExtensionFilter("Git Executable", "git*"),
                new FileDialogSettings(title), title), parent, composite);
        pathField.addModifyListener(listener);
        // Validation reuses getExecutable. An empty field passes because the path is null, while a
        // path that is not a regular file fails with the message of the InvalidInputException.
        registry.registerCheckingEditor(pathField.getTextField(), editor -> {
            try {
                getExecutable();
            } catch (InvalidInputException e) {
                throw new ValidationException(e.getMessage());
            }
        });
        alternativesLabel = Widgets.createLabel(composite);

        final GridBuilder builder = GridBuilder.create(composite);
        // The text field takes column 0 and the browse button column 2 of one row; the
        // alternatives label sits alone in column 1 of the next row.
        final int row = builder.row();
        builder.add(pathField.getTextField(), row, 0);
        builder.add(pathField.getBrowseButton(), row, 2);
        builder.endRow();
        builder.add(alternativesLabel, builder.row(), 1);
        builder.endRow();
        if (showRelaxedVersionCheck) {
            relaxedCheckbox = new AgreementEditor("Accept Git versions older than supported", composite);
            relaxedCheckbox.setSelected(relaxedVersionCheck);
            relaxedCheckbox.addListener(listener);
            builder.add(relaxedCheckbox, builder.row(), 0, 1, 3);
            builder.endRow();
        }
        // Fills the label from alternatives that were set before the controls existed.
        showExecutable();
        return builder;
    }

    void addTo(@NotNull TabOrderGroup group) {
        group.add(pathField.getTextField().getTextControl());
        group.add(pathField.getBrowseButton());
        if (relaxedCheckbox != null) {
            group.add(relaxedCheckbox.getControl());
        }
    }

    @NotNull
    Control getControl() {
        return pathField.getTextField().getTextControl();
    }

    /**
     * The entered executable, or null when none is entered.
     *
     * @throws InvalidInputException if the entered path is not a file
     */
    @Nullable
    Path getExecutable() throws InvalidInputException {
        final Path path = pathField.getPath();
        // A directory or a path that does not exist fails here, for example a folder chosen
        // instead of the git file.
        if (path != null && !Files.isRegularFile(path)) {
            throw new InvalidInputException(pathField.getTextField(), "sgSetupExecutablesGitNotFound",
                    "The specified Git executable does not exist.", "Please specify the path to your 'git' executable.");
        }
        return path;
    }

    void setExecutable(@NotNull Path executable, @NotNull List<Path> alternatives) {
        this.alternatives.clear();
        this.alternatives.addAll(alternatives);
        // Only one occurrence is removed. With alternatives [a, b, a] and executable a, the label
        // still lists b and a.
        this.alternatives.remove(executable);
        pathField.setPath(executable);
        showExecutable();
    }

    boolean isRelaxedVersionCheck() {
        return relaxedCheckbox != null ? relaxedCheckbox.isSelected() : relaxedVersionCheck;
    }

    void setRelaxedVersionCheck(boolean relaxedVersionCheck) {
        this.relaxedVersionCheck = relaxedVersionCheck;
        if (relaxedCheckbox != null) {
            relaxedCheckbox.setSelected(relaxedVersionCheck);
        }
    }

    private void showExecutable() {
        // Skips the update while the label has not been created yet or has been disposed along
        // with its composite.
        if (alternativesLabel == null || alternativesLabel.isDisposed()) {
            return;
        }
        final StringBuilder text = new StringBuilder();
        for (Path alternative : alternatives) {
            // Example: alternatives [/usr/bin/git, /opt/git/bin/git] give "Also found:
            // /usr/bin/git, /opt/git/bin/git"; an empty list clears the label.
            text.append(text.length() == 0 ? "Also found: " : ", ").append(alternative);
        }
        alternativesLabel.setText(text.toString());
    }
}
