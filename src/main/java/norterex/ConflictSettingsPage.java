/*
 * Preference page showing the two ConflictSettings flags as checkboxes. createControls builds
 * them, loadFrom copies stored values into them, and saveTo writes the selections back, each after
 * the base class has done its own part. The checkbox fields are set only in createControls, so
 * applyBindings, loadFrom and saveTo must not run before it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class ConflictSettingsPage extends PreferenceGroupPage implements ConfigurationPage {
	private AgreementEditor showResolveCheckbox;
	private AgreementEditor swapCheckbox;

	public ConflictSettingsPage(int style, DialogParent context) {
		super(style, true, context);
	}

	@Override
	public String getTitle() {
		return "Conflict Solver";
	}

	@Override
	protected void createControls(Composite parent, GridBuilder layout) {
		super.createControls(parent, layout);
		this.showResolveCheckbox = new AgreementEditor("Show also the resolve dialog for external conflict solvers", parent);
		this.swapCheckbox = new AgreementEditor("Swap \'ours\' and \'theirs\' on Rebase conflicts for easier understanding", parent);
		layout.nextRowWithGap();
		// Each checkbox takes a whole row, starting at column 0 and spanning three columns. The
		// first row follows nextRowWithGap and the second a plain nextRow.
		layout.add(this.showResolveCheckbox, layout.getRow(), 0, 1, 3);
		layout.nextRow();
		layout.add(this.swapCheckbox, layout.getRow(), 0, 1, 3);
	}

	@Override
	public void applyBindings(@NotNull TabOrderGroup group) {
		super.applyBindings(group);
		this.showResolveCheckbox.bind(group);
		this.swapCheckbox.bind(group);
	}

	public void loadFrom(ConflictSettings settings) {
		super.loadFrom(settings);
		this.showResolveCheckbox.setSelected(settings.isShowExternalResolveDialog());
		this.swapCheckbox.setSelected(settings.isSwapOursTheirsOnRebase());
	}

	public void saveTo(ConflictSettings settings) {
		super.saveTo(settings);
		settings.setShowExternalResolveDialog(this.showResolveCheckbox.isSelected());
		settings.setSwapOursTheirsOnRebase(this.swapCheckbox.isSelected());
	}
}
