/*
 * Offers a choice between the system SSH client and the bundled one, as two ChoiceEditor options
 * laid out in a two-column grid with a hint line under each. createControl builds the editors and
 * picks the default, so it must run before any other method; until then both option fields are
 * null. After that, the bundled option's state alone decides every answer.
 */
package norterex;

import java.nio.file.Files;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class SshClientChooser {
    private ChoiceEditor systemClientOption;
    private ChoiceEditor bundledClientOption;

    public SshClientChooser() {
    }

    /**
     * Reads only the bundled option, so any state other than selected counts as the system client.
     */
    public boolean isBundledSelected() {
        return this.bundledClientOption.isSelected();
    }

    public Control getSelectedControl() {
        return this.bundledClientOption.isSelected() ? this.bundledClientOption.getControl() : this.systemClientOption.getControl();
    }

    /**
     * Passing false selects the system option rather than just clearing the bundled one, so one of
     * the two always ends up chosen.
     */
    public void selectBundled(boolean selected) {
        if (selected) {
            this.bundledClientOption.select();
        } else {
            this.systemClientOption.select();
        }

    }

    public GridBuilder createControl(Composite parent) {
        EditorGroup choiceFocusGroup = new EditorGroup();
        this.systemClientOption = new ChoiceEditor(SshClientTexts.getSystemClientLabel(), choiceFocusGroup, parent);
        this.bundledClientOption = new ChoiceEditor(SshClientTexts.getBundledClientLabel(), choiceFocusGroup, parent);
        // The default is the system client when the SSH directory already exists on disk, and the
        // bundled client otherwise.
        if (Files.exists(SshLocations.getSshDirectory())) {
            this.systemClientOption.select();
        } else {
            this.bundledClientOption.select();
        }

        // Rows alternate with gaps, and the controls below go at first coordinates 0, 2, 4 and 6.
        // The getBundledClientDrawbacks text therefore follows the system option, and the
        // getBundledClientBenefits text follows the bundled option.
        GridBuilder gridBuilder = new GridBuilder(parent);
        gridBuilder.addFixedColumn();
        gridBuilder.addFillColumn();
        gridBuilder.addRow();
        gridBuilder.addGap();
        gridBuilder.addRow();
        gridBuilder.addGap();
        gridBuilder.addRow();
        gridBuilder.addGap();
        gridBuilder.addRow();
        gridBuilder.addSpanned(this.systemClientOption, 0, 0, 1, 2);
        Control bundledClientDrawbacksLabel = FieldFactory.create(SshClientTexts.getBundledClientDrawbacks(), ResourceManager.getInstance().getHintColor(), parent);
        gridBuilder.add(bundledClientDrawbacksLabel, 2, 1);
        gridBuilder.addSpanned(this.bundledClientOption, 4, 0, 1, 2);
        Control bundledClientBenefitsLabel = FieldFactory.create(SshClientTexts.getBundledClientBenefits(), ResourceManager.getInstance().getHintColor(), parent);
        gridBuilder.add(bundledClientBenefitsLabel, 6, 1);
        return gridBuilder;
    }

    /**
     * Both options join the caller's tab order. This needs createControl to have run first.
     */
    public void bindSettings(TabOrderGroup group) {
        this.systemClientOption.setFocusGroup(group);
        this.bundledClientOption.setFocusGroup(group);
    }
}
